/*
 * Two check boxes stand for the MANAGE_USERS and MANAGE_ROLES system privileges. editAuthorities
 * ticks boxes from a given list and records each authority in _curAuthoritiesList.
 * removeAuthorities unticks a box only once no equal authority is left in that list.
 * getSystemAuthorities reads the boxes rather than the list, building one new authority per ticked
 * box.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.authorities.SystemAuthority;
import com.mileren.security.authorities.SystemAuthority.SystemPrivilege;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class SystemPermissionsPanel
		extends Box {

	private JCheckBox _manageUsersCheckBox;
	private JCheckBox _manageRolesCheckBox;
	/**
	 * Holds loaded authorities, duplicates included, so a privilege's box stays ticked until all
	 * of its copies are removed.
	 */
	private final List<SystemAuthority> _curAuthoritiesList = new ArrayList<SystemAuthority>();

	/**
	 * init builds the boxes, so it has to run before they are enabled or disabled.
	 */
	public SystemPermissionsPanel(boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);
		init();

		_manageUsersCheckBox.setEnabled(!isReadOnly);
		_manageRolesCheckBox.setEnabled(!isReadOnly);
	}

	private void init() {
		_manageUsersCheckBox = new JCheckBox(SystemPrivilege.MANAGE_USERS.toString());
		_manageRolesCheckBox = new JCheckBox(SystemPrivilege.MANAGE_ROLES.toString());

		_manageUsersCheckBox.setToolTipText("Managing of users");
		_manageRolesCheckBox.setToolTipText("Managing of roles");

		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(3));
		horizBox.add(_manageUsersCheckBox);
		horizBox.add(Box.createHorizontalStrut(19));
		horizBox.add(_manageRolesCheckBox);
		horizBox.add(Box.createHorizontalGlue());

		add(horizBox);
		add(Box.createVerticalStrut(7));
	}


	public void setManageUsersCBSelected(boolean select) {
		_manageUsersCheckBox.setSelected(select);
	}

	public void setManageRolesCBSelected(boolean select) {
		_manageRolesCheckBox.setSelected(select);
	}

	public boolean isManageUsersCBSelected() {
		return _manageUsersCheckBox.isSelected();
	}

	public boolean isManageRolesCBSelected() {
		return _manageRolesCheckBox.isSelected();
	}

	public List<SystemAuthority> getSystemAuthorities() {
		List<SystemAuthority> list = new ArrayList<SystemAuthority>(2);
		if (_manageUsersCheckBox.isSelected())
			list.add(new SystemAuthority(SystemPrivilege.MANAGE_USERS));
		if (_manageRolesCheckBox.isSelected())
			list.add(new SystemAuthority(SystemPrivilege.MANAGE_ROLES));

		return list;
	}

	/**
	 * Only ever ticks boxes; a privilege absent from the list leaves its box as it was, so
	 * starting fresh takes clear first.
	 */
	public void editAuthorities(List<SystemAuthority> systemAuthoritiesList) {
		for (SystemAuthority systemAuthority : systemAuthoritiesList) {
			if (systemAuthority.getPrivilege().equals(SystemPrivilege.MANAGE_ROLES)) {
				_manageRolesCheckBox.setSelected(true);
			}
			else if (systemAuthority.getPrivilege().equals(SystemPrivilege.MANAGE_USERS)) {
				_manageUsersCheckBox.setSelected(true);
			}
			_curAuthoritiesList.add(systemAuthority);
		}
	}

	/**
	 * Unticks both boxes and forgets every recorded authority.
	 */
	void clear() {
		_manageRolesCheckBox.setSelected(false);
		_manageUsersCheckBox.setSelected(false);
		_curAuthoritiesList.clear();
	}

	/**
	 * List.remove drops only the first equal element. If MANAGE_ROLES was loaded twice, removing
	 * it once leaves one copy and the box ticked, and removing it again unticks the box.
	 */
	public void removeAuthorities(List<SystemAuthority> systemAuthoritiesList) {
		for (SystemAuthority systemAuthority : systemAuthoritiesList) {
			_curAuthoritiesList.remove(systemAuthority);
			//if there is no more existance of this system authority - clear relative cb
			if (!_curAuthoritiesList.contains(systemAuthority)) {
				if (systemAuthority.getPrivilege().equals(SystemPrivilege.MANAGE_ROLES)) {
					_manageRolesCheckBox.setSelected(false);
				}
				else if (systemAuthority.getPrivilege().equals(SystemPrivilege.MANAGE_USERS)) {
					_manageUsersCheckBox.setSelected(false);
				}
			}
		}
	}
}

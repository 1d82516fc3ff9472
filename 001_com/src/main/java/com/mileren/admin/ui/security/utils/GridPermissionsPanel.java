/*
 * Three check boxes, one per grid privilege, show and collect a user's grid authorities.
 * editAuthorities ticks the matching boxes and records each authority in a shared list.
 * removeAuthorities takes one recorded copy out per entry and unticks a box once no copy remains.
 * getGridAuthorities reads only the boxes, so user toggles decide what it returns.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class GridPermissionsPanel extends Box {
	
	private JCheckBox _manageGridComponentsCheckBox;

	private JCheckBox _provisionPUCheckBox;

	private JCheckBox _managePUSLACheckBox;

	/**
	 * Holds every authority passed to editAuthorities, duplicates kept, so removeAuthorities can
	 * tell whether another source still grants the same privilege; entries are matched by
	 * GridAuthority equals.
	 */
	private final List<GridAuthority> _curAuthoritiesList = new ArrayList<GridAuthority>();

	public GridPermissionsPanel(boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);
		// init creates the check boxes, so it has to run before the setEnabled calls below, which
		// would otherwise hit null fields. Disabling blocks only user clicks; setSelected still
		// changes the boxes.
		init();
        _manageGridComponentsCheckBox.setEnabled(!isReadOnly);
        _provisionPUCheckBox.setEnabled(!isReadOnly);
        _managePUSLACheckBox.setEnabled(!isReadOnly);
	}

	private void init() {
		_manageGridComponentsCheckBox 
				= new JCheckBox(GridPrivilege.MANAGE_GRID.toString()); 	
        
       
		_provisionPUCheckBox = new JCheckBox(GridPrivilege.PROVISION_PU.toString());
		_managePUSLACheckBox = new JCheckBox(GridPrivilege.MANAGE_PU.toString());
		_manageGridComponentsCheckBox.setToolTipText("Start, terminate, restart of GSC/GSM/LUS");
		_provisionPUCheckBox.setToolTipText("Deploy, un-deploy");
		_managePUSLACheckBox.setToolTipText("Scale up/down, relocate, restart PU instance, destroy PU instance");
		// One row: a 3-pixel left inset, 14-pixel gaps between boxes and glue on the right, then a
		// 7-pixel gap below the row.
		final Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(Box.createHorizontalStrut(3));
		horizBox.add(_manageGridComponentsCheckBox);
		horizBox.add(Box.createHorizontalStrut(14));
		horizBox.add(_provisionPUCheckBox);
		horizBox.add(Box.createHorizontalStrut(14));
		horizBox.add(_managePUSLACheckBox);
		horizBox.add(Box.createHorizontalGlue());
		add(horizBox);		
		add(Box.createVerticalStrut(7));
        
	}

	public void setManageGridComponentsCBSelected(boolean select){
		_manageGridComponentsCheckBox.setSelected(select);
	}
	
	public void setProvisionPUCBSelected(boolean select){
		_provisionPUCheckBox.setSelected(select);
	}
	
	public void setManagePUSLACBSelected(boolean select){
		_managePUSLACheckBox.setSelected(select);
	}
	
	public boolean isManageGridCOmonentsCBSelected(){
		return _manageGridComponentsCheckBox.isSelected();
	}
	
	public boolean isProvisionPUCBSelected(){
		return _provisionPUCheckBox.isSelected();
	}
	
	public boolean isManagePUSLACBSelected(){
		return _managePUSLACheckBox.isSelected();
	}
	
	public List<GridAuthority> getGridAuthorities() {
		// The order is MANAGE_GRID, PROVISION_PU, MANAGE_PU, taking only ticked boxes; with none
		// ticked the list is empty.
		final List<GridAuthority> list = new ArrayList<GridAuthority>(3);
		if (_manageGridComponentsCheckBox.isSelected())
			list.add(new GridAuthority(GridPrivilege.MANAGE_GRID));
		if (_provisionPUCheckBox.isSelected())
			list.add(new GridAuthority(GridPrivilege.PROVISION_PU));
		if (_managePUSLACheckBox.isSelected())
			list.add(new GridAuthority(GridPrivilege.MANAGE_PU));
		return list;
	}
	
	public void editAuthorities(final List<GridAuthority> girdAuthoritiesList) {
		// Only ticks boxes and never unticks them, so loading a new set means calling clear first.
		// An authority with any other privilege ticks nothing but is still recorded.
		for (GridAuthority gridAuthority : girdAuthoritiesList) {
			if (gridAuthority.getPrivilege().equals(GridPrivilege.MANAGE_GRID))
				_manageGridComponentsCheckBox.setSelected(true);
			else if (gridAuthority.getPrivilege().equals(GridPrivilege.PROVISION_PU))
				_provisionPUCheckBox.setSelected(true);
			else if (gridAuthority.getPrivilege().equals(GridPrivilege.MANAGE_PU))
				_managePUSLACheckBox.setSelected(true);

			_curAuthoritiesList.add(gridAuthority);
		}
	}
	
	void clear() {
		_manageGridComponentsCheckBox.setSelected(false);
		_provisionPUCheckBox.setSelected(false);
		_managePUSLACheckBox.setSelected(false);

		_curAuthoritiesList.clear();
	}
	
	public void removeAuthorities(final List<GridAuthority> girdAuthoritiesList) {
		for (GridAuthority gridAuthority : girdAuthoritiesList) {
			// Takes out one matching entry. Example: two sources each added MANAGE_GRID, so the
			// list holds it twice; removing one leaves a copy and the box stays ticked, and
			// removing the second unticks it. An authority that was never recorded removes nothing
			// but still unticks its box.
			_curAuthoritiesList.remove(gridAuthority);
			if (!_curAuthoritiesList.contains(gridAuthority)) {
				if (gridAuthority.getPrivilege().equals(GridPrivilege.MANAGE_GRID))
					_manageGridComponentsCheckBox.setSelected(false);
				else if (gridAuthority.getPrivilege().equals(GridPrivilege.PROVISION_PU))
					_provisionPUCheckBox.setSelected(false);
				else if (gridAuthority.getPrivilege().equals(GridPrivilege.MANAGE_PU))
					_managePUSLACheckBox.setSelected(false);
			}
		}
	}
}

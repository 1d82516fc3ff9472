/*
 * Two check boxes, for JVM and processing-unit monitoring, display and collect a user's monitor
 * authorities. editAuthorities ticks boxes and records each authority in a list. removeAuthorities
 * drops one recorded copy per call and unticks a box once no copy remains.
 * getMonitoringAuthorities rebuilds authorities from the ticked boxes alone.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.MonitorAuthority.MonitorPrivilege;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class MonitoringPermissionsPanel extends Box {

	private JCheckBox _monitorJVMCheckBox;

	private JCheckBox _monitorPUCheckBox;

	/**
	 * Holds every authority loaded through editAuthorities, duplicates included, and so acts as a
	 * count of how many sources grant each one.
	 */
	private final List<MonitorAuthority> _curAuthoritiesList = new ArrayList<MonitorAuthority>();

	public MonitoringPermissionsPanel(boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);
		// The check box fields are created in init, so it must precede the setEnabled calls.
		init();
        _monitorJVMCheckBox.setEnabled(!isReadOnly);
        _monitorPUCheckBox.setEnabled(!isReadOnly);
	}

	private void init() {
		_monitorJVMCheckBox = new JCheckBox(MonitorPrivilege.MONITOR_JVM.toString());
		_monitorPUCheckBox = new JCheckBox(MonitorPrivilege.MONITOR_PU.toString());
		_monitorJVMCheckBox.setToolTipText("JVM statistics");
		_monitorPUCheckBox.setToolTipText("Processing unit statistics (classes/templates/transactions/connections/statistics, etc.)");
		final Box horizBox = new Box(BoxLayout.X_AXIS);
		// A 3-pixel inset, 19 pixels between the boxes and glue to the right, then a 7-pixel gap
		// under the row.
		horizBox.add(Box.createHorizontalStrut(3));
		horizBox.add(_monitorJVMCheckBox);
		horizBox.add(Box.createHorizontalStrut(19));
		horizBox.add(_monitorPUCheckBox);
		horizBox.add(Box.createHorizontalGlue());
		add(horizBox);		
		add(Box.createVerticalStrut(7));
	}

	public void setMonitorJVMCBSelected(boolean select){
		_monitorJVMCheckBox.setSelected(select);
	}
	
	public void setMonitorPUCBSelected(boolean select){
		_monitorPUCheckBox.setSelected(select);
	}
	
	public boolean isMonitorJVMCBSelected(){
		return _monitorJVMCheckBox.isSelected();
	}
	
	public boolean isMonitorPUCBSelected(){
		return _monitorPUCheckBox.isSelected();
	}
	
	public List<MonitorAuthority> getMonitoringAuthorities() {
		// The result holds zero, one or both privileges, with JVM first.
		final List<MonitorAuthority> list = new ArrayList<MonitorAuthority>(2);
		if (_monitorJVMCheckBox.isSelected())
			list.add(new MonitorAuthority(MonitorPrivilege.MONITOR_JVM));
		if (_monitorPUCheckBox.isSelected())
			list.add(new MonitorAuthority(MonitorPrivilege.MONITOR_PU));
		return list;
	}
	
	public void editAuthorities(final List<MonitorAuthority> monitorAuthoritiesList) {
		// Selection only turns on here; clear must run first to replace the shown authorities
		// rather than merge into them.
		for (MonitorAuthority monitorAuthority : monitorAuthoritiesList) {
			if (monitorAuthority.getPrivilege().equals(MonitorPrivilege.MONITOR_JVM))
				_monitorJVMCheckBox.setSelected(true);
			else if (monitorAuthority.getPrivilege().equals(MonitorPrivilege.MONITOR_PU))
				_monitorPUCheckBox.setSelected(true);

			_curAuthoritiesList.add(monitorAuthority);
		}
	}
	
	void clear() {
		_monitorJVMCheckBox.setSelected(false);
		_monitorPUCheckBox.setSelected(false);

		_curAuthoritiesList.clear();
	}
	
	public void removeAuthorities(final List<MonitorAuthority> monitorAuthoritiesList) {
		for (MonitorAuthority monitorAuthority : monitorAuthoritiesList) {
			// Unticks only when the last equal copy is gone, so a privilege granted by two sources
			// survives removing one of them.
			_curAuthoritiesList.remove(monitorAuthority);
			if (!_curAuthoritiesList.contains(monitorAuthority)) {
				if (monitorAuthority.getPrivilege().equals(MonitorPrivilege.MONITOR_JVM))
					_monitorJVMCheckBox.setSelected(false);
				else if (monitorAuthority.getPrivilege().equals(MonitorPrivilege.MONITOR_PU))
					_monitorPUCheckBox.setSelected(false);
			}
		}
	}
}

/*
 * Combines the four permission panels into one titled form and routes authorities between that
 * form and the panels. Reading gathers each panel's authorities into one list. Writing goes
 * through updateAuthorities, which sorts a mixed array by authority type and hands each group to
 * its panel for ticking or unticking. The panels keep their own per-authority counts, so adding
 * aggregated authorities and later removing them unticks a box only when no remaining source
 * grants it.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.Authority;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.authorities.SystemAuthority;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

public class PermissionsBox extends Box {
	private final MonitoringPermissionsPanel _monitoringPermissionsBox;
	private final SystemPermissionsPanel _systemPermissionsBox;
	private final GridPermissionsPanel _gridPermissionsBox;
	private final SpaceOperationsPermissionsPanel  _spaceOperationsBox;
	
	
	public PermissionsBox(JFrame parentFrame, boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);
		this._monitoringPermissionsBox = new MonitoringPermissionsPanel(isReadOnly);
		this._systemPermissionsBox = new SystemPermissionsPanel(isReadOnly);
		this._gridPermissionsBox = new GridPermissionsPanel(isReadOnly);
		// Only the space panel gets the parent frame; every panel receives the same read-only
		// flag.
		this._spaceOperationsBox = new SpaceOperationsPermissionsPanel(parentFrame, isReadOnly);
		
		_monitoringPermissionsBox.setBorder(BorderFactory.createTitledBorder("Monitoring"));
		_systemPermissionsBox.setBorder(BorderFactory.createTitledBorder("System"));
		_spaceOperationsBox.setBorder(BorderFactory.createTitledBorder("Space Operations"));
		_gridPermissionsBox.setBorder(BorderFactory.createTitledBorder("Grid"));
		
		// Monitoring and System share a row; Grid and Space Operations each take a full row
		// beneath it.
		final Box monitoringAndAdministrationBox = new Box(BoxLayout.X_AXIS);
		monitoringAndAdministrationBox.add(_monitoringPermissionsBox);
		monitoringAndAdministrationBox.add(Box.createHorizontalStrut(3));
		monitoringAndAdministrationBox.add(_systemPermissionsBox);
		add(monitoringAndAdministrationBox);
		add(_gridPermissionsBox);
		add(_spaceOperationsBox);
		
		setBorder(BorderFactory.createTitledBorder("Permissions"));
	}
		
	public List<Authority> getAuthorities(){
        // The order is monitoring, system, grid, then space, each in its panel's own order.
        final List<Authority> resultAuthoritiesList = new ArrayList<Authority>();
        resultAuthoritiesList.addAll(_monitoringPermissionsBox.getMonitoringAuthorities());
        resultAuthoritiesList.addAll(_systemPermissionsBox.getSystemAuthorities());
        resultAuthoritiesList.addAll(_gridPermissionsBox.getGridAuthorities());
        resultAuthoritiesList.addAll(_spaceOperationsBox.getSpaceAuthorities());

        return resultAuthoritiesList;
	}
	
	/**
	 * Unticks every box and empties each panel's counts; call it before editAuthorities when
	 * replacing rather than merging.
	 */
	public void clear(){
		_spaceOperationsBox.clear();
		_gridPermissionsBox.clear();
		_monitoringPermissionsBox.clear();
		_systemPermissionsBox.clear();
	}
	
	/**
	 * Mode codes for updateAuthorities; only REMOVE_UPDATE_MODE is tested, so edit and
	 * add-aggregated both reach the panels' editAuthorities.
	 */
	private final int EDIT_UPDATE_MODE = 1;
	private final int REMOVE_UPDATE_MODE = 2;
	private final int ADD_AGGREGATED_AUTHORITY_UPDATE_MODE = 3;
	
	public void addAggregatedAuthorities(Authority[] authorities){
		updateAuthorities(authorities, ADD_AGGREGATED_AUTHORITY_UPDATE_MODE);
	}
		
	public void editAuthorities(Authority[] authorities){
		updateAuthorities(authorities, EDIT_UPDATE_MODE);
	}
	
	public void removeAggregatedAuthorities(Authority[] authorities){
		updateAuthorities(authorities, REMOVE_UPDATE_MODE);
	}
	
	private void updateAuthorities(Authority[] authorities, int updateMode){
		final List<MonitorAuthority> monitorAuthoritiesList = new ArrayList<MonitorAuthority>(2);
        final List<SystemAuthority> systemAuthoritiesList = new ArrayList<SystemAuthority>(2);
        final List<GridAuthority> girdAuthoritiesList = new ArrayList<GridAuthority>(3);
        final List<SpaceAuthority> spaceAuthoritiesList = new ArrayList<SpaceAuthority>();
		// A null array throws NullPointerException here; an authority of any type outside these
		// four is dropped without notice.
		for (Authority authority : authorities) {
				if (authority instanceof SpaceAuthority)
					spaceAuthoritiesList.add((SpaceAuthority)authority);
				else if (authority instanceof MonitorAuthority)
					monitorAuthoritiesList.add((MonitorAuthority)authority);
				else if (authority instanceof SystemAuthority)
                    systemAuthoritiesList.add((SystemAuthority)authority);
				else if (authority instanceof GridAuthority)
                    girdAuthoritiesList.add((GridAuthority)authority);
		}
		// Example: removing an array holding one MonitorAuthority and one GridAuthority calls
		// removeAuthorities on all four panels, two of them with empty lists, which change
		// nothing.
		if (updateMode == REMOVE_UPDATE_MODE){
			_monitoringPermissionsBox.removeAuthorities(monitorAuthoritiesList);
			_systemPermissionsBox.removeAuthorities(systemAuthoritiesList);
			_gridPermissionsBox.removeAuthorities(girdAuthoritiesList);
			_spaceOperationsBox.removeAuthorities(spaceAuthoritiesList);
		} else {
			_monitoringPermissionsBox.editAuthorities(monitorAuthoritiesList);
			_systemPermissionsBox.editAuthorities(systemAuthoritiesList);
			_gridPermissionsBox.editAuthorities(girdAuthoritiesList);
			_spaceOperationsBox.editAuthorities(spaceAuthoritiesList);
		}
	}
	
	/**
	 * Validity depends on the space operations panel alone.
	 */
	public boolean isDataValid(){
		return _spaceOperationsBox.isDataValid();
	}
}

/*
 * Holds one JEEConfigurationPanel per service description and shows only the one for the service
 * most recently passed to setJEEConfiguration. Panels are created lazily and reused, so each
 * service keeps its own chart history and counters between switches.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.openspaces.pu.container.servicegrid.PUServiceBean;

public class JEEConfigurationPanelsContainer extends JPanel {

	/**
	 * Keyed by the descriptor's description string. Panels are never removed from the map.
	 */
	private Map<String,JEEConfigurationPanel> _jeeConfigurationPanelsMap; 
	private MainUI _mainUI;
	
	public JEEConfigurationPanelsContainer(MainUI mainUI) {
		super(new BorderLayout());
		_jeeConfigurationPanelsMap = new HashMap<String,JEEConfigurationPanel>();
		_mainUI = mainUI;
	}

	public void setJEEConfiguration(JEEPUServiceDescriptor jeeServiceDescriptor, PUServiceBean puServiceBean) {
		JEEConfigurationPanel jeeConfigurationPanel;
		// Two services with the same description share one panel.
		String id = jeeServiceDescriptor.getDescription();
		jeeConfigurationPanel = _jeeConfigurationPanelsMap.get(id);
		if (jeeConfigurationPanel == null){
			jeeConfigurationPanel = new JEEConfigurationPanel(_mainUI);
			_jeeConfigurationPanelsMap.put(id, jeeConfigurationPanel);
		}
		// Hidden panels keep sampling on their own threads, because nothing turns their refresh
		// flag off.
		removeAll();
		add(jeeConfigurationPanel, BorderLayout.CENTER);
		jeeConfigurationPanel.setJEEConfiguration(jeeServiceDescriptor, puServiceBean);
		revalidate();
		repaint();
	}
}

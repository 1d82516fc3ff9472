/*
 * Swing panel that shows one space in two tabs, monitoring and configuration, with a warning label
 * above them. The constructor builds both panels and the label, so it must run before setSpace.
 * setSpace hides the warning, registers the space's admin object with Repository and shows the
 * warning if that fails with SpaceSecurityException. It then hands the space to the monitoring
 * panel. For the remote type it drops the configuration tab and retitles the first tab. Otherwise
 * it restores the configuration tab and hands the space to it. setInvokeRefresh only forwards to
 * the monitoring panel.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;

public class SpaceViewPanel extends JPanel { 
	private SpaceMonitoringPanel _spaceMonitoringPanel;
	private SpaceConfigurationPanel _spaceConfigurationPanel;	
	private JLabel indicationLabel;
	private ImageIcon warningIcon;
	
	/**
	 * setSpace retitles index 0, so the monitoring panel must stay the first tab; it is added
	 * first here and the configuration tab is only ever appended after it.
	 */
	private JTabbedPane _tabbedPane = new JTabbedPane();
	
	private static final String SPACE_MONITORING_TITLE = "Space Monitoring";
	private static final String SPACE_CONFIGURATION_TITLE = "Configuration";
	private static final String REMOTE_SPACE_MONITORING_TITLE = "Remote Space Monitoring";

	public SpaceViewPanel(MainUI mainUI, TreeWorker treeWorker) {
		super();
		    		    
		_spaceMonitoringPanel = new SpaceMonitoringPanel(mainUI, treeWorker);
		_spaceConfigurationPanel = new SpaceConfigurationPanel();
		
		_tabbedPane.addTab(SPACE_MONITORING_TITLE, _spaceMonitoringPanel);
		_tabbedPane.addTab(SPACE_CONFIGURATION_TITLE, _spaceConfigurationPanel);
		
		setLayout(new BorderLayout());
		add(_tabbedPane,BorderLayout.CENTER);	
		
		indicationLabel = new JLabel();
		warningIcon = new ImageIcon(getClass().getResource("/image/browser/warning.gif"));
		indicationLabel.setIcon(warningIcon);
		indicationLabel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.RED, new Color(142, 142, 142)), "" ));
		add(indicationLabel, BorderLayout.NORTH);		
	}
	
	public void setSpace(final IJSpace space, final ServiceID spaceID, String type, IConnectionProvider connectionProvider){
		// Hidden at the start of every call so a warning left by an earlier secured space does not
		// stay on screen for this one.
		indicationLabel.setVisible(false);
		try {
			Repository.addSpaceAdminObjectToMap(space);
		} catch (SpaceSecurityException sse){
			// The text is HTML so the space name can be shown in blue inside the label.
			indicationLabel.setText("<HTML>Space <FONT color=blue>" + space.getName() 
					+ "</FONT> is secured." 
					+" Please perform login to space in order to see all its details.</HTML>");
			indicationLabel.setVisible(true);
		} catch (Exception ignored){
		}

		_spaceMonitoringPanel.setSpace(space, spaceID, connectionProvider);
		// A null type falls to the else branch, so it is treated like any non-remote type and
		// keeps the configuration tab.
		if (type != null && type.equals(DeployedServiceNode.TYPE_REMOTE)){
			_tabbedPane.remove(_spaceConfigurationPanel);
			_tabbedPane.setTitleAt(0, REMOTE_SPACE_MONITORING_TITLE);
		}
		else{
			// indexOfComponent gives -1 after an earlier remote call removed the tab; re-adding
			// appends it, so the monitoring tab keeps index 0.
			if (_tabbedPane.indexOfComponent(_spaceConfigurationPanel) < 0)
				_tabbedPane.addTab(SPACE_CONFIGURATION_TITLE, _spaceConfigurationPanel);
			_tabbedPane.setTitleAt(0, SPACE_MONITORING_TITLE);
			_spaceConfigurationPanel.setSpace(space, spaceID);
		}
	}
	
	public void setInvokeRefresh(boolean refresh){	
		_spaceMonitoringPanel.setInvokeRefresh(refresh);
	}
}

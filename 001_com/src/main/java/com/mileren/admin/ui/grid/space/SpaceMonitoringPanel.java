/*
 * Lays out a monitoring view for one space: data-types and connections panels side by side, the
 * transactions panel below, and a refresh panel on top. The refresh panel is given this panel as
 * its only refreshable, so every refresh passes through refresh, which forwards to the three
 * children. setSpace probes admin access first; a security failure sets a flag that skips the
 * children and makes each later refresh retry setSpace. The children report fetch failures back
 * through stopStatusRuntime.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import net.jini.core.lookup.ServiceID;

public class SpaceMonitoringPanel extends JPanel implements IRefreshable {
	private RefreshPanel				_refreshPanel;
	private SpaceMonitorClassesPanel	_spaceMonitorClassesPanel;
	private SpaceMonitorTransactionsPanel	_spaceMonitorTransactionsPanel;
	private SpaceMoniorConnectionsPanel	_spaceMonitorConnectionsPanel;

	private IJSpace						_curSpace;
	private ServiceID					_curSpaceID;
	private IConnectionProvider			_connectionProvider;
	private boolean						isFailedDueSecurity;

	private MainUI									_mainUI;
	private TreeWorker								_treeWorker;

	private final static Logger	_logger			= Logger.getLogger("com.mileren.admin.ui");

	public SpaceMonitoringPanel(MainUI mainUI, TreeWorker treeWorker) {
		super(new BorderLayout());
		_mainUI = mainUI;
		_treeWorker = treeWorker;

		this.init();
	}

	private void init() {
		this._spaceMonitorClassesPanel = new SpaceMonitorClassesPanel(this._mainUI, this._treeWorker, this);
		this._spaceMonitorTransactionsPanel = new SpaceMonitorTransactionsPanel(this._mainUI, this);
		this._spaceMonitorConnectionsPanel = new SpaceMoniorConnectionsPanel(this);

		// The refresh panel drives only this object; the children are refreshed from refresh
		// rather than being registered themselves.
		ArrayList<IRefreshable> refreshComponentsList = new ArrayList<IRefreshable>(1);
		refreshComponentsList.add(this);
		this._refreshPanel = new RefreshPanel(refreshComponentsList, false);

		this._spaceMonitorClassesPanel.setBorder(BorderFactory.createTitledBorder("Data Types"));
		this._spaceMonitorTransactionsPanel.setBorder(BorderFactory.createTitledBorder("Active Transactions"));
		this._spaceMonitorConnectionsPanel.setBorder(BorderFactory.createTitledBorder("Connections"));

		JSplitPane centerTableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this._spaceMonitorClassesPanel,
				this._spaceMonitorConnectionsPanel);
		JPanel splitPanePanel = new JPanel(new BorderLayout());
		splitPanePanel.add(centerTableSplitPane, BorderLayout.CENTER);

		// Divider positions are in pixels.
		centerTableSplitPane.setDividerLocation(500);

		JSplitPane vertSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPanePanel,
				this._spaceMonitorTransactionsPanel);
		vertSplitPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		vertSplitPane.setDividerLocation(370);

		add(this._refreshPanel, BorderLayout.NORTH);
		add(vertSplitPane, BorderLayout.CENTER);
	}

	public void stopStatusRuntime() {
		this._refreshPanel.stopStatusRuntime();
	}

	public void setSpace(IJSpace space, ServiceID spaceID, IConnectionProvider connectionProvider ) {
		// The arguments are stored before the null check so refresh can retry setSpace with them.
		this._curSpace = space;
		this._curSpaceID = spaceID;
		this._connectionProvider = connectionProvider;
		
		if (space == null)
			return;

		try {
			// Called only to probe access. A security exception marks the failure, while a
			// RemoteException is logged and leaves the flag as it was.
			space.getAdmin();
			isFailedDueSecurity = false;
		} catch (SpaceSecurityException sse) {
			isFailedDueSecurity = true;
		} catch (RemoteException re) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, re.toString(), re);
		}

		if (isFailedDueSecurity)
			return;
		IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) space.getContainer();

		// The children are set only after access succeeds; the transactions panel also refreshes
		// itself as part of its setSpace.
		this._spaceMonitorClassesPanel.setSpace(space, spaceID, connectionProvider);
		this._spaceMonitorTransactionsPanel.setSpace(space);
		
		try {
			// A failure here is logged, and the data-types and transactions panels stay as already
			// set.
			MBeanServerConnection mBeanServerConnection = Repository.getMBeanServerConnection(containerAdmin);
			this._spaceMonitorConnectionsPanel
					.initPanel(mBeanServerConnection, space);
		} catch (RemoteException re) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, re.toString(), re);
		}
	}

	/**
	 * @return return true if the refresh mechanism is running
	 */

	public boolean isRunning() {
		return false;
	}
	
	public void refresh() {
		// While the last setSpace failed on security, each refresh retries it and stops if it
		// fails again.
		if (isFailedDueSecurity)
			setSpace(_curSpace, _curSpaceID, _connectionProvider);

		if (isFailedDueSecurity) return; 
		
		this._spaceMonitorClassesPanel.refresh();
		this._spaceMonitorConnectionsPanel.getConnectionsTableModel().refresh();
		this._spaceMonitorTransactionsPanel.getTransactionsTableModel().refresh();
	}

	public void start() {
	}

	public void stop() {

	}

	/**
	 * Passes the flag to all three children's models; refresh still calls each of them, and each
	 * decides whether to fetch.
	 */
	public void setInvokeRefresh(boolean invokeRefresh) {
		_spaceMonitorClassesPanel.setInvokeRefresh(invokeRefresh);
		_spaceMonitorConnectionsPanel.getConnectionsTableModel().setInvokeRefresh(invokeRefresh);
		_spaceMonitorTransactionsPanel.getTransactionsTableModel().setInvokeRefresh(invokeRefresh);
	}
}

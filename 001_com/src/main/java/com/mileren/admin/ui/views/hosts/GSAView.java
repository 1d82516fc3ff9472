/*
 * Shows one grid service agent as a details box on top and, in a vertical split, a table of the
 * processes the agent reports above its log component. setGSA stores the agent's item and proxy,
 * passes the details to the box and log component, then fills the table at once. A thread started
 * in the constructor rebuilds the table each second, but only while the flag set by
 * setInvokeRefresh is true. Each rebuild asks the agent for its process list, matches each entry
 * to the registered service item from Repository by agent ID, and hands the resulting rows to the
 * sortable table model. setGSA must run before refresh is turned on, or each cycle fails on the
 * null proxy and is logged at SEVERE level.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.grid.gsa.AgentProcessDetails;
import com.mileren.grid.gsa.AgentProcessesDetails;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * This class represents the Grid Service Agent view.
 */
public class GSAView extends JPanel {

	private final ServiceDetailsBox _serviceDetailsBox;
	/**
	 * Proxy of the shown agent, cast from _curGSAServiceItem.service in setGSA and read by the
	 * refresh thread on every cycle.
	 */
	private GSA _curGSA;
	/**
	 * Its serviceID is the key used to ask Repository for the agents this agent manages.
	 */
	private ServiceItem _curGSAServiceItem;
	private final BasicTable _gsaAgentsTable;
	private final GSAAgentsTableModel _gsaAgentsTableModel;
	/**
	 * False at construction, so the refresh thread does nothing until setInvokeRefresh(true) is
	 * called.
	 */
	private boolean _isRefresh;
	/**
	 * Pause in milliseconds after each refresh cycle, so the real period is this plus the time the
	 * cycle takes.
	 */
	private static final long TIMEOUT = 1000;
	private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	private final LogComponent _logComponent;
	private final JSplitPane _splitPane;
	/**
	 * Makes the divider move only on the first setGSA, so a position the user drags to is kept
	 * when another agent is shown.
	 */
	private boolean _isDividerLocationSet = false;

	public GSAView(MainUI mainUI) {
		super(new BorderLayout());
		
		this._serviceDetailsBox = new ServiceDetailsBox(mainUI, "GSA");
		// Create GSA agents table
		_gsaAgentsTableModel = new GSAAgentsTableModel();
		_gsaAgentsTable = new BasicTable(_gsaAgentsTableModel);
		setTableProperties(_gsaAgentsTable);
		// Create table scroll pane
		JScrollPane scrollPane = new JScrollPane(_gsaAgentsTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder("Managed Services"));
		
		// Create log component
		_logComponent = new LogComponent(mainUI);
		
		// Create split pane
		this._splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane ,_logComponent);
		
		add(_serviceDetailsBox, BorderLayout.NORTH);
		add(_splitPane, BorderLayout.CENTER);
		
		// The thread loops forever and is never stopped, and each view instance starts its own.
		new RefreshThread("GSA-View-Refresh").start();
	}
	
	/**
	 * Sets properties to the GSA agents table.
	 * 
	 * @param table Table to set the properties.
	 */
	private void setTableProperties(JTable table) {
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false);
		// Columns are not rebuilt from the model when its structure changes, so the table keeps
		// its current column set.
		table.setAutoCreateColumnsFromModel(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setAutoscrolls(true);
	}
	
	/**
	 * The method is used to invoke refresh operation when the view is activated.
	 * 
	 * @param refresh If <code>true</code> the view must be refreshed, otherwise not.
	 */
	public void setInvokeRefresh(boolean refresh) {
		// The refresh thread reads this flag at the start of its next cycle, so a cycle that is
		// already running still finishes.
		this._isRefresh = refresh;
		this._serviceDetailsBox.setInvokeRefresh(refresh);
		// In case refresh becomes false the command must be 
		// cancelled in order to avoid it running idle.
		if (!refresh) {
			_logComponent.cancelTask();
		}
	}

	/**
	 * This method is used to set fundamental details of GSA 
	 * displayed in the view.
	 * 
	 * @param gsaServiceItem GSA item.
	 * @param serviceName Service name.
	 * @param lookupGroups Lookup groups.
	 * @param lookupLocators Lookup locators.
	 * @param jmxServiceUrl JMX service URL.
	 * @param zones Service zones.
	 * 
	 */
	public void setGSA(ServiceItem gsaServiceItem, String serviceName, String lookupGroups,
			String lookupLocators, String jmxServiceUrl, String zones, 
			String gsaOwnerID, long pid, boolean isSecuredService) {
		// The item's proxy must implement GSA; otherwise this cast throws before any field of the
		// view is changed.
		this._curGSA = (GSA)gsaServiceItem.service;
		this._curGSAServiceItem = gsaServiceItem;
		
		_serviceDetailsBox.setService(gsaServiceItem, serviceName, lookupGroups, 
				lookupLocators, jmxServiceUrl, zones, null);
		
		_logComponent.setService(gsaServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
		
		// Refresh the view.
		updateView();
		
		// 0.3 gives the agents table 30% of the split height and the log component the rest.
		if (!_isDividerLocationSet) {
			_splitPane.setDividerLocation(0.3);
			_isDividerLocationSet = true;
		}
	}
	
	/**
	 * Updates the view.
	 */
	private void updateView() {
		// The table is emptied first, so if the fetch below fails, no rows of a previously shown
		// agent remain.
		_gsaAgentsTableModel.clear();
		_serviceDetailsBox.updateView();
		updateRuntimeDetails();
	}
	
	/**
	 * Updates the GSA Agents table with the most updated information.
	 */
	private void updateRuntimeDetails() {
	    
		// Any exception from the remote calls or the repository ends the whole cycle and leaves
		// the table as the last successful cycle set it. ConnectException is caught before the
		// general case and logged as WARNING; all other exceptions are logged as SEVERE.
		try {
			
			// Get virtual machines details from the GSA
			AgentProcessesDetails agentProcessesDetails = _curGSA.getDetails();
			AgentProcessDetails[] agentProcessDetailsArray = agentProcessesDetails.getProcessDetails();
			// When this map is null, rows are built from the process details alone and keep the
			// placeholder values set below.
			Map<Integer, ServiceItem> gsAgentsMap = Repository.getInstance().getGSAgents(_curGSAServiceItem.serviceID);
			List<BasicWrapper> gsAgentsList = new ArrayList<BasicWrapper>(agentProcessDetailsArray.length);
			
			// Go over the virtual machines
			for (AgentProcessDetails agentProcessDetails : agentProcessDetailsArray) {
				
				// Set data
				int agentID = agentProcessDetails.getAgentId();
            	// These defaults are what an unmatched row shows: pid -1, which getCellValue
            	// renders as "n/a", uptime 0 and empty zones.
            	String serviceType = agentProcessDetails.getServiceType();
            	long pid = -1;
            	String upTime = "n/a";
            	String jvmVersion = "n/a";
            	ServiceID agentServiceID = null;
            	long upTimeVal = 0;
				String zones = "";
				
				// With a map, only processes whose agent ID has a registered item get a row. For
				// example, processes 1, 2 and 3 with items for 1 and 3 give two rows.
				if (gsAgentsMap != null) {// GSAs are managed
	            	ServiceItem agentServiceItem = gsAgentsMap.get(agentID);
	            	if (agentServiceItem == null) {
	            		// the agent service is not registered
	            		continue;
	            	}
	            	Object service = agentServiceItem.service;
	    			// Services that do not implement GridZoneProvider keep the empty zones string.
	    			if (service instanceof GridZoneProvider) {
	    				zones = JSpaceUtilities.getZonesStringRepresentation(((GridZoneProvider) service).getZones());    				
	    			}
	            	JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(agentServiceItem, true);
	            	
	            	// Set data
	            	if (jvmDetails != null) {
		            	pid = jvmDetails.getPid();
		            	jvmVersion = jvmDetails.getVmVendor() + " " + jvmDetails.getVmVersion();
	            	}
	            	// This makes a remote call for each row on each cycle; a failure here ends the
	            	// whole cycle through the catch blocks below.
	            	upTimeVal = getUpTime(agentServiceItem);
	            	upTime = JSpaceUIUtils.getFullTimeRepresentation(upTimeVal, false);
	            	
	            	agentServiceID = agentServiceItem.serviceID;
	            }

            	// Create GSA agent name
            	String agentName = JSpaceUtilities.createServiceName(serviceType, agentID, -1);
            	// Only the Type column shows the upper-cased form.
            	serviceType = serviceType.toUpperCase();
            	GSAAgentWrapper gsaAgentWrapper = new GSAAgentWrapper(
            			agentServiceID, agentName, serviceType, jvmVersion, 
            			upTime, upTimeVal, pid, zones);
				gsAgentsList.add(gsaAgentWrapper);
			}
			
			// Set the list
			_gsaAgentsTableModel.setWrappersList(gsAgentsList, true);
		} 
		catch (ConnectException ce) {
			// Log as warning
			if (LOGGER.isLoggable(Level.WARNING)) {
				LOGGER.log(Level.WARNING, ce.toString(), ce);
			}
		}
		catch (Exception e) {
			// Log as severe
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, e.toString(), e);
			}
		}
	}
	
	/**
	 * Fetches the uptime of the given service.
	 * 
	 * @param serviceItem Service item.
	 * @return Uptime.
	 */
	private long getUpTime(ServiceItem serviceItem) throws RemoteException {
        Object service = serviceItem.service;
		// The service must implement JVMInfoProvider; otherwise the ClassCastException goes up to
		// the catch in updateRuntimeDetails.
		JVMInfoProvider jvmInfoProvider = ((JVMInfoProvider) service);
		JVMStatistics jvmstatStatistics = jvmInfoProvider.getJVMStatistics();
		if (jvmstatStatistics == null) {
			// Null statistics give 0, which the caller formats like any other uptime and uses for
			// sorting.
			return 0;
		}
		return jvmstatStatistics.getUptime();
	}

	/**
	 * Clears the view.
	 */
	private void clear() {
		// Resets the details box and log component; the agents table is left as it is.
		_serviceDetailsBox.clear();
		_logComponent.clear();
	}
	
	/**
	 * Refresh thread that will invoke the view refresh methods.
	 * The refresh process will iterate every TIMEOUT milliseconds.
	 *
	 */
	private class RefreshThread extends GSThread {
		
		public RefreshThread(String name) {
			super(name);
		}
		
		@Override
		public void run() {
			
			// Defined as eternal loop
            while (true) {
            	if (_isRefresh) { 
            		// The table update runs on this background thread, not on the Swing event
            		// thread.
            		updateRuntimeDetails();
            	}
                
                try {
					Thread.sleep(TIMEOUT);
				} catch (InterruptedException ie) {
					// Log exception as severe
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.log(Level.SEVERE, ie.toString(), ie);
					}
				}
            }
        }
	}

	/**
	 * Represents a GSA agent.
	 *
	 */
	private class GSAAgentWrapper extends BasicWrapper {
		
		// agent name
		private String _name;
		// Service type
		private String _type;
		// JVM version
		private String _jvmVersion;
		// Uptime
		private String _upTime;
		// Uptime in primitive type
		private long _upTimeVal;
		// PID
		private long _pid;
		// Service ID
		private ServiceID _agentServiceID;
		// zones
		private String _zones;
		
		/**
		 * upTime is the display text and upTimeLong is the raw value used for sorting and for
		 * compareRuntimeDetails.
		 */
		public GSAAgentWrapper(ServiceID agentServiceID, String name, String type, String jvmVersion, 
				String upTime, long upTimeLong, long pid, String zones) {
			this._agentServiceID = agentServiceID;
			this._name = name;
			this._type = type;
			this._jvmVersion = jvmVersion;
			this._upTime = upTime;
			this._upTimeVal = upTimeLong;
			this._pid = pid;
			this._zones = zones;
		}

		public String getName() {
			return _name;
		}

		public ServiceID getAgentServiceID() {
			return _agentServiceID;
		}

		public String getType() {
			return _type;
		}

		public String getJvmVersion() {
			return _jvmVersion;
		}

		public String getUpTime() {
			return _upTime;
		}

		public long getUpTimeVal() {
			return _upTimeVal;
		}

		public long getPid() {
			return _pid;
		}

		@Override
		public boolean compareRuntimeDetails(BasicWrapper wrapper) {
			// True only when the rows have the same identity (outer view, service ID and pid, as
			// in equals) and the same raw uptime.
			return equals(wrapper) && this._upTimeVal == ((GSAAgentWrapper)wrapper).getUpTimeVal();
		}
		
		@Override
		public int hashCode() {
			// Hashes the same fields that equals compares, so equal wrappers have equal hashes.
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((_agentServiceID == null) ? 0 : _agentServiceID.hashCode());
			// Folds the 64-bit pid into an int; a pid of 1234 has zero high bits and adds 1234
			// unchanged.
			result = prime * result + (int) (_pid ^ (_pid >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GSAAgentWrapper other = (GSAAgentWrapper) obj;
			// Wrappers that belong to different views are never equal.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (_agentServiceID == null) {
				if (other._agentServiceID != null)
					return false;
			} else if (!_agentServiceID.equals(other._agentServiceID))
				return false;
			// Name, type, version, uptime and zones are not part of identity.
			if (_pid != other._pid)
				return false;
			return true;
		}

		public String getZones() {
			return _zones;
		}

		private GSAView getOuterType() {
			return GSAView.this;
		}
	}

	/**
	 * This class is the table model that manages GSA Agents table.
	 *
	 */
	private class GSAAgentsTableModel extends BasicSortableTableModel {
		// Columns names
		private static final String CN_NAME = "Name";
		private static final String CN_TYPE = "Type";
		private static final String CN_PID = "PID";
		private static final String CN_ZONES = "Zones";
		private static final String CN_JVM_VERSION = "JVM Version";
		private static final String CN_UPTIME = "Uptime";
		
		// Columns IDs
		public static final int CI_NAME_ID = 0;
		public static final int CI_TYPE_ID = 1;
		public static final int CI_PID_ID = 2;
		public static final int CI_ZONES_ID = 3;
		public static final int CI_JVM_VERSION_ID = 4;
		public static final int CI_UPTIME_ID = 5;
		
		@Override
		protected void initColumnNames() {
			// Six entries, one for each column ID from 0 to 5.
			columnNames = new String[6];
			columnNames[CI_NAME_ID] = CN_NAME;
			columnNames[CI_TYPE_ID] = CN_TYPE;
			columnNames[CI_PID_ID] = CN_PID;
			columnNames[CI_ZONES_ID] = CN_ZONES;
			columnNames[CI_JVM_VERSION_ID] = CN_JVM_VERSION; 
			columnNames[CI_UPTIME_ID] = CN_UPTIME;
		}

		@Override
		public Object getCellValue(BasicWrapper basicWrapper, int column) {
			GSAAgentWrapper gsaAgentWrapper = (GSAAgentWrapper) basicWrapper;
			switch (column) {
				case CI_NAME_ID:	return gsaAgentWrapper.getName();
				case CI_TYPE_ID:	return gsaAgentWrapper.getType();
				// Any negative pid, such as the default -1 for an unmatched process, is shown as
				// "n/a".
				case CI_PID_ID: 	return (gsaAgentWrapper.getPid() < 0) ? "n/a" : 
										   String.valueOf(gsaAgentWrapper.getPid());
				case CI_ZONES_ID:	return gsaAgentWrapper.getZones();
				case CI_JVM_VERSION_ID: return gsaAgentWrapper.getJvmVersion();
				case CI_UPTIME_ID: 	return gsaAgentWrapper.getUpTime();
				default: return "";
			}
		}

		@Override
		protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending) {
			GSAAgentWrapper gsaAgentWrapper1 = (GSAAgentWrapper)wrapper1;
			GSAAgentWrapper gsaAgentWrapper2 = (GSAAgentWrapper)wrapper2;
			switch (colIndex) {
				// Text columns compare without regard to case; descending order swaps the operands
				// instead of negating the result.
				case CI_NAME_ID:	String name1 = gsaAgentWrapper1.getName();
									String name2 = gsaAgentWrapper2.getName();
									return (ascending)?name1.compareToIgnoreCase(name2):
										name2.compareToIgnoreCase(name1);
				case CI_TYPE_ID:	String type1 = gsaAgentWrapper1.getType();
									String type2 = gsaAgentWrapper2.getType();
									return (ascending)?type1.compareToIgnoreCase(type2):
										type2.compareToIgnoreCase(type1);
				case CI_PID_ID: 	long pid1 = gsaAgentWrapper1.getPid();
									long pid2 = gsaAgentWrapper2.getPid();
									// Example: pids 5 and 9 give -1 in ascending order and 1 in
									// descending order; equal pids give 0 either way.
									return (ascending)?((pid1<pid2)?-1:(pid1==pid2)?0:1):
									((pid2<pid1)?-1:(pid2==pid1)?0:1);
				case CI_ZONES_ID: 	String zones1 = gsaAgentWrapper1.getZones();
									String zones2 = gsaAgentWrapper2.getZones();
									return (ascending)?zones1.compareToIgnoreCase(zones2):
										zones2.compareToIgnoreCase(zones1);
				case CI_JVM_VERSION_ID: String jvmVersion1 = gsaAgentWrapper1.getJvmVersion();
									String jvmVersion2 = gsaAgentWrapper2.getJvmVersion();
									return (ascending)?jvmVersion1.compareToIgnoreCase(jvmVersion2):
										jvmVersion2.compareToIgnoreCase(jvmVersion1);
				case CI_UPTIME_ID: 	long upTime1 = gsaAgentWrapper1.getUpTimeVal();
									long upTime2 = gsaAgentWrapper2.getUpTimeVal();
									// Sorts on the numeric uptime, not the display string, so rows
									// are ordered by real duration.
									return (ascending)?((upTime1<upTime2)?-1:(upTime1==upTime2)?0:1):
									((upTime2<upTime1)?-1:(upTime2==upTime1)?0:1);
			}
			// An unknown column index makes every pair compare as equal.
			return 0;
		}
	}

}

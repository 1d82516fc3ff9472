/*
 * Shows a table of remoting services for one processing unit and keeps its invoked and failed
 * counts current. setRemoteServicesHolder loads the rows into RemoteServicesTableModel and
 * remembers the PUServiceBean. updateProcessedAndFailedServices reads that bean's monitors and
 * pushes the remoting stats back into the model. A background thread started in the constructor
 * repeats that update every 1.5 seconds while setInvokeRefresh(true) is in effect, so the bean
 * should be set before refresh is turned on.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.RemotingServiceMonitorsDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.remoting.RemotingServiceMonitors;

public class RemoteServicesPanel extends Box {
	private PUServiceBean _curPUServiceBean;
    private ServicesTableWithTooltip remoteServicesTable;
    private RemoteServicesTableModel _remoteServicesTableModel;
    private InstancesInfoBox _remoteServicesInfoBox;
    /**
     * Read by the refresh thread and written by setInvokeRefresh; it is false until enabled, so at
     * first the thread only sleeps.
     */
    private boolean _isRefresh;
    
    /**
     * Sleep between refresh passes, in milliseconds.
     */
    private static final long TIMEOUT = 1500L;
    
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    
    public RemoteServicesPanel() {
    	super(BoxLayout.Y_AXIS);
    	
    	init();
    	
    	// The thread starts as soon as the panel exists and loops indefinitely, doing no update
    	// work until refresh is enabled.
    	new RefreshPUMonitors().start();
    }
    
    private void init() {
    	JPanel asyncPollingContainersPanel = initAsyncPollingContainersTable();
    	
        add(Box.createVerticalStrut(4));    	
    	add(asyncPollingContainersPanel);
    	add(Box.createVerticalGlue());
        setBorder(BorderFactory.createTitledBorder("Executor Remoting Services")); 
    }
    
    private JPanel initAsyncPollingContainersTable() {

    	_remoteServicesTableModel = new RemoteServicesTableModel();
    	remoteServicesTable = new ServicesTableWithTooltip(_remoteServicesTableModel);
    	
    	setTableProperties(remoteServicesTable);
    	
    	JScrollPane scrollPane = new JScrollPane(remoteServicesTable);

    	_remoteServicesInfoBox = new InstancesInfoBox("remote services");

    	JPanel tablePanel = new JPanel(new BorderLayout());
    	tablePanel.add(scrollPane, BorderLayout.CENTER);
    	tablePanel.add(_remoteServicesInfoBox, BorderLayout.SOUTH);

    	return tablePanel;
    }

    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        // The table already built its columns from the model when it was constructed; turning off
        // auto-creation keeps those columns and their widths if the model later reports a
        // structure change.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }
    
    public void setRemoteServicesHolder(RemoteServicesHolder remoteServicesHolder, PUServiceBean puServiceBean) {
    	_curPUServiceBean = puServiceBean;
    	_remoteServicesTableModel.setRemoteServicesHolder(remoteServicesHolder);

    	// Reads the row count from the table after the model has been refilled, so the info box
    	// shows the new number of services.
    	_remoteServicesInfoBox.setCount(remoteServicesTable.getRowCount());
    	updateProcessedAndFailedServices();
    }

    public void setInvokeRefresh(boolean refresh) {
    	_isRefresh = refresh;
    }

    /**
     * Only RemotingServiceMonitors entries are used; each entry of their stats array becomes one
     * descriptor, and a null stats array adds nothing. Any exception, including the one raised
     * while no bean has been set by setRemoteServicesHolder, is logged at SEVERE and the model
     * keeps its previous counts.
     */
    public void updateProcessedAndFailedServices() {
    	try {
    	    PUMonitors puMonitors = _curPUServiceBean.getPUMonitors();
    	    if (puMonitors != null) {
    	    	Object[] monitorsArray = puMonitors.getMonitors();
    	    	List<RemotingServiceMonitorsDescriptor> eventContainerServiceDescrList = new ArrayList<RemotingServiceMonitorsDescriptor>(monitorsArray.length);
    	    	for (Object monitor : monitorsArray) {
    	    		if (monitor instanceof RemotingServiceMonitors) {
    	    			RemotingServiceMonitors remotingServiceMonitors = (RemotingServiceMonitors)monitor;
    	    			Object[] remoteDetails = remotingServiceMonitors.getRemoteServiceStats();
    	    			
    	    			if (remoteDetails != null) {
	    	    			for (Object remoteDetail : remoteDetails) {
	    		    			RemotingServiceMonitorsDescriptor eventContainerServiceDescriptor = new RemotingServiceMonitorsDescriptor(remoteDetail);
	    	    				eventContainerServiceDescrList.add(eventContainerServiceDescriptor);
	    	    			}
    	    			}
    	    		}
    	    	}
    	    	_remoteServicesTableModel.initProcessedAndFailedEvents(eventContainerServiceDescrList);
    	    }
    	} catch (Exception e) {
			if (LOGGER.isLoggable (Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, e.toString(), e);
			}
    	}
    }
    
    private class RefreshPUMonitors extends GSThread {

    	public RefreshPUMonitors() {
    		super("RefreshPUMonitors");
    	}

    	public void run() {
    		while (true) {
    			if (_isRefresh)
    				updateProcessedAndFailedServices();

    			// An interrupt is logged and the loop carries on with the next pass.
    			try {
    				Thread.sleep(TIMEOUT);
    			} catch (InterruptedException ie) {
    				if (LOGGER.isLoggable (Level.SEVERE)) {
    					LOGGER.log(Level.SEVERE, ie.toString(), ie);
    				}
    			}
    		}
    	}
    }

}

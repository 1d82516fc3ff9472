/*
 * Read-only four-column table model of remote services: bean id, implementation class, and invoked
 * and failed counts. setRemoteServicesHolder rebuilds the rows from the holder's remote services
 * with only id and class set. initProcessedAndFailedEvents later fills the two counts by matching
 * descriptor ids to bean ids. getValueAt returns null for rows out of range, and getCellValue maps
 * columns 0 to 3 to the wrapper's getters.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.RemoteServiceWrapper;
import com.mileren.admin.ui.grid.descriptor.RemotingServiceMonitorsDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.openspaces.remoting.RemotingServiceDetails;

public class RemoteServicesTableModel extends DefaultTableModel {
	
    private final static String CN_SERVICE_BEAN_ID  		= "Service Bean Id";
    private final static String CN_SERVICE_IMPL_CLASS       = "Service Impl. Class";
    private final static String CN_INVOKED					= "Invoked";
    private final static String CN_FAILED					= "Failed";

    /**
     * Index of each column; it must match the columnNames slot and the getCellValue case with the
     * same number.
     */
    private final static int CI_SERVICE_BEAN_ID				= 0;
    private final static int CI_SERVICE_IMPL_CLASS			= 1;
    private final static int CI_INVOKED						= 2;
    private final static int CI_FAILED						= 3;
     
    protected String[] columnNames;
    protected List<RemoteServiceWrapper> _remoteServiceWrapperList = new ArrayList<RemoteServiceWrapper>();

    
    public RemoteServicesTableModel() {
        initColumnNames();
    }
    
    protected void initColumnNames() {
        columnNames = new String[4];
        columnNames[0] = CN_SERVICE_BEAN_ID;
        columnNames[1] = CN_SERVICE_IMPL_CLASS;
        columnNames[2] = CN_INVOKED;
        columnNames[3] = CN_FAILED;
    }
    
    /**
     * Implemented parent's method
     */
    public Object getValueAt(int row, int column) {
    	// Out-of-range rows and null wrappers read as null; getColumnClass relies on this for an
    	// empty model.
    	if (row >= 0 && row < _remoteServiceWrapperList.size() ) {
    		RemoteServiceWrapper eventContainerDescriptor = _remoteServiceWrapperList.get(row);
    		if (eventContainerDescriptor != null)
    			return getCellValue(eventContainerDescriptor, column);
    	}
		return null;
    }
    
    public boolean isCellEditable(int row, int column) { return false; }

    public int getColumnCount() { return columnNames.length; }

    public String getColumnName(int column) { return columnNames[column]; }

    public Class getColumnClass(int columnIndex)  {
        Object obj = getValueAt(0, columnIndex);
        if (obj != null)
            return obj.getClass();
        else
            return null;
    }
        
    public int getRowCount() { return _remoteServiceWrapperList == null ? 0 : _remoteServiceWrapperList.size(); }
    
    /**
     * Listeners see the old rows removed before the new list is built, then the new rows inserted;
     * for example, 4 old and 2 new services fire deleted 0..3 and inserted 0..1.
     */
    public void setRemoteServicesHolder(RemoteServicesHolder remoteServicesHolder) {
    	int curRowCount = _remoteServiceWrapperList.size();
    	
    	if (curRowCount > 0) {
    		_remoteServiceWrapperList.clear();
    		fireTableRowsDeleted(0, curRowCount-1);
    	}

    	RemotingServiceDetails.RemoteService[] remoteServices = remoteServicesHolder.getRemoteServices();

    	_remoteServiceWrapperList = new ArrayList<RemoteServiceWrapper>(remoteServices.length);
    	
    	for (RemotingServiceDetails.RemoteService remoteService : remoteServices) {
    		// Only bean id and class name are set here; the counts appear once
    		// initProcessedAndFailedEvents matches stats to this bean id.
    		RemoteServiceWrapper remoteServiceWrapper = new RemoteServiceWrapper(remoteService.getBeanId(), remoteService.getClassName());
    		_remoteServiceWrapperList.add(remoteServiceWrapper);
		}
    	
    	curRowCount = _remoteServiceWrapperList.size();
    	
    	if (curRowCount > 0)
    		fireTableRowsInserted(0, curRowCount-1);
    }
    
    public Object getCellValue(RemoteServiceWrapper remoteServiceWrapper, int column) {
        switch (column) {
	        case 0:
	        	return remoteServiceWrapper.getBeanId();
	        case 1:
	        	return remoteServiceWrapper.getClassName();
	        case 2:
	        	return remoteServiceWrapper.getInvoked();
	        case 3:
	        	return remoteServiceWrapper.getFailed();
			default:
				return "";
        }
    }
    
    /**
     * Updates the invoked and failed counts in place for wrappers whose bean id matches the
     * descriptor id, then tells the table that every row was updated.
     */
    public void initProcessedAndFailedEvents(List<RemotingServiceMonitorsDescriptor> eventContainerServiceDescrList) {
    	// Each descriptor is checked against every wrapper; a null descriptor id throws, and if
    	// several descriptors share an id, the last one's counts stay.
    	for (RemotingServiceMonitorsDescriptor eventContainerServiceDescriptor : eventContainerServiceDescrList) {
    		for (RemoteServiceWrapper remoteServiceWrapper : _remoteServiceWrapperList) {
    			if (eventContainerServiceDescriptor.getId().equals(remoteServiceWrapper.getBeanId())) {
    				remoteServiceWrapper.setInvoked(eventContainerServiceDescriptor.getProcessed());
    				remoteServiceWrapper.setFailed(eventContainerServiceDescriptor.getFailed());
    			}
    		}
    	}
    	fireTableRowsUpdated(0, getRowCount() - 1);
    }

}

/*
 * Holds polling event container descriptors as a read-only, nine-column Swing table model.
 * setEventContainersHolder replaces all rows with a copy of the holder's descriptor list, firing
 * delete and then insert events. initProcessedAndFailedEvents later writes processed, failed and
 * status values into those descriptors in place and fires an update for every row. getValueAt
 * routes each cell through getCellValue, whose case numbers match the CI_ constants and the
 * columnNames slots.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.EventContainerServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class PollingContainersTableModel extends DefaultTableModel {
	
    private final String CN_NAME  		      	= "Name";
    private final String CN_CONC_CONSUMERS     	= "Conc. Consumers";
    private final String CN_TRANSACTIONAL 	  	= "Transactional";
    private final String CN_RECEIVE_TIMEOUT 	= "Receive Timeout";
    private final String CN_RECEIVE_HANDLER  	= "Receive Handler";
    private final String CN_PASS_ARRAY_AS_IS    = "Pass Array As Is";
    private final String CN_PROCESSED        	= "Processed";
    private final String CN_FAILED				= "Failed";
    private final String CN_STATUS				= "Status";

    /**
     * Public column indexes; each must agree with the columnNames slot and the getCellValue case
     * of the same number.
     */
    public final static int CI_NAME						= 0;
    public final static int CI_CONC_CONSUMERS			= 1;
    public final static int CI_TRANSACTIONAL			= 2;
    public final static int CI_RECEIVE_TIMEOUT			= 3;
    public final static int CI_RECEIVE_HANDLER			= 4;
    public final static int CI_PASS_ARRAY_AS_IS		= 5;
    public final static int CI_PROCESSED				= 6;
    public final static int CI_FAILED					= 7;
    public final static int CI_STATUS					= 8;
        
    protected String[] columnNames;
    /**
     * Starts empty rather than null, so the size checks in getValueAt and setEventContainersHolder
     * work before any holder is set.
     */
    protected List<PollingEventContainerDescriptor> eventContainerDescriptorsList = new ArrayList<PollingEventContainerDescriptor>();
    
    public PollingContainersTableModel() {
        initColumnNames();
    }
    
    protected void initColumnNames() {
        columnNames = new String[9];
        columnNames[0] = CN_NAME;
        columnNames[1] = CN_CONC_CONSUMERS;
        columnNames[2] = CN_TRANSACTIONAL;
        columnNames[3] = CN_RECEIVE_TIMEOUT;
        columnNames[4] = CN_RECEIVE_HANDLER;
        columnNames[5] = CN_PASS_ARRAY_AS_IS;
        columnNames[6] = CN_PROCESSED;
        columnNames[7] = CN_FAILED;
        columnNames[8] = CN_STATUS;
    }
    
    /**
     * Implemented parent's method
     */
    public Object getValueAt(int row, int column) {
    	// Rows outside 0..size-1, or holding a null descriptor, read as null instead of throwing.
    	if (row >= 0 && row < eventContainerDescriptorsList.size() ) {
    		PollingEventContainerDescriptor eventContainerDescriptor = eventContainerDescriptorsList.get(row);
    		if (eventContainerDescriptor != null)
    			return getCellValue(eventContainerDescriptor, column);
    	}
		return null;
    }
    
    public boolean isCellEditable(int row, int column) { return false; }

    public int getColumnCount() { return columnNames.length; }

    public String getColumnName(int column) { return columnNames[column]; }

    /**
     * With an empty model, row 0 reads as null, so the column class is null until data arrives.
     */
    public Class getColumnClass(int columnIndex)  {
        Object obj = getValueAt(0, columnIndex);
        if (obj != null)
            return obj.getClass();
        else
            return null;
    }
    
    public int getRowCount() { return eventContainerDescriptorsList == null ? 0 : eventContainerDescriptorsList.size(); }
    
    /**
     * Values are returned as the descriptor gives them; unknown columns give an empty string.
     */
    public Object getCellValue(PollingEventContainerDescriptor eventContainerDescriptor, int column) {
        switch (column) {
	        case 0:
	        	return eventContainerDescriptor.getId();
	        case 1:
	        	return eventContainerDescriptor.getConcCustomers();
	        case 2:
	        	return eventContainerDescriptor.isTransactional();
	        case 3:
	        	return eventContainerDescriptor.getReceiveTimeout();
	        case 4:
	        	return eventContainerDescriptor.getReceiveOperationsHandler();
	        case 5:
	        	return eventContainerDescriptor.isPassArrayAsIs();
	        case 6:
	        	return eventContainerDescriptor.getProcessed();
	        case 7:
	        	return eventContainerDescriptor.getFailed();
	        case 8:
	        	return eventContainerDescriptor.getStatus();
			default:
				return "";
        }
    }
    
    /**
     * Clearing and firing the delete before swapping lists means listeners see the old rows
     * removed and then the new ones inserted. For example, 3 old rows and 2 new fire deleted 0..2
     * and inserted 0..1. The holder's list is copied, so later changes to that list do not change
     * the rows, but the descriptor objects themselves are shared with the holder.
     */
    public void setEventContainersHolder(EventContainersHolder eventContainersHolder) {
		int curRowCount = eventContainerDescriptorsList.size();
		
    	if (curRowCount > 0) {
    		eventContainerDescriptorsList.clear();
    		fireTableRowsDeleted(0, curRowCount-1);
    	}

    	eventContainerDescriptorsList = new ArrayList<PollingEventContainerDescriptor>(eventContainersHolder.getPollingEventContainerDecriptorsList());
    	
    	curRowCount = eventContainerDescriptorsList.size();
    	
    	if (curRowCount > 0)
    		fireTableRowsInserted(0, curRowCount-1);
    }

    /**
     * Matches by container id and copies processed, failed and status into the descriptors in
     * place, then tells the table that every row was updated. A null id on a service descriptor
     * throws.
     */
    public void initProcessedAndFailedEvents(List<EventContainerServiceDescriptor> eventContainerServiceDescrList) {
    	// Each service descriptor is checked against every row; if several service descriptors
    	// share an id, they apply in list order, so the last one's values stay.
    	for (EventContainerServiceDescriptor eventContainerServiceDescriptor : eventContainerServiceDescrList) {
    		for (PollingEventContainerDescriptor pollingEventContainerDescriptor : eventContainerDescriptorsList) {
    			if (eventContainerServiceDescriptor.getId().equals(pollingEventContainerDescriptor.getId())) {
    				pollingEventContainerDescriptor.setProcessed(eventContainerServiceDescriptor.getProcessedEvents());
    				pollingEventContainerDescriptor.setFailed(eventContainerServiceDescriptor.getFailedEvents());
    				pollingEventContainerDescriptor.setStatus(eventContainerServiceDescriptor.getStatus());
    			}
    		}
    	}
    	fireTableRowsUpdated(0, getRowCount() - 1);
    }

}

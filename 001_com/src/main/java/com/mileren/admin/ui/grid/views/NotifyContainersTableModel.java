/*
 * Adapts a list of notify event container descriptors to a read-only Swing table with twelve fixed
 * columns. setEventContainersHolder replaces the whole list and fires a delete event, then an
 * insert event. After that, getValueAt maps each row to a descriptor and getCellValue maps each
 * column index to one of its getters. initProcessedAndFailedEvents later copies processed, failed
 * and status values from service descriptors onto the rows with matching ids and reports every row
 * updated. The names array and the CI_ indexes must stay in step, because getColumnName and
 * getCellValue use the same index.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.EventContainerServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class NotifyContainersTableModel extends DefaultTableModel {

	private static final String CN_NAME = "Name";
	private static final String CN_BATCH_SIZE = "Batch Size";
	private static final String CN_BATCH_TIME = "Batch Time";
	private static final String CN_TRANSACTIONAL = "Transactional";
	private static final String CN_COMM_TYPE = "Comm. Type";
	private static final String CN_NOTIFY_OPERATIONS = "Notify Operations";
	private static final String CN_FIFO = "FIFO";
	private static final String CN_TAKE_ON_NOTIFY = "Take on Notify";
	private static final String CN_PASS_ARRAY_AS_IS = "Pass Array As Is";
	private static final String CN_PROCESSED = "Processed";
	private static final String CN_FAILED = "Failed";
	private static final String CN_STATUS = "Status";
	
	/**
	 * Column positions; each one indexes both columnNames and the switch in getCellValue, and each
	 * must stay within 0..11 to fit the array of 12.
	 */
	private static final int CI_NAME = 0;
	private static final int CI_BATCH_SIZE = 1;
	private static final int CI_BATCH_TIME = 2;
	private static final int CI_TRANSACTIONAL = 3;
	private static final int CI_COMM_TYPE = 4;
	private static final int CI_NOTIFY_OPERATIONS = 5;
	private static final int CI_FIFO = 6;
	private static final int CI_TAKE_ON_NOTIFY = 7;
	private static final int CI_PASS_ARRAY_AS_IS = 8;
	private static final int CI_PROCESSED = 9;
	private static final int CI_FAILED = 10;
	private static final int CI_STATUS = 11;
	
	/**
	 * Built by initColumnNames in the constructor; its length is the column count, so it must be
	 * set before the table asks for columns.
	 */
	protected String[] columnNames;
	
	/**
	 * Rows of the table in display order; setEventContainersHolder replaces the whole list rather
	 * than editing it.
	 */
	protected List<NotifyEventContainerDescriptor> eventContainerDescriptorsList = 
		new ArrayList<NotifyEventContainerDescriptor>();
	
	public NotifyContainersTableModel() {
		super();
		
		initColumnNames();
	}
	
	protected void initColumnNames() {
		columnNames = new String[12];
		
		columnNames[CI_NAME] = CN_NAME;
		columnNames[CI_BATCH_SIZE] = CN_BATCH_SIZE;
		columnNames[CI_BATCH_TIME] = CN_BATCH_TIME;
		columnNames[CI_TRANSACTIONAL] = CN_TRANSACTIONAL;
		columnNames[CI_COMM_TYPE] = CN_COMM_TYPE;
		columnNames[CI_NOTIFY_OPERATIONS] = CN_NOTIFY_OPERATIONS;
		columnNames[CI_FIFO] = CN_FIFO;
		columnNames[CI_TAKE_ON_NOTIFY] = CN_TAKE_ON_NOTIFY;
		columnNames[CI_PASS_ARRAY_AS_IS] = CN_PASS_ARRAY_AS_IS;
		columnNames[CI_PROCESSED] = CN_PROCESSED;
		columnNames[CI_FAILED] = CN_FAILED;
		columnNames[CI_STATUS] = CN_STATUS;
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		// Rows outside the list and null entries both give a null cell rather than an exception,
		// which getColumnClass relies on when the table has no rows.
		if (row >= 0 && row < eventContainerDescriptorsList.size()) {
			NotifyEventContainerDescriptor eventContainerDescriptor = eventContainerDescriptorsList.get(row);
			
			if (eventContainerDescriptor != null) {
				return getCellValue(eventContainerDescriptor, column);
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
		// The column type comes from the first row's value, e.g. a Boolean for FIFO, which a
		// JTable renders as a check box; with no rows, or a null first value, the result is null.
		Object obj = getValueAt(0, columnIndex);
		
		if (obj != null) {
			return obj.getClass();
		}
		
		return null;
	}
	
	@Override
	public int getRowCount() {
		return (eventContainerDescriptorsList == null ? 0 : eventContainerDescriptorsList.size());
	}
 	
	public Object getCellValue(NotifyEventContainerDescriptor eventContainerDescriptor, int column) {
		switch (column) {
			case CI_NAME:
				return eventContainerDescriptor.getId();
			case CI_BATCH_SIZE:
				return eventContainerDescriptor.getBatchSize();
			case CI_BATCH_TIME:
				return eventContainerDescriptor.getBatchTime();
			case CI_TRANSACTIONAL:
				return eventContainerDescriptor.isTransactional();
			case CI_COMM_TYPE:
				return eventContainerDescriptor.getCommType();
			case CI_NOTIFY_OPERATIONS:
			    return eventContainerDescriptor.getNotifyOperationsPresentation();
			case CI_FIFO:
				return eventContainerDescriptor.isFifo();
			case CI_TAKE_ON_NOTIFY:
				return eventContainerDescriptor.isTakeOnNotify();
			case CI_PASS_ARRAY_AS_IS:
				return eventContainerDescriptor.isPassArrayAsIs();	
			case CI_PROCESSED:
				return eventContainerDescriptor.getProcessed();
			case CI_FAILED:
				return eventContainerDescriptor.getFailed();
			case CI_STATUS:
				return eventContainerDescriptor.getStatus();
		}
		
		// An index outside 0..11 gives an empty string, unlike the null that getValueAt returns
		// for a bad row.
		return "";
	}
	
	public void setEventContainersHolder(EventContainersHolder eventContainersHolder) {
		// Listeners are told of the removal before the new list arrives, so the events always
		// match the row count; e.g. 3 old rows fire a delete of 0..2, then 5 new rows fire an
		// insert of 0..4.
		int curRowCount = eventContainerDescriptorsList.size();
		
		if (curRowCount > 0) {
			eventContainerDescriptorsList.clear();
			
			fireTableRowsDeleted(0, curRowCount - 1);
		}
		
		// The holder's list is copied into a new ArrayList, so later additions or removals there
		// do not change the rows; the descriptor objects themselves are shared.
		eventContainerDescriptorsList = new ArrayList<NotifyEventContainerDescriptor>(
				eventContainersHolder.getNotifyEventContainerDecriptorsList());

		curRowCount = eventContainerDescriptorsList.size();
		
		if (curRowCount > 0) {
			fireTableRowsInserted(0, curRowCount - 1);
		}
	}
	
	/**
	 * Matches containers by id on every pair, so a descriptor id seen twice is updated by every
	 * match and the last one wins; the table is then told that every row was updated.
	 */
	public void initProcessedAndFailedEvents(List<EventContainerServiceDescriptor> eventContainerServiceDescrList) {
		for (EventContainerServiceDescriptor descriptor : eventContainerServiceDescrList) {
		    for (NotifyEventContainerDescriptor notifyEventContainerDescriptor : eventContainerDescriptorsList) {
		        // A service descriptor with a null id throws here; ids are compared with equals,
		        // not by identity.
		        if (descriptor.getId().equals(notifyEventContainerDescriptor.getId())) {
		            notifyEventContainerDescriptor.setProcessed(descriptor.getProcessedEvents());
		            notifyEventContainerDescriptor.setFailed(descriptor.getFailedEvents());
		            notifyEventContainerDescriptor.setStatus(descriptor.getStatus());
		        }
		    }
        }
		// All rows are reported updated even when nothing matched, since the loop does not track
		// which rows changed.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
}

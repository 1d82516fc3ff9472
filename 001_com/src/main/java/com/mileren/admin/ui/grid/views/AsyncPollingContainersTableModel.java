/*
 * Shows a list of async polling event container descriptors as a read-only Swing table with five
 * columns. setEventContainersHolder replaces the rows with the holder's descriptors and fires
 * delete and insert events so a bound JTable redraws. getValueAt maps a row to its descriptor, and
 * getCellValue picks the field for the column. initProcessedAndFailedEvents then merges status
 * values into those same row objects by matching ids, so it only affects rows already loaded by
 * setEventContainersHolder.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class AsyncPollingContainersTableModel extends DefaultTableModel
{
	private static final String CN_NAME					 = "Name";
	
	private static final String CN_CONC_CONSUMERS		 = "Conc. Consumers";
	
	private static final String CN_TRANSACTIONAL		 = "Transactional";
	
	private static final String CN_RECEIVE_TIMEOUT		 = "Receive Timeout";
	
	private static final String CN_STATUS 				 = "Status";
	
	/**
	 * Column indexes; each is both the slot in columnNames and the case label in getCellValue, so
	 * the two must stay in step.
	 */
	private static final int CI_NAME				 	= 0;
	
	private static final int CI_CONC_CONSUMERS			= 1;
	
	private static final int CI_TRANSACTIONAL	    	= 2;
	
	private static final int CI_RECEIVE_TIMEOUT			= 3;
	
	private static final int CI_STATUS					= 4;
	/**
	 * Header labels indexed by the CI_ constants; its length sets the column count reported by
	 * getColumnCount.
	 */
	protected String[] columnNames;

	protected List<AsyncPollingEventContainerDescriptor> eventContainerDescriptorsList 
		= new ArrayList<AsyncPollingEventContainerDescriptor>();
	
	public AsyncPollingContainersTableModel()
	{
		initColumnNames();
	}
	
	protected void initColumnNames()
	{
		// Sized 5 to hold one label per CI_ index from 0 to 4.
		columnNames 								= new String[5];
		columnNames[CI_NAME]						= CN_NAME;		
		columnNames[CI_CONC_CONSUMERS]				= CN_CONC_CONSUMERS;
		columnNames[CI_TRANSACTIONAL]				= CN_TRANSACTIONAL;
		columnNames[CI_RECEIVE_TIMEOUT]				= CN_RECEIVE_TIMEOUT;
		columnNames[CI_STATUS]						= CN_STATUS;
	}
	
	public Object getValueAt(int row, int column)
	{
		// An out-of-range row yields null instead of throwing, which getColumnClass relies on when
		// it probes row 0.
		if( row < 0 || row >= eventContainerDescriptorsList.size())
		{
			return null;
		}
		AsyncPollingEventContainerDescriptor eventContainerDescriptor 
			= eventContainerDescriptorsList.get(row);
		if(eventContainerDescriptor != null)
		{
			return getCellValue(eventContainerDescriptor, column);
		}
		else
		{
			return null;
		}
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	public String getColumnName(int column) 
	{
	        return columnNames[column];
	}
	
	/**
	 * Takes the class from the row 0 value, e.g. Boolean for the Transactional column, where
	 * isTransactional is boxed; with no rows getValueAt gives null, so this returns null.
	 */
	public Class getColumnClass(int columnIndex) 
	{
		Object obj = getValueAt( 0 , columnIndex );
		if( obj != null )
		{
			return obj.getClass();
		}	
		else
		{
			return null;
		}
	}
	
	public int getRowCount()
	{
		// Treats a null list as an empty table.
		return eventContainerDescriptorsList == null ? 0 : eventContainerDescriptorsList.size();
	}
	
	public Object getCellValue(AsyncPollingEventContainerDescriptor eventContainerDescriptor, int column)
	{
		switch(column)
		{
			case CI_NAME:
				return eventContainerDescriptor.getId();
			
			case CI_CONC_CONSUMERS:
				return eventContainerDescriptor.getConcCustomers();
				
			case CI_TRANSACTIONAL:
				return eventContainerDescriptor.isTransactional();
				
			case CI_RECEIVE_TIMEOUT:
				return eventContainerDescriptor.getReceiveTimeout();
							
			case CI_STATUS:
				return eventContainerDescriptor.getStatus();
				
						
			// Any column index outside 0 to 4 shows as an empty string.
			default:
				return "";			
		}
	}
	
	public void setEventContainersHolder(EventContainersHolder eventContainersHolder)
	{
		// Old rows are cleared and reported as deleted first, e.g. 3 existing rows fire a delete
		// of rows 0 to 2, and only then is the new list reported as inserted.
		int curRowCount = eventContainerDescriptorsList.size();
		if(curRowCount > 0)
		{
			eventContainerDescriptorsList.clear();
			fireTableRowsDeleted(0, curRowCount -1);
		}
		
		// A new list holding the same descriptor objects: adding or removing items in the holder's
		// list won't change the rows, but a status set on a row object is seen through both.
		eventContainerDescriptorsList 
			= new ArrayList<AsyncPollingEventContainerDescriptor>(eventContainersHolder.getAsyncPollingEventContainerDecriptorsList());
		curRowCount = eventContainerDescriptorsList.size();
		if(curRowCount > 0)
		{
		   fireTableRowsInserted(0, curRowCount - 1);
		}
	}
	
	
	/**
	 * Copies status onto rows whose id matches a service descriptor's id. Rows with no match keep
	 * their status. If several descriptors share an id, the last one wins. The table is then told
	 * that every row was updated.
	 */
	public void initProcessedAndFailedEvents(List<EventContainerServiceDescriptor> eventContainerServiceDescrList)
	{
		for(EventContainerServiceDescriptor descriptor : eventContainerServiceDescrList)
		{
			// Every row is checked against every descriptor, so the work grows as rows times
			// descriptors.
			for(AsyncPollingEventContainerDescriptor asyncPollingEventContainerDescriptor : eventContainerDescriptorsList)
			{
				if(descriptor.getId().equals(asyncPollingEventContainerDescriptor.getId()))
				{
				   asyncPollingEventContainerDescriptor.setStatus(descriptor.getStatus());		
				}
			}
		}
		// All rows are reported as updated because the loops don't record which rows matched.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
}

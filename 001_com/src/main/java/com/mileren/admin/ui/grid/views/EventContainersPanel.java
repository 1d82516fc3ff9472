/*
 * Builds a vertical summary panel for one processing unit's event containers: three read-only
 * count fields, then a table with an info box for each of polling, async polling and notify
 * containers. setEventContainersHolder pushes the counts and container lists into the fields, info
 * boxes and three table models, stores the service bean, then merges status from that bean's
 * monitors. A background thread started in the constructor repeats the status merge every 1500 ms
 * while the flag set by setInvokeRefresh is true. The merge reads the service bean stored by
 * setEventContainersHolder, so it has a source only after that call.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.EventContainerServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.openspaces.events.EventContainerServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;

public class EventContainersPanel extends Box 
{
	
	private JTextField _pollingContainersTextField;
	private JTextField _asyncPollingContainersTextField;
	private JTextField _notifyContainersTextField;
	
	private EventContainersTable pollingContainersTable;	
	private PollingContainersTableModel _pollingContainersTableModel;
	
	private EventContainersTable asyncPollingContainersTable;	
	private AsyncPollingContainersTableModel _asyncPollingContainersTableModel;
	
	private EventContainersTable notifyContainersTable;	
	private NotifyContainersTableModel _notifyContainersTableModel;

	
	
	/**
	 * Labels are 21 high, with preferred and minimum width 150 and maximum width 470.
	 */
	private static final Dimension labelSize = new Dimension(150,21);
	private static final Dimension maxLabelSize = new Dimension(470,21);

	
	
	/**
	 * Text fields stay 23 high but may shrink to 20 wide or grow to 750.
	 */
	private static final Dimension textFieldSize = new Dimension(100,23);
	private static final Dimension maxTextFieldSize = new Dimension(750,23);
	private static final Dimension minTextFieldSize = new Dimension(20,23);

	
	/**
	 * Horizontal gap in pixels placed before each count row's label.
	 */
	private static final int LEFT_ALLIGN = 3;
	
	private InstancesInfoBox _pollingContainersInfoBox;
	private InstancesInfoBox _asyncPollingContainersInfoBox;
	private InstancesInfoBox _notifyContainersInfoBox;
	
    /**
     * Read by the refresh thread on each pass; while false, the thread only sleeps and polls
     * nothing.
     */
    private boolean _isRefresh;
	
	/**
	 * Source of the monitors read by updateProcessedAndFailedServices; set by
	 * setEventContainersHolder.
	 */
	private PUServiceBean _curPUServiceBean;

	/**
	 * Pause in milliseconds between passes of the refresh thread.
	 */
	private final long TIMEOUT = 1500;
	
	private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	
	public EventContainersPanel()
	{
		super(BoxLayout.Y_AXIS);
		
		// init runs before the thread starts, so the table models and fields the thread's passes
		// reach already exist.
		init();
		
		RefreshPUMonitors refreshPUMonitors = new RefreshPUMonitors();
		refreshPUMonitors.start();
	}
	
	private void init()
	{
		// Each count row is an indent strut, a fixed-size label, a read-only field, then glue so
		// that extra width goes to the right of the field.
		JLabel pollingContainersLabel 			= createLabel("Polling Containers:");
		_pollingContainersTextField 			= createTextField();
		
		Box pollingContainersBox = new Box(BoxLayout.X_AXIS);
		pollingContainersBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		pollingContainersBox.add(pollingContainersLabel);
		pollingContainersBox.add(_pollingContainersTextField);
		pollingContainersBox.add(Box.createHorizontalGlue());
		
		JLabel asyncPollingContainersLabel 		= createLabel("Async Polling Containers:");
		_asyncPollingContainersTextField 		= createTextField();
		
		Box asyncPollingContainersBox = new Box(BoxLayout.X_AXIS);
		asyncPollingContainersBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		asyncPollingContainersBox.add(asyncPollingContainersLabel);
		asyncPollingContainersBox.add(_asyncPollingContainersTextField);
		asyncPollingContainersBox.add(Box.createHorizontalGlue());
		
		JLabel notifyContainersLabel 			= createLabel("Notify Containers:");
		_notifyContainersTextField 				= createTextField();	
		
		Box notifyContainersBox 				= new Box(BoxLayout.X_AXIS);
		notifyContainersBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		notifyContainersBox.add(notifyContainersLabel);
		notifyContainersBox.add(_notifyContainersTextField);
		notifyContainersBox.add(Box.createHorizontalGlue());

		// Each table is built with its own model and info box, and the fields are stored for later
		// updates.
		JPanel pollingContainersPanel = initPollingContainersTable();
		JPanel asyncPollingContainersPanel = initAsyncPollingContainersTable();
		JPanel notifyContainersPanel = initNotifyContainersTable();
		
		// Count rows come first and the three table panels below them, separated by small struts;
		// the trailing glue takes any spare height.
		add(Box.createVerticalStrut(3));
		add(pollingContainersBox);
		add(Box.createVerticalStrut(3));
		add(asyncPollingContainersBox);
		add(Box.createVerticalStrut(3));
		add(notifyContainersBox);
		add(Box.createVerticalStrut(4));
		add(pollingContainersPanel);
		add(Box.createVerticalStrut(5));
		add(asyncPollingContainersPanel);
		add(Box.createVerticalStrut(5));
		add(notifyContainersPanel);
		add(Box.createVerticalGlue());
		
		setBorder(BorderFactory.createTitledBorder("Event Containers Summary"));
	}
	
	private JPanel initPollingContainersTable( ) {
	
		
	       _pollingContainersTableModel   = new PollingContainersTableModel();
	       pollingContainersTable         = new EventContainersTable(_pollingContainersTableModel);	      
	       setTableProperties(pollingContainersTable);
	        
	        // These six widths, for columns 0 to 5, assume the polling model gives the table at
	        // least six columns; getColumn fails on an index the column model doesn't hold.
	        TableColumnModel tableColumnModel = pollingContainersTable.getColumnModel();
	        
	      
	        tableColumnModel.getColumn(0).setPreferredWidth(45);
	        tableColumnModel.getColumn(1).setPreferredWidth(140);
	        tableColumnModel.getColumn(2).setPreferredWidth(90);
	        tableColumnModel.getColumn(3).setPreferredWidth(105);
	        tableColumnModel.getColumn(4).setPreferredWidth(100);
	        tableColumnModel.getColumn(5).setPreferredWidth(100);
	        
	        // The table scrolls in the center with its info box below it.
	        JScrollPane scrollPane = new JScrollPane(pollingContainersTable);
	        _pollingContainersInfoBox = new InstancesInfoBox("polling container");
	        JPanel tablePanel = new JPanel(new BorderLayout());
	        tablePanel.add( scrollPane, BorderLayout.CENTER );
	        tablePanel.add( _pollingContainersInfoBox , BorderLayout.SOUTH);
	        tablePanel.setBorder( BorderFactory.createTitledBorder( "Polling Containers" ) );
	        
	        return tablePanel;
	    }
	
	
	private JPanel initAsyncPollingContainersTable( ) {
		
		
	       _asyncPollingContainersTableModel   = new AsyncPollingContainersTableModel();
		   asyncPollingContainersTable         = new EventContainersTable(_asyncPollingContainersTableModel);	      
	       setTableProperties(asyncPollingContainersTable);
	        
	        // Unlike the polling table, this one keeps whatever column widths the table starts
	        // with.
	        JScrollPane scrollPane = new JScrollPane(asyncPollingContainersTable);
	        _asyncPollingContainersInfoBox = new InstancesInfoBox("async polling container");
	        JPanel tablePanel = new JPanel(new BorderLayout());
	        tablePanel.add( scrollPane, BorderLayout.CENTER );
	        tablePanel.add( _asyncPollingContainersInfoBox , BorderLayout.SOUTH);
	        tablePanel.setBorder( BorderFactory.createTitledBorder( "Async Polling Containers" ) );
	        
	        return tablePanel;
	}
	
	private JPanel initNotifyContainersTable( ) {
		
		
		_notifyContainersTableModel   = new NotifyContainersTableModel();
		notifyContainersTable         = new EventContainersTable(_notifyContainersTableModel);	      
	       setTableProperties(notifyContainersTable);
	        
	        JScrollPane scrollPane = new JScrollPane(notifyContainersTable);
	        _notifyContainersInfoBox = new InstancesInfoBox("notify container");
	        JPanel tablePanel = new JPanel(new BorderLayout());
	        tablePanel.add( scrollPane, BorderLayout.CENTER );
	        tablePanel.add( _notifyContainersInfoBox , BorderLayout.SOUTH);
	        tablePanel.setBorder( BorderFactory.createTitledBorder( "Notify Containers" ) );
	        
	        return tablePanel;
	}
	
	/**
	 * Applied to all three tables: fixed column order, single-row selection, and resizing a column
	 * takes width only from the next one. Turning off auto-create after construction keeps the
	 * existing columns, so later model structure events won't rebuild them and drop widths set by
	 * the caller.
	 */
	private void setTableProperties(JTable table) {
		
	       JTableHeader header = table.getTableHeader();
	        header.setReorderingAllowed( false );
	        table.setAutoCreateColumnsFromModel( false );
	        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	        table.setAutoResizeMode( JTable.AUTO_RESIZE_NEXT_COLUMN );
	        table.setAutoscrolls( true );
	}
	
	/**
	 * Read-only field painted in the system control colour so it reads as a display value, not an
	 * input.
	 */
	private JTextField createTextField()
	{
		JTextField textField = new JTextField();
		textField.setPreferredSize(textFieldSize);
		textField.setMaximumSize(maxTextFieldSize);
		textField.setMinimumSize(minTextFieldSize);
		textField.setEditable( false );
		textField.setBackground(SystemColor.control);
		
		return textField;
	}
	 private JLabel createLabel( String text ) 
	    {
	        JLabel label = new JLabel( text );
	        label.setPreferredSize(labelSize);
	        label.setMinimumSize(labelSize);
	        label.setMaximumSize(maxLabelSize);

	        return label;
	    }
	
	 /**
	  * Order matters: the service bean is stored before updateProcessedAndFailedServices reads it,
	  * and the table rows are replaced before their status is merged. Each count goes both into
	  * its text field and into the matching info box.
	  */
	 public void setEventContainersHolder(EventContainersHolder eventContainersHolder,
			                              PUServiceBean puServiceBean)
	 {
		 _curPUServiceBean = puServiceBean;
		 
		 // Concatenating with an empty string turns the count into text, e.g. 3 becomes "3".
		 _pollingContainersTextField.setText("" + eventContainersHolder.getPollingContainersAmount());
		 _pollingContainersInfoBox.setCount(eventContainersHolder.getPollingContainersAmount());
		 
		 _asyncPollingContainersTextField.setText("" + eventContainersHolder.getAsyncPollingContainersAmount());
		 _asyncPollingContainersInfoBox.setCount(eventContainersHolder.getAsyncPollingContainersAmount());
		 
		 _notifyContainersTextField.setText("" + eventContainersHolder.getNotifyContainersAmount());
		 _notifyContainersInfoBox.setCount(eventContainersHolder.getNotifyContainersAmount());
		 
		 _pollingContainersTableModel.setEventContainersHolder(eventContainersHolder);
		 _asyncPollingContainersTableModel.setEventContainersHolder(eventContainersHolder);
		 _notifyContainersTableModel.setEventContainersHolder(eventContainersHolder);
		 
		 updateProcessedAndFailedServices();
	 }
	 
	 /**
	  * Only sets the flag; the thread started in the constructor acts on it at its next pass, up
	  * to TIMEOUT milliseconds later.
	  */
	 public void setInvokeRefresh(boolean refresh)
	 {
		this. _isRefresh = refresh;
	 }
	 
		/**
		 * Called both from setEventContainersHolder and from the refresh thread, so it runs on
		 * whichever thread calls it.
		 */
		public void updateProcessedAndFailedServices()
		{
			try
			{
			    // Any exception in this block is caught below and logged at SEVERE instead of
			    // propagating, so the refresh thread's loop keeps going.
			    PUMonitors puMonitors = _curPUServiceBean.getPUMonitors();
			    
			    if(puMonitors != null)
			    {
			    	// Only EventContainerServiceMonitors are wrapped as descriptors; other monitor
			    	// kinds are skipped, so the list can end up shorter than its initial capacity.
			    	Object[] monitorsArray = puMonitors.getMonitors();
			    	List<EventContainerServiceDescriptor> eventContainerServiceDescrList 
			    		= new ArrayList<EventContainerServiceDescriptor>(monitorsArray.length);
			    	for(Object monitor : monitorsArray)
			    	{
			    		if(monitor instanceof EventContainerServiceMonitors)
			    		{
			    		    EventContainerServiceDescriptor eventContainerServiceDescriptor 
			    		        = new EventContainerServiceDescriptor(monitor);
			    		    
			    		    eventContainerServiceDescrList.add(eventContainerServiceDescriptor);
			    		}	
			    	}
			    	
			    	// The same descriptor list goes to all three models; each copies status only
			    	// for the ids that match its own rows.
			    	_notifyContainersTableModel.initProcessedAndFailedEvents(eventContainerServiceDescrList);	
			    	_pollingContainersTableModel.initProcessedAndFailedEvents(eventContainerServiceDescrList);
			    	_asyncPollingContainersTableModel.initProcessedAndFailedEvents(eventContainerServiceDescrList);
			    }
			
			}
			catch(Exception e)
			{
				if (LOGGER.isLoggable(Level.SEVERE))
				{
					LOGGER.log(Level.SEVERE, e.toString(), e);
				}
			}
		}
	 
	/**
	 * Background loop: on each pass it merges status if the refresh flag is set, then sleeps
	 * TIMEOUT milliseconds.
	 */
	private class RefreshPUMonitors extends GSThread {
			
			public RefreshPUMonitors() 
			{
				super("RefreshPUMonitors");
			}
			
			public void run()
			{
				while (true)
				{
					if (_isRefresh)
					{
					    updateProcessedAndFailedServices();
					}
					// An interrupt during the sleep is logged and the loop carries on, so
					// interrupting this thread does not stop it.
					try
					{
						Thread.sleep(TIMEOUT);
				    }
					catch (InterruptedException ie)
					{
						if (LOGGER.isLoggable(Level.SEVERE))
						{
							LOGGER.log(Level.SEVERE, ie.toString(), ie);
						}
					}
				}		    			
			}
	 }
}

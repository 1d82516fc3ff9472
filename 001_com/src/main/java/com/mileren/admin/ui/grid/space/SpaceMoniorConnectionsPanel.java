/*
 * Swing panel that lists a space's transport connections, fetched over JMX, and keeps connections
 * that have vanished visible as disconnected rows until the user cleans them. initPanel gives the
 * table model an MBean server connection, the space's remote object ID and the container name.
 * Each refresh then invokes the transport MBean's getTransportConnections operation, wraps the
 * results and merges them into the model's full list. It marks vanished connections, applies the
 * search text and re-sorts by the last clicked column. The model's two lists and the panel's two
 * ID-keyed maps are shared by the renderer, the sorter and the clean button, and the table and
 * model must exist before initUI reads the column model.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.lrmi.TransportProtocolHelper;
import com.mileren.management.local_time.LocalTimeConstants;
import com.mileren.management.transport.ITransportConnection;
import com.mileren.management.transport.TransportConstants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpaceMoniorConnectionsPanel extends JPanel {
	protected ConnectionsTableModel _connectionsTableModel;

	protected JTable _connectionsTable;

	/**
	 * Argument and signature arrays for the JMX invoke in refresh; initJMX sizes both to one slot
	 * and names the primitive long type in the signature, and refresh writes the space ID into
	 * params before each call.
	 */
	protected Object[] params;

	protected String[] signature;

	protected JButton cleanDisconnectionsButton;

	protected InstancesInfoBox _infoBox;

	protected IndicationBox _indicationBox;

	private SpaceMonitoringPanel _spaceMonitoringPanel;

	private SearchEditor _searchEditor;

    /**
     * Every connection seen since the last reset, keyed by connection ID.
     * handleDisconnectedConnections adds to it but never removes from it, so a connection missing
     * from a later fetch is detected because it is still here. initModel, clearModel and the clean
     * action clear it.
     */
    protected Map<Long, TransportConnectionWrapper> allConnectionsMap = new HashMap<Long, TransportConnectionWrapper>();

    /**
     * Connections already marked disconnected, keyed by ID, so each one is given a time only once;
     * its size is the disconnection count shown in the info box.
     */
    protected Map<Long, TransportConnectionWrapper> disconnectedConnectionsMap = new HashMap<Long, TransportConnectionWrapper>();

	/**
	 * Model column indexes shared by the column setup, getCellValue and the sorter; they must
	 * match the order in initColumnNames.
	 */
	private static final int CI_IP_ADDRESS = 0;
    private static final int CI_PORT = 1;
    private static final int CI_START_TIME = 2;
    private static final int CI_DISCONNNECTION_TIME = 3;

	protected static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    protected TableColumnSortListener _tableColumnSortListener;

    /**
     * The model and table are built outside the try, so the table exists even if later setup
     * fails; failures in initJMX or initUI are logged, not thrown, and leave the panel without its
     * layout.
     */
    public SpaceMoniorConnectionsPanel(SpaceMonitoringPanel spaceMonitoringPanel) {
		_spaceMonitoringPanel = spaceMonitoringPanel;
		initTableAndTableModel();
		try {
			initJMX();
			initUI();
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.toString(), e);
		}
    }


	protected void initTableAndTableModel() {
		_connectionsTableModel = new ConnectionsTableModel();
		_connectionsTable = new JTable(_connectionsTableModel);

		_searchEditor = new SearchEditor(_connectionsTableModel);
	}

    /**
     * Reads the space's remote object ID from the proxy's remote admin stub and hands it, with the
     * container name, to the model as the key for fetching connections. The casts require an
     * IDirectSpaceProxy whose remote space is an IRemoteJSpaceAdmin. The indication box is shown
     * when the container reports JMX as disabled. Any failure is logged and leaves the model
     * unchanged.
     */
    public void initPanel(MBeanServerConnection beanServerConnection, IJSpace spaceProxy) {
		IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin)((IDirectSpaceProxy)spaceProxy).getRemoteJSpace();
		long spaceUID = TransportProtocolHelper.getRemoteObjID(remoteAdminSpace);
        try {
	        IJSpaceContainer spaceCOntainer = spaceProxy.getContainer();
			ContainerConfig containerConfig = Repository.addContainerToMap((IJSpaceContainerAdmin) spaceCOntainer);
	        _connectionsTableModel.initModel(beanServerConnection, spaceUID , containerConfig.containerName);
	        spaceCOntainer = spaceProxy.getContainer();
			containerConfig = Repository.addContainerToMap((IJSpaceContainerAdmin) spaceCOntainer);
            _indicationBox.setVisible(!containerConfig.isJMXEnabled());
        } catch (Exception e) {
            if(_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

	/**
	 * When false, refresh skips the JMX fetch but still re-sorts and updates the counts.
	 */
	public void setInvokeRefresh(boolean invokeRefresh) {
		_connectionsTableModel.setInvokeRefresh(invokeRefresh);
	}

	private void initJMX() throws Exception {

		params = new Long[1];
		signature = new String[1];
		signature[0] = long.class.getName();
	}


	/**
	 * Column widths and renderers are set before the header is replaced; the header is built on
	 * the same column model, so those settings carry over.
	 */
	private void initUI() {
		setTableColumnSettings();
		JScrollPane tableScrollPane = new JScrollPane(_connectionsTable);

		JTableHeader header = new CustomizeTableHeader(_connectionsTable.getColumnModel());
		_connectionsTable.setTableHeader(header);
		_tableColumnSortListener = new TableColumnSortListener(_connectionsTable, _connectionsTableModel);
		header.addMouseListener(_tableColumnSortListener);
		header.setReorderingAllowed(false);

		// Turned off so the sorter's fireTableStructureChanged calls do not rebuild the columns
		// and drop the custom renderers and widths.
		_connectionsTable.setAutoCreateColumnsFromModel(false);
		_connectionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_connectionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		_connectionsTable.setAutoscrolls(true);


		_infoBox = new InstancesInfoBox("connection", "disconnection");
        Box cleanDisconnectionsBox = createCleanDisconnectionsBox();

		createIndicationBox();

        Box northBox = new Box(BoxLayout.Y_AXIS);
        northBox.add(_indicationBox);
        northBox.add(cleanDisconnectionsBox);
        northBox.add(Box.createVerticalStrut(3));
        // Hidden until initPanel learns whether JMX is enabled for the container.
        _indicationBox.setVisible(false);

        setLayout(new BorderLayout());
        add(northBox, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);
	}

	protected void createIndicationBox() {
		_indicationBox = new IndicationBox("The connections feature is disabled since the JMX support is disabled", 1);
	}

	protected void setTableColumnSettings() {
		TableColumnModel tableColumnModel = _connectionsTable.getColumnModel();
		TableColumn ipTableColumn = tableColumnModel.getColumn(CI_IP_ADDRESS);
		TableColumn portTableColumn = tableColumnModel.getColumn(CI_PORT);
		TableColumn startTimeTableColumn = tableColumnModel.getColumn(CI_START_TIME);
		TableColumn disconnectionTimeTableColumn = tableColumnModel.getColumn(CI_DISCONNNECTION_TIME);

		ipTableColumn.setPreferredWidth(105);
		portTableColumn.setPreferredWidth(65);

		TransportConnectionTableCellRenderer cellRenderer = new TransportConnectionTableCellRenderer();
		ipTableColumn.setCellRenderer(cellRenderer);
		portTableColumn.setCellRenderer(cellRenderer);
		startTimeTableColumn.setCellRenderer(cellRenderer);
		disconnectionTimeTableColumn.setCellRenderer(cellRenderer);
	}

	/**
	 * Places the clean button on the left and the search editor on the right, with glue between
	 * them; the listener is attached only after createCleanButton has made the button.
	 */
	protected Box createCleanDisconnectionsBox() {
		Box serverConnectionsBox = new Box(BoxLayout.X_AXIS);
		createCleanButton();
		serverConnectionsBox.add(cleanDisconnectionsButton);
		serverConnectionsBox.add(Box.createHorizontalGlue());
		serverConnectionsBox.add(_searchEditor);
		addActionListenerToCleanButton();

		return serverConnectionsBox;
	}

	public ConnectionsTableModel getConnectionsTableModel() {
		return _connectionsTableModel;
	}

	protected void createCleanButton() {
		cleanDisconnectionsButton = new JButton("Clean Disconnected");
		cleanDisconnectionsButton.setMnemonic('d');
	}

	/**
	 * Cleaning clears both maps, so the refresh that follows rebuilds allConnectionsMap from the
	 * currently open connections only, and the removed rows do not come back.
	 */
	protected void addActionListenerToCleanButton() {
		cleanDisconnectionsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEVent) {
				_connectionsTableModel.cleanAllDisconnectedConnections();
				_connectionsTableModel.refresh();
			}
		});
	}

	/**
	 * Table model over filteredConnectionsInfoList: each row is a wrapper, getCellValue computes
	 * the cells, and refresh repopulates both lists from the transport MBean.
	 */
	protected class ConnectionsTableModel extends DefaultTableModel implements IRefreshable, ISearchComponent {
		protected static final String CN_CLIENT_IP_ADDRESS = "Destination client IP Address";

		protected static final String CN_CLIENT_PORT = "Destination client Port";

		protected static final String CN_START_TIME = "Start Time";

        protected static final String CN_DISCONNECTION_TIME = "Disconnection Time";

		protected String[] columnNames;

		/**
		 * Full set of wrappers after the last refresh, disconnected ones included;
		 * filteredConnectionsInfoList holds the subset that matches the search text and is what
		 * the rows, sorter and clean action use.
		 */
		protected List<TransportConnectionWrapper> connectionsInfoList = Collections.synchronizedList(new ArrayList<TransportConnectionWrapper>());

		protected List<TransportConnectionWrapper> filteredConnectionsInfoList = Collections.synchronizedList(new ArrayList<TransportConnectionWrapper>());

		private MBeanServerConnection _mBeanServerConnection;

		private long _spaceUID;

        private String _containerName;

		protected DateFormat df;

		protected boolean _isRefreshInvoke = true;

		/**
		 * Prefix matched against the client IP or port; when empty, every connection is shown.
		 */
		private String _searchedText = "";


		public ConnectionsTableModel() {
			df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			initColumnNames();
		}

		protected void initColumnNames() {
			columnNames = new String[4];
			columnNames[0] = CN_CLIENT_IP_ADDRESS;
			columnNames[1] = CN_CLIENT_PORT;
			columnNames[2] = CN_START_TIME;
            columnNames[3] = CN_DISCONNECTION_TIME;
		}

        /**
         * The same space ID and an equal MBean connection mean the same space is shown again, so
         * only a refresh is done and disconnected rows are kept. Otherwise all lists and maps are
         * reset before the first fetch. _mBeanServerConnection starts as null, and an object equal
         * to null cannot exist, so the first call always resets.
         */
        public void initModel(MBeanServerConnection beanServerConnection, long spaceUID, String containerName) {
			if (spaceUID == _spaceUID && beanServerConnection != null && beanServerConnection.equals(_mBeanServerConnection)) {
				refresh();
				return;
			}

			_mBeanServerConnection = beanServerConnection;
            _spaceUID = spaceUID;
			_containerName = containerName;
			clearModel();
			allConnectionsMap.clear();
			disconnectedConnectionsMap.clear();
            refresh();
        }

		/**
		 * Takes the row count before the lists are replaced so the delete event covers every old
		 * row, for example 4 rows give a deletion of 0 to 3; the event fires after the swap, so
		 * the table reads the new empty size.
		 */
		protected void clearModel() {
			int initialListSize = filteredConnectionsInfoList.size();

			filteredConnectionsInfoList = new ArrayList<TransportConnectionWrapper>();
			connectionsInfoList = new ArrayList<TransportConnectionWrapper>();
			allConnectionsMap.clear();
			disconnectedConnectionsMap.clear();

			if (initialListSize > 0) {
                fireTableRowsDeleted(0, (initialListSize-1));
            }
        }

		/**
		 * Only the filtered list is pruned here. On the following refresh the server no longer
		 * reports the disconnected entries, so they leave connectionsInfoList, and the cleared
		 * allConnectionsMap keeps them from being re-added.
		 */
		public void cleanAllDisconnectedConnections() {
			int disconnectedItemsCount = disconnectedConnectionsMap.size();
			if (disconnectedItemsCount > 0) {
				synchronized (filteredConnectionsInfoList) {
					// Removes disconnected rows from the back, firing a single-row event at the
					// index each row had just before it was removed.
					for (int index = filteredConnectionsInfoList.size() - 1; index >= 0; index--) {
						if (disconnectedConnectionsMap.containsValue(filteredConnectionsInfoList.get(index))) {
							filteredConnectionsInfoList.remove(index);
							fireTableRowsDeleted(index, index);
						}
					}
				}
			}
			// Cleared even when nothing was disconnected, so every current connection is
			// registered again on the next refresh.
			allConnectionsMap.clear();
			disconnectedConnectionsMap.clear();
		}

		public Object getValueAt(int row, int column) {
			TransportConnectionWrapper transporWrapper = getWrapperAt(row);
			if (transporWrapper != null) {
				return getCellValue(transporWrapper, column, true);
			}
			return null;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Uses the class of the first row's displayed value, so the date columns report String
		 * because getValueAt formats them; with no rows the result is null.
		 */
		public Class getColumnClass(int columnIndex) {
			Object obj = getValueAt(0, columnIndex);
			if (obj != null) {
				return obj.getClass();
			}

			return null;
		}

		public int getRowCount() {
			return (filteredConnectionsInfoList == null ? 0 : filteredConnectionsInfoList.size());
		}

		/**
		 * isFormatDate chooses display text for getValueAt or raw values for sorting. The sorter
		 * passes false, so dates compare as Date objects and ports as Integer rather than as text.
		 * An open connection's disconnection time is an empty string when formatted and null when
		 * raw.
		 */
		public Object getCellValue(TransportConnectionWrapper transportWrapper, int column, boolean isFormatDate) {
			switch (column) {
				case CI_IP_ADDRESS:
					return transportWrapper.getClientIPAddress();

				case CI_PORT:
					return transportWrapper.getClientPort();

				case CI_START_TIME:
					if (isFormatDate) {
						return df.format(transportWrapper.getConnectTime());
					}
					return transportWrapper.getConnectTime();

                case CI_DISCONNNECTION_TIME:
                    Date disconnectionTime = transportWrapper.getDisconnectionTime();
					if (!isFormatDate) {
						return disconnectionTime;
					}
					if (disconnectionTime == null) {
						return "";
					}
					return df.format(disconnectionTime);

				default:
					return "";
			}
		}

		/**
		 * A row at or past the end of the filtered list yields null, which getValueAt and the
		 * renderer treat as an empty row.
		 */
		public TransportConnectionWrapper getWrapperAt(int row) {
			if (row < filteredConnectionsInfoList.size()) {
				return (TransportConnectionWrapper) filteredConnectionsInfoList.get(row);
			}
			return null;
		}

		public int getWrapperIndex(TransportConnectionWrapper connectionWrapper) {
			return filteredConnectionsInfoList.indexOf(connectionWrapper);
		}

		public void setInvokeRefresh(boolean invokeRefresh) {
			_isRefreshInvoke = invokeRefresh;
		}

		/**
		 * Stores the text and reapplies the filter at once, without fetching from the server.
		 */
		public void search(String searchedText) {
			_searchedText = searchedText;
			filterList();
		}

		/**
		 * Changes the filtered list in place with single-row events rather than rebuilding it. It
		 * then reselects the wrapper selected before, found by equality because the indexes shift.
		 */
		private synchronized void filterList() {

			int selRow = _connectionsTable.getSelectedRow();
			TransportConnectionWrapper selTransportConnectionWrapper = null;
			if (selRow >= 0) {
				selTransportConnectionWrapper = (TransportConnectionWrapper) getWrapperAt(selRow);
			}

			// With no search text, the filtered list is brought in line with the full list:
			// missing wrappers are appended, then wrappers no longer in the full list are removed.
			if (_searchedText.length() == 0) {
				for (TransportConnectionWrapper connectionWrapper : connectionsInfoList) {
					if (!filteredConnectionsInfoList.contains(connectionWrapper)) {
						filteredConnectionsInfoList.add(connectionWrapper);
						// Wrappers are always appended, so this index is the last row.
						int index = filteredConnectionsInfoList.indexOf(connectionWrapper);
						fireTableRowsInserted(index, index);
					}
				}

				int filteredListSize = filteredConnectionsInfoList.size();
				// Removing from the back keeps each event's index equal to the row the table still
				// shows, because earlier rows do not shift.
				for (int index = filteredListSize - 1; index >= 0; index--) {
					if (!connectionsInfoList.contains(filteredConnectionsInfoList.get(index))) {
						filteredConnectionsInfoList.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}
			} else {
				// With search text, rows that no longer match are dropped first, back to front,
				// then matching wrappers not yet shown are appended.
				int filteredListSize = filteredConnectionsInfoList.size();
				for (int index = filteredListSize - 1; index >= 0; index--) {
					TransportConnectionWrapper connectionWrapper = filteredConnectionsInfoList.get(index);
					if (!isDisplayConnection(connectionWrapper)) {
						filteredConnectionsInfoList.remove(connectionWrapper);
						fireTableRowsDeleted(index, index);
					}
				}
				synchronized (connectionsInfoList) {
					for (TransportConnectionWrapper connectionWrapper : connectionsInfoList) {
						if (isDisplayConnection(connectionWrapper)) {
							if (!filteredConnectionsInfoList.contains(connectionWrapper)) {
								filteredConnectionsInfoList.add(connectionWrapper);
								int index = filteredConnectionsInfoList.indexOf(connectionWrapper);
								fireTableRowsInserted(index, index);
							}
						}
					}
				}
			}

			if (selTransportConnectionWrapper != null) {
				selectWrapper(selTransportConnectionWrapper);
			}
		}

		private boolean isDisplayConnection(TransportConnectionWrapper wrapper) {
			return wrapper.getClientIPAddress().startsWith(_searchedText) || String.valueOf(wrapper.getClientPort()).startsWith(_searchedText);
		}

        /**
         * The open count is the full list minus the disconnected ones, for example 5 wrappers with
         * 2 disconnected show 3 and 2.
         */
        protected void updateCounts() {
			_infoBox.setCount(connectionsInfoList.size() - disconnectedConnectionsMap.size());
			_infoBox.setCount2(disconnectedConnectionsMap.size());
        }

		/**
		 * Nothing is fetched while refreshes are turned off or before initPanel supplies a
		 * connection, but the last sort and the counts are still reapplied at the end.
		 */
		public void refresh() {
			if (_isRefreshInvoke && _mBeanServerConnection != null) {

				int selRow = _connectionsTable.getSelectedRow();
				TransportConnectionWrapper selTransportConnectionWrapper = null;
				if (selRow >= 0) {
					selTransportConnectionWrapper = _connectionsTableModel.getWrapperAt(selRow);
				}

				if (_logger.isLoggable(Level.FINEST)) {
					_logger.log(Level.FINEST, "@@@ Refresh Space Connections Table. ");
				}
                // A negative space ID skips the fetch and only updates the counts.
                if(_spaceUID < 0) {
	                updateCounts();
	                return;
                }

				try {
					params[0] = new Long(_spaceUID);
					ObjectName transportMBeanName = TransportConstants.createTransportMBeanObjectName(_containerName);
					// The operation takes the space ID as a primitive long, as the signature built
					// in initJMX declares, and its result is read as a list of connections; a null
					// result is treated as none.
					List<ITransportConnection> list = (List<ITransportConnection>) _mBeanServerConnection.invoke(
																	  transportMBeanName,
					                                                  "getTransportConnections",
					                                                  params,
					                                                  signature);

					if (list == null) {
						list = new ArrayList<ITransportConnection>(1);
					}

					// New wrappers are built on every refresh. Equality uses the connection ID and
					// disconnection time, so an open connection equals its earlier wrapper, and
					// the contains check below keeps the earlier instance.
					List<TransportConnectionWrapper> newConnectionWrapperslist = new ArrayList<TransportConnectionWrapper>(list.size());
					for (ITransportConnection transportConnection : list) {
                        TransportConnectionWrapper wrapper = new TransportConnectionWrapper(transportConnection, _mBeanServerConnection);
						newConnectionWrapperslist.add(wrapper);
					}

					int curListSize = connectionsInfoList.size();
					// Drops wrappers that the server no longer reports. Already disconnected
					// wrappers are dropped as well, because their disconnection time makes them
					// unequal to any new wrapper; handleDisconnectedConnections puts them back.
					for (int listIndex = curListSize - 1; listIndex >= 0; listIndex--) {
						TransportConnectionWrapper transportConnectionWrapper = (TransportConnectionWrapper)connectionsInfoList.get(listIndex);
						if(newConnectionWrapperslist.indexOf(transportConnectionWrapper) < 0){
							connectionsInfoList.remove(transportConnectionWrapper);
						}
					}


					int listSize = newConnectionWrapperslist.size();
					// Appends reported connections that are not yet present, walking the new list
					// backwards, so they sit in reverse of the server's order until the next sort.
					for (int listIndex = listSize - 1; listIndex >= 0; listIndex--) {
						TransportConnectionWrapper newTransportWrapper = newConnectionWrapperslist.get(listIndex);
						if (!connectionsInfoList.contains(newTransportWrapper)) {
							connectionsInfoList.add(newTransportWrapper);
						}
					}

					// Runs after the merge, when the full list holds exactly the connections the
					// server reported, so the IDs missing from it are the vanished ones.
					handleDisconnectedConnections(connectionsInfoList);

					// filterList pushes the merged list into the rows, then the selection captured
					// before the fetch is restored.
					filterList();
					selectWrapper(selTransportConnectionWrapper);
				} catch (RemoteException e) {
					_logger.log(Level.FINE, e.toString(), e);
					_spaceMonitoringPanel.stopStatusRuntime();
				} catch (InstanceNotFoundException exc) {
                    _logger.log(Level.FINE, exc.toString(), exc);
                    _spaceMonitoringPanel.stopStatusRuntime();
				} catch (Exception e) {
					_logger.log(Level.SEVERE, e.toString(), e);
					_spaceMonitoringPanel.stopStatusRuntime();
				}
			}
			// Runs even when the fetch was skipped or failed, reapplying the last clicked column
			// in the same direction.
			_tableColumnSortListener.sortAllRows();
            updateCounts();
		}

		/**
		 * The row is selected at once, and scrolling it into view is queued with invokeLater, so
		 * it runs after the current event has finished.
		 */
		private void selectWrapper(final TransportConnectionWrapper selTransportConnectionWrapper) {
			if (selTransportConnectionWrapper != null) {
				final int selIndex = _connectionsTableModel.getWrapperIndex(selTransportConnectionWrapper);
				if (selIndex >= 0) {
					_connectionsTable.setRowSelectionInterval(selIndex, selIndex);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_connectionsTable.scrollRectToVisible(_connectionsTable.getCellRect(selIndex, 0, true));
						}
					});
				}
			}
		}

		// Connections seen before but missing from the given list are marked as disconnected,
		// stamped with the server's current time, and kept in the list.
        protected void handleDisconnectedConnections(List<TransportConnectionWrapper> list) throws Exception  {
			// Works on a copy so IDs still present can be struck off; what remains was seen before
			// but is absent now. For example, known IDs 1, 2 and 3 with a list holding 1 and 3
			// leave 2 as disconnected.
			Map<Long, TransportConnectionWrapper> clonedMap = new HashMap<Long, TransportConnectionWrapper>(allConnectionsMap);

			for (TransportConnectionWrapper transportConnection : list) {
				Long key = new Long(transportConnection.getConnectionID());
				if (!allConnectionsMap.containsKey(key)) {
					allConnectionsMap.put(key, transportConnection);
				}
				clonedMap.remove(key);
			}

			Iterator<TransportConnectionWrapper> iterator = clonedMap.values().iterator();
			synchronized (filteredConnectionsInfoList) {
				while (iterator.hasNext()) {
					TransportConnectionWrapper disconnectedConnection = iterator.next();
					Long connectionID = new Long(disconnectedConnection.getConnectionID());
					if (!disconnectedConnectionsMap.containsKey(connectionID)) {
						// The remote time lookup runs only the first time a connection is found
						// missing, through that wrapper's own MBean connection. Later refreshes
						// reuse the stored time, and an exception here reaches refresh's handlers.
						MBeanServerConnection mBeanServerConnectionTimeSynch = disconnectedConnection.getMBeanServerConnection();
						ObjectName localTimeMBeanName = LocalTimeConstants.MBEAN_NAME;
						Date localMBeanServerTime = (Date) mBeanServerConnectionTimeSynch.invoke(localTimeMBeanName, "localCurrentTime", null, null);
						disconnectedConnection.setDisconnectionTime(localMBeanServerTime);
						disconnectedConnectionsMap.put(connectionID, disconnectedConnection);
					}
					// The wrapper comes from allConnectionsMap and is added back on every refresh,
					// because the merge step removes it each time.
					connectionsInfoList.add(disconnectedConnection);
				}
			}

		}

		/**
		 * Returns the live filtered list, not a copy; the sorter reorders it in place.
		 */
		public List<TransportConnectionWrapper> getConnectionWrappersList() {
			return filteredConnectionsInfoList;
		}

		/**
		 * start and stop do nothing and isRunning reports false; refreshing happens only through
		 * explicit refresh calls.
		 */
		public boolean isRunning() {
			return false;
		}

		public void start() {
		}

		public void stop() {
		}
	}

	/**
	 * Paints every cell of a row that has a disconnection time in light red, unless the row is
	 * selected, in which case the selection colors apply.
	 */
	public class TransportConnectionTableCellRenderer extends DefaultTableCellRenderer {

		private Color backgroundColor = new Color(255, 108, 108);

		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
			TransportConnectionWrapper connectionWrapper = ((ConnectionsTableModel)table.getModel()).getWrapperAt(row);
            if (isSelected) {
				setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                if(connectionWrapper != null && connectionWrapper.getDisconnectionTime() != null)
	                setBackground(backgroundColor);
                else
                    setBackground(table.getBackground());
            }
            setFont(table.getFont());
            // A focused cell gets the look and feel's focus border only when it is also selected;
            // a focused cell that is not selected gets no border.
            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                }
                setBorder(border);
                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        super.setForeground(col);
                    }
                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        super.setBackground(col);
                    }
                }
            }
            setValue(value);
            return this;
        }
    }

	/**
	 * Wraps one transport connection together with the disconnection time this panel assigns and
	 * the MBean connection used to read the server's time.
	 */
	public class TransportConnectionWrapper {
		private ITransportConnection connection;
		private Date disconnectionTime;
        private MBeanServerConnection mBeanServerConnection;
        private String memberName;


        public TransportConnectionWrapper(ITransportConnection connection, MBeanServerConnection mBeanServerConnection, String memberName) {
            this(connection, mBeanServerConnection);
            this.memberName = memberName;
        }

        public TransportConnectionWrapper(ITransportConnection connection, MBeanServerConnection mBeanServerConnection) {
			this.connection = connection;
            this.mBeanServerConnection = mBeanServerConnection;
        }

		public MBeanServerConnection getMBeanServerConnection() {
			return mBeanServerConnection;
		}

		public String getMemberName() {
			return memberName;
		}

		public Date getConnectTime() {
			return connection.getConnectTime();
		}

		public Date getDisconnectionTime() {
			return disconnectionTime;
		}

		public void setDisconnectionTime(Date disconnectionTime) {
			this.disconnectionTime = disconnectionTime;
		}

		public String getClientIPAddress() {
			return connection.getClientIPAddress();
		}

		public int getClientPort() {
			return connection.getClientPort();
		}

		public String getServerIPAddress() {
			return connection.getServerIPAddress();
		}

		public int getServerPort() {
			return connection.getServerPort();
		}

		public long getConnectionID() {
			return connection.getConnectionID();
		}

		/**
		 * Hash and equality both use the connection ID and the disconnection time, so setting the
		 * time changes both; in this panel wrappers are held only in lists and as map values,
		 * never as hash keys.
		 */
		public synchronized int hashCode() {
			int hashCode = 0;
			long connectionId = getConnectionID();
			hashCode ^= Long.valueOf(connectionId).hashCode();
			if (disconnectionTime != null) {
				hashCode ^= disconnectionTime.hashCode();
			}
			return hashCode;
		}

		/**
		 * Two wrappers of the same connection ID match only when JSpaceUtilities.isObjectEquals
		 * accepts their disconnection times, so an open wrapper and the same wrapper after marking
		 * are treated as different rows.
		 */
		public boolean equals(Object obj) {
			TransportConnectionWrapper connectionWrapper = (TransportConnectionWrapper) obj;
			if (getConnectionID() == connectionWrapper.getConnectionID() && JSpaceUtilities.isObjectEquals(getDisconnectionTime(), connectionWrapper.getDisconnectionTime())) {
				return true;
			}
			return false;
		}

	}


	/**
	 * Header whose tooltip is the model name of the column under the mouse, mapped through that
	 * column's model index.
	 */
	private class CustomizeTableHeader extends JTableHeader {
		public CustomizeTableHeader(TableColumnModel tableColumnModel) {
			super(tableColumnModel);
		}

		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			TableColumn tableColumn = columnModel.getColumn(index);
			int realIndex = tableColumn.getModelIndex();
			return table.getModel().getColumnName(realIndex);
		}
	}


	/**
	 * Sorts the filtered list when a header is clicked and replays the last sort after each
	 * refresh. The direction alternates on every click, whatever the column. Example: with
	 * _ascending false, the first click sorts descending and flips the flag to true; sortAllRows
	 * then passes the negated flag, false, so refreshes keep the descending order until the next
	 * click.
	 */
	@SuppressWarnings("unchecked")
	protected class TableColumnSortListener extends MouseAdapter {
		private boolean _ascending = false;

		private int _sortedColumnIndex = -1;

		private JTable _table;

		private ConnectionsTableModel _tableModel;

		private TableColumnModel _columnModel;

		public TableColumnSortListener(JTable table, ConnectionsTableModel tableModel) {
			_table = table;
			_tableModel = tableModel;
			_columnModel = _table.getColumnModel();
		}

		public void mouseClicked(MouseEvent e) {
			// This is the view index; because reordering is disabled, it equals the model index
			// that getCellValue expects.
			_sortedColumnIndex = _columnModel.getColumnIndexAtX(e.getX());
			sortAllRowsBy(_sortedColumnIndex, _ascending);
			_ascending = !_ascending;
		}

		private void sortAllRowsBy(final int colIndex, final boolean ascending) {
			int selRow = _table.getSelectedRow();
			TransportConnectionWrapper selTransportConnectionWrapper = null;
			if (selRow >= 0) {
				selTransportConnectionWrapper = _tableModel.getWrapperAt(selRow);
			}

			// fireTableStructureChanged makes the table redraw every row and clear its selection,
			// so the wrapper selected before sorting is found by equality and selected again.
			Collections.sort(_tableModel.getConnectionWrappersList(), new ColumnSorter(colIndex, ascending));
			_tableModel.fireTableStructureChanged();

			selectTableRow(selTransportConnectionWrapper);
		}

		protected void sortAllRows() {
			if (_sortedColumnIndex >= 0) {
				sortAllRowsBy(_sortedColumnIndex, !_ascending);
			}
		}

		private void selectTableRow(TransportConnectionWrapper selTransportConnectionWrapper) {
			if (selTransportConnectionWrapper != null) {
				int wrapperIndex = _tableModel.getWrapperIndex(selTransportConnectionWrapper);
				if (wrapperIndex != -1) {
					_table.setRowSelectionInterval(wrapperIndex, wrapperIndex);
				}
			}
		}

		private class ColumnSorter implements Comparator {
			private int colIndex;
			private boolean ascending;

			public ColumnSorter(int colIndex, boolean ascending) {
				this.colIndex = colIndex;
				this.ascending = ascending;
			}

			public int compare(Object a, Object b) {
				TransportConnectionWrapper transportConnectionWrapper1 = (TransportConnectionWrapper) a;
				TransportConnectionWrapper transportConnectionWrapper2 = (TransportConnectionWrapper) b;
				Object obj1 = _tableModel.getCellValue(transportConnectionWrapper1, colIndex, false);
				Object obj2 = _tableModel.getCellValue(transportConnectionWrapper2, colIndex, false);

				if ((obj1 == null && obj2 == null)) {
					return 0;
				} else if (ascending) {
					if (obj1 == null && obj2 != null) {
						return -1;
					}

					if (obj1 != null && obj2 == null) {
						return 1;
					}

					return ((Comparable) obj1).compareTo(obj2);
				} else {
					if (obj2 == null && obj1 != null) {
						return -1;
					}

					if (obj2 != null && obj1 == null) {
						return 1;
					}

					return ((Comparable) obj2).compareTo(obj1);
				}
			}
		}
	}
}

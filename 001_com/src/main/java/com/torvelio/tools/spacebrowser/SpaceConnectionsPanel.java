/*
 * Shows the transport connections of one space in a Swing table, refreshed by polling a transport
 * MBean over JMX, and keeps connections that have dropped as red disconnected rows. initPanel
 * supplies the MBean server connection, space ID and container name; the table model's refresh
 * invokes getTransportConnections and merges the results into a master list. It stamps entries
 * that vanished with a time read from the local-time MBean, then rebuilds the filtered list the
 * table shows. Search text, header-click sorting and the clean button all act on that filtered
 * list, and each restores the previous selection by wrapper equality. The constructor must finish
 * before initPanel, because the model writes to the IP field and params array created during
 * construction.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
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
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that owns the table, its model, the refresh and search controls, and the two maps of seen
 * and disconnected connections that the inner model reads and clears.
 */
public class SpaceConnectionsPanel extends JPanel {

    private SpaceBrowser _spaceBrowser;
    /**
     * Single model instance created in initTableAndTableModel; the table, search editor, refresh
     * panel and sort listener all hold this same reference.
     */
    protected ConnectionsTableModel _connectionsTableModel;
    protected JTable _connectionsTable;
    protected RefreshPanel refreshPanel;

    /**
     * Argument array for the MBean operation; refresh writes the space UID into slot 0 before each
     * invoke.
     */
    protected Object[] params;
    /**
     * JMX operation signature matching params: one primitive long parameter, set up by initJMX.
     */
    protected String[] signature;
    /**
     * Created in createServerConnectionBox; the model clears it or fills it with the first row's
     * server IP and port.
     */
    private JTextField serverIPField;
    protected JButton cleanDisconnectionsButton;
    
    protected InstancesInfoBox _infoBox;
    
	protected IndicationBox _indicationBox;

    // contains all the connections that were connected and then disconnected, during this table model life cycle.
    protected Map<Long, TransportConnectionWrapper> disconnectedConnectionsMap = 
        new HashMap<Long, TransportConnectionWrapper>();
    
    /**
     * Model column indices, shared by the model's column names, getCellValue and
     * setTableColumnSettings; the header's view index is also used as a model index because column
     * reordering is disabled.
     */
    private static final int CI_IP_ADDRESS = 0;
    private static final int CI_PORT = 1;
    private static final int CI_START_TIME = 2;
    private static final int CI_DISCONNNECTION_TIME = 3;

    protected SearchEditor _searchEditor;

    protected static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
    
    /**
     * Kept as a field so handleNewConnections can reapply the last chosen sort after each refresh.
     */
    protected TableColumnSortListener _tableColumnSortListener;

    public SpaceConnectionsPanel(SpaceBrowser spaceBrowser) {
        _spaceBrowser = spaceBrowser;

        // Runs first because initUI needs the table and model to exist.
        initTableAndTableModel();

        try {
            // initJMX must run before any refresh, because refresh writes into params[0]; an
            // exception in either step is logged and leaves the panel partly built.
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
     * Binds the panel to a space: resolves the remote object ID of the space and the container
     * name, then lets initModel decide whether to reset or just refresh.
     */
    public void initPanel(MBeanServerConnection beanServerConnection,
            IJSpace spaceProxy) {

        // Assumes the proxy is a direct space proxy whose remote space also implements the admin
        // interface; otherwise the cast throws before the try block and nothing is caught here.
        IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin) ((IDirectSpaceProxy) spaceProxy)
                .getRemoteJSpace();
        long curRemoteObjID = TransportProtocolHelper
                .getRemoteObjID(remoteAdminSpace);

        try {
            // The container name returned by Repository becomes the key for the transport MBean
            // name that refresh builds.
            _connectionsTableModel.initModel(beanServerConnection,
                    curRemoteObjID, Repository.addContainerToMap(
                            (IJSpaceContainerAdmin) spaceProxy.getContainer()).containerName);
            
    		IJSpaceContainer spaceCOntainer = spaceProxy.getContainer();
    		ContainerConfig containerConfig = Repository.addContainerToMap((IJSpaceContainerAdmin) spaceCOntainer);
    		// The indication box is shown only when the container reports JMX as disabled, since
    		// the table then has no source of data.
    		_indicationBox.setVisible(!containerConfig.isJMXEnabled());
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Gate for refresh: until this is set true, refresh does nothing and the table stays as it is.
     */
    public void setInvokeRefresh(boolean invokeRefresh) {
        _connectionsTableModel.setInvokeRefresh(invokeRefresh);
    }

    private void initJMX() throws Exception {
        // A one-element array of Long, so refresh can store a boxed long that JMX passes to the
        // operation declared by signature.
        params = new Long[1];

        signature = new String[1];
        signature[0] = (long.class).getName();
    }

    private void initUI() {
        setBorder(new TitledBorder("Connections"));
        // Works on the columns JTable created from the model's four column names, so it must run
        // before autocreation is switched off below.
        setTableColumnSettings();
        JScrollPane tableScrollPane = new JScrollPane(_connectionsTable);

        tableScrollPane.setPreferredSize(new Dimension(500, 300));

        // Replaces the default header so hovering shows the full column name as a tooltip.
        JTableHeader header = new CustomizeTableHeader(_connectionsTable
                .getColumnModel());
        _connectionsTable.setTableHeader(header);
        
        _tableColumnSortListener = new TableColumnSortListener(_connectionsTable,_connectionsTableModel);
        header.addMouseListener(_tableColumnSortListener);
        // Reordering is disabled because the sort listener treats the view column index at the
        // click point as the model column index.
        header.setReorderingAllowed(false);
        // With autocreation off, the fireTableStructureChanged call made by sorting keeps the
        // existing columns and their custom renderers instead of rebuilding them.
        _connectionsTable.setAutoCreateColumnsFromModel(false);
        _connectionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _connectionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        
        _connectionsTable.setAutoscrolls(true);

        // The refresh panel drives the model through IRefreshable; the model's isRunning reads
        // back this panel's stop state.
        refreshPanel = new RefreshPanel(_connectionsTableModel, false);
        refreshPanel.setSelectedRefreshRate(5000);

        // Footer showing two counters, filled by updateCounts as live connections and
        // disconnections.
        _infoBox = new InstancesInfoBox("connection", "disconnection");
        Box serverConnectionPropsBox = createServerConnectionBox();

        // Must run before _indicationBox is added to northBox below; otherwise a null component
        // would be added.
        createIndicationBox();
        
        Box northBox = new Box(BoxLayout.Y_AXIS);
        northBox.add(refreshPanel);
        northBox.add(Box.createVerticalStrut(1));
        northBox.add(_indicationBox);
        northBox.add(Box.createVerticalStrut(1));
        northBox.add(Box.createVerticalStrut(3));
        northBox.add(serverConnectionPropsBox);
        northBox.add(Box.createVerticalStrut(3));
        
        setLayout(new BorderLayout());
        add(northBox, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);
    }

    protected void createIndicationBox() {
		_indicationBox = new IndicationBox("The connections feature is disabled since the JMX support is disabled", 1);
	}

	/**
	 * Installs one shared renderer on all four columns so whole rows turn red when a connection
	 * has a disconnection time.
	 */
	protected void setTableColumnSettings() {
        TableColumnModel tableColumnModel = _connectionsTable.getColumnModel();

        TableColumn ipTableColumn = tableColumnModel.getColumn(CI_IP_ADDRESS);
        TableColumn portTableColumn = tableColumnModel.getColumn(CI_PORT);
        TableColumn startTimeTableColumn = tableColumnModel.getColumn(CI_START_TIME);
        TableColumn disconnectionTimeTableColumn = tableColumnModel.getColumn(CI_DISCONNNECTION_TIME);

        portTableColumn.setPreferredWidth(85);

        TransportConnectionTableCellRenderer cellRenderer = new TransportConnectionTableCellRenderer();

        ipTableColumn.setCellRenderer(cellRenderer);
        portTableColumn.setCellRenderer(cellRenderer);
        startTimeTableColumn.setCellRenderer(cellRenderer);
        disconnectionTimeTableColumn.setCellRenderer(cellRenderer);

    }

    /**
     * Builds the row under the refresh controls: read-only server IP field, clean button and
     * search editor, left to right.
     */
    protected Box createServerConnectionBox() {
        Box serverConnectionsBox = new Box(BoxLayout.X_AXIS);

        JLabel serverIPLabel = new JLabel("Source space IP Address:");
        serverIPField = new JTextField();
        serverIPField.setEditable(false);

        // The button must exist before it is added to the box and before
        // addActionListenerToCleanButton attaches to it.
        createCleanButton();
        
        
        serverConnectionsBox.add(Box.createHorizontalStrut(5));
        serverConnectionsBox.add(serverIPLabel);
        serverConnectionsBox.add(Box.createHorizontalStrut(5));
        serverConnectionsBox.add(serverIPField);
        serverConnectionsBox.add(Box.createHorizontalStrut(20));
        serverConnectionsBox.add(cleanDisconnectionsButton);
        serverConnectionsBox.add(Box.createHorizontalStrut(20));
        serverConnectionsBox.add(_searchEditor);
        serverConnectionsBox.add(Box.createHorizontalStrut(2));

        addActionListenerToCleanButton();
        
        return serverConnectionsBox;
    }

    protected void createCleanButton() {
        cleanDisconnectionsButton = new JButton("Clean Disconnected");
        cleanDisconnectionsButton.setMnemonic('d');
    }

    /**
     * Clicking removes disconnected rows from the view and forgets both maps, then refresh
     * rebuilds the master list from live connections only, so the cleaned entries do not come
     * back.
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
     * Table model over a filtered view of connection wrappers; getRowCount and getValueAt are
     * overridden to read filteredConnectionsInfoList rather than the inherited data storage.
     */
    public class ConnectionsTableModel extends DefaultTableModel implements
            IRefreshable, ISearchComponent {
        protected static final String CN_CLIENT_IP_ADDRESS = "Destination client IP Address";
        protected static final String CN_CLIENT_PORT = "Destination client Port";
        protected static final String CN_START_TIME = "Start Time";
        protected static final String CN_DISCONNECTION_TIME = "Disconnection Time";

        protected String[] columnNames;
 
        /**
         * Master list of every known wrapper, live ones plus those marked disconnected, rebuilt on
         * each refresh by handleNewConnections.
         */
        protected List<TransportConnectionWrapper> connectionsInfoList = 
            Collections.synchronizedList(new ArrayList<TransportConnectionWrapper>()); 
        
        /**
         * The rows the table shows: the subset of connectionsInfoList matching the search text, in
         * the current sort order.
         */
        protected List<TransportConnectionWrapper> filteredConnectionsInfoList = 
            Collections.synchronizedList(new ArrayList<TransportConnectionWrapper>());    
        
        private MBeanServerConnection _mBeanServerConnection;
        private long _spaceUID;
        private String _containerName;

        /**
         * Medium date and long time format used for display; sorting bypasses it and compares raw
         * Date values.
         */
        protected DateFormat df;

        protected boolean _isRefreshInvoke;
        
        protected String _searchedText = "";

        public ConnectionsTableModel() {
            df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.LONG);

            initColumnNames();
        }

        protected void initColumnNames() {
            columnNames = new String[4];
            columnNames[CI_IP_ADDRESS] = CN_CLIENT_IP_ADDRESS;
            columnNames[CI_PORT] = CN_CLIENT_PORT;
            columnNames[CI_START_TIME] = CN_START_TIME;
            columnNames[CI_DISCONNNECTION_TIME] = CN_DISCONNECTION_TIME;
        }

        /**
         * If the same space UID and an equal MBean connection are passed again, only a refresh
         * happens and the collected disconnection history is kept; any other combination wipes the
         * table and both maps first.
         */
        public void initModel(MBeanServerConnection beanServerConnection,
                long spaceUID, String containerName) {

            // _spaceUID starts at 0 and _mBeanServerConnection at null, so the first call always
            // takes the reset path unless a null connection is passed.
            if (spaceUID == _spaceUID && beanServerConnection != null
                    && beanServerConnection.equals(_mBeanServerConnection)) {
                refresh();
                return;
            }

            _mBeanServerConnection = beanServerConnection;
            _spaceUID = spaceUID;
            _containerName = containerName;

            serverIPField.setText("");

            clearModel();
            allConnectionsMap.clear();
            disconnectedConnectionsMap.clear();
            refresh();
        }

        
        /**
         * Drops every displayed row and notifies the table with one deletion event covering rows 0
         * to size-1; with 3 rows that is fireTableRowsDeleted(0, 2), and an empty list fires
         * nothing.
         */
        protected void clearModel(){
            int initialListSize = filteredConnectionsInfoList.size();
            filteredConnectionsInfoList = new ArrayList<TransportConnectionWrapper>();
            allConnectionsMap.clear();
            disconnectedConnectionsMap.clear();

            if(initialListSize > 0)
                fireTableRowsDeleted(0, initialListSize-1);
        }
        
        /**
         * Removes from the view every wrapper in disconnectedConnectionsMap; removeAll matches by
         * equals, so connection ID and disconnection time must both match. Both maps are then
         * cleared even when nothing was disconnected.
         */
        public void cleanAllDisconnectedConnections(){
            int disconnectedItemsCount = disconnectedConnectionsMap.size();
            if(disconnectedItemsCount  > 0){
                synchronized (filteredConnectionsInfoList) {
                    filteredConnectionsInfoList.removeAll(disconnectedConnectionsMap.values());
                    fireTableDataChanged();
                }
            } 
            
            allConnectionsMap.clear();
            disconnectedConnectionsMap.clear();
        }
        
        /**
         * return the cell value
         */
        public Object getValueAt(int row, int column) {
            // Rows past the end of the filtered list yield null rather than an exception, so a
            // stale repaint request returns an empty cell.
            TransportConnectionWrapper transporWrapper = getWrapperAt(row);
            if(transporWrapper != null)
                return getCellValue(transporWrapper, column, true);

            return null;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /*
         * returns the column name
         */
        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Derives the class from row 0, so with an empty table it is null, and the time columns
         * report String because getValueAt formats them.
         */
        public Class getColumnClass(int columnIndex) {

            Object obj = getValueAt(0, columnIndex);
            if (obj != null)
                return obj.getClass();
            else
                return null;
        }

        public int getRowCount() {
            // The field is null only before this class's field initializers run, so any call made
            // during superclass construction gets 0 rows.
            return filteredConnectionsInfoList == null ? 0
                    : filteredConnectionsInfoList.size();
        }

        /**
         * Shared by display and sorting: with isFormatDate false the time columns return Date
         * objects, or null for a live connection's disconnection time, which ColumnSorter orders.
         * With formatting on, a live connection shows "" in the disconnection column.
         */
        public Object getCellValue(TransportConnectionWrapper transportWrapper, int column, boolean isFormatDate) {
            switch (column) {
            case CI_IP_ADDRESS:
                return transportWrapper.getClientIPAddress();
            case CI_PORT:
                return transportWrapper.getClientPort();
            case CI_START_TIME:
                return isFormatDate ? df.format(transportWrapper.getConnectTime())
                        : transportWrapper.getConnectTime();
            case CI_DISCONNNECTION_TIME: {
                Date disconnectionTime = transportWrapper.getDisconnectionTime();

                if(!isFormatDate)
                    return disconnectionTime;
                
                if (disconnectionTime == null)
                    return "";

                return df.format(disconnectionTime);
            }
            }
            return "";
        }        
        
        
        /**
         * Returns null for a row index at or beyond the filtered size, which callers and the
         * renderer check.
         */
        public TransportConnectionWrapper getWrapperAt(int row) {
            if(row < filteredConnectionsInfoList.size())
                return filteredConnectionsInfoList.get(row);
            
            return null;
        }
        
        /**
         * Lookup by equals, meaning by connection ID and disconnection time, so it finds an equal
         * wrapper even if it is a different instance.
         */
        public int getWrapperIndex(TransportConnectionWrapper connectionWrapper) {
            return filteredConnectionsInfoList.indexOf(connectionWrapper);
        }


        public void setInvokeRefresh(boolean invokeRefresh) {
            _isRefreshInvoke = invokeRefresh;
        }

        /**
         * Stores the text and refilters at once; the empty string restores every connection.
         */
        public void search(String searchedText) {
            _searchedText = searchedText;

            filterList();
        }

        /**
         * Updates filteredConnectionsInfoList in place and fires a row event for each insert or
         * delete instead of rebuilding it, then restores the selected wrapper. New entries are
         * appended at the end, so sorted order is restored only by a later sort.
         */
        protected synchronized void filterList() {
            int selRow = _connectionsTable.getSelectedRow();

            TransportConnectionWrapper selTransportConnectionWrapper = null;
            if (selRow >= 0) {
                selTransportConnectionWrapper = getWrapperAt(selRow);
            }

            // No search text: the view must become exactly the master list, so missing wrappers
            // are added and then entries no longer in the master list are removed.
            if (_searchedText.length() == 0) {
                for (TransportConnectionWrapper connectionWrapper : connectionsInfoList) {
                    if(!filteredConnectionsInfoList.contains(connectionWrapper)){
                        filteredConnectionsInfoList.add(connectionWrapper);
                        int index = filteredConnectionsInfoList.indexOf(connectionWrapper);
                        fireTableRowsInserted(index, index);                    
                    }
                }
                
                int filteredListSize = filteredConnectionsInfoList.size();
                // Iterates backwards so removing index i does not shift the indices still to be
                // visited, keeping each fired deletion index correct.
                for(int index = filteredListSize - 1; index >= 0; index--){
                    if(!connectionsInfoList.contains(filteredConnectionsInfoList.get(index))){
                        filteredConnectionsInfoList.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
                
            } else {
                int filteredListSize = filteredConnectionsInfoList.size();
                for(int index = filteredListSize - 1; index >= 0; index--){
                    TransportConnectionWrapper connectionWrapper = filteredConnectionsInfoList.get(index);
                    if(!isDisplayConnection(connectionWrapper)){
                        filteredConnectionsInfoList.remove(connectionWrapper);
                        fireTableRowsDeleted(index, index);
                    }
                }
                
                synchronized (connectionsInfoList) {
                    for (TransportConnectionWrapper connectionWrapper : connectionsInfoList) {
                        if (isDisplayConnection(connectionWrapper)) {
                            if(!filteredConnectionsInfoList.contains(connectionWrapper)){
                                filteredConnectionsInfoList.add(connectionWrapper);
                                int index = filteredConnectionsInfoList.indexOf(connectionWrapper);
                                fireTableRowsInserted(index, index);
                            }
                        }
                    }
                }
            }

            // The server address comes from the first displayed row; the field is emptied when the
            // view has no rows.
            if(serverIPField != null && filteredConnectionsInfoList.size() > 0){
                TransportConnectionWrapper wr = filteredConnectionsInfoList.get(0);
                if(!serverIPField.getText().equals(wr.getServerIPAddress()))
                serverIPField.setText(wr.getServerIPAddress() + ":" + wr.getServerPort());
            }else if(serverIPField != null)
                serverIPField.setText("");
            
            // Restores the selection captured before the list changed, since inserts and deletes
            // may have moved its row.
            selectWrapper(selTransportConnectionWrapper);
        }

        protected boolean isDisplayConnection(TransportConnectionWrapper wrapper){
            return wrapper.getClientIPAddress().startsWith(_searchedText) ||
            String.valueOf(wrapper.getClientPort()).startsWith(_searchedText);
        }
        
        /**
         * One polling cycle: fetch current connections over JMX, merge them into the master list,
         * mark vanished ones as disconnected, refilter, resort and update the counters, preserving
         * the selected row.
         */
        public void refresh() {
            if (_isRefreshInvoke && _mBeanServerConnection != null) {
                int selRow = _connectionsTable.getSelectedRow();

                TransportConnectionWrapper selTransportConnectionWrapper = null;
                if (selRow >= 0) {
                    selTransportConnectionWrapper = _connectionsTableModel.getWrapperAt(selRow);
                }

                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, "@@@ Refresh Space Connections Table. ");

                // A negative UID means no valid space, so only the counters are updated and no
                // MBean call is made.
                if (_spaceUID < 0) {
                    updateCounts();
                    return;
                }

                serverIPField.setText("");

                try {
                    // Writes the current UID into the shared params array used by
                    // retriveConnectionsAndAddToList.
                    params[0] = new Long(_spaceUID);

                    ObjectName transportMBeanName = TransportConstants.createTransportMBeanObjectName(_containerName);

                    List<TransportConnectionWrapper> newConnectionWrapperslist = new ArrayList<TransportConnectionWrapper>();

                    // A null member name is stored in each wrapper created in this cycle.
                    retriveConnectionsAndAddToList(_mBeanServerConnection, transportMBeanName, null, newConnectionWrapperslist);

                    handleNewConnections(newConnectionWrapperslist, selTransportConnectionWrapper);

                } catch (RemoteException e) {
                    _logger.log(Level.FINE, e.toString(), e);
                } catch (InstanceNotFoundException exc) {
                    _logger.log(Level.FINE, exc.toString(), exc);
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
                updateCounts();
            }
        }

        /**
         * Invokes the getTransportConnections operation with the prepared params and signature and
         * wraps each returned connection together with the MBean connection it came from; a null
         * result adds nothing.
         */
        protected void retriveConnectionsAndAddToList(MBeanServerConnection mBeanServerConnection,
                ObjectName mBeanName,
                String clusterMemberName,
                List<TransportConnectionWrapper> newConnectionWrapperslist) 
            throws Exception {
            
            List<ITransportConnection> list = (List<ITransportConnection>) mBeanServerConnection.invoke(
                    mBeanName, "getTransportConnections", params, signature);

            if (list != null) {
                for (ITransportConnection transportConnection : list) {
                    newConnectionWrapperslist.add(new TransportConnectionWrapper(
                            transportConnection, mBeanServerConnection, clusterMemberName));
                }
            }
        }


        /**
         * Merges a fresh poll into the master list in three steps: drop master entries absent from
         * the poll, append polled entries not yet present, then let handleDisconnectedConnections
         * add back the vanished ones with a disconnection time.
         */
        protected void handleNewConnections(List<TransportConnectionWrapper> newConnectionWrapperslist,
                TransportConnectionWrapper selTransportConnectionWrapper) throws Exception {
            
            int curListSize = connectionsInfoList.size();
            // Entries already marked disconnected never equal a fresh wrapper, whose disconnection
            // time is null, so they are always removed here and re-added later from
            // allConnectionsMap.
            for (int listIndex = curListSize-1 ; listIndex >= 0; --listIndex) {
                TransportConnectionWrapper transportConnectionWrapper = connectionsInfoList.get(listIndex);
                int inewIndex = newConnectionWrapperslist.indexOf(transportConnectionWrapper);
                
                if (inewIndex < 0) {
                	connectionsInfoList.remove(transportConnectionWrapper);
                }
            }

            // inserting the new connections to old list
            int listSize = newConnectionWrapperslist.size();
            for (int listIndex = listSize-1; listIndex >= 0; --listIndex) {
                TransportConnectionWrapper newTransportWrapper = newConnectionWrapperslist.get(listIndex);
                int iexistingIndex = connectionsInfoList.indexOf(newTransportWrapper);

                // A still-open connection keeps its original wrapper instance, because the fresh
                // one is equal and is not added; that is the instance later stamped if the
                // connection drops.
                if (iexistingIndex < 0) {
                    // insert the new values to existing list
                    connectionsInfoList.add(newTransportWrapper);
                }
            }
            
            
            handleDisconnectedConnections(connectionsInfoList);

            filterList();

            selectWrapper(selTransportConnectionWrapper);
            // Reapplies the last header sort, because filterList appends new rows at the end of
            // the view.
            _tableColumnSortListener.sortAllRows();
        }

        /**
         * Live count is the master size minus the disconnected entries; for example 5 entries with
         * 2 disconnected show 3 and 2.
         */
        protected void updateCounts(){
        	_infoBox.setCount(connectionsInfoList.size() - disconnectedConnectionsMap.size());
        	_infoBox.setCount2(disconnectedConnectionsMap.size());
        }

        /**
         * Looks the wrapper up by equality in the filtered list; if it was filtered out or
         * removed, no row is selected.
         */
        private void selectWrapper(TransportConnectionWrapper selTransportConnectionWrapper) {
            if (selTransportConnectionWrapper != null) {
                int selIndex = _connectionsTableModel
                        .getWrapperIndex(selTransportConnectionWrapper);
                
                if (selIndex >= 0) {
                    _connectionsTable.setRowSelectionInterval(selIndex, selIndex);
                    // Scrolling is queued on the event thread so it runs after the selection
                    // change and the row events fired before it have been handled.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            _connectionsTable.scrollRectToVisible(_connectionsTable.getCellRect(
                                    selIndex, 0, true));
                        }
                    });
                }
            }
        }
        
        /**
         * Finds connections seen in an earlier poll but missing from this one: every current ID is
         * recorded in allConnectionsMap, and the copy of the map minus current IDs leaves only the
         * vanished ones.
         */
        protected void handleDisconnectedConnections(List<TransportConnectionWrapper> list) throws Exception{
            Map<Long, TransportConnectionWrapper> clonedMap = 
                new HashMap<Long, TransportConnectionWrapper>(allConnectionsMap);

            for (TransportConnectionWrapper transportConnection : list) {
                Long key = new Long(transportConnection.getConnectionID());

                // Keeps the first wrapper seen for an ID, which is the same instance held in the
                // master list while the connection stays open.
                if (!allConnectionsMap.containsKey(key)) {
                    allConnectionsMap.put(key, transportConnection);
                }

                clonedMap.remove(key);
            }

            Iterator<TransportConnectionWrapper> iterator = clonedMap.values().iterator();

            synchronized (connectionsInfoList) {
                
                while (iterator.hasNext()) {
                    TransportConnectionWrapper disconnectedConnection = iterator.next();
                    Long connectionID = new Long(disconnectedConnection.getConnectionID());
                    // Each vanished connection is stamped only once: its disconnection time is
                    // read from the local-time MBean of the server it came from, and it is then
                    // recorded in disconnectedConnectionsMap.
                    if (!disconnectedConnectionsMap.containsKey(connectionID)) {
                        MBeanServerConnection mBeanServerConnectionTimeSynch = 
                            disconnectedConnection.getMBeanServerConnection();

                        ObjectName localTimeMBeanName = LocalTimeConstants.MBEAN_NAME;
                        Date localMBeanServerTime = (Date) mBeanServerConnectionTimeSynch
                                .invoke(localTimeMBeanName, "localCurrentTime", null, null);

                        disconnectedConnection.setDisconnectionTime(localMBeanServerTime);
                        disconnectedConnectionsMap.put(connectionID, disconnectedConnection);
                    } 
                    
                    // Vanished connections are appended to the master list on every poll, because
                    // the first merge step removes them each time.
                    connectionsInfoList.add(disconnectedConnection);
                }
            }
        }
        
        /**
         * Returns the live filtered list, which the sort listener sorts in place.
         */
        public List<TransportConnectionWrapper> getConnectionWrappersList(){
            return filteredConnectionsInfoList;
        }
        
        /**
         * Running state comes from the refresh panel's stop flag; start and stop do nothing here.
         */
        public boolean isRunning() {
            return !refreshPanel.isStop();
        }

        public void start() {
        }

        public void stop() {
        }
    }

    // contains all the connections seen during this table model life cycle, keyed by connection ID.
    protected Map<Long, TransportConnectionWrapper> allConnectionsMap = 
        new HashMap<Long, TransportConnectionWrapper>();
    
    /**
     * Renders every cell of a row with a red background while its wrapper has a disconnection
     * time, unless the row is selected, which uses the table's selection colours.
     */
    public class TransportConnectionTableCellRenderer extends
            DefaultTableCellRenderer {
        
        // default color is Red
        private Color backgroundColor = new Color(255, 108, 108); 
        
        public TransportConnectionTableCellRenderer() {
        	
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Reads the wrapper by view row straight from the model's filtered list, matching the
            // row index the table passes in.
            ConnectionsTableModel connectionsTableModel = (ConnectionsTableModel) table.getModel();
            TransportConnectionWrapper connectionWrapper = 
                connectionsTableModel.getWrapperAt(row);

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());

                if (connectionWrapper != null && connectionWrapper.getDisconnectionTime() != null)
                        setBackground(backgroundColor);
                else
                    setBackground(table.getBackground());
            }

            setFont(table.getFont());
            // A focused cell gets the look-and-feel focus border only when selected; an unselected
            // focused cell gets no border.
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
     * Header whose tooltip is the full name of the column under the mouse, which helps when long
     * names are cut off by narrow columns.
     */
    private class CustomizeTableHeader extends JTableHeader {

        public CustomizeTableHeader(TableColumnModel tableColumnModel) {
            super(tableColumnModel);
        }

        /**
         * add column name to the tooltip of the header cell
         */
        @Override
        public String getToolTipText(MouseEvent e) {
            java.awt.Point p = e.getPoint();
            // Converts the x position to a view column, then to the model index, before asking the
            // model for the name.
            int index = columnModel.getColumnIndexAtX(p.x);
            TableColumn tableColumn = columnModel.getColumn(index);
            int realIndex = tableColumn.getModelIndex();
            return table.getModel().getColumnName(realIndex);
        }
    }

    /**
     * This class is a wrapper for the {@link ITransportConnection} object.
     */
    public class TransportConnectionWrapper {
        /**
         * The wrapped connection, which supplies the addresses, ports, connect time and ID.
         */
        private ITransportConnection connection;
        /**
         * Null while the connection is live; set once by handleDisconnectedConnections when the
         * connection vanishes from a poll.
         */
        private java.util.Date disconnectionTime;
        /**
         * The MBean connection the data came from, used later to read that server's local time for
         * the disconnection stamp.
         */
        private MBeanServerConnection mBeanServerConnection;
        private String memberName;

        public TransportConnectionWrapper(
                ITransportConnection connection,
                MBeanServerConnection mBeanServerConnection,
                String memberName) {
            this(connection, mBeanServerConnection);
            this.memberName = memberName;
        }

        public TransportConnectionWrapper(ITransportConnection connection,
                MBeanServerConnection mBeanServerConnection) {
            this.connection = connection;
            this.mBeanServerConnection = mBeanServerConnection;
        }

        public MBeanServerConnection getMBeanServerConnection() {
            return mBeanServerConnection;
        }

        public String getMemberName() {
            return memberName;
        }

        public java.util.Date getConnectTime() {
            return connection.getConnectTime();
        }

        public java.util.Date getDisconnectionTime() {
            return disconnectionTime;
        }

        public void setDisconnectionTime(java.util.Date disconnectionTime) {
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
         * Combines the connection ID hash with the disconnection time hash by XOR, consistent with
         * equals, which compares the same two values.
         */
        @Override
        public synchronized int hashCode() {
            int hashCode = 0;
            long connectionId = getConnectionID();

            hashCode ^= Long.valueOf(connectionId).hashCode();
            if (disconnectionTime != null)
                hashCode ^= disconnectionTime.hashCode();

            return hashCode;
        }

        /**
         * Equal when the connection IDs match and both disconnection times are equal or both null,
         * so the live and disconnected forms of one connection are different values.
         */
        @Override
        public boolean equals(Object obj) {
            TransportConnectionWrapper connectionWrapper = (TransportConnectionWrapper) obj;

            if (getConnectionID() == connectionWrapper.getConnectionID())
                if (JSpaceUtilities.isObjectEquals(getDisconnectionTime(),
                        connectionWrapper.getDisconnectionTime()))
                    return true;

            return false;
        }
    }

    /**
     * Sorts the filtered rows when a header is clicked, toggling direction on each click, and
     * remembers the last column so refreshes can reapply it.
     */
    protected class TableColumnSortListener extends MouseAdapter {
    /**
     * Starts false, so the first click on a header sorts descending and the next one ascending.
     */
    private boolean _ascending = false;
    /**
     * -1 means no column has been clicked yet, and sortAllRows then does nothing.
     */
    private int _sortedColumnIndex = -1;
    private JTable _table;
    private ConnectionsTableModel _tableModel;
    private TableColumnModel _columnModel;
    
    public TableColumnSortListener(JTable table, ConnectionsTableModel tableModel) {
        _table = table; _tableModel = tableModel;
        _columnModel = _table.getColumnModel();
    }
    
    /**
     * Sorts with the current direction and only then flips the flag, so _ascending always holds
     * the direction the next click will use.
     */
    public void mouseClicked(MouseEvent e) {
        this._sortedColumnIndex = _columnModel.getColumnIndexAtX(e.getX());
        sortAllRowsBy(_sortedColumnIndex, _ascending);
        _ascending = !_ascending;
    }
    
    private void sortAllRowsBy(int colIndex, boolean ascending) {
        int selRow = _table.getSelectedRow();

        TransportConnectionWrapper selTransportConnectionWrapper = null;
        if (selRow >= 0) {
            selTransportConnectionWrapper = _tableModel.getWrapperAt(selRow);
        }
        
        // Sorts the model's filtered list in place through getConnectionWrappersList, then fires a
        // structure change so the whole table repaints; the columns survive because autocreation
        // is off.
        Collections.sort(_tableModel.getConnectionWrappersList(),new ColumnSorter(colIndex, ascending));
        _tableModel.fireTableStructureChanged();
        
        selectTableRow(selTransportConnectionWrapper);
    }
    
    /**
     * Repeats the last sort: after a descending click _ascending is true, so passing !_ascending
     * sorts descending again.
     */
    protected void sortAllRows() {
    	if (_sortedColumnIndex >= 0)
    		sortAllRowsBy(_sortedColumnIndex, !_ascending);
    }
    
    /**
     * Reselects the previously selected wrapper at its new index after sorting; if it is no longer
     * in the view, the selection is left as it is.
     */
    private void selectTableRow(TransportConnectionWrapper selTransportConnectionWrapper){
        if(selTransportConnectionWrapper != null){
            int wrapperIndex = _tableModel.getWrapperIndex(selTransportConnectionWrapper);
            if(wrapperIndex != -1){
                _table.setRowSelectionInterval(wrapperIndex, wrapperIndex);
            }
        }
    }
    /**
     * Compares two wrappers by the raw value of one column: IP as String, port as Integer, times
     * as Date.
     */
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

            // Nulls arise only for a live connection's disconnection time; ascending puts them
            // first and descending puts them last.
            if (obj1 == null && obj2 == null) {
                return 0;
            } else { // atleast one is non-null
                if (ascending) {
                    if (obj1 == null && obj2 != null) {
                        return -1;
                    } else if (obj1 != null && obj2 == null) {
                        return 1;
                    } else { // both are non-null
                        // Both values come from the same column, so they share one Comparable
                        // type; descending swaps the operands below.
                        return ((Comparable) obj1).compareTo(obj2);
                    }
                } else { // descending
                    if (obj2 == null && obj1 != null) {
                        return -1;
                    } else if (obj2 != null && obj1 == null) {
                        return 1;
                    } else { // both are non-null
                        return ((Comparable) obj2).compareTo(obj1);
                    }
                }
            }

        } // compare
    }
}
}

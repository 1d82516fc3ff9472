/*
 * Shows, in a refreshable Swing table, the transport connections of every member of the selected
 * cluster, building on the inherited connections panel. setCurrentClusterName stores the cluster
 * name and starts a refresh. refresh asks the service manager for the cluster's members. For each
 * member whose container has JMX enabled, it reads that member's connections through the
 * container's MBean server into a new list, then hands the list to handleNewConnections along with
 * the row that was selected before. The column constants index both the column model and the
 * column-name array, so all three must stay in step.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.lrmi.TransportProtocolHelper;
import com.mileren.management.transport.TransportConstants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.cluster.view.ServiceManagerImpl.ClusterMember;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class represents the current space proxies connections with the cluster members it contains.
 */
public class ClusterConnectionsPanel extends SpaceConnectionsPanel {

    /**
     * The cluster whose members are listed; it is null until setCurrentClusterName is first
     * called.
     */
    private String _curClusterName;
    private ServiceManagerImpl _serviceManagerImpl;


    // Columns of the table
    final static private int CI_CLUSTER_CONNECT_MEMBER_NAME = 0;
    /**
     * Column indexes 0 to 6, used by initColumnNames, getCellValue and setTableColumnSettings;
     * reordering them reorders the table.
     */
    final static private int CI_CLUSTER_CONNECT_SERVER_IP_ADDRESS = 1;
    final static private int CI_CLUSTER_CONNECT_SERVER_PORT = 2;
    final static private int CI_CLUSTER_CONNECT_CLIENT_IP_ADDRESS = 3;
    final static private int CI_CLUSTER_CONNECT_CLIENT_PORT = 4;
    final static private int CI_CLUSTER_CONNECT_START_TIME = 5;
    final static private int CI_CLUSTER_CONNECT_DISCONNNECTION_TIME = 6;


    /**
     * The constructor.
     *
     * @param spaceBrowser     - The space Browser
     * @param serviceManagerImpl The service manager used to look up the cluster members
     */
    public ClusterConnectionsPanel(SpaceBrowser spaceBrowser, ServiceManagerImpl serviceManagerImpl) {
        super(spaceBrowser);
        _serviceManagerImpl = serviceManagerImpl;
        // Chooses 5000 as the starting selection in the inherited refresh panel for this view.
        refreshPanel.setSelectedRefreshRate(5000);
    }

    /*
     * @see SpaceConnectionsPanel#initTableAndTableModel()
     */
    protected void initTableAndTableModel() {
        // The model is created first because both the table and the search editor are built around
        // it.
        this._connectionsTableModel = new ClusterConnectionsTableModel();
        this._connectionsTable = new JTable(this._connectionsTableModel);
        this._searchEditor = new SearchEditor(_connectionsTableModel);
    }

    /**
     * Sets the current cluster Name.
     *
     * @param clusterName - The current cluster name
     */
    public void setCurrentClusterName(String clusterName) {
        // Rows are cleared only when switching from one named cluster to another. The first call
        // (previous name null) and a repeat of the same name keep the rows.
        if (_curClusterName != null && !_curClusterName.equals(clusterName)) {
            _connectionsTableModel.clearModel();
        }
        _curClusterName = clusterName;
        // The hint is hidden before refreshing so that refresh shows it again only if a member
        // still has JMX disabled.
        _indicationBox.setVisible(false);
        _connectionsTableModel.refresh();
    }

    /*
     * @see SpaceConnectionsPanel#setTableColumnSettings()
     */
    protected void setTableColumnSettings() {
        TableColumnModel tableColumnModel = _connectionsTable.getColumnModel();
        TableColumn clustermemberNameTableColumn = tableColumnModel.getColumn(CI_CLUSTER_CONNECT_MEMBER_NAME);
        TableColumn serverIPAddressTableColumn = tableColumnModel.getColumn(CI_CLUSTER_CONNECT_SERVER_IP_ADDRESS);
        TableColumn serverPortTableColumn = tableColumnModel.getColumn(CI_CLUSTER_CONNECT_SERVER_PORT);
        TableColumn clientIPAddressTableColumn = tableColumnModel.getColumn(CI_CLUSTER_CONNECT_CLIENT_IP_ADDRESS);
        TableColumn clientPortTableColumn = tableColumnModel.getColumn(CI_CLUSTER_CONNECT_CLIENT_PORT);

        // Both port columns get 65 and both IP columns get 110; the member name column gets 170.
        // The time columns keep their default width.
        final int portNumCoulmnWidth = 65;
        clientPortTableColumn.setPreferredWidth(portNumCoulmnWidth);
        serverPortTableColumn.setPreferredWidth(portNumCoulmnWidth);
        final int ipAddressColumnNum = 110;
        serverIPAddressTableColumn.setPreferredWidth(ipAddressColumnNum);
        clientIPAddressTableColumn.setPreferredWidth(ipAddressColumnNum);
        clustermemberNameTableColumn.setPreferredWidth(170);


        // One renderer instance is shared by every column, including the date columns.
        TableCellRenderer cellRenderer = new TransportConnectionTableCellRenderer();

        // initialize columns custom renderers
        int columnCount = tableColumnModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            tableColumnModel.getColumn(i).setCellRenderer(cellRenderer);
        }
    }

    protected void createIndicationBox() {
        _indicationBox = new IndicationBox(
                "Connections can't be displayed for cluster members with JMX support disabled", 1);
    }

    /*
     * @see SpaceConnectionsPanel#createServerConnectionBox()
     */
    protected Box createServerConnectionBox() {
        // The glue pushes the clean button, a 20-pixel gap and the search editor to the right
        // edge.
        Box serverConnectionsBox = new Box(BoxLayout.X_AXIS);
        createCleanButton();

        serverConnectionsBox.add(Box.createHorizontalGlue());
        serverConnectionsBox.add(cleanDisconnectionsButton);
        serverConnectionsBox.add(Box.createHorizontalStrut(20));
        serverConnectionsBox.add(_searchEditor);
        serverConnectionsBox.add(Box.createHorizontalStrut(2));

        // The listener is attached only after createCleanButton has created
        // cleanDisconnectionsButton.
        addActionListenerToCleanButton();

        return serverConnectionsBox;
    }

    /**
     * The table model for the JTable this table model is used to get the displayed data for
     * the connection table and to update the data.
     */
    protected class ClusterConnectionsTableModel extends ConnectionsTableModel {

        /**
         * The constructor.
         */
        protected ClusterConnectionsTableModel() {
            super();
        }

        protected void initColumnNames() {
            // Size 7 matches the constants 0 through 6; adding a column means growing this array
            // and adding a constant.
            columnNames = new String[7];
            columnNames[CI_CLUSTER_CONNECT_MEMBER_NAME] = "Cluster Member Name";
            columnNames[CI_CLUSTER_CONNECT_SERVER_IP_ADDRESS] = "Source space IP Address";
            columnNames[CI_CLUSTER_CONNECT_SERVER_PORT] = "Source space Port";
            columnNames[CI_CLUSTER_CONNECT_CLIENT_IP_ADDRESS] = "Destination client IP Address";
            columnNames[CI_CLUSTER_CONNECT_CLIENT_PORT] = "Destination client Port";
            columnNames[CI_CLUSTER_CONNECT_START_TIME] = "Start Time";
            columnNames[CI_CLUSTER_CONNECT_DISCONNNECTION_TIME] = "Disconnection Time";
        }

        protected boolean isDisplayConnection(TransportConnectionWrapper wrapper) {
            // Prefix match on the search text. Client IP is matched case-sensitively and ports as
            // decimal strings, so "80" matches client port 8080. The member name is matched
            // case-insensitively. The server IP address is not searched. A null member name
            // becomes "null" through String.valueOf.
            return (wrapper.getClientIPAddress().startsWith(_searchedText) ||
                    String.valueOf(wrapper.getClientPort()).startsWith(_searchedText) ||
                    String.valueOf(wrapper.getServerPort()).startsWith(_searchedText) ||
                    String.valueOf(wrapper.getMemberName()).toUpperCase().startsWith(_searchedText.toUpperCase()));
        }

        /**
         * Gets the value of specified cell
         *
         * @param transportWrapper The wrapper of the cell's row
         * @param column      - The column number of the cell
         * @param isFormatDate when the value is a Date value we need to know if to return
         *                    the string formatted according to the df value, or the date value
         * @return The value of specified cell
         */
        public Object getCellValue(TransportConnectionWrapper transportWrapper, int column, boolean isFormatDate) {

            // When isFormatDate is false, date columns return Date objects rather than text; the
            // other columns return the same values either way. An unknown column falls through to
            // "".
            switch (column) {
                case CI_CLUSTER_CONNECT_MEMBER_NAME:
                    return transportWrapper.getMemberName();
                case CI_CLUSTER_CONNECT_SERVER_IP_ADDRESS:
                    return transportWrapper.getServerIPAddress();
                case CI_CLUSTER_CONNECT_SERVER_PORT:
                    return transportWrapper.getServerPort();
                case CI_CLUSTER_CONNECT_CLIENT_IP_ADDRESS:
                    return transportWrapper.getClientIPAddress();
                case CI_CLUSTER_CONNECT_CLIENT_PORT:
                    return transportWrapper.getClientPort();
                case CI_CLUSTER_CONNECT_START_TIME: {
                    // With formatting on, the connect time goes straight to df.format, with no
                    // null check.
                    if (isFormatDate)
                        return df.format(transportWrapper.getConnectTime());
                    //else - return the date
                    return transportWrapper.getConnectTime();
                }

                case CI_CLUSTER_CONNECT_DISCONNNECTION_TIME: {
                    Date disconnectionTime = transportWrapper.getDisconnectionTime();
                    // In raw mode a connection that is still open returns null here; in formatted
                    // mode it shows as an empty string.
                    if (!isFormatDate)//return the date
                        return disconnectionTime;

                    //return the formated date
                    if (disconnectionTime == null)
                        return "";
                    return df.format(disconnectionTime);
                }
            }

            return "";
        }

        /**
         * Select the row that contains the received wrapper.
         *
         * @param selTransportConnectionWrapper the selected wrapper to select its row.
         */
        private void selectWrapper(TransportConnectionWrapper selTransportConnectionWrapper) {
            // A null wrapper means nothing was selected, so the selection is left alone.
            if (selTransportConnectionWrapper == null)
                return;

            final int selIndex = _connectionsTableModel.getWrapperIndex(selTransportConnectionWrapper);
            // A negative index means the wrapper is no longer in the model, so no row is selected.
            if (selIndex >= 0) {
                _connectionsTable.setRowSelectionInterval(selIndex, selIndex);
                // Scrolling is queued with invokeLater, so it runs after the current event
                // finishes and uses the table's updated layout.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _connectionsTable.scrollRectToVisible(_connectionsTable.getCellRect(selIndex, 0, true));
                    }
                });
            }
        }


        /*
         * @see SpaceConnectionsPanel.ConnectionsTableModel#refresh()
         */
        public void refresh() {
            // When refreshing is stopped, the member query is skipped but updateCounts below still
            // runs.
            if (_isRefreshInvoke)//if refresh isn't stop
            {

                // The members are fetched for the current name. If the array is null, the .length
                // in the loop throws, and the exception is caught below and logged as SEVERE.
                ClusterMember[] clusterMembersArray = _serviceManagerImpl.getClusterMembers(_curClusterName, true);
                // The selection is captured before the rows are rebuilt so that
                // handleNewConnections can get back the same connection.
                int selRow = _connectionsTable.getSelectedRow();
                TransportConnectionWrapper selTransportConnectionWrapper = null;

                if (selRow >= 0)//we found the selected row
                    selTransportConnectionWrapper = _connectionsTableModel.getWrapperAt(selRow);

                List<TransportConnectionWrapper> newConnectionWrapperslist = new ArrayList<TransportConnectionWrapper>();

                try {
                    for (int i = 0; i < clusterMembersArray.length; i++) {
                        ClusterMember clusterMember = clusterMembersArray[i];
                        IJSpace spaceProxy = clusterMember.getRegularProxy();
                        IJSpaceContainer spaceContainer = spaceProxy.getContainer();
                        // The container is cast to its admin interface, which the Repository calls
                        // require.
                        IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin) spaceContainer;
                        String clusterMemberName = clusterMember.getClusterMemberName();
                        // Registers the container with Repository and returns its configuration,
                        // which is used for the JMX check and the container name.
                        ContainerConfig containerConfig = Repository.addContainerToMap(spaceContainerAdmin);
                        if (containerConfig.isJMXEnabled()) {
                            MBeanServerConnection mBeanServerConnection = Repository.getMBeanServerConnection(spaceContainerAdmin);
                            // A member with JMX enabled but no MBean server connection is skipped
                            // without showing the hint.
                            if (mBeanServerConnection != null) {
                                IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin) ((IDirectSpaceProxy) spaceProxy).getRemoteJSpace();
                                // get remote object id
                                final long remoteObjID =
                                        TransportProtocolHelper.getRemoteObjID(remoteAdminSpace);

                                // Only a positive remote object id leads to a connection query;
                                // any other value skips the member.
                                if (remoteObjID > 0) {
                                    final String containerName = containerConfig.containerName;
                                    // The transport MBean is looked up by the container's name, so
                                    // members in different containers query different MBeans.
                                    ObjectName mBeanName = TransportConstants.createTransportMBeanObjectName(containerName);

                                    // The id goes into slot 0 of the inherited params array just
                                    // before this member's retrieval call; each member overwrites
                                    // the previous value.
                                    params[0] = new Long(remoteObjID);

                                    retriveConnectionsAndAddToList(mBeanServerConnection, mBeanName, clusterMemberName, newConnectionWrapperslist);
                                }
                            }
                        } else
                            _indicationBox.setVisible(true);
                    }

                    // Reached only if every member was processed without an exception. One failing
                    // member skips this update for the whole cycle.
                    handleNewConnections(newConnectionWrapperslist, selTransportConnectionWrapper);
                } catch (RemoteException e) {
                    // Remote failures are logged at FINE; any other exception is logged at SEVERE.
                    _logger.log(Level.FINE, e.toString(), e);
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
            }
            // Recounts the rows after every call, even when refreshing is stopped.
            updateCounts();
        }
    }

}

package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.table.TableColumn;

/**
 * The ClusterTransactionsPanel extends the SpaceTransactionsPanel by adding the
 * Member Name property
 *
 * @see com.torvelio.tools.spacebrowser.SpaceTransactionsPanel
 */
public class ClusterTransactionsPanel extends SpaceTransactionsPanel {
    /**
     * Name of the cluster whose members refresh() queries; setCurrentClusterName replaces it and
     * reloads the table at once.
     */
    private String _curClusterName;

    /**
     * Supplies the cluster members of _curClusterName on each refresh.
     */
    private ServiceManagerImpl _serviceManagerImpl;

    /**
     * Column Index
     */
    private static final int CI_CLUSTER_TRANSACTION_MEMBER_NAME = 0;
    /**
     * The member name takes column 0, so every base-panel column moves one place to the right
     * here; compareWrappers subtracts that one again before delegating.
     */
    private static final int CI_CLUSTER_TRANSACTION_ID = 1;
    private static final int CI_CLUSTER_TRANSACTION_TYPE = 2;
    private static final int CI_CLUSTER_TRANSACTION_STATUS = 3;
    private static final int CI_CLUSTER_TRANSACTION_START_TIME = 4;
    private static final int CI_CLUSTER_TRANSACTION_END_TIME = 5;
    private static final int CI_CLUSTER_TRANS_NUMBER_OF_LOCKED_OBJECTS = 6;

    public ClusterTransactionsPanel(JFrame parentFrame, ServiceManagerImpl serviceManagerImpl) {
        super(parentFrame);
        _serviceManagerImpl = serviceManagerImpl;
        // The refresh rate is set here rather than left to the base panel.
        refreshPanel.setSelectedRefreshRate(5000);
        // Column 0 holds the cluster member name in this panel's model, so it gets a wider
        // preferred width than the default.
        TableColumn memberNameTableColumn = _transactionsTable.getColumnModel().getColumn(0);
        memberNameTableColumn.setPreferredWidth(180);
    }

    @Override
    protected void initTableModel() {
        // The table is backed by the cluster model, which adds the member name column and gathers
        // transactions from every member.
        _transactionsTableModel = new ClusterTransactionsTableModel();
    }

    /**
     * The table is reloaded right away so it shows the new cluster's members without waiting for
     * the next timed refresh.
     */
    public void setCurrentClusterName(String clusterName) {
        this._curClusterName = clusterName;
        _transactionsTableModel.refresh();
    }

    /**
     * Allows turning on/off the calls to refresh.
     */
    @Override
    public void setInvokeRefresh(boolean isRefresh) {
        // The flag lives in the table model, where refresh() checks it before doing any remote
        // calls.
        _transactionsTableModel.setInvokeRefresh(isRefresh);
    }

    public class ClusterTransactionsTableModel extends TransactionsTableModel {
        /**
         * Create a new ClusterTransactionsTableModel object.
         */
        public ClusterTransactionsTableModel() {
            super();
        }

        /**
         * Initialise the columnNames instance variable.
         */
        @Override
        protected void initColumnNames() {
            // Order must match the CI_CLUSTER_* constants, because getCellValue and
            // compareWrappers switch on those indexes.
            columnNames = new String[7];
            columnNames[0] = "Cluster Member Name";
            columnNames[1] = "ID";
            columnNames[2] = "Type";
            columnNames[3] = "Status";
            columnNames[4] = "Start Time";
            columnNames[5] = "End Time";
            columnNames[6] = "Locked Objects";
        }

        @Override
        protected boolean isDisplayTransaction(TransactionInfo transactionInfo) {
            // A row stays visible if its member name contains the search text, ignoring case, or
            // if the base filter accepts it; for example, the search "node" matches the member
            // "Node-2". The cast holds because refresh() wraps every row in a
            // ClusterTransactionInfo.
            return (((ClusterTransactionInfo) transactionInfo).getClusterMemberName().toUpperCase().contains(_searchedText.toUpperCase()) ||
                    super.isDisplayTransaction(transactionInfo));
        }

        /**
         * Compares two wrappers by the given column; the other columns are
         * shifted by one against the base panel's columns.
         */
        @Override
        protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending) {
            // the cluster member name column
            switch (colIndex) {
                // Member names are compared without regard to case, and the operands are swapped
                // for descending order; ascending "alpha" against "Beta" gives a negative result,
                // so "alpha" sorts first.
                case CI_CLUSTER_TRANSACTION_MEMBER_NAME: {
                    SpaceTransactionsPanel.TransactionWrapper transactionWrapper1 = (SpaceTransactionsPanel.TransactionWrapper) wrapper1;
                    SpaceTransactionsPanel.TransactionWrapper transactionWrapper2 = (SpaceTransactionsPanel.TransactionWrapper) wrapper2;

                    ClusterTransactionInfo transactionInfo1 = (ClusterTransactionInfo) transactionWrapper1.getTransactionInfo();
                    ClusterTransactionInfo transactionInfo2 = (ClusterTransactionInfo) transactionWrapper2.getTransactionInfo();

                    String clusterMemberName1 = transactionInfo1.getClusterMemberName();
                    String clusterMemberName2 = transactionInfo2.getClusterMemberName();

                    if (ascending)
                        return clusterMemberName1.compareToIgnoreCase(clusterMemberName2);
                    else
                        return clusterMemberName2.compareToIgnoreCase(clusterMemberName1);
                }
                // Each shifted column is mapped back to the base index by subtracting one; the ID
                // column, 1 here, is 0 in the base panel.
                case CI_CLUSTER_TRANSACTION_ID:
                    return super.compareWrappers(wrapper1, wrapper2, 0, ascending);

                case CI_CLUSTER_TRANSACTION_TYPE:
                    return super.compareWrappers(wrapper1, wrapper2, 1, ascending);

                case CI_CLUSTER_TRANSACTION_STATUS:
                    return super.compareWrappers(wrapper1, wrapper2, 2, ascending);

                case CI_CLUSTER_TRANSACTION_START_TIME:
                    return super.compareWrappers(wrapper1, wrapper2, 3, ascending);

                case CI_CLUSTER_TRANSACTION_END_TIME:
                    return super.compareWrappers(wrapper1, wrapper2, 4, ascending);

                case CI_CLUSTER_TRANS_NUMBER_OF_LOCKED_OBJECTS:
                    return super.compareWrappers(wrapper1, wrapper2, 5, ascending);

                // Indexes outside the seven known columns go to the base comparison unchanged.
                default:
                    return super.compareWrappers(wrapper1, wrapper2, colIndex, ascending);
            }
        }

        /**
         * Returns the displayed value of the given column for the wrapper.
         */
        @Override
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            TransactionInfo transactionInfo = ((SpaceTransactionsPanel.TransactionWrapper) basicWrapper).getTransactionInfo();

            switch (column) {

                case CI_CLUSTER_TRANSACTION_MEMBER_NAME:
                    return ((ClusterTransactionInfo) transactionInfo).getClusterMemberName();

                case CI_CLUSTER_TRANSACTION_ID:
                    return String.valueOf(transactionInfo.getTxnId());

                case CI_CLUSTER_TRANSACTION_TYPE:
                    return SpaceTransactionsPanel.getTransactionTypeName(transactionInfo.getType());

                case CI_CLUSTER_TRANSACTION_STATUS:
                    return SpaceTransactionsPanel.getTransactionStatusName(transactionInfo.getStatus());
                case CI_CLUSTER_TRANSACTION_START_TIME:
                    return df.format(new Date(transactionInfo.getStartTime()));
                // The end time is derived as start time plus lease; a start of 1000 ms with a
                // lease of 500 ms displays the date for 1500 ms.
                case CI_CLUSTER_TRANSACTION_END_TIME: {
                    long lease = transactionInfo.getLease();
                    // A negative lease has no end time, so a dash is shown instead of a date.
                    if (lease < 0)
                        return " - ";
                    return df.format(new Date(transactionInfo.getStartTime() + lease));
                }

                case CI_CLUSTER_TRANS_NUMBER_OF_LOCKED_OBJECTS:
                    return String.valueOf(transactionInfo.getNumberOfLockedObjects());

                default:
                    return "";
            }
        }

        /**
         * The copy is built through ClusterTransactionInfo's own constructor, so its locked-object
         * count comes from transactionInfo. The admin and member name are carried over, so
         * retrieveLockedObjects still reaches the member that reported the transaction.
         */
        @Override
        protected TransactionInfo createTransactionInfo(TransactionInfo transactionInfo, int lockedObjectCount) {
            ClusterTransactionInfo clusterTransactionInfo = (ClusterTransactionInfo) transactionInfo;
            return new ClusterTransactionInfo(clusterTransactionInfo,
                    clusterTransactionInfo.getSpaceAdmin(),
                    clusterTransactionInfo.getClusterMemberName());
        }

        @Override
        public void refresh() {
            // When refreshing is switched off, no remote calls are made and the table keeps its
            // current rows.
            if (_isInvokeRefresh) {
                ServiceManagerImpl.ClusterMember[] clusterMembersArray = _serviceManagerImpl.getClusterMembers(_curClusterName, true);

                // The selected wrapper is captured before the list is rebuilt, since row indexes
                // may change; it is then handed to handleCurrentTransactionsList together with the
                // new rows.
                int selRow = _transactionsTable.getSelectedRow();

                SpaceTransactionsPanel.TransactionWrapper selTransactionWrapper = null;
                if (selRow >= 0)
                    selTransactionWrapper = (SpaceTransactionsPanel.TransactionWrapper) _transactionsTableModel.getWrapperAt(selRow);

                TransactionInfo[] transactionInfoArray;
                List<SpaceTransactionsPanel.TransactionWrapper> newTransactionInfoList = new ArrayList<SpaceTransactionsPanel.TransactionWrapper>();
                for (ServiceManagerImpl.ClusterMember clusterMember : clusterMembersArray) {
                    // The array is reset for each member, so a member whose calls fail adds no
                    // rows rather than repeating the previous member's transactions.
                    transactionInfoArray = null;
                    IInternalRemoteJSpaceAdmin spaceAdmin = null;
                    String clusterMemberName = clusterMember.getClusterMemberName();
                    try {
                        IJSpace spaceProxy = clusterMember.getRegularProxy();
                        // The admin obtained for the member's proxy is kept with each of its
                        // transactions so that later lookups go back to the same member.
                        spaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(spaceProxy);
                        transactionInfoArray = spaceAdmin.getTransactionsInfo(0, 1);
                        // This is reached only if the calls above succeed, so after the loop
                        // curSpaceProxy holds the clustered proxy of the last member that
                        // answered.
                        curSpaceProxy = clusterMember.getClusteredProxy();
                    } catch (RemoteException e) {
                        _logger.log(Level.FINE, e.toString(), e);
                    } catch (Exception e) {
                        _logger.log(Level.SEVERE, e.toString(), e);
                    }
                    if (transactionInfoArray != null) {

                        // Each transaction is tagged with the admin and name of the member that
                        // returned it.
                        for (TransactionInfo transactionInfo : transactionInfoArray) {
                            ClusterTransactionInfo clusterTransactionInfo =
                                    new ClusterTransactionInfo(transactionInfo,
                                            spaceAdmin,
                                            clusterMemberName);
                            newTransactionInfoList.add(new TransactionWrapper(clusterTransactionInfo));
                        }
                    }
                }
                handleCurrentTransactionsList(newTransactionInfoList, selTransactionWrapper);
                // The count is read after handleCurrentTransactionsList has updated the model, so
                // it reflects the rows now held.
                _infoBox.setCount(_transactionsTableModel.getRowCount());
            }
        }
    }

    @Override
    protected List<UnderTxnLockedObject> retrieveLockedObjects(TransactionInfo transactionInfo)
            throws RemoteException {
        // The admin stored with the transaction is used instead of a shared one, because in a
        // cluster the locks belong to the member that reported the transaction.
        IInternalRemoteJSpaceAdmin spaceAdmin = ((ClusterTransactionInfo) transactionInfo).getSpaceAdmin();
        return spaceAdmin.getLockedObjects(transactionInfo.getTrasaction());
    }

    /**
     * A TransactionInfo that also records which cluster member reported the transaction and the
     * admin used to reach that member.
     */
    protected class ClusterTransactionInfo extends TransactionInfo {
        private final IInternalRemoteJSpaceAdmin _spaceAdmin;
        private final String _clusterMemberName;

        public ClusterTransactionInfo(TransactionInfo transactionInfo, IInternalRemoteJSpaceAdmin spaceAdmin, String clusterMemberName) {
            super(transactionInfo.getType(),
                    transactionInfo.getStatus(),
                    transactionInfo.getTrasaction(),
                    transactionInfo.getLease(),
                    transactionInfo.getStartTime(),
                    transactionInfo.getNumberOfLockedObjects());
            _spaceAdmin = spaceAdmin;
            _clusterMemberName = clusterMemberName;
        }

        public IInternalRemoteJSpaceAdmin getSpaceAdmin() {
            return _spaceAdmin;
        }

        public String getClusterMemberName() {
            return _clusterMemberName;
        }

        /**
         * The outer panel and the member name are mixed into the base hash, so the same
         * transaction reported by two members hashes differently.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((_clusterMemberName == null) ? 0 : _clusterMemberName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Two infos are equal only when the base fields match and they come from the same
            // member, which keeps each member's copy of a transaction as its own row.
            ClusterTransactionInfo other = (ClusterTransactionInfo) obj;
            return super.equals(other) && _clusterMemberName.equals(other._clusterMemberName);
        }

        /**
         * Gives hashCode access to the enclosing panel instance.
         */
        private ClusterTransactionsPanel getOuterType() {
            return ClusterTransactionsPanel.this;
        }
    }
}

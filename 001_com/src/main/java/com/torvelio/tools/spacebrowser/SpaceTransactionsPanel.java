/*
 * Shows the active transactions of one space in a sortable, searchable table, and shows the
 * objects that the selected transaction holds locked in a lower split pane. setSpace stores the
 * proxy, gets an admin object through Repository and calls TransactionsTableModel.refresh. refresh
 * fetches transaction info from that admin, wraps each entry in a TransactionWrapper and merges
 * the new wrappers into the kept list _transactionWrappersList. filterList then brings the model's
 * displayed rows in line with that kept list and the current search text. Row selection and each
 * refresh both call updateLockedObjectsView, which fetches locked objects from the same admin and
 * passes them to LockedObjectsViewPanel.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.admin.ui.grid.space.SpaceMonitorTransactionsPanel;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * Transactions tab panel to view active transactions and locked object under the transaction.
 **/
@SuppressWarnings({"unchecked", "serial"})
public class SpaceTransactionsPanel extends JPanel {
    protected BasicTable _transactionsTable;
    protected TransactionsTableModel _transactionsTableModel;

    // Column indexes shared by initColumnNames, getCellValue and compareWrappers. The six-slot
    // columnNames array is indexed by them, so they must stay 0 to 5 with no gaps.
    protected static final int CI_TRANSACTION_ID = 0;
    protected static final int CI_TRANSACTION_TYPE = 1;
    protected static final int CI_TRANSACTION_STATUS = 2;
    protected static final int CI_TRANSACTION_START_TIME = 3;
    protected static final int CI_TRANSACTION_END_TIME = 4;
    protected static final int CI_NUMBER_OF_LOCKED_OBJECTS = 5;

    private LockedObjectsViewPanel _lockedObjectsViewPanel;

    // Set by setSpace and passed with each locked-objects list, so the lower pane works against
    // the space currently shown.
    protected IJSpace curSpaceProxy;
    protected RefreshPanel refreshPanel;

    // Shared by refresh and retrieveLockedObjects. Until setSpace assigns it, refresh fetches
    // nothing and only updates the count box.
    private IInternalRemoteJSpaceAdmin spaceAdmin;
    protected InstancesInfoBox _infoBox;
    private JFrame _parentFrame;
    private SearchEditor _searchEditor;

    protected static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    // The frame is kept so updateLockedObjectsView can show a wait cursor on it, and it is handed
    // to the locked objects panel. The whole layout is built here by init.
    public SpaceTransactionsPanel(JFrame parentFrame) {
        _parentFrame = parentFrame;
        init();
    }

    // Passes the flag to the model. While it is false, refresh leaves both lists untouched and
    // only updates the count box.
    public void setInvokeRefresh(boolean isRefresh) {
        _transactionsTableModel.setInvokeRefresh(isRefresh);
    }

    public void setSpace(IJSpace spaceProxy) {
        this.curSpaceProxy = spaceProxy;
        // The lower pane is cleared first so that locked objects of the previous space are not
        // shown beside the new space's table.
        this._lockedObjectsViewPanel.clear();
        try {
            spaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(curSpaceProxy);
        } catch (RemoteException re) {
			if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, re.toString(), re);
            }
        }

        // Fills the table for the new space at once.
        _transactionsTableModel.refresh();
    }

    // Runs inside init before the table, the search editor and the refresh panel are built, since
    // all three take this model. It is protected, so a subclass can supply a different model.
    protected void initTableModel() {
        _transactionsTableModel = new TransactionsTableModel();
    }

    private void init() {
        this.setBorder(new TitledBorder("Active Transactions"));

        initTableModel();
        _transactionsTable = new BasicTable(_transactionsTableModel);
        _searchEditor = new SearchEditor(_transactionsTableModel);
        JPanel topPanel = new JPanel(new BorderLayout());

		final JScrollPane tableScrollPane = new JScrollPane(_transactionsTable);
		tableScrollPane.setPreferredSize(new Dimension(500, 300));

        final JTableHeader header = _transactionsTable.getTableHeader();
        header.setReorderingAllowed(false);

        // Columns are not rebuilt from the model, and only one row can be selected. The selection
        // listener relies on this by reading the minimum selection index as the row.
        _transactionsTable.setAutoCreateColumnsFromModel(false);
        _transactionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _transactionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _transactionsTable.setAutoscrolls(true);

		// The refresh panel drives the model through IRefreshable. Its stop flag is what the
		// model's isRunning reports, and refresh calls stopStatusRuntime on it when a fetch fails.
		refreshPanel = new RefreshPanel(_transactionsTableModel, false);
		_lockedObjectsViewPanel = new LockedObjectsViewPanel(_parentFrame);
		_infoBox = new InstancesInfoBox("transaction");

		setLayout(new BorderLayout());
		Box searchBox = new Box(BoxLayout.X_AXIS);
		searchBox.add(Box.createHorizontalGlue());
		searchBox.add(_searchEditor);
		searchBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

		Box northBox = new Box(BoxLayout.X_AXIS);
		northBox.add(refreshPanel);
		northBox.add(searchBox);
		topPanel.add(northBox, BorderLayout.NORTH);

		topPanel.add(tableScrollPane,BorderLayout.CENTER);
		topPanel.add(_infoBox, BorderLayout.SOUTH);

        // Upper part holds the controls, the table and the count box; lower part holds the locked
        // objects. A divider location of 0.6 is requested.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, _lockedObjectsViewPanel);
        splitPane.setDividerLocation(0.6);
		
		add(splitPane, BorderLayout.CENTER);
		addSelectionListenerToTable();
    }

    // Each settled, non-empty selection looks up the wrapper at the selected row and loads that
    // transaction's locked objects. When the selection becomes empty, the lower pane keeps what it
    // shows.
    private void addSelectionListenerToTable() {
        ListSelectionModel tableRowSelModel = _transactionsTable.getSelectionModel();
        tableRowSelModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                // Avoid hundreds similar unnecessary events.
                if (e.getValueIsAdjusting())
                    return;

                if (!lsm.isSelectionEmpty()) {
                    int selRow = lsm.getMinSelectionIndex();

                    TransactionInfo selectedTransactionInfo = ((TransactionWrapper)_transactionsTableModel.getWrapperAt(selRow)).getTransactionInfo();
                    updateLockedObjectsView(selectedTransactionInfo);
                }
            }
        });
    }

    // Returns the number of locked objects fetched. It returns -1 when the info is null or the
    // remote call throws RemoteException. handleCurrentTransactionsList compares this count with
    // the count cached in the info, and any difference, -1 included, makes it replace the kept
    // wrapper.
    protected int updateLockedObjectsView(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                // The wait cursor is set before the remote call and reset in the finally block, so
                // it returns to default however the block ends.
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                List<UnderTxnLockedObject> lockedObjectList = retrieveLockedObjects(transactionInfo);
                _lockedObjectsViewPanel.displayLockedObjects(curSpaceProxy, lockedObjectList, transactionInfo);

                return lockedObjectList.size();
            }
            catch (RemoteException exc) {
                _logger.log(Level.SEVERE, exc.toString(), exc);
            } finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        return -1;
    }

    // Overridable source of locked objects. It needs spaceAdmin to have been set by setSpace.
    protected List<UnderTxnLockedObject> retrieveLockedObjects(TransactionInfo transactionInfo) throws RemoteException {
        return spaceAdmin.getLockedObjects(transactionInfo.getTrasaction());
    }


    // Row object for one TransactionInfo. The transaction id is copied at construction; sorting
    // uses it, and so does the check against the locked objects panel's selected id. Equality
    // depends on the enclosing panel and on TransactionInfo.equals, so wrappers built from
    // separate fetches match when their infos are equal. handleCurrentTransactionsList and
    // filterList depend on this through indexOf, contains and getWrapperIndex.
    class TransactionWrapper extends BasicWrapper {
        private final TransactionInfo _transactionInfo;
        private Object _txnId;

        public TransactionWrapper(TransactionInfo transactionInfo) {
            _transactionInfo = transactionInfo;
            _txnId = _transactionInfo.getTxnId();
        }

        public TransactionInfo getTransactionInfo() {
            return _transactionInfo;
        }

        public Object getTxnId() {
            return _txnId;
        }

		@Override
		public int hashCode() {
            // Uses the usual 31-multiplier combination of the outer panel's hash and the info's
            // hash (0 for a null info). These are the same two values that equals compares.
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime
					* result
					+ ((_transactionInfo == null) ? 0 : _transactionInfo.hashCode());
            return result;
        }

		@Override
		public boolean equals(Object obj) {
            if (this == obj)
				return true;
            if (obj == null)
				return false;
            if (getClass() != obj.getClass())
				return false;
            TransactionWrapper other = (TransactionWrapper) obj;
            // Wrappers that belong to different panels never compare equal, even when their infos
            // are equal.
            if (!getOuterType().equals(other.getOuterType()))
				return false;
            if (_transactionInfo == null) {
                if (other._transactionInfo != null)
					return false;
            } else if (!_transactionInfo.equals(other._transactionInfo))
				return false;
            return true;
        }

		/**
		 * Reports whether two wrappers show the same runtime values: lease, locked object count
		 * and transaction id must all match. The argument is cast to TransactionWrapper with no
		 * check.
		 */
		@Override
		public boolean compareRuntimeDetails(BasicWrapper wrapper) {
			TransactionWrapper transactionWrapper = (TransactionWrapper) wrapper;

			return _transactionInfo.getLease() == transactionWrapper.getTransactionInfo().getLease()
				&& _transactionInfo.getNumberOfLockedObjects() == transactionWrapper.getTransactionInfo().getNumberOfLockedObjects()
				&& _transactionInfo.getTxnId().equals(transactionWrapper.getTransactionInfo().getTxnId());
		}

        /**
         * Gives equals and hashCode access to the enclosing panel instance.
         */
        private SpaceTransactionsPanel getOuterType() {
            return SpaceTransactionsPanel.this;
        }
    }

    // Keeps two collections. _transactionWrappersList holds the full set from the last fetch. The
    // rows inherited from BasicSortableTableModel hold the displayed subset that passes the
    // search. refresh rebuilds the full set, filterList syncs the displayed rows with it, and
    // getCellValue and compareWrappers format and order those rows.
    protected class TransactionsTableModel extends BasicSortableTableModel implements ISearchComponent, IRefreshable {
        // Column names
        protected final String CN_TRANSACTION_ID = "ID";
        protected final String CN_TRANSACTION_TYPE = "Type";
        protected final String CN_TRANSACTION_STATUS = "Status";
        protected final String CN_TRANSACTION_START_TIME = "Start Time";
        protected final String CN_TRANSACTION_END_TIME = "End Time";
        protected final String CN_TRANSACTION_LOCKED_OBJECTS = "Locked Objects";

        protected String[] columnNames;

        protected List<TransactionWrapper> _transactionWrappersList = new ArrayList<TransactionWrapper>();
        protected DateFormat df;

        /**
         * When false, refresh skips fetching and merging.
         */
        protected boolean _isInvokeRefresh = true;
        /**
         * An empty search text means every kept wrapper is shown.
         */
        protected String _searchedText = "";

        public TransactionsTableModel() {
            // Medium date and medium time in the default locale, used for the start and end time
            // cells.
            df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            initColumnNames();
        }

        protected void initColumnNames() {
            // The size is 6, enough for the highest column index, 5.
            columnNames = new String[6];
            columnNames[CI_TRANSACTION_ID] = CN_TRANSACTION_ID;
            columnNames[CI_TRANSACTION_TYPE] = CN_TRANSACTION_TYPE;
            columnNames[CI_TRANSACTION_STATUS] = CN_TRANSACTION_STATUS;
            columnNames[CI_TRANSACTION_START_TIME] = CN_TRANSACTION_START_TIME;
            columnNames[CI_TRANSACTION_END_TIME] = CN_TRANSACTION_END_TIME;
            columnNames[CI_NUMBER_OF_LOCKED_OBJECTS] = CN_TRANSACTION_LOCKED_OBJECTS;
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
         * Takes the class from the value in row 0 of the column. getCellValue returns a String for
         * every column, so a non-null value gives String; a null value gives null.
         */
        public Class getColumnClass(int columnIndex) {
            Object obj = getValueAt(0, columnIndex);
            if (obj != null) {
                return obj.getClass();
            }

            return null;
        }

        public void setInvokeRefresh(boolean invokeRefresh) {
            _isInvokeRefresh = invokeRefresh;
        }

        /**
         * The selected wrapper is remembered before the fetch so the same transaction can be
         * reselected after rows move. A failed fetch is logged, stops the refresh panel's status
         * run and is treated as an empty array. That empty array removes every row and clears the
         * lower pane. The count box is updated on every call, even when fetching is skipped.
         */
        public void refresh() {
            if (_isInvokeRefresh && spaceAdmin != null) {
                int selRow = _transactionsTable.getSelectedRow();
                TransactionWrapper selTransactionWrapper = null;
                if (selRow >= 0)
                    selTransactionWrapper = (TransactionWrapper)_transactionsTableModel.getWrapperAt(selRow);

                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, "@@@ Refresh Space Transactions Table. ");

                TransactionInfo[] transactionInfoArray = null;
                try {
                    // Requests type 0 and status 1, which getTransactionTypeName and
                    // getTransactionStatusName name All and Active.
                    transactionInfoArray = spaceAdmin.getTransactionsInfo(0 /*All*/, 1 /*Active*/);
                } catch (RemoteException e) {
                    // A RemoteException is logged at FINE; any other exception is logged at
                    // SEVERE.
                    _logger.log(Level.FINE, e.toString(), e);
                    refreshPanel.stopStatusRuntime();
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                    refreshPanel.stopStatusRuntime();
                }

                if (transactionInfoArray == null)
                    transactionInfoArray = new TransactionInfo[0];

                List<TransactionWrapper> newTransactionInfoList = new ArrayList<TransactionWrapper>(transactionInfoArray.length);
                for (TransactionInfo newTransactionInfo : transactionInfoArray)
                    newTransactionInfoList.add(new TransactionWrapper(newTransactionInfo));

                handleCurrentTransactionsList(newTransactionInfoList, selTransactionWrapper);
            }

            _infoBox.setCount(_transactionsTableModel.getRowCount());
        }

        /**
         * Merges a fresh fetch into the kept list in place. Example: kept [A,B] and fetched
         * [B2,C], with B2 equal to B. The first loop replaces B with B2 and sets the updated flag,
         * then removes A; if the lower pane showed A, it is cleared. The second loop appends C,
         * giving [B2,C].
         */
        protected void handleCurrentTransactionsList(List<TransactionWrapper> newTransactionWrapperList, TransactionWrapper selTransactionWrapper) {
            int curListSize = _transactionWrappersList.size();
            boolean isTableModelChanged = false;
            // Set when existing transactions get fresh info, so the table is refreshed even if none was removed/added
            boolean isTableModelUpdated = false;
            // Runs backward, so removing an entry does not shift the indexes still to be visited.
            for (int listIndex = curListSize - 1; listIndex >= 0; listIndex--) {

                TransactionWrapper transactionWrapper = _transactionWrappersList.get(listIndex);
                if (newTransactionWrapperList.indexOf(transactionWrapper) < 0) { // If this transaction is no longer active, then remove it from the transaction list.
                    Object removedTransactionID = transactionWrapper.getTxnId();
                    _transactionWrappersList.remove(transactionWrapper);

                    // Clears the lower pane only when it shows the removed transaction; a view of
                    // another transaction stays.
                    if (_lockedObjectsViewPanel.getSelectedTransactionID() != null
                        && _lockedObjectsViewPanel.getSelectedTransactionID().equals(removedTransactionID)) {
                        _lockedObjectsViewPanel.clear();
                    }

                    isTableModelChanged = true;
                } else {
                	TransactionWrapper updateTransactionWrapper = newTransactionWrapperList.get(newTransactionWrapperList.indexOf(transactionWrapper));
                	// Replaces the kept entry with the fresh wrapper so new lease and count values
                	// reach the table.
                	_transactionWrappersList.set(listIndex, updateTransactionWrapper);
                	isTableModelUpdated = true;
                }
            }

            int listSize = newTransactionWrapperList.size();
            // Because this loop also runs backward, newly seen transactions are appended in
            // reverse fetch order: fetched [C,D] both new gives ...,D,C.
            for (int listIndex = listSize - 1; listIndex >= 0; listIndex--) {
                TransactionWrapper newTransactionWrapper = newTransactionWrapperList.get(listIndex);

                if (!_transactionWrappersList.contains(newTransactionWrapper)) {
                    _transactionWrappersList.add(newTransactionWrapper);
                    isTableModelChanged = true;
                }
            }

            // Refresh the locked objects of the selected transaction
            if(selTransactionWrapper != null) {
                // Reloads the selected transaction's locked objects. If the fetched count differs
                // from the cached count, and the selected wrapper still matches a kept entry, that
                // entry is swapped for a copy that carries the fetched count.
                TransactionInfo selTransactionInfo = selTransactionWrapper.getTransactionInfo();

                int curLockedObjectAmount = updateLockedObjectsView(selTransactionInfo);
                if (curLockedObjectAmount != selTransactionInfo.getNumberOfLockedObjects())  {
                    int index = _transactionWrappersList.indexOf(selTransactionWrapper);
                    if (index >= 0) {
                        TransactionInfo transactionInfo = createTransactionInfo(selTransactionInfo, curLockedObjectAmount);
                        TransactionWrapper transactionWrapper = new TransactionWrapper(transactionInfo);
                        _transactionWrappersList.set(index, transactionWrapper);
                    }
                }
            }
            // Refilter only when something changed
            if(isTableModelChanged || isTableModelUpdated) {
                // The updated flag makes filterList overwrite rows already shown with their fresh
                // wrappers, instead of only adding or removing rows.
                filterList(isTableModelUpdated);
            }
            // Reselects the prior transaction by wrapper equality, since its row index may have
            // moved.
            selectWrapper(selTransactionWrapper);
            // With no active transactions left, the lower pane is cleared whatever was selected.
            if (listSize == 0)
                _lockedObjectsViewPanel.clear();
        }

        /**
         * Copies every field of the given info except the locked object count, which is replaced
         * by numberOfLockedObjects.
         */
        protected TransactionInfo createTransactionInfo(TransactionInfo transactionInfo, int numberOfLockedObjects) {

			return new TransactionInfo(transactionInfo.getType(),
					transactionInfo.getStatus(), transactionInfo.getTrasaction(),
					transactionInfo.getLease(), transactionInfo.getStartTime(),
					numberOfLockedObjects);
        }

        /**
         * Stores the text and refilters without fetching; rows already shown are not overwritten.
         */
        public void search(final String searchedText) {
            _searchedText = searchedText;
            filterList(false);
        }

        /**
         * Synchronized on the model, so two callers cannot run it at once. With empty text it adds
         * missing kept wrappers and overwrites shown ones when updated. It then removes, from the
         * end backward, rows whose wrapper is no longer kept. With search text it first removes
         * rows that fail the match or are no longer kept, then adds matching kept wrappers and
         * fires an insert event for each. The selection read at the start is restored at the end.
         */
        private synchronized void filterList(boolean isTableModelUpdated) {
            int selRow = _transactionsTable.getSelectedRow();
            TransactionWrapper selTransactionWrapper = null;
            if (selRow >= 0)
                selTransactionWrapper = (TransactionWrapper)getWrapperAt(selRow);

            if (_searchedText.length() == 0) {
                for (final TransactionWrapper transactionWrapper : _transactionWrappersList)
                    if (!containsWrapper(transactionWrapper)) {
                        addWrapper(transactionWrapper);
                    } else if(isTableModelUpdated) {
                    	int index = getWrapperIndex(transactionWrapper);
                        setWrapperAt(transactionWrapper, index);
                    }

                int filteredListSize = getRowCount();
                // Runs backward so that removing a row leaves the lower indexes still to be
                // checked unchanged.
                for (int index = filteredListSize - 1; index >= 0; index--)
                    if (!_transactionWrappersList.contains(getWrapperAt(index)))
                        removeWrapperAt(index);
            } else {
                int filteredListSize = getRowCount();
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    TransactionWrapper transactionWrapper = (TransactionWrapper)getWrapperAt(index);
                    if (!(isDisplayTransaction(transactionWrapper.getTransactionInfo())
                            && _transactionWrappersList.contains(transactionWrapper))) {
                        removeWrapper(transactionWrapper);
                    }
                }

                // Holds the kept list's lock while iterating over it.
                synchronized(_transactionWrappersList) {
                    for (final TransactionWrapper transactionWrapper : _transactionWrappersList) {
                        if (isDisplayTransaction(transactionWrapper.getTransactionInfo())) {
                            if (!containsWrapper(transactionWrapper)) {
                                addWrapper(transactionWrapper);
                                int index = getWrapperIndex(transactionWrapper);
                                fireTableRowsInserted(index, index);
                            } else if (isTableModelUpdated) {
                            	int index = getWrapperIndex(transactionWrapper);
                            	setWrapperAt(transactionWrapper, index);
                            }
                        }
                    }
                }
            }

            if (selTransactionWrapper != null)
                selectWrapper(selTransactionWrapper);
        }

        /**
         * Finds the wrapper's current row by equality and selects it. Scrolling is queued with
         * invokeLater, so it runs after the current event finishes. A wrapper that is not
         * displayed leaves the selection unchanged.
         */
        private void selectWrapper(TransactionWrapper selTransactionWrapper) {
            if (selTransactionWrapper != null) {
                final int selIndex = _transactionsTableModel.getWrapperIndex(selTransactionWrapper);
                if (selIndex >= 0) {
                    _transactionsTable.setRowSelectionInterval(selIndex, selIndex);
                    SwingUtilities.invokeLater(new Runnable() { // Scroll selected row to visible rectangle
                        public void run() {
                            _transactionsTable.scrollRectToVisible(_transactionsTable.getCellRect(selIndex, -1, true));
                        }
                    });
                }
            }
        }

        /**
         * Case-insensitive match with a different rule per field: the type name may contain the
         * text anywhere, while the status name and the id must start with it. Example: id 1234
         * matches the text 12 but not 34.
         */
        protected boolean isDisplayTransaction(TransactionInfo transactionInfo) {
            return (SpaceMonitorTransactionsPanel.getTransactionTypeName(transactionInfo.getType()).toUpperCase().contains(_searchedText.toUpperCase())
                    || SpaceMonitorTransactionsPanel.getTransactionStatusName(transactionInfo.getStatus()).toUpperCase().startsWith(_searchedText.toUpperCase())
                    || String.valueOf((Object) transactionInfo.getTxnId()).toUpperCase().startsWith(_searchedText.toUpperCase()));
        }

		/**
		 * Running state comes from the refresh panel's stop flag.
		 */
		public boolean isRunning() {
			return !refreshPanel.isStop();
		}

		public void start() {
		}

		public void stop() {
		}

		/**
		 * Every column yields a String. End Time is not stored: each call computes the current
		 * time plus the lease. For example, a lease of 60000 read at 10:00:00 shows 10:01:00, and
		 * a negative lease shows " - ".
		 */
		@Override
		public Object getCellValue(BasicWrapper basicWrapper, int column) {
			final TransactionInfo transactionInfo = ((TransactionWrapper)basicWrapper).getTransactionInfo();
			switch (column) {
			case CI_TRANSACTION_ID:
				return String.valueOf((Object) transactionInfo.getTxnId());

			case CI_TRANSACTION_TYPE:
				return getTransactionTypeName(transactionInfo.getType());

			case CI_TRANSACTION_STATUS:
				return getTransactionStatusName(transactionInfo.getStatus());

			case CI_TRANSACTION_START_TIME:
				return df.format(new Date(transactionInfo.getStartTime()));

			case CI_TRANSACTION_END_TIME:
				final long lease = transactionInfo.getLease();
				if (lease < 0)
					return " - ";
				else
					return df.format(new Date(System.currentTimeMillis() + lease));

			case CI_NUMBER_OF_LOCKED_OBJECTS:
				return String.valueOf(transactionInfo.getNumberOfLockedObjects());

			default:
				return "";
			}
		}

		/**
		 * Orders rows by the chosen column. Descending swaps the operands rather than negating the
		 * result. Ids are compared only when both are Comparable; otherwise they fall through,
		 * like the Locked Objects column, to the locked object count comparison at the end.
		 * Unknown columns compare equal.
		 */
		@Override
		protected int compareWrappers(BasicWrapper wrapper1,
				BasicWrapper wrapper2, int colIndex, boolean ascending) {
			TransactionWrapper transactionWrapper1 = (TransactionWrapper)wrapper1;
			TransactionWrapper transactionWrapper2 = (TransactionWrapper)wrapper2;
			switch (colIndex) {
				case CI_TRANSACTION_ID: {
					Object txnId1 = transactionWrapper1.getTxnId();
					Object txnId2 = transactionWrapper2.getTxnId();
					if (txnId1 instanceof Comparable && txnId2 instanceof Comparable) {
						if (ascending)
							return ((Comparable)txnId1).compareTo(txnId2);
						else
							return ((Comparable)txnId2).compareTo(txnId1);
					}
					// Non-comparable ids are ordered by the number of locked objects
					break;
				}
				case CI_TRANSACTION_TYPE: {
					int type1 = transactionWrapper1.getTransactionInfo().getType();
					int type2 = transactionWrapper2.getTransactionInfo().getType();
					if (ascending)
						return type1 < type2 ? -1 : (type1 == type2 ? 0 : 1);
					else
						return type2 < type1 ? -1 : (type2 == type1 ? 0 : 1);
				}
				case CI_TRANSACTION_STATUS: {
					int status1 = transactionWrapper1.getTransactionInfo().getStatus();
					int status2 = transactionWrapper2.getTransactionInfo().getStatus();
					if (ascending)
						return status1 < status2 ? -1 : (status1 == status2 ? 0 : 1);
					else
						return status2 < status1 ? -1 : (status2 == status1 ? 0 : 1);
				}
				case CI_TRANSACTION_START_TIME: {
					long startTime1 = transactionWrapper1.getTransactionInfo().getStartTime();
					long startTime2 = transactionWrapper2.getTransactionInfo().getStartTime();
					if (ascending)
						return startTime1 < startTime2 ? -1 : (startTime1 == startTime2 ? 0 : 1);
					else
						return startTime2 < startTime1 ? -1 : (startTime2 == startTime1 ? 0 : 1);
				}
				case CI_TRANSACTION_END_TIME: {
					// A negative lease becomes -1, so in ascending order such a row sorts before
					// any row whose end time is the clock plus its lease.
					long endTime1 = transactionWrapper1.getTransactionInfo().getLease() < 0 ? -1
							: System.currentTimeMillis() + transactionWrapper1.getTransactionInfo().getLease();
					long endTime2 = transactionWrapper2.getTransactionInfo().getLease() < 0 ? -1
							: System.currentTimeMillis() + transactionWrapper2.getTransactionInfo().getLease();
					if (ascending)
						return endTime1 < endTime2 ? -1 : (endTime1 == endTime2 ? 0 : 1);
					else
						return endTime2 < endTime1 ? -1 : (endTime2 == endTime1 ? 0 : 1);
				}
				case CI_NUMBER_OF_LOCKED_OBJECTS:
					break;
				default:
					return 0;
			}
			int lockedObjects1 = transactionWrapper1.getTransactionInfo().getNumberOfLockedObjects();
			int lockedObjects2 = transactionWrapper2.getTransactionInfo().getNumberOfLockedObjects();
			if (ascending)
				return lockedObjects1 < lockedObjects2 ? -1 : (lockedObjects1 == lockedObjects2 ? 0 : 1);
			else
				return lockedObjects2 < lockedObjects1 ? -1 : (lockedObjects2 == lockedObjects1 ? 0 : 1);
		}
    }

    // Maps type codes to the names shown in the Type column; unknown codes give an empty string.
    public static String getTransactionTypeName(int transactionType) {
        switch (transactionType) {
            case 0: return "All";
            case 1: return "Local";
            case 2: return "Distributed";
            case 3: return "XA";
            default: return "";
        }
    }

    // Maps status codes to the names shown in the Status column; unknown codes give an empty
    // string.
    public static String getTransactionStatusName(int transactionStatus) {
        switch (transactionStatus) {
            case 1: return "Active";
            case 2: return "Voting";
            case 3: return "Prepared";
            case 4: return "Not changed";
            case 5: return "Commited";
            case 6: return "Aborted";
            default: return "";
        }
    }
}

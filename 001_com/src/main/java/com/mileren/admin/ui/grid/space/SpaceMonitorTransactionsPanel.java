/*
 * Shows a space's transactions in a read-only, searchable Swing table inside a titled panel. The
 * inner table model fetches the transaction list from the space admin on each refresh and merges
 * it into a master list. It then derives a filtered list from the master list using the current
 * search text, and the table reads only the filtered list. The panel's setSpace must run first,
 * because refresh fetches nothing until an admin is obtained. Each refresh or search keeps the
 * selected transaction selected and scrolled into view, and fetch failures stop the status runtime
 * of the owning monitoring panel.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpaceMonitorTransactionsPanel extends JPanel {

	protected JTable _transactionsTable;
	protected TransactionsTableModel _transactionsTableModel;

	/**
	 * Holds two lists: transactionInfoList mirrors the last fetch, and filteredTransactionInfoList
	 * holds the entries matching _searchedText in the order they were inserted. Every row index
	 * the table uses refers to the filtered list.
	 */
	protected class TransactionsTableModel extends DefaultTableModel implements IRefreshable, ISearchComponent {

		/**
		 * Header texts; initColumnNames places them at the positions given by the outer CI_
		 * constants, so a new column needs a constant, a name and a case in getCellValue.
		 */
		protected final String		CN_TRANSACTION_ID				= "ID";
		protected final String		CN_TRANSACTION_TYPE				= "Type";
		protected final String		CN_TRANSACTION_STATUS			= "Status";
		protected final String		CN_TRANSACTION_START_TIME		= "Start Time";
		protected final String		CN_TRANSACTION_END_TIME			= "End Time";
		protected final String		CN_TRANSACTION_LOCKED_OBJECTS	= "Locked Objects";

		protected String[]			columnNames;
		protected List<TransactionInfo>			transactionInfoList				= new ArrayList<TransactionInfo>();
		protected List<TransactionInfo>			filteredTransactionInfoList		= new ArrayList<TransactionInfo>();
		protected DateFormat		df;
		/**
		 * When false, refresh skips fetching but still updates the info box count.
		 */
		protected boolean			_isInvokeRefresh				= true;
		/**
		 * Empty means no filter; filterList takes a separate path for that case.
		 */
		private String				_searchedText					= "";

		public TransactionsTableModel() {
			this.df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			initColumnNames();
		}

		protected void initColumnNames() {
			// The array size must match the CI_ constants, which run from 0 to 5.
			columnNames = new String[6];
			columnNames[CI_TRANSACTION_ID] = CN_TRANSACTION_ID;
			columnNames[CI_TRANSACTION_TYPE] = CN_TRANSACTION_TYPE;
			columnNames[CI_TRANSACTION_STATUS] = CN_TRANSACTION_STATUS;
			columnNames[CI_TRANSACTION_START_TIME] = CN_TRANSACTION_START_TIME;
			columnNames[CI_TRANSACTION_END_TIME] = CN_TRANSACTION_END_TIME;
			columnNames[CI_NUMBER_OF_LOCKED_OBJECTS] = CN_TRANSACTION_LOCKED_OBJECTS;
		}

		/**
		 * {@inheritDoc}
		 */
		public Object getValueAt(int row, int column) {
			// Out-of-range rows yield null rather than an exception.
			if (row >= 0 && row < filteredTransactionInfoList.size()) {
				TransactionInfo transactionInfo = (TransactionInfo) filteredTransactionInfoList.get(row);
				if (transactionInfo != null)
					return getCellValue(transactionInfo, column);
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * {@inheritDoc}
		 */
		public Class getColumnClass(int columnIndex) {
			// Reads row 0, so the class is String whenever any row exists, since every
			// getCellValue result is a String, and null when the table is empty.
			Object obj = getValueAt(0, columnIndex);
			if (obj != null)
				return obj.getClass();
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getRowCount() {
			// Counts the filtered rows, not all fetched transactions.
			return filteredTransactionInfoList == null ? 0 : filteredTransactionInfoList.size();
		}

		/**
		 * @return List - list of wrappers in the table.
		 */
		public List<TransactionInfo> getWrappersList() {
			return filteredTransactionInfoList;
		}

		/*
		 * Get TransactionInfo at the specified row index.
		 */
		public TransactionInfo getTransactionInfoAt(int row) {
			// Returns null for a row outside the filtered list, including a negative row when
			// nothing is selected.
			if (filteredTransactionInfoList.size() > row && row >= 0)
				return (TransactionInfo) filteredTransactionInfoList.get(row);
			return null;
		}

		public int getTransactionInfoIndex(TransactionInfo transactionInfo) {
			// Matches by equals, so a freshly fetched object equal to an old one finds the old
			// one's row.
			return filteredTransactionInfoList.indexOf(transactionInfo);
		}

		/**
		 * Get cell value according to the column
		 * 
		 * @param transactionInfo
		 *            - {@link TransactionInfo}
		 * @param column
		 *            - column index
		 * @return {@link Object}
		 */
		public Object getCellValue(TransactionInfo transactionInfo, int column) {
			switch (column) {
			case SpaceMonitorTransactionsPanel.CI_TRANSACTION_ID:
				return String.valueOf(transactionInfo.getTxnId());
			case SpaceMonitorTransactionsPanel.CI_TRANSACTION_TYPE:
				return getTransactionTypeName(transactionInfo.getType());
			case SpaceMonitorTransactionsPanel.CI_TRANSACTION_STATUS:
				return getTransactionStatusName(transactionInfo.getStatus());
			case SpaceMonitorTransactionsPanel.CI_TRANSACTION_START_TIME:
				return df.format(new Date(transactionInfo.getStartTime()));
			case SpaceMonitorTransactionsPanel.CI_TRANSACTION_END_TIME:
				// The lease is added to the current time as milliseconds and recomputed each time
				// the cell is read; e.g. a lease of 60000 shows a time one minute after now. A
				// negative lease shows " - ".
				long lease = transactionInfo.getLease();
				if (lease < 0)
					return " - ";
				return df.format(new Date(System.currentTimeMillis() + lease));
			case SpaceMonitorTransactionsPanel.CI_NUMBER_OF_LOCKED_OBJECTS:
				return String.valueOf(transactionInfo.getNumberOfLockedObjects());
			default:
				return "";
			}
		}

		public void setInvokeRefresh(boolean invokeRefresh) {
			_isInvokeRefresh = invokeRefresh;
		}

		public TransactionInfo getWrapperAt(int row) {
			if (row < filteredTransactionInfoList.size())
				return (TransactionInfo) filteredTransactionInfoList.get(row);
			return null;
		}

		// IRefreshable
		public void refresh() {
			// Nothing is fetched until setSpace has obtained an admin.
			if (_isInvokeRefresh && spaceAdmin != null) {
				// Refresh or filtering should remember the
				// selection, and the location of the selection view.
				boolean isTableModelUpdated = false;
				boolean isTableModelChanged = false;

				// The selection is captured before the lists change, so the same transaction can
				// be found again by equality afterwards.
				int selRow = SpaceMonitorTransactionsPanel.this._transactionsTable.getSelectedRow();
				TransactionInfo selTransactionWrapper = null;
				if (selRow >= 0)
					selTransactionWrapper = SpaceMonitorTransactionsPanel.this._transactionsTableModel.getTransactionInfoAt(selRow);

				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "@@@ Refresh Space Transactions Table. ");

				TransactionInfo[] transactionInfoArray = null;
				try {
					// On any failure the array stays null, the error is logged and the monitoring
					// panel's status runtime is stopped. The null is then treated as an empty
					// result, which clears the table.
					transactionInfoArray = SpaceMonitorTransactionsPanel.this.spaceAdmin.getTransactionsInfo(0, 1);
				} catch (RemoteException e) {
					_logger.log(Level.FINE, e.toString(), e);
					SpaceMonitorTransactionsPanel.this._spaceMonitoringPanel.stopStatusRuntime();
				} catch (Exception e1) {
					_logger.log(Level.SEVERE, e1.toString(), e1);
					SpaceMonitorTransactionsPanel.this._spaceMonitoringPanel.stopStatusRuntime();
				}
				if (transactionInfoArray == null)
					transactionInfoArray = new TransactionInfo[0];
				List<TransactionInfo> newTransactionInfoList = new ArrayList<TransactionInfo>(transactionInfoArray.length);
				for (TransactionInfo newTransactionInfo : transactionInfoArray) {
					newTransactionInfoList.add(newTransactionInfo);
				}

				// Walks backwards so that removing an entry does not shift the entries still to be
				// visited. Entries absent from the fetch are dropped, and entries still present
				// are replaced in place by the fetched object found through equals. E.g. current
				// [A,B,C] and fetch [B,C,D] leave [B,C] after this loop.
				int curListSize = this.transactionInfoList.size();
				for (int listIndex = curListSize - 1; listIndex >= 0; --listIndex) {
					TransactionInfo transactionInfo = (TransactionInfo) transactionInfoList.get(listIndex);
					if (newTransactionInfoList.indexOf(transactionInfo) < 0) {
						transactionInfoList.remove(transactionInfo);
						isTableModelChanged = true;
					} else {
						TransactionInfo updateTransactionInfo = (TransactionInfo) newTransactionInfoList.get(newTransactionInfoList.indexOf(transactionInfo));
						transactionInfoList.set(listIndex, updateTransactionInfo);
						isTableModelUpdated = true;
					}
				}
				int listSize = newTransactionInfoList.size();
				// Appends fetched entries not yet known; continuing the example, D is added to
				// give [B,C,D], and both change flags end up set.
				for (int listIndex = listSize - 1; listIndex >= 0; --listIndex) {
					TransactionInfo newTransactionInfo = newTransactionInfoList.get(listIndex);
					if (!transactionInfoList.contains(newTransactionInfo)) {
						transactionInfoList.add(newTransactionInfo);
						isTableModelChanged = true;
					}
				}

				// The filtered list is rebuilt when membership changed or entries were refreshed.
				// isTableModelUpdated also makes it swap surviving rows for the fresh objects.
				if (isTableModelChanged || isTableModelUpdated)
					filterList(isTableModelUpdated);

				// Selects again after filterList, which also restores the selection it captured
				// itself.
				selectWrapper(selTransactionWrapper);

			}

			// Runs even when the refresh was skipped and counts the master list, so under a search
			// it can exceed the rows shown.
			_infoBox.setCount(transactionInfoList.size());
		}
		
		

		/**
		 * Looks the transaction up in the filtered list by equality; if it is no longer there, the
		 * selection is left as the table has it.
		 */
		private void selectWrapper(TransactionInfo selTransactionWrapper) {
			if (selTransactionWrapper == null) return;
			int selIndex = SpaceMonitorTransactionsPanel.this._transactionsTableModel.getTransactionInfoIndex(selTransactionWrapper);
			if (selIndex >= 0) {
				SpaceMonitorTransactionsPanel.this._transactionsTable.setRowSelectionInterval(
						selIndex, selIndex);
				// Scrolling is queued on the event thread so it runs after the current event
				// completes, once the row changes have been applied.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						SpaceMonitorTransactionsPanel.this._transactionsTable
								.scrollRectToVisible(SpaceMonitorTransactionsPanel.this._transactionsTable
										.getCellRect(selIndex, -1, true));
					}
				});
			}
		}

		/**
		 * @return return true if the refresh mechanism is running
		 */

		public boolean isRunning() {
			return false;
		}

		public void start() {
		}

		public void stop() {
		}

		public void search(String searchedText) {
			// Filtering with false only adds or removes rows; rows already shown keep their
			// objects.
			this._searchedText = searchedText;
			filterList(false);
		}

		/**
		 * Filter List according to search text.
		 */
		private synchronized void filterList(boolean isTableModelUpdated) {

			// The selected row is read here because the row events fired below can change the
			// table's selection.
			int selRow = SpaceMonitorTransactionsPanel.this._transactionsTable.getSelectedRow();
			TransactionInfo selTransactionInfo = null;
			if (selRow >= 0)
				selTransactionInfo = getWrapperAt(selRow);

			// Without search text the filtered list follows the master list. Missing entries are
			// appended with an insert event, and present ones are swapped for the fresh object
			// with an update event when isTableModelUpdated is set. Entries gone from the master
			// list are then removed from the end backwards with delete events.
			if (_searchedText.length() == 0) {
				for (TransactionInfo transactionInfo : transactionInfoList) {
					if (!this.filteredTransactionInfoList.contains(transactionInfo)) {
						this.filteredTransactionInfoList.add(transactionInfo);
						int index = this.filteredTransactionInfoList.indexOf(transactionInfo);
						fireTableRowsInserted(index, index);

					} else if (isTableModelUpdated) {
						int index = this.filteredTransactionInfoList.indexOf(transactionInfo);
						this.filteredTransactionInfoList.set(index, transactionInfo);
						fireTableRowsUpdated(index, index);
					}
				}

				int filteredListSize = this.filteredTransactionInfoList.size();
				for (int index = filteredListSize - 1; index >= 0; --index) {
					if (transactionInfoList.contains(filteredTransactionInfoList.get(index)) == false) {
						this.filteredTransactionInfoList.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}

			} else {
				// With search text, non-matching or vanished rows are deleted first, walking
				// backwards so the index in each delete event is still valid. Matching master
				// entries not yet shown are then appended.
				int filteredListSize = this.filteredTransactionInfoList.size();
				for (int index = filteredListSize - 1; index >= 0; --index) {
					TransactionInfo transactionInfo = filteredTransactionInfoList.get(index);
					if (!isDisplayTransaction(transactionInfo) || !transactionInfoList.contains(transactionInfo)) {
						this.filteredTransactionInfoList.remove(transactionInfo);
						fireTableRowsDeleted(index, index);
					}
				}

				synchronized (this.transactionInfoList) {
					for (TransactionInfo transactionInfo : transactionInfoList) {
						if (isDisplayTransaction(transactionInfo)) {
							if (!this.filteredTransactionInfoList.contains(transactionInfo)) {
								this.filteredTransactionInfoList.add(transactionInfo);
								int index = this.filteredTransactionInfoList.indexOf(transactionInfo);
								fireTableRowsInserted(index, index);

							} else if (isTableModelUpdated) {
								int index = this.filteredTransactionInfoList.indexOf(transactionInfo);
								this.filteredTransactionInfoList.set(index, transactionInfo);
								fireTableRowsUpdated(index, index);
							}
						}
					}
				}
			}

			if (selTransactionInfo != null)
				selectWrapper(selTransactionInfo);
		}

		/**
		 * Return true if the transaction should be displayed in the table, i.e. its type name,
		 * status name or ID starts with the searched text (case insensitive).
		 * 
		 * @param transactionInfo
		 *            {@link TransactionInfo}
		 * @return boolean
		 */
		private boolean isDisplayTransaction(TransactionInfo transactionInfo) {
			// Case-insensitive prefix match on the type name, status name or ID; e.g. "ac" matches
			// status "Active", and "12" matches IDs 12 and 123.
			return getTransactionTypeName(transactionInfo.getType()).toUpperCase().startsWith(_searchedText.toUpperCase()) || 
			getTransactionStatusName(transactionInfo.getStatus()).toUpperCase().startsWith(_searchedText.toUpperCase()) ||
			String.valueOf(transactionInfo.getTxnId()).toUpperCase().startsWith(_searchedText.toUpperCase());
		}

	}

	/**
	 * Column positions shared by the model's name array, getCellValue and the width setup in init.
	 */
	private static final int CI_TRANSACTION_ID            = 0;
	private static final int CI_TRANSACTION_TYPE          = 1;
	private static final int CI_TRANSACTION_STATUS        = 2;
	private static final int CI_TRANSACTION_START_TIME    = 3;
	private static final int CI_TRANSACTION_END_TIME      = 4;
	private static final int CI_NUMBER_OF_LOCKED_OBJECTS = 5;

	private IJSpace                  curSpaceProxy;
	/**
	 * Stays null until setSpace obtains it; a failure there keeps the previous value.
	 */
	private IInternalRemoteJSpaceAdmin spaceAdmin;
	protected InstancesInfoBox       _infoBox;
	private MainUI                   _mainUI;
	private SearchEditor _searchEditor;
	protected final static Logger _logger =
		Logger.getLogger("com.mileren.admin.ui.spacebrowser");
	private SpaceMonitoringPanel _spaceMonitoringPanel;

	public SpaceMonitorTransactionsPanel(MainUI mainUI, SpaceMonitoringPanel spaceMonitoringPanel) {
		_mainUI                  = mainUI;
		_spaceMonitoringPanel = spaceMonitoringPanel;
		init();
	}

	public TransactionsTableModel getTransactionsTableModel() {
		return _transactionsTableModel;
	}

	public void setInvokeRefresh(boolean isRefresh) {
		_transactionsTableModel.setInvokeRefresh(isRefresh);
	}

	public void setSpace(IJSpace spaceProxy) {
		curSpaceProxy = spaceProxy;
		try {
			// Security and remote failures are only logged, and refresh runs regardless with
			// whatever admin is held.
			spaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(spaceProxy); 
		} catch (SpaceSecurityException sse) {
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, sse.toString(), sse);
		} catch (RemoteException re) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, re.toString(), re);
		}
		_transactionsTableModel.refresh();
	}

	protected void initTableModel() {

		_transactionsTableModel = new TransactionsTableModel();
	}

	private void init() {
		this.initTableModel();
			// The model must exist before the table and the search editor, which both take it.
			_transactionsTable = new JTable(_transactionsTableModel);
			_searchEditor = new SearchEditor(_transactionsTableModel);

			JPanel panel = new JPanel(new BorderLayout());
			JScrollPane tableScrollPane = new JScrollPane(_transactionsTable);
			TableColumnModel tableColumnModel = _transactionsTable.getColumnModel();
			TableColumn transactionTypeTableColumn = tableColumnModel.getColumn(CI_TRANSACTION_TYPE);
			TableColumn transactionStatusTableColumn = tableColumnModel.getColumn(CI_TRANSACTION_STATUS);
			TableColumn numOfLockedObjectsTableColumn = tableColumnModel.getColumn(CI_NUMBER_OF_LOCKED_OBJECTS);

			transactionTypeTableColumn.setPreferredWidth(100);
			transactionTypeTableColumn.setMaxWidth(100);
			transactionStatusTableColumn.setPreferredWidth(100);
			transactionStatusTableColumn.setMaxWidth(100);
			numOfLockedObjectsTableColumn.setPreferredWidth(120);
			numOfLockedObjectsTableColumn.setMaxWidth(120);

			JTableHeader header = _transactionsTable.getTableHeader();
			header.setReorderingAllowed(false);

			// Set after the widths are configured so the columns are kept instead of being rebuilt
			// from the model.
			_transactionsTable.setAutoCreateColumnsFromModel(false);

			_transactionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			_transactionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			_transactionsTable.setAutoscrolls(true);

			setLayout(new BorderLayout());
			_infoBox = new InstancesInfoBox("transaction");
			Box searchBox = new Box(BoxLayout.X_AXIS);
			searchBox.add(Box.createHorizontalGlue());
			searchBox.add(_searchEditor);
			searchBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
			panel.add(searchBox, BorderLayout.NORTH);
			panel.add(tableScrollPane, BorderLayout.CENTER);
			panel.add(_infoBox, BorderLayout.SOUTH);
			add(panel, BorderLayout.CENTER);

	}
	
	protected List<UnderTxnLockedObject> retrieveLockedObjects(TransactionInfo transactionInfo) throws RemoteException {
			// Asks the admin for the objects locked under the transaction held by the given info;
			// this needs setSpace to have set the admin.
			return spaceAdmin.getLockedObjects(transactionInfo.getTrasaction());
	}

	
	/**
	 * Maps a type code to its display name; unknown codes give an empty string.
	 */
	public static String getTransactionTypeName(int transactionType) {
		switch (transactionType) {
		case 0:    return "All";
		case 1:    return "Local";
		case 2:    return "Jini";        
		case 3:    return "XA";
		}
		
		return "";
	}
	
	/**
	 * Maps a status code to its display name; unknown codes show as an empty string.
	 */
	public static String getTransactionStatusName(int transactionStatus) {
		
		switch (transactionStatus) {
		case 1:    return "Active";
		case 2:    return "Voting";
		case 3:    return "Prepared";
		case 4:    return "Not changed";
		case 5:    return "Commited";
		case 6:    return "Aborted";
		}
		
		return "";
	}
	
}

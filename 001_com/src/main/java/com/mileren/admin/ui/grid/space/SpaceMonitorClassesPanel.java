/*
 * Shows a table of the classes held in one space, with each class's instance and template counts,
 * a search filter, a popup to query a class, and a notice for persistent LRU spaces. setSpace
 * binds the space, resolves its admin, works out whether it is persistent with an LRU cache
 * policy, then clears the table and calls refresh. refresh fetches runtime info on the admin UI
 * thread pool, with at most one fetch in flight, and hands the result to updateRuntimeTable on the
 * Swing event thread. updateRuntimeTable reconciles rows by class name. The inner model keeps a
 * full list and a filtered list of wrappers, and filterList brings the shown rows back in line
 * with the search text.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

/**
 * <p>
 * Table of runtime info
 */
public class SpaceMonitorClassesPanel extends JPanel implements IRefreshable {
    /**
     * Last runtime info fetched by the refresh task. It is written on a pool thread.
     */
    private SpaceRuntimeInfo runtime;
    private Border border1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    protected MainUI _mainUI;
    /**
     * Resolved in setSpace. It stays null when the lookup fails or yields nothing, and refresh
     * fetches through it.
     */
    private IInternalRemoteJSpaceAdmin _spaceAdmin;
    private IJSpace _spaceProxy;

    private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";
    private JPanel tablePanel;
    static int clickCount = 0;
    protected IndicationBox _indicationBox;
    /**
     * Column header names loaded from resources. Their count sets the model's column count, and
     * indexes 0 to 2 line up with the CI_ constants.
     */
    private String[] resColumn = JSpaceUIUtils.getResources(DIALOG_RUNTIME_COLUMN);
    protected JTable table;
    protected RuntimeTableModel model;
    protected InstancesInfoBox _infoBox;
    /**
     * True only when setSpace finds a persistent space with cache policy "0". In that case refresh
     * shows the notice instead of fetching, unless the main UI allows retrieval.
     */
    private boolean _isPersistentLRUSpace = false;
    private SpaceMonitoringPanel _spaceMonitoringPanel;
    /**
     * Column indexes shared by getCellValue and updateRuntimeTable. They are constant expressions,
     * so the switch can use them as case labels.
     */
    protected final int CI_CLASS_NAME = 0;
    protected final int CI_INSTANCES_COUNT = 1;
    protected final int CI_TEMPLATES_COUNT = 2;
    private ServiceID _spaceID;
    private JPopupMenu rightMenu;
    private JMenuItem queryMenu;
    private IConnectionProvider _connectionProvider;

    protected static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    /**
     * Handle of the current fetch. refresh submits a new one only when this is null or done.
     */
    protected volatile Future<?> refreshThreadTask;

    /**
     * Backed by two lists of wrappers rather than the default data vector. runtimeInfoList holds
     * every class seen, and filteredRuntimeInfoList holds the rows shown, in display order. Every
     * row index in this model refers to the filtered list.
     */
    class RuntimeTableModel extends DefaultTableModel implements ISearchComponent {
        protected List<RuntimeInfoWrapper> runtimeInfoList = Collections.synchronizedList(new ArrayList<RuntimeInfoWrapper>());
        protected List<RuntimeInfoWrapper> filteredRuntimeInfoList = Collections.synchronizedList(new ArrayList<RuntimeInfoWrapper>());
        private String _searchedText = "";

        /**
         * Takes the row count before emptying both lists, so the deletion event covers rows 0 to
         * size-1. With no rows no event fires, since the range would be 0 to -1.
         */
        public void clear() {
            int listSize = filteredRuntimeInfoList.size();
            filteredRuntimeInfoList.clear();
            runtimeInfoList.clear();
            if (listSize > 0)
                fireTableRowsDeleted(0, listSize - 1);
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public int getColumnCount() {
            return resColumn.length;
        }

        public String getColumnName(int column) {
            return resColumn[column];
        }

        /**
         * Takes the column type from the value in row 0, so with no rows it returns null.
         */
        public Class getColumnClass(int columnIndex) {
            Object obj = getValueAt(0, columnIndex);
            if (obj != null)
                return obj.getClass();
            else
                return null;
        }

        /**
         * A row at or past the end of the filtered list gives null rather than an exception.
         */
        public Object getValueAt(int row, int column) {
            RuntimeInfoWrapper runtimeInfoWrapper = getWrapperAt(row);
            if (runtimeInfoWrapper != null)
                return getCellValue(runtimeInfoWrapper, column);
            else
                return null;
        }

        public int getRowCount() {
            return filteredRuntimeInfoList == null ? 0 : filteredRuntimeInfoList.size();
        }

        /**
         * Any column outside the three indexes gives an empty string.
         */
        public Object getCellValue(RuntimeInfoWrapper runtimeInfoWrapper, int column) {
            switch (column) {
                case CI_CLASS_NAME:
                    return runtimeInfoWrapper.getClassName();
                case CI_INSTANCES_COUNT:
                    return runtimeInfoWrapper.getInstancesCount();
                case CI_TEMPLATES_COUNT:
                    return runtimeInfoWrapper.getTemplatesCount();
                default:
                    return "";
            }
        }

        public RuntimeInfoWrapper getWrapperAt(int row) {
            if (row < filteredRuntimeInfoList.size())
                return filteredRuntimeInfoList.get(row);
            else
                return null;
        }

        public int getWrapperIndex(RuntimeInfoWrapper runtimeInfoWrapper) {
            return filteredRuntimeInfoList.indexOf(runtimeInfoWrapper);
        }

        /**
         * Appends to both lists and reports the new last row. For example, with two rows shown the
         * wrapper lands at index 2, and rows 2 to 2 are announced as inserted.
         */
        public void addRuntimeInfoWrapper(RuntimeInfoWrapper runtimeInfoWrapper) {
            filteredRuntimeInfoList.add(runtimeInfoWrapper);
            runtimeInfoList.add(runtimeInfoWrapper);
            fireTableRowsInserted(filteredRuntimeInfoList.size() - 1,
                    filteredRuntimeInfoList.size() - 1);
        }

        public void removeRow(int rowNum) {
            // Removes by position from the shown list, then by class-name equality from the full
            // list, so the class is dropped entirely rather than hidden.
            RuntimeInfoWrapper removedRuntimeInfoWrapper = filteredRuntimeInfoList.remove(rowNum);
            runtimeInfoList.remove(removedRuntimeInfoWrapper);
            // rows live in the wrapper lists, not in the default data vector
            fireTableRowsDeleted(rowNum, rowNum);
        }

        @Override
        public void search(String searchedText) {
            // Stores the text and filters at once. Empty text shows every held class again.
            _searchedText = searchedText;
            filterList();
        }

        private void filterList() {
            // Remembers the selected wrapper before rows move, so it can be reselected at its new
            // index afterwards.
            int selRow = table.getSelectedRow();
            RuntimeInfoWrapper selRuntimeInfoWrapper = null;
            if (selRow >= 0)
                selRuntimeInfoWrapper = getWrapperAt(selRow);

            // With empty search text, wrappers missing from the shown list are appended at its end
            // in full-list order. Shown rows no longer in the full list are then dropped.
            if (_searchedText.length() == 0) {
                for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                    if (!filteredRuntimeInfoList.contains(runtimeInfoWrapper)) {
                        filteredRuntimeInfoList.add(runtimeInfoWrapper);
                        int index = filteredRuntimeInfoList.indexOf(runtimeInfoWrapper);
                        fireTableRowsInserted(index, index);
                    }
                }

                int filteredListSize = filteredRuntimeInfoList.size();
                // Walks backward so each removal shifts no index still to be visited. Each
                // deletion event then names the row's index at that moment.
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    if (!runtimeInfoList.contains(filteredRuntimeInfoList.get(index))) {
                        filteredRuntimeInfoList.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
            } else {
                int filteredListSize = filteredRuntimeInfoList.size();
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    RuntimeInfoWrapper runtimeInfoWrapper = filteredRuntimeInfoList.get(index);
                    // Drops shown rows that no longer match the text or are gone from the full
                    // list, again walking backward.
                    if (!isDisplayRuntimeClassInfo(runtimeInfoWrapper)
                            || !runtimeInfoList.contains(runtimeInfoWrapper)) {
                        filteredRuntimeInfoList.remove(runtimeInfoWrapper);
                        fireTableRowsDeleted(index, index);
                    }
                }

                // Iterating a synchronized list needs its lock held, so a concurrent add cannot
                // break the iteration. Newly matching wrappers are appended at the end, so they
                // return in the order found rather than at their earlier positions.
                synchronized (runtimeInfoList) {
                    for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                        if (isDisplayRuntimeClassInfo(runtimeInfoWrapper) &&
                                !filteredRuntimeInfoList.contains(runtimeInfoWrapper)) {
                            filteredRuntimeInfoList.add(runtimeInfoWrapper);
                            int index = filteredRuntimeInfoList.indexOf(runtimeInfoWrapper);
                            fireTableRowsInserted(index, index);
                        }
                    }
                }
            }

            // If the selected class was filtered out, getWrapperIndex returns -1 and selectWrapper
            // leaves the selection as it is.
            if (selRuntimeInfoWrapper != null)
                selectWrapper(selRuntimeInfoWrapper);
        }

        /**
         * Case-insensitive substring match on the class name. For example, text "ord" matches
         * "com.Order" because "COM.ORDER" contains "ORD" at index 4.
         */
        private boolean isDisplayRuntimeClassInfo(RuntimeInfoWrapper runtimeInfoWrapper) {
            return runtimeInfoWrapper.getClassName().toUpperCase().indexOf(_searchedText.toUpperCase()) >= 0;
        }

        private void selectWrapper(RuntimeInfoWrapper selRuntimeInfoWrapper) {
            if (selRuntimeInfoWrapper != null) {
                final int selIndex = getWrapperIndex(selRuntimeInfoWrapper);
                if (selIndex >= 0) {
                    table.setRowSelectionInterval(selIndex, selIndex);
                    // The scroll is deferred to a later event, so it runs after the table has
                    // handled the row events fired during filtering.
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                @Override
                                public void run() {
                                    table.scrollRectToVisible(table.getCellRect(selIndex, -1, true));
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Builds the table, search box, info box and popup. Columns 1 and 2, the count columns, are
     * capped in width, leaving the class name column the remaining space.
     */
    public SpaceMonitorClassesPanel(MainUI mainUI, TreeWorker treeWorker, SpaceMonitoringPanel spaceMonitoringPanel) {
        _mainUI = mainUI;
        _treeWorker = treeWorker;
        _spaceMonitoringPanel = spaceMonitoringPanel;
        model = new RuntimeTableModel();
        table = new JTable(model);
        tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));

        // The editor is given the model, which implements ISearchComponent. The glue added before
        // it pushes it to the right.
        _searchEditor = new SearchEditor(model);
        Box searchBox = new Box(BoxLayout.X_AXIS);
        searchBox.add(Box.createHorizontalGlue());
        searchBox.add(_searchEditor);

        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(new ColumnSortListener(0));

        TableColumnModel tableColummModel = table.getColumnModel();
        tableColummModel.getColumn(1).setPreferredWidth(100);
        tableColummModel.getColumn(1).setMaxWidth(110);

        tableColummModel.getColumn(2).setPreferredWidth(105);
        tableColummModel.getColumn(2).setMaxWidth(105);

        tableHeader.setReorderingAllowed(false);
        table.setAutoscrolls(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With this off, the table keeps the configured column widths instead of rebuilding
        // columns from the model.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // A double click queries the selected row at once on the event thread. A right
                // click first selects the row under the pointer, and clicks outside any row are
                // ignored because rowAtPoint gives -1.
                if (e.getClickCount() > 1) {
                    queryRow();
                } else if (SwingUtilities.isRightMouseButton(e)) {
                    final int rowPoint = table.rowAtPoint(e.getPoint());
                    if (rowPoint < 0)
                        return;
                    table.setRowSelectionInterval(rowPoint, rowPoint);
                    if (table.getSelectedRow() > -1)
                        rightMenu.show(table, e.getX(), e.getY());
                }
            }
        });

        this.setLayout(borderLayout2);
        _infoBox = new InstancesInfoBox("data type");
        Box bottomBox = new Box(BoxLayout.Y_AXIS);
        bottomBox.add(_infoBox);
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.add(bottomBox, BorderLayout.SOUTH);

        initPopupMenu();

        this.setLayout(new BorderLayout());
        this.add(tablePanel, BorderLayout.CENTER);
        this.add(_infoBox, BorderLayout.SOUTH);

        table.getSelectionModel();

        createIndicationBox();
        Box northRefreshBox = new Box(BoxLayout.Y_AXIS);
        northRefreshBox.add(_indicationBox);
        northRefreshBox.add(searchBox);
        northRefreshBox.add(Box.createVerticalStrut(3));

        // Stays hidden until refresh meets a persistent LRU space whose metrics are not to be
        // retrieved.
        _indicationBox.setVisible(false);

        this.add(northRefreshBox, BorderLayout.NORTH);
    }

    private void initPopupMenu() {
        rightMenu = new JPopupMenu();
        queryMenu = new JMenuItem("Query");
        rightMenu.add(queryMenu);
        // Choosing Query runs queryRow on the admin thread pool rather than on the event thread.
        queryMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                    public void run() {
                        queryRow();
                    }
                });
            }
        });
    }

    protected void createIndicationBox() {
        // Protected, so subclasses can supply a different notice.
        _indicationBox = new IndicationBox("<HTML>Objects of persistent LRU space are not displayed. It can be changed by selecting <B>View > Display Persistent LRU Space Metrics</B> menu item</HTML>", 1);
    }

    public void stopStatusRuntime() {
        _spaceMonitoringPanel.stopStatusRuntime();
    }


    public void clearRuntimeDialog() {
        model.clear();
    }

    /**
     * Builds a query over the selected row's class name and opens it. For example, class
     * "com.Order" gives "select uid,* from com.Order". It then selects the space's Query node and
     * opens the query panel with that text, a connection and the space name. Any exception is
     * shown in a dialog titled Query.
     */
    private void queryRow() {
        try {
            int selRow = table.getSelectedRow();
            // Rechecks the row against the current row count, since a refresh may have removed
            // rows after the selection was made.
            if (selRow >= 0 && selRow < table.getRowCount()) {
                String querysSTR = "select uid,* from " + model.getValueAt(selRow, 0);
                _treeWorker.getTreeServiceNotificationListener().selectSpaceOperationNode(_spaceID, "Query");
                _treeWorker.getTreeServiceNotificationListener().showSpaceQueryPanel(querysSTR, _connectionProvider.getConnection(), _spaceProxy.getName());
            }

        } catch (Exception exc) {
            SpaceBrowser.showException("Query", exc);
            return;
        }
    }

    /**
     * Rebinds the panel to another space. The admin and the LRU flag are reset first, so a failing
     * lookup leaves no values from the previous space.
     */
    public void setSpace(IJSpace space, ServiceID spaceID, IConnectionProvider connectionProvider) {
        _spaceID = spaceID;
        _spaceProxy = space;
        _connectionProvider = connectionProvider;

        _spaceAdmin = null;
        _isPersistentLRUSpace = false;
        try {
            IRemoteJSpaceAdmin spaceAdminLocal = Repository.addSpaceAdminObjectToMap(space);
            _spaceAdmin = (IInternalRemoteJSpaceAdmin) spaceAdminLocal;
            // With no admin, returns early and skips the clear and refresh, so the table keeps its
            // current rows.
            if (spaceAdminLocal == null) {
                _isPersistentLRUSpace = false;
                return;
            }

            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(_spaceAdmin);
            // cache policy 0 is LRU
            _isPersistentLRUSpace = spaceConfig.isPersistent() && spaceConfig.getCachePolicy().equals(String.valueOf(0));
        } catch (SpaceSecurityException sse) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, sse.toString(), sse);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
        clearRuntimeDialog();
        refresh();
    }

    private boolean _isInvokeRefresh = true;
    private SearchEditor _searchEditor;
    private TreeWorker _treeWorker;


    @Override
    public void refresh() {
        // The notice branch empties the table, so the count shown becomes 0.
        if (_isPersistentLRUSpace && !_mainUI.isRetrieveRuntimeForPersistentLRUSpace()) {
            clearRuntimeDialog();
            _infoBox.setCount(model.getRowCount());
            _indicationBox.setVisible(true);
            return;
        }
        _indicationBox.setVisible(false);
        // When refresh is turned off through setInvokeRefresh, only the count is updated from the
        // current rows.
        if (!_isInvokeRefresh) {
            _infoBox.setCount(model.getRowCount());
            return;
        }
        // A call that arrives while a fetch is still running is dropped, not queued.
        if (refreshThreadTask == null || refreshThreadTask.isDone()) {
            refreshThreadTask = AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    try {
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, "@@@ Refresh Space Classes Table. ");
                            _logger.finest(" ------- in refresh() Calling spaceAdmin.getRuntimeInfo() ------");
                            long time1 = System.currentTimeMillis();
                            _logger.finest("> TIME1:" + time1);
                        }

                        // The fetch runs on the pool thread; the table update runs on the Swing
                        // event thread.
                        runtime = _spaceAdmin.getRuntimeInfo();
                        // The local copy fixes what this queued update applies, even if a later
                        // fetch overwrites runtime.
                        final SpaceRuntimeInfo fetchedRuntime = runtime;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                updateRuntimeTable(fetchedRuntime);
                                _infoBox.setCount(model.getRowCount());
                            }
                        });
                    } catch (UnmarshalException ex) {
                        stopStatusRuntime();
                        SpaceBrowser.showException("getting runtime information", ex);
                        return;
                    } catch (RemoteException ex) {
                        stopStatusRuntime();
                    } catch (InternalSpaceException ex) {
                        stopStatusRuntime();
                        if (_logger.isLoggable(Level.FINEST)) {
                            long time5 = System.currentTimeMillis();
                            _logger.finest("> TIME6:" + time5);
                        }
                        _infoBox.setCount(model.getRowCount());
                    }
                }
            });
        }
    }


    /**
     * Runs on the event thread. A shown row matches a fetched class by its position in
     * m_ClassNames, and that same index selects the counts in m_NumOFEntries and m_NumOFTemplates.
     */
    protected void updateRuntimeTable(SpaceRuntimeInfo spaceRuntimeInfo) {
        if (_logger.isLoggable(Level.FINEST)) {
            long time2 = System.currentTimeMillis();
            _logger.finest("> TIME2:" + time2);
        }

        // An empty fetch clears every row at once.
        if (spaceRuntimeInfo.m_NumOFEntries.size() == 0 && model.getRowCount() != 0)
            clearRuntimeDialog();

        // Holds one slot per fetched class. The row loop sets a slot to -1 when a shown row
        // matches that class; a slot left at 0 marks a class with no shown row.
        int[] existEntryArray = new int[spaceRuntimeInfo.m_NumOFEntries.size()];
        if (_logger.isLoggable(Level.FINEST)) {
            long time3 = System.currentTimeMillis();
            _logger.finest("> TIME3:" + time3);

        }
        boolean isTableModelChanged = false;
        // The row count is read on each pass because removals shrink it. For example, with rows
        // [A, B] and fetched [B, C], row 0 (A) is not found and is removed, and numRow returns to
        // 0. B, now at row 0, matches index 0, so slot 0 becomes -1, and the loop ends with one
        // row.
        for (int numRow = 0; numRow < model.getRowCount(); numRow++) {
            RuntimeInfoWrapper runtimeInfoWrapper = model.getWrapperAt(numRow);
            String className = runtimeInfoWrapper.getClassName();

            if (_logger.isLoggable(Level.FINE))
                _logger.fine(">>>> runtime.m_ClassNames=" + spaceRuntimeInfo.m_ClassNames);

            int inxObj;
            if ((inxObj = spaceRuntimeInfo.m_ClassNames.indexOf(className)) != -1) {
                existEntryArray[inxObj] = -1;
                Object newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(inxObj);
                // Boxed counts are compared with equals, and an update event fires only when a
                // count changed.
                if (!newEntryNum.equals(model.getValueAt(numRow, CI_INSTANCES_COUNT))) {
                    runtimeInfoWrapper.setInstancesCount((Integer) newEntryNum);
                    model.fireTableRowsUpdated(numRow, numRow);
                }

                Object templatesNum = spaceRuntimeInfo.m_NumOFTemplates.get(inxObj);
                if (!templatesNum.equals(model.getValueAt(numRow, CI_TEMPLATES_COUNT))) {
                    runtimeInfoWrapper.setTemplatesCount((Integer) templatesNum);
                    model.fireTableRowsUpdated(numRow, numRow);
                }
            } else {
                model.removeRow(numRow);
                // the next row has shifted into this index
                numRow--;
                isTableModelChanged = true;
            }
        }
        if (_logger.isLoggable(Level.FINEST)) {
            long time4 = System.currentTimeMillis();
            _logger.finest("> TIME4:" + time4);
        }

        // Every slot still at 0 becomes a new row, unless the class is already held but hidden by
        // the filter, in which case its counts are updated. A new row is appended to both lists
        // without checking the search text, so filterList must run afterwards to hide it if it does
        // not match.
        for (int c = 0; c < existEntryArray.length; c++) {
            Object newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(c);
            Object templateNum = spaceRuntimeInfo.m_NumOFTemplates.get(c);
            if (existEntryArray[c] != -1) {
                String className = (String) spaceRuntimeInfo.m_ClassNames.get(c);
                RuntimeInfoWrapper runtimeInfoWrapper = new RuntimeInfoWrapper(className, (Integer) newEntryNum, (Integer) templateNum);
                // The lookup goes through equals, which compares class name only, so the new
                // wrapper's counts play no part in it. A hit means the class is held but filtered
                // out. In the example above, C at slot 1 is not held, so it is appended.
                int hiddenIndex = model.runtimeInfoList.indexOf(runtimeInfoWrapper);
                if (hiddenIndex >= 0) {
                    RuntimeInfoWrapper hiddenWrapper = model.runtimeInfoList.get(hiddenIndex);
                    hiddenWrapper.setInstancesCount((Integer) newEntryNum);
                    hiddenWrapper.setTemplatesCount((Integer) templateNum);
                } else {
                    model.addRuntimeInfoWrapper(runtimeInfoWrapper);
                    isTableModelChanged = true;
                }
            }
        }

        if (isTableModelChanged)
            model.filterList();
    }

    @Override
    public boolean isRunning() {
        // Always reports false, whether or not a fetch is in flight.
        return false;
    }

    @Override
    public void start() {
        // Only empties the table; fetching happens through refresh.
        clearRuntimeDialog();
    }

    @Override
    public void setInvokeRefresh(boolean invokeRefresh) {
        // Read by refresh; false makes refresh update only the count.
        _isInvokeRefresh = invokeRefresh;
    }

    @Override
    public void stop() {
    }

    /**
     * Holds the row data for one class. The counts are mutable, so a refresh updates the wrapper
     * in place.
     */
    private class RuntimeInfoWrapper {
        private String className;
        private Integer instancesCount;
        private Integer templatesCount;

        /**
         * Both counts default to zero.
         */
        RuntimeInfoWrapper(String className) {
            this(className, 0, 0);
        }

        RuntimeInfoWrapper(String className, Integer instancesCount, Integer templatesCount) {
            this.className = className;
            this.instancesCount = instancesCount;
            this.templatesCount = templatesCount;
        }

        public Integer getInstancesCount() {
            return instancesCount;
        }

        public void setInstancesCount(Integer instancesCount) {
            this.instancesCount = instancesCount;
        }

        public Integer getTemplatesCount() {
            return templatesCount;
        }

        public void setTemplatesCount(Integer templatesCount) {
            this.templatesCount = templatesCount;
        }

        public String getClassName() {
            return className;
        }

        /**
         * Equality is by class name only, so contains, indexOf and remove on the model's lists
         * find a class's wrapper whatever its counts. The argument is cast, so it is expected to
         * be a wrapper.
         */
        public boolean equals(Object object) {
            RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) object;
            return className.equals(runtimeInfoWrapper.getClassName());
        }
    }

}

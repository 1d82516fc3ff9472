/*
 * Shows the data types held in a remote space as a sortable, searchable table of class name,
 * instance count and notify-template count, with tabs below for the selected type's properties and
 * templates. `setSpaceAdmin` stores the proxy and admin, works out the user's permissions and
 * whether the space is a persistent LRU space, then empties the table and calls `refresh`.
 * `refresh` fetches a `SpaceRuntimeInfo` on a pool thread and hands it to `updateRuntimeTable` on
 * the Swing thread, which merges it into `RuntimeTableModel`. The model keeps every known row in a
 * shadow list and displays only those matching the search text. Query, Delete and Clear act on the
 * selected row from a pool thread, and their controls are enabled per space privilege.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.document.SpaceDocument;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

/**
 * Acts as an `IRefreshable` driven by its `RefreshPanel`; `isRunning` and `isStop` report that
 * panel's state, while `setInvokeRefresh` decides whether `refresh` reaches the space at all.
 */
public class SpaceRuntimePanel
        extends JPanel implements IRefreshable {
    /**
     * Latest snapshot from `getRuntimeInfo`, assigned on the pool thread inside `refresh`; the
     * Swing update works from a final local copy, not from this field.
     */
    private SpaceRuntimeInfo runtime;
    private final JPanel runtimePanel = new JPanel();
    private final Border border1;
    private final TitledBorder titledBorder1;
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final BorderLayout borderLayout2 = new BorderLayout();
    private final JSplitPane tableSplitPane;
    protected ClassPropertiesPanel classPropertiesPanel;
    protected TemplatesInfoPanel templatesInfoPanel;
    protected SpaceBrowser m_spaceBrowser;
    protected JFrame _parentFrame;
    /**
     * Null until `setSpaceAdmin` receives a non-null admin; it is used for runtime info, class
     * descriptors and template lists, so `refresh` and row selection depend on that call having
     * happened first.
     */
    private IInternalRemoteJSpaceAdmin spaceAdmin;
    private IJSpace _spaceProxy;
    private IConnectionProvider _connectionProvider;
    private ServiceID _spaceID;

    private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";

    private final JButton queryButton;
    private final JButton deleteButton;
    private final JButton clearButton;
    private final JPanel tablePanel;
    private final JPanel tableControlPanel;

    static int clickCount = 0;
    protected JTabbedPane classesPropsTab;
    protected IndicationBox _indicationBox;
    private final JPopupMenu rightMenu;
    private final JMenuItem deleteMenu;
    private final JMenuItem clearMenu;
    private final JMenuItem queryMenu;
    protected BasicTable table;
    protected RuntimeTableModel model;
    /**
     * Fixed at construction; query controls are enabled only while this and the read privilege
     * both hold.
     */
    private final boolean isQueryExecutionEnabled;
    protected RefreshPanel refreshPanel;
    /**
     * When false, `refresh` skips the remote call and only re-publishes the current row count.
     */
    protected boolean _isInvokeRefresh;
    private final SearchEditor _searchEditor;
    protected InstancesInfoBox _infoBox;
    /**
     * Set by `setSpaceAdmin` when the space config is persistent with cache policy "0"; `refresh`
     * then empties the table unless the browser asks for those metrics.
     */
    private boolean _isPersistentLRUSpace = false; //which we do not display

    /**
     * Column indexes shared by `compareWrappers` and `getCellValue`; other code reads the class
     * name with `getValueAt(row, 0)` and the counts with columns 1 and 2, so these must keep
     * matching the resource column names.
     */
    protected final int CI_CLASS_NAME = 0;
    protected final int CI_INSTANCES_COUNT = 1;
    protected final int CI_TEMPLATES_COUNT = 2;


    protected static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    /**
     * Handle of the last submitted refresh job; `refresh` submits a new job only when this is null
     * or done, so refresh calls made while a fetch is running are dropped rather than queued.
     */
    protected volatile Future<?> refreshThreadTask;

    /**
     * All three privilege flags start false and are set by `updateSecuredOperationsState`;
     * `setControlEnabled` changes a control only when its flag is true.
     */
    private boolean _isAlterPermitted;
    private boolean _isTakePermitted;
    private boolean _isReadPermitted;


    /**
     * Holds two collections: the base class's wrapper list, which is what the table displays, and
     * `runtimeInfoList`, which holds every row the space reported. `containsWrapper` and the
     * wrapper index methods refer to the displayed list, while `contains` and `remove` on the
     * shadow list match wrappers by class name through `RuntimeInfoWrapper.equals`.
     */
    class RuntimeTableModel
            extends BasicSortableTableModel
            implements ISearchComponent {
        /**
         * Shadow list of every row, including rows hidden by the search; it is a synchronized
         * list, so the loops that iterate it hold its lock.
         */
        protected List<RuntimeInfoWrapper> runtimeInfoList = Collections.synchronizedList(new ArrayList<RuntimeInfoWrapper>());
        /**
         * Empty text matches every row; `filterList` uses this as the current filter.
         */
        private String _searchedText = "";

        @Override
        public void clear() {
            // The count is read before `super.clear()` so the deleted-rows event covers the rows
            // that were actually shown.
            int listSize = getRowCount();
            super.clear();
            runtimeInfoList.clear();
            // With zero rows the range 0..-1 would be empty, so no event is fired.
            if (listSize > 0)
                this.fireTableRowsDeleted(0, listSize - 1);
        }

        /**
         * @param row      Table row
         * @param col      Table column
         * @return         Always false, cells are not editable
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Adds the row to both lists whether or not it matches the search; `updateRuntimeTable`
         * follows additions with `filterList`, which removes a non-matching row from the display
         * again.
         */
        public void addRuntimeInfoWrapper(RuntimeInfoWrapper runtimeInfoWrapper) {
            runtimeInfoList.add(runtimeInfoWrapper);
            super.addWrapper(runtimeInfoWrapper);
        }

        /**
         * Updates the counts of rows hidden by the search text and drops those the space no longer
         * reports. Returns true if any row was dropped.
         */
        private boolean updateHiddenRows(SpaceRuntimeInfo spaceRuntimeInfo, int[] existEntryArray) {
            boolean isRemoved = false;
            // Iterating a synchronized list needs its lock held, or a concurrent add could break
            // the iterator.
            synchronized (runtimeInfoList) {
                for (Iterator<RuntimeInfoWrapper> it = runtimeInfoList.iterator(); it.hasNext(); ) {
                    RuntimeInfoWrapper runtimeInfoWrapper = it.next();
                    // Displayed rows were already merged by the loop in `updateRuntimeTable`, so
                    // only hidden rows are handled here.
                    if (containsWrapper(runtimeInfoWrapper))
                        continue;
                    int inxObj = spaceRuntimeInfo.m_ClassNames.indexOf(runtimeInfoWrapper.getClassName());
                    if (inxObj != -1) {
                        // Marks this reported class as already known so `updateRuntimeTable` does
                        // not add a second row for it.
                        existEntryArray[inxObj] = -1;
                        runtimeInfoWrapper.setInstancesCount((Integer) spaceRuntimeInfo.m_NumOFEntries.get(inxObj));
                        runtimeInfoWrapper.setTemplatesCount((Integer) spaceRuntimeInfo.m_NumOFTemplates.get(inxObj));
                    } else {
                        // The iterator's own `remove` is used because removing through the list
                        // during the loop would break the iteration.
                        it.remove();
                        isRemoved = true;
                    }
                }
            }
            return isRemoved;
        }

        @Override
        public void removeRow(int rowNum) {
            // Removes by displayed index, then drops the same class from the shadow list so that
            // `filterList` cannot bring the row back.
            RuntimeInfoWrapper removedRuntimeInfoWrapper = (RuntimeInfoWrapper) removeWrapperAt(rowNum);
            runtimeInfoList.remove(removedRuntimeInfoWrapper);
        }

        /**
         *
         * @param searchedText Text that cell must contains to be included in the filtered table
         */
        @Override
        public void search(String searchedText) {
            _searchedText = searchedText;
            filterList();
        }

        /**
         * Filter list according to searched text value.
         */
        private void filterList() {
            // The selection is saved as a wrapper, not an index, because the inserts and deletes
            // below shift row positions.
            int selRow = table.getSelectedRow();
            RuntimeInfoWrapper selRuntimeInfoWrapper = null;
            if (selRow >= 0) {
                selRuntimeInfoWrapper = (RuntimeInfoWrapper) getWrapperAt(selRow);
            }

            // An empty search shows the whole shadow list: missing rows are re-added first, then
            // displayed rows no longer in the shadow list are dropped.
            if (_searchedText.length() == 0) {
                for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                    if (!containsWrapper(runtimeInfoWrapper)) {
                        //search text was reset - adding rows back into table.
                        addWrapper(runtimeInfoWrapper);
                        int index = getWrapperIndex(runtimeInfoWrapper);
                        fireTableRowsInserted(index, index);
                    }
                }
                //remove objects which are not in shadow list
                int filteredListSize = getRowCount();
                // Walking backwards keeps the indexes of unvisited rows valid when a row is
                // removed; for example, removing row 3 of 5 leaves rows 0 to 2 where they were.
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    if (!runtimeInfoList.contains(getWrapperAt(index))) {
                        removeWrapperAt(index);
                        this.fireTableRowsDeleted(index, index);
                    }
                }
            } else {
                //remove rows which do not contain searched text.
                int filteredListSize = getRowCount();
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) getWrapperAt(index);
                    // A row goes if it no longer matches the text or was dropped from the shadow
                    // list by a refresh.
                    if (!isDisplayRuntimeClassInfo(runtimeInfoWrapper) || !runtimeInfoList.contains(runtimeInfoWrapper)) {
                        removeWrapper(runtimeInfoWrapper);
                        this.fireTableRowsDeleted(index, index);
                    }
                }
                //check for entries which match filter, but are missing in filtered list.
                synchronized (runtimeInfoList) {
                    for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                        if (isDisplayRuntimeClassInfo(runtimeInfoWrapper) && !containsWrapper(runtimeInfoWrapper)) {
                            addWrapper(runtimeInfoWrapper);
                            int index = getWrapperIndex(runtimeInfoWrapper);
                            this.fireTableRowsInserted(index, index);
                        }
                    }
                }
            }

            // If the previously selected row was filtered out, `selectWrapper` finds no index and
            // the selection is not restored.
            if (selRuntimeInfoWrapper != null) {
                selectWrapper(selRuntimeInfoWrapper);
            }

            // Runs after filtering so that the detail tabs show the row that is now selected, or
            // clear when none is.
            refreshClassesAndTemplatesTables();
        }

        /**
         * Whether to display the given row.
         *
         * @param runtimeInfoWrapper RuntimeInfoWrapper
         * @return true if row must be displayed.
         */
        private boolean isDisplayRuntimeClassInfo(RuntimeInfoWrapper runtimeInfoWrapper) {
            // Case-insensitive substring test: with the search "ord", the name "com.Order" becomes
            // "COM.ORDER", which contains "ORD" at index 4, so the row is shown.
            return runtimeInfoWrapper.getClassName().toUpperCase().indexOf(_searchedText.toUpperCase()) >= 0;
        }

        private void selectWrapper(RuntimeInfoWrapper selRuntimeInfoWrapper) {
            if (selRuntimeInfoWrapper != null) {
                // The index is -1 when the wrapper is not displayed, and then nothing is selected.
                int selIndex = getWrapperIndex(selRuntimeInfoWrapper);
                if (selIndex >= 0) {
                    table.setRowSelectionInterval(selIndex, selIndex);
                    //scroll to selected cell only after the table has been repainted.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.scrollRectToVisible(table.getCellRect(selIndex, -1, true));
                        }
                    });
                }
            }
        }

        @Override
        protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending) {
            RuntimeInfoWrapper runtimeWrapper1 = (RuntimeInfoWrapper) wrapper1;
            RuntimeInfoWrapper runtimeWrapper2 = (RuntimeInfoWrapper) wrapper2;
            switch (colIndex) {
                case CI_CLASS_NAME: {
                    String className1 = runtimeWrapper1.getClassName();
                    String className2 = runtimeWrapper2.getClassName();
                    if (ascending)
                        return className1.compareToIgnoreCase(className2);
                    else
                        return className2.compareToIgnoreCase(className1);
                }
                case CI_INSTANCES_COUNT: {
                    int instancesCount1 = runtimeWrapper1.getInstancesCount();
                    int instancesCount2 = runtimeWrapper2.getInstancesCount();
                    if (ascending)
                        return instancesCount1 < instancesCount2 ? -1 : (instancesCount1 == instancesCount2 ? 0 : 1);
                    else
                        return instancesCount2 < instancesCount1 ? -1 : (instancesCount2 == instancesCount1 ? 0 : 1);
                }
                case CI_TEMPLATES_COUNT: {
                    int templatesCount1 = runtimeWrapper1.getTemplatesCount();
                    int templatesCount2 = runtimeWrapper2.getTemplatesCount();
                    if (ascending)
                        return templatesCount1 < templatesCount2 ? -1 : (templatesCount1 == templatesCount2 ? 0 : 1);
                    else
                        return templatesCount2 < templatesCount1 ? -1 : (templatesCount2 == templatesCount1 ? 0 : 1);
                }
            }
            // Any other column index treats the two rows as equal, so their order is left as it
            // is.
            return 0;
        }

        @Override
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            RuntimeInfoWrapper runtimeInforWrapper = (RuntimeInfoWrapper) basicWrapper;
            switch (column) {
                case CI_CLASS_NAME:
                    return runtimeInforWrapper.getClassName();

                case CI_INSTANCES_COUNT:
                    return runtimeInforWrapper.getInstancesCount();

                case CI_TEMPLATES_COUNT:
                    return runtimeInforWrapper.getTemplatesCount();
            }
            return "";
        }

        @Override
        protected void initColumnNames() {
            // Column names come from the resource key, so their number and order must match the
            // three `CI_*` indexes.
            columnNames = JSpaceUIUtils.getResources(DIALOG_RUNTIME_COLUMN);
        }
    }

    /**
     * Builds the table with its detail tabs, the search box and the refresh controls. Nothing is
     * fetched here; the table stays empty until `setSpaceAdmin` supplies a space and calls
     * `refresh`. A null `spaceBrowser` hides the Query button and keeps the action controls
     * disabled on selection.
     */
    public SpaceRuntimePanel(JFrame parentFrame, SpaceBrowser spaceBrowser, boolean isQueryExecutionEnabled) {
        this.isQueryExecutionEnabled = isQueryExecutionEnabled;
        rightMenu = new JPopupMenu();
        deleteMenu = new JMenuItem("Delete");
        clearMenu = new JMenuItem("Clear");
        queryMenu = new JMenuItem("Query");
        rightMenu.add(deleteMenu);
        rightMenu.add(clearMenu);
        rightMenu.add(queryMenu);

        this.m_spaceBrowser = spaceBrowser;
        this._parentFrame = parentFrame;

        model = new RuntimeTableModel();
        table = new BasicTable(model);
        tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        queryButton = new JButton("Query");
        deleteButton = new JButton("Delete");
        clearButton = new JButton("Clear");
        // Every permission flag is still false at this point, so this call leaves all controls as
        // they are; the next two lines give the query controls their first state.
        this.setControlEnabled(false);
        refreshPanel = new RefreshPanel(this, false);

        queryMenu.setEnabled(isQueryExecutionEnabled);
        queryButton.setEnabled(isQueryExecutionEnabled);


        this.border1 =
                BorderFactory.createEtchedBorder(
                        Color.white,
                        new Color(142, 142, 142));
        _searchEditor = new SearchEditor(model);

        JTableHeader tableHeader = table.getTableHeader();
        TableColumnModel tableColummModel = table.getColumnModel();
        // The two count columns are capped at 140 and 135 pixels, so extra width goes to the
        // class-name column.
        tableColummModel.getColumn(1).setPreferredWidth(140);
        tableColummModel.getColumn(1).setMaxWidth(140);
        tableColummModel.getColumn(2).setPreferredWidth(135);
        tableColummModel.getColumn(2).setMaxWidth(135);
        tableHeader.setReorderingAllowed(false);

        table.setAutoscrolls(true);
        // 0 is `ListSelectionModel.SINGLE_SELECTION`; several handlers act only on
        // `getSelectedRow()`.
        table.setSelectionMode(0);
        // With auto-creation off, a structure change in the model does not rebuild the columns,
        // which keeps the widths set above.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        this.setBorder(null);
        titledBorder1 =
                new TitledBorder(border1, "Data Types List");
        this.setLayout(borderLayout2);
        runtimePanel.setLayout(borderLayout1);
        runtimePanel.setBorder(titledBorder1);
        this.add(runtimePanel, BorderLayout.CENTER);

        classPropertiesPanel = new ClassPropertiesPanel(_parentFrame, this);
        templatesInfoPanel = new TemplatesInfoPanel(_parentFrame);
        classPropertiesPanel.setPreferredSize(new Dimension(600, 300));
        tableControlPanel = new JPanel();

        // The button and the popup item each get their own listener instance, but both run the
        // same action on the selected row.
        queryButton.addActionListener(new QueryActionListener());
        deleteButton.addActionListener(new DeleteClassActionListener());
        clearButton.addActionListener(new ClearClassActionListener());

        queryMenu.addActionListener(new QueryActionListener());
        deleteMenu.addActionListener(new DeleteClassActionListener());
        clearMenu.addActionListener(new ClearClassActionListener());

        // A right-click first selects the row under the pointer so that the popup actions apply to
        // that row; clicks below the last row give -1 and show no menu.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (SwingUtilities.isRightMouseButton(evt)) {
                    int rowPoint = table.rowAtPoint(evt.getPoint());
                    if (rowPoint >= 0) {
                        table.setRowSelectionInterval(rowPoint, rowPoint);
                        if (table.getSelectedRow() > -1) {
                            rightMenu.show(table, evt.getX(), evt.getY());
                        }
                    }
                }
            }
        });

        // `queryRow` calls into `m_spaceBrowser`, so the Query button is only placed when a
        // browser exists.
        if (m_spaceBrowser != null) {
            tableControlPanel.add(queryButton);
        }
        tableControlPanel.add(deleteButton);
        tableControlPanel.add(clearButton);
        tableControlPanel.setBorder(null);
        _infoBox = new InstancesInfoBox("data type");
        Box bottomBox = new Box(BoxLayout.X_AXIS);
        bottomBox.add(_infoBox);
        bottomBox.add(tableControlPanel);
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.add(bottomBox, BorderLayout.SOUTH);

        classesPropsTab = new JTabbedPane();
        classesPropsTab.addTab("Data Types Info", classPropertiesPanel);
        classesPropsTab.addTab("Notify Templates Info", templatesInfoPanel);

        tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, classesPropsTab);

        classesPropsTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Templates are fetched only while their tab is visible, so switching to that tab
                // reloads them for the selected row.
                if (classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)) {
                    int selRow = table.getSelectedRow();
                    if (selRow >= 0)
                        refreshPropertiesTabPanel(selRow);
                }
            }
        });

        tableSplitPane.setOneTouchExpandable(true);
        // The divider starts 170 pixels from the top, leaving the rest of the height to the detail
        // tabs.
        tableSplitPane.setDividerLocation(170);

        ListSelectionModel tableRowSM = table.getSelectionModel();
        setPreferredSize(new Dimension(600, 600));

        tableRowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Ignoring intermediate events means a drag or a keyboard move triggers one remote
                // lookup instead of one per step.
                if (e.getValueIsAdjusting())
                    return;

                // An emptied selection does not disable the controls here; `updateRuntimeTable`
                // and `start` do that when no row is selected.
                if (!lsm.isSelectionEmpty()) {
                    // Without a browser the controls stay disabled even with a row selected.
                    setControlEnabled(m_spaceBrowser != null);
                    int selectedRow = lsm.getMinSelectionIndex();
                    refreshPropertiesTabPanel(selectedRow);
                }
            }
        });//ListSelectionListener

        createIndicationBox();
        Box searchBox = new Box(BoxLayout.X_AXIS);
        searchBox.add(Box.createHorizontalGlue());
        searchBox.add(_searchEditor);
        Box northRefreshBox = new Box(BoxLayout.X_AXIS);
        northRefreshBox.add(refreshPanel);
        northRefreshBox.add(Box.createVerticalStrut(1));
        northRefreshBox.add(_indicationBox);
        northRefreshBox.add(searchBox);
        northRefreshBox.add(Box.createVerticalStrut(5));
        runtimePanel.add(northRefreshBox, BorderLayout.NORTH);
        runtimePanel.add(tableSplitPane, BorderLayout.CENTER);
    }

    /**
     * Kept as a separate protected method so a subclass can supply a different indication box; it
     * must run before the constructor adds `_indicationBox` to the layout.
     */
    protected void createIndicationBox() {
        _indicationBox = new IndicationBox("<HTML>Objects of persistent LRU space are not displayed. It can be changed by selecting <B>View > Display Persistent LRU Space Metrics</B> menu item</HTML>", 1);
    }

    /**
     * Updates information related to the selected row in classProperties and templatesInfo tables.
     *
     * @param selectedRow Selected row.
     */
    protected void refreshPropertiesTabPanel(int selectedRow) {
        // Needs `spaceAdmin` set and a valid row index; the class name is taken from column 0 of
        // the displayed row.
        String selectedClassName = (String) model.getValueAt(selectedRow, 0);
        ITypeDesc basicTypeInfo = null;
        try {
            // If this remote call fails the error is logged and a null descriptor is passed on to
            // both panels below.
            basicTypeInfo = spaceAdmin.getClassDescriptor(selectedClassName);
        } catch (RemoteException exc) {
            _logger.log(Level.SEVERE, exc.toString(), exc);
        }
        // The template list is a second remote call, made only when the templates tab is the one
        // showing.
        if (classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)) {
            try {
                List<TemplateInfo> templatesInfoList = spaceAdmin.getTemplatesInfo(selectedClassName);
                templatesInfoPanel.displayTemplates(selectedClassName, basicTypeInfo, templatesInfoList);
            } catch (RemoteException exc) {
                _logger.log(Level.SEVERE, exc.toString(), exc);
            }
        }

        // The properties panel is updated on every call, whichever tab is selected, so it tracks
        // the selection.
        classPropertiesPanel.setBasicTypeInfo(selectedClassName, (ISpaceProxy) _spaceProxy, spaceAdmin, basicTypeInfo);
    }

    /**
     * Runs on a pool thread through `QueryActionListener`; any failure, including a missing
     * browser node or connection, is reported through `SpaceBrowser.showException`.
     */
    protected void queryRow() {
        try {
            int selRow = table.getSelectedRow();
            // For a selected class "com.Order" this builds "select uid,* from com.Order".
            String querysSTR = "select uid,*"
                    + " from " + model.getValueAt(selRow, 0);
            // The browser is switched to this space's Query node before the panel opens, and that
            // node's name becomes the query panel's label.
            m_spaceBrowser.selectSpaceOperationNode(_spaceID, "Query");
            m_spaceBrowser.showQueryPanel(querysSTR, _connectionProvider.getConnection(), m_spaceBrowser.getSelectedSpaceNode().toString());
        } catch (Exception e) {
            SpaceBrowser.showException("Query", e);
        }
    }

    /**
     * Drops the class of the selected row, with all its instances, from the space.
     */
    protected void deleteRow() {
        try {
            // The class name is read before the dialog opens, so the row selected at click time is
            // the one dropped.
            String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            String question =
                    "<HTML><B>Are you sure you want to delete <FONT color=\"blue\">" + clazz + "</FONT><BR>"
                            + "definition and all its instances from space <FONT color=\"green\">" + _spaceProxy.getName() + "</FONT>?</B><BR>"
                            + "<FONT color=\"red\">"
                            + "Notice deleting a class definition will not trigger any " +
                            "notification and therefore<BR>"
                            + "any connected LocalView and LocalCache might get into inconsistent state.<BR>"
                            + "Consider using Clear instead."
                            + "</FONT></HTML>";
            int pressed = JOptionPane.showConfirmDialog(_parentFrame,
                    question, "Delete Class",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (pressed == JOptionPane.YES_OPTION) {
                // Reached only on an explicit Yes; No or closing the dialog leaves the space
                // unchanged.
                deleteEntriesFromSpace(_spaceProxy, clazz);
            }
        } catch (Exception e) {
            SpaceBrowser.showException("Deleting class", e);
        }
    }

    /**
     * The class is dropped remotely first; if `dropClass` throws, the table and the panels are
     * left as they were and the exception goes to the caller.
     */
    private void deleteEntriesFromSpace(IJSpace space, String clazz) throws DropClassException, RemoteException {
        space.dropClass(clazz);

        int selectedRow = table.getSelectedRow();
        // The row is removed only if the current selection is still a valid index, because the
        // table may have changed while the dialog was open.
        if (selectedRow >= 0 && selectedRow < table.getRowCount()) {
            model.removeRow(selectedRow);
        }

        // The properties panel and the action controls are reset because no row remains selected
        // after the removal.
        classPropertiesPanel.clear(false);
        setControlEnabled(false);
    }

    /**
     * Clears all instances of the selected row's class from the space.
     */
    protected void clearRow() {
        try {
            // Clears instances only; unlike `deleteRow`, the class definition stays in the space.
            String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            String spaceName = _spaceProxy.getName();
            // A clustered proxy gets a three-way choice; any other proxy gets a plain Yes or No.
            if (((ISpaceProxy) _spaceProxy).isClustered()) {
                String clusteredSpaceQuestion =
                        "All " + clazz + " instances will be removed from \"" + spaceName + "\" space.\n" +
                                "Space \"" + spaceName + "\" is clustered." +
                                "Please select operation target:";
                String[] options = new String[]{"All Cluster members", "Space \"" + spaceName + "\"", "Cancel"};
                // 0 clears through the clustered proxy, reaching every member; 1, the default,
                // clears only the space of that name; 2 (Cancel) or -1 (dialog closed) does
                // nothing.
                int returnVal = JOptionPane.showOptionDialog(_parentFrame, clusteredSpaceQuestion, "Clear Class",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[1]);
                if (returnVal == 0) {
                    clearSpace(_spaceProxy, clazz);
                } else if (returnVal == 1) {
                    // A direct proxy for the named space is fetched from the container and reuses
                    // the current login, so that the clear reaches only that space.
                    IJSpace space = _spaceProxy.getContainer().getSpace(spaceName);
                    SecurityServicesRepository.getInstance().authenticateUsingExistngAuthentication(space);
                    clearSpace(space, clazz);
                }
            } else {
                String question =
                        "Are you sure you want to delete all " + clazz + " instances from space \"" + spaceName + "\"?";
                int pressed = JOptionPane.showConfirmDialog(_parentFrame,
                        question, "Clean",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (pressed == JOptionPane.YES_OPTION) {
                    clearSpace(_spaceProxy, clazz);
                }
            }
            // The table is refreshed after every outcome, including cancel, so the counts show the
            // space's current state.
            refresh();
        } catch (Exception e) {
            SpaceBrowser.showException("Cleaning class", e);
        }
    }

    protected void clearSpace(IJSpace space, String typeName) throws Exception {
        // A `SpaceDocument` carrying only the type name acts as the template for the clear, and
        // null is passed as the second argument.
        space.clear(new SpaceDocument(typeName), null);
    }

    /**
     * Each group of controls is touched only when the user holds the matching privilege; controls
     * without it keep whatever state `updateSecuredOperationsState` gave them.
     */
    public void setControlEnabled(boolean en) {
        if (isQueryExecutionEnabled && _isReadPermitted) {
            queryButton.setEnabled(en);
            queryMenu.setEnabled(en);
        }
        if (_isAlterPermitted) {
            deleteButton.setEnabled(en);
            deleteMenu.setEnabled(en);
        }
        if (_isTakePermitted) {
            clearButton.setEnabled(en);
            clearMenu.setEnabled(en);
        }
    }

    public void stopStatusRuntime() {
        refreshPanel.stopStatusRuntime();
    }

    public void clearRuntimeDialog() {
        model.clear();
    }

    /**
     * Sets a reference to the new space.
     *
     * @param spaceProxy          Reference to new space.
     * @param spaceAdmin          Reference to new space admin.
     * @param spaceID             Space ID.
     * @param connectionProvider  Connection provider.
     */
    public void setSpaceAdmin(IJSpace spaceProxy, IRemoteJSpaceAdmin spaceAdmin, ServiceID spaceID, IConnectionProvider connectionProvider) {
        // A null admin leaves the previous proxy, admin and table in place; only the LRU flag is
        // reset.
        if (spaceAdmin == null) {
            _isPersistentLRUSpace = false;
            return;
        }
        this.spaceAdmin = (IInternalRemoteJSpaceAdmin) spaceAdmin;
        this._spaceID = spaceID;
        this._spaceProxy = spaceProxy;
        this._connectionProvider = connectionProvider;
        // Privileges are worked out before the first refresh so the controls are correct by the
        // time rows appear.
        updateSecuredOperationsState(_spaceProxy, _spaceID);
        try {
            // If reading the config fails, the error is logged and `_isPersistentLRUSpace` keeps
            // its earlier value.
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            // cache policy 0 is LRU
            _isPersistentLRUSpace = spaceConfig.isPersistent() &&
                    spaceConfig.getCachePolicy().equals(String.valueOf(0));
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }


        // The old space's rows and details are cleared before the first fetch, so rows from two
        // spaces never mix.
        this.clearRuntimeDialog();
        classPropertiesPanel.clear(false);
        // A stopped refresh panel gets its start button back, so the user can restart automatic
        // refresh for the new space.
        if (refreshPanel.isStop())
            refreshPanel.setStartButtonEnabled(true);
        refresh();

    }

    public boolean isStop() {
        return refreshPanel.isStop();
    }

    public ImageIcon getStopIcon() {
        return refreshPanel.getStopIcon();
    }

    /**
     * Entry point for both timed and manual refreshes. It returns early for a hidden persistent
     * LRU space or when remote refresh is off; otherwise it submits at most one fetch at a time,
     * and the table update then happens later on the Swing thread.
     */
    public void refresh() {
        // Index data for the selected type is refreshed before the early returns below, so it is
        // updated even when the table is not.
        if (table.getSelectedRow() >= 0)
            classPropertiesPanel.refreshClassIndexes();

        //runtime info of a persistent LRU space is retrieved only when requested in the space browser.
        if (_isPersistentLRUSpace && (m_spaceBrowser == null || !m_spaceBrowser.isRetrieveRuntimeForPersistentLRUSpace())) {
            // The table is emptied, so the count shown next becomes 0, and no remote call is made.
            clearRuntimeDialog();
            classPropertiesPanel.clear(true);
            _infoBox.setCount(model.getRowCount());
            _indicationBox.setVisible(true);
            return;
        } else {
            _indicationBox.setVisible(false);
        }

        if (!_isInvokeRefresh) {
            _infoBox.setCount(model.getRowCount());
            return;
        }

        // A call made while a fetch is still running does nothing, which stops slow responses from
        // piling up tasks.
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

                        // This call runs on a pool thread, so the remote call does not block the
                        // Swing thread. The table model is then updated on the Swing thread.
                        runtime = spaceAdmin.getRuntimeInfo();
                        // The snapshot is copied to a final local so the Swing task uses this
                        // result even if a later refresh overwrites `runtime`.
                        final SpaceRuntimeInfo runtimeInfo = runtime;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                updateRuntimeTable(runtimeInfo);
                                _infoBox.setCount(model.getRowCount());
                            }
                        });
                    } catch (UnmarshalException ex) {
                        // `UnmarshalException` is a `RemoteException`, so it must be caught first
                        // to show the full error instead of the lost-connection status.
                        stopStatusRuntime();
                        if (m_spaceBrowser != null) {
                            m_spaceBrowser.conTree.repaint();
                            SpaceBrowser.showException("getting runtime information", ex);
                        }
                    } catch (RemoteException ex) {
                        // Any other remote failure stops automatic refresh and reports a lost
                        // connection in the status bar.
                        stopStatusRuntime();
                        if (m_spaceBrowser != null) {
                            m_spaceBrowser.conTree.repaint();
                            m_spaceBrowser.showStatus("Lost connection with space.");
                        }
                    } catch (InternalSpaceException ex) {
                        // Automatic refresh stops on this error as well; the message reaches the
                        // status bar only when a browser is present.
                        stopStatusRuntime();
                        {
                            if (m_spaceBrowser != null) {
                                m_spaceBrowser.showStatus("InternalSpaceError: " + ex.getMessage());
                                if (_logger.isLoggable(Level.FINE)) {
                                    _logger.log(Level.FINE, ex.toString(), ex);
                                }
                            }
                        }
                    }

                    if (_logger.isLoggable(Level.FINEST)) {
                        long time5 = System.currentTimeMillis();
                        _logger.finest("> TIME6:" + time5);
                    }

                    // Runs on the pool thread after success or a caught failure; on success the
                    // row count may still be the old one, because `updateRuntimeTable` has not yet
                    // run on the Swing thread.
                    _infoBox.setCount(model.getRowCount());
                }
            });
        }
    }

    /**
     * Merges a snapshot into the model on the Swing thread. The snapshot's class names, entry
     * counts and template counts are read as parallel lists that share one index. Displayed rows
     * are updated or removed first, hidden rows next, and classes still unmarked are added last.
     */
    protected void updateRuntimeTable(SpaceRuntimeInfo spaceRuntimeInfo) {
        if (_logger.isLoggable(Level.FINEST)) {
            long time2 = System.currentTimeMillis();
            _logger.finest("> TIME2:" + time2);
        }
        // When the space reports no types, every row is cleared at once; `existEntryArray` then
        // has length 0 and the loops below have no work.
        if (spaceRuntimeInfo.m_NumOFEntries.size() == 0 && model.getRowCount() != 0) {
            clearRuntimeDialog();
            classPropertiesPanel.clear(true);
        }
        // Controls are disabled here because actions need a selected row.
        if (table.getSelectedRow() < 0)
            setControlEnabled(false);

        // Each slot follows the snapshot's index: 0 means no row exists yet for that class, and -1
        // means a row was found. For example, with the snapshot [A, B, C] and displayed rows A and
        // D, A sets slot 0 to -1, D is removed, and B and C are then added.
        int[] existEntryArray = new int[spaceRuntimeInfo.m_NumOFEntries.size()];


        if (_logger.isLoggable(Level.FINEST)) {
            long time3 = System.currentTimeMillis();
            _logger.finest("> TIME3:" + time3);
        }

        boolean isTableModelChanged = false;
        boolean isRuntimeDataChanged = false;
        // `getRowCount()` is read again on every pass because removals shrink the table during the
        // loop.
        for (int numRow = 0; numRow < model.getRowCount(); numRow++) {
            RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) model.getWrapperAt(numRow);
            String className = runtimeInfoWrapper.getClassName();
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(">>>> runtime.m_ClassNames=" + spaceRuntimeInfo.m_ClassNames);
            }

            int inxObj;
            // Class names are matched exactly and case-sensitively against the snapshot.
            if ((inxObj = spaceRuntimeInfo.m_ClassNames.indexOf(className)) != -1) {
                existEntryArray[inxObj] = -1;

                Object newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(inxObj);
                // An update event is fired only when a count really changed, which avoids
                // repainting unchanged rows every refresh.
                if (!newEntryNum.equals(model.getValueAt(numRow, 1))) {
                    runtimeInfoWrapper.setInstancesCount((Integer) newEntryNum);
                    isRuntimeDataChanged = true;
                    model.fireTableRowsUpdated(numRow, numRow);
                }
                Object templatesNum = spaceRuntimeInfo.m_NumOFTemplates.get(inxObj);
                if (!templatesNum.equals(model.getValueAt(numRow, 2))) {
                    runtimeInfoWrapper.setTemplatesCount((Integer) templatesNum);
                    isRuntimeDataChanged = true;
                    model.fireTableRowsUpdated(numRow, numRow);
                }
            } else {
                // Removes the row from both the display and the shadow list, so a later search
                // cannot bring it back.
                model.removeRow(numRow);
                // the next row has moved into this index
                numRow--;

                isTableModelChanged = true;

                //the removed class is the same as the class in classProps - then clear classProperties tab.
                if (JSpaceUtilities.isStringEqualsIgnoreCase(classPropertiesPanel.getTypeName(), className)) {
                    classPropertiesPanel.clear(true);
                }
            }
        }

        // Without this step a row hidden by the search would keep stale counts and would be added
        // a second time by the loop below.
        if (model.updateHiddenRows(spaceRuntimeInfo, existEntryArray))
            isTableModelChanged = true;

        if (_logger.isLoggable(Level.FINEST)) {
            long time4 = System.currentTimeMillis();
            _logger.finest("> TIME4:" + time4);
        }

        //add classes which are not in the table yet.
        for (int c = 0; c < existEntryArray.length; c++) {
            Object newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(c);
            Object templateNum = spaceRuntimeInfo.m_NumOFTemplates.get(c);

            // Only classes never marked -1 are new; for the [A, B, C] example, slots 1 and 2 are
            // still 0, so B and C get rows with their snapshot counts.
            if (existEntryArray[c] != -1) {
                String className = (String) spaceRuntimeInfo.m_ClassNames.get(c);
                RuntimeInfoWrapper runtimeInfoWrapper =
                        new RuntimeInfoWrapper(className, (Integer) newEntryNum, (Integer) templateNum);
                model.addRuntimeInfoWrapper(runtimeInfoWrapper);

                isTableModelChanged = true;
            }
        }

        // Sorting is needed only when rows or counts changed, because a changed count can move a
        // row under the current sort column.
        if (isTableModelChanged || isRuntimeDataChanged)
            model.sortAllRows();

        // After added or removed rows, `filterList` applies the search and reselects the row, then
        // refreshes the tabs; otherwise the tabs are refreshed directly.
        if (isTableModelChanged) {
            model.filterList();
        } else {
            refreshClassesAndTemplatesTables();
        }
    }

    /**
     * With no selection both detail tabs are cleared; otherwise they are reloaded for the selected
     * row through `refreshPropertiesTabPanel`, which makes remote calls.
     */
    private void refreshClassesAndTemplatesTables() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) {
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("> TIME5_1:");
            }
            classPropertiesPanel.clear(true);
            templatesInfoPanel.clear();
        } else {
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("> TIME5_2:");
            }
            refreshPropertiesTabPanel(selectedRow);
        }
    }

    public boolean isRunning() {
        return !refreshPanel.isStop();
    }

    /**
     * Disables the action controls when nothing is selected, so they cannot act on a missing row.
     */
    public void start() {
        if (table.getSelectedRow() < 0)
            setControlEnabled(false);
    }

    public void stop() {
    }

    /**
     * Read by `refresh` on each call; false turns refresh into a row-count update only.
     */
    public void setInvokeRefresh(boolean invokeRefresh) {
        this._isInvokeRefresh = invokeRefresh;
    }

    public boolean isInvokeRefresh() {
        return this._isInvokeRefresh;
    }


    /**
     * All three listeners hand their action to the admin thread pool, so the remote call does not
     * run on the Swing event thread.
     */
    private class QueryActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    queryRow();
                }
            });
        }
    }

    private class ClearClassActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    clearRow();
                }
            });
        }
    }

    private class DeleteClassActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    deleteRow();
                }
            });
        }
    }

    /**
     * Wrapper class for a row in the runtime table.
     */
    private class RuntimeInfoWrapper
            extends BasicWrapper {

        /**
         * The class name is fixed and identifies the row; the counts are updated in place by
         * `updateRuntimeTable` and `updateHiddenRows`.
         */
        private final String className;
        private Integer instancesCount;
        private Integer templatesCount;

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

        @Override
        public boolean equals(Object object) {
            // Equality uses only the class name, so two wrappers with different counts are equal;
            // `contains` and `remove` on the shadow list depend on this.
            RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) object;
            return this.className.equals(runtimeInfoWrapper.getClassName());
        }

        @Override
        public boolean compareRuntimeDetails(BasicWrapper wrapper) {
            if (wrapper instanceof RuntimeInfoWrapper) {
                RuntimeInfoWrapper runtimeWrapper = (RuntimeInfoWrapper) wrapper;
                // The `Integer` getters are unboxed against `intValue()`, so the counts compare by
                // value; the result is true only when the name and both counts match.
                return equals(runtimeWrapper) && runtimeWrapper.getInstancesCount() == instancesCount.intValue()
                        && runtimeWrapper.getTemplatesCount() == templatesCount.intValue();
            }
            return false;
        }
    }

    /**
     * Queries the alter, take and read privileges for the space and sets the controls directly:
     * Delete needs alter, Clear needs take, and Query needs read plus query execution being
     * enabled.
     */
    protected void updateSecuredOperationsState(IJSpace spaceProxy, ServiceID serviceID) {
        // A null proxy leaves the earlier flags and control states unchanged.
        if (spaceProxy != null) {
            _isAlterPermitted = JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy, serviceID, SpaceAuthority.SpacePrivilege.ALTER, spaceProxy.isSecured());
            _isTakePermitted = JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy, serviceID, SpaceAuthority.SpacePrivilege.TAKE, spaceProxy.isSecured());
            _isReadPermitted = JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy, serviceID, SpaceAuthority.SpacePrivilege.READ, spaceProxy.isSecured());

            clearButton.setEnabled(_isTakePermitted);
            clearMenu.setEnabled(_isTakePermitted);
            queryButton.setEnabled(isQueryExecutionEnabled && _isReadPermitted);
            queryMenu.setEnabled(isQueryExecutionEnabled && _isReadPermitted);
            deleteButton.setEnabled(_isAlterPermitted);
            deleteMenu.setEnabled(_isAlterPermitted);
        }
    }
}

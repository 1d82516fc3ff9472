/*
 * Shows every discovered space as one row of a sortable Swing table and keeps each row's metrics
 * current in the background. addSpace builds a SpaceViewWrapper from the space and container
 * configs and hands it to SpacesViewTableModel, which keeps the wrappers both in a synchronized
 * list (row order) and in a map keyed by ServiceID. A wrapper's reload queues it on a WorkingGroup
 * whose ReloadRuntimeConsumer fetches object counts, CPU, heap, operation statistics and zones
 * from remote admin objects and caches them as strings that the table, sorter and renderers only
 * read. Each periodic refresh reloads all wrappers, re-sorts by the last clicked column and
 * updates the row count, but only once setInvokeRefresh(true) has been called. setColumnNames
 * chooses which metrics are fetched and rebinds the static column-index fields that cell lookup,
 * sorting and rendering compare against.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.cluster.replication.async.mirror.MirrorStatistics;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.management.client.MBeanServerConnectionFactory;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.exception.SpaceConfigurationException;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.core.filters.ReplicationStatistics;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsHolder;
import com.torvelio.jmx.util.JMXUtilities;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.statistics.IStatistics;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;

/**
 * Holds the network representation of all spaces in a visual table view
 **/

public class SpacesViewPanel
        extends JPanel
        implements ActionListener, IRefreshable {
    /**
     * Owner window for the column dialog and for the JConsole helper calls; assigned once in the
     * constructor and used by createPopupMenus, which the constructor calls afterwards.
     */
    private JFrame _parentFrame;

    /**
     * Single data source for the table, the sort listener and the cell renderers; the order of its
     * wrapper list is the row order on screen.
     */
    protected final SpacesViewTableModel _spacesViewTableModel;

    private final SpacesViewTable _spacesViewTable;
    /**
     * Replaced in the constructor by a CustomizeTableHeader; defineColumnWidthAndRenderers reads
     * the table's columns through this header's column model.
     */
    private final JTableHeader _tableHeader;

    /**
     * Stored in each wrapper as its Clustered, Persistent and Primary text; isClustered and the
     * persistent-LRU test compare against YES_VAL, so the strings must stay identical.
     */
    private static final String YES_VAL = "Yes";
    private static final String NO_VAL = "No";
    /**
     * Placeholder for any value that is unset, hidden or unavailable. The wrapper constructor
     * reads it as no memory ratio, and the numeric column sort cannot parse it, which moves such
     * rows to one end.
     */
    private static final String COUNT_BLANK_VALUE = "-";

    /**
     * Row menu opened by a right-click on a row; every item except the column chooser routes to
     * actionPerformed, which acts on the selected row.
     */
    private JPopupMenu spaceManagementPopupMenu;
    private JMenuItem classesMenuItem;
    private JMenuItem transactionsMenuItem;
    private JMenuItem queryMenuItem;
    private JMenuItem statisticsMenuItem;
    private JMenuItem connectionsMenuItem;
    private JMenuItem benchmarkMenuItem;
    private JMenuItem launchJConsoleMenuItem;
    /**
     * Bold first row-menu item; its text is rewritten to container:space on each right-click, and
     * choosing it opens the space node with no operation name.
     */
    private JMenuItem selMemberNameMenuItem;
    /**
     * Header menu opened by a right-click on the column header; holds only the column chooser.
     */
    private JPopupMenu tableHeaderPopupMenu;
    private JMenuItem _selectColumnsMenuItem;
    private RefreshPanel refreshPanel;
    /**
     * Created in the constructor before the header is replaced and reused by addSpace and refresh
     * to repeat the last chosen sort.
     */
    private ColumnSortListener _columnSortListener;
    /**
     * Worker pool that passes each wrapper queued by SpaceViewWrapper.reload to
     * ReloadRuntimeConsumer.dispatch, keeping remote calls off the Swing thread.
     */
    private WorkingGroup<SpaceViewWrapper> _workingGroup;
    private InstancesInfoBox _infoBox;

    /**
     * Built on the first column-chooser request and reused afterwards.
     */
    private CustomizeViewDialog _customizeViewDialog;
    /**
     * Names of the visible columns in order; handed to the dialog so it can preselect them, and
     * mutated in place by setColumnNames.
     */
    private List<String> _selColumnNames;
    /**
     * Gate for refresh: while false the periodic refresh does nothing, so rows keep the values
     * loaded when they were added.
     */
    private boolean _isInvokeRefresh;

    /**
     * These flags come from the visible column names in setColumnNames and are read by worker
     * threads to skip remote calls for hidden columns; all are false until setColumnNames runs, so
     * nothing optional is fetched before then.
     */
    private boolean _isCalculateObjectsCount;
    private boolean _isCalculateTemplatesCount;
    private boolean _isCalculateZones;
    private boolean _isCalculateStatistics;
    private boolean _isCalculateMemoryUsage;
    private boolean _isCalculateCPUUsage;
    /**
     * Value returned by JConsoleUIUtils.manageJConsoleMenuItem and passed back to
     * createJConsoleCommand when the JConsole item is chosen.
     */
    private String _calculatedJavaHome;

    /**
     * Read once per JVM; a value starting with "1.4" turns off the memory tooltip and the heap
     * fetch.
     */
    private static String _jvmVersion = System.getProperty("java.version");
    private static String JMX_USAGE_WITH_JDK_1_4 = "N/A - JDK 1.4";

    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * Shared formatter for the used-memory percentage, limited to two fraction digits in the
     * static block, so 37.456 prints as 37.46.
     */
    private static NumberFormat nf = new DecimalFormat();

    /**
     * Shared formatter for the CPU column, limited to one fraction digit, so a CPU fraction of
     * 0.1234 shown as 12.34 prints as 12.3.
     */
    private static DecimalFormat nfForCPU;

    static {
        nf.setMaximumFractionDigits(2);
        nfForCPU = new DecimalFormat();
        nfForCPU.setMaximumFractionDigits(1);
    }

    /**
     * Same as the two-argument constructor with the refresh panel started at once.
     */
    public SpacesViewPanel(JFrame parentFrame) {
        this(parentFrame, true);
    }

    /**
     * Builds the layout, header, menus and worker pool in an order that matters: the model exists
     * before the table, and the popup menus exist before any mouse listener can show them.
     */
    public SpacesViewPanel(JFrame parentFrame, boolean isStartRefreshImmediately) {
        this._parentFrame = parentFrame;
        setLayout(new BorderLayout());

        _spacesViewTableModel = new SpacesViewTableModel(this);
        _spacesViewTable = new SpacesViewTable(_spacesViewTableModel);

        refreshPanel = new RefreshPanel(this, isStartRefreshImmediately);
        // Default refresh rate given to the panel; the unit is whatever RefreshPanel expects.
        refreshPanel.setSelectedRefreshRate(5000);

        JScrollPane tableScrollPane = new JScrollPane(_spacesViewTable);
        _infoBox = new InstancesInfoBox("space");

        tableScrollPane.setPreferredSize(new Dimension(500, 400));

        add(refreshPanel, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);

        // The sort listener caches the table's column model here; the replacement header below is
        // built on that same model, so both see the same columns.
        this._columnSortListener = new ColumnSortListener(_spacesViewTable, _spacesViewTableModel);
        _tableHeader = new CustomizeTableHeader(_spacesViewTable.getColumnModel());
        _spacesViewTable.setTableHeader(_tableHeader);
        _tableHeader.addMouseListener(_columnSortListener);
        // Right-click on the header opens the column chooser; tableHeaderPopupMenu is created by
        // createPopupMenus later in this constructor, before any click can arrive.
        _tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                    tableHeaderPopupMenu.show(_tableHeader, mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });

        // Column reordering stays off because the header tooltip, the table tooltip and the sorter
        // take a view column index and compare it with the model indices in the CI fields; with
        // reordering off the two always match.
        _tableHeader.setReorderingAllowed(false);

        // With this on, each fireTableStructureChanged from updateColumnNames makes JTable rebuild
        // its TableColumns in the same column model, which is why widths and renderers are
        // reapplied after every column change.
        _spacesViewTable.setAutoCreateColumnsFromModel(true);
        // Single selection, because the menu actions and double-click act on one selected row.
        _spacesViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _spacesViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        _spacesViewTable.setAutoscrolls(true);
        addMouseListenerToTable();
        createPopupMenus();

        // Constructs and starts the pool that serves reload requests; it must be running before
        // the first addSpace, because addSpace reloads the new wrapper at once.
        _workingGroup = new WorkingGroup<SpaceViewWrapper>(new ReloadRuntimeConsumer(),
                5,
                "UI-ReloadRuntimeInfo - Spaces Network View ",
                1,
                20,
                15 * 1000);
        _workingGroup.start();
    }

    /**
     * Applies fixed widths and the icon, delta and memory renderers to the columns JTable has just
     * rebuilt; updateColumnNames calls it after firing the structure change. Each block checks its
     * CI index first because a hidden column has index -1 and getColumn(-1) would throw.
     * CI_SPACE_ICON is never reassigned by updateColumnNames, so it stays 0, which holds because
     * showCustomizeViewDialog always inserts the icon column first.
     */
    protected void defineColumnWidthAndRenderers() {
        TableColumnModel columnModel = _tableHeader.getColumnModel();

        // Shared fixed width for the narrow Yes/No columns Persistent and Clustered.
        int minWidth = 65;

        if (SpacesViewTableModel.CI_SPACE_ICON >= 0) {
            TableColumn spaceIconColumn = columnModel.getColumn(SpacesViewTableModel.CI_SPACE_ICON);
            spaceIconColumn.setPreferredWidth(35);
            spaceIconColumn.setMaxWidth(35);
            spaceIconColumn.setCellRenderer(new SpaceIndicationColumnClassRenderer());
        }

        if (SpacesViewTableModel.CI_PERSISTENT >= 0) {
            TableColumn persistColumn = columnModel.getColumn(SpacesViewTableModel.CI_PERSISTENT);
            persistColumn.setPreferredWidth(minWidth);
            persistColumn.setMaxWidth(minWidth);
        }

        if (SpacesViewTableModel.CI_CLUSTERED >= 0) {
            TableColumn clusteredColumn = columnModel.getColumn(SpacesViewTableModel.CI_CLUSTERED);
            clusteredColumn.setPreferredWidth(minWidth);
            clusteredColumn.setMaxWidth(minWidth);
        }

        if (SpacesViewTableModel.CI_OBJECTS_COUNT >= 0) {
            TableColumn countColumn = columnModel.getColumn(SpacesViewTableModel.CI_OBJECTS_COUNT);
            countColumn.setPreferredWidth(85);
            countColumn.setMaxWidth(85);
        }

        if (SpacesViewTableModel.CI_TEMPLATES_COUNT >= 0) {
            TableColumn templatesCountColumn = columnModel.getColumn(SpacesViewTableModel.CI_TEMPLATES_COUNT);
            templatesCountColumn.setPreferredWidth(90);
            templatesCountColumn.setMaxWidth(90);
        }

        if (SpacesViewTableModel.CI_DELTA >= 0) {
            TableColumn deltaObjectsCountColumn = columnModel.getColumn(SpacesViewTableModel.CI_DELTA);
            deltaObjectsCountColumn.setPreferredWidth(80);
            deltaObjectsCountColumn.setMaxWidth(80);
            deltaObjectsCountColumn.setCellRenderer(new DeltaColumnClassRenderer());
        }

        if (SpacesViewTableModel.CI_MEMORY_USAGE >= 0) {
            TableColumn memoryUsageColumn = columnModel.getColumn(SpacesViewTableModel.CI_MEMORY_USAGE);
            memoryUsageColumn.setCellRenderer(new MemoryColumnClassRenderer());
        }
    }

    /**
     * Double-click opens the tree node of the selected row's space; right-click first selects the
     * row under the pointer so that actionPerformed, which reads the selection, acts on the row
     * that was clicked.
     */
    private void addMouseListenerToTable() {
        _spacesViewTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // On a double-click the first click has already selected the row, so
                // getSelectedRow names the clicked row.
                if (event.getClickCount() == 2) {
                    int selRow = _spacesViewTable.getSelectedRow();
                    SpaceViewWrapper selSpaceViewWrapper = _spacesViewTableModel.getWrapperAt(selRow);
                    ServiceID spaceID = selSpaceViewWrapper.getServiceID();
                    SpaceBrowser.getInstance().selectSpaceOperationNode(spaceID, null);
                }
            }

            public void mousePressed(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event)) {
                    int x = event.getX();
                    int y = event.getY();
                    // rowAtPoint gives the model row under the pointer, or -1 below the last row;
                    // the menu is only shown for a real row.
                    int selRow = _spacesViewTable.rowAtPoint(new Point(x, y));
                    _spacesViewTable.setRowSelectionInterval(selRow, selRow);

                    if (selRow >= 0) {
                        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(selRow);

                        // JConsole is enabled only when the space grants MONITOR_JVM, using the
                        // wrapper's secured flag; other menu items are not gated here.
                        boolean hasMonitorJVMPermission = JSpaceUIUtils.isSpaceHasPermittedPermission(
                                spaceViewWrapper.getServiceID(),
                                spaceViewWrapper.isSecuredSpace(),
                                MonitorAuthority.MonitorPrivilege.MONITOR_JVM);
                        launchJConsoleMenuItem.setEnabled(hasMonitorJVMPermission);

                        String contName = spaceViewWrapper.getContainerName();
                        String spaceName = spaceViewWrapper.getSpaceName();
                        // Shows which member the menu acts on, e.g. container "c1" and space "s1"
                        // give "c1:s1".
                        selMemberNameMenuItem.setText(contName + ":" + spaceName);
                        spaceManagementPopupMenu.show(_spacesViewTable, x, y);
                    }
                }
            }
        });
    }

    /**
     * Builds both popup menus. Item captions are not only labels: actionPerformed passes the
     * chosen item's text as the operation name to selectSpaceOperationNode, so renaming an item
     * changes which node is opened.
     */
    private void createPopupMenus() {
        tableHeaderPopupMenu = new JPopupMenu();
        _selectColumnsMenuItem = new JMenuItem("Select Columns...");
        tableHeaderPopupMenu.add(_selectColumnsMenuItem);
        _selectColumnsMenuItem.addActionListener(new SelectColumnsAction());

        spaceManagementPopupMenu = new JPopupMenu();

        selMemberNameMenuItem = new JMenuItem();
        classesMenuItem = new JMenuItem("Data Types");
        transactionsMenuItem = new JMenuItem("Transactions");
        queryMenuItem = new JMenuItem("Query");
        statisticsMenuItem = new JMenuItem("Statistics");
        connectionsMenuItem = new JMenuItem("Connections");
        benchmarkMenuItem = new JMenuItem("Benchmark");
        launchJConsoleMenuItem = new JMenuItem("Launch JConsole...");


        Font curFont = selMemberNameMenuItem.getFont();
        selMemberNameMenuItem.setFont(curFont.deriveFont(Font.BOLD));

        selMemberNameMenuItem.addActionListener(this);
        classesMenuItem.addActionListener(this);
        queryMenuItem.addActionListener(this);
        transactionsMenuItem.addActionListener(this);
        statisticsMenuItem.addActionListener(this);
        connectionsMenuItem.addActionListener(this);
        benchmarkMenuItem.addActionListener(this);
        launchJConsoleMenuItem.addActionListener(this);


        // The helper receives the JConsole item and the parent frame and returns a Java home value
        // kept for later command building.
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_parentFrame, launchJConsoleMenuItem, "", _logger, false, false, _parentFrame);

        // A second item with the same caption is needed because a Swing component has only one
        // parent; adding the header menu's item to this menu would take it out of the header menu.
        JMenuItem selectColumnMenuItem = new JMenuItem(_selectColumnsMenuItem.getText());
        selectColumnMenuItem.addActionListener(new SelectColumnsAction());

        spaceManagementPopupMenu.add(selMemberNameMenuItem);
        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add(classesMenuItem);
        spaceManagementPopupMenu.add(transactionsMenuItem);
        spaceManagementPopupMenu.add(queryMenuItem);
        spaceManagementPopupMenu.add(statisticsMenuItem);
        spaceManagementPopupMenu.add(connectionsMenuItem);
        spaceManagementPopupMenu.add(benchmarkMenuItem);
        spaceManagementPopupMenu.add(launchJConsoleMenuItem);
        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add(selectColumnMenuItem);
    }

    /**
     * Opens the column chooser preloaded with the current column names and, once setVisible
     * returns, applies the result; a null selection leaves the columns unchanged.
     */
    private void showCustomizeViewDialog() {
        if (_customizeViewDialog == null) {
            _customizeViewDialog = new CustomizeViewDialog(_parentFrame);
            _customizeViewDialog.setLocationRelativeTo(_parentFrame);
        }

        _customizeViewDialog.initDialog(_selColumnNames);
        _customizeViewDialog.setVisible(true);

        // The returned list is modified in place: the icon column name is inserted at index 0
        // before it becomes the new column list.
        if (_customizeViewDialog.getSelectedNames() != null) {
            // The dialog does not list the icon column; it stays first, as at start-up.
            _customizeViewDialog.getSelectedNames().add(0, "\u00A0");
            setColumnNames(_customizeViewDialog.getSelectedNames());
        }
    }

    public void setColumnNames(List<String> selColumnNames) {
        int deltaIndex;

        if (selColumnNames == null) {
            selColumnNames = new ArrayList<String>(ISpacesView.DEFAULT_COLUMN_NAMES.length);
            for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES)
                selColumnNames.add(columnName);
        }
        if ((deltaIndex = selColumnNames.indexOf("\u0394 Objects Count Delta")) >= 0)
            selColumnNames.set(deltaIndex, "\u0394");

        this._selColumnNames = selColumnNames;
        _isCalculateObjectsCount = selColumnNames.contains("Objects Count");
        _isCalculateTemplatesCount = selColumnNames.contains("Templates Count");
        _isCalculateZones = selColumnNames.contains("Zones");
        // One flag covers the operation, replication and mirror columns, so showing any one of
        // them makes reloadStatisticsData fetch all three groups.
        _isCalculateStatistics = selColumnNames.contains("Write")
                || selColumnNames.contains("Update") || selColumnNames.contains("Read")
                || selColumnNames.contains("Take") || selColumnNames.contains("Notify Sent")
                || selColumnNames.contains("Notify Ack.") || selColumnNames.contains("Notify Registration")
                || selColumnNames.contains("Execute")
                || selColumnNames.contains("Replicat. Redo Log")
                || selColumnNames.contains("Repl. Packets Disk")
                || selColumnNames.contains("Repl. Packets Disk Usage (Bytes)")
                || selColumnNames.contains("Repl. Packets Mem.")
                || selColumnNames.contains("Mirror Total Operations")
                || selColumnNames.contains("Mirror Successful Operations")
                || selColumnNames.contains("Mirror In Progress Operations")
                || selColumnNames.contains("Mirror Failed Operations")
                || selColumnNames.contains("Mirror Discarded Operations");
        _isCalculateMemoryUsage = selColumnNames.contains("Used Memory (MB)");
        _isCalculateCPUUsage = selColumnNames.contains("Used CPU (%)");

        // Flags are set before the model update so the first repaint after the structure change
        // already matches the chosen columns; the next reload fills the newly shown values.
        _spacesViewTableModel.updateColumnNames(_selColumnNames);
    }

    public String[] getColumnNames() {
        return _spacesViewTableModel.getColumnNames();
    }

    /**
     * Handles the row menu for the currently selected row. The JConsole item starts an external
     * process; any other item opens the space's node, using the item text as operation name, e.g.
     * "Query" gives selectSpaceOperationNode(id, "Query") and the bold name item gives null.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int selRow = _spacesViewTable.getSelectedRow();

        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(selRow);

        if (source.equals(launchJConsoleMenuItem)) {
            String jndiURL = spaceViewWrapper.getJndiURL();
            // The JMX address is derived from the row's JNDI URL; a null command array from the
            // helper means nothing is launched.
            String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);
            String[] commandArray = JConsoleUIUtils.createJConsoleCommand(this._parentFrame,
                    jmxServiceURL, _calculatedJavaHome);

            if (commandArray != null) {
                try {
                    // The process is started and not waited for; a launch failure is only logged.
                    Runtime.getRuntime().exec(commandArray);
                } catch (IOException ioe) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, ioe.toString(), ioe);
                }
            }
        } else {
            ServiceID spaceID = spaceViewWrapper.getServiceID();

            SpaceBrowser.getInstance().selectSpaceOperationNode(spaceID, source == selMemberNameMenuItem ? null : ((JMenuItem) source).getText());
        }
    }

    /**
     * Adds one row per ServiceID; an ID already present returns at once, before any remote call.
     * Config-derived values default to "-", a null spaceConfig falls back to asking the proxy for
     * its name, and containerConfig is dereferenced without a check, so it must be non-null. The
     * Jini group is fetched only when the container has the lookup service enabled and an admin is
     * given.
     */
    public void addSpace(IJSpace space, IRemoteJSpaceAdmin spaceAdmin, ServiceID serviceID
            , SpaceConfig spaceConfig, ContainerConfig containerConfig, boolean isSecuredSpace) {
        if (_spacesViewTableModel.containsSpace(serviceID))
            return;

        String spaceName = null;
        String schemaName = COUNT_BLANK_VALUE;
        String isClusteredStrVal = COUNT_BLANK_VALUE;
        String isPersistentStrVal = COUNT_BLANK_VALUE;
        String isMemoryManagerEnabled = COUNT_BLANK_VALUE;
        String memoryWriteOnlyBlockPercentageRatio = COUNT_BLANK_VALUE;
        String memoryUsageLowPercentageRatio = COUNT_BLANK_VALUE;
        String cachePolicy = COUNT_BLANK_VALUE;

        if (spaceConfig != null) {
            spaceName = spaceConfig.getSpaceName();
            schemaName = spaceConfig.getSchemaName();
            isClusteredStrVal = (spaceConfig.isClustered() ? YES_VAL : NO_VAL);
            isPersistentStrVal = (spaceConfig.isPersistent() ? YES_VAL : NO_VAL);
            // This flag arrives as a string and is later turned into a boolean with
            // Boolean.parseBoolean, so the "-" default becomes false.
            isMemoryManagerEnabled = spaceConfig.isEngineMemoryUsageEnabled();
            memoryWriteOnlyBlockPercentageRatio = spaceConfig.getEngineMemoryUsageWriteOnlyBlockPercentageRatio();
            memoryUsageLowPercentageRatio = spaceConfig.getEngineMemoryUsageLowPercentageRatio();
            cachePolicy = spaceConfig.getCachePolicy();
        } else {
            try {
                spaceName = space.getName();
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }

        String containerName = containerConfig.containerName;
        String hostName = containerConfig.containerHostName;
        String locators = containerConfig.unicastURL;
        String jndiURL = containerConfig.jndiUrl;


        String jiniGroup = COUNT_BLANK_VALUE;
        String count = COUNT_BLANK_VALUE;
        String templatesCount = COUNT_BLANK_VALUE;

        // ConnectException is caught before RemoteException because it is a subtype; failures only
        // leave the group as "-".
        if (containerConfig.isJiniLusEnabled() && spaceAdmin != null) {
            try {
                jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(spaceAdmin);
            } catch (ConnectException ce) {
                if (_logger.isLoggable(Level.WARNING))
                    _logger.log(Level.WARNING, ce.toString(), ce);
            } catch (RemoteException e) {
                // A SpaceConfigurationException anywhere in the cause chain suppresses the dialog,
                // a stopped space is logged at FINE only, and any other remote error is shown to
                // the user; every case is passed to debug.
                if (JSpaceUtilities.getCauseExceptionMessageFromHierarchy(e, SpaceConfigurationException.class) == null) {
                    if (e instanceof SpaceStoppedException || JSpaceUtilities.getCauseExceptionMessageFromHierarchy(e, SpaceStoppedException.class) != null) {
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, e.toString(), e);
                    } else
                        SpaceBrowser.showException(e.toString(), e);
                }

                SpaceBrowser.getInstance().debug(e);
            }
        }

        // Counts start as "-" and are filled by the reload that follows a successful add.
        SpaceViewWrapper spaceViewWrapper = new SpaceViewWrapper(spaceConfig, containerConfig, space, spaceAdmin, serviceID, spaceName, containerName
                , hostName, jiniGroup, schemaName, isClusteredStrVal, isPersistentStrVal, count, templatesCount, locators
                , jndiURL, Boolean.parseBoolean(isMemoryManagerEnabled), memoryWriteOnlyBlockPercentageRatio
                , memoryUsageLowPercentageRatio, cachePolicy, containerConfig.isJMXEnabled(), isSecuredSpace);

        // Only a wrapper the model actually accepted is reloaded, sorted into place by the last
        // sort column and counted; a duplicate ID returns false and does nothing further.
        if (_spacesViewTableModel.addSpaceWrapper(spaceViewWrapper)) {
            spaceViewWrapper.reload();
            _columnSortListener.sortAllRows();
            updateCount();
        }
    }

    /**
     * Sums the per-class template counts into a long, e.g. [3, 0, 5] gives "8".
     */
    private static String countTemplates(SpaceRuntimeInfo info) {
        long count = 0;

        for (Integer intObj : info.m_NumOFTemplates)
            count += intObj;

        return String.valueOf(count);
    }

    /**
     * Empties both model collections and resets the info box, which then shows 0.
     */
    public void clear() {
        _spacesViewTableModel.clear();

        _infoBox.setCount(_spacesViewTableModel.getRowCount());
    }

    /**
     * Rebuilds the configuration of the row whose proxy equals the given one and returns its ID,
     * or null when no row holds that proxy.
     */
    public ServiceID fullSpaceReload(IJSpace spaceProxy) {
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.fullSpaceReload(spaceProxy);

        return spaceViewWrapper == null ? null : spaceViewWrapper.getServiceID();
    }

    /**
     * An unknown ID changes nothing in the model, though the count is still redisplayed.
     */
    public void removeSpace(ServiceID spaceID) {
        _spacesViewTableModel.removeSpace(spaceID);

        updateCount();
    }

    private void updateCount() {
        _infoBox.setCount(_spacesViewTableModel.getRowCount());
    }

    /**
     * Called by the refresh panel. Each wrapper is queued for a background reload and all rows are
     * marked updated at once, so the table repaints with the values cached so far; fresh values
     * show on a later repaint or cycle. Rows are then re-sorted by the last clicked column and the
     * count updated.
     */
    public void refresh() {
        if (_isInvokeRefresh) {
            _spacesViewTableModel.reload();
            _columnSortListener.sortAllRows();

            int rowCount = _spacesViewTableModel.getRowCount();
            _infoBox.setCount(rowCount);

            // The FINER trace runs only for this exact class, not for subclasses.
            if (_logger.isLoggable(Level.FINER) && getClass().equals(SpacesViewPanel.class)) {
                _logger.log(Level.FINER, "~~~ WITHIN REFRESH" + ", spaces count=" + rowCount
                        + ", total gsc count=" + Repository.getInstance().getGSCCount()
                );
            }
        }
    }

    /**
     * The refresh lifecycle methods are empty and isRunning always reports false; refresh timing
     * is left to the refresh panel.
     */
    public boolean isRunning() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * Table that adds a per-row tooltip to the used-memory column; all other cells use the default
     * tooltip behaviour.
     */
    public class SpacesViewTable
            extends JTable
            implements ISpacesView {
        private SpacesViewTableModel _tableModel;

        public SpacesViewTable(SpacesViewTableModel tableModel) {
            super(tableModel);
            this._tableModel = tableModel;
        }

        /**
         * Memory tooltip. With the memory manager enabled and both ratios positive, usage at or
         * above the low ratio times max adds a breach line. Example: max 1000, low 0.7, block 0.9:
         * usage 800 reports the 70.0% low watermark, usage 950 reports the 90.0% write-only block,
         * usage 500 shows only the used-memory line. Other columns, rows without a wrapper and the
         * version check give null.
         */
        public String getToolTipText(MouseEvent event) {
            //JMX is not supported at JDK 1.4
            if (!_jvmVersion.startsWith("1.4")) {
                Point p = event.getPoint();
                // columnAtPoint returns a view index, compared directly with the model index
                // CI_MEMORY_USAGE; a hidden memory column has index -1 and never matches a real
                // column.
                int columnIndex = columnAtPoint(p);

                if (columnIndex >= 0) {

                    if (columnIndex == SpacesViewTableModel.CI_MEMORY_USAGE) {
                        int rowIndex = rowAtPoint(p);

                        SpaceViewWrapper spaceViewWrapper = _tableModel.getWrapperAt(rowIndex);
                        if (spaceViewWrapper != null) {
                            if (!spaceViewWrapper.isJMXEnabled())
                                return "<HTML>The connections feature is disabled<BR>since the JMX support is disabled</HTML>";

                            String usedMemoryPercentageStr = spaceViewWrapper.getMemoryUsagePercentageStr();
                            String usedMemoryStatement = "Used memory " + usedMemoryPercentageStr + ".";

                            if (spaceViewWrapper.isMemoryManagerEnabled()) {
                                float memoryWriteBlockPercentageRatio = spaceViewWrapper.getMemoryWriteBlockPercentageRatio();
                                float memoryUsageLowPercentageRatio = spaceViewWrapper.getMemoryUsageLowPercentageRatio();
                                long maxMemory = spaceViewWrapper.getMaxMemory();
                                long memoryUsage = spaceViewWrapper.getMemoryUsage();

                                if (memoryWriteBlockPercentageRatio > 0
                                        && memoryUsageLowPercentageRatio > 0
                                        && memoryUsage >= (memoryUsageLowPercentageRatio * maxMemory)) {
                                    if (memoryUsage >= (memoryWriteBlockPercentageRatio * maxMemory))
                                        return "<HTML>" + usedMemoryStatement
                                                + "<BR>" + "Breached the " + memoryWriteBlockPercentageRatio * 100 + "% write only block percentage.<HTML>";

                                    return "<HTML>" + usedMemoryStatement
                                            + "<BR>" + "Breached the " + memoryUsageLowPercentageRatio * 100 + "% low watermark percentage.</HTML>";
                                }
                            }

                            return usedMemoryStatement;
                        }
                    }
                }
            }

            return null;
        }

    } // ~ SpacesViewTable

    /**
     * Row model backed by SpaceViewWrapper objects instead of DefaultTableModel's own vectors, so
     * getValueAt, getRowCount and getColumnCount are all overridden. The CI fields are static, so
     * every model instance, the renderers and the sorter share one column mapping.
     */
    public static class SpacesViewTableModel
            extends DefaultTableModel
            implements ISpacesView {
        /**
         * Row order; callers sort this list in place. Compound steps such as clear, add, remove,
         * reload and sort synchronize on the list itself, as Collections.synchronizedList requires
         * for multi-step use.
         */
        private List<SpaceViewWrapper> _wrappersList = Collections.synchronizedList(new ArrayList<SpaceViewWrapper>());
        /**
         * Lookup by ServiceID; must hold the same wrappers as the list, and addSpaceWrapper,
         * removeSpace and clear update both together.
         */
        private Map<ServiceID, SpaceViewWrapper> wrappersMap = new HashMap<ServiceID, SpaceViewWrapper>();
        private SpacesViewPanel _spacesViewPanel;

        /**
         * Start-up column positions. updateColumnNames reassigns every one except CI_SPACE_ICON to
         * its position in the new name list, or -1 when that column is hidden, so code must always
         * compare against these fields rather than fixed numbers.
         */
        private static int CI_SPACE_ICON = 0;
        private static int CI_SPACE_NAME = 1;
        private static int CI_CONTAINER_NAME = 2;
        private static int CI_OBJECTS_COUNT = 3;
        private static int CI_DELTA = 4;
        private static int CI_TEMPLATES_COUNT = 5;
        private static int CI_HOST_NAME = 6;
        private static int CI_JINI_GROUP = 7;
        private static int CI_LOCATORS = 8;
        private static int CI_ZONES = 9;
        private static int CI_SCHEMA_NAME = 10;
        private static int CI_PERSISTENT = 11;
        private static int CI_CLUSTERED = 12;
        private static int CI_PRIMARY_INDICATION = 13;
        private static int CI_MEMORY_USAGE = 14;
        private static int CI_CPU_USAGE = 15;
        private static int CI_STAT_WRITE = 16;
        private static int CI_STAT_UPDATE = 17;
        private static int CI_STAT_READ = 18;
        private static int CI_STAT_TAKE = 19;
        private static int CI_STAT_NOTIFY_SENT = 20;
        private static int CI_STAT_NOTIFY_ACK = 21;
        private static int CI_STAT_NOTIFY_REGISTR = 22;
        private static int CI_STAT_EXECUTE = 23;
        private static int CI_REPLICATION_REDO_LOG = 24;
        private static int CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT = 25;
        private static int CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED = 26;
        private static int CI_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT = 27;
        private static int CI_MIRROR_TOTAL_OPERATIONS = 28;
        private static int CI_MIRROR_SUCCESSFUL_OPERATIONS = 29;
        private static int CI_MIRROR_FAILED_OPERATIONS = 30;
        private static int CI_MIRROR_IN_PROGRESS_OPERATIONS = 31;
        private static int CI_MIRROR_DISCARDED_OPERATIONS = 32;

        /**
         * Header names in column order; replaced as a whole array by updateColumnNames.
         */
        private String[] columnNames = DEFAULT_COLUMN_NAMES;

        public SpacesViewTableModel(SpacesViewPanel spacesViewPanel) {
            this._spacesViewPanel = spacesViewPanel;
        }

        /**
         * The size is read before clearing so the deleted event covers the right range, e.g. 3
         * rows fire a delete of rows 0 to 2; an empty model fires nothing.
         */
        public void clear() {
            synchronized (_wrappersList) {
                int listSize = _wrappersList.size();
                _wrappersList.clear();
                wrappersMap.clear();

                if (listSize > 0)
                    fireTableRowsDeleted(0, listSize - 1);
            }
        }

        public String[] getColumnNames() {
            return columnNames;
        }

        /**
         * @return <tt>true</tt> if space with such ID exists
         */
        protected boolean containsSpace(ServiceID spaceID) {
            // Map lookup, so the check costs the same however many rows exist.
            return wrappersMap.containsKey(spaceID);
        }

        /**
         * Returns false for an ID already present. A new wrapper goes into the map, is appended to
         * the list and an insert event is fired while the list is locked.
         */
        public boolean addSpaceWrapper(SpaceViewWrapper spaceViewWrapper) {
            ServiceID spaceID = spaceViewWrapper.getServiceID();

            if (!containsSpace(spaceID)) {
                wrappersMap.put(spaceID, spaceViewWrapper);

                synchronized (_wrappersList) {
                    _wrappersList.add(spaceViewWrapper);
                    fireTableRowsInserted(_wrappersList.size(), _wrappersList.size());
                }

                return true;
            }

            return false;
        }

        public void updateColumnNames(List<String> newColumnNames) {
            this.columnNames = newColumnNames.toArray(new String[newColumnNames.size()]);
            SpacesViewTableModel.CI_SPACE_NAME = newColumnNames.indexOf("Name");
            SpacesViewTableModel.CI_CONTAINER_NAME = newColumnNames.indexOf("Container Name");
            SpacesViewTableModel.CI_OBJECTS_COUNT = newColumnNames.indexOf("Objects Count");
            // Matches the short heading that setColumnNames substitutes for the long delta label.
            SpacesViewTableModel.CI_DELTA = newColumnNames.indexOf("\u0394");
            SpacesViewTableModel.CI_TEMPLATES_COUNT = newColumnNames.indexOf("Templates Count");
            SpacesViewTableModel.CI_HOST_NAME = newColumnNames.indexOf("Host Name");
            SpacesViewTableModel.CI_JINI_GROUP = newColumnNames.indexOf("Jini Group");
            SpacesViewTableModel.CI_LOCATORS = newColumnNames.indexOf("Locators");
            SpacesViewTableModel.CI_ZONES = newColumnNames.indexOf("Zones");
            SpacesViewTableModel.CI_SCHEMA_NAME = newColumnNames.indexOf("Schema Name");
            SpacesViewTableModel.CI_PERSISTENT = newColumnNames.indexOf("Persistent");
            SpacesViewTableModel.CI_CLUSTERED = newColumnNames.indexOf("Clustered");
            SpacesViewTableModel.CI_PRIMARY_INDICATION = newColumnNames.indexOf("Primary");
            SpacesViewTableModel.CI_MEMORY_USAGE = newColumnNames.indexOf("Used Memory (MB)");
            SpacesViewTableModel.CI_CPU_USAGE = newColumnNames.indexOf("Used CPU (%)");
            SpacesViewTableModel.CI_STAT_WRITE = newColumnNames.indexOf("Write");
            SpacesViewTableModel.CI_STAT_UPDATE = newColumnNames.indexOf("Update");
            SpacesViewTableModel.CI_STAT_READ = newColumnNames.indexOf("Read");
            SpacesViewTableModel.CI_STAT_TAKE = newColumnNames.indexOf("Take");
            SpacesViewTableModel.CI_STAT_NOTIFY_SENT = newColumnNames.indexOf("Notify Sent");
            SpacesViewTableModel.CI_STAT_NOTIFY_ACK = newColumnNames.indexOf("Notify Ack.");
            SpacesViewTableModel.CI_STAT_NOTIFY_REGISTR = newColumnNames.indexOf("Notify Registration");
            SpacesViewTableModel.CI_STAT_EXECUTE = newColumnNames.indexOf("Execute");
            SpacesViewTableModel.CI_REPLICATION_REDO_LOG = newColumnNames.indexOf("Replicat. Redo Log");
            SpacesViewTableModel.CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT = newColumnNames.indexOf("Repl. Packets Disk");
            SpacesViewTableModel.CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED = newColumnNames.indexOf("Repl. Packets Disk Usage (Bytes)");
            SpacesViewTableModel.CI_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT = newColumnNames.indexOf("Repl. Packets Mem.");
            SpacesViewTableModel.CI_MIRROR_TOTAL_OPERATIONS = newColumnNames.indexOf("Mirror Total Operations");
            SpacesViewTableModel.CI_MIRROR_SUCCESSFUL_OPERATIONS = newColumnNames.indexOf("Mirror Successful Operations");
            SpacesViewTableModel.CI_MIRROR_IN_PROGRESS_OPERATIONS = newColumnNames.indexOf("Mirror In Progress Operations");
            SpacesViewTableModel.CI_MIRROR_DISCARDED_OPERATIONS = newColumnNames.indexOf("Mirror Discarded Operations");
            SpacesViewTableModel.CI_MIRROR_FAILED_OPERATIONS = newColumnNames.indexOf("Mirror Failed Operations");
            fireTableStructureChanged();
            _spacesViewPanel.defineColumnWidthAndRenderers();
        }

        /**
         * The row index is taken before removal so the delete event names the row that
         * disappeared; an unknown ID fires nothing.
         */
        public void removeSpace(ServiceID spaceID) {
            SpaceViewWrapper removedWrapper = wrappersMap.remove(spaceID);

            if (removedWrapper != null) {
                synchronized (_wrappersList) {
                    int index = _wrappersList.indexOf(removedWrapper);
                    _wrappersList.remove(removedWrapper);

                    if (index != -1) {
                        fireTableRowsDeleted(index, index);
                    }
                }
            }
        }

        public SpaceViewWrapper getWrapper(ServiceID spaceID) {
            return wrappersMap.get(spaceID);
        }

        /**
         * Returns the current list position of the row with this ID, or -1 when the ID is unknown;
         * used to restore the selection after sorting.
         */
        public int getWrapperIndex(ServiceID serviceID) {
            SpaceViewWrapper wrapper = getWrapper(serviceID);

            if (wrapper != null)
                return _wrappersList.indexOf(wrapper);

            return -1;
        }

        /**
         * Rows past the end return null, which covers a repaint that asks for a row removed after
         * the row count was read.
         */
        public Object getValueAt(int row, int column) {
            if (row < _wrappersList.size()) {
                SpaceViewWrapper spaceViewWrapper = _wrappersList.get(row);

                if (spaceViewWrapper != null)
                    return getCellValue(spaceViewWrapper, column);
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
         * Uses the value in row 0 to pick the class; getCellValue always returns a String, so any
         * non-empty model reports String, and an empty one null.
         */
        public Class getColumnClass(int columnIndex) {
            Object obj = getValueAt(0, columnIndex);

            if (obj != null)
                return obj.getClass();

            return null;
        }

        public int getRowCount() {
            // Field initializers run only after the DefaultTableModel constructor, so the list is
            // still null if this is called during that constructor; the check returns 0 then.
            return _wrappersList == null ? 0 : _wrappersList.size();
        }

        public List<SpaceViewWrapper> getWrappersList() {
            return _wrappersList;
        }

        /**
         * Null for -1 or any out-of-range row, which the mouse handlers, actions and renderers
         * check or rely on.
         */
        public SpaceViewWrapper getWrapperAt(int row) {
            if ((row >= 0) && (row < _wrappersList.size()))
                return _wrappersList.get(row);

            return null;
        }

        /**
         * Maps a column index to the wrapper's cached display string by comparing it with the
         * shared CI fields in turn. Icon and delta cells return empty text because their renderers
         * paint them. CPU is stored as a fraction: 0.1234 prints as 12.3, and a negative value
         * prints as n/a. Any index matching no field falls through to "-".
         */
        public String getCellValue(SpaceViewWrapper spaceViewWrapper, int column) {
            if (column == CI_SPACE_ICON)
                return "";
            else if (column == CI_SPACE_NAME)
                return spaceViewWrapper.getSpaceName();
            else if (column == CI_CONTAINER_NAME)
                return spaceViewWrapper.getContainerName();
            else if (column == CI_HOST_NAME)
                return spaceViewWrapper.getHostName();
            else if (column == CI_JINI_GROUP)
                return spaceViewWrapper.getJiniGroup();
            else if (column == CI_ZONES)
                return spaceViewWrapper.getZones();
            else if (column == CI_SCHEMA_NAME)
                return spaceViewWrapper.getSchemaName();
            else if (column == CI_PERSISTENT)
                return spaceViewWrapper.getPersistent();
            else if (column == CI_CLUSTERED)
                return spaceViewWrapper.getClustered();
            else if (column == CI_OBJECTS_COUNT)
                return spaceViewWrapper.getObjectsCount();
            else if (column == CI_DELTA)
                return "";
            else if (column == CI_TEMPLATES_COUNT)
                return spaceViewWrapper.getTemplatesCount();
            else if (column == CI_PRIMARY_INDICATION)
                return spaceViewWrapper.getPrimaryIndication();
            else if (column == CI_LOCATORS)
                return spaceViewWrapper.getLocators();
            else if (column == CI_STAT_WRITE)
                return spaceViewWrapper.getAmountOfWriteOperations();
            else if (column == CI_STAT_UPDATE)
                return spaceViewWrapper.getAmountOfUpdateOperations();
            else if (column == CI_STAT_READ)
                return spaceViewWrapper.getAmountOfReadOperations();
            else if (column == CI_STAT_TAKE)
                return spaceViewWrapper.getAmountOfTakeOperations();
            else if (column == CI_STAT_NOTIFY_SENT)
                return spaceViewWrapper.getAmountOfNotifySentOperations();
            else if (column == CI_STAT_NOTIFY_ACK)
                return spaceViewWrapper.getAmountOfNotifyAckOperations();
            else if (column == CI_STAT_NOTIFY_REGISTR)
                return spaceViewWrapper.getAmountOfNotifyRegistrationOperations();
            else if (column == CI_STAT_EXECUTE)
                return spaceViewWrapper.getAmountOfExecuteOperations();
            else if (column == CI_MEMORY_USAGE)
                return spaceViewWrapper.getMemoryUsageStr();
            else if (column == CI_CPU_USAGE)
                return spaceViewWrapper.getCPUUsage() < 0 ? "n/a" : nfForCPU.format(spaceViewWrapper.getCPUUsage() * 100);
            else if (column == CI_REPLICATION_REDO_LOG)
                return spaceViewWrapper.getReplicationRedoLogSize();
            else if (column == CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT)
                return spaceViewWrapper.getReplicationRedoLogExternalStoragePacketCount();
            else if (column == CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED)
                return spaceViewWrapper.getReplicationRedoLogExternalStorageSpaceUsed();
            else if (column == CI_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT)
                return spaceViewWrapper.getReplicationRedoLogMemoryPacketCount();
            else if (column == CI_MIRROR_DISCARDED_OPERATIONS)
                return spaceViewWrapper.getMirrorDiscardedOperations();
            else if (column == CI_MIRROR_FAILED_OPERATIONS)
                return spaceViewWrapper.getMirrorFailedOperations();
            else if (column == CI_MIRROR_IN_PROGRESS_OPERATIONS)
                return spaceViewWrapper.getMirrorInProgressOperations();
            else if (column == CI_MIRROR_SUCCESSFUL_OPERATIONS)
                return spaceViewWrapper.getMirrorSuccessfulOperations();
            else if (column == CI_MIRROR_TOTAL_OPERATIONS)
                return spaceViewWrapper.getMirrorTotalOperations();

            return COUNT_BLANK_VALUE;
        }

        /**
         * Returns the first row whose proxy equals the given one after rebuilding its config, or
         * null when none matches.
         */
        public SpaceViewWrapper fullSpaceReload(IJSpace spaceProxy) {
            SpaceViewWrapper resultSpaceWrapper = null;

            for (SpaceViewWrapper spaceViewWrapper : _wrappersList) {
                if (spaceViewWrapper.getSpaceProxy().equals(spaceProxy)) {
                    spaceViewWrapper.fullReload();
                    resultSpaceWrapper = spaceViewWrapper;
                    break;
                }
            }

            return resultSpaceWrapper;
        }

        /**
         * Queues every wrapper for a background reload and fires one update for all rows. The list
         * lock is held throughout, so adds, removes and sorts wait until the whole loop finishes.
         */
        public void reload() {
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.log(Level.FINEST, "@@@ Refresh Spaces Network Table. ");
            }

            synchronized (_wrappersList) {
                for (SpaceViewWrapper spaceViewWrapper : _wrappersList) {
                    spaceViewWrapper.reload();
                }

                if (!_wrappersList.isEmpty()) {
                    fireTableRowsUpdated(0, _wrappersList.size() - 1);
                }
            }
        }

    } //~ SpacesViewTableModel

    /**
     * One row's state. Being an inner class, it reads the panel's fetch flags and work group
     * directly. Remote results are written by the worker thread in dispatch and read as cached
     * strings by the Swing thread and the sorter.
     */
    public class SpaceViewWrapper
            implements IStatistics {
        private IRemoteJSpaceAdmin _spaceAdmin;
        private IJSpace _spaceProxy;

        private ServiceID _serviceID;
        private String _spaceName;
        private String _containerName;
        private String _hostName;
        private String _jiniGroup;
        private String _schemaName;
        private String _persistent;
        private String _clustered;
        private String _objectsCount;
        private String _templatesCount;
        private String _primary;
        private String _locators;
        /**
         * Parsed from the config string in addSpace; together with the two ratios it decides
         * whether the memory tooltip and renderer show watermark warnings.
         */
        private boolean _isMemoryManagerEnabled;
        /**
         * Text of the memory cell, e.g. "512 ( 25% )"; "-" when JMX is off, "****" without
         * MONITOR_JVM permission.
         */
        private String _memoryUsageStr = "";
        private String _memoryUsagePercentageStr = "";
        private long _memoryUsage;
        /**
         * -1 means no CPU figure yet; getCellValue shows it as n/a.
         */
        private double _cpuUsage = -1;
        /**
         * -1 until the first heap reading; after a positive value is taken it is not read again.
         */
        private long _maxMemory = -1;
        /**
         * Both ratios are fractions of max heap, e.g. a configured "90" becomes 0.9; 0 means not
         * configured and switches off the watermark warnings.
         */
        private float _memoryWriteBlockCheckRatio = 0;
        private float _memoryUsageLowPercentageRatio = 0;
        private String _jndiURL;
        private boolean _isJMXEnabled;
        private String _zonesRepresentation = "";
        /**
         * JMX connection opened on first need and kept for later memory reads; stays null and is
         * retried next cycle if opening fails.
         */
        private MBeanServerConnection _mBeanServerConnection;
        /**
         * Null until the first statistics fetch asks the admin, then cached for the wrapper's
         * lifetime.
         */
        private Boolean _isStatisticsAvailable = null;
        private String _amountOfWriteOperations = COUNT_BLANK_VALUE;
        private String _amountOfUpdateOperations = COUNT_BLANK_VALUE;
        private String _amountOfReadOperations = COUNT_BLANK_VALUE;
        private String _amountOfTakeOperations = COUNT_BLANK_VALUE;
        private String _amountOfNotifySentOperations = COUNT_BLANK_VALUE;
        private String _amountOfNotifyAckOperations = COUNT_BLANK_VALUE;
        private String _amountOfNotifyRegistrationOperations = COUNT_BLANK_VALUE;
        private String _amountOfExecuteOperations = COUNT_BLANK_VALUE;
        private String _replicationRedoLogSize = COUNT_BLANK_VALUE;
        private String _replicationRedoLogExternalStoragePacketCount = COUNT_BLANK_VALUE;
        private String _replicationRedoLogExternalStorageSpaceUsed = COUNT_BLANK_VALUE;
        private String _replicationRedoLogMemoryPacketCount = COUNT_BLANK_VALUE;
        private String _mirrorTotalOperations = COUNT_BLANK_VALUE;
        private String _mirrorSuccessfulOperations = COUNT_BLANK_VALUE;
        private String _mirrorFailedOperations = COUNT_BLANK_VALUE;
        private String _mirrorInProgressOperations = COUNT_BLANK_VALUE;
        private String _mirrorDiscardedOperations = COUNT_BLANK_VALUE;
        /**
         * Change in object count between the last two reads; the long difference is cast to short,
         * so a jump larger than 32767 wraps, e.g. +40000 is stored as -25536.
         */
        private short _countObjectsDelta;
        /**
         * True only for a persistent space whose cache policy string is "0"; such rows skip the
         * runtime fetch unless the browser asks for it.
         */
        private boolean _isPersistentLRUSpace;
        private boolean _isMirrorService;
        /**
         * Volatile because dispatch on a worker thread checks it to avoid starting a second
         * runtime fetch for a row already being read.
         */
        private volatile boolean _isRuntimeReloading;
        private boolean _isSecuredSpace;

        private SpaceConfig _spaceConfig;
        private ContainerConfig _containerConfig;
        /**
         * Previous JVM sample, needed because a CPU percentage is computed from two consecutive
         * samples.
         */
        private JVMStatistics lastJvmStatistics;

        /**
         * Stores the given values and derives the rest. Ratio strings are percentages: "90"
         * becomes 0.9, while "-" leaves the ratio at 0. The ratio strings, cachePolicy and the
         * persistent text have methods called on them, so they must not be null.
         */
        public SpaceViewWrapper(SpaceConfig spaceConfig, ContainerConfig containerConfig, IJSpace spaceProxy,
                                IRemoteJSpaceAdmin spaceAdmin, ServiceID serviceID,
                                String spaceName, String containerName, String hostName, String jiniGroup, String schemaName,
                                String isClusteredStrVal, String isPersistentStrVal, String entriesCount,
                                String templatesCount, String locators, String jndiURL, boolean isMemoryManagerEnabled,
                                String memoryWriteOnlyBlockRatio, String memoryUsageLowPercentageRatio, String cachePolicy
                ,
                                boolean isJMXEnabled, boolean isSecuredSpace) {
            this._spaceConfig = spaceConfig;
            this._containerConfig = containerConfig;
            this._containerName = containerName;
            this._hostName = hostName;
            this._jiniGroup = jiniGroup;
            this._schemaName = schemaName;
            this._serviceID = serviceID;
            this._spaceAdmin = spaceAdmin;
            this._spaceProxy = spaceProxy;
            this._spaceName = spaceName;
            this._clustered = isClusteredStrVal;
            this._persistent = isPersistentStrVal;
            this._objectsCount = entriesCount;
            this._templatesCount = templatesCount;
            this._locators = locators;
            this._jndiURL = jndiURL;
            this._isJMXEnabled = isJMXEnabled;
            this._isSecuredSpace = isSecuredSpace;

            if (!memoryWriteOnlyBlockRatio.equals(COUNT_BLANK_VALUE)) {
                _memoryWriteBlockCheckRatio = Float.parseFloat(memoryWriteOnlyBlockRatio) / 100;
            }

            if (!memoryUsageLowPercentageRatio.equals(COUNT_BLANK_VALUE)) {
                this._memoryUsageLowPercentageRatio = Float.parseFloat(memoryUsageLowPercentageRatio) / 100;
            }
            this._isMemoryManagerEnabled = isMemoryManagerEnabled;

            // cache policy "0" denotes LRU
            boolean isLRUCachePolicy = (cachePolicy.equals(String.valueOf(0)));
            this._isPersistentLRUSpace = (this._persistent.equals(YES_VAL) && isLRUCachePolicy);
            // Unlike the other config reads above, this reads spaceConfig directly; a null config
            // means the space is not treated as a mirror service.
            this._isMirrorService = spaceConfig != null && spaceConfig.isMirrorServiceEnabled();

            // Sets Primary to Yes, No or "-" from the listener's current mode for this ID.
            initPrimaryIndication();
        }

        /**
         * Zone text, empty until calculateZones obtains it.
         */
        public String getZones() {
            return _zonesRepresentation;
        }

        public SpaceConfig getSpaceConfig() {
            return _spaceConfig;
        }

        public ContainerConfig getContainerConfig() {
            return _containerConfig;
        }

        public String getContainerName() {
            return _containerName;
        }

        public String getHostName() {
            return _hostName;
        }

        public String getJiniGroup() {
            return _jiniGroup;
        }

        public String getSchemaName() {
            return _schemaName;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public String getSpaceName() {
            return _spaceName;
        }

        public IJSpace getSpaceProxy() {
            return _spaceProxy;
        }

        public String getClustered() {
            return _clustered;
        }

        public String getPersistent() {
            return _persistent;
        }

        /**
         * Either a count, "-" when not fetched or failed, or "****" without MONITOR_PU permission;
         * the delta logic parses this text back as the previous count.
         */
        public String getObjectsCount() {
            return _objectsCount;
        }

        public String getTemplatesCount() {
            return _templatesCount;
        }

        public String getPrimaryIndication() {
            return _primary;
        }

        public IRemoteJSpaceAdmin getSpaceAdmin() {
            return _spaceAdmin;
        }

        public short getDeltaCountObjects() {
            return _countObjectsDelta;
        }

        public boolean isSecuredSpace() {
            return _isSecuredSpace;
        }

        /**
         * True only when the Clustered text equals YES_VAL.
         */
        public boolean isClustered() {
            return _clustered.equals(YES_VAL);
        }

        /**
         * Re-resolves the admin object and config through Repository, refreshes the descriptive
         * fields and queues a normal reload. Any failure, including a non-numeric ratio string, is
         * logged and stops the rest, so fields set before the failure keep their new values and
         * later ones keep the old.
         */
        public void fullReload() {
            try {
                this._spaceAdmin = Repository.addSpaceAdminObjectToMap(this._spaceProxy);

                this._spaceConfig = _spaceAdmin.getConfig();

                this._clustered = _spaceConfig.isClustered() ? YES_VAL : NO_VAL;
                this._persistent = _spaceConfig.isPersistent() ? YES_VAL : NO_VAL;
                this._spaceName = _spaceConfig.getSpaceName();
                this._schemaName = _spaceConfig.getSchemaName();
                this._isSecuredSpace = false;

                String memoryWriteOnlyBlockPercentageRatio = _spaceConfig.getEngineMemoryUsageWriteOnlyBlockPercentageRatio();
                String memoryUsageLowPercentageRatio = _spaceConfig.getEngineMemoryUsageLowPercentageRatio();

                this._memoryWriteBlockCheckRatio = Float.parseFloat(memoryWriteOnlyBlockPercentageRatio) / 100;
                this._memoryUsageLowPercentageRatio = Float.parseFloat(memoryUsageLowPercentageRatio) / 100;

                // The container admin is obtained from the proxy and its config looked up to
                // refresh host and container names.
                ContainerConfig containerConfig = Repository.getContainerConfig((IJSpaceContainerAdmin) _spaceProxy.getContainer());
                this._hostName = containerConfig.containerHostName;
                this._containerName = containerConfig.containerName;
                this._jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(_spaceAdmin);
                reload();
            } catch (ConnectException ce) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, ce.toString(), ce);
                }
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }

        /**
         * Primary state is updated at once on the calling thread; the remote work runs later in
         * the pool through dispatch.
         */
        public void reload() {
            initPrimaryIndication();
            _workingGroup.enqueueBlocked(this);
        }

        /**
         * Needs two samples: the first call only stores a sample and leaves -1, and later calls
         * compute the percentage against the previous one. A failed call also gives -1. When the
         * CPU column is hidden or the admin cannot supply JVM data, the last value is kept.
         */
        public void reloadCPUUsage() {
            if (_isCalculateCPUUsage && this._spaceAdmin instanceof JVMInfoProvider) {
                JVMInfoProvider jvmInfoProvider = (JVMInfoProvider) this._spaceAdmin;
                double cpuPerc = -1;
                try {
                    JVMStatistics jvmStatistics = jvmInfoProvider.getJVMStatistics();
                    if (jvmStatistics != null) {
                        if (lastJvmStatistics != null) {
                            cpuPerc = jvmStatistics.computeCpuPerc(lastJvmStatistics);
                        }
                        lastJvmStatistics = jvmStatistics;
                    }
                } catch (Exception e) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, e.toString(), e);
                }

                _cpuUsage = cpuPerc;
            }
        }

        /**
         * Checks run in order: JMX disabled gives "-", a 1.4 runtime gives the N/A text, missing
         * MONITOR_JVM gives "****". Only then, and only when the memory column is shown, is the
         * heap read over JMX. Used bytes become whole MB by integer division, e.g. 536870912 used
         * of 2147483648 max reads "512 ( 25% )".
         */
        public void reloadMemoryUsage() {
            if (!this._isJMXEnabled) {
                this._memoryUsageStr = COUNT_BLANK_VALUE;
                return;
            }

            if (_jvmVersion.startsWith("1.4")) {
                _memoryUsageStr = JMX_USAGE_WITH_JDK_1_4;
                _memoryUsagePercentageStr = JMX_USAGE_WITH_JDK_1_4;
                return;
            } else if (!hasPermission(MonitorAuthority.MonitorPrivilege.MONITOR_JVM)) {
                _memoryUsageStr = "****";
                _memoryUsagePercentageStr = "****";
                return;
            }

            if (_isCalculateMemoryUsage) {
                // Connection errors leave the connection null, so the next cycle tries again;
                // unreachable spaces are logged only at FINEST.
                if (_mBeanServerConnection == null) {
                    try {
                        _mBeanServerConnection = MBeanServerConnectionFactory.createMBeanServerConnection(_jndiURL);
                    } catch (ConnectException ce) {
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + ce.toString());
                        }
                    }
                    catch (ConnectIOException exc) {
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + exc.toString());
                        }
                    }
                    catch (Exception e) {
                        _logger.log(Level.SEVERE, e.toString(), e);
                    }
                }

                if (_mBeanServerConnection != null) {
                    try {
                        MemoryMXBean memoryMXBean = ManagementFactory.newPlatformMXBeanProxy(_mBeanServerConnection,
                                ManagementFactory.MEMORY_MXBEAN_NAME, MemoryMXBean.class);
                        MemoryUsage memoryUsage = memoryMXBean.getHeapMemoryUsage();
                        _memoryUsage = memoryUsage.getUsed();
                        // 1024 * 1024 bytes per MB; the division truncates, so 1.9 MB shows as 1.
                        _memoryUsageStr = String.valueOf(_memoryUsage / (1024 * 1024));
                        _memoryUsagePercentageStr = calculatedUsedMemoryPercentage() + "%";
                        _memoryUsageStr += (" ( " + _memoryUsagePercentageStr + " )");

                        if (_maxMemory <= 0) {
                            _maxMemory = memoryUsage.getMax();
                        }
                    } catch (ConnectException ce) {
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + ce.toString());
                        }
                    }
                    catch (ConnectIOException exc) {
                        if (_logger.isLoggable(Level.FINEST)) {
                            _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + exc.toString());
                        }
                    }
                    catch (IOException ioe) {
                        _logger.log(Level.SEVERE, ioe.toString(), ioe);
                    }
                    catch (NoSuchMethodError er) {
                        _isCalculateMemoryUsage = false;
                        _memoryUsageStr = JMX_USAGE_WITH_JDK_1_4;
                        _memoryUsagePercentageStr = JMX_USAGE_WITH_JDK_1_4;
                    }
                }
            }
        }

        /**
         * Casts the proxy to SecuredService and asks JSpaceUIUtils whether the given privilege is
         * granted, passing the proxy's own secured flag.
         */
        private boolean hasPermission(Privilege permittedPrivilege) {
            return JSpaceUIUtils.hasPermittedPermission((SecuredService) this._spaceProxy,
                    this._serviceID, permittedPrivilege, this._spaceProxy.isSecured());
        }

        /**
         * Fills the operation, replication and mirror strings. No admin means nothing changes;
         * without MONITOR_PU every value becomes "****"; with the columns hidden every value
         * becomes "-". Otherwise availability is asked once and cached, and when statistics are
         * unavailable the previous values stay. Connection errors leave all values as they were.
         */
        public void reloadStatisticsData() {
            if (_spaceAdmin == null)
                return;

            // The admin object is cast to StatisticsAdmin without a type check.
            final StatisticsAdmin stats = (StatisticsAdmin) _spaceAdmin;

            if (!hasPermission(MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {
                _amountOfWriteOperations = "****";
                _amountOfUpdateOperations = "****";
                _amountOfReadOperations = "****";
                _amountOfTakeOperations = "****";
                _amountOfNotifySentOperations = "****";
                _amountOfNotifyAckOperations = "****";
                _amountOfNotifyRegistrationOperations = "****";
                _amountOfExecuteOperations = "****";

                _replicationRedoLogSize = "****";
                _replicationRedoLogExternalStoragePacketCount = "****";
                _replicationRedoLogExternalStorageSpaceUsed = "****";
                _replicationRedoLogMemoryPacketCount = "****";

                _mirrorTotalOperations = "****";
                _mirrorSuccessfulOperations = "****";
                _mirrorFailedOperations = "****";
                _mirrorInProgressOperations = "****";
                _mirrorDiscardedOperations = "****";
                return;
            }

            try {
                if (_isCalculateStatistics) {
                    if (_isStatisticsAvailable == null) {
                        _isStatisticsAvailable = stats.isStatisticsAvailable();
                    }

                    if (_isStatisticsAvailable) {
                        // Requests the counters for the statistics codes, then looks each one up
                        // below; an absent entry counts as 0.
                        Map<Integer, StatisticsContext> statisticsMap =
                                stats.getStatistics(_statisticsCodes);

                        StatisticsHolder statisticsHolder = stats.getHolder();

                        ReplicationStatistics replicationStatistics = statisticsHolder.getReplicationStatistics();

                        // Replication and mirror values are updated only when the holder supplies
                        // them, otherwise they keep their last text, initially "-".
                        if (replicationStatistics != null) {
                            ReplicationStatistics.OutgoingReplication outgoingReplication = replicationStatistics.getOutgoingReplication();

                            if (outgoingReplication != null) {
                                _replicationRedoLogSize = String.valueOf(outgoingReplication.getRedoLogSize());
                                _replicationRedoLogExternalStoragePacketCount = String.valueOf(outgoingReplication.getRedoLogExternalStoragePacketCount());
                                _replicationRedoLogExternalStorageSpaceUsed = String.valueOf(outgoingReplication.getRedoLogExternalStorageSpaceUsed());
                                _replicationRedoLogMemoryPacketCount = String.valueOf(outgoingReplication.getRedoLogMemoryPacketCount());
                            }
                        }

                        MirrorStatistics mirrorStatistics = statisticsHolder.getMirrorStatistics();

                        if (mirrorStatistics != null) {
                            _mirrorTotalOperations = String.valueOf(mirrorStatistics.getOperationCount());
                            _mirrorSuccessfulOperations = String.valueOf(mirrorStatistics.getSuccessfulOperationCount());
                            _mirrorFailedOperations = String.valueOf(mirrorStatistics.getFailedOperationCount());
                            _mirrorInProgressOperations = String.valueOf(mirrorStatistics.getInProgressOperationCount());
                            _mirrorDiscardedOperations = String.valueOf(mirrorStatistics.getDiscardedOperationCount());
                        }

                        StatisticsContext readStat = statisticsMap.get(OC_BEFORE_READ);
                        StatisticsContext readMStat = statisticsMap.get(OC_AFTER_READ_MULTIPLE);
                        StatisticsContext writeStat = statisticsMap.get(OC_BEFORE_WRITE);
                        StatisticsContext updateStat = statisticsMap.get(OC_BEFORE_UPDATE);
                        StatisticsContext notifyRegistrationStat = statisticsMap.get(OC_BEFORE_NOTIFY);
                        StatisticsContext notifySentStat = statisticsMap.get(OC_BEFORE_NOTIFY_TRIGGER);
                        StatisticsContext notifyAcknowledgeStat = statisticsMap.get(OC_AFTER_NOTIFY_TRIGGER);
                        StatisticsContext takeStat = statisticsMap.get(OC_BEFORE_TAKE);
                        StatisticsContext takeMStat = statisticsMap.get(OC_AFTER_TAKE_MULTIPLE);
                        StatisticsContext executorsStat = statisticsMap.get(OC_BEFORE_EXECUTE);

                        // Each count is cast from the context's value to int before being turned
                        // into text.
                        int readValue = readStat == null ? 0 : (int) readStat.getCurrentCount();
                        int readMValue = readMStat == null ? 0 : (int) readMStat.getCurrentCount();
                        int writeValue = writeStat == null ? 0 : (int) writeStat.getCurrentCount();
                        int updateValue = updateStat == null ? 0 : (int) updateStat.getCurrentCount();
                        int takeValue = takeStat == null ? 0 : (int) takeStat.getCurrentCount();
                        int takeMValue = takeMStat == null ? 0 : (int) takeMStat.getCurrentCount();
                        int notifyRegistrationValue =
                                notifyRegistrationStat == null ? 0 : (int) notifyRegistrationStat.getCurrentCount();
                        int notifySentValue = notifySentStat == null ? 0 : (int) notifySentStat.getCurrentCount();
                        int notifyAckValue =
                                notifyAcknowledgeStat == null ? 0 : (int) notifyAcknowledgeStat.getCurrentCount();
                        int executorsValue = executorsStat == null ? 0 : (int) executorsStat.getCurrentCount();


                        // Read and take totals include their multiple variants, e.g. 10 single
                        // reads plus 3 multiple reads show as 13.
                        takeValue += takeMValue;
                        readValue += readMValue;

                        _amountOfWriteOperations = String.valueOf(writeValue);
                        _amountOfUpdateOperations = String.valueOf(updateValue);
                        _amountOfReadOperations = String.valueOf(readValue);
                        _amountOfTakeOperations = String.valueOf(takeValue);
                        _amountOfNotifySentOperations = String.valueOf(notifySentValue);
                        _amountOfNotifyAckOperations = String.valueOf(notifyAckValue);
                        _amountOfNotifyRegistrationOperations = String.valueOf(notifyRegistrationValue);
                        _amountOfExecuteOperations = String.valueOf(executorsValue);
                    }
                } else {
                    _amountOfWriteOperations = COUNT_BLANK_VALUE;
                    _amountOfUpdateOperations = COUNT_BLANK_VALUE;
                    _amountOfReadOperations = COUNT_BLANK_VALUE;
                    _amountOfTakeOperations = COUNT_BLANK_VALUE;
                    _amountOfNotifySentOperations = COUNT_BLANK_VALUE;
                    _amountOfNotifyAckOperations = COUNT_BLANK_VALUE;
                    _amountOfNotifyRegistrationOperations = COUNT_BLANK_VALUE;
                    _amountOfExecuteOperations = COUNT_BLANK_VALUE;

                    _replicationRedoLogSize = COUNT_BLANK_VALUE;
                    _replicationRedoLogExternalStoragePacketCount = COUNT_BLANK_VALUE;
                    _replicationRedoLogExternalStorageSpaceUsed = COUNT_BLANK_VALUE;
                    _replicationRedoLogMemoryPacketCount = COUNT_BLANK_VALUE;

                    _mirrorTotalOperations = COUNT_BLANK_VALUE;
                    _mirrorSuccessfulOperations = COUNT_BLANK_VALUE;
                    _mirrorFailedOperations = COUNT_BLANK_VALUE;
                    _mirrorInProgressOperations = COUNT_BLANK_VALUE;
                    _mirrorDiscardedOperations = COUNT_BLANK_VALUE;
                }
            } catch (ConnectException ce) {
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + ce.toString());
                }
            } catch (ConnectIOException exc) {
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + exc.toString());
                }
            } catch (RemoteException re) {
                if (_logger.isLoggable(Level.SEVERE)) {
                    _logger.log(Level.SEVERE, re.toString(), re);
                }
            }
        }

        /**
         * Fills the object and template counts. Checks run in order: no admin does nothing; a
         * persistent-LRU space is skipped unless the browser asks for it; missing MONITOR_PU gives
         * "****"; both columns hidden gives "-". Otherwise one getRuntimeInfo call serves both
         * counts.
         */
        public void reloadRuntimeInfoData() {
            if (_spaceAdmin == null)
                return;

            if (!SpaceBrowser.getInstance().isRetrieveRuntimeForPersistentLRUSpace() && _isPersistentLRUSpace) {
                _objectsCount = COUNT_BLANK_VALUE;
                _templatesCount = COUNT_BLANK_VALUE;
                return;
            }

            try {
                // Set inside the try so the finally clears it on every exit, including the
                // permission return below.
                _isRuntimeReloading = true;
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.finest("------- BEFORE RuntimeInfo reload: _isCalculateObjectsCount:" + _isCalculateObjectsCount + "-----_isCalculateTemplatesCount:" + _isCalculateTemplatesCount);
                }

                if (!hasPermission(MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {
                    _objectsCount = "****";
                    _templatesCount = "****";
                    return;
                }

                if (!_isCalculateObjectsCount && !_isCalculateTemplatesCount) {
                    _objectsCount = COUNT_BLANK_VALUE;
                    _templatesCount = COUNT_BLANK_VALUE;
                } else {
                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("------- RELOAD of: \"" + _containerName + ":" + _spaceName + "\" -------");
                        _logger.finest("--Time before calling to getRuntimeInfo():" + System.currentTimeMillis());
                    }

                    // One remote call supplies both the object and the template figures.
                    SpaceRuntimeInfo spaceRuntimeInfo = this.getSpaceAdmin().getRuntimeInfo();

                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("--Time after calling to getRuntimeInfo():" + System.currentTimeMillis());
                    }

                    if (_isCalculateObjectsCount) {
                        // The delta compares against the previous text: "100" then 97 gives -3,
                        // shown as "(-) 3" in red. A previous "-" or "****", or a count too large
                        // for Integer.parseInt, makes the delta 0.
                        long currentCount = JSpaceUtilities.countSpaceObjects(spaceRuntimeInfo);
                        try {
                            long prevCount = Integer.parseInt(_objectsCount);
                            _countObjectsDelta = (short) (currentCount - prevCount);
                        } catch (NumberFormatException nfe) {
                            _countObjectsDelta = 0;
                        }
                        _objectsCount = String.valueOf(currentCount);
                    } else
                        _objectsCount = COUNT_BLANK_VALUE;

                    _templatesCount = _isCalculateTemplatesCount ? countTemplates(spaceRuntimeInfo) : COUNT_BLANK_VALUE;

                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("--Time after receiving both entries and templates counters:" + System.currentTimeMillis());
                        _logger.finest("------- Entries Count= " + _objectsCount + ", Templates Count=" + _templatesCount + "\" -------\n");
                    }
                }
            } catch (ConnectException exc) {
                // On failure only the object count is reset to "-"; the template count keeps its
                // previous text.
                _objectsCount = COUNT_BLANK_VALUE;
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + exc.toString());
                }
            } catch (ConnectIOException exc) {
                _objectsCount = COUNT_BLANK_VALUE;
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.log(Level.FINEST, "Space \"" + _spaceName + "\" is not available. " + exc.toString());
                }
            } catch (Exception exc) {
                _objectsCount = COUNT_BLANK_VALUE;
                // A missing remote object or an unavailable space, directly or in the cause chain,
                // is logged at FINEST only.
                if (exc instanceof NoSuchObjectException || exc instanceof SpaceUnavailableException || JSpaceUtilities.getCauseExceptionMessageFromHierarchy(exc, SpaceUnavailableException.class) != null) {
                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("Space \"" + _spaceName + "\" is not available." + " Shutdown or other abort operation in process.");
                    }
                } else if (exc instanceof SpaceStoppedException || JSpaceUtilities.getCauseExceptionMessageFromHierarchy(exc, SpaceStoppedException.class) != null) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, exc.toString(), exc);
                    }
                    // A stopped space is also removed from the primary/backup listener, so the
                    // next initPrimaryIndication shows "-".
                    PrimaryBackupIndicationListener.getInstance().removeSpace(_serviceID);
                } else if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, "Exception while trying to retrieve runtime information from space \"" + _spaceName + "\"." + exc.toString(), exc);
                }
            } finally {
                // Lets dispatch start a new runtime fetch for this row on a later cycle.
                _isRuntimeReloading = false;
            }
        }

        /**
         * @return used memory percentage
         */
        public String calculatedUsedMemoryPercentage() {
            // Percentage of max heap with up to two decimals, e.g. 536870912 of 2147483648 gives
            // "25" and 1 of 3 gives "33.33"; "0" while either figure is not positive.
            if (_memoryUsage > 0 && _maxMemory > 0) {
                float usedMemoryPercent = _memoryUsage * 100.0F / _maxMemory;

                return nf.format(usedMemoryPercent);
            }

            return String.valueOf(0);
        }

        /**
         * Reads the listener's current mode for this ID: PRIMARY gives Yes, any other mode No, no
         * mode "-".
         */
        private void initPrimaryIndication() {
            SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(_serviceID);

            if (spaceMode == null)
                _primary = COUNT_BLANK_VALUE;
            else
                _primary = spaceMode.equals(SpaceMode.PRIMARY) ? YES_VAL : NO_VAL;
        }

        public boolean isRuntimeReloading() {
            return _isRuntimeReloading;
        }

        public String getAmountOfWriteOperations() {
            return _amountOfWriteOperations;
        }

        public String getAmountOfUpdateOperations() {
            return _amountOfUpdateOperations;
        }

        public String getAmountOfReadOperations() {
            return _amountOfReadOperations;
        }

        public String getAmountOfTakeOperations() {
            return _amountOfTakeOperations;
        }

        public String getAmountOfNotifySentOperations() {
            return _amountOfNotifySentOperations;
        }

        public String getAmountOfNotifyAckOperations() {
            return _amountOfNotifyAckOperations;
        }

        public String getAmountOfNotifyRegistrationOperations() {
            return _amountOfNotifyRegistrationOperations;
        }

        public String getAmountOfExecuteOperations() {
            return _amountOfExecuteOperations;
        }

        public String getReplicationRedoLogSize() {
            return _replicationRedoLogSize;
        }

        public String getReplicationRedoLogExternalStoragePacketCount() {
            return _replicationRedoLogExternalStoragePacketCount;
        }

        public String getReplicationRedoLogExternalStorageSpaceUsed() {
            return _replicationRedoLogExternalStorageSpaceUsed;
        }

        public String getReplicationRedoLogMemoryPacketCount() {
            return _replicationRedoLogMemoryPacketCount;
        }

        public String getMirrorTotalOperations() {
            return _mirrorTotalOperations;
        }

        public String getMirrorSuccessfulOperations() {
            return _mirrorSuccessfulOperations;
        }

        public String getMirrorFailedOperations() {
            return _mirrorFailedOperations;
        }

        public String getMirrorInProgressOperations() {
            return _mirrorInProgressOperations;
        }

        public String getMirrorDiscardedOperations() {
            return _mirrorDiscardedOperations;
        }

        public String getLocators() {
            return _locators;
        }

        public String getMemoryUsageStr() {
            return _memoryUsageStr;
        }

        public double getCPUUsage() {
            return _cpuUsage;
        }

        public long getMemoryUsage() {
            return _memoryUsage;
        }

        public String getJndiURL() {
            return _jndiURL;
        }

        public float getMemoryWriteBlockPercentageRatio() {
            return _memoryWriteBlockCheckRatio;
        }

        public float getMemoryUsageLowPercentageRatio() {
            return _memoryUsageLowPercentageRatio;
        }

        public long getMaxMemory() {
            return _maxMemory;
        }

        public boolean isMemoryManagerEnabled() {
            return _isMemoryManagerEnabled;
        }

        public String getMemoryUsagePercentageStr() {
            return _memoryUsagePercentageStr;
        }

        public boolean isPersistentLRUSpace() {
            return _isPersistentLRUSpace;
        }

        public boolean isMirrorService() {
            return _isMirrorService;
        }

        public boolean isJMXEnabled() {
            return _isJMXEnabled;
        }

        /**
         * Zones are fetched only while the cached text is empty, so after one successful fetch no
         * further calls are made. A remote failure clears the text, so the next cycle tries again.
         * Nothing happens when the Zones column is hidden or the admin provides no zones.
         */
        public void calculateZones() {
            if (_isCalculateZones && JSpaceUtilities.isEmpty(_zonesRepresentation, true) && _spaceAdmin instanceof GridZoneProvider) {
                try {
                    String[] zones = ((GridZoneProvider) _spaceAdmin).getZones();
                    _zonesRepresentation = JSpaceUtilities.getZonesStringRepresentation(zones);
                } catch (RemoteException re) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, re.toString(), re);
                    _zonesRepresentation = "";
                }
            }
        }
    } // ~ SpaceViewWrapper

    /**
     * Sorts rows when a header is left-clicked. One direction flag is shared by all columns and
     * flips after every click, starting with descending, so the first click on any column sorts
     * descending and the next ascending.
     */
    private class ColumnSortListener
            extends MouseAdapter {
        private boolean _ascending = false;
        private int _sortedColumnIndex = -1;
        private JTable _table;
        private SpacesViewTableModel _tableModel;
        private TableColumnModel _columnModel;

        public ColumnSortListener(JTable table, SpacesViewTableModel tableModel) {
            this._table = table;
            this._tableModel = tableModel;
            _columnModel = _table.getColumnModel();
        }

        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The view column under the pointer; with reordering off it equals the model index
                // that the sorter compares against.
                _sortedColumnIndex = _columnModel.getColumnIndexAtX(e.getX());

                sortAllRowsBy(_sortedColumnIndex, _ascending);
                // A full data-changed event repaints every row in its new order.
                _tableModel.fireTableDataChanged();
                _ascending = !_ascending;
            }
        }

        /**
         * Keeps the selection on the same space across a sort: the selected wrapper is remembered,
         * the list is sorted in place under its lock, and the row is then found again by
         * ServiceID.
         */
        private void sortAllRowsBy(int colIndex, boolean ascending) {
            //remember which row was selected
            int selRow = _table.getSelectedRow();

            SpaceViewWrapper selSpaceWrapper = null;

            if (selRow >= 0) {
                selSpaceWrapper = _tableModel.getWrapperAt(selRow);
            }

            List<SpacesViewPanel.SpaceViewWrapper> wrappersList = _tableModel.getWrappersList();

            synchronized (wrappersList) {
                Collections.sort(wrappersList, new ColumnSorter(colIndex, ascending));
            }

            selectTableRow(selSpaceWrapper);
        }

        /**
         * Repeats the last clicked sort; the flag has already flipped after that click, so it is
         * negated back to the direction actually used. Nothing happens until a column has been
         * clicked.
         */
        protected void sortAllRows() {
            if (_sortedColumnIndex >= 0)
                sortAllRowsBy(_sortedColumnIndex, !_ascending);
        }

        private void selectTableRow(SpaceViewWrapper selSpaceWrapper) {
            if (selSpaceWrapper != null) {
                ServiceID selServiceID = selSpaceWrapper.getServiceID();

                final int wrapperIndex = _tableModel.getWrapperIndex(selServiceID);
                if (wrapperIndex != -1) {
                    _table.setRowSelectionInterval(wrapperIndex, wrapperIndex);

                    // Scrolling is queued behind the events already waiting on the Swing thread,
                    // so it happens after the table has taken in the new row order.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _table.scrollRectToVisible(_table.getCellRect(wrapperIndex, -1, true));
                        }
                    });
                }
            }
        }

        /**
         * Compares two wrappers by one column. Count, operation and replication columns are parsed
         * as longs; a value that cannot be parsed, such as "-" or "****", sorts first when
         * ascending and last when descending. Memory, icon, CPU and delta compare the raw numbers;
         * every other column compares its display text in String order.
         */
        private class ColumnSorter
                implements Comparator {
            private int colIndex;
            private boolean ascending;

            public ColumnSorter(int colIndex, boolean ascending) {
                this.colIndex = colIndex;
                this.ascending = ascending;
            }

            public int compare(Object a, Object b) {
                SpaceViewWrapper spaceViewWrapper1 = (SpaceViewWrapper) a;
                SpaceViewWrapper spaceViewWrapper2 = (SpaceViewWrapper) b;

                String obj1 = _spacesViewTableModel.getCellValue(spaceViewWrapper1, colIndex);
                String obj2 = _spacesViewTableModel.getCellValue(spaceViewWrapper2, colIndex);


                if (colIndex != SpacesViewTableModel.CI_OBJECTS_COUNT && colIndex != SpacesViewTableModel.CI_TEMPLATES_COUNT && colIndex != SpacesViewTableModel.CI_STAT_WRITE && colIndex != SpacesViewTableModel.CI_STAT_UPDATE && colIndex != SpacesViewTableModel.CI_STAT_READ
                        && colIndex != SpacesViewTableModel.CI_STAT_TAKE && colIndex != SpacesViewTableModel.CI_STAT_NOTIFY_SENT && colIndex != SpacesViewTableModel.CI_STAT_NOTIFY_ACK && colIndex != SpacesViewTableModel.CI_STAT_NOTIFY_REGISTR
                        && colIndex != SpacesViewTableModel.CI_STAT_EXECUTE && colIndex != SpacesViewTableModel.CI_REPLICATION_REDO_LOG && colIndex != SpacesViewTableModel.CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT
                        && colIndex != SpacesViewTableModel.CI_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED && colIndex != SpacesViewTableModel.CI_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT)
                {
                    // Compares raw heap bytes rather than the "512 ( 25% )" text, which would
                    // otherwise sort as a string.
                    if (colIndex == SpacesViewTableModel.CI_MEMORY_USAGE) {      //used memory
                        return ascending ? (int) (spaceViewWrapper1.getMemoryUsage() - spaceViewWrapper2.getMemoryUsage())
                                : (int) (spaceViewWrapper2.getMemoryUsage() - spaceViewWrapper1.getMemoryUsage());
                    } else if (colIndex == SpacesViewTableModel.CI_SPACE_ICON) {      //icon column
                        // Icon order follows the numeric space mode reported by the browser for
                        // each ID.
                        short spaceMode1 = SpaceBrowser.getInstance().getSpaceMode(spaceViewWrapper1.getServiceID());
                        short spaceMode2 = SpaceBrowser.getInstance().getSpaceMode(spaceViewWrapper2.getServiceID());
                        return ascending ? (int) (spaceMode1 - spaceMode2) : (int) (spaceMode2 - spaceMode1);
                    } else if (colIndex == SpacesViewTableModel.CI_CPU_USAGE) {
                        return ascending ? (int) (spaceViewWrapper1.getCPUUsage() - spaceViewWrapper2.getCPUUsage())
                                : (int) (spaceViewWrapper2.getCPUUsage() - spaceViewWrapper1.getCPUUsage());
                    } else if (colIndex == SpacesViewTableModel.CI_DELTA) {
                        return ascending ? spaceViewWrapper1.getDeltaCountObjects() - spaceViewWrapper2.getDeltaCountObjects()
                                : spaceViewWrapper2.getDeltaCountObjects() - spaceViewWrapper1.getDeltaCountObjects();
                    }

                    // Text columns such as names and hosts use case-sensitive String order.
                    return ascending ? obj1.compareTo(obj2) /*String's natural order*/ :
                            obj2.compareTo(obj1);
                } else {
                    long longVal1 = 0, longVal2 = 0;
                    try {
                        longVal1 = Long.parseLong(obj1);
                    } catch (NumberFormatException nfe) {
                        return ascending ? -1 : 1;
                    }

                    try {
                        longVal2 = Long.parseLong(obj2);
                    } catch (NumberFormatException nfe) {
                        return ascending ? 1 : -1;
                    }

                    if (ascending)
                        return longVal1 < longVal2 ? -1 : (longVal1 == longVal2 ? 0 : 1);
                    else
                        return longVal2 < longVal1 ? -1 : (longVal2 == longVal1 ? 0 : 1);
                }
            }
        }
    }

    /**
     * Returns the row's admin object, or null for an ID with no row.
     */
    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceServiceID) {
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapper(spaceServiceID);

        if (spaceViewWrapper != null)
            return spaceViewWrapper.getSpaceAdmin();

        return null;
    }

    /**
     * Returns the row's JNDI URL, or null for an ID with no row.
     */
    public String getJndiURL(ServiceID spaceServiceID) {
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapper(spaceServiceID);

        if (spaceViewWrapper != null)
            return spaceViewWrapper.getJndiURL();

        return null;
    }

    /**
     * False for an ID with no row as well as for a space that is not persistent with the LRU cache
     * policy.
     */
    public boolean isPersistentLRUSpace(ServiceID spaceServiceID) {
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapper(spaceServiceID);

        if (spaceViewWrapper != null)
            return spaceViewWrapper.isPersistentLRUSpace();

        return false;
    }

    /**
     * False for an ID with no row, and for a row built without a space config.
     */
    public boolean isMirrorService(ServiceID spaceServiceID) {
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapper(spaceServiceID);

        if (spaceViewWrapper != null)
            return spaceViewWrapper.isMirrorService();

        return false;
    }

    /**
     * Returns the model's live synchronized list rather than a copy; a caller iterating it should
     * synchronize on it like the model does.
     */
    public List<SpaceViewWrapper> getAllSpaces() {
        return _spacesViewTableModel.getWrappersList();
    }

    /**
     * Enables or disables the work done by refresh; see _isInvokeRefresh.
     */
    public void setInvokeRefresh(boolean invokeRefresh) {
        this._isInvokeRefresh = invokeRefresh;
    }

    /**
     * Shared by the header menu and the row menu so both open the same column chooser.
     */
    private class SelectColumnsAction
            implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            showCustomizeViewDialog();
        }
    }

    /**
     * Header with column tooltips: the delta and templates columns get a description, every other
     * column shows its full name, useful when the header text is cut off.
     */
    private class CustomizeTableHeader
            extends JTableHeader {
        public CustomizeTableHeader(TableColumnModel tableColumnModel) {
            super(tableColumnModel);
        }

        public String getToolTipText(MouseEvent e) {
            Point p = e.getPoint();

            int index = columnModel.getColumnIndexAtX(p.x);

            if (SpacesViewTableModel.CI_DELTA >= 0 && index == SpacesViewTableModel.CI_DELTA)
                return "Delta of Increasing/Decreasing the number of objects in space";
            else if (SpacesViewTableModel.CI_TEMPLATES_COUNT >= 0 && index == SpacesViewTableModel.CI_TEMPLATES_COUNT)
                return "Notification Templates Count";

            TableColumn tableColumn = columnModel.getColumn(index);
            // The model index of the column under the pointer, used to read its name from the
            // model.
            int realIndex = tableColumn.getModelIndex();

            return table.getModel().getColumnName(realIndex);
        }

    } // ~ CustomizeTableHeader

    /**
     * Consumer run by the work group for each queued wrapper; cleanUp has nothing to release.
     */
    private class ReloadRuntimeConsumer
            implements IConsumerObject<SpaceViewWrapper> {
        public void cleanUp() {
        }

        /**
         * Runs the remote reads in a fixed order on a worker thread. The runtime fetch is skipped
         * while an earlier one for the same row is still running; the CPU, memory, statistics and
         * zone reads always run, each deciding for itself whether anything is fetched.
         */
        public void dispatch(SpaceViewWrapper o) {
            if (!o.isRuntimeReloading())
                o.reloadRuntimeInfoData();

            o.reloadCPUUsage();
            o.reloadMemoryUsage();
            o.reloadStatisticsData();
            o.calculateZones();
        }
    }

    /**
     * Paints the first column: the cell text is empty and the icon is chosen from the browser's
     * space mode for the row's ID and its secured flag.
     */
    private class SpaceIndicationColumnClassRenderer
            extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column
        ) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(row);

            if (spaceViewWrapper != null) {
                boolean isSecuredSpace = spaceViewWrapper.isSecuredSpace();
                ServiceID serviceID = spaceViewWrapper.getServiceID();
                short spaceMode = SpaceBrowser.getInstance().getSpaceMode(serviceID);
                ServiceID spaceID = spaceViewWrapper.getServiceID();

                setIcon(JSpaceUIUtils.getSpaceIcon(spaceMode, isSecuredSpace, spaceID));
            }

            return this;
        }
    } // SpaceIndicationColumnClassRenderer

    /**
     * Paints the delta column: a positive change shows the number on green, a negative one shows
     * "(-)" and its magnitude on red, and zero leaves the cell blank. Example: 5 shows "5" in
     * green, -3 shows "(-) 3" in red.
     */
    private class DeltaColumnClassRenderer
            extends DefaultTableCellRenderer {
        private Color unselectedForeground;
        private Color unselectedBackground;

        public DeltaColumnClassRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        /**
         * Public colour setters record the colours given from outside; the painting code below
         * calls the superclass setters directly so its green or red never overwrites the recorded
         * colours.
         */
        public void setForeground(Color c) {
            super.setForeground(c);
            unselectedForeground = c;
        }

        public void setBackground(Color c) {
            super.setBackground(c);
            unselectedBackground = c;
        }

        public java.awt.Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column
        ) {
            // Colours are reset on every call because one renderer instance paints every cell;
            // without this a red or green background would carry over to later cells.
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground((unselectedForeground != null) ? unselectedForeground
                        : table.getForeground());
                super.setBackground((unselectedBackground != null) ? unselectedBackground
                        : table.getBackground());
            }

            if (hasFocus)
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            else
                setBorder(noFocusBorder);

            // Rows without a wrapper fall back to the plain cell value with no icon.
            SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(row);
            if (spaceViewWrapper == null) {
                setIcon(null);
                setText("" + value);
            } else {
                short delta = spaceViewWrapper.getDeltaCountObjects();

                if (delta != 0) {
                    String val = delta > 0 ? String.valueOf(delta) : "(-) " + String.valueOf(-1 * delta);
                    Color color = delta > 0 ? Color.GREEN : Color.RED;
                    setText(val);
                    super.setBackground(color);
                } else {
                    setText("");
                }
            }

            return this;
        }

    } // DeltaColumnClassRenderer

    /**
     * Paints the memory column with the memory text and a warning background. Only with the memory
     * manager enabled, both ratios positive and max heap known: at or above the write-only block
     * ratio the cell is red, otherwise at or above the low ratio it is orange. Example: max 1000,
     * low 0.7, block 0.9: usage 750 is orange, 920 red, 500 unchanged.
     */
    private class MemoryColumnClassRenderer
            extends DefaultTableCellRenderer {
        private Color unselectedForeground;
        private Color unselectedBackground;

        /**
         * Custom orange made from RGB 250, 150, 84, used for the low-watermark band.
         */
        private final Color ORANGE = new Color(250, 150, 84);

        public MemoryColumnClassRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        /**
         * As in the delta renderer, outside colour changes are recorded so unselected cells get
         * them back after a warning colour.
         */
        public void setForeground(Color c) {
            super.setForeground(c);
            unselectedForeground = c;
        }

        public void setBackground(Color c) {
            super.setBackground(c);
            unselectedBackground = c;
        }

        public java.awt.Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column
        ) {


            // Colours are reset for each cell so a red or orange background does not carry over to
            // the next one.
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground((unselectedForeground != null) ? unselectedForeground
                        : table.getForeground());
                super.setBackground((unselectedBackground != null) ? unselectedBackground
                        : table.getBackground());
            }

            if (hasFocus)
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            else
                setBorder(noFocusBorder);

            SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(row);
            if (spaceViewWrapper == null) {
                setIcon(null);
                setText("" + value);
            } else {
                long maxMemory = spaceViewWrapper.getMaxMemory();
                long memoryUsage = spaceViewWrapper.getMemoryUsage();

                if (spaceViewWrapper.isMemoryManagerEnabled()) {
                    float memoryWriteBlockPercentageRatio = spaceViewWrapper.getMemoryWriteBlockPercentageRatio();
                    float memoryUsageLowPercentageRatio = spaceViewWrapper.getMemoryUsageLowPercentageRatio();

                    if (memoryWriteBlockPercentageRatio > 0 && memoryUsageLowPercentageRatio > 0
                            && memoryUsage >= (memoryUsageLowPercentageRatio * maxMemory)
                            && maxMemory > 0) {

                        Color color;

                        if (memoryUsage >= (memoryWriteBlockPercentageRatio * maxMemory))
                            color = Color.RED;
                        else
                            color = ORANGE;

                        super.setBackground(color);
                    }
                }

                // The cell always shows the wrapper's cached text, whatever the background.
                setText(spaceViewWrapper.getMemoryUsageStr());
            }

            return this;
        }

    } // MemoryColumnClassRenderer

}

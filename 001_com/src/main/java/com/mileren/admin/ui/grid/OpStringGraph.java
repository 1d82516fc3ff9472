/*
 * Shows the Grid Service Monitors registered through addMonitor as a tree that hangs off one
 * unlabeled root cell, with the OperationalStrings each monitor manages and the services of each.
 * The tree is laid out by a compact tree layout in the orientation picked in the combo box.
 * Monitor cells wait in rootList until assembleGraph, which runs at each layout. It pings every
 * monitor, links it to the root, asks its DeployAdmin for managed OperationalStrings and inserts
 * all new cells and edges into the model in one step. The new cells are recorded in cellList.
 * Removal methods take cells out of the layout cache and out of both lists, and lookups match
 * cells by the object or name held in each cell's NamedData.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.cli.ServiceFinder;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.jvm.JVMDetails;
import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.tree.JGraphCompactTreeLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import net.jini.admin.Administrable;
import net.jini.core.lookup.ServiceItem;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorAdmin;

/**
 * Panel that draws deployments as a tree: an unlabeled root cell, then one cell per Grid Service
 * Monitor, then the managed OperationalStrings under each monitor, then their services. Layout
 * runs on the event thread, while monitors and undeployed cells change from other threads, so the
 * methods that change the cell lists are synchronized.
 */
public class OpStringGraph extends JPanel implements Zoomable {
    /**
     * Every message below is guarded by isLoggable, so log strings are built only when that level
     * is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The view whose layout cache removeCellAndEdges edits and whose cells layoutGraph resizes and
     * repositions.
     */
    private JGraph graph;

    /**
     * assembleGraph inserts cells into this model, and the duplicate-edge checks in createEdge and
     * assembleGraph query it.
     */
    private DefaultGraphModel graphModel;

    /**
     * Fill colours for the three kinds of cell; createCell applies them, and the legend panel
     * paints the same colours so the two match.
     */
    public static final Color COLOR_PROVISIONER = new Color(255, 153, 0);
    public static final Color COLOR_OPSTRING = Color.BLUE;
    public static final Color COLOR_SERVICE = new Color(0, 117, 58);

    /**
     * Tree root, created once in the constructor. Its single port is the source of every
     * root-to-monitor edge, and it is the only root handed to the tree layout.
     */
    private DefaultGraphCell graphCell;
    /**
     * Holds every known cell except monitor cells: the root, OperationalString and service cells,
     * and the edges appended by addOpstrings or connectProvisioners. Lookups scan this list and
     * removals prune it.
     */
    private LinkedList cellList;
    /**
     * One cell per monitor, filled by addMonitor; assembleGraph walks this list and drops entries
     * whose monitor cannot be reached.
     */
    private LinkedList rootList;

    /**
     * Starting bounds for each cell made by createCell; auto-size replaces them once labels are
     * measured.
     */
    public static final int CELL_WIDTH = 100;
    public static final int CELL_HEIGHT = 20;

    /**
     * Combo box entries; getLayoutType maps them to SwingConstants values.
     */
    static final String NORTH = "North";
    static final String WEST = "West";

    String[] layoutOptions = {NORTH, WEST};

    /**
     * Starts as WEST to match index 1, which the constructor selects in the combo box.
     */
    String currentLayout = WEST;

    LayoutSelector layoutSelector;

    JComboBox layouts;
    JComboBox layoutMgrs;

    /**
     * Supplies the displayable size used for the first divider position and for pinning the root.
     * Set it through setDisplayControl before addMonitor or any layout runs, since neither checks
     * it for null.
     */
    DisplayControl displayControl;

    JSplitPane splitPane;

    /**
     * Stays true until the first addMonitor call has placed the split pane divider.
     */
    boolean initialDisplay = true;

    /**
     * Read at paint time by NamedData.getDisplayName and TippableCell.getToolTipText. The checkbox
     * also re-lays out the graph, because auto-sized cells follow label length.
     */
    boolean useShortNames = false;

    private MainUI _mainUI;

    /**
     * Builds a split pane with the scrolling graph on the left and the options and legend on the
     * right, then creates the root cell and registers it in cellList. Nothing is laid out until
     * display runs or a layout is chosen.
     */
    public OpStringGraph(MainUI mainUI) {
        super(new BorderLayout(8, 8));

        _mainUI = mainUI;

        JPanel topPanel = new JPanel(new BorderLayout(8, 8));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JPanel legendPanel = createLegendPanel();

        layouts = new JComboBox(layoutOptions);
        layouts.setMinimumSize(new Dimension(70, 20));

        layoutSelector = new LayoutSelector();
        // The index is set before the listener is attached, so this selection fires no layout
        // while displayControl is still unset.
        layouts.setSelectedIndex(1);
        layouts.addActionListener(layoutSelector);

        ImageIcon zoomInIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/zoomin.gif");
        ImageIcon zoomOutIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/zoomout.gif");
        ImageIcon refreshIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/refresh.gif");

        JButton zoomOut = new JButton(zoomOutIcon);
        zoomOut.setToolTipText("Zoom-out the display area");
        zoomOut.setPreferredSize(new Dimension(22, 22));
        zoomOut.setMaximumSize(new Dimension(22, 22));
        zoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        });

        JButton zoomIn = new JButton(zoomInIcon);
        zoomIn.setToolTipText("Zoom-in the display area");
        zoomIn.setPreferredSize(new Dimension(22, 22));
        zoomIn.setMaximumSize(new Dimension(22, 22));
        zoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        });

        JButton refresh = new JButton(refreshIcon);
        refresh.setToolTipText("Refresh the graph");
        refresh.setPreferredSize(new Dimension(22, 22));
        refresh.setMaximumSize(new Dimension(22, 22));
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When clicked, this runs on the event thread, so display lays out synchronously
                // and the wait cursor covers the whole rebuild before it is restored.
                JFrame frame = (JFrame) SwingUtilities.getRoot(graph);
                if (frame != null)
                    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                display(false);
                if (frame != null)
                    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        toolBar.setBorderPainted(false);
        toolBar.add(refresh);
        toolBar.add(zoomIn);
        toolBar.add(zoomOut);
        toolBar.setPreferredSize(new Dimension(Integer.MAX_VALUE, 24));


        // Toggling short names changes every label width, and with it the auto-sized cells, so the
        // graph is laid out again.
        JCheckBox useShortNamesCB = new JCheckBox(new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                JCheckBox cb = (JCheckBox) evt.getSource();
                useShortNames = cb.isSelected();

                JFrame frame = (JFrame) SwingUtilities.getRoot(graph);
                if (frame != null)
                    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                graph.invalidate();
                display(false);
                if (frame != null)
                    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });


        JPanel panel = createGraphOptions(layouts, toolBar, useShortNamesCB);

        topPanel.add(panel, NORTH);
        topPanel.add(legendPanel, BorderLayout.CENTER);

        topPanel.setBorder(BorderFactory.createEtchedBorder());

        FontMetrics fm = getFontMetrics(topPanel.getFont());
        String deployDescStr = ResourceBundleHandler.getInstance().getResource("terminology.DeploymentDescriptor");

        // The legend column is sized from the width of the label drawn beside the
        // OperationalString colour block, plus 24 pixels for the block and spacing; a 120-pixel
        // label gives 144.
        int legendPanelWidth = fm.stringWidth(deployDescStr) + 24;

        // The Integer.MAX_VALUE height lets the column fill the split pane vertically, while the
        // small minimum lets the divider squeeze it.
        topPanel.setPreferredSize(new Dimension(legendPanelWidth, Integer.MAX_VALUE));
        topPanel.setMinimumSize(new Dimension(5, Integer.MAX_VALUE));

        graphModel = new DefaultGraphModel();

        graph =
                new GSGraph(graphModel);

        graph.setEditable(false);
        // Cells inserted by assembleGraph are not auto-selected, so a rebuild does not change what
        // the user has selected.
        graph.getGraphLayoutCache().setSelectsAllInsertedCells(false);

        graph.setAntiAliased(true);
        graph.setCloneable(false);
        graph.setMarqueeColor(Color.BLUE);
        graph.setBendable(true);

        graph.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        // A double click only logs the label of the cell under the pointer, at
                        // FINE; nothing else happens.
                        if (e.getClickCount() == 2) {
                            int x = e.getX();
                            int y = e.getY();
                            Object cell = graph.getFirstCellForLocation(x, y);

                            if (cell != null) {
                                String lab = graph.convertValueToString(cell);

                                if (LOGGER.isLoggable(Level.FINE))
                                    LOGGER.log(Level.FINE, "#### GSGRAPH SAYS : " + lab);
                            }
                        }
                    }
                }
        );

        cellList = new LinkedList();
        rootList = new LinkedList();

        // The root holds no NamedData, so every lookup skips it through its null user-object
        // check.
        graphCell = createRoot(getLayoutType());
        cellList.add(graphCell);

        JScrollPane scrollPane = new JScrollPane(graph);

        graph.setBackground(Color.WHITE);
        scrollPane.setBackground(graph.getBackground());

        scrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(8, 8, 8, 8)
                )
        );

        scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        // No divider position is set here; the first addMonitor call sets it from the displayable
        // width.
        splitPane =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                        scrollPane, topPanel);
        this.add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Registering with the shared ToolTipManager makes Swing call getToolTipText(MouseEvent) while
     * hovering. Cells that are not TippableCell, such as the root and edges, return null and show
     * no tip.
     */
    static class GSGraph extends JGraph {
        GSGraph(GraphModel model) {
            super(model);
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public String getToolTipText(MouseEvent event) {
            Object cell = getFirstCellForLocation(event.getX(), event.getY());
            if (cell instanceof TippableCell)
                return ((TippableCell) cell).getToolTipText();

            return null;
        }
    }


    /**
     * Stacks the title, layout combo, short-name checkbox, toolbar and separator in one GridBag
     * column at rows 0 to 4, each with 4-pixel insets.
     */
    private JPanel createGraphOptions(
            JComboBox layoutChoices,
            JToolBar toolBar, JCheckBox useAbbreviations) {

        JPanel panel = new JPanel();


        JLabel l0 = new JLabel();
        JSeparator jSeparator1 = new JSeparator();


        panel.setLayout(new GridBagLayout());

        l0.setText("Graph Display Options");


        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        panel.add(l0, gridBagConstraints);


        layoutChoices.setPreferredSize(new Dimension(120, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        gridBagConstraints.insets = new Insets(4, 4, 4, 4);


        panel.add(layoutChoices, gridBagConstraints);


        useAbbreviations.setText("Use Short Names");
        useAbbreviations.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useAbbreviations.setMargin(new Insets(0, 0, 0, 0));


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);


        panel.add(useAbbreviations, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);


        panel.add(toolBar, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);


        panel.add(jSeparator1, gridBagConstraints);

        return panel;

    }


    /**
     * Paints the legend directly: a title, then three rows of a colour block and a label. Rows
     * advance by LINE_HEIGHT plus LINE_SPACER, 16 pixels. With startY 8 the blocks start at y 24,
     * 40 and 56, and each label baseline sits 8 pixels lower, at 32, 48 and 64.
     */
    private JPanel createLegendPanel() {
        JPanel p =
                new JPanel() {
                    public Dimension getPreferredSize() {
                        return new Dimension(150, 500);
                    }

                    public void paintComponent(Graphics g) {
                        super.paintComponent(g);

                        Graphics2D g2 = (Graphics2D) g;
                        Font defaultFont = g.getFont();
                        FontMetrics fontMetrics = g.getFontMetrics(defaultFont);
                        g2.setFont(defaultFont);

                        int startX = 2;
                        int startY = 8;

                        int BLOCK_WIDTH = 14;
                        int LINE_HEIGHT = 12;
                        int LINE_SPACER = 4;
                        int TEXT_SPACER = 4;


                        g2.setColor(Color.BLACK);
                        String legend = "Legend";

                        // Title baseline at y 12, underlined one pixel lower across the title's
                        // measured width.
                        g2.drawString(legend, startX, LINE_HEIGHT);
                        int lLen = fontMetrics.stringWidth(legend);
                        g2.drawLine(
                                startX, LINE_HEIGHT + 1, startX + lLen, LINE_HEIGHT + 1);


                        g2.setColor(COLOR_PROVISIONER);
                        g2.fill3DRect(startX, startY + LINE_HEIGHT + LINE_SPACER, BLOCK_WIDTH, LINE_HEIGHT, true);

                        String gridServiceMonitorStr = ResourceBundleHandler.getInstance().getResource("terminology.GridServiceMonitor");
                        g2.setColor(Color.BLACK);
                        g2.drawString(gridServiceMonitorStr, BLOCK_WIDTH + TEXT_SPACER, LINE_HEIGHT * 2 + LINE_SPACER * 2);


                        g2.setColor(COLOR_OPSTRING);
                        g2.fill3DRect(startX, startY + LINE_HEIGHT * 2 + LINE_SPACER * 2, BLOCK_WIDTH, LINE_HEIGHT, true);

                        String deployDescStr = ResourceBundleHandler.getInstance().getResource("terminology.DeploymentDescriptor");
                        g2.setColor(Color.BLACK);
                        g2.drawString(deployDescStr, BLOCK_WIDTH + 4, LINE_HEIGHT * 3 + LINE_SPACER * 3);


                        int column2 = startX;

                        g2.setColor(COLOR_SERVICE);
                        g2.fill3DRect(startX, startY + LINE_HEIGHT * 3 + LINE_SPACER * 3, BLOCK_WIDTH, LINE_HEIGHT, true);
                        g2.setColor(Color.BLACK);
                        g2.drawString("Services", column2 + BLOCK_WIDTH + TEXT_SPACER, LINE_HEIGHT * 4 + LINE_SPACER * 4);


                    }
                };

        p.setDoubleBuffered(true);
        return p;
    }


    /**
     * Must be called before the first addMonitor or layout, since both read displayControl without
     * a null check.
     */
    void setDisplayControl(DisplayControl displayControl) {
        this.displayControl = displayControl;
    }


    /**
     * The flag is passed through; LayoutSelector.doLayout decides how to run only by which thread
     * is calling.
     */
    void display(boolean isPerformedWithinThread) {
        layoutSelector.doLayout(isPerformedWithinThread);
    }


    /**
     * Returns a copy, so callers can search it while the removal methods modify cellList.
     */
    LinkedList getCurrentCells() {
        LinkedList list = new LinkedList();
        list.addAll(cellList);
        return list;
    }

    /**
     * Looks the monitor up among monitor cells only and removes its cell with its descendants and
     * edges. Once no monitor is left, it clears every tracked cell from the model, including the
     * root, and then asks for a new layout.
     */
    void removeMonitor(ProvisionMonitor monitor) {
        DefaultGraphCell cell = lookupCell(monitor, rootList);

        if (cell == null) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "Uknown GSM!");
            return;
        }

        removeCellAndEdges(cell, true);


        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "rootList.size()=" + rootList.size());


        // sanity check
        synchronized (this) {
            // Locked on this panel, so the synchronized assembleGraph cannot add cells between the
            // size check and the clear.
            if (rootList.size() == 0) {
                LinkedList list = getCurrentCells();
                graphModel.remove(list.toArray(new Object[list.size()]));
                cellList.clear();
            }
        }

        // Lays the graph out again, on the event thread.
        display(true);
    }

    /**
     * Finds the OperationalString's cell by its data. Only when getStatus() returns 0 are that
     * cell and the cells matching its services removed. Nested OperationalStrings are visited
     * recursively whatever the parent's status; one without a cell is logged and skipped.
     */
    void undeploy(OperationalString opString) {

        DefaultGraphCell cell = lookupCell(opString, getCurrentCells());

        if (cell == null) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, "Uknown " + ResourceBundleHandler.getInstance().getResource("terminology.DeploymentDescriptor") + "[" + opString.getName() + "]" + "cannot remove from graph");
            return;
        }


        boolean undeploy = opString.getStatus() == 0;


        if (undeploy) {
            // Passes false because OperationalString cells are never kept in rootList.
            removeCellAndEdges(cell, false);
            removeServiceElements(opString.getServices());
        }
        // Undeploy nested OpStrings, if any
        OperationalString[] nested = opString.getNestedOperationalStrings();
        for (int i = 0; i < nested.length; i++)
            undeploy(nested[i]);
    }


    /**
     * For each element, lookupCells matches the element's own cell and also every cell whose
     * NamedData was built with an OperationalString listing that element. Given how
     * createCellsForOpString builds its data, that covers the OperationalString cell and every
     * sibling service cell. Each lookup copies cellList afresh, so cells removed for an earlier
     * element are not found again.
     */
    void removeServiceElements(ServiceElement[] sElems) {
        for (int i = 0; i < sElems.length; i++) {


            List<DefaultGraphCell> cellsList = lookupCells(sElems[i], getCurrentCells());

            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "UNDEPLOY:: FOUND SERVICE(S) [" + sElems[i].getName() + "] ? " + (cellsList.isEmpty() ? "no" : "yes"));

            if (!cellsList.isEmpty()) {
                removeCellAndEdges(cellsList, false);
            }
        }
    }


    /**
     * Each step adds a fixed 0.1 to the current scale, so 1.0 becomes 1.1.
     */
    public void zoomIn() {
        double scale = graph.getScale();
        graph.setScale(scale + .1);
    }


    /**
     * Mirrors zoomIn in the other direction, so 1.0 becomes 0.9.
     */
    public void zoomOut() {
        double scale = graph.getScale();
        graph.setScale(scale - .1);
    }

    /**
     * Removes the cell, its descendants and the edges attached to them from the layout cache, then
     * drops the cell from cellList and, when asked, from rootList. A
     * ConcurrentModificationException from the cache is only logged, and the list updates still
     * run.
     */
    synchronized void removeCellAndEdges(DefaultGraphCell cell,
                                         boolean removeFromRoot) {
        // The descendants include the cell itself and its port, which is how the edges attached to
        // that port are found for removal.
        List list = DefaultGraphModel.getDescendants(graphModel, new Object[]{cell});
        Object[] cells = list.toArray(new Object[list.size()]);
        try {
            graph.getGraphLayoutCache().remove(cells, true, true);
        } catch (ConcurrentModificationException cme) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, cme.toString(), cme);
        }
        if (removeFromRoot)
            rootList.remove(cell);
        cellList.remove(cell);
    }

    /**
     * Does the same as the single-cell form, but gathers the descendants of all the cells in one
     * call and removes them in one cache edit.
     */
    synchronized void removeCellAndEdges(List<DefaultGraphCell> cellsList,
                                         boolean removeFromRoot) {
        List list = DefaultGraphModel.getDescendants(graphModel, cellsList.toArray(new DefaultGraphCell[cellsList.size()]));

        Object[] cells = list.toArray(new Object[list.size()]);

        try {
            graph.getGraphLayoutCache().remove(cells, true, true);
        } catch (ConcurrentModificationException cme) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, cme.toString(), cme);
        }

        DefaultGraphCell cell;
        for (Iterator<DefaultGraphCell> iterator = cellsList.iterator(); iterator.hasNext(); ) {
            cell = iterator.next();
            if (removeFromRoot)
                rootList.remove(cell);

            cellList.remove(cell);
        }
    }

    /**
     * Add a new Grid Service Monitor to this graph
     */
    synchronized void addMonitor(ServiceItem item)
            throws RemoteException {

        // Only registers a monitor cell in rootList. The cell reaches the model, gets its root
        // edge and gets its OperationalStrings at the next assembleGraph.
        ProvisionMonitor monitor = (ProvisionMonitor) item.service;
        if (initialDisplay) {
            // Runs on the first call only and places the divider 160 pixels left of the
            // displayable width; a display 1000 pixels wide puts it at 840.
            splitPane.setDividerLocation((int) displayControl.getDisplayableSize().getWidth() - 160);
            initialDisplay = false;
        }


        // See if we already have a root for this GSM
        DefaultGraphCell provisionerCell = lookupCell(monitor, rootList);
        // A monitor that is already present, matched by equals on the ProvisionMonitor, is left
        // alone, so repeated calls for the same service add no second cell.
        if (provisionerCell == null) {
            String name = "*" + ResourceBundleHandler.getInstance().getResources("terminology.GridServiceMonitor").toString();

            ApplianceInfo aInfo = ServiceFinder.getApplianceInfo(item.attributeSets);
            String toolTip = null;
            // A tooltip is built only when the service carries ApplianceInfo. It reads "Process
            // ID:<pid>, <host>", with "n/a" when no JVM details are known for the service ID;
            // otherwise the monitor cell has no tooltip.
            if (aInfo != null) {
                JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(item.serviceID);
                String pid = jvmDetails == null ? "n/a" : String.valueOf(jvmDetails.getPid());
                toolTip = "Process ID:" + pid + ", " + aInfo.hostName;
            }
            // The leading "*" marks monitor cells: getDisplayName strips it, and TippableCell keys
            // on the "*GS" prefix to show this cell's tooltip at all times.
            name = "*GSM";

            NamedData data = new NamedData(name, monitor);

            // Keeps the ServiceItem on the cell's data, where getServiceItem returns it.
            data.setServiceItem(item);

            provisionerCell = createCell(data, COLOR_PROVISIONER, toolTip);
            rootList.add(provisionerCell);
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Added GSM Cell");

        }
    }


    /**
     * Creates a JGraph representation for the specified OperationalString
     * and returns a LinkedList of cells.
     */
    private LinkedList createCellsForOpString(OperationalString opString,
                                              DefaultGraphCell parent,
                                              boolean isPrimary,
                                              LinkedList cells,
                                              ConnectionSet connectionSet) {
        // Reuses the cells already in cellList for the OperationalString and for each service, and
        // builds the missing ones. Each new cell or edge goes both into the returned list, which
        // the caller adds to cellList, and into cells, which assembleGraph inserts into the model.
        LinkedList newCells = new LinkedList();

        DefaultGraphCell opStringCell = lookupCell(opString, cellList);

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "--- CREATE CELLS FOR OPSTRING " + opString.getName() + ", cell=" + opStringCell);

        // Create a parent node for the service opString
        if (opStringCell == null) {
            NamedData opStringData = null;
            // Building NamedData can make remote calls (getServices, getAdmin); if one fails, no
            // cell is made. ConnectException is caught first, so a lost connection logs at WARNING
            // and other remote errors at SEVERE.
            try {
                opStringData = new NamedData(opString.getName(), opString, opString);
            } catch (ConnectException ce) {
                if (LOGGER.isLoggable(Level.WARNING))
                    LOGGER.log(Level.WARNING, ce.toString(), ce);
            } catch (RemoteException re) {
                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.log(Level.SEVERE, re.toString(), re);
            }
            if (opStringData != null) {
                opStringCell = createCell(opStringData, COLOR_OPSTRING, opString.getName());
                newCells.add(opStringCell);
                cells.add(opStringCell);
            }
        }

        // Without an OperationalString cell there is nothing to hang services on, so an empty list
        // comes back.
        if (opStringCell == null)
            return newCells;


        // Create Edge between ProvisionMonitor and parent
        DefaultEdge edge =
                createEdge((DefaultGraphCell) parent,
                        opStringCell,
                        connectionSet,
                        isPrimary);
        // createEdge returns null when the model already holds an edge between the two cells or
        // when a port is missing, so repeated layouts add no duplicate edges.
        if (edge != null) {
            newCells.add(edge);
            cells.add(edge);
        }

        ServiceElement[] services = opString.getServices();
        for (int i = 0; i < services.length; i++) {

            // See if we already have a cell for this service
            ServiceElement service = services[i];

            // An existing service cell is reused; it gains an edge from this OperationalString
            // cell only if the model has none between them yet.
            DefaultGraphCell cell = lookupCell(service, cellList);

            if (cell == null) {
                NamedData namedData = null;
                try {
                    namedData = new NamedData(service.getName(), service, opString);
                } catch (ConnectException ce) {
                    if (LOGGER.isLoggable(Level.WARNING))
                        LOGGER.log(Level.WARNING, ce.toString(), ce);
                } catch (RemoteException re) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, re.toString(), re);
                }
                if (namedData != null) {
                    cell = createCell(namedData, COLOR_SERVICE, service.getName());
                    newCells.add(cell);
                    cells.add(cell);
                }
            }

            // addOpstrings calls this only for managing OperationalStrings and passes true, so
            // each service there gets a solid edge from its OperationalString.
            if (isPrimary && cell != null) { // Create an edge for OpString/ServiceElement
                edge = createEdge(opStringCell, cell, connectionSet, isPrimary);
                if (edge != null) {
                    newCells.add(edge);
                    cells.add(edge);
                }
            }
        }
        return newCells;
    }


    /**
     * Scans every cell and compares its NamedData data with equals; if several match, the last one
     * wins. Cells with no user object, such as the root and plain edges, are skipped, and null
     * input returns null.
     */
    DefaultGraphCell lookupCell(Object cellData, LinkedList cells) {
        if (cellData == null)
            return null;

        DefaultGraphCell found = null;

        for (int i = 0; i < cells.size(); i++) {
            DefaultGraphCell graphCell = (DefaultGraphCell) cells.get(i);
            NamedData data = (NamedData) graphCell.getUserObject();
            if (data != null) {
                if (data.getData().equals(cellData))
                    found = graphCell;
            }
        }

        return found;

    }

    /**
     * Unlike lookupCell, returns every match, and also matches cells whose service set contains a
     * given ServiceElement. Null input returns null, while no match returns an empty list.
     */
    List<DefaultGraphCell> lookupCells(Object cellData, LinkedList cells) {
        if (cellData == null)
            return null;

        List<DefaultGraphCell> resultList = new ArrayList<DefaultGraphCell>(3);

        DefaultGraphCell grCell;
        for (int i = 0; i < cells.size(); i++) {
            grCell = (DefaultGraphCell) cells.get(i);
            NamedData data = (NamedData) grCell.getUserObject();
            if (data != null) {
                if (data.getData().equals(cellData) ||
                        (cellData instanceof ServiceElement && data.isSetHasServiceElement((ServiceElement) cellData)))
                    resultList.add(grCell);
            }
        }

        return resultList;

    }

    /**
     * Compares the stored name, not the display name, so short-name mode has no effect and a
     * leading "*" must be included; the last match wins.
     */
    DefaultGraphCell lookupCellName(String cellName, LinkedList cells) {
        if (cellName == null)
            return null;

        DefaultGraphCell found = null;

        for (int i = 0; i < cells.size(); i++) {
            DefaultGraphCell graphCell = (DefaultGraphCell) cells.get(i);
            NamedData data = (NamedData) graphCell.getUserObject();
            if (data != null) {
                if (data.getName().equals(cellName))
                    found = graphCell;
            }
        }

        return found;

    }


    /**
     * Every cell gets exactly one port as child 0, which createEdge and assembleGraph connect to.
     * Bounds start at (0,0), 100 by 20, and auto-size lets JGraph fit the cell to its label before
     * layout.
     */
    private DefaultGraphCell createCell(Object obj, Color color, String toolTip) {
        int x = CELL_WIDTH * 0;
        int y = CELL_HEIGHT * 0;
        int w = CELL_WIDTH;
        int h = CELL_HEIGHT;

        // A TippableCell, so GSGraph can show this cell's tooltip on hover.
        DefaultGraphCell cell = new TippableCell(obj, toolTip);
        GraphConstants.setBounds(cell.getAttributes(),
                new Rectangle2D.Double(x, y, w, h));
        GraphConstants.setBackground(cell.getAttributes(), color);
        GraphConstants.setOpaque(cell.getAttributes(), true);

        GraphConstants.setAutoSize(cell.getAttributes(), true);
        GraphConstants.setResize(cell.getAttributes(), true);
        GraphConstants.setEditable(cell.getAttributes(), false);
        GraphConstants.setBendable(cell.getAttributes(), true);
        GraphConstants.setForeground(cell.getAttributes(), Color.WHITE);
        GraphConstants.setFont(cell.getAttributes(), UIManager.getFont("Label.font"));
        GraphConstants.setBorder(
                cell.getAttributes(),
                BorderFactory.createEtchedBorder()
        );

        DefaultPort port = new DefaultPort();

        cell.add(port);

        return cell;
    }


    /**
     * Holds a fixed tooltip string; whether it is shown is decided again on each hover.
     */
    class TippableCell extends DefaultGraphCell {
        String toolTipText;

        TippableCell(Object obj) {
            super(obj);
        }

        TippableCell(Object obj, String toolTipText) {
            super(obj);
            this.toolTipText = toolTipText;

        }

        /**
         * Monitor cells always show their tooltip. Other cells show theirs only in short-name
         * mode, where labels are cut to three letters and the tooltip, which
         * createCellsForOpString sets to the full name, restores it. Assumes the user object is a
         * NamedData, as every createCell caller provides.
         */
        public String getToolTipText() {
            String toolTip = null;
            if ((((OpStringGraph.NamedData) getUserObject()).getName().startsWith("*GS"))) {
                toolTip = toolTipText;
            } else if (useShortNames)
                toolTip = toolTipText;
            else
                toolTip = null;

            return toolTip;
        }
    }

    /**
     * Connects child 0 (the port) of source and target in connectionSet; the edge exists only once
     * the caller inserts that set into the model. Only edges already in the model count as
     * existing, so edges queued earlier in the same set are not detected.
     */
    private DefaultEdge createEdge(DefaultGraphCell source,
                                   DefaultGraphCell target,
                                   ConnectionSet connectionSet,
                                   boolean solid) {

        if (DefaultGraphModel.containsEdgeBetween(graphModel, source, target))
            return null;

        DefaultEdge edge = new DefaultEdge();

        try {
            connectionSet.connect(edge, source.getChildAt(0), target.getChildAt(0));
        } catch (ArrayIndexOutOfBoundsException e) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, "ArrayIndexOutOfBoundsException assembling graph, skipping edge connection");
            return null;
        }

        int arrow = GraphConstants.ARROW_TECHNICAL;
        GraphConstants.setLineEnd(edge.getAttributes(), arrow);
        GraphConstants.setEditable(edge.getAttributes(), false);
        GraphConstants.setEndFill(edge.getAttributes(), true);
        GraphConstants.setBendable(edge.getAttributes(), true);
        GraphConstants.setMoveable(edge.getAttributes(), false);
        GraphConstants.setSelectable(edge.getAttributes(), false);

        // Non-solid edges are drawn in grey with a different line style.
        if (!solid) {
            GraphConstants.setLineColor(edge.getAttributes(), Color.GRAY);
            GraphConstants.setLineStyle(edge.getAttributes(), 12);
        }

        return edge;
    }

    /**
     * Unlike createEdge, this neither checks for an existing edge nor catches a missing port.
     * connectProvisioners uses it for links between monitors.
     */
    private DefaultEdge createMonitorEdge(DefaultGraphCell source,
                                          DefaultGraphCell target,
                                          ConnectionSet connectionSet) {
        DefaultEdge edge = new DefaultEdge();

        connectionSet.connect(edge, source.getChildAt(0), target.getChildAt(0));

        int arrow = 8;
        GraphConstants.setLineEnd(edge.getAttributes(), arrow);
        GraphConstants.setEndFill(edge.getAttributes(), true);
        return edge;
    }


    /**
     * Scrolls the view to show the cell that matches the specified name.
     */
    public void scrollToCell(String name) {
        // Searches cellList, which holds no monitor cells, so only OperationalString and service
        // cells can be scrolled to here.
        DefaultGraphCell cell = lookupCellName(name, cellList);
        if (cell != null) {
            graph.scrollCellToVisible(cell);
        }
    }


    /**
     * Assembles all cells in the graph and applies the compact tree layout
     * starting from the root cell.
     */
    void layoutGraph(int orientation) {
        // assembleGraph runs first, so new cells are in the model before sizes and positions are
        // computed.
        assembleGraph();
        // Cells already in the model keep the size of their last label (e.g. before Use Short
        // Names changed) until a change reaches them, so each takes its label's size first.
        for (CellView view : graph.getGraphLayoutCache().getCellViews())
            graph.updateAutoSize(view);

        // The root cell is the layout's only root, so the tree grows through the edges that lead
        // from it.
        JGraphFacade facade = new JGraphFacade(graph, new Object[]{graphCell});

        JGraphCompactTreeLayout layout = new JGraphCompactTreeLayout();
        layout.setOrientation(orientation);
        layout.run(facade);

        // The positions computed by the layout are gathered as a nested attribute map and applied
        // to the view in one edit.
        Map nested = facade.createNestedMap(true, true);

        graph.getGraphLayoutCache().edit(nested);
        // The edit redraws the cells' last bounds only, not those they had before taking their
        // labels' sizes.
        graph.refresh();

    }

    /**
     * Lines up all nodes and all edges in graph
     */
    synchronized void assembleGraph() {
        // When creating many nodes at once, it is best to build a
        // list of cells, then insert them in a single step.
        LinkedList graphCells = new LinkedList();

        // Takes a snapshot of rootList because this loop may remove monitor cells from it.
        Object[] roots = rootList.toArray(new Object[rootList.size()]);

        ConnectionSet connectionSet = new ConnectionSet();

        for (int i = 0; i < roots.length; i++) {

            DefaultGraphCell monitorCell = (DefaultGraphCell) roots[i];

            graphCells.add(monitorCell);

            // Create an edge between this ProvisionMonitor and the root
            DefaultEdge fromRoot = new DefaultEdge();

            NamedData data = (NamedData) monitorCell.getUserObject();
            ProvisionMonitor monitor = (ProvisionMonitor) data.getData();
            try {
                // A monitor that fails the ping is treated as gone: its cell is removed from
                // rootList and dropped from this pass.
                monitor.ping();

                try {
                    // Links the root port to the monitor port only if the root has its port and
                    // the model has no such edge yet, so each monitor keeps a single root edge
                    // across layouts.
                    if (graphCell.getChildCount() > 0) {

                        TreeNode source = graphCell.getChildAt(0);
                        TreeNode target = monitorCell.getChildAt(0);

                        if (!DefaultGraphModel.containsEdgeBetween(graphModel, source, target)) {
                            connectionSet.connect(fromRoot, source, target);
                            graphCells.add(fromRoot);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (LOGGER.isLoggable(Level.FINER))
                        LOGGER.log(Level.FINER, "ArrayIndexOutOfBoundsException assembling graph, skipping vertex connection to GSM", e);
                }

            } catch (RemoteException e) {
                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.log(Level.SEVERE, e.toString(), e);
                // Remove this DefaultGraphCell,
                removeCellAndEdges(monitorCell, true);
                //and remove it from graphCells list
                graphCells.remove(monitorCell);
            }
        }

        // Reads rootList again so monitors dropped by the ping pass are not asked for
        // OperationalStrings.
        roots = rootList.toArray(new Object[rootList.size()]);


        for (int i = 0; i < roots.length; i++) {
            DefaultGraphCell monitorCell = (DefaultGraphCell) roots[i];
            NamedData data = (NamedData) monitorCell.getUserObject();
            try {
                // Asks the monitor's admin, cast to DeployAdmin, for its OperationalStrings; a
                // remote failure drops the monitor just like a failed ping.
                addOpstrings(monitorCell, (DeployAdmin) data.getAdminObject(), graphCells, connectionSet);
            } catch (RemoteException e) {
                e.printStackTrace();
                removeCellAndEdges(monitorCell, true);
                graphCells.remove(monitorCell);
            }
        }
        // One insert carries all collected cells together with the connection set, so edges and
        // their end cells arrive in the same model change.
        graphModel.insert(graphCells.toArray(new Object[0]), null, connectionSet, null, null);
    }

    /**
     * Only managers whose isManaging returns true contribute; their OperationalString is expanded
     * under provisionerCell and the new cells are appended to cellList. A null manager array adds
     * nothing, and each remote call can throw, which assembleGraph handles.
     */
    void addOpstrings(DefaultGraphCell provisionerCell, DeployAdmin da, LinkedList cells,
                      ConnectionSet connectionSet) throws RemoteException {
        OperationalStringManager[] opStringMgrs = da.getOperationalStringManagers();

        if (opStringMgrs == null)
            return;

        for (int j = 0; j < opStringMgrs.length; j++) {
            boolean isManaging = opStringMgrs[j].isManaging();

            if (isManaging)
                cellList.addAll(createCellsForOpString(opStringMgrs[j].getOperationalString(), provisionerCell, isManaging, cells, connectionSet));
        }
    }

    /**
     * Returns the selected layout facet
     *
     * @return One of SwingConstants.NORTH, SwingConstants.WEST
     */
    int getLayoutType() {
        // Any value other than WEST yields NORTH.
        if (currentLayout.equals(WEST))
            return SwingConstants.WEST;
        return SwingConstants.NORTH;
    }


    // Encapsulates layout algorithms
    class LayoutSelector implements ActionListener {

        /**
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Stores the chosen entry, then re-lays out synchronously on the event thread behind a
            // wait cursor.
            JComboBox cb = (JComboBox) e.getSource();

            currentLayout = (String) cb.getSelectedItem();

            JFrame frame = (JFrame) SwingUtilities.getRoot(graph);
            if (frame != null)
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            doLayout(false);
            if (frame != null)
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }

        /**
         * layout algorithm
         */
        void doLayout(boolean isPerformedWithinThread) {
            if (!SwingUtilities.isEventDispatchThread()) {
                // The JGraph model and view are changed on the event thread only: a caller on
                // another thread, whatever it passes, hands the layout to it.
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                positionVertex(getLayoutType());
                            }
                        }
                );
            } else
                positionVertex(getLayoutType());
        }


        /**
         * Synchronized on this selector. doLayout runs it on the event thread only.
         */
        synchronized void positionVertex(int orientation) {

            // Pins the root before layout so the tree grows from one side of the displayable area:
            // top centre for NORTH, middle left for WEST. An 800 by 600 area puts it at (400, 0)
            // for NORTH or (0, 300) for WEST, and any other orientation leaves it at (0, 0).
            Point2D p = new Point2D.Double(0, 0);

            Dimension d = displayControl.getDisplayableSize(); // get displayable size
            switch (orientation) {

                case SwingConstants.NORTH:
                    p = new Point(d.width / 2, 0);
                    break;

                case SwingConstants.EAST:
                    p = new Point(d.width, d.height / 2);
                    break;

                case SwingConstants.SOUTH:
                    p = new Point(d.width / 2, d.height);
                    break;

                case SwingConstants.WEST:
                    p = new Point(0, d.height / 2);
                    break;

                default:

            }

            // Makes the root a 2 by 2 pixel dot with no label.
            int w = 2;
            int h = 2;

            GraphConstants.setBounds(graphCell.getAttributes(),
                    new Rectangle2D.Double(p.getX(), p.getY(), w, h));

            layoutGraph(orientation);
        }
    }

    /**
     * Creates a cell with no user object, so lookups ignore it, and one port, which assembleGraph
     * links to each monitor.
     */
    DefaultGraphCell createRoot(int orientation) {
        // Create a root object
        DefaultGraphCell rootCell = new DefaultGraphCell();
        GraphConstants.setOpaque(rootCell.getAttributes(), true);
        GraphConstants.setAutoSize(rootCell.getAttributes(), true);
        GraphConstants.setFont(rootCell.getAttributes(), UIManager.getFont("Label.font"));

        DefaultPort port = new DefaultPort();
        rootCell.add(port);

        return rootCell;
    }

    /**
     * Connect all ProvisionMonitors to their backup(s)
     */
    void connectProvisioners(DefaultGraphCell monitorCell, Object[] roots, ConnectionSet connectionSet)
            throws RemoteException {
        // For each monitor cell in roots whose ProvisionMonitor equals one of this monitor's
        // backups, adds two edges, one in each direction, to connectionSet and cellList. Reading
        // the backups is a remote call that may throw.
        NamedData data = (NamedData) monitorCell.getUserObject();
        ProvisionMonitorAdmin admin = (ProvisionMonitorAdmin) data.getAdminObject();
        ProvisionMonitor.PeerInfo[] backups = admin.getBackupInfo();

        for (int i = 0; i < roots.length; i++) {

            DefaultGraphCell peerCell = (DefaultGraphCell) roots[i];
            NamedData peerData = (NamedData) peerCell.getUserObject();

            ProvisionMonitor peerMonitor = (ProvisionMonitor) peerData.getData();

            for (int j = 0; j < backups.length; j++) {

                if (peerMonitor.equals(backups[j].getService())) {

                    DefaultEdge edge = createMonitorEdge(monitorCell, peerCell, connectionSet);
                    cellList.add(edge);
                    edge = createMonitorEdge(peerCell, monitorCell, connectionSet);
                    cellList.add(edge);
                }
            }
        }
    }

    /**
     * A utility class that wraps both the user object and
     * the name of the user object, where user objects have
     * no inherent way to return their name.
     */

    public class NamedData {
        /**
         * The raw label, which may start with "*"; getDisplayName derives the text actually shown.
         */
        private String name;
        /**
         * The wrapped object that all equality checks and lookups compare against.
         */
        private Object data;
        private ServiceItem item;

        private Object adminObject;
        private OperationalString operationalString;

        /**
         * A snapshot of the OperationalString's services taken at construction. It is null when no
         * OperationalString was given, and isSetHasServiceElement then returns false.
         */
        private Set<ServiceElement> servicesElementsSet;

        public NamedData(String name, Object data)
                throws RemoteException {
            this(name, data, null);
        }


        /**
         * May make remote calls, getServices and getAdmin, which is why it throws RemoteException.
         */
        public NamedData(String name, Object data, OperationalString operationalString)
                throws RemoteException {
            this.name = name;
            this.data = data;
            this.operationalString = operationalString;

            if (operationalString != null) {
                ServiceElement[] serviceElementsArray = operationalString.getServices();
                servicesElementsSet = new HashSet<ServiceElement>(serviceElementsArray.length);

                for (ServiceElement serElement : serviceElementsArray) {
                    servicesElementsSet.add(serElement);
                }
            }


            if (data instanceof Administrable) {
                adminObject = ((Administrable) data).getAdmin();
            }
        }


        public boolean isSetHasServiceElement(ServiceElement serviceElement) {
            if (servicesElementsSet == null) {
                return false;
            }
            return servicesElementsSet.contains(serviceElement);
        }


        public OperationalString getOperationalString() {
            return operationalString;
        }

        /**
         * Equality is tested against the raw wrapped object, not against another NamedData;
         * hashCode follows data so the two stay consistent.
         */
        public boolean equals(Object object) {
            return data.equals(object);
        }

        public int hashCode() {
            return data.hashCode();
        }

        void setServiceItem(ServiceItem item) {
            this.item = item;
        }

        ServiceItem getServiceItem() {
            return item;
        }

        public String toString() {
            return getDisplayName();
        }

        public String getName() {
            return name;
        }

        /**
         * "*GSM" loses its star to become "GSM", which at three characters stays whole in
         * short-name mode, while "Services" at eight characters becomes "Ser..". Names of exactly
         * four characters are kept as they are.
         */
        String getDisplayName() {
            String displayName = name;
            if (displayName.startsWith("*"))
                displayName = displayName.substring(1);

            if (useShortNames)
                displayName =
                        displayName.length() > 4 ? displayName.substring(0, 3) +
                                ".." : displayName;

            return displayName;
        }


        public void setName(String name) {
            this.name = name;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }


        /**
         * Fetched once at construction when data is Administrable, and null otherwise; callers
         * cast it to DeployAdmin or ProvisionMonitorAdmin.
         */
        public Object getAdminObject() {
            return adminObject;
        }

    }
}

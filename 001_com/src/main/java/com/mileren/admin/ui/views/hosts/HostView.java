/*
 * Shows a summary of one host in a Swing panel: fixed OS details (address, architecture, processor
 * count, operating system, physical memory), a titled runtime section with host CPU and memory
 * use, and a sortable table with one row per service node under the selected host tree node.
 * setHostTreeRoot stores the node and calls updateView, which reads OS details from the first
 * child's service and then runs updateRuntimeDetails. A thread started by the constructor repeats
 * updateRuntimeDetails every second while setInvokeRefresh(true) is in force. Each pass clones
 * every child's ServiceTreeObject, queries OS and JVM statistics from the services, and keeps the
 * latest JVM sample per ServiceID so CPU use can be derived from two samples; the clones then go
 * to the table model. Remote failures are logged and skip that update.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.ConnectException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

/**
 * Vertical Box that stacks the detail rows, the runtime section and the services table top to
 * bottom; updateOSDetails replaces its titled border with one naming the host.
 */
public class HostView
        extends Box {

    private JTextField _ipAddressTextField;

    private JTextField _processorArchitectureTextField;

    private JTextField _numberOfProcessorsTextField;

    private JTextField _operSystemTextField;

    private JTextField _physicalMemoryTextField;

    private JTextField _cpuUtilizationTextField;

    private JTextField _memoryUtilizationTextField;

    private BasicTable _gsServicesTable;

    private ServicesTableModel _servicesTableModel;

    private DefaultMutableTreeNode _curHostTreeRoot;

    /**
     * Shared formatter for every number shown here, capped at one fraction digit, so 23.74 prints
     * as "23.7" and 6.0 as "6"; separators follow the default locale, since no pattern or locale
     * is given.
     */
    private static DecimalFormat nf = new DecimalFormat();

    static {
        nf.setMaximumFractionDigits(1);
    }

    /**
     * Label minimum and preferred sizes are equal, so their widths stay fixed and the fields line
     * up: top labels are 170 px wide, runtime labels 166 px, and both may stretch to 470. Text
     * fields prefer 310 x 23 and can grow to 750 or shrink to 20 px wide, so BoxLayout resizes
     * them with the window while their heights stay constant.
     */
    private static final Dimension labelSize = new Dimension(170,
            21), maxLabelSize = new Dimension(470, 21), labelSize2 = new Dimension(166, 21), textFieldSize = new Dimension(
            310, 23), maxTextFieldSize = new Dimension(
            750,
            23), minTextFieldSize = new Dimension(
            20, 23);

    /**
     * Pixel gap used both as the left indent of every row and as the base vertical spacing between
     * rows.
     */
    private static final int LEFT_ALLIGN = 3;

    /**
     * Polled once a second by RefreshThread; while false the thread only sleeps and nothing is
     * refreshed.
     */
    private boolean _isRefresh;

    private MainUI _mainUI;

    private final long TIMEOUT = 1000L;

    /**
     * Latest JVMStatistics per service, replaced on every sample; computeCpuPerc needs the
     * previous sample, so a service's CPU figure appears only from its second sample onward.
     */
    private final Map<ServiceID, JVMStatistics> jvmStatisticsHistory = new ConcurrentHashMap<ServiceID, JVMStatistics>();

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The components are built before the refresh thread starts, so every field the thread writes
     * already exists; the thread runs from construction but updates nothing until a host root is
     * set and refresh is enabled.
     */
    public HostView(MainUI mainUI) {
        super(BoxLayout.Y_AXIS);
        _mainUI = mainUI;
        init();
        new RefreshThread("GS-Host-View-Refresh").start();
    }

    /**
     * Each detail row is a horizontal box of indent strut, fixed-width label, read-only field and
     * trailing glue, so the pair stays on the left and the glue takes any width the field cannot
     * use.
     */
    private void init() {

        // init GUI components
        final JLabel ipAddressLabel = createLabel("IP Address:");
        _ipAddressTextField = createTextField();

        final Box ipAddressBox = new Box(BoxLayout.X_AXIS);
        ipAddressBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        ipAddressBox.add(ipAddressLabel);
        ipAddressBox.add(_ipAddressTextField);
        ipAddressBox.add(Box.createHorizontalGlue());

        final JLabel processorArchitectureLabel = createLabel("Processor Architecture:");
        _processorArchitectureTextField = createTextField();

        final Box processorArchitectureBox = new Box(BoxLayout.X_AXIS);
        processorArchitectureBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        processorArchitectureBox.add(processorArchitectureLabel);
        processorArchitectureBox.add(_processorArchitectureTextField);
        processorArchitectureBox.add(Box.createHorizontalGlue());

        final JLabel numberOfProcessorsLabel = createLabel("Number of Processors:");
        _numberOfProcessorsTextField = createTextField();

        final Box numberOfProcessorsBox = new Box(BoxLayout.X_AXIS);
        numberOfProcessorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        numberOfProcessorsBox.add(numberOfProcessorsLabel);
        numberOfProcessorsBox.add(_numberOfProcessorsTextField);
        numberOfProcessorsBox.add(Box.createHorizontalGlue());

        final JLabel operSystemLabel = createLabel("Operating System:");
        _operSystemTextField = createTextField();

        final Box operSystemBox = new Box(BoxLayout.X_AXIS);
        operSystemBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        operSystemBox.add(operSystemLabel);
        operSystemBox.add(_operSystemTextField);
        operSystemBox.add(Box.createHorizontalGlue());

        final JLabel physicalMemoryLabel = createLabel("Physical Memory (MB):");
        _physicalMemoryTextField = createTextField();

        final Box physicalMemoryBox = new Box(BoxLayout.X_AXIS);
        physicalMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        physicalMemoryBox.add(physicalMemoryLabel);
        physicalMemoryBox.add(_physicalMemoryTextField);
        physicalMemoryBox.add(Box.createHorizontalGlue());

        // These helpers assign _cpuUtilizationTextField, _memoryUtilizationTextField and
        // _servicesTableModel, which clear() and the refresh path write to, so both must run
        // during init.
        final Box runtimeInformationBox = initRuntimeInformationSection();
        final JPanel servicesPanel = initServicesTable();

        // Add the detail rows, runtime section and services table
        add(Box.createVerticalStrut(LEFT_ALLIGN));
        add(ipAddressBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN));
        add(processorArchitectureBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN));
        add(numberOfProcessorsBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN));
        add(operSystemBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN));
        add(physicalMemoryBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN + 2));
        add(runtimeInformationBox);
        add(Box.createVerticalStrut(LEFT_ALLIGN + 1));
        add(servicesPanel);
        add(Box.createVerticalGlue());
    }

    /**
     * Two rows, CPU then memory, inside a titled border; the labels use the narrower labelSize2.
     * The fields created here are written only by updateRuntimeInformation and clear.
     */
    private Box initRuntimeInformationSection() {
        final Box runtimeInfoBox = new Box(BoxLayout.Y_AXIS);

        final JLabel cpuUtilizationLabel = createLabel2("CPU Utilization:");
        _cpuUtilizationTextField = createTextField();

        final Box cpuUtilizationBox = new Box(BoxLayout.X_AXIS);
        cpuUtilizationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        cpuUtilizationBox.add(cpuUtilizationLabel);
        cpuUtilizationBox.add(_cpuUtilizationTextField);
        cpuUtilizationBox.add(Box.createHorizontalGlue());

        final JLabel memoryUtilizationLabel = createLabel2("Memory Utilization:");
        _memoryUtilizationTextField = createTextField();

        final Box memoryUtilizationBox = new Box(BoxLayout.X_AXIS);
        memoryUtilizationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        memoryUtilizationBox.add(memoryUtilizationLabel);
        memoryUtilizationBox.add(_memoryUtilizationTextField);
        memoryUtilizationBox.add(Box.createHorizontalGlue());

        runtimeInfoBox.add(cpuUtilizationBox);
        runtimeInfoBox.add(Box.createVerticalStrut(LEFT_ALLIGN + 2));
        runtimeInfoBox.add(memoryUtilizationBox);
        runtimeInfoBox.add(Box.createVerticalStrut(LEFT_ALLIGN + 1));
        runtimeInfoBox.setBorder(BorderFactory.createTitledBorder("Runtime Information"));

        return runtimeInfoBox;
    }

    /**
     * The model must exist before the table and before setTableProperties, which looks columns up
     * by the model's CI_* indices.
     */
    private JPanel initServicesTable() {
        _servicesTableModel = new ServicesTableModel();
        _gsServicesTable = new BasicTable(_servicesTableModel);
        setTableProperties(_gsServicesTable);

        final JScrollPane scrollPane = new JScrollPane(_gsServicesTable);

        final JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Grid Services Running on host"));
        return tablePanel;
    }

    private void setTableProperties(JTable table) {
        final JTableHeader header = table.getTableHeader();
        // With reordering off, view column positions stay equal to the CI_* model indices used
        // below.
        header.setReorderingAllowed(false);

        final TableColumnModel tableColumnModel = table.getColumnModel();

        // Only the Name, Type and Managed by GSA columns get fixed widths (55, 50 and 110 px, each
        // capped at the same value); the other columns share the remaining width.
        final TableColumn nameTableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_NAME_ID);
        nameTableColumn.setPreferredWidth(55);
        nameTableColumn.setMaxWidth(55);

        final TableColumn typeTableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_TYPE_ID);
        typeTableColumn.setPreferredWidth(50);
        typeTableColumn.setMaxWidth(50);

        final TableColumn managedByGSATableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_MANAGED_BY_GSA_ID);
        managedByGSATableColumn.setPreferredWidth(110);
        managedByGSATableColumn.setMaxWidth(110);

        // With auto-creation off, a structure change from the model does not make JTable rebuild
        // its columns, so the widths set above survive. AUTO_RESIZE_NEXT_COLUMN makes a dragged
        // column edge trade width only with its neighbouring column.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }

    /**
     * Every value field is a read-only display; since the fields are private, their text is set
     * only by this class.
     */
    private JTextField createTextField() {
        final JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        textField.setEditable(false);
        return textField;
    }

    /**
     * Minimum equals preferred width, so BoxLayout never squeezes a label below 170 px.
     */
    private JLabel createLabel(String text) {
        final JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    /**
     * Same as createLabel but 166 px wide, for the rows of the runtime section.
     */
    private JLabel createLabel2(String text) {
        final JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize2);
        label.setMinimumSize(labelSize2);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    /**
     * Background loop that runs updateRuntimeDetails about once a second while _isRefresh is true.
     */
    private class RefreshThread
            extends Thread {

        public RefreshThread(String name) {
            super(name);
        }

        public void run() {

            // The loop has no exit; an interrupt is logged and the loop continues with the next
            // sleep.
            while (true) {
                if (_isRefresh) {
                    updateRuntimeDetails();
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, ie.toString(), ie);
                }
            }
        }
    }

    /**
     * Only sets the flag; the next refresh happens when the thread next wakes, up to about a
     * second later.
     */
    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
    }

    /**
     * Stores the selected host node and redraws at once; passing null blanks the view and makes
     * later refresh passes return immediately.
     */
    public void setHostTreeRoot(DefaultMutableTreeNode hostTreeRoot) {
        _curHostTreeRoot = hostTreeRoot;
        updateView();
    }

    /**
     * Update HostView select host details
     */
    private void updateView() {
        // A null root means no host is selected: every field and the table are emptied.
        if (_curHostTreeRoot == null) {
            clear();
            return;
        }

        // Rows of the previously shown host are dropped before the remote calls below, which can
        // take time.
        _servicesTableModel.clear();
        final int childCounts = _curHostTreeRoot.getChildCount();

        // OS details come from the first child's service only; updateOSDetails queries that
        // service for the host's details.
        if (childCounts > 0) {
            DefaultMutableTreeNode serviceNode = (DefaultMutableTreeNode) _curHostTreeRoot.getChildAt(0);
            HostsTree.ServiceTreeObject serviceTreeObject = (HostsTree.ServiceTreeObject) serviceNode.getUserObject();
            updateOSDetails(serviceTreeObject.getServiceItem().service);

        }
        // Runtime figures and table rows are filled right away instead of waiting up to a second
        // for RefreshThread.
        updateRuntimeDetails();
    }

    /**
     * Update HostView runtime details of the selected host
     */
    private synchronized void updateRuntimeDetails() {
        // Synchronized because both updateView and RefreshThread call it; the lock stops two
        // passes from interleaving their samples in jvmStatisticsHistory and their writes to the
        // table model.
        if (_curHostTreeRoot == null) {
            return;
        }

        int childCount = _curHostTreeRoot.getChildCount();
        List<BasicWrapper> serviceObjectsList = new ArrayList<BasicWrapper>(childCount);
        HashSet<Long> pidsSet = new HashSet<Long>(childCount);

        // The child count is read again on each iteration instead of using childCount.
        for (int index = 0; index < _curHostTreeRoot.getChildCount(); index++) {
            final DefaultMutableTreeNode serviceNode = (DefaultMutableTreeNode) _curHostTreeRoot.getChildAt(index);
            final HostsTree.ServiceTreeObject serviceTreeObjectOrig = (HostsTree.ServiceTreeObject) serviceNode.getUserObject();
            // Lazy fields are initialised on the tree's own object before cloning; the statistics
            // below are written to the clone, and the clones become the table rows.
            serviceTreeObjectOrig.initilizeLazyFieldsIfNeeded();
            final HostsTree.ServiceTreeObject serviceTreeObject = (HostsTree.ServiceTreeObject) serviceTreeObjectOrig.clone();

            // Host-wide CPU and memory are read once per pass, through the first service.
            if (index == 0) {
                updateRuntimeInformation(serviceTreeObject.getServiceItem());
            }

            long pid = serviceTreeObject.getPid();
            // A service whose PID was already sampled in this pass waits 250 ms first: with three
            // services sharing one PID the pass pauses twice, adding 500 ms. Because the method
            // holds the lock, a concurrent updateView also waits through these pauses.
            if (pidsSet.contains(pid)) {
                try {
                    Thread.sleep(250);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            }
            updateMemoryAndCpuConsumptionInformation(serviceTreeObject.getServiceItem(), serviceTreeObject);
            // The PID is recorded only after sampling, so the first service with a given PID is
            // never delayed.
            pidsSet.add(pid);
            serviceObjectsList.add(serviceTreeObject);
        }

        // All rows are replaced in one call with the freshly sampled clones.
        _servicesTableModel.setWrappersList(serviceObjectsList, true);
    }

    /**
     * The service must implement OSInfoProvider; otherwise the cast fails and the generic catch
     * logs it. Total memory comes from the OSDetails returned by Repository, and free memory from
     * the live statistics. Example: a total of 8589934592 bytes with 2147483648 free gives "6 of 8
     * GB [75%]", and a getCpuPerc of 0.237 shows as "23.7%".
     */
    public void updateRuntimeInformation(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        try {
            final OSStatistics osStatistics = ((OSInfoProvider) service).getOSStatistics();
            final OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);

            final long totalPhysicalMemorySize = osDetails == null ? -1
                    : osDetails.getTotalPhysicalMemorySize();

            // -1 and "n/a" are the defaults when statistics or total memory are unavailable; a
            // null osDetails gives a total of -1 and so leaves memory at "n/a".
            double cpuPerc = -1;
            String memoryUtil = "n/a";
            if (osStatistics != null) {
                cpuPerc = osStatistics.getCpuPerc();

                if (totalPhysicalMemorySize >= 0) {
                    final long freePhysicalMemorySize = osStatistics.getFreePhysicalMemorySize();

                    final double totalMemoryInGB = totalPhysicalMemorySize / 1024d / 1024d / 1024d;
                    final double usedMemoryInGB = (totalPhysicalMemorySize - freePhysicalMemorySize) / 1024d / 1024d / 1024d;
                    final String percent = getMemoryPercUsage(totalPhysicalMemorySize, freePhysicalMemorySize);
                    memoryUtil = nf.format(usedMemoryInGB) + " of " + nf.format(totalMemoryInGB) + " GB ["
                            + percent + "%]";
                }
            }
            // Both fields are written only when no exception occurred; after a failure they keep
            // the previous pass's text.
            _memoryUtilizationTextField.setText(memoryUtil);
            if (cpuPerc < 0)
                _cpuUtilizationTextField.setText("n/a");
            else
                _cpuUtilizationTextField.setText("" + nf.format(cpuPerc * 100.0) + "%");
        } catch (ConnectException ce) {
            // A ConnectException is logged as WARNING and anything else, including a failed cast,
            // as SEVERE; neither ends the refresh pass.
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, ce.toString(), ce);
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * Fills the memory and CPU figures of one table row from the service's JVM, which must
     * implement JVMInfoProvider. Example: a heap max of 536870912 bytes with 134217728 used gives
     * "128 of 512 [25%]", with no unit because the column header carries MB. CPU is derived from
     * the stored previous sample and this one, so a service's first sample leaves "n/a".
     */
    public void updateMemoryAndCpuConsumptionInformation(ServiceItem serviceItem,
                                                         HostsTree.ServiceTreeObject serviceTreeObject) {
        Object service = serviceItem.service;
        try {
            final JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceItem, true);
            final JVMStatistics jvmStatistics = ((JVMInfoProvider) service).getJVMStatistics();

            final long memoryHeapMax = jvmDetails == null ? -1 : jvmDetails.getMemoryHeapMax();

            // -1 marks an unknown value; getCellValue shows "n/a" for any negative memory or CPU
            // figure, so these defaults reach the table when statistics or heap max are missing.
            long memoryHeapUsed = -1;
            double cpuUsed = -1;
            String memoryUtil = "n/a";
            String cpuUtil = "n/a";
            if (jvmStatistics != null) {
                if (memoryHeapMax >= 0) {
                    memoryHeapUsed = jvmStatistics.getMemoryHeapUsed();
                    double usedMemoryInMB = memoryHeapUsed / 1024d / 1024d;
                    double memoryHeapMaxInMB = memoryHeapMax / 1024d / 1024d;
                    // Free heap is passed as max minus used, so the shared percentage helper works
                    // for heaps as well as physical memory.
                    final String percent = getMemoryPercUsage(memoryHeapMax, memoryHeapMax
                            - memoryHeapUsed);
                    memoryUtil = nf.format(usedMemoryInMB) + " of "
                            + nf.format(memoryHeapMaxInMB) + " [" + percent + "%]";
                }
                if (serviceItem.serviceID != null) {
                    // put stores this sample and returns the previous one in one step; services
                    // without a ServiceID never get a CPU figure.
                    JVMStatistics lastJvmStatistics = jvmStatisticsHistory.put(
                            serviceItem.serviceID, jvmStatistics);
                    if (lastJvmStatistics != null) {
                        cpuUsed = jvmStatistics.computeCpuPerc(lastJvmStatistics);
                        // A -1 result keeps "n/a" and cpuUsed stays -1, which the table also shows
                        // as "n/a"; the text is a plain number because the column header carries
                        // the percent sign.
                        if (cpuUsed != -1)
                            cpuUtil = nf.format(cpuUsed * 100);
                    }
                }
            }
            // On an exception these setters are skipped for this row.
            serviceTreeObject.setMemoryUsed(memoryHeapUsed);
            serviceTreeObject.setMemoryUtil(memoryUtil);
            serviceTreeObject.setCpuUsed(cpuUsed);
            serviceTreeObject.setCpuUtil(cpuUtil);
        } catch (ConnectException ce) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, ce.toString(), ce);
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * Returns the formatted percentage of used memory, given the total and free memory sizes.
     *
     * @param totalPhysicalMemorySize total memory size
     * @param freePhysicalMemorySize  free memory size
     */
    public static String getMemoryPercUsage(long totalPhysicalMemorySize,
                                            long freePhysicalMemorySize) {
        // Integer percentage in long arithmetic, truncated toward zero: a total of 3 with 1 free
        // gives 200 / 3 = 66, shown as "66". Multiplying by 100 before dividing keeps the whole
        // percent instead of losing it to truncation.
        return nf.format((totalPhysicalMemorySize - freePhysicalMemorySize) * 100
                / totalPhysicalMemorySize);
    }

    /**
     * Same ratio as a fraction rather than a percentage: a total of 8 with 2 free gives 0.75.
     */
    public static double getMemoryUsage(long totalPhysicalMemorySize, long freePhysicalMemorySize) {
        return (totalPhysicalMemorySize - freePhysicalMemorySize)
                / (double) totalPhysicalMemorySize;
    }

    /**
     * Update HostView select host OS details
     */
    public void updateOSDetails(Object service) {
        // Reads OS details directly from the service, which must implement OSInfoProvider, and
        // titles the panel border with the host name. Physical memory text is produced by
        // ServiceDetailsBox.getMemorySizeInMB. A failure is logged, and fields not yet reached
        // keep their earlier text.
        Object localService = service;
        if (service instanceof ServiceRegistrar) {
            localService = (ServiceRegistrar)service;
        }
        try {
            final OSDetails osDetails = ((OSInfoProvider) localService).getOSDetails();
            setBorder(BorderFactory.createTitledBorder("Summary for " + osDetails.getHostName()));
            _processorArchitectureTextField.setText(osDetails.getArch());
            _numberOfProcessorsTextField.setText("" + osDetails.getAvailableProcessors());
            _operSystemTextField.setText(osDetails.getName() + " " + osDetails.getVersion());
            String hostAddress = osDetails.getHostAddress();
            _ipAddressTextField.setText(hostAddress);
            long totalMemorySize = osDetails.getTotalPhysicalMemorySize();
            _physicalMemoryTextField.setText(ServiceDetailsBox.getMemorySizeInMB(totalMemorySize));
        } catch (ConnectException ce) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, ce.toString(), ce);
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * Empties every text field and every table row.
     */
    private void clear() {
        _ipAddressTextField.setText("");
        _processorArchitectureTextField.setText("");
        _numberOfProcessorsTextField.setText("");
        _operSystemTextField.setText("");
        _physicalMemoryTextField.setText("");
        _cpuUtilizationTextField.setText("");
        _memoryUtilizationTextField.setText("");
        _servicesTableModel.clear();
    }

    /**
     * Table model whose rows are HostsTree.ServiceTreeObject instances cast from BasicWrapper. The
     * CI_* constants are model column indices shared by initColumnNames, getCellValue,
     * compareWrappers and setTableProperties, so they must stay consistent across all four.
     */
    private class ServicesTableModel
            extends BasicSortableTableModel {

        private static final String CN_NAME = "Name";

        private static final String CN_TYPE = "Type";

        private static final String CN_PID = "PID";

        private static final String CN_LOOKUP_GROUPS = "Lookup Groups";

        private static final String CN_LOOKUP_LOCATORS = "Lookup Locators";

        private static final String CN_ZONES = "Zones";

        private static final String CN_MEMORY_UTIL = "Used Memory (MB)";

        private static final String CN_CPU_UTIL = "Used CPU (%)";

        private static final String CN_SERVICE_ID = "Service ID";

        private static final String CN_JVM_VERSION = "JVM Version";

        private static final String CN_MANAGED_BY_GSA = "Managed by GSA";

        /**
         * Consecutive indices 0 through 10, one per column name; adding a column means enlarging
         * the array in initColumnNames.
         */
        public static final int CI_NAME_ID = 0;

        public static final int CI_TYPE_ID = 1;

        public static final int CI_PID_ID = 2;

        public static final int CI_LOOKUP_GROUPS = 3;

        public static final int CI_LOOKUP_LOCATORS = 4;

        public static final int CI_ZONES = 5;

        public static final int CI_MEMORY_UTIL = 6;

        public static final int CI_CPU_UTIL = 7;

        public static final int CI_SERVICE_ID = 8;

        public static final int CI_JVM_VERSION_ID = 9;

        public static final int CI_MANAGED_BY_GSA_ID = 10;

        protected void initColumnNames() {
            // Length 11 covers indices 0 through 10.
            columnNames = new String[11];
            columnNames[CI_NAME_ID] = CN_NAME;
            columnNames[CI_TYPE_ID] = CN_TYPE;
            columnNames[CI_PID_ID] = CN_PID;
            columnNames[CI_LOOKUP_GROUPS] = CN_LOOKUP_GROUPS;
            columnNames[CI_LOOKUP_LOCATORS] = CN_LOOKUP_LOCATORS;
            columnNames[CI_ZONES] = CN_ZONES;
            columnNames[CI_MEMORY_UTIL] = CN_MEMORY_UTIL;
            columnNames[CI_CPU_UTIL] = CN_CPU_UTIL;
            columnNames[CI_SERVICE_ID] = CN_SERVICE_ID;
            columnNames[CI_JVM_VERSION_ID] = CN_JVM_VERSION;
            columnNames[CI_MANAGED_BY_GSA_ID] = CN_MANAGED_BY_GSA;
        }

        /**
         * Returns display values, mapping negative PID, memory and CPU figures to "n/a"; an index
         * outside 0 through 10 gives an empty string.
         */
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            final HostsTree.ServiceTreeObject serviceTreeObject = (HostsTree.ServiceTreeObject) basicWrapper;

            switch (column) {
                case CI_NAME_ID:
                    // The name is built from the lower-cased label and the agent ID with -1 as the
                    // last argument; compareWrappers builds it the same way, so sorting follows
                    // the text shown.
                    return JSpaceUtilities.createServiceName(serviceTreeObject.getLabel().toLowerCase(), serviceTreeObject.getGSAgentID(), -1l);

                case CI_TYPE_ID:
                    return serviceTreeObject.getLabel();

                case CI_PID_ID:
                    return serviceTreeObject.getPid() < 0 ? "n/a" : String.valueOf(serviceTreeObject.getPid());

                case CI_LOOKUP_GROUPS:
                    return serviceTreeObject.getLookupGroups();

                case CI_LOOKUP_LOCATORS:
                    return serviceTreeObject.getLookupLocators();

                case CI_ZONES:
                    return serviceTreeObject.getZones();

                case CI_MEMORY_UTIL:
                    return serviceTreeObject.getMemoryUsed() < 0 ? "n/a" : serviceTreeObject.getMemoryUtil();

                case CI_CPU_UTIL:
                    return serviceTreeObject.getCpuUsed() < 0 ? "n/a" : serviceTreeObject.getCpuUtil();

                case CI_SERVICE_ID:
                    return serviceTreeObject.getServiceItem().serviceID;

                case CI_JVM_VERSION_ID:
                    return serviceTreeObject.getJVMVersion();

                case CI_MANAGED_BY_GSA_ID:
                    return serviceTreeObject.isManagedByGSA() ? "Yes" : "No";
            }
            return "";
        }

        /**
         * Descending order swaps the operands instead of negating the result. Numeric columns
         * compare raw values, so rows showing "n/a" (stored as -1) sort before every real value in
         * ascending order. Any other column index compares as equal.
         */
        protected int compareWrappers(BasicWrapper wrapper1,
                                      BasicWrapper wrapper2,
                                      int colIndex,
                                      boolean ascending) {

            final HostsTree.ServiceTreeObject serviceTreeObject1 = (HostsTree.ServiceTreeObject) wrapper1;
            final HostsTree.ServiceTreeObject serviceTreeObject2 = (HostsTree.ServiceTreeObject) wrapper2;
            switch (colIndex) {
                case CI_NAME_ID:
                    final String name1 = JSpaceUtilities.createServiceName(serviceTreeObject1.getLabel().toLowerCase(), serviceTreeObject1.getGSAgentID(), -1l);
                    final String name2 = JSpaceUtilities.createServiceName(serviceTreeObject2.getLabel().toLowerCase(), serviceTreeObject2.getGSAgentID(), -1l);
                    if (ascending)
                        return name1.compareToIgnoreCase(name2);
                    else
                        return name2.compareToIgnoreCase(name1);

                case CI_TYPE_ID:
                    final String label1 = serviceTreeObject1.getLabel();
                    final String label2 = serviceTreeObject2.getLabel();
                    if (ascending)
                        return label1.compareToIgnoreCase(label2);
                    else
                        return label2.compareToIgnoreCase(label1);

                case CI_PID_ID:
                    final long pid1 = serviceTreeObject1.getPid();
                    final long pid2 = serviceTreeObject2.getPid();
                    // The nested conditional yields -1, 0 or 1; for example, PIDs 40 and 7 in
                    // ascending order give 1.
                    if (ascending)
                        return (pid1 < pid2) ? -1 : ((pid1 == pid2) ? 0 : 1);
                    else
                        return (pid2 < pid1) ? -1 : ((pid2 == pid1) ? 0 : 1);

                case CI_LOOKUP_GROUPS:
                    final String lookupGroups1 = serviceTreeObject1.getLookupGroups();
                    final String lookupGroups2 = serviceTreeObject2.getLookupGroups();
                    if (ascending)
                        return lookupGroups1.compareToIgnoreCase(lookupGroups2);
                    else
                        return lookupGroups2.compareToIgnoreCase(lookupGroups1);

                case CI_LOOKUP_LOCATORS:
                    final String lookupLocators1 = serviceTreeObject1.getLookupLocators();
                    final String lookupLocators2 = serviceTreeObject2.getLookupLocators();
                    if (ascending)
                        return lookupLocators1.compareToIgnoreCase(lookupLocators2);
                    else
                        return lookupLocators2.compareToIgnoreCase(lookupLocators1);


                case CI_ZONES:
                    final String zones1 = serviceTreeObject1.getZones();
                    final String zones2 = serviceTreeObject2.getZones();
                    if (ascending)
                        return zones1.compareToIgnoreCase(zones2);
                    else
                        return zones2.compareToIgnoreCase(zones1);

                case CI_MEMORY_UTIL:
                    final long memoryUsed1 = serviceTreeObject1.getMemoryUsed();
                    final long memoryUsed2 = serviceTreeObject2.getMemoryUsed();

                    if (ascending)
                        return (memoryUsed1 < memoryUsed2) ? -1 : ((memoryUsed1 == memoryUsed2) ? 0
                                : 1);
                    else
                        return (memoryUsed2 < memoryUsed1) ? -1 : ((memoryUsed2 == memoryUsed1) ? 0
                                : 1);

                case CI_CPU_UTIL:
                    final double cpuUsed1 = serviceTreeObject1.getCpuUsed();
                    final double cpuUsed2 = serviceTreeObject2.getCpuUsed();

                    if (ascending)
                        return (cpuUsed1 < cpuUsed2) ? -1 : ((cpuUsed1 == cpuUsed2) ? 0 : 1);
                    else
                        return (cpuUsed2 < cpuUsed1) ? -1 : ((cpuUsed2 == cpuUsed1) ? 0 : 1);

                case CI_SERVICE_ID:
                    // Service IDs are compared by their string form, ignoring case.
                    final String serviceId1 = serviceTreeObject1.getServiceItem().serviceID.toString();
                    final String serviceId2 = serviceTreeObject2.getServiceItem().serviceID.toString();
                    if (ascending)
                        return serviceId1.compareToIgnoreCase(serviceId2);
                    else
                        return serviceId2.compareToIgnoreCase(serviceId1);

                case CI_JVM_VERSION_ID:
                    final String jvmVersion1 = serviceTreeObject1.getJVMVersion();
                    final String jvmversion2 = serviceTreeObject2.getJVMVersion();
                    if (ascending)
                        return jvmVersion1.compareToIgnoreCase(jvmversion2);
                    else
                        return jvmversion2.compareToIgnoreCase(jvmVersion1);

                case CI_MANAGED_BY_GSA_ID:
                    final boolean isManagedByGSA1 = serviceTreeObject1.isManagedByGSA();
                    final boolean isManagedByGSA2 = serviceTreeObject2.isManagedByGSA();
                    // Boolean order puts false before true, so ascending order shows "No" rows
                    // first.
                    if (ascending)
                        return Boolean.valueOf(isManagedByGSA1).compareTo(isManagedByGSA2);
                    else
                        return Boolean.valueOf(isManagedByGSA2).compareTo(isManagedByGSA1);
            }

            return 0;
        }

    }
}

/*
 * Builds a Swing summary panel for one selected service: read-only fields for JVM vendor and
 * version, heap maximum, process id, and the lookup groups, locators and zones supplied by the
 * caller, plus a runtime section with used heap, CPU and thread count. A caller first hands over a
 * service through setService, which stores it, sets button states and fills the fields through
 * updateView. updateView reads static JVM details from the Repository singleton and then calls
 * updateRuntimeDetails, which asks the service proxy for JVMStatistics and derives CPU use from
 * the previous sample. A RefreshThread started in the constructor gets this view as its
 * RefreshableView, and shouldRefresh reports true only once setInvokeRefresh(true) has been called
 * and a service is set. Authentication and logout events from SecurityServicesRepository re-check
 * the two buttons, which launch jconsole as an external process or open a system properties
 * dialog.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.PropertiesDialog;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.ConnectException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

public class ServiceDetailsBox extends Box implements ActionListener, AuthenticationListener,
        RefreshThread.RefreshableView, ILoginListener {
    private JTextField _jvmVersionTextField;
    private JTextField _lookupGroupsTextField;
    private JTextField _lookupLocatorsTextField;
    private JTextField _zonesTextField;
    private JTextField _availableMemoryTextField;
    private JTextField _pidTextField;
    private JTextField _usedMemoryTextField;
    private JTextField _usedCPUTextField;
    private JTextField _numberOfThreadsTextField;
    private JButton _jconsoleButton;
    private JButton _sysPropertiesButton;
    /**
     * Static, so every instance shares it, and each createButtonsBox call overwrites it with the
     * Java home returned by manageJConsoleMenuItem; actionPerformed passes it on to
     * createJConsoleCommand.
     */
    private static String _calculatedJavaHome;
    private ServiceItem _curServiceItem;
    /**
     * The proxy taken from _curServiceItem.service; shouldRefresh treats a non-null value as "a
     * service is shown".
     */
    private Object _curService;
    private String _serviceName;

    /**
     * Empty defaults so these fields render blank until setService supplies real values.
     */
    private String _lookupGroups = "";
    private String _lookupLocators = "";
    private String _zones = "";
    private String _jmxServiceURL;
    /**
     * Two fraction digits for megabyte values; with the default pattern grouping separators follow
     * the default locale, e.g. 2048 may print as "2,048".
     */
    private static DecimalFormat nf = new DecimalFormat();
    static {
        nf.setMaximumFractionDigits(2);
    }
    /**
     * One fraction digit for the CPU percentage, e.g. 0.1234 shown as "12.3%".
     */
    private static DecimalFormat nfForCPU = new DecimalFormat();
    static {
        nfForCPU.setMaximumFractionDigits(1);
    }
    private static final Dimension labelSize = new Dimension(170, 21);
    private static final Dimension maxLabelSize = new Dimension(470, 21);
    private static final Dimension labelSize2 = new Dimension(166, 21);
    private static final Dimension textFieldSize = new Dimension(330, 23);
    private static final Dimension maxTextFieldSize = new Dimension(1000, 23);
    private static final Dimension minTextFieldSize = new Dimension(20, 23);
    private static final int LEFT_ALLIGN = 3;
    /**
     * Set only through setInvokeRefresh; the refresh thread sees it through shouldRefresh.
     */
    private boolean _isRefresh;
    private MainUI _mainUI;
    private PropertiesDialog _propertiesDialog;
    private final long TIMEOUT = 1000L;
    /**
     * Previous statistics sample; CPU use needs two samples, so this is the baseline for the next
     * computeCpuPerc and is reset to null by setService.
     */
    private JVMStatistics _lastJvmStatistics;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * init must run first because it creates every field and button that later calls use. The
     * listeners are registered with the repository singleton for the life of the panel.
     */
    public ServiceDetailsBox(MainUI mainUI, String serviceName) {
        super(BoxLayout.Y_AXIS);
        _mainUI = mainUI;
        init();
        setBorder(BorderFactory.createTitledBorder("Summary for " + serviceName));
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        SecurityServicesRepository.getInstance().addLoginListener(this);
        // The thread starts at once, but shouldRefresh stays false until setInvokeRefresh(true)
        // and setService have both been called.
        new RefreshThread("Refresh-summary-detailed-for-" + serviceName, this).start();
    }

    /**
     * Lays out six label/field rows in a left column, the runtime section to its right, and the
     * button row below, all stacked vertically in this box.
     */
    private void init() {

        JLabel jvmVerionLabel = createLabel("JVM Version:");
        _jvmVersionTextField = createTextField();

        Box jvmVerionBox = new Box(BoxLayout.X_AXIS);
        // Each row gets the same 3 px left indent; the trailing glue keeps label and field packed
        // to the left when the row widens.
        jvmVerionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        jvmVerionBox.add(jvmVerionLabel);
        jvmVerionBox.add(_jvmVersionTextField);
        jvmVerionBox.add(Box.createHorizontalGlue());

        JLabel lookupGroupsLabel = createLabel("Lookup Groups:");
        _lookupGroupsTextField = createTextField();

        Box lookupGroupsBox = new Box(BoxLayout.X_AXIS);
        lookupGroupsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupGroupsBox.add(lookupGroupsLabel);
        lookupGroupsBox.add(_lookupGroupsTextField);
        lookupGroupsBox.add(Box.createHorizontalGlue());

        JLabel lookupLocatorsLabel = createLabel("Lookup Locators:");
        _lookupLocatorsTextField = createTextField();

        Box lookupLocatorsBox = new Box(BoxLayout.X_AXIS);
        lookupLocatorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupLocatorsBox.add(lookupLocatorsLabel);
        lookupLocatorsBox.add(_lookupLocatorsTextField);
        lookupLocatorsBox.add(Box.createHorizontalGlue());

        JLabel zonesLabel = createLabel("Zones:");
        _zonesTextField = createTextField();

        Box zonesBox = new Box(BoxLayout.X_AXIS);
        zonesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        zonesBox.add(zonesLabel);
        zonesBox.add(_zonesTextField);
        zonesBox.add(Box.createHorizontalGlue());

        JLabel availableMemoryLabel = createLabel("Available Memory (MB):");
        _availableMemoryTextField = createTextField();

        Box availableMemoryBox = new Box(BoxLayout.X_AXIS);
        availableMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        availableMemoryBox.add(availableMemoryLabel);
        availableMemoryBox.add(_availableMemoryTextField);
        availableMemoryBox.add(Box.createHorizontalGlue());

        JLabel pidLabel = createLabel("Process ID:");
        _pidTextField = createTextField();

        Box pidBox = new Box(BoxLayout.X_AXIS);
        pidBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        pidBox.add(pidLabel);
        pidBox.add(_pidTextField);
        pidBox.add(Box.createHorizontalGlue());

        // This call assigns the three runtime text fields, which updateRuntimeDetails and clear
        // rely on.
        Box runtimeInformationBox = initRuntimeInformationSection();

        Box staticDetailsBox = new Box(BoxLayout.Y_AXIS);
        Box horizDetailsBox = new Box(BoxLayout.X_AXIS);

        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(jvmVerionBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(lookupGroupsBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(lookupLocatorsBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(zonesBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(availableMemoryBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        staticDetailsBox.add(pidBox);
        staticDetailsBox.add(Box.createVerticalStrut(3));
        horizDetailsBox.add(staticDetailsBox);
        horizDetailsBox.add(Box.createHorizontalStrut(7));
        horizDetailsBox.add(runtimeInformationBox);
        // Glue absorbs spare width so the two columns keep their sizes rather than spreading
        // apart.
        horizDetailsBox.add(Box.createHorizontalGlue());

        add(horizDetailsBox);
        add(Box.createVerticalStrut(5));
        add(createButtonsBox());
        // Vertical glue keeps the content at the top when the panel is taller than needed.
        add(Box.createVerticalGlue());
    }

    /*****
     * Init the run time information.
     * 
     * @return Box The run time information section.
     ******/
    private Box initRuntimeInformationSection() {

        Box runtimeInfoBox = new Box(BoxLayout.Y_AXIS);

        JLabel usedMemoryLabel = createLabel2("Used Memory (MB):");
        _usedMemoryTextField = createTextField();
        Box usedMemoryBox = new Box(BoxLayout.X_AXIS);
        usedMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        usedMemoryBox.add(usedMemoryLabel);
        usedMemoryBox.add(_usedMemoryTextField);
        usedMemoryBox.add(Box.createHorizontalGlue());

        JLabel usedCPULabel = createLabel2("Used CPU:");
        _usedCPUTextField = createTextField();
        Box usedCPUBox = new Box(BoxLayout.X_AXIS);
        usedCPUBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        usedCPUBox.add(usedCPULabel);
        usedCPUBox.add(_usedCPUTextField);
        usedCPUBox.add(Box.createHorizontalGlue());

        JLabel numberOfThreadsLabel = createLabel2("Number of Threads:");
        _numberOfThreadsTextField = createTextField();
        Box numberOfThreadsBox = new Box(BoxLayout.X_AXIS);
        numberOfThreadsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        numberOfThreadsBox.add(numberOfThreadsLabel);
        numberOfThreadsBox.add(_numberOfThreadsTextField);
        numberOfThreadsBox.add(Box.createHorizontalGlue());

        runtimeInfoBox.add(usedMemoryBox);
        runtimeInfoBox.add(Box.createVerticalStrut(5));
        runtimeInfoBox.add(usedCPUBox);
        runtimeInfoBox.add(Box.createVerticalStrut(4));
        runtimeInfoBox.add(numberOfThreadsBox);
        runtimeInfoBox.add(Box.createVerticalStrut(4));

        runtimeInfoBox.setBorder(BorderFactory.createTitledBorder("Runtime Information"));
        // Preferred and maximum sizes cap the titled runtime section at about 110 to 120 px high
        // while letting it widen to 2000 px.
        runtimeInfoBox.setPreferredSize(new Dimension(600, 110));
        runtimeInfoBox.setMaximumSize(new Dimension(2000, 120));

        // Wrapping with vertical glue keeps the runtime section at its own height at the top
        // instead of stretching to the height of the static column.
        Box vertResultBox = new Box(BoxLayout.Y_AXIS);
        vertResultBox.add(runtimeInfoBox);
        vertResultBox.add(Box.createVerticalGlue());

        return vertResultBox;
    }

    private Box createButtonsBox() {

        // JConsole Button
        _sysPropertiesButton = new JButton("View System Properties...");
        _jconsoleButton = new JButton("JConsole...");
        // manageJConsoleMenuItem receives the jconsole button and returns the Java home used later
        // to build the jconsole command.
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_mainUI, _jconsoleButton, null, LOGGER, false, false, _mainUI);
        _jconsoleButton.addActionListener(this);
        _sysPropertiesButton.addActionListener(this);
        // Identical preferred, minimum and maximum sizes keep BoxLayout from stretching or
        // shrinking the buttons.
        final Dimension buttonSize = new Dimension(175, 23);
        _jconsoleButton.setPreferredSize(buttonSize);
        _jconsoleButton.setMinimumSize(buttonSize);
        _jconsoleButton.setMaximumSize(buttonSize);
        _sysPropertiesButton.setPreferredSize(buttonSize);
        _sysPropertiesButton.setMinimumSize(buttonSize);
        _sysPropertiesButton.setMaximumSize(buttonSize);

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        buttonsBox.add(_jconsoleButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(_sysPropertiesButton);
        buttonsBox.add(Box.createHorizontalGlue());
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 11, 0));

        return buttonsBox;

    }

    /*******
     * Set the table properties
     * 
     * @param table The table to set it's properties.
     ******/
    private void setTableProperties(JTable table) {
        // Fixes column order, allows one selected row and makes resizing a column trade width only
        // with its neighbour; columns are no longer rebuilt when the model changes.
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }

    /**
     * Read-only field; minimum width 20 lets it shrink and maximum width 1000 lets it grow with
     * the panel, at a fixed height of 23.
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
     * Label for the left column: fixed 170 px preferred and minimum width so all fields there line
     * up.
     */
    private JLabel createLabel(String text) {
        final JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    /**
     * Same as createLabel but 166 px wide, used for the runtime column.
     */
    private JLabel createLabel2(String text) {
        final JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize2);
        label.setMinimumSize(labelSize2);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    public void setInvokeRefresh(boolean refresh) {
        this._isRefresh = refresh;
    }

    /**
     * serviceItem must be non-null since its service field is read right away. The steps are
     * ordered: statistics reset, fields stored, then button state and view, both of which read the
     * stored fields.
     */
    public void setService(ServiceItem serviceItem, String serviceName, String lookupGroups, String lookupLocators,
            String jmxServiceURL, String zones, HostsTree.GSMTreeObject gsmTreeObject) {
        //since we display details for a new service, clear the last statistics
        _lastJvmStatistics = null;
        _curServiceItem = serviceItem;
        _curService = _curServiceItem.service;
        // _curService is later cast to JVMInfoProvider for statistics; a service that is not a
        // JVMInfoProvider fails that cast and is only logged.
        _serviceName = serviceName;
        _zones = zones;
        _lookupGroups = lookupGroups;
        _lookupLocators = lookupLocators;
        this._jmxServiceURL = jmxServiceURL;
        handleJConsoleButtonState();
        // Tested on the original proxy, not the cast _curService. Registrars may hide the
        // button; other services always show it.
        if (serviceItem.service instanceof ServiceRegistrar) {
            // A registrar shows the properties button only when no tree object is passed;
            // logoutPerformed passes null, which shows it.
            _sysPropertiesButton.setVisible(gsmTreeObject == null);
        } else {
            _sysPropertiesButton.setVisible(true);
        }
        updateView();
    }

    /**
     * jconsole is enabled only when a JMX URL exists. For a SecuredService both buttons then
     * follow the MONITOR_JVM permission, but a missing URL keeps jconsole disabled even with
     * permission. Other services leave the properties button's enabled state as it was.
     */
    private void handleJConsoleButtonState() {
        this._jconsoleButton.setEnabled(_jmxServiceURL != null);
        if (_curServiceItem.service instanceof SecuredService) {
            final SecuredService securedService = (SecuredService) _curServiceItem.service;
            final ServiceID serviceID = _curServiceItem.serviceID;
            final boolean hasMonitorJVMPermission = JSpaceUIUtils
                    .hasPermittedPermission(securedService, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_JVM);
            _sysPropertiesButton.setEnabled(hasMonitorJVMPermission);
            if (_jmxServiceURL != null) {
                _jconsoleButton.setEnabled(hasMonitorJVMPermission);
            }
        } else if (_curServiceItem.service instanceof ServiceRegistrar) {

        }
    }

    /**
     * With no service item every field is cleared; otherwise static fields are filled and runtime
     * details refreshed. Any exception is logged and leaves the fields as they were.
     */
    protected void updateView() {
        if (_curServiceItem != null) {
            try {
                final JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(_curServiceItem, true);

                _lookupGroupsTextField.setText(_lookupGroups);
                _lookupLocatorsTextField.setText(_lookupLocators);
                _zonesTextField.setText(_zones);

                // A null JVMDetails shows "n/a" in the three JVM fields, while groups, locators
                // and zones are still shown.
                _jvmVersionTextField.setText(jvmDetails == null ? "n/a" : jvmDetails.getVmVendor() + " "
                        + jvmDetails.getVmVersion());
                // The maximum heap is shown as available memory, e.g. 536870912 bytes shows as
                // "512".
                _availableMemoryTextField.setText(jvmDetails == null ? "n/a" : getMemorySizeInMB(jvmDetails
                        .getMemoryHeapMax()));
                _pidTextField.setText(jvmDetails == null ? "n/a" : String.valueOf(jvmDetails.getPid()));

                // Runtime details are asked for even when static JVM details were unavailable.
                updateRuntimeDetails();
            } catch (Exception exc) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, exc.toString(), exc);
                }
            }
        } else {
            clear();
        }
    }

    public void updateRuntimeDetails() {
        try {
            // The cast throws if the service is not a JVMInfoProvider, and a null _curService
            // throws too; both end in the generic catch below and leave the fields unchanged.
            final JVMStatistics jvmStatistics = ((JVMInfoProvider) _curService).getJVMStatistics();
            if (jvmStatistics != null) {
                _usedMemoryTextField.setText(getMemorySizeInMB(jvmStatistics.getMemoryHeapUsed()));

                // -1 marks "no CPU value", so the first sample after setService shows "n/a". With
                // a baseline, a result of 0.25 shows "25%".
                double cpuPerc = -1;
                if (_lastJvmStatistics != null) {
                    cpuPerc = jvmStatistics.computeCpuPerc(_lastJvmStatistics);
                }
                // Stored even when no CPU value was computed, so the next call has a baseline.
                _lastJvmStatistics = jvmStatistics;

                _usedCPUTextField.setText(cpuPerc < 0 ? "n/a" : nfForCPU.format(cpuPerc * 100) + "%");

                _numberOfThreadsTextField.setText("" + jvmStatistics.getThreadCount());
            } else {
                _usedMemoryTextField.setText("n/a");
                _usedCPUTextField.setText("n/a");
                _numberOfThreadsTextField.setText("n/a");
            }
        } catch (ConnectException ce) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, ce.toString(), ce);
            }
        } catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
            }
        }
    }

    public boolean shouldRefresh() {
        return _isRefresh && _curService != null;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Divides by 1024 twice and keeps at most two decimals: 1572864 bytes gives "1.5", 1000000
     * bytes gives 0.9537 and prints "0.95".
     */
    public static String getMemorySizeInMB(long bytes) {
        return nf.format((bytes / 1024.0d) / 1024.0d);
    }

    /**
     * Empties all nine fields; the stored service and the lookup strings stay as they are.
     */
    protected void clear() {
        _jvmVersionTextField.setText("");
        _lookupGroupsTextField.setText("");
        _lookupLocatorsTextField.setText("");
        _zonesTextField.setText("");
        _availableMemoryTextField.setText("");
        _pidTextField.setText("");
        _usedMemoryTextField.setText("");
        _usedCPUTextField.setText("");
        _numberOfThreadsTextField.setText("");
    }

    /**
     * Dispatches on the event source: only the two buttons of this panel register this listener.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(_jconsoleButton)) {
            /**
             * Create the command that runs jconsole
             */
            final String[] commandArray = JConsoleUIUtils.createJConsoleCommand(_mainUI, _jmxServiceURL,
                    _calculatedJavaHome);
            // A null command launches nothing. The started process is not waited on, and only a
            // failure to start it is logged.
            if (commandArray != null) {
                try {
                    Runtime.getRuntime().exec(commandArray);
                } catch (IOException ioe) {
                    if (LOGGER.isLoggable(Level.SEVERE)) {
                        LOGGER.log(Level.SEVERE, ioe.toString(), ioe);
                    }
                }
            }
        } else if (e.getSource().equals(_sysPropertiesButton)) {
            // The dialog is created on the first click and reused afterwards.
            if (_propertiesDialog == null) {
                _propertiesDialog = new PropertiesDialog(_mainUI);
            }
            // JVM details are fetched again on each click, so the dialog shows current system
            // properties.
            final JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(_curServiceItem, true);
            // JVM details may be unavailable for the service
            if (jvmDetails == null) {
                return;
            }
            final Map<String, String> systemProperties = jvmDetails.getSystemProperties();
            _propertiesDialog.setServiceProperties(systemProperties, _serviceName);
            _propertiesDialog.setVisible(true);
        }
    }

    /**
     * Only events for the service now shown matter; the login result is ignored and the permission
     * check in handleJConsoleButtonState decides the button state.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed,
            Authentication authentication, String failureMessage) {
        if (_curServiceItem != null && serviceItem.serviceID.equals(_curServiceItem.serviceID)) {
            handleJConsoleButtonState();
        }
    }

    /**
     * Login alone changes nothing here; button state follows serviceAuthenticated for the shown
     * service.
     */
    public void loginPerformed(String userName) {
    }

    /**
     * Re-running setService with the stored values resets the CPU baseline, re-checks permissions
     * and refreshes the view. The null tree object makes the properties button visible for
     * registrars.
     */
    public void logoutPerformed() {
        if (_curServiceItem != null) {
            setService(_curServiceItem, _serviceName, _lookupGroups, _lookupLocators, _jmxServiceURL, _zones, null);
        }
    }
}

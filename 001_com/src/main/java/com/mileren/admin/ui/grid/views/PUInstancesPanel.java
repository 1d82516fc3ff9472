/*
 * Displays the instances of the processing unit currently chosen in a tree: planned and running
 * counts, deployment status, managing GSM, and a table of instances with primary and backup
 * totals. setPUInstancesDefinition stores the chosen holder and tree node and calls updateView
 * right away. A background thread also calls updateView on the event dispatch thread about once a
 * second while the refresh flag is set. updateView reloads the table model from the tree node,
 * then updates the info box and the button states, and finally asks the GSM for details matching
 * the opstring name. The add and terminate buttons hand their work to the admin thread pool, which
 * calls increment or decrement on the current holder's primary provisioner.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.Repository.ProvisionMonitorHolder;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.grid.TreeWorker.OpStringHolder;
import com.mileren.admin.ui.grid.TreeWorker.ServiceHolder;
import com.mileren.admin.ui.grid.views.PUInstancesTableModel.PUInstanceWrapper;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;
import com.mileren.internal.utils.concurrent.GSThread;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;

/**
 * Acts as its own listener for both table selection changes and button clicks. The current holder
 * and tree node are read by refresh passes on the event dispatch thread, by selection handling and
 * by thread-pool tasks.
 */
public class PUInstancesPanel extends Box implements ListSelectionListener, ActionListener {

    /**
     * Filled from the GSM details as instances times backups plus instances.
     */
    private JTextField _plannedInstancesTextField;

    /**
     * Shows the table's row count after each reload of the model.
     */
    private JTextField _runningInstancesTextField;

    /**
     * Holds the text that getStatusDescription produces from the GSM status code.
     */
    private JTextField _deploymentStatusTextField;

    /**
     * Shows the GSM host name followed by the service ID of the matching provision monitor in
     * brackets.
     */
    private JTextField _managingGSMTextField;

    /**
     * Created disabled, and this class only ever sets it to empty text, in clear.
     */
    private JTextField _provisionFailuresTextField;

    /**
     * Created disabled, and like the provision failures field it is only cleared here.
     */
    private JTextField _slaThresholdBreachesTextField;

    private BasicTable _puInstancesTable;

    /**
     * Serves row-indexed wrappers, service elements and service bean instances to the renderer,
     * the button logic and the add and terminate actions.
     */
    private PUInstancesTableModel _puInstancesTableModel;

    /**
     * Starts disabled; handleButtonsState is what enables it.
     */
    private JButton _addInstanceButton;

    private JButton _decreaseInstanceButton;

    /**
     * Label sizes for the four top rows; the maximum lets a label grow to 470 pixels wide.
     */
    private final static Dimension labelSize = new Dimension(170, 21);
    private final static Dimension maxLabelSize = new Dimension(470, 21);

    /**
     * A 166-pixel label width used only by createLabel2, for the two rows inside the SLA Events
     * border.
     */
    private final static Dimension labelSize2 = new Dimension(166, 21);

    /**
     * Text field sizes; each field may shrink to 20 pixels or grow to 750 pixels wide within its
     * row.
     */
    private final static Dimension textFieldSize = new Dimension(310, 23);
    private final static Dimension maxTextFieldSize = new Dimension(750, 23);
    private final static Dimension minTextFieldSize = new Dimension(20, 23);

    /**
     * Width in pixels of the horizontal strut placed before each label in a row.
     */
    private static final int LEFT_ALLIGN = 3;

    /**
     * Shows three counts set by updateInfoBox: all rows, primaries and backups.
     */
    private InstancesInfoBox _puInstancesInfoBox;

    /**
     * Checked by the refresh thread on every pass; while false, the thread still wakes each
     * TIMEOUT but leaves the view untouched.
     */
    private boolean _isRefresh;

    /**
     * A null holder makes updateView clear the view; it is otherwise replaced only by
     * setPUInstancesDefinition.
     */
    private OpStringHolder _curOpStringHolder;
    /**
     * The node whose children supply the instance list and each instance's primary/backup
     * indication.
     */
    private DefaultMutableTreeNode _curOpStringTreeNode;

    private MainUI _mainUI;

    /**
     * Milliseconds the refresh thread sleeps between passes.
     */
    private final long TIMEOUT = 1000;

    // get the package logger
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Builds the components before starting the thread, so every field exists before updateView
     * can run. Until a definition is set, the holder is null and a refresh pass only clears the
     * view.
     */
    public PUInstancesPanel(MainUI mainUI) {
        super(BoxLayout.Y_AXIS);

        _mainUI = mainUI;

        // init the view graphicaly
        init();
        // start the view refresh thread;
        RefreshThread refreshThread = new RefreshThread("PU-Instances-View-Refresh");
        refreshThread.start();
    }

    // initialize the view panel
    private void init() {
        // init the planned instances box components
        JLabel plannedInstancesLabel = createLabel("Planned Instances:");
        // Each top row is built the same way: a strut, a fixed-width label, the read-only field,
        // and glue that soaks up extra width.
        _plannedInstancesTextField = createTextField();
        Box plannedInstancesBox = new Box(BoxLayout.X_AXIS);
        plannedInstancesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        plannedInstancesBox.add(plannedInstancesLabel);
        plannedInstancesBox.add(_plannedInstancesTextField);
        plannedInstancesBox.add(Box.createHorizontalGlue());

        // init the running instances box components
        JLabel runningInstancesLabel = createLabel("Running Instances:");
        _runningInstancesTextField = createTextField();
        Box runningInstancesBox = new Box(BoxLayout.X_AXIS);
        runningInstancesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        runningInstancesBox.add(runningInstancesLabel);
        runningInstancesBox.add(_runningInstancesTextField);
        runningInstancesBox.add(Box.createHorizontalGlue());

        // init the deployment status box components
        JLabel deploymentStatusLabel = createLabel("Deployment Status:");
        _deploymentStatusTextField = createTextField();
        Box deploymentStatusBox = new Box(BoxLayout.X_AXIS);
        deploymentStatusBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        deploymentStatusBox.add(deploymentStatusLabel);
        deploymentStatusBox.add(_deploymentStatusTextField);
        deploymentStatusBox.add(Box.createHorizontalGlue());

        // init the managing gsm box components
        JLabel managingGSMLabel = createLabel("Managing GSM:");
        _managingGSMTextField = createTextField();
        Box managingGSMBox = new Box(BoxLayout.X_AXIS);
        managingGSMBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        managingGSMBox.add(managingGSMLabel);
        managingGSMBox.add(_managingGSMTextField);
        managingGSMBox.add(Box.createHorizontalGlue());

        // init the SLA events box
        Box slaEventsBox = initSLAEventsSection();

        // init the pu instances table
        JPanel asyncPollingContainersPanel = initInstancesTable();

        // add all the above to the main panel
        add(Box.createVerticalStrut(3));
        // Three-pixel struts separate the rows, and the final vertical glue pushes extra height
        // below the table panel instead of stretching the rows.
        add(plannedInstancesBox);
        add(Box.createVerticalStrut(3));
        add(runningInstancesBox);
        add(Box.createVerticalStrut(3));
        add(deploymentStatusBox);
        add(Box.createVerticalStrut(3));
        add(managingGSMBox);
        add(Box.createVerticalStrut(3));
        add(slaEventsBox);
        add(Box.createVerticalStrut(4));
        add(asyncPollingContainersPanel);
        add(Box.createVerticalGlue());

        setBorder(BorderFactory.createTitledBorder("Processing Unit Instances"));
    }

    /**
     * Builds a titled sub-box holding two rows, provision failures and SLA threshold, using the
     * narrower createLabel2 labels.
     */
    private Box initSLAEventsSection() {

        // provision failures box components
        Box slaEventsBox = new Box(BoxLayout.Y_AXIS);
        JLabel provisionFailuresLabel = createLabel2("Provision Failures:");
        _provisionFailuresTextField = createTextField();
        Box provisionFailuresBox = new Box(BoxLayout.X_AXIS);
        provisionFailuresBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        provisionFailuresBox.add(provisionFailuresLabel);
        provisionFailuresBox.add(_provisionFailuresTextField);
        provisionFailuresBox.add(Box.createHorizontalGlue());

        // sla threshold box components
        JLabel slaThresholdLabel = createLabel2("SLA Threshold:");
        _slaThresholdBreachesTextField = createTextField();
        Box slaThresholdBox = new Box(BoxLayout.X_AXIS);
        slaThresholdBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        slaThresholdBox.add(slaThresholdLabel);
        slaThresholdBox.add(_slaThresholdBreachesTextField);
        slaThresholdBox.add(Box.createHorizontalGlue());

        // add boxes to the SLA Events section box
        slaEventsBox.add(provisionFailuresBox);
        slaEventsBox.add(Box.createVerticalStrut(5));
        slaEventsBox.add(slaThresholdBox);
        slaEventsBox.add(Box.createVerticalStrut(4));
        slaEventsBox.setBorder(BorderFactory.createTitledBorder("SLA Events"));

        // provision failures and sla threshold fields are disabled
        provisionFailuresLabel.setEnabled(false);
        _provisionFailuresTextField.setEnabled(false);
        slaThresholdLabel.setEnabled(false);
        _slaThresholdBreachesTextField.setEnabled(false);

        return slaEventsBox;
    }

    // initialize the pu instances table
    private JPanel initInstancesTable() {
        // create pu instances table model and table
        _puInstancesTableModel = new PUInstancesTableModel(_mainUI);
        // The table is built on the shared model, so row indexes from the table map directly to
        // model rows in every lookup below.
        _puInstancesTable = new BasicTable(_puInstancesTableModel);
        setTableProperties(_puInstancesTable);
        // Every selection change calls valueChanged, which recomputes the button states.
        _puInstancesTable.getSelectionModel().addListSelectionListener(this);
        // The first column gets a renderer that adds an icon according to each instance's space
        // mode.
        _puInstancesTable.getColumnModel().getColumn(0).setCellRenderer(
                new PUInstancesCellRenderer());

        // add table to scroll pane
        JScrollPane scrollPane = new JScrollPane(_puInstancesTable);

        // create instances info box
        _puInstancesInfoBox = new InstancesInfoBox("", "primary", "backup");

        // create buttons box
        Box buttonsBox = createButtonBox();

        // create table panel, add table and count box
        JPanel tablePanel = new JPanel(new BorderLayout());
        // The table fills the center, the counts sit below it, and the buttons sit to its right.
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.add(_puInstancesInfoBox, BorderLayout.SOUTH);
        tablePanel.add(buttonsBox, BorderLayout.EAST);
        tablePanel.setBorder(BorderFactory.createTitledBorder("Instance list"));

        return tablePanel;
    }

    // create buttons box
    private Box createButtonBox() {
        // create buttons
        _addInstanceButton = new JButton("Add Instance");
        _decreaseInstanceButton = new JButton("Terminate Instance");
        _addInstanceButton.setToolTipText("Add an additional processing unit instance");
        _decreaseInstanceButton.setToolTipText("Remove one of the existing processing unit instances");
        _addInstanceButton.addActionListener(this);
        _decreaseInstanceButton.addActionListener(this);
        _addInstanceButton.setEnabled(false);
        _decreaseInstanceButton.setEnabled(false);
        // Setting preferred, minimum and maximum to the same 125x23 size keeps BoxLayout from
        // stretching or shrinking the buttons.
        Dimension buttonSize = new Dimension(125, 23);
        _addInstanceButton.setPreferredSize(buttonSize);
        _decreaseInstanceButton.setPreferredSize(buttonSize);
        _addInstanceButton.setMinimumSize(buttonSize);
        _decreaseInstanceButton.setMinimumSize(buttonSize);
        _addInstanceButton.setMaximumSize(buttonSize);
        _decreaseInstanceButton.setMaximumSize(buttonSize);

        // create box, layout vertically and add buttons
        Box buttonsBox = new Box(BoxLayout.Y_AXIS);
        // Glue above and below the buttons centers them vertically beside the table.
        buttonsBox.add(Box.createVerticalGlue());
        buttonsBox.add(_addInstanceButton);
        buttonsBox.add(Box.createVerticalStrut(5));
        buttonsBox.add(_decreaseInstanceButton);
        buttonsBox.add(Box.createVerticalGlue());
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));

        return buttonsBox;
    }

    // set table properties
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        // Turning off auto-creation keeps the columns, and the renderer set on column 0, in place
        // when the model changes structure.
        table.setAutoCreateColumnsFromModel(false);
        // Single selection means getSelectedRow names the one instance that the terminate action
        // works on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }

    // returns a new text field with predefined view properties
    private JTextField createTextField() {
        // Read-only field with the system control background, used for every value row.
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);

        return textField;
    }

    // returns a new label with predefined view properties
    private JLabel createLabel(String name) {
        JLabel label = new JLabel(name);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);

        return label;
    }

    // returns a new label with predefined view properties
    private JLabel createLabel2(String name) {
        JLabel label = new JLabel(name);
        label.setPreferredSize(labelSize2);
        label.setMinimumSize(labelSize2);
        label.setMaximumSize(maxLabelSize);

        return label;
    }

    /**
     * Turns the refresh thread's once-a-second updates on or off; the thread itself keeps running
     * either way.
     */
    public void setInvokeRefresh(boolean isRefresh) {
        _isRefresh = isRefresh;
    }

    /**
     * Replaces the current holder and node and refreshes at once, so a new choice is shown without
     * waiting for the next refresh pass.
     */
    public void setPUInstancesDefinition(DefaultMutableTreeNode opStringNode, OpStringHolder curOpStringHolder) {
        _curOpStringHolder = curOpStringHolder;
        _curOpStringTreeNode = opStringNode;
        updateView();
    }

    // refresh thread
    private class RefreshThread extends GSThread {
        public RefreshThread(String name) {
            super(name);
        }

        /**
         * Loops forever. invokeAndWait blocks this thread until updateView has finished on the
         * event dispatch thread, so refresh passes never pile up in the event queue. An exception
         * from that call is logged and the loop carries on.
         */
        public void run() {
            // running forever
            while (true) {
                // refresh the view if needed
                if (_isRefresh) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                updateView();
                            }
                        });
                    } catch (Exception e) {
                        if (LOGGER.isLoggable(Level.SEVERE)) {
                            LOGGER.log(Level.SEVERE, e.toString(), e);
                        }
                    }
                }

                try {
                    // wait and sleep
                    Thread.sleep(TIMEOUT);
                }
                catch (InterruptedException ie) {
                    if (LOGGER.isLoggable(Level.SEVERE)) {
                        LOGGER.log(Level.SEVERE, ie.toString(), ie);
                    }
                }
            }
        }
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, and that index is passed on unchanged.
     */
    public void valueChanged(ListSelectionEvent e) {
        // The selected row's instance decides the terminate button's state.
        int selIndex = _puInstancesTable.getSelectedRow();

        handleButtonsState(selIndex);
    }

    /**
     * Reads the current holder without a null check, so it expects a definition to have been set.
     * Both buttons are recomputed from the permission check, the first row and the selected row.
     */
    private void handleButtonsState(int selIndex) {
        SecuredService securedService = _curOpStringHolder.getSecuredService();
        ServiceID securedServiceID = _curOpStringHolder.getSecuredServiceID();
        boolean isSecured = _curOpStringHolder.isSecured();

        // Without the MANAGE_PU privilege, checked against the holder's secured service, both
        // buttons are disabled whatever the table holds.
        if (JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceID, GridPrivilege.MANAGE_PU, isSecured)) {
            PUInstanceWrapper firstPuInstanceWrapper = null;
            // Add is judged by the first row: with no rows, or with a first instance that has an
            // embedded space or a gateway, it stays disabled.
            if (_puInstancesTableModel.getRowCount() > 0) {
                firstPuInstanceWrapper = (PUInstanceWrapper) _puInstancesTableModel.getWrapperAt(0);
            }
            _addInstanceButton.setEnabled(firstPuInstanceWrapper != null && !firstPuInstanceWrapper.hasEmbeddedSpace() && !firstPuInstanceWrapper.hasGateway());

            // Terminate needs a selected instance with neither an embedded space nor a gateway,
            // plus at least two rows. For example, a single row keeps it disabled, while two rows
            // with a plain instance selected enable it.
            PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper) _puInstancesTableModel.getWrapperAt(selIndex);
            if (puInstanceWrapper != null && !puInstanceWrapper.hasEmbeddedSpace() && !puInstanceWrapper.hasGateway())
                _decreaseInstanceButton.setEnabled(_puInstancesTableModel.getRowCount() > 1);
            else
                _decreaseInstanceButton.setEnabled(false);
        } else {
            _addInstanceButton.setEnabled(false);
            _decreaseInstanceButton.setEnabled(false);
        }
    }

    // update the main view panel
    private void updateView() {
        // No processing unit chosen, so every field and the table are emptied.
        if (_curOpStringHolder == null) {
            // no pu selected - clear the view
            clear();
        } else {
            GSM gsm = (GSM) _curOpStringHolder.getPrimaryProvisioner();
            // The provision monitor holders are read once per pass and used later to find the
            // service ID of the managing GSM.
            ProvisionMonitorHolder[] provisionMonitorHoldersArray = Repository.getInstance().getProvisionMonitorHolders();

            try {
                // get the pu's instances
                List<ServiceHolder> puInstancesList = TreeWorker.getPUServiceHolders(_curOpStringTreeNode);
                _puInstancesTableModel.setPUInstancesServicesHolders(puInstancesList, _curOpStringTreeNode);

                // set the info box
                updateInfoBox();

                // set the button's state according to the selection
                handleButtonsState(_puInstancesTable.getSelectedRow());

                // running instances -> table row count
                int rowCount = _puInstancesTable.getRowCount();
                // Fields are written only when their text differs, so unchanged values are not
                // reset on every one-second pass.
                if (!_runningInstancesTextField.getText().equals("" + rowCount)) {
                    _runningInstancesTextField.setText("" + rowCount);
                }

                // A remote call. If it fails, the planned, status and GSM fields keep their
                // previous values. ConnectException is a RemoteException too; it is caught first
                // and logged only at FINE, while other remote failures are logged as SEVERE.
                PUsDetails pusDetails = gsm.getPUsDetails();
                PUDetails[] puDetailsArray = pusDetails.getDetails();

                for (PUDetails puDetails : puDetailsArray) {
                    String puName = puDetails.getName();

                    // The entry is found by matching the opstring name. If no entry matches, the
                    // planned, status and GSM fields are left as they were.
                    if (_curOpStringHolder.getOpString(false).getName().equals(puName)) {

                        int numOfInstances = puDetails.getNumberOfInstances();
                        int numOfBackups = puDetails.getNumberOfBackups();
                        int status = puDetails.getStatus();
                        String statusDescr = getStatusDescription(status);

                        // planned instances -> instances * backups + instances
                        int plannedNum = numOfInstances * numOfBackups + numOfInstances;
                        if (!_plannedInstancesTextField.getText().equals("" + plannedNum)) {
                            _plannedInstancesTextField.setText("" + plannedNum);
                        }

                        // deployment status -> pu_details.status
                        if (!_deploymentStatusTextField.getText().equals(statusDescr)) {
                            _deploymentStatusTextField.setText(statusDescr);
                        }

                        // managing gsm : get service id from the matching provision monitor holder and the gsm host name
                        String gsmServiceID = "";
                        for (ProvisionMonitorHolder monitorHolder : provisionMonitorHoldersArray) {
                            if (monitorHolder.getProvisionMonitor().equals(gsm)) {
                                gsmServiceID = monitorHolder.getServiceItem().serviceID.toString();
                                break;
                            }
                        }
                        String gsmDescription = JSpaceUtilities.retriveHostName(gsm) + " [" + gsmServiceID + "]";
                        if (!_managingGSMTextField.getText().equals(gsmDescription)) {
                            _managingGSMTextField.setText(gsmDescription);
                        }
                    }
                }
            } catch (ConnectException ce) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, ce.toString(), ce);
                }
            } catch (RemoteException re) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, re.toString(), re);
                }
            }
        }
    }

    /**
     * Counts every row in the total, but only modes 2 and 3 as primaries and backups. For example,
     * rows with modes 2, 3, 2 and -1 give a total of 4, 2 primaries and 1 backup. Rows without a
     * wrapper are still counted in the total.
     */
    private void updateInfoBox() {
        int rowCount = _puInstancesTableModel.getRowCount();
        int primarySpacesCount = 0;
        int backupSpacesCount = 0;
        for (int index = 0; index < rowCount; index++) {
            PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper) _puInstancesTableModel.getWrapperAt(index);
            if (puInstanceWrapper == null)
                continue;
            short spaceMode = getSpaceMode(puInstanceWrapper);
            // 3 = backup, 2 = primary
            if (spaceMode == 3) {
                backupSpacesCount++;
            } else if (spaceMode == 2) {
                primarySpacesCount++;
            }
        }

        _puInstancesInfoBox.setCount(rowCount);
        _puInstancesInfoBox.setCount2(primarySpacesCount);
        _puInstancesInfoBox.setCount3(backupSpacesCount);
    }

    /**
     * Looks up the instance's primary/backup indication under the current tree node by its service
     * ID.
     */
    private short getSpaceMode(PUInstanceWrapper puInstanceWrapper) {
        ServiceID puInstanceID = puInstanceWrapper.getServiceID();
        return TreeWorker.getSpacePrimaryBackupIndication(_curOpStringTreeNode, puInstanceID);
    }

    // clear the view
    private void clear() {
        _plannedInstancesTextField.setText("");
        _runningInstancesTextField.setText("");
        _deploymentStatusTextField.setText("");
        _managingGSMTextField.setText("");
        _provisionFailuresTextField.setText("");
        _slaThresholdBreachesTextField.setText("");
        _puInstancesTableModel.clear();
    }

    /**
     * converts a pu deployment status to its description
     */
    public static String getStatusDescription(int status) {
        String statusDescription;

        switch (status) {
            case 0:
                statusDescription = "Undeployed";
                break;
            case 1:
                statusDescription = "Scheduled";
                break;
            case 2:
                statusDescription = "Deployed";
                break;
            case 3:
                statusDescription = "Broken";
                break;
            case 4:
                statusDescription = "Compromised";
                break;
            case 5:
                statusDescription = "Intact";
                break;
            default:
                statusDescription = "No status match";
                break;
        }

        return statusDescription;
    }

    /**
     * The superclass call supplies the text, colors and selection highlight. The icon is then set
     * on every call, null when there is no wrapper or the mode is negative, because one renderer
     * component is reused for all cells.
     */
    private class PUInstancesCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            super.getTableCellRendererComponent(table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);

            Icon icon = null;

            PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper) _puInstancesTableModel.getWrapperAt(row);
            if (puInstanceWrapper != null) {
                short spaceMode = getSpaceMode(puInstanceWrapper);
                if (spaceMode >= 0)
                    icon = JSpaceUIUtils.getPUInstanceIcon(spaceMode, 1);
            }

            setIcon(icon);
            return this;
        }
    }

    /**
     * The work runs on the admin thread pool instead of the event dispatch thread, so the window
     * stays responsive during the remote call.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source.equals(_addInstanceButton)) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                                                         public void run() {
                                                             addInstance();
                                                         }
                                                     }
            );
        } else if (source.equals(_decreaseInstanceButton)) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                                                         public void run() {
                                                             decreaseInstance();
                                                         }
                                                     }
            );
        }
    }

    // remove the selected instance from the deployment
    private void decreaseInstance() {
        // The currently selected row is mapped to its service bean instance; with no instance
        // found, nothing is sent.
        ServiceBeanInstance serviceBeanInstance = _puInstancesTableModel.getServiceBeanInstanceAt(_puInstancesTable.getSelectedRow());
        if (serviceBeanInstance != null) {
            try {
                // The wait cursor is shown on the main window during the call, and the finally
                // block restores the default cursor even if decrement throws.
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                _curOpStringHolder.getPrimary().decrement(serviceBeanInstance, true, true);
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            } finally {
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    // add an instance to the deployment
    private void addInstance() {
        // The first row's service element is the definition that increment receives; with no rows,
        // or no element for that row, nothing is sent.
        if (_puInstancesTable.getRowCount() > 0) {
            ServiceElement serviceElement = _puInstancesTableModel.getServiceElementAt(0);

            if (serviceElement != null) {
                try {
                    // Failures from increment are only logged, and the cursor is restored in the
                    // finally block either way.
                    _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    _curOpStringHolder.getPrimary().increment(serviceElement, true, null);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.SEVERE)) {
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                    }
                } finally {
                    _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }
}

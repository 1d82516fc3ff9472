/*
 * Shows the log of one selected service in a Swing panel, using a CardLayout to switch between a
 * log view, a no-permission view and a fixed notice view. setService clears the pane, checks the
 * monitor permission and then either shows the log card and starts polling or cancels polling and
 * shows the no-permission card. Polling is a LogUpdateTask run on the AdminUIScheduledThreadPool
 * every 1500 ms, and at most one such future is kept in _curScheduledFuture, so cancelTask runs
 * before each new schedule and before each card switch that hides the log. A selected toggle
 * button means sampling is off, and a static flag carries that choice between instances and calls.
 * Authentication and logout callbacks either re-run setService or stop polling.
 */
package com.mileren.admin.ui.views.utils;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIScheduledThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.views.CustomView;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.admin.ui.util.LogUpdateTask;
import com.mileren.grid.gsa.GSA;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.tools.spacebrowser.WholeNumberField;
import com.torvelio.tools.spacebrowser.utils.FindTextComponent;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

public class LogComponent extends JPanel implements ActionListener, AuthenticationListener, ILoginListener {

    private BasicTextPane               _logComponent;
    private StyledDocument              _logComponentDocument;
    private JScrollPane                 _logScrollPane;
    private JTextField                  _patternTextField;
    private JTextField                  _rowsNumberField;
    private JButton                     _applyButton;
    private FindTextComponent           _findTextComponent;
    private JButton                     _copyButton;
    private JButton                     _clearButton;
    private JToggleButton               _retrieveLogsToggleButton;
    private JToolBar                    _toolBar;
    private JMenuItem                   _copyMenuItem;
    private JMenuItem                   _clearMenuItem;
    private JPopupMenu                  _popupMenu;
    private ImageIcon                   _startIcon;
    private ImageIcon                   _stopIcon;
    private JFrame                      _parentFrame;
    /**
     * Context of the current service, stored by setService so that handleApply, the toggle and the
     * authentication callback can restart polling without being given it again.
     */
    private ServiceItem                 _serviceItem;
    private String                      _gsaOwnerID;
    private long                        _pid;
    private String                      _serviceName;

    /**
     * Card keys; init adds each card under these names and every show call must use the same
     * strings.
     */
    final String LOG_VIEW = "LogView";
    final String NO_PERMISSION_VIEW = "NoPermissionView";
    final String CUSTOM_VIEW = "CustomView";
    private final int DEFAULT_ROWS_NUMBER = 100;

    /**
     * The one running poll future, or null when none is scheduled.
     */
    private ScheduledFuture             _curScheduledFuture;

    private CardLayout                  _cardLayout;
    /**
     * Static, so all LogComponent instances share it; true means sampling is on, and the toggle
     * button is always set to its negation.
     */
    private static boolean              _isRetrieveLogs = true;

    public LogComponent(JFrame parentFrame) {
        _parentFrame = parentFrame;

        // init must run first because setService and the listeners rely on the buttons, the pane
        // and the card layout it creates.
        init();
        //add listeners for authentication process
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        SecurityServicesRepository.getInstance().addLoginListener(this);
    }

    /**
     * isSecuredService is used only in the non-lookup-service branch; the lookup-service branch
     * asks the owning GSA instead.
     */
    public void setService(ServiceItem serviceItem, String serviceName, String gsaOwnerID, long pid, boolean isSecuredService) {
        // Clears first so text from the previously shown service never mixes with the new one.
        clear();

        // Re-syncs the toggle from the static flag, which another instance may have changed. For
        // example, with the flag false the start icon is shown and the button is selected, so
        // runLogUpdateTask schedules nothing.
        _retrieveLogsToggleButton.setIcon(_isRetrieveLogs ? _stopIcon : _startIcon);
        _retrieveLogsToggleButton.setSelected(!_isRetrieveLogs);

        _serviceItem = serviceItem;
        _gsaOwnerID = gsaOwnerID;
        _pid = pid;
        _serviceName = serviceName;

        Object curService = serviceItem.service;
        boolean isLUS = false;
        // A ServiceRegistrar is a lookup service, and its permission is checked through the GSA
        // whose id is gsaOwnerID.
        if (curService instanceof ServiceRegistrar) {
            isLUS = true;
        }
        setBorder(BorderFactory.createTitledBorder(serviceName + " log"));

        //check permissions for a particular service
        boolean hasPermission = true;
        // The cast assumes every non-lookup service implements SecuredService; any other type
        // throws ClassCastException here.
        if (!isLUS) {
            hasPermission = JSpaceUIUtils.hasPermittedPermission(
                    (SecuredService) curService ,
                    serviceItem.serviceID,
                    MonitorAuthority.MonitorPrivilege.MONITOR_JVM,isSecuredService);
        } else {
            // LUS permission is taken from the owning GSA
            ServiceItem gsaOwnerServiceItem =
                    Repository.getInstance().getGSAServiceItem(gsaOwnerID);
            // If the owner GSA is not in the Repository, hasPermission keeps its default of true
            // and the log view is shown.
            if (gsaOwnerServiceItem != null) {
                SecuredService gsaSecuredService = (SecuredService)gsaOwnerServiceItem.service;
                hasPermission = JSpaceUIUtils.hasPermittedPermission(
                        gsaSecuredService,
                        gsaOwnerServiceItem.serviceID,
                        MonitorAuthority.MonitorPrivilege.MONITOR_JVM);
            }
        }
        if (!hasPermission) {
            //show no permissions view
            cancelTask();
            _cardLayout.show(this, NO_PERMISSION_VIEW);
        } else {
            _cardLayout.show(this, LOG_VIEW);
            // Passes false because the pane was already cleared at the top of this method.
            handleApply(false);
        }
    }


    /**
     * Keeps the stored service fields unchanged, so a later authentication event for that service
     * goes through setService and shows the log card again.
     */
    public void showCustomView(String serviceName) {

        cancelTask();
        setBorder(BorderFactory.createTitledBorder(serviceName + " log"));

        // Show the custom view.
        _cardLayout.show(this, CUSTOM_VIEW);
    }

    /**
     * Schedules only when the toggle is not selected, meaning sampling is on. The delay is fixed,
     * so each run starts 1500 ms after the previous one ends, and the first run starts at once.
     */
    private void runLogUpdateTask(ServiceItem serviceItem, String gsaOwnerID, long pid, String pattern, int rowsNumber) {
        if (!_retrieveLogsToggleButton.isSelected()) {
            LogUpdateTask logUpdateTask = new LogUpdateTask(_logComponent, _logComponentDocument, rowsNumber, pattern, serviceItem, gsaOwnerID, pid);
            // Cancelling before scheduling keeps exactly one task writing into the shared
            // document.
            cancelTask(); //remove prev task, if exist
            _curScheduledFuture = AdminUIScheduledThreadPool.getThreadPool().scheduleWithFixedDelay(logUpdateTask ,0 ,1500 ,TimeUnit.MILLISECONDS);
        }
    }

    public void cancelTask(){
        if (_curScheduledFuture != null) {
            // cancel(true) also interrupts a run in progress. Nulling the field afterwards makes
            // repeated calls harmless.
            _curScheduledFuture.cancel(true);
            _curScheduledFuture = null;
        }
    }

    public void clear() {
        _logComponent.setText("");
    }

    /**
     * Builds the three cards. CardLayout shows the first card added, the log view, until
     * setService or showCustomView picks one.
     */
    private void init() {

        _logComponent = new BasicTextPane();
        // This same document instance is passed to every LogUpdateTask created later.
        _logComponentDocument = (StyledDocument) _logComponent.getDocument();
        _logComponent.setEditable(false);
        _logComponent.setBackground(Color.WHITE);
        _logScrollPane = new JScrollPane(_logComponent);
        _logScrollPane.setPreferredSize(new Dimension(800, 600));  //look and feel hack

        NoPermissionsView noPermissionsView = new NoPermissionsView(MonitorAuthority.MonitorPrivilege.MONITOR_JVM.toString());
        CustomView lusView = new CustomView("This view is not available for a LUS which runs within a GSM." +
                "Please refer to the log of the containing GSM");
        _cardLayout = new CardLayout();
        setLayout(_cardLayout);
        Box logView = new Box(BoxLayout.Y_AXIS);
        logView.add(createEditorsAndButtonBox());
        logView.add(Box.createVerticalStrut(6));
        logView.add(_logScrollPane);
        add(logView, LOG_VIEW);
        add(noPermissionsView, NO_PERMISSION_VIEW);
        add(lusView, CUSTOM_VIEW);
    }

    private Box createEditorsAndButtonBox() {
        // The field starts at DEFAULT_ROWS_NUMBER, 100, which handleApply reads as the row count
        // for each new task.
        _rowsNumberField = new WholeNumberField(true, 1, 10000);
        _rowsNumberField.setText(String.valueOf(DEFAULT_ROWS_NUMBER));
        _patternTextField = new JTextField();
        _findTextComponent = new FindTextComponent(_parentFrame, _logComponent, true);
        _findTextComponent.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

        int componentHeight = 23;
        Dimension size1 = new Dimension(85, componentHeight);
        Dimension size2 = new Dimension(250, componentHeight);

        _rowsNumberField.setPreferredSize(size1);
        _rowsNumberField.setMaximumSize(size1);
        _patternTextField.setPreferredSize(size2);
        _patternTextField.setMaximumSize(size2);

        // One listener serves both fields, so pressing Enter in either one acts like Apply.
        EnterKeyListener enterKeyListener = new EnterKeyListener();
        _rowsNumberField.addKeyListener(enterKeyListener);
        _patternTextField.addKeyListener(enterKeyListener);

        JLabel rowsNumberLabel = new JLabel("Number of initial rows:");
        JLabel patternTextLabel = new JLabel("Regex:");

        _applyButton = new JButton("Apply");
        _applyButton.setPreferredSize(new Dimension(100, componentHeight));
        _applyButton.setMaximumSize(new Dimension(100, componentHeight));

        // createToolBar adds a mouse listener to _logComponent, so init has to create the pane
        // before calling this method.
        createToolBar();
        _toolBar.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));

        Box filterOptionsBox = new Box(BoxLayout.X_AXIS);
        Box findBox = new Box(BoxLayout.X_AXIS);
        Box horizBox = new Box(BoxLayout.X_AXIS);

        filterOptionsBox.add(Box.createHorizontalStrut(3));  //for look and feel
        filterOptionsBox.add(patternTextLabel);
        filterOptionsBox.add(Box.createHorizontalStrut(3));
        filterOptionsBox.add(_patternTextField);
        filterOptionsBox.add(Box.createHorizontalStrut(10));
        filterOptionsBox.add(rowsNumberLabel);
        filterOptionsBox.add(Box.createHorizontalStrut(3));
        filterOptionsBox.add(_rowsNumberField);
        filterOptionsBox.add(Box.createHorizontalStrut(5));
        filterOptionsBox.add(_applyButton);
        filterOptionsBox.setBorder(BorderFactory.createTitledBorder("Filter"));
        findBox.add(Box.createHorizontalGlue());
        findBox.add(_toolBar);
        findBox.add(Box.createHorizontalStrut(5));
        findBox.add(_findTextComponent);
        findBox.add(Box.createHorizontalStrut(5));

        horizBox.add(filterOptionsBox);
        horizBox.add(Box.createHorizontalGlue());
        horizBox.add(findBox);
        // Caps the row height at 23 + 17 = 40 pixels so the filter bar does not grow vertically
        // when the panel is resized.
        horizBox.setMaximumSize(new Dimension(2000,componentHeight + 17));
        _applyButton.addActionListener(this);
        return horizBox;
    }

    private void createToolBar() {
        _toolBar = new JToolBar();
        _toolBar.setFloatable(false);
        _toolBar.setRollover(true);
        _toolBar.setBorderPainted(false);
        _popupMenu = new JPopupMenu();
        // A right click anywhere in the pane opens the Copy/Clear popup at the cursor.
        _logComponent.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent mouseEvent) {
                    if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                        _popupMenu.show(_logComponent, mouseEvent.getX(), mouseEvent.getY());
                    }
                }
            });

        ImageIcon copyIcon = IconsRepository.getInstance().getIcon(111);
        _copyButton = new JButton(copyIcon);
        _copyButton.setToolTipText("Copy");
        _copyButton.addActionListener(this);

        _copyMenuItem = new JMenuItem("Copy", copyIcon);
        _copyMenuItem.addActionListener(this);
        _popupMenu.add(_copyMenuItem);
        _toolBar.add(_copyButton);

        ImageIcon clearIcon = IconsRepository.getInstance().getIcon(112);
        _clearButton = new JButton(clearIcon);
        _clearButton.setToolTipText("Clear Log");
        _clearButton.addActionListener(this);

        _clearMenuItem = new JMenuItem("Clear", clearIcon);
        _clearMenuItem.addActionListener(this);
        _popupMenu.add(_clearMenuItem);
        _toolBar.add(_clearButton);

        _startIcon = IconsRepository.getInstance().getIcon(113);
        _stopIcon = IconsRepository.getInstance().getIcon(114);
        // Starts unselected with the stop icon, which matches the flag's initial value of true
        // (sampling on).
        _retrieveLogsToggleButton = new JToggleButton(_stopIcon);
        _retrieveLogsToggleButton.setToolTipText("Disable log sampling");
        _retrieveLogsToggleButton.addActionListener(this);
        _toolBar.add(_retrieveLogsToggleButton);
    }

    /**
     * Dispatches on event-source identity. The button and the popup item for each action share one
     * branch.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(_applyButton)) {
            handleApply(true);
        } else if (source.equals(_copyButton) || source.equals(_copyMenuItem)) {
            String selectedText = _logComponent.getSelectedText();
            // A null or whitespace-only selection leaves the clipboard untouched.
            if (selectedText != null && selectedText.trim().length() > 0) {
                StringSelection ss = new StringSelection(selectedText);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
            }
        } else if (source.equals(_clearButton) || source.equals(_clearMenuItem)) {
            // Only a Yes answer empties the pane. Polling is not cancelled, so new lines keep
            // arriving afterwards.
            int returnValue = JOptionPane.showConfirmDialog(_parentFrame,
                                                    "Are you sure you want to clear the log content " +
                                                    "accumulated until this point?",
                                                    "Clear Log",
                                                    JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.INFORMATION_MESSAGE);
            if (returnValue == JOptionPane.YES_OPTION) {
                _logComponent.setText("");
            }
        } else if(source.equals(_retrieveLogsToggleButton)){
            // Selected means the user turned sampling off: the flag is cleared and the task
            // cancelled. Unselected turns it back on: handleApply(true) clears the pane, and
            // runLogUpdateTask now schedules because the button is unselected.
            boolean isSelected  = _retrieveLogsToggleButton.isSelected();
            _retrieveLogsToggleButton.setIcon(isSelected ? _startIcon : _stopIcon);
            if(isSelected){
                _isRetrieveLogs = false;
                cancelTask();
                _retrieveLogsToggleButton.setToolTipText("Enable log sampling");
            }
            else{
                _isRetrieveLogs = true;
                handleApply(true);
                _retrieveLogsToggleButton.setToolTipText("Disable log sampling");
            }
        }
    }

    /**
     * Reads the two filter fields, optionally clears the pane, and then replaces the poll task
     * with one built from these values. An empty row count only shows a message and leaves any
     * current task running.
     */
    private void handleApply(boolean isInvokeClear) {
        String rowsNumText = _rowsNumberField.getText();
        if (rowsNumText.trim().length() == 0) {
            JOptionPane.showMessageDialog(_parentFrame,
                                      "The initial number of rows to display cannot be empty.",
                                      "Log",
                                      JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // For example, the text "250" starts a task asking for 250 initial rows. Text that is not
        // an integer throws NumberFormatException from Integer.parseInt.
        int rowsNum = Integer.parseInt(rowsNumText);
        // The regex text is passed to LogUpdateTask as entered, and an empty string is passed
        // through unchanged.
        String pattern = _patternTextField.getText();
        if(isInvokeClear){
            clear();
        }
        runLogUpdateTask(_serviceItem, _gsaOwnerID, _pid, pattern, rowsNum);
    }

    public class EnterKeyListener extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            // Handled on key release, so the field's text already contains the last edit when it
            // is read.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                handleApply(true);
            }
        }
    }

    /**
     * Acts only if a service is shown. It refreshes either when the authenticated service is the
     * shown one, or when the shown service is a lookup service and the authenticated service is
     * the GSA that owns it.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {
        if (_serviceItem != null) {
            if (_serviceItem.serviceID.equals(serviceItem.serviceID)) {
                // Re-runs the whole permission check with the new credentials, passing true for
                // isSecuredService.
                setService(serviceItem, _serviceName, _gsaOwnerID, _pid, true);
            } else if (_serviceItem.service instanceof ServiceRegistrar &&
                serviceItem.service instanceof GSA) {
                // Compares the GSA's serviceID as a string with the stored owner id, which
                // setService receives as a String.
                if (_gsaOwnerID != null && serviceItem.serviceID.toString().equals(_gsaOwnerID)) {
                    setService(_serviceItem, _serviceName, _gsaOwnerID, _pid, true);
                }
            }
        }
    }

    /**
     * Login alone changes nothing here; the view returns to the log card when serviceAuthenticated
     * re-runs setService.
     */
    public void loginPerformed(String userName) {
    }

    public void logoutPerformed() {
        // Stops the polling task and switches the card.
        cancelTask();
        // After a logout the no-permission card is always shown, whatever the permission check
        // found earlier.
        _cardLayout.show(this, NO_PERMISSION_VIEW);
    }

}

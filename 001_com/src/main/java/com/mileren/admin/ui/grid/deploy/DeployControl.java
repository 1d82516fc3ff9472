/*
 * Runs a Swing wizard that gathers options for deploying a processing unit, a data grid or a
 * memcache template and sends the built deployment to a chosen deploy admin. A card deck steps
 * through four indexed stages, and the selected radio button decides which option panel and
 * advanced panel the option and advanced stages show. On finish, one of three builders turns panel
 * values into a command-line style argument array, and a reflectively loaded deployer turns it
 * into an operational string. A background thread then deploys it while a progress panel is placed
 * on the status card. The static dialog, the panel index and the progress panel are shared state
 * that the button handlers read and change in turn.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.DeploymentControl;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.grid.gsm.GSM;
import com.mileren.start.GSJiniSettings;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.PlatformVersion;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Statement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.opstring.OpStringLoader;

/**
 * Wizard panel and deployment driver in one; it also serves the DeploymentControl contract by
 * loading descriptors, deploying operational strings, reporting the last path and shutting down.
 */
public class DeployControl extends JPanel implements DeploymentControl
{
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");
    /**
     * Static, so it is shared by every instance and is set only by getDialog(JFrame, ...); the
     * deploy, load and terminate paths all set its cursor or hide it, so that method must run
     * before any of them.
     */
    private static JDialog dialog;

    /**
     * Flips between the named cards of deployPanel; cards are looked up by the strings in panels
     * and by the three advanced-panel names in OptionSelection.
     */
    private final CardLayout panelDeck;
    private final JPanel deployPanel;

    private final JButton previous;
    private final JButton next;
    private final JButton finish;
    private final JButton cancel;

    /**
     * Position in panels, from 0 to 3; the Previous button lowers it and nextPanel raises it, and
     * the enabling of buttons and the choice of advanced card both depend on it.
     */
    private int currentPanelIndex = 0;
    /**
     * Card names by stage index; index 2 is normally replaced on screen by the advanced card of
     * the selected type, see nextPanel.
     */
    private final String[] panels = {"DeploymentType", "OptionSelection", "GSMSelector", "DeploymentStatus"};

    private final DeploymentType deploymentType;
    private final OptionSelection optionSelection;
    private final GSMSelector gsmSelector;
    private final JPanel deploymentStatus;

    /**
     * Static default of the working directory, replaced by any non-null deployDir passed to a
     * constructor and handed back by getLastSelectedPath.
     */
    static String path = System.getProperty("user.dir" , ".");

    /**
     * When true, terminate also ends the JVM through System.exit.
     */
    static boolean asAppl = false; // false means running inside admin tool

    /**
     * Assigned inside deployPU and read right after it returns to fill the status card; unexport
     * releases its listener and clears it.
     */
    DeployProgressPanel progressPanel;

    private static final String DEPLOY = "Deploy";
    private static final String DEPLOY_TOOLTIP = "Deploy with selected options";
    private static final String CLOSE_DIALOG_TOOLTIP = "Dismiss the dialog";

    /**
     * Values accepted by getDialog's selectedDeploymentOption; each one picks a radio button and
     * skips the type stage, and any other value leaves the wizard on its first card.
     */
    public static final short DO_PU = 1;
    public static final short DO_EDG = 2;
    public static final short DO_MEMCACHED = 3;

    public static final String DO_SBA_LABEL = "SBA Application - Processing Unit";
    public static final String DO_SBA_TOOLTIP = "Deploy Application";
    public static final String DO_EDG_LABEL = "Enterprise Data Grid";
    public static final String DO_EDG_TOOLTIP = "Deploy In-Memory-Data-Grid";
    public static final String DO_MEMCACHED_LABEL = "Memcached";
    public static final String DO_MEMCACHED_TOOLTIP = "Deploy Memcached";


    private final DeploymentActionsManager _deploymentActionsManager;

    /**
     * Builds every card up front, including the three advanced panels, and wires the four buttons;
     * no deployment happens until Deploy is pressed or Enter is released in an option panel.
     */
    public DeployControl(MainUI mainUI, String deployDir, DeploymentActionsManager deploymentActionsManager) {
        this._deploymentActionsManager = deploymentActionsManager;
        setLayout(new BorderLayout());
        // A null deployDir keeps whatever path already holds, which can be a value set by an
        // earlier instance because the field is static.
        if (deployDir != null)
            path = deployDir;

        if(_logger.isLoggable(Level.FINE))
            _logger.fine("Set Deployment Descriptor path to " + path);

        JPanel base = new JPanel(new BorderLayout(8,8));
        base.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(8,8,8,8))
        );

        // The 8-pixel gaps give the cards margins inside the etched border.
        panelDeck = new CardLayout(8,8);
        deployPanel = new JPanel(panelDeck);
        deployPanel.setBorder(BorderFactory.createEtchedBorder());

        deploymentType = new DeploymentType();
        optionSelection = new OptionSelection(mainUI, deployDir);
        gsmSelector = new GSMSelector();
        deploymentStatus = new JPanel(new BorderLayout());

        // Adding with a name registers each card with the CardLayout, so the names in panels
        // become the keys used by show.
        deployPanel.add(panels[0], deploymentType);
        deployPanel.add(panels[1], optionSelection);
        deployPanel.add(panels[2], gsmSelector);
        deployPanel.add(panels[3], deploymentStatus);
        // The advanced panels live in the deck as their own cards rather than inside
        // OptionSelection, so nextPanel can show them directly at stage 2.
        deployPanel.add(OptionSelection.ADVANCED_DATA_GRID_DEPLOYMENT, optionSelection.advancedDataGridDeploymentPanel);
        deployPanel.add(OptionSelection.ADVANCED_PU_DEPLOYMENT, optionSelection.advancedPUDeploymentPanel);
        deployPanel.add(OptionSelection.ADVANCED_MEMCACHE_DEPLOYMENT, optionSelection.advancedMemcacheDeploymentPanel);

        panelDeck.addLayoutComponent(deploymentType, panels[0]);
        panelDeck.addLayoutComponent(optionSelection, panels[1]);
        panelDeck.addLayoutComponent(gsmSelector, panels[2]);
        panelDeck.addLayoutComponent(deploymentStatus, panels[3]);

        JPanel buttons = new JPanel();

        //previous button
        previous = new JButton("< Previous");
        // Starts disabled because stage 0 has nothing before it; performNext turns it on.
        previous.setEnabled(false);
        previous.setToolTipText("Go back to the previous deployment options panel");
        previous.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Going back always shows the card named in panels, so leaving stage 2 brings back
                // the OptionSelection card, not an advanced card.
                currentPanelIndex--;
                panelDeck.show(deployPanel, panels[currentPanelIndex]);
                if (currentPanelIndex == 0) {
                    previous.setEnabled(false);
                }
                next.setEnabled(true);
                // Deploy stays off on the type stage and otherwise turns on only when the
                // processing unit or data grid radio is selected.
                if((!(deploymentType.isDeployProcessingUnit() || deploymentType.isDeployDataGrid()) || currentPanelIndex == 0) ) {
                    finish.setEnabled(false);
                }
                else {
                    finish.setEnabled(true);
                    // Going back discards what was typed into the advanced panel of the current
                    // type, so it must be filled in again after moving forward.
                    if(deploymentType.isDeployProcessingUnit()) {
                        optionSelection.advancedPUDeploymentPanel.clear();
                    }
                    else if(deploymentType.isDeployDataGrid()) {
                        optionSelection.advancedDataGridDeploymentPanel.clear();
                    }
                    else if(deploymentType.isDeployMemcache()) {
                        optionSelection.advancedMemcacheDeploymentPanel.clear();
                    }
                }
            }
        });

        //next button
        next = new JButton("Next >");
        next.setToolTipText("Go to the next deployment options panel");
        next.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                performNext();
            }
        });

        //finish button
        finish = new JButton(DEPLOY);
        finish.setToolTipText(DEPLOY_TOOLTIP);
        finish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                performDeployment();
            }
        });
        // Deploy cannot be pressed until performNext has loaded an option panel for a chosen type.
        finish.setEnabled(false);

        //cancel button
        cancel = new JButton("Cancel");
        cancel.setToolTipText("Cancel Deployment");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Cancel becomes Close after a successful deployment but still runs the same
                // shutdown.
                terminate();
            }
        });

        buttons.add(previous);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);

        base.add(deployPanel, BorderLayout.CENTER);
        base.add(buttons, BorderLayout.SOUTH);
        add(base, BorderLayout.CENTER);
    }

    /**
     * Advances one stage: on stage 0 it loads the option panel for the selected type and refreshes
     * that panel's GSM list; on stage 1 it validates that panel and stays put if validation fails;
     * then it calls nextPanel.
     */
    private void performNext() {

        // Set before any check, so Previous is usable even when validation below returns early.
        previous.setEnabled(true);

        if (currentPanelIndex == 0) {
            if (deploymentType.isDeployProcessingUnit()) {

                // message for the EDG only in case of deployment of pu
                if(PlatformVersion.getEdition().equals("EDG")) {
                    JOptionPane.showMessageDialog(dialog,
                            "By clicking OK you agree to use this feature for evaluation purposes only.", "Warning", JOptionPane.WARNING_MESSAGE);
                }

                // Swaps the processing unit form into the CENTER of OptionSelection; the edition
                // check above only warns and then continues regardless of the user's reply.
                optionSelection.useProcessingUnitOption();
                // The GSM list is refreshed each time the option stage is entered, so newly
                // discovered managers appear without reopening the dialog.
                optionSelection.puDeploymentPanel.addGSMs();
                next.setEnabled(true);
                finish.setEnabled(true);
            } else if (deploymentType.isDeployDataGrid()) {
                optionSelection.useDataGridOption();
                optionSelection.dataGridDeploymentPanel.addGSMs();
                next.setEnabled(true);
                finish.setEnabled(true);
            }
            else if (deploymentType.isDeployMemcache()) {
                optionSelection.useMemcacheOption();
                optionSelection.memcacheDeploymentPanel.addGSMs();
                next.setEnabled(true);
                finish.setEnabled(true);
            }
        }
        else if(currentPanelIndex == 1) {
            // Invalid entries return before nextPanel, so the index stays at 1 and the user
            // remains on the form.
            if (deploymentType.isDeployProcessingUnit()) {
                if(!optionSelection.puDeploymentPanel.validateEntries())
                    return;
                finish.setEnabled(true);
            }
            else if (deploymentType.isDeployDataGrid()){
                if(!optionSelection.dataGridDeploymentPanel.validateEntries())
                    return;
                finish.setEnabled(true);
            }
            else if (deploymentType.isDeployMemcache()){
                if(!optionSelection.memcacheDeploymentPanel.validateEntries())
                    return;
                finish.setEnabled(true);
            }
        }
        // Reached on stage 0, on valid stage 1, and on stages past 1 where no check applies.
        DeployControl.this.nextPanel();
    }

    /**
     * Dispatches to one builder by the selected radio; the three checks are exclusive because the
     * buttons share a ButtonGroup.
     */
    private void performDeployment() {
        if(deploymentType.isDeployProcessingUnit()) {
            performPUDeployment();
        }
        else if(deploymentType.isDeployDataGrid()) {
            performDataGridDeployment();
        }
        else if (deploymentType.isDeployMemcache()) {
            performMemcacheDeployment();
        }

    }

    /**
     * Builds the argument array for a user-chosen processing unit and deploys it; nothing happens
     * if the form fails validation, and any failure while building or deploying is shown and
     * re-enables the buttons.
     */
    private void performPUDeployment() {

        if(optionSelection.puDeploymentPanel.validateEntries()) {

            String puName = null;

            try {

                // Buttons are disabled during the work so a second press cannot start another
                // deployment; the dialog must already exist because its cursor is changed here.
                previous.setEnabled(false);
                finish.setEnabled(false);
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


                // Advanced Deployment panel data
                if (currentPanelIndex == 2) {
                    // Advanced fields are copied into the panel's data only when the user actually
                    // reached stage 2; otherwise the wrapper list reflects whatever the panel
                    // already held.
                    optionSelection.advancedPUDeploymentPanel.updateData();
                }

                // Each wrapper with a bean name and properties becomes a -properties group, see
                // createBeanLevelParametersList.
                List<BeanLevelWrapper> beanLevelWrapperslist = optionSelection.advancedPUDeploymentPanel.getWrappersList();
                List<String> beanLevelParametersList = createBeanLevelParametersList(beanLevelWrapperslist);

                List<String> securityParametersList = null;
                // A secured space with a blank user name or password sends only -secured true;
                // with both present it sends them as embedded security properties instead.
                if (optionSelection.puDeploymentPanel.isSpaceSecured()) {
                    String userName = optionSelection.puDeploymentPanel.userLoginDetailsBox.getUserName();
                    String password = optionSelection.puDeploymentPanel.userLoginDetailsBox.getPassword();
                    if (JSpaceUtilities.isEmpty(userName, true) || JSpaceUtilities.isEmpty(password, true)) {
                        securityParametersList = new ArrayList<String>(2);
                        securityParametersList.add("-secured");
                        securityParametersList.add(Boolean.TRUE.toString());
                    } else {
                        securityParametersList = createSecurityParametersList(userName, password);
                    }
                }

                // PU Deployment panel data
                puName = optionSelection.puDeploymentPanel.getProcessingUnitName();
                // Added below only when not empty, as -override-name followed by the value.
                String overridePUName = optionSelection.puDeploymentPanel.getOverrideProcessingUnitName();

                String clusterSchemaName = optionSelection.puDeploymentPanel.getClusterSchemaName().trim();
                String primaryInstancesCount = optionSelection.puDeploymentPanel.getNumberOfClusterInstances();
                String backupInstancesCount = optionSelection.puDeploymentPanel.getNumberOfBackupClusterInstances();
                String slaConfigFilePath = optionSelection.advancedPUDeploymentPanel.getSLAConfigFilePath();

                // END OF PU DEPLOYMENT

                // PREPARING FOR DEPLOYMENT...

                optionSelection.puDeploymentPanel.isSpaceSecured();

                // Argument order is bean properties, then security, then name override, cluster,
                // instance limits and SLA, with the unit name last.
                List<String> argsList = new ArrayList<String>(beanLevelParametersList);

                if (securityParametersList != null) {
                    argsList.addAll(securityParametersList);
                }

                if (!JSpaceUtilities.isEmpty(overridePUName)) {
                    argsList.add("-override-name");
                    argsList.add(overridePUName);
                }

                // Any of the three cluster fields being non-empty adds -cluster followed by its
                // key=value settings as separate elements.
                if (clusterSchemaName.length() > 0
                    || primaryInstancesCount.length() > 0
                    || backupInstancesCount.length() > 0) {
                    argsList.add("-cluster");

                    if (primaryInstancesCount.length() > 0) {
                        String totalMembers = primaryInstancesCount;
                        // For primary 2 and backup 1 the element is total_members=2,1; for backup
                        // 0 or an empty backup it is total_members=2.
                        if (backupInstancesCount.length() > 0 && !backupInstancesCount.equals(String.valueOf(0))) {
                            totalMembers += ',' + backupInstancesCount;
                        }
                        argsList.add("total_members=" + totalMembers);
                    }

                    // Once -cluster is present, schema= is appended even when the trimmed schema
                    // name is empty.
                    argsList.add("schema=" + clusterSchemaName);
                }

                String maxInstancesPerMachine = optionSelection.puDeploymentPanel.getMaximumInstancesPerMachine();
                // The limits are added only when the panel returns non-null; an empty string would
                // still be passed on.
                if (maxInstancesPerMachine != null) {
                    argsList.add("-max-instances-per-machine");
                    argsList.add(maxInstancesPerMachine);
                }

                String maxInstancesPerVM = optionSelection.puDeploymentPanel.getMaximumInstancesPerVM();
                if (maxInstancesPerVM != null) {
                    argsList.add("-max-instances-per-vm");
                    argsList.add(maxInstancesPerVM);
                }

                if (slaConfigFilePath.length() > 0) {
                    argsList.add("-sla");
                    argsList.add(slaConfigFilePath);
                }

                argsList.add(puName); // pu name goes last, after all params

                final String[] argv = new String[argsList.size()];
                argsList.toArray(argv);

                // The admin, GSM, service item and host name all come from the row chosen in the
                // PU panel's GSM list.
                DeployAdmin deployAdmin = optionSelection.puDeploymentPanel.getSelectedDeployAdmin();
                GSM gsm = optionSelection.puDeploymentPanel.getSelectedGSM();
                ServiceItem gsmServiceItem = optionSelection.puDeploymentPanel.getSelectedServiceItem();
                String hostName = optionSelection.puDeploymentPanel.getSelectedGSMHostName();

                // deployPU assigns progressPanel before it returns, so the next line depends on
                // this call having run first.
                deployPU(deployAdmin, gsm, argv, gsmServiceItem, hostName);

                // The progress panel fills the status card that the two nextPanel calls below
                // bring into view.
                deploymentStatus.add(progressPanel, BorderLayout.CENTER);

                //close the wizard
                cancel.setText("Close");
                cancel.setToolTipText(CLOSE_DIALOG_TOOLTIP);

                // From stage 1 this steps to 2 and then 3; from stage 2 only the first step is
                // needed to reach the status card.
                nextPanel();
                if(currentPanelIndex < panels.length -1) {
                    nextPanel();
                }
            }
            catch (Throwable e) {
                if (_logger.isLoggable(Level.SEVERE) ) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }

                // Reflective and wrapped failures carry the useful message in their cause, so the
                // cause is shown when there is one.
                Throwable t = e;
                if (e.getCause() != null)
                    t = e.getCause();

                UIHelper.showError(t, dialog);
                // Failure hands control back to the user so options can be changed and Deploy
                // pressed again.
                previous.setEnabled(true);
                finish.setEnabled(true);
            }
            finally {
                // Restores the normal cursor whether the deployment started or failed.
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        }  // isValid PU Panel
    }


    /**
     * Loads the deployer class by name, sets its lookup groups and discovery target through
     * java.beans.Statement, and builds the operational string by invoking buildOperationalString
     * with argv; the actual deploy then runs on a new thread so the dialog stays responsive.
     */
    private void deployPU(DeployAdmin deployAdmin, GSM gsm, String[] argv, ServiceItem gsmServiceItem, String hostName) throws Throwable {
        // Loaded by name at run time, so a missing class surfaces as ClassNotFoundException in the
        // caller's error handling.
        Class<?> deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
        Object deployer = deployerClass.newInstance();

        // Groups are set before discovery starts, since initializeDiscovery is called only after
        // this statement.
        Statement setGroups = new Statement(deployer, "setGroups", new Object[]{GSJiniSettings.getGroups()});
        setGroups.execute();

        Statement setDeployAdmin = new Statement(deployer, "initializeDiscovery", new Object[]{gsm});
        setDeployAdmin.execute();

        // argv is wrapped in an Object array so reflection passes it as the single String[]
        // argument, not as varargs elements.
        Method method = deployerClass.getMethod("buildOperationalString", String[].class);
        OperationalString opString;
        try {
            opString = (OperationalString) method.invoke(deployer, new Object[]{argv});
        } catch (InvocationTargetException e) {
            // Rethrowing the target exception lets the caller's error dialog show the deployer's
            // own failure instead of the reflection wrapper.
            throw e.getTargetException();
        }


        final OperationalString operationalString = opString;

        // The progress panel gets the service provision listener that the deploy call below
        // reports to.
        progressPanel = new DeployProgressPanel(operationalString, gsmServiceItem, hostName);

        // The deploy runs off the calling thread; its errors are reported here, not to the caller,
        // which has already moved the wizard to the status card by then.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Map errorMap = deployAdmin.deploy(operationalString,progressPanel.getServiceProvisionListener());
                    // A non-empty map means the admin accepted the call but reported per-item
                    // errors, which are shown in one dialog.
                    if (!errorMap.isEmpty())
                    {
                        UIHelper.showError(errorMap,"Deployment Errors",dialog);
                    }
                }
                catch (Exception e)
                {
                    if (_logger.isLoggable(Level.SEVERE))
                    {
                        _logger.log(Level.SEVERE, e.toString(), e);
                    }
                    Throwable t = e;
                    if (e.getCause() != null)
                        t = e.getCause();

                    UIHelper.showError(t, dialog);
                }
            }
        }.start();
    }

    /**
     * Builds arguments for the fixed memcache template and deploys it; its flow matches the data
     * grid builder except that there are no security options and the deployed name comes from the
     * space URL.
     */
    private void performMemcacheDeployment() {

        if(optionSelection.memcacheDeploymentPanel.validateEntries()) {

            String puName = "templates/memcached";

            try {

                previous.setEnabled(false);
                finish.setEnabled(false);
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Pulls the form's current values into its data before the getters below read
                // them.
                optionSelection.memcacheDeploymentPanel.updateData();

                String clusterSchemaName = optionSelection.memcacheDeploymentPanel.getClusterSchemaName().trim();
                String primaryInstancesCount = optionSelection.memcacheDeploymentPanel.getNumberOfClusterInstances();
                String backupInstancesCount = optionSelection.memcacheDeploymentPanel.getNumberOfBackupClusterInstances();
                String slaConfigFilePath = optionSelection.advancedMemcacheDeploymentPanel.getSLAConfigFilePath();


                // PREPARING FOR DEPLOYMENT...

                final Properties properties =  optionSelection.advancedMemcacheDeploymentPanel.getProperties();

                // The advanced properties are passed into the wrapper list, so they are sent as
                // -properties groups along with the form's own bean settings.
                List<BeanLevelWrapper> beanLevelWrapperslist = optionSelection.memcacheDeploymentPanel.getWrappersList(properties);
                List<String> beanLevelParametersList = createBeanLevelParametersList(beanLevelWrapperslist);

                List<String> argsList = new ArrayList<String>(beanLevelParametersList);

                if (clusterSchemaName.length() > 0
                    || primaryInstancesCount.length() > 0
                    || backupInstancesCount.length() > 0) {
                    argsList.add("-cluster");

                    if (primaryInstancesCount.length() > 0) {
                        String totalMembers = primaryInstancesCount;
                        if (backupInstancesCount.length() > 0 && !backupInstancesCount.equals(String.valueOf(0))) {
                            totalMembers += ',' + backupInstancesCount;
                        }
                        argsList.add("total_members=" + totalMembers);
                    }
                    // Unlike the processing unit builder, schema= is appended only when a schema
                    // name was entered.
                    if (clusterSchemaName.length() > 0) {
                        argsList.add("schema=" + clusterSchemaName);
                    }
                }

                String maxInstancesPerMachine = optionSelection.memcacheDeploymentPanel.getMaximumInstancesPerMachine();
                if (maxInstancesPerMachine != null) {
                    argsList.add("-max-instances-per-machine");
                    argsList.add(maxInstancesPerMachine);
                }

                String maxInstancesPerVM = optionSelection.memcacheDeploymentPanel.getMaximumInstancesPerVM();
                if (maxInstancesPerVM != null) {
                    argsList.add("-max-instances-per-vm");
                    argsList.add(maxInstancesPerVM);
                }

                if (slaConfigFilePath.length() > 0) {
                    argsList.add("-sla");
                    argsList.add(slaConfigFilePath);
                }

                // the deployed name is taken from the space url
                String spaceUrl = optionSelection.memcacheDeploymentPanel.getSpaceUrl();
                if (!JSpaceUtilities.isEmpty(spaceUrl)) {
                    String spaceName = extractSpaceNameFromUrl(spaceUrl);
                    argsList.add("-override-name");
                    argsList.add(spaceName + "-memcached");
                }

                // The template path is the last element, after all options, as the deployer
                // expects.
                argsList.add("templates/memcached"); // pu name goes last, after all params

                final String[] argv = new String[argsList.size()];
                argsList.toArray(argv);

                DeployAdmin deployAdmin = optionSelection.memcacheDeploymentPanel.getSelectedDeployAdmin();
                GSM gsm = optionSelection.memcacheDeploymentPanel.getSelectedGSM();
                ServiceItem gsmServiceItem = optionSelection.memcacheDeploymentPanel.getSelectedServiceItem();
                String hostName = optionSelection.memcacheDeploymentPanel.getSelectedGSMHostName();

                deployPU(deployAdmin, gsm, argv, gsmServiceItem, hostName);

                deploymentStatus.add(progressPanel, BorderLayout.CENTER);

                //close the wizard
                cancel.setText("Close");
                cancel.setToolTipText(CLOSE_DIALOG_TOOLTIP);

                nextPanel();
                if(currentPanelIndex < panels.length -1) {
                    nextPanel();
                }
            }
            catch (Throwable e) {
                if (_logger.isLoggable(Level.SEVERE) ) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }

                Throwable t = e;
                if (e.getCause() != null)
                    t = e.getCause();

                UIHelper.showError(t, dialog);
                previous.setEnabled(true);
                finish.setEnabled(true);
            }
            finally {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        }  // isValid Memcache Panel
    }

    /**
     * Builds arguments for the fixed data grid template and deploys it, adding security
     * credentials when the space is secured and an override name when a data grid name was
     * entered.
     */
    private void performDataGridDeployment() {

        if(optionSelection.dataGridDeploymentPanel.validateEntries()) {

            String puName = "templates/datagrid";

            try {

                previous.setEnabled(false);
                finish.setEnabled(false);
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                optionSelection.dataGridDeploymentPanel.updateData();

                String clusterSchemaName = optionSelection.dataGridDeploymentPanel.getClusterSchemaName().trim();
                String primaryInstancesCount = optionSelection.dataGridDeploymentPanel.getNumberOfClusterInstances();
                String backupInstancesCount = optionSelection.dataGridDeploymentPanel.getNumberOfBackupClusterInstances();
                String slaConfigFilePath = optionSelection.advancedDataGridDeploymentPanel.getSLAConfigFilePath();


                // PREPARING FOR DEPLOYMENT...

                List<String> securityParametersList = null;
                // Same credential rule as the processing unit case: a blank user name or password
                // yields only -secured true.
                if(optionSelection.dataGridDeploymentPanel.isSpaceSecured()) {
                    String userName = optionSelection.dataGridDeploymentPanel.userLoginDetailsBox.getUserName();
                    String password = optionSelection.dataGridDeploymentPanel.userLoginDetailsBox.getPassword();
                    if(JSpaceUtilities.isEmpty(userName, true) || JSpaceUtilities.isEmpty(password, true)) {
                        securityParametersList = new ArrayList<String>(2);
                        securityParametersList.add("-secured");
                        securityParametersList.add(Boolean.TRUE.toString());
                    }
                    else {
                        securityParametersList = createSecurityParametersList(userName, password);
                    }
                }

                final Properties properties =  optionSelection.advancedDataGridDeploymentPanel.getProperties();

                // Advanced properties are merged into the wrappers so they become -properties
                // groups ahead of the other options.
                List<BeanLevelWrapper> beanLevelWrapperslist = optionSelection.dataGridDeploymentPanel.getWrappersList(properties);
                List<String> beanLevelParametersList = createBeanLevelParametersList(beanLevelWrapperslist);

                List<String> argsList = new ArrayList<String>(beanLevelParametersList);

                if(securityParametersList != null) {
                    argsList.addAll(securityParametersList);
                }

                if (clusterSchemaName.length() > 0
                    || primaryInstancesCount.length() > 0
                    || backupInstancesCount.length() > 0) {
                    argsList.add("-cluster");

                    if (primaryInstancesCount.length() > 0) {
                        String totalMembers = primaryInstancesCount;
                        if (backupInstancesCount.length() > 0 && !backupInstancesCount.equals(String.valueOf(0))) {
                            totalMembers += ',' + backupInstancesCount;
                        }
                        argsList.add("total_members=" + totalMembers);
                    }
                    if (clusterSchemaName.length() > 0) {
                        argsList.add("schema=" + clusterSchemaName);
                    }
                }

                String maxInstancesPerMachine = optionSelection.dataGridDeploymentPanel.getMaximumInstancesPerMachine();
                if (maxInstancesPerMachine != null) {
                    argsList.add("-max-instances-per-machine");
                    argsList.add(maxInstancesPerMachine);
                }

                String maxInstancesPerVM = optionSelection.dataGridDeploymentPanel.getMaximumInstancesPerVM();
                if (maxInstancesPerVM != null) {
                    argsList.add("-max-instances-per-vm");
                    argsList.add(maxInstancesPerVM);
                }

                if (slaConfigFilePath.length() > 0) {
                    argsList.add("-sla");
                    argsList.add(slaConfigFilePath);
                }


                // Without a name, no -override-name is sent and the template's own name applies.
                String dataGridName = optionSelection.dataGridDeploymentPanel.getDataGridName();
                if(!JSpaceUtilities.isEmpty(dataGridName))
                {
                    argsList.add("-override-name");
                    argsList.add(dataGridName);
                }

                argsList.add("templates/datagrid"); // pu name goes last, after all params

                final String[] argv = new String[argsList.size()];
                argsList.toArray(argv);

                DeployAdmin deployAdmin = optionSelection.dataGridDeploymentPanel.getSelectedDeployAdmin();
                GSM gsm = optionSelection.dataGridDeploymentPanel.getSelectedGSM();
                ServiceItem gsmServiceItem = optionSelection.dataGridDeploymentPanel.getSelectedServiceItem();
                String hostName = optionSelection.dataGridDeploymentPanel.getSelectedGSMHostName();

                deployPU(deployAdmin, gsm, argv, gsmServiceItem, hostName);

                deploymentStatus.add(progressPanel, BorderLayout.CENTER);

                //close the wizard
                cancel.setText("Close");
                cancel.setToolTipText(CLOSE_DIALOG_TOOLTIP);

                nextPanel();
                if(currentPanelIndex < panels.length -1) {
                    nextPanel();
                }
            }
            catch (Throwable e) {
                if (_logger.isLoggable(Level.SEVERE) ) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }

                Throwable t =  e;
                if (e.getCause() != null)
                    t = e.getCause();

                UIHelper.showError(t, dialog);
                previous.setEnabled(true);
                finish.setEnabled(true);
            }
            finally {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        }  // isValid DataGrid panel
    }

    private List<String> createBeanLevelParametersList(List<BeanLevelWrapper> beanLevelWrapperslist)
    {
        // bean passing params
        List<String> parameters = new ArrayList<String>(10);

        for (BeanLevelWrapper levelWrapper : beanLevelWrapperslist)
        {
            String beanName = levelWrapper.getBeanName();
            Properties properties = levelWrapper.getProperties();

            // creates new properties string, but only if user has entered something.
            if (properties.size() > 0
                && beanName.trim().length() > 0)
            {
                /*
                 * -properties can be used for two purposes: override in memory
                 * configurations (<os-core:space> configurations) and overwrite
                 * bean properties. To differentiate between these two cases, component
                 * name should be passed following "-properties", and omitted for
                 * in memory settings.
                 */

                parameters.add("-properties");
                // Context wrappers leave out the bean name, so their properties apply to the
                // in-memory settings as the comment above describes.
                if (!levelWrapper.isContext())
                {
                    parameters.add(beanName);
                }

                // Entries are cast to string pairs, so every key and value must be a String.
                Iterator iterator = properties.entrySet().iterator();
                int count = 0;
                StringBuilder stringBuilder = new StringBuilder(properties.size() * 4);
                while (iterator.hasNext())
                {
                    Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iterator.next();
                    String key = mapEntry.getKey();
                    String value = mapEntry.getValue();

                    if (count == 0)
                    {
                        stringBuilder.append("embed://");
                    }

                    count++;
                    stringBuilder.append(key).append('=').append(value).append(';');

                }
                // Every pair, including the last, ends with a semicolon.
                parameters.add(stringBuilder.toString());
            }
        }
        return parameters;
    }

    private List<String> createSecurityParametersList(String userName, String password) {
        List<String> parameters = new ArrayList<String>(10);

        parameters.add("-properties");
        StringBuilder stringBuilder = new StringBuilder("");

        stringBuilder.append("embed://");
        stringBuilder.append("security.username").append('=');
        stringBuilder.append(userName);
        stringBuilder.append(";");

        stringBuilder.append("security.password").append('=');
        stringBuilder.append(password);
        stringBuilder.append(";");

        parameters.add(stringBuilder.toString());

        return parameters;
    }

    @Override
    public String getLastSelectedPath() {
        return path;
    }

    /**
     * Raises the index and shows its card; at index 2 the advanced card of the selected type is
     * shown in place of panels[2].
     */
    void nextPanel() {
        currentPanelIndex++;
        // With four panels this disables Next at indexes 2 and 3, so the advanced stage is the
        // last one reachable by Next.
        if (currentPanelIndex == (panels.length -1) || currentPanelIndex == (panels.length -2)){
            next.setEnabled(false);
        }

        // The three checks are exclusive, and panels[2] is shown only if none of the radios is
        // selected.
        if(currentPanelIndex == 2 && deploymentType.isDeployProcessingUnit()) {
            panelDeck.show(deployPanel, OptionSelection.ADVANCED_PU_DEPLOYMENT);
        }
        else if(currentPanelIndex == 2 && deploymentType.isDeployDataGrid()) {
            panelDeck.show(deployPanel, OptionSelection.ADVANCED_DATA_GRID_DEPLOYMENT);
        }
        else if(currentPanelIndex == 2 && deploymentType.isDeployMemcache()) {
            panelDeck.show(deployPanel, OptionSelection.ADVANCED_MEMCACHE_DEPLOYMENT);
        }
        else panelDeck.show(deployPanel, panels[currentPanelIndex]);
    }

    /**
     * Creates the shared dialog, puts this panel in it, sizes and centers it, routes closing to
     * terminate, and may preselect a type.
     */
    public JDialog getDialog(JFrame frame, String title, boolean modal, int selectedDeploymentOption) {
        dialog = new EscapeDialog(frame, title, modal);
        dialog.getContentPane().add(this);

        // Fixed size set after pack, so the packed size is replaced.
        int width = 590;
        int height = 525;

        dialog.pack();
        dialog.setSize(width, height);

        // Centering uses integer division: on a 1920 by 1080 screen the corner lands at 665, 278.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int widthLoc = (screenSize.width / 2) - (width / 2);
        int heightLoc = (screenSize.height / 2) - (height / 2);
        dialog.setLocation (widthLoc, heightLoc);
        // The default close is turned off so the window listener alone decides what closing does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Both closing and closed run terminate, so it runs whether the user closes the window or
        // it is closed another way.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                terminate();
            }

            @Override
            public void windowClosed(WindowEvent e)
            {
                terminate();
            }
        });

        // preselect the requested deployment type and skip the type panel
        if(selectedDeploymentOption == DO_EDG) {
            // performNext is called as if Next were pressed, which loads the option panel and
            // leaves the wizard on stage 1.
            deploymentType.dataGridDeploymentRadioButton.setSelected(true);
            performNext();
        }
        else if(selectedDeploymentOption == DO_PU) {
            deploymentType.puDeploymentRadioButton.setSelected(true);
            performNext();
        }
        else if(selectedDeploymentOption == DO_MEMCACHED) {
            deploymentType.memcacheDeploymentRadioButton.setSelected(true);
            performNext();
        }

        return dialog;
    }

    /**
     * Returns the shared static dialog, which is null until the other getDialog overload has run.
     */
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Parses a deployment descriptor into operational strings and returns the first; a null
     * descriptor uses the bundled cache-deploy-desc.xml resource found through this class's
     * loader.
     */
    @Override
    public OperationalString loadDeployment(String descriptor, String overrideLocation, String codeserver) throws Exception {
        // The loader uses this class's class loader, so resources and classes resolve as they do
        // for this panel.
        OpStringLoader opStringLoader = new OpStringLoader(this.getClass().getClassLoader());
        String[] groups = GSJiniSettings.getGroups();
        if(groups != null)
            opStringLoader.setDefaultGroups(groups);

        // Empty codeserver and override strings are treated like null and leave the loader's
        // defaults in place.
        if (codeserver != null && codeserver.length() > 0)
            opStringLoader.setCodebaseOverride(codeserver);
        opStringLoader.setDefaultExportJars(new String[] {"gs-dl.jar"});
        if (overrideLocation != null && overrideLocation.length() > 0)
            opStringLoader.setServiceOverride(overrideLocation);
        OperationalString[] opStrings = null;
        try {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Parsing runs between the wait and default cursor calls, and the finally block
            // restores the cursor even when parsing throws.
            if (descriptor == null)	{
                ClassLoader cl = getClass().getClassLoader();
                URL cacheURL = cl.getResource("cache-deploy-desc.xml");
                opStrings = opStringLoader.parseOperationalString(cacheURL);
            }	else {
                opStrings = opStringLoader.parseOperationalString(descriptor);
            }
        } finally {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // A null or empty result is turned into an exception that names all three inputs; any
        // strings after the first are ignored.
        if (opStrings == null || opStrings.length == 0) {
            throw new IllegalArgumentException("Failed to deploy descriptor [" + descriptor + "] with override location [" +
                             overrideLocation + "] and codeserver [" + codeserver + "], is your deployment descriptor correct?");
        }
        return opStrings[0];
    }

    /**
     * Deploys synchronously on the calling thread and shows any exception in an error dialog
     * instead of throwing it.
     */
    @Override
    public void doDeploy(OperationalString opString, DeployAdmin deployAdmin) {
        try {
            deployAdmin.deploy(opString);
        } catch (Exception e) {
            UIHelper.showError(e, "Deploying application");
        }
    }

    /**
     * First stage: three radio buttons in one ButtonGroup with the processing unit option
     * preselected, so exactly one of the three checks below is true.
     */
    private static class DeploymentType extends JPanel
    {
        private final JRadioButton puDeploymentRadioButton;
        private final JRadioButton dataGridDeploymentRadioButton;
        private final JRadioButton memcacheDeploymentRadioButton;
        private DeploymentType()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            JLabel label = new JLabel("<html><font color=060132><u>Select the type of deployment</u></font></html>");

            puDeploymentRadioButton = new JRadioButton();
            puDeploymentRadioButton.setText(DO_SBA_LABEL);
            puDeploymentRadioButton.setToolTipText(DO_SBA_TOOLTIP);
            dataGridDeploymentRadioButton = new JRadioButton();
            dataGridDeploymentRadioButton.setText(DO_EDG_LABEL);
            dataGridDeploymentRadioButton.setToolTipText(DO_EDG_TOOLTIP);
            memcacheDeploymentRadioButton = new JRadioButton();
            memcacheDeploymentRadioButton.setText(DO_MEMCACHED_LABEL);
            memcacheDeploymentRadioButton.setToolTipText(DO_MEMCACHED_TOOLTIP);
            ButtonGroup group = new ButtonGroup();
            group.add(puDeploymentRadioButton);
            group.add(dataGridDeploymentRadioButton);
            group.add(memcacheDeploymentRadioButton);
            // Preselection means Next on the type stage always has a type to act on.
            puDeploymentRadioButton.setSelected(true);

            add(label);
            add(Box.createVerticalStrut(12));
            add(puDeploymentRadioButton);
            add(Box.createVerticalStrut(8));
            add(dataGridDeploymentRadioButton);
            add(Box.createVerticalStrut(8));
            add(memcacheDeploymentRadioButton);
            add(Box.createVerticalGlue());
        }

        /**
         * These three checks drive every type-dependent branch in the enclosing class.
         */
        boolean isDeployProcessingUnit() {
            return puDeploymentRadioButton.isSelected();
        }

        boolean isDeployDataGrid() {
            return dataGridDeploymentRadioButton.isSelected();
        }

        boolean isDeployMemcache() {
            return memcacheDeploymentRadioButton.isSelected();
        }

    }

    /**To help handle Enter key events on relevant components and deploy*/
    public class DeployKeyListener extends KeyAdapter
    {
        /**
         * Key release, not press, triggers a deployment, so holding Enter starts it once.
         */
        @Override
        public void keyReleased(KeyEvent e)
        {
            if(e.getKeyCode()==KeyEvent.VK_ENTER)
            {
                performDeployment();
            }
        }
    }

    /**
     * Holds the three basic option panels and the three advanced panels; only one basic panel sits
     * in CENTER at a time, while the advanced panels are placed in the outer deck by the enclosing
     * constructor.
     */
    private class OptionSelection extends JPanel
    {
        final PUDeploymentPanel puDeploymentPanel;
        final DataGridDeploymentPanel dataGridDeploymentPanel;
        final MemcachedDeploymentPanel memcacheDeploymentPanel;
        final AdvancedDataGridDeploymentPanel advancedDataGridDeploymentPanel;
        /**
         * A separate instance of the data grid advanced panel class serves the memcache type, so
         * the two keep their own values.
         */
        final AdvancedDataGridDeploymentPanel advancedMemcacheDeploymentPanel;
        final AdvancedPUDeploymentPanel advancedPUDeploymentPanel;
        private JPanel loadedComponent;
        static final String ADVANCED_DATA_GRID_DEPLOYMENT = "Advanced_DataGrid_Panel";
        static final String ADVANCED_PU_DEPLOYMENT = "Advanced_PU_Panel";
        static final String ADVANCED_MEMCACHE_DEPLOYMENT = "Advanced_Memcache_Panel";

        private OptionSelection(MainUI mainUI, String deployDir)
        {
            setLayout(new BorderLayout());
            // One listener is shared by the three basic panels so Enter in any of them runs
            // performDeployment.
            DeployKeyListener deployKeyListener = new DeployKeyListener();
            puDeploymentPanel = new PUDeploymentPanel(mainUI, DeployControl.this, deployKeyListener);
            dataGridDeploymentPanel = new DataGridDeploymentPanel(deployKeyListener);
            memcacheDeploymentPanel = new MemcachedDeploymentPanel(deployKeyListener);
            advancedDataGridDeploymentPanel = new AdvancedDataGridDeploymentPanel(deployDir);
            advancedMemcacheDeploymentPanel = new AdvancedDataGridDeploymentPanel(deployDir);
            advancedPUDeploymentPanel = new AdvancedPUDeploymentPanel(deployDir);
        }

        /**
         * Removes whatever form was loaded if it is of another type, then installs this one and
         * marks the panel for relayout and repaint.
         */
        void useProcessingUnitOption()
        {
            // Re-selecting the same type skips the removal and adds the same panel again in
            // CENTER.
            if (loadedComponent != null && !(loadedComponent instanceof PUDeploymentPanel))
            {
                remove(loadedComponent);
            }
            add(puDeploymentPanel, BorderLayout.CENTER);
            loadedComponent = puDeploymentPanel;
            invalidate();
            repaint();
        }

        void useDataGridOption()
        {
            if (loadedComponent != null && !(loadedComponent instanceof DataGridDeploymentPanel))
            {
                remove(loadedComponent);
            }
            add(dataGridDeploymentPanel, BorderLayout.CENTER);
            loadedComponent = dataGridDeploymentPanel;
            invalidate();
            repaint();
        }

        void useMemcacheOption()
        {
            if (loadedComponent != null && !(loadedComponent instanceof MemcachedDeploymentPanel))
            {
                remove(loadedComponent);
            }
            add(memcacheDeploymentPanel, BorderLayout.CENTER);
            loadedComponent = memcacheDeploymentPanel;
            invalidate();
            repaint();
        }

        JPanel getLoadedComponent(){
            return loadedComponent;
        }
    }

    /**
     * Card for choosing a GSM from a table filled from the shared Repository.
     */
    private class GSMSelector extends JPanel {
        private final GSMTable gsmTable;
        final static String SPACE_IFACE = "net.jini.space.JavaSpace";

        private GSMSelector()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            JLabel label = new JLabel("Select a Grid Service Manager (GSM) for deployment");
            gsmTable = new GSMTable();
            JScrollPane sp = new JScrollPane(gsmTable);
            // Fixed height of 100 with unlimited width keeps the table from growing under
            // BoxLayout.
            sp.setPreferredSize(new Dimension(Integer.MAX_VALUE, 100));
            sp.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));

            add(label);
            add(Box.createVerticalStrut(8));
            add(sp);
            add(Box.createVerticalGlue());
        }

        /**
         * Clears the table and lists the service item of each provision monitor holder known to
         * the Repository, selecting the first row when there is at least one.
         */
        void addGSMs() {
            gsmTable.clear();
            Repository.ProvisionMonitorHolder[] pmh = Repository.getInstance().getProvisionMonitorHolders();
            for (int i = 0; i < pmh.length; i++) {
                gsmTable.addItem(pmh[i].getServiceItem());
            }
            if (pmh.length > 0)
                gsmTable.setRowSelectionInterval(0, 0);
        }
    }



    /*
     * A Helper method only. Small check done for not valid space url. This is
     * not a complete url format check of a Space
     *
     * @param url to be stripped
     * @return Space's name - below the last ( '/' ) and before ( '?' )
     */
    public static String extractSpaceNameFromUrl(String url)
    {
        int index = url.lastIndexOf("/");
        if (index == -1)
        {
            throw new IllegalArgumentException("Not a valid space url, no '/' in [" + url + ']');
        }

        int qIndex = url.indexOf("?", index);
        if (qIndex == -1)
        {
            return url.substring(index + 1);
        }

        return url.substring(index + 1, qIndex);
    }

    /**
     * Releases the progress panel's provision listener once and clears the field, so a second call
     * does nothing.
     */
    @Override
    public void unexport() {
        if(progressPanel != null) {
            progressPanel.ungetServiceProvisionListener();
            progressPanel = null;
        }
    }

    /**
     * Releases the listener, tells the actions manager the dialog is gone and hides the dialog; it
     * expects the dialog to exist.
     */
    @Override
    public void terminate() {
        unexport();
        _deploymentActionsManager.dialogDisposed();
        dialog.setVisible(false);
        // Only a standalone run ends the JVM; inside the admin tool the dialog is only hidden.
        if(asAppl)
            System.exit(0);
    }
}

/*
 * Builds and runs the main Swing window of a grid management console that discovers Jini lookup
 * services and the services registered in them, then passes each discovery event to three docked
 * tab components. main sets up logging, command-line login, look and feel and configuration, then
 * builds the frame on the event thread and calls startDiscovery(Configuration) and showFrame in
 * that order. Lookup cache callbacks become Runnables submitted under the service ID. These update
 * the shared Repository, the zone filter and the set of displayed IDs before reflection forwards
 * them to the tabs. Refresh stops discovery, waits on timers and rebuilds the discovery managers
 * from the groups and locators saved when it stopped.
 */
package com.mileren.admin.ui;

import com.mileren.admin.cli.GS;
import com.mileren.admin.discovery.GroupSelector;
import com.mileren.admin.discovery.LocatorDialog;
import com.mileren.admin.discovery.RecordingDiscoveryListener;
import com.mileren.admin.discovery.ReggieStatPanel;
import com.mileren.admin.discovery.ZonesManagementDialog;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.UI;
import com.mileren.admin.ui.grid.deploy.utils.Colors;
import com.mileren.admin.ui.grid.gsc.GSCMonitorPanel;
import com.mileren.admin.ui.grid.gsc.ServicesInstancesInfoPanel;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.security.ManageSecurityFrame;
import com.mileren.admin.ui.security.SecurityManagementLoginDialog;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.admin.ui.util.AboutBox;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.util.MacUIHelper;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.license.LicenseValidation;
import com.mileren.internal.lookup.LookupUtils;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.logger.GSLogConfigLoader;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.CredentialsProviderHelper;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.mileren.start.GSJiniSettings;
import com.mileren.start.SystemConfig;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.spacebrowser.AddressBarDialog;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.sun.jini.config.Config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.MutableTreeNode;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.gui.panel.SimplePanel;
import net.infonode.util.Direction;
import net.jini.admin.Administrable;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.NoSuchEntryException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

import org.jini.rio.boot.BootUtil;
import org.jini.rio.core.FaultDetectionHandler;
import org.jini.rio.core.FaultDetectionListener;
import org.jini.rio.core.jsb.ServiceBeanAdmin;
import org.jini.rio.cybernode.Cybernode;
import org.jini.rio.resources.client.FaultDetectionHandlerFactory;
import org.jini.rio.resources.util.SecurityPolicyLoader;

/**
 * The frame plays three roles. It is the lookup cache listener (serviceAdded, serviceRemoved,
 * serviceChanged), the fault detection listener (serviceFailure) and a login listener that
 * switches the login menu items. All three kinds of callback end up changing the same Repository,
 * monitor panel and tab components.
 */
@SuppressWarnings("deprecation")
public class MainUI 
extends JFrame
implements ServiceDiscoveryListener, FaultDetectionListener, ILoginListener {
    /**
     * Assigned in main before anything else there runs; every method of the class logs through it,
     * including the constructor.
     */
    private static Logger LOGGER;
    
	/**
	 * Either the bare address or name@address, built in the constructor and shown in the title
	 * bar.
	 */
	String hostInfo;
	/**
	 * Created on the first discovery start and reused each time the discovery objects are rebuilt,
	 * so the statistics dialog keeps its counts across refreshes.
	 */
	RecordingDiscoveryListener recordingListener;
	/**
	 * Searches the groups in _searchedJiniGroups and reports only to the recording listener; it is
	 * terminated and replaced on every discovery start.
	 */
	LookupDiscovery lookupDiscovery;
	/**
	 * Static so lookupServiceItem and getSpace can be called without a frame reference. It holds
	 * the manager built by the last discovery start.
	 */
	static ServiceDiscoveryManager sdm;    
	/**
	 * Cache of every service, from a template with no ID, types or attributes; its events arrive
	 * at this frame. stopDiscovery sets it to null, and the next start creates a new one.
	 */
	LookupCache lCache;
	/**
	 * Group and locator discovery that feeds the service discovery manager; stopDiscovery copies
	 * its groups and locators into fields before emptying them.
	 */
	DiscoveryManagement dMgr;
	/**
	 * Created once and added to each new discovery manager, so registrar polling and lookup
	 * bookkeeping survive a refresh.
	 */
	GWDiscoveryListener gwdListener;
	/**
	 * Runs the add, remove, change and failure tasks, each submitted with the service ID as its
	 * key.
	 */
	private final OrderedThreadPool<ServiceID> orderedThreadPool;
	/**
	 * Not used inside this class; handed to other components through getTreeSelectionsExecutor.
	 */
	private final SingleThreadExecutor<MutableTreeNode> singleThreadExecutor;
	
	/**
	 * Holds one fault detection handler per monitored service item. serviceAdded adds entries,
	 * serviceFailure drops them and terminate stops them all. It is a Hashtable because pool
	 * threads and the synchronized serviceFailure both touch it.
	 */
	private final Hashtable<ServiceItem, FaultDetectionHandler> fdhTable = new Hashtable<ServiceItem, FaultDetectionHandler>();
	
	/**
	 * The component stored at TAB_INDEX_DEPLOYMENTS; it also holds the split divider position that
	 * showFrame restores and terminate saves.
	 */
	private UI _uiComponent;
	private HostsViewPanel _hostsView;
	/**
	 * Every read and write goes through a synchronized method: setDisplayedZones,
	 * isDisplayZone(String) or getDisplayedZones.
	 */
	private final Map<String, Boolean> _zonesMap;	//Indicates what zone should be displayed and what should be filtered out. If a zone is not present in this map, it is automatically added as selected zone.
	private boolean _isDisplayServicesWithNoZone = true;	//Indicates to display even the services that have no zone defined

	
    /** Array of Components to process serviceAdded notifications */
    private final JComponent[] serviceListeners;

    ImageIcon removeEnterIcon;
    ImageIcon removeIcon;

    /**
     * Holds the toolbar, the docking root and the info box. cleanFrame keeps this panel and
     * statusContainer and removes any other content pane child.
     */
    private final JPanel base;
    private JMenuItem refreshViewMenuItem;
    private JMenuItem loginMenuItem;
    private JMenuItem customLoginMenuItem;
    private JMenuItem logoutMenuItem;
    /**
     * IDs of services already forwarded to the tabs. serviceAdded skips IDs found here and
     * serviceRemoved drops them, so a repeated add event for a visible service is ignored. It is
     * synchronized because several pool threads update it at once.
     */
    private final Set<ServiceID> _displayedServices = Collections.synchronizedSet(new HashSet<ServiceID>());
    /**
     * Daemon timer that runs one LookupServiceUpdateTask per discovered registrar; terminate
     * cancels it.
     */
    Timer taskTimer;	
	/**
	 * Registrar polling defaults to 5000 ms; a configured lookupCheckInterval is bounded below by
	 * MIN_LOOKUP_CHECK_DELAY, 1000 ms.
	 */
	private static long DEFAULT_LOOKUP_CHECK_DELAY = 5 * 1000L;
	private static long MIN_LOOKUP_CHECK_DELAY = 1 * 1000L;
	/**
	 * Used both as the first delay and as the fixed period of every LookupServiceUpdateTask
	 * scheduled by GWDiscoveryListener.
	 */
	private long lookupCheckInterval = DEFAULT_LOOKUP_CHECK_DELAY;	
	/**
	 * False at start; the View menu check box writes it and isRetrieveRuntimeForPersistentLRUSpace
	 * exposes it.
	 */
	private boolean isRetrieveRuntimeForPersistentLRUSpace;
	private JCheckBoxMenuItem displayPerstMatrixMenuItem;    
    private final Container contentPane;

    private SpaceBrowser.SpaceBrowserMainContainer _spaceBrowserPanel;
    private ClusterViewDlg _clusterViewDialog;
    private final GSCMonitorPanel gscMonitorPanel;
    private final ServicesInstancesInfoPanel servicesInstancesInfoBox;
    private static final String LOCATORS_DELIMETER = ";";
    /**
     * Running total passed to the logo progress bar: 50 in the constructor, then 170 and 340 in
     * createMainUIComponents.
     */
    private int currentProgressIcrementValue = 0;
    /**
     * Groups the discovery manager joins. It holds null, the Jini ALL_GROUPS value, when any
     * configured group is the word all.
     */
    private String[] _jiniGroups;
    /**
     * Groups searched by lookupDiscovery. This is ALL_GROUPS unless the system property
     * com.gs.jini.useDefinedGroupOnly is true.
     */
    private String[] _searchedJiniGroups;
    /**
     * Unicast locators merged from saved properties and configuration. stopDiscovery overwrites it
     * with the manager's current list so the restart can reapply it.
     */
    private LookupLocator[] _lookupLocators;
    /**
     * Delays the space mode update of a space that registers again by SET_SPACE_MODE_DELAY, 5000
     * ms.
     */
    private final Timer spaceModeTimer = new Timer();
    private static final int SET_SPACE_MODE_DELAY = 5000;

    /**
     * Positions in the component array and in the top tab window. createMainUIComponents fills the
     * array in this order, so the same index selects the matching tab.
     */
    public static final int TAB_INDEX_HOSTS = 0;
    public static final int TAB_INDEX_DEPLOYMENTS = 1;
    public static final int TAB_INDEX_SPACE_BROWSER = 2;

    private AboutBox aboutDialog;

	
	/**
	 * Passed to the discovery statistics dialog as the start of its measurement period.
	 */
	private final long startTime;   

	/**
	 * Alias of this for the anonymous listeners that pass the frame to dialogs.
	 */
	MainUI frame;
	/**
	 * Records the name/value pairs that setSystemProperties applied from configuration.
	 */
	private static Properties configuredSysProps = new Properties();
	private  JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenu launchMenu;
    private JMenu viewMenu;
    private JMenu settingsMenu;
    private JMenu securityMenu;
    private JMenu helpMenu;
	/**
	 * Replaced by a fresh TabWindow built from the same views each time resetWindows runs.
	 */
	private TabWindow topTabWindow;
	private final RootWindow rootDockingWindow;
	/**
	 * Views created once in the constructor; resetWindows wraps them in a new TabWindow, so tab
	 * contents survive a layout reset.
	 */
	private final DockingWindow[] topTabWindowsArray;
	/**
	 * Default divider position for the deployments component, replaced by the saved
	 * ui.mainSplitPane value when it parses.
	 */
	private int mainSplitPaneDivLoc = 510;
	private JToolBar toolBar;
	private JButton helpButton;
	private final JLabel statusLabel;
	private final JPanel statusContainer;
	private JButton resetWindows;
	private JButton jiniGroupsFilter;
	private JButton zonesFilter;
	private JButton refreshViewButton;
	/**
	 * Kept last on the toolbar; initFrame removes it and adds it back after a tab's own buttons.
	 */
	private LicenseIndicationBox _licenseIndicationBox;
	private JButton _launchEDGDeploymentButton;
	private JButton _launchSBADeploymentButton;
	private JButton _launchMemcachedDeploymentButton;
	private JMenuItem _launchEDGDeploymentMenuItem;
	private JMenuItem _launchSBADeploymentMenuItem;
	private JMenuItem _launchMemcachedDeploymentMenuItem;
	private final LogoWindow.LoadingProgressBar _progressBar;
	
	/**
	 * Shared by main, which loads it for the hidden logo frame, and the constructor, which loads
	 * it only if it is still null.
	 */
	private static Image logoImage;


    /**
     * Constructs a UI client component.
     */
    public MainUI(final Configuration config, final LogoWindow.LoadingProgressBar progressBar) {
        // Build order matters here: the monitor panel comes before the tab components, the tab
        // components before the info box, and the info labels before the menu.
        super();
       
        //build correctly the ThreadPool with a max size value that is equal to the maximum between
        //the JVM availableProcessors and 32
        final int defaultMaxThreadPoolSize = Math.max(32,
                                                     Runtime.getRuntime().availableProcessors());

        // The property com.gs.ui.orderedthreadpool.size overrides the default of max(32,
        // processors). That default is 32 on an 8-core host and 64 on a 64-core one. A non-numeric
        // value makes the constructor throw NumberFormatException.
        int maxThreadPoolSize = Integer.parseInt(System.getProperty("com.gs.ui.orderedthreadpool.size",
                String.valueOf(defaultMaxThreadPoolSize)));
        orderedThreadPool = new OrderedThreadPool<ServiceID>(maxThreadPoolSize);
        singleThreadExecutor = new SingleThreadExecutor<MutableTreeNode>();
        // Plain HashMap; thread safety comes from the synchronized zone methods.
        _zonesMap = new HashMap<String, Boolean>();
        startTime = System.currentTimeMillis();
        // Lets anonymous listeners pass the frame as a dialog owner.
        frame = this;
        contentPane = getContentPane();
        _progressBar = progressBar;        

        statusLabel = new JLabel();
        statusContainer = new JPanel(new BorderLayout());
        statusContainer.add(statusLabel,BorderLayout.CENTER);
        // The status strip sits at the bottom of the content pane; base goes into the center at
        // the end of the constructor.
        contentPane.add(statusContainer, BorderLayout.SOUTH);

        statusContainer.setBorder(BorderFactory.createEmptyBorder(0,12,0,0));

        try {
            // Loads saved UI properties (window geometry, split location, locators) into the
            // Repository before showFrame and mergeLocators read them. If loading fails, the
            // defaults coded in those methods apply.
            Repository.getInstance().setProperties(UIHelper.loadProperties());
        } catch (IOException e1) {
            System.err.println("Using default window placement settings");
        }

        String hAddr = "", hName = "";

        try {
        	// Resolves the host address chosen by BootUtil, then asks for its name; on failure
        	// both become unknown after an error dialog.
        	InetAddress addr = InetAddress.getByName(BootUtil.getHostAddress());
            hAddr = addr.getHostAddress();
            hName = addr.getHostName();
        } catch(UnknownHostException e) {
            UIHelper.showError(e, "Getting localhost");
            hAddr = "unknown";
            hName = "unknown";
        }

        // If the name lookup yields only the address, the title shows that address alone;
        // otherwise it shows name@address.
        hostInfo = (hAddr.equals(hName) ? hAddr : hName+"@"+hAddr);
        setTitle(" MileRen Management Center "  + PlatformVersion.getShortOfficialVersion() + " Edition  [" + hostInfo + "]");

        base = new JPanel(new BorderLayout(4, 4));
        base.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));

        removeIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/remove.gif");
        removeEnterIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/remove_enter.gif");

        // main already set logoImage, so this load happens only when the frame is built without
        // main.
        if (logoImage == null) {
            logoImage = UIHelper.getImageIcon("com/mileren/admin/ui/images/jspacesIcon.gif").getImage();
        }
        setIconImage(logoImage);
        
        // Created before createMainUIComponents, because the hosts view and the services info box
        // are both built with it.
        gscMonitorPanel = new GSCMonitorPanel(this, config);      
        final RootWindowProperties rootWindowProperties = new RootWindowProperties();
        final DockingWindowsTheme currentDockingTheme = new ShapedGradientDockingTheme();            

        // Every docking operation is enabled: close, dock, drag, maximize, minimize, restore,
        // undock and undock on drop.
        final DockingWindowProperties dockingWindowProperties = rootWindowProperties.getDockingWindowProperties();
        dockingWindowProperties.setCloseEnabled(true);
        dockingWindowProperties.setDockEnabled(true);
        dockingWindowProperties.setDragEnabled(true);
        dockingWindowProperties.setMaximizeEnabled(true);
        dockingWindowProperties.setMinimizeEnabled(true);
        dockingWindowProperties.setRestoreEnabled(true);
        dockingWindowProperties.setUndockEnabled(true);
        dockingWindowProperties.setUndockOnDropEnabled(true);

        // Adding the theme as a super object makes any property not set above fall back to the
        // shaped gradient theme.
        rootWindowProperties.addSuperObject(currentDockingTheme.getRootWindowProperties());

        // First progress step: the bar is set to 50 before the slow component creation.
        _progressBar.incrementProgressBar(currentProgressIcrementValue = 50);
        final JComponent[] uiComponents = createMainUIComponents(config);
        final int componentsNum = uiComponents.length;
        topTabWindowsArray = new DockingWindow[componentsNum];

        for (int i = 0; i < componentsNum; i++) {
            final JComponent component = uiComponents[i];
            // Each component must implement IServiceGridUIComponent, otherwise these casts throw
            // ClassCastException while the frame is being built.
            final String toolTip = ((IServiceGridUIComponent)component).getComponentToolTip();
            final String name = ((IServiceGridUIComponent)component).getComponentName();
           
            DockingWindow dockingWindow = null;
            dockingWindow = (new View(name, null, component));
            // Keeps the space browser and hosts views so selectSpaceBrowserTab and
            // selectDeploymentsTab can compare them with the selected tab.
            if (i == TAB_INDEX_SPACE_BROWSER) {
                spaceBrowserDockingWindow = dockingWindow;
            }
            else if (i == TAB_INDEX_HOSTS) {
                hostsDockingWindow = dockingWindow;
            }
            
            dockingWindow.setToolTipText(toolTip);
            topTabWindowsArray[i] = dockingWindow;
        }
             
        // The same three components receive service events through serviceNotifyHelper and get
        // closeServices calls in terminate.
        serviceListeners = uiComponents;       
        
        // Needs _hostsView, which createMainUIComponents has just assigned.
        servicesInstancesInfoBox = new ServicesInstancesInfoPanel(gscMonitorPanel.getGSCPanel(), _hostsView);
        // The label and security toolbar must exist before createMenu below. createMenu calls
        // setLoggedinUserName when a user is already logged in, for example after the command-line
        // login in handleSecurityParamaters.
        _loggedUserInfoLabel = new JLabel();
        _securityMonitorButton = new JButton(IconsRepository.getInstance().getIcon(18));
        _securMonitorToolBar = new JToolBar();
        _securMonitorToolBar.setFloatable(false);
        _securMonitorToolBar.setRollover(true);
        _securMonitorToolBar.setBorderPainted(false);
        _securMonitorToolBar.add(_securityMonitorButton);
        final Box infoSouthBox = new Box(javax.swing.BoxLayout.X_AXIS);
        infoSouthBox.add(servicesInstancesInfoBox);
        infoSouthBox.add(Box.createHorizontalGlue());
        infoSouthBox.add(_loggedUserInfoLabel);
        infoSouthBox.add(Box.createHorizontalStrut(2));
        infoSouthBox.add(_securMonitorToolBar);
        infoSouthBox.add(Box.createHorizontalStrut(3));
        // Hidden until a login shows it through setLoggedinUserName.
        _securMonitorToolBar.setVisible(false);
        _securityMonitorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LoginMonitorDialog.getInstance(MainUI.this).setVisible(true);
            }
        });

        // The menu bar is built before the docking root so the listener can merge a tab's menus
        // into it.
        setJMenuBar(createMenu());
        
        //setup the docking manager
        topTabWindow = new TabWindow(topTabWindowsArray);
        // Root window with no view serializer, so layouts are not saved through the docking
        // library.
        rootDockingWindow = new RootWindow(null);
        // The listener swaps tab-specific menus and toolbar buttons into the frame whenever
        // another tab is shown.
        rootDockingWindow.addListener(new DockingWindowListenerImpl());
        rootDockingWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);

        // toolBar and menuBar both exist before the tab window is attached below, since the
        // docking listener edits them.
        base.add(createToolBar(), BorderLayout.NORTH);
        base.add(rootDockingWindow, BorderLayout.CENTER);
        base.add(infoSouthBox, BorderLayout.SOUTH);

        rootDockingWindow.setWindow(topTabWindow);
        // Puts the tab titles on top and selects the hosts tab.
        setWindowsDefaultSettings();

        contentPane.add(base, BorderLayout.CENTER);

        // Daemon, so the registrar polling tasks do not keep the JVM alive.
        taskTimer = new Timer(true);	// run as a daemon...
    	
		// Reads lookupCheckInterval from the com.mileren.admin.ui component of the configuration,
		// bounded to the range from 1000 ms up to Long.MAX_VALUE.
		try {
		    lookupCheckInterval = 
			Config.getLongEntry(
					    config,
					    "com.mileren.admin.ui", "lookupCheckInterval",
					    DEFAULT_LOOKUP_CHECK_DELAY,
					    MIN_LOOKUP_CHECK_DELAY, Long.MAX_VALUE
					    );
		} catch (ConfigurationException e) {
		    // On a configuration error the field keeps its 5000 ms default.
		    if (LOGGER.isLoggable(Level.SEVERE)) {
		        LOGGER.log(Level.SEVERE, e.toString(), e);
		    }
		}	
		
		// Closing the window does not hide it. The WindowAdapter registered in showFrame calls
		// closeWindow instead, which saves state and exits the JVM.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);	
		
		// Registers for loginPerformed and logoutPerformed so the menu items and user label follow
		// the security state.
		SecurityServicesRepository.getInstance().addLoginListener(this);
        LoginMonitorDialog.getInstance(this);
    }    

    /**
     * Shows the user name in the info box and reveals the security monitor button.
     */
    private void setLoggedinUserName(final String userName) {
        _loggedUserInfoLabel.setText("Logged in as: " + userName);
        _securMonitorToolBar.setVisible(true);
     }
    
    /**
     * Inverse of setLoggedinUserName: empties the label and hides the monitor button.
     */
    private void clearLoggedinUserName() {
        _loggedUserInfoLabel.setText("");
        _securMonitorToolBar.setVisible(false);
    }
    
    /**
     * Removes <tt>ProcessingUnitInstance</tt> gui components.
     * 
     * @param removedPUInstanceIds    <tt>ProcessingUnitInstance</tt> ID-s that should be removed from GUI.
     * @param operStringName          the name of <tt>ProcessingUnit</tt> of which the <tt>ProcessingUnitInstance</tt> belongs to.
     */
    public void removePUInstances(final List<ServiceID> removedPUInstanceIds, final String operStringName) {
        _uiComponent.removePUInstances(removedPUInstanceIds, operStringName);
    }

	public boolean isRetrieveRuntimeForPersistentLRUSpace() {
		return isRetrieveRuntimeForPersistentLRUSpace;
	}

    
    /**
     * Builds the shared toolbar: three deploy buttons, then refresh, groups, zones, reset layout,
     * help and the license box at the end. initFrame depends on those last six being these fields,
     * because it moves them behind a tab's own buttons.
     */
    private JToolBar createToolBar() {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);

        _launchSBADeploymentButton = new JButton("");
        _launchSBADeploymentButton.setToolTipText("Deploy Application");
        _launchSBADeploymentButton.setIcon(UIHelper.getImageIcon("com/mileren/admin/ui/images/launch_sba.gif"));

        _launchEDGDeploymentButton = new JButton("");
        _launchEDGDeploymentButton.setToolTipText("Deploy In-Memory-Data-Grid");
        _launchEDGDeploymentButton.setIcon(UIHelper.getImageIcon("com/mileren/admin/ui/images/launch_edg.gif"));

        _launchMemcachedDeploymentButton = new JButton("");
        _launchMemcachedDeploymentButton.setToolTipText("Deploy Memcached");
        _launchMemcachedDeploymentButton.setIcon(IconsRepository.getInstance().getIcon(20));


        // Each deploy button first brings the deployments tab forward and then passes its own
        // short code to DeploymentActionsManager. The launch menu items use the same code for the
        // same tooltip.
        _launchSBADeploymentButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 1);
            }
        });
        _launchEDGDeploymentButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 2);
            }
        });
        _launchMemcachedDeploymentButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 3);
            }
        });
        
        toolBar.add(_launchSBADeploymentButton);
        toolBar.add(_launchEDGDeploymentButton);
        toolBar.add(_launchMemcachedDeploymentButton);

        refreshViewButton = new JButton();
        ImageIcon refreshViewIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/refresh_icon.gif");
        refreshViewButton.setIcon(refreshViewIcon);
        refreshViewButton.setToolTipText("Refresh");
        toolBar.add(refreshViewButton);
        // The refresh action goes through refresh(), which queues refreshView on the event thread.
        refreshViewButton.addActionListener(new RefreshViewAction());

        jiniGroupsFilter = new JButton();
        ImageIcon groupDiscoveryIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/groups_discovery.gif");
        jiniGroupsFilter.setIcon(groupDiscoveryIcon);
        jiniGroupsFilter.setToolTipText("Group Management...");
        toolBar.add(jiniGroupsFilter);
        jiniGroupsFilter.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showGroupManagementDialog();
                }
            });

        zonesFilter = new JButton();
        ImageIcon zonesIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/zones.png");
        zonesFilter.setIcon(zonesIcon);
        zonesFilter.setToolTipText("Zones Management...");
        toolBar.add(zonesFilter);
        zonesFilter.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showZonesManagementDialog();
                }
            });
        

        resetWindows = new JButton();
        ImageIcon resetWindowsIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/reset_view.gif");
        resetWindows.setIcon(resetWindowsIcon);
        resetWindows.setToolTipText("Reset Layout");
        toolBar.add(resetWindows);
        resetWindows.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resetWindows();
                }
            });
        
        
        ImageIcon helpIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/help.gif");
        helpButton = new JButton(helpIcon);
        toolBar.add(helpButton);
        helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showOnlineHelp();
                }
            });
        
        // Fills itself from the license message while it is constructed; it stays empty when that
        // message is null.
        _licenseIndicationBox = new LicenseIndicationBox();
        toolBar.add(_licenseIndicationBox);
        
        return toolBar;
    }

	/**
	 * Switches to the deployments tab when no tab is selected, or when the selected tab is not the
	 * hosts view.
	 */
	public void selectDeploymentsTab() {
		if (topTabWindow.getSelectedWindow() == null || !topTabWindow.getSelectedWindow().equals(hostsDockingWindow)) {
	        topTabWindow.setSelectedTab(TAB_INDEX_DEPLOYMENTS);
		}
	}
	
    /**
     * Switches to the space browser tab unless it is already the selected one.
     */
    public void selectSpaceBrowserTab() {
        if (topTabWindow.getSelectedWindow() == null || !topTabWindow.getSelectedWindow().equals(spaceBrowserDockingWindow)) {
            topTabWindow.setSelectedTab(TAB_INDEX_SPACE_BROWSER);
        }
    }

    /**
     * Computes the help URL on first use only: the license-based URL, or the product help URL when
     * that is null. Later calls reuse the stored value.
     */
    private void showOnlineHelp() {
        if (_helpUrl == null) {
            _helpUrl = LicenseValidation.handlePlatformHelpUrlWithParameter(LicenseValidation.MANAGEMENT_TOOL_TYPE.UI);
            if (_helpUrl == null) {
            	_helpUrl = PlatformVersion.getProductHelpUrl();
            }
        }
        JSpaceUIUtils.showInBrowser(this, _helpUrl, LOGGER);
    }
    
    /**
     * Builds the three tab components and returns them at their TAB_INDEX positions. One
     * ClusterViewDlg is shared by the deployments component and the space browser. gscMonitorPanel
     * must already be set. Along the way the logo progress bar moves to 170 and then 340.
     */
    private JComponent[] createMainUIComponents(final Configuration config) {
        final JComponent[] resultUIComponentsArray = new JComponent[3];

        _clusterViewDialog = new ClusterViewDlg(this, null);
        _uiComponent = new UI(this, _clusterViewDialog, config);
        _progressBar.incrementProgressBar(currentProgressIcrementValue += 120);
        _spaceBrowserPanel = SpaceBrowser.getMainPanel(this, _clusterViewDialog);
        _progressBar.incrementProgressBar(currentProgressIcrementValue += 170);
        _hostsView = new HostsViewPanel(this, gscMonitorPanel);
        
        resultUIComponentsArray[TAB_INDEX_HOSTS] = _hostsView;
        resultUIComponentsArray[TAB_INDEX_DEPLOYMENTS] = _uiComponent;
        resultUIComponentsArray[TAB_INDEX_SPACE_BROWSER] = _spaceBrowserPanel;
		

        return resultUIComponentsArray;
    }
    
    /**
     * Used at construction and after a layout reset: tabs across the top, titles running right,
     * hosts tab selected.
     */
    private void setWindowsDefaultSettings() {
        topTabWindow.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(Direction.UP);
        topTabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().setDirection(Direction.RIGHT);
        topTabWindow.setSelectedTab(TAB_INDEX_HOSTS);
    }

    /**
     * Each refresh creates two new Timers; each task cancels its own timer when it finishes, which
     * ends that timer's thread.
     */
    private Timer refreshEnablingTimer = null;
    private Timer startDiscoveryTimer = null;
    /**
     * The refresh controls come back 7000 ms after discovery restarts; the restart itself waits
     * 2500 ms after the stop.
     */
    private static final int REFRESH_ENABLING_WAITING_DURATION = 7000;
    private static final int START_DISCOVERY_WAITING_DURATION = 2500;

    /**
     * Rebuilds discovery in stages. Controls are disabled, spaces become removable without the
     * ping check, RMI containers leave the space browser with their URLs kept, and discovery
     * stops. 2.5 s later a timer thread waits for the tabs to finish displaying, clears
     * authentication caches, sleeps 1 s, clears space configs, restores the ping check, restarts
     * discovery and finds the RMI services again. 7 s after that the controls return, so F5 stays
     * off for at least 10.5 s.
     */
    private void refreshView() {
        // Disabling the menu item also blocks F5, since the key dispatcher checks
        // refreshViewMenuItem.isEnabled().
        refreshViewMenuItem.setEnabled(false);
        refreshViewButton.setEnabled(false);

        // While true, serviceRemoved drops spaces at once instead of pinging them, so the stop
        // below empties the space views.
        setAllowSpaceRemoving(true);
        /**
		* "Refresh View" functionality: 1.stop/2.start discovery,  3.find rmi registry  and 4.enable "refresh view" menu item.
		* @see RefreshViewAction#actionPerformed(ActionEvent)
		*/
		//Remove all the RMI Containers from SpaceBrowser.
		final String[] rmiServicesURLs = SpaceBrowser.getInstance().removeRMIContainers();
		// Saves the current groups and locators into fields and sets both to none;
		// startDiscovery() reapplies the saved values.
		stopDiscovery();  
		 
		//Timer that enables the refresh menu item and button.
		refreshEnablingTimer = new Timer();
		// Runs on the timer thread and switches both refresh controls back on.
		TimerTask refreshEnablingTimerTask = new TimerTask() {
            @Override
			public void run() {
		    	if (LOGGER.isLoggable(Level.FINER)) {
		    	    LOGGER.finer("-------------------------stopAllowSpaceRemovingTimerTask--------");
		    	}
	 	        refreshViewMenuItem.setEnabled(true); 			    	        
	 	        refreshViewButton.setEnabled(true);
	 	        
		    	// Cancelling its own timer ends that timer's background thread.
		    	refreshEnablingTimer.cancel();
        	}
        };	   

		startDiscoveryTimer = new Timer();
		// Runs once, 2500 ms after scheduling, on its own timer thread.
		TimerTask startDiscoveryTimerTask = new TimerTask() {
            @Override
			public void run() {
		    	try {
			    	if (LOGGER.isLoggable(Level.FINER)) {
			    	    LOGGER.finer("-------------------------WAIT startDiscovery-------- ");
			    	}
		    	    // wait till all services will be displayed and start discovery.
					try {
						// Polls every 500 ms while the tab components report that services are
						// still displayed.
						while(SpaceBrowser.getInstance().isServicesDisplayed() ||
								_uiComponent.isServicesDisplayed() && _hostsView.isServicesDisplayed() 
								) {
							Thread.sleep(500);
						}
						//clear users authinticated cache.
						SecurityServicesRepository.getInstance().clearAuthenricationsMap();
						//Clear the Login Monitor values also
						LoginMonitorDialog.getInstance(MainUI.this).clear();
						//One second additional waiting.
						Thread.sleep(1000);						
					} catch (Exception e) {
					    if (LOGGER.isLoggable(Level.FINE)) {
					        LOGGER.log(Level.FINE, e.toString(), e);
					    }
					}
				    // Clear all space configs
				    Repository.clearSpaceConfigs();
				    
			    	if (LOGGER.isLoggable(Level.FINER)) {
			    	    LOGGER.finer("------------------------- startDiscovery-------- ");
			    	}
				    
			    	// Back to the ping check before new registrations arrive. After this, a space
			    	// dropped by a lookup service is kept while it still answers ping().
			    	setAllowSpaceRemoving(false);
			    	// Rebuilds the discovery objects and reapplies the groups and locators saved
			    	// by stopDiscovery.
			    	startDiscovery();	    	
					//dsplay Rmi containers
					SpaceBrowser.getInstance().findRMIServices(rmiServicesURLs);
		    	}
		    	finally {
                    // Runs even if the restart throws, so the controls are always re-enabled 7 s
                    // later.
                    startDiscoveryTimer.cancel();
                    //schedule after started discovery, and after spaces discovered enable "refresh view" button. 
                    refreshEnablingTimer.schedule(refreshEnablingTimerTask, REFRESH_ENABLING_WAITING_DURATION);
		    	}
        	}
        };

        //Start discovery after some interval to let stopDiscovery() to stop the discovery.
        startDiscoveryTimer.schedule(startDiscoveryTimerTask, START_DISCOVERY_WAITING_DURATION);
		LOGGER.finer("--------REFRESH VIEW END");
    }

    /**
     * Rebuilds the tab window from the same views, keeps the previously selected tab when it can
     * still be found, then lets each component reset its internal windows.
     */
    private void resetWindows() {
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        
            final DockingWindow selDockingWindow = topTabWindow.getSelectedWindow();
            // A new TabWindow over the views in topTabWindowsArray brings back any tabs the user
            // closed or undocked.
            topTabWindow = new TabWindow(topTabWindowsArray);
            rootDockingWindow.setWindow(topTabWindow);
            setWindowsDefaultSettings();
            // getChildWindowIndex returns a negative index when the old selection is not a child,
            // and then the hosts tab chosen by setWindowsDefaultSettings stays selected.
            if (selDockingWindow != null) {
                final int selWindowIndex = topTabWindow.getChildWindowIndex(selDockingWindow);  
                if (selWindowIndex >= 0) {
                    topTabWindow.setSelectedTab(selWindowIndex);
                }
            }
           
            
            // Each view is searched for its IServiceGridUIComponent, which resets its own internal
            // docking layout.
            for (int index = 0; index < topTabWindowsArray.length; index++) {
                final DockingWindow dockingWindow = topTabWindowsArray[index];
                final IServiceGridUIComponent gridUIComponent = getGridUIComponent(dockingWindow);
                if (gridUIComponent != null) {
                    gridUIComponent.resetInternalWindows();
                }
            } 
        }
        finally {
            // The wait cursor is cleared in finally, so an exception during the reset still
            // restores the normal cursor.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));            
        }
    }
    
    /**
     * Walks a docking window tree down to a View whose component implements
     * IServiceGridUIComponent. A split window is searched left side first, then right; a tab
     * window hands over to its first child; anything else yields null.
     */
    private IServiceGridUIComponent getGridUIComponent(final DockingWindow dockingWindow) {
        if (dockingWindow instanceof SplitWindow) {
            final SplitWindow splitWindow = (SplitWindow)dockingWindow;            
            final DockingWindow leftDockingWindow = splitWindow.getLeftWindow();
            final DockingWindow rightDockingWindow = splitWindow.getRightWindow();
            final IServiceGridUIComponent gridUIComponent = getGridUIComponent(leftDockingWindow);
            if (gridUIComponent != null) {
                return gridUIComponent;                           
            }
            else {
                return getGridUIComponent(rightDockingWindow);            
            }
        }
        else if (dockingWindow instanceof TabWindow) {
            final TabWindow tabWindow = (TabWindow)dockingWindow;
            final int childCount = tabWindow.getChildWindowCount();
            for (int i = 0; i < childCount; i++) {
                return getGridUIComponent(tabWindow.getChildWindow(i));
            }
        }
        else if (dockingWindow instanceof View) { 
            final View selView = (View)dockingWindow;
            final Component selComponent = selView.getComponent();
            if (selComponent instanceof IServiceGridUIComponent) {
                return (IServiceGridUIComponent)selComponent;
            }
        }
        return null;
    }

    /**
     * Builds File, Launch, View, Settings, Security and Help menus in that order. On macOS the
     * Exit item and the Help menu are left out and MacUIHelper gets the frame instead.
     */
    private JMenuBar createMenu() {
        menuBar = new JMenuBar();
        menuBar.setLayout(new BoxLayout(menuBar,BoxLayout.X_AXIS));

        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        
        // On macOS the File menu gets no Exit item.
        if (!MacUIHelper.isMacOS()) {
            final JMenuItem exitMenuItem = fileMenu.add(new JMenuItem("Exit"));
            exitMenuItem.setMnemonic(KeyEvent.VK_X);
            exitMenuItem.addActionListener(new ActionListener(){
                    public void actionPerformed(final ActionEvent e) {
                        closeWindow();
                    }
                });
        }
        
        // Sets launchMenu, so the null check near the end of this method adds it.
        createLaunchMenuItems();
        
        
        viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);

        settingsMenu = new JMenu("Settings");
        settingsMenu.setMnemonic(KeyEvent.VK_S);
        
        securityMenu = new JMenu("Security");
        securityMenu.setMnemonic(KeyEvent.VK_E);
        
        JMenu discoveryMenu = new JMenu("Discovery");
        discoveryMenu.setMnemonic(KeyEvent.VK_D);

        JMenuItem groups = new JMenuItem("Group Management...");
        groups.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showGroupManagementDialog();
                }
            });
        discoveryMenu.add(groups);
     
        JMenuItem locators = new JMenuItem("Locator Management...");
        locators.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The locator dialog needs a manager that takes unicast locators. dMgr is null
                    // until discovery starts, and null fails instanceof, so the error dialog also
                    // appears then.
                    if (!(dMgr instanceof DiscoveryLocatorManagement)) {
                        JOptionPane.showMessageDialog(frame, "Locator Discovery",
                                                      "<html>Discovery Management not an <br>instance of DiscoveryLocatorManagement",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    JDialog dialog = LocatorDialog.getDialog(frame, dMgr);
                    dialog.setVisible(true);
                }
            });
        discoveryMenu.add(locators);
        
        JMenuItem zonesMenuItem = new JMenuItem("Zones Management...");
        zonesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showZonesManagementDialog();
            }
        });
        
        JMenuItem locateSpaceJMenuItem = new JMenuItem("Locate Space...");
        locateSpaceJMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AddressBarDialog.getInstance(frame).setVisible(true);
            }
        });

        JMenuItem resetMenuItem = new JMenuItem("Reset Layout");
        resetMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resetWindows();
                }
            });

        // The label only shows F5; the key works through the global KeyEventDispatcher below, not
        // a menu accelerator.
        refreshViewMenuItem = new JMenuItem("Refresh       F5");
        refreshViewMenuItem.addActionListener(new RefreshViewAction()); 

		// Runs for every key event in the application and triggers refreshView only on an F5
		// press. That also needs the refresh item enabled and this frame focused. Returning false
		// lets other dispatchers and the focused component still receive the event.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(final KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED &&
    				e.getKeyCode() == KeyEvent.VK_F5 && refreshViewMenuItem.isEnabled() && frame.isFocused()) {
    				refreshView();
    			}
				//Return false to ensure that the KeyEvent will be dispatched to the next KeyEventDispatcher
				return false;
			}
		});             
             
        settingsMenu.add(discoveryMenu);
        settingsMenu.add(zonesMenuItem);
        settingsMenu.add(locateSpaceJMenuItem);
        settingsMenu.add(resetMenuItem);


        
        // Starts unchecked because the field is false at this point.
        displayPerstMatrixMenuItem = 
		new JCheckBoxMenuItem("Display Persistent LRU Space Metrics", isRetrieveRuntimeForPersistentLRUSpace);
        displayPerstMatrixMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
            	isRetrieveRuntimeForPersistentLRUSpace = displayPerstMatrixMenuItem.isSelected();
            }
        });

		viewMenu.add(this.refreshViewMenuItem);
		viewMenu.add(displayPerstMatrixMenuItem);

        JMenuItem stats = new JMenuItem("Discovery Statistics...");
        stats.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The statistics dialog measures from the frame's startTime using the shared
                    // recording listener.
                    JDialog dialog = ReggieStatPanel.getDialog(frame, startTime, recordingListener);
                    dialog.setVisible(true);
                }
            });

        discoveryMenu.add(stats);
        // These three items are added to securityMenu at the end of this method. A Swing component
        // has a single parent, so they end up in the Security menu.
        loginMenuItem = fileMenu.add(new JMenuItem("Login..."));
        customLoginMenuItem = fileMenu.add(new JMenuItem("Custom Login..."));
        logoutMenuItem = fileMenu.add(new JMenuItem("Logout"));
        loginMenuItem.setMnemonic(KeyEvent.VK_L);
        loginMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e) {
                SecurityUtils.login(MainUI.this, true);
            }
        });
        customLoginMenuItem.setMnemonic(KeyEvent.VK_C);
        customLoginMenuItem.addActionListener(new ActionListener(){
        public void actionPerformed(final ActionEvent e) {
            SecurityUtils.customLogin(MainUI.this, true);
        }
    });
        
        // Initial enablement follows the login state; loginPerformed and logoutPerformed keep it
        // in step afterwards.
        if (!SecurityServicesRepository.getInstance().isUserLoggedIn()) {
            logoutMenuItem.setEnabled(false);
            loginMenuItem.setEnabled(true);
            customLoginMenuItem.setEnabled(true);
        }
        else {
            setLoggedinUserName(SecurityServicesRepository.getInstance().getLoggedUserName());
            logoutMenuItem.setEnabled(true);
            loginMenuItem.setEnabled(false);
            customLoginMenuItem.setEnabled(false);
        }
        logoutMenuItem.setMnemonic(KeyEvent.VK_U);
        logoutMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e) {
                // Logs out only after a Yes answer; logout() then clears benchmarks and refreshes
                // the view.
                final int returnValue = JOptionPane.showConfirmDialog(MainUI.this, "Are you sure you want to logout?", "Logout", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (returnValue == JOptionPane.YES_OPTION) {
                    logout();
                }
            }
        });
        
        JMenuItem manageSecurityMenuItem = new JMenuItem("Manage Security...");
        // Creates the security login dialog on the first click. On later clicks it brings forward
        // the manage-security frame if the dialog has produced one, and otherwise shows the login
        // dialog again.
        manageSecurityMenuItem.addActionListener(new ActionListener() {
            
            private ManageSecurityFrame _manageUsersDialog;
            private SecurityManagementLoginDialog _securityManagementLoginDialog;
            
            public void actionPerformed(ActionEvent e) {
                    if (_manageUsersDialog == null) {
                        try {
                            MainUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            JFrame manageSecurityFrame = null;
                            if (_securityManagementLoginDialog == null) {
                                _securityManagementLoginDialog = new SecurityManagementLoginDialog(MainUI.this);
                            }
                            else {
                                manageSecurityFrame = _securityManagementLoginDialog.getManageSecurityFrame();
                            }
                            if (manageSecurityFrame != null) {
                                manageSecurityFrame.setVisible(true);
                                manageSecurityFrame.toFront();
                                manageSecurityFrame.requestFocus();
                            }
                            else {
                                _securityManagementLoginDialog.setVisible(true);
                            }
                        }
                        finally {
                            MainUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                            
                    }
            }});

        securityMenu.add(loginMenuItem);
        securityMenu.add(customLoginMenuItem);
        securityMenu.add(logoutMenuItem);
        securityMenu.addSeparator();
        securityMenu.add(manageSecurityMenuItem);
        
        // On macOS there is no Help menu; MacUIHelper.setUIHandler receives the frame instead.
        if (!MacUIHelper.isMacOS()) {
            helpMenu = new JMenu("Help");
            helpMenu.setMnemonic(KeyEvent.VK_H);
            final JMenuItem about = helpMenu.add(new JMenuItem("About..."));
            about.setMnemonic(KeyEvent.VK_A);
            about.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showAbout();
                    }           
                });
            final JMenuItem onlineHelp = helpMenu.add(new JMenuItem("Documentation"));
            onlineHelp.setMnemonic(KeyEvent.VK_D);
            onlineHelp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showOnlineHelp();
                    }           
                });

        }
        else {
            MacUIHelper.setUIHandler(MainUI.this);
        }

        // Adds the menus in fixed order. initFrame later takes View, Settings, Security and Help
        // off the end and adds them back after a tab's own menus.
        if (fileMenu != null) {
            menuBar.add(fileMenu);
        }
        if (launchMenu != null) {
            menuBar.add(launchMenu);
        }

        if (viewMenu != null) {
        	menuBar.add(viewMenu);
        }


        if (settingsMenu != null) {
            menuBar.add(settingsMenu);
        }
        if (securityMenu != null) {
            menuBar.add(securityMenu);
        }
        if (helpMenu != null) {
            menuBar.add(helpMenu);
        }
        return menuBar;
    }
    
    /**
     * Creates the zones dialog on first use and reuses it after that.
     */
    private void showZonesManagementDialog() {
        if (_zonesSelectorDialog == null) {
            _zonesSelectorDialog = new ZonesManagementDialog(this);
        }
        _zonesSelectorDialog.setVisible(true);
    }
    
    /**
     * Only zones already in the map are updated; each is marked shown when displayZones contains
     * it. With {a=true, b=true} and displayZones {a, c}, the map becomes {a=true, b=false}. c is
     * not added and will show as soon as isDisplayZone first sees it.
     */
    public synchronized void setDisplayedZones(final Set<String> displayZones) {
        final Set<String> keySet = _zonesMap.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            final String existingZone = iterator.next();
            _zonesMap.put(existingZone, displayZones.contains(existingZone));    
        }
    }
    
    /**
     * Read by isDisplayZone(Set) when a service with no zones is added.
     */
    public void setDisplayServicesWithNoZone(final boolean isDisplayServicesWithNoZone) {
        _isDisplayServicesWithNoZone = isDisplayServicesWithNoZone;
    }

    /**
     * A service with a null or empty zone set follows _isDisplayServicesWithNoZone. Otherwise it
     * is shown when at least one of its zones is shown: {a, b} with b hidden and a unknown returns
     * true, because an unknown zone counts as shown.
     */
    private boolean isDisplayZone(final Set<String> zones) {
        if (zones == null || zones.size() == 0) {
            return _isDisplayServicesWithNoZone;
        }
        else {
            for (Iterator<String> iterator = zones.iterator(); iterator.hasNext(); ) {
                final String zone = iterator.next();
                if (isDisplayZone(zone)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * An unknown zone is recorded as shown and returns true, so new zones appear until the user
     * hides them.
     */
    public synchronized boolean isDisplayZone(final String zone) {
        Boolean isSelected = _zonesMap.get(zone);
        if (isSelected == null) {
            isSelected = new Boolean(true);
            _zonesMap.put(zone, isSelected);
        }
        return isSelected.booleanValue(); 
    }
    
    /**
     * Returns a new set, so callers can change it without touching _zonesMap.
     */
    public synchronized Set<String> getDisplayedZones() {
        final Set<String> displayedZones = new HashSet<String>();
        final Set<String> keySet = _zonesMap.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            final String zone = iterator.next();
            if (_zonesMap.get(zone).booleanValue()) {
                displayedZones.add(zone);
            }
        }
        return displayedZones;
    }
    
    /**
     * Shows the modal group selection dialog at 335 by 440 pixels. While it is open,
     * _groupSelector is set so serviceAdded can pass the groups of newly found registrars to it.
     */
    private void showGroupManagementDialog() {
        JDialog dialog = new EscapeDialog(this, "Discovery Group Selection", true);
        _groupSelector = new GroupSelector(this, dMgr, lookupDiscovery, recordingListener, dialog);
       
        dialog.getContentPane().add(_groupSelector);
        int width = 335;
        int height = 440;

        dialog.pack();
        dialog.setSize(width, height);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // setVisible on a modal dialog blocks until it closes; clearing the field afterwards stops
        // serviceAdded from feeding a selector that is gone.
        _groupSelector = null;
    }

    /**
     * Logs out, discards benchmarks held by the space browser and the deployments component, then
     * queues a full refresh.
     */
    public void logout() {
        SecurityUtils.logout();
        SpaceBrowser.getInstance().clearBenchmarks();
        _uiComponent.clearBenchmarks();
        refresh();
    }
    
    /**
     * Builds the Launch menu, whose items mirror the three toolbar deploy buttons and pass the
     * same codes.
     */
    private void createLaunchMenuItems(){
        launchMenu = new JMenu("Launch");
        launchMenu.setMnemonic(KeyEvent.VK_L);
        
        _launchEDGDeploymentMenuItem = new JMenuItem("Enterprise Data Grid...");
        _launchSBADeploymentMenuItem = new JMenuItem("SBA Application - Processing Unit...");
        _launchMemcachedDeploymentMenuItem = new JMenuItem("Memcached...");

        _launchEDGDeploymentMenuItem.setToolTipText("Deploy In-Memory-Data-Grid");
        _launchSBADeploymentMenuItem.setToolTipText("Deploy Application");
        _launchMemcachedDeploymentMenuItem.setToolTipText("Deploy Memcached");
        
        launchMenu.add(_launchSBADeploymentMenuItem);
        launchMenu.add(_launchEDGDeploymentMenuItem);
        launchMenu.add(_launchMemcachedDeploymentMenuItem);
               
        _launchEDGDeploymentMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 2);
            }});
        _launchSBADeploymentMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 1);
            }});
        _launchMemcachedDeploymentMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e) {
                selectDeploymentsTab();
                DeploymentActionsManager.getInstance(MainUI.this).performDeploy((short) 3);
            }});
        
    }

    /**
     * Sizes and shows the frame. Without saved values a 1920x1080 screen gives width
     * 1920-640=1280, height 1040, x 960-640=320 and y 5, but then the frame is maximized anyway.
     * Saved width, height, x and y replace these defaults one by one, and the split location goes
     * to the deployments component before pack.
     */
    void showFrame () {
        int xPos, yPos;
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int width  = d.width  - (d.width / 3);
        int height = d.height - 40;
        xPos = d.width/2 - width/2;
        yPos = 5;

        Properties props = Repository.getInstance().getProperties();

        String propWidth = props.getProperty(FRAME_PROP_WIDTH);
        String propHeight = props.getProperty(FRAME_PROP_HEIGHT);
        String propXpos = props.getProperty(FRAME_PROP_X_POS);
        String propYpos = props.getProperty(FRAME_PROP_Y_POS);
        boolean maximizeWindow = false;
        // Saved geometry equal to the full screen at origin 0,0 is taken as a maximized window
        // from the last session.
        if (propWidth != null && propHeight != null && 
            propXpos != null && propYpos != null &&
        		Integer.parseInt(propWidth) == d.width && Integer.parseInt(propHeight) == d.height &&
        		Integer.parseInt(propXpos) == 0 && Integer.parseInt(propYpos) == 0) {
        	maximizeWindow = true;
        }

        if (propWidth != null){
            width = Integer.parseInt(propWidth);
        }

        if (propHeight != null) {
            height = Integer.parseInt(propHeight);
        }

        if (propXpos != null) {
            xPos = Integer.parseInt(propXpos);
        }

        if (propYpos != null) {
            yPos = Integer.parseInt(propYpos);
        }

        
        // A saved split location that does not parse falls back to 510.
        String sVal = props.getProperty(FRAME_PROP_SPLIT_LOCATION);
        try {
            if (sVal != null)            
                mainSplitPaneDivLoc = Integer.parseInt(sVal);
        }
        catch (NumberFormatException e) {
            this.mainSplitPaneDivLoc = 510;
        }

        _uiComponent.setDividerLocation(mainSplitPaneDivLoc);

        pack();
        // Saved geometry is applied only when at least one value was saved and the maximized case
        // does not hold; otherwise, including the first run, the frame is maximized.
        if (!maximizeWindow && (propWidth != null || propHeight !=null || propXpos != null || propYpos != null)) {
            setLocation(xPos,yPos);
            setSize(width, height);
        }
        else{
        	setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        // Pairs with DO_NOTHING_ON_CLOSE from the constructor, so closing the window goes through
        // closeWindow.
        WindowListener l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closeWindow();
                }
            };

        addWindowListener(l);

        setVisible(true);
    }


    /**
     * Shows a wait cursor around terminate; terminate ends with System.exit, so the finally block
     * matters only if it throws first.
     */
    private void closeWindow() {
    	try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	terminate();
    	} finally {
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	}
    }

    public UI getUIComponent() {
    	return _uiComponent;
    }
    
    /**
     * Shuts down in order: fault detection handlers, each tab's services, saving of frame
     * geometry, split location, build number and locators, discovery objects and the polling
     * timer. Then it exits with status 0. A save failure is logged and does not stop the exit.
     */
    public void terminate() {
    	Enumeration<FaultDetectionHandler> en = fdhTable.elements();
    	while (en.hasMoreElements()) {
    	    final FaultDetectionHandler fdh = en.nextElement();
    	    fdh.terminate();
    	}
    	
    	// Each component must implement IServiceGridUIComponent, as the constructor already
    	// required.
    	for (int i = 0; i < serviceListeners.length; i++) {
    	    ((IServiceGridUIComponent)serviceListeners[i]).closeServices();
    	}
    	
    	Dimension d = getSize();
    	Point p = getLocation();
   
    	// Reads the current divider position so the next showFrame can restore it.
    	mainSplitPaneDivLoc = _uiComponent.getDividerLocation();
    	
    	try {
    		Properties props = Repository.getInstance().getProperties();

    		props.put(BUILD_NUM, PlatformVersion.getBuildNumber());
    		props.put(FRAME_PROP_WIDTH, Integer.toString(d.width));
    		props.put(FRAME_PROP_HEIGHT, Integer.toString(d.height));
    		props.put(FRAME_PROP_X_POS, Integer.toString(p.x));
    		props.put(FRAME_PROP_Y_POS, Integer.toString(p.y));
    		props.put(FRAME_PROP_SPLIT_LOCATION, Integer.toString(mainSplitPaneDivLoc));
    		
    		// Writes the live locator list from dMgr, so locators added in the dialog come back on
    		// the next start through mergeLocators.
    		saveLocatorsToProperties(props);
    		
    		UIHelper.saveProperties(props);
    	}
    	catch (IOException e) {
    	    if (LOGGER.isLoggable(Level.SEVERE)) {
    	        LOGGER.log(Level.SEVERE, e.toString(), e);
    	    }
    	}

    	// Each discovery object is terminated only when it was created; all are null if discovery
    	// never started.
    	if (lookupDiscovery != null)
    		lookupDiscovery.terminate();

    	if (sdm != null)
    		sdm.terminate();

    	if (dMgr != null)
    		dMgr.terminate();

    	if (taskTimer != null)
    		taskTimer.cancel();

    	System.exit(0);
    }

	/**
	 * Looks up one service by ID in the current service discovery manager's cache, without
	 * waiting. The result is null when no matching item is known.
	 */
	public static ServiceItem lookupServiceItem(final ServiceID serviceID) {
        final ServiceTemplate serviceTemplate = new ServiceTemplate(serviceID, null,
                null);

        ServiceItem serviceItem = sdm.lookup(serviceTemplate, null);
		return serviceItem;
	}
    
    public String getGscOwnerName(final ServiceID puInstanceID) {
        return gscMonitorPanel.getGSCPanel().getGscOwnerName(puInstanceID);
    }
    
    public ServiceID getGscOwnerServiceID(final ServiceID puInstanceID) {
        return gscMonitorPanel.getGSCPanel().getGscOwnerServiceD(puInstanceID);
    }
	
	/**
	 * Asks the space browser first and falls back to a lookup by service ID. It returns null if
	 * neither yields an IJSpace.
	 */
	public static IJSpace getSpace(final ServiceID serviceID) {
		IJSpace space = SpaceBrowser.getInstance().getSpace(serviceID);
		
		if (space == null) {
			ServiceItem serviceItem = lookupServiceItem(serviceID);
			if (serviceItem != null && serviceItem.service instanceof IJSpace) {
				space = (IJSpace)serviceItem.service;
			}
		}
		return space;		
	}

    /**
     * Stores locators as host:port joined by semicolons, so alpha:5000 and beta:4160 become
     * alpha:5000;beta:4160. If dMgr has no locators or takes none, the LOCATORS key is removed.
     */
    private void saveLocatorsToProperties(Properties properties) {

        StringBuilder locatorsStrBuilder = null;
        
    	if (dMgr instanceof DiscoveryLocatorManagement) {
            LookupLocator[] lookupLocators = ((DiscoveryLocatorManagement)dMgr).getLocators();
    		if (lookupLocators.length > 0) {
    			locatorsStrBuilder = new StringBuilder();
    		}

    		for (int index = 0; index < lookupLocators.length; index++) {
    			locatorsStrBuilder.append(lookupLocators[index].getHost() + ":" + lookupLocators[index].getPort());
    			if (index + 1 < lookupLocators.length) {
    			    locatorsStrBuilder.append(LOCATORS_DELIMETER);
    			}
    		}
    	}

    	if (locatorsStrBuilder != null) {
    		properties.setProperty(LOCATORS, locatorsStrBuilder.toString());
    	} else {
    		properties.remove(LOCATORS);
    	}
    }

	/**
	 * Parses the saved LOCATORS string, adds the locators passed in, drops duplicates and
	 * publishes the result through LookupUtils. For alpha:5000;beta, alpha gets port 5000 and beta
	 * the standard Jini discovery port.
	 */
	private LookupLocator[] mergeLocators(Properties properties, LookupLocator[] locatorsSysProps) {

		String locators = properties.getProperty(LOCATORS);

		Set<LookupLocator> locatorsSet = new HashSet<LookupLocator>();

		if (locators != null) {
		    StringTokenizer strTokenizer = new StringTokenizer(locators, LOCATORS_DELIMETER, false);
		    while (strTokenizer.hasMoreTokens()) {
		        String locator = strTokenizer.nextToken();
		        
		        int port = -1;
		        int portIndex = locator.indexOf(":");
		        if (portIndex == -1) {
		            // Without a colon the standard Jini discovery port is used.
		            port = net.jini.discovery.Constants.discoveryPort;
		        }
		        String host = (portIndex == -1) ? locator : locator.substring(0, portIndex);
		        if (portIndex != -1) {
		            String p = locator.substring(portIndex+1, locator.length());
		            try {
		                // A port that does not parse leaves -1, and the range check below drops
		                // that entry.
		                port = (new Integer(p)).intValue();
		            } catch(Throwable t) {
		            }
		        }
		        
		        // Validate the port before creating the LookupLocator.
		        if (port > 0 && port < 65536) {
		            // Only ports from 1 to 65535 become locators; alpha:0 or alpha:70000 is
		            // skipped.
		            locatorsSet.add(new LookupLocator(host, port));
		        }
		        
		    }//while
		}
		//Add locators passed from system properties
		for (int i = 0; i < locatorsSysProps.length; i++) {
		    // The HashSet drops a locator passed in that matches a saved one with the same host
		    // and port.
		    locatorsSet.add(locatorsSysProps[i]);
		}
		LookupLocator[] lookupLocatorsArray = new LookupLocator[locatorsSet.size()];
		locatorsSet.toArray(lookupLocatorsArray);

		// The merged list is also published as locator URLs through LookupUtils.setLocators.
		String locatorsStr = BootUtil.toLookupLocatorURLs(lookupLocatorsArray, true);
		LookupUtils.setLocators(locatorsStr);
		return lookupLocatorsArray;
	}  
	
	/**
	 * Creates the About dialog on first use and reuses it.
	 */
	void showAbout() {
		if (aboutDialog == null) {
			aboutDialog = new AboutBox(this);
		}
		aboutDialog.setVisible(true);
	}


    /**
     * Creates listener and starts discovery.
     */

    void startDiscovery(final Configuration config) throws Exception {

    	// The default list of groups
        _jiniGroups = GSJiniSettings.getGroups();
        // A settings group spelled all, with any case or spacing, is turned into ALL_GROUPS.
        _jiniGroups = resolveAllJiniGroup();

        // By default lookupDiscovery searches all groups; this property limits it to the groups
        // from the settings, chosen before the configuration is read below.
        final String useDefinedOnlyJiniGroup = System.getProperty("com.gs.jini.useDefinedGroupOnly", String.valueOf(false));
        _searchedJiniGroups = DiscoveryGroupManagement.ALL_GROUPS;
        if (Boolean.valueOf(useDefinedOnlyJiniGroup)) {
            _searchedJiniGroups =_jiniGroups;
        }
		// Locators from the settings are used only if reading the configuration entry below fails.
		LookupLocator[] locators = GSJiniSettings.getLocators();
		
		try {
			// The configuration's groups entry, with ALL_GROUPS as its default, replaces the
			// settings groups for the discovery manager.
			_jiniGroups = 
				(String[])config.getEntry(
										  "com.mileren.admin", "groups",
										  String[].class, DiscoveryGroupManagement.ALL_GROUPS);
		} catch (ConfigurationException e) {
		    LOGGER.log(Level.INFO, "Groups Not Set.  Defaulting to ALL_GROUPS");							
		}
		// Applies the all-word rule again to the configured groups.
		_jiniGroups = resolveAllJiniGroup();
							
		try {
			//if LOCATORS are set besides the ones defined in files
		    locators = (LookupLocator[])config.getEntry("com.mileren.admin", "locators",
										  LookupLocator[].class, new LookupLocator[] {});
		} catch (ConfigurationException e) {
		    LOGGER.log(Level.INFO, "Locators Not Set."); 		
		}
		// Merges saved LOCATORS with these locators and publishes the merged list.
		_lookupLocators = mergeLocators(Repository.getInstance().getProperties(), locators);
		
		
        // Search for all services
        _template = new ServiceTemplate(null, null, null);

        // Builds the discovery objects; lookup cache events start reaching this frame from then
        // on.
        initLookupCacheAndDisvcoveryManger();
    }

    /**
     * Replaces each discovery object, terminating the old one first: group search, discovery
     * manager, service discovery manager and lookup cache, in that order. Each depends on the one
     * before. The recording and GW listeners are reused across rebuilds.
     */
    private void initLookupCacheAndDisvcoveryManger() throws Exception {
        if (lookupDiscovery != null) {
            lookupDiscovery.terminate();
        }
        // Uses the static _config loaded in main, so main must have set it before any discovery
        // start.
        lookupDiscovery = new LookupDiscovery(_searchedJiniGroups, _config);
        if (recordingListener == null) {
        	recordingListener = new RecordingDiscoveryListener();
		}
        lookupDiscovery.addDiscoveryListener(recordingListener);
        
        if (dMgr != null) {
            dMgr.terminate();
        }
        dMgr = new LookupDiscoveryManager(_jiniGroups,
                                                     _lookupLocators,
                                                     null,
                                                     _config);
        if (sdm != null) {
            sdm.terminate();
        }
        sdm = new ServiceDiscoveryManager(dMgr,
						  new LeaseRenewalManager(),
						  _config);        
        if (lCache != null) {
            lCache.terminate();
        }
        // Creating the cache registers this frame as its listener; serviceAdded calls for services
        // found by the new manager start from here.
        lCache = sdm.createLookupCache(_template, null, this);     

        if (gwdListener == null) {
            gwdListener = new GWDiscoveryListener();
        }
        // Registrar discovery and discard events go to GWDiscoveryListener on the new manager.
        dMgr.addDiscoveryListener(gwdListener);
    }
    
    /**
     * Replaces _jiniGroups with ALL_GROUPS (null) when any element, trimmed and ignoring case,
     * equals all, and returns the field. {x, " ALL "} becomes null; null stays null.
     */
    public String[] resolveAllJiniGroup() {
    	if (_jiniGroups != null) {
    		for(int i = 0 ; i < _jiniGroups.length; i++) {
    			if (_jiniGroups[i] != null && _jiniGroups[i].trim().equalsIgnoreCase("all")) {
    				_jiniGroups = DiscoveryGroupManagement.ALL_GROUPS;
    				break;
    			}
    		}
    	}
    	return _jiniGroups;
    }
    
    /**
     * Called by stopDiscovery to keep the manager's groups for the next startDiscovery().
     */
    public void setJiniGroups(final String[] jiniGroups) {
        _jiniGroups = jiniGroups;
    }
    
    /**
     * Restarts discovery from the saved state: new discovery objects, then the saved search
     * groups, join groups and, when known, locators. Errors are logged, not thrown.
     */
    public void startDiscovery() {
        try {
            initLookupCacheAndDisvcoveryManger();
            // Reapplies the search groups saved in _searchedJiniGroups.
            lookupDiscovery.setGroups(_searchedJiniGroups);
            ((DiscoveryGroupManagement)dMgr).setGroups(_jiniGroups);
            if (dMgr instanceof DiscoveryLocatorManagement) {
                if (_lookupLocators != null) {
                    ((DiscoveryLocatorManagement)dMgr).setLocators(_lookupLocators);
                }
            }
        } catch (Exception ioe) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, ioe.toString(), ioe);
            }
        }
    }
        
    /**
     * Pauses discovery without terminating it. It saves the manager's groups and locators, sets
     * both to none, and drops the cache reference. The next startDiscovery() replaces these
     * objects.
     */
    public void stopDiscovery() {        
        try {
            // Copies the current groups first, since the call below overwrites them with
            // NO_GROUPS.
            setJiniGroups(((DiscoveryGroupManagement)dMgr).getGroups());
            
            // NO_GROUPS, unlike ALL_GROUPS, means that no group is searched.
            lookupDiscovery.setGroups(DiscoveryGroupManagement.NO_GROUPS);
            ((DiscoveryGroupManagement)dMgr).setGroups(DiscoveryGroupManagement.NO_GROUPS);
            
            if (dMgr instanceof DiscoveryLocatorManagement) {
                // Saves the locators before clearing them, so startDiscovery() can restore them.
                _lookupLocators = ((DiscoveryLocatorManagement)dMgr).getLocators();
                ((DiscoveryLocatorManagement)dMgr).setLocators(new LookupLocator[] {});
            }          
            // The old cache is not terminated here; initLookupCacheAndDisvcoveryManger skips
            // terminating it because the field is null.
            lCache = null;
        } catch (IOException ioe) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, ioe.toString(), ioe);
            }
        }
    }

    /**
     * Lookup cache callback; it passes the post-event item to the overload below, which does the
     * work on the pool.
     */
    public void serviceAdded(final ServiceDiscoveryEvent sdEvent) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(" --- BEGIN- serviceAdded for " +  sdEvent.getPostEventServiceItem() +
                  "  Thread id=" + Thread.currentThread().getId());
        }
        serviceAdded(sdEvent.getPostEventServiceItem());
    }

    /**
     * Queues the handling of a new service under its service ID. The task updates space mode,
     * stores the service in the Repository and applies the zone filter. It then skips already
     * displayed IDs, notifies the tabs, the security repository and the group dialog, and updates
     * the monitor panel. For some service types it starts fault detection. The ID is recorded as
     * displayed last.
     */
    public void serviceAdded(final ServiceItem item) {        
        final Runnable serviceAdditionProcess = new Runnable() {
            public void run() {
                final long startTimeLocal = System.currentTimeMillis();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("---SERVICE ADDED:" + item + "  \nLocal Thread id=" + Thread.currentThread().getId());
                }

                if (item.service instanceof IJSpace){
                	ServiceID spaceID = item.serviceID;
                	IJSpace spaceProxy = ((IJSpace)item.service);
                	
                	// A mode of 4 means the space was kept on screen after leaving a lookup
                	// service; see serviceRemoved.
                	short spaceMode = SpaceBrowser.getInstance().getSpaceMode(spaceID);
                	// 4 marks a space that was unregistered from LUS but is still available
                	if (spaceMode == 4) {  
                	    SpaceMode curSpaceModeVal = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);
                	    if (LOGGER.isLoggable(Level.FINE)) {
                	        LOGGER.fine("Space " + spaceProxy + " was removed from LUS and now added, updating..., curSpaceModeVal=" + curSpaceModeVal); 
                	    }
                	    // When the primary/backup listener has no mode for the space, the space is
                	    // fetched and registered for clustered lookups, so a current mode can be
                	    // read.
                	    if (curSpaceModeVal == null) {
        					    try {
        					    	IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)(spaceProxy.getContainer());
        							ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
        							if (containerConfig.isJiniLusEnabled() && Repository.addSpaceConfigToMap(Repository.addSpaceAdminObjectToMap(spaceProxy)).isClustered()) {
        							    PrimaryBackupIndicationListener.getInstance().addSpace((IJSpace)spaceProxy, spaceID);
        							    curSpaceModeVal = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);
        							}
        						} catch (Exception e) {
        						    if (LOGGER.isLoggable(Level.WARNING)) {
        						        LOGGER.log(Level.WARNING, e.toString(), e);
        						    }
        						    UIHelper.showError(e, "Getting Space Configuration");
        						}
                	    }
                	    // The new mode is applied after 5000 ms on spaceModeTimer, not right away.
                	    final short newSpaceMode = JSpaceUIUtils.getSpaceModeValue(curSpaceModeVal);
                	    final short fNewSpaceMode = newSpaceMode;
                        TimerTask setSpaceModeTimerTask = new TimerTask()  {
                            @Override
                            public void run() {
                                if (LOGGER.isLoggable(Level.WARNING)) {
                                    LOGGER.warning("The existing < " + spaceProxy + " > space was registered again to LUS and will have indication of available space.");
                                }
                                SpaceBrowser.getInstance().setSpaceMode(spaceID, fNewSpaceMode);
                            }
                        };
                        spaceModeTimer.schedule(setSpaceModeTimerTask, SET_SPACE_MODE_DELAY);
                    }
                }
                
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("---SERVICE ADDED before add to Registry:" + item.serviceID +
                            "  \nLocal Thread id=" + Thread.currentThread().getId());
                }
                
                //First add it to the Repository
                Repository.getInstance().addService(item);
                // The service is already in the Repository at this point, even when the zone check
                // below hides it.
                final Set<String> zones = Repository.getInstance().getServiceZones(item.serviceID); 
                
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("---SERVICE ADDED before zones:" + item.serviceID +
                            "  \nLocal Thread id=" + Thread.currentThread().getId());
                }
                
                // A service filtered out here is not recorded as displayed, so a later add event
                // for it is checked again.
                if (!isDisplayZone(zones)) {
                    //Don't display services which zones are excluded from display. 
                    return;
                }
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("---SERVICE ADDED after zones:" + item.serviceID +
                            "  \nLocal Thread id=" + Thread.currentThread().getId() +
                            ", do displayed services contain that:" + _displayedServices.contains(item.serviceID));
                }
                
                //Skip services that are already displayed.
                if (_displayedServices.contains(item.serviceID)) {
                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.finer("---SERVICE ADDED after zones:" + item.serviceID +
                                ", return! ");
                    }
                    // A duplicate add event for a visible service stops here, before any listener
                    // is notified again.
                    return;
                }
                
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("---SERVICE ADDED before calling to serviceNotifyhelper():" + item.serviceID +
                            "  \nLocal Thread id=" + Thread.currentThread().getId());
                }
                
                // Each tab's public serviceAdded(ServiceItem) method is called through reflection.
                serviceNotifyHelper("serviceAdded", item);
                
                // Passes the new service to the security repository.
                SecurityServicesRepository.getInstance().handleAddedSecuredService(item);
              //Update GroupManagement ServiceRegistrars if needed
                if (item.service instanceof ServiceRegistrar) {
                    // Only non-null while the modal group dialog is open; the registrar's groups
                    // are then added to its list.
                    if (_groupSelector != null) {
                        final ServiceRegistrar serviceRegistrar = (ServiceRegistrar)item.service;
                        try {
                            _groupSelector.addLookupGroups(serviceRegistrar.getGroups());
                        }
                        catch (RemoteException re) {
                            if (LOGGER.isLoggable(Level.SEVERE)) {
                                LOGGER.log(Level.SEVERE, re.toString(), re);
                            }
                        }
                    }
                }

                // GSA, GSM, GSC, ESM and registrar items go to the monitor panel.
                if (item.service instanceof GSA || item.service instanceof GSM 
                		|| item.service instanceof GSC || item.service instanceof ESM ||
                		item.service instanceof ServiceRegistrar) {
                    gscMonitorPanel.addService(item);
                }
                // Cybernode, GSM, GSA and ESM items get a fault detection handler built from their
                // admin's service element. The handler reports to serviceFailure, is stored in
                // fdhTable and then starts monitoring through the current cache.
                if (item.service instanceof Cybernode 
                		|| item.service instanceof GSM 
                		|| item.service instanceof GSA || item.service instanceof ESM) {
                    FaultDetectionHandler fdh;
                    try {
                        ServiceBeanAdmin serviceBeanAdmin =
                            (ServiceBeanAdmin)((Administrable)item.service).getAdmin();
                        fdh = FaultDetectionHandlerFactory.getFaultDetectionHandler(serviceBeanAdmin.getServiceElement(), null);
                        fdh.register(MainUI.this);
                        // The item goes into the table before monitoring starts, so a failure
                        // reported right away still finds its entry.
                        fdhTable.put(item, fdh);
                        fdh.monitor(item.service, item.serviceID, lCache);
                    } catch (ConnectException ce) {
                        if (LOGGER.isLoggable(Level.SEVERE)) {
                            LOGGER.log(Level.SEVERE, ce.toString(), ce);
                        }
                    } catch (Exception e) {
                        UIHelper.showError(e, "Getting FaultDetectionHandler for GSC");
                    }
                } else if (!(item.service instanceof IJSpace) && !(item.service instanceof IJSpaceContainer) && !(item.service instanceof ServiceRegistrar)) {
                    // Any other service that is not a space, container or registrar makes the
                    // monitor panel update with a null ID.
                    gscMonitorPanel.update((ServiceID)null);
                }                
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("---BEFORE ADD to displayedServices:" + item.serviceID);
                }
                // Marking the ID as displayed only after all notifications lets an add that failed
                // part way be retried by a later event.
                _displayedServices.add(item.serviceID);
                final long endTime = System.currentTimeMillis();
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer(" --- Processing of adding service " + item.service +
                                    " took " + (endTime - startTimeLocal) + " msec.");
                }
                
            }            
        };
        
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("--- BEFORE SUBMIT TO THREAD POOL, SERVICE ADDED, service id=" + item.serviceID);
        }
        // Submitted with the service ID as key, the same key used by serviceRemoved,
        // serviceChanged and serviceFailure.
        orderedThreadPool.submit(item.serviceID, serviceAdditionProcess);
    }

    /**
     * Fault detection callback; it marks the call as coming from a handler, so the service is
     * removed from the views.
     */
    public synchronized void serviceFailure(final Object proxy, final ServiceID serviceID) {
        serviceFailure(proxy, serviceID, true);
    }
    
    /**
     * Drops the fdhTable entry whose item has this service ID. It does nothing if there is none.
     * Only when fromFDH is true does it queue removal from the monitor panel, the tabs and the
     * Repository. serviceRemoved passes false, since it performs that removal itself.
     */
    public synchronized void serviceFailure(final Object proxy, 
    										final ServiceID serviceID,
    										boolean fromFDH) {
        ServiceItem remove = null;
        Set keys = fdhTable.keySet();
        Iterator it = keys.iterator();

        while (it.hasNext()) {
        	ServiceItem item = (ServiceItem)it.next();

        	if (item.serviceID.equals(serviceID)) {
        		remove = item;
        		break;
        	}
        }

        if (remove != null)
        	fdhTable.remove(remove);
        else  {
        	return;
        }
        // The removal runs on the pool under the service ID, outside this synchronized method.
        if (fromFDH) {
            final ServiceItem finalRemove = remove;            
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("--- serviceFailure, BEFORE SUBMIT TO THREAD POOL,  service id=" + serviceID + " , proxy=" + proxy);
            }
            orderedThreadPool.submit(finalRemove.serviceID, new Runnable() {
                public void run() {
                    gscMonitorPanel.remove(finalRemove);
                    serviceNotifyHelper("serviceRemoved", finalRemove);
                    Repository.getInstance().removeService(finalRemove);
                }
            });
        }
    }
    
    /**
     * Lookup cache callback; it removes the pre-event item from the Repository but keeps the ping
     * check for spaces.
     */
    public void serviceRemoved(final ServiceDiscoveryEvent sdEvent) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(" --- BEGIN- service Removed for " +  sdEvent.getPreEventServiceItem() +
                  "  Thread id=" + Thread.currentThread().getId());
        }
        serviceRemoved(sdEvent.getPreEventServiceItem(), true, false);
    }

    /**
     * Queues removal of a service. Unless removal is allowed globally, during refresh, or by
     * isAllowToRemoveSpaceLocal, a space is pinged first. A space that still answers is marked
     * with mode 4 and kept, and serviceAdded restores its mode when it registers again. Anything
     * else leaves the displayed set, the views and the fault table, and leaves the Repository when
     * isRemoveFromRepository is true.
     */
    public void serviceRemoved(final ServiceItem item, final boolean isRemoveFromRepository,
    						   final boolean isAllowToRemoveSpaceLocal) {
    	
        final Runnable removingProcess = new Runnable() {
            public void run() {
                final long startTimeLocal = System.currentTimeMillis();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("---SERVICE REMOVED:" + item + "  \nLocal Thread id=" + Thread.currentThread().getId());
                    LOGGER.fine("---_isAllowSpaceRemoving:" + _isAllowSpaceRemoving);
                }

    			Object service = item.service;

                // Both flags false is the normal case outside a refresh; then only IJSpace
                // services get the ping check.
                if (!_isAllowSpaceRemoving && !isAllowToRemoveSpaceLocal) {
                    if (service instanceof IJSpace) {
                        boolean isPingFailed = false;
                        final IJSpace space = (IJSpace)service;
                        if (LOGGER.isLoggable(Level.WARNING)) {
                            LOGGER.warning("LUS attempts to unregister the < " + item + " > Space service. \n\n Checking space availability using space.ping() before removing from GUI.");
                        }
                        try {
                            space.ping();
                        }
                        catch (Exception e) {
                            isPingFailed = true;
                            if (LOGGER.isLoggable(Level.FINE)) {
                                LOGGER.log(Level.FINE, new StringBuilder().append("< ").append(item).append(" > space service was unregistered from LUS and will be removed").
                                append(" since it is also not available via space ping().").toString(), e);
                            }
                        }
                        if (isPingFailed) {
                            if (LOGGER.isLoggable(Level.WARNING)) {
                                LOGGER.warning(new StringBuilder().append("< ").append(space).append(
                                " > space was unregistered from LUS and will be removed").append(
                                " since it is NOT available via space ping(),   service item=").append(item).toString());
                            }
                        }
                        else {
                            // Mode 4 marks a space that left the lookup service but still answers;
                            // returning here keeps it displayed.
                            SpaceBrowser.getInstance().setSpaceMode(item.serviceID, (short) 4);
                            if (LOGGER.isLoggable(Level.WARNING)) {
                                LOGGER.warning(new StringBuilder().append("< ").append(space).append(
                                    " > space was unregistered from LUS but still will not be removed").append(
                                    " since it is available via space ping().").toString());
                            }
                            return;
                        }
                        
                    }
                }
                
                
                // Removing the ID lets a later serviceAdded display the service again.
                _displayedServices.remove(item.serviceID);
        		
                // Spaces and space containers are not shown in the monitor panel, so they are not
                // removed from it.
                if (!(item.service instanceof IJSpace) && !(item.service instanceof IJSpaceContainer)) {
            		gscMonitorPanel.remove(item);
                }
                serviceNotifyHelper("serviceRemoved", item);

                // Passing false only drops the fault detection entry, since the views were already
                // updated above.
                serviceFailure(item.service, item.serviceID, false);
                // The false case lets callers hide a service while keeping its Repository data.
                if (isRemoveFromRepository) {
                    Repository.getInstance().removeService(item);
                }
                final long endTime = System.currentTimeMillis();
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer(" --- Processing of removing service " + item.service +
                                    " took " + (endTime - startTimeLocal) + " msec.");
                }
            }
        };
        	
		if (LOGGER.isLoggable(Level.FINE)) {
		    LOGGER.fine("--- BEFORE SUBMIT TO THREAD POOL, SERVICE REMOVED, service id=" + item.serviceID);
		}
        // Same key as serviceAdded, so the add and remove tasks of one service share a key in the
        // pool.
        orderedThreadPool.submit(item.serviceID, removingProcess);
    }
    
    /**
     * Queues a change under the service ID: Cybernode items update the monitor panel, and every
     * item is forwarded to the tabs as serviceChanged.
     */
    public void serviceChanged(final ServiceDiscoveryEvent sdEvent) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.log(Level.FINER, "-- BEGIN serviceChanged()" + sdEvent.getPostEventServiceItem());
        }
        final Runnable serviceChangingProcess = new Runnable() {
        	public void run() {
            	ServiceItem item = sdEvent.getPostEventServiceItem();
            	if (LOGGER.isLoggable(Level.FINEST)) {
            	    LOGGER.finest("---SERVICE CHANGED:" + item);
            	}
            	
            	if (item.service instanceof Cybernode) {
            		gscMonitorPanel.change(item);
            	}

            	serviceNotifyHelper("serviceChanged", item);    		
        	}
        };
        orderedThreadPool.submit(sdEvent.getPostEventServiceItem().serviceID, serviceChangingProcess);
    }

    /**
     * For each tab component, looks up a public method with this name and a single ServiceItem
     * parameter, then calls it. A component without the method, or one whose method throws, is
     * logged at WARNING, and the other components are still notified.
     */
    void serviceNotifyHelper(final String methodName, 
				    		final ServiceItem item) {

	   for (int i = 0; i < serviceListeners.length; i++) {                
	        try { 
	        	Method method = serviceListeners[i].getClass().getMethod(methodName, 
	        	        new Class[] {ServiceItem.class});
	        	method.invoke(serviceListeners[i], new Object[]{item});
	        } catch (Exception e) {
		        if (LOGGER.isLoggable(Level.WARNING)) {
		            LOGGER.log(Level.WARNING, e.toString(), e);
		        }
	        }
	    }   	       
    }
    /**
     * Periodically checks a lookup service and discards it
     * on a failed getAdmin() call.
     */
    class LookupServiceUpdateTask extends TimerTask {
    	ServiceRegistrar registrar;
    	
    	LookupServiceUpdateTask(ServiceRegistrar registrar) {
    		this.registrar = registrar;
    	}

      /**
       * Each tick calls getAdmin on the registrar. A RemoteException makes the discovery manager
       * discard the registrar and cancels this task; a discard failure is ignored.
       */
      public void run() {
    	  try {
    		  ((Administrable) registrar).getAdmin();
    	  } catch (RemoteException e) {
    		  try   {
    			  dMgr.discard(registrar);
    		  } catch(Throwable t) {}  
    		  this.cancel();
    	  }
      }
    }
    
    /**
     * Reads com.mileren.start systemProperties as name/value pairs and sets them as system
     * properties, also copying them into configuredSysProps. {a, 1, b, 2} sets a=1 and b=2. An odd
     * count is logged and nothing is set. On macOS, extra properties from MacUIHelper are set only
     * in the even-count branch.
     */
    private static void setSystemProperties(final Configuration config) 
	throws ConfigurationException {
		Properties sysProps = System.getProperties();
			
		String systemProperties[] = 
			(String[])config.getEntry("com.mileren.start",
									  "systemProperties", String[].class, 
									  new String[0]);
		
		// An empty array skips everything, including the macOS properties.
		if (systemProperties.length > 0) {
			if (systemProperties.length%2 != 0) {
			    if (LOGGER.isLoggable(Level.INFO)) {
			        LOGGER.log(Level.INFO, "systemProperties elements has odd length : " + systemProperties.length);
			    }
			} else {
				StringBuilder buff = new StringBuilder();
			    for (int i = 0; i < systemProperties.length; i+=2) {
                    String name = systemProperties[i];
                    String value = systemProperties[i+1];
                    sysProps.setProperty(name, value);
                    configuredSysProps.setProperty(name, value);
                    buff.append("\n");
                    buff.append("    " + name + "=" + value);
                }
			    
                if (MacUIHelper.isMacOS()) {
                    Properties macProps = MacUIHelper.getSystemProperties("MileRen Management Center");
                    Enumeration en = macProps.keys();
                    while(en.hasMoreElements()) {
                        String name = (String) en.nextElement();
                        String value = macProps.getProperty(name);
                        sysProps.setProperty(name, value);
                        buff.append("\n");
                        buff.append("    " + name + "=" + value);
                    }
                }			    
			    if (LOGGER.isLoggable(Level.INFO)) {
			        LOGGER.log(Level.INFO, "Added System Properties {" + buff.toString() + "\n}");
			    }
			}
		}
	}

	/**
	 * Handles registrar discovery and discard on AdminUIThreadPool threads instead of the
	 * discovery manager's event thread.
	 */
	class GWDiscoveryListener implements DiscoveryListener {

        /**
         * For each registrar found: a FINER log of its groups, a LookupServiceUpdateTask polling
         * every lookupCheckInterval, first run one interval from now, and registration in the
         * Repository. An exception for one registrar is logged, and the loop goes on with the
         * next.
         */
        public void discovered(final DiscoveryEvent dEvent) {
        	final long startTimeLocal = System.currentTimeMillis();
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.log(Level.FINER, "-- BEGIN discovered() GWDiscoveryListener class");
            }
        	final Runnable discoveryProcess = new Runnable() {
				public void run() {
		            ServiceRegistrar[] reggies = dEvent.getRegistrars();
		            Map groupMap = dEvent.getGroups();
		            for (int i = 0; i < reggies.length; i++) {
		                try {
		                    if (LOGGER.isLoggable(Level.FINER)) {
			                    String[] groups = (String[])groupMap.get(reggies[i]);
	
			                    StringBuilder buff = new StringBuilder();
			                    for (int j = 0; j < groups.length; j++) {
			                        if (j > 0) {
			                            buff.append(", ");
			                        }
			                        buff.append(groups[j]);
			                    }
	                            LOGGER.log(Level.FINER, new StringBuilder().append("Reggie discovered : ").append(reggies[i].getLocator().getHost()).append(", ").
	                            		append("Groups [").append(buff.toString()).append("]").toString());
		                    }
				            // Put the new registrar on a LeaseUpdate Task
		                    long now = System.currentTimeMillis();
		                    
		                    // At the default 5000 ms interval, a registrar found at time t is
		                    // first checked at t+5 s, then every 5 s until a check fails.
		                    taskTimer.scheduleAtFixedRate(new LookupServiceUpdateTask(reggies[i]), 
		    			      new Date(now + lookupCheckInterval),
		    			      lookupCheckInterval);
			                
			                Repository.getInstance().addLookup(reggies[i]);
		                } catch (Exception e) {
			                if (LOGGER.isLoggable(Level.WARNING)) {
			                    LOGGER.log(Level.WARNING, e.toString(), e);
			                }
		                }
		            }
		        	final long endTime = System.currentTimeMillis();
				    if (LOGGER.isLoggable(Level.FINER)) {
				        LOGGER.finer(" --- Processing of discovering for event in GWDiscoveryListener class " +  dEvent +
				                        " took " + (endTime - startTimeLocal) + " msec.");
				    }
				}
			};
			// The work is queued so the discovery thread returns at once.
			AdminUIThreadPool.getThreadPool().execute(discoveryProcess);
		}

        /**
         * Runs three independent clean-ups in parallel. The discarded registrars leave the
         * Repository, and provision monitors that fail ping are removed. GSC and GSA items that
         * fail ping are removed from the Repository where relevant, the tabs and the monitor
         * panel.
         */
        public void discarded(DiscoveryEvent dEvent) {
        	final Runnable discardRegistryAndGSMProcess = new Runnable() {
				public void run() {	                
		            if (LOGGER.isLoggable(Level.FINE)) {
		                LOGGER.fine("---Services dicarded");
		            }
		            Repository repository = Repository.getInstance();
		            
                    ServiceRegistrar[] reggies = dEvent.getRegistrars();
                    for (int i = 0; i < reggies.length; i++) {
                    	if (LOGGER.isLoggable(Level.FINE)) {
                    	    LOGGER.log(Level.FINE, "---Reggie discarded:" + reggies[i].getServiceID());
                    	}
                        repository.removeLookup(reggies[i]);
                    }
	                
		            // Every provision monitor is pinged, not only those tied to the discarded
		            // registrars; a RemoteException removes it.
		            Repository.ProvisionMonitorHolder[] pmh = repository.getProvisionMonitorHolders();
	                for (int i = 0; i < pmh.length; i++) {
	                    try {
                            pmh[i].getProvisionMonitor().ping();
                        } catch (RemoteException e) {
                            ServiceItem servItem = pmh[i].getServiceItem();	                            
                            if (LOGGER.isLoggable(Level.FINE)){
                            	LOGGER.log(Level.FINE, "---GSM discarded:" + servItem);
                            }
                            repository.removeProvisionMonitor(servItem);	                            
                            serviceNotifyHelper("serviceRemoved", servItem);
	                        gscMonitorPanel.remove(servItem);
                        }
	                }
				}
			};
			
			final Runnable discardGSCProcess = new Runnable() {
				public void run() {
					// Every GSC item is cast to Cybernode for the ping, so the list must hold only
					// such services.
					List<ServiceItem> gscItemsList = gscMonitorPanel.getGSCItemsList();				
					for (ServiceItem gscServiceItem : gscItemsList) {
						try{
							((Cybernode)gscServiceItem.service).ping();				
						}catch(RemoteException re){
							if (LOGGER.isLoggable(Level.FINE)) {
							    LOGGER.log(Level.FINE, "---GSC discarded:" + gscServiceItem);
							}
							serviceNotifyHelper("serviceRemoved", gscServiceItem);
							gscMonitorPanel.remove(gscServiceItem);
						}
					}
				}
			};
			
			final Runnable discardGSAProcess = new Runnable() {
				public void run() {
		            Collection<ServiceItem> gsaServiceItemsCollection = Repository.getInstance().getGSAServices();
		            // Iterates a copy, so removals made inside the loop do not change the list
		            // being walked.
		            final List<ServiceItem> gsaList = new ArrayList<ServiceItem>(gsaServiceItemsCollection);
		            for (ServiceItem gsaServiceItem : gsaList) {
		            	GSA gsaService = (GSA)gsaServiceItem.service;
		            	try{
		            		gsaService.ping();
		            	} catch (RemoteException re) {
			                if (LOGGER.isLoggable(Level.FINE)) {
			                    LOGGER.log(Level.FINE, "---GSA discarded:" + gsaServiceItem);
			                }
			                Repository.getInstance().removeGSA(gsaServiceItem);
			                serviceNotifyHelper("serviceRemoved", gsaServiceItem);
		                    gscMonitorPanel.remove(gsaServiceItem);
		            	}
		            }					            
				}
			};
			
			// The three tasks run on pool threads with no ordering between them.
			AdminUIThreadPool.getThreadPool().execute(discardRegistryAndGSMProcess);
			AdminUIThreadPool.getThreadPool().execute(discardGSCProcess);
			AdminUIThreadPool.getThreadPool().execute(discardGSAProcess);
        }
    }
    
    /**
     * Switches to the space browser tab and selects the space by host, container and space name,
     * with a wait cursor during the call.
     */
    public void selectSpaceNode(final String hostName, final String containerName, final String spaceName) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            topTabWindow.setSelectedTab(TAB_INDEX_SPACE_BROWSER);
            SpaceBrowser.getInstance().selectSpaceNode(hostName, containerName, spaceName);
        }
        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Same as the name-based overload but selects the space's operation node by service ID.
     */
    public void selectSpaceNode(final ServiceID spaceID) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            topTabWindow.setSelectedTab(TAB_INDEX_SPACE_BROWSER);
            SpaceBrowser.getInstance().selectSpaceOperationNode(spaceID, null);
        }
        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    
    }
    /**
     * Configure RMI Distributed Garbage Collector properties.
     */
    private static void prepareRmiGC() {        
        try {
            // 36000000 ms is 10 hours. Each RMI garbage collection interval is set only when not
            // already given on the command line, and a SecurityException is logged, not thrown.
            if (System.getProperty("sun.rmi.dgc.client.gcInterval") == null) {
                System.setProperty("sun.rmi.dgc.client.gcInterval", "36000000");
            }
            if (System.getProperty("sun.rmi.dgc.server.gcInterval") == null) {
                System.setProperty("sun.rmi.dgc.server.gcInterval", "36000000");
            }
        } catch (Exception secExc) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, "Failed to set sun.rmi.dgc.xxx system properties. \n", secExc);
            }
        }
    }

    /**
     * Startup objects shared between main and the Runnable it queues on the event thread.
     */
    private static MainUI mainUI;
    private static JFrame hiddenFrame;
    private static LogoWindow logoWindow;
    /**
     * Set in main and read by initLookupCacheAndDisvcoveryManger, so discovery can only start
     * after main has loaded the configuration.
     */
    private static Configuration _config;

    /**
     * Starts the console. It sets up logging and LOGGER, strips and applies the login arguments,
     * sets the look and feel and shows the logo window. It then loads the configuration and builds
     * the frame on the event thread, under a JAAS subject when one is configured. Discovery starts
     * before the frame is shown, and any failure prints the error, shows it and exits with status
     * 1.
     */
    public static void main(String[] args) {
        try {
        	GSLogConfigLoader.getLoader("ui");
            LOGGER = Logger.getLogger("com.mileren.admin.ui");
            
            // The login options are removed here, so SystemConfig below never sees them.
            args = handleSecurityParamaters(args);
            
            // Set before any Swing component is created, so every window uses it.
            setLookAndFeel();
            
            // The hidden frame exists only to own the logo window and give it an icon; it is
            // disposed once the main frame is showing.
            logoImage = UIHelper.getImageIcon("com/mileren/admin/ui/images/jspacesIcon.gif").getImage();
            hiddenFrame = new JFrame();
            hiddenFrame.setIconImage(logoImage);
            logoWindow = new LogoWindow(hiddenFrame);
            final LogoWindow.LoadingProgressBar progressBar = logoWindow.getProgressBar();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension logoSize = logoWindow.getPreferredSize();
            logoWindow.setLocation(screenSize.width / 2 - logoSize.width / 2,
                screenSize.height / 2 - logoSize.height / 2);
            logoWindow.setVisible(true);
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info(new StringBuilder().append("\n==================================================\n").
                    append("MileRen Management Center\n").
                    append("Log created by <").append(System.getProperty("user.name")).append("> on ").append(new Date().toString()).append("\n").
                    append("==================================================").toString());
            }
            // Applied before any RMI activity starts, so the intervals take effect.
            prepareRmiGC();
            System.setProperty("com.gs.transport_protocol.lrmi.request_timeout", "5s");
            // set the default tooltip dismiss delay to 7 seconds
            ToolTipManager.sharedInstance().setDismissDelay(7000);

            // The remaining arguments give the configuration, which also feeds
            // setSystemProperties.
            SystemConfig sysConfig = SystemConfig.getInstance(args);
            _config = sysConfig.getConfiguration();
            setSystemProperties(_config);

            // Installs security before the frame is built. With no java.security.policy property,
            // a bundled ui.policy is loaded through SecurityPolicyLoader. Otherwise the given
            // policy applies and an RMISecurityManager is installed.
            PrivilegedExceptionAction createViewer = new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    String securityPolicy = System.getProperty("java.security.policy");

                    if (securityPolicy == null) {
                        SecurityPolicyLoader.load(MainUI.class, "ui.policy");
                    } else {
                        System.setSecurityManager(new RMISecurityManager());
                    }

                    return new MainUI(_config, progressBar);
                }
            };


            // Frame construction, discovery start and showFrame all run on the event dispatch
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {                
                        try {
                            // When the configuration defines a loginContext, the login runs and
                            // the frame is created as that subject; NoSuchEntryException means no
                            // entry, and the frame is created directly.
                            LoginContext loginContext = (LoginContext) Config.getNonNullEntry(_config,  "com.mileren.admin.ui", "loginContext", LoginContext.class);
                            loginContext.login();
                            mainUI = (MainUI) Subject.doAsPrivileged(loginContext.getSubject(), createViewer, null);
                        } catch (NoSuchEntryException e) {
                            mainUI = (MainUI) createViewer.run();
                        }
                        
                        // Discovery starts before the frame is visible, so early service events
                        // may arrive while it is still hidden.
                        mainUI.startDiscovery(_config);
                        logoWindow.setVisible(false);
                        
                        mainUI.showFrame();
                        //dispose the hiddenFrame, since it was used to show logo window;
                        hiddenFrame.dispose();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.showError(e);
                        System.exit(1);
                    } 
                } // run
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        	UIHelper.showError(e);
	    	System.exit(1);
        } 

    }
    
    /**
     * Removes -user, -password, -user-details-provider and -user-details-properties, together with
     * each following value, from the arguments. It saves them in static fields and logs in when
     * credentials are complete. For -user u -password p -x it returns [-x] and logs in with
     * DefaultCredentialsProvider. Options given without a value at the end are dropped without
     * setting anything.
     */
    private static String[] handleSecurityParamaters(final String[] args) {
        String userName = null;
        String password = null;
        String userDetailsProviderClass = null;
        String userProperties = null;
        
        List<String> argsList = new ArrayList<String>(args.length);
        for (String arg : args) {
            argsList.add(arg);
        }
        
        int argsListSize = argsList.size();

        // Removal works on a copy, so the indexes of argsList stay valid while the loop runs.
        final List<String> clonedArgsList = new ArrayList<String>(argsList);
        for (int index = 0; index < argsListSize; index++) {
            String foundParamName = null;
            String foundParamValue = null;
            if (argsList.get(index).equals("-user")) {
                //user name
                foundParamName = "-user";
                if (index < argsList.size() - 1) {
                    userName = argsList.get(index + 1);
                    foundParamValue = userName;
                }
            }
            else if (argsList.get(index).equals("-password")) {
                foundParamName = "-password";
                if (index < argsList.size() - 1) {
                    password = argsList.get(index + 1);
                    foundParamValue = password;
                }
            }
            else if (argsList.get(index).equals("-user-details-provider")) {
                foundParamName = "-user-details-provider";
                if (index < argsList.size() - 1) {
                    userDetailsProviderClass = argsList.get(index + 1);
                    foundParamValue = userDetailsProviderClass;
                }
            }
            else if (argsList.get(index).equals("-user-details-properties")) {
                foundParamName = "-user-details-properties";
                if (index < argsList.size() - 1) {
                    userProperties = argsList.get(index + 1);
                    foundParamValue = userProperties;
                }
            }
            // List.remove(Object) takes out the first equal element, which is normally the flag or
            // value just matched.
            if (foundParamName != null) {
                clonedArgsList.remove(foundParamName);
            }
            if (foundParamValue != null) {
                clonedArgsList.remove(foundParamValue);
            }
        }
        
        
        // User and password cannot be mixed with a provider class; invalid combinations print a
        // message and exit with status 0.
        if ((userName != null || password != null) &&
            (userDetailsProviderClass != null || userProperties != null)) {
            System.out.println("\nThe following parameters cannot be handled together: [user], [password], [user-details-provider], [user-details-properties]. Please pass only either [user] and [password] or only [user-details-provider] and optional [user-details-properties]");
            System.exit(0);
        }
        
        if (userName != null && password == null) {
            System.out.println("\nPlease provide password [password]");
            System.exit(0);
        }
        if (userName == null && password != null) {
            System.out.println("\nPlease provide user name [user]");
            System.exit(0);
        }
        if (userDetailsProviderClass == null && userProperties != null) {
            System.out.println("\nPlease provide user details provider class [user-details-provider]");
            System.exit(0);
        }
        //Save the params
        _userName = userName;
        _userPassword = password;
        // Without -user-details-properties an empty Properties object is stored.
        _userLoginProperties = userProperties == null ?  new Properties() : GS.parsePropertiesParam(userProperties); 
        _userDetailsProviderClass = userDetailsProviderClass;
        try {
            CredentialsProvider credentialsProvider = null;
            // User and password together take precedence. Otherwise a provider class, with the
            // parsed properties, builds the credentials.
            if (userName != null && password != null) {
                credentialsProvider = new DefaultCredentialsProvider(userName, password);
            }
            else {
                if (userDetailsProviderClass != null) {
                    credentialsProvider = CredentialsProviderHelper.fromClassName(userDetailsProviderClass, _userLoginProperties);
                }
            }
            // A failed login is only logged; startup goes on without a logged-in user.
            if (credentialsProvider != null) {
                SecurityServicesRepository.getInstance().login(credentialsProvider);
            }
        } catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
            }
        }
        // Returns the remaining arguments in their original order.
        String[] newArgsArray = new String[clonedArgsList.size()];
        return clonedArgsList.toArray(newArgsArray);      
        
    }

    /**
     * Returns the user name saved by handleSecurityParamaters, or null when none was passed.
     */
    public static String getUsername() {
        return _userName;
    }

    public static String getPassword() {
        return _userPassword;
    }
    
    public static String getUserDetailsProviderClass() {
        return _userDetailsProviderClass;
    }
    
    public static Properties getUserLoginProperties() {
        return _userLoginProperties;
    }

	/**
	 * Uses the look and feel class named by com.gs.ui.laf.classname and falls back to Plastic3D
	 * when that fails or is unset. It then sets selection colours, a 3-pixel split divider and
	 * 12-point fonts for tables and text fields.
	 */
	@SuppressWarnings("deprecation")
    public static void setLookAndFeel() throws UnsupportedLookAndFeelException {
		String lookAndFeelClassName = System.getProperty("com.gs.ui.laf.classname");
		if (lookAndFeelClassName != null) {
		    try {
		        UIManager.setLookAndFeel(lookAndFeelClassName);
		    } catch(Throwable e) {
		        if (LOGGER.isLoggable(Level.FINE)) {
		            LOGGER.log(Level.FINE, e.toString(), e);
		        }
		        
		        LOGGER.log(Level.INFO, "Because an error with setting \"" + lookAndFeelClassName + "\" Look&Feel the \"" +
		                Plastic3DLookAndFeel.class.getName() + "\" Look&Feel class will be used.");
		        UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		    }
		}
		else 
		    UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		
		UIManager.put("Table.selectionBackground", JSpaceUIUtils.SELECTION_BACKGROUND_COLOR);
		UIManager.put("List.selectionBackground", JSpaceUIUtils.SELECTION_BACKGROUND_COLOR);
	    UIManager.put("SplitPane.dividerSize", new Integer(3));
	    
	    UIManager.put("Table.font", UIHelper.createTableFont(12));
	    UIManager.put("TextField.font", UIHelper.createTextEditor(12));
	    UIManager.put("TextArea.font", UIHelper.createTextEditor(12));

	    changeTaskPaneDefaults();
	}
	
	/**
	 * Sets task pane colours: the system control colour for containers, a half-shade light gray
	 * for panes and a light blue title gradient start.
	 */
	private static void changeTaskPaneDefaults() {
	    UIManager.put("TaskPaneContainer.background", SystemColor.control);
        UIManager.put("TaskPane.background", Colors.LightGray.color(0.5f));
        UIManager.put("TaskPane.titleBackgroundGradientStart", new Color(164, 192, 221));
	}
	
	/**
	 * Keys of the saved window geometry, written by terminate and read by showFrame.
	 */
	private static final String FRAME_PROP_WIDTH = "ui.width";
    private static final String FRAME_PROP_HEIGHT = "ui.height";
    private static final String FRAME_PROP_X_POS = "ui.xPos";
    private static final String FRAME_PROP_Y_POS = "ui.yPos";
    private static final String FRAME_PROP_SPLIT_LOCATION = "ui.mainSplitPane";
        	
	/**
	 * Property key for the semicolon-separated host:port list shared by saveLocatorsToProperties
	 * and mergeLocators.
	 */
	private static final String LOCATORS = "LOCATORS";
	
	/**
	 * Key under which terminate stores the platform build number with the saved properties.
	 */
	public static final String BUILD_NUM = "BUILD_NUM";
	
	/**
	 * Written by setAllowSpaceRemoving on the refresh path and read by removal tasks on pool
	 * threads.
	 */
	private boolean _isAllowSpaceRemoving;
	private JToolBar _securMonitorToolBar;
	private final JButton _securityMonitorButton;
	private final JLabel _loggedUserInfoLabel;
	private ServiceTemplate _template;
	/**
	 * Non-null only while the modal group dialog opened by showGroupManagementDialog is visible.
	 */
	private GroupSelector _groupSelector;
	private ZonesManagementDialog _zonesSelectorDialog;
	private String _helpUrl;
	private static String _userName;
	private static String _userPassword;
	private static String _userDetailsProviderClass;
	private static Properties _userLoginProperties;
    private DockingWindow spaceBrowserDockingWindow;
    private DockingWindow hostsDockingWindow;
	/**
	 * Keeps the frame's menu bar and toolbar in step with the tab on screen. A tab's own menus go
	 * before View, Settings, Security and Help, and its buttons before the shared
	 * refresh-to-license group. The previous tab's additions are removed first.
	 */
	class DockingWindowListenerImpl
	implements DockingWindowListener {
	    /**
	     * The component whose menus and buttons are currently merged; initFrame does nothing when
	     * asked for it again.
	     */
	    private IServiceGridUIComponent currentSelUIComponent;
        /**
         * The menus and buttons added for the current component, kept so the next switch can
         * remove exactly those.
         */
        private JMenu[] curAddedMenus;
        private JButton[] curAddedButtons;

        public void viewFocusChanged(View previouslyFocusedView, View focusedView) { }
        public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) { }
        public void windowClosed(DockingWindow window) { }
        public void windowClosing(DockingWindow window) throws OperationAbortedException { }
        public void windowDocked(DockingWindow window) { }
        public void windowDocking(DockingWindow window) throws OperationAbortedException { }
        public void windowHidden(DockingWindow window) { }
        public void windowMaximized(DockingWindow window) { }
        public void windowMaximizing(DockingWindow window) throws OperationAbortedException { }
        public void windowMinimized(DockingWindow window) { }
        public void windowMinimizing(DockingWindow window) throws OperationAbortedException { }

        /**
         * When a tab leaves a tab window, the frame is merged with whatever tab is now selected
         * there, or cleaned when none is.
         */
        public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
            if (removedFromWindow instanceof TabWindow) {
                final TabWindow tabWindow = (TabWindow)removedFromWindow;
                final DockingWindow docWindow = tabWindow.getSelectedWindow();
                if (docWindow instanceof View) {
                    final View selView = (View)docWindow;
                    final Component selComponent = selView.getComponent();
                    if (selComponent instanceof IServiceGridUIComponent) {
                        final IServiceGridUIComponent gridUIComponent = (IServiceGridUIComponent)selComponent;
                        initFrame(gridUIComponent);
                    }
                }
                else if (docWindow == null) {
                    cleanFrame();
                }
            }
        }
        
        public void windowRestored(DockingWindow window) { }
        public void windowRestoring(DockingWindow window) throws OperationAbortedException { }

        /**
         * Finds the grid component of a window being shown: directly inside a view's panel,
         * through a tab window's selected tab, or through the left or top side of a split window.
         * It then merges that component into the frame.
         */
        public void windowShown(DockingWindow window) {
            IServiceGridUIComponent gridUIComponent = null;
            final Component selComponent = window.getComponent(0);
            if (selComponent instanceof SimplePanel) {
                gridUIComponent = retrieveSGUIComponentFromDockingWindow(window);
                if (gridUIComponent != null) {
                    initFrame(gridUIComponent);
                }
            }
            else if (window instanceof TabWindow) {
                final TabWindow shownTab = (TabWindow)window;
                initFrame(shownTab);
            }
            else if (window instanceof SplitWindow) {
                final SplitWindow splitWindow = (SplitWindow)window;
                final DockingWindow topWindow = splitWindow.getLeftWindow();
                if (topWindow instanceof TabWindow) {
                    final TabWindow shownTab = (TabWindow)topWindow;
                    initFrame(shownTab);
                }
            }
        }
        public void windowUndocked(DockingWindow window) { }
        public void windowUndocking(DockingWindow window) throws OperationAbortedException { }
        
        /**
         * Looks one level inside the window's SimplePanel for an IServiceGridUIComponent and
         * returns null if it is not there.
         */
        public IServiceGridUIComponent retrieveSGUIComponentFromDockingWindow(final DockingWindow window) {
            IServiceGridUIComponent resultComponent = null;
            Component selComponent = window.getComponent(0);
            if (selComponent instanceof SimplePanel) {
                selComponent = ((SimplePanel)selComponent).getComponent(0);
                if (selComponent instanceof IServiceGridUIComponent) {
                    resultComponent = (IServiceGridUIComponent)selComponent;
                }
            } 
            return resultComponent;
        }

        /**
         * Merges the tab window's selected tab; nothing happens when no tab is selected.
         */
        private void initFrame(final TabWindow shownTab) {
            final DockingWindow dockingWindow = shownTab.getSelectedWindow();
            if (dockingWindow != null) {
                final IServiceGridUIComponent gridUIComponent = retrieveSGUIComponentFromDockingWindow(dockingWindow);
                if (gridUIComponent != null) {
                    initFrame(gridUIComponent);
                }
            }
        }

        /**
         * Swaps in the menus and buttons of a newly selected component. The old additions are
         * removed first, and the shared items are re-added after the new ones so they stay at the
         * end. A component returning null menus or buttons leaves that bar unchanged.
         */
        private void initFrame(final IServiceGridUIComponent serviceGridUIComponent) {        
            if (currentSelUIComponent == null || !currentSelUIComponent.equals(serviceGridUIComponent)) {
                final JMenu[] menus = serviceGridUIComponent.getMenus();            
                final JButton[] buttons = serviceGridUIComponent.getToolBarButtons();
                removeLastAddedMenus();
                removeLastAddedButtons();
                curAddedMenus = menus;
                curAddedButtons = buttons;

                // Removing and re-adding View, Settings, Security and Help keeps them after the
                // tab's menus; File and Launch stay in front.
                if (menus != null) {
                    
                    if (helpMenu != null) {
                        menuBar.remove(helpMenu);
                    }
                    if (securityMenu != null) {
                        menuBar.remove(securityMenu);
                    }
                    if (settingsMenu != null) {
                        menuBar.remove(settingsMenu);
                    }
                    if (viewMenu != null) {
                        menuBar.remove(viewMenu);
                    }                
                    for (JMenu addedMenu : menus) {
                        menuBar.add(addedMenu);
                    }
                    if (viewMenu != null) {
                        menuBar.add(viewMenu);
                    }                
                    if (settingsMenu != null) {
                        menuBar.add(settingsMenu);
                    }
                    if (securityMenu != null) {
                        menuBar.add(securityMenu);
                    }
                    if (helpMenu != null) {
                        menuBar.add(helpMenu);
                    }
                    menuBar.invalidate();
                    menuBar.repaint();
                }
                // The six shared tools are moved behind the tab's buttons in their original order,
                // with the license box last.
                if (buttons != null) {
                    toolBar.remove(_licenseIndicationBox);
                    toolBar.remove(helpButton);
                    toolBar.remove(resetWindows);        	
                    toolBar.remove(jiniGroupsFilter);
                    toolBar.remove(zonesFilter);
                    toolBar.remove(refreshViewButton);
                    for (JButton addedButton : buttons) {
                        toolBar.add(addedButton);
                    }
                    toolBar.add(refreshViewButton);
                    toolBar.add(jiniGroupsFilter);
                    toolBar.add(zonesFilter);
                    toolBar.add(resetWindows);
                    toolBar.add(helpButton);
                    toolBar.add(_licenseIndicationBox);
                    toolBar.invalidate();
                    toolBar.repaint();
                }
                currentSelUIComponent = serviceGridUIComponent;
            }
        }

        /**
         * Resets to no selected component. It removes any content pane child other than base and
         * statusContainer, then removes the last added menus and buttons.
         */
        private void cleanFrame() {
            currentSelUIComponent = null;
            int componentsSize = contentPane.getComponentCount();
            final Component[] componentsForRemove = new Component[componentsSize];
            for (int i = 0; i < componentsSize; i++) {
                componentsForRemove[i] = contentPane.getComponent(i);
            }
            for (Component comp : componentsForRemove) {
                if (!(comp.equals(base) || comp.equals(statusContainer))) {
                    contentPane.remove(comp);
                }
            }
            
            // Only when the content pane had children are the last tab's menus and buttons
            // removed.
            if (componentsSize > 0) {
                removeLastAddedMenus();
                removeLastAddedButtons();
            }
        }

        private void removeLastAddedMenus() {
            if (curAddedMenus != null) {
                for (JMenu removedMenu : curAddedMenus) {
                    menuBar.remove(removedMenu);
                }
            }
        }        
        private void removeLastAddedButtons() {
            if (curAddedButtons != null) {
                for (JButton removedButton : curAddedButtons) {
                    toolBar.remove(removedButton);
                }
            }
        }        
	}

	/**
	 * True only between the start of refreshView and the restart of discovery; see serviceRemoved.
	 */
	public void setAllowSpaceRemoving(final boolean allowSpaceRemoving) {
		_isAllowSpaceRemoving = allowSpaceRemoving;		
	}
	/**
	 * Queues refreshView on the event dispatch thread, so callers on any thread can ask for a
	 * refresh.
	 */
	private void refresh() {
	    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshView();
            }
        }
		);		
	}

	/**
	 * Shared by the refresh toolbar button and the View menu item.
	 */
	class RefreshViewAction implements ActionListener {
	    public void actionPerformed(final ActionEvent e) {
            refresh();
	    }
	}

    /**
     * Gives dialogs the current discovery manager; it changes on each refresh and is null before
     * discovery starts.
     */
    public DiscoveryManagement getDiscoveryManager() {
        return dMgr;
    }


    public RecordingDiscoveryListener getRecordingDiscoveryListener() {
        return recordingListener;
    }


    public LookupDiscovery getLookupDiscovery() {
        return lookupDiscovery;
    }

    /**
     * Login listener callback: disables both login items, enables logout and shows the user name
     * with the monitor button.
     */
    public void loginPerformed(final String userName) {
        logoutMenuItem.setEnabled(true);
        loginMenuItem.setEnabled(false);
        customLoginMenuItem.setEnabled(false);
        setLoggedinUserName(userName);
    }

    /**
     * Logout listener callback: the reverse of loginPerformed.
     */
    public void logoutPerformed() {
        logoutMenuItem.setEnabled(false);
        loginMenuItem.setEnabled(true);
        customLoginMenuItem.setEnabled(true);
        clearLoggedinUserName();
    }
    
    /**
     * Shows the license message at the right end of the toolbar. A message with one hyperlink is
     * split into plain text before it, a clickable link label and plain text after it. For Trial
     * <a href=u>buy</a> now this gives Trial, a link reading buy that opens u, and now. If the
     * closing tag is missing, no label is added.
     */
    public class LicenseIndicationBox extends Box {
        
        private Box _labelsBox;
        private final int RIGHT_ALLINMENT = 5;
        private static final String START_HYPERLINK_TAG = "<a";
        private static final String END_HYPERLINK_TAG = "</a>";
        private static final String HREF_ATTRIBUTE = "href=";
        private static final String CLOSE_TAG = ">";
        private static final String BLANK = " ";

        public LicenseIndicationBox() {
            super(javax.swing.BoxLayout.X_AXIS);
            setBorder(null);
            final String licenseMessage = LicenseValidation.handleLicense(LicenseValidation.MANAGEMENT_TOOL_TYPE.UI);
            // A null message leaves the box with no children.
            if (licenseMessage != null) {
                _labelsBox = new Box(javax.swing.BoxLayout.X_AXIS);
                // Tag searches use a lower-case copy, so <A or </A> also match; the text pieces
                // still come from the original message.
                int hyperlinkStartIndex = licenseMessage.toLowerCase().indexOf(START_HYPERLINK_TAG);
                if (hyperlinkStartIndex >= 0) {
                    final int hyperlinkEndIndex = licenseMessage.toLowerCase().indexOf(END_HYPERLINK_TAG);
                    if (hyperlinkEndIndex >= 0) {
                        final String messageBeforeHyperLink = licenseMessage.substring(0, hyperlinkStartIndex);
                        JLabel label1 = new JLabel(messageBeforeHyperLink);
                        defineLabelSize(label1);
                        _labelsBox.add(label1);
                        final String messageAfterHyperLink = licenseMessage.substring(hyperlinkEndIndex + END_HYPERLINK_TAG.length());
                        final int hrefStartIndex = licenseMessage.toLowerCase().indexOf(HREF_ATTRIBUTE);
                        // The link label is built only when href= appears after the first
                        // character; the text before and after the link is added either way.
                        if (hrefStartIndex > 0) {
                            final int closeTagIndex = licenseMessage.toLowerCase().indexOf(CLOSE_TAG, hrefStartIndex);
                            final int blankTagIndex = licenseMessage.toLowerCase().indexOf(BLANK, hrefStartIndex);
                            //Find the end of the URL in the hyperlink
                            final int endUrlIndex = Math.min(closeTagIndex, blankTagIndex);
                            // The URL runs from after href= to the first > or space that follows,
                            // whichever comes first.
                            final String url = licenseMessage.substring(hrefStartIndex + HREF_ATTRIBUTE.length(), endUrlIndex);
                            // The link text is whatever lies between the > that ends the opening
                            // tag and </a>.
                            final String msg = licenseMessage.substring(closeTagIndex + CLOSE_TAG.length(), hyperlinkEndIndex);
                            final LinkLabel linkLabel = new LinkLabel(msg, url);
                            defineLabelSize(linkLabel);
                            _labelsBox.add(linkLabel);
                        }
                        JLabel label2 = new JLabel(messageAfterHyperLink);
                        defineLabelSize(label2);
                        _labelsBox.add(label2);
                    }
                }                    
                else {
                    final JLabel label = new JLabel(licenseMessage);
                    defineLabelSize(label);
                    _labelsBox.add(label);
                }       
                add(Box.createHorizontalGlue());
                add(_labelsBox);
                add(Box.createHorizontalStrut(RIGHT_ALLINMENT));
            }
        }
        
        /**
         * Fixes the label's preferred and maximum size to the width and height of its text. For a
         * LinkLabel the plain message is measured instead of its HTML text, which would give the
         * wrong width.
         */
        private void defineLabelSize(JLabel label) {
            final FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
            final int width = fontMetrics.stringWidth(label instanceof LinkLabel ? ((LinkLabel)label).getMessage() : label.getText());
            final int height = fontMetrics.getHeight();
            final Dimension labelSize = new Dimension(width, height);
            label.setPreferredSize(labelSize);
            label.setMaximumSize(labelSize);
        }
    }
    
    /**
     * Label drawn as an HTML anchor with a hand cursor; a click opens the stored URL in the
     * browser.
     */
    private class LinkLabel extends JLabel {
        
        private final String _url;
        private final String _msg;
        
        public LinkLabel(final String msg, final String url) {
            // The HTML anchor only draws link styling; the click handler supplies the real target
            // from _url.
            super("<HTML><A href=\"\">" + msg + "</A></HTML>");
            _url = url;
            _msg = msg;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
               @Override
               public void mouseClicked(final MouseEvent e) {
                   JSpaceUIUtils.showInBrowser(MainUI.this, _url, LOGGER);
               }
           });
        }
        
        public String getMessage() {
            return _msg;
        }
    }
    
    /**
     * Hands out the single-thread executor created in the constructor for other components to use.
     */
    public SingleThreadExecutor<MutableTreeNode> getTreeSelectionsExecutor() {
        return singleThreadExecutor;
    }
}

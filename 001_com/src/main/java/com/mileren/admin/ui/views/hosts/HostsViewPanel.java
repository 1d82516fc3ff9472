/*
 * A Swing panel that shows a hosts tree on the left and, on the right, a card area that swaps
 * detail views to match the selected tree node. Each tree selection is read on the listener call
 * and handed to the main UI's tree-selection executor, which runs handleSelectedNode. That method
 * enables refresh only on the view that matches the node, loads the node's service data into it,
 * and shows its card. Service add and remove notifications, plus the host and service queries, are
 * passed straight to HostsTree. The constructor builds every card before it calls selectRoot, so
 * each view that handleSelectedNode touches already exists.
 */
package com.mileren.admin.ui.views.hosts;

import static com.mileren.admin.ui.views.hosts.HostsTree._rootNode;
import static com.mileren.admin.ui.views.hosts.HostsTree._utilizationNode;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ServiceNotificationListener;
import com.mileren.admin.ui.grid.gsc.GSCMonitorPanel;
import com.mileren.admin.ui.views.hosts.HostsTree.ESMTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSATreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSCTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSMTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.HostTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.LUSTreeObject;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceItem;

public class HostsViewPanel
		extends JPanel
		implements IServiceGridUIComponent, ServiceNotificationListener, TreeSelectionListener {
	/**
	 * Holds the tree model and the node bookkeeping. Service notifications and counts are
	 * delegated to it, and handleSelectedNode uses its path, scroll and selection methods when
	 * asked to select a node itself.
	 */
	private HostsTree _hostsTreePanel;
	
	private JPanel _centerContainer;
	/**
	 * Cards are addressed by the VIEW_ names below. A name passed to show must match a name used
	 * in initCardViews, since CardLayout silently ignores unknown names.
	 */
	private CardLayout _cardLayout = new CardLayout();
	
	/**
	 * The JTree owned by _hostsTreePanel. This panel listens to its selection and wraps it in a
	 * scroll pane on the left side of the split.
	 */
	private JTree _hostsTree;
	
	private GSCView _gscView;
	private GSMView _gsmView;
	private GSAView _gsaView;
	private LUSView _lusView;
	private ESMView _esmView;
	private HostView _hostView;
	private HostsUtilizationView _hostsUtilizationView;
	/**
	 * Supplied by the caller rather than built here, and shown as the card for the tree's root
	 * node.
	 */
	private GSCMonitorPanel _gscMonitorPanel;
	
	private MainUI _mainUI;
	
	/**
	 * Card names; each one is registered once in initCardViews and used by handleSelectedNode to
	 * pick the visible card.
	 */
	private static final String VIEW_BLANK = "Blank";
	private static final String VIEW_UTILIZATION = "Utilization";
	private static final String VIEW_GSM = "GSMView";
	private static final String VIEW_GSC = "GSCView";
	private static final String VIEW_GSA = "GSAView";
	private static final String VIEW_LUS = "LUSView";
	private static final String VIEW_ESM = "ESMView";
	private static final String VIEW_HOST = "HostView";
	private static final String VIEW_MONITORING = "Monitoring";
	
	private static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	
	public HostsViewPanel(MainUI mainUI, GSCMonitorPanel gscMonitorPanel) {
		setBorder(null);
		_mainUI = mainUI;
		_gscMonitorPanel = gscMonitorPanel;
		_hostsTreePanel = new HostsTree(mainUI, this);
		_centerContainer = new JPanel(_cardLayout);
		setLayout(new BorderLayout());
		_hostsTree = _hostsTreePanel.getTree();
		
		// Built before initCardViews because it is added there as a card, and it is given the tree
		// panel to read its data from.
		_hostsUtilizationView = new HostsUtilizationView(_hostsTreePanel); 
		
		JScrollPane jScrollPane = new JScrollPane(_hostsTree);
		jScrollPane.setBorder(null);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
																				jScrollPane,
																				_centerContainer);
		
		splitPane.setBorder(null);
		// The tree side starts 200 pixels wide; the user can drag the divider.
		splitPane.setDividerLocation(200);
		add(splitPane, BorderLayout.CENTER);
		
		_hostsTree.addTreeSelectionListener(this);
		
		// Must run before anything can reach handleSelectedNode, which dereferences every view
		// field without null checks.
		initCardViews(mainUI);
		
		_hostsTreePanel.selectRoot();
	}
	
	
	/**
	 * Creates one view per service type and registers every card. The blank JPanel is added first,
	 * so CardLayout shows it until a selection picks another card; it also serves null selections
	 * and unmatched nodes.
	 */
	private void initCardViews(MainUI mainUI) {
		_gscView = new GSCView(mainUI);
		_hostView = new HostView(mainUI);
		_gsaView = new GSAView(mainUI);
		_gsmView = new GSMView(mainUI);
		_lusView = new LUSView(mainUI);
		_esmView = new ESMView(mainUI);

		_centerContainer.add(new JPanel(), VIEW_BLANK);
		_centerContainer.add(_hostsUtilizationView, VIEW_UTILIZATION);
		_centerContainer.add(_gscView, VIEW_GSC);
		_centerContainer.add(_gsaView, VIEW_GSA);
		_centerContainer.add(_gsmView, VIEW_GSM);
		_centerContainer.add(_esmView, VIEW_ESM);
		_centerContainer.add(_lusView, VIEW_LUS);
		_centerContainer.add(_hostView, VIEW_HOST);
		_centerContainer.add(_gscMonitorPanel, VIEW_MONITORING);
	}
	
	public int getHostsCount() {
		return _hostsTreePanel.getHostsCount();
	}
	
	public boolean isServicesDisplayed() {
		return _hostsTreePanel.isServicesDisplayed();
	}

	/**
	 * Synchronized on this panel while HostsTree inserts the service.
	 */
	public synchronized void serviceAdded(ServiceItem serviceItem) {
		_hostsTreePanel.serviceAdded(serviceItem);
	}

	/**
	 * Does nothing, so attribute changes on a known service do not update the tree or the open
	 * view.
	 */
	public void serviceChanged(ServiceItem item) {
	}

	public void serviceRemoved(ServiceItem serviceItem) {
		_hostsTreePanel.serviceRemoved(serviceItem);
	}

	public void closeServices() {
	}

	@Override
	public String getComponentName() {
		return "Hosts";
	}

	@Override
	public String getComponentToolTip() {
		return "Hosts";
	}


	@Override
	public JMenu[] getMenus() {
		// This component adds no menus, status bar label or toolbar buttons to the main UI, and
		// reports that by returning null.
		return null;
	}


	@Override
	public JLabel getStatusBar() {
		return null;
	}


	@Override
	public JButton[] getToolBarButtons() {
		return null;
	}


	@Override
	public void resetInternalWindows() {
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Read here on the listener call, so the task works on the node selected when the event
		// fired, even if the selection changes before the task runs. The value is null when the
		// selection was cleared. selectNode is false because the tree has already selected the
		// node.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) _hostsTree.getLastSelectedPathComponent();
		_mainUI.getTreeSelectionsExecutor().submit(node, new Runnable () {
			public void run() {
				handleSelectedNode(node, false);
			}
		});
	}
	
	
	/**
	 * Applies a selection: null shows the blank card and stops refresh on every view. Otherwise,
	 * when selectNode is true, the tree itself is first scrolled to and selected on selNode, and
	 * then the matching card is chosen.
	 */
	protected void handleSelectedNode(final DefaultMutableTreeNode selNode, boolean selectNode) {
		if (selNode == null) {
			_cardLayout.show(_centerContainer, VIEW_BLANK);
			_gsmView.setInvokeRefresh(false);
			_gscView.setInvokeRefresh(false);
			_gsaView.setInvokeRefresh(false);
			_lusView.setInvokeRefresh(false);
			_esmView.setInvokeRefresh(false);
			_hostView.setInvokeRefresh(false);
			_hostsUtilizationView.setInvokeRefresh(false);
			return;
		}
		if (selectNode) {
			TreeNode[] pn = _hostsTreePanel.getPathToRoot(selNode);
			TreePath selPath = new TreePath(pn);
			_hostsTreePanel.scrollPathToVisible(selPath);
			_hostsTreePanel.setSelectionPath(selPath);
		}
		
		final Object userObject = selNode.getUserObject();
		// Exactly one of these flags can be true for a node. Selecting a GSC node, for example,
		// gives _gscView true and turns the other six off, which stops refresh of whatever view
		// was shown before.
		_gsmView.setInvokeRefresh(userObject instanceof GSMTreeObject);
		_gscView.setInvokeRefresh(userObject instanceof GSCTreeObject);
		_gsaView.setInvokeRefresh(userObject instanceof GSATreeObject);
		_lusView.setInvokeRefresh(userObject instanceof LUSTreeObject);
		_esmView.setInvokeRefresh(userObject instanceof ESMTreeObject);
		_hostView.setInvokeRefresh(userObject instanceof HostTreeObject);
		_hostsUtilizationView.setInvokeRefresh(_utilizationNode.equals(selNode));
		
		// Used to prefix the service name as parent:node; for a host labelled h1 and a child
		// labelled gsc-1 the name becomes h1:gsc-1. The root has no parent, but the root branch
		// never reads this value.
		TreeNode parentTreeNode = selNode.getParent();
		// The utilization and root nodes are matched by identity with the shared HostsTree nodes
		// before any user-object type is tested.
		if (selNode.equals(_utilizationNode)) {
			// The runtime details load on the admin pool rather than on the selection task, and
			// the card switches at once without waiting. Any failure is only logged at SEVERE.
			AdminUIThreadPool.getThreadPool().submit(new Runnable() {
				public void run() {
					try {
						_hostsUtilizationView.updateRuntimeDetails();
					} catch (Exception e) {
						if (LOGGER.isLoggable(Level.SEVERE))
							LOGGER.log(Level.SEVERE, e.toString(), e);
					}
				}
			});
			
			_cardLayout.show(_centerContainer, VIEW_UTILIZATION);
		}
		
		else if (selNode.equals(_rootNode)) {
			_cardLayout.show(_centerContainer, VIEW_MONITORING);
		}
		
		else if (userObject instanceof HostTreeObject) {
			// A host view is driven by the whole host subtree, not by one service item.
			_hostView.setHostTreeRoot(selNode);
			_cardLayout.show(_centerContainer, VIEW_HOST);
		}
		
		else if (userObject instanceof GSMTreeObject) {
			GSMTreeObject gsmTreeObject = (GSMTreeObject)userObject;				
			ServiceItem gsmServiceItem = gsmTreeObject.getServiceItem();
			String lookupGroups = gsmTreeObject.getLookupGroups();
			String lookupLocators = gsmTreeObject.getLookupLocators();
			String zones = gsmTreeObject.getZones();
			long pid = gsmTreeObject.getPid();
			boolean isSecured = gsmTreeObject.isSecured();
		    String gsaOwnerServiceID = gsmTreeObject.getGSAOwnerServiceID();
			// The JMX address comes from the service item's attribute sets, not from the tree
			// object.
			String jmxServiceURL = JSpaceUtilities.getJMXConnection(gsmTreeObject.getServiceItem().attributeSets);
			_gsmView.setGSM(gsmServiceItem,parentTreeNode.toString()+":"+userObject.toString(),
					lookupGroups, lookupLocators, jmxServiceURL, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSM);
		}
		
		else if (userObject instanceof GSCTreeObject) {
			GSCTreeObject gscTreeObject = (GSCTreeObject)userObject;
			ServiceItem gscServiceItem = gscTreeObject.getServiceItem();
			String lookupGroups = gscTreeObject.getLookupGroups();
			String lookupLocators = gscTreeObject.getLookupLocators();
			String zones = gscTreeObject.getZones();
			long pid = gscTreeObject.getPid();
			boolean isSecured = gscTreeObject.isSecured();
		    String gsaOwnerServiceID = gscTreeObject.getGSAOwnerServiceID();
			String jmxServiceURL = JSpaceUtilities.getJMXConnection(gscTreeObject.getServiceItem().attributeSets);
			_gscView.setGSC(gscServiceItem,parentTreeNode.toString()+":"+userObject.toString(),
					lookupGroups, lookupLocators, jmxServiceURL, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSC);	
		}
		else if (userObject instanceof ESMTreeObject) {
			ESMTreeObject esmTreeObject = (ESMTreeObject)userObject;				
			ServiceItem esmServiceItem = esmTreeObject.getServiceItem();
			String lookupGroups = esmTreeObject.getLookupGroups();
			String lookupLocators = esmTreeObject.getLookupLocators();
			String zones = esmTreeObject.getZones();
			long pid = esmTreeObject.getPid();
			boolean isSecured = esmTreeObject.isSecured();
		    String gsaOwnerServiceID = esmTreeObject.getGSAOwnerServiceID();
			String jmxServiceURL = JSpaceUtilities.getJMXConnection(esmTreeObject.getServiceItem().attributeSets);
			_esmView.setESM(esmServiceItem,parentTreeNode.toString()+":"+userObject.toString(),
					lookupGroups, lookupLocators, jmxServiceURL, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_ESM);
		}
		else if (userObject instanceof GSATreeObject) {
			GSATreeObject gsaTreeObject = (GSATreeObject)userObject;				
			ServiceItem gsaServiceItem = gsaTreeObject.getServiceItem();
			String lookupGroups = gsaTreeObject.getLookupGroups();
			String lookupLocators = gsaTreeObject.getLookupLocators();
			String zones = gsaTreeObject.getZones();
			long pid = gsaTreeObject.getPid();
			boolean isSecured = gsaTreeObject.isSecured();
			String jmxServiceURL = JSpaceUtilities.getJMXConnection(gsaTreeObject.getServiceItem().attributeSets);
			_gsaView.setGSA(gsaServiceItem,parentTreeNode.toString()+":"+userObject.toString(),
					lookupGroups, lookupLocators, jmxServiceURL, zones, null, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSA);
		}
		
		else if (userObject instanceof LUSTreeObject) {
			LUSTreeObject lusTreeObject = (LUSTreeObject)userObject;				
			ServiceItem serviceRegistrarItem = lusTreeObject.getServiceItem();
			String lookupGroups = lusTreeObject.getLookupGroups();
			String lookupLocators = lusTreeObject.getLookupLocators();
			String zones = lusTreeObject.getZones();
			long pid = lusTreeObject.getPid();
			boolean isSecured = lusTreeObject.isSecured();
		    String gsaOwnerServiceID = lusTreeObject.getGSAOwnerServiceID();
			String jmxServiceURL = JSpaceUtilities.getJMXConnection(lusTreeObject.getServiceItem().attributeSets);
			_lusView.setLUS(serviceRegistrarItem, parentTreeNode.toString()+":"+userObject.toString(),
					lookupGroups, lookupLocators, jmxServiceURL, zones, gsaOwnerServiceID, pid, isSecured, lusTreeObject.getGsmOwnerTreeObject());
			_cardLayout.show(_centerContainer, VIEW_LUS);
		}
		
		else {
			// Any other node, such as a grouping node, leaves the right side blank; every refresh
			// flag was already set false above for such nodes.
			_cardLayout.show(_centerContainer, VIEW_BLANK);
		}
	}

	
}

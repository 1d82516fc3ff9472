/*
 * Displays one host as a Swing panel. A painted header strip shows the host name, address and OS.
 * Below it, a tree table shows the host's GSCs and the services they run, and a
 * ServiceTreeTableModel holds that data. A mouse handler turns double-clicks into navigation,
 * admin windows or a browser, and right-clicks into context menus whose items are enabled by
 * permission checks on secured services. Static helpers build tree nodes for processing-unit
 * services: getSpaceServicesDetails maps detail objects to descriptors by type string,
 * addDeployedServicesNodes turns those descriptors into child nodes, and addChildNodesToSpace adds
 * fixed leaves under a space node.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.OpStringControl;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.ServicesDumpDialog;
import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.DotNetPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewayDelegatorServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewayServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewaySinkServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.MemcachedDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.RemotingServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.DotNetPUServiceNode;
import com.mileren.admin.ui.grid.treenode.EventContainersNode;
import com.mileren.admin.ui.grid.treenode.GatewayPUServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.treenode.MemcachedNode;
import com.mileren.admin.ui.grid.treenode.RemoteServicesNode;
import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.os.OSDetails;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.Uuid;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.core.provision.ServiceRecord;
import org.openspaces.core.gateway.GatewayDelegatorServiceDetails;
import org.openspaces.core.gateway.GatewaySinkServiceDetails;
import org.openspaces.core.space.SpaceServiceDetails;
import org.openspaces.events.asyncpolling.AsyncPollingEventContainerServiceDetails;
import org.openspaces.events.notify.NotifyEventContainerServiceDetails;
import org.openspaces.events.polling.PollingEventContainerServiceDetails;
import org.openspaces.interop.DotnetContainerServiceDetails;
import org.openspaces.memcached.MemcachedServiceDetails;
import org.openspaces.pu.container.jee.JeeServiceDetails;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.pu.service.PlainServiceDetails;
import org.openspaces.remoting.RemotingServiceDetails;

/**
 * The panel is kept square. Its starting size comes from GSCMonitorPanel's current host view size,
 * and resize replaces it later.
 */
public class HostGSCsComponent extends JPanel {

	/**
	 * Built once in the constructor on top of the model, so the model must exist first. Every row,
	 * selection and hit-test query in the mouse handler goes through this table.
	 */
	private final ServiceTreeTable _serviceTreeTable;

	/**
	 * Holds the GSC items and services. The count, owner-lookup and addService methods all
	 * delegate to it.
	 */
	private ServiceTreeTableModel _serviceTreeTableModel;

	private MainUI _mainUI;

	private GSCPanel _gscPanel;

	private JPanel infoPanel;

	/**
	 * Source of the host name and address used by the header, the dump dialog and the host
	 * getters.
	 */
	private OSDetails _osDetails;

	/**
	 * Indicates that this host was manually removed from the panel.
	 */
	private boolean isManuallyRemovedFromPanel;

	/**
	 * Created lazily by initAdminLaunchHelper. A single instance is then reused by every admin
	 * window launched from this panel.
	 */
	private OpStringControl.AdminLaunchHelper adminLaunchHelper;

	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");

	//drawing layout and colors
	private static final int LEFT_MARGIN = 2;
	private static final int LINE_HEIGHT = 16;
	/**
	 * Returned by the header's getBackground override, so setBackground on the header has no
	 * visible effect.
	 */
	private static final Color backgroundColor = new Color(230, 230, 230);
	private static final Color startColor = Color.white;
	/**
	 * The header gradient runs from startColor at the top-left corner to this colour at the
	 * bottom-right corner.
	 */
	private static final Color endColor = new Color(220, 220, 220);
	private JScrollPane _serviceTreeScrollPane;
	/**
	 * The current square size. It is returned by getCurSize and replaced on each resize.
	 */
	private Dimension _curSize;

	/**
	 * The header and scroll pane are laid out first, then the mouse handler is attached, then the
	 * size and column widths are set from the monitor panel's current size.
	 */
	public HostGSCsComponent(final MainUI mainUI, GSCPanel gscPanel, OSDetails osDetails) {
		setLayout(new BorderLayout());

		_mainUI = mainUI;
		_gscPanel = gscPanel;
		_osDetails = osDetails;

		_serviceTreeTableModel = new ServiceTreeTableModel(this, mainUI);
		_serviceTreeTable = new ServiceTreeTable(this, _serviceTreeTableModel);

		_serviceTreeScrollPane = new JScrollPane(_serviceTreeTable);
		_serviceTreeScrollPane.getViewport().setBackground(Color.WHITE);

		//add general info panel to the host panel
		infoPanel = new JPanel() {
			// Always returns the fixed gray, whatever was set on the panel.
			public Color getBackground() {
				return backgroundColor;
			}

			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Drawn after super.paintComponent, so the gradient and text cover the default
				// fill.
				drawInfo(g);
			}

		};
		// Height is two 16-pixel text lines plus 6 pixels, which is 38. In the NORTH slot of
		// BorderLayout only this height is used; the width is stretched.
		infoPanel.setPreferredSize(new Dimension(120, LINE_HEIGHT * 2 + 6));
		infoPanel.setDoubleBuffered(true);

		//add info panel and tree to the panel
		add(infoPanel, BorderLayout.NORTH);
		add(_serviceTreeScrollPane, BorderLayout.CENTER);

		// One handler serves both the panel and the table. mousePressed tells them apart by
		// whether the event's component is the ServiceTreeTable.
		MouseAdapter ma = new GSCMouseHandler();
		addMouseListener(ma);
		_serviceTreeTable.addMouseListener(ma);
		// The same value is used for width and height.
		int curSize = GSCMonitorPanel.getCurrentHostViewSize();
		_curSize = new Dimension(curSize, curSize);
		setPreferredSize(_curSize);

		_serviceTreeTable.resizeColumnWidth(curSize - 5);

		//repaint and revalidate the panel
		revalidate();
		repaint();
	}

	public Dimension getCurSize() {
		return _curSize;
	}

	/**
	 * Synchronized so that concurrent callers create at most one helper. Later calls find it set
	 * and do nothing.
	 */
	private synchronized void initAdminLaunchHelper() {
		if (this.adminLaunchHelper == null)
			this.adminLaunchHelper = new OpStringControl.AdminLaunchHelper();
	}

	/**
	 * Stores the new size, narrows the tree table column to 3 pixels under the new width, then
	 * relays out and repaints.
	 */
	public void resize(Dimension newSize) {
		_curSize = newSize;
		setPreferredSize(newSize);
		_serviceTreeTable.updateTreeTableColumnWidth(newSize.width - 3);

		revalidate();
		repaint();
	}

	public ServiceTreeTable getServiceTreeTable() {
		return _serviceTreeTable;
	}

	public String getHostAddress() {
		return _osDetails.getHostAddress();
	}

	public String getHostName() {
		return _osDetails.getHostName();
	}

	public GSCPanel getGSCPanel() {
		return _gscPanel;
	}

	public List<ServiceItem> getGSCItemsList() {
		return _serviceTreeTableModel.getGSCItemsList();
	}

	public int getServicesCount() {
		return _serviceTreeTableModel.getServicesCount();
	}

	public int getGSCCount() {
		return _serviceTreeTableModel.getGSCCount();
	}

	public MainUI getParentFrame() {
		return _mainUI;
	}

	public boolean removeService(ServiceID removedServiceID) {
		return _serviceTreeTable.removeService(removedServiceID);
	}

	/**
	 * For a processing-unit bean, adds one "Go to space" item per space URL it reports. For any
	 * other object, adds a separator and a notice item that has no action. Any exception,
	 * including a remote failure, is logged at SEVERE, and the items added before the failure stay
	 * in the menu.
	 */
	public static void addLaunchToSpacesMenuItems(JPopupMenu popup, Object serviceObj,
			final MainUI mainUI) {
		try {
			if (serviceObj instanceof PUServiceBean) {

				SpaceURL[] spacesUrls = getServices(serviceObj);
				if (spacesUrls.length > 0) {
					for (int i = 0; i < spacesUrls.length; i++) {
						SpaceURL spaceURL = spacesUrls[i];
						String containerName = spaceURL.getContainerName();
						String spaceName = spaceURL.getSpaceName();
						// No ServiceID is known here, so null is passed below and the click
						// selects the space by host, container and space name instead.
						String hostName = spaceURL.getProperty("machineHostname");
						addGoToSpaceMenuItem(containerName, spaceName, hostName, null, mainUI, popup);
					}
				}

			} else {
				final JMenuItem notDeployedMenuItem = new JMenuItem(
						"Service was not deployed using a Processing Unit");
				popup.addSeparator();
				popup.add(notDeployedMenuItem);
			}
		} catch (Exception exc) {
			_logger.log(Level.SEVERE, exc.toString(), exc);
		}
	}

	/**
	 * The label uses the full space name built from container and space. When clicked, the item
	 * selects the space node by ServiceID if one was given, otherwise by the host/container/space
	 * triple.
	 */
	public static void addGoToSpaceMenuItem(final String containerName, final String spaceName,
			final  String hostName, final ServiceID spaceID, final MainUI mainUI,
			JPopupMenu popup) {
		final JMenuItem spaceMenuItem = new JMenuItem("Go to space <" + JSpaceUtilities.createFullSpaceName(containerName, spaceName) + ">");
		spaceMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (spaceID != null) {
					mainUI.selectSpaceNode(spaceID);
				} else {
					mainUI.selectSpaceNode(hostName, containerName, spaceName);
				}
			}
		});
		popup.add(spaceMenuItem);
	}

	/**
	 * @return the isManuallyRemovedFromPanel
	 */
	public boolean isManuallyRemovedFromPanel() {
		return isManuallyRemovedFromPanel;
	}

	/**
	 * @param isManuallyRemovedFromPanel the isManuallyRemovedFromPanel to set
	 */
	public void setManuallyRemovedFromPanel(boolean isManuallyRemovedFromPanel) {
		this.isManuallyRemovedFromPanel = isManuallyRemovedFromPanel;
	}

	/**
	 * Only the first space URL is used when a bean lists several. With none, or for a
	 * non-processing-unit object, an information dialog is shown. Exceptions are logged at SEVERE.
	 */
	public static void navigateToSpace(Object serviceObj, final MainUI mainUI) {
		try {
			if (serviceObj instanceof PUServiceBean) {
				final SpaceURL[] spacesUrls = getServices(serviceObj);

				if (spacesUrls.length == 0) {
					JOptionPane
							.showMessageDialog(
									mainUI,
									"Unable to navigate to space.\nThere are no deployed spaces.",
									"Navigation",
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					SpaceURL spaceURL = spacesUrls[0];
					String containerName = spaceURL.getContainerName();
					String spaceName = spaceURL.getSpaceName();
					String hostName = spaceURL.getProperty("machineHostname");
					mainUI.selectSpaceNode(hostName, containerName, spaceName);
				}

			} else {
				JOptionPane
						.showMessageDialog(
								mainUI,
								"Unable to navigate to space.\nService was not deployed using a Processing Unit.",
								"Navigation",
								JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception exc) {
			_logger.log(Level.SEVERE, exc.toString(), exc);
		}
	}

	/**
	 * Returns null for any object that is not a PUServiceBean. Both callers check instanceof
	 * before calling, so they never receive that null.
	 */
	public static SpaceURL[] getServices(Object serviceObj) throws RemoteException {
		SpaceURL[] spacesUrls = null;
		if (serviceObj instanceof PUServiceBean) {
			spacesUrls = ((PUServiceBean) serviceObj).listSpacesURLs();
		}
		return spacesUrls;
	}

	class GSCMouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			int clickCount = e.getClickCount();
			boolean serviceAction = e.getComponent() instanceof ServiceTreeTable;
			// The checks below run in order (space, J2EE PU, GSC, other service) and only the
			// first one that matches acts.
			if (clickCount == 2 && SwingUtilities.isLeftMouseButton(e)) { //Mouse LEFT double click
				if (serviceAction) {
					if (_serviceTreeTable.isSpaceSelected()) {
						ServiceRecord rec = _serviceTreeTable.getSelectedServiceRecord();
						ServiceID serviceID = null;
						if (rec != null) {
							Uuid uuid = rec.getServiceID();
							// The record's Uuid is split into its two 64-bit halves to build the
							// ServiceID that the Repository is keyed by.
							serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
						}

						ServiceItem item = Repository.getInstance().getServiceItem(serviceID);

						if (item != null) {
							navigateToSpace(item.service, _mainUI);
						}

					} else if (_serviceTreeTable.isJ2eePUSelected()) {
						openBrowser();
					} else if (_serviceTreeTable.isGSCSelected()) {
						initAdminLaunchHelper();
						ServiceTreeTableModel.GSCHolder selGSCHolder = _serviceTreeTable.getSelectedGSCHolder();
						OpStringControl.doShowAdminUI(_mainUI, null, selGSCHolder.getServiceItem(), adminLaunchHelper);
					} else if (_serviceTreeTable.isGSServiceSelected()) {
						initAdminLaunchHelper();
						ServiceTreeTableModel.ServiceUserObject serviceUserObject = _serviceTreeTable.getSelectedService();
						if (serviceUserObject != null) {
							// Lookup registrars get no admin window on double-click.
							if (!(serviceUserObject.getServiceItem().service instanceof ServiceRegistrar)) {
								OpStringControl.doShowAdminUI(_mainUI, null, serviceUserObject.getServiceItem(), adminLaunchHelper);
							}
						}
					}
				}
			} else {
				// Any press that is not a left double-click first selects the row under the
				// pointer, so popup actions apply to that row.
				Point mousePoint = e.getPoint();
				_serviceTreeTable.selectRow(mousePoint);
				maybeShowPopup(e, serviceAction);
			}
		}

		/**
		 * A right-click on a table row builds a menu that depends on the row type. A right-click
		 * on the panel background offers only Refresh.
		 */
		void maybeShowPopup(MouseEvent e, boolean serviceAction) {
			if (!SwingUtilities.isRightMouseButton(e))
				return; //not RIGHT button

			JPopupMenu popup = null;

			if (serviceAction) {
				// A non-null record marks a processing-unit instance row. The menu for such a row
				// further down replaces any menu built in the branches above.
				final ServiceRecord rec = _serviceTreeTable.getServiceRecordAt(e.getPoint());

				Object selectedUserObject = _serviceTreeTable.getSelectedUserObject(e.getPoint());

				if (selectedUserObject instanceof ServiceTreeTableModel.ServiceUserObject) {
					final ServiceTreeTableModel.ServiceUserObject serviceUserObject = (ServiceTreeTableModel.ServiceUserObject) selectedUserObject;
					final ServiceItem serviceItem = serviceUserObject.getServiceItem();
					final JMenuItem serviceUIMenuItem;
					final JMenuItem dumpMenuItem;
					final JMenuItem jConsoleMenuItem;

					popup = new JPopupMenu();
					dumpMenuItem = new JMenuItem("Generate dump...");
					// Registrars get only the dump item. Other services also get JConsole and
					// details items.
					if (!(serviceItem.service instanceof ServiceRegistrar)) {
						// The JMX URL is read from the service's attribute sets. When it is null,
						// the JConsole item is left as manageJConsoleMenuItem configured it.
						final String jmxServiceUrl = JSpaceUtilities.getJMXConnection(serviceItem.attributeSets);
						jConsoleMenuItem = new JMenuItem("Launch JConsole...");
						JConsoleUIUtils.manageJConsoleMenuItem(_mainUI, jConsoleMenuItem, jmxServiceUrl, _logger, true, true, _mainUI);
						popup.add(jConsoleMenuItem);
						serviceUIMenuItem = new JMenuItem("Show details of " + serviceUserObject + " ...");
						popup.add(serviceUIMenuItem);

						// An unsecured service has its items enabled. A secured one needs
						// MONITOR_JVM for JConsole and dump, and MANAGE_GRID for details. For
						// example, a user with only MONITOR_JVM gets JConsole and dump enabled but
						// details disabled.
						if (!serviceUserObject.isSecured()) {
							if (jmxServiceUrl != null)
								jConsoleMenuItem.setEnabled(true);
							serviceUIMenuItem.setEnabled(true);
						} else {
							// The cast relies on isSecured meaning the service proxy implements
							// SecuredService.
							SecuredService securedService = (SecuredService) serviceItem.service;
							ServiceID securedServiceID = serviceItem.serviceID;

							boolean isMonitorJVMPermitted = JSpaceUIUtils.hasPermittedPermission(securedService,
									securedServiceID,
									MonitorAuthority.MonitorPrivilege.MONITOR_JVM,
									true);

							boolean isManageGridPermitted = JSpaceUIUtils.hasPermittedPermission(securedService,
									securedServiceID,
									GridAuthority.GridPrivilege.MANAGE_GRID,
									true);

							if (jmxServiceUrl != null)
								jConsoleMenuItem.setEnabled(isMonitorJVMPermitted);
							dumpMenuItem.setEnabled(isMonitorJVMPermitted);
							serviceUIMenuItem.setEnabled(isManageGridPermitted);
						}

						serviceUIMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								initAdminLaunchHelper();
								OpStringControl.doShowAdminUI(_mainUI, null, serviceItem, adminLaunchHelper);
							}
						});
					}
					popup.add(dumpMenuItem);

					dumpMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							openServicesDumpDialog(serviceItem, serviceUserObject.isSecured(), serviceUserObject.toString(), _osDetails.getHostName(),serviceUserObject.getPid());
						}
					});

				} else if (selectedUserObject instanceof ServiceTreeTableModel.GSCHolder) {
					final ServiceTreeTableModel.GSCHolder gscHolder = (ServiceTreeTableModel.GSCHolder) selectedUserObject;
					final JMenuItem serviceUIMenuItem;

					final JMenuItem dumpMenuItem;
					// The GSC holder supplies its own JConsole item instead of a new one being
					// built here.
					final JMenuItem jConsoleMenuItem = gscHolder.getJConsoelMenuItem();
					popup = new JPopupMenu();
					popup.add(jConsoleMenuItem);
					serviceUIMenuItem = new JMenuItem("Show details of " + gscHolder.getPresentationName(false) + " ...");
					popup.add(serviceUIMenuItem);
					dumpMenuItem = new JMenuItem("Generate dump...");

					if (!gscHolder.isSecuredService()) {
						jConsoleMenuItem.setEnabled(true);
						serviceUIMenuItem.setEnabled(true);
					} else {
						SecuredService securedService = (SecuredService) gscHolder.getServiceItem().service;
						ServiceID securedServiceID = gscHolder.getServiceItem().serviceID;

						boolean isMonitorJVMPermitted = JSpaceUIUtils.hasPermittedPermission(securedService,
								securedServiceID,
								MonitorAuthority.MonitorPrivilege.MONITOR_JVM,
								true);

						boolean isManageGridPermitted = JSpaceUIUtils.hasPermittedPermission(securedService,
								securedServiceID,
								GridAuthority.GridPrivilege.MANAGE_GRID,
								true);

						jConsoleMenuItem.setEnabled(isMonitorJVMPermitted);
						serviceUIMenuItem.setEnabled(isManageGridPermitted);
						dumpMenuItem.setEnabled(isMonitorJVMPermitted);
					}

					serviceUIMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							initAdminLaunchHelper();
							OpStringControl.doShowAdminUI(_mainUI, null, gscHolder.getServiceItem(), adminLaunchHelper);
						}
					});

					dumpMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The process id is looked up from the Repository's JVM details when
							// the item is clicked, not when the menu is built.
							openServicesDumpDialog(gscHolder.getServiceItem(), gscHolder.isSecuredService(), gscHolder.getPresentationName(false), gscHolder.hostName,Repository.getInstance().getJVMDetails(gscHolder.getServiceItem(), true).getPid());
						}
					});

					popup.add(dumpMenuItem);
				}

				ServiceID serviceID = null;
				if (rec != null) {
					Uuid uuid = rec.getServiceID();
					serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
					final ServiceItem item = Repository.getInstance().getServiceItem(serviceID);

					if (item != null) {
						final Object serviceObj = item.service;
						// A fresh menu replaces anything built above, so processing-unit instance
						// rows show only the items added here.
						popup = new JPopupMenu();
						if (_serviceTreeTable.isPUSelected()) {
							final JMenuItem serviceui = new JMenuItem("Show details of " + rec.getPresentationName() + " ...");
							DefaultMutableTreeNode selTreeNode = _serviceTreeTable.getSelectedTreeNode(e.getPoint());
							// This cast assumes processing-unit instance rows sit directly under a
							// GSC row, whose user object is a GSCHolder.
							ServiceTreeTableModel.GSCHolder gscHolder = (ServiceTreeTableModel.GSCHolder) ((DefaultMutableTreeNode) selTreeNode.getParent()).getUserObject();

							final JMenuItem restartPUInstanceMenuItem = new JMenuItem("Restart " + rec.getPresentationName());
							// check permissions for the details and restart menu items
							if (gscHolder.isSecuredService()) {
								ServiceID gscServiceID = gscHolder.item.serviceID;
								SecuredService gsc = (SecuredService) gscHolder.item.service;

								boolean iMonitorPUPermitted = JSpaceUIUtils.hasPermittedPermission(gsc,
										gscServiceID,
										MonitorAuthority.MonitorPrivilege.MONITOR_PU,
										true);

								boolean isManagePUPermitted = JSpaceUIUtils.hasPermittedPermission(gsc,
										gscServiceID,
										GridAuthority.GridPrivilege.MANAGE_PU,
										true);

								serviceui.setEnabled(iMonitorPUPermitted);
								restartPUInstanceMenuItem.setEnabled(isManagePUPermitted);
							}

							final ServiceItem gscServiceItem = gscHolder.getServiceItem();
							final ServiceRecord serviceRecord = rec;

							serviceui.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									initAdminLaunchHelper();
									// The window title is the element name followed by the
									// instance ID in brackets, for example "orders [2]".
									OpStringControl.doShowAdminUI(_mainUI, rec.getServiceElement().getName() + " [" + rec.getServiceElement().getServiceBeanConfig().getInstanceID() + "]", item, adminLaunchHelper, gscServiceItem);
								}
							});

							final ServiceTreeTableModel.GSCHolder gscHolderLocal = gscHolder;

							restartPUInstanceMenuItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent actionEvent) {
									restartPUInstance(serviceRecord, gscHolderLocal, serviceRecord.getPresentationName());
								}
							});

							popup.add(restartPUInstanceMenuItem);
							popup.add(serviceui);
						} else {
							// Rows that have a record but are not processing-unit instances get
							// "Go to space" links instead.
							addLaunchToSpacesMenuItems(popup, serviceObj, _mainUI);
						}
					}
				} else if (_serviceTreeTable.isJ2eePUSelected()) {
					popup = new JPopupMenu();
					JMenuItem openBrowserMenuItem = new JMenuItem("Open within browser");
					openBrowserMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							openBrowser();
						}
					});
					popup.add(openBrowserMenuItem);
				}
			} else {
				// The background menu reloads every service shown in this host's table.
				popup = new JPopupMenu();

				JMenuItem refresh = new JMenuItem("Refresh");
				refresh.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// The wait cursor is restored in the finally block even if the reload
							// throws.
							_mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							reloadServices();
						} finally {
							_mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
				});

				popup.add(refresh);
			}
			// popup stays null when a right-clicked row matches none of the branches, and then no
			// menu is shown.
			if (popup != null) {
				popup.pack();
				popup.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}
	/**
	 * Builds a one-element provider array for ServicesDumpDialog and shows it. The service must
	 * implement InternalDumpProvider for the cast below, and the last wrapper flag tells the
	 * dialog whether it is a registrar.
	 */
	private void openServicesDumpDialog(ServiceItem serviceItem,
			boolean isSecured, String descr, String hostName,long pid) {

		ServicesDumpDialog.DumpProviderWrapper dumpProviderWrappersArray[] = new ServicesDumpDialog.DumpProviderWrapper[1];
		Object service = serviceItem.service;
		if (service instanceof ServiceRegistrar) {
			service = (ServiceRegistrar)serviceItem.service;
		}
		InternalDumpProvider dumpProvider = (InternalDumpProvider) service;
		ServicesDumpDialog.DumpProviderWrapper dumpProviderWrapper = new ServicesDumpDialog.DumpProviderWrapper(
				dumpProvider,
				serviceItem.serviceID,
				isSecured,
				descr,
				hostName,
				pid,
				serviceItem.service instanceof ServiceRegistrar);
		
		dumpProviderWrappersArray[0] = dumpProviderWrapper;

		ServicesDumpDialog dumpDialog = new ServicesDumpDialog(_mainUI,
				dumpProviderWrappersArray);

		dumpDialog.setVisible(true);

	}

	/**
	 * Asks for confirmation and returns on anything but Yes. It then scans the operational string
	 * manager's instances for the one whose bean ID equals the record's service ID, and calls
	 * relocate with the hosting GSC's instantiator Uuid. If no instance matches, nothing happens.
	 * Failures are logged at SEVERE.
	 */
	private void restartPUInstance(ServiceRecord serviceRecord,
			ServiceTreeTableModel.GSCHolder gscHolder, String puInstanceName) {

		int returnValue = JOptionPane.showConfirmDialog(_mainUI, new StringBuilder("<HTML>Are you sure you want to restart <FONT COLOR=BLUE>").append(puInstanceName).append("</FONT>").append(" Processing Unit Instance?<HTML>").toString(), "Restart Processing Unit Instance", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

		if (returnValue != JOptionPane.YES_OPTION)
			return;

		ServiceElement sElem = serviceRecord.getServiceElement();
		OperationalStringManager opMgr = Repository.getInstance().getOperationalStringManager(sElem);

		try {
			// The hosting GSC's cybernode is cast to ServiceBeanInstantiator only to read its
			// instantiator Uuid.
			Uuid gscUuid = ((ServiceBeanInstantiator) gscHolder.cybernode).getInstantiatorUuid();
			ServiceBeanInstance instance = null;
			ServiceBeanInstance[] instances = opMgr.getServiceBeanInstances(sElem);

			for (int i = 0; i < instances.length; i++) {
				if (instances[i].getServiceBeanID().equals(serviceRecord.getServiceID())) {
					instance = instances[i];
					break;
				}
			}

			if (instance != null) {
				opMgr.relocate(instance, null, gscUuid);
			}
		} catch (Exception exc) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, exc.toString(), exc);
		}
	}

	/**
	 * Synchronized on this component, which is the same monitor initAdminLaunchHelper uses, so the
	 * two never run at the same time.
	 */
	public synchronized void reloadServices() {
		_serviceTreeTable.reloadServices();
	}


	public String getGscOwnerName(ServiceID puInstanceServiceID) {
		return _serviceTreeTableModel.getGscOwnerName(puInstanceServiceID);
	}

	public ServiceID getGscOwnerServiceID(ServiceID puInstanceServiceID) {
		return _serviceTreeTableModel.getGscOwnerServiceID(puInstanceServiceID);
	}

	/**
	 * Does nothing when no URL is selected.
	 */
	private void openBrowser() {
		String url = _serviceTreeTable.getSelectedURL();
		if (url != null)
			JSpaceUIUtils.showInBrowser(_mainUI, url, _logger);
	}

	public int getGSCsInUseCount() {
		return _serviceTreeTableModel.getGSCsInUseCount();
	}

	/**
	 * Adds one child node under puNode for each space, JEE, gateway, .NET or memcached descriptor,
	 * in order. Event containers are grouped into a single EventContainersNode and remoting into a
	 * single RemoteServicesNode, and both groups are appended after the other nodes. For example,
	 * [embedded space, polling, notify, remoting] gives a space node, one events node holding two
	 * descriptors and one remoting node, and returns [spaceID]. A null descriptor array adds
	 * nothing and returns an empty list.
	 */
	public static List<ServiceID> addDeployedServicesNodes(ServiceItem serviceItem, DefaultMutableTreeNode puNode, boolean isMainTree) throws Exception {
		final PUServiceDescriptor[] servicesDescriptors = getSpaceServicesDetails(serviceItem.service);

		final List<ServiceID> spacesServiceIDsList = new ArrayList<ServiceID>(2);
		DefaultMutableTreeNode deployedServiceNode;
		EventContainersNode eventContainersTreeNode = null;
		RemoteServicesNode remoteServicesTreeNode = null;

		if (servicesDescriptors != null) {
			for (PUServiceDescriptor serviceDescriptor : servicesDescriptors) {
				deployedServiceNode = null;
				// Null slots left by unknown gateway or event sub-types fail every instanceof test
				// and add no node.
				if (serviceDescriptor instanceof SpaceServiceDescriptor) {
					deployedServiceNode = new DeployedServiceNode((SpaceServiceDescriptor) serviceDescriptor);
					// Only spaces of type "embedded" go into the returned list.
					if (((SpaceServiceDescriptor) serviceDescriptor).getType().equals("embedded")) {
						spacesServiceIDsList.add(((SpaceServiceDescriptor) serviceDescriptor).getServiceID());
					}

					// Management leaves are added only in the main tree, and never for local
					// caches or local views.
					if (isMainTree && !serviceDescriptor.getType().equals("localcache") && !serviceDescriptor.getType().equals("localview")) {
						SpaceServiceDescriptor spaceDescriptor = (SpaceServiceDescriptor) serviceDescriptor;
						HostGSCsComponent.addChildNodesToSpace(spaceDescriptor.getServiceID(), spaceDescriptor.iSClustered(), deployedServiceNode);

					}
				} else if (serviceDescriptor instanceof JEEPUServiceDescriptor) {
					deployedServiceNode = new JeePUServiceNode((JEEPUServiceDescriptor) serviceDescriptor);
				} else if (serviceDescriptor instanceof GatewayServiceDescriptor) {
					deployedServiceNode = new GatewayPUServiceNode((GatewayServiceDescriptor) serviceDescriptor);
				} else if (serviceDescriptor instanceof DotNetPUServiceDescriptor) {
					deployedServiceNode = new DotNetPUServiceNode((DotNetPUServiceDescriptor) serviceDescriptor);
				} else if (serviceDescriptor instanceof MemcachedDescriptor) {
                    deployedServiceNode = new MemcachedNode((MemcachedDescriptor) serviceDescriptor);
				} else if (serviceDescriptor instanceof EventContainerDescriptor) {
					if (eventContainersTreeNode == null) {
						eventContainersTreeNode = new EventContainersNode();
					}
					eventContainersTreeNode.addDescriptor((EventContainerDescriptor) serviceDescriptor);
				} else if (serviceDescriptor instanceof RemotingServiceDescriptor) {
					// The remoting node is built from the first remoting descriptor only. Later
					// remoting descriptors add nothing.
					if (remoteServicesTreeNode == null) {
						remoteServicesTreeNode = new RemoteServicesNode((RemotingServiceDescriptor) serviceDescriptor);
					}
				}

				if (deployedServiceNode != null) {
					puNode.add(deployedServiceNode);
				}
			}

			if (eventContainersTreeNode != null) {
				puNode.add(eventContainersTreeNode);
			}
			if (remoteServicesTreeNode != null) {
				puNode.add(remoteServicesTreeNode);
			}
		}

		return spacesServiceIDsList;
	}

	/**
	 * Registers non-remote spaces with the Repository, then adds fixed leaves. A non-clustered
	 * space without a mirror gets Data Types, Transactions, Query, Statistics, Connections and
	 * Benchmark. A non-clustered space with a mirror gets only Connections. A clustered space
	 * always gets Query and Statistics, because the mirror is probed only for non-clustered
	 * spaces.
	 */
	public static void addChildNodesToSpace(final ServiceID spaceServiceID, final boolean isClusteredSpace, final DefaultMutableTreeNode deployedSpaceNode) {
		if (deployedSpaceNode.getUserObject() instanceof SpaceServiceDescriptor) {
			if (!((SpaceServiceDescriptor) deployedSpaceNode.getUserObject()).getType().equals("remote"))
				Repository.getInstance().addSpaceNode(spaceServiceID, deployedSpaceNode);
		}
		final DefaultMutableTreeNode statisticsLeaf = new DefaultMutableTreeNode("Statistics");
		final DefaultMutableTreeNode queryLeaf = new DefaultMutableTreeNode("Query");

		boolean isMirrorEnabled = false;

		// The probe also caches the space's admin object and config in the Repository maps. If it
		// fails, or the item isn't found, isMirrorEnabled stays false and the full set of leaves
		// is added.
		if (!isClusteredSpace) {
			ServiceItem spaceServiceItem = MainUI.lookupServiceItem(spaceServiceID);

			if (spaceServiceItem != null) {
				IJSpace spaceProxy = (IJSpace) spaceServiceItem.service;

				try {
					IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);

					if (spaceAdmin != null) {
						SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);

						if (spaceConfig != null) {
							isMirrorEnabled = spaceConfig.isMirrorServiceEnabled();
						}
					}
				} catch (Exception e) {
					if (_logger.isLoggable(Level.SEVERE))
						_logger.log(Level.SEVERE, e.toString(), e);
				}
			}

			if (!isMirrorEnabled) {
				final DefaultMutableTreeNode classesLeaf = new DefaultMutableTreeNode("Data Types");
				final DefaultMutableTreeNode transactionsLeaf = new DefaultMutableTreeNode("Transactions");

				deployedSpaceNode.add(classesLeaf);
				deployedSpaceNode.add(transactionsLeaf);
			}
		}

		if (!isMirrorEnabled) {
			deployedSpaceNode.add(queryLeaf);
			deployedSpaceNode.add(statisticsLeaf);
		}

		if (!isClusteredSpace) {
			final DefaultMutableTreeNode connectionsLeaf = new DefaultMutableTreeNode("Connections");
			deployedSpaceNode.add(connectionsLeaf);

			if (!isMirrorEnabled) {
				final DefaultMutableTreeNode benchmarkLeaf = new DefaultMutableTreeNode("Benchmark");
				deployedSpaceNode.add(benchmarkLeaf);
			}
		}
	}

	/**
	 * Returns null for objects that are not processing-unit beans. Otherwise returns an array
	 * index-aligned with listServiceDetails, with one descriptor per detail chosen by its service
	 * type string and, for gateways and event containers, by sub-type.
	 */
	public static PUServiceDescriptor[] getSpaceServicesDetails(Object serviceObj) throws Exception {
		PUServiceDescriptor[] serviceDescriptorsResult = null;
		if (serviceObj instanceof PUServiceBean) {
			PUServiceBean puServiceBean = (PUServiceBean) serviceObj;
			String serviceType;
			PlainServiceDetails serviceDetails;
			Object[] serviceDetailsArray = null;

			try {
				serviceDetailsArray = puServiceBean.listServiceDetails();
				// The array is sized before the loop, so a gateway or event-container detail with
				// an unrecognised sub-type leaves its slot null.
				serviceDescriptorsResult = new PUServiceDescriptor[serviceDetailsArray.length];
			} catch (Exception exc) {
				// A listing failure caused by ConnectException is logged at FINEST and returns
				// null, which callers treat as no services. Any other failure is rethrown.
				if (exc.getCause() != null && exc.getCause() instanceof ConnectException) {
					if (_logger.isLoggable(Level.FINEST))
						_logger.log(Level.FINEST, exc.toString(), exc);
					return null;
				}
				throw exc;
			}

			for (int i = 0; i < serviceDetailsArray.length; i++) {
				serviceDetails = (PlainServiceDetails) serviceDetailsArray[i];
				serviceType = serviceDetails.getServiceType();
				if (serviceType.equals("space")) {
					serviceDescriptorsResult[i] = new SpaceServiceDescriptor((SpaceServiceDetails) serviceDetails);
				} else if (serviceType.equals("jee-container")) {
					serviceDescriptorsResult[i] = new JEEPUServiceDescriptor((JeeServiceDetails) serviceDetails);
				} else if (serviceType.equals("gateway")) {
					String subType = serviceDetails.getServiceSubType();
					if (subType.equals("gateway-delegator")) {
						serviceDescriptorsResult[i] = new GatewayDelegatorServiceDescriptor((GatewayDelegatorServiceDetails) serviceDetails);
					} else if (subType.equals("gateway-sink")) {
						serviceDescriptorsResult[i] = new GatewaySinkServiceDescriptor((GatewaySinkServiceDetails) serviceDetails);
					}
				} else if (serviceType.equals("dotnet")) {
					// Cast through Object because the details object is typed as
					// PlainServiceDetails.
					serviceDescriptorsResult[i] = new DotNetPUServiceDescriptor((DotnetContainerServiceDetails) (Object) serviceDetails);
				} else if (serviceType.equals("event-container")) {
					final String serviceSubType = serviceDetails.getServiceSubType();
					if (serviceSubType.equals("async-polling")) {
						serviceDescriptorsResult[i] = new AsyncPollingEventContainerDescriptor((AsyncPollingEventContainerServiceDetails) serviceDetails);
					} else if (serviceSubType.equals("notify")) {
						serviceDescriptorsResult[i] = new NotifyEventContainerDescriptor((NotifyEventContainerServiceDetails) serviceDetails);
					} else if (serviceSubType.equals("polling")) {
						serviceDescriptorsResult[i] = new PollingEventContainerDescriptor((PollingEventContainerServiceDetails) serviceDetails);
					}
				} else if (serviceType.equals("remoting")) {
					serviceDescriptorsResult[i] = new RemotingServiceDescriptor((RemotingServiceDetails) serviceDetails);
                } else if (serviceType.equals("memcached")) {
                    serviceDescriptorsResult[i] = new MemcachedDescriptor((MemcachedServiceDetails) serviceDetails);
				} else {
					serviceDescriptorsResult[i] = new PUServiceDescriptor(serviceDetails);
				}
			}
		}

		return serviceDescriptorsResult;
	}

	/**
	 * After the model changes, column widths are recomputed and both the table and its scroll pane
	 * are relaid out and repainted so the new row appears.
	 */
	public void addService(ServiceItem serviceItem) {
		_serviceTreeTableModel.addService(serviceItem);
		_serviceTreeTable.updateTreeTableColumnWidth();
		_serviceTreeTable.revalidate();
		_serviceTreeScrollPane.revalidate();
		_serviceTreeTable.repaint();
		_serviceTreeScrollPane.repaint();
	}



	/**
	 * draw basic host info on the info panel.
	 * @param g a graphic object to draw on
	 */
	void drawInfo(Graphics g) {
		// Fills the whole header with the gradient, then draws "hostName@hostAddress" on the first
		// baseline and "name version, arch" 16 pixels below it, for example "Linux 5.4, amd64". A
		// null host name or address is drawn as empty text.
		final Graphics2D g2 = (Graphics2D) g;

		Dimension dim = infoPanel.getSize();
		final GradientPaint gradient =
			new GradientPaint(0, 0, startColor, dim.width, dim.height, endColor);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, dim.width, dim.height);

		final Font defaultFont = g.getFont();
		FontMetrics fontMetrics = g.getFontMetrics(defaultFont);
		// One pixel above the font's line height, so the first line's descenders stay inside the
		// 38-pixel header.
		final int baseLine = fontMetrics.getHeight() - 1;

		g2.setColor(Color.BLACK);
		g2.setFont(defaultFont);

		String hostName = _osDetails.getHostName() == null ? "" : _osDetails.getHostName();
		String hostAddress = _osDetails.getHostAddress() == null ? "" : _osDetails.getHostAddress();
		String osProps = _osDetails.getName() + " " + _osDetails.getVersion() + ", " + _osDetails.getArch();
		g2.drawString(hostName + "@" + hostAddress, LEFT_MARGIN, baseLine);
		g2.drawString(osProps, LEFT_MARGIN, baseLine + LINE_HEIGHT);


	}
}

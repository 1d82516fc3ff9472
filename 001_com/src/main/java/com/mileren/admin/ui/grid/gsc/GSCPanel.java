package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.os.OSDetails;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * The UI component which manages all GSC displays in the grid
 * 
 */
public class GSCPanel extends JPanel {
	private JPanel _miniGSCsPanel;
	private JPanel _detailsPanel;
	private JScrollPane _detailsScrollPane;

	private ServiceRelocationHelper serviceRelocator;

	// The main UI
	private MainUI parentFrame;

	// All mini host panels are put inside this scroll pane
	private JScrollPane _miniGSCsScrollPane;

	// Maps between host address --> HostDisplayDetails object which contains the host's
	// display components/panels
	private Map<String, HostDisplayDetails> _hostsDisplayComponentsMap = new HashMap<String, HostDisplayDetails>();
	static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

	public GSCPanel(MainUI parentFrame, Configuration config) {
		super(new BorderLayout(8, 8));
		this.parentFrame = parentFrame;
		serviceRelocator = new ServiceRelocationHelper(parentFrame, config);
		_miniGSCsPanel = new JPanel();
		_miniGSCsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));

		_miniGSCsScrollPane = new JScrollPane(_miniGSCsPanel);
		Dimension scrollPanelSize = new Dimension(1000, 200);
		_miniGSCsScrollPane.setPreferredSize(scrollPanelSize);
		_miniGSCsScrollPane.setMaximumSize(scrollPanelSize);
		_miniGSCsScrollPane.setBorder(null);

		Box westTopBox = new Box(BoxLayout.X_AXIS);

		westTopBox.add(Box.createHorizontalStrut(3));
		westTopBox.add(_miniGSCsScrollPane);
		
		_detailsPanel = new JPanel();
		_detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		_detailsScrollPane = new JScrollPane(_detailsPanel);
		_detailsPanel.setMinimumSize(new Dimension(250, 250));
		_detailsPanel.setPreferredSize(new Dimension(700,5000));
		_detailsPanel.setMaximumSize(new Dimension(700,5200));
		_detailsScrollPane.setBorder(BorderFactory.createEtchedBorder());
		Dimension boxSize = new Dimension(1000, 68);
		westTopBox.setPreferredSize(boxSize);
		westTopBox.setMaximumSize(boxSize);
		westTopBox.setMinimumSize(new Dimension(100, 68));

		add(_detailsScrollPane, BorderLayout.CENTER);

		add(westTopBox, BorderLayout.SOUTH);
	}

	public ServiceRelocationHelper getServiceRelocator() {
		return serviceRelocator;
	}

	/**
	 * Returns an empty string, not null, when no host holds the given instance; the first host
	 * that knows it wins.
	 */
	public String getGscOwnerName(ServiceID puInstanceID) {
		String gscName = "";
		
		//run over all servides in all hosts
		for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
			HostDisplayDetails  hostDisplayDetails = iterator.next();
			HostGSCsComponent hostGSCsComponent = hostDisplayDetails.getHostGSCsComponent();
		
			//get GSC name of service by puInstanceID
			String name = hostGSCsComponent.getGscOwnerName(puInstanceID);
			
			if (name != null) {
				gscName = name;
				break;
			}
		}

		return gscName;
	}
	/**
	 * Returns null when no host holds the given instance.
	 */
	public ServiceID getGscOwnerServiceD(ServiceID puInstanceID) {
		ServiceID gscServiceID = null;
		
		//run over all servides in all hosts
		for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
			HostDisplayDetails  hostDisplayDetails = iterator.next();
			HostGSCsComponent hostGSCsComponent = hostDisplayDetails.getHostGSCsComponent();
		
			//get GSC service ID of service by puInstanceID
			ServiceID serviceID = hostGSCsComponent.getGscOwnerServiceID(puInstanceID);
			
			if (serviceID != null) {
				gscServiceID = serviceID;
				break;
			}
		}

		return gscServiceID;
	}

	/**
	 * Revalidates both panels and every host component so added or removed children are laid out
	 * again; getParent must not be null when this runs.
	 */
	void refresh() {
		_miniGSCsPanel.revalidate();
		_miniGSCsPanel.repaint();

		_detailsPanel.revalidate();
		_detailsPanel.repaint();

		// Iterates a copy of the values so the loop does not walk the live map while it may
		// change.
		List<HostDisplayDetails> hostsList = new ArrayList<HostDisplayDetails>(_hostsDisplayComponentsMap.values());
		for (HostDisplayDetails hostDisplayDetails : hostsList) {
			HostGSCsComponent hostGSCsComponent = hostDisplayDetails.getHostGSCsComponent();
			hostGSCsComponent.revalidate();
			hostGSCsComponent.repaint();
		}

		invalidate();
		getParent().repaint();
	}

	/**
	 * Hosts are keyed by address, not name, so two services on one address share one host
	 * component; a service without OS details is ignored.
	 */
	public synchronized void addService(ServiceItem item) {
		OSDetails osDetails = Repository.getInstance().getOSDetails(item, true);
		if (osDetails != null) {
			final String hostName = osDetails.getHostName();
			final String hostAddress = osDetails.getHostAddress();

			HostDisplayDetails hostDisplayDetails = _hostsDisplayComponentsMap.get(hostAddress);

			if (hostDisplayDetails == null) { //display mini GSC
				final HostGSCsComponent hostGSCComponent = new HostGSCsComponent(parentFrame, this, osDetails);
				JPanel gscMiniPanel = createMiniCyberPanel(hostGSCComponent, hostName, hostAddress);

				//store to be used later to remove that GSC if it disappears on GUI
				hostDisplayDetails = new HostDisplayDetails(gscMiniPanel, hostGSCComponent);

				//display panels if this is the first time we display this GSC
				addGSCToUI(hostDisplayDetails);
				
				//save for later on
				synchronized (_hostsDisplayComponentsMap) {
					_hostsDisplayComponentsMap.put(hostAddress, hostDisplayDetails);
				}
			}
			hostDisplayDetails.getHostGSCsComponent().addService(item);
			refresh();
		}
	}

	/**
	 * Adds GSC both to mini and details panels
	 *
	 */
	public synchronized void addGSCToUI(HostDisplayDetails hostDisplayDetails) {
		//add host component
		HostGSCsComponent hostComponent = hostDisplayDetails.getHostGSCsComponent();

		//add mini GSC UI
		JPanel gscMiniPanel = hostDisplayDetails.getGscMiniPanel();
		_miniGSCsPanel.add(gscMiniPanel);
		
		//add details GSC UI
		//if this GSC was not added before and is was not removed manually then add it.
		if ((hostComponent.getParent() == null || !hostComponent.getParent().equals(_detailsPanel))
				&& !hostComponent.isManuallyRemovedFromPanel()) {
			// Reloads before showing so a host that was hidden shows its current services.
			hostComponent.reloadServices();
			_detailsPanel.add(hostComponent);
		}


	}

	private JPanel createMiniCyberPanel(HostGSCsComponent hostComponent, String hostName, String hostIP) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		ImageIcon serverIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/pc_on_network.gif");
		JLabel imageLabel = new JLabel(serverIcon);

		imageLabel.setPreferredSize(new Dimension(22, 22));
		imageLabel.setMaximumSize(new Dimension(22, 22));
		imageLabel.setAlignmentX(0.5f);
		imageLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		// Clicking the icon toggles whether this host's component appears in the details panel.
		imageLabel.addMouseListener(new GSCSelector(hostComponent, imageLabel));
		imageLabel.setToolTipText(hostIP);
		panel.add(imageLabel);

		JLabel label = new JLabel(hostName);
		label.setAlignmentX(0.5f);
		panel.add(label);

		return panel;
	}
	
	public int getGSCCount() {
		int count = 0;
		for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
			HostDisplayDetails hostDisplayDetails = iterator.next();
			count += hostDisplayDetails.getHostGSCsComponent().getGSCCount();
		}
		
		return count;
	}

	public List<ServiceItem> getGSCItemsList(){
		List<ServiceItem> gscList = new ArrayList<ServiceItem>();
		synchronized (_hostsDisplayComponentsMap) {
			for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
				HostDisplayDetails hostDisplayDetails = iterator.next();
				gscList.addAll(hostDisplayDetails.getHostGSCsComponent().getGSCItemsList());
			}
		}
		return gscList;
	}


	/**
	 * Intentionally does nothing; service changes are not reflected in this panel.
	 */
	public void change(ServiceItem item) {}

	/**
	 * The address only gates the removal; the removal itself searches all hosts by service ID.
	 */
	public void update(String hostAddress, ServiceID removedServiceID) {
		HostDisplayDetails  hostDisplayDetails = _hostsDisplayComponentsMap.get(hostAddress);
		if (hostDisplayDetails != null) {
			remove(removedServiceID);
		}
		refresh();
	}
	
	/**
	 * A null ID means no specific removal, so every host reloads its services instead.
	 */
	public void update(ServiceID removedServiceID) {
		if (removedServiceID != null) {
			remove(removedServiceID);
		} else {
			//run over all hosts to check the state of their services
			for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
				HostDisplayDetails  hostDisplayDetails = iterator.next();
				if (hostDisplayDetails != null) {
					hostDisplayDetails.getHostGSCsComponent().reloadServices();
				}
			}
		}
		refresh();
	}

	public void remove(ServiceItem item) {
		remove(item.serviceID);
	}

	/**
	 * Stops at the first host that held the service; a host left with zero services is dropped
	 * from the map and from both panels.
	 */
	public void remove(ServiceID serviceID) {
		synchronized (_hostsDisplayComponentsMap) {
			//run over all hosts
			for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();) {
				HostDisplayDetails  hostDisplayDetails = iterator.next();
				
				HostGSCsComponent hostGSCsComponent = hostDisplayDetails.getHostGSCsComponent();
				
				boolean serviceRemoved = hostGSCsComponent.removeService(serviceID);
				//if the GSC was removed from the host component
				if (serviceRemoved) {
					//if no more GSCs left remove the host
					if (hostGSCsComponent.getServicesCount() == 0) {
						final String hostAddress = hostGSCsComponent.getHostAddress();
						// Removing from the map inside the iteration is followed by break, so the
						// iterator is never used again after the change.
						hostDisplayDetails = _hostsDisplayComponentsMap.remove(hostAddress);
						if (hostDisplayDetails != null) {
							_miniGSCsPanel.remove(hostDisplayDetails.getGscMiniPanel());
							_detailsPanel.remove(hostDisplayDetails.getHostGSCsComponent());
							refresh();
						}
					}
					break;
				}
			}
		}
	}


	public int getGSCsInUseCount() {
		int inUse = 0;
		for (Iterator<HostDisplayDetails> it = _hostsDisplayComponentsMap.values().iterator(); it.hasNext();){
			HostDisplayDetails  hostDisplayDetails = it.next();
			HostGSCsComponent hostGSCSComponent = hostDisplayDetails.getHostGSCsComponent();
			inUse += hostGSCSComponent.getGSCsInUseCount();
		}

		return inUse;
	}

	public void resizeHostComponents(Dimension newSize) {
		// Holds the map lock so hosts cannot be added or removed while they are resized.
		synchronized (_hostsDisplayComponentsMap) {
			for (Iterator<HostDisplayDetails> iterator = _hostsDisplayComponentsMap.values().iterator(); iterator.hasNext();){
				HostDisplayDetails  hostDisplayDetails = iterator.next();
				HostGSCsComponent hostGSCsComponent = hostDisplayDetails.getHostGSCsComponent();
				hostGSCsComponent.resize(newSize);
			}
			revalidate();
			repaint();
		}
		
	}

	/**
	 * Enables selecting and de-selecting computers in the mini panel. The GSCs of
	 * de-selected computers are removed from the details panel.
	 *
	 */
	class GSCSelector extends MouseAdapter {
		HostGSCsComponent _hostComponent;
		JComponent component;

		// Is it selected/de-selected for the next click
		boolean selected = true;
		String hostName;

		GSCSelector(HostGSCsComponent hostComponent, JComponent component) {
			this._hostComponent = hostComponent;
			this.component = component;
			hostName = _hostComponent.getHostName();
		}

		public void mousePressed(MouseEvent e) {

			try {
				// The finally block restores the default cursor even if reloading or layout
				// throws.
				parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (selected) {
					component.setBorder(BorderFactory.createRaisedBevelBorder());
					_detailsPanel.remove(_hostComponent);

					// We remember that we manualy removed this GSC from the panel so that
					// if we get service item discovered/unregistered events we won't
					// re-add these components.
					_hostComponent.setManuallyRemovedFromPanel(true);
					selected = false;
				} else {
					component.setBorder(BorderFactory.createLoweredBevelBorder());
					// Reloads before re-adding so the shown services match the current state after
					// being hidden.
					_hostComponent.reloadServices();
					_detailsPanel.add(_hostComponent);
					_hostComponent.setManuallyRemovedFromPanel(false);
					selected = true;
				}

				refresh();
			} finally {
				parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

	}

	/**
	 * Maintains information on a host: the host's GSCsComponent object that holds
	 * all display components of GSCs on that host and the mini GSC panel.
	 *
	 */
	private static class HostDisplayDetails {
		private JPanel gscMiniPanel;
		private HostGSCsComponent hostGSCsComponent;

		HostDisplayDetails(JPanel gscMiniPanel, HostGSCsComponent hostComponent) {
			this.gscMiniPanel = gscMiniPanel;
			this.hostGSCsComponent = hostComponent;
		}

		public JPanel getGscMiniPanel() {
			return gscMiniPanel;
		}

		public HostGSCsComponent getHostGSCsComponent() {
			return hostGSCsComponent;
		}
	}
}

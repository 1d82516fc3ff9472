package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.utils.LogComponent;

import javax.swing.Box;
import javax.swing.BoxLayout;

import net.jini.core.lookup.ServiceItem;

/**
 * This class represents the Grid Service Container view.
 */
public class GSCView extends Box {

	/**
	 * Unlike the GSA view, there is no refresh thread here; details are updated only when setGSC
	 * is called.
	 */
	private ServiceDetailsBox _serviceDetailsBox;
	private LogComponent _logComponent;
	
	public GSCView(MainUI mainUI) {
		super(BoxLayout.Y_AXIS);
		_serviceDetailsBox = new ServiceDetailsBox(mainUI, "GSC");
		_logComponent = new LogComponent(mainUI);
		add(_serviceDetailsBox);
		add(_logComponent);
	}
	
	/**
	 * The method is used to invoke refresh operation when the view is activated.
	 * 
	 * @param refresh If <code>true</code> the view must be refreshed, otherwise not.
	 */
	public void setInvokeRefresh(boolean refresh) {
		// Only the details box and the log task follow the refresh flag; this view keeps no flag
		// of its own.
		_serviceDetailsBox.setInvokeRefresh(refresh);
		// In case refresh becomes false the command must be 
		// cancelled in order to avoid it running idle.
		if (!refresh) {
			_logComponent.cancelTask();
		}
	}

	/**
	 * This method is used to set fundamental details of GSC 
	 * displayed in the view.
	 * 
	 * @param gscServiceItem GSC item.
	 * @param serviceName Service name.
	 * @param lookupGroups Lookup groups.
	 * @param lookupLocators Lookup locators.
	 * @param jmxServiceUrl JMX service URL.
	 * @param zones Service zones.
	 * 
	 */
	public void setGSC(ServiceItem gscServiceItem, String serviceName, 
			String lookupGroups, String lookupLocators, String jmxServiceUrl, 
			String zones, String gsaOwnerID, long pid, boolean isSecuredService) {
		
		// The final argument is passed as null, as in the GSA view.
		_serviceDetailsBox.setService(gscServiceItem, serviceName, lookupGroups,
				lookupLocators, jmxServiceUrl, zones, 
				null);
		
		_logComponent.setService(gscServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
		
		// Refresh view
		updateView();
	}
	
	/**
	 * Updates the view.
	 */
	private void updateView() {
		_serviceDetailsBox.updateView();
	}
	
	/**
	 * Clears the view.
	 */
	private void clear() {
		_serviceDetailsBox.clear();
		_logComponent.clear();
	}
}

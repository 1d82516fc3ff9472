/*
 * A vertical box that stacks a service details box above a log component for one lookup service.
 * HostsViewPanel calls setLUS to load both parts and setInvokeRefresh to start or stop their
 * updates.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.utils.LogComponent;

import javax.swing.Box;
import javax.swing.BoxLayout;

import net.jini.core.lookup.ServiceItem;

public class LUSView
			extends Box {

	private ServiceDetailsBox _serviceDetailsBox;
	private LogComponent _logComponent;
	
	public LUSView(MainUI mainUI) {
		super(BoxLayout.Y_AXIS);
		_serviceDetailsBox = new ServiceDetailsBox(mainUI, "LUS");
		_logComponent = new LogComponent(mainUI);
		
		add(_serviceDetailsBox);
		add(_logComponent);
	}
	
	/**
	 * Turning refresh off also cancels the log component's running task. Turning it on affects
	 * only the details box; the log restarts through setLUS.
	 */
	public void setInvokeRefresh(boolean refresh) {
		_serviceDetailsBox.setInvokeRefresh(refresh);
		if (!refresh) {
			_logComponent.cancelTask();
		}
	}

	public void setLUS(ServiceItem lusServiceItem,
			String serviceName, String lookupGroups, String lookupLocators,
			String jmxServiceUrl, String zones, String gsaOwnerServiceID, long pid, boolean isSecuredService, HostsTree.GSMTreeObject gsmOwner) {
		
		_serviceDetailsBox.setService(lusServiceItem,serviceName,
				lookupGroups, lookupLocators, jmxServiceUrl, zones, gsmOwner);
		
		// With an owning GSM, the log shows a named custom view; otherwise it attaches to this
		// service's own process by pid and agent ID.
		if (gsmOwner != null) {
			_logComponent.showCustomView(serviceName);
		}
		else {
			_logComponent.setService(lusServiceItem, serviceName, gsaOwnerServiceID, pid, isSecuredService);
		}
		
		updateView();
	}
	
	private void updateView() {
		_serviceDetailsBox.updateView();
	}
	
	@SuppressWarnings("unused")
	private void clear() {
		_serviceDetailsBox.clear();
		_logComponent.clear();
	}
}

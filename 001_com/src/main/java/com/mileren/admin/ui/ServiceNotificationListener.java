package com.mileren.admin.ui;

import net.jini.core.lookup.ServiceItem;

/**
 * Receives the services the main window discovers, changes and loses.
 */
public interface ServiceNotificationListener {
    /**
     * Called with the item of a service the main window has just discovered.
     */
    void serviceAdded(ServiceItem item);

    void serviceChanged(ServiceItem item);

    void serviceRemoved(ServiceItem item);
}

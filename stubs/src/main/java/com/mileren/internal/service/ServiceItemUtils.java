/* Stand-in for the grid platform's service helpers: only the members the console calls (see README). */
package com.mileren.internal.service;

import com.mileren.security.service.SecuredService;

import net.jini.core.lookup.ServiceItem;

public class ServiceItemUtils {

    private ServiceItemUtils() {
    }

    public static SecuredService getSecuredService(ServiceItem item) {
        return (SecuredService) item.service;
    }

    public static SecuredService getSecuredServiceIfRelevant(ServiceItem item) {
        return item.service instanceof SecuredService ? (SecuredService) item.service : null;
    }
}

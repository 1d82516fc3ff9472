/*
 * Static helpers for Jini discovery: turning user-entered group names into the form
 * LookupDiscovery expects, and picking display names for a discovered service. Neither method
 * keeps any state.
 */
package com.mileren.admin.ui.util;

import java.util.ArrayList;

import net.jini.core.lookup.ServiceItem;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

public class DiscoveryUtil
{
	/**
	 * Maps "all" to all groups and "public" to the empty group name.
	 */
	public static String[] transformGroupNames(String[] groups)
	{
		// When the array has entries, "public" entries are overwritten in the caller's own array,
		// not in a copy.
		String[] adjustedGroups = groups;
		// Null or empty input becomes NO_GROUPS, which then skips the mapping below and is
		// returned as is.
		if(groups == null || groups.length == 0)
			adjustedGroups = LookupDiscovery.NO_GROUPS;					
		
		if(adjustedGroups != null && adjustedGroups.length > 0)
			if(adjustedGroups.length == 1 && adjustedGroups[0].equals("all"))
				adjustedGroups = LookupDiscovery.ALL_GROUPS;
			else
			{
				for(int i = 0; i < adjustedGroups.length; i++)
					if(adjustedGroups[i].equals("public"))
						adjustedGroups[i] = "";
			}
		return adjustedGroups;
	}
	
    /**
     * Fallback order: every Name entry first; if there are none, only the first ServiceInfo name;
     * if neither exists, the class name of the service proxy. For example, two Name entries return
     * two names and any ServiceInfo is ignored.
     */
    public static String[] getServiceNames(ServiceItem item) {

        if (item == null) {
            throw new NullPointerException("item is null");
        }
        
        ArrayList list = new ArrayList();

        for (int x = 0; x < item.attributeSets.length; x++) {
            if (item.attributeSets[x] instanceof Name) {
                list.add(((Name)item.attributeSets[x]).name);
            }
        }

        if(list.size() == 0) {
            for (int x = 0; x < item.attributeSets.length; x++) {
                if (item.attributeSets[x] instanceof ServiceInfo) {
                    list.add(((ServiceInfo)item.attributeSets[x]).name);
                    break;
                }
            }
        }
        
        if(list.size() == 0) {
            list.add(item.service.getClass().getName());
        }

        return (String[]) list.toArray(new String[list.size()]);
    }
}

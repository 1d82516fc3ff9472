package com.mileren.admin.cli;

import net.jini.core.entry.Entry;

import org.jini.rio.entry.ApplianceInfo;

/**
 * Lookup helpers over a service's attribute sets.
 */
public class ServiceFinder {

    /**
     * @return the first ApplianceInfo among the attributes, or null when there is none
     */
    public static ApplianceInfo getApplianceInfo(Entry[] attributeSets) {
        // Null attributes give null, the same as no ApplianceInfo.
        if (attributeSets != null) {
            for (Entry entry : attributeSets) {
                // The first match wins, and subclasses of ApplianceInfo match too.
                if (entry instanceof ApplianceInfo) {
                    return (ApplianceInfo) entry;
                }
            }
        }
        return null;
    }
}

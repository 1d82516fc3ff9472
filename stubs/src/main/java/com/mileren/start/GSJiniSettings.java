/* Stand-in for the grid platform's lookup settings: only the members the console calls (see README). */
package com.mileren.start;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;

public class GSJiniSettings {

    public static final String GROUPS_PROPERTY = "com.mileren.jini.lus.groups";
    public static final String LOCATORS_PROPERTY = "com.mileren.jini.lus.locators";

    private GSJiniSettings() {
    }

    /** The comma separated groups of the groups property, or null (all groups) when it is not set. */
    public static String[] getGroups() {
        String groups = System.getProperty(GROUPS_PROPERTY);
        return groups == null ? null : split(groups);
    }

    /** The comma separated host[:port] or jini:// URLs of the locators property; malformed ones are skipped. */
    public static LookupLocator[] getLocators() {
        List<LookupLocator> locators = new ArrayList<LookupLocator>();
        for (String locator : split(System.getProperty(LOCATORS_PROPERTY, ""))) {
            try {
                locators.add(new LookupLocator(locator.startsWith("jini://") ? locator : "jini://" + locator));
            } catch (MalformedURLException e) {
                Logger.getLogger(GSJiniSettings.class.getName()).log(Level.WARNING, "Skipping locator " + locator, e);
            }
        }
        return locators.toArray(new LookupLocator[0]);
    }

    private static String[] split(String list) {
        List<String> items = new ArrayList<String>();
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items.toArray(new String[0]);
    }
}

/* Stand-in for the grid platform's lookup settings: only the members the console calls (see README). */
package com.mileren.internal.lookup;

import com.mileren.start.GSJiniSettings;

public class LookupUtils {

    private LookupUtils() {
    }

    /** Sets the locators (comma separated host:port or jini:// URLs) that GSJiniSettings.getLocators() reads. */
    public static void setLocators(String locators) {
        if (locators == null) {
            System.clearProperty(GSJiniSettings.LOCATORS_PROPERTY);
        } else {
            System.setProperty(GSJiniSettings.LOCATORS_PROPERTY, locators);
        }
    }
}

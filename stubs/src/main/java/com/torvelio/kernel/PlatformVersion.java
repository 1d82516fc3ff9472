/* Stand-in for the grid platform's version info: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.io.File;

public class PlatformVersion {
    private static final String VERSION = "1.0";
    private static final String BUILD = "1";
    private static final String EDITION = "Standard";

    public static String getShortOfficialVersion() {
        return VERSION;
    }

    public static String getBuildNumber() {
        return BUILD;
    }

    public static String getEdition() {
        return EDITION;
    }

    /** The help pages under the platform home. */
    public static String getProductHelpUrl() {
        return new File(Environment.getHomeDirectory(), "docs" + File.separator + "index.html").toURI().toString();
    }
}

/* Stand-in for the grid platform's installation layout: only the members the console calls (see README). */
package com.mileren.start;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Properties;

public class Locator {

    private Locator() {
    }

    /** ~/.mileren/admin-ui, created when missing. */
    public static File getProductUIHomeDirectory() {
        return directory(new File(System.getProperty("user.home"), ".mileren" + File.separator + "admin-ui"));
    }

    public static File getUIStatisticsHistoryHomeDirectory() {
        return directory(new File(getProductUIHomeDirectory(), "statistics"));
    }

    /**
     * "com.gs.home": the com.gs.home property, else the folder above the one holding the class's jar or class
     * folder, else the working directory.
     */
    public static Properties deriveDirectories(Class<?> type) {
        String home = System.getProperty("com.gs.home");
        CodeSource source = type.getProtectionDomain().getCodeSource();
        if (home == null && source != null) {
            try {
                File parent = new File(source.getLocation().toURI()).getParentFile();
                home = parent == null ? null : parent.getParent();
            } catch (URISyntaxException | IllegalArgumentException e) {
                home = null;
            }
        }
        Properties directories = new Properties();
        directories.setProperty("com.gs.home", home == null ? System.getProperty("user.dir") : home);
        return directories;
    }

    public static String derivePath(String baseDir, String name) {
        return new File(baseDir, name).getPath();
    }

    private static File directory(File dir) {
        dir.mkdirs();
        return dir;
    }
}

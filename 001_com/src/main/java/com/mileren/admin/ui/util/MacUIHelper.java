/*
 * Detects macOS from the os.name property. Only there does it supply properties for a screen-top
 * menu bar and the application name, and route the system Quit command to MainUI.terminate.
 * Elsewhere getSystemProperties returns an empty set and setUIHandler does nothing.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.MainUI;

import java.awt.Desktop;
import java.util.Properties;

/**
 * macOS integration: the screen menu bar and application name, and the application menu's Quit.
 * Elsewhere nothing is done.
 */
public class MacUIHelper {

    public static boolean isMacOS() {
        // A missing os.name defaults to an empty string, which yields false instead of a
        // NullPointerException.
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static Properties getSystemProperties(String applicationName) {
        Properties properties = new Properties();
        if (isMacOS()) {
            properties.setProperty("apple.laf.useScreenMenuBar", "true");
            properties.setProperty("apple.awt.application.name", applicationName);
        }
        return properties;
    }

    public static void setUIHandler(final MainUI mainUI) {
        if (isMacOS() && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler((event, response) -> mainUI.terminate());
        }
    }
}

package com.mileren.admin.ui;

import java.util.ResourceBundle;

/**
 * The console's labels and terms, read from the UIResources bundle beside this class.
 */
public class ResourceBundleHandler {
    private static final ResourceBundleHandler _instance = new ResourceBundleHandler();
    /**
     * Loaded once, when the class initializes. A missing bundle fails that initialization with
     * MissingResourceException.
     */
    private final ResourceBundle _bundle = ResourceBundle.getBundle("com.mileren.admin.ui.UIResources");

    public static ResourceBundleHandler getInstance() {
        return _instance;
    }

    public String getResource(String key) {
        // An unknown key throws MissingResourceException rather than returning null.
        return _bundle.getString(key);
    }

    /**
     * A value holding a comma separated list, each item trimmed.
     */
    public String[] getResources(String key) {
        // "a, b ,c" gives {"a", "b", "c"}. An empty value gives one empty item.
        String[] resources = getResource(key).split(",");
        for (int i = 0; i < resources.length; i++) {
            resources[i] = resources[i].trim();
        }
        return resources;
    }
}

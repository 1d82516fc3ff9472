/*
 * Filters a Swing file chooser so it lists only directories, which the user can open, and files
 * ending in .properties in any letter case, under the caller's description.
 */
package com.mileren.admin.ui.security.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .properties files in a file chooser.
 */
public class PropertiesFileFilter extends FileFilter {
    private final String _description;

    public PropertiesFileFilter(String description) {
        _description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".properties");
    }

    public String getDescription() {
        return _description;
    }
}

/*
 * Passes every directory, so the user can browse, and every file whose name ends in .xml in any
 * letter case, e.g. DATA.XML.
 */
package com.torvelio.tools.spacebrowser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and XML files in a file chooser.
 */
public class XMLFileFilter extends FileFilter {
    private final String _description;

    public XMLFileFilter(String description) {
        _description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
    }

    public String getDescription() {
        return _description;
    }
}

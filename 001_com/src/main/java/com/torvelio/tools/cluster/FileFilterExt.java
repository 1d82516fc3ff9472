/*
 * File chooser filter that shows every folder, plus files whose names end in a dot and one of the
 * given extensions, matched without regard to case.
 */
package com.torvelio.tools.cluster;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and files with one of the given extensions in a file chooser.
 */
public class FileFilterExt extends FileFilter {
    private final String[] _extensions;
    private final String _description;

    public FileFilterExt(String extension, String description) {
        _extensions = new String[] { extension };
        _description = description;
    }

    public FileFilterExt(String[] extensions) {
        _extensions = extensions;
        StringBuilder sb = new StringBuilder();
        // Joins the extensions into the description: {"xml", "jar"} gives "*.xml, *.jar".
        for (String ext : extensions)
            sb.append(sb.length() == 0 ? "" : ", ").append("*.").append(ext);
        _description = sb.toString();
    }

    public boolean accept(File f) {
        // Folders always pass so the user can navigate into them.
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        // The dot is added here, so extensions are given without it; "cluster.XML" matches "xml".
        for (String ext : _extensions)
            if (name.endsWith("." + ext.toLowerCase()))
                return true;
        return false;
    }

    public String getDescription() {
        return _description;
    }
}

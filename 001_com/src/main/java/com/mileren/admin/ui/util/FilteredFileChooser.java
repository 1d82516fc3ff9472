/*
 * Wraps a JFileChooser that is set up as an open dialog, with a filter that shows directories and
 * files ending in one given extension. The constructors configure the chooser once; getName and
 * getFile each show the dialog modally over the stored parent and report the user's choice.
 * getCurrentDirectory exposes where the user last browsed.
 */
package com.mileren.admin.ui.util;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FilteredFileChooser {

	JFileChooser chooser;
	Component parent;

	public FilteredFileChooser(Component parent,
                               File path,
                               String title, // 'Choose XML to deploy'
							   String approveButtonText) {
		// With no extension given, the filter below falls back to ".xml".
		this(parent, path, title, approveButtonText, null);
	}

	public FilteredFileChooser(Component parent,
			File path,
			String title, // 'Choose XML to deploy'
			String approveButtonText, // 'Deploy'
			final String extension // '.pu.xml'
			) {
		
		this.parent = parent;
		String fileExt = extension == null ? ".xml" : extension;
		// A null path lets JFileChooser open in its default directory.
		chooser = path == null ? new JFileChooser() : new JFileChooser(path);

		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle(title);
		// A null button text gives "Deploy".
		chooser.setApproveButtonText(approveButtonText == null ? "Deploy" : approveButtonText);
		chooser.setFileFilter(new FileFilter() {
			
		// accept directories and files with the configured extension:
		public boolean accept(File file) {
			// Directories are always accepted, so the user can still navigate into folders.
			if (file.isDirectory()) {
				return true;
			}
			// The suffix match is case-sensitive: with ".xml", "a.XML" is hidden.
			return file.getName().endsWith(fileExt);
		}
		// description of files
		public String getDescription() {
			return fileExt;
		}
		});
	}

	/**
	 * get the name of the file to deploy
	 * 
	 * @return String filename
	 */
	public String getName() {
		// Each call opens a new dialog. Cancelling or closing it returns null; otherwise the
		// file's display name from the chooser is returned, not its path.
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			return chooser.getName(file);
		} else
			return null;
	}

	/**
	 * get the file we want to deploy
	 * 
	 * @return the selected file
	 */
	public File getFile() {
		// Returns null unless the user approves a selection.
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {

			return chooser.getSelectedFile();
		} else
			return null;
	}

	public File getCurrentDirectory() {
		return chooser.getCurrentDirectory();
	}
	
	/**
	 * Suffix-based FilenameFilter; its extension must be set, through the constructor or
	 * setExtension, before accept is called.
	 */
	private static class PropertyFilter implements FilenameFilter
    {
        String extension;

        public PropertyFilter()
        {
            
        }
        
        public PropertyFilter(String extension)
        {
            this();
            this.extension = extension;
        }
        
        public void setExtension(String extension)
        {
            this.extension = extension;
        }

        public boolean accept(File dir, String name)
        {
            return name.endsWith(extension);
        }
    }


}

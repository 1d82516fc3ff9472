/*
 * Finds the jconsole executable for the running JVM and wires a button or menu item to launch it
 * against a JMX service URL. manageJConsoleMenuItem looks in java.home/bin, then in the bin folder
 * of java.home's parent. It disables the item when jconsole is in neither place or the URL is
 * null. When asked, it replaces the item's listeners with one that builds the command through
 * createJConsoleCommand and runs it. createJConsoleCommand may show the plugin confirmation
 * dialog; two static fields keep the answer for later calls.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.util.UIHelper;
import com.torvelio.jmx.util.JConsoleUtilities;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

public class JConsoleUIUtils {
	/**
	 * These flags are shared by every caller. They are set only after OK, so a cancel shows the
	 * dialog again on the next launch.
	 */
	private static boolean _isConfirmationDialogDisplayed = false;
	private static boolean _usePlugin = false;

	/**
	 * This method obtains the possible JConsole's command.
	 * User might be required to confirm the plugins usage.
	 */
	public static String[] createJConsoleCommand(JFrame parentFrame, String jmxServiceUrl, String javaHomeDir) {
		// if it is JDK 1.6 or 1.7 - display the confirmation dialog 
		String javaVersion = System.getProperty("java.version");
		
		// This is a substring test: "1.6.0_45" or "1.7.0" matches. After one confirmation the
		// dialog is not shown again.
		if (!_isConfirmationDialogDisplayed && 
			(javaVersion.indexOf("1.6") > -1 ||
			 javaVersion.indexOf("1.7") > -1)) {
			
			JConsolePluginConfirmDialog dialog = new JConsolePluginConfirmDialog(parentFrame);
			// This call blocks until the modal dialog is closed with OK or Cancel.
			dialog.setVisible(true);
			
			// user canceled
			if (!dialog.isOkButtonPressed())
				return null;
			
			_isConfirmationDialogDisplayed = true;
			_usePlugin = dialog.usePlugin();
		}
		
		// For other Java versions _usePlugin is still false, so the command is built without
		// plugins.
		return JConsoleUtilities.createJConsoleCommand(jmxServiceUrl, javaHomeDir, _usePlugin);
	}
	
	 public static String manageJConsoleMenuItem(final JFrame parentFrame, 
			 									AbstractButton jconsole,
			 									final String jmxServiceUrl,
			 									final Logger logger,
			 									boolean isAddActionListener,
			 									final boolean isPassExceptionToUIHelper,
			 									final Window parentWindow) {
		String opSys = System.getProperty("os.name");
		// Windows executables need the .exe suffix.
		final String ext = opSys.startsWith("Win") ? ".exe" : ""; 
		String javaHome = System.getProperty("java.home");
		
		// first search for jconsole in the bin directory under java.home,
		// then in the bin directory under its parent directory.
		String jconsoleApplPath = javaHome + File.separator + "bin" + 
		                          File.separator + "jconsole" + ext;
		File jconsoleApp = new File(jconsoleApplPath);
		boolean jconsoleFound = false;
		if (!jconsoleApp.exists()) {
			logger.fine("jconsole was not found at: " + jconsoleApplPath);
			
			// search jconsole in the parent directory
			File javaHomeDir = new File(javaHome);
			
			// Example: java.home "/opt/jdk/jre" gives the parent "/opt/jdk" and the fallback path
			// "/opt/jdk/bin/jconsole".
			javaHome = javaHomeDir.getParent();
			jconsoleApplPath = javaHome + File.separator + "bin" + 
							   File.separator + "jconsole" + ext;
			jconsoleApp = new File(jconsoleApplPath);
		}
		else {
			jconsoleFound = true; 
			logger.fine("jconsole was found at: " + jconsoleApplPath);
		}
			

		// The second log line is written only when the first location failed.
		if (!jconsoleFound) {
			if (!jconsoleApp.exists())
				logger.fine("jconsole also was not found at: " + jconsoleApplPath + 
							" , jconsole popup menu item will be disabled");
			else
				logger.fine("jconsole was found at: " + jconsoleApplPath);
		}
		
		// Even when the item is disabled here, the block below still attaches a listener if one
		// was requested.
		if (!jconsoleApp.exists() || jmxServiceUrl == null)
			jconsole.setEnabled(false);
		
		if (isAddActionListener) {
			// This copy is final so the listener can use it. After the fallback it holds the
			// parent directory, which is also what this method returns.
			final String _javaHome = javaHome;
			
			// remove any ActionListeners previously registered on the jconsole item
			ActionListener[] actionListeners = jconsole.getActionListeners();
			if (actionListeners != null) {
				for (ActionListener actionListener : actionListeners) {
					jconsole.removeActionListener(actionListener);
				}
			}

			jconsole.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The wait cursor is reset in finally, whether the user cancels, the
						// launch succeeds or exec fails.
						parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						String[] commandArray = createJConsoleCommand(parentFrame, jmxServiceUrl, _javaHome);
						
						// commandArray == null means user canceled jconsole usage
						if (commandArray != null) {
							if (logger.isLoggable(Level.INFO)) 	
								logger.log(Level.INFO, "JConsole command:" + Arrays.toString(commandArray));
								
							// exec starts jconsole as a separate process and does not wait for it
							// to finish.
							Runtime.getRuntime().exec(commandArray);
						}
					} catch (IOException e1) {							
						// An error dialog is shown only when the caller asked for it; the failure
						// is always logged.
						if (isPassExceptionToUIHelper)
							UIHelper.showError(e1, "Spawning jconsole");
						logger.log(Level.SEVERE, e1.toString(), e1);
					}
					finally {
						parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			});				
		}
		
		// Returns the directory whose bin folder was checked last: java.home, or its parent after
		// the fallback.
		return javaHome;
	 }
}

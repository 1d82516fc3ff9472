package org.cybetro.util;

import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.cybetro.core.SystemConfig;

/**
 * Strings, icons, file choosers and error reporting of the workbench.
 */
public final class BasicUtilities {
  
  private static final Logger logger = Logger.getLogger(BasicUtilities.class.getName());
  /**
   * The bundle loads when the class initializes. If it is missing, the class fails to initialize
   * and no method here can be used, not only getString.
   */
  private static final ResourceBundle strings = ResourceBundle.getBundle("org.cybetro.util.strings");
  
  private BasicUtilities() {
  }
  
  /**
   * The string of the key, formatted with the arguments; the key itself when the bundle lacks it.
   */
  public static String getString(String key, Object... args) {
    try {
      // Every bundle string goes through MessageFormat, even with no arguments. A single
      // apostrophe there quotes text and disappears, so a literal one must be written twice.
      return MessageFormat.format(strings.getString(key), args);
    } catch (MissingResourceException e) {
      // The key is returned as is, and the arguments are dropped.
      return key;
    }
  }
  
  public static Icon loadIconResource(String name) {
    // The name resolves against this class's package, so the file must be images/<name>.png next
    // to it. A missing file gives a null URL.
    return new ImageIcon(BasicUtilities.class.getResource("images/" + name + ".png"));
  }
  
  public static Icon loadToolbarIconResource(String name) {
    // Toolbar icons are the 16 variants; "Save" loads images/Save16.png.
    return loadIconResource(name + "16");
  }
  
  public static void lockComponentToPerferredSize(Component c) {
    // The preferred size is read once here, so later content changes do not resize a locked
    // component.
    c.setMinimumSize(c.getPreferredSize());
    c.setMaximumSize(c.getPreferredSize());
  }
  
  /**
   * Asks for a file to open, starting at the last file location; null when cancelled.
   */
  public static File getSystemFile(Component parent) {
    // A null start path opens the chooser at the user's default directory.
    JFileChooser fc = new JFileChooser(SystemConfig.getInstance().getProperty("Session.LastFileLoc"));
    return fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
  }
  
  /**
   * Asks for a file to save to, starting at the last file location; null when cancelled.
   */
  public static File saveSystemFile(Component parent) {
    JFileChooser fc = new JFileChooser(SystemConfig.getInstance().getProperty("Session.LastFileLoc"));
    return fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
  }
  
  /**
   * Logs the failure and shows it in an error dialog, with its stack trace in the log when trace.
   */
  public static void HandleException(Throwable t, String message, boolean trace) {
    // The throwable is attached only when trace is set; otherwise the log keeps just its toString.
    logger.log(Level.WARNING, message + ": " + t, trace ? t : null);
    // invokeLater lets any thread call this. It returns before the dialog shows, and a null parent
    // centres the dialog on the screen.
    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message + "\n" + t,
      getString("Error"), JOptionPane.ERROR_MESSAGE));
  }
  
  /**
   * Prints the failure to the stream, with its stack trace when trace.
   */
  public static void HandleException(Throwable t, String message, boolean trace, PrintStream out) {
    out.println(message + ": " + t);
    if (trace) {
      t.printStackTrace(out);
    }
  }
}

/*
 * Static Swing helpers for the admin UI. They save and load settings in adminui.properties under
 * the directory from Locator.getProductUIHomeDirectory, loading icons from the classpath,
 * switching the root cursor, and showing errors. The Throwable and Component overloads of
 * showError turn an exception into HTML and pass it to the String overload, which builds a modal
 * dialog. The Throwable and String overload records the error in the Repository exception table
 * and the log instead of showing a dialog.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.start.Locator;
import com.torvelio.kernel.PlatformVersion;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UIHelper {
	
	/**
	 * Only showError(Throwable, String) writes to this logger, at SEVERE.
	 */
	static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	
	public static void saveProperties(Properties props) throws IOException
	{
		// A null argument fails before any file is touched.
		if (props == null)
			throw new NullPointerException("props is null");
		
		File gigaUIHomeDir = Locator.getProductUIHomeDirectory();
		
		File propFile = new File(gigaUIHomeDir, "adminui.properties");
		// Writes with no header comment and replaces any earlier file; nothing here creates the
		// home directory or adds BUILD_NUM.
		props.store(new FileOutputStream(propFile), null);
	}
	
	public static Properties loadProperties() throws IOException {

		File gigaUIHomeDir = Locator.getProductUIHomeDirectory();

		Properties props = new Properties();
		// A missing home directory yields empty properties, but an existing directory without the
		// file makes FileInputStream throw FileNotFoundException to the caller.
		if (!gigaUIHomeDir.exists())
			return props;
			
		File propFile = new File(gigaUIHomeDir, "adminui.properties");
		// close the stream so the file can be deleted below
		try (FileInputStream in = new FileInputStream(propFile)) {
			props.load(in);
		}

		// saved properties from another build are discarded
		String savedBuildNum = props.getProperty("BUILD_NUM");
		// A file with no BUILD_NUM is kept; for example, saved "100" against running build "101"
		// deletes the file and returns an empty set.
		if (savedBuildNum != null
				&& !savedBuildNum.equals(PlatformVersion.getBuildNumber())) {
			propFile.delete();
			props = new Properties();
		}

		return props;
	}

	public static ImageIcon getImageIcon(String location) {
		ImageIcon icon = null;

		URL url = null;

		// look up the image in the classpath
		url = UIHelper.class.getClassLoader().getResource(location);

		// Returns null when the class loader finds no resource; the location is resolved from the
		// classpath root.
		if (url != null)
			icon = new ImageIcon(url);

		return icon;
	}
	
	public static void showError(String text, Component comp)
	{
		JDialog dialog = null;
		
		// With a Dialog or Frame owner the dialog is modal to it; any other component, or null,
		// gives an ownerless non-modal JDialog.
		if (comp instanceof Dialog) {
			dialog = new JDialog((Dialog)comp, "Error", true);
		}
		else if (comp instanceof Frame) {
			dialog = new JDialog((Frame)comp, "Error", true);
		}
		else {
			dialog = new JDialog();	
		}
		
		JEditorPane errorPane = new JEditorPane();
		errorPane.setEditable(false);
		// Text is rendered as HTML, so callers pass markup such as the strings built by the other
		// overloads.
		errorPane.setContentType("text/html");
		errorPane.setText(text);
		// Resetting the caret keeps the scroll pane at the top of the text instead of the end.
		errorPane.setCaretPosition(0);
		errorPane.moveCaretPosition(0);
		
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout(8, 8));
		pane.add(new JScrollPane(errorPane), BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(new DisposeActionListener(dialog));
		
		JPanel buttonPane = new JPanel();
		buttonPane.add(close);
		pane.add(buttonPane, BorderLayout.SOUTH);
		
		dialog.getContentPane().add(pane);
		
		int width = 650;
		int height = 300;
		
		dialog.pack();
		// The fixed 650x300 size replaces the packed preferred size and is also used for
		// centering.
		dialog.setSize(width,height);
    	
		// center the dialog on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen this gives x = 960 - 325 = 635 and y = 540 - 150 = 390.
		int widthLoc = screenSize.width/2 - width/2;
		int heightLoc = screenSize.height/2 - height/2;
    	
		dialog.setLocation(widthLoc, heightLoc);
		
		dialog.setVisible(true);
	}
	
	/**
	 * Opens a frame, then charAt(100) on a three-character string throws
	 * StringIndexOutOfBoundsException, which is shown in an ownerless error dialog.
	 */
	public static void main(String args[])
	{
		try
		{
			UIManager.setLookAndFeel (new Plastic3DLookAndFeel());
			JFrame frame = new JFrame("Frame");
			frame.setVisible(true);
			frame.setSize(200, 200);
			String walla = "abc";
			String kuku = walla;
			try
			{
				kuku.charAt(100);
			}
			catch (Exception e)
			{
				showError(e, (Component)null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the dialog it was built with when the Close button fires.
	 */
	static class DisposeActionListener implements ActionListener
	{
		JDialog dialog;
		
		DisposeActionListener(JDialog dialog)
		{
			this.dialog = dialog;
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			dialog.dispose();
		}
	}

	public static void showError(Throwable t, String desc) {
		Date when = new Date(System.currentTimeMillis());
		// The table entry is skipped while the repository has no exception table; logging still
		// happens.
		if (Repository.getInstance().getUIExceptionTable() != null) {
			Repository.getInstance()
					.getUIExceptionTable().addException(
							t, desc, when);
		}

		if (LOGGER.isLoggable(Level.SEVERE))
			LOGGER.log(Level.SEVERE, t.toString(), t);
	}

	public static void showError(Throwable e) {
		UIHelper.showError(e, (Component)null);
	}

	public static void showError(Throwable e, Component comp) {
		StringBuilder buffer = new StringBuilder();
		
		// Unwraps only one level, so the dialog shows the direct cause rather than the wrapper.
		if (e.getCause() != null)
			e = e.getCause();
		
		StackTraceElement[] trace = e.getStackTrace();
		buffer.append("at ");
		// Each frame is followed by a line break; the "at " prefix appears only before the first
		// frame.
		for (int i = 0; i < trace.length; i++) {
			buffer.append(trace[i] + "<br>");
		}

		// A null message appears as the text "null" in blue.
		UIHelper.showError("<html>Exception : " + "<font color=red>"
				+ e.getClass().getName() + "</font>" + " : " + "<font color=blue>"
				+ e.getLocalizedMessage() + "</font>" + "<br>" + buffer.toString() + "</html>", comp);
	}
	
	public static void setWaitCursor(JComponent jcomp) {
		if (jcomp != null) {
			// Sets the cursor on the root container, so the whole window shows it; a null
			// component or root does nothing.
			Component comp = SwingUtilities.getRoot(jcomp);
			if (comp != null)
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}
	
	/**
	 * Reverses setWaitCursor on the same root container.
	 */
	public static void setDefaultCursor(JComponent jcomp)
	{
		if (jcomp != null)
		{
			Component comp = SwingUtilities.getRoot(jcomp);
			if (comp != null)
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Shows one table row per entry: the key, then the value's class name, plus its message when
	 * the value is a Throwable; the title is both heading and window title.
	 */
	public static void showError(Map errorMap, String title, Component comp) {
		StringBuilder sb = new StringBuilder();

		sb.append("<html><h3>" + title + "</h3>");

		sb.append("<table BORDER COLS=2>");
		sb.append("<tr><td><b><font color=blue>Component</font></b></td>");
		sb.append("<td><b><font color=blue>Exception</font></b></td></tr>");

		for (Iterator it = errorMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();

			Object key = entry.getKey();

			sb.append("<tr>");

			sb.append("<td><font color=black>" + key + "</font></td>");

			Object value = entry.getValue();
			String text = value.getClass().getName();
			if (value instanceof Throwable)
				text += ": " + ((Throwable) value).getMessage();
			
			sb.append("<td><font color=red>" + (text)
					+ "</font></td>");

			sb.append("</tr>");
		}

		sb.append("</table></html>");

		JOptionPane.showMessageDialog(comp, sb.toString(), title,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Both font helpers return a plain Dialog font of the given point size.
	 */
	public static Font createTableFont(int size) {
		return new Font("Dialog", Font.PLAIN, size);
	}

	public static Font createTextEditor(int size) {
		return  new Font("Dialog", Font.PLAIN, size);
	}

}

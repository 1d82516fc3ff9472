/*
 * A modal dialog asking whether JConsole should be launched with its plugins. It shows a
 * performance warning, a checkbox that starts unchecked, and OK and Cancel buttons. Because it is
 * modal, setVisible(true) blocks until actionPerformed hides the dialog after either button is
 * pressed. The caller then reads isOkButtonPressed and usePlugin. Both buttons share this instance
 * as their listener.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * Confirmation message, that enables the user to cancel the JConsole
 * plugin load (in case it is JDK 1.6 or 1.7)
 **/

public class JConsolePluginConfirmDialog extends EscapeDialog implements ActionListener {

	private JButton cancelButton = new JButton("Cancel");
	private JButton okButton = new JButton("OK");
	
	/**
	 * Unchecked by default, so plugins stay off unless the user opts in.
	 */
	private JCheckBox _usePluginCB = new JCheckBox("Enable JConsole plugins", false);
	
	/**
	 * The width also sizes the description area: 438 - 6 = 432 leaves room for the two 3-pixel
	 * struts beside it.
	 */
	private final int DIALOG_WIDTH = 438;
	private final int DIALOG_HEIGHT = 160;
	
	/**
	 * Reads false unless OK was the last button pressed.
	 */
	private boolean _isOkButtonPressed = false;
	
	public JConsolePluginConfirmDialog(JFrame parentFrame) {
		// The final argument makes the dialog modal, so showing it blocks the caller.
		super(parentFrame, "JConsole Plugin Usage", true);		
		
		init();
		
		// A fixed size is set after init builds the content, instead of sizing the dialog to its
		// content.
		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		setLocationRelativeTo(parentFrame);
	}
	
	private void init() {
		Container contentPane = getContentPane();	
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		
		contentPane.add(Box.createVerticalStrut(5));
		
		JTextArea descrTextArea = new JTextArea("Please note that launching JConsole with the top plugin (topthreads,JTop)\n" +
												"can significantly impact the target JVM's performance");		
		// A fixed height of 40 pixels fits the two lines of the warning text.
		descrTextArea.setMaximumSize(new Dimension(DIALOG_WIDTH - 6, 40));
		descrTextArea.setPreferredSize(new Dimension(DIALOG_WIDTH - 6, 40));
		descrTextArea.setEditable(false);
		
		descrTextArea.setWrapStyleWord(true);
		descrTextArea.setBorder(BorderFactory.createTitledBorder(""));
		
		Box descrBox = new Box(BoxLayout.X_AXIS);
		descrBox.add(Box.createHorizontalStrut(3));
		descrBox.add(descrTextArea);
		descrBox.add(Box.createHorizontalStrut(3));
		
		// The E, O and C mnemonics make the checkbox and both buttons reachable with Alt plus that
		// key.
		_usePluginCB.setMnemonic('E');
		Box cbBox = new Box(BoxLayout.X_AXIS);
		cbBox.add(Box.createHorizontalStrut(3));		
		cbBox.add(_usePluginCB);
		cbBox.add(Box.createHorizontalGlue());
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		//	 Align buttons.
		Dimension buttonSize = new Dimension(75, 23);

		okButton.setMnemonic('O');
		okButton.setPreferredSize(buttonSize);
		okButton.setMaximumSize(buttonSize);
		okButton.setMinimumSize(buttonSize);
		
		cancelButton.setMnemonic('C');
		cancelButton.setPreferredSize(buttonSize);
		cancelButton.setMaximumSize(buttonSize);
		cancelButton.setMinimumSize(buttonSize);

		Box southBox = new Box(BoxLayout.X_AXIS);

		// Glue on both sides centers the two buttons, with a 20-pixel gap between them.
		southBox.add(Box.createHorizontalGlue());
		southBox.add(okButton);
		southBox.add(Box.createHorizontalStrut(20));
		southBox.add(cancelButton);
		southBox.add(Box.createHorizontalGlue());
		
		contentPane.add(Box.createVerticalStrut(5));
		contentPane.add(descrBox);
		contentPane.add(Box.createVerticalStrut(5));
		contentPane.add(cbBox);
		contentPane.add(Box.createVerticalStrut(5));
		contentPane.add(new JSeparator(JSeparator.HORIZONTAL));
		contentPane.add(Box.createVerticalStrut(5));
		contentPane.add(southBox);
		contentPane.add(Box.createVerticalStrut(7));
	}
	
	public boolean usePlugin() {
		return _usePluginCB.isSelected();
	}
	
	public  void actionPerformed(ActionEvent e) {
		// The event source is compared to each button; events from any other source change
		// nothing.
		if (e.getSource().equals(cancelButton)){
			_isOkButtonPressed = false;
			// Hiding the modal dialog ends the blocking setVisible(true) call in the code that
			// opened it.
			setVisible(false);
			return;
		}
		else if (e.getSource().equals(okButton)) {
			_isOkButtonPressed = true;
			setVisible(false);
			return;
		}
	}

	public boolean isOkButtonPressed() {
		return _isOkButtonPressed;
	}
	
	/**
	 * Shows the dialog over an empty frame so it can be viewed on its own.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("ksdjkdjk");
		frame.setVisible(true); 
		JConsolePluginConfirmDialog d = new JConsolePluginConfirmDialog(frame);
		d.setVisible(true);
	}
}

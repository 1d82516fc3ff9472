/*
 * Non-modal dialog that shows a service's system properties in a two-column table with a Close
 * button under it. The constructor builds the layout, sets a fixed 500x550 size and centres the
 * dialog on its parent. Callers then pass in the map and service name through
 * setServiceProperties, which may be called again to show another service in the same dialog.
 */
package com.mileren.admin.ui.util;

import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

public class PropertiesDialog extends EscapeDialog {
	
	private PropertiesTable _sysPropertiesTable;

	public PropertiesDialog(JFrame parentFrame) {
		super(parentFrame, false);
		init();
		setSize(500,550);
		setLocationRelativeTo(parentFrame);
	}
	
	public void setServiceProperties(Map<String,String> systemProperties, String serviceName) {
		// Replaces the title and the table contents each time; the map is handed to the table as
		// is.
		setTitle("System Properties of " + serviceName);
		_sysPropertiesTable.setMap(systemProperties);
	}
	
	private void init() {
		_sysPropertiesTable = new PropertiesTable(false,
	                new Color(230,230,230),
	                new String[] {"Property Name","Property Value"});
		getContentPane().add(_sysPropertiesTable, BorderLayout.CENTER);
		getContentPane().add(createButtonsBox(), BorderLayout.SOUTH);
	}
	
	private Box createButtonsBox() {
		Box vertBox = new Box(BoxLayout.Y_AXIS);
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		JButton closeButton = new JButton("Close");
		Dimension buttonSize = new Dimension(90, 22);
		closeButton.setMnemonic('C');
		closeButton.setPreferredSize(buttonSize);
		closeButton.setMinimumSize(buttonSize);
		closeButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// Close only hides the dialog, keeping it and its table for a later setVisible,
		    	// whereas Escape disposes it through EscapeDialog.
		    	setVisible(false);
		    }
		});
		// Glue on both sides centres the button; the 10-pixel struts add space above and below it.
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(closeButton);
		horizontalBox.add(Box.createHorizontalGlue());
		vertBox.add(Box.createVerticalStrut(10));
		vertBox.add(horizontalBox);
		vertBox.add(Box.createVerticalStrut(10));		
		
		return vertBox;
	}
}

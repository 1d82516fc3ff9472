/*
 * A horizontal strip of up to three counters, each a bold number followed by "<name> instance(s)",
 * all starting at 0. Each constructor builds one number and name pair per name through init.
 * setCount, setCount2 and setCount3 update the first, second and third number. setCount2 and
 * setCount3 need a constructor that was given at least that many names.
 */
package com.torvelio.tools.spacebrowser.utils;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class InstancesInfoBox extends Box {
	
	private JLabel countLabel1;
	private JLabel countLabel2;
	private JLabel countLabel3;
	
	public InstancesInfoBox(String componentName) {
		super(BoxLayout.X_AXIS);
		countLabel1 = init(componentName + " instance(s)");
		
		// The trailing glue takes up any extra width, so the counters stay packed at the left.
		add(Box.createHorizontalGlue());
		setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
	}
	
	public InstancesInfoBox(String componentName1, String componentName2) {
		super(BoxLayout.X_AXIS);
		countLabel1 = init(componentName1 + " instance(s)");
		add(Box.createHorizontalStrut(5));
		countLabel2 = init(componentName2 + " instance(s)");
		
		add(Box.createHorizontalGlue());
		setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
	}
	
	public InstancesInfoBox(String componentName1, String componentName2, String componentName3) {
		super(BoxLayout.X_AXIS);
		
		countLabel1 = init(componentName1 + " instance(s)");
		add(Box.createHorizontalStrut(5));
		countLabel2 = init(componentName2 + " instance(s)");
		add(Box.createHorizontalStrut(5));
		countLabel3 = init(componentName3 + " instance(s)");

		add(Box.createHorizontalGlue());
		setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
	}
	
	/**
	 * Adds a spacer, the count label, a spacer and the name label to this box, in that order. It
	 * returns the count label so the caller can update it later. The bold font reuses the default
	 * label font's name and size.
	 */
	private JLabel init(String labelName) {
		JLabel infoLabel = new JLabel(labelName);
		JLabel countLabel = new JLabel();
		Font curFont = countLabel.getFont();
		countLabel.setFont(new Font(curFont.getName(), Font.BOLD, curFont.getSize()));
		countLabel.setText(String.valueOf(0));
		
		add(Box.createHorizontalStrut(4));
		add(countLabel);
		add(Box.createHorizontalStrut(3));
		add(infoLabel);
		
		return countLabel;
	}
	
	public void setCount(int count) {
		countLabel1.setText(String.valueOf(count));
	}
	
	public void setCount2(int count) {
		countLabel2.setText(String.valueOf(count));
	}
	
	public void setCount3(int count) {
		countLabel3.setText(String.valueOf(count));
	}
}

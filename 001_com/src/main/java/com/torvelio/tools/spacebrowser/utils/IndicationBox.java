package com.torvelio.tools.spacebrowser.utils;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class IndicationBox extends Box {
	private JLabel _descriptionLabel;
	private JLabel _indicationLabel;
	
	public static final int WARNING_INDICATION = 1;
	public static final int ERROR_INDICATION = 2;
	
	/**
	 * Default constructor
	 */
	public IndicationBox() {
		// -1 matches no indication type, so no icon name is chosen.
		this("", -1);
	}
	
	/**
	 * Constructor
	 * @param description label description
	 * @param indicationType warning indication or error indication
	 */
	public IndicationBox(String description, int indicationType) {
		super(BoxLayout.X_AXIS);
		
		// With an unknown type no icon name is chosen, so no icon is loaded.
		String iconName = "";
		switch (indicationType) {
			case WARNING_INDICATION : {
				iconName = "warning.gif";
				break;
			}
			case ERROR_INDICATION : {
				iconName = "error.gif";
				break;
			}
			default : {
				break;
			}
		}
		
		ImageIcon indicatonIcon = iconName.length() == 0 ? null : new ImageIcon(getClass().getResource("/image/browser/" + iconName));
		
		_descriptionLabel = new JLabel(description);
		_indicationLabel = new JLabel(indicatonIcon);
		_descriptionLabel.setForeground(Color.BLUE);
		
		add(Box.createHorizontalStrut(5));
		add(_indicationLabel);
		add(Box.createHorizontalStrut(10));
		add(_descriptionLabel);
		add(Box.createHorizontalGlue());
	}
}

/*
 * Handles a button press by opening a color chooser for one named series and showing the picked
 * color on a label. The dialog starts from the series' current color in ColorMap; only the label
 * changes here, and ColorMap is not written.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PreferencesActionListener implements ActionListener{
    private String actionString;
    private JComponent container;
    private JLabel label;
    
    private static final String SET_COLOR = "Set color for";
    
    /** Creates a new instance of PreferencesActionListener */
    public PreferencesActionListener(String actionString, JComponent container, JLabel label) {
        this.actionString = actionString;
        this.container = container;
        this.label = label;
    }
 
    @Override
    public void actionPerformed(ActionEvent e) {
        // actionString is the key into the color map and is also shown in the dialog title.
        Color oldColor = (Color)ColorMap.instance().getColorMapping().get(actionString);
        Color selectedColor = JColorChooser.showDialog(container, 
                                                       SET_COLOR + " <" + actionString +">", 
                                                       oldColor);
        // showDialog returns null on cancel, in which case the label keeps its color.
        if (selectedColor != null)
            label.setBackground(selectedColor);
    }    
}

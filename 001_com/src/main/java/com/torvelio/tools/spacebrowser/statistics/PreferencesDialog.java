/*
 * A modal dialog with one row per operation: its name, a swatch label whose background is the
 * trace color, and a button whose listener is handed that swatch. The swatches are the only
 * working copy: setVisible(true) loads them from ColorMap, and OK puts every swatch background
 * back into ColorMap's mapping and calls doSave. Cancel only hides the dialog, leaving ColorMap as
 * it was.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick the trace color of each space operation; OK stores the colors in ColorMap
 * and saves them.
 */
public class PreferencesDialog extends EscapeDialog implements ActionListener {
    /**
     * This order sets the row order in the dialog and, through the LinkedHashMap, the order in
     * which colors are stored on OK.
     */
    private static final String[] OPERATIONS = { ColorMap.COLOR_WRITE_STR, ColorMap.COLOR_READ_STR,
            ColorMap.COLOR_TAKE_STR, ColorMap.COLOR_UPDATE_STR, ColorMap.COLOR_NOTIFY_REGISTRATION_STR,
            ColorMap.COLOR_NOTIFY_SENT_STR, ColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR,
            ColorMap.COLOR_EXECUTE_STR, ColorMap.COLOR_CHANGE_STR };

    /**
     * Maps each operation name to its swatch; the keys are the same names looked up in ColorMap's
     * mapping.
     */
    private final Map<String, JLabel> _colorLabels = new LinkedHashMap<String, JLabel>();
    private final JButton _okButton = new JButton("OK");
    private final JButton _cancelButton = new JButton("Cancel");

    public PreferencesDialog(JFrame parentFrame) {
        super(parentFrame, "Statistics Colors", true);
        // One grid row per operation, with three columns: name, swatch and chooser button.
        JPanel colorsPanel = new JPanel(new GridLayout(OPERATIONS.length, 3, 5, 3));
        colorsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String operation : OPERATIONS) {
            JLabel colorLabel = new JLabel();
            // A JLabel paints its background only when opaque, so without this the color would not
            // show.
            colorLabel.setOpaque(true);
            colorLabel.setPreferredSize(new Dimension(50, 18));
            JButton chooseButton = new JButton("...");
            chooseButton.addActionListener(new PreferencesActionListener(operation, colorsPanel, colorLabel));
            colorsPanel.add(new JLabel(operation));
            colorsPanel.add(colorLabel);
            colorsPanel.add(chooseButton);
            _colorLabels.put(operation, colorLabel);
        }

        _okButton.addActionListener(this);
        _cancelButton.addActionListener(this);
        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalGlue());
        buttonsBox.add(_okButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(_cancelButton);
        buttonsBox.add(Box.createHorizontalGlue());
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

        getContentPane().add(colorsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonsBox, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parentFrame);
    }

    /**
     * Shows the colors currently in ColorMap each time the dialog opens.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // A name missing from the mapping gives null, which leaves the swatch with no
            // background of its own.
            Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
            for (Map.Entry<String, JLabel> entry : _colorLabels.entrySet())
                entry.getValue().setBackground(colorMapping.get(entry.getKey()));
        }
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _okButton) {
            // Each swatch color is put into the map ColorMap returns, and doSave is called once
            // after all of them.
            Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
            for (Map.Entry<String, JLabel> entry : _colorLabels.entrySet())
                colorMapping.put(entry.getKey(), entry.getValue().getBackground());
            ColorMap.instance().doSave();
        }
        // OK and Cancel both end by hiding the dialog.
        setVisible(false);
    }
}

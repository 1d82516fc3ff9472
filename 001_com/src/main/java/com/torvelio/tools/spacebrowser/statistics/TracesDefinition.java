/*
 * Builds a vertical Swing panel with one row for each of nine trace kinds: Write, Update, Read,
 * Take, the three notify kinds, Execute and Change. Each row pairs an on/off checkbox, a scaling
 * combo and a color swatch. Colors come from the ColorMap singleton, keyed by strings that match
 * the checkbox labels. The constructor seeds both the combos and the swatches from that map, while
 * updateBackgrounds can later recolor only the swatches. Double-clicking any swatch opens one
 * preferences dialog shared by every instance, and fixed component sizes keep the rows lined up
 * under BoxLayout.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Built on a Y_AXIS Box, so the rows added at the end of the constructor stack top to bottom in
 * the order of those add calls.
 */
public class TracesDefinition extends Box {

    /**
     * A non-static inner class, so its mouse listener can reach the outer instance's _parentFrame
     * and the shared dialog field. Its fill color is set only from outside, through setBackground
     * in updateBackgrounds.
     */
    private class ColorPane extends JPanel {
        public ColorPane() {
            // The matte insets (top 6, left 0, bottom 3, right 6) are painted in the system
            // control color. Of the 55x20 pane, only a 49x11 area (55-6 wide, 20-6-3 tall) shows
            // the trace color, leaving a gap to the next row and to the right edge.
            setBorder(new MatteBorder(new Insets(6, 0, 3, 6), SystemColor.control));
            // Minimum, preferred and maximum are all the same, so BoxLayout can neither stretch
            // nor squeeze the swatch.
            Dimension preferredSize = new Dimension(55, 20);
            setPreferredSize(preferredSize);
            setMaximumSize(preferredSize);
            setMinimumSize(preferredSize);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A single click does nothing; any click count above one (double, triple)
                    // opens the dialog.
                    if (e.getClickCount() > 1) {
                        // The dialog is created lazily on the first double click. Because the
                        // field is static, its owner is the frame of whichever instance got here
                        // first, and later instances reuse it even if they were built with another
                        // frame.
                        if (preferencesDialog == null)
                            preferencesDialog = new PreferencesDialog(_parentFrame);
                        // Each later double click shows the same dialog object again rather than a
                        // fresh one.
                        preferencesDialog.setVisible(true);
                    }
                }
            });
        }
    }

    /**
     * Static and shared by all TracesDefinition instances; it stays null until a swatch is first
     * double-clicked.
     */
    private static PreferencesDialog preferencesDialog;
    /**
     * The checkbox texts are separate literals from the ColorMap keys used in the constructor and
     * updateBackgrounds. They match today, but renaming a label does not change which color its
     * row gets.
     */
    protected JCheckBox writeCBox = new JCheckBox("Write");
    protected JCheckBox readCBox = new JCheckBox("Read");
    protected JCheckBox takeCBox = new JCheckBox("Take");
    protected JCheckBox updateCBox = new JCheckBox("Update");
    protected JCheckBox notifyRegistrationCBox = new JCheckBox("Notify reg.");
    protected JCheckBox notifySentCBox = new JCheckBox("Notify sent");
    protected JCheckBox notifyAcknowledgedCBox = new JCheckBox("Notify ack.");
    protected JCheckBox executorsCBox = new JCheckBox("Execute");
    protected JCheckBox changeCBox = new JCheckBox("Change");

    /**
     * One swatch per trace kind. These are created in the constructor before updateBackgrounds
     * runs, and only that method sets their colors.
     */
    private ColorPane writeColor;
    private ColorPane readColor;
    private ColorPane takeColor;
    private ColorPane notifyRegistrationColor;
    private ColorPane notifySentColor;
    private ColorPane notifyAckColor;
    private ColorPane updateColor;
    private ColorPane executorsColor;
    private ColorPane changeColor;

    /**
     * One scaling control per trace kind, each given its trace color when built. The row holds its
     * scallingCombo component, not the wrapper itself.
     */
    protected ScallingCombo writeScalling;
    protected ScallingCombo readScalling;
    protected ScallingCombo takeScalling;
    protected ScallingCombo notifyRegistrationScalling;
    protected ScallingCombo notifySentScalling;
    protected ScallingCombo notifyAckScalling;
    protected ScallingCombo updateScalling;
    protected ScallingCombo executorsScalling;
    protected ScallingCombo changeScalling;


    /**
     * Kept only so the shared preferences dialog can be given an owner frame when a swatch is
     * double-clicked.
     */
    private JFrame _parentFrame;

    public TracesDefinition(JFrame parentFrame) {
        super(BoxLayout.Y_AXIS);

        _parentFrame = parentFrame;

        // The map is read once here for the combos; a key absent from the map gives null, which is
        // passed on to ScallingCombo as is.
        Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
        writeScalling = new ScallingCombo(colorMapping.get("Write"));
        readScalling = new ScallingCombo(colorMapping.get("Read"));
        takeScalling = new ScallingCombo(colorMapping.get("Take"));
        notifyRegistrationScalling = new ScallingCombo(colorMapping.get("Notify reg."));
        notifySentScalling = new ScallingCombo(colorMapping.get("Notify sent"));
        notifyAckScalling = new ScallingCombo(colorMapping.get("Notify ack."));
        updateScalling = new ScallingCombo(colorMapping.get("Update"));
        executorsScalling = new ScallingCombo(colorMapping.get("Execute"));
        changeScalling = new ScallingCombo(colorMapping.get("Change"));

        // The swatches must exist before the updateBackgrounds call below, which dereferences
        // every one of them.
        writeColor = new ColorPane();
        readColor = new ColorPane();
        takeColor = new ColorPane();
        notifyRegistrationColor = new ColorPane();
        notifySentColor = new ColorPane();
        notifyAckColor = new ColorPane();
        updateColor = new ColorPane();
        executorsColor = new ColorPane();
        changeColor = new ColorPane();

        updateBackgrounds();

        // Every trace kind starts enabled.
        writeCBox.setSelected(true);
        readCBox.setSelected(true);
        updateCBox.setSelected(true);
        notifyRegistrationCBox.setSelected(true);
        notifySentCBox.setSelected(true);
        notifyAcknowledgedCBox.setSelected(true);
        takeCBox.setSelected(true);
        executorsCBox.setSelected(true);
        changeCBox.setSelected(true);

        // Used as both preferred and maximum row size, so the vertical layout does not widen a row
        // past 230 or grow it past 20 high when the parent gets larger.
        Dimension size = new Dimension(230, 20);

        Box writeBox = new Box(BoxLayout.X_AXIS);
        Box readBox = new Box(BoxLayout.X_AXIS);
        Box notifyRegistrationBox = new Box(BoxLayout.X_AXIS);
        Box notifySentBox = new Box(BoxLayout.X_AXIS);
        Box notifyAckBox = new Box(BoxLayout.X_AXIS);
        Box takeBox = new Box(BoxLayout.X_AXIS);
        Box updateBox = new Box(BoxLayout.X_AXIS);
        Box executrosBox = new Box(BoxLayout.X_AXIS);
        Box changeBox = new Box(BoxLayout.X_AXIS);

        writeBox.setPreferredSize(size);
        writeBox.setMaximumSize(size);
        readBox.setPreferredSize(size);
        readBox.setMaximumSize(size);
        notifyRegistrationBox.setPreferredSize(size);
        notifyRegistrationBox.setMaximumSize(size);
        notifySentBox.setPreferredSize(size);
        notifySentBox.setMaximumSize(size);
        notifyAckBox.setPreferredSize(size);
        notifyAckBox.setMaximumSize(size);
        takeBox.setPreferredSize(size);
        takeBox.setMaximumSize(size);
        updateBox.setPreferredSize(size);
        updateBox.setMaximumSize(size);
        executrosBox.setPreferredSize(size);
        executrosBox.setMaximumSize(size);
        changeBox.setPreferredSize(size);
        changeBox.setMaximumSize(size);

        // Every row has the same sequence: 2-pixel strut, checkbox (125 wide), combo (45 wide),
        // 3-pixel strut, swatch (55 wide), 2-pixel strut. Keeping it identical keeps the columns
        // aligned from row to row.
        writeBox.add(Box.createHorizontalStrut(2));
        writeBox.add(writeCBox);
        writeBox.add(writeScalling.scallingCombo);
        writeBox.add(Box.createHorizontalStrut(3));
        writeBox.add(writeColor);
        writeBox.add(Box.createHorizontalStrut(2));
        readBox.add(Box.createHorizontalStrut(2));
        readBox.add(readCBox);
        readBox.add(readScalling.scallingCombo);
        readBox.add(Box.createHorizontalStrut(3));
        readBox.add(readColor);
        readBox.add(Box.createHorizontalStrut(2));
        takeBox.add(Box.createHorizontalStrut(2));
        takeBox.add(takeCBox);
        takeBox.add(takeScalling.scallingCombo);
        takeBox.add(Box.createHorizontalStrut(3));
        takeBox.add(takeColor);
        takeBox.add(Box.createHorizontalStrut(2));
        updateBox.add(Box.createHorizontalStrut(2));
        updateBox.add(updateCBox);
        updateBox.add(updateScalling.scallingCombo);
        updateBox.add(Box.createHorizontalStrut(3));
        updateBox.add(updateColor);
        updateBox.add(Box.createHorizontalStrut(2));
        notifyRegistrationBox.add(Box.createHorizontalStrut(2));
        notifyRegistrationBox.add(notifyRegistrationCBox);
        notifyRegistrationBox.add(notifyRegistrationScalling.scallingCombo);
        notifyRegistrationBox.add(Box.createHorizontalStrut(3));
        notifyRegistrationBox.add(notifyRegistrationColor);
        notifyRegistrationBox.add(Box.createHorizontalStrut(2));
        notifySentBox.add(Box.createHorizontalStrut(2));
        notifySentBox.add(notifySentCBox);
        notifySentBox.add(notifySentScalling.scallingCombo);
        notifySentBox.add(Box.createHorizontalStrut(3));
        notifySentBox.add(notifySentColor);
        notifySentBox.add(Box.createHorizontalStrut(2));
        notifyAckBox.add(Box.createHorizontalStrut(2));
        notifyAckBox.add(notifyAcknowledgedCBox);
        notifyAckBox.add(notifyAckScalling.scallingCombo);
        notifyAckBox.add(Box.createHorizontalStrut(3));
        notifyAckBox.add(notifyAckColor);
        notifyAckBox.add(Box.createHorizontalStrut(2));
        executrosBox.add(Box.createHorizontalStrut(2));
        executrosBox.add(executorsCBox);
        executrosBox.add(executorsScalling.scallingCombo);
        executrosBox.add(Box.createHorizontalStrut(3));
        executrosBox.add(executorsColor);
        executrosBox.add(Box.createHorizontalStrut(2));
        changeBox.add(Box.createHorizontalStrut(2));
        changeBox.add(changeCBox);
        changeBox.add(changeScalling.scallingCombo);
        changeBox.add(Box.createHorizontalStrut(3));
        changeBox.add(changeColor);
        changeBox.add(Box.createHorizontalStrut(2));

        // Display order differs from field order: Update is shown second, right under Write, and
        // Read and Take follow it.
        add(writeBox);
        add(updateBox);
        add(readBox);
        add(takeBox);
        add(notifyRegistrationBox);
        add(notifySentBox);
        add(notifyAckBox);
        add(executrosBox);
        add(changeBox);

        // These calls only set size hints, so applying them after the components were added still
        // takes effect at the next layout pass.
        setCheckBoxesSize();
        setComboBoxesSize();

    }

    /**
     * All three size hints are fixed at 125x20, so every combo starts at the same x position no
     * matter how long its checkbox label is.
     */
    private void setCheckBoxesSize() {
        Dimension size = new Dimension(125, 20);
        writeCBox.setPreferredSize(size);
        readCBox.setPreferredSize(size);
        takeCBox.setPreferredSize(size);
        notifyRegistrationCBox.setPreferredSize(size);
        notifySentCBox.setPreferredSize(size);
        notifyAcknowledgedCBox.setPreferredSize(size);
        updateCBox.setPreferredSize(size);
        executorsCBox.setPreferredSize(size);
        changeCBox.setPreferredSize(size);

        writeCBox.setMinimumSize(size);
        readCBox.setMinimumSize(size);
        takeCBox.setMinimumSize(size);
        notifyRegistrationCBox.setMinimumSize(size);
        notifySentCBox.setMinimumSize(size);
        notifyAcknowledgedCBox.setMinimumSize(size);
        updateCBox.setMinimumSize(size);
        executorsCBox.setMinimumSize(size);
        changeCBox.setMinimumSize(size);

        writeCBox.setMaximumSize(size);
        readCBox.setMaximumSize(size);
        takeCBox.setMaximumSize(size);
        notifyRegistrationCBox.setMaximumSize(size);
        notifySentCBox.setMaximumSize(size);
        notifyAcknowledgedCBox.setMaximumSize(size);
        updateCBox.setMaximumSize(size);
        executorsCBox.setMaximumSize(size);
        changeCBox.setMaximumSize(size);
    }

    /**
     * The combo component is pinned to 45x20 on all three hints, so BoxLayout never gives it the
     * row's spare width.
     */
    private void setComboBoxesSize() {
        Dimension size = new Dimension(45, 20);
        writeScalling.scallingCombo.setPreferredSize(size);
        readScalling.scallingCombo.setPreferredSize(size);
        takeScalling.scallingCombo.setPreferredSize(size);
        notifyRegistrationScalling.scallingCombo.setPreferredSize(size);
        notifySentScalling.scallingCombo.setPreferredSize(size);
        notifyAckScalling.scallingCombo.setPreferredSize(size);
        updateScalling.scallingCombo.setPreferredSize(size);
        executorsScalling.scallingCombo.setPreferredSize(size);
        changeScalling.scallingCombo.setPreferredSize(size);

        writeScalling.scallingCombo.setMaximumSize(size);
        readScalling.scallingCombo.setMaximumSize(size);
        takeScalling.scallingCombo.setMaximumSize(size);
        notifyRegistrationScalling.scallingCombo.setMaximumSize(size);
        notifySentScalling.scallingCombo.setMaximumSize(size);
        notifyAckScalling.scallingCombo.setMaximumSize(size);
        updateScalling.scallingCombo.setMaximumSize(size);
        executorsScalling.scallingCombo.setMaximumSize(size);
        changeScalling.scallingCombo.setMaximumSize(size);

        writeScalling.scallingCombo.setMinimumSize(size);
        readScalling.scallingCombo.setMinimumSize(size);
        takeScalling.scallingCombo.setMinimumSize(size);
        notifyRegistrationScalling.scallingCombo.setMinimumSize(size);
        notifySentScalling.scallingCombo.setMinimumSize(size);
        notifyAckScalling.scallingCombo.setMinimumSize(size);
        updateScalling.scallingCombo.setMinimumSize(size);
        executorsScalling.scallingCombo.setMinimumSize(size);
        changeScalling.scallingCombo.setMinimumSize(size);
    }

    /**
     * Re-reads the ColorMap on each call, so swatches pick up any colors changed since
     * construction. It does not touch the ScallingCombo colors set in the constructor. A missing
     * key gives setBackground(null), so that swatch shows its parent's background instead.
     */
    public void updateBackgrounds() {
        Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
        writeColor.setBackground(colorMapping.get("Write"));
        takeColor.setBackground(colorMapping.get("Take"));
        readColor.setBackground(colorMapping.get("Read"));
        updateColor.setBackground(colorMapping.get("Update"));
        notifyRegistrationColor.setBackground(colorMapping.get("Notify reg."));
        notifySentColor.setBackground(colorMapping.get("Notify sent"));
        notifyAckColor.setBackground(colorMapping.get("Notify ack."));
        executorsColor.setBackground(colorMapping.get("Execute"));
        changeColor.setBackground(colorMapping.get("Change"));
    }
}

package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;

import javax.swing.JComboBox;

/**
 * Chooses the factor by which one operation's trace is multiplied, so small and large rates can
 * share a graph. The combo text has the operation's trace color.
 */
public class ScallingCombo {
    /**
     * Parallel to LABELS; the selected combo index picks the factor.
     */
    private static final double[] FACTORS = { 0.01, 0.1, 1, 10, 100 };
    private static final String[] LABELS = { "x 0.01", "x 0.1", "x 1", "x 10", "x 100" };

    protected JComboBox scallingCombo = new JComboBox(LABELS);

    public ScallingCombo(Color color) {
        // Index 2 is "x 1", so a trace starts unscaled.
        scallingCombo.setSelectedIndex(2);
        scallingCombo.setForeground(color);
    }

    public double getSelected() {
        return FACTORS[scallingCombo.getSelectedIndex()];
    }
}

/*
 * Renders Boolean table cells with one shared check box, centred and without a border, that is
 * reconfigured for each cell and returned.
 */
package com.torvelio.tools.general;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a Boolean cell as a centred check box in the table's selection colours.
 */
public class GSCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
    public GSCheckBoxCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Only Boolean.TRUE ticks the box; null or any other value shows it unticked.
        setSelected(Boolean.TRUE.equals(value));
        // Follows the table's enabled state, so a disabled table shows greyed boxes.
        setEnabled(table.isEnabled());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}

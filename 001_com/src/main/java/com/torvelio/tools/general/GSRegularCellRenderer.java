package com.torvelio.tools.general;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a cell as text, greyed out while the table is disabled.
 */
public class GSRegularCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The renderer is shared across cells, so the enabled state is set on every call to follow
        // the table.
        setEnabled(table.isEnabled());
        return this;
    }
}

package com.mileren.admin.ui.util;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table whose cells show their full text as a tooltip, for values cut off by narrow columns.
 */
public class TableWithTooltip extends JTable {

    public TableWithTooltip(TableModel model) {
        super(model);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        // Both are -1 when the pointer is outside every row or column, for example below the last
        // row.
        if (row < 0 || column < 0) {
            return null;
        }
        // row and column are view indexes; JTable.getValueAt converts them to model indexes.
        Object value = getValueAt(row, column);
        // Null, Boolean and blank values get no tooltip.
        if (value == null || value instanceof Boolean || value.toString().trim().length() == 0) {
            return null;
        }
        return value.toString();
    }
}

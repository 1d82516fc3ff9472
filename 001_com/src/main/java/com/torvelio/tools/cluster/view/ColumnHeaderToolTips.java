/*
 * Maps each header column to its tip text and, as the mouse moves over the header, sets the
 * header's tool tip to the tip of the column under the pointer.
 */
package com.torvelio.tools.cluster.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Shows a tool tip per column on a table header, as the mouse moves over it.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {
    private final Map<TableColumn, String> _tips = new HashMap<TableColumn, String>();
    private TableColumn _curColumn;

    /**
     * A null tip removes the column's entry, so that column's header shows no tool tip.
     */
    public void setToolTip(TableColumn column, String tooltip) {
        if (tooltip == null)
            _tips.remove(column);
        else
            _tips.put(column, tooltip);
    }

    public void mouseMoved(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        JTable table = header.getTable();
        int index = header.getColumnModel().getColumnIndexAtX(e.getX());
        // Past the last column getColumnIndexAtX gives -1, which becomes a null column and so
        // clears the tip.
        TableColumn column = index >= 0 ? table.getColumnModel().getColumn(index) : null;
        // The tip text is set only when the pointer enters another column, not on every move
        // within one.
        if (column != _curColumn) {
            header.setToolTipText(column == null ? null : _tips.get(column));
            _curColumn = column;
        }
    }
}

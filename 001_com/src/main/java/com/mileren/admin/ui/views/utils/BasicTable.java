/*
 * A JTable bound to a BasicSortableTableModel that registers a ColumnSortListener on its header
 * for mouse clicks, selects and scrolls to a given wrapper's row on the event thread, and shows a
 * cell's text as the tooltip under the mouse.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * This class is a basic table that holds basic wrappers.
 */


public class BasicTable extends JTable {
    /**
     * Sorter and listener for column index.
     */
    private ColumnSortListener _columnSortListener;

    /**
     * C'tor.
     */
    public BasicTable(BasicSortableTableModel tableModel) {
        super(tableModel);

        _columnSortListener = new ColumnSortListener(this, tableModel);

        getTableHeader().addMouseListener(_columnSortListener);
    }

    /* Select the row of the basic wrapper */
    protected void selectTableRow(BasicWrapper selBasicWrapper) {
        if (selBasicWrapper != null) {
            final int wrapperIndex = ((BasicSortableTableModel) getModel()).getWrapperIndex(selBasicWrapper);
            // The selection is deferred with invokeLater, so the row count is checked again inside
            // the task because the model may have shrunk before it runs.
            if (wrapperIndex != -1) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (wrapperIndex < getModel().getRowCount()) {
                            setRowSelectionInterval(wrapperIndex, wrapperIndex);

                            // Column -1 is out of range, so getCellRect gives a zero-width
                            // rectangle on that row and the scroll only needs to bring the row
                            // into view.
                            scrollRectToVisible(getCellRect(wrapperIndex, -1, true));
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a Tool-tip for the cell on a mouse-over.
     */
    @Override
    public java.lang.String getToolTipText(MouseEvent event) {
        Point p = event.getPoint();

        // The view column is mapped to the model column because the header columns may be
        // reordered; the row index is used as it is.
        int hitColumnIndex = convertColumnIndexToModel(columnAtPoint(p));
        int hitRowIndex = rowAtPoint(p);

        // Over empty space rowAtPoint gives -1, which BasicSortableTableModel.getValueAt turns
        // into an empty string, so no tooltip is shown.
        Object obj = getModel().getValueAt(hitRowIndex, hitColumnIndex);
        // Boolean cells get no tooltip, and text that is blank after trimming returns null, which
        // also means no tooltip.
        if (obj != null && !(obj instanceof Boolean)) {
            return obj.toString().trim().length() == 0 ? null : obj.toString();
        }
        return null;
    }

}

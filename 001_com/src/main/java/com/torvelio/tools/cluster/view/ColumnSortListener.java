package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Header listener that sorts the rows of a DefaultTableModel by the clicked column; clicking the
 * same column again reverses the order. Numbers and other comparable values compare naturally,
 * anything else by its text. Models that keep their rows elsewhere are left as they are.
 */
public class ColumnSortListener extends MouseAdapter {
    private int _sortedColumn;
    private boolean _ascending;

    public ColumnSortListener() {
        this(-1);
    }

    /**
     * @param sortedColumn the column the rows are already sorted by, ascending
     */
    public ColumnSortListener(int sortedColumn) {
        _sortedColumn = sortedColumn;
        // With no sorted column, the first click on any column sorts it ascending.
        _ascending = sortedColumn >= 0;
    }

    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;
        JTable table = ((JTableHeader) e.getSource()).getTable();
        int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
        TableModel model = table.getModel();
        // Only DefaultTableModel exposes its row vectors, which are sorted in place.
        if (viewColumn < 0 || !(model instanceof DefaultTableModel))
            return;
        // Commits an open editor first, so its value moves with its row instead of landing in
        // whichever row takes its place.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        // Rows are indexed by model column, and the view order may differ from it.
        final int column = table.convertColumnIndexToModel(viewColumn);
        // A new column starts ascending; clicking the same column again flips the direction.
        _ascending = column != _sortedColumn || !_ascending;
        _sortedColumn = column;

        Vector<Vector> rows = ((DefaultTableModel) model).getDataVector();
        Comparator<Vector> comparator = new Comparator<Vector>() {
            @SuppressWarnings("unchecked")
            public int compare(Vector row1, Vector row2) {
                Object v1 = row1.get(column);
                Object v2 = row2.get(column);
                // Nulls sort before any value.
                if (v1 == null || v2 == null)
                    return v1 == null ? (v2 == null ? 0 : -1) : 1;
                // Natural order applies only to values of one class, such as two Integers; mixed
                // types fall back to case-insensitive text.
                if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
                    return ((Comparable<Object>) v1).compareTo(v2);
                return v1.toString().compareToIgnoreCase(v2.toString());
            }
        };
        // When descending, the reversed comparator also puts nulls last.
        Collections.sort(rows, _ascending ? comparator : Collections.reverseOrder(comparator));
        ((DefaultTableModel) model).fireTableDataChanged();
    }
}

/*
 * Listens for left clicks on a table header and maps each click to a model column. It sorts the
 * model's wrapper list in place with the model's compareWrappers, then tells the table that the
 * data changed. The constructor registers this listener with the model, so the model can call
 * sortAllRows to apply the last order again. _ascending always holds the direction for the next
 * click, which is why sortAllRows uses its opposite.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Sorts a BasicSortableTableModel by the clicked header column; each click flips the direction.
 * The selected row stays selected after sorting.
 */
public class ColumnSortListener extends MouseAdapter {
    private final JTable _table;
    private final BasicSortableTableModel _tableModel;
    private boolean _ascending = true;
    private int _sortedColumnIndex = -1;

    public ColumnSortListener(JTable table, BasicSortableTableModel tableModel) {
        _table = table;
        _tableModel = tableModel;
        tableModel.setColumnSortListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            int viewColumn = _table.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            _sortedColumnIndex = _table.convertColumnIndexToModel(viewColumn);
            sortAllRowsBy(_sortedColumnIndex, _ascending);
            // Flipped after sorting: the first click sorts ascending, the next descending.
            // Switching to another column continues the alternation instead of restarting at
            // ascending.
            _ascending = !_ascending;
        }
    }

    /**
     * Sorts again by the last clicked column and direction; nothing before the first click.
     */
    public void sortAllRows() {
        if (_sortedColumnIndex >= 0) {
            sortAllRowsBy(_sortedColumnIndex, !_ascending);
        }
    }

    private void sortAllRowsBy(final int colIndex, final boolean ascending) {
        // The selected wrapper is saved before sorting because the same row index points at
        // another wrapper afterwards.
        int selRow = _table.getSelectedRow();
        BasicWrapper selWrapper = selRow >= 0 ? _tableModel.getWrapperAt(selRow) : null;
        List<BasicWrapper> wrappersList = _tableModel.getWrappersList();
        // Holding the list's monitor keeps any code that synchronizes on the same list from
        // changing it mid-sort.
        synchronized (wrappersList) {
            Collections.sort(wrappersList, (w1, w2) -> _tableModel.compareWrappers(w1, w2, colIndex, ascending));
        }
        _tableModel.fireTableDataChanged();
        if (selWrapper != null) {
            int index = _tableModel.getWrapperIndex(selWrapper);
            // A wrapper that is no longer in the model leaves nothing selected.
            if (index >= 0) {
                _table.setRowSelectionInterval(index, index);
            }
        }
    }
}

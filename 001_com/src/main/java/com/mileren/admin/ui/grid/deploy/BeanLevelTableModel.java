/*
 * Holds an ordered list of bean-level wrappers, one per row in a single column showing each bean
 * name. Each change fires the matching table event so attached views stay in step.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One row per bean level; the name is editable except for the Context row.
 */
public class BeanLevelTableModel extends AbstractTableModel {
    private final List<BeanLevelWrapper> _wrappers = new ArrayList<BeanLevelWrapper>();

    /**
     * Returns the live list, not a copy; changes made through it fire no table events.
     */
    public List<BeanLevelWrapper> getWrappersList() {
        return _wrappers;
    }

    public BeanLevelWrapper getWrapperAt(int row) {
        return _wrappers.get(row);
    }

    public void addWrapper(BeanLevelWrapper wrapper) {
        _wrappers.add(wrapper);
        // The new wrapper is always the last row, so the inserted index is size minus one; e.g.
        // adding to two rows fires rows 2 to 2.
        fireTableRowsInserted(_wrappers.size() - 1, _wrappers.size() - 1);
    }

    public void removeWrapperAt(int row) {
        _wrappers.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void clear() {
        _wrappers.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return _wrappers.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int column) {
        return "Bean Name";
    }

    public Object getValueAt(int row, int column) {
        return _wrappers.get(row).getBeanName();
    }

    public boolean isCellEditable(int row, int column) {
        return !_wrappers.get(row).isContext();
    }

    public void setValueAt(Object value, int row, int column) {
        // A null edit becomes an empty name; other values are trimmed.
        _wrappers.get(row).setBeanName(value == null ? "" : value.toString().trim());
        fireTableCellUpdated(row, column);
    }
}

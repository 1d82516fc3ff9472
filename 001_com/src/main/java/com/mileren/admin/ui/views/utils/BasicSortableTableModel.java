package com.mileren.admin.ui.views.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

/**
 * this class is the table model for the basic tables. it holds basic wrappers.
 */

public abstract class BasicSortableTableModel extends DefaultTableModel {
    //============
    // Data members
    //============
    // table column names

    protected String[] columnNames;
    //list of basic wrappers
    private final List<BasicWrapper> _wrappersList;
    //column sort listener
    private ColumnSortListener _columnSortListener;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    //=================
    // C'tors
    //=================

    /* C'tor */
    public BasicSortableTableModel() {
        // The list must exist before initColumnNames runs, since the subclass hook is called from
        // this constructor before subclass fields are initialized.
        _wrappersList = new ArrayList<BasicWrapper>();
        initColumnNames();
    }

    /**
     * Called from the superclass constructor, so an override must not rely on its own instance
     * fields being set yet; it should fill columnNames.
     */
    protected abstract void initColumnNames();

    /**
     * return the wrapper list
     */
    public List<BasicWrapper> getWrappersList() {
        return _wrappersList;
    }

    /**
     * return the basic wrapper in the index
     */
    public BasicWrapper getWrapperAt(int index) {
        if (index >= 0 && index < _wrappersList.size()) {
            return _wrappersList.get(index);
        }
        return null;
    }

    /* those table models are not editable */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int column) {
        if (row >= 0 && row < _wrappersList.size()) {
            BasicWrapper basicWrapper = _wrappersList.get(row);
            if (basicWrapper != null) {
                Object val = getCellValue(basicWrapper, column);
                // Null cell values show as an empty string, so the view never receives null.
                return val == null ? "" : val;
            }
        }
        return "";
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        // Returns -1 when no column names were set, rather than 0.
        return columnNames != null ? columnNames.length : -1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return columnNames != null ? columnNames[column] : null;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // get the value from the first row
        Object obj = getValueAt(0, columnIndex);
        if (obj != null)
            return obj.getClass();
        return null;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return _wrappersList == null ? 0 : _wrappersList.size();
    }

    /*
     * return the cell displayed value, used in getValueAt
     */
    public abstract Object getCellValue(BasicWrapper basicWrapper,
                                        int columnIndex);

    /**
     * clear the list of wrappers
     */
    public void clear() {
        final int curRowCount = _wrappersList.size();

        if (curRowCount > 0) {
            _wrappersList.clear();

            // The event must be fired after clearing so listeners see the new row count; nothing
            // fires when already empty.
            fireTableRowsDeleted(0, curRowCount - 1);
        }
    }

    /* return the basic wrapper index */
    public int getWrapperIndex(BasicWrapper basicWrapper) {
        return _wrappersList.indexOf(basicWrapper);
    }

    /* Set the column sort listener. */
    public void setColumnSortListener(ColumnSortListener columnSortListener) {
        _columnSortListener = columnSortListener;
    }

    /* add a wrapper to the table */
    public void addWrapper(final BasicWrapper basicWrapper) {
        // Duplicates by equals are ignored, so the list never holds two equal wrappers through
        // this method.
        if (!_wrappersList.contains(basicWrapper)) {
            _wrappersList.add(basicWrapper);

            // The insert event is fired before sorting so the view knows the new row before the
            // sorter reorders it.
            fireTableRowsInserted(_wrappersList.size() - 1, _wrappersList.size() - 1);
            if (_columnSortListener != null) {
                sortAllRows();
            }
        }
    }

    /** set a wrapper at a fixed index */
    public void setWrapperAt(final BasicWrapper basicWrapper, int index) {
        if (index >= 0 && index < _wrappersList.size()) {
            _wrappersList.set(index, basicWrapper);
            fireTableRowsUpdated(index, index);
            if (_columnSortListener != null) {
                sortAllRows();
            }
        }

    }

    // is the basic wrapper located in the list
    public boolean containsWrapper(BasicWrapper basicWrapper) {
        return _wrappersList.contains(basicWrapper);
    }

    // remove the basic wrapper from the list
    public void removeWrapper(final BasicWrapper basicWrapper) {

        int index = _wrappersList.indexOf(basicWrapper);
        if (index >= 0) {
            // Removes by equality, so this drops the first equal element, which is the one at
            // index.
            _wrappersList.remove(basicWrapper);

            fireTableRowsDeleted(index, index);
        }
    }

    // remove the basic wrapper from the list in the required index
    public BasicWrapper removeWrapperAt(final int index) {
        // An index out of range throws from the list rather than returning null.
        BasicWrapper removedWrapper =
                _wrappersList.remove(index);

        if (removedWrapper != null) {
            fireTableRowsDeleted(index, index);

        }
        return removedWrapper;
    }

    /**
     * Set all wrappers.
     */
    public void setWrappersList(final List<BasicWrapper> newBasicWrappersList, boolean isOverrideSimilarWrapper) {
        try {
            final int newRowCount = newBasicWrappersList.size();
            BasicWrapper curBasicWrapper;
            BasicWrapper newBasicWrapper;
            int curIndex;

            // indicates whether the table data has changed
            boolean isTableDataChanged = false;

            // go over the new list - add new wrappers and replace the existing ones
            for (int rowIndex = 0; rowIndex < newRowCount; ++rowIndex) {
                newBasicWrapper = newBasicWrappersList.get(rowIndex);

                // Matching uses equals, so a new wrapper equal to a listed one takes that row
                // instead of being added as a duplicate.
                curIndex =
                        _wrappersList.indexOf(newBasicWrapper);
                // if the old list contains the new wrapper, replace it
                if (curIndex >= 0) {
                    if (isOverrideSimilarWrapper) {
                        BasicWrapper curWrapper = _wrappersList.get(curIndex);
                        // Replaced only when runtime details differ, so an unchanged wrapper fires
                        // no update and triggers no re-sort.
                        if (!curWrapper.compareRuntimeDetails(newBasicWrapper)) {
                            _wrappersList.set(curIndex, newBasicWrapper);
                            fireTableRowsUpdated(curIndex, curIndex);
                            isTableDataChanged = true;
                        }
                    }
                } else {
                    _wrappersList.add(newBasicWrapper);
                    fireTableRowsInserted(_wrappersList.size() - 1, _wrappersList.size() - 1);
                    isTableDataChanged = true;
                }
            }

            int curRowCount = _wrappersList.size();
            // go over the existing list - if it no longer exists -
            // delete it from the list.
            for (int rowIndex = curRowCount - 1; rowIndex >= 0; --rowIndex) {
                curBasicWrapper = _wrappersList.get(rowIndex);

                if (!newBasicWrappersList.contains(curBasicWrapper)) {
                    _wrappersList.remove(curBasicWrapper);

                    fireTableRowsDeleted(rowIndex, rowIndex);
                    isTableDataChanged = true;
                }
            }

            if (isTableDataChanged) {
                // Sorting runs once after the whole merge rather than per row, and only when
                // something was inserted, replaced or removed.
                if (_columnSortListener != null) sortAllRows();
            }
        } catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
        }
    }


    /**
     * Try to Sort the current rows...
     */
    public void sortAllRows() {
        // Throws if no sort listener was set; internal callers check for one first.
        _columnSortListener.sortAllRows();
    }

    /**
     * sort the rows by a column index in ascending or descending order
     */
    protected abstract int compareWrappers(BasicWrapper wrapper1,
                                           BasicWrapper wrapper2,
                                           int columnIndex,
                                           boolean ascending);
}

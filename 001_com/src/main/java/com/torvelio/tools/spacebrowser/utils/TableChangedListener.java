package com.torvelio.tools.spacebrowser.utils;

/**
 * Told the new row count whenever rows of an editable table are added or removed.
 */
public interface TableChangedListener {
    /**
     * rowsCount is the table's row count after the change, not the number of rows added or
     * removed.
     */
    void rowsNumChanged(int rowsCount);
}

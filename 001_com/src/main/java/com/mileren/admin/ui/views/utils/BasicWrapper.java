package com.mileren.admin.ui.views.utils;

/**
 * One row of a BasicSortableTableModel. Rows are matched by equals; compareRuntimeDetails tells
 * whether a matched row also shows the same figures, so unchanged rows are not repainted.
 */
public abstract class BasicWrapper {
    /**
     * For two rows already equal by equals; true means the row's figures have not changed.
     */
    public abstract boolean compareRuntimeDetails(BasicWrapper wrapper);
}

package com.mileren.admin.ui.grid.deploy;

import com.mileren.grid.gsc.ui.PropertiesTable;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * The bean levels of a deployment. The properties table shows the selected bean level; its
 * contents are stored back into that bean level when the selection moves and on updateData.
 */
public class BeanLevelTable extends JTable {
    private final BeanLevelTableModel _model;
    private final PropertiesTable _propertiesTable;
    /**
     * -1 means no row is shown in the properties table, so updateData stores nothing.
     */
    private int _shownRow = -1;

    public BeanLevelTable(BeanLevelTableModel model, PropertiesTable propertiesTable) {
        super(model);
        _model = model;
        _propertiesTable = propertiesTable;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(e -> {
            // Skips selections still being dragged, and reselection of the row already shown, so
            // its properties are not reloaded over the edits.
            if (e.getValueIsAdjusting() || getSelectedRow() == _shownRow)
                return;
            // Stores the old row's edits before _shownRow moves; reversing these steps would write
            // them into the newly selected bean level.
            updateData();
            _shownRow = getSelectedRow();
            if (_shownRow >= 0)
                _propertiesTable.setProperties(_model.getWrapperAt(_shownRow).getProperties());
        });
        _model.addTableModelListener(e -> {
            // Inserts and deletes at or above the shown row shift or remove it, so it is forgotten
            // rather than stored into the wrong bean level. After clear the row count is 0, so the
            // first test resets it.
            if (_shownRow >= _model.getRowCount() || e.getFirstRow() <= _shownRow && e.getType() != TableModelEvent.UPDATE)
                _shownRow = -1;
        });
    }

    /**
     * Stores the properties table into the bean level it shows.
     */
    public void updateData() {
        if (_shownRow >= 0 && _shownRow < _model.getRowCount())
            _model.getWrapperAt(_shownRow).setProperties(_propertiesTable.getProperties());
    }
}

/*
 * Two-column table of property names and values inside a scroll pane, with either every cell
 * editable or none. Callers fill it with setMap or setProperties, which replace all rows in name
 * order, and read it back with getProperties, which first commits any open cell edit. addMapping
 * and removeSelectedRow change single rows.
 */
package com.mileren.grid.gsc.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A name/value table of properties, sorted by name when filled, editable or read-only. Rows with
 * an empty name are left out of getProperties.
 */
public class PropertiesTable extends JPanel {
    private final DefaultTableModel _model;
    private final JTable _table;

    public PropertiesTable(boolean editable, Color background) {
        this(editable, background, new String[]{"Name", "Value"});
    }

    public PropertiesTable(final boolean editable, Color background, String[] columnNames) {
        super(new BorderLayout());
        _model = new DefaultTableModel(columnNames, 0) {
            public boolean isCellEditable(int row, int column) {
                // The same flag applies to every cell.
                return editable;
            }
        };
        _table = new JTable(_model);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.getViewport().setBackground(background);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setMap(Map<String, String> map) {
        clearTable();
        // Sorting through a TreeMap puts rows in ascending name order; clearTable runs first, so
        // the call replaces rows rather than appending them.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet())
            addMapping(entry.getKey(), entry.getValue());
    }

    public void setProperties(Properties properties) {
        Map<String, String> map = new TreeMap<String, String>();
        // stringPropertyNames gives the names whose key and value are both strings, including
        // those from the Properties defaults.
        for (String name : properties.stringPropertyNames())
            map.put(name, properties.getProperty(name));
        setMap(map);
    }

    public Properties getProperties() {
        // Commits a cell still being edited, so its typed value is in the model before it is read.
        stopCellEditing();
        Properties properties = new Properties();
        for (int row = 0; row < _model.getRowCount(); row++) {
            Object name = _model.getValueAt(row, 0);
            Object value = _model.getValueAt(row, 1);
            // Names are trimmed and blank ones skipped; values are kept as typed, with null read
            // as empty. Duplicate names keep the later row: rows (" a ", "1") and ("a", "2") give
            // a=2.
            if (name != null && name.toString().trim().length() > 0)
                properties.setProperty(name.toString().trim(), value == null ? "" : value.toString());
        }
        return properties;
    }

    public void addMapping(String name, String value) {
        _model.addRow(new Object[]{name, value});
    }

    public void removeSelectedRow() {
        // No row sorter is installed, so the view row index equals the model row; -1 means nothing
        // is selected.
        int row = _table.getSelectedRow();
        if (row >= 0)
            _model.removeRow(row);
    }

    public void clearTable() {
        // Editing is cancelled, not stopped, so an open editor's value is dropped rather than
        // written into a row being removed.
        if (_table.getCellEditor() != null)
            _table.getCellEditor().cancelCellEditing();
        _model.setRowCount(0);
    }

    public void stopCellEditing() {
        if (_table.getCellEditor() != null)
            _table.getCellEditor().stopCellEditing();
    }
}

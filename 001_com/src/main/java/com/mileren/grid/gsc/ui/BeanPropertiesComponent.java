/*
 * Shows a sorted list of bean names next to a table of the selected bean's properties. The list's
 * selection listener looks the selected name up in the current bean map and refills or clears the
 * table. setData replaces that map and restores a selection, so the table follows the new data.
 */
package com.mileren.grid.gsc.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * Read-only view of bean level properties: the beans on the left, the properties of the selected
 * bean on the right.
 */
public class BeanPropertiesComponent extends JPanel {
    private final JList _beansList = new JList();
    private final PropertiesTable _propertiesTable;
    private Map<String, Properties> _beans = new TreeMap<String, Properties>();

    public BeanPropertiesComponent(Color background) {
        super(new BorderLayout());
        _propertiesTable = new PropertiesTable(false, background);
        _beansList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _beansList.addListSelectionListener(e -> {
            Object selectedBean = _beansList.getSelectedValue();
            // A null selection or a name missing from the map empties the table.
            Properties properties = selectedBean == null ? null : _beans.get(selectedBean);
            if (properties == null)
                _propertiesTable.clearTable();
            else
                _propertiesTable.setProperties(properties);
        });
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_beansList), _propertiesTable);
        // The left pane starts 140 pixels wide.
        splitPane.setDividerLocation(140);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Shows the given beans, keeping the selected bean selected when it is still there.
     */
    public void setData(Map<String, Properties> beans) {
        Object selected = _beansList.getSelectedValue();
        // Copying into a TreeMap makes the list show the names in sorted order.
        _beans = new TreeMap<String, Properties>(beans);
        _beansList.setListData(_beans.keySet().toArray());
        // Replacing the list data drops the selection, so selecting again makes the listener load
        // the new properties. When the old name is gone, "Context" is selected instead, and if
        // that is absent too, no bean is selected.
        _beansList.setSelectedValue(selected != null && _beans.containsKey(selected) ? selected : "Context", true);
    }
}

/*
 * Displays a read-only, two-column table built by reflection from the public instance fields of an
 * ApplianceInfo entry, one name-and-value row per field. Each call to setApplianceInfo replaces
 * all the rows.
 */
package com.mileren.admin.ui.serviceui;

import java.awt.BorderLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jini.rio.entry.ApplianceInfo;

/**
 * Shows the host attributes of a service: every public field of its ApplianceInfo entry.
 */
public class ApplianceInfoPanel extends JPanel {
    /**
     * Overridden so the shown attribute values cannot be edited in the table.
     */
    private final DefaultTableModel _model = new DefaultTableModel(new Object[] {"Attribute", "Value"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public ApplianceInfoPanel() {
        super(new BorderLayout());
        add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
    }

    public void setApplianceInfo(ApplianceInfo applianceInfo) {
        // Clears the earlier rows so a second call does not add to the previous entry's rows.
        _model.setRowCount(0);
        for (Field field : applianceInfo.getClass().getFields()) {
            // Static fields belong to the class rather than this entry, so they are left out; a
            // null value shows as an empty cell.
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    Object value = field.get(applianceInfo);
                    _model.addRow(new Object[] {field.getName(), value == null ? "" : value});
                } catch (IllegalAccessException e) {
                    // A field that cannot be read still gets a row, with n/a as its value.
                    _model.addRow(new Object[] {field.getName(), "n/a"});
                }
            }
        }
    }
}

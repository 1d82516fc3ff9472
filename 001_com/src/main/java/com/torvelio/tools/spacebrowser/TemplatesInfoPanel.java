/*
 * Shows, under a title label, a read-only table with one row per waiting template of a class: its
 * UID, operation and expiration. displayTemplates replaces all rows on each call and clear empties
 * both the table and the title, so the panel only ever holds the latest list.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.admin.TemplateInfo;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the templates (blocked reads and takes, notify registrations) waiting in a space for one
 * class.
 */
public class TemplatesInfoPanel extends JPanel {
    private final JLabel _titleLabel = new JLabel(" ");
    /**
     * Starts with no rows; the three column names fix the order of the values in each row that
     * displayTemplates adds.
     */
    private final DefaultTableModel _model = new DefaultTableModel(
            new Object[] { "Template UID", "Operation", "Expiration Time" }, 0) {
        // Every cell refuses editing, so the table only displays.
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public TemplatesInfoPanel(JFrame parentFrame) {
        super(new BorderLayout());
        JTable table = new JTable(_model);
        table.getTableHeader().setReorderingAllowed(false);
        add(_titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * typeDesc is not read here, and templatesInfo must not be null because its size is read
     * first; the title counts the list, e.g. " 3 templates of Person".
     */
    public void displayTemplates(String className, ITypeDesc typeDesc, List<TemplateInfo> templatesInfo) {
        _model.setRowCount(0);
        _titleLabel.setText(" " + templatesInfo.size() + " templates of " + className);
        for (TemplateInfo templateInfo : templatesInfo) {
            long expiresAt = templateInfo.getExpiresAt();
            // Long.MAX_VALUE is shown as Never; any other value is taken as epoch milliseconds and
            // printed with Date.toString.
            _model.addRow(new Object[] { templateInfo.getUID(), templateInfo.getOperation(),
                    expiresAt == Long.MAX_VALUE ? "Never" : new Date(expiresAt).toString() });
        }
    }

    public void clear() {
        _model.setRowCount(0);
        _titleLabel.setText(" ");
    }
}

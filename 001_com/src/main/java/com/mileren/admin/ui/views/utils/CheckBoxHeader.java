/*
 * Renders a table header cell as a centred check box styled like the header, and toggles it on
 * clicks over the one model column it was built for. Subclasses implement handleSelection, which
 * receives the state after each toggle. The same component is returned for every header cell it
 * renders, with only its text changed.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer showing a check box for one column; clicking that header toggles the box and
 * calls handleSelection with the new state.
 */
public abstract class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

    public CheckBoxHeader(final JTable table, final int column) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                // Comparing model indexes keeps the box tied to its column even after the user
                // moves columns around.
                if (viewColumn >= 0 && table.convertColumnIndexToModel(viewColumn) == column) {
                    setSelected(!isSelected());
                    handleSelection(isSelected());
                    // The header paints renderer output only when it repaints, so without this the
                    // box would keep showing its old state.
                    header.repaint();
                }
            }
        });
    }

    protected abstract void handleSelection(boolean isSelected);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        JTableHeader header = table.getTableHeader();
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
        // A null header value shows no label next to the box.
        setText(value == null ? "" : value.toString());
        return this;
    }
}

package com.mileren.admin.ui.grid.views;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableModel;

/**
 * A table of services whose cells show their full text as tooltip. Its counters are updated in
 * place by a refresh thread without table events, so the table repaints itself while showing.
 */
public class ServicesTableWithTooltip extends JTable {
    private final Timer _repaintTimer = new Timer(1500, e -> repaint());

    public ServicesTableWithTooltip(TableModel model) {
        super(model);
    }

    public void addNotify() {
        super.addNotify();
        _repaintTimer.start();
    }

    public void removeNotify() {
        _repaintTimer.stop();
        super.removeNotify();
    }

    public String getToolTipText(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (row < 0 || column < 0)
            return null;
        Object value = getValueAt(row, column);
        return value == null || value.toString().length() == 0 ? null : value.toString();
    }
}

/*
 * Shows the locks of one transaction in a read-only table: displayLockedObjects replaces all rows
 * with one row per locked object and remembers that transaction's id, and clear empties the table
 * and forgets the id.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the objects locked by the selected transaction.
 */
public class LockedObjectsViewPanel extends JPanel {
    /**
     * Overriding isCellEditable stops users from editing the listed UIDs and lock types, which
     * DefaultTableModel would otherwise allow.
     */
    private final DefaultTableModel _model = new DefaultTableModel(
            new Object[] { "UID", "Class Name", "Lock Type" }, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private Object _selectedTransactionID;

    public LockedObjectsViewPanel(JFrame parentFrame) {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Locked Objects"));
        JTable table = new JTable(_model);
        table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void displayLockedObjects(IJSpace space, List<UnderTxnLockedObject> lockedObjects,
                                     TransactionInfo transactionInfo) {
        // The id is stored before the rows are rebuilt; transactionInfo and lockedObjects must not
        // be null.
        _selectedTransactionID = transactionInfo.getTxnId();
        // Dropping all rows first means each call shows only the given list, and an empty list
        // leaves an empty table.
        _model.setRowCount(0);
        for (UnderTxnLockedObject lockedObject : lockedObjects)
            _model.addRow(new Object[] { lockedObject.getUID(), lockedObject.getClassName(),
                    lockedObject.getLockType() });
    }

    /**
     * @return the id of the transaction shown, or null when none is
     */
    public Object getSelectedTransactionID() {
        return _selectedTransactionID;
    }

    public void clear() {
        _selectedTransactionID = null;
        _model.setRowCount(0);
    }
}

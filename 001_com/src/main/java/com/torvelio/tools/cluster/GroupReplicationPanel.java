/*
 * Read-only table of a group's replication settings, one row per setting in the order the cluster
 * XML gives them; init swaps in another group's settings.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the replication settings of a group (replication mode, recovery and the other settings
 * its cluster XML gives).
 */
public class GroupReplicationPanel extends JPanel {
    private final DefaultTableModel _model = new DefaultTableModel(new Object[] { "Setting", "Value" }, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public GroupReplicationPanel(GroupInfo group, JFrame parentFrame, ClusterMemberInfo[] allMembers) {
        super(new BorderLayout());
        JTable table = new JTable(_model);
        table.getTableHeader().setReorderingAllowed(false);
        // The table is not inside a scroll pane, which would show the header itself, so the header
        // is added separately.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
        init(group);
    }

    public void init(GroupInfo group) {
        _model.setRowCount(0);
        // A null group, or one without repl-policy, leaves the table empty.
        if (group != null && group.repInfo != null)
            for (Map.Entry<String, String> entry : group.repInfo.settings.entrySet())
                _model.addRow(new Object[] { entry.getKey(), entry.getValue() });
    }
}

/*
 * Table of a group's load-balancing policies, one row per operation, under a label counting the
 * cluster's members. Each call to init replaces both the rows and the label.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the load-balancing policy of a group per operation, and how many cluster members the
 * load is spread over.
 */
public class GroupLBPanel extends JPanel {
    private final boolean _readOnly;
    private final JLabel _membersLabel = new JLabel(" ");
    private final DefaultTableModel _model = new DefaultTableModel(new Object[] { "Operation", "Policy" }, 0) {
        public boolean isCellEditable(int row, int column) {
            // Read at call time, so the flag set in the constructor applies even though the model
            // is created first; only the Policy column is ever editable.
            return !_readOnly && column == 1;
        }
    };

    public GroupLBPanel(boolean readOnly) {
        super(new BorderLayout());
        _readOnly = readOnly;
        JTable table = new JTable(_model);
        table.getTableHeader().setReorderingAllowed(false);
        add(_membersLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void init(Map<String, String> loadBalInfo, ClusterMemberInfo[] allMembers) {
        _model.setRowCount(0);
        // A null member array counts as 0.
        _membersLabel.setText(" Cluster members: " + (allMembers == null ? 0 : allMembers.length));
        // A null map, as for a group without load-bal-policy, leaves the table empty; rows keep
        // the map's order.
        if (loadBalInfo != null)
            for (Map.Entry<String, String> entry : loadBalInfo.entrySet())
                _model.addRow(new Object[] { entry.getKey(), entry.getValue() });
    }
}

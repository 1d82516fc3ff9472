/*
 * Shows an array of cluster members in a read-only table whose model reads the array directly,
 * asking ServiceManagerImpl for the status each time a status cell is painted. setMembers swaps
 * the array and refreshes the table, and getAliveClusterMembersCount queries the same statuses to
 * count live members.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the members defined in a cluster, with their group, URL and current status as the
 * service manager thread sees it.
 */
public class MembersTable extends JPanel {
    private static final String[] COLUMN_NAMES = { "Member Name", "Group", "URL", "Status" };

    /**
     * Starts empty rather than null, so the model and the counters work before setMembers is
     * called.
     */
    private ClusterMemberInfo[] _members = new ClusterMemberInfo[0];
    private final AbstractTableModel _model = new AbstractTableModel() {
        public int getRowCount() {
            return _members.length;
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public Object getValueAt(int row, int column) {
            ClusterMemberInfo member = _members[row];
            switch (column) {
                case 0:
                    return member.memberName;
                case 1:
                    return member.getGroupName();
                case 2:
                    return member.memberURL;
                default:
                    // The status is fetched on each call rather than stored, so a repaint shows
                    // the latest value.
                    return ServiceManagerImpl.getMemberStatus(member.memberName, member.isMirror());
            }
        }
    };
    private final JTable _table = new JTable(_model);

    public MembersTable() {
        super(new BorderLayout());
        _table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(_table), BorderLayout.CENTER);
    }

    public void setMembers(ClusterMemberInfo[] members) {
        // A null array is replaced by an empty one; a non-null array is kept by reference, not
        // copied.
        _members = members == null ? new ClusterMemberInfo[0] : members;
        _model.fireTableDataChanged();
    }

    public int getRowsCount() {
        return _members.length;
    }

    /**
     * Counts the members now alive; the status column is repainted as a side effect.
     */
    public int getAliveClusterMembersCount() {
        int count = 0;
        // Any status ending in "Alive" counts, so both "Alive" and "MirrorAlive" members are
        // included.
        for (ClusterMemberInfo member : _members)
            if (ServiceManagerImpl.getMemberStatus(member.memberName, member.isMirror()).endsWith("Alive"))
                count++;
        // Repainting makes the status column query each member again, so the table matches the
        // count just taken.
        _table.repaint();
        return count;
    }
}

/*
 * Shows a read-only table of the replication settings one source member uses towards each other
 * member of a group, under a text field that names that source. The constructor builds the widgets
 * with init() and takes the member array from the group. updateTransmTable finds the member by
 * name and, when the group has replication info, has the inner model rebuild its rows from that
 * member's transmission policies. Members with no policy get a default row. The member array is
 * shared by the lookup and the model, and addClusterMember replaces it with a larger copy. Column
 * widths are set once, on the first paint.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.cluster.replication.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.general.GSCheckBoxCellRenderer;
import com.torvelio.tools.general.GSRegularCellRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Represents a table containing information about replication properties of a specified cluster
 * member.
 */

public class MemberTransmissionPanel extends JPanel {

    /**
     * Owning group; its repInfo must be non-null for updateTransmTable to change anything.
     */
    private GroupInfo m_ownerGroup;
    /**
     * Used both for name lookup and for the default rows the model adds. Stays null when the
     * constructor gets a null group, until init(GroupInfo) is called with one.
     */
    private ClusterMemberInfo[] m_membersInfo;
    /**
     * Set only after a successful updateTransmTable.
     */
    private String m_lastSelectedMemberName;

    private MemberTransmissionTableModel m_transmTableModel;
    private JTextField m_sourceMember = new JTextField();
    private JTable m_table;
    private JScrollPane _transmisTableScrollPane;
    /**
     * Column order matters: index 1 is the only text column and the rest hold Booleans. init,
     * paint and the model's rows all rely on this order.
     */
    private String[] m_columnLabels = new String[]{"Enable", "Target Member", "Take", "Write", "Notify",
            "Sync on Commit"};

    /**
     * Matches m_columnLabels index for index; init pairs them by column number.
     */
    private String[] m_columnToolTips = new String[]{"Enable/Disable Transmission",
            "Where a source member will be transmit operations", "Take operation", "Write operation", "Notify operation",
            "Sync on commit"};

    /**
     * Stays null until the first paint, so the column-width setup in paint runs only once.
     */
    private Font m_columnFont;

	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");

    /**
     * Inner class, so it reads the outer m_columnLabels and m_membersInfo directly.
     */
    class MemberTransmissionTableModel extends DefaultTableModel {
        public MemberTransmissionTableModel() {
            // Columns are added in label order, so model column c matches m_columnLabels[c] and
            // m_columnToolTips[c].
            for (int i = 0; i < m_columnLabels.length; i++)
                addColumn(m_columnLabels[i]);
        }

        /**
         * Every cell is display only; the check boxes show policy flags but cannot be toggled.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Returns the class of the value held in the given column of the first row.
         */
        public Class getColumnClass(int columnIndex) {
            // The class comes from the value actually stored in row 0. Column 1 gives String, from
            // the target name, and the other columns give Boolean.
            Vector v = (Vector) dataVector.elementAt(0);
            return (v.elementAt(columnIndex).getClass());
        }

        public void clear() {
            int rowCount = getRowCount();
            // Rows are removed straight from the vector, then one deletion event covers the old
            // range; for example, 4 rows become deleted rows 0..3.
            dataVector.clear();

            if (rowCount > 0)
                this.fireTableRowsDeleted(0, rowCount - 1);
        }

        /**
         * Updates table model by replication data.
         */
        public void updateMemberInfo(ClusterMemberInfo member) {
            // Overwritten for each policy in the loop below; the defaults only matter before the
            // first policy is read.
            Boolean operT = Boolean.FALSE;
            Boolean operW = Boolean.FALSE;
            Boolean operN = Boolean.FALSE;

            // Target names that already got a row from a policy, so the fill loop does not add
            // them a second time.
            ArrayList<String> usedMembers = new ArrayList<String>();
            // Row count taken before clearing, because the mirror branch reports the deletion
            // using it.
            int rowCount = dataVector.size();
            dataVector.clear();

            // A mirror source gets an empty table.
            if (!member.isMirror()) {
                if (member.m_replTransmissionPolicies != null
                        && member.m_replTransmissionPolicies.size() > 0) {
                    Iterator iter = member.m_replTransmissionPolicies.iterator();

                    while (iter.hasNext()) {
                        ReplicationTransmissionPolicy replPol = (ReplicationTransmissionPolicy) iter.next();
                        // Operation codes: 84 = take, 87 = write, 78 = notify
                        operT = ((replPol.m_RepTransmissionOperations.indexOf(84) != -1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        operW = ((replPol.m_RepTransmissionOperations.indexOf(87) != -1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        operN = ((replPol.m_RepTransmissionOperations.indexOf(78) != -1) ? Boolean.TRUE
                                : Boolean.FALSE);

                        // The Enable column is the inverse of m_DisableTransmission.
                        addRow(new Object[]{Boolean.valueOf(!replPol.m_DisableTransmission), replPol.m_TargetSpace,
                                operT, operW, operN, Boolean.valueOf(replPol.m_SyncOnCommit)});

                        usedMembers.add(replPol.m_TargetSpace);
                    }

                    //Search members for which there are no info about transmission.
                    for (int i = 0; i < m_membersInfo.length; i++) {
                        // A default row (enabled, take, write and notify on, no sync on commit)
                        // goes to each member with no policy, except the source itself. Example:
                        // members A, B and C, with source A holding a policy only for B, give a
                        // row for B from the policy and a default row for C.
                        if (!usedMembers.contains(m_membersInfo[i].memberName)
                                && !m_membersInfo[i].memberName.equals(member.memberName))
                            addRow(new Object[]{Boolean.TRUE, m_membersInfo[i].memberName, Boolean.TRUE, Boolean.TRUE,
                                    Boolean.TRUE, Boolean.FALSE});
                    }
                } else {
                    //There are no any information about transmission.
                    for (int i = 0; i < m_membersInfo.length; i++) {
                        // With no policies at all, every member other than the source gets the
                        // default row.
                        if (!m_membersInfo[i].memberName.equals(member.memberName))
                            addRow(new Object[]{Boolean.TRUE, m_membersInfo[i].memberName, Boolean.TRUE, Boolean.TRUE,
                                    Boolean.TRUE, Boolean.FALSE});
                    }
                }
            } else {
                // Only this branch fires a deletion event after the vector was cleared.
                if (rowCount > 0)
                    this.fireTableRowsDeleted(0, rowCount - 1);
            }
        }
    }

    /**
     * Constructs a MemberTransmissionPanel.
     * @param group the parent group that contains this member.
     */

    public MemberTransmissionPanel(GroupInfo group) {
        super();

        m_ownerGroup = group;
        if (group != null)
            m_membersInfo = group.groupMembers;
        try {
            // Widgets are built before the group data is stored; any exception is only logged,
            // which can leave the panel part-built.
            init();
            if (group != null)
                init(group);
        } catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE)) {
			    _logger.log(Level.SEVERE, ex.toString(), ex);
			}
        }
    }

    /**
     * Initialize Transmission Tree associated with the specified group
     * @param group the parent group that contains <code>MemberTransmissionPanel</code>
     */

    public void init(GroupInfo group) {
        // Only swaps the group data; the table keeps its current rows until updateTransmTable is
        // called.
        m_ownerGroup = group;
        if (group != null)
            m_membersInfo = group.groupMembers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (m_columnFont == null) {
            // On first paint the header takes the table font. Each column's preferred width is the
            // pixel width of its label, and the target-name column gets 30 px more.
            m_columnFont = m_table.getFont();
            m_table.getTableHeader().setFont(m_columnFont);
            FontMetrics fm = g.getFontMetrics(m_columnFont);
            int width = 0;
            for (int c = 0; c < m_table.getColumnCount(); c++) {
                TableColumn col = m_table.getColumnModel().getColumn(c);

                width = fm.stringWidth(m_columnLabels[c]);
                if (c == 1)
                    width += 30;
                col.setPreferredWidth(width);
            }
        }
    }

    private void init() throws Exception {
        this.setLayout(new BorderLayout());

        m_sourceMember.setEditable(false);
        m_sourceMember.setFont(new Font("Arial", Font.BOLD, 12));

        // autoCreateColumnsFromModel is turned off after the table is built, so the columns
        // created from the model's labels are kept.
        m_transmTableModel = new MemberTransmissionTableModel();
        m_table = new JTable(m_transmTableModel);
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.setAutoscrolls(true);
        m_table.setAutoCreateColumnsFromModel(false);
        // Rows are 2 px taller than the look-and-feel default.
        m_table.setRowHeight(m_table.getRowHeight() + 2);

        this.add(m_sourceMember, BorderLayout.NORTH);
        this.add(new JScrollPane(m_table), BorderLayout.CENTER);

        JTableHeader header = m_table.getTableHeader();
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();

        // Set up tool tips for column headers.
        for (int c = 0; c < m_table.getColumnCount(); c++) {
            TableColumn col = m_table.getColumnModel().getColumn(c);

            // Add tool tips to the column header.
            tips.setToolTip(col, m_columnToolTips[c]);

            // Column 1 shows the target name as text; every other column shows a Boolean as a
            // check box.
            if (c != 1)
                col.setCellRenderer(new GSCheckBoxCellRenderer());
            else
                col.setCellRenderer(new GSRegularCellRenderer());
        }

        // Add tooltips to the header.
        header.addMouseMotionListener(tips);
        header.addMouseListener(new ColumnSortListener());
    }

	/**
	 * Linear search by exact name; returns null when no member matches.
	 */
	private ClusterMemberInfo getMemberInfo(String memberName) {
        for (int i = 0; i < m_membersInfo.length; i++) {
            if (m_membersInfo[i].memberName.equals(memberName))
                return m_membersInfo[i];
        }

        return null;
    }

    /**
     * Updates information about replication properties of a specified cluster member which is
     * source of replication operations.
     * @param memberName the name of a cluster member.
     */

    public void updateTransmTable(String memberName) {
        ClusterMemberInfo info = getMemberInfo(memberName);
        // Nothing changes, not even the source label, when the name is unknown or the group has no
        // replication info.
        if (info != null && m_ownerGroup.repInfo != null) {
            m_transmTableModel.updateMemberInfo(info);
            m_table.validate();
            m_table.repaint();
            m_lastSelectedMemberName = memberName;
            m_sourceMember.setText("Source member: " + memberName);
        }
    }

    /**
     * Removes all data from the table.
     */

    public void clearTransmDetails() {
        // Empties the rows and the source-member label together.
        m_transmTableModel.clear();
        m_sourceMember.setText("");
    }

    public void addClusterMember(ClusterMemberInfo info) {
        // Grows the array by one with the new member last, then shows the table with the new
        // member as the source.
        ClusterMemberInfo[] membersInfo = new ClusterMemberInfo[m_membersInfo.length + 1];
        int i = 0;
        for (; i < m_membersInfo.length; i++)
            membersInfo[i] = m_membersInfo[i];

        membersInfo[i] = info;

        m_membersInfo = membersInfo;

        updateTransmTable(info.memberName);
    }
}

/*
 * Draws each cluster member as a node on an inherited graph panel, colored by status, and shows
 * the replication links of a selected member as edges. performNodeAction makes a node the source.
 * It points the owning GroupPanel's tree and transmission table at that member, clears the old
 * target marks, and adds an edge from the member to each target found by checkForTargets. When
 * backward replication is shown, it also adds edges from members that send to it. refresh reloads
 * each node's status and object count from ServiceManagerImpl and sets the status of the source's
 * edges. m_membersInfo, source, the edge list and the nodes' isTarget flags are state shared by
 * these methods.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.cluster.replication.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * MembersGraphPanel class displays cluster members on graph panel. Contains data about replication
 * targets for a selected cluster member and data about replication monitoring.
 */

public class MembersGraphPanel extends GraphPanel implements IRefreshable {
    /**
     * Cast from the parent component; it supplies the replication-group check, tree selection and
     * the transmission panel.
     */
    private GroupPanel m_owner;
    private ClusterMemberInfo[] m_membersInfo;

    /**
     * One-character buffer drawn inside nodes whose status is alive.
     */
    private char[] m_memberType = new char[]{' '};
	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");

	/**
	 * parent must be a GroupPanel, or the cast below throws ClassCastException.
	 */
	public MembersGraphPanel(JFrame parentFrame, Component parent, ClusterMemberInfo[] members) {
    	super(parentFrame);
        setGraphPanel(parent, 23, 80);
        setFont(new Font("Tahoma", Font.PLAIN, 11));

        m_owner = (GroupPanel) parent;

        init(members);
    }

    /**
     * Initializes cluster member list and edges(replication targets)
     *
     * @param members - the array of cluster members.
     */
    public void init(ClusterMemberInfo[] members) {
        // Rebuilds only for a non-null array that is a different object; passing the same array
        // again keeps the current nodes and edges. Otherwise the transmission table and graph are
        // cleared and one node is added per member.
        if (members != null && m_membersInfo != members) {
            m_membersInfo = members;
            clearTransmTable();
            reset();
            for (ClusterMemberInfo clusterMemberInfo : m_membersInfo) {
                addNode(clusterMemberInfo.memberName, clusterMemberInfo.getClusterName(),
                        clusterMemberInfo.getGroupName(), clusterMemberInfo.getSpaceID(),
                        clusterMemberInfo.isMirror());
            }
        }
    }

    public void paintNode(Graphics g, Node n, FontMetrics fm) {
        if (isOvalShapeMode())
            paintOvalNode(g, n, fm);
        else
            paintRectNode(g, n, fm);
    }

    private void paintOvalNode(Graphics g, Node n, FontMetrics fm) {
        int x = (int) n.x;
        int y = (int) n.y;
        // The oval is a circle of diameter nodeRadius centered on the node position.
        int w = nodeRadius;
        int h = nodeRadius;

        g.setColor(MembersLegend.getColor(n.status));

        g.fillOval(x - w / 2, y - h / 2, w, h);

        // A node that is the source gets the source outline even if it is also marked as a target.
        if (n.equals(source)) {
            g.setColor(MembersLegend.getColor("Source"));
            g.drawOval(x - w / 2, y - h / 2, w - 1, h - 1);
        } else if (n.isTarget) {
            g.setColor(MembersLegend.getColor("Target"));
            g.drawOval(x - w / 2, y - h / 2, w - 1, h - 1);
        }

        g.setColor(Color.black);
        // Two text lines are centered under the circle. The first baseline is at y + (h+4)/2 +
        // ascent and the second is one ascent lower; with h 20 and ascent 10 they fall at y+22 and
        // y+32.
        g.drawString(n.token1, x - fm.stringWidth(n.token1) / 2, y + (h + 4) / 2
                + fm.getAscent());
        g.drawString(n.token2, x - fm.stringWidth(n.token2) / 2, y + (h + 4) / 2
                + fm.getAscent() * 2);

        if (ClusterViewMenuBar.SHOW_OBJECTS_COUNT) {
            Font curFont = g.getFont();

            // The bold font is created once from the first font seen, one point smaller, and
            // reused on later paints.
            if (boldFont == null)
                boldFont = new Font(curFont.getName(), Font.BOLD, curFont.getSize() - 1);

            g.setFont(boldFont);

            // The object count goes on a third line, and only when it is non-empty.
            if (n.getObjectsCount().length() > 0)
                g.drawString(n.getObjectsCount(), x - fm.stringWidth(n.getObjectsCount()) / 2, y + (h + 4) / 2
                        + fm.getAscent() * 3);

            g.setFont(curFont);
        }

        // The marker is drawn only for "Alive" and "MirrorAlive".
        if (n.status.equals("Alive") || n.status.equals("MirrorAlive"))
            g.drawChars(m_memberType, 0, 1, x - w / 7, y + h / 5);
    }

	private Font boldFont;

    private void paintRectNode(Graphics g, Node n, FontMetrics fm) {
        int x = (int) n.x;
        int y = (int) n.y;
        // The width fits the label plus 10 px, and the height is nodeRadius plus ascent/1.2; for
        // example, nodeRadius 20 and ascent 12 give 30.
        int w = fm.stringWidth(n.lbl) + 10;
        int h = nodeRadius + (int) (fm.getAscent() / 1.2);

        // The color is looked up from ServiceManagerImpl at paint time rather than taken from
        // n.status.
        g.setColor(MembersLegend.getColor(ServiceManagerImpl.getMemberStatus(n.lbl, n.isMirror())));
        g.fillRect(x - w / 2, y - h / 2, w, h);

        if (n.equals(source)) {
            g.setColor(MembersLegend.getColor("Source"));
            g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        } else if (n.isTarget) {
            g.setColor(MembersLegend.getColor("Target"));
            g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        }

        g.setColor(Color.black);
        // x - (w-10)/2 puts the label 5 px inside the left edge of the rectangle.
        g.drawString(n.lbl, x - (w - 10) / 2, y - (h - 4) / 2 + fm.getAscent());

        if (ClusterViewMenuBar.SHOW_OBJECTS_COUNT) {
            Font curFont = g.getFont();

            // Unlike oval mode, a new bold font is built on every paint.
            g.setFont(new Font(curFont.getName(), Font.BOLD, curFont.getSize() - 1));

            if (n.getObjectsCount().length() > 0)
                g.drawString(n.getObjectsCount(), x - fm.stringWidth(n.getObjectsCount()) / 2, y - (h - 4) / 2
                        + fm.getAscent() * 2);

            g.setFont(curFont);
        }
    }

    /**
     * Clears the list of edges.
     */

    public void clearEdgesList() {
        // Drops the whole selection: edges, source and every target mark.
        this.edgesList.clear();
        this.nedges = 0;
        this.source = null;
        int nodesListSize = nodesList.size();
        for (int i = 0; i < nodesListSize; i++) {
            nodesList.get(i).isTarget = false;
        }
    }

    public void performNodeAction(String clusterNodeId) {
        // Looks the node up by its cluster GUI id, then runs the same action.
        performNodeAction(getNodebyId(clusterNodeId));
    }

    /* (non-Javadoc)
     * @see com.torvelio.tools.cluster.view.GraphPanel#performNodeAction(com.torvelio.tools.cluster.view.GraphPanel.Node)
     */
    public void performNodeAction(Node node) {

        setRelaxAllowed();


        // For a group that is not a replication group, the action stops here with no source and no
        // edges.
        if (!m_owner.isReplicationGroup())
            return;

        m_owner.setClusterTreeNode(node.getNodeId());

        m_owner.getTrasmissionPanel().updateTransmTable(node.lbl);

        // The new source gets a fresh edge list, and every target mark is cleared before edges are
        // added.
        source = node;
        pick = null;
        nedges = 0;
        edgesList = new ArrayList<Edge>(100);


        for (int i = 0; i < nnodes; i++)
            nodesList.get(i).isTarget = false;

        ClusterMemberInfo selectedMemberInfo = getMemberInfo(node.lbl);

        // An unknown member leaves the source set with no edges, and refresh is skipped.
        if (selectedMemberInfo == null)
            return;

        // Targets are checked against every member of the group.
        ArrayList targets = checkForTargets(selectedMemberInfo, m_membersInfo);

        String clusterName = selectedMemberInfo.getClusterName();
        String groupName = selectedMemberInfo.getGroupName();

        // A mirror source gets no edges but is still refreshed.
        if (!node.isMirror()) {
            String fromClusterNodeId;
            String toClusterNodeId;
            if (targets != null && targets.size() > 0) {
                int targetsSize = targets.size();
                for (int i = 0; i < targetsSize; i++) {
                    // Both ends of the edge use the selected member's cluster and group names.
                    fromClusterNodeId = JSpaceUIUtils.createClusterGuiId(clusterName, groupName,
                            selectedMemberInfo.memberName);
                    toClusterNodeId = JSpaceUIUtils.createClusterGuiId(clusterName, groupName, (String) targets.get(i));
                    addEdge(fromClusterNodeId, toClusterNodeId, edgeLength, true, false);
                }
            }

            // Each member is checked against a list holding only the selected member. A result of
            // exactly one name is taken as that member sending to the selected one, and a backward
            // edge is drawn from it.
            if (ClusterViewMenuBar.SHOW_BACKWARD_REPLICATION) {
                for (int i = 0; i < m_membersInfo.length; i++) {
                    targets = checkForTargets(m_membersInfo[i],
                            new ClusterMemberInfo[]{selectedMemberInfo});
                    if (targets != null && targets.size() == 1) {
                        fromClusterNodeId = JSpaceUIUtils.createClusterGuiId(clusterName, groupName,
                                m_membersInfo[i].memberName);
                        toClusterNodeId = JSpaceUIUtils.createClusterGuiId(clusterName, groupName,
                                selectedMemberInfo.memberName);
                        addEdge(fromClusterNodeId, toClusterNodeId, edgeLength, true, true);
                    }
                }

            }
        }
        // Loads fresh node statuses and edge statuses for the new source.
        refresh();
    }

    public void clearTransmTable() {
        m_owner.getTrasmissionPanel().clearTransmDetails();
    }

    /**
     * Builds a map of target name to policy. Each other member in membersInfo is a target when its
     * policy is not disabled, or when it has no policy at all. When the member is null or has no
     * policies, every entry of membersInfo is returned. Example: A has B disabled and members are
     * A, B, C, giving [C]. The result is never null.
     */
    private ArrayList checkForTargets(ClusterMemberInfo selectedMemberInfo, ClusterMemberInfo[] membersInfo) {

        Hashtable replPolicies = new Hashtable();
        ArrayList targets = new ArrayList();

        if (selectedMemberInfo != null && selectedMemberInfo.m_replTransmissionPolicies != null
                && selectedMemberInfo.m_replTransmissionPolicies.size() > 0) {
            Iterator iter = selectedMemberInfo.m_replTransmissionPolicies.iterator();

            while (iter.hasNext()) {
                ReplicationTransmissionPolicy replPol = (ReplicationTransmissionPolicy) iter.next();
                // If two policies name the same target, the later one replaces the earlier.
                replPolicies.put(replPol.m_TargetSpace, replPol);
            }

            //Checks for each existing member about transmission mode.
            for (int i = 0; i < membersInfo.length; i++) {
                ReplicationTransmissionPolicy replPol = null;
                if (!membersInfo[i].memberName.equals(selectedMemberInfo.memberName)) {
                    if (replPolicies.containsKey(membersInfo[i].memberName)) {
                        //If a member is not disabled - we put it into list of targets.
                        replPol = (ReplicationTransmissionPolicy) replPolicies.get(membersInfo[i].memberName);
                        if (!replPol.m_DisableTransmission)
                            targets.add(replPol.m_TargetSpace);
                    } else
                        targets.add(membersInfo[i].memberName);
                }
            }
        } else {
            //Put all members which are exist at that moment, as targets.
            for (int i = 0; i < membersInfo.length; i++) {
                targets.add(membersInfo[i].memberName);
            }
        }
        return targets;
    }

    public void setInvokeRefresh(boolean invokeRefresh) {

    }

    public boolean isRunning() {
        // Running means the inherited paused flag is false.
        return !paused;
    }

    public void refresh() {
        for (int i = 0; i < nnodes; i++) {
            Node node = (Node) nodesList.get(i);
            // Every node's status and object count is reloaded on each refresh, whether or not a
            // source is set.
            node.status = ServiceManagerImpl.getMemberStatus(node.lbl, node.isMirror());
            node.calculateCountObjects();
        }

        if (source != null) {
            try {
                ServiceManagerImpl.ReplicationStatus rstatus = ServiceManagerImpl.getReplicationStatus(source.lbl);
                // Edges from the source are looked up by the target names in the replication
                // status; a target with no matching edge is ignored.
                Hashtable edgesHashtable = findEdges(source);

                Edge e;

                if (rstatus != null) {
                    for (int i = 0; i < rstatus.targets.length; i++) {
                        e = (Edge) edgesHashtable.get(rstatus.targets[i]);

                        if (e != null)
                            e.setStatus(rstatus.tstatus[i]);
                    }
                } else {
                    //No replication status for the source member: mark each of its edges with status 1.
                    Enumeration edgeElements = edgesHashtable.elements();
                    while (edgeElements.hasMoreElements()) {
                        e = (Edge) edgeElements.nextElement();
                        e.setStatus(1);
                    }
                }
            } catch (Exception ex) {
    			// A failure is logged, and the node updates already made stay in place.
    			if (_logger.isLoggable(Level.SEVERE)) {
    			    _logger.log(Level.SEVERE, ex.toString(), ex);
    			}
            }
        }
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
     * Adds a new member to the cluster members panel.
     *
     * @param info - the information about the new cluster member.
     */
    public void addClusterMember(ClusterMemberInfo info) {
        // The new member is appended to the array and added as a node, then selected as the
        // source. This redraws its edges and fills the transmission table for it.
        ClusterMemberInfo[] membersInfo = new ClusterMemberInfo[m_membersInfo.length + 1];
        int i = 0;
        for (; i < m_membersInfo.length; i++)
            membersInfo[i] = m_membersInfo[i];

        membersInfo[i] = info;

        m_membersInfo = membersInfo;

        int nodeIndex = addNode(info.memberName, info.getClusterName(), info.getGroupName(), info.getSpaceID(),
                info.isMirror());
        performNodeAction(getNodeByIndex(nodeIndex));
    }

    public void removeClusterMember() {
    }
}

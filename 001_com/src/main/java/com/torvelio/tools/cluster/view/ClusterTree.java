/*
 * Builds a JTree whose root shows the cluster name, with one child per group and one child per
 * member under each group, optionally followed by a fixed Operations branch. While the tree is
 * built, group nodes, member nodes and group infos are indexed by name. Left mouse presses and key
 * events pass the chosen path to performNodeAction. That method switches the owner's card layout
 * between the root and member views and hands the owner a group info. It then either forwards a
 * member action to the group panel or clears the group panel's replication details.
 * setSelectedNode moves the selection by node name.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.CardLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class builds the groups, members and operations tree of a cluster and adds the mouse listener.
 */

public class ClusterTree extends JPanel
{
	private DefaultMutableTreeNode[] m_groupTreeNodes;
    private JTree 					m_tree;
	private ClusterViewDlg		 	m_owner;
	private GroupInfo[]				m_groupsInfo; 
	private String 					m_clusterName;
	private SpaceBrowser _spaceBrowser;
    private DefaultMutableTreeNode 	m_Root;
    /**
     * These maps are keyed by display name, so a later group or member with the same name replaces
     * the earlier map entry, while both nodes stay in the tree.
     */
    private Map<String, DefaultMutableTreeNode> _allGroupsNodesMap   = new HashMap<String, DefaultMutableTreeNode>(3);
    private Map<String, DefaultMutableTreeNode> _allMembersNodesMap = new HashMap<String, DefaultMutableTreeNode>(5);
    private Map<String, GroupInfo>              _allGroupInfoMap    = new HashMap<String, GroupInfo>(3);
	 
    /**
     * Appended to the cluster name to form the root node's text.
     */
    public static final String CLUSTER_NAME_SUFFIX = " [Space Cluster]";
    
    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view"); 
    
  
	/**
	 * public constructor for the class.
	 * @param parent the owning cluster view dialog.
	 * 
	 */

	public ClusterTree(ClusterViewDlg parent, String clusterName, GroupInfo[] groupsArray,SpaceBrowser spaceBrowser, boolean addOperationsNode)
	{
       // An exception from init is logged at SEVERE and swallowed, so the tree may be only partly
       // built, and getTree can return null if the failure came before the JTree was created.
       try
       {
	 		    m_owner = parent; 
			    m_clusterName = clusterName;
		        m_groupsInfo = groupsArray;
		        _spaceBrowser  = spaceBrowser;
		     
		        init(addOperationsNode);
       }
       catch (Exception ex)
       {
           if (_logger.isLoggable(Level.SEVERE))
               _logger.log(Level.SEVERE, ex.toString(), ex);
       }
      

    }
	
	
    /**
     * Initialize the tree.
	 * @throws Exception 
     */
    private void init(boolean addOperationsNode) throws Exception
    {
    	// A null groups array throws here, which the constructor catches and logs.
    	int numOfGroups = m_groupsInfo.length;
			
		// The root's user object is a plain String of the name and suffix.
		m_Root = new DefaultMutableTreeNode(m_clusterName + CLUSTER_NAME_SUFFIX);
	        
        m_tree = new JTree(m_Root);

		m_groupTreeNodes = new DefaultMutableTreeNode[numOfGroups];
		
		for (int i = 0 ; i < numOfGroups ; i++)
		{     
			String groupName = m_groupsInfo[i].groupName;
			m_groupTreeNodes[i] = new DefaultMutableTreeNode(groupName, true);
		
			m_Root.add(m_groupTreeNodes[i]);
			_allGroupsNodesMap.put(groupName, m_groupTreeNodes[i]);
            _allGroupInfoMap.put(groupName, m_groupsInfo[i]);
			// Members are appended in array order, so the tree order matches each group's member
			// array.
			for (int j = 0 ; j < m_groupsInfo[i].groupMembers.length; j++)
			{
                String memberName = m_groupsInfo[i].groupMembers[j].memberName;
                createAndAddMemberNode(m_groupTreeNodes[i], memberName);
			}
		}
	    
	    if (addOperationsNode)
	    {
	        addClusterOperationsNode(m_Root);
	    }

	    m_tree.setAutoscrolls(true);

		m_tree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
                try
                {
                    // left button but not including context menu event
                    // (popup may not be set to left button, depending on
                    // platform)
                    if (SwingUtilities.isLeftMouseButton(e))
                    {
                        // getPathForLocation gives null when the press is not on a row, and
                        // performNodeAction ignores null paths.
                        performNodeAction(
                                m_tree.getPathForLocation(e.getX(), e.getY()));
                    }
                }
			    catch (Exception ex)
			    {
	            	if (_logger.isLoggable(Level.SEVERE))
	            	    _logger.log(Level.SEVERE, ex.toString(), ex);
			    }
			}
		});

		// Both handlers run the action on the current selection. A key that produces a character
		// fires keyTyped and keyReleased, so it runs the action twice; arrow keys run it once, on
		// release.
		m_tree.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				performNodeAction(m_tree.getSelectionPath());
			}

			public void keyTyped(KeyEvent e)
			{
				performNodeAction(m_tree.getSelectionPath());
			}
		});
		
		// Only one node can be selected at a time, and the root row starts selected.
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.setSelectionRow(0);
    }
    
    /*
     * Adds the operations node and its children under the given root node.
     * 
     */
    public void addClusterOperationsNode(DefaultMutableTreeNode clusterNameRootNode)
    {
        // The Operations node allows children, while its six entries are created as leaves.
        DefaultMutableTreeNode operationNode = new DefaultMutableTreeNode("Operations", true);
        clusterNameRootNode.add(operationNode);
        operationNode.add(new DefaultMutableTreeNode("Data Types", false));
        operationNode.add(new DefaultMutableTreeNode("Transactions", false));
        operationNode.add(new DefaultMutableTreeNode("Query", false));
        operationNode.add(new DefaultMutableTreeNode("Statistics", false));
        operationNode.add(new DefaultMutableTreeNode("Connections", false));
        operationNode.add(new DefaultMutableTreeNode("Benchmark", false));
    }    
    
    
    /*
     * Returns the build tree
     */
    public JTree getTree()
    {
    	return m_tree;
        
    }
    
    private void createAndAddMemberNode(DefaultMutableTreeNode groupTreeNode, String memberName)
    {                
        
        DefaultMutableTreeNode memberNode = new DefaultMutableTreeNode(memberName,true);
        // Inserting at the current child count appends the member at the end of the group.
        groupTreeNode.insert(memberNode,groupTreeNode.getChildCount());
        _allMembersNodesMap.put(memberName,memberNode);
    }
    
    private void removeMemberNode(DefaultMutableTreeNode childNode)
    {
        childNode.removeFromParent();
        // The map key is the node's text, which for these String user objects is the member name
        // used in createAndAddMemberNode.
        _allMembersNodesMap.remove(childNode.toString());
    }
    
    public void performNodeAction(TreePath selPath)
    {
    	if (selPath != null)
		{
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
	        	selPath.getLastPathComponent();

	        // The node is treated as a member only when its grandparent's user object is an
	        // EditCluster. In that case the parent group drives the view and the member name goes
	        // to the group panel. Any other node, including one at or near the root, takes the
	        // else branch.
	        TreeNode parentTreeNode = node.getParent();
	        TreeNode parentTreeNode2 = null;
	        
            if (parentTreeNode!=null)
            {
                parentTreeNode2 = parentTreeNode.getParent();
            }
	            
            if (parentTreeNode2 != null && ((DefaultMutableTreeNode)parentTreeNode2).getUserObject() instanceof EditCluster)
            {
                showHighLevelNode((DefaultMutableTreeNode)parentTreeNode, parentTreeNode.toString());
                GroupPanel grPanel = getGroupPanel();
                grPanel.performActionOnMember(selPath, node.getUserObject().toString());
            
            }
	        else
	        {
	            // Passes the node's own text as the group name; for a node that is not a group,
	            // the map lookup in showHighLevelNode yields null.
	            showHighLevelNode(node,node.toString());
	            //clear the replication details
	            GroupPanel grPanel = getGroupPanel();
	            grPanel.setRelaxAllowed();
	            grPanel.clearReplicationDetails();
	                               
	        }
            
            
            
		}
    }
    
    public void performSelectedNodeAction()
    {
        // Reads the selection from the owner browser's container tree, not from m_tree.
        JTree conTree = m_owner.getBrowser().getContainerTree();
        
        TreePath selPath = conTree.getSelectionPath();
        
        performNodeAction(selPath);
    }
    
    public void showHighLevelNode(DefaultMutableTreeNode node,String groupName)
    {
        // Member view by default; the root view is chosen only when the node carries an
        // EditCluster user object.
        String cardPanelName = "CLUSTER_MEMEBER_VIEW";
        
        // if cluster name selected display cluster tab
        if(node.getUserObject() instanceof EditCluster)
        	cardPanelName = "CLUSTER_ROOT_VIEW";
        
        // The owner's cluster panel must use a CardLayout, or the cast below throws.
        JPanel panel = m_owner.getClusterPanel();
        
        ((CardLayout) panel.getLayout()).show(panel, cardPanelName);
        
        if (groupName != null)
        {
            // A name with no group info passes null to the owner.
            m_owner.setGroupInfo(_allGroupInfoMap.get(groupName));
        }
        
        // The node's text is handed to the owner's graph thread each time a node is shown.
        m_owner.startGraphTread(node.getUserObject().toString());
    }
 
    public void setSelectedNode(String nodeName)
    {
        try
        {
            //get the current selected row
            DefaultMutableTreeNode selectedNode =
                (DefaultMutableTreeNode)m_tree.getSelectionPath().getLastPathComponent();

            //check if the selection should be changed
            if (selectedNode==null || selectedNode.getUserObject().toString().equals(nodeName))
                return;

            DefaultMutableTreeNode parentNode=null;
            // Set only when the search starts from the root, so that only a group chosen from the
            // root triggers performNodeAction.
            boolean isGroup = false;
            
            //look for the parent node
            if(selectedNode.isRoot())
            {
                // From the root, the search runs over the groups.
                parentNode = selectedNode;
                isGroup = true;
            }
            else
            {
                // When the selection is a group, the search runs over its members. When it is a
                // member, the search runs over its sibling members in the same group.
                parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
                if(parentNode.isRoot()) //selection row is a group
                        parentNode = selectedNode;
            }
                

            //Iterate through the children
            for(int i=0; i<parentNode.getChildCount(); i++)
            {
                selectedNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
                if(selectedNode.getUserObject().toString().equals(nodeName))
                {//member is found return it
                    TreePath path = new TreePath(selectedNode.getPath());
                    m_tree.setSelectionPath(path);
                    //if the search started from the root then refresh
                    if(isGroup)
                        performNodeAction(path);
                    // Stops at the first child whose text matches; if none match, the selection is
                    // left unchanged.
                    return;
                }
            }	            
        } catch (Exception ex)
        {
            // With no current selection, getSelectionPath is null and the resulting exception is
            // logged only at FINE.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    private GroupPanel getGroupPanel()
    {
        return m_owner.getGroupPanel();
    }

    public ClusterPanel getClusterPanelComponent()
    {
        return m_owner.getClusterPanelComponent();
        
    }

    public boolean isExistGroup(String groupName)
    {

    	// Scans the groups array linearly by exact name, rather than using the name map.
    	for (int i=0;i<m_groupsInfo.length;i++)
    	{	
    		if (m_groupsInfo[i].groupName.equals(groupName))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public boolean isExistMember(String memberName)
    {
        // Member existence is answered by the owner dialog, not by this tree's member map.
        return m_owner.isExistMember(memberName);
    }

    public DefaultMutableTreeNode getRoot()
    {
    	return m_Root;
    }
}

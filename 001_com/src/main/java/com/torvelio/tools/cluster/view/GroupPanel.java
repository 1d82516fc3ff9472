/*
 * Shows one replication group in the cluster view: a member graph with a legend above a tabbed
 * area for replication (table and settings), load balancing and fail over. Everything sits inside
 * a docking root window. init builds the child panels and docking properties once, initRootWindow
 * assembles the layout from them, and resetView rebuilds that layout. setGroupInfo pushes a new
 * GroupInfo into every child panel and enables only the tabs whose info exists. The remaining
 * methods mostly hand work to the graph or transmission panel, or back to the owner dialog.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.GroupFailOverPanel;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.cluster.GroupLBPanel;
import com.torvelio.tools.cluster.GroupReplicationPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.SoftBlueIceDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.jini.core.lookup.ServiceID;

/**
 * Panel, containing information about a Group of Members.
 *
 */
public class GroupPanel
    extends JPanel
{
	/** Reffernce to Parent Cluster View Dialog */
	private ClusterViewDlg m_owner;
	/** Reffernce to Current GroupInfo object */
	private GroupInfo m_groupInfo;
	
	/** Reffernce to the Group Members Graph Panel*/
	private MembersGraphPanel m_memGraphPanel;
	/**
	 * Kept at a fixed 70x250 size by init and repainted together with this panel.
	 */
	private MembersLegend m_legend;
	/** Panel to show Group Details */
	private JTabbedPane m_tabPanel;
	/** Reffernce to the Group Replication Panel*/
	private GroupReplicationPanel m_replPanel;
	/** Reffernce to the Group Transmission Panel*/
	private MemberTransmissionPanel m_transmPanel;
	
	private GroupLBPanel m_lbPanel;
	
	private GroupFailOverPanel m_failOverPanel;
	
	/**
	 * Tab 0 of m_tabPanel; it holds the transmission table and the scrollable replication
	 * settings.
	 */
	private JTabbedPane replTabPanel;
	
	private boolean isSetLegendSplitSize = true;
	
	private ViewMap viewMap;
	private RootWindowProperties rootWindowProperties ;
	private View bottomView;
	private View graphView;
	private View legendView;
    // Logger
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");

	
	
    public GroupPanel( ClusterViewDlg owner)
    {
    	m_owner = owner;
        try
        {
            init();
        }
        catch( Exception ex )
        {
            if(_logger.isLoggable(Level.SEVERE)){
                _logger.log(Level.SEVERE, ex.toString(), ex);
             }
        }
    }

    public void clearCurGroupInfo(){
    	m_groupInfo = null; 	
    }
    
    public void setGroupInfo(GroupInfo group){
    	// in cases when group panel is not initialized yet
    	// or when set group is new (group changed)
    	// we init its components to new values
		if (group != null && (m_groupInfo == null || m_groupInfo != group)) {
			m_groupInfo = group;    		
    		m_memGraphPanel.init(m_groupInfo.groupMembers);
	    	//Transmission panel initialization
	    	m_transmPanel.init(m_groupInfo);
	    	//Replication panel initialization
	    	m_replPanel.init(m_groupInfo);

	    	//Load Balancing panel initialization
	    	m_lbPanel.init(m_groupInfo.loadBalInfo, m_owner.getAllMembers());

	    	//Fail Over panel initialization
	    	m_failOverPanel.init(m_groupInfo, m_owner.getAllGroups());
	    	
	    	// Indices 0, 1 and 2 follow the order tabs are added in init, so reordering those add
	    	// calls would enable the wrong tabs; for example a group with only loadBalInfo enables
	    	// tab 1 and selects it.
	    	m_tabPanel.setEnabledAt(0, (m_groupInfo.repInfo != null));
	    	m_tabPanel.setEnabledAt(1, (m_groupInfo.loadBalInfo != null));
	    	m_tabPanel.setEnabledAt(2, (m_groupInfo.failOverInfo != null));
	    	//set default selected to be the first enabled tab
	    	m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));
	    		
	    	if (isSetLegendSplitSize){
	    		isSetLegendSplitSize = false;
	    	}
		}
    }
    
    /**
     * while desrialization of spaces on Group Member panel the ID's initialized
     */
    public void setSpaceIDToNode(ServiceID spaceID,String memberName){
    	m_memGraphPanel.setSpaceIDToNode(spaceID,memberName);
    }
    
    public void setPanelEnabled(boolean enabled)
    {
        // The walk starts at the tabbed area, so the graph and legend views are never enabled or
        // disabled here.
        setComponentsEnabled(m_tabPanel, enabled);
    }
    
    private void setComponentsEnabled(Container container, boolean enabled)
    {
        // The transmission panel's children keep their state, though the parent's loop still calls
        // setEnabled on the panel itself.
        if (container.equals(m_transmPanel)) // Do not disable transm panel
            return;

        int componentsCount = container.getComponentCount();
        for (int i = 0; i < componentsCount; i++)
        {
            Component component = container.getComponent(i);
            // Children are handled before the skip test below, so a skipped container still has
            // its contents disabled.
            if (component instanceof Container)
                setComponentsEnabled((Container)component, enabled);

            // When disabling, labels, tab panes, scroll panes and split panes keep their state so
            // they stay readable and navigable; when enabling, every component is enabled.
            if (!enabled &&
            		(component instanceof JLabel || 
            				component instanceof JTabbedPane || 
            				component instanceof JScrollPane ||
            				component instanceof JSplitPane))
                continue;
            
            component.setEnabled(enabled);
        }
    }
    
    /**
     * Initialisation of all internal components
     */
    private void init() throws Exception
    {
    	// The legend and graph panel both get this panel as their parent, so they can call back
    	// into it.
    	m_legend = new MembersLegend(this);
    	
    	replTabPanel = new JTabbedPane();
    	m_tabPanel = new JTabbedPane();

        setLayout(new BorderLayout());


        m_memGraphPanel = new MembersGraphPanel(m_owner.getParentFrame(), this, null);
        //Transmission panel initialization
        m_transmPanel = new MemberTransmissionPanel(null);
        

        Dimension legendPanelSize = new Dimension(70,250);
        m_legend.setPreferredSize(legendPanelSize);
        m_legend.setMaximumSize(legendPanelSize);
        m_legend.setMinimumSize(legendPanelSize);
        
	   	m_memGraphPanel.setPreferredSize(new Dimension(500, 600));
    
    //added for docking
    	
		Icon titleIcon = JSpaceUIUtils.getDockTitleIcon();
		
		graphView = new View("Graph View", titleIcon, m_memGraphPanel);
		legendView = new View("Legend", titleIcon, m_legend);
    	  
       	//Replication panel initialization
        m_replPanel = new GroupReplicationPanel(null, m_owner.getParentFrame(), null);
        // The transmission table and the replication settings share tab 0 as two inner tabs.
        replTabPanel.add("Table",m_transmPanel);
        JScrollPane sp = new JScrollPane(m_replPanel);
        replTabPanel.add("Settings",sp);

        //Load Balancer panel initialization
        m_lbPanel = new GroupLBPanel(true);
        
        //Fail Over panel initialization
        m_failOverPanel = new GroupFailOverPanel(m_owner.getParentFrame(), null, m_owner.getAllGroups());
        
        
    	m_tabPanel.add("Replication", replTabPanel);
    	m_tabPanel.add("LoadBalancing", m_lbPanel);
    	m_tabPanel.add("Fail Over", m_failOverPanel);
    	
        //added for docking
		JComponent bottomComponent = new JScrollPane(m_tabPanel);
		
		viewMap = new ViewMap();
		bottomView = new View("Table view", titleIcon, bottomComponent);
  
		viewMap.addView(0, bottomView);
	
		rootWindowProperties = new RootWindowProperties();
	
		
        // apply the docking theme
        DockingWindowsTheme currentTheme = new SoftBlueIceDockingTheme();
        // The theme's properties are added as defaults under rootWindowProperties, so the close
        // and maximize settings below take precedence over them.
        rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());
        // set close not allowed on all windows
        rootWindowProperties.getDockingWindowProperties().setCloseEnabled(false);
        rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(true);
    	initRootWindow();
    	
    	
    	// No group is known yet, so all three tabs start disabled; getEnabledTabIndex then returns
    	// -1 and no tab is selected.
    	m_tabPanel.setEnabledAt(0, false);
    	m_tabPanel.setEnabledAt(1, false);
    	m_tabPanel.setEnabledAt(2, false);
    	//set default selected to be the first enabled tab
    	m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));
        
    }
 
    public void resetView(){
    	// removeAll drops the old root window; without it, initRootWindow would add a second root
    	// beside the first.
    	this.removeAll();
    	initRootWindow();
    }
    
	private void initRootWindow (){
		
		// Within the top half, the graph gets 0.8 of the space and the legend the rest.
		SplitWindow topSplitWindow =
			new SplitWindow(true, 0.8f, graphView, legendView);

		RootWindow rootWindow = DockingUtil.createRootWindow(viewMap, false);

		rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);


		
		// The graph and legend pair takes 0.6 of the height, above the table view; the same View
		// objects are reused on each rebuild.
		rootWindow.setWindow(new SplitWindow(false,0.6f, topSplitWindow,bottomView));
		

		//add the root window to this panel
		add(rootWindow,BorderLayout.CENTER);

		
	}
    
    public void performActionOnMember(TreePath selPath, String memberName){
    	// The tree selection path is turned into the graph's node id, so the graph and the
    	// transmission table follow the same selection.
    	String clusterNodeId = JSpaceUIUtils.createClusterGuiId(selPath);
    	m_memGraphPanel.performNodeAction(clusterNodeId);
    	m_transmPanel.updateTransmTable(memberName);
    }
    
    protected void setRelaxAllowed(){
    	m_memGraphPanel.setRelaxAllowed();
    }

    public void clearReplicationDetails() {
    	m_memGraphPanel.clearEdgesList();
    	getTrasmissionPanel().clearTransmDetails();
    }
    
    public boolean isReplicationGroup(){
    	return (m_groupInfo != null && m_groupInfo.repInfo != null);
    }
    
    /**
     * Needs a group to be set, since m_groupInfo is null before setGroupInfo or after
     * clearCurGroupInfo; isReplicationGroup checks this first.
     */
    public GroupInfo.ReplicationInfo getReplicationInfo(){
    	return m_groupInfo.repInfo;
    }
    
    public MemberTransmissionPanel getTrasmissionPanel() {
    	return m_transmPanel;
    }

    /** Returns Graph Panel */
    public IRefreshable getGraphPanel(){
        return m_memGraphPanel;
    }

    
    public void setOvalShapeMode(boolean isOvalShape){
    	m_memGraphPanel.setOvalShapeMode(isOvalShape);
    }
    
    public void increaseZoom(){
    	m_memGraphPanel.increaseZoom();
    }

    public void decreaseZoom(){
    	m_memGraphPanel.decreaseZoom();
    }

    /** communication link to clusterViewDialog */
    public void setClusterTreeNode(String nodeId){
       m_owner.setClusterTreeNode(nodeId);
    }

    /**
     * Returns the first enabled tab, or -1 when none is; for tabs disabled, enabled, enabled it
     * returns 1.
     */
    private int getEnabledTabIndex(JTabbedPane tabbedPane){
    	int index = -1;
    	for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.isEnabledAt(i)) {
				index = i;
				break;
			}
		}
    	return index;
    }
    
    /**
     * repaint the legend also when repainting the whole group panel
     */
    
    public void repaint(){
    	super.repaint();
        // m_legend is null until init assigns it, and stays null if building it fails, so the
        // check guards repaints made before then.
        if (m_legend != null)
        	m_legend.repaint();
    }
    
    public void addClusterMember(ClusterMemberInfo newMemberInfo) {
    	//add new member
    	m_memGraphPanel.addClusterMember(newMemberInfo);
    	// The member is added to both the graph and the transmission table so the two views stay
    	// in step.
    	m_transmPanel.addClusterMember(newMemberInfo);
    }
    
    public void removeClusterMember() {
    }


}

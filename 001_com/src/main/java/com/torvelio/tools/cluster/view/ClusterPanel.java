/*
 * Builds and fills the cluster summary view. The top of a vertical split holds a read-only Details
 * box above the cluster spaces panel, and the bottom holds a members table above a count box. The
 * owner dialog pushes state in through setClusterPanel, which rebuilds the fields and table only
 * when it is handed a groups array reference it has not already shown; clearCurGroupInfo drops
 * that reference so the next call redraws. Space add and remove events and the refresh flag go
 * straight to the cluster spaces panel. A timer started during construction polls the members
 * table every second for the alive count.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.internal.utils.concurrent.GSTimer;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.ClusterSpacesViewPanel;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * This class shows the details, spaces and members of a cluster in the ClusterViewDlg frame.
 */

public class ClusterPanel extends JPanel
{
    /**
     * Assigned only in setClusterPanel; setClusterTreeNode dereferences it, so that method needs
     * setClusterPanel to have run first.
     */
    private ClusterViewDlg 		m_owner;
	/**
	 * Last groups array shown, compared by reference in setClusterPanel to decide whether to
	 * redraw; an equal but newly built array still triggers a redraw.
	 */
	private GroupInfo[]	 		_curGroupsInfo;
	private ClusterMemberInfo[] m_membersInfo;
	private MembersTable 		m_membersTable;
	private ClusterSpacesViewPanel _clusterSpacesViewPanel;
	private JPanel 				grPan;
	private JSplitPane 			splitPan;
	private JTextField 			clusterNameTextField;
	private JTextField 			lookupGroupNameTextField;
	private JTextField 			clusterSchemaTextField;
    private JTextField          totalMemberTextField;
    private InstancesInfoBox   _infoBox;
    private JFrame _parentFrame;
	
	/**
	 * Sizes fed to BoxLayout rows: labels stay 140 wide unless space lets them grow to 470, and
	 * text fields prefer 350 but may shrink to 30 or grow to 750.
	 */
	final static private Dimension labelSize =  new Dimension(140,21);  
	final static private Dimension maxLabelSize =  new Dimension(470,21);
	private final static Dimension textFieldSize = new Dimension(350, 23);
    private final static Dimension maxTextFieldSize = new Dimension(750, 23);
    private final static Dimension minTextFieldSize = new Dimension(30, 23);
    /**
     * Width in pixels of the strut that indents each detail row from the box border.
     */
    private final static int LEFT_ALLIGN = 3;
	
	private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");
	
    /**
     * public constructor for the class.
     */

    public ClusterPanel(JFrame parentFrame)
    {
        // The frame must be stored before init runs, because init hands it to the cluster spaces
        // panel.
        _parentFrame = parentFrame;
        init();
     }

    /*
     * Fills the panel with the details and members of the owner's cluster.
     */
    public void setClusterPanel(ClusterViewDlg owner, GroupInfo[] groupsArr, ClusterMemberInfo[] members, int primaryMembersCount, int backupMembersCount)
	{
       m_owner = owner;
       try
       {
    	   
           String clusterName = owner.getClusterName();
           // The spaces panel gets the cluster name on every call, even when the redraw below is
           // skipped.
           _clusterSpacesViewPanel.setClusterName(clusterName,m_owner.getServiceManager());
		   
           //if no changes were made there is no need to refresh the panel
           if(_curGroupsInfo == null || _curGroupsInfo != groupsArr)
           {		
               //clear previous state of the panels
    	       clear();
    	       
    	       //set the arguments
               _curGroupsInfo = groupsArr;
        	   m_membersInfo = members;  
        	   
        	   //refresh the panel
               clusterNameTextField.setText(clusterName);
               // Shows just the primary count when there are no backups, for example 4 and 0 give
               // "4", otherwise both joined by a comma, for example 4 and 2 give "4,2".
               totalMemberTextField.setText(backupMembersCount == 0 ? String.valueOf(primaryMembersCount) : String.valueOf(primaryMembersCount)+ "," + String.valueOf(backupMembersCount));
    
               int spacesCount = _clusterSpacesViewPanel.getSpacesCount();
               ClusterPolicy clusterPolicy = null;
               SpacesViewPanel.SpaceViewWrapper spaceViewWraper = null;
               // Scans the spaces only until the first wrapper whose config yields a non-null
               // cluster policy. The lookup group below is read from that same wrapper, so both
               // fields describe one space.
               for (int currentIndex = 0; currentIndex < spacesCount && clusterPolicy==null;currentIndex++)
               {
                   spaceViewWraper = _clusterSpacesViewPanel.getWrapperAt(currentIndex);
                   if (spaceViewWraper !=null)
                   {                       
                       clusterPolicy = spaceViewWraper.getSpaceConfig().getClusterPolicy();
                   }
               }
               // When no space has a policy, the lookup group and schema fields keep the blank
               // text set by clear().
               if (clusterPolicy != null)
               {
                   lookupGroupNameTextField.setText(spaceViewWraper.getJiniGroup());
                   clusterSchemaTextField.setText(clusterPolicy.m_ClusterSchemaName);
               }
               m_membersTable.setMembers(m_membersInfo);
           }
       }
       catch (Exception ex)
       {
           // Any failure while filling is logged at SEVERE and swallowed, so the panel can be left
           // partly filled.
           if (_logger.isLoggable(Level.SEVERE))
               _logger.log(Level.SEVERE, ex.toString(), ex);
       }
       // Runs outside the try, so the defined count follows the table's row count even after a
       // failure or a skipped redraw.
       _infoBox.setCount(m_membersTable.getRowsCount());
	}
    
    public void refreshClusterSpaces()
    {
        _clusterSpacesViewPanel.refreshClusterSpaces();
    }
	
	//clear the details from the panel
	private void clear()
	{
		clusterNameTextField.setText("");
		clusterSchemaTextField.setText(""); 
		lookupGroupNameTextField.setText(""); 
		totalMemberTextField.setText("");
	}

	//clear the selected group info
	public void clearCurGroupInfo()
	{
		_curGroupsInfo = null;
	}
	/**
	 * Initialize the panel.
	 */
	private void init()
	{
        // grPan stacks the details box over the spaces panel and becomes the top half of the
        // split.
        grPan = new JPanel(new java.awt.BorderLayout());  
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(100, 150));
        
        Box textFieldsBox = createTextFieldsBox();
        
        // Must exist before setInvokeRefresh at the end of init, and before any delegate method is
        // called, since they all use it.
        _clusterSpacesViewPanel = new ClusterSpacesViewPanel(_parentFrame);
        _clusterSpacesViewPanel.setBorder(new TitledBorder("Cluster Spaces"));

        grPan.add(textFieldsBox,BorderLayout.NORTH);
        grPan.add(_clusterSpacesViewPanel, BorderLayout.CENTER);

        m_membersTable = new MembersTable();
        
        _infoBox = new InstancesInfoBox("defined cluster member","alive cluster member");
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(m_membersTable, BorderLayout.CENTER);
        bottomPanel.add(_infoBox, BorderLayout.SOUTH);
                
        splitPan = new JSplitPane(JSplitPane.VERTICAL_SPLIT, grPan,
        								bottomPanel);
        splitPan.setOneTouchExpandable(true);
        // Places the divider 350 pixels from the top; one-touch arrows let the user collapse
        // either half.
        splitPan.setDividerLocation(350);
        add(splitPan,BorderLayout.CENTER);
        
        //Set task to automatically update the members alive count 
        final java.util.TimerTask timerTask = new java.util.TimerTask()
        {
            public void run()
            {
                updateAliveMembersCount();
            }
        };
        
        final java.util.Timer clustersAliveCountTimer = new GSTimer();
        // First run after 2000 ms, then every 1000 ms, on the timer's own thread rather than the
        // Swing event thread.
        clustersAliveCountTimer.schedule(timerTask, 2000, 1000);
        
        //notify the clusterSpaceViewPanel that it should refresh the table when needed
        setInvokeRefresh(true);
        
	}
	
    /**
     * Creates the box with the cluster detail fields
     *
     * @return The box
     */
    private Box createTextFieldsBox()
    {
        
        // Each of the four rows is built the same way: an indent strut, a fixed-width label, a
        // text field, then glue that takes any width left once the field reaches its maximum. The
        // fields are assigned to instance fields here, so clear and setClusterPanel depend on init
        // having called this.
        JLabel clusterNameLabel
                = createLabel("Name:");
        
        clusterNameTextField = createTextField();
    
        Box clusterNameBox = new Box(BoxLayout.X_AXIS);
        clusterNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        clusterNameBox.add(clusterNameLabel);
        clusterNameBox.add(clusterNameTextField);
        clusterNameBox.add(Box.createHorizontalGlue());
        
        JLabel lookupGroupLabel
        = createLabel("Lookup Group:");

        lookupGroupNameTextField = createTextField();

        Box lookupGroupBox = new Box(BoxLayout.X_AXIS);
        lookupGroupBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupGroupBox.add(lookupGroupLabel);
        lookupGroupBox.add(lookupGroupNameTextField);
        lookupGroupBox.add(Box.createHorizontalGlue());
        
        JLabel clusterSchemaLabel
        = createLabel("Cluster Schema:");

        clusterSchemaTextField = createTextField();

        Box clusterSchemaBox = new Box(BoxLayout.X_AXIS);
        clusterSchemaBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        clusterSchemaBox.add(clusterSchemaLabel);
        clusterSchemaBox.add(clusterSchemaTextField);
        clusterSchemaBox.add(Box.createHorizontalGlue());
        
        JLabel totalMembersLabel
        = createLabel("Total Members:");

        totalMemberTextField = createTextField();

        Box totalMembersBox = new Box(BoxLayout.X_AXIS);
        totalMembersBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        totalMembersBox.add(totalMembersLabel);
        totalMembersBox.add(totalMemberTextField);
        totalMembersBox.add(Box.createHorizontalGlue());
        

        // The external box
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        // Three-pixel struts separate the rows, with five after the last one.
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(clusterNameBox);	
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(lookupGroupBox);
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(clusterSchemaBox);	
        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(totalMembersBox);
        vertBox.add(Box.createVerticalStrut(5));        
        vertBox.setBorder(BorderFactory.createTitledBorder("Details"));
        vertBox.setPreferredSize(new Dimension(600,150));
        return vertBox;
    }
    
    /**
     * Create a plain non-editable text field with the panel's default sizes.
     */
    private JTextField createTextField()
    {

        JTextField textField = new JTextField();

        
        // Fields are display-only; their text is set from setClusterPanel and clear.
        textField.setEditable(false);
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        return textField;
    }

    private JLabel createLabel(String labelTitle)
    {

        JLabel label = new JLabel(labelTitle);

        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }
    
    /*
     * Passes the refresh flag on to the cluster spaces view panel
     */
    public void setInvokeRefresh(boolean invokeRefresh)
    {
        _clusterSpacesViewPanel.setInvokeRefresh(invokeRefresh);
    }
    
    /*
     * Update the info box to present the number of currently alive cluster members
     */
    public void updateAliveMembersCount()
    {
        // Called each second by the timer; the count comes from the members table, so it reflects
        // the members that setClusterPanel last loaded.
        _infoBox.setCount2(m_membersTable.getAliveClusterMembersCount());
    }
    
    public void setClusterTreeNode(String nodeName)
    {
        // Hands a node name to the owner dialog, which can move its tree selection to it.
        m_owner.setClusterTreeNode(nodeName);
    }
    
    public void removeSpace(ServiceID serviceID)
    {
        // Both space event methods forward unchanged to the cluster spaces panel.
        _clusterSpacesViewPanel.removeSpace(serviceID);
    }
    
    public void spaceAdded(ServiceItem item)
    {
        _clusterSpacesViewPanel.spaceAdded(item);
    }
    
}

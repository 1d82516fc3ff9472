/*
 * Builds the single "Cluster" menu for the cluster view dialog and sends every item's events
 * through one actionPerformed. Each event either sets a public static flag (freeze, backward
 * replication, ping mode, object counts) or is forwarded to the owner dialog or its service
 * manager. The constructor creates every item, forces PING_MODE on and caches the owner's service
 * manager. Then jbInit labels and groups the items, registers this bar as their listener,
 * assembles the menu and applies the defaults. The speed radio items mirror the service manager's
 * interval in milliseconds, and because the flags are static, building another menu bar resets
 * them for every reader.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.EditCluster;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * Cluster view menu bar
 */

public class ClusterViewMenuBar extends JMenuBar implements ActionListener{
	/**
	 * Set true only by the Paused speed item and cleared by every other speed item, so "paused" is
	 * kept here as a flag rather than passed to the service manager.
	 */
	public static boolean FREEZE_ALL_MEMBERS = false;
	
	/**
	 * Mirrors the Backward Replication checkbox; a change also re-runs the selected tree node's
	 * action so the view redraws at once.
	 */
	public static boolean SHOW_BACKWARD_REPLICATION = false;

	/**
	 * Forced to true by every constructor call, and resetMenuToDefault copies its current value
	 * into the ping checkbox.
	 */
	public static boolean PING_MODE = false;
	
	/**
	 * Forced to true in jbInit so the checkbox starts checked; toggling it wakes the service
	 * manager's thread so counts appear at once.
	 */
	public static boolean SHOW_OBJECTS_COUNT = false;
	
    ClusterViewDlg m_owner;
    /**
     * Cached once in the constructor and used by most handlers, while Refresh asks the owner for
     * its service manager each time.
     */
    ServiceManagerImpl serviceManager;
    
    //menu
    private JMenu _clusterViewMenu;
    private JMenuItem menuItemRefresh;
    
    /** Menu update speed */
    private JMenu menuUpdateSpeed;
    private JRadioButtonMenuItem menuItemUpdateSpeedHigh;
    private JRadioButtonMenuItem menuItemUpdateSpeedNormal;
    private JRadioButtonMenuItem menuItemUpdateSpeedLow;
    private JRadioButtonMenuItem menuItemUpdateSpeedPaused;
    private JRadioButtonMenuItem menuItemUpdateSpeedCustom;   
    
    /** Menu Shape Mode */
    private JMenu menuShapeMode;
	private JRadioButtonMenuItem menuItemShapeModeOval;
	private JRadioButtonMenuItem menuItemShapeModeRect;
	
	/**Menu handling legend*/
	private JCheckBoxMenuItem chboxMenuShowLegend;
	private JMenu menuOptions;
    
    /** Options menu items */
    private JCheckBoxMenuItem chboxMenuItemShowBackwardReplication;
    private JCheckBoxMenuItem chboxMenuItemShowObjectsCount;
    
    /**Ping mode menu item*/ 
    private JCheckBoxMenuItem chboxMenuItemPingMode;
    
    /**Zoom Menu items*/
    private JMenu menuZoom;
    private JRadioButtonMenuItem menuItemZoomIn;
    private JRadioButtonMenuItem menuItemZoomOut;
    
    // Logger
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");
    
    /** Creates a new instance of ClusterViewMenuBar */
    public ClusterViewMenuBar(ClusterViewDlg owner) {
    	_clusterViewMenu = new JMenu("Cluster");
    	menuItemRefresh = new JMenuItem();
    	
        menuUpdateSpeed = new JMenu();
        menuItemUpdateSpeedHigh = new JRadioButtonMenuItem();
        menuItemUpdateSpeedNormal = new JRadioButtonMenuItem();
        menuItemUpdateSpeedLow = new JRadioButtonMenuItem();
        menuItemUpdateSpeedPaused = new JRadioButtonMenuItem();
        menuItemUpdateSpeedCustom = new JRadioButtonMenuItem();
        
        menuShapeMode = new JMenu();
    	menuItemShapeModeOval = new JRadioButtonMenuItem();
    	menuItemShapeModeRect = new JRadioButtonMenuItem();
    	chboxMenuShowLegend = new JCheckBoxMenuItem();

    	menuOptions = new JMenu();
    	chboxMenuItemShowBackwardReplication = new JCheckBoxMenuItem();
    	chboxMenuItemShowObjectsCount = new JCheckBoxMenuItem();
    	chboxMenuItemPingMode = new JCheckBoxMenuItem();

    	menuZoom = new JMenu("Zoom");
    	menuItemZoomIn = new JRadioButtonMenuItem("Zoom In");
        menuItemZoomOut = new JRadioButtonMenuItem("Zoom Out");
        
    	// The owner must be set before the try block, because getServiceManager and later handlers
    	// go through it.
    	m_owner = owner;
    	PING_MODE = true;
        try {
           serviceManager = m_owner.getServiceManager();
           // If getServiceManager or jbInit throws, the error is only logged and the menu bar
           // stays partly built; with a null serviceManager, selectDefaultSpeedMenu and the speed
           // handlers would fail later.
           jbInit();
        } catch(Exception e) {
            if(_logger.isLoggable(Level.SEVERE)){
                _logger.log(Level.SEVERE, e.toString(), e);
             }
        }
    }
    
    private void jbInit()  throws Exception {
        /** ADD MENU */
    	
        /** Refresh */
        menuItemRefresh.setText("Refresh");
        menuItemRefresh.addActionListener(this);
         
        /** Update speed */
        menuUpdateSpeed.setText("Node Movement Speed");
        menuUpdateSpeed.setToolTipText("Cluster View nodes movement speed");
        menuItemUpdateSpeedHigh.setText("High");
        menuItemUpdateSpeedNormal.setText("Normal");
        menuItemUpdateSpeedLow.setText("Low");
        menuItemUpdateSpeedPaused.setText("Paused");
        menuItemUpdateSpeedCustom.setText("Custom...");
        
        /** Shape mode*/
        menuShapeMode.setText("Node Shape");
        menuItemShapeModeOval.setText("Oval");
        menuItemShapeModeRect.setText("Rectangle");

        /** Legend*/
        chboxMenuShowLegend.setText("Show Legend");
        chboxMenuShowLegend.addActionListener(this);

        /** Options */
        menuOptions.setText("Options");
        chboxMenuItemShowBackwardReplication.setText("Backward Replication");
        chboxMenuItemShowBackwardReplication.addActionListener(this);

        chboxMenuItemShowObjectsCount.setText("Show Number of Objects");
        chboxMenuItemShowObjectsCount.addActionListener(this);
        // The flag is set before setSelected so the checkbox and the static value agree from the
        // start.
        SHOW_OBJECTS_COUNT = true;
        chboxMenuItemShowObjectsCount.setSelected(SHOW_OBJECTS_COUNT);
        
        //Ping mode
        chboxMenuItemPingMode.setText("Ping mode");
        chboxMenuItemPingMode.addActionListener(this);        
             
        /** Creating menu objects */
        
        ButtonGroup updateSpeedGroup = new ButtonGroup();
        updateSpeedGroup.add(menuItemUpdateSpeedHigh);
        updateSpeedGroup.add(menuItemUpdateSpeedNormal);
        updateSpeedGroup.add(menuItemUpdateSpeedLow);
        updateSpeedGroup.add(menuItemUpdateSpeedPaused);
        updateSpeedGroup.add(menuItemUpdateSpeedCustom);
                       
        // Putting Zoom In and Zoom Out in one group keeps at most one of them shown as selected.
        ButtonGroup nodeSizeGroup = new ButtonGroup();
        nodeSizeGroup.add(menuItemZoomIn);
        nodeSizeGroup.add(menuItemZoomOut);
        menuItemZoomIn.addActionListener(this);
        menuItemZoomOut.addActionListener(this);
        
        /** Adding listeners to radio buttons of selected group*/
        Enumeration e = updateSpeedGroup.getElements();
        while(e.hasMoreElements())
			 ((JRadioButtonMenuItem)e.nextElement()).addActionListener(this);

        /** Adding listeners to radio buttons of selected group*/
        ButtonGroup shapeModeGroup = new ButtonGroup();
        shapeModeGroup.add(menuItemShapeModeOval);
        shapeModeGroup.add(menuItemShapeModeRect);
        Enumeration e1 = shapeModeGroup.getElements();
        while(e1.hasMoreElements())
			 ((JRadioButtonMenuItem)e1.nextElement()).addActionListener(this);
        
        /** Adding completed menus */
        _clusterViewMenu.add(menuItemRefresh);
    
        _clusterViewMenu.add(menuUpdateSpeed);
        menuUpdateSpeed.add(menuItemUpdateSpeedHigh);
        menuUpdateSpeed.add(menuItemUpdateSpeedNormal);
        menuUpdateSpeed.add(menuItemUpdateSpeedLow);
        menuUpdateSpeed.add(menuItemUpdateSpeedPaused);
        menuUpdateSpeed.add(menuItemUpdateSpeedCustom);
          
        _clusterViewMenu.add(new JSeparator());
        
        _clusterViewMenu.add(menuShapeMode);
        menuShapeMode.add(menuItemShapeModeOval);
        menuShapeMode.add(menuItemShapeModeRect);
    
        _clusterViewMenu.add(menuZoom);
        menuZoom.add(menuItemZoomIn);
        menuZoom.add(menuItemZoomOut);

        _clusterViewMenu.add(menuOptions);
        menuOptions.add(chboxMenuItemShowBackwardReplication);
        
       menuOptions.add(chboxMenuItemShowObjectsCount);
        
        add(_clusterViewMenu);
        
        // The order matters: resetMenuToDefault selects Normal, then selectDefaultSpeedMenu
        // replaces that with the service manager's real state; swapped, the menu would always show
        // Normal.
        resetMenuToDefault();
        
        selectDefaultSpeedMenu();
    }
    
    public JMenu getMenu(){
    	return _clusterViewMenu;
    }
    
    /**
     * Selecting items programmatically changes only their state and fires no ActionEvent, so
     * actionPerformed does not run and no flag or service call changes here.
     */
    public void resetMenuToDefault(){
    	menuItemUpdateSpeedNormal.setSelected(true);
        menuItemShapeModeOval.setSelected(true);
        chboxMenuShowLegend.setSelected(true);
        chboxMenuItemShowBackwardReplication.setSelected(false);
        chboxMenuItemPingMode.setSelected(PING_MODE);
        menuItemZoomIn.setSelected(true);
    }
    
    public void setSelectedZoomIncreaseOption(boolean isSelected){
    	menuItemZoomIn.setSelected(isSelected);
    }
    
    public void selectDefaultSpeedMenu(){
        // A paused service manager wins over its stored interval, so Paused is shown whatever
        // getUpdateSpeed returns.
        if(serviceManager.isPaused()){
            menuItemUpdateSpeedPaused.setSelected(true);
            return;
        }
        // Only the three preset intervals map to named items; for example 5000 selects Normal,
        // while 3000 or 0 selects Custom.
        switch (serviceManager.getUpdateSpeed()) {
            case 1000:
                menuItemUpdateSpeedHigh.setSelected(true);
                break;
            case 5000:
                menuItemUpdateSpeedNormal.setSelected(true);
                break;
            case 10000:
                menuItemUpdateSpeedLow.setSelected(true);
                break;
            default:
                menuItemUpdateSpeedCustom.setSelected(true);
        }
    }
    
    /**
     * Method used to handle with menu actions
     */
    public void actionPerformed(ActionEvent e){
        // Each branch compares the source with equals and returns; a source matching no branch is
        // ignored.
        Object obj = e.getSource();
        
        /** Refresh */
        if(obj.equals(menuItemRefresh)) {
        	// The current paused state is saved so the forced wake-up below can be undone
        	// afterwards.
        	boolean state = m_owner.getServiceManager().isPaused();
        	//force to wake it if cluster view is in a paused mode
        	m_owner.getServiceManager().paused(false, false);
        	try{
        		m_owner.getServiceManager().awakeThread();
        		// Any exception from the wake-up or the 300 ms sleep is ignored, so the saved
        		// paused state is always restored after it.
        		Thread.sleep(300);
        	}catch(Exception ex){}
        	//return to his paused state
        	m_owner.getServiceManager().paused(state, false);
        
            return;
        }
        /*******SHOW OBJECT COUNT********/
        else if(obj.equals(chboxMenuItemShowObjectsCount)){
        	SHOW_OBJECTS_COUNT = chboxMenuItemShowObjectsCount.isSelected();
        	//for instant count appearence
    		serviceManager.awakeThread();
            return;
        }
        /*******SHOW BACKWARD REPLICATION********/
        else if(obj.equals(chboxMenuItemShowBackwardReplication)){
        	SHOW_BACKWARD_REPLICATION = chboxMenuItemShowBackwardReplication.isSelected();
        	// for instant refresh
        	EditCluster curEditCluster = m_owner.getCurEditCluster();
        	// With no cluster being edited, only the flag changes and the redraw waits for the
        	// next update.
        	if(curEditCluster != null){
        		String clusterName = curEditCluster.getClusterName();
        		m_owner.getClusterTree(clusterName).performSelectedNodeAction();
        	}
            return;
        }
        /*******PING MODE********/
        else if(obj.equals(chboxMenuItemPingMode)){
        	PING_MODE = chboxMenuItemPingMode.isSelected();
            return;
        }
        else if(obj.equals(menuItemUpdateSpeedHigh)){
            FREEZE_ALL_MEMBERS = false;
            serviceManager.setUpdateSpeed(1000);
            return;
        }
        else if(obj.equals(menuItemUpdateSpeedNormal)){
            FREEZE_ALL_MEMBERS = false;
            serviceManager.setUpdateSpeed(5000);
            return;
        }
        else if(obj.equals(menuItemUpdateSpeedLow)){
            FREEZE_ALL_MEMBERS = false;
            serviceManager.setUpdateSpeed(10000);
            return;
        }
        else if(obj.equals(menuItemUpdateSpeedPaused)){
        	// The other speed items clear FREEZE_ALL_MEMBERS; the service manager is not called.
        	FREEZE_ALL_MEMBERS = menuItemUpdateSpeedPaused.isSelected();
            return;
        }
        
        else if(obj.equals(menuItemUpdateSpeedCustom)){
            // Choosing Custom always ends any freeze first, even if the dialog is then cancelled
            // or the input is rejected.
            FREEZE_ALL_MEMBERS = false;
            String errorMessage = "Try to input only integer number, not negative.";
            String answer = JOptionPane.showInputDialog(m_owner.getParentFrame(),
                    "Update speed in seconds: ",
                    "Custom Update Speed",
                    JOptionPane.INFORMATION_MESSAGE);
            // A null answer means the dialog was cancelled, so the radio selection is set back to
            // match the service manager.
            if(answer != null)
                try{
                    // Input is read as whole seconds and stored as milliseconds; "3" becomes 3000,
                    // "abc" throws and is caught below, and "0" is accepted as 0.
                    int speed = Integer.parseInt(answer);
                    // A negative value differs from its absolute value, so "-2" shows the error
                    // and puts the selection back to match the service manager.
                    if(speed != Math.abs(speed)){
                        JOptionPane.showMessageDialog(m_owner.getParentFrame(),errorMessage);
                        selectDefaultSpeedMenu();
                    }else
                        serviceManager.setUpdateSpeed(speed * 1000);
                }catch(Exception ex){
                    JOptionPane.showMessageDialog(m_owner.getParentFrame(), errorMessage);
                    selectDefaultSpeedMenu();
                }
            else
                selectDefaultSpeedMenu();
            return;
        }
        else if(obj.equals(menuItemShapeModeOval)){
        	m_owner.setOvalShapeMode(true);
            return;
        }
        else if(obj.equals(menuItemShapeModeRect)){
            m_owner.setOvalShapeMode(false);
            return;
        }
        else if(obj.equals(menuItemZoomIn)){
            m_owner.decreaseZoom();
            return;
        }
        else if(obj.equals(menuItemZoomOut)){
            m_owner.increaseZoom();
            return;
        }
    }
}

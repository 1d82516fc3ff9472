package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.gsc.GSC;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

/**
 * Static helpers for the space browser UI. Loading the class reads the SpaceBrowserResources
 * bundle and several icons, and a failure there makes every member unavailable.
 */
public class JSpaceUIUtils {
    // the separator between the different parts of an id of a cluster member in the cluster tree gui.
    // the different parts are: "cluster name", "cluster group name", "member's name"
    // used in methods: createClusterGuiId & resolveClusterGuiId
    public final static String CLUSTER_NODE_ID_SEPARATOR = ":";

    public final static Color SELECTION_BACKGROUND_COLOR = new Color(164, 192, 221);

    public final static String CLASS_NOT_FOUND_MESSAGE = "The following class was not found. Please add it to the classpath:";
    public final static String CLASS_NOT_FOUND_TTILE = "Class Not Found";

    private static ImageIcon removedFromJiniLusSpaceIcon;
    private static ImageIcon jettyIcon;
    private static ImageIcon primaryPUInstanceIcon;
    private static ImageIcon backupPUInstanceIcon;
    private static ImageIcon regulPUInstanceIcon;
    
    public final static String RESOURCE_DIR = "/image/browser";
    public final static String TREE_ICONS = "tree.icons";
    private static ResourceBundle resource;
    private static DecimalFormat nf;
    static {
        nf = new DecimalFormat();
        // Output shows at most two decimals in the default locale, e.g. 12.3456 -> "12.35" and 2.0
        // -> "2".
        nf.setMaximumFractionDigits(2);
    }
    
    static {
        try {
            // A missing bundle ends the whole JVM the first time this class is used, not just this
            // window.
            resource = ResourceBundle.getBundle("SpaceBrowserResources");
        } catch (MissingResourceException e) {
            System.err.println();
            System.err.println("Can't find the SpaceBrowserResources.properties file that contains all resource names.");
            System.exit(1);
        }
        // TREE_ICONS must list at least 13 comma-separated names, because entry 12 is read
        // relative to RESOURCE_DIR. A shorter list fails the static initialiser and leaves every
        // member of this class unusable.
        String[] treeIcons = getResources(TREE_ICONS);
        removedFromJiniLusSpaceIcon = new ImageIcon(JSpaceUIUtils.class.getResource(RESOURCE_DIR + "/" + treeIcons[12]));
        final String path = "com/mileren/admin/ui/images/";
        backupPUInstanceIcon = UIHelper.getImageIcon(path + "backup_pu_instance.png");
        primaryPUInstanceIcon = UIHelper.getImageIcon(path + "primary_pu_instance.png");
        regulPUInstanceIcon = UIHelper.getImageIcon(path + "pu_instance.png");
    }

    /**
     * @return Returns the resource.
     */
    public static ResourceBundle getResource() {
        return resource;
    }
    
    /**
     * get values of property as the names of resources
     * @param resourceName - the name of requiered resource
     * @return resources containing as separated tokens
     */
    public static String[] getResources(String resourceName) {
        // Throws MissingResourceException if the key is absent. Tokens are trimmed and
        // StringTokenizer skips empty ones, so "a.gif,,b.gif" and "a.gif, b.gif" both give
        // {"a.gif", "b.gif"}.
        String prop = resource.getString(resourceName);
        StringTokenizer st = new StringTokenizer(prop, ",");
        String[] resources = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            resources[i] = st.nextToken().trim();
            i++;
        }
        return resources;
    }    

    
    /**
     * Recursively enable or disable all components in the specified container.
     **/
    public static void setAWTComponentsStatus(Container owner, boolean status) {
        Component comp = null;
        if (owner == null || owner.getComponentCount() == 0)
            return;
        // Each child's subtree is handled before the child itself. The owner keeps its own enabled
        // state.
        for (int i = 0; i < owner.getComponentCount(); i++) {
            comp = owner.getComponent(i);
            // if it is a container then do recursion
            if (comp instanceof Container)
                setAWTComponentsStatus((Container) comp, status);
            comp.setEnabled(status);
        }
    } 
    
    /**
     * Put the specifed AWT window at the center of the screen.
     */
    public static void setCenterAWTWindow(Window window) {

        Toolkit toolKit = Toolkit.getDefaultToolkit();

        Dimension screenSize = toolKit.getScreenSize();
        // The window should already have its size, for example after pack(). A zero size places
        // its top-left corner at the screen centre. Example: a 1920x1080 screen and an 800x600
        // window give (560, 240).
        Dimension size = window.getSize();

        int y = (int) (screenSize.getHeight() / 2) - (int) (size.getHeight() / 2);
        int x = (int) (screenSize.getWidth() / 2) - (int) (size.getWidth() / 2);

        window.setLocation(x, y);
        
        // The owner's cursor is reset to the default as part of placing this window.
        Window parent = window.getOwner();
        if( null != parent){
            parent.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
        }

    }     
    /**
     * Clean the values of all components in the specified container.
     */
    public static void cleanAWTContainer(Container owner) {
        Component comp = null;
        if (owner == null || owner.getComponentCount() == 0)
            return;
        for (int i = 0; i < owner.getComponentCount(); i++) {
            comp = owner.getComponent(i);
            // if it is a container then do recursion
            if (comp instanceof Container)
                cleanAWTContainer((Container) comp);
            // Only text fields and checkboxes are reset, and other components keep their values.
            // The owner itself is never reset. JTextField is also a Container, so it is recursed
            // into before it is cleared.
            if (comp instanceof JTextField)
                ((JTextField) comp).setText("");
            else if (comp instanceof TextField)
                ((TextField) comp).setText("");
            else if (comp instanceof JCheckBox)
                ((JCheckBox) comp).setSelected(false);
            else if (comp instanceof Checkbox)
                ((Checkbox) comp).setState(false);
        }
    }
    
    public static void setLocationRelativeTo(Component child, Component c) {
        //If the invoker has not been shown yet, then center the dialog on the screen.
        Container root = null;
        // root becomes the nearest Window or Applet, starting with c itself.
        if (c != null) {
            if (c instanceof Window || c instanceof Applet) {
                root = (Container) c;
            }
            else {
                for (Container parent = c.getParent(); parent != null;
                     parent = parent.getParent()) {
                    if (parent instanceof Window || parent instanceof Applet) {
                        root = parent;
                        break;
                    }
                }
            }
        }
        // && binds tighter than ||, so this reads (c != null && !c.isShowing()) || root == null ||
        // !root.isShowing(). A null c always leaves root null and takes the screen-centre branch.
        if (c != null && !c.isShowing() || root == null || !root.isShowing()) {
            Dimension paneSize = child.getSize();
            Dimension screenSize = child.getToolkit().getScreenSize();
            child.setLocation((screenSize.width - paneSize.width) / 2,
                           (screenSize.height - paneSize.height) / 2);
        }
        else {
            Dimension invokerSize = c.getSize();
            Point invokerScreenLocation;
            if (root instanceof Applet) {
                invokerScreenLocation = c.getLocationOnScreen();
            }
            else {
                // Summing getLocation() up to and including root gives screen coordinates, because
                // a window's location is already relative to the screen. An applet root uses
                // getLocationOnScreen() instead.
                invokerScreenLocation = new Point(0, 0);
                for (Component tc = c; tc != null; tc = tc.getParent()) {
                    Point tcl = tc.getLocation();
                    invokerScreenLocation.x += tcl.x;
                    invokerScreenLocation.y += tcl.y;
                    if (tc == root) {
                        break;
                    }
                }
            }
            Rectangle windowBounds = child.getBounds();
            int x;
            int y;
            
            // >> 1 halves the size difference, which is negative when the child is larger than the
            // invoker. Example: an invoker at (100, 100) sized 400x300 and a 200x100 child give
            // (200, 200).
            x = invokerScreenLocation.x +
                ((invokerSize.width - windowBounds.width) >> 1);
            y = invokerScreenLocation.y +
                ((invokerSize.height - windowBounds.height) >> 1);

            // make sure we don't place the component off the screen too much
            // that the user can't see it!
            Dimension ss = child.getToolkit().getScreenSize();
            // When the child would run off the bottom, it is pinned to the bottom edge and moved
            // beside the invoker. It goes to the invoker's right if the invoker starts in the left
            // half of the screen, otherwise to its left.
            if (y + windowBounds.height > ss.height) {
                y = ss.height - windowBounds.height;
                x = (invokerScreenLocation.x < (ss.width >> 1)) ?
                    invokerScreenLocation.x + invokerSize.width :
                    invokerScreenLocation.x - windowBounds.width;
            }
            if (x + windowBounds.width > ss.width) {
                x = ss.width - windowBounds.width;
            }
            // Clamping to the top-left runs last, so a child larger than the screen ends at (0, 0)
            // rather than off the top or left edge.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            child.setLocation(x, y);
        }
    }

    /**
     * @return the space representation name for the space panel (GUI, not technical)<br>
     * 			The format of the GUI representation name: <br>
     * 			<b>[host name/ip]:[container name]:[Space name]</b>
     */
    public static String createSpaceRepresentationName(String hostName, String containerName, String spaceName) {
        // Example: ("host1", "cont", "space") -> "host1:cont:space". It uses the same ":" as
        // cluster ids, but resolveClusterGuiId does not apply to it.
        return hostName + ":" + containerName + ":" + spaceName;
    }
    
    public static String createClusterGuiId(TreePath treePath) {
        Object[] path = treePath.getPath();
        return createClusterGuiId(path);    
    }
    
    /**
     * The path must hold at least three components. The last three are read as cluster, group and
     * member through toString().
     */
    public static String createClusterGuiId(Object[] path) {
        String memberName = path[path.length - 1].toString();
        String clusterGroupName = path[path.length - 2].toString();
        String clusterName = path[path.length - 3].toString();        
        return createClusterGuiId(clusterName, clusterGroupName, memberName);
    }        
    /**
     * create the tree's id the cluster member
     * @param clusterName
     * @param clusterGroupName
     * @param memberName
     * @return tree's cluster member id
     */
    public static String createClusterGuiId(String clusterName, String clusterGroupName, String memberName) {
        // A null group yields an empty middle part, e.g. ("c", null, "m") -> "c::m", which
        // resolveClusterGuiId splits back into {"c", "", "m"}. Null cluster or member names are
        // appended as "null".
        if (clusterGroupName == null) {
            clusterGroupName = "";
        }
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(clusterName);
        strBuffer.append(CLUSTER_NODE_ID_SEPARATOR);
        strBuffer.append(clusterGroupName);
        strBuffer.append(CLUSTER_NODE_ID_SEPARATOR);
        strBuffer.append(memberName);
        
        return strBuffer.toString();

    }

    /**
     * resolve the cluster member id in tree
     * @param clusterNodeId
     * @return array of string, the first item is the cluster name, the second is the
     *                          cluster group name, the third is the space name (member)
     */
    public static String[] resolveClusterGuiId(String clusterNodeId) {
        // The round trip with createClusterGuiId holds only when the cluster and group names
        // contain no ":". The member part takes the rest, so "c:g:m:x" gives {"c", "g", "m:x"}. An
        // id with fewer than two separators throws StringIndexOutOfBoundsException.
        int delimeterIndex1 = clusterNodeId.indexOf(CLUSTER_NODE_ID_SEPARATOR);
        String clusterName = clusterNodeId.substring(0, delimeterIndex1);
        int delimeterIndex2 = clusterNodeId.indexOf(CLUSTER_NODE_ID_SEPARATOR, delimeterIndex1 + 1);
        String groupName = clusterNodeId.substring(delimeterIndex1 + 1, delimeterIndex2);
        String memberName = clusterNodeId.substring(delimeterIndex2 + 1);
        
        return new String[] {clusterName, groupName, memberName};
        
    }

    /**
     * @return the icon which will be rended to dock (internal frame)
     */
    public static Icon getDockTitleIcon() {
        return new Icon() {
            private final static int ICON_SIZE = 8;

            public int getIconHeight() {
                return ICON_SIZE;
            }

            public int getIconWidth() {
                return ICON_SIZE;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Draws an 8x8 dark grey square with a one-pixel border around a 6x6 fill in the
                // selection colour. The original colour is restored so the caller's Graphics is
                // left as found.
                Color oldColor = g.getColor();
                g.setColor(new Color(70, 70, 70));
                g.fillRect(x, y, ICON_SIZE, ICON_SIZE);
                g.setColor(JSpaceUIUtils.SELECTION_BACKGROUND_COLOR);
                g.fillRect(x + 1, y + 1, ICON_SIZE - 2, ICON_SIZE - 2);
                // restore the original color
                g.setColor(oldColor);
            }
        };    
    }
    
    // space mode values: 1 - non clustered, 2 - primary, 3 - backup
    public static short getSpaceModeValue(SpaceMode spaceModeVal) {
        // Null and any mode other than PRIMARY or BACKUP both map to 1.
        short spaceMode = 1;
        if (spaceModeVal == null) {
        	spaceMode = 1;
        }
        else if (spaceModeVal.equals(SpaceMode.PRIMARY)) {
        	spaceMode = 2;
        }
        else if (spaceModeVal.equals(SpaceMode.BACKUP)) {
        	spaceMode = 3;
        }
        
        return spaceMode;
    }
    

    public static ImageIcon getSpaceIcon(int spaceMode, boolean isSecured, ServiceID serviceID) {
    	ImageIcon icon = null;
        // if removed from jini-lus
        if (spaceMode == 4)
            icon = JSpaceUIUtils.removedFromJiniLusSpaceIcon;

        // if primary, backup or non clustered icon
        else if (spaceMode == 2 || spaceMode == 3 || spaceMode == 1) {
            icon = getPrimaryBackupSpaceIcon(spaceMode, isSecured, serviceID);
        }        
        else {
        	icon = IconsRepository.getInstance().getIcon(50);
		}
        
        return icon;
    }

    /**
     * Load proper Space icon: space_icon / space_secured_icon / secured_with_auth_space_icon
     *               / primary_space_icon / primary_space_secured_icon / primary_space_secured_with_auth_icon
     *               / backup_space_secured_icon / backup_space_secured_with_auth_icon 
     * 
     */
    public static ImageIcon getPrimaryBackupSpaceIcon(int spaceMode, boolean isSecured, ServiceID serviceID) {
    	ImageIcon icon = null;
        // The space counts as authenticated when an Authentication is stored for this service ID.
        // The icon then depends on that, on isSecured and on the mode.
        boolean isSpaceAuthenticated = (SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceID) != null) ? true : false;                
        // Modes other than 1, 2 and 3 fall through every branch and return null. Only mode 1
        // triggers the mirror lookup.
        if (isSecured) {
        	if (isSpaceAuthenticated) {
        		if (spaceMode == 2) {
        			icon = IconsRepository.getInstance().getIcon(55);
				} else if (spaceMode == 3) { 
					icon = IconsRepository.getInstance().getIcon(58);
				} else if (spaceMode == 1) {
					if (isMirrorSpace(spaceMode, serviceID)) { // security + authorization enabled for
						// mirror space 
						icon = IconsRepository.getInstance().getIcon(61);
					} else {
						icon = IconsRepository.getInstance().getIcon(52);
					}
				}
        	} else {
        		if (spaceMode == 2) { // security is enabled but authorization is not enabled 
        			icon = IconsRepository.getInstance().getIcon(54);
				} else if (spaceMode == 3) {
					icon = IconsRepository.getInstance().getIcon(57);
				} else if (spaceMode == 1) {
					if (isMirrorSpace(spaceMode, serviceID)) {
						// security enabled but authorization is not enabled 
						// for mirror space 
						icon = IconsRepository.getInstance().getIcon(60);
					} else {
						icon = IconsRepository.getInstance().getIcon(51);
					}
				}
        	}
		} else {
			if (spaceMode == 2) { // security is not enabled 
				icon = IconsRepository.getInstance().getIcon(53);
			} else if (spaceMode == 3) {
				icon = IconsRepository.getInstance().getIcon(56);
			} else if (spaceMode == 1) {
				if (isMirrorSpace(spaceMode, serviceID)) {
					// security is not enabled for mirror space 
					icon = IconsRepository.getInstance().getIcon(59); 
				} else {
					icon = IconsRepository.getInstance().getIcon(50);
				}
			}
		}		
        
        return icon;
    }
     
    /**<p>
     * 
     * Check is it mirror space. 
     * 
     * @param spaceMode
     * @param serviceID
     * @return true if it is mirror space. 
     * 		false - otherwise.
     * </p>
     */
    private static boolean isMirrorSpace(int spaceMode, ServiceID serviceID) {
    	boolean isMirrorSpace = false;
    	// A missing service item, a missing admin or any exception leaves the answer false. A mode
    	// other than 1 never reaches the repository.
    	if (spaceMode == 1) {
    		ServiceItem serviceItem = Repository.getInstance().getServiceItem(serviceID);
    		if (serviceItem != null) {
    			IJSpace space = (IJSpace)serviceItem.service;
    			try {
	                IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
	                if (spaceAdmin != null) {
	                	SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
	                	isMirrorSpace = spaceConfig.isMirrorServiceEnabled();
	                }
                } 
    			catch (Exception exc) {
                	if (LOGGER.isLoggable(Level.WARNING)) {
                		LOGGER.log(Level.SEVERE, exc.toString(), exc);
                	}
                }    		
    		}
    	}
    	
    	return isMirrorSpace;
    }

    public static ImageIcon getPUInstanceIcon(int spaceMode, int state) {
        ImageIcon icon = null;
        // State 2 always gets the regular icon, whatever the mode.
        if (spaceMode == 2 && state != 2) {
            icon = JSpaceUIUtils.primaryPUInstanceIcon;
        }
        else if (spaceMode == 3 && state != 2) {
            icon = JSpaceUIUtils.backupPUInstanceIcon;
        }
        else {
            icon = JSpaceUIUtils.regulPUInstanceIcon;
        }

        return icon;
    }

    /**<p>
     * Checks whether the logged user is granted the privilege on the secured service
     * </p>
     * @param permittedPrivilege
     * @return true - if the service is not secured, the privilege is granted
     * 				or the check failed <br>
     * 		   false - otherwise
     */
    public static boolean hasPermittedPermission(SecuredService securedService, ServiceID securedServiceId, Privilege permittedPrivilege) {
        try {
            if (securedService == null || !securedService.isServiceSecured()) {
                return true;
            }

            // isServiceSecured() is asked once here and passed on as the flag, so the
            // four-argument overload never queries the service itself.
            return hasPermittedPermission(securedService, securedServiceId, permittedPrivilege, true);
        } 
        catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
            }
        }

        return true;
    }

    /**<p>
     * Checks whether the logged user is granted the privilege on the secured service
     * </p>
     * @param permittedPrivilege
     * @return true - if the service is not secured, the privilege is granted
     * 				or the check failed <br>
     * 		   false - otherwise
     */
    public static boolean hasPermittedPermission(SecuredService securedService, ServiceID securedServiceId, Privilege permittedPrivilege, boolean isSecuredService) {
        // Returns true when there is no service, the flag is false, the stored authentication
        // grants the privilege, or anything throws. Returns false only when a secured service has
        // no authentication or the privilege is not granted.
        try {
            if (securedService == null || !isSecuredService) {
                return true;
            }

            Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(securedServiceId);
            if (authentication != null && authentication.getGrantedAuthorities().isGranted(permittedPrivilege)) {
                return true;
            }
        } 
        catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
            }
            return true;
        }

        return false;
    }

    /**
     * Check does Space contains permitted permission to its Space or its GSC  
     * @param serviceId
     * @param isSpaceSecured
     * @param permittedPrivilege
     */
    public static boolean isSpaceHasPermittedPermission(ServiceID serviceId, boolean isSpaceSecured, Privilege permittedPrivilege) {
        try {
            // When the space is not secured its own check is skipped, but the GSC check below
            // still applies for MONITOR_JVM.
            if (isSpaceSecured) {
                Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceId);
                if (authentication == null || !authentication.getGrantedAuthorities().isGranted(permittedPrivilege)) {
                    return false;
                }
            }
            
            // for JVM monitoring, a secured GSC hosting the space must grant the privilege as well
            if (!permittedPrivilege.equals(MonitorAuthority.MonitorPrivilege.MONITOR_JVM)) {
                return true;
            }
            // The hosting GSC is found through the PID of the space's JVM. Missing JVM details, no
            // GSC for that PID or an unsecured GSC all grant access. Any exception also returns
            // true, including one from a service that is not a GSC.
            JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceId);
            if (jvmDetails == null) {
                return true;
            }
            long spacePid = jvmDetails.getPid();
            ServiceItem gscServiceItem = Repository.getInstance().getGSCServiceItem(spacePid);
            if (gscServiceItem == null || !((GSC)gscServiceItem.service).isServiceSecured()) {
                return true;
            }
            ServiceID gscServiceID = gscServiceItem.serviceID;
            Authentication gscAuthentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(gscServiceID);
            if (gscAuthentication != null && gscAuthentication.getGrantedAuthorities().isGranted(permittedPrivilege)) {
                return true;
            }
        } 
        catch (Exception exc) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
            }
            return true;
        }
        
        return false;
    }


    /**
     * @return security context properties
     */
    public static Properties createSecuredContextProperties() {
        Properties props = new Properties();
        // Returns empty properties when no user is logged in. Properties.setProperty goes through
        // Hashtable, which rejects null, so a logged-in user needs a non-null name and password
        // here.
        if (SecurityServicesRepository.getInstance().isUserLoggedIn()) {
            String userName = SecurityServicesRepository.getInstance().getLoggedUserName();
            String password = SecurityServicesRepository.getInstance().getLoggedUserPassword();
            props.setProperty("user", userName);
            props.setProperty("password", password);
        }

        return props;
    }
    
    /**
     * @return true: if tree root is part of hierarchy of selected node<br>
     * 			false: otherwise
     */
    public static boolean isRootInHierarchyOfSelectedNode(DefaultMutableTreeNode root, JTree tree) {
        TreePath selTreePath = tree.getSelectionPath();

        if (selTreePath != null) {
            TreeNode selTreeNode = (TreeNode)selTreePath.getLastPathComponent();
            // check does root is in path
            TreeNode parentNode = selTreeNode.getParent();
            while (parentNode != null) {
               if (parentNode.equals(root)) {
                   return true;
               }
               parentNode = parentNode.getParent();
            }        
        }
        
        return false;        
    }


    /**
     * @return true: if the tree node is part of the given tree path<br>
     * 			false: otherwise
     */
    public static boolean isTreeNodeInPath(TreePath treePath, DefaultMutableTreeNode treeNode) {
        Object[] path = treePath.getPath();
        // Unlike isRootInHierarchyOfSelectedNode, this includes the last component, so the node
        // itself counts.
        for (Object treeObj : path) {
        	if (treeObj.equals(treeNode)) {
        		return true;
        	}
		}
        
        return false;        
    }




    public static TreeNode getChildTreeNode(TreeNode parentNode, String childName) {
        int childNum = parentNode.getChildCount();
        TreeNode childNode = null;
        // Returns the first child whose toString() matches and ignores later duplicates. No match,
        // or a null name, gives null.
        for (int i = 0; i < childNum; i++) {
            TreeNode node = parentNode.getChildAt(i);
            if (node.toString().equals(childName)) {
                childNode = node;
                break;
            }
        }
        return childNode;
    }
    
    public static boolean showInBrowser(final JFrame parentFrame, String url, Logger LOGGER) {
        try {
            // A malformed URL, a platform without Desktop browse support and a failed launch all
            // end in the warning dialog and a false result.
            final URI pageAddress = new URI(url);
            Desktop.getDesktop().browse(pageAddress);
            return true;
        }
        catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }            
            JOptionPane.showMessageDialog(parentFrame, "\n\n" +
                                                       " The system failed to invoke your default web browser " +
                                                       "while attempting to access: " + "\n\n " +
                                                       url + "\n\n", "Browser Error", JOptionPane.WARNING_MESSAGE);

            return false;
        }
    }
    
    public static String getSpaceInstanceID(IJSpace space) {
        SpaceURL spaceURL = space.getURL();
        String primaryMemberId = spaceURL.getProperty("id");
        String backupMemberId = spaceURL.getProperty("backup_id");
        if (primaryMemberId == null) {
            primaryMemberId = "";
        }
        // Examples: id "1" and backup_id "2" give "1_2"; no id with backup_id "3" gives "_3";
        // neither gives "".
        return primaryMemberId + (backupMemberId == null ? "" : "_" + backupMemberId);
    }
    
    /**
     * return the passed period as days, hours, minutes and seconds
     * @param msec
     * @param showMiliSeconds - show fractional seconds if passed time is less than a minute 
     */
    public static String getFullTimeRepresentation(long msec, boolean showMiliSeconds) {
        
        // The millisecond constants are int products; one day is 86,400,000, well inside int
        // range. Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, rendered "1 days
        // 1 hours 1 min. " because seconds are dropped once days or hours are non-zero.
        long days = msec / (1000 * 60 * 60 * 24);
        long mSecInPassedDays =  days == 0 ? 0 : days * (1000 * 60 * 60 * 24);
        
        long hours = (msec - mSecInPassedDays) / (1000 * 60 * 60);
        long mSecInPassdHours = hours == 0 ? 0 : hours * (1000 * 60 * 60);
        
        long minutes = (msec - mSecInPassdHours - mSecInPassedDays) / (1000 * 60);
        long mSecInPassedMinutes = minutes == 0 ? 0 : minutes * (1000 * 60);
        
        long sec = (msec - mSecInPassedMinutes - mSecInPassdHours - mSecInPassedDays) / 1000;
        
        String result = "";
        
        if (days > 0) {
            result += days + " days ";
        }
        
        if (hours > 0) {
            result += hours + " hours ";
        }
        
        if (minutes > 0) {
            result += minutes + " min. ";
        }
        
        // Seconds appear only for periods under an hour, and 0 gives "0 sec. ". Each part keeps a
        // trailing space.
        if (days <= 0 && hours <= 0) {
            result += sec + " sec. ";
        }
        
        // Under one minute this replaces the whole string, e.g. 1234 ms -> "1.23 sec." with no
        // trailing space.
        if (showMiliSeconds && days <= 0 && hours <= 0 && minutes <= 0) {
            result = nf.format(msec/1000.0) + " sec.";
        }
        
        return result;
        
    }
    
    /**
     * creates {@link ServiceItem}
     * @param spaceProxy - space proxy
     * @param spaceID - space ID
     * @param spaceName - space name
     * @param containerName - container name
     * @param clusterName - cluster name
     * @return ServiceItem
     */
	public static ServiceItem createSpaceServiceItem(IJSpace spaceProxy, ServiceID spaceID, String spaceName, String containerName, String clusterName) {
        // The attributes are Name, ContainerName and ClusterName, in that order.
        Entry[] spaceAttributes = {
                new Name(spaceName),
                new ContainerName(containerName),
                new ClusterName(clusterName)};
        
        return new ServiceItem(spaceID, spaceProxy, spaceAttributes);
    }    

    /**
     * Static fields are initialised in textual order, so this logger is still null while the
     * static blocks above run. Those blocks must not log through it.
     */
    private final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");    

    /**
     * Constant that represents the Space View component 
     **/
    public static final String VIEW_SPACE = "SpaceView";

    /**
     * Constant that represents the Classes View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_CLASSES = "ClusterClasses";
    /**
     * Constant that represents the Transactions View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_TRANSACTIONS = "ClusterTransactions";
    /**
     * Constant that represents the Connections View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_CONNECTIONS = "ClusterConnections";
    /**
     * Constant that represents the Query View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_QUERY = "ClusterQuery";
    /**
     * Constant that represents the Statistics View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_STATISTICS = "ClusterStatistics";
    /**
     * Constant that represents the Benchmark View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_BENCHMARK = "ClusterBenchmark";
    /**
     * Constant that represents the Graph View
     * for Cluster selected node in the tree
     **/
    public static final String VIEW_CLUSTER_GRAPH = "ClusterGraph";

    // --- Single space nodes views

    /**
     * Constant that represents the Classes View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_CLASSES = "SingleSpaceClasses";
    /**
     * Constant that represents the Transactions View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_TRANSACTIONS = "SingleSpaceTransactions";
    /**
     * Constant that represents the Query View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_QUERY = "SingleSpaceQuery";
    /**
     * Constant that represents the Statistics View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_STATISTICS = "SingleSpaceStatistics";
    /**
     * Constant that represents the Connections View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_CONNECTIONS = "SingleSpaceConnections";
    /**
     * Constant that represents the Benchmark View
     * for Single space selected node in the tree
     **/
    public static final String VIEW_SINGLE_SPACE_BENCHMARK = "SingleSpaceBenchmark";

    /**
     * Constant that represents the Unmanaged Spaces View
     * for Remote Contaienrs node in the tree
     **/
    public static final String VIEW_UNMANAGED_SPACES = "UnmanagedSpaces";
    
    /**
     * Constant that represents the Event Containers View
     **/
    public static final String VIEW_EVENT_CONTAINERS = "EventContaienrs";

    /**
     * Constant that represents the Remote Services View
     * for Lookup/GSM/GSC/LUS/... node in the tree
     **/
    public static final String VIEW_REMOTE_SERVICES = "RemoteServices";
    
    /**
     * Constant that represents the PU Instances View
     * for PUs node in the tree
     **/
    public static final String VIEW_PU_INSTANCES = "PUInstances";

    /**
     * Constant that represents the PU Configuration View
     * for PUs node in the tree
     **/
    public static final String VIEW_PU_CONFIGURATION = "PUConfiguration";
    
    /**
     * Constant that represents the JEE configuration View
     * for PUs node in the tree
     **/
    public static final String VIEW_JEE_CONFIGURATION = "JEEConfiguration";
    
    /**
     * Constant that represents PU's instance properties
     * for PUs instance node in the tree
     **/
    public static final String VIEW_PU_INSTANCE_PROPERTIES = "PUInstanceProperties";

    public static final String VIEW_NO_PERMISSIONS = "ViewNoPermissions";
    
    public static final String VIEW_NO_SPACE_OPERATIONS_PERMISSIONS = "ViewNoSpaceOperationsPermissions";

}

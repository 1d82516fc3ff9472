/*
 * Chooses the icon and the row size for each node of the service tree.
 * getTreeCellRendererComponent lets the default renderer do its setup, sizes the row to the
 * current host view width, and then asks the static getServiceIcon for an icon by node class. When
 * that gives nothing and the node wraps a ServiceUserObject, the instance overload picks an icon
 * by the class of the service proxy, sending secured services through getSecuredServiceIcon. A
 * secured icon has two forms, chosen by whether SecurityServicesRepository holds an authentication
 * for the service's ID. Some icons are loaded once into static fields, and others are fetched from
 * IconsRepository by number on each call.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.DotNetPUServiceNode;
import com.mileren.admin.ui.grid.treenode.EventContainersNode;
import com.mileren.admin.ui.grid.treenode.GatewayPUServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.treenode.MemcachedNode;
import com.mileren.admin.ui.grid.treenode.RemoteServicesNode;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsm.GSM;
import com.mileren.security.Authentication;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

public class ServiceTreeCellRenderer
        extends DefaultTreeCellRenderer {
    /**
     * Consulted only to learn whether the GSA that owns a lookup service is itself secured.
     */
    private ServiceTreeTableModel _serviceTreeTableModel;

    private static ImageIcon _jettyIcon;
    private static ImageIcon _gatewayIcon;
    private static ImageIcon _localViewIcon;
    private static ImageIcon _localCacheIcon;
    private static ImageIcon _remoteSpaceIcon;
    private static ImageIcon _dotNetInteropIcon;
    private static ImageIcon _dotNetPureIcon;
    private static ImageIcon _securedGSCIcon;
    private static ImageIcon _securedAuthenticatedGSCIcon;
    private static ImageIcon _eventContainersIcon;
    private static ImageIcon _remoteServicesIcon;
    private static ImageIcon _gscIcon;

    static {
        // Loaded once when the class is initialised and shared by every renderer; each file name
        // is appended to this path prefix.
        String UI_IMAGES_PATH = "com/mileren/admin/ui/images/";
        _jettyIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "jetty.gif" );
        _gatewayIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "wan.png" );
        _localCacheIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "local_cache.gif" );
        _localViewIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "local_view.gif" );
        _remoteSpaceIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "proxy_space.gif" );
        _dotNetInteropIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "dot_net_mixed.gif" );
        _dotNetPureIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "dot_net.gif" );
        _eventContainersIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "event_containers.png" );
        _remoteServicesIcon = UIHelper.getImageIcon( UI_IMAGES_PATH + "remote_containers.png" );
        // icon ids in IconsRepository: GSC, secured GSC, secured and authenticated GSC
        _securedGSCIcon = IconsRepository.getInstance().getIcon( 11 );
        _securedAuthenticatedGSCIcon = IconsRepository.getInstance().getIcon( 15 );
        _gscIcon = IconsRepository.getInstance().getIcon( 6 );
    }

    /**
     * Should be the model that holds the ServiceUserObjects of the rendered tree, because lookup
     * services check their owning GSA in it.
     */
    public ServiceTreeCellRenderer( ServiceTreeTableModel serviceTreeTableModel ) {
        _serviceTreeTableModel = serviceTreeTableModel;
    }

    public Component getTreeCellRendererComponent( JTree tree,
                                                   Object value,
                                                   boolean sel,
                                                   boolean expanded,
                                                   boolean leaf,
                                                   int row,
                                                   boolean hasFocus ) {
        // The node is taken from the row's path rather than from value. If the row has no path,
        // the component is returned without even the default setup.
        TreePath parentPath = tree.getPathForRow( row );

        if ( parentPath != null ) {
            // The default setup runs first, so the icon chosen below replaces the one it set.
            super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

            Object o = parentPath.getLastPathComponent();
            int width = GSCMonitorPanel.getCurrentHostViewSize();
            // Every row gets the same width, read from the host view setting at render time, and a
            // fixed height of 20.
            Dimension dim = new Dimension( width, 20 );
            setPreferredSize( dim );

            ImageIcon icon = getServiceIcon( o );
            // An icon chosen by node class wins. Only when none matches does the service-proxy
            // lookup run, and its result is set even when null, which clears the icon.
            if ( icon != null )
                setIcon( icon );
            else if ( o instanceof DefaultMutableTreeNode ) {
                if ( ( (DefaultMutableTreeNode) o ).getUserObject() instanceof ServiceTreeTableModel.ServiceUserObject ) {
                    final ServiceTreeTableModel.ServiceUserObject serviceUserObject = (ServiceTreeTableModel.ServiceUserObject) ( (DefaultMutableTreeNode) o ).getUserObject();
                    setIcon( getServiceIcon( serviceUserObject ) );
                }
            }
        }

        return this;
    }

    /**
     * Tests the node classes in order. It returns null for any other object, and also for a
     * recognised node whose type string or flag matches no case, such as a JeePUServiceNode that
     * is not Jetty.
     */
    public static ImageIcon getServiceIcon( Object o ) {
        if ( o instanceof DeployedServiceNode ) {
            DeployedServiceNode node = (DeployedServiceNode) o;
            ServiceID serviceID = node.getServiceID();
            // The space mode is used only for embedded spaces, together with the secured flag and
            // the ID.
            short spaceMode = SpaceBrowser.getInstance().getSpaceMode( serviceID );

            String type = node.getType();
            // getType must not be null, because equals is called on it. Embedded spaces get a
            // built icon, while the other three types get fixed icons.
            if ( type.equals( "embedded" ) ) {
                boolean isSecured = false;
                // Without a space proxy, the embedded space is drawn as unsecured.
                if ( node.getSpaceProxy() != null )
                    isSecured = node.getSpaceProxy().isSecured();

                return ( JSpaceUIUtils.getSpaceIcon( spaceMode, isSecured, serviceID ) );
            } else if ( type.equals( "localcache" ) )
                return ( _localCacheIcon );
            else if ( type.equals( "localview" ) )
                return ( _localViewIcon );
            else if ( type.equals( "remote" ) )
                return ( _remoteSpaceIcon );

        } else if ( o instanceof JeePUServiceNode ) {
            JeePUServiceNode j2eeNode = (JeePUServiceNode) o;
            if ( j2eeNode.isJetty() )
                return ( _jettyIcon );
        } else if ( o instanceof GatewayPUServiceNode ) {
            return ( _gatewayIcon );
        } else if ( o instanceof DotNetPUServiceNode ) {
            DotNetPUServiceNode dotnetNode = (DotNetPUServiceNode) o;
            String type = dotnetNode.getType();
            if ( type.equals( "interop" ) )
                return ( _dotNetInteropIcon );
            else if ( type.equals( "pure" ) )
                return ( _dotNetPureIcon );
        } else if ( o instanceof ServiceTreeTable.PUNode ) {
            // A PUNode is drawn by the mode of its first deployed service child; see getSpaceMode.
            short mode = getSpaceMode( (ServiceTreeTable.PUNode) o );
            return ( JSpaceUIUtils.getPUInstanceIcon( mode, 1 ) );
        } else if ( o instanceof ServiceTreeTable.GSCNode ) {
            // A GSCNode's user object must be a GSCHolder, or this cast fails.
            final ServiceTreeTableModel.GSCHolder gscHolder = (ServiceTreeTableModel.GSCHolder) ( (ServiceTreeTable.GSCNode) o ).getUserObject();
            if ( gscHolder.isSecuredService() ) {
                final Authentication securityAuthentication = SecurityServicesRepository.getInstance().getSecurityAuthentication( gscHolder.getServiceItem().serviceID );
                if ( securityAuthentication == null )
                    return ( _securedGSCIcon );
                else
                    return ( _securedAuthenticatedGSCIcon );
            } else
                return ( _gscIcon );
        } else if ( o instanceof EventContainersNode ) {
            return ( _eventContainersIcon );
        } else if ( o instanceof MemcachedNode ) {
            // Fetched from IconsRepository on every call rather than kept in a static field.
            return IconsRepository.getInstance().getIcon( 19 );
        } else if ( o instanceof RemoteServicesNode ) {
            return ( _remoteServicesIcon );
        }

        return ( null );
    }

    /**
     * Handles GSA, GSM, ESM and ServiceRegistrar proxies. Any other service yields null.
     */
    private ImageIcon getServiceIcon( ServiceTreeTableModel.ServiceUserObject serviceUserObject ) {
        final ServiceItem serviceItem = serviceUserObject.getServiceItem();

        // A secured service is looked up in the authentication repository by its own ID, and
        // getSecuredServiceIcon draws it.
        if ( serviceUserObject.isSecured() ) {
            ServiceID serviceID = serviceItem.serviceID;
            Authentication auth = SecurityServicesRepository.getInstance().getSecurityAuthentication( serviceID );
            return getSecuredServiceIcon( serviceUserObject, auth );
        } else {
            if ( serviceItem.service instanceof GSA ) {
                return IconsRepository.getInstance().getIcon( 7 );
            } else if ( serviceItem.service instanceof GSM ) {
                return IconsRepository.getInstance().getIcon( 5 );
            } else if ( serviceItem.service instanceof ESM ) {
                return IconsRepository.getInstance().getIcon( 9 );
            } else if ( serviceItem.service instanceof ServiceRegistrar ) {
                return IconsRepository.getInstance().getIcon( 8 );
            }
        }
        return null;
    }

    /**
     * Covers the same four proxy classes as the unsecured path, each with one icon when auth is
     * null and another when it is set. Any other class returns null.
     */
    private ImageIcon getSecuredServiceIcon( ServiceTreeTableModel.ServiceUserObject serviceUserObject, Authentication auth ) {
        final Object service = serviceUserObject.getServiceItem().service;
        if ( service instanceof GSA ) {
            if ( auth == null )
                return IconsRepository.getInstance().getIcon( 12 );
            else
                return IconsRepository.getInstance().getIcon( 16 );

        } else if ( service instanceof GSM ) {
            if ( auth == null )
                return IconsRepository.getInstance().getIcon( 10 );
            else
                return IconsRepository.getInstance().getIcon( 14 );
        } else if ( service instanceof ESM ) {
            if ( auth == null )
                return IconsRepository.getInstance().getIcon( 31 );
            else
                return IconsRepository.getInstance().getIcon( 232 );
        } else if ( service instanceof ServiceRegistrar ) {
            // A lookup service's owning GSA is found by ID in Repository and then checked in the
            // model for being secured. Without a secured owner, it gets the same icon as an
            // unsecured lookup service.
            String gsaOwnerID = serviceUserObject.getGSAOwnerServiceID();
            final ServiceItem gsaOwnerServiceItem = Repository.getInstance().getGSAServiceItem( gsaOwnerID );

            // a lookup service is shown as secured when the agent that owns it is secured
            if ( gsaOwnerServiceItem != null && _serviceTreeTableModel.getServiceUserObject( gsaOwnerServiceItem.serviceID ) != null && _serviceTreeTableModel.getServiceUserObject( gsaOwnerServiceItem.serviceID ).isSecured() ) {
                // Replaces the auth argument with the owner's authentication, so a lookup service
                // shows as authenticated exactly when its owning GSA is.
                auth = SecurityServicesRepository.getInstance().getSecurityAuthentication( gsaOwnerServiceItem.serviceID );
                if ( auth == null )
                    return IconsRepository.getInstance().getIcon( 13 );
                else
                    return IconsRepository.getInstance().getIcon( 17 );
            } else
                return IconsRepository.getInstance().getIcon( 8 );
        }
        return null;
    }

    /**
     * Returns the mode of the first DeployedServiceNode child, or -1 when there is none, and a
     * remote child gives 1 without asking SpaceBrowser. For children [EventContainersNode, remote
     * DeployedServiceNode], the first child is skipped and 1 is returned.
     */
    private static short getSpaceMode( ServiceTreeTable.PUNode puInstanceNode ) {
        short mode = -1;
        int numberOfProcessors = puInstanceNode.getChildCount();

        for ( int i = 0; i < numberOfProcessors; i++ ) {
            TreeNode child = puInstanceNode.getChildAt( i );
            if ( !( child instanceof DeployedServiceNode ) )
                continue;

            DeployedServiceNode dsNode = (DeployedServiceNode) child;
            if ( dsNode.getType().equals( "remote" ) ) {
                mode = 1;
            } else {
                ServiceID serviceID = dsNode.getServiceID();
                mode = SpaceBrowser.getInstance().getSpaceMode( serviceID );
            }
            // Stops at the first deployed service, so later children never change the mode.
            break;
        }

        return ( mode );
    }

}

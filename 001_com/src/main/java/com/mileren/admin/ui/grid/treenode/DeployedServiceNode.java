/*
 * Tree node for a deployed space service that also supplies a database connection over that space.
 * The constructor derives the display name from the container and space names. getSpaceProxy
 * resolves the proxy: remote nodes ask Repository for the primary space named by the description
 * on each call, and other nodes fetch once from MainUI by service id. getConnection lazily builds
 * a DatabaseConnection over that proxy. getSpaceProxy clears that connection when a remote proxy
 * changes, so the next getConnection rebuilds it.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;

import org.cybetro.sql.DatabaseConnection;
import org.jini.rio.core.provision.ServiceRecord;

public class DeployedServiceNode extends BasicPUServiceNode implements IConnectionProvider {

    private String _serviceName = "";
    private ServiceID _serviceID;
    /**
     * Set to 1 by the constructor and changed only through setSpaceMode.
     */
    private short _spaceMode;
    private IJSpace _proxy;
    private DatabaseConnection _dbConnect;
    private boolean _isClustered;

    public static final String TYPE_EMBEDDED = "embedded";
    public static final String TYPE_LOCALVIEW = "localview";
    public static final String TYPE_LOCALCACHE = "localcache";
    public static final String TYPE_REMOTE = "remote";

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    public DeployedServiceNode(SpaceServiceDescriptor spaceServiceDescriptor) {
        super(spaceServiceDescriptor);
        _serviceID = spaceServiceDescriptor.getServiceID();
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, ">> DeployedServiceNode added with service id=" + _serviceID);

        _spaceMode = 1;

        _isClustered = spaceServiceDescriptor.iSClustered();

        // With space "mySpace" and container "mySpace_container1" the label is just "mySpace";
        // with container "hostA" it is the full name built from both.
        String spaceContainerName = spaceServiceDescriptor.getSpaceContainerName();
        String spaceName = spaceServiceDescriptor.getSpaceName();
        // a container named after its space shows only the space name
        if (spaceContainerName.startsWith(spaceName + "_container"))
            _serviceName = spaceName;
        else
            _serviceName = JSpaceUtilities.createFullSpaceName(spaceContainerName, spaceName);

    }

    public ServiceID getServiceID() {
        return _serviceID;
    }

    public String toString() {
        // For these types the id precedes the name, e.g. id "proc1" and name "mySpace" give "proc1
        // [mySpace]"; embedded and other types show the name alone.
        if (_type.equals(TYPE_LOCALCACHE) || _type.equals(TYPE_LOCALVIEW) || _type.equals(TYPE_REMOTE))
            return _id + " [" + _serviceName + "]";

        return _serviceName;
    }

    public short getSpaceMode() {
        return _spaceMode;
    }

    public void setSpaceMode(short spaceMode) {
        _spaceMode = spaceMode;
    }

    public ServiceRecord getServiceRecord() {
        // Requires the parent to be a DefaultMutableTreeNode whose user object is a ServiceRecord;
        // another parent type fails the cast.
        DefaultMutableTreeNode spaceServicesNode = (DefaultMutableTreeNode) getParent();
        return (ServiceRecord) spaceServicesNode.getUserObject();
    }

    /**
     * Synchronized so concurrent callers create at most one connection and share it.
     */
    public synchronized DatabaseConnection getConnection() {
        if (_dbConnect == null) {
            try {
                // Called only for its side effect of filling _proxy; its return value is not used.
                if (_proxy == null)
                    getSpaceProxy();
                Properties props = JSpaceUIUtils.createSecuredContextProperties();
                _dbConnect = new DatabaseConnection(new GDriver(), props, _proxy);
                _dbConnect.gsConnect();
            } catch (Exception ex) {
                // Failures are logged at SEVERE and shown in a dialog instead of being thrown to
                // the caller.
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, "Exception in method getConnection() of SpaceTreeNode class:" + JSpaceUtilities.LINE_SEPARATOR + ex.toString(), ex);
                SpaceBrowser.showException(ex.toString(), ex);
            }
        }
        return _dbConnect;
    }

    public IJSpace getSpaceProxy() {
        if (_type.equals(TYPE_REMOTE)) {
            // Looked up anew on every call for remote nodes, so the proxy follows whichever space
            // Repository currently reports as primary for this description.
            IJSpace localSpaceProxy = Repository.getInstance().getPrimarySpace(_description);
            // If the cached and current proxies differ or either is null, an existing connection
            // is closed and cleared so getConnection rebuilds it on the new proxy; an
            // IllegalStateException from disconnect does not stop the reset.
            if ((_proxy == null || localSpaceProxy == null || !_proxy.equals(localSpaceProxy)) && _dbConnect != null) {
                try {
                    _dbConnect.disconnect();
                } catch (IllegalStateException e) {
                }
                _dbConnect = null;
            }
            _proxy = localSpaceProxy;
            return _proxy;
        } else {
            if (_proxy == null)
                _proxy = MainUI.getSpace(_serviceID);
            return _proxy;
        }
    }

    public boolean isClustered() {
        return _isClustered;
    }
}

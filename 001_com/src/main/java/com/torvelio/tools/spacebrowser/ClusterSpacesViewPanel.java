/*
 * Lists, in the inherited spaces table, the spaces that belong to one cluster. A static block
 * builds the shared column list once from the SPACES_NETWORK_VIEW_COLUMNS property, falling back
 * to defaults. setClusterName stores the cluster and the service manager and repopulates the table
 * from the browser's known spaces; spaceAdded adds spaces discovered later. A space belongs if it
 * is clustered and its cluster policy names this cluster, or if it is unclustered, has the mirror
 * service enabled, and its full container/space name is a member known to the service manager.
 * Until setClusterName has been called, spaceAdded adds nothing.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public class ClusterSpacesViewPanel extends SpacesViewPanel {

    private String _clusterName;
    private ServiceManagerImpl _serviceManagerImpl;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    /**
     * Shared by every instance and filled once when the class loads.
     */
    private static List<String> _spacesViewColumnNames;

    static {
        Properties properties = Repository.getInstance().getProperties();

        String clusterViewColumns = (String)properties.get("SPACES_NETWORK_VIEW_COLUMNS");
        _spacesViewColumnNames = new ArrayList<String>(5);
        if (clusterViewColumns != null) {
            StringTokenizer strTokenizer = new StringTokenizer(clusterViewColumns, ";", false);
            while (strTokenizer.hasMoreTokens()) {
                String columnName = strTokenizer.nextToken();
                _spacesViewColumnNames.add(columnName);
            }

            if (!_spacesViewColumnNames.isEmpty() && !_spacesViewColumnNames.get(0).equals("\u00A0")) {
                _spacesViewColumnNames.add(0, "\u00A0");
            }
        }

        // Reached when the property is missing or yields no tokens, for example an empty or
        // all-semicolon string.
        if (_spacesViewColumnNames.size() == 0) {
            for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES) {
                _spacesViewColumnNames.add(columnName);
            }
        }
    }

    public ClusterSpacesViewPanel(final JFrame parentFrame) {
        super(parentFrame);
    }

    public void setClusterName(final String clusterName, final ServiceManagerImpl serviceManagerImpl) {
        this._serviceManagerImpl = serviceManagerImpl;
        // Columns are set only while no cluster name has been stored yet, so later cluster
        // switches keep the existing columns.
        if (this._clusterName == null) {
            setColumnNames(ClusterSpacesViewPanel._spacesViewColumnNames);
        }
        if (this._clusterName == null || !this._clusterName.equals(clusterName)) {
            this._clusterName = clusterName;
        }
        // Repopulates even when the name is unchanged, so calling this again also acts as a
        // refresh.
        refreshClusterSpaces();
    }

    public SpacesViewPanel.SpaceViewWrapper getWrapperAt(int row) {
        return _spacesViewTableModel.getWrapperAt(row);
    }

    public int getSpacesCount() {
        return _spacesViewTableModel.getRowCount();
    }

           /**
     * Call this method to refresh spaces when cluster name is changed
     */
    public void refreshClusterSpaces() {
        clear();

         final List<SpacesViewPanel.SpaceViewWrapper> allSpacesList = SpaceBrowser.getInstance().getAllSpaces();
        for (SpaceViewWrapper spaceViewWrapper : allSpacesList) {
            if (spaceViewWrapper.isClustered()) {
                String clusterName = spaceViewWrapper.getSpaceConfig().getClusterPolicy().m_ClusterName;
                if (clusterName.equals(this._clusterName)) {
                    addSpace(spaceViewWrapper);
                }
            }
            else {
                if (spaceViewWrapper.getSpaceConfig().isMirrorServiceEnabled()) {
                    final String containerName = spaceViewWrapper.getContainerName();
                    final String spaceName = spaceViewWrapper.getSpaceName();
                    final String clusterMemberName = JSpaceUtilities.createFullSpaceName(
                        containerName,
                        spaceName);

                    if (_serviceManagerImpl.getClusterMember(clusterMemberName) != null) {
                        addSpace(spaceViewWrapper);
                    }
                }
            }
        }
    }

    /**
     * Unpacks the wrapper into the inherited six-argument addSpace.
     */
    private void addSpace(SpaceViewWrapper spaceViewWrapper) {
        IJSpace space = spaceViewWrapper.getSpaceProxy();
        IRemoteJSpaceAdmin spaceAdmin = spaceViewWrapper.getSpaceAdmin();
        ServiceID spaceID = spaceViewWrapper.getServiceID();
        SpaceConfig spaceConfig = spaceViewWrapper.getSpaceConfig();
        ContainerConfig containerConfig = spaceViewWrapper.getContainerConfig();
        boolean isSecuredSpace = spaceViewWrapper.isSecuredSpace();

        addSpace(space, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);
    }

    public void removeSpace(ServiceID spaceID) {
        super.removeSpace(spaceID);
    }

    /**
     * The cluster name comes from the lookup attributes. For this cluster, the container, admin
     * and config are registered in the Repository and the space is added. With no cluster name,
     * the space is added only if its admin is non-null, its mirror service is enabled, and the
     * full name built from the admin name and space name is a cluster member. Spaces of other
     * clusters are ignored. Any exception is logged and the space is not added.
     */
    public void spaceAdded(ServiceItem item) {
        String clusterName = JSpaceUtilities.retriveClusterName(item.attributeSets);
        if (this._clusterName != null && this._clusterName.equals(clusterName)) {
            IJSpace space = (IJSpace)item.service;
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)space.getContainer();

            try {
                ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
                IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
                SpaceConfig spaceConfig = (SpaceConfig)Repository.addSpaceConfigToMap(spaceAdmin);

                addSpace(space, spaceAdmin, item.serviceID, spaceConfig, containerConfig, space.isSecured());
            }
            catch(Exception exc) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, exc.toString(), exc);
                }
            }
        } else if (clusterName == null) {
            IJSpace space = (IJSpace) item.service;
            try {
                IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
                if (spaceAdmin != null) {
                    SpaceConfig spaceConfig = (SpaceConfig) Repository.addSpaceConfigToMap(spaceAdmin);
                    if (spaceConfig.isMirrorServiceEnabled()) {
                        final String containerName = spaceAdmin.getName();
                        final String spaceName = space.getName();
                        final String clusterMemberName = JSpaceUtilities.createFullSpaceName(
                            containerName,
                            spaceName);

                        if (_serviceManagerImpl != null && _serviceManagerImpl.getClusterMember(clusterMemberName) != null) {
                            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)space.getContainer();
                            ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
                            addSpace(space, spaceAdmin, item.serviceID, spaceConfig, containerConfig, space.isSecured());
                        }
                    }
                }
            } catch (Exception exc) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, exc.toString(), exc);
                }
            }
        }
    }

}

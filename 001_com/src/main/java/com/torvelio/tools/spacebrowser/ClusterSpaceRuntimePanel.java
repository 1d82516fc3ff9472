/*
 * Shows merged runtime statistics (classes and their counts) for the members of one cluster in the
 * inherited runtime table, and runs query, delete, clean and properties actions on the selected
 * class. setCurrentClusterDefinition stores the replication groups and cluster name and then calls
 * refresh; refresh resolves the members through ClusterUIUtils, wraps each in a
 * RuntimeSpaceWrapper via setClusterSpaces, and submits a pool task. That task reads each member's
 * runtime info, merges it, maps each class name to a member, and hands the merged result to the
 * Swing thread for the table. The row actions read the class name from column 0 of the selected
 * row and use the wrappers and class map left by the last refresh, so a cluster definition must be
 * set before they do anything useful.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.UI;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.utils.ClusterUIUtils;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;

import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceRuntimePanel extends SpaceRuntimePanel{
    /**
     * Wrappers built by the last setClusterSpaces call; null when there were no members or the
     * first one failed to load. The refresh task, queryRow (element 0 only) and clearRow all read
     * it.
     */
    private RuntimeSpaceWrapper[] _runtimeSpaceWrappersArray;
    /**
     * Class name to the wrapper whose admin answers descriptor and template queries for that
     * class; replaced by a fresh map at the start of every refresh task.
     */
    private Map<String, RuntimeSpaceWrapper> _spaceProxyClassNamesMap;
    private final ServiceManagerImpl _serviceManagerImpl;
    /**
     * Replication groups of the current cluster definition, passed to ClusterUIUtils to resolve
     * member spaces; stays empty until a definition is set.
     */
    private List<List<String>> _allReplicationGroups = new ArrayList<List<String>>();
    private String _clusterName;
    /**
     * When non-null, queryRow navigates through this component instead of through the space
     * browser.
     */
    private UI _uicomponent;

    public ClusterSpaceRuntimePanel(final JFrame parentFrame, UI uicomponent, SpaceBrowser spaceBrowser,
                                    final boolean isQueryExecution, final ServiceManagerImpl serviceManagerImpl) {
        super(parentFrame, spaceBrowser, isQueryExecution);
        _serviceManagerImpl = serviceManagerImpl;
        _uicomponent = uicomponent;
        refreshPanel.setSelectedRefreshRate(5000);
    }

    /**
     * Clears the table and properties panel, re-enables the start button if auto refresh is
     * stopped so it can be resumed for the new cluster, and refreshes at once.
     */
    public void setCurrentClusterDefinition(EditCluster editCluster) {
        clearRuntimeDialog();
        classPropertiesPanel.clear(false);

        _allReplicationGroups = ClusterUIUtils.createReplicationsGroupsList(editCluster);
        if (refreshPanel.isStop()) {
            refreshPanel.setStartButtonEnabled(true);
        }
        _clusterName = editCluster.getClusterName();
        refresh();
    }

    protected void createIndicationBox() {
        _indicationBox = new IndicationBox("<HTML>Objects of one or more persistent LRU cluster spaces are " +
                "not displayed. It can be changed by selecting <B>View > Display " +
                "Persistent LRU Space Metrics</B> menu item" +
                "</HTML>", 1);
    }

    /**
     * If the class has no entry in the map built by the last refresh, returns without updating
     * either panel. A failed descriptor call is only logged, and the resulting null descriptor is
     * still passed to both panels.
     */
    protected void refreshPropertiesTabPanel(int selectedRow) {
        String selectedClassName = (String)model.getValueAt(selectedRow, 0);
        RuntimeSpaceWrapper runtimeSpaceWrapper = this._spaceProxyClassNamesMap.get(selectedClassName);
        if (runtimeSpaceWrapper == null) {
            return;
        }
        IInternalRemoteJSpaceAdmin spaceAdmin = runtimeSpaceWrapper.getSpaceAdmin();

        // get basic type info
        ITypeDesc basicTypeInfo = null;
        try {
            basicTypeInfo = spaceAdmin.getClassDescriptor(selectedClassName);

        } catch (RemoteException exc) {
            _logger.log(Level.SEVERE, exc.toString(), exc);
        }

        // templates tab
        if (classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)) {
            try {
                List<TemplateInfo> templatesInfoList = spaceAdmin.getTemplatesInfo(selectedClassName);
                templatesInfoPanel.displayTemplates(selectedClassName, basicTypeInfo, templatesInfoList);
            } catch (RemoteException exc) {
                _logger.log(Level.SEVERE, exc.toString(), exc);

            }
        }

        // class properties panel
        classPropertiesPanel.setBasicTypeInfo(selectedClassName, (ISpaceProxy) runtimeSpaceWrapper.getSpaceProxy(), spaceAdmin, basicTypeInfo);
    }

    /**
     * Builds a "select uid,* from <class>" query for the selected class and opens the cluster's
     * SQL query panel with it; with a UI component, the service ID of the first loaded member
     * selects the Query node. Any failure is reported in an exception dialog.
     */
    protected void queryRow() {
        try {
            int selRow = table.getSelectedRow();
            final String querysSTR = "select uid,* from " + model.getValueAt(selRow, 0);
            if (_uicomponent != null ) {
                ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(this._runtimeSpaceWrappersArray[0].getSpaceProxy());
                _uicomponent.selectClusterOperationNode(spaceID, "Query", _clusterName);
                _uicomponent.selectClusterSQLQueryPanel(_clusterName, querysSTR );

            } else {
                m_spaceBrowser.selectClusterOperationNode(_clusterName, "Query");
                m_spaceBrowser.selectClusterSQLQueryPanel(_clusterName, querysSTR);
            }
        } catch (Exception e) {
            SpaceBrowser.showException("Query", e);
        }
    }

    protected void deleteRow() {
        try {
            String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            // Confirm deletion
            String question = "<HTML><B>Are you sure you want to delete <FONT color=\"blue\">" + clazz + "</FONT>" +
                    "<BR>definition and all its instances from all cluster members of " +
                    "<FONT color=\"green\">" + _clusterName + "</FONT> cluster?</B>" +
                    "<FONT color=\"red\"><BR>Notice deleting a class definition will not trigger any " +
                    "notification and therefore<BR>" +
                    "any connected LocalView and LocalCache might get into inconsistent state.<BR>" +
                    "Consider using Clear instead.</FONT></HTML>";

            int pressed = JOptionPane.showConfirmDialog(_parentFrame, question, "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (pressed == JOptionPane.YES_OPTION){

                // Targets every member returned by ClusterUIUtils except the mirror, not just the
                // members loaded by the last refresh. If one dropClass call throws, the later
                // members are not attempted, the error dialog is shown and the row stays in the
                // table.
                final IJSpace[] spaces = ClusterUIUtils.getAllClusterSpacesExceptMirror(_serviceManagerImpl, _clusterName, _allReplicationGroups);
                for (IJSpace spaceProxy : spaces) {
                    spaceProxy.dropClass(clazz);
                }

                // delete current row in runtime table
                int selRow = table.getSelectedRow();
                if (selRow >= 0){
                    model.removeRow(selRow);
                    classPropertiesPanel.clear(false);
                    setControlEnabled(false);
                }
            }
        } catch (Exception e) {
            SpaceBrowser.showException("Deleting class", e);
        }
    }

    protected void clearRow() {
        try {
            final String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            // Confirm clearing
            String clusteredSpaceQuestion =
                 "All " + clazz + " instances will be\n" +
                 "removed from all cluster members of \"" + _clusterName + "\" cluster.\n" +
                 "Are you sure you want to clean this class from cluster?";
            int returnVal = JOptionPane.showConfirmDialog(
                    _parentFrame, clusteredSpaceQuestion, "Clean", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (returnVal == JOptionPane.YES_OPTION) {
                // Unlike deleteRow, cleans only the members loaded by the last refresh, through
                // the inherited clearSpace.
                for (int i = 0; i < _runtimeSpaceWrappersArray.length; i++) {
                    final IJSpace spaceProxy = _runtimeSpaceWrappersArray[i].getSpaceProxy();
                    clearSpace(spaceProxy, clazz);
                }
            }
        } catch (Exception e) {
            SpaceBrowser.showException("Cleaning class", e);
        }
    }

    /**
     * Sets new cluster spaces array. Should be called after <code>setCurrentClusterDefinition</code>
     *
     * @param spaceProxiesArray
     */
    private void setClusterSpaces(IJSpace[] spaceProxiesArray) {
        if (spaceProxiesArray == null || spaceProxiesArray.length == 0){
            this._runtimeSpaceWrappersArray = null;
            return;
        }

        RuntimeSpaceWrapper[] wrappers = new RuntimeSpaceWrapper[spaceProxiesArray.length];
        int loaded = 0;
        try {
            // If any member fails, the loop stops, the error is only logged, and only the members
            // read before it are kept.
            for (int i = 0; i < spaceProxiesArray.length; i++) {
                IJSpace space = spaceProxiesArray[i];
                IInternalRemoteJSpaceAdmin spaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(space);
                SpaceConfig spaceConfig = (SpaceConfig) Repository.addSpaceConfigToMap(spaceAdmin);
                // The flag is true only for a persistent space whose cache policy string equals
                // String.valueOf(0); the refresh task skips such members unless the browser is set
                // to retrieve runtime info for them.
                boolean isPersistentLRUSpace = spaceConfig.isPersistent() && spaceConfig.getCachePolicy().equals(String.valueOf(0));
                wrappers[loaded++] = new RuntimeSpaceWrapper(space, spaceAdmin, isPersistentLRUSpace);
                // secured operations state is taken from the first member
                if ( i == 0 ) {
                    ServiceID serviceID = JSpaceUtilities.getSpaceServiceID(space);
                    updateSecuredOperationsState(space, serviceID);
                }
            }

        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
        // Trims the array to the members that loaded. Example: 3 proxies where index 2 throws
        // gives loaded = 2 and a copy of length 2; a failure at index 0 gives null, and refresh
        // then returns early.
        this._runtimeSpaceWrappersArray = loaded == 0 ? null : Arrays.copyOf(wrappers, loaded);

    }

    /**
     * Should be called after <code>setCurrentClusterDefinition</code>
     */
    public void refresh() {
        if (!_isInvokeRefresh) {
            this._infoBox.setCount(model.getRowCount());
            return;
        }

        setClusterSpaces(ClusterUIUtils.getClusterSpacesForStatisticsCalculation(_serviceManagerImpl, _clusterName, _allReplicationGroups));
        if (this._runtimeSpaceWrappersArray == null)
            return;

        //refresh runtime source
        if (refreshThreadTask == null || refreshThreadTask.isDone()) {
            refreshThreadTask = AdminUIThreadPool.getThreadPool().submit(
                new Runnable(){
                    public void run() {
                        try {
                            // Hidden at the start of every cycle and shown again below only if
                            // this cycle skipped a member.
                            _indicationBox.setVisible(false);
                            boolean isIndicationPanelVisible = false;

                            SpaceRuntimeInfo spaceRuntimeInfo = null;
                            // The map is rebuilt from empty each cycle, so classes no longer
                            // reported by any member drop out of it.
                            _spaceProxyClassNamesMap = new HashMap<String, RuntimeSpaceWrapper>();

                            for (int i=0; i< _runtimeSpaceWrappersArray.length; i++) {
                                if (_runtimeSpaceWrappersArray[i].isPersistentLRUSpace() &&
                                        !m_spaceBrowser.isRetrieveRuntimeForPersistentLRUSpace()) {
                                    isIndicationPanelVisible = true;
                                    continue;
                                }

                                IInternalRemoteJSpaceAdmin spaceAdmin = _runtimeSpaceWrappersArray[i].getSpaceAdmin();
                                SpaceRuntimeInfo runtimeInfo = spaceAdmin.getRuntimeInfo();

                                final int classesAmount = runtimeInfo.m_ClassNames.size();
                                for (int classesIndex = 0; classesIndex < classesAmount; classesIndex++) {
                                    String className = (String)runtimeInfo.m_ClassNames.get(classesIndex);
                                    // The first member to report a class keeps it. Example: class
                                    // A listed by members 0 and 1 maps to member 0.
                                    if (!_spaceProxyClassNamesMap.containsKey(className)) {
                                        _spaceProxyClassNamesMap.put(className, _runtimeSpaceWrappersArray[i]);
                                    }
                                }

                                // Merges this member's info into the running total, which starts
                                // as null; if every member is skipped it stays null and the Swing
                                // step below clears the table and disables the controls.
                                spaceRuntimeInfo = runtimeInfo.appendSpaceRuntimeInfo(spaceRuntimeInfo);
                            }

                            // The table model is updated on the Swing thread.
                            final SpaceRuntimeInfo clusterRuntimeInfo = spaceRuntimeInfo;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (clusterRuntimeInfo != null) {
                                        updateRuntimeTable(clusterRuntimeInfo);
                                    }
                                    else {
                                        clearRuntimeDialog();
                                        classPropertiesPanel.clear(true);
                                        setControlEnabled(false);
                                    }
                                    _infoBox.setCount(model.getRowCount());
                                }
                            });

                            if (!_indicationBox.isVisible() && isIndicationPanelVisible) {
                                _indicationBox.setVisible(true);
                            }

                        } catch (UnmarshalException ex) {
                            stopStatusRuntime();
                            if (m_spaceBrowser != null) {
                                m_spaceBrowser.conTree.repaint();
                                SpaceBrowser.showException("getting runtime information", ex);
                            }
                        } catch (RemoteException ex) {
                            stopStatusRuntime();
                            if (m_spaceBrowser != null) {
                                m_spaceBrowser.conTree.repaint();
                                m_spaceBrowser.showStatus("Lost connection with space.");
                            }
                        } catch (InternalSpaceException ex) {
                            stopStatusRuntime();
                            if (m_spaceBrowser != null) {
                                m_spaceBrowser.showStatus("InternalSpaceError: " + ex.getMessage());
                                if (_logger.isLoggable(Level.FINE)) {
                                    _logger.log(Level.FINE, ex.toString(), ex);
                                }
                            }
                        }

                        if (_logger.isLoggable(Level.FINEST)) {
                            final long time5 = System.currentTimeMillis();
                            _logger.finest("> TIME6:" + time5);
                        }

                       // Runs after the try block, so the info box count is also updated when one
                       // of the caught exceptions ended the cycle.
                       _infoBox.setCount(model.getRowCount());
                    }
                 });
        }
    }

   /**
    * Immutable pairing of a member proxy with its admin and the persistent-cache flag computed in
    * setClusterSpaces.
    */
   public class RuntimeSpaceWrapper {
        private final IJSpace _spaceProxy;
        private final IInternalRemoteJSpaceAdmin _spaceAdmin;

        private final boolean _isPersistentLRUSpace;

        /**
         * Defaults the persistent-cache flag to false, so such a member is never skipped by the
         * refresh task.
         */
        public RuntimeSpaceWrapper(IJSpace spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin) {
            this(spaceProxy, spaceAdmin, false);
        }

        public RuntimeSpaceWrapper(IJSpace spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin, boolean isPersistentLRUSpace) {
            this._spaceProxy = spaceProxy;
            this._spaceAdmin = spaceAdmin;
            this._isPersistentLRUSpace = isPersistentLRUSpace;
        }

        public boolean isPersistentLRUSpace(){
            return this._isPersistentLRUSpace;
        }
        public IInternalRemoteJSpaceAdmin getSpaceAdmin() {
            return _spaceAdmin;
        }

        public IJSpace getSpaceProxy() {
            return _spaceProxy;
        }
    }
}

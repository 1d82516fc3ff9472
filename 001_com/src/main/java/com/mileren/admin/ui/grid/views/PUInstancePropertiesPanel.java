/*
 * A vertical Swing box that shows a processing unit instance as five read-only tables: embedded
 * spaces, remote space proxies, event containers, JEE containers and remoting services. The
 * constructor calls one factory per table, and each factory assigns that table's model and table
 * fields. setPUInstanceProperties then empties all five models and refills each one from the
 * holders and lists it is given. Remote-space rows resolve a space proxy through getSpaceProxy and
 * query its container for lookup groups. Embedded-space rows take their primary or backup mode
 * from the PrimaryBackupIndicationListener singleton.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import net.jini.core.lookup.ServiceID;

import org.openspaces.remoting.RemotingServiceDetails;

public class PUInstancePropertiesPanel extends Box {
    /**
     * The table and model fields are assigned only by the create*Panel factories that the
     * constructor calls, so they are non-null once construction completes.
     */
    private PUInstancePropertyTable _embeddedSpacesTable;
    private PUInstancePropertyTable _remoteSpaceProxiesTable;
    private PUInstancePropertyTable _eventContainersTable;
    private PUInstancePropertyTable _jeeContainersTable;
    private PUInstancePropertyTable _remoteServicesTable;

    private DefaultTableModel _embeddedSpacesTableModel;
    private DefaultTableModel _remoteSpaceProxiesTableModel;
    private DefaultTableModel _eventContainersTableModel;
    private DefaultTableModel _jeeContainersTableModel;
    private DefaultTableModel _remoteServicesTableModel;

    /**
     * Shared logger for this UI package; here it records only the RemoteException thrown while
     * reading a remote proxy's container configuration.
     */
    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The add order fixes the top-to-bottom order of the sections, with two-pixel struts
     * separating them. Each create call must run before setPUInstanceProperties, because it is
     * what sets the model fields that method writes to.
     */
    public PUInstancePropertiesPanel() {
        super(BoxLayout.Y_AXIS);
        JPanel embeddedSpaceDetailsPanel = createEmbeddedSpaceDetailsPanel();
        JPanel remoteSpaceProxiesPanel = createRemoteSpaceProxiesPanel();
        JPanel eventContainersPanel = createEventContainersPanel();
        JPanel jEEContainersPanel = createJEEContainersPanel();
        JPanel remoteEndpointsPanel = createRemoteEndpointsPanel();
        add(Box.createVerticalStrut(2));
        add(embeddedSpaceDetailsPanel);
        add(Box.createVerticalStrut(2));
        add(remoteSpaceProxiesPanel);
        add(Box.createVerticalStrut(2));
        add(eventContainersPanel);
        add(Box.createVerticalStrut(2));
        add(jEEContainersPanel);
        add(Box.createVerticalStrut(2));
        add(remoteEndpointsPanel);
        add(Box.createVerticalStrut(2));
        setBorder(BorderFactory.createTitledBorder("Processing Unit Instance Summary"));

    }

    /**
     * Update Processing Unit Instance Properties Panel with the given data
     *
     * @param eventContainersHolder
     * @param remoteServicesHolder
     * @param jeeServiceDescriptorsList
     */
    public void setPUInstanceProperties(EventContainersHolder eventContainersHolder, RemoteServicesHolder remoteServicesHolder, List<JEEPUServiceDescriptor> jeeServiceDescriptorsList, List<SpaceServiceDescriptor> embeddedSpacesList, List<SpaceServiceDescriptor> remoteSpacesList) {
        // Clearing first makes each call replace the previous contents instead of appending to
        // them. The three list arguments must be non-null, because the init methods iterate them
        // without checking.
        clear();
        // A null holder leaves the event containers table empty, while the other tables are still
        // filled.
        if (eventContainersHolder != null) {
            List<AsyncPollingEventContainerDescriptor> asyncPollingEventsList = eventContainersHolder.getAsyncPollingEventContainerDecriptorsList();
            List<PollingEventContainerDescriptor> pollingEventsList = eventContainersHolder.getPollingEventContainerDecriptorsList();
            List<NotifyEventContainerDescriptor> notifyEventsList = eventContainersHolder.getNotifyEventContainerDecriptorsList();
            // All three kinds go into the same two-column model in the order Async Polling,
            // Polling, Notify, and each row is tagged with its kind in the Type column.
            addEventContainers("Async Polling", asyncPollingEventsList, _eventContainersTableModel);
            addEventContainers("Polling", pollingEventsList, _eventContainersTableModel);
            addEventContainers("Notify", notifyEventsList, _eventContainersTableModel);
        }

        // init remote services table
        initRemoteServicesTable(remoteServicesHolder);

        //init JEE containers table
        iniJeeContainersTable(jeeServiceDescriptorsList);

        // init embeddedSpacesTable
        initEmbeddedSpacesTable(embeddedSpacesList);

        // init remote spaces table
        initRemoteSpacesTable(remoteSpacesList);
    }

    /**
     * Fills the Name, URL, Lookup Groups and Lookup Locators columns. The URL column's preferred
     * width is the widest URL in pixels, with a floor of 20 pixels.
     */
    private void initRemoteSpacesTable(List<SpaceServiceDescriptor> remoteSpacesList) {
        int maxURLLength = 20;
        FontMetrics fontMetrics = _remoteSpaceProxiesTable.getFontMetrics(_remoteSpaceProxiesTable.getFont());
        for (SpaceServiceDescriptor spaceServiceDescriptor : remoteSpacesList) {
            String spaceName = spaceServiceDescriptor.getId();
            String url = spaceServiceDescriptor.getUrl();
            int strWidth = fontMetrics.stringWidth(url);
            // Every descriptor is measured, even one whose proxy turns out null and gets no row.
            // For example, URLs of 150 and 230 pixels leave maxURLLength at 230.
            if (strWidth > maxURLLength) {
                maxURLLength = strWidth;
            }
            IJSpace space = getSpaceProxy(spaceServiceDescriptor);
            if (space != null) {
                SpaceURL spaceURL = space.getURL();
                // Lookup locators are read from the "locators" property of the proxy's own
                // SpaceURL, not from the descriptor.
                String locators =  spaceURL.getProperty("locators");
                IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin) space.getContainer();
                String jiniGroup = "";
                try {
                    // Repository.addContainerToMap supplies the ContainerConfig whose lookupGroups
                    // fills the group column. If it throws RemoteException, the error is logged
                    // and the row is still added with an empty group.
                    ContainerConfig containerConfig = Repository.addContainerToMap(spaceContainerAdmin);
                    jiniGroup = containerConfig.lookupGroups;
                } catch (RemoteException re) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, re.toString(), re);
                }
                // The Name column takes the descriptor's id here, whereas the embedded table uses
                // getSpaceName.
                _remoteSpaceProxiesTableModel.addRow(new String[]{spaceName, url, jiniGroup, locators});
            }
        }
        // Column index 1 is URL. This width persists because setTableProperties turned off
        // automatic column re-creation.
        _remoteSpaceProxiesTable.getColumnModel().getColumn(1).setPreferredWidth(maxURLLength);

    }

    /**
     * Adds one row per descriptor with name, space instance id and mode. Unlike the remote table,
     * the row is added even when no proxy is found.
     */
    private void initEmbeddedSpacesTable(List<SpaceServiceDescriptor> embeddedSpacesList) {
        for (SpaceServiceDescriptor spaceServiceDescriptor : embeddedSpacesList) {
            String spaceName = spaceServiceDescriptor.getSpaceName();
            IJSpace space = getSpaceProxy(spaceServiceDescriptor);
            String spaceInstanceId = JSpaceUIUtils.getSpaceInstanceID(space);
            SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceServiceDescriptor.getServiceID());
            // The mode cell stays empty when the listener has no mode for the service ID or the
            // mode is neither PRIMARY nor BACKUP.
            String spaceModeStr = "";
            if (spaceMode != null) {
                if (spaceMode.equals(SpaceMode.PRIMARY)) {
                    spaceModeStr = "Primary";
                } else if (spaceMode.equals(SpaceMode.BACKUP)) {
                    spaceModeStr = "Backup";
                }
            }
            _embeddedSpacesTableModel.addRow(new String[]{spaceName, spaceInstanceId, spaceModeStr});
        }
    }

    /**
     * Descriptors typed exactly "remote" resolve to the primary space registered in the Repository
     * under their space name. Every other type resolves through MainUI by ServiceID. Either path
     * may yield null.
     */
    private IJSpace getSpaceProxy(SpaceServiceDescriptor spaceServiceDescriptor) {
        if (spaceServiceDescriptor.getType().equals("remote")) {
            String spaceName = spaceServiceDescriptor.getSpaceName();
            return Repository.getInstance().getPrimarySpace(spaceName);
        } else {
            ServiceID spaceID = spaceServiceDescriptor.getServiceID();
            IJSpace space = MainUI.getSpace(spaceID);
            return space;
        }
    }

    /**
     * One row per JEE descriptor. Both ports are turned into text by string concatenation, so a
     * port value appears exactly as its string form.
     */
    private void iniJeeContainersTable(List<JEEPUServiceDescriptor> jeeServiceDescriptorsList) {
        for (JEEPUServiceDescriptor jeePUServiceDescriptor : jeeServiceDescriptorsList) {
            String type = jeePUServiceDescriptor.getType();
            String mode = jeePUServiceDescriptor.getMode();
            String httpPort = "" + jeePUServiceDescriptor.getPort();
            String httpsPort = "" + jeePUServiceDescriptor.getSslPort();
            _jeeContainersTableModel.addRow(new String[]{type, mode, httpPort, httpsPort});
        }

    }

    /**
     * Only the class name is known here, so the Remoting Type and Space Proxy URL columns receive
     * empty strings. A null holder or a null service array leaves the table empty.
     */
    private void initRemoteServicesTable(RemoteServicesHolder remoteServicesHolder) {
        if (remoteServicesHolder != null) {
            RemotingServiceDetails.RemoteService[] remoteServices = remoteServicesHolder.getRemoteServices();
            if (remoteServices != null) {
                for (RemotingServiceDetails.RemoteService remoteService : remoteServices) {
                    String className = remoteService.getClassName();
                    _remoteServicesTableModel.addRow(new String[]{className, "", ""});
                }
            }
        }
    }

    /**
     * The list is raw, so each element is cast to EventContainerDescriptor and any other element
     * type throws ClassCastException. Rows go to the model passed in, not necessarily the event
     * containers model.
     */
    public void addEventContainers(String type, List eventContainersList,
                                   DefaultTableModel tableModel) {
        int listSize = eventContainersList.size();
        for (int index = 0; index < listSize; index++) {
            EventContainerDescriptor eventContainerDescriptor = (EventContainerDescriptor) eventContainersList.get(index);
            tableModel.addRow(new String[]{type, eventContainerDescriptor.getId()});
        }
    }

    /**
     * Empties all five models. Setting new properties relies on this to start from empty tables.
     */
    private void clear() {
        clearTable(_embeddedSpacesTableModel);
        clearTable(_eventContainersTableModel);
        clearTable(_jeeContainersTableModel);
        clearTable(_remoteServicesTableModel);
        clearTable(_remoteSpaceProxiesTableModel);

    }

    /**
     * Rows are removed from the last index down so the remaining indices stay valid. With 3 rows
     * it removes index 2, then 1, then 0, firing one removal event per row.
     */
    public void clearTable(DefaultTableModel tableModel) {
        int rowsCount = tableModel.getRowCount();
        for (int index = rowsCount - 1; index >= 0; index--) {
            tableModel.removeRow(index);
        }
    }


    //=======================================PRIVATE METHODS==================================================

    private JPanel createEmbeddedSpaceDetailsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Embedded Spaces Details"));
        // The column names set here must match the order of the String arrays that the init
        // methods add as rows. The table starts with zero rows.
        _embeddedSpacesTableModel = new BasicTableModel(new String[]{"Name", "Id", "Space Mode"}, 0);
        _embeddedSpacesTable = new PUInstancePropertyTable(_embeddedSpacesTableModel);
        setTableProperties(_embeddedSpacesTable);
        panel.add(new JScrollPane(_embeddedSpacesTable), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createRemoteSpaceProxiesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Remote Space Proxies"));
        // The URL column at index 1 is the one whose width initRemoteSpacesTable sets.
        _remoteSpaceProxiesTableModel = new BasicTableModel(new String[]{"Name", "URL", "Lookup Groups", "Lookup Locators"}, 0);
        _remoteSpaceProxiesTable = new PUInstancePropertyTable(_remoteSpaceProxiesTableModel);
        setTableProperties(_remoteSpaceProxiesTable);
        panel.add(new JScrollPane(_remoteSpaceProxiesTable), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createEventContainersPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Event Containers"));
        _eventContainersTableModel = new BasicTableModel(new String[]{"Type", "Name"}, 0);
        _eventContainersTable = new PUInstancePropertyTable(_eventContainersTableModel);
        setTableProperties(_eventContainersTable);
        panel.add(new JScrollPane(_eventContainersTable), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createJEEContainersPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("JEE Containers"));
        _jeeContainersTableModel = new BasicTableModel(new String[]{"Type", "Mode", "HTTP Port", "HTTPS Port"}, 0);
        _jeeContainersTable = new PUInstancePropertyTable(_jeeContainersTableModel);
        setTableProperties(_jeeContainersTable);
        panel.add(new JScrollPane(_jeeContainersTable), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createRemoteEndpointsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Remoting Services"));
        // Only the Class column is ever given a value by initRemoteServicesTable.
        _remoteServicesTableModel = new BasicTableModel(new String[]{"Class", "Remoting Type", "Space Proxy URL"}, 0);
        _remoteServicesTable = new PUInstancePropertyTable(_remoteServicesTableModel);
        setTableProperties(_remoteServicesTable);
        panel.add(new JScrollPane(_remoteServicesTable), BorderLayout.CENTER);
        return panel;
    }



    /**
     * Applied to each of the five tables. Columns are built once from the model at construction.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        // With automatic creation off, later structure-change events will not rebuild the columns,
        // so width settings survive.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // When the table is resized, only the last column grows or shrinks, leaving earlier
        // widths, such as the URL width, unchanged.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setAutoscrolls(true);
    }

    // Custom class to make table cells in PU tables read only
    private class BasicTableModel extends DefaultTableModel {
        public BasicTableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    // Custom table to support toolTip for the table cells
    public class PUInstancePropertyTable extends JTable {

        public PUInstancePropertyTable(TableModel tableModel) {
            super(tableModel);
        }

        /**
         * The tooltip is the string form of the model value in the cell under the mouse. Null
         * values and Boolean values give no tooltip, which Swing treats as none to show.
         */
        public String getToolTipText(MouseEvent event) {
            Point p = event.getPoint();
            int hitColumnIndex = columnAtPoint(p);
            int hitRowIndex = rowAtPoint(p);
            Object obj = getModel().getValueAt(hitRowIndex, hitColumnIndex);
            if (obj != null && !(obj instanceof Boolean)) {
                return obj.toString();
            }
            return null;
        }
    }

}

/*
 * Lists discovered provisioning monitor services in a single-selection Swing table, one row per
 * service, with host, codebase, process id and lookup groups. Each ServiceItem is wrapped in an
 * Item whose constructor makes the remote calls up front to read the deploy admin, the deployed
 * operational string names and the lookup groups, so rendering later reads cached fields.
 * MonitorTableModel keeps the Items in a Vector and serves the cell values. The selection
 * accessors read the row from getSelectedRow and return null or false when nothing is selected.
 * The table registers itself as an authentication listener when built and repaints on GSM
 * authentication, so the security icon renderer in column 0 checks permissions again.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.cli.Formatter;
import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;

/**
 * A table showing ProvisionMonitors that have been discovered, together with the
 * OperationalStrings currently deployed by them.
 */
public class GSMTable extends JTable implements AuthenticationListener {

    /**
     * Created and installed in the constructor; the rest of the class reads its tableData Vector
     * directly and casts every element to Item.
     */
    private final MonitorTableModel dataModel;

    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui");


    public GSMTable() {
        dataModel = new MonitorTableModel();
        setModel(dataModel);


        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JTableHeader header = getTableHeader();
        header.setReorderingAllowed(false);

        // Widths are set after setModel because the column model is built from the model's four
        // column names; index 0 is Machine and index 1 is Codebase.
        TableColumnModel cm = getColumnModel();
        cm.getColumn(0).setPreferredWidth(100);
        cm.getColumn(0).setMaxWidth(200);
        cm.getColumn(1).setPreferredWidth(200);
        cm.getColumn(1).setMaxWidth(300);

        // Only the Machine column gets the security icon renderer; the other columns keep the
        // default renderer.
        cm.getColumn(0).setCellRenderer(new SecurityIndicationTableCellRenderer());

        // Add listener so the table be updated on authentication changes
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
    }


    /**
     * Wrapping runs the remote calls in Item's constructor on the calling thread, then appends the
     * row at the end of the model.
     */
    public void addItem(ServiceItem item) {
        dataModel.addItem(new Item(item));
    }


    /**
     * Empties the Vector directly and fires a full data-changed event so the view drops all rows.
     */
    public void clear() {
        dataModel.tableData.clear();
        dataModel.fireTableDataChanged();
    }


    /**
     * Reports -1 when the model is empty, even if the selection model still holds an index, so the
     * callers' -1 checks also cover an empty table.
     */
    @Override
    public int getSelectedRow() {
        int elements = dataModel.tableData.size();
        if (elements == 0)
            return -1;

        return super.getSelectedRow();


    }

    /**
     * Casts the row's service to ProvisionMonitor; the row must be in range or the Vector lookup
     * throws.
     */
    public ProvisionMonitor getProvisionMonitor(int row) {
        return (ProvisionMonitor) ((Item) dataModel.getItem(row)).item.service;
    }


    /**
     * Scans rows in order and selects the first whose service equals mon under the service's
     * equals; if none match, the current selection is left as it is.
     */
    public void selectMonitor(ProvisionMonitor mon) {
        Item item;
        ProvisionMonitor pm;
        for (int i = 0; i < dataModel.getRowCount(); i++) {
            item = (Item) dataModel.getItem(i);
            pm = (ProvisionMonitor) item.item.service;
            if (pm.equals(mon)) {
                setRowSelectionInterval(i, i);
                break;
            }

        }

    }

    /**
     * Repaints the whole table on any authentication event for a GSM service, so the column 0
     * renderer checks permissions again; events for other service types are ignored.
     */
    @Override
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {

        if (serviceItem.service instanceof GSM)
            repaint();
    }

    /**
     * Column 1 shows every codebase of the row as HTML paragraphs. Other cells show their value's
     * text, while null and Boolean values give no tool-tip.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        Point p = event.getPoint();
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);

        if (hitColumnIndex == 1) {
            return getCodeBasesHTMLToolTipText(hitRowIndex);

        }

        // Default tool-tip text
        Object obj = getModel().getValueAt(hitRowIndex, hitColumnIndex);
        if (obj != null && !(obj instanceof Boolean))
            return obj.toString();

        return null;
    }

    /**
     * @return HTML tool-tip listing all codebases of the GSM in the given row
     */
    private String getCodeBasesHTMLToolTipText(int hitRowIndex) {
        Item item = (Item) dataModel.tableData.elementAt(hitRowIndex);

        Set<String> codebasesSet = item.getCodebaseSet();
        String codebaseValue, codebaseHTML = "<HTML>";
        int index = 0;

        // Empty codebase strings are skipped, so a row whose only codebase is empty yields just
        // the bare HTML wrapper.
        for (Iterator<String> iterator = codebasesSet.iterator(); iterator.hasNext(); index++) {
            codebaseValue = iterator.next();

            if (codebaseValue.length() > 0) {
                codebaseHTML += ("<P>" + codebaseValue + "</P>");
            }
        }

        codebaseHTML += "</HTML>";

        return codebaseHTML;
    }

    /**
     * Looks up the login state in the shared security repository by the row's ServiceID; returns
     * null when no row is selected.
     */
    public Authentication getAuthenticationOfSelectedGSM() {
        int selectedRow = getSelectedRow();

        if (selectedRow == -1)
            return null;

        Item gsmItem = (Item) dataModel.getItem(selectedRow);

        ServiceID selectedServiceID = gsmItem.item.serviceID;

        return SecurityServicesRepository.getInstance().getSecurityAuthentication(selectedServiceID);
    }

    /**
     * Returns the DeployAdmin cached when the row's Item was built, or the one set by
     * reloadSelectedDeployAdmin; it is null if that remote fetch failed.
     */
    public DeployAdmin getSelectedDeployAdmin() {
        int selectedRow = getSelectedRow();

        if (selectedRow == -1)
            return null;

        Item gsmItem = (Item) dataModel.getItem(selectedRow);
        return gsmItem.deployAdmin;
    }

    public Item getSelectedItem() {
        int selectedRow = getSelectedRow();

        if (selectedRow == -1)
            return null;

        Item gsmItem = (Item) dataModel.getItem(selectedRow);
        return gsmItem;
    }

    public ServiceItem getSelectedServiceItem() {
        int selectedRow = getSelectedRow();

        if (selectedRow == -1)
            return null;

        Item gsmItem = (Item) dataModel.getItem(selectedRow);
        return gsmItem.item;
    }

    /**
     * Replaces only the selected Item's deployAdmin; the deployments and groups text built in the
     * constructor is not recomputed.
     */
    public void reloadSelectedDeployAdmin() {
        dataModel.reloadAdminAt(getSelectedRow());
    }

    /**
     * Reads the isSecured flag captured in Item's constructor; false with no selection or when the
     * remote check threw.
     */
    public boolean isSelectedItemSecured() {
        int selectedRow = getSelectedRow();

        if (selectedRow == -1)
            return false;

        Item gsmItem = (Item) dataModel.getItem(selectedRow);
        return gsmItem.isSecured;
    }

    public ServiceItem getServiceItem(int row) {
        return ((Item) dataModel.getItem(row)).item;
    }

    // delete all unselected rows
    void trimUnSelected() {
        // The selected Item is read before clear() empties the Vector, then added back as the only
        // row and reselected at index 0.
        int row = getSelectedRow();
        Item item = (Item) dataModel.getItem(row);
        clear();
        dataModel.addItem(item);

        setRowSelectionInterval(0, 0);
    }

    /**
     * Gives each rendered cell a tool-tip with the deployment list built in Item's constructor.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            Item item = (Item) dataModel.getItem(row);
            jc.setToolTipText("GSM: Deployments=" + item.deployments);

        }
        return c;
    }

    /**
     * Row record holding the ServiceItem plus values derived from it once at construction; groups
     * starts as <?> and keeps that text if the remote calls fail before it is set.
     */
    static class Item {
        ServiceItem item;
        ApplianceInfo aInfo;
        String groups = "<?>";

        DeployAdmin deployAdmin;
        String deployments;
        boolean isSecured = false; // whether the service is secured
        /**
         * Filled lazily by getCodebaseSet.
         */
        private Set<String> codebasesSet;
        /**
         * -1 means no process id is known; column 2 shows that as n/a.
         */
        private long _pid = -1;


        Item(ServiceItem item) {
            this.item = item;
            Object service = item.service;


            // Takes the first ApplianceInfo among the attributes; aInfo stays null if there is
            // none, which the Machine column shows as Unknown.
            for (int i = 0; i < item.attributeSets.length; i++) {
                if (item.attributeSets[i] instanceof ApplianceInfo) {
                    aInfo = (ApplianceInfo) item.attributeSets[i];
                    break;
                }

            }

            // The process id comes from the shared Repository's JVM details for this service and
            // stays -1 when none are returned.
            JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(item, true);
            if (jvmDetails != null)
                _pid = jvmDetails.getPid();

            // All remote calls share one try, so a RemoteException at any step leaves the later
            // fields at their defaults (for example deployAdmin null and groups <?>), and the
            // failure is only logged.
            try {
                Object admin = ((Administrable) service).getAdmin();
                isSecured = ((SecuredService) service).isServiceSecured();

                deployAdmin = (DeployAdmin) admin;
                OperationalStringManager[] mgrs =
                        deployAdmin.getOperationalStringManagers();
                StringBuilder sb = new StringBuilder();
                // Names are joined with commas, and a trailing * marks a manager that reports
                // isManaging; for example A (managing) and B give A*, B.
                for (int i = 0; i < mgrs.length; i++) {
                    if (i > 0)
                        sb.append(", ");
                    if (mgrs[i].isManaging()) {
                        sb.append(mgrs[i].getOperationalString().getName() + "*");
                    } else {
                        sb.append(mgrs[i].getOperationalString().getName());
                    }
                }
                deployments = sb.toString();

                // The same admin object is also read as a JoinAdmin for lookup groups and
                // locators.
                JoinAdmin jAdmin = (JoinAdmin) admin;
                String[] gps = jAdmin.getLookupGroups();
                sb.delete(0, sb.length());
                // A null group array means ALL_GROUPS is shown, while an empty array gives an
                // empty string.
                if (gps == null) {
                    groups = "ALL_GROUPS";
                } else {
                    for (int i = 0; i < gps.length; i++) {
                        if (i > 0)
                            sb.append(", ");
                        sb.append(gps[i]);
                    }
                    groups = sb.toString();
                }

                LookupLocator[] locs = jAdmin.getLookupLocators();
                sb.delete(0, sb.length());
                for (int i = 0; i < locs.length; i++) {
                    if (i > 0)
                        sb.append(" ");
                    sb.append(locs[i].getHost());
                }
            } catch (RemoteException re) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, re.toString(), re);
            }
        }

        public long getPid() {
            return _pid;
        }

        /**
         * Asks a GSM for its export codebases once and caches the result, falling back to
         * Formatter's lookup on RemoteException. For a non-GSM service the set stays null, so each
         * call tries again and returns null.
         */
        public Set<String> getCodebaseSet() {
            if (codebasesSet == null) {
                try {
                    if (item.service instanceof GSM) {
                        codebasesSet = ((GSM) item.service).getExportCodebasesSet();
                    }
                } catch (RemoteException re) {
                    codebasesSet = Formatter.getExportCodebasesSet(item.service);
                }
            }

            return codebasesSet;
        }
    }

    /**
     * Table model over a raw Vector of Items with four fixed columns; as an inner class it uses
     * the outer class's logger.
     */
    class MonitorTableModel extends AbstractTableModel {

        Vector tableData = new Vector();

        final String[] columnNames =
                {"Machine", "Codebase", "PID", "Groups"};

        public MonitorTableModel() {
        }


        /**
         * Swaps in a fresh admin proxy without firing a table event; none of the displayed columns
         * reads deployAdmin.
         */
        public void reloadAdminAt(int index) {
            Item item = (Item) tableData.elementAt(index);
            try {
                item.deployAdmin = (DeployAdmin) ((Administrable) item.item.service).getAdmin();
            } catch (RemoteException e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
        }


        /**
         * Any exception while building a cell, including a bad row index, is logged and the cell
         * shows null; a column index outside 0 to 3 also gives null.
         */
        public Object getValueAt(int index, int columnIndex) {
            try {
                Item item = (Item) tableData.elementAt(index);
                switch (columnIndex) {
                    case 0:
                        return item.aInfo == null ? "Unknown" : item.aInfo.hostName;

                    case 1:

                        Set<String> codebaseSet = item.getCodebaseSet();
                        String codebase = "";

                        if (codebaseSet != null && codebaseSet.size() > 0) {

                            // Only the first codebase in the set's iteration order is shown.
                            codebase = codebaseSet.iterator().next();

                            // show only the directory part of a jar codebase
                            if (codebase.indexOf(".jar") != -1) {
                                // A jar codebase is cut after its last slash, so x/lib/a.jar
                                // becomes x/lib/; a jar codebase with no slash is left whole.
                                int _index = codebase.lastIndexOf('/');

                                if (_index != -1)
                                    codebase = codebase.substring(0, _index + 1);

                            }
                        }

                        return codebase;
                    case 2:

                        return (item.getPid() < 0 ? "n/a" : String.valueOf(item.getPid()));

                    case 3:
                        return item.groups;


                }
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
            return null;
        }

        /**
         * Appends at the end and fires an insert event for just that row index.
         */
        public void addItem(Object item) {
            int rowNum = tableData.size();
            tableData.insertElementAt(item, rowNum);
            fireTableRowsInserted(rowNum, rowNum);
        }


        /**
         * Fires a full data-changed event rather than a row-deleted event.
         */
        public void removeItem(int row) {
            tableData.removeElementAt(row);
            fireTableDataChanged();
        }


        public Object getItem(int row) {
            return tableData.elementAt(row);

        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return tableData.size();

        }

        public String getColumnName(int column) {
            return columnNames[column];
        }


        /**
         * A two-argument overload, separate from AbstractTableModel's three-argument setValueAt;
         * it replaces a whole row Item and refreshes that row.
         */
        public void setValueAt(Object item, int rowNum) {
            tableData.setElementAt(item, rowNum);
            fireTableRowsUpdated(rowNum, rowNum);
        }

    }

    /**
     * A table cell renderer which shows that a GSM is protected by security
     */
    static class SecurityIndicationTableCellRenderer extends DefaultTableCellRenderer {

        private final ImageIcon securedGSMIcon;

        private final ImageIcon securedAuthenticatedGSMIcon;

        /**
         * Both icons are fetched once per renderer, by index, from the shared icons repository.
         */
        public SecurityIndicationTableCellRenderer() {
            super();

            securedGSMIcon = IconsRepository.getInstance().getIcon(10);
            securedAuthenticatedGSMIcon = IconsRepository.getInstance().getIcon(14);
        }


        /**
         * Unsecured rows get no icon. Secured rows get the authenticated icon when the service
         * grants PROVISION_PU and the plain secured icon otherwise. The icon is set on every call,
         * even to null, because the same renderer component is reused for every row.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Assumes the table's model is a MonitorTableModel, which holds only for GSMTable.
            MonitorTableModel monitorTableModel = (MonitorTableModel) table.getModel();

            ImageIcon icon = null;
            Item item = (Item) monitorTableModel.getItem(row);

            if (item != null && item.isSecured) {
                ServiceID serviceID = item.item.serviceID;

                if (JSpaceUIUtils.hasPermittedPermission((SecuredService) item.item.service, serviceID, GridAuthority.GridPrivilege.PROVISION_PU)) {  // if the selected service is authenticated
                    icon = securedAuthenticatedGSMIcon;
                } else {
                    icon = securedGSMIcon;
                }
            }

            // Set the icon
            setIcon(icon);

            return this;
        }

    }
}

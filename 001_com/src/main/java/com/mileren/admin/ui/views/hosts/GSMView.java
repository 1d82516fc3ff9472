/*
 * Shows one grid service manager: a details box on top, and below it a split pane holding a table
 * of the processing units the manager reports and a log component. setGSM stores the service
 * proxy, passes the service item to the details box and the log component, then rebuilds the view.
 * updateRuntimeDetails asks the proxy for its processing-unit details and turns each one into a
 * wrapper row for the sortable table model. A refresh thread is started at construction with this
 * view as its RefreshableView, and setInvokeRefresh switches the refresh flag for this view and
 * its details box together.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;

import java.awt.BorderLayout;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceItem;

public class GSMView extends JPanel implements RefreshThread.RefreshableView {
    
    private ServiceDetailsBox _serviceDetailsBox;
    private BasicTable _puServicesTable;
    private PUServicesTableModel _puServicesTableModel;
    private LogComponent _logComponent;
    /**
     * Proxy of the GSM being shown. It is null until setGSM is called, and while it is null
     * updateRuntimeDetails clears every component instead of querying.
     */
    private GSM _curGSM;
    private JSplitPane _splitPane;
    /**
     * Becomes true after the first setGSM, so the divider is positioned only once and later calls
     * leave it where it stands.
     */
    private boolean _isDividerLocationSet = false;
    /**
     * Volatile, so a value written by setInvokeRefresh on one thread is seen by any other thread
     * that reads shouldRefresh.
     */
    private volatile boolean _isRefresh;
    
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    
    public GSMView(MainUI ui) {
        super(new BorderLayout());
        
        _serviceDetailsBox = new ServiceDetailsBox(ui, "GSM");
        
        _puServicesTableModel = new PUServicesTableModel();
        _puServicesTable = new BasicTable(_puServicesTableModel);
        setTableProperties(_puServicesTable);
        JScrollPane puServicesPane = new JScrollPane(_puServicesTable);
        puServicesPane.setBorder(BorderFactory.createTitledBorder("Deployed Processing Units"));

        _logComponent = new LogComponent(ui);
        
        _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, puServicesPane, _logComponent);
        add(_serviceDetailsBox, BorderLayout.NORTH);
        add(_splitPane, BorderLayout.CENTER);
        
        // Started only after every field is assigned and every component is added, so the view
        // handed to the thread is fully built.
        new RefreshThread("GSM-View-Refresh", this).start();
    }
    
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        
        // With auto-creation off, a later model structure change does not rebuild the columns.
        // Header reordering is off, so view columns keep the model's index order.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }
    
    public void setInvokeRefresh(boolean invokeRefresh) {
        _isRefresh = invokeRefresh;
        _serviceDetailsBox.setInvokeRefresh(invokeRefresh);
        // Turning refresh off also cancels any task the log component is running. Turning it on
        // starts nothing here.
        if (!invokeRefresh)
            _logComponent.cancelTask();
    }
    
    public void setGSM(ServiceItem gsmServiceItem, String serviceName, String lookupGroups, String lookupLocators, String jmxServiceUrl, String zones, String gsaOwnerID, long pid, boolean isSecuredService) {
        _curGSM = (GSM)gsmServiceItem.service;
        // The details box gets null as its last argument. gsaOwnerID, pid and the secured flag go
        // only to the log component.
        _serviceDetailsBox.setService(gsmServiceItem, serviceName, lookupGroups, lookupLocators, jmxServiceUrl, zones, null);
        _logComponent.setService(gsmServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
        updateView();
        if (!_isDividerLocationSet) {
            // 0.3 is a proportion: the table gets about 30% of the split pane's height and the log
            // gets the rest.
            _splitPane.setDividerLocation(0.3);
            _isDividerLocationSet = true;
        }
    }
    
    private void updateView() {
        // Clearing first means that if the query below fails, the table stays empty instead of
        // showing the previous GSM's units.
        _puServicesTableModel.clear();
        _serviceDetailsBox.updateView();
        updateRuntimeDetails();
    }
    
    public boolean shouldRefresh() {
        return _isRefresh;    
    }
    
    public Logger getLogger() {
        return LOGGER;    
    }
    
    public void updateRuntimeDetails() {
        if (_curGSM == null) {
            clear();
            return;
        }
        
        try {
            // Remote call on the GSM proxy. One wrapper is built per returned PUDetails, so an
            // empty array yields an empty table.
            PUsDetails pusDetails = _curGSM.getPUsDetails();
            PUDetails[] puDetailsArr = pusDetails.getDetails();
            
            List<BasicWrapper> wrappersList = new ArrayList<BasicWrapper>(puDetailsArr.length);
            for (int i = 0; i < puDetailsArr.length; ++i)
                wrappersList.add(new PUDetailsWrapper(puDetailsArr[i]));
            _puServicesTableModel.setWrappersList(wrappersList, false);
        }
        catch (ConnectException ce) {
            if (LOGGER.isLoggable(Level.WARNING))
                LOGGER.log(Level.WARNING, ce.toString(), ce);
        }
        catch(Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }
    
    private void clear() {
        _serviceDetailsBox.clear();
        _logComponent.clear();
        _puServicesTableModel.clear();
    }
    
    /******* PU services table classes *******/
    
    private class PUServicesTableModel extends BasicSortableTableModel {
        private final String CN_NAME = "Name";
        private final String CN_NUM_OF_INSTANCES = "Planned Instances";
        private final String CN_NUM_OF_BACKUPS = "Planned Backups";
        
        /**
         * These indices must match the positions filled in initColumnNames, and they are the
         * values getCellValue and compareWrappers switch on.
         */
        public final static int CI_NAME_ID = 0;
        public final static int CI_NUM_OF_INSTANCES_ID = 1;
        public final static int CI_NUM_OF_BACKUPS_ID = 2;
        
        protected void initColumnNames() {
            columnNames = new String[3];
            columnNames[0] = CN_NAME;
            columnNames[1] = CN_NUM_OF_INSTANCES;
            columnNames[2] = CN_NUM_OF_BACKUPS;
        }
        
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            PUDetailsWrapper puDetailsWrapper = (PUDetailsWrapper)basicWrapper;
            
            switch (column) {
                case CI_NAME_ID:
                    return puDetailsWrapper.getName();
                case CI_NUM_OF_INSTANCES_ID:
                    // Counts are shown as strings, but compareWrappers sorts on the int values, so
                    // 10 ranks after 9 rather than before it.
                    return "" + puDetailsWrapper.getNumOfInstances();
                case CI_NUM_OF_BACKUPS_ID:
                    return "" + puDetailsWrapper.getNumOfBackups();
            }
            return "";
        }

        protected int compareWrappers(BasicWrapper w1, BasicWrapper w2, int colIndex, boolean ascending) {
            PUDetailsWrapper putPUDetailsWrapper1 = (PUDetailsWrapper)w1;
            PUDetailsWrapper putPUDetailsWrapper2 = (PUDetailsWrapper)w2;
            
            switch (colIndex) {
            case CI_NAME_ID:
                String puName1 = putPUDetailsWrapper1.getName();
                String puName2 = putPUDetailsWrapper2.getName();
                // Names compare ignoring case. Descending order swaps the operands rather than
                // negating the result.
                return ascending ? puName1.compareToIgnoreCase(puName2) : puName2.compareToIgnoreCase(puName1);
            case CI_NUM_OF_INSTANCES_ID:
                int numOfIns1 = putPUDetailsWrapper1.getNumOfInstances();
                int numOfIns2 = putPUDetailsWrapper2.getNumOfInstances();
                // Three-way int compare. Ascending with 2 and 3 gives -1. Descending tests 3 < 2,
                // then 3 == 2, and gives 1. An unknown column falls through to 0, so the rows
                // count as equal.
                return ascending ? numOfIns1 < numOfIns2 ? -1 : numOfIns1 == numOfIns2 ? 0 : 1 :
                                   numOfIns2 < numOfIns1 ? -1 : numOfIns2 == numOfIns1 ? 0 : 1;
            case CI_NUM_OF_BACKUPS_ID:
                int numOfBackups1 = putPUDetailsWrapper1.getNumOfBackups();
                int numOfBackups2 = putPUDetailsWrapper2.getNumOfBackups();
                return ascending ? numOfBackups1 < numOfBackups2 ? -1 : numOfBackups1 == numOfBackups2 ? 0 : 1 :
                                   numOfBackups2 < numOfBackups1 ? -1 : numOfBackups2 == numOfBackups1 ? 0 : 1;
            }
            return 0;
        }
    }
    
    /**
     * Snapshot of one PUDetails copied into fields at construction; the getters return these
     * fields and do not read the PUDetails again.
     */
    private class PUDetailsWrapper extends BasicWrapper {
        private String _name;
        private int _numOfInstances;
        private int _numOfBackups;
        
        public PUDetailsWrapper(PUDetails puDetails) {
            _name = puDetails.getName();
            _numOfInstances = puDetails.getNumberOfInstances();
            _numOfBackups = puDetails.getNumberOfBackups();
        }
        
        public String getName() {
            return _name;
        }
        
        public int getNumOfInstances() {
            return _numOfInstances;
        }
        
        public int getNumOfBackups() {
            return _numOfBackups;
        }
        
        public boolean compareRuntimeDetails(BasicWrapper other) {
            // Because equals covers the name and both counts, a row counts as unchanged only when
            // all three match.
            return this.equals(other);
        }
        
        public boolean equals(Object o) {
            if (o instanceof PUDetailsWrapper) {
                return _name.equals(((PUDetailsWrapper)o).getName()) &&
                       _numOfInstances == ((PUDetailsWrapper)o).getNumOfInstances() &&
                       _numOfBackups == ((PUDetailsWrapper)o).getNumOfBackups();
            }
            return false;    
        }
        
        public int hashCode() {
            // Sum of the name's hash and both counts. Equal wrappers have equal fields, so they
            // get equal hashes.
            return _name.hashCode() + _numOfInstances + _numOfBackups;
        }
    }
}

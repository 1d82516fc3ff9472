/*
 * Shows one ESM service as a details box above a vertical split pane, with an "Elastic
 * Deployments" table on top and a log component below. setESM stores the ESM proxy, hands the
 * service item to the details box and the log component, then rebuilds the table.
 * updateRuntimeDetails, which is also exposed through the RefreshThread.RefreshableView interface
 * to the thread started in the constructor, asks the ESM for its managed processing unit names. It
 * matches each name against the GSM's PU details from the Repository, counts running instances in
 * the main UI tree, and turns each match into a PUDetailsWrapper row. The inner table model maps
 * these wrappers to ten columns and sorts them; setInvokeRefresh toggles the flag that
 * shouldRefresh returns.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.grid.views.PUInstancesPanel;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceItem;

/**
 * A panel that also acts as a refreshable view, so the refresh thread it creates in its
 * constructor can call back into it through shouldRefresh, updateRuntimeDetails and getLogger.
 */
public class ESMView extends JPanel implements RefreshThread.RefreshableView {
    
    
    
    private ServiceDetailsBox _serviceDetailsBox;
    private LogComponent _logComponent;
    /**
     * Proxy for the ESM currently shown; it is null until setESM is called, and while it is null
     * updateRuntimeDetails clears the whole view instead of querying.
     */
    private ESM _curESM;
    private JSplitPane _splitPane;
    private final ESMProcessingUnitsTableModel _puDetailsTableModel;
    private final BasicTable _puDetailsTable;
    /**
     * Volatile because setInvokeRefresh may write it on one thread while another thread, such as
     * the refresh thread started in the constructor, reads it through shouldRefresh.
     */
    private volatile boolean _isRefresh;
    /**
     * Ensures the divider is placed only on the first setESM, so a position the user drags to is
     * kept when another ESM is selected later.
     */
    private boolean _isDividerLocationSet = false;
    private MainUI _mainUI;
    
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    /**
     * Keys looked up in the context properties of each processing unit's bean-level properties; a
     * missing key yields null, which the wrapper shows as "n/a".
     */
    private static final String CP_DEPLOYMENT_ISOLATION = "deploymentIsolation";
    private static final String CP_MAX_JAVA_HEAP_SIZE = "maximumJavaHeapSize";
    private static final String CP_INITIAL_JAVA_HEAP_SIZE = "initialJavaHeapSize";
    private static final String CP_HIGHLY_AVAILABLE = "highlyAvailable";
    private static final String CP_TENANT = "tenant";
    private static final String CP_MIN_MEMORY = "minMemory";
    private static final String CP_MAX_MEMORY = "maxMemory";    
    
    /**
     * The refresh thread is started before any ESM is set, so early refresh calls find _curESM
     * null and take the clear path.
     */
    public ESMView(MainUI mainUI) {
        super(new BorderLayout());
        _mainUI = mainUI;
        _serviceDetailsBox = new ServiceDetailsBox(mainUI, "ESM");
        
        
        // init processing units table
        _puDetailsTableModel = new ESMProcessingUnitsTableModel();
        _puDetailsTable = new BasicTable(_puDetailsTableModel);
        // Must run after the table is built from the model, because it reads column objects by the
        // model's CI_ indexes.
        setTableProperties(_puDetailsTable);
        
        JScrollPane scrollPane = new JScrollPane(_puDetailsTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Elastic Deployments"));
        
        _logComponent = new LogComponent(mainUI);
        
        // The deployments table sits in the top part of the split and the log in the bottom part;
        // setESM later gives the top part 30 percent.
        _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, _logComponent);
        
        add(_serviceDetailsBox, BorderLayout.NORTH);
        add(_splitPane, BorderLayout.CENTER);
        new RefreshThread("ESM-View-Refresh", this).start();   
    }
    
    /**
     * Configures the deployments table: a header with tooltips, fixed column order, preferred
     * widths, an icon renderer for the name column and single-row selection.
     */
    private void setTableProperties(JTable table) {
        TableColumnModel colModel = table.getColumnModel();

        // set tooltip for all headers tooltip texts         
        JTableHeader tableHeader = new CustomizeTableHeader(colModel);
        table.setTableHeader(tableHeader);

        // Column reordering is switched off, so view column positions stay equal to the model's
        // CI_ indexes.
        tableHeader.setReorderingAllowed(false);

        // set column width
        TableColumn puNameTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_NAME);
        TableColumn plannedInstancesTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_PLANNED);
        TableColumn actualInstancesTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_ACTUAL);
        TableColumn statusTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_STATUS);
        TableColumn highlyAvailableTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_HIGHLY_AVAILABLE);
        TableColumn maxJavaHeapTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_MAX_JAVA_HEAP_SIZE);
        TableColumn initialJavaHeapTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_INITIAL_JAVA_HEAP_SIZE);
        TableColumn tenantTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_TENANT);
        TableColumn capacityTableColumn = colModel.getColumn(ESMProcessingUnitsTableModel.CI_CAPACITY);

        // Preferred widths are relative values that the table scales to its actual width; the name
        // column keeps its default and takes most of the remaining space.
        plannedInstancesTableColumn.setPreferredWidth(15);
        actualInstancesTableColumn.setPreferredWidth(12);
        statusTableColumn.setPreferredWidth(36);
        tenantTableColumn.setPreferredWidth(35);
        highlyAvailableTableColumn.setPreferredWidth(50);
        maxJavaHeapTableColumn.setPreferredWidth(51);
        initialJavaHeapTableColumn.setPreferredWidth(55);
        capacityTableColumn.setPreferredWidth(36);

        puNameTableColumn.setCellRenderer(new ESMProcessingUnitsCellRenderer());

        // Without this, a structure change fired by the model would make Swing rebuild the columns
        // and lose the widths and name renderer set above.
        table.setAutoCreateColumnsFromModel(false);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // set auto resize mode

        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        table.setAutoscrolls(true);            
    }    
    
    /**
     * Switches refreshing of this view and its details box on or off together; turning it off also
     * cancels any running log task.
     */
    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
        _serviceDetailsBox.setInvokeRefresh(refresh);
        if (!refresh) {
            _logComponent.cancelTask();
        }
    }
    
    /**
     * Casts the service proxy to ESM before anything else, so a service item holding some other
     * type fails here before any component is updated.
     */
    public void setESM(ServiceItem esmServiceItem, String serviceName,
            String lookupGroups, String lookupLocators, String jmxServiceUrl,
            String zones, String gsaOwnerID, long pid,  boolean isSecuredService) {
        _curESM = (ESM) esmServiceItem.service;
        // The details box receives null as its last argument; the other connection values are
        // passed through unchanged.
        _serviceDetailsBox.setService(esmServiceItem, serviceName,
                lookupGroups, lookupLocators, jmxServiceUrl, zones, null);
        _logComponent.setService(esmServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
        updateView();
        if (!_isDividerLocationSet) {
            // The proportional location 0.3 gives the deployments table about 30 percent of the
            // split pane's height and the log the rest.
            _splitPane.setDividerLocation(0.3);
            _isDividerLocationSet = true;
        }
    }
    
    /**
     * Empties the table first so rows from a previously shown ESM do not stay visible while the
     * new data is fetched.
     */
    private void updateView() {
        _puDetailsTableModel.clear();
        _serviceDetailsBox.updateView();
        updateRuntimeDetails();
    }    
    
    @Override
    public void updateRuntimeDetails() {
        if (_curESM == null) {
            clear();
            return;
        }
        try {
            String[] managedProcessingUnits = _curESM.getManagedProcessingUnits();
            // The list is sized for every managed name, but it may end up shorter because names
            // with no matching GSM entry give a null wrapper and are skipped.
            List<BasicWrapper> list = new ArrayList<BasicWrapper>(managedProcessingUnits.length);
            for (String puName : managedProcessingUnits) {
                PUDetailsWrapper wrapper = createPUWrapper(puName);
                if (wrapper != null) list.add(wrapper);
            }
            
            // Replaces the model's rows with the new list in one call.
            _puDetailsTableModel.setWrappersList(list, false);
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }

    @Override
    public boolean shouldRefresh() {
        return _isRefresh;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }    
    
    /**
     * Builds the row for one processing unit name, or returns null when no GSM is available, no PU
     * details entry has that name, or any step throws. Every entry is scanned with no early exit,
     * so if two entries share the name, the last one wins.
     */
    private PUDetailsWrapper createPUWrapper(String processingUnitName) {
        PUDetailsWrapper puWrapper = null;
        try {
            // The provision monitor from the Repository singleton is cast to GSM, and PU details
            // come from it rather than from the ESM, which only supplies the names.
            GSM gsm = (GSM) Repository.getInstance().getProvisionMonitor();
            if (gsm != null) {
                PUsDetails pusDetails = gsm.getPUsDetails();
                PUDetails[] puDetailsArray = pusDetails.getDetails();
                for (PUDetails puDetails : puDetailsArray) {
                    String puName = puDetails.getName();
                    // Comparing from processingUnitName keeps a null puName from matching, so a
                    // built wrapper always has a non-null name for equals and hashCode.
                    if (processingUnitName.equals(puName)) {
                         String status = PUInstancesPanel.getStatusDescription(puDetails.getStatus());
                         int numOfInstances = puDetails.getNumberOfInstances();
                         int numOfBackups = puDetails.getNumberOfBackups();
                         int actualInstancesNum = getActualInstancesNumber(puName);
                         MarshalledObject beanLevelPropertiesMarshObject = puDetails.getBeanLevelProperties();
                         // get() deserializes the marshalled bean-level properties, and
                         // getContextProperties is then called through reflection; a missing
                         // method, a result that is not Properties, or a null marshalled object
                         // throws and ends in the catch below, which returns null.
                         Object beanLevelPropertiesObj = beanLevelPropertiesMarshObject.get();
                         Properties contextProperties = (Properties) beanLevelPropertiesObj.getClass().getMethod("getContextProperties").invoke(beanLevelPropertiesObj);

                         String deploymentIsolation = contextProperties.getProperty(CP_DEPLOYMENT_ISOLATION);
                         String maxJavaHeapSize = contextProperties.getProperty(CP_MAX_JAVA_HEAP_SIZE);
                         String initialJavaHeapSize = contextProperties.getProperty(CP_INITIAL_JAVA_HEAP_SIZE);
                         String highlyAvailableStr = contextProperties.getProperty(CP_HIGHLY_AVAILABLE);
                         String tenant = contextProperties.getProperty(CP_TENANT);
                         String minMemory = contextProperties.getProperty(CP_MIN_MEMORY);
                         String maxMemory = contextProperties.getProperty(CP_MAX_MEMORY);
                         // An absent highlyAvailable property means not highly available, and any
                         // value other than a case-insensitive "true" also gives false, following
                         // Boolean.parseBoolean.
                         boolean isHighlyAvailable = highlyAvailableStr != null ? Boolean.parseBoolean(highlyAvailableStr) : false;
                         // Planned count covers primaries plus their backups, for example 2
                         // instances with 1 backup each gives 2 * (1 + 1) = 4.
                         int plannedNum = numOfInstances * (1+numOfBackups);
                         puWrapper = new PUDetailsWrapper(puName, status, plannedNum, actualInstancesNum, deploymentIsolation,
                                    maxJavaHeapSize, initialJavaHeapSize, tenant, isHighlyAvailable, minMemory, maxMemory);                    
                    }
                }            
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString());
        }
        return puWrapper;

    }   
    
    /**
     * Counts the service holders under the tree node for this processing unit name in the main
     * UI's tree, or 0 when the tree has no such node, for example before any instance is deployed.
     */
    private int getActualInstancesNumber(String puName) {
        DefaultMutableTreeNode opStringTreeNode = _mainUI.getUIComponent().getTreeWorker().getOpStringTreeNode(puName);
        if (opStringTreeNode != null) {
            return TreeWorker.getPUServiceHolders(opStringTreeNode).size();
        } else {
            return 0;
        }
    }
    
    /**
     * Resets all three parts of the view; this is used when no ESM is set.
     */
    private void clear() {
        _serviceDetailsBox.clear();
        _logComponent.clear();
        _puDetailsTableModel.clear();
    }    
    
    /**
     * Draws cells in the usual way and then adds the same repository icon to every cell of the
     * column it is attached to, which is the name column.
     */
    private class ESMProcessingUnitsCellRenderer extends DefaultTableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets the text, colours and border first; setIcon then adds the
            // icon, and the renderer returns itself as the component.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Icon icon = IconsRepository.getInstance().getIcon(1);
            setIcon(icon);
            return this;
        }
        
    }    
    
    private class CustomizeTableHeader extends JTableHeader {

        public CustomizeTableHeader(TableColumnModel tableColumnModel) {
            super(tableColumnModel);
        }

        /**
         * Maps the mouse x position to a view column, turns that into the model index, and returns
         * the model's name for it; this keeps tooltips right even if view and model orders ever
         * differ.
         */
        @Override
        public String getToolTipText(MouseEvent e) {
            Point p = e.getPoint();
            int index = columnModel.getColumnIndexAtX(p.x);
            TableColumn tableColumn = columnModel.getColumn(index);
            int realIndex = tableColumn.getModelIndex();
            return table.getModel().getColumnName(realIndex);
        }
    }    
    
    /**
     * Holds one immutable table row; null text values are replaced with "n/a" so that equals,
     * hashCode and the sort comparisons can call string methods without null checks.
     */
    private class PUDetailsWrapper extends BasicWrapper {

        private final String _name;
        private final int _plannedNum;
        private final int _actualNum;
        private final String _status;
        /**
         * Derived from minMemory and maxMemory as "min-max", for example "512m" and "2g" give
         * "512m-2g"; it is "n/a" unless both are present.
         */
        private final String _capacity;
        private final boolean _isHighlyAvaiable;
        private final String _deploymentIsolation;
        private final String _initialJavaHeap;
        private final String _maxJavaHeap;
        private final String _tenant;
        private final String _minMemory;
        private final String _maxMemory;

        public PUDetailsWrapper(String name, String status,
                int plannedNum, int actualInstancesNum, String deploymentIsolation,
                String maxJavaHeapSize, String initialJavaHeapSize, String tenant,
                boolean isHighlyAvailable, String minMemory, String maxMemory) {
            super();
            _name = name;
            _plannedNum = plannedNum;
            _actualNum = actualInstancesNum;
            _status = status == null ? "n/a" : status;
            _isHighlyAvaiable = isHighlyAvailable;
            _deploymentIsolation = deploymentIsolation == null ? "n/a" : deploymentIsolation;
            _initialJavaHeap = initialJavaHeapSize == null ? "n/a" : initialJavaHeapSize;
            _maxJavaHeap = maxJavaHeapSize == null ? "n/a" : maxJavaHeapSize;
            _tenant = tenant == null ? "n/a" : tenant;
            _minMemory = minMemory == null ? "n/a" : minMemory;
            _maxMemory = maxMemory == null ? "n/a" : maxMemory;
            // Tests the raw parameters, not the fields, because the fields are never null after
            // the "n/a" substitution above.
            if ((minMemory != null) && (maxMemory != null)) {
                _capacity = minMemory +"-"+maxMemory;
            } else {
                _capacity = "n/a";
            }

        }

        public String getName() {
            return _name;
        }

        public int getPlannedNum() {
            return _plannedNum;
        }

        public int getActualNum() {
            return _actualNum;
        }

        public String getStatus() {
            return _status;
        }

        public String getCapacity() {
            return _capacity;
        }        
        
        public boolean isHighlyAvaiable() {
            return _isHighlyAvaiable;
        }

        public String getDeploymentIsolation() {
            return _deploymentIsolation;
        }

        public String getInitialJavaHeap() {
            return _initialJavaHeap;
        }

        public String getMaxJavaHeap() {
            return _maxJavaHeap;
        }

        public String getMinMemory() {
            return _minMemory;
        }

        public String getMaxMemory() {
            return _maxMemory;
        }

        public String getTenant() {
            return _tenant;
        }

        @Override
        public boolean compareRuntimeDetails(BasicWrapper wrapper) {
            return this.equals(wrapper);
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof PUDetailsWrapper) {
            return _name.equals(((PUDetailsWrapper)object).getName()) &&
                   _plannedNum == ((PUDetailsWrapper)object).getPlannedNum() &&
                   _actualNum == ((PUDetailsWrapper)object).getActualNum() &&
                   _status.equals(((PUDetailsWrapper)object).getStatus()) &&
                   _capacity.equals(((PUDetailsWrapper)object).getCapacity()) &&
                   _isHighlyAvaiable == (((PUDetailsWrapper)object).isHighlyAvaiable()) &&
                   _deploymentIsolation.equals(((PUDetailsWrapper)object).getDeploymentIsolation()) &&
                   _initialJavaHeap.equals(((PUDetailsWrapper)object).getInitialJavaHeap()) &&
                   _maxJavaHeap.equals(((PUDetailsWrapper)object).getMaxJavaHeap()) &&
                   _tenant.equals(((PUDetailsWrapper)object).getTenant());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return _name.hashCode()^_plannedNum^_actualNum^_status.hashCode()^_capacity.hashCode()^Boolean.valueOf(_isHighlyAvaiable).hashCode()^
                    _deploymentIsolation.hashCode()^_initialJavaHeap.hashCode()^_maxJavaHeap.hashCode()^_tenant.hashCode();
        }
        
    }         
       
    /**
     * Table model for the deployment rows: the CI_ constants are model column indexes, shared with
     * setTableProperties, and the CN_ strings are the header texts stored at those indexes.
     */
    private class ESMProcessingUnitsTableModel extends
            BasicSortableTableModel {

        private final String CN_NAME = "Name";
        private final String CN_PLANNED = "Planned";
        private final String CN_ACTUAL = "Actual";
        private final String CN_STATUS = "Status";
        private final String CN_CAPACITY = "Capacity";
        private final String CN_HIGHLY_AVAILABLE = "Highly Available";
        private final String CN_DEPLOYMENT_ISOLATION = "Deployment Isolation";
        private final String CN_INITIAL_JAVA_HEAP_SIZE = "Initial Java Heap";
        private final String CN_MAX_JAVA_HEAP_SIZE = "Max Java Heap";
        private final String CN_TENANT = "Tenant";

        protected static final int CI_NAME = 0;
        protected static final int CI_PLANNED = 1;
        protected static final int CI_ACTUAL = 2;
        protected static final int CI_STATUS = 3;
        protected static final int CI_CAPACITY = 4;
        protected static final int CI_HIGHLY_AVAILABLE = 5;
        protected static final int CI_DEPLOYMENT_ISOLATION = 6;
        protected static final int CI_INITIAL_JAVA_HEAP_SIZE = 7;
        protected static final int CI_MAX_JAVA_HEAP_SIZE = 8;
        protected static final int CI_TENANT = 9;
        
        @Override
        protected void initColumnNames() {
            // The array length of 10 must match the number of CI_ constants, 0 through 9; a new
            // column needs a new constant, a new name here, and new cases in getCellValue and
            // compareWrappers.
            columnNames = new String[10];
            columnNames[CI_NAME] = CN_NAME;
            columnNames[CI_PLANNED] = CN_PLANNED;
            columnNames[CI_ACTUAL] = CN_ACTUAL;
            columnNames[CI_STATUS] = CN_STATUS;
            columnNames[CI_CAPACITY] = CN_CAPACITY;
            columnNames[CI_HIGHLY_AVAILABLE] = CN_HIGHLY_AVAILABLE;
            columnNames[CI_DEPLOYMENT_ISOLATION] = CN_DEPLOYMENT_ISOLATION;
            columnNames[CI_INITIAL_JAVA_HEAP_SIZE] = CN_INITIAL_JAVA_HEAP_SIZE;
            columnNames[CI_MAX_JAVA_HEAP_SIZE] = CN_MAX_JAVA_HEAP_SIZE;
            columnNames[CI_TENANT] = CN_TENANT;
        }

        @Override
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            PUDetailsWrapper puDetailsWrapper = (PUDetailsWrapper) basicWrapper;
            switch (column) {
            case CI_NAME:
                return puDetailsWrapper.getName();
            case CI_PLANNED:
                // Counts are returned as strings, so the table shows them as text, while sorting
                // in compareWrappers uses the int values.
                return String.valueOf(puDetailsWrapper.getPlannedNum());
            case CI_ACTUAL:
                return String.valueOf(puDetailsWrapper.getActualNum());
            case CI_STATUS:
                return puDetailsWrapper.getStatus();   
            case CI_CAPACITY:
                return puDetailsWrapper.getCapacity();    
            case CI_HIGHLY_AVAILABLE:
                // Returned as an autoboxed Boolean rather than as text.
                return puDetailsWrapper.isHighlyAvaiable();    
            case CI_DEPLOYMENT_ISOLATION:
                return puDetailsWrapper.getDeploymentIsolation();
            case CI_INITIAL_JAVA_HEAP_SIZE:
                return puDetailsWrapper.getInitialJavaHeap();
            case CI_MAX_JAVA_HEAP_SIZE:
                return puDetailsWrapper.getMaxJavaHeap();
            case CI_TENANT:
                return puDetailsWrapper.getTenant();
            default:
                // Any index outside 0 to 9 shows as an empty cell.
                return "";
            }
        }

        @Override
        protected int compareWrappers(BasicWrapper w1, BasicWrapper w2,
                                        int column, boolean ascending) {
            PUDetailsWrapper puDetailsWrapper1 = (PUDetailsWrapper) w1;
            PUDetailsWrapper puDetailsWrapper2 = (PUDetailsWrapper) w2;
            switch (column) {
                case CI_NAME: {
                    String name1 = puDetailsWrapper1.getName();
                    String name2 = puDetailsWrapper2.getName();
                    if (ascending)
                        return name1.compareToIgnoreCase(name2);
                    else
                        return name2.compareToIgnoreCase(name1);
                }
                case CI_PLANNED: {
                    int numOfPlannedInstances1 = puDetailsWrapper1.getPlannedNum();
                    int numOfPlannedInstances2 = puDetailsWrapper2.getPlannedNum();
                    if (ascending)
                        return (numOfPlannedInstances1 < numOfPlannedInstances2 ? -1
                                : (numOfPlannedInstances1 == numOfPlannedInstances2 ? 0 : 1));
                    else
                        return (numOfPlannedInstances2 < numOfPlannedInstances1 ? -1
                                : (numOfPlannedInstances2 == numOfPlannedInstances1 ? 0 : 1));
                }
                case CI_ACTUAL: {
                    int actualNum1 = puDetailsWrapper1.getActualNum();
                    int actualNum2 = puDetailsWrapper2.getActualNum();
                    if (ascending)
                        return (actualNum1 < actualNum2 ? -1 : (actualNum1 == actualNum2 ? 0 : 1));
                    else
                        return (actualNum2 < actualNum1 ? -1 : (actualNum2 == actualNum1 ? 0 : 1));
                }
                case CI_STATUS: {
                    String status1 = puDetailsWrapper1.getStatus();
                    String status2 = puDetailsWrapper2.getStatus();
                    if (ascending)
                        return status1.compareToIgnoreCase(status2);
                    else
                        return status2.compareToIgnoreCase(status1);
                }
                // Capacity is compared as plain text, so "n/a" falls among the values by alphabet,
                // and "1g-2g" sorts before "512m-1g" because '1' comes before '5'.
                case CI_CAPACITY: {
                    String capacity1 = puDetailsWrapper1.getCapacity();
                    String capacity2 = puDetailsWrapper2.getCapacity();
                    if (ascending)
                        return capacity1.compareToIgnoreCase(capacity2);
                    else
                        return capacity2.compareToIgnoreCase(capacity1);
                }
                case CI_HIGHLY_AVAILABLE: {
                    Boolean isHighlyAvaialbe1 = puDetailsWrapper1.isHighlyAvaiable();
                    Boolean isHighlyAvaialbe2 = puDetailsWrapper2.isHighlyAvaiable();
                    // Boolean.compareTo puts false before true in ascending order.
                    if (ascending)
                        return isHighlyAvaialbe1.compareTo(isHighlyAvaialbe2);
                    else
                        return isHighlyAvaialbe2.compareTo(isHighlyAvaialbe1);
                }
                case CI_DEPLOYMENT_ISOLATION: {
                    String deploymentIsolation1 = puDetailsWrapper1.getDeploymentIsolation();
                    String deploymentIsolation2 = puDetailsWrapper2.getDeploymentIsolation();
                    if (ascending)
                        return deploymentIsolation1.compareToIgnoreCase(deploymentIsolation2);
                    else
                        return deploymentIsolation2.compareToIgnoreCase(deploymentIsolation1);
                }
                case CI_INITIAL_JAVA_HEAP_SIZE: {
                    String initialJavaDump1 = puDetailsWrapper1.getInitialJavaHeap();
                    String initialJavaDump2 = puDetailsWrapper2.getInitialJavaHeap();
                    // Heap sizes are compared as case-insensitive text, not as amounts, so for
                    // example "1g" sorts before "512m" in ascending order.
                    if (ascending)
                        return initialJavaDump1.compareToIgnoreCase(initialJavaDump2);
                    else
                        return initialJavaDump2.compareToIgnoreCase(initialJavaDump1);
                }
                case CI_MAX_JAVA_HEAP_SIZE: {
                    String maxJavaDump1 = puDetailsWrapper1.getMaxJavaHeap();
                    String maxJavaDump2 = puDetailsWrapper2.getMaxJavaHeap();
                    if (ascending)
                        return maxJavaDump1.compareToIgnoreCase(maxJavaDump2);
                    else
                        return maxJavaDump2.compareToIgnoreCase(maxJavaDump1);
                }
                case CI_TENANT: {
                    String tenant1 = puDetailsWrapper1.getTenant();
                    String tenant2 = puDetailsWrapper2.getTenant();
                    if (ascending)
                        return tenant1.compareToIgnoreCase(tenant2);
                    else
                        return tenant2.compareToIgnoreCase(tenant1);
                }
            }
            // A column with no case is treated as equal for every pair of rows, so sorting on it
            // leaves the rows in their current order.
            return 0;
            
        }
        
    }    



}

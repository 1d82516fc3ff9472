/*
 * Builds a sortable table summarizing the hosts found through the hosts tree: host name, processor
 * architecture, OS version, processor count, and current CPU and memory utilization. On each
 * updateRuntimeDetails it walks the tree's service objects, fetches OS details from the Repository
 * and live statistics from the service proxy, and turns each host into a wrapper. Each wrapper
 * carries display text plus a numeric value for sorting. Hosts without OS details are left out,
 * and hosts without statistics show n/a. A refresh thread started in the constructor is handed
 * this view as its RefreshableView.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;

import java.awt.BorderLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

public class HostsUtilizationView extends JPanel implements RefreshThread.RefreshableView {
    
    private BasicTable _hostsUtilizationTable;
    private HostsUtilizationTableModel _hostsUtilizationTableModel;
    private boolean _isRefresh;
    private HostsTree _hostsTree;
    /**
     * Shared formatter for the CPU column. The static block caps it at one fraction digit, so a
     * fraction of 0.4567 scaled to 45.67 is shown as 45.7.
     */
    private static final DecimalFormat nf = new DecimalFormat();
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    
    static {
        nf.setMaximumFractionDigits(1);
    }
   
    public HostsUtilizationView(HostsTree hostsTree) {
        setLayout(new BorderLayout());
        
        _hostsTree = hostsTree;
        _hostsUtilizationTableModel = new HostsUtilizationTableModel();
        _hostsUtilizationTable = new BasicTable(_hostsUtilizationTableModel);
        setTableProperties(_hostsUtilizationTable);
        JScrollPane puServicesPane = new JScrollPane(_hostsUtilizationTable);
        puServicesPane.setBorder(BorderFactory.createTitledBorder("Hosts Utilization Summary"));
        add(puServicesPane, BorderLayout.CENTER);
        
        new RefreshThread("Hosts-Utilization-View-Refresh", this).start();
    }
    
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        
        TableColumnModel tcm = table.getColumnModel();
        // Base width in pixels. The CPU and memory columns get 90 and the processor-count column
        // gets 90 + 45 = 135. Setting the max equal to the preferred width stops these columns
        // from growing.
        int statesWHidth = 90;
        // Columns are looked up by the model's index constants, so these lookups rely on
        // initColumnNames keeping the same order.
        TableColumn numOfProcessorCol = tcm.getColumn(HostsUtilizationTableModel.CI_NUM_OF_PROCESSORS_ID);
        TableColumn cpuUtilizationCol = tcm.getColumn(HostsUtilizationTableModel.CI_CPU_UTILIZATION_ID);
        TableColumn memoryUtilizationCol = tcm.getColumn(HostsUtilizationTableModel.CI_MEMORY_UTILIZATION_ID);

        numOfProcessorCol.setPreferredWidth(statesWHidth + 45);
        numOfProcessorCol.setMaxWidth(statesWHidth + 45);
        cpuUtilizationCol.setPreferredWidth(statesWHidth);
        cpuUtilizationCol.setMaxWidth(statesWHidth);
        memoryUtilizationCol.setPreferredWidth(statesWHidth);
        memoryUtilizationCol.setMaxWidth(statesWHidth);
        
        // With auto-creation off, a later model structure change does not rebuild the columns and
        // so does not drop the widths set above.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }
    
    public void setInvokeRefresh(boolean invokeRefresh) {
        _isRefresh = invokeRefresh;
    }
    
    public void updateRuntimeDetails() {
        try {
            List<HostsTree.ServiceTreeObject> servicesObjectsList = _hostsTree.getHostsServicesObjects();
            List<BasicWrapper> hostUtilizationWrappersList = new ArrayList<BasicWrapper>(servicesObjectsList.size());

            OSDetails osDetails;
            OSStatistics osStatistics;
            
            for (HostsTree.ServiceTreeObject serviceObject : servicesObjectsList) {
                ServiceItem serviceItem = serviceObject.getServiceItem();
                // A null result means no row is added for this host at all.
                osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
                
                if (osDetails != null) {
                    // Statistics are read from the service proxy on every refresh. A null result
                    // leaves cpuPerc and memoryPerc at -1 and the memory text at n/a.
                    osStatistics = getOSStatistics(serviceItem);
                    long totalPhysicalMemorySize = osDetails.getTotalPhysicalMemorySize();
                    long freePhysicalMemorySize;
                    // -1 marks a missing reading. It renders as n/a for CPU, and in an ascending
                    // sort it ranks ahead of any non-negative reading.
                    double cpuPerc = -1d;
                    double memoryPerc = -1; 
                    String memoryUtilStr = "n/a";

                    if (osStatistics != null) {
                        freePhysicalMemorySize = osStatistics.getFreePhysicalMemorySize();
                        cpuPerc = osStatistics.getCpuPerc(); 
                        // HostView supplies both the text shown and the numeric value used for
                        // sorting, each derived from total and free physical memory.
                        memoryUtilStr = HostView.getMemoryPercUsage(totalPhysicalMemorySize, freePhysicalMemorySize);
                        memoryPerc = HostView.getMemoryUsage(totalPhysicalMemorySize, freePhysicalMemorySize);
                    }
                    
                    // cpuPerc is a fraction: 0.253 is scaled to 25.3 and shown as "25.3%". The
                    // memory text gets " %" appended whatever it holds.
                    hostUtilizationWrappersList.add(new HostUtilizationWrapper(
                            osDetails.getHostName(),
                            osDetails.getArch(),
                            osDetails.getVersion(), 
                            osDetails.getAvailableProcessors(), 
                            cpuPerc < 0 ? "n/a" : String.valueOf(nf.format(cpuPerc * 100)) + "%", 
                            cpuPerc, 
                            memoryUtilStr + " %",
                            memoryPerc));
                }    
            }
            
            // The whole list is handed to the model at once. An exception earlier in the loop
            // skips this call, so the table keeps its previous rows.
            _hostsUtilizationTableModel.setWrappersList(hostUtilizationWrappersList, true);
        }
        catch(Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }
    
    public boolean shouldRefresh() {
        return _isRefresh;    
    }
    
    public Logger getLogger() {
        return LOGGER;    
    }
    
    private OSStatistics getOSStatistics(ServiceItem serviceItem) {
        OSStatistics osStatistics = null;
        Object proxy;
        
        // Both branches store the service object itself. The later cast to OSInfoProvider is what
        // requires the service to supply statistics.
        Object service = serviceItem.service;
        if (service instanceof ServiceRegistrar) 
            proxy = (ServiceRegistrar)service;
        else
            proxy = service;
        
        // Any failure, including a service that is not an OSInfoProvider or a remote error, is
        // logged at SEVERE and null is returned; the caller then shows n/a.
        try {
            osStatistics = ((OSInfoProvider)proxy).getOSStatistics();
        }
        catch(Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
        
        return osStatistics;
    }

    private void clear() {}   
    
    /******* Hosts utilization table classes *******/
 
    private class HostsUtilizationTableModel extends BasicSortableTableModel {
        /**
         * Header texts. Their order in initColumnNames must match the CI_ index constants below.
         */
        private final String CN_HOST = "Host";
        private final String CN_PROCESSOR_ARC = "Processor Architecture";
        private final String CN_OS = "Operating System";
        private final String CN_NUM_OF_PROCESSORS = "Number of Processors";
        private final String CN_CPU_UTILIZATION = "CPU Util.";
        private final String CN_MEMORY_UTILIZATION = "Memory Util.";
        
        public final static int CI_HOST_ID = 0;
        public final static int CI_PROCESSOR_ARC_ID = 1;
        public final static int CI_OS_ID = 2;
        public final static int CI_NUM_OF_PROCESSORS_ID = 3;
        public final static int CI_CPU_UTILIZATION_ID = 4;
        public final static int CI_MEMORY_UTILIZATION_ID = 5;
        
        protected void initColumnNames() {
            columnNames = new String[6];
            columnNames[0] = CN_HOST;
            columnNames[1] = CN_PROCESSOR_ARC;
            columnNames[2] = CN_OS;
            columnNames[3] = CN_NUM_OF_PROCESSORS;
            columnNames[4] = CN_CPU_UTILIZATION;
            columnNames[5] = CN_MEMORY_UTILIZATION;
        }
        
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            HostUtilizationWrapper hostUtilizationWrapper = (HostUtilizationWrapper)basicWrapper;
            
            switch (column) {
                case CI_HOST_ID:
                    return hostUtilizationWrapper.getHostName();
                case CI_PROCESSOR_ARC_ID:
                    return hostUtilizationWrapper.getProcessorArc();
                case CI_OS_ID:
                    return hostUtilizationWrapper.getOS();
                case CI_NUM_OF_PROCESSORS_ID:
                    // The processor count becomes text here, but compareWrappers sorts on the int,
                    // so 16 ranks above 8.
                    return String.valueOf(hostUtilizationWrapper.getNumberOfProcessors());
                case CI_CPU_UTILIZATION_ID:
                    // CPU and memory cells show the preformatted strings, while sorting uses the
                    // doubles stored beside them.
                    return hostUtilizationWrapper.getCpuUtil();
                case CI_MEMORY_UTILIZATION_ID:
                    return hostUtilizationWrapper.getMemoryUtil();
            }
            return "";
        }

        protected int compareWrappers(BasicWrapper w1, BasicWrapper w2, int colIndex, boolean ascending) {
            HostUtilizationWrapper hostUtilWrapper1 = (HostUtilizationWrapper)w1;
            HostUtilizationWrapper hostUtilWrapper2 = (HostUtilizationWrapper)w2;
            
            switch (colIndex) {
            case CI_HOST_ID:
                String hostName1 = hostUtilWrapper1.getHostName();
                String hostName2 = hostUtilWrapper2.getHostName();
                // Text columns compare ignoring case, with the operands swapped for descending
                // order.
                return ascending ? hostName1.compareToIgnoreCase(hostName2) : hostName2.compareToIgnoreCase(hostName1);
            case CI_PROCESSOR_ARC_ID:
                String processorArc1 = hostUtilWrapper1.getProcessorArc();
                String processorArc2 = hostUtilWrapper2.getProcessorArc();
                return ascending ? processorArc1.compareToIgnoreCase(processorArc2) : processorArc2.compareToIgnoreCase(processorArc1);
            case CI_OS_ID:
                String os1 = hostUtilWrapper1.getOS();
                String os2 = hostUtilWrapper2.getOS();
                return ascending ? os1.compareToIgnoreCase(os2) : os2.compareToIgnoreCase(os1);
            case CI_NUM_OF_PROCESSORS_ID:
                 int numOfProcessors1 = hostUtilWrapper1.getNumberOfProcessors();
                 int numOfProcessors2 = hostUtilWrapper2.getNumberOfProcessors();
                 // Three-way numeric compare. Ascending, 4 vs 8 gives -1. Descending tests 8 < 4,
                 // then 8 == 4, and gives 1.
                 return ascending ? numOfProcessors1 < numOfProcessors2 ? -1 : numOfProcessors1 == numOfProcessors2 ? 0 : 1 :
                                     numOfProcessors2 < numOfProcessors1 ? -1 : numOfProcessors2 == numOfProcessors1 ? 0 : 1;
            case CI_CPU_UTILIZATION_ID:
                 double cpuUtilization1 = hostUtilWrapper1.getCpuUtilVal();
                 double cpuUtilization2 = hostUtilWrapper2.getCpuUtilVal();
                 // Compares the stored double, not the text. A host at -1 (n/a) sorts before one
                 // at 0.05 when ascending, and equal doubles give 0.
                 return ascending ? cpuUtilization1 < cpuUtilization2 ? -1 : cpuUtilization1 == cpuUtilization2 ? 0 : 1 :
                                    cpuUtilization2 < cpuUtilization1 ? -1 : cpuUtilization2 == cpuUtilization1 ? 0 : 1;
            case CI_MEMORY_UTILIZATION_ID:
                 double memoryUtilizationVal1 = hostUtilWrapper1.getMemoryUtilVal();
                 double memoryUtilizationVal2 = hostUtilWrapper2.getMemoryUtilVal();
                 return ascending ? memoryUtilizationVal1 < memoryUtilizationVal2 ? -1 : memoryUtilizationVal1 == memoryUtilizationVal2 ? 0 : 1 :
                                    memoryUtilizationVal2 < memoryUtilizationVal1 ? -1 : memoryUtilizationVal2 == memoryUtilizationVal1 ? 0 : 1;
            }
            // An unknown column index reports equality, which leaves the order unchanged.
            return 0;
        }
    }
    
    /**
     * Row for one host that holds each utilization twice: preformatted text for display, and the
     * raw double for sorting and change detection.
     */
    private class HostUtilizationWrapper extends BasicWrapper {
        private String _hostName;
        private String _processsArc;
        private String _os;
        private int _numberOfProcessors;
        private String _cpuUtil;
        private String _memoryUtil;
        private double _cpuUtilVal;
        private double _memoryUtilVal;
        
        public HostUtilizationWrapper(String hostName, 
                                      String processsArc,
                                      String os, 
                                      int numberOfProcessors,
                                      String cpuUtil,
                                      double cpuUtilVal,
                                      String memoryUtil,
                                      double memoryUtilVal) {
            _hostName = hostName;
            _processsArc = processsArc;
            _os = os;
            _numberOfProcessors = numberOfProcessors;
            _cpuUtil = cpuUtil;
            _memoryUtil = memoryUtil;
            _memoryUtilVal = memoryUtilVal;
            _cpuUtilVal = cpuUtilVal;
        }
        
        public double getCpuUtilVal() {
            return _cpuUtilVal;
        }
        
        public double getMemoryUtilVal() {
            return _memoryUtilVal;
        }
        
        public String getHostName() {
            return _hostName;
        }
        
        public String getProcessorArc() {
            return _processsArc;    
        }
        
        public String getOS() {
            return _os;
        }
        
        public int getNumberOfProcessors() {
            return _numberOfProcessors;
        }
        
        public String getCpuUtil() {
            return _cpuUtil;    
        }
        
        public String getMemoryUtil() {
            return _memoryUtil;    
        }
        
        /**
         * True only for the same host with unchanged CPU and memory values. A host whose
         * utilization moved counts as different even though equals still matches it.
         */
        public boolean compareRuntimeDetails(BasicWrapper other) {
            if (other instanceof HostUtilizationWrapper) {
                HostUtilizationWrapper otherHostUtilizationWrapper = (HostUtilizationWrapper)other;
                return this.equals(other) && 
                       _cpuUtilVal == otherHostUtilizationWrapper.getCpuUtilVal() && 
                       _memoryUtilVal == otherHostUtilizationWrapper.getMemoryUtilVal();
            }
            return false;
        }
        
        public boolean equals(Object o) {
            // Identity is the host name alone, so two rows for the same host are equal whatever
            // their utilization.
            if (o instanceof HostUtilizationWrapper)
                return _hostName.equals(((HostUtilizationWrapper)o).getHostName());
            return false;    
        }
        
        public int hashCode() {
            // Hashes only the name, which keeps it consistent with equals.
            return _hostName.hashCode();
        }
    }
}

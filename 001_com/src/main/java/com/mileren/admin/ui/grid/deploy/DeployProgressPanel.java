/*
 * Shows live provisioning progress for one operational string in a Swing tree table and a total
 * progress bar, and receives provisioning callbacks that update both. The constructor builds a
 * flat tree from the opstring: one node per service element, including those of nested opstrings,
 * each pre-filled with one "in process" placeholder per planned instance. The sum of the planned
 * counts becomes the bar's maximum. getServiceProvisionListener exports the panel on first use and
 * returns the remote proxy, and succeeded and failed then swap placeholders for instance or
 * failure nodes on the Swing event thread. ungetServiceProvisionListener unexports the panel
 * again.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.jtreetable.DynamicTreeTableModel;
import com.mileren.admin.ui.jtreetable.JTreeTable;
import com.mileren.admin.ui.jtreetable.TreeTableModel;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.start.SystemConfig;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceItem;
import net.jini.export.Exporter;

import org.jini.rio.config.ExporterConfig;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;

public class DeployProgressPanel extends JPanel
    implements ServiceProvisionListener  {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Index of the "Failed" column, where columns are 0 Service Name, 1 Planned, 2 Succeeded and 3
     * Failed; ProgressTreeTable paints its positive values red.
     */
    public static final int FAILURE_COLUMN = 3;
    
    private JProgressBar totalProgress;

    /**
     * Sum of planned instances over all elements and nested opstrings, set once by sumUpServices;
     * it is both the bar maximum and the target isDone compares against.
     */
    private int totalPlanned;

    /**
     * Count of succeeded callbacks, including those for elements planned at zero; it is only
     * changed on the event thread.
     */
    private int totalDeployed;
    
    private String opstringName;
    
    /**
     * Set by export and used by ungetServiceProvisionListener to unexport; it is null until export
     * runs.
     */
    private Exporter exporter;

    /**
     * Exported proxy for this panel; it is null before export and after unexport, which makes the
     * getter export again.
     */
    private ServiceProvisionListener serviceProvisionListener;
    
    /**
     * Hidden root whose children are all ServiceElementNode instances, which the casts in
     * succeeded and failed rely on.
     */
    private DefaultMutableTreeNode root;

    private JTreeTable table;

    private DeployTreeTableModel treeTableModel;;
    

      /**
       * Sizes a column to the wider of its header and every rendered row cell, plus the margin on
       * each side; isFixed pins the min and max to that width so the column cannot be resized.
       * Example: header 40 px, widest cell 25 px and margin 6 give 52.
       */
      public static void packColumn(JTable table, int vColIndex, int margin, boolean isFixed) {
          DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
          TableColumn col = colModel.getColumn(vColIndex);
          int width = 0;

          // Get width of column header
          TableCellRenderer renderer = col.getHeaderRenderer();
          // A column without its own header renderer falls back to the table header's default, so
          // the header is always measured.
          if (renderer == null) {
              renderer = table.getTableHeader().getDefaultRenderer();
          }
          Component comp = renderer.getTableCellRendererComponent(
                          table, col.getHeaderValue(), false, false, 0, 0);
          width = comp.getPreferredSize().width;

          // Get maximum width of column data
          for (int r=0; r<table.getRowCount(); r++) {
              renderer = table.getCellRenderer(r, vColIndex);
              comp = renderer.getTableCellRendererComponent(
                              table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
              width = Math.max(width, comp.getPreferredSize().width);
          }

          // Add margin
          width += 2*margin;

          // Set the width
          col.setPreferredWidth(width);
          if(isFixed) {
              col.setMinWidth(width);
              col.setMaxWidth(width);
          }
      }
    

    /**
     * initTreeTable must run before the bar is built, because it sets totalPlanned, which becomes
     * the bar maximum.
     */
    public DeployProgressPanel(OperationalString opstring,
                               ServiceItem gsmServiceItem,
                               String hostName) {
        opstringName = opstring.getName();

        initTreeTable(opstring);
        
        totalProgress = new JProgressBar(0, totalPlanned);
        totalProgress.setStringPainted(true);
        totalProgress.setString("0 of " + totalPlanned);

        // The pid and zones only feed the label text; missing JVM details leave pid 0, and a
        // failing zone lookup is logged and leaves zones null.
        JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(gsmServiceItem, true);
	    long pid = 0;
        if (jvmDetails != null)
            pid = jvmDetails.getPid();
        String zones[] = null;
        try {
            zones = ((GridZoneProvider)gsmServiceItem.service).getZones();
        } catch (Exception exc) {
            if(LOGGER.isLoggable(Level.SEVERE)  )
                LOGGER.log(Level.SEVERE, exc.toString(), exc);
        }
        String gsmDescr = JSpaceUtilities.createServiceName("gsm", -1, pid, zones);

        setLayout(new BorderLayout(8, 8));
        
        JScrollPane scroller = new JScrollPane(table);
        scroller.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        add(new JLabel("<HTML>Deployment status for <B><FONT color=BLUE>" + 
            opstring.getName() + 
            "</FONT></B> using " + gsmDescr + 
            " on host <FONT color=green>" + 
            hostName + "</FONT></HTML>"), BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);
        add(totalProgress, BorderLayout.SOUTH);
    }
    
    /**
     * Exports lazily on the first call, and later calls return the same proxy until
     * ungetServiceProvisionListener clears it. Export failures propagate and leave the proxy null.
     */
    public ServiceProvisionListener getServiceProvisionListener() 
        throws ExportException, ConfigurationException {
        if(serviceProvisionListener == null)
            export();
	    return serviceProvisionListener;
    }
    
    /**
     * @see ServiceProvisionListener#succeeded
     */
    public void succeeded(final ServiceBeanInstance jsbInstance) 
        throws RemoteException {
	    // Tree and counter changes are posted to the event dispatch thread, because this callback
	    // may arrive on a remote call thread.
	    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String name = jsbInstance.getServiceBeanConfig().getName();
                // Matches by name against the top-level nodes only; the first node with that name
                // wins, and an unknown name is only logged at FINE.
                for(int i=0; i< root.getChildCount(); i++) {
                    ServiceElementNode node = (ServiceElementNode)root.getChildAt(i);
                    if(node.getName().equals(name)) {
                        // The instance takes the slot of the first placeholder, or else of a
                        // resubmitted failure, so its row position is kept. When no slot is left,
                        // for example on more successes than planned, the node is appended
                        // instead.
                        int index = removeNextAvailable(node);

                        if(index !=-1)
                            node.insert(new InstanceNode(jsbInstance), index);
                        else
                            node.add(new InstanceNode(jsbInstance));

                        node.setSucceeded(node.getSucceeded() + 1);
                        totalDeployed++;
                        // For an element planned at zero, totalDeployed still grows but the bar is
                        // not refreshed here.
                        if(node.getPlanned() > 0) // Dynamically deployed, so dont chg totals
                            updateProgress();
                        treeTableModel.nodeStructureChanged(node);
                        return;
                    }
                }
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.log(Level.FINE, "Not Found:" + name);
            }
        });
    }
    
     /**
      * Shows "N of M Deployed", or "Successful Deployment" once totalDeployed exactly equals
      * totalPlanned. Example: with 3 planned, the second success shows "2 of 3 Deployed" and the
      * third shows "Successful Deployment".
      */
     void updateProgress() {
        totalProgress.setValue(totalDeployed);
        totalProgress.setString(totalDeployed + 
                                " of " + totalPlanned + 
                                " Deployed");
        if(isDone())
            totalProgress.setString("Successful Deployment");

     }
     
    /**
     * Frees one slot under the node and returns the removed child's index, or -1 when there is
     * none. Placeholders are used first. Only when none remain is the first resubmitted failure
     * removed, and then the failed count drops by one because that failure is being replaced. Each
     * removal notifies the model.
     */
    int removeNextAvailable(ServiceElementNode node) {
        int index = -1;
        for(int j=0; j< node.getChildCount(); j++) {
            Object o = node.getChildAt(j);
            if(o instanceof InProcessNode) {
                index = j;
                node.remove(index);
                treeTableModel.nodeStructureChanged(node);
                break;
            }
        }
        // If no place hold available let see if a failed was 
        // attempted to be resubmitted, if so return its index
        if(index==-1) {
            for(int j=0; j< node.getChildCount(); j++) {
                Object o = node.getChildAt(j);
                if(o instanceof FailureNode && ((FailureNode)o).resubmitted()) {
                    index = j;
                    node.remove(index);
                    node.setFailed(node.getFailed()-1);
                    treeTableModel.nodeStructureChanged(node);
                    break;
                }
            }
        }
        
        return index;
    }
    
    /**
     * @see ServiceProvisionListener#failed
     */
    public void failed(final ServiceElement sElem, final boolean resubmitted) 
        throws RemoteException {
        // Same event-thread hand-off as in succeeded.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String name = sElem.getName();
                for(int i=0; i< root.getChildCount(); i++) {
                    ServiceElementNode node = (ServiceElementNode)root.getChildAt(i);
                    if(node.getName().equals(name)) {
                        // The count is raised before removeNextAvailable, so replacing a
                        // resubmitted failure with a new one leaves the net count unchanged.
                        // Example: failed 1 with one resubmitted node goes to 2 and then back to
                        // 1.
                        node.setFailed(node.getFailed()+1);
                        // Refreshes the element's own row so its Failed cell repaints.
                        treeTableModel.nodesChanged(root, new int[] {i});
                        int index = removeNextAvailable(node);
                        if(index != -1)
                            node.insert(new FailureNode(resubmitted), index);
                        else
                            node.add(new FailureNode(resubmitted));
                        treeTableModel.nodeStructureChanged(node);
                        // Refreshes the bar text only; failures never change totalDeployed.
                        updateProgress();
                        return;
                    }
                }
            }
        });
    }
    
    /**
     * Builds the exporter from the shared system configuration and exports this panel; the
     * returned proxy is what remote provisioning code calls back on.
     */
    public void export() throws ConfigurationException, ExportException {
        Configuration config = SystemConfig.getInstance().getConfiguration();
        // The exporter is read from the configuration entry "provisionListenerExporter" in
        // component "com.mileren.admin".
        exporter = ExporterConfig.getExporter(config, 
  					      				 	  "com.mileren.admin", 
  					      				 	  "provisionListenerExporter");
        serviceProvisionListener = 
            (ServiceProvisionListener)exporter.export(this);
    }
    
    /**
     * Order matters here. root must exist before sumUpServices attaches children to it, and the
     * model must exist before ProgressTreeTable, whose constructor reads treeTableModel. The
     * TreeCellRenderer set here extends DefaultTreeCellRenderer, which makes the casts that remove
     * the icons valid.
     */
    private void initTreeTable(OperationalString opstring) {
        root = new DefaultMutableTreeNode(opstring.getName());
        totalPlanned = sumUpServices(opstring);
        treeTableModel = new DeployTreeTableModel(root);
        table  = new ProgressTreeTable();
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.getTree().setCellRenderer(new TreeCellRenderer());
        ((DefaultTreeCellRenderer)table.getTree().getCellRenderer()).setLeafIcon(null);
        ((DefaultTreeCellRenderer)table.getTree().getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer)table.getTree().getCellRenderer()).setClosedIcon(null);
        
        // Expand all rows
        for(int row = 0; row< table.getTree().getRowCount(); row++)
            table.getTree().expandRow(row);
        
        // Columns 1 to 3 get fixed widths fitted to their headers and current values, with 6 px on
        // each side.
        packColumn(table, 1, 6, true);
        packColumn(table, 2, 6, true);
        packColumn(table, 3, 6, true);
        
    }
    
    /**
     * True when the success count equals the planned total; with nothing planned, it is true from
     * the start.
     */
    public boolean isDone() {
        return totalDeployed == totalPlanned;
    }
    

    /**
     * Embeds this panel as the only option of a modal option dialog, with the opstring name as its
     * message; a message type of -1 means no icon.
     */
    public void showDialog() {
        JOptionPane.showOptionDialog(null, opstringName, 
                "Deployment Progress", JOptionPane.YES_NO_CANCEL_OPTION, 
                -1, null, new Object[] {this}, null);
    }
    
    /**
     * Recursively sums planned counts while adding, directly under root, one ServiceElementNode
     * per element with that many InProcessNode placeholders, so nested elements appear flat.
     * Example: elements planned 2 and 1 plus a nested element planned 3 return 6, and root gets
     * three children.
     */
    int sumUpServices(OperationalString deployment) {
        int summation = 0;
        ServiceElement[] elems = deployment.getServices();

        for(int i=0; i<elems.length; i++) {
            ServiceElement element = elems[i];
            summation = summation + element.getPlanned();
            ServiceElementNode serviceElementNode = new ServiceElementNode(element);
            root.add(serviceElementNode);
            for(int j=0; j< element.getPlanned(); j++) {
                serviceElementNode.add(new InProcessNode());
            }
        }
        OperationalString[] nested = deployment.getNestedOperationalStrings();
        for(int i=0; i< nested.length; i++)
            summation = summation + sumUpServices(nested[i]);
        return summation;
    }

    /**
     * Forced unexport ends the export even with calls in progress. Clearing the proxy makes the
     * next getServiceProvisionListener call export again.
     */
    public void ungetServiceProvisionListener() {
        if(exporter != null)  {
            exporter.unexport(true);
            serviceProvisionListener = null;
        }
    }
    
    /**
     * The three arrays are parallel by column index, so FAILURE_COLUMN 3 lines up with getFailed;
     * the TreeTableModel class marks column 0 as the tree column.
     */
    private static class DeployTreeTableModel extends DynamicTreeTableModel {
        static final String[] columnNames = 
	      {"Service Name", "Planned", "Succeeded", "Failed"};

        private static final String [] methodNames = {
            "getName", "getPlanned", "getSucceeded",  "getFailed"};

        private static final Class[] classes = {
	      TreeTableModel.class, String.class, Integer.class, Integer.class};
    
        public DeployTreeTableModel(TreeNode opStringNode) {
            super(opStringNode, columnNames, methodNames, null, classes);
        }
    
        public boolean isCellEditable(Object node, int column) {
            return false;
        }
    }

    /**
     * Recolours only unselected rows: instances green, resubmitted failures orange and other
     * failures red. Selected rows keep the default selection colours.
     */
    public static class TreeCellRenderer extends DefaultTreeCellRenderer {
        public TreeCellRenderer() {}
    
        public Component getTreeCellRendererComponent(JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf, int row,
                                                    boolean hasFocus) {

            Component component =
            super.getTreeCellRendererComponent(tree, value, sel,
                                   expanded, leaf, row,
                                   hasFocus);

            if(!sel) {
                if(value instanceof InstanceNode)
                    component.setForeground(new Color(0,145,0));
                    
                if(value instanceof FailureNode) {
                    if( ((FailureNode)value).resubmitted() )
                        component.setForeground(new Color(202,101,0));
                    else
                        component.setForeground(Color.red);
                }
            }

            return component;
        }
    }


    
    /**
     * Holds a ServiceElement as its user object, from which the name and planned count are read,
     * while succeeded and failed are counters kept by the panel's callbacks. isLeaf is false so
     * that elements with no children still show as branches.
     */
    public static class ServiceElementNode extends DefaultMutableTreeNode {
        
        int succeeded;
        int failed;
        int progress;
        
        public ServiceElementNode(ServiceElement serviceElement) {
            super(serviceElement);
        }
        
        boolean isExternal() {
            return (getServiceElement().getProvisionType()== 0);
        }
        
        public int getSucceeded() {
            return succeeded;
        }
        
        public int getFailed() {
            return failed;
        }

        public void setSucceeded(int succeeded) {
            this.succeeded = succeeded;
        }
        public void setFailed(int failed) {
            this.failed = failed;
        }
        public void setProgress(int progress) {
            this.progress = progress;
        }
        public int getProgress() {
            return progress;
        }
        
        public String getName() {
            return getServiceElement().getName();
        }
        
        public int getPlanned() {
            return getServiceElement().getPlanned();
        }
        
        private ServiceElement getServiceElement() {
            return (ServiceElement) getUserObject();
        }

        public String toString() {
            return getName();
        }
        
        public boolean isLeaf() {
            return false;
        }
    }
    
    /**
     * Placeholder for a planned instance not yet reported; removeNextAvailable takes these first.
     */
    public static class InProcessNode extends DefaultMutableTreeNode {
        public boolean isLeaf() {
            return true;
        }
        
        public String toString() {
            return "In process ...";
        }
    }
    
    /**
     * Failure entry; only resubmitted ones can later be replaced by removeNextAvailable, while
     * uninstantiable ones stay.
     */
    public static class FailureNode extends DefaultMutableTreeNode {
        boolean resubmitted;
        
        public FailureNode(boolean resubmitted) {
            this.resubmitted = resubmitted;
        }
        
        public boolean resubmitted() {
            return resubmitted;
        }
        
        public boolean isLeaf() {
            return true;
        }
        
        public String toString() {
            String s = resubmitted?"Provision Failure: Resubmitted":
                                   "Provision Failure: Uninstantiable";
            return s;
        }
    }

    public static class InstanceNode extends DefaultMutableTreeNode {
      private String name;

      /**
       * The label is built once from the host address, falling back to "Unknown Host" when it is
       * null.
       */
      public InstanceNode(ServiceBeanInstance instance) {
        super(instance);
          String hostAddress = ((ServiceBeanInstance) getUserObject()).getHostAddress();
          if(hostAddress == null)
              hostAddress = "Unknown Host";
        name = "Provisioned to " +  hostAddress;
      }

      public String getName() {
        return name;
      }

      public String toString() {
        return getName();
      }

      public boolean isLeaf() {
          return true;
      }
    }

    /**
     * Inner class so that its constructor can read the panel's model. The shared renderer
     * component is reset to black on every non-failure column so that red does not carry over to
     * other cells.
     */
    private class ProgressTreeTable extends JTreeTable {
        public ProgressTreeTable() {
            super(DeployProgressPanel.this.treeTableModel);
        }
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		    Component component = super.prepareRenderer(renderer, row, column);
	      if(column == FAILURE_COLUMN) {
              Object value = getValueAt(row, column);
              if( value instanceof Number ) {
                  Number number = (Number)value;
                  if( number.intValue() > 0 )
                      component.setForeground(Color.red);
              }
          } else
              component.setForeground(Color.black);
		    return component;
	    }
    }
}

/*
 * Shows grid containers and the processing units they host as a tree table whose first column is
 * widened to fit the widest indented node label. addService and removeService add or drop one unit
 * through ServiceTreeTableModel and then re-measure that column. reloadServices reconciles the
 * tree with the model's current records: it adds units that are missing or childless and removes
 * units that are no longer reported. Selection and point queries take the last node of a tree path
 * and map it to a service record, container holder or user object. Drag-and-drop goes through a
 * transfer handler and a drop target that are wired to the host component's service relocator.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.BasicPUServiceNode;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.jtreetable.JTreeTable;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.jini.rio.core.provision.ServiceRecord;

public class ServiceTreeTable extends JTreeTable implements Autoscroll {
    private final ServiceTreeTableModel _dataModel;

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    private final ServiceTreeCellRenderer _treeCellRenderer;

    private final HostGSCsComponent _hostGSCsComponent;

    private final TableColumnModel cm;

    /**
     * Pixel width of every node label plus its indentation, rebuilt on each width update while the
     * list itself is held as a lock.
     */
    private final List<Integer> treeNodeLengthsList = new ArrayList<Integer>();

    /**
     * Captured once from the table font at construction; every label measurement in
     * fillTreeNodeLengths uses it.
     */
    private final FontMetrics _fontMetrics;

    public ServiceTreeTable(HostGSCsComponent hostGSCsComponent, final ServiceTreeTableModel dataModel) {
        super(dataModel);

        this._dataModel = dataModel;
        _hostGSCsComponent = hostGSCsComponent;
        _treeCellRenderer = new ServiceTreeCellRenderer(dataModel);

        // The icon-clearing casts below rely on this renderer being a DefaultTreeCellRenderer;
        // with no leaf, open or closed icons the rows show only text.
        tree.setCellRenderer(_treeCellRenderer);

        setAutoCreateColumnsFromModel(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, the 320-pixel preferred width of column 0 is kept and wider
        // content scrolls horizontally rather than being squeezed.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        cm = getColumnModel();
        cm.getColumn(0).setPreferredWidth(320);

        // Hiding the root while showing its handles makes the container nodes appear as expandable
        // top-level rows.
        getTree().setRootVisible(false);
        getTree().setShowsRootHandles(true);
        ((DefaultTreeCellRenderer) getTree().getCellRenderer()).setLeafIcon(null);
        ((DefaultTreeCellRenderer) getTree().getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer) getTree().getCellRenderer()).setClosedIcon(null);
        setTransferHandler(ServiceTransferHandler.getInstance(_hostGSCsComponent.getGSCPanel().getServiceRelocator(), _hostGSCsComponent.getParentFrame()));
        setDropTarget(new DropTarget(this, new PanelDropTarget(_hostGSCsComponent.getParentFrame(), this, _hostGSCsComponent.getGSCPanel().getServiceRelocator())));
        setDragEnabled(true);
        _fontMetrics = tree.getFontMetrics(getFont());
    }

    /**
     * Records the width so that later calls to updateTreeTableColumnWidth that pass
     * _curColumnWidth use it as the minimum.
     */
    public void resizeColumnWidth(int newWidth) {
        _curColumnWidth = newWidth;
        cm.getColumn(0).setPreferredWidth(newWidth);
    }

    /**
     * Pixel band used on every side of the autoscroll insets and as the top threshold in
     * autoscroll.
     */
    private final int margin = 31;

    /**
     * Stays 0 until resizeColumnWidth first runs.
     */
    private int _curColumnWidth;

    @Override
    public void autoscroll(Point p) {
        // getRowForLocation returns -1 off any row, and in that case nothing scrolls.
        int realrow = tree.getRowForLocation(p.x, p.y);
        if (realrow >= 0) {
            Rectangle outer = getBounds();
            // Within the top band it moves one row up, otherwise one row down, clamped to the
            // first and last rows; for example, pointer on row 5 near the top gives row 4, and
            // elsewhere it gives row 6.
            realrow =
                    (p.y + outer.y <= margin
                            ? (realrow < 1 ? 0 : realrow - 1)
                            : (realrow < getRowCount() - 1 ? realrow + 1 : realrow));
            tree.scrollRowToVisible(realrow);
            Rectangle treeBounds = tree.getRowBounds(realrow);
            scrollRectToVisible(treeBounds);
        }
    }

    @Override
    public Insets getAutoscrollInsets() {
        // Table bounds minus parent bounds give the visible area in table coordinates; for
        // example, a table at y=-200 and height 1000 inside a 300-high parent at y=0 gets top
        // inset 231 and bottom inset 1000-300-0-200+31=531.
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();
        return new Insets(
                inner.y - outer.y + margin, inner.x - outer.x + margin, outer.height - inner.height - inner.y + outer.y + margin, outer.width - inner.width - inner.x + outer.x + margin);

    }

    /**
     * Returns null over empty space; other node types fall back to their toString text.
     */
    public String getToolTipText(MouseEvent event) {
        String tip = null;
        java.awt.Point p = event.getPoint();
        int rowIndex = rowAtPoint(p);
        if (rowIndex != -1) {
            Object obj = getNodeAt(rowIndex);
            if (obj != null) {
                if (obj instanceof BasicPUServiceNode) {
                    return ((BasicPUServiceNode) obj).getLongDescription();
                } else if (obj instanceof PUNode) {
                    return "<HTML>" + ((PUNode) obj).getPresentationName() + "<BR>" + ((PUNode) obj).getServiceRecord().getServiceID() + "</HTML>";
                } else if (obj instanceof GSCNode) {
                    return ((GSCNode) obj).getServiceID();
                }
                return obj.toString();
            }
        }
        return tip;
    }

    /**
     * getPathForRow yields null for a row outside the visible range, so this returns null too.
     */
    public Object getNodeAt(int rowIndex) {
        TreePath treePath = tree.getPathForRow(rowIndex);
        if (treePath == null)
            return null;
        return treePath.getLastPathComponent();
    }

    /**
     * The Jini ServiceID is built from the same two 64-bit halves as the record's Uuid, so both
     * identify the service by the same bits. The bean config is registered before the model
     * insert, and any exception is logged at SEVERE and not rethrown.
     */
    public void addService(ServiceRecord record, ServiceItem gscServiceItem) {
        if (record == null)
            return;
        Uuid uuid = record.getServiceID();
        ServiceID serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
        Repository.addServiceBeanConfig(serviceID, record.getServiceElement().getServiceBeanConfig());
        try {
        	ServiceItem item = Repository.getInstance().getServiceItem(serviceID);
			DefaultMutableTreeNode puNode = _dataModel.addService(serviceID, record, gscServiceItem);
			// When the model returns no node, the tree and the column width are left untouched.
			if (puNode != null){
				if (item != null) {//pu instance to respect a space service 
					HostGSCsComponent.addDeployedServicesNodes(item, puNode, false);
				}
				// The last recorded width serves as the minimum, so the column only grows past it
				// to fit labels.
				updateTreeTableColumnWidth(_curColumnWidth);
				// collapse and expand to make the jtree redraw
				TreePath p = new TreePath(puNode.getPath());
				// Only this unit's path is collapsed and re-expanded, so other branches keep their
				// expansion state.
				getTree().collapsePath(p);
				getTree().expandPath(p);

			}


        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }
    
    /**
     * The sort leaves the widest entry last; an empty tree gives maxLength 0, so the width falls
     * back to curCompWidth. For example, labels of 200 and 350 with curCompWidth 320 give 350.
     */
    protected void updateTreeTableColumnWidth(int curCompWidth){
        synchronized (treeNodeLengthsList) {
            treeNodeLengthsList.clear();
            fillTreeNodeLengths((DefaultMutableTreeNode) _dataModel.getRoot(), 0);
            Collections.sort(treeNodeLengthsList);
            int maxLength = 0;
            if (treeNodeLengthsList.size() > 0) {
                maxLength = treeNodeLengthsList.get(treeNodeLengthsList.size() - 1);
            }
            resizeColumnWidth(Math.max(curCompWidth, maxLength));
        }
    }

    /**
     * Depth-first walk in which row counts nesting depth below the root. Each label adds text
     * width plus (row+1)*(leftChildIndent+32); with indent 7, a 100-pixel label at the top level
     * is 139 wide and one level deeper it is 178.
     */
    private void fillTreeNodeLengths(DefaultMutableTreeNode treeNode, int row) {

        int childCount = treeNode.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(index);
            BasicTreeUI basicTreeUI = (BasicTreeUI) tree.getUI();
            treeNodeLengthsList.add(_fontMetrics.stringWidth(childTreeNode.toString())
                    + (row + 1) * (basicTreeUI.getLeftChildIndent() + 32));
            fillTreeNodeLengths(childTreeNode, row + 1);
        }
    }


    /**
     * A null ID returns false without touching the model. Otherwise the width is recomputed
     * against the host component's width minus 3, even when the model removed nothing.
     */
    public boolean removeService(ServiceID removedServiceID){
        if (removedServiceID == null)
            return false;

        boolean ret = _dataModel.removeService(removedServiceID);
        updateTreeTableColumnWidth(_hostGSCsComponent.getCurSize().width - 3);
        return ret;
    }

    /**
     * Runs three passes. It indexes the units currently in the tree by ID, adds reported records
     * that are absent or whose unit node has no children, and then removes tree units whose ID no
     * record reported. Removal waits until every container's records have been collected.
     */
    public void reloadServices() {
        ServiceTreeTableModel.ServiceRecordWrapper[] existingRecordWrappers = _dataModel.getServiceRecords(true);
        Set<ServiceID> existingPUServiceIds = new HashSet<ServiceID>(existingRecordWrappers.length);

        Collection<GSCNode> gsNodes = _dataModel.getGSCNodes();
        Iterator<GSCNode> iterator = gsNodes.iterator();
        Map<ServiceID, PUNode> puNodesMap = new HashMap<ServiceID, PUNode>();
        while (iterator.hasNext()) {
            GSCNode gscNode = iterator.next();
            int puCount = gscNode.getChildCount();
            for (int index = 0; index < puCount; ++index) {
                // The cast requires every child of a container node to be a PUNode.
                PUNode puNode = (PUNode) gscNode.getChildAt(index);
                Uuid puServiceID = puNode.getServiceRecord().getServiceID();
                ServiceID puID = new ServiceID(puServiceID.getMostSignificantBits(), puServiceID.getLeastSignificantBits());
                puNodesMap.put(puID, puNode);
            }

        }

        for (ServiceTreeTableModel.ServiceRecordWrapper serviceRecordWrapper : existingRecordWrappers) {
            ServiceItem gscServicetem = serviceRecordWrapper.getGscItem();
            ServiceRecord[] serviceRecords = serviceRecordWrapper.getServiceRecords();
            // An unreachable container that never returned records has none to add.
            if (serviceRecords == null)
                continue;

            for (ServiceRecord existingServiceRecord : serviceRecords) {
                Uuid existingID = existingServiceRecord.getServiceID();
                ServiceID existingPuId = new ServiceID(existingID.getMostSignificantBits(), existingID.getLeastSignificantBits());
                existingPUServiceIds.add(existingPuId);
                if (!puNodesMap.containsKey(existingPuId)) {
                    addService(existingServiceRecord, gscServicetem);
                } else if (puNodesMap.containsKey(existingPuId) && puNodesMap.get(existingPuId).getChildCount() == 0) {
                    addService(existingServiceRecord, gscServicetem);
                }
            }
        }

        // Removal is driven by the tree-side map, so units added in the previous pass are never
        // candidates.
        for (Map.Entry<ServiceID, PUNode> entry : puNodesMap.entrySet()) {
            if (!existingPUServiceIds.contains(entry.getKey())) {
                removePUNode(entry.getValue(), entry.getKey());
            }
        }


    }

    /**
     * Clears the model's state for the ID before detaching the node, then re-measures the column
     * without the unit's labels.
     */
    private void removePUNode(PUNode puNode, ServiceID puServiceID) {
        _dataModel.clear(puServiceID);
        puNode.removeFromParent();
        updateTreeTableColumnWidth(_hostGSCsComponent.getCurSize().width - 3);
    }

    /**
     * A point outside any row gives row -1, a null path and therefore a null record.
     */
    public ServiceRecord getServiceRecordAt(Point point) {
        TreePath treePath = getTree().getPathForRow(rowAtPoint(point));
        return getServiceRecordForPath(treePath);
    }
    
	public Object getSelectedUserObject(Point point) {
		TreePath treePath = getTree().getPathForRow(rowAtPoint(point));
		if (treePath == null)
			return null;
		DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		return selTreeNode == null ? null : selTreeNode.getUserObject();
	}

	public DefaultMutableTreeNode getSelectedTreeNode(Point point) {
		TreePath treePath = getTree().getPathForRow(rowAtPoint(point));
		return treePath == null ? null : (DefaultMutableTreeNode) treePath.getLastPathComponent();

	}

	/**
	 * Points outside the row range leave the selection unchanged; otherwise exactly that one row
	 * is selected.
	 */
	public void selectRow(Point point) {
		int row = rowAtPoint(point);
		if (row < 0 || row >= getRowCount())
			return;

		setRowSelectionInterval(row, row);
	}
	

    public ServiceRecord getSelectedServiceRecord() {
        TreePath selTreePath = getTree().getSelectionPath();
        return getServiceRecordForPath(selTreePath);
    }

    public ServiceTreeTableModel.GSCHolder getSelectedGSCHolder() {
        TreePath selTreePath = getTree().getSelectionPath();
        return getSelectedGSCHolder(selTreePath);
    }

    /**
     * Climbs from the selected node through its parents to the nearest GSCNode; with none on the
     * path the result is null.
     */
    private ServiceTreeTableModel.GSCHolder getSelectedGSCHolder(TreePath treePath) {
        if(treePath == null ) return null;
        ServiceTreeTableModel.GSCHolder gscHolder = null;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        while (selTreeNode != null && !(selTreeNode instanceof GSCNode)) {
            selTreeNode = (DefaultMutableTreeNode) selTreeNode.getParent();
        }
        if (selTreeNode != null) {
            gscHolder = (ServiceTreeTableModel.GSCHolder) selTreeNode.getUserObject();
        }
        return gscHolder;
    }

    public boolean isPUSelected() {
        TreePath selTreePath = getTree().getSelectionPath();
        if ( selTreePath == null ) return false;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
        return ( selTreeNode instanceof PUNode );
    }


	public boolean isSpaceSelected() {
		TreePath selTreePath = getTree().getSelectionPath();
		if ( selTreePath == null ) return false;
		DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
		return ( selTreeNode instanceof DeployedServiceNode );
	}
	
	public boolean isJ2eePUSelected() {
		TreePath selTreePath = getTree().getSelectionPath();
		if ( selTreePath == null ) return false;
		DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
		return ( selTreeNode instanceof JeePUServiceNode );
	}

    /**
     * Only DeployedServiceNode and PUNode carry a service record; any other node, or a null path,
     * yields null.
     */
    private ServiceRecord getServiceRecordForPath(TreePath treePath) {
        if(treePath == null ) return null;
        ServiceRecord selServiceRecord = null;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if (selTreeNode instanceof DeployedServiceNode) {
            selServiceRecord = ((DeployedServiceNode) selTreeNode).getServiceRecord();
        } else if (selTreeNode instanceof PUNode) {
            selServiceRecord = ((PUNode) selTreeNode).getServiceRecord();
        }
        return selServiceRecord;
    }

    /**
     * The user object is the ServiceRecord; both names are copied out at construction, and
     * toString returns the text that the tree shows and that fillTreeNodeLengths measures.
     */
    public static class PUNode extends DefaultMutableTreeNode {
        private final String _presentationName;
        private final String _operationalStringName;

        public PUNode(ServiceRecord serviceRecord) {
            super(serviceRecord);
            _presentationName = serviceRecord.getPresentationName();
            _operationalStringName = serviceRecord.getServiceElement().getOperationalStringName();
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("~~~~~~ PUNode constructor, " +toString() + ", service ID:" + serviceRecord.getServiceID());
            }
        }
        
        public String toString() {
            return getPresentationName();
        }
        
        public String getPresentationName()
        {
            return _presentationName;
        }
        
        public String getOperationalStringName()
        {
            return _operationalStringName;
        }
        
        public ServiceRecord getServiceRecord() {
            return (ServiceRecord) getUserObject();
        }
    }

    /**
     * Wraps a GSCHolder whose presentation name is the node label and whose service item supplies
     * the tooltip ID.
     */
    public static class GSCNode extends DefaultMutableTreeNode {
        GSCNode(ServiceTreeTableModel.GSCHolder gscHolder) {
            super(gscHolder);
        }

        public String toString() {
            return ((ServiceTreeTableModel.GSCHolder) getUserObject()).getPresentationName(true);

        }

        public String getServiceID() {
            return ((ServiceTreeTableModel.GSCHolder) getUserObject()).getServiceItem().serviceID.toString();
        }
    }

    
    public String getSelectedURL(){
        
        TreePath selTreePath = getTree().getSelectionPath();
        if(selTreePath == null ) return null;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
        String result = null;
        if(selTreeNode instanceof JeePUServiceNode){
        	result = "http://" + selTreeNode.toString();
        }
        return result;
    }
    
    
    public boolean isGSCSelected(){
        TreePath selTreePath = getTree().getSelectionPath();
        if(selTreePath == null ) return false;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
        return selTreeNode instanceof GSCNode;
    }
    
    public boolean isGSServiceSelected(){
        TreePath selTreePath = getTree().getSelectionPath();
        if(selTreePath == null ) return false;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
        return selTreeNode.getUserObject() instanceof ServiceTreeTableModel.ServiceUserObject;
    }
    
    /**
     * The cast succeeds only when isGSServiceSelected would return true for the same selection.
     */
    public ServiceTreeTableModel.ServiceUserObject getSelectedService(){
        TreePath selTreePath = getTree().getSelectionPath();
        if(selTreePath == null ) return null;
        DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
        return (ServiceTreeTableModel.ServiceUserObject) selTreeNode.getUserObject();
    }

	/**
	 * Re-measures using the width last passed to resizeColumnWidth as the minimum.
	 */
	public void updateTreeTableColumnWidth() {
		updateTreeTableColumnWidth(_curColumnWidth);
	}
}

/*
 * Shows processing-unit instances as a read-only, sortable four-column table: instance identifier,
 * host, zones and containing GSC. setPUInstancesServicesHolders turns each service holder into a
 * PUInstanceWrapper. It adds embedded-space and gateway flags looked up in the given tree node and
 * a GSC owner name from MainUI, then hands the whole list to the base model in one call.
 * getCellValue supplies cell values and compareWrappers orders rows, and both switch on the same
 * column indexes that the CI_ constants and columnNames use.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.torvelio.kernel.JSpaceUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;

public class PUInstancesTableModel extends BasicSortableTableModel {
	
    /**
     * Header texts; each goes into columnNames at the index given by the matching CI_ constant
     * below.
     */
    private final String CN_INSTANCE_IDENTIFIER  = "Instance Identifier";
    private final String CN_RUNNING_ON_HOST  	 = "Running on Host";
    private final String CN_ZONES       		 = "Zones";
    private final String CN_CONTAINING_GSC       = "Containing GSC";

    public final static int CI_INSTANCE_IDENTIFIER_ID		= 0;
    public final static int CI_RUNNING_ON_HOST			    = 1;
    public final static int CI_ZONES						= 2;
    public final static int CI_CONTAINING_GSC			    = 3;
    
    
    protected String[] columnNames;
    private MainUI _mainUI;
    
    public PUInstancesTableModel(MainUI mainUI) {
    	this._mainUI = mainUI;
        initColumnNames();
    }
    
    /**
     * Slots are filled out of order, but only the index matters: each slot must equal the CI_
     * constant of its column and the case numbers in getCellValue and compareWrappers.
     */
    protected void initColumnNames() {
        columnNames = new String[4];
        columnNames[0] = CN_INSTANCE_IDENTIFIER;
        columnNames[1] = CN_RUNNING_ON_HOST;
        columnNames[3] = CN_CONTAINING_GSC;
        columnNames[2] = CN_ZONES;
    }
    
    public boolean isCellEditable(int row, int column) { return false; }

    public int getColumnCount() { return columnNames.length; }

    public String getColumnName(int column) { return columnNames[column]; }

    /**
     * The type comes from the value in row 0; if that value is null, null is returned instead of a
     * class.
     */
    public Class getColumnClass(int columnIndex)  {
        Object obj = getValueAt(0, columnIndex);
        if (obj != null)
            return obj.getClass();
        else
            return null;
    }
    
    /**
     * Returns null when getWrapperAt yields no wrapper for the row, so callers must check before
     * using the element.
     */
    public ServiceElement getServiceElementAt(int row) {
    	PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper)getWrapperAt(row);
    	if (puInstanceWrapper != null)
    		return puInstanceWrapper.getServiceElement();
    	else
    		return null;
    }
    
    public ServiceBeanInstance getServiceBeanInstanceAt(int row) {
    	PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper)getWrapperAt(row);
    	if (puInstanceWrapper != null)
    		return puInstanceWrapper.getServiceBeanInstance();
    	else
    		return null;
    }
    
    /**
     * Each case compares the same strings the column shows, ignoring case, and descending order
     * comes from swapping the operands rather than negating. For example, names "alpha" and "Beta"
     * give a negative result ascending and a positive one descending. A null value in the compared
     * field throws NullPointerException, and an unknown column returns 0, so those rows count as
     * equal.
     */
    protected int compareWrappers(BasicWrapper w1, BasicWrapper w2, int colIndex, boolean ascending) {
        PUInstanceWrapper puInstanceWrapper1 = (PUInstanceWrapper)w1;
        PUInstanceWrapper puInstanceWrapper2 = (PUInstanceWrapper)w2;

        switch (colIndex) {
	        case 0:
	        	String name1 = puInstanceWrapper1.getName(); 
	            String name2 = puInstanceWrapper2.getName();
	            if (ascending)
	                return name1.compareToIgnoreCase(name2);
	            else
	                return name2.compareToIgnoreCase(name1);
	        case 1:
	        	String hostName1 = puInstanceWrapper1.getHostName(); 
	            String hostName2 = puInstanceWrapper2.getHostName();
	            if (ascending)
	                return hostName1.compareToIgnoreCase(hostName2);
	            else
	                return hostName2.compareToIgnoreCase(hostName1);
	        // Zones are compared through their joined string form, the same text getCellValue
	        // shows, so sort order matches what the user sees.
	        case 2:
	        	String[] zones1 = puInstanceWrapper1.getZones();
	        	String[] zones2 = puInstanceWrapper2.getZones();
	        	String zonesRepres1 = JSpaceUtilities.getZonesStringRepresentation(zones1);
	        	String zonesRepres2 = JSpaceUtilities.getZonesStringRepresentation(zones2);
	            if (ascending)
	                return zonesRepres1.compareToIgnoreCase(zonesRepres2);
	            else
	                return zonesRepres2.compareToIgnoreCase(zonesRepres1);
	        case 3:
	        	String gscOwnerName1 = puInstanceWrapper1.getGSCOwnerName(); 
	            String gscOwnerName2 = puInstanceWrapper2.getGSCOwnerName();
	            if (ascending)
	                return gscOwnerName1.compareToIgnoreCase(gscOwnerName2);
	            else
	                return gscOwnerName2.compareToIgnoreCase(gscOwnerName1);
			default:
				return 0;
        }
    }
    
    /**
     * Unknown columns yield an empty string rather than null.
     */
    public Object getCellValue(BasicWrapper ob, int column) {
    	PUInstanceWrapper puInstanceWrapper = (PUInstanceWrapper)ob;
    	
        switch (column) {
	        case 0:
	        	return puInstanceWrapper.getName();
	        case 1:
	        	return puInstanceWrapper.getHostName();
	        case 2:
	        	String[] zones = puInstanceWrapper.getZones();
	        	return JSpaceUtilities.getZonesStringRepresentation(zones);
	        case 3:
	        	return puInstanceWrapper.getGSCOwnerName();
			default:
				return "";
        }

    }
    
    /**
     * Builds wrappers in list order, one per holder, so row i first corresponds to
     * puInstancesList.get(i). The embedded-space and gateway flags and the owner name are looked
     * up per service ID at this moment and fixed in the wrapper's final fields. The whole list
     * then replaces the model's rows in one call.
     */
    public void setPUInstancesServicesHolders(List<TreeWorker.ServiceHolder> puInstancesList, TreeNode opStringNode) {
    	int newRowCount = puInstancesList.size();
    	
        List<BasicWrapper> wrappersList = new ArrayList<>(newRowCount);

        for (int rowIndex=0; rowIndex<newRowCount; rowIndex++) {
        	TreeWorker.ServiceHolder serviceHolder = puInstancesList.get(rowIndex);
        	
        	boolean hasEmbeddedSpace = TreeWorker.hasEmbeddedSpace(opStringNode, serviceHolder.getServiceID());
        	boolean hasGateway = TreeWorker.hasGateway(opStringNode, serviceHolder.getServiceID());
        	String gscOwnerName = _mainUI.getGscOwnerName(serviceHolder.getServiceID());
        	
        	PUInstanceWrapper puInstanceWrapper = new PUInstanceWrapper(
        			serviceHolder.getDescription(), serviceHolder.getServiceElement(), 
        			serviceHolder.getServiceBeanInstance(), serviceHolder.getServiceID(),
        			serviceHolder.getHostAddress(), gscOwnerName, hasEmbeddedSpace,
        			hasGateway, serviceHolder.getZones());
        			
            wrappersList.add(puInstanceWrapper);
        }
        
        setWrappersList(wrappersList, true);
    }
    
    /**
     * Immutable row record for one instance; its identity is its service ID alone, as equals and
     * hashCode show.
     */
    class PUInstanceWrapper extends BasicWrapper {
    	private final String _name;
    	private final ServiceElement _serviceElement;
    	private final ServiceBeanInstance _serviceBeanInstance;
    	private final ServiceID _serviceID;public String[] getZones() {
			return _zones;
		}

		private final String _hostName;
    	private final String _gscOwnerName;
    	private final boolean _hasEmbeddedSpace;
    	private final boolean _hasGateway;
        private final String[] _zones;

        public PUInstanceWrapper(String name, ServiceElement serviceElement, ServiceBeanInstance serviceBeanInstance,
                ServiceID serviceID, String hostName, String gscOwnerName, boolean hasEmbeddedSpace,
                boolean hasGateway, String[] zones) {
        	
    		// _serviceID is assigned before the fallbacks below because both Repository lookups
    		// are keyed by it.
    		_name = name;
    		_serviceID = serviceID;
    		_hostName = hostName;
    		_gscOwnerName = gscOwnerName;
    		_hasEmbeddedSpace = hasEmbeddedSpace;
    		_hasGateway = hasGateway;
    		_zones = zones;
    		
    		// A null element or bean instance from the holder is filled from Repository by service
    		// ID.
    		if (serviceElement == null)
    			_serviceElement = Repository.getServiceElement(_serviceID);
    		else
    			_serviceElement = serviceElement;
    		
    		if (serviceBeanInstance == null)
    			_serviceBeanInstance = Repository.getServiceBeanInstance(_serviceID);
    		else
    			_serviceBeanInstance = serviceBeanInstance;
    	}

    	public boolean hasEmbeddedSpace() {
    		return _hasEmbeddedSpace;
    	}

    	public boolean hasGateway() {
    		return _hasGateway;
    	}

    	public ServiceElement getServiceElement() {
    		return _serviceElement;
    	}
    	
    	public ServiceBeanInstance getServiceBeanInstance() {
    		return _serviceBeanInstance;
    	}    	
    	
    	public ServiceID getServiceID() {
    		return _serviceID;
    	}

    	public String getHostName() {
    		return _hostName;
    	}    	

    	public String getGSCOwnerName() {
    		return _gscOwnerName;
    	}    	

    	public String getName() {
    		return _name;
    	}    	

    	public boolean compareRuntimeDetails(BasicWrapper wrapper) {
    		return false;
    	}

    	/**
    	 * Two wrappers are equal when their service IDs match, whatever their names or hosts;
    	 * hashCode uses the same ID, so the pair stays consistent in hashed collections.
    	 */
    	public boolean equals(Object object) {
    		PUInstanceWrapper serviceDetails = (PUInstanceWrapper)object;
    		return _serviceID.equals(serviceDetails.getServiceID());
    	}
    	
        public int hashCode() {
            return _serviceID.hashCode();
        }
    }

}

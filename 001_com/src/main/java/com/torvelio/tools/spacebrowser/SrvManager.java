/*
 * Queues lookup events and applies them to the browser's space/container tree on its own thread.
 * addService and removeService only record items in two shared collections: added items keyed by
 * their service proxy, and removed IDs. The loop in run drains both about every 300 ms while work
 * is pending, or every second when both are empty. A space is attached only once its container's
 * node exists, so a space that arrives before its container stays queued and is retried on later
 * passes.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.IServiceManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Collects added and removed services and applies them to the browser's
 * space/container tree in a background thread.
 */
public class SrvManager extends GSThread implements IServiceManager {

    final SpaceBrowser                m_browser;
    final Vector<ServiceID>       removedServices;
    /**
     * Keyed by the service proxy, the same key removeServiceFromAddedServicesMap and the proxy
     * table lookup in run use.
     */
    final Hashtable<Object, ServiceItem> addedServices;
	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    public SrvManager(String threadName, SpaceBrowser browser) {
        super(threadName);
		m_browser = browser;        
        removedServices = new Vector<ServiceID>();
		addedServices = new Hashtable<Object, ServiceItem>();
        // The thread starts as soon as the object is built, so the collections above must already
        // be assigned when run begins.
        start();
    }

    public SrvManager(SpaceBrowser browser) {
        this("UI-service-manager", browser);
    }
   
	public void addService(ServiceItem si){
		
		// Items without a proxy are not queued at all.
		if (si.service != null)
		{
			if (_logger.isLoggable(Level.FINER))
					_logger.finer("%%% IN IF Add to removed services internal list: " + si);
			
			addedServices.put(si.service, si);
		
            // A re-added service cancels any removal still pending for the same ID, so it is added
            // rather than deleted on the next pass.
            removedServices.remove(si.serviceID);    
		}
		
		if (_logger.isLoggable(Level.FINER))
				_logger.finer("%%% ADD SERVICE ! Add to added services internal list: " + si);
    
		if (_logger.isLoggable(Level.FINER))
		{
			// The stack trace is built only when FINER logging is on, so its cost is not paid
			// otherwise.
			String callTrace = JSpaceUtilities.getStackTrace(new Exception());
			_logger.finer("%%% Before IF Debug call trace during adding service: " + callTrace);
		}				
        
	}
	
	public void removeService(ServiceID srvID, String clusterName) {
		
		//O.K we got a notification that there is a service
		//to be removed. so we remove it from the added services
		//internal list
		
		Enumeration<ServiceItem> iter = addedServices.elements();
		
		// A matching ID is looked up by value because the map is keyed by proxy, not by service
		// ID; this drops an add still waiting to be applied.
		while(iter.hasMoreElements())
		{
			ServiceItem si = (ServiceItem)iter.nextElement();
			
			if (si.serviceID.equals(srvID))
			{
				if (_logger.isLoggable(Level.FINER))
					_logger.finer("%%% SrvManager, REMOVE SERVICE, remove from added services: " + srvID);				
				
				addedServices.remove(si.service);
			}
		}
		
        // Checking first keeps each ID in the pending list at most once, however many removal
        // events arrive.
        if (!removedServices.contains(srvID)) {
			if (_logger.isLoggable(Level.FINER))
            {
				_logger.finer("%%% SrvManager, REMOVE SERVICE ! Add to removed services internal list: " + srvID);					
	
				String callTrace = JSpaceUtilities.getStackTrace(new Exception());
				_logger.finer("%%% SrvManager, Debug call trace during removing service: " + callTrace);
            }
			
			removedServices.add(srvID);
        }
            
    }
    
    
    public void run() {
		while (true) {
			try {
                /************* ADDED SERVICES *************/
                if (!addedServices.isEmpty()) {
                	   
                	Enumeration<ServiceItem> iter = addedServices.elements();
                	
                	while(iter.hasMoreElements())
                	{
    					ServiceItem si = (ServiceItem)iter.nextElement();
    					
						if (_logger.isLoggable(Level.FINEST))
								_logger.finest("%%% WITHIN for() block, run method, service item: " + si);

    					Object service = si.service;
	
	                	// Proxies already in the browser's table are skipped here, so the same
	                	// service is not shown twice.
	                	if (!m_browser.m_proxyServiceTable.containsKey(service)) 
	                	{			
							Entry[] attr = si.attributeSets;
	                		try 
	                		{	
								// add a new container:
	                			if (service instanceof IJSpaceContainer) 
	                			{										
									if (_logger.isLoggable(Level.FINER))
											_logger.finer("%%%^^ ADD CONTAINER NODE, service ID: " + si);								
																		
									// Containers need no parent node, so they are added at once
									// and removed from the queue.
									m_browser.addContainerTree(si);
								
									//remove service item from the map(we're done with it)
									removeServiceFromAddedServicesMap(si);
								} 
	                			else	// add a new space node:
	                			{
									String containerName = null;
									String hostName = null;
									
	                				// If several ContainerName attributes are present, the last
	                				// one wins; with none, the item stays queued and is not shown.
	                				for (int i=0; i<attr.length; i++)
									{
										if (attr[i] instanceof ContainerName)
											containerName = ((ContainerName)attr[i]).name;
									}

									//get host name
			                		OSDetails osDetails = Repository.getInstance().getOSDetails(si, true);
									// The host name may stay null when the repository has no OS
									// details; it is still passed to createContainerPresentName.
									if (osDetails != null)
										hostName = osDetails.getHostName();

									//add space service node to the browser's space/container tree
									if (containerName != null)
									{
										//create container tree node presentation:
										String key = JSpaceUtilities.createContainerPresentName(hostName, containerName);
									  
										DefaultMutableTreeNode conNode = m_browser.getContainerTreeNode(key, (IJSpace)service);
				
										// The container node does not exist yet, so the item is
										// left in the map and retried on the next pass.
										if (conNode == null)
											continue;
											
										Object proxy = conNode.getUserObject();
										
										// Only a wrapped proxy can give the container the space is
										// attached to.
										if (!(proxy instanceof JSpaceProxyWrapper))
											continue;

										IJSpaceContainer conProxy = (IJSpaceContainer)((JSpaceProxyWrapper)proxy).proxy();
							
										try 
										{
											if (_logger.isLoggable(Level.FINER))
													_logger.finer("%%%^^ ADD SPACE NODE, service ID: " + si);
											
											// If this throws, the item is logged at FINE and stays
											// queued, so the add is retried later.
											m_browser.addSpaceNode(conProxy, (IJSpace)service, si.serviceID);	
											
											//remove service item from the map(we're done with it)
											removeServiceFromAddedServicesMap(si);																
										} 
										catch (Exception ex) 
										{
											 if (_logger.isLoggable(Level.FINE))
											 		_logger.log(Level.FINE, ex.toString(), ex);
										}
									}
	                			}
	                				
	                		} 
	                		catch (Exception ex) 
	                		{
								// A failure for one item is logged and the loop moves on to the
								// next item.
								if (_logger.isLoggable(Level.SEVERE))
										_logger.log(Level.SEVERE, "Failed to add service to the browser space/cotainer tree: " + ex.toString(), ex);
	                		}
	                	}
                	}	                    
                }//if

				/************* REMOVED SERVICES *************/ 
                if (!removedServices.isEmpty()) {
                    for (int i=0; i<removedServices.size(); i++) {
                        // The ID is taken out of the pending list before it is handled, so a
                        // removal that then throws is not retried.
                        ServiceID srvID = (ServiceID) removedServices.remove(i);
                
						DefaultMutableTreeNode serviceNode = m_browser.getServiceTreeeNode(srvID);
						
						if (_logger.isLoggable(Level.FINEST))
								_logger.finest("%%%^^ IN FOR FOR REMOVED SERVICES, service ID: " + srvID + " , serviceNode=" + serviceNode);
	                    
						if (serviceNode == null)
						{
							// With no node for the ID, its type is unknown, so both a container
							// removal and a space removal are tried.
							removeServiceFromBrowser(srvID);	//try to remove from the browser( don't know what is it container or space )
						}
						else	//remove only space/container according to service node type( either space node or container node )
						{
			                Object service=null;
			                Object proxy = serviceNode.getUserObject();
			                
			                if (proxy instanceof JSpaceProxyWrapper)
			                {
			                	service = ((JSpaceProxyWrapper)proxy).proxy();
			                	
			                	// The node's proxy type decides which removal applies, so only one
			                	// tree is changed.
			                	if (service instanceof IJSpaceContainer)
			                	{
									if (_logger.isLoggable(Level.FINEST))
										_logger.finest("%%%^^ REMOVE CONTAINER NODE, service ID: " + srvID);
			               
									m_browser.removeContainerTree(srvID);
			                	}
			                	else
			                	{
									if (_logger.isLoggable(Level.FINEST))
											_logger.finest("%%%^^ REMOVE SPACE NODE, service ID: " + srvID);
			                		
									m_browser.removeSpaceNode(srvID);
			                	}
			                }
			                else
			                	removeServiceFromBrowser(srvID);
						}
                 
                    }//FOR
                }//if
                
            } catch (Exception ex) {
					// Errors from one pass are only logged, so the thread keeps running.
					if (_logger.isLoggable(Level.FINE))
							_logger.log(Level.FINE, ex.toString(), ex);
            }  finally {
               try {
                    // With work pending the thread waits 300 ms instead of 1000, so queued items
                    // are retried sooner.
                    if (addedServices.isEmpty() && removedServices.isEmpty())
                        Thread.sleep(1000);
                    else
                        Thread.sleep(300);
                }
                catch (InterruptedException ex) { }
            }
        }//while
    }

	/**
	 * Used when it is unknown whether the ID belongs to a container or a space.
	 */
	private void removeServiceFromBrowser(ServiceID serviceID)
	{
		m_browser.removeContainerTree(serviceID);
		m_browser.removeSpaceNode(serviceID);					                        
	}


	private void removeServiceFromAddedServicesMap(ServiceItem si)
	{
		// The key is the proxy, the same key addService used; the returned value is only logged.
		ServiceItem removedServiceItem = addedServices.remove(si.service);
		
		if (_logger.isLoggable(Level.FINEST))
				_logger.finest("--Service Item was successfully removed from addedServices hashtable: " + removedServiceItem);
		
	}
}

package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Removes queued stale nodes from the browser tree, fixes the selection, and then pings every
 * registered proxy. This repeats about every 5 seconds.
 */
public class StaleServiceCleanerThread

    implements Runnable {
	private SpaceBrowser m_browser;
	private MainUI	_mainUI;
    /**
     * While true, run() blocks at the start of its next pass until wakeUp() clears it and
     * notifies.
     */
    boolean                 m_pause;

	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    /**
     * Every queued node's user object that is not a StaleSpaceService is cast to
     * StaleContainerService, so only these two types may be queued.
     */
    private Vector staleServiceTable = new Vector();

    public StaleServiceCleanerThread(SpaceBrowser sb) {
        m_browser = sb;
		_mainUI = m_browser.getParentFrame();
	}

    synchronized public void wakeUp() {
        m_pause = false;
        notify();
    }

    public void gotoSleep() {
        m_pause = true;
    }

    public void addServiceNode(DefaultMutableTreeNode staleNode) {
        staleServiceTable.add(staleNode);
    }

    /** pings the registered proxies and removes unreachable services from the browser.
     */
    public void pingRegisteredProxy()
    {
    	Hashtable						proxyTable;
    	Iterator					iter;
    	ServiceItem					containerServiceItem;
    	ServiceItem					spaceServiceItem;
    	ServiceID						containerServiceID;
    	ServiceID						spaceServiceID;

		//work with a cloned table, so that the proxy service table itself
		//may still be accessed from other threads
		proxyTable = (Hashtable)m_browser.m_proxyServiceTable.clone();

    	IJSpaceContainer 					container;
    	IJSpace								space;
    	List<Object>	staleSrv = new ArrayList<Object>(proxyTable.size());

		//ping containers:    		
    	for ( iter=proxyTable.keySet().iterator(); iter.hasNext(); )
    	{
    		Object serviceProxy = iter.next();
    		//check for Containers only
    		if (serviceProxy instanceof IJSpaceContainer)
    		{
    			container = (IJSpaceContainer)serviceProxy;
				try
				{
    		    	container.ping();
				} 
    			catch(Exception ex) 
    			{
    					
    					// Only runtime, remote and lost-connection failures mark a container
    					// stale. Any other exception leaves it in the tree.
    					if (ex instanceof RuntimeException || ex instanceof RemoteException || ex instanceof LostConnectionException)	
    						staleSrv.add(container);
				}
    		}
    	}

		//clean stale containers from the UI cache and tree
    	for (Iterator<Object> it=staleSrv.iterator(); it.hasNext(); )
    	{
			container = (IJSpaceContainer)it.next();
			containerServiceID = JSpaceUtilities.getSpaceContainerServiceID(container);	//get container's service ID
			containerServiceItem = Repository.getInstance().getServiceItem(containerServiceID);
       	
			if (_logger.isLoggable(Level.FINE))
					_logger.fine(">>> StaleServiceContainer, ping failed for container, container ServiceID="+containerServiceID+", container service item=" + containerServiceItem);
			
        	// When the repository still knows the service, removal goes through the main UI's
        	// serviceRemoved; otherwise the tree is edited directly.
        	if (containerServiceItem != null)
        	{
        		_mainUI.serviceRemoved(containerServiceItem, true, false);
        	}
        	else	//no service item, remove the container from the browser directly
        	{
                m_browser.removeContainerTree((IJSpaceContainerAdmin) container); //cleaning services
        	}
       	
    	}
    	staleSrv.clear();    	//clean it for re-use, in order no to re-create it much times
    			    	
		//ping Spaces:    		
		for (Iterator iter1=proxyTable.keySet().iterator(); iter1.hasNext(); )
		{
			Object serviceProxy1 = iter1.next();
			//check for Spaces only
			if (serviceProxy1 instanceof IDirectSpaceProxy)
			{
				space = (IJSpace)serviceProxy1;
				
				try
				{
					space.ping();
				} 
				catch(Exception ex) 
				{
					m_browser.debug(ex);
					
					// The same three exception kinds as for containers mark a space stale.
					if (ex instanceof RuntimeException || ex instanceof RemoteException || ex instanceof LostConnectionException)	
						staleSrv.add(space);
				}
			}
		}

		//clean stale spaces from the UI cache and tree
    	for (Iterator<Object> it=staleSrv.iterator(); it.hasNext(); )
    	{
			space = (IJSpace)it.next();
			spaceServiceID = JSpaceUtilities.getSpaceServiceID(space);	//get space's service ID
			spaceServiceItem = Repository.getInstance().getServiceItem(spaceServiceID);
        	    	
			if (_logger.isLoggable(Level.FINE))
					_logger.fine(">>> StaleServiceContainer, ping failed for space, service ServiceID="+spaceServiceID+", space service item=" + spaceServiceItem);
			
        	if (spaceServiceItem != null)
        	{
        		_mainUI.serviceRemoved(spaceServiceItem, true, false);
        	}
        	else	//no service item, remove the space from the browser directly
        	{
                m_browser.removeSpaceNode(space); //cleaning services
        	}        			
    	}
    	staleSrv.clear();    	//not necessary, but we do it for help to GC
    	
    	//we dont need in objects anymore( pass to GC )
    	proxyTable.clear();
    	proxyTable = null;
    	staleSrv = null;
    }
    
    public void run() {
        while (true) {
            try{
                // Checked at the start of each pass, so gotoSleep() takes effect only on the next
                // loop iteration.
                synchronized (this) { 
                    if (m_pause) 
                        this.wait();
                }

                // Status and configuration are cleaned for every queued node before it is taken
                // out of the tree model.
                if (staleServiceTable.size() > 0) {
                    DefaultMutableTreeNode parentOfRemovedNode = null;
                    
                    DefaultTreeModel model = (DefaultTreeModel) 
                        m_browser.conTree.getModel(); 
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode) 
                        model.getRoot();

                    for (int i=0; i<staleServiceTable.size(); ) {
                        DefaultMutableTreeNode removedNode = (DefaultMutableTreeNode) 
                            staleServiceTable.remove(i);
                        
                        Object staleService = removedNode.getUserObject();

                        if (staleService instanceof StaleSpaceService) {
                            // reset the space configuration table in each
                            // destroyed space so the old configuration won't be
                            // displayed again in a space
                            Hashtable spaceConfigTable = 
                                (Hashtable) m_browser.spaceConfigPanel.conConfigTable.get(((StaleSpaceService) staleService).getContainerName());

                            // The container may have no configuration table, in which case nothing
                            // is cleared.
                            if (spaceConfigTable != null)
                                spaceConfigTable.remove(((StaleSpaceService) staleService).getSpaceName());

                            m_browser.showStatus("<"+((StaleSpaceService) staleService).getSpaceName() + "> space was destroyed in <" + ((StaleSpaceService) staleService).getContainerName() + "> container."); 
                        }
                        else {
                            //clean all configuration and class tables/caches
                            //of the container
                            m_browser.cleanContainerTables(((StaleContainerService) staleService).getContainerName(), true);

                            m_browser.showStatus("<"+((StaleContainerService) staleService).getContainerName() + "> container was shutdowned."); 
                        }

                        // synchronize on the model while changing the tree
                  	        synchronized(model)
                  	        {
								 // Remove nodes
								parentOfRemovedNode = (DefaultMutableTreeNode)
									removedNode.getParent();
	

								// Nodes that are already detached have no parent and are not
								// removed from the model again.
								if (parentOfRemovedNode != null) {
									if (_logger.isLoggable(Level.FINEST))
									{
										int childCount = parentOfRemovedNode.getChildCount();
										_logger.finest("1. CHILD COUNT:" + childCount);
										_logger.finest("%%%^^ REMOVE NODE FROM TREE MODEL:" + removedNode + " , hashCode:" + removedNode.hashCode());
										
										if (childCount > 0)
											_logger.finest("%%%^^ CURRENT CHILD NODE HASH CODE:" + parentOfRemovedNode.getChildAt(0).hashCode());
									}
									
									model.removeNodeFromParent(removedNode);
									
									if (_logger.isLoggable(Level.FINEST))
											_logger.finest("2. CHILD COUNT:" + parentOfRemovedNode.getChildCount());
								}
						        
								i++;
                      	        }
                    } //for

                    // If a live node is still selected, continue restarts the outer loop. That
                    // pass then skips the proxy ping and the 5-second wait.
                    DefaultMutableTreeNode selectedNode = m_browser.getSelectedTreeNode();

                    // a live node is selected, so the selection is left as it is
                    if ((selectedNode != null) && 
                        !(selectedNode.getUserObject() instanceof StaleContainerService) &&
                        !(selectedNode.getUserObject() instanceof StaleSpaceService) &&
                        !(((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject() instanceof StaleSpaceService))
                        continue;

		               // The tree is empty, so the root is reset to the local host and shown so
		               // the tree is not blank.
		               if (root.getChildCount() == 0) {
		                    synchronized(model)
		            	        {
				                 root.removeAllChildren();
				                 root.setUserObject(m_browser.localhost);
			                    m_browser.conTree.setRootVisible(true);
			                    model.reload();
				                 m_browser.updateContainerConfig(null);
		            	        }        
		                    m_browser.showStatus("Connection with Server lost! Reason: The Server may be shudowned or restarted.");
		                 } 
		                 else if (!parentOfRemovedNode.isRoot())
		                 {
		                     // select the parent of the removed node
		                     m_browser.setSelectedTreeNode(parentOfRemovedNode, true, true);
									
		                     // get the proxy of the real server
		                     Object currentUserObject = parentOfRemovedNode.getUserObject();
		                    
		                     if (currentUserObject instanceof JSpaceProxyWrapper)
		                     {
		                         IJSpaceContainerAdmin conProxy = (IJSpaceContainerAdmin) ((JSpaceProxyWrapper)currentUserObject).proxy();
								
		                         // getName() is used only as a liveness probe. A null proxy makes
		                         // updateContainerConfig fall back to its default.
		                         try
		                         {
		                             // if the proxy is stale then getName() fails
		                             conProxy.getName();
		                         }
		                         catch(Exception ex)
		                         {
		                             //i.e fall back to default
		                             conProxy = null;
		                         }
								
		                         m_browser.updateContainerConfig(conProxy);
		                     }
		                 }
		                 else	//parent of removed node is root
		                 {
		                     // have no parent node, so obtain the 1st one from the tree
		                     DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode)root.getFirstChild();
		                    
		                     m_browser.setSelectedTreeNode(firstNode, true, true);

		                     Object firstNodeUserObject = firstNode.getUserObject();
		                    
		                     if (firstNodeUserObject instanceof JSpaceProxyWrapper)
		                     {
		                         m_browser.updateContainerConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper)firstNodeUserObject).proxy());
		                     }	
		                 }
                }//if
                // Pinging runs after the queued removals, so stale services it finds go through
                // removal on this pass.
                pingRegisteredProxy();
                
				//update statistics
				m_browser.getParentFrame().repaint();

				//after everything done, go sleep until the next refresh
                synchronized (this) { this.wait(5000); }
            } 
            catch(Exception ex) { 	
					if (_logger.isLoggable(Level.FINE))
							_logger.log(Level.FINE, ex.toString(), ex);
            }
        }//while
    }

    /**
     * Returns true if node equals any element of the path; a null path gives false.
     */
    private boolean isNodeInPath(TreePath treePath, DefaultMutableTreeNode node){
        if (treePath != null) {
            Object[] selPath = treePath.getPath();

            for (int i=0; i<selPath.length; i++)
                if (node.equals(selPath[i]))
                    return true;
        }
        return false;
    }
}

/*
 * Acts as the Swing drop target of the service tree table and lets the user relocate a dragged
 * service instance onto a GSC row. Drag events first call checkTransferType, which sets the shared
 * fields acceptableType and targetFlavor. acceptOrRejectDrag and isTargetValid then use those
 * fields to decide whether the pointer may drop. On drop, dropComponent reads the same
 * targetFlavor and walks up to the GSC node under the pointer. It then checks security and asks
 * for confirmation before handing the move to ServiceRelocationHelper.relocate.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.provision.ServiceRecord;

public class PanelDropTarget 
	implements DropTargetListener 
{
	/**
	 * Recomputed by checkTransferType on every enter and over event; false means no offered flavor
	 * represents a ServiceRecord.
	 */
	boolean acceptableType;
	
	/**
	 * First offered flavor whose representation class is ServiceRecord or a subtype; drop does not
	 * recompute it, so it keeps the value from the last drag event.
	 */
	DataFlavor targetFlavor;
	
	MainUI _mainUI;
	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");
	
	private ServiceTreeTable _serServiceTreeTable;
	private ServiceRelocationHelper _serviceRelocation;
	
	public PanelDropTarget( MainUI mainUI, ServiceTreeTable serviceTreeTable,
			ServiceRelocationHelper serviceRelocationHelper )
	{
		_mainUI = mainUI;
		_serviceRelocation = serviceRelocationHelper;
		_serServiceTreeTable = serviceTreeTable;
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragEnter(DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde) 
	{
		checkTransferType(dtde);
		// The type check must run first because acceptOrRejectDrag reads acceptableType.
		acceptOrRejectDrag(dtde);
	}
	
	/**
	 * @see java.awt.dnd.DropTargetListener#dragExit(DropTargetEvent)
	 */
	public void dragExit( DropTargetEvent dte ) 
	{
		// nothing
	}
	
	/**
	 * @see java.awt.dnd.DropTargetListener#dragOver(DropTargetDragEvent)
	 */
	public void dragOver( DropTargetDragEvent dtde ) 
	{
		checkTransferType(dtde);
		
		Transferable transferable = dtde.getTransferable();
		
		try 
		{
			// A location outside any GSC subtree rejects at once; if reading the data throws, the
			// error is only logged and acceptance falls back to flavor and action alone.
			if( !isTargetValid( transferable, dtde.getLocation() ) )
			{
				dtde.rejectDrag();
				return;
			}
		} 
		catch( Exception e ) 
		{
			if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
		}
		
		acceptOrRejectDrag(dtde);
		
	}
	
	/**
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(DropTargetDragEvent)
	 */
	public void dropActionChanged ( DropTargetDragEvent dtde ) 
	{
		acceptOrRejectDrag(dtde);
	}
	
	/**
	 * @see java.awt.dnd.DropTargetListener#drop(DropTargetDropEvent)
	 */
	public void drop (DropTargetDropEvent dtde) 
	{
		// COPY_OR_MOVE is COPY (1) or MOVE (2), so any action containing either bit passes, while
		// a pure ACTION_LINK gives 0 and the drop is rejected.
		if( (dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) 
		{
			// The drop is accepted before the transfer data is read, as the AWT drop protocol
			// expects; dropComplete then reports the real outcome.
			dtde.acceptDrop(dtde.getDropAction());
			
			Transferable transferable = dtde.getTransferable();
			
			try 
			{
				boolean success = dropComponent( transferable, dtde.getLocation() );
				dtde.dropComplete(success);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				dtde.dropComplete(false);
			}
		} 
		else 
		{
			dtde.rejectDrop();
		}
	}
	
	
	/**
	 * Accepts only when the type matched and the source offers copy or move; a user action of
	 * neither kind, such as link, is turned into COPY, and otherwise the user's own action is
	 * kept.
	 */
	boolean acceptOrRejectDrag ( DropTargetDragEvent dtde ) 
	{
		int dropAction = dtde.getDropAction();
		int sourceActions = dtde.getSourceActions();
		
		boolean acceptedDrag = false;
		
		if ( acceptableType &&
				(sourceActions & (DnDConstants.ACTION_COPY_OR_MOVE)) != 0 ) 
		{
			if ( (dropAction & DnDConstants.ACTION_COPY_OR_MOVE) == 0) 
			{
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
				acceptedDrag = true;
			} else 
			{
				dtde.acceptDrag(dropAction);
				acceptedDrag = true;
			}
		} else 
		{
			dtde.rejectDrag();
		}
		
		return acceptedDrag;
	}
	
	
	void checkTransferType(DropTargetDragEvent dtde) 
	{
		acceptableType = false;
		
		// Scanning stops at the first match, so with several ServiceRecord flavors the earliest
		// listed one wins.
		DataFlavor[] fl = dtde.getCurrentDataFlavors();
		for (int i=0; i<fl.length; i++) 
		{
			Class dataClass = fl[i].getRepresentationClass();
			if (ServiceRecord.class.isAssignableFrom(dataClass) ) 
			{
				targetFlavor = fl[i];
				acceptableType = true;
				break;
			}
		}
	}
	
	/**
	 * True only when the transfer holds ServiceTransferData and the tree row at the point lies in
	 * a GSCNode or below one; the payload itself is not inspected.
	 */
	private boolean isTargetValid( Transferable transferable,
			Point targetLocationPoint )
		throws IOException, UnsupportedFlavorException
	{
		Object o = transferable.getTransferData( targetFlavor );
		
		if( o instanceof ServiceTransferHandler.ServiceTransferData )
		{
			TreePath path = _serServiceTreeTable.getTree( ).
				getPathForLocation( targetLocationPoint.x, targetLocationPoint.y ); 

			if( path == null )
				return false;

			// get the GSC node
			DefaultMutableTreeNode node = 
				(DefaultMutableTreeNode) path.getLastPathComponent( );

			if( node == null )
				return false;

			ServiceTreeTable.GSCNode gscNode = getGSCNodeInTreeHirerchy( node );

			if( gscNode == null )
				return false;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true only when ServiceRelocationHelper.relocate reports success; every rejection,
	 * cancel or permission failure returns false.
	 */
	boolean dropComponent( Transferable transferable, Point targetLocationPoint )
		throws IOException, UnsupportedFlavorException
	{
		Object o = transferable.getTransferData( targetFlavor );
		
		if( o instanceof ServiceTransferHandler.ServiceTransferData )
		{
			ServiceTransferHandler.ServiceTransferData serviceTransferData = 
				(ServiceTransferHandler.ServiceTransferData)o;
			
			ServiceRecord record = serviceTransferData.getServiceRecord();
			
			String sourceGSCPresentationName = serviceTransferData.getSourceGSCName();
			
			TreePath path = _serServiceTreeTable.getTree( ).
				getPathForLocation( targetLocationPoint.x, targetLocationPoint.y ); 

			if( path == null )
				return false;

			// get the GSC node
			DefaultMutableTreeNode node = 
				(DefaultMutableTreeNode) path.getLastPathComponent( );

			if( node == null )
				return false;

			ServiceTreeTable.GSCNode gscNode = getGSCNodeInTreeHirerchy( node );

			if( gscNode == null )
				return false;
			
			ServiceTreeTableModel.GSCHolder gscHolder = 
				(ServiceTreeTableModel.GSCHolder) gscNode.getUserObject();

			// A non-null result means the target GSC already holds an instance with this service
			// ID, so the drop ends with false and no dialog.
			ServiceRecord serviceRecord = 
				gscHolder.getServiceRecord( record.getServiceID() );
			
			if( serviceRecord == null )// service is not already on the target GSC 
			{
				// verify the permissions are OK

				if( gscHolder.isSecuredService() )
				{
					// Credentials are looked up by the target GSC's own service ID, not by the
					// dragged service's.
					ServiceID serviceID = gscHolder.getServiceItem().serviceID;
					
					Authentication authentication = 	SecurityServicesRepository.getInstance().
							getSecurityAuthentication(serviceID);
					
					if (authentication == null && !SecurityServicesRepository.getInstance().isUserLoggedIn()) {
					
	 					int returnedValue =
							JOptionPane.showConfirmDialog(
									_mainUI,
									"<HTML>You do not have sufficient permissions to relocate the processing unit instance <font color=blue>" + record.getPresentationName() +
										"</font> to secured GSC.<BR>"+ ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
										 "Do you wish to login?</HTML>",
									"Service Relocation",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);

							// Declining the login prompt, or a login after which no authentication
							// is found for this GSC, ends the drop without relocating.
							if (returnedValue != JOptionPane.YES_OPTION)
								return false;
						
							//OK, do login
							
							if (SecurityUtils.login(_mainUI, gscHolder.getServiceItem()))
								authentication = 	SecurityServicesRepository.getInstance().
												getSecurityAuthentication(serviceID);
						
							if (authentication == null) //still cannot login
								return false;
					 }
					
					// Reached when the user is logged in but lacks authentication for this GSC, or
					// holds one without MANAGE_PU. This branch always returns false, even after
					// relogin, so the drag must be repeated.
					if ((authentication == null && SecurityServicesRepository.getInstance().isUserLoggedIn()) ||
							!authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.MANAGE_PU))
					{
						int returnedValue =
							JOptionPane.showConfirmDialog(
									_mainUI,
									"<HTML>You do not have sufficient permissions to relocate the processing unit instance <font color=blue>" + record.getPresentationName() +
										"</font> to secured GSC.<BR>"+ ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
										 "Do you wish to login as a different user?</HTML>",
									"Service Relocation",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);

						
						if (returnedValue == JOptionPane.YES_OPTION) {
							_mainUI.logout();
							SecurityUtils.login(_mainUI, false);
						}
						return false;
					}
				}
				
				
				// Final confirmation for both secured and unsecured targets; answering no falls
				// through to the false return at the end.
				int returnValue =
					JOptionPane.showConfirmDialog(
							_mainUI,
							"<HTML>Are you sure you want to relocate <B><font color=blue>" + 
								record.getPresentationName() + 	"</B></font><BR> from " + 
							"<font color=blue>" + sourceGSCPresentationName + "</font> on host " +
							"<font color=green>" + record.getHostName() +
							"</font>" + " to <font color=blue>" + gscHolder.getPresentationName( false ) +
							"</font> on host " +
							"<font color=green>" + gscHolder.hostName + "</font>?</HTML>", 
							"Service Relocation Confirmation", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.INFORMATION_MESSAGE );

				if( returnValue == JOptionPane.YES_OPTION )
				{
					// The helper's result becomes the drop's success flag via dropComplete.
					return _serviceRelocation.relocate( 
						_mainUI, record, sourceGSCPresentationName, gscHolder );
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Walks up from the given node to the nearest enclosing GSC node.
	 */
	private ServiceTreeTable.GSCNode getGSCNodeInTreeHirerchy( DefaultMutableTreeNode dmtn ) 
	{
		// The starting node itself is returned when it is already a GSCNode; reaching the root
		// without a match yields null.
		DefaultMutableTreeNode curNode = dmtn;

		while( curNode != null && !( curNode instanceof ServiceTreeTable.GSCNode ) ) 
	      curNode = (DefaultMutableTreeNode) curNode.getParent( );

	    return (ServiceTreeTable.GSCNode) curNode;
	}

}

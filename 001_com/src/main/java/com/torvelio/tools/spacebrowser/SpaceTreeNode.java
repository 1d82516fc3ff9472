package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.IConnectionProvider;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybetro.sql.DatabaseConnection;

/**
 * Each node takes its ID from spaceCounter, which is shared by all instances, so IDs follow
 * creation order: the first node gets 0 and the next gets 1.
 */
public class  SpaceTreeNode
	extends JSpaceProxyWrapper implements IConnectionProvider
{
	private static int    spaceCounter = 0;
	private int        spaceID      = 0;
	private Integer    spaceObjectID;
	
	private IJSpace    _proxy;
	private DatabaseConnection _dbConnect;
	private boolean    _isSecured;
        
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

	public SpaceTreeNode (Object proxy, IJSpaceContainer containerOwnerProxy) {
		super(proxy, "");
		spaceID  = spaceCounter;
		
		_proxy = (IJSpace)proxy;
		spaceObjectID = new Integer(spaceID);
		spaceCounter ++;    
		
		// Read once when the node is built; isSecured() returns this cached value.
		_isSecured = _proxy.isSecured();
	}
	
	/**
	 * Synchronized and lazy, so concurrent callers share one connection that is created on first
	 * use. If creation fails, the error is logged and shown, and the field is reset so that a
	 * later call tries again.
	 */
	public synchronized DatabaseConnection getConnection()
	{
		if (_dbConnect == null)
		{
			// create db connection
			try
			{
				// Prepare custom properties for the JSpace proxy
				Properties props = JSpaceUIUtils.createSecuredContextProperties();

				_dbConnect = new DatabaseConnection(new GDriver(), props, _proxy);
				_dbConnect.gsConnect();
			}
			catch(Exception ex)
			{
                                if (_logger.isLoggable(Level.SEVERE))
        				_logger.log(Level.SEVERE,"Exception in method getConnection() of SpaceTreeNode class:" + JSpaceUtilities.LINE_SEPARATOR + ex.toString(), ex);
				SpaceBrowser.showException(ex.toString(), ex);
				_dbConnect = null;
			}
		
		}
		return _dbConnect;
	}

	public IJSpace  getSpaceProxy ()    { return (IJSpace) proxy(); }
	public int getSpaceID () { return spaceID; }
	public Object getSpaceObjectID () { return spaceObjectID; }
	public boolean isSecured(){ return _isSecured; }
}

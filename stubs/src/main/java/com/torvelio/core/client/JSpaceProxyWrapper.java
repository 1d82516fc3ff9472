/* Stand-in for the grid platform's proxy wrapper: only the members the console calls (see README). */
package com.torvelio.core.client;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.kernel.JSpaceUtilities;

/** A space or container proxy as shown in the space browser tree. */
public class JSpaceProxyWrapper {
    private static final Logger _logger = Logger.getLogger(JSpaceProxyWrapper.class.getName());

    private final Object proxy;
    private final String hostName;
    private String proxyName;
    /** 1 when the proxy answered while being wrapped, 2 when it did not. */
    private int state = 2;
    /** 1 not clustered, 2 primary, 3 backup. */
    private short spaceMode = 1;

    public JSpaceProxyWrapper(Object proxy, String hostName) {
        this.proxy = proxy;
        this.hostName = hostName;
        try {
            if (proxy instanceof IJSpace)
                proxyName = ((IJSpace) proxy).getName();
            else if (proxy instanceof IJSpaceContainer)
                proxyName = ((IJSpaceContainer) proxy).getName();
            state = 1;
        } catch (RemoteException e) {
            _logger.log(Level.FINE, e.toString(), e);
        }
    }

    public Object proxy() {
        return proxy;
    }

    public String getProxyName() {
        return proxyName;
    }

    public ServiceID getServiceID() {
        return proxy instanceof ReferentUuid ? JSpaceUtilities.getServiceID((ReferentUuid) proxy) : null;
    }

    public int getState() {
        return state;
    }

    public short getSpaceMode() {
        return spaceMode;
    }

    public void setSpaceMode(short spaceMode) {
        this.spaceMode = spaceMode;
    }

    @Override
    public String toString() {
        return JSpaceUtilities.createContainerPresentName(hostName, proxyName);
    }
}

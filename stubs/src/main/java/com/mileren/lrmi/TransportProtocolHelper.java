/* Stand-in for the grid platform's transport helper: only the members the console calls (see README). */
package com.mileren.lrmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import net.jini.jeri.BasicInvocationHandler;
import net.jini.jeri.BasicObjectEndpoint;
import net.jini.jeri.ObjectEndpoint;

public class TransportProtocolHelper {
    /**
     * The id of the exported object behind a remote proxy (non-negative, from its object endpoint's
     * identifier), or -1 when the argument is not such a proxy.
     */
    public static long getRemoteObjID(Object remoteObj) {
        if (remoteObj != null && Proxy.isProxyClass(remoteObj.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(remoteObj);
            if (handler instanceof BasicInvocationHandler) {
                ObjectEndpoint endpoint = ((BasicInvocationHandler) handler).getObjectEndpoint();
                if (endpoint instanceof BasicObjectEndpoint)
                    return ((BasicObjectEndpoint) endpoint).getObjectIdentifier().getLeastSignificantBits() & Long.MAX_VALUE;
            }
        }
        return -1;
    }
}

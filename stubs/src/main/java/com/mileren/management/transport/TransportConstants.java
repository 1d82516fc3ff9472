/* Stand-in for the grid platform's management names: only the members the console calls (see README). */
package com.mileren.management.transport;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class TransportConstants {
    /**
     * The transport MBean of a container; its operation "getTransportConnections(long remoteObjID)"
     * returns a List of ITransportConnection.
     */
    public static ObjectName createTransportMBeanObjectName(String containerName) {
        try {
            return new ObjectName("com.mileren.management:type=Transport,container=" + ObjectName.quote(containerName));
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

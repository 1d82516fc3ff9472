/* Stand-in for the grid platform's transport info API: only the members the console calls (see README). */
package com.mileren.management.transport;

import java.util.Date;

/** Implementations travel through JMX and so must be Serializable. */
public interface ITransportConnection {
    Date getConnectTime();

    String getClientIPAddress();

    int getClientPort();

    String getServerIPAddress();

    int getServerPort();

    long getConnectionID();
}

/* Stand-in for the grid platform's management names: only the members the console calls (see README). */
package com.mileren.management.local_time;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class LocalTimeConstants {
    /** MBean with the operation "localCurrentTime" returning the server's current Date. */
    public static final ObjectName MBEAN_NAME;

    static {
        try {
            MBEAN_NAME = new ObjectName("com.mileren.management:type=LocalTime");
        } catch (MalformedObjectNameException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}

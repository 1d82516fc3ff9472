/* Stand-in for the grid platform's space proxy API: only the members the console calls (see README). */
package com.mileren.internal.client.spaceproxy;

import java.rmi.Remote;

public interface IDirectSpaceProxy extends ISpaceProxy {
    /** The space's own remote admin object. */
    Remote getRemoteJSpace();
}

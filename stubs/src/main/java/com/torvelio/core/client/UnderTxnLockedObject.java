/* Stand-in for the grid platform's locked object info: only the members the console calls (see README). */
package com.torvelio.core.client;

import java.io.Serializable;

/** An entry locked by a transaction. */
public class UnderTxnLockedObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final String className;
    /** The operation that locked it, e.g. "write", "take", "read". */
    private final String lockType;

    public UnderTxnLockedObject(String uid, String className, String lockType) {
        this.uid = uid;
        this.className = className;
        this.lockType = lockType;
    }

    public String getUID() {
        return uid;
    }

    public String getClassName() {
        return className;
    }

    public String getLockType() {
        return lockType;
    }
}

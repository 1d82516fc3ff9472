/* Stand-in for the grid platform's transaction info: only the members the console calls (see README). */
package com.torvelio.core.client;

import java.io.Serializable;

import net.jini.core.transaction.server.ServerTransaction;

public class TransactionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final int status;
    private final Object transaction;
    private final long lease;
    private final long startTime;
    private final int numberOfLockedObjects;

    /**
     * @param type   1 local, 2 Jini, 3 XA
     * @param status 1 active, 2 voting, 3 prepared, 4 not changed, 5 committed, 6 aborted
     * @param lease  remaining lease in milliseconds, negative for none
     */
    public TransactionInfo(int type, int status, Object transaction, long lease, long startTime, int numberOfLockedObjects) {
        this.type = type;
        this.status = status;
        this.transaction = transaction;
        this.lease = lease;
        this.startTime = startTime;
        this.numberOfLockedObjects = numberOfLockedObjects;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public Object getTrasaction() {
        return transaction;
    }

    /** The transaction's id: a Jini transaction's number, else the transaction object itself. */
    public Object getTxnId() {
        return transaction instanceof ServerTransaction ? (Object) ((ServerTransaction) transaction).id : transaction;
    }

    public long getLease() {
        return lease;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getNumberOfLockedObjects() {
        return numberOfLockedObjects;
    }
}

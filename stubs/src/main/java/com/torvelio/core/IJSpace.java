/* Stand-in for the grid platform's space API: only the members the console calls (see README). */
package com.torvelio.core;

import java.rmi.RemoteException;
import java.sql.SQLException;

import net.jini.core.transaction.Transaction;

import com.torvelio.core.client.SpaceURL;

/**
 * A space as the console sees it. The console calls getName, getURL, getContainer and isSecured
 * without handling RemoteException, so this is not a remote interface: a space hands out a
 * serializable proxy that answers those locally and forwards the rest to the space.
 */
public interface IJSpace {
    String getName();

    SpaceURL getURL();

    IJSpaceContainer getContainer();

    /** The space's admin object (an IRemoteJSpaceAdmin). */
    Object getAdmin() throws RemoteException;

    boolean isSecured();

    boolean isStartedWithinGSC() throws RemoteException;

    void ping() throws RemoteException;

    /** Removes every entry matching the template (a SpaceDocument matches all entries of its type). */
    void clear(Object template, Transaction txn) throws RemoteException;

    void write(Object entry, Transaction txn, long lease) throws RemoteException;

    /** The first entry matching the template, waiting up to timeout ms; null when none. */
    Object read(Object template, Transaction txn, long timeout) throws RemoteException;

    Object take(Object template, Transaction txn, long timeout) throws RemoteException;

    /** Replaces the entry with the same type and id; returns the previous one, or null. */
    Object update(Object entry, Transaction txn, long lease, long timeout) throws RemoteException;

    void dropClass(String className) throws DropClassException, RemoteException;

    StubHandler getStubHandler();

    /**
     * Runs SQL on the space's objects (for GDriver), on those of its whole cluster when allMembers: a query
     * gives {String[] columns, Object[][] rows}, an update its Integer count.
     */
    Object executeSql(String sql, Object[] params, boolean allMembers) throws SQLException, RemoteException;
}

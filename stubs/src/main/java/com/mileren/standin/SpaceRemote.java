/* Stand-in for the grid platform's space: the calls its proxy hands on to it (see README). */
package com.mileren.standin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import com.mileren.metadata.index.AddTypeIndexesResult;
import com.mileren.metadata.index.SpaceIndex;
import com.torvelio.core.DropClassException;

import net.jini.core.transaction.Transaction;

/** The calls the space's proxy hands on to the space. */
public interface SpaceRemote extends Remote {
    Object getAdmin() throws RemoteException;

    boolean isStartedWithinGSC() throws RemoteException;

    void clear(Object template, Transaction txn) throws RemoteException;

    void write(Object entry, Transaction txn, long lease) throws RemoteException;

    Object read(Object template, Transaction txn, long timeout) throws RemoteException;

    Object take(Object template, Transaction txn, long timeout) throws RemoteException;

    Object update(Object entry, Transaction txn, long lease, long timeout) throws RemoteException;

    void dropClass(String className) throws DropClassException, RemoteException;

    Object executeSql(String sql, Object[] params, boolean allMembers) throws SQLException, RemoteException;

    AddTypeIndexesResult addIndexes(String typeName, SpaceIndex[] indexes) throws RemoteException;
}

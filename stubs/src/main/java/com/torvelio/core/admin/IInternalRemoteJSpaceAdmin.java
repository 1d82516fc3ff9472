/* Stand-in for the grid platform's space admin API: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.rmi.RemoteException;
import java.util.List;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;

public interface IInternalRemoteJSpaceAdmin extends IRemoteJSpaceAdmin {
    /**
     * @param type   0 all, 1 local, 2 Jini, 3 XA
     * @param status 1 active, 2 voting, 3 prepared, 4 not changed, 5 committed, 6 aborted
     */
    TransactionInfo[] getTransactionsInfo(int type, int status) throws RemoteException;

    List<UnderTxnLockedObject> getLockedObjects(Object transaction) throws RemoteException;

    ITypeDesc getClassDescriptor(String className) throws RemoteException;

    List<TemplateInfo> getTemplatesInfo(String className) throws RemoteException;

    byte[] getClusterConfigFile() throws RemoteException;

    /** Registers the listener and returns the space's current mode. */
    SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException;
}

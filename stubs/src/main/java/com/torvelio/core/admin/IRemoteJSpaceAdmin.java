/* Stand-in for the grid platform's space admin API: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.torvelio.core.cluster.ClusterPolicy;

public interface IRemoteJSpaceAdmin extends Remote {
    /** The name of the space. */
    String getName() throws RemoteException;

    void ping() throws RemoteException;

    SpaceConfig getConfig() throws RemoteException;

    SpaceRuntimeInfo getRuntimeInfo() throws RemoteException;

    ClusterPolicy getClusterPolicy() throws RemoteException;

    /** {String[] replication target member names, int[] their replication status}. */
    Object[] getReplicationStatus() throws RemoteException;
}

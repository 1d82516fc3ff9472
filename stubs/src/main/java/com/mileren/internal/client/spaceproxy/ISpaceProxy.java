/* Stand-in for the grid platform's space proxy API: only the members the console calls (see README). */
package com.mileren.internal.client.spaceproxy;

import java.rmi.RemoteException;

import com.mileren.async.AsyncFutureListener;
import com.mileren.metadata.index.AddTypeIndexesResult;
import com.mileren.metadata.index.SpaceIndex;
import com.torvelio.core.IJSpace;

public interface ISpaceProxy extends IJSpace {
    boolean isClustered();

    void asyncAddIndexes(String typeName, SpaceIndex[] indexes, AsyncFutureListener<AddTypeIndexesResult> listener)
            throws RemoteException;
}

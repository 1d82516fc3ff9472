/* Stand-in for the grid platform's agent-started services: only the members the console calls (see README). */
package com.mileren.grid.gsa;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgentIdAware extends Remote {

    int getAgentId() throws RemoteException;

    String getGSAServiceID() throws RemoteException;
}

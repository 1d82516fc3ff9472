/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.service;

import com.mileren.security.directory.CredentialsProvider;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SecuredService extends Remote {
    boolean isServiceSecured() throws RemoteException;

    /** Checks the credentials against the security directory; a wrong password raises AuthenticationException. */
    SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException;
}

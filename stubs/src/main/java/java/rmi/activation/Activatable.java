/*
 * Stand-in for the java.rmi.activation API that JDK 17 no longer has (JEP 407).
 * River 2.2.2 links these classes in every JVM that makes or answers a remote call;
 * nothing here activates anything: what would really activate throws ActivationException.
 * Put on the boot class path: -Xbootclasspath/a:stubs/target/stubs-activation.jar
 */
package java.rmi.activation;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteServer;

/**
 * Both methods always throw, where the JDK exports and unexports.
 */
public abstract class Activatable extends RemoteServer {
    private static final long serialVersionUID = 1L;

    public static Remote exportObject(Remote obj, ActivationID id, int port, RMIClientSocketFactory csf,
            RMIServerSocketFactory ssf) throws RemoteException {
        throw new java.rmi.server.ExportException("activation is not available on this JVM");
    }

    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        throw new NoSuchObjectException("not exported through activation");
    }
}

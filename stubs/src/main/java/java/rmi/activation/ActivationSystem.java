/*
 * Stand-in for the java.rmi.activation API that JDK 17 no longer has (JEP 407).
 * River 2.2.2 links these classes in every JVM that makes or answers a remote call;
 * nothing here activates anything: what would really activate throws ActivationException.
 * Put on the boot class path: -Xbootclasspath/a:stubs/target/stubs-activation.jar
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActivationSystem extends Remote {
    int SYSTEM_PORT = 1098;

    ActivationID registerObject(ActivationDesc desc) throws ActivationException, RemoteException;

    void unregisterObject(ActivationID id) throws ActivationException, RemoteException;

    ActivationGroupID registerGroup(ActivationGroupDesc desc) throws ActivationException, RemoteException;

    void unregisterGroup(ActivationGroupID id) throws ActivationException, RemoteException;
}

/*
 * Stand-in for the java.rmi.activation API that JDK 17 no longer has (JEP 407).
 * River 2.2.2 links these classes in every JVM that makes or answers a remote call;
 * nothing here activates anything: what would really activate throws ActivationException.
 * Put on the boot class path: -Xbootclasspath/a:stubs/target/stubs-activation.jar
 */
package java.rmi.activation;

import java.rmi.server.UnicastRemoteObject;

public abstract class ActivationGroup extends UnicastRemoteObject {
    private static final long serialVersionUID = 1L;

    protected ActivationGroup(ActivationGroupID groupID) throws java.rmi.RemoteException {
        super();
    }

    public static ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation)
            throws ActivationException {
        // Always throws; the JDK creates the group here.
        throw new ActivationException("activation is not available on this JVM");
    }
}

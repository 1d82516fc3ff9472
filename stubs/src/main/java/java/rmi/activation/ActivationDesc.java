/*
 * Stand-in for the java.rmi.activation API that JDK 17 no longer has (JEP 407).
 * River 2.2.2 links these classes in every JVM that makes or answers a remote call;
 * nothing here activates anything: what would really activate throws ActivationException.
 * Put on the boot class path: -Xbootclasspath/a:stubs/target/stubs-activation.jar
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public final class ActivationDesc implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Drops every argument the JDK class keeps.
     */
    public ActivationDesc(ActivationGroupID groupID, String className, String location, MarshalledObject<?> data,
            boolean restart) {
    }
}

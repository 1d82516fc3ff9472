/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.remoting;

import java.io.Serializable;

import org.openspaces.pu.service.PlainServiceDetails;

/** The beans a processing unit exports for remoting. */
public class RemotingServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final RemoteService[] remoteServices;

    public RemotingServiceDetails(String id, RemoteService[] remoteServices) {
        super(id, "remoting", "remoting", remoteServices.length + " remote services", "Remoting services");
        this.remoteServices = remoteServices;
    }

    public RemoteService[] getRemoteServices() {
        return remoteServices.clone();
    }

    public static class RemoteService implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String beanId;
        private final String className;

        public RemoteService(String beanId, String className) {
            this.beanId = beanId;
            this.className = className;
        }

        public String getBeanId() {
            return beanId;
        }

        public String getClassName() {
            return className;
        }
    }
}

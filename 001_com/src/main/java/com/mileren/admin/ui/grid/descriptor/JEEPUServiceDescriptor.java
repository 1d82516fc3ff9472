/*
 * Wraps JEE service details for display, casting what getPlainServiceDetails returns to
 * JeeServiceDetails in each getter, so that object must be of that type. A null host or context
 * path is shown as "n/a", while ports and the shared flag pass through unchanged.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.container.jee.JeeServiceDetails;

/**
 * Encapsulates a JEE PU Service details to be later presented by the JEE Administration UI 
 * 
 */
public class JEEPUServiceDescriptor extends PUServiceDescriptor {
	
	public JEEPUServiceDescriptor(JeeServiceDetails details) {
		super(details);
	}
	
    public String getHost() {
        final String host = ((JeeServiceDetails) getPlainServiceDetails()).getHost();
        return (host != null) ? host : "n/a";
    }

    public int getPort() {
        return ((JeeServiceDetails) getPlainServiceDetails()).getPort();
    }
    
    public int getSslPort() {
        return ((JeeServiceDetails) getPlainServiceDetails()).getSslPort();
    }

    public String getContextPath() {
        final String contextPath = ((JeeServiceDetails) getPlainServiceDetails()).getContextPath();
        return (contextPath != null) ? contextPath : "n/a";
    }

    /**
     * Built from the superclass description rather than from host, port or context path, and
     * always uses the plain http scheme even when an SSL port is set.
     */
    public String getURL() {
        return "http://" + getDescription();
    }
    
    public boolean isShared() {
        return ((JeeServiceDetails) getPlainServiceDetails()).isShared();
    }
    
    /**
     * Labels the shared flag: true gives "Shared", false gives "Plain".
     */
    public String getMode() {
        return (isShared() ? "Shared" : "Plain");
    }

}

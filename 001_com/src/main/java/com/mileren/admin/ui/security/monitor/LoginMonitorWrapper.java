/*
 * Holds the details of one login attempt on a service so it can be shown as a table row: service
 * name and type, process id, service ID, host, whether the login succeeded, the authentication
 * used and a failure message. Every field is set once in the constructor and is only read
 * afterwards. Because equals is not overridden, two wrappers match only when they are the same
 * object.
 */
package com.mileren.admin.ui.security.monitor;

import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.security.Authentication;

import net.jini.core.lookup.ServiceID;

/**
 * One login attempt on a secured service, a row of the Authentication Monitor. Equality is
 * identity, so every attempt gets its own row.
 */
public class LoginMonitorWrapper extends BasicWrapper {
    private final String _serviceName;
    private final String _serviceType;
    private final long _pid;
    private final ServiceID _serviceID;
    private final String _hostName;
    private final boolean _isLoginSucceed;
    private final Authentication _authentication;
    private final String _failureMessage;

    public LoginMonitorWrapper(String serviceName, String serviceType, long pid, ServiceID serviceID, String hostName,
                               boolean isLoginSucceed, Authentication authentication, String failureMessage) {
        _serviceName = serviceName;
        _serviceType = serviceType;
        _pid = pid;
        _serviceID = serviceID;
        _hostName = hostName;
        _isLoginSucceed = isLoginSucceed;
        _authentication = authentication;
        _failureMessage = failureMessage;
    }

    public String getServiceName() {
        return _serviceName;
    }

    public String getServiceType() {
        return _serviceType;
    }

    public long getPid() {
        return _pid;
    }

    public ServiceID getServiceID() {
        return _serviceID;
    }

    public String getHostName() {
        return _hostName;
    }

    public boolean isLoginSucceed() {
        return _isLoginSucceed;
    }

    public Authentication getAuthentication() {
        return _authentication;
    }

    public String getFailureMessage() {
        return _failureMessage;
    }

    /**
     * Defers to identity equality, so a refreshed table counts a row as unchanged only when it is
     * the very same wrapper object; any new wrapper counts as a changed row.
     */
    public boolean compareRuntimeDetails(BasicWrapper wrapper) {
        return equals(wrapper);
    }
}

package com.mileren.admin.security;

import com.mileren.security.Authentication;

import net.jini.core.lookup.ServiceItem;

/**
 * Told of every login attempt on a secured service. On failure the authentication is null and
 * the failure message says why.
 */
public interface AuthenticationListener {
    /**
     * authentication may be used only when isLoginSucceed is true; on failure it is null.
     */
    void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage);
}

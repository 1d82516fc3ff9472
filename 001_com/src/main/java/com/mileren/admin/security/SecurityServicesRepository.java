/*
 * Keeps a process-wide record of which secured services the admin UI has logged into, and the
 * Authentication each login returned, keyed by service ID. A global login stores the current
 * CredentialsProvider and tells the login listeners. It then queues one background login for each
 * provision monitor and for each relevant secured service from the grid Repository that is not a
 * GSM. Each service login goes through performLogin, which stores the first Authentication per
 * service and reports success or failure to the authentication listeners on a new thread. Logout
 * drops the provider and all stored authentications, and services added later reuse the current
 * provider.
 */
package com.mileren.admin.security;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.service.ServiceItemUtils;
import com.mileren.security.Authentication;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;
import com.torvelio.core.IJSpace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * This class is a repository for all the lookedup services that are secured. In particular it is used to retain the
 * Authentication instances for a serviceID after performing a successful login on the service.
 *
 */
public class SecurityServicesRepository {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * get an instance.
     */
    private static SecurityServicesRepository _securityServicesRepository;

    /**
     * Non-null exactly while a user is logged in: login sets it and logout clears it. The
     * background service logins read it at the moment they run.
     */
    private CredentialsProvider _curCredentialsProvider;
    /**
     * Also serves as the lock in performLogin, so the check and the put for one service ID happen
     * as a single step. Clearing it on logout lets every service be logged into again.
     */
    private final Map<ServiceID, Authentication> _securityAuthenticationsMap =
            Collections.synchronizedMap(new HashMap<ServiceID, Authentication>());

    private final List<AuthenticationListener>   _listenersList = new ArrayList<AuthenticationListener>(20);
    private final List<ILoginListener>           _loginListenersList = new ArrayList<ILoginListener>(2);

    private static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    public void addAuthenticationListener(AuthenticationListener authenticationListener) {
        _listenersList.add(authenticationListener);
    }

    public void addLoginListener(ILoginListener loginListener) {
        _loginListenersList.add(loginListener);
    }

    /**
     * Runs on the calling thread with no catch, so an exception from a listener stops the
     * remaining listeners and propagates to the caller.
     */
    private void fireLoginPerformed(String userName) {
        for (int index = 0, listSize = _loginListenersList.size(); index < listSize; index++) {
            ILoginListener loginListener = _loginListenersList.get(index);
            loginListener.loginPerformed(userName);
        }
    }

    private void fireLogoutPerformed() {
        for (int index = 0, listSize = _loginListenersList.size(); index < listSize; index++) {
            ILoginListener loginListener = _loginListenersList.get(index);
            loginListener.logoutPerformed();
        }
    }

    /**
     * Used for both outcomes, with isLoginSucceed telling listeners which one it was. Each call
     * starts its own thread, so the caller does not wait. Because the listeners run on that
     * thread, performLogin does not hold the map lock while they run.
     */
    private void fireAuthenticationSucceeded(final ServiceItem serviceItem, final boolean isLoginSucceed,
                                             final Authentication authentication, final String failureMessage) {
        Thread updateThread;
        updateThread =
                new Thread() {
                    public void run() {
                        for (int index = 0, listSize = _listenersList.size(); index < listSize; index++) {
                            try {
                                AuthenticationListener authenticationListener = _listenersList.get(index);
                                authenticationListener.serviceAuthenticated(serviceItem, isLoginSucceed, authentication, failureMessage);
                            } catch (Throwable e) {
                                if (LOGGER.isLoggable(Level.SEVERE))
                                    LOGGER.log(Level.SEVERE, e.toString(), e);
                            }
                        }
                    }
                };

        updateThread.start();
    }

    public Authentication getSecurityAuthentication(ServiceID serviceID) {
        return _securityAuthenticationsMap.get(serviceID);
    }


    /**
     * Attempts to perform a login after setting the provided credentialsProvider. This login is performed for the
     * current spaces. <br>
     *
     * @param credentialsProvider CredentialsProvider impl containing security credentials.
     * @throws Exception Failed to connect to service or invalid credentials.
     */
    public void login(CredentialsProvider credentialsProvider) throws Exception {
        // Stored before anything else so that the background logins queued by handleLogin find it.
        _curCredentialsProvider = credentialsProvider;

        // Listeners hear of the login before any service has been contacted, whether or not those
        // service logins later succeed.
        fireLoginPerformed(_curCredentialsProvider.getUserDetails().getUsername());


        // Returns as soon as the logins are queued; their failures are only logged and reported
        // through the authentication listeners.
        handleLogin();
    }

    public boolean isUserLoggedIn() {
        return _curCredentialsProvider != null;
    }

    /**
     * Both this getter and the password getter return an empty string rather than null when no
     * user is logged in, so callers can use the result without a null check.
     */
    public String getLoggedUserName() {
        return _curCredentialsProvider == null ? "" : _curCredentialsProvider.getUserDetails().getUsername();
    }

    public String getLoggedUserPassword() {
        return _curCredentialsProvider == null ? "" : _curCredentialsProvider.getUserDetails().getPassword();
    }

    /**
     * Logs into one service synchronously with the given provider, which is not stored as the
     * current one. Returns false after logging any failure. Returns true when the login succeeded,
     * when the service is not secured, or when an authentication for it already exists.
     */
    public boolean login(final ServiceItem serviceItem, final CredentialsProvider credentialsProvider) {
        try {
            performLogin(serviceItem, credentialsProvider, false);
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
            return false;
        }
        return true;
    }

    /**
     * Every provision monitor is queued, and performLogin skips those that are not secured. Other
     * service items are queued only when they are relevant secured services and not GSMs.
     */
    private void handleLogin() {
        Repository.ProvisionMonitorHolder[] provisionMonitorsArray = Repository.getInstance().getProvisionMonitorHolders();

        for (final Repository.ProvisionMonitorHolder provisionMonitorHolder : provisionMonitorsArray) {
            final ServiceItem serviceItem = provisionMonitorHolder.getServiceItem();

            performBackgroundLogin(serviceItem);
        }

        ServiceItem[] serviceItems = Repository.getInstance().getServiceItems();

        for (final ServiceItem serviceItem : serviceItems) {
            SecuredService securedService = ServiceItemUtils.getSecuredServiceIfRelevant(serviceItem);

            if ((securedService != null) && (!(securedService instanceof GSM))) {
                performBackgroundLogin(serviceItem);
            }
        }
    }

    /**
     * The task reads _curCredentialsProvider when it runs, not when it is queued, so it uses
     * whatever provider is current at that moment.
     */
    private void performBackgroundLogin(final ServiceItem serviceItem) {
        AdminUIThreadPool.getThreadPool().submit(new Runnable() {
            public void run() {
                try {
                    performLogin(serviceItem, _curCredentialsProvider, false);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            }
        });
    }

    /**
     * The remote calls run outside the map lock, so one slow service does not hold up the other
     * logins; the check-and-store runs under it, so if two threads log into the same service only
     * the first authentication is stored. A forced login on a service that already has an entry
     * still contacts it, but keeps the first authentication and fires no success event. A failure
     * fires a failure event and is rethrown.
     */
    private void performLogin(ServiceItem serviceItem, CredentialsProvider credentialsProvider, boolean forceLogin) throws Exception {
        SecuredService securedService = ServiceItemUtils.getSecuredService(serviceItem);
        final ServiceID securedServiceID = serviceItem.serviceID;

        // A service that is not secured gets no remote login, no stored entry and no event.
        if (securedService.isServiceSecured()) {
            // This unlocked check avoids a remote login when an entry already exists; the locked
            // check below still decides what is stored.
            if (forceLogin || !_securityAuthenticationsMap.containsKey(securedServiceID)) {
                try {
                    SecurityContext securityContext = securedService.login(credentialsProvider);

                    synchronized (_securityAuthenticationsMap) {
                        if (!_securityAuthenticationsMap.containsKey(securedServiceID)) {
                            _securityAuthenticationsMap.put(securedServiceID, securityContext.getAuthentication());
                            fireAuthenticationSucceeded(serviceItem, true, securityContext.getAuthentication(), "");
                        }
                    }
                } catch (Exception e) {
                    // The failure event carries no authentication, only the exception's message.
                    fireAuthenticationSucceeded(serviceItem, false, null, e.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * The provider is cleared before the listeners run, so isUserLoggedIn already returns false
     * inside them.
     */
    public void logout() {
        _curCredentialsProvider = null;
        clearAuthenricationsMap();
        fireLogoutPerformed();
    }

    public void clearAuthenricationsMap() {
        _securityAuthenticationsMap.clear();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static SecurityServicesRepository getInstance() {
        if (_securityServicesRepository == null)
            _securityServicesRepository = new SecurityServicesRepository();

        return _securityServicesRepository;
    }

    private SecurityServicesRepository() {
    }

    /**
     * Does nothing when no user is logged in. Failures are logged and not rethrown, so the caller
     * gets no result.
     */
    public void authenticateUsingExistngAuthentication(ServiceItem serviceItem, boolean forceLogin) {
        if (_curCredentialsProvider != null)
            if (forceLogin || !_securityAuthenticationsMap.containsKey(serviceItem.serviceID)) {
                try {
                    performLogin(serviceItem, _curCredentialsProvider, forceLogin);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            }
    }

    /**
     * Logs the space in directly with the current provider; nothing is stored in the map and no
     * authentication event fires. A space that is not a SecuredService fails the cast, which is
     * caught and logged like a login failure.
     */
    public void authenticateUsingExistngAuthentication(IJSpace space) {

        if (_curCredentialsProvider != null) {
            try {
                SecuredService securedService = (SecuredService) space;
                if (securedService.isServiceSecured())
                    securedService.login(_curCredentialsProvider);
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    public void handleAddedSecuredService(ServiceItem item) {
        final SecuredService securedService = ServiceItemUtils.getSecuredServiceIfRelevant(item);

        // Items that are not relevant yield null and are skipped. A RemoteException from the
        // secured check is ignored, which leaves that service without an authentication.
        if (securedService != null) {
            try {
                if (securedService.isServiceSecured()) {
                    authenticateUsingExistngAuthentication(item, false);
                }
            } catch (RemoteException re) {
            }
        }
    }

}

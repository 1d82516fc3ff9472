/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.admin.Administrable;
import net.jini.core.lookup.ServiceID;
import net.jini.lookup.LookupCache;

/**
 * Pings a service every interval: a getAdmin() call on an Administrable service, otherwise a look in the
 * lookup cache. When a ping and all its retries fail, every registered listener gets serviceFailure and
 * monitoring ends.
 */
public class FaultDetectionHandler {
    private static final Logger LOGGER = Logger.getLogger("org.jini.rio.core");

    private final long interval;
    private final int retries;
    private final long retryDelay;
    private final List<FaultDetectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread pinger;

    public FaultDetectionHandler(long interval, int retries, long retryDelay) {
        this.interval = interval;
        this.retries = retries;
        this.retryDelay = retryDelay;
    }

    public void register(FaultDetectionListener listener) {
        listeners.add(listener);
    }

    public void monitor(Object service, ServiceID serviceID, LookupCache lCache) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(interval);
                    if (!answers(service, serviceID, lCache)) {
                        for (FaultDetectionListener l : listeners)
                            l.serviceFailure(service, serviceID);
                        return;
                    }
                }
            } catch (InterruptedException terminated) {
            }
        }, "FaultDetectionHandler " + serviceID);
        t.setDaemon(true);
        pinger = t;
        t.start();
    }

    private boolean answers(Object service, ServiceID serviceID, LookupCache lCache) throws InterruptedException {
        for (int attempt = 0; attempt <= retries; attempt++) {
            if (attempt > 0)
                Thread.sleep(retryDelay);
            if (!(service instanceof Administrable))
                return lCache != null && lCache.lookup(item -> serviceID.equals(item.serviceID)) != null;
            try {
                ((Administrable) service).getAdmin();
                return true;
            } catch (RemoteException e) {
                LOGGER.log(Level.FINE, "No answer from " + serviceID + ", attempt " + (attempt + 1), e);
            }
        }
        return false;
    }

    public void terminate() {
        Thread t = pinger;
        if (t != null)
            t.interrupt();
    }
}

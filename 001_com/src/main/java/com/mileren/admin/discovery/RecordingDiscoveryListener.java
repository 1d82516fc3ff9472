/*
 * Keeps two views of discovery events. One is an append-only history of Records, one per registrar
 * per event. The other is a map of the lookup services discovered and not yet discarded, with
 * their groups. Both are written under the instance lock from discovery callbacks and read by the
 * UI through snapshot or summary methods.
 */
package com.mileren.admin.discovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;

/**
 * Records every lookup service discovered and discarded, with the time and the member groups the
 * discovery reported, for the discovery statistics and the group selection.
 */
public class RecordingDiscoveryListener implements DiscoveryListener {

    /**
     * One discovery or discard of one registrar; groups is null when the event carried no group
     * map.
     */
    public static class Record {
        public final long time;
        public final boolean discovered;
        public final ServiceRegistrar registrar;
        public final String[] groups;

        Record(long time, boolean discovered, ServiceRegistrar registrar, String[] groups) {
            this.time = time;
            this.discovered = discovered;
            this.registrar = registrar;
            this.groups = groups;
        }
    }

    private final List<Record> _records = new ArrayList<Record>();
    /**
     * Insertion ordered; a rediscovered registrar replaces its groups and a discarded one is
     * dropped.
     */
    private final Map<ServiceRegistrar, String[]> _current = new LinkedHashMap<ServiceRegistrar, String[]>();

    public void discovered(DiscoveryEvent event) {
        record(event, true);
    }

    public void discarded(DiscoveryEvent event) {
        record(event, false);
    }

    /**
     * Every registrar in one event gets the same timestamp; for example, an event with two
     * registrars adds two Records with equal time.
     */
    private synchronized void record(DiscoveryEvent event, boolean discovered) {
        Map<?, ?> groupsMap = event.getGroups();
        long now = System.currentTimeMillis();
        for (ServiceRegistrar registrar : event.getRegistrars()) {
            String[] groups = groupsMap == null ? null : (String[]) groupsMap.get(registrar);
            _records.add(new Record(now, discovered, registrar, groups));
            if (discovered) {
                _current.put(registrar, groups);
            } else {
                _current.remove(registrar);
            }
        }
    }

    public synchronized List<Record> getRecords() {
        // A copy of the list, so callers iterate without holding the lock while events keep
        // arriving.
        return new ArrayList<Record>(_records);
    }

    public synchronized boolean isDiscovered(ServiceRegistrar registrar) {
        return _current.containsKey(registrar);
    }

    public synchronized int getDiscoveredCount() {
        return _current.size();
    }

    /**
     * @return the member groups of the lookup services discovered now, sorted
     */
    public synchronized Set<String> getGroups() {
        // TreeSet sorts and removes duplicates; for example, [b, a] and [a] give [a, b].
        Set<String> groups = new TreeSet<String>();
        for (String[] registrarGroups : _current.values()) {
            if (registrarGroups != null) {
                Collections.addAll(groups, registrarGroups);
            }
        }
        return groups;
    }
}

/* Stand-in for the grid platform's stub handler: only the members the console calls (see README). */
package com.torvelio.core;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.torvelio.core.service.ServiceConfigLoader;

/** Exports callback objects in the caller's JVM (e.g. space mode listeners) so a space can call them back. */
public class StubHandler {
    /** The exported objects, held here so they stay exported: the exporter alone holds them only weakly. */
    private static final Set<Remote> EXPORTED = ConcurrentHashMap.newKeySet();

    public Remote exportObject(Remote obj) throws ExportException {
        Remote stub = ServiceConfigLoader.getExporter().export(obj);
        EXPORTED.add(obj);
        return stub;
    }
}

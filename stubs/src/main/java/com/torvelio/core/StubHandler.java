/* Stand-in for the grid platform's stub handler: only the members the console calls (see README). */
package com.torvelio.core;

import java.rmi.Remote;
import java.rmi.server.ExportException;

import com.torvelio.core.service.ServiceConfigLoader;

/** Exports callback objects in the caller's JVM (e.g. space mode listeners) so a space can call them back. */
public class StubHandler {
    public Remote exportObject(Remote obj) throws ExportException {
        return ServiceConfigLoader.getExporter().export(obj);
    }
}

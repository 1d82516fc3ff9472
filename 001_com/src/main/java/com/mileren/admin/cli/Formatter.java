package com.mileren.admin.cli;

import java.rmi.server.RMIClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Text helpers for service details.
 */
public class Formatter {

    /**
     * The codebase URLs the service's proxy class was loaded from, read from its class
     * annotation; empty when the class was loaded locally.
     */
    public static Set<String> getExportCodebasesSet(Object service) {
        // Keeps the annotation's order and drops a URL listed twice.
        Set<String> codebases = new LinkedHashSet<String>();
        String annotation = RMIClassLoader.getClassAnnotation(service.getClass());
        if (annotation != null) {
            // The annotation is a space separated URL list; trim stops a leading space giving an
            // empty first item.
            for (String codebase : annotation.trim().split("\\s+")) {
                // An annotation of only whitespace still yields one empty item, which is skipped.
                if (codebase.length() > 0) {
                    codebases.add(codebase);
                }
            }
        }
        return codebases;
    }
}

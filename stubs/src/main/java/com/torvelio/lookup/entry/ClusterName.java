/* Stand-in for the grid platform's lookup attributes: only the members the console calls (see README). */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

public class ClusterName extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String name;

    public ClusterName() {
    }

    public ClusterName(String name) {
        this.name = name;
    }
}

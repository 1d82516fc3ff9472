/* Stand-in for the grid platform's lookup attributes: only the members the console calls (see README). */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

public class ContainerName extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String name;

    public ContainerName() {
    }

    public ContainerName(String name) {
        this.name = name;
    }
}

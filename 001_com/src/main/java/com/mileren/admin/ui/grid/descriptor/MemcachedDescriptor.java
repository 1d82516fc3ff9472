/*
 * Describes a memcached service using only the base descriptor's accessors.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.memcached.MemcachedServiceDetails;

public class MemcachedDescriptor extends PUServiceDescriptor {

    public MemcachedDescriptor(MemcachedServiceDetails details) {
        super(details);
    }
}

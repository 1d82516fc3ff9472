/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.resources.servicecore;

import org.jini.rio.core.jsb.ServiceBeanAdmin;

/** The admin of a grid service whose element's first export URL is its code server. */
public interface ServiceAdmin extends ServiceBeanAdmin {
}

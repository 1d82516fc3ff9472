/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.cybernode;

import org.jini.rio.resources.servicecore.ServiceAdmin;

public interface CybernodeAdmin extends ServiceAdmin {
}

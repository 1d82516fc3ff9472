/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.resources.serviceui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.UIDescriptor;

public class UILoader {
    private UILoader() {
    }

    /**
     * The UI factories of the item's UIDescriptor entries, unmarshalled with the service proxy's class loader
     * (or the context class loader).
     */
    public static Object[] loadUI(ServiceItem item) throws IOException, ClassNotFoundException {
        ClassLoader loader = item.service.getClass().getClassLoader();
        if (loader == null)
            loader = Thread.currentThread().getContextClassLoader();
        List<Object> factories = new ArrayList<>();
        for (Entry e : item.attributeSets)
            if (e instanceof UIDescriptor)
                factories.add(((UIDescriptor) e).getUIFactory(loader));
        return factories.toArray();
    }
}

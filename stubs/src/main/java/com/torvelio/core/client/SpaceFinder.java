/* Stand-in for the grid platform's space finder: only the members the console calls (see README). */
package com.torvelio.core.client;

import java.io.IOException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.lookup.entry.ContainerName;

public class SpaceFinder {
    public static Object find(String url) throws IOException, ClassNotFoundException, NoSuchNameException {
        return find(new SpaceURL(url));
    }

    /**
     * A URL without a space name finds the container registered with that Name; otherwise
     * looks the space up in the lookup service at the URL's host:port, by its space name and,
     * unless it is "*", its container name.
     */
    public static Object find(SpaceURL url) throws IOException, ClassNotFoundException, NoSuchNameException {
        String container = url.getContainerName();
        String space = url.getSpaceName();
        ServiceTemplate template;
        if (space == null || space.length() == 0)
            template = new ServiceTemplate(null, new Class[]{IJSpaceContainer.class}, new Entry[]{new Name(container)});
        else if (container == null || container.equals("*"))
            template = new ServiceTemplate(null, new Class[]{IJSpace.class}, new Entry[]{new Name(space)});
        else
            template = new ServiceTemplate(null, new Class[]{IJSpace.class}, new Entry[]{new Name(space), new ContainerName(container)});
        Object found = new LookupLocator("jini://" + url.hostAndPort).getRegistrar().lookup(template);
        if (found == null)
            throw new NoSuchNameException("nothing registered for " + url);
        return found;
    }
}

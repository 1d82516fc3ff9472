/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.resources.util;

import java.io.File;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Policy;
import java.security.URIParameter;
import java.util.logging.Logger;

/** Installs a java.security.Policy read from a policy file found as a resource (or, failing that, a file). */
@SuppressWarnings("removal")
public class SecurityPolicyLoader {
    private static final Logger LOGGER = Logger.getLogger("org.jini.rio.resources.util");

    private SecurityPolicyLoader() {
    }

    /** The resource is looked up next to the class, then from the root of its class loader. */
    public static void load(Class<?> cl, String resource) {
        URL url = cl.getResource(resource);
        install(url != null ? url : cl.getClassLoader().getResource(resource), resource);
    }

    /** The resource is looked up through the context class loader, then as a file path. */
    public static void loadPolicy(String resource) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(resource);
        try {
            if (url == null && new File(resource).isFile())
                url = new File(resource).toURI().toURL();
        } catch (java.net.MalformedURLException ignored) {
        }
        install(url, resource);
    }

    private static void install(URL url, String resource) {
        if (url == null) {
            LOGGER.warning("Security policy " + resource + " not found, policy unchanged");
            return;
        }
        try {
            Policy.setPolicy(Policy.getInstance("JavaPolicy", new URIParameter(url.toURI())));
        } catch (NoSuchAlgorithmException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Loading security policy " + url + " failed", e);
        }
    }
}

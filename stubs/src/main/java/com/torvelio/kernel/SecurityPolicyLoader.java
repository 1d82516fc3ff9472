/* Stand-in for the grid platform's policy loader: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Policy;
import java.util.logging.Logger;

public class SecurityPolicyLoader {
    private static final Logger _logger = Logger.getLogger(SecurityPolicyLoader.class.getName());

    /** Makes the policy file at policyPath (under the platform home, else on the class path) the JVM's policy. */
    public static void loadPolicy(String policyPath) {
        File file = new File(Environment.getHomeDirectory(), policyPath);
        URL url;
        try {
            url = file.exists() ? file.toURI().toURL() : SecurityPolicyLoader.class.getClassLoader().getResource(policyPath);
        } catch (MalformedURLException e) {
            url = null;
        }
        if (url == null) {
            _logger.warning("Security policy not found: " + policyPath);
            return;
        }
        System.setProperty("java.security.policy", url.toString());
        Policy.getPolicy().refresh();
    }
}

/* Stand-in for the grid platform's JMX helpers: only the members the console calls (see README). */
package com.torvelio.jmx.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JConsoleUtilities {
    /**
     * The command line that starts the JDK's jconsole under javaHomeDir on the given JMX URL,
     * with the JDK's JTop demo plugin when asked for and present.
     */
    public static String[] createJConsoleCommand(String jmxServiceUrl, String javaHomeDir, boolean usePlugin) {
        String ext = System.getProperty("os.name").startsWith("Win") ? ".exe" : "";
        List<String> command = new ArrayList<String>();
        command.add(javaHomeDir + File.separator + "bin" + File.separator + "jconsole" + ext);
        File plugin = new File(javaHomeDir, "demo" + File.separator + "management" + File.separator + "JTop" + File.separator + "JTop.jar");
        if (usePlugin && plugin.exists()) {
            command.add("-pluginpath");
            command.add(plugin.getPath());
        }
        command.add(jmxServiceUrl);
        return command.toArray(new String[0]);
    }
}

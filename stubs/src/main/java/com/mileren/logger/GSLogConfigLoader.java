/* Stand-in for the grid platform's logging set-up: only the members the console calls (see README). */
package com.mileren.logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class GSLogConfigLoader {

    private GSLogConfigLoader() {
    }

    /**
     * Reads the logging configuration resource config/&lt;name&gt;-logging.properties from the class path, unless
     * java.util.logging.config.file already names one; without either the JVM's defaults stay.
     */
    public static void getLoader(String name) {
        if (System.getProperty("java.util.logging.config.file") != null) {
            return;
        }
        try (InputStream in = GSLogConfigLoader.class.getClassLoader()
                .getResourceAsStream("config/" + name + "-logging.properties")) {
            if (in != null) {
                LogManager.getLogManager().readConfiguration(in);
            }
        } catch (IOException e) {
            Logger.getLogger(GSLogConfigLoader.class.getName()).log(Level.WARNING, e.toString(), e);
        }
    }
}

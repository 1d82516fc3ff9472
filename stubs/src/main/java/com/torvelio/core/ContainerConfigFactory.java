/* Stand-in for the grid platform's schema writer: only the members the console calls (see README). */
package com.torvelio.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import com.torvelio.core.admin.ContainerConfig;

public class ContainerConfigFactory {
    /** Writes the container's settings as an XML properties schema file at path. */
    public static void performSaveAs(String fileName, String path, ContainerConfig config) {
        Properties props = new Properties();
        put(props, "container-name", config.containerName);
        put(props, "host-name", config.containerHostName);
        put(props, "home-dir", config.homeDir);
        put(props, "jndi-url", config.jndiUrl);
        put(props, "lookup-groups", config.lookupGroups);
        put(props, "license", config.license);
        put(props, "unicast-url", config.unicastURL);
        put(props, "unicast-enabled", config.unicastEnabled);
        put(props, "jndi-enabled", config.isJndiEnabled());
        put(props, "jini-lus-enabled", config.isJiniLusEnabled());
        put(props, "jms-enabled", config.jmsEnabled);
        put(props, "jms-internal-jndi-enabled", config.jmsInternalJndiEnabled);
        put(props, "jms-ext-jndi-enabled", config.jmsExtJndiEnabled);
        try (OutputStream out = new FileOutputStream(path)) {
            props.storeToXML(out, fileName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void put(Properties props, String key, Object value) {
        if (value != null)
            props.setProperty(key, String.valueOf(value));
    }
}

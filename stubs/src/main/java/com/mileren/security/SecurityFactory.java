/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SecurityFactory {
    /** Names the directory file, in the security properties or as a system property. */
    public static final String DIRECTORY_FILE_PROPERTY = "com.mileren.security.directory.file";

    private SecurityFactory() {
    }

    public static Properties loadSecurityProperties(String path) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        return properties;
    }

    /** Without a file named, the directory is kept in the user's home. */
    public static SecurityManager createSecurityManager(Properties properties) {
        String defaultFile = System.getProperty(DIRECTORY_FILE_PROPERTY,
                new File(System.getProperty("user.home"), ".mileren-security-directory").getPath());
        return new SecurityManager(new File(properties.getProperty(DIRECTORY_FILE_PROPERTY, defaultFile)));
    }
}

/* Stand-in for the grid platform's environment: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.io.File;

public class Environment {
    /** The platform's home: the system property com.mileren.home, else the working directory. */
    public static String getHomeDirectory() {
        return System.getProperty("com.mileren.home", System.getProperty("user.dir"));
    }

    /** Creates <home>/config/schemas when missing and returns its path. */
    public static String createSchemasFolderIfNotExists() {
        File schemas = new File(getHomeDirectory(), "config" + File.separator + "schemas");
        schemas.mkdirs();
        return schemas.getPath();
    }
}

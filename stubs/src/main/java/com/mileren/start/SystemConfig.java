/* Stand-in for the grid platform's start-up configuration: only the members the console calls (see README). */
package com.mileren.start;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.config.EmptyConfiguration;

public class SystemConfig {

    private static SystemConfig instance;

    private final String[] args;
    private final Configuration configuration;

    private SystemConfig(String[] args, Configuration configuration) {
        this.args = args;
        this.configuration = configuration;
    }

    /** The configuration file and overrides the arguments name, or an empty configuration when there are none. */
    public static synchronized SystemConfig getInstance(String[] args) throws ConfigurationException {
        instance = new SystemConfig(args.clone(),
                args.length == 0 ? EmptyConfiguration.INSTANCE : ConfigurationProvider.getInstance(args));
        return instance;
    }

    /** The instance the last getInstance(args) made, or one with an empty configuration. */
    public static synchronized SystemConfig getInstance() {
        if (instance == null) {
            instance = new SystemConfig(new String[0], EmptyConfiguration.INSTANCE);
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String[] getConfigurationParms() {
        return args.clone();
    }
}

/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import java.util.Properties;

public final class CredentialsProviderHelper {
    private CredentialsProviderHelper() {
    }

    /** The class needs a public constructor taking the login properties. */
    public static CredentialsProvider fromClassName(String className, Properties properties) throws ReflectiveOperationException {
        return (CredentialsProvider) Class.forName(className).getConstructor(Properties.class).newInstance(properties);
    }
}

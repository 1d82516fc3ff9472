/* Stand-in for the grid platform's constants: only the members the console calls (see README). */
package com.torvelio.core;

public interface Constants {
    interface LookupManager {
    }

    interface Schemas {
        String[] ALL_SCHEMAS_ARRAY = {"default", "cache", "persistent", "mirror"};
    }
}

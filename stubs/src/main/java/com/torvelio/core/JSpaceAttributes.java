/* Stand-in for the grid platform's space attributes: only the members the console calls (see README). */
package com.torvelio.core;

import java.util.Properties;

/** Space settings keyed by their schema property names (e.g. "space-config.engine.cache_policy"). */
public class JSpaceAttributes extends Properties {
    private static final long serialVersionUID = 1L;

    private String schemaName;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }
}

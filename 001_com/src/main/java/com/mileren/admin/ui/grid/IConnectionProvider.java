package com.mileren.admin.ui.grid;

import org.cybetro.sql.DatabaseConnection;

/**
 * A tree node that opens (once) the SQL connection to its space.
 */
public interface IConnectionProvider {
    /**
     * Repeated calls return the connection opened by the first call.
     */
    DatabaseConnection getConnection();
}

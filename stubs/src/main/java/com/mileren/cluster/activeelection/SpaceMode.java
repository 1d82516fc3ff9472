/* Stand-in for the grid platform's primary/backup election API: only the members the console calls (see README). */
package com.mileren.cluster.activeelection;

public enum SpaceMode {
    NONE, PRIMARY, BACKUP
}

/* Stand-in for the grid platform's index API: only the members the console calls (see README). */
package com.mileren.metadata.index;

public enum SpaceIndexType {
    NONE, BASIC, EXTENDED
}

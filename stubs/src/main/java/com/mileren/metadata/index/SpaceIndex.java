/* Stand-in for the grid platform's index API: only the members the console calls (see README). */
package com.mileren.metadata.index;

import java.io.Serializable;

public class SpaceIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SpaceIndexType indexType;

    public SpaceIndex(String name, SpaceIndexType indexType) {
        this.name = name;
        this.indexType = indexType;
    }

    public String getName() {
        return name;
    }

    public SpaceIndexType getIndexType() {
        return indexType;
    }
}

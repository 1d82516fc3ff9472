/* Stand-in for the grid platform's index API: only the members the console calls (see README). */
package com.mileren.metadata.index;

public class SpaceIndexFactory {
    public static SpaceIndex createPathIndex(String path, SpaceIndexType indexType) {
        if (path == null || path.trim().length() == 0)
            throw new IllegalArgumentException("index path is empty");
        return new SpaceIndex(path.trim(), indexType);
    }
}

/* Stand-in for the grid platform's metadata API: only the members the console calls (see README). */
package com.mileren.metadata;

public enum StorageType {
    OBJECT, BINARY, COMPRESSED
}

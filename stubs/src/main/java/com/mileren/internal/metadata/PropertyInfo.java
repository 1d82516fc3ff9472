/* Stand-in for the grid platform's type metadata: only the members the console calls (see README). */
package com.mileren.internal.metadata;

import java.io.Serializable;

import com.mileren.metadata.StorageType;

public class PropertyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String typeName;
    private final StorageType storageType;

    public PropertyInfo(String name, String typeName, StorageType storageType) {
        this.name = name;
        this.typeName = typeName;
        this.storageType = storageType;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public StorageType getStorageType() {
        return storageType;
    }
}

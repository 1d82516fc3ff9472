/* Stand-in for the grid platform's document type: only the members the console calls (see README). */
package com.mileren.document;

import java.io.Serializable;

public class SpaceDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String typeName;

    public SpaceDocument(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}

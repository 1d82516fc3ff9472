/* Stand-in for the grid platform's index API: only the members the console calls (see README). */
package com.mileren.metadata.index;

import java.io.Serializable;

public class AddTypeIndexesResult implements Serializable {
    private static final long serialVersionUID = 1L;
}

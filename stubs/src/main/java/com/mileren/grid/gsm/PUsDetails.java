/* Stand-in for the grid platform's manager: only the members the console calls (see README). */
package com.mileren.grid.gsm;

import java.io.Serializable;

public class PUsDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PUDetails[] details;

    public PUsDetails(PUDetails[] details) {
        this.details = details;
    }

    public PUDetails[] getDetails() {
        return details;
    }
}

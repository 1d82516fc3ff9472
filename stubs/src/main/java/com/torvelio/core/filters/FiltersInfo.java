/* Stand-in for the grid platform's space filter settings: the console only carries them (see README). */
package com.torvelio.core.filters;

import java.io.Serializable;

public class FiltersInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}

/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security;

import java.io.Serializable;

public interface Authority extends Serializable {
    String getAuthority();
}

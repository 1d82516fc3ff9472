/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

/** Implemented by the privilege enums; toString() gives the label the console shows. */
public interface Privilege {
    String name();
}

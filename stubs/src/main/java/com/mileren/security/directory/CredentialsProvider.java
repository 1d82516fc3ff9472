/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import java.io.Serializable;

/** Hands the user's credentials to a secured service's login. */
public interface CredentialsProvider extends Serializable {
    UserDetails getUserDetails();
}

/* Stand-in for the grid platform's client-side space admin proxy: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.io.Serializable;

public abstract class JSpaceAdminProxy implements IRemoteJSpaceAdmin, Serializable {
    private static final long serialVersionUID = 1L;
}

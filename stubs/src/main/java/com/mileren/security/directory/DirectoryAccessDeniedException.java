/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.AccessDeniedException;

public class DirectoryAccessDeniedException extends AccessDeniedException {
    private static final long serialVersionUID = 1L;

    public DirectoryAccessDeniedException(String message) {
        super(message);
    }
}

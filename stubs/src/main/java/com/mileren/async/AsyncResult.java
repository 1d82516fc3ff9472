/* Stand-in for the grid platform's async API: only the members the console calls (see README). */
package com.mileren.async;

public interface AsyncResult<T> {
    T getResult();

    Exception getException();
}

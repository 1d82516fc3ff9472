/* Stand-in for the grid platform's work queue: only the members the console calls (see README). */
package com.torvelio.kernel;

public interface IConsumerObject<T> {
    void dispatch(T work);

    void cleanUp();
}

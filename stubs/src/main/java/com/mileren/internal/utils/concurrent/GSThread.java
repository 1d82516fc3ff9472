/* Stand-in for the grid platform's thread helpers: only the members the console calls (see README). */
package com.mileren.internal.utils.concurrent;

public class GSThread extends Thread {

    public GSThread(String name) {
        super(name);
        setDaemon(true);
    }
}

/* Stand-in for the grid platform's LRMI space stub: the console only tests for it (see README). */
package com.mileren.internal.lrmi.stubs;

public class LRMISpaceImpl {
}

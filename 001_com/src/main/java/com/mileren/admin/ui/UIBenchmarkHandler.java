package com.mileren.admin.ui;

/**
 * Owner of the benchmark panels: clears them and reports their failures.
 */
public interface UIBenchmarkHandler {
    void clearBenchmarks();

    /**
     * description tells the user what was being done when exc was thrown.
     */
    void displayException(String description, Throwable exc);

    void stopTest();
}

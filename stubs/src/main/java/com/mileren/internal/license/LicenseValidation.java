/* Stand-in for the grid platform's licence check: it always refuses (see README). */
package com.mileren.internal.license;

public class LicenseValidation {

    public enum MANAGEMENT_TOOL_TYPE {
        UI
    }

    private static final String NO_LICENSE = "No license: this is a stand-in of the grid platform, which grants none.";

    private LicenseValidation() {
    }

    public static String handleLicense(MANAGEMENT_TOOL_TYPE tool) {
        return NO_LICENSE;
    }

    /** No licensed help page: callers fall back to the product help URL. */
    public static String handlePlatformHelpUrlWithParameter(MANAGEMENT_TOOL_TYPE tool) {
        return null;
    }
}

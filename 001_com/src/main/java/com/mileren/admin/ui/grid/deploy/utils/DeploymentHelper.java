/*
 * Hands out a fresh copy of the known space schema names.
 */
package com.mileren.admin.ui.grid.deploy.utils;

import com.torvelio.core.Constants;

public class DeploymentHelper {

    public static String[] getAllSpaceSchemas() {
        return Constants.Schemas.ALL_SCHEMAS_ARRAY.clone();
    }
}

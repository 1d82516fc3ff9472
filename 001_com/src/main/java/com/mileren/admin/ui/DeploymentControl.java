/*
 * Loads an operational string from a descriptor, deploys it through a DeployAdmin, and is shut
 * down with unexport or terminate.
 */
package com.mileren.admin.ui;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;

public interface DeploymentControl {
    String getLastSelectedPath();

    OperationalString loadDeployment(String descriptor, String overrideLocation, String codeserver) throws Exception;

    void doDeploy(OperationalString opString, DeployAdmin deployAdmin);

    void unexport();

    void terminate();
}

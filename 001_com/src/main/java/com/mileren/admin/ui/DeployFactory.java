/*
 * Hands out a DeploymentControl for a component and a selected deployment option.
 */
package com.mileren.admin.ui;

import java.awt.Component;

public interface DeployFactory {
    DeploymentControl getDeploymentControl(Component comp, short selDeploymentOption);
}

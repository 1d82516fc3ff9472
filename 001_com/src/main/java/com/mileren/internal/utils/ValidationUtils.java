/*
 * Holds the warning texts shown when the logged-in user lacks a grid privilege. Also checks that a
 * deployment name is non-blank and made only of allowed characters, throwing an unchecked
 * InvalidServiceNameException otherwise.
 */
package com.mileren.internal.utils;

import com.torvelio.core.exception.InvalidServiceNameException;

/**
 * Checks of names given to deployments, and the messages shown when a user lacks a grid privilege.
 */
public class ValidationUtils {
    public static final String MSG_UNABLE_TO_RELOCATE_SUFFIX =
            "Relocation requires the Manage Processing Unit privilege.";
    /**
     * Shown by UIValidationUtils when a secured manager's credentials lack the Provision
     * Processing Unit privilege; the HTML lets the dialog break the line.
     */
    public static final String MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN =
            "<HTML>The logged in user may not deploy to any Grid Service Manager.<BR>"
                    + "Deployment requires the Provision Processing Unit privilege.</HTML>";
    public static final String MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM =
            "<HTML>The Grid Service Managers are secured.<BR>"
                    + "Deployment requires the Provision Processing Unit privilege. Do you wish to login?</HTML>";
    public static final String MSG_UNABLE_TO_DEPLOY_SINGLE_SPACE =
            "<HTML>Unable to deploy the space: no secured Grid Service Manager grants the logged in user<BR>"
                    + "the Provision Processing Unit privilege.</HTML>";

    /**
     * A service name is not empty and holds only letters, digits and the characters _ - . /
     */
    public static void checkServiceNameForValidation(String name, String description) {
        // A blank name such as "  " fails here; a name with surrounding spaces passes this test
        // but fails the loop below on the space.
        if (name == null || name.trim().length() == 0)
            throw new InvalidServiceNameException(description + " must not be empty.");
        for (char c : name.toCharArray()) {
            // isLetterOrDigit accepts Unicode letters and digits too, not only ASCII; "my space"
            // fails at ' '.
            if (!Character.isLetterOrDigit(c) && "_-./".indexOf(c) < 0)
                throw new InvalidServiceNameException(description + " [" + name + "] contains the invalid character '"
                        + c + "'. Only letters, digits and _ - . / are allowed.");
        }
    }
}

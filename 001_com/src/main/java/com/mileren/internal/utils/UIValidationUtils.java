package com.mileren.internal.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.deploy.GSMTable;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;

import java.awt.Component;

import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceItem;

public class UIValidationUtils {

    /**
     * For a deployment to a secured GSM: offers a login when there are no credentials for it, and
     * accepts only credentials granting the Provision Processing Unit privilege. After a login the
     * selected GSM's admin is fetched again, so that it carries the new credentials.
     */
    public static boolean validateCredentials(Component parent, Authentication authentication,
                                              ServiceItem gsmItem, GSMTable gsmTable) {
        // No credentials yet: declining the login offer returns false without further dialogs.
        if (authentication == null) {
            if (JOptionPane.showConfirmDialog(parent, "<HTML>The selected Grid Service Manager is secured.<BR>"
                    + "Do you wish to login?</HTML>", "Deployment", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                return false;
            SecurityUtils.login(parent, gsmItem);
            // Read again after the login; null means no credentials were obtained.
            authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(gsmItem.serviceID);
            if (authentication == null)
                return false;
            // Only after a new login, so the deploy admin carries the new credentials.
            gsmTable.reloadSelectedDeployAdmin();
        }
        // Also applies to existing credentials: a user logged in without this privilege is
        // refused.
        if (!authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) {
            JOptionPane.showMessageDialog(parent, ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN,
                    "Deployment", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}

/*
 * Static helpers that show a login dialog parented to a JFrame or JDialog and then report whether
 * the shared SecurityServicesRepository considers the user logged in. The login and customLogin
 * pairs run the same flow with LoginDialog and CustomLoginDialog respectively; the ServiceItem
 * overloads pass the item on to the dialog. When monitoring is requested, the login monitor is
 * opened only after an OK press and only for a JFrame parent. logout clears the session through
 * the same repository singleton.
 */
package com.mileren.internal.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.security.ui.CustomLoginDialog;
import com.mileren.admin.security.ui.LoginDialog;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.jini.core.lookup.ServiceItem;

/**
 * The class holds static methods that perform secure login/logout. It's mainly used to display a login dialog.
 *
 *
 */
public class SecurityUtils {

    static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The boolean result does not come from the dialog itself; it is read from the repository
     * after setVisible(true) returns, so it reflects whatever the dialog changed there by then.
     */
    public static boolean login(final Component parentComponent,
                                boolean showLoginMonitoring) {
    	LoginDialog loginDialog = null;
    	if(parentComponent instanceof JFrame){
    		loginDialog = new LoginDialog((JFrame)parentComponent);
    	}
    	else if(parentComponent instanceof JDialog){
    		loginDialog = new LoginDialog((JDialog)parentComponent);
    	}
    	loginDialog.setVisible(true);

        // Read after the dialog has been shown, so that a login performed inside the dialog is
        // already recorded in the repository.
        boolean isUserLoggedIn = SecurityServicesRepository.getInstance()
                .isUserLoggedIn();
        //open login monitoring dialog
        if (showLoginMonitoring){
            // The monitor opens when OK was pressed, whatever the login outcome; a JDialog parent
            // never gets the monitor because getInstance only accepts a JFrame.
            if(loginDialog.isOKPressed()){
                if(parentComponent instanceof JFrame){
                    LoginMonitorDialog.getInstance((JFrame)parentComponent).setVisible(true);
                }
            }
        }

        return isUserLoggedIn;
    }
    
    /**
     * Same parent dispatch as login, with the ServiceItem handed to the dialog constructor; no
     * repository check is made here.
     */
    public static boolean login(final Component parentComponent, ServiceItem serviceItem)
    {
        LoginDialog loginDialog = null;
        if(parentComponent instanceof JFrame)
        {
            loginDialog = new LoginDialog((JFrame)parentComponent, serviceItem);
        }
        else if(parentComponent instanceof JDialog)
        {
            loginDialog = new LoginDialog((JDialog)parentComponent, serviceItem);
        }
        loginDialog.setVisible(true);
        
        return false;
    }
    
    
    /**
     * Same sequence as login, but built on CustomLoginDialog: show the dialog, read the
     * repository's login state, then open the monitor only for OK on a JFrame parent.
     */
    public static boolean customLogin(final Component parentComponent, boolean showLoginMonitoring)
    {
    	CustomLoginDialog customLoginDialog = null;
    	if(parentComponent instanceof JFrame){
    		customLoginDialog = new CustomLoginDialog((JFrame)parentComponent);
    	}
    	else if(parentComponent instanceof JDialog){
    		customLoginDialog = new CustomLoginDialog((JDialog)parentComponent);
    	}
    	customLoginDialog.setVisible(true);
    	
        boolean isUserLoggedIn = SecurityServicesRepository.getInstance().
                                      isUserLoggedIn();
        //open login monitoring dialog
        if (showLoginMonitoring)
        {
	        if(customLoginDialog.isOKPressed()){
	            if(parentComponent instanceof JFrame){
	                LoginMonitorDialog.getInstance((JFrame)parentComponent).setVisible(true);
	            }
	        }
        }
        
        return isUserLoggedIn;
    	
    }
    
    /**
     * Mirrors the ServiceItem login overload using CustomLoginDialog; the repository state is not
     * consulted.
     */
    public static boolean customLogin(final Component parentComponent, ServiceItem serviceItem)
    {
    	CustomLoginDialog customLoginDialog = null;
    	if(parentComponent instanceof JFrame)
        {
    		customLoginDialog = new CustomLoginDialog((JFrame)parentComponent, serviceItem);
        }
        else if(parentComponent instanceof JDialog)
        {
            customLoginDialog = new CustomLoginDialog((JDialog)parentComponent, serviceItem);
        }
    	customLoginDialog.setVisible(true);
    	
    	return false;
    }
    
    public static void logout() {
       SecurityServicesRepository.getInstance().logout();
    } 
}

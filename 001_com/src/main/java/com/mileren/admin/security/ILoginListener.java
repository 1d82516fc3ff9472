package com.mileren.admin.security;

/**
 * Told when a user logs in to the console or logs out.
 */
public interface ILoginListener {
    /**
     * Called with the name of the user who has just logged in.
     */
    void loginPerformed(String userName);

    void logoutPerformed();
}

/*
 * Hosts the user and role management screens in one frame whose content is a card layout with
 * three views: a tabbed pane of user and role lists, a user permissions panel and a role
 * permissions panel. The directory, user and role managers given to the constructor are handed to
 * every child panel, together with this frame. The new, edit and duplicate methods each switch to
 * the matching details card, set the title and then delegate to that panel.
 * showUsersAndRolesListsView switches back and restores the title, and the add and refresh methods
 * forward list updates to the list panels.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ManageSecurityFrame extends JFrame {

    private RolesListPanel _rolesListPanel ;
    private UsersListPanel _usersListPanel ;
    private JTabbedPane _tabbedPane = new JTabbedPane();
    private UserPermissionsPanel _userPermissionsPanel;
    private RolePermissionsPanel _rolePermissionsPanel;
    /**
     * Card names used both when the views are added in init and when they are shown, so each add
     * and show pair must use the same constant.
     */
    private static final String USERS_ROLES_LIST_VIEW = "UserRoles_Lists_View";
    private static final String USERS_DETAILS_VIEW = "User_Details_View";
    private static final String ROLES_DETAILS_VIEW = "Roles_Details_View";
    private DirectoryManager _directoryManager;
	private UserManager _userManager;
	private RoleManager _roleManager;
    private CardLayout _cardLayout;
    private JPanel _cardPanel;
    private static final String MANAGE_USERS_ROLES_TITLE = "Manage Users/Roles";
    private static final String CREATE_NEW_USER_TITLE = "Create New User";
    private static final String CREATE_NEW_ROLE_TITLE = "Create New Role";
	private static final String EDIT_USER_TITLE = "Edit User";
    private static final String EDIT_ROLE_TITLE = "Edit Role";
	final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The managers are stored before init runs because init passes them on to the child panels;
     * main passes null for all three.
     */
    public ManageSecurityFrame(JFrame parentFrame, DirectoryManager directoryManager, UserManager userManager, RoleManager roleManager) {
        super(MANAGE_USERS_ROLES_TITLE);
        _directoryManager = directoryManager;
        _userManager = userManager;
        _roleManager = roleManager;
        Image logoImage = UIHelper.getImageIcon("com/mileren/admin/ui/images/jspacesIcon.gif").getImage();
        setIconImage(logoImage);
        init();
        // The size is set before setLocationRelativeTo so the frame is placed using its final
        // 1000x500 bounds.
        setSize(1000,500);
        setLocationRelativeTo(parentFrame);
		// Closing the window disposes the frame instead of hiding it, which fires windowClosed for
		// any registered window listeners.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * The tabbed pane is the first card added, so CardLayout shows the users and roles lists when
     * the frame first opens.
     */
    private void init() {
        _cardLayout = new CardLayout();
        _cardPanel = new JPanel(_cardLayout);
        getContentPane().add(_cardPanel,BorderLayout.CENTER);

        _tabbedPane = new JTabbedPane();
        _cardPanel.add(_tabbedPane,USERS_ROLES_LIST_VIEW);
		_usersListPanel = new UsersListPanel(this, _directoryManager, _userManager);
        _tabbedPane.add(_usersListPanel,"Users");

		_rolesListPanel = new RolesListPanel(this, _directoryManager, _roleManager, _userManager);
        _tabbedPane.add(_rolesListPanel,"Roles");

		_userPermissionsPanel = new UserPermissionsPanel(this, _directoryManager, _userManager, _roleManager);
        _cardPanel.add(_userPermissionsPanel,USERS_DETAILS_VIEW);

		_rolePermissionsPanel = new RolePermissionsPanel(this, _directoryManager, _roleManager);
        _cardPanel.add(_rolePermissionsPanel,ROLES_DETAILS_VIEW);
    }

    /**
     * Shows the role card and sets the create title before the panel is filled from the given
     * role, since a duplicate is saved as a new role.
     */
    public void duplicateRole(RoleDetails role) {
        showRolePermissionsView();
        setTitle(CREATE_NEW_ROLE_TITLE);
        _rolePermissionsPanel.duplicateRole(role);
    }

    /**
     * Same order as duplicateRole, but with the edit title, so the panel works on the existing
     * role.
     */
    public void editRole(RoleDetails role) {
	    showRolePermissionsView();
	    setTitle(EDIT_ROLE_TITLE);
	    _rolePermissionsPanel.editRole(role);
	}

    public void newRole() {
        showRolePermissionsView();
        setTitle(CREATE_NEW_ROLE_TITLE);
	    _rolePermissionsPanel.newRole();
    }

    /**
     * Uses the user card with the create title, since a duplicated user is treated as a new one.
     */
    public void duplicateUser(UserDetails user) {
        showUserPermissionsView();
        setTitle(CREATE_NEW_USER_TITLE);
	    _userPermissionsPanel.duplicateUser(user);
    }

	public void editUser(UserDetails user) {
	    showUserPermissionsView();
	    setTitle(EDIT_USER_TITLE);
	    _userPermissionsPanel.editUser(user);
	}

    public void newUser() {
        showUserPermissionsView();
        setTitle(CREATE_NEW_USER_TITLE);
		_userPermissionsPanel.newUser();
    }

    private void showUserPermissionsView() {
        _cardLayout.show(_cardPanel,USERS_DETAILS_VIEW);
    }

    private void showRolePermissionsView() {
        _cardLayout.show(_cardPanel,ROLES_DETAILS_VIEW);
    }

	/**
	 * Return path from either details card; it also resets the title that the new, edit or
	 * duplicate call changed.
	 */
	public void showUsersAndRolesListsView() {
		_cardLayout.show(_cardPanel,USERS_ROLES_LIST_VIEW);
		setTitle(MANAGE_USERS_ROLES_TITLE);
	}

	/**
	 * Disposing releases the frame's native resources and triggers windowClosed listeners.
	 */
	public void closeWindow() {
		dispose();
    }

	/**
     * Set a specific Look&Feel. This look&feel is taken from the system property
     * "com.gs.ui.laf.classname". When the property does not exists the default look&feel
     * will be used:
     * <p/>
     * <b>NOTE:</b> If the default calls {@link UIManager#setLookAndFeel(javax.swing.LookAndFeel)}
     * without specifying any look&feel class name, please make sure that the class exists in
     * your classpath.
     *
     * @throws javax.swing.UnsupportedLookAndFeelException
     *          in case the given look&feel
     *          class name exists but the {@link javax.swing.LookAndFeel} returns a {@code false} value
     *          as a result of invocation {@link javax.swing.LookAndFeel#isSupportedLookAndFeel()} method.
     */
    private static void setLookAndFeel() throws UnsupportedLookAndFeelException {
        // The class name comes from the com.gs.ui.laf.classname system property; when it is absent
        // the Plastic 3D look and feel is installed directly.
        String lookAndFeelClassName = System.getProperty("com.gs.ui.laf.classname");
        if (lookAndFeelClassName != null) {
            try {
                UIManager.setLookAndFeel(lookAndFeelClassName);
            }
            catch (Throwable e) {
            	if (LOGGER.isLoggable(Level.FINE)) {
             		LOGGER.log(Level.FINE, e.toString(), e);
             	}
            	LOGGER.log(Level.INFO,
                                "Because an error with setting \"" + lookAndFeelClassName + "\" Look&Feel the " +
                                "\"" + Plastic3DLookAndFeel.class.getName() + "\" Look&Feel class will be used."
                        );
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            }
        } else {
            UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
        }
    }

	/**
	 * New user creation handling. Insert the created user into the users list
	 * @param user the created user
	 */
	public void addCreatedUser(UserDetails user) {
		// Forwards a newly created user to the users list panel; the other add methods likewise
		// route modified users and new or modified roles to the matching list panel.
		_usersListPanel.addCreatedUser(user);
	}

	/**
	 * User editing handling. Modify the edited user
	 * @param user the modified user
	 */
	public void addModifiedUser(UserDetails user) {
    	_usersListPanel.addModifiedUser(user);
	}

	/**
	 * New role creation handling. Insert the created role into the roles list
	 * @param role the created role
	 */
	public void addCreatedRole(RoleDetails role) {
    	_rolesListPanel.addCreatedRole(role);
	}

	/**
	 * Role editing handling. Modify the edited role
	 * @param role the modified role
	 */
	public void addModifiedRole(RoleDetails role) {
    	_rolesListPanel.addModifiedRole(role);
	}

	public void refreshUsers() {
		_usersListPanel.refreshUsers();
	}

    /**
     * Starts the frame on its own with a new parent JFrame and null managers; a failure in
     * MainUI.setLookAndFeel is printed and startup continues with the current look and feel.
     */
    public static void main(String[] args) {
        try {
            MainUI.setLookAndFeel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ManageSecurityFrame frame = new ManageSecurityFrame(new JFrame(), null, null, null);
        frame.setVisible(true);

    }

}

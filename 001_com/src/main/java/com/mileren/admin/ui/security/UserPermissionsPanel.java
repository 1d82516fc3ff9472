package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.IRoleSelectionListener;
import com.mileren.admin.ui.security.utils.PermissionsBox;
import com.mileren.admin.ui.security.utils.UserRolesPanel;
import com.mileren.security.Authority;
import com.mileren.security.authorities.RoleAuthority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.User;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The user editor of {@link ManageSecurityFrame}: name, password, roles and permissions. The
 * permissions show the user's own authorities together with those of the ticked roles; on save
 * the user keeps as its own only those the roles do not already grant.
 */
@SuppressWarnings("serial")
public class UserPermissionsPanel extends JPanel implements ActionListener, IRoleSelectionListener {
    private final ManageSecurityFrame _parentFrame;
    private final DirectoryManager _directoryManager;
    private final UserManager _userManager;
    private final RoleManager _roleManager;
    private final JTextField _userNameTextField = new JTextField();
    private final JPasswordField _passwordField = new JPasswordField();
    private final JPasswordField _confirmPasswordField = new JPasswordField();
    private final UserRolesPanel _userRolesPanel;
    private final PermissionsBox _permissionsBox;
    private final JButton _saveButton = new JButton("Save");
    private final JButton _cancelButton = new JButton("Cancel");
    private boolean _isNewUser;
    final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    public UserPermissionsPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager, UserManager userManager, RoleManager roleManager) {
        super(new BorderLayout());
        _parentFrame = parentFrame;
        _directoryManager = directoryManager;
        _userManager = userManager;
        _roleManager = roleManager;
        _userRolesPanel = new UserRolesPanel(roleManager);
        _userRolesPanel.addRoleSelectionListener(this);
        _permissionsBox = new PermissionsBox(parentFrame, userManager != null && userManager.isReadOnly());

        Box detailsBox = new Box(BoxLayout.Y_AXIS);
        detailsBox.setBorder(BorderFactory.createTitledBorder("User Details"));
        addRow(detailsBox, "User Name:", _userNameTextField);
        addRow(detailsBox, "Password:", _passwordField);
        addRow(detailsBox, "Confirm Password:", _confirmPasswordField);
        detailsBox.add(Box.createVerticalGlue());
        Box topBox = new Box(BoxLayout.X_AXIS);
        topBox.add(detailsBox);
        topBox.add(_userRolesPanel);

        add(topBox, BorderLayout.NORTH);
        add(_permissionsBox, BorderLayout.CENTER);
        add(createButtonsBox(_saveButton, _cancelButton, this), BorderLayout.SOUTH);
    }

    static void addRow(Box box, String label, JComponent field) {
        JLabel jLabel = new JLabel(label);
        Dimension labelSize = new Dimension(145, 21);
        jLabel.setPreferredSize(labelSize);
        jLabel.setMinimumSize(labelSize);
        jLabel.setMaximumSize(labelSize);
        field.setPreferredSize(new Dimension(250, 23));
        field.setMaximumSize(new Dimension(750, 23));
        Box row = new Box(BoxLayout.X_AXIS);
        row.add(Box.createHorizontalStrut(3));
        row.add(jLabel);
        row.add(field);
        row.add(Box.createHorizontalGlue());
        row.add(Box.createHorizontalStrut(3));
        box.add(row);
        box.add(Box.createVerticalStrut(5));
    }

    static Box createButtonsBox(JButton saveButton, JButton cancelButton, ActionListener listener) {
        saveButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalGlue());
        box.add(saveButton);
        box.add(Box.createHorizontalStrut(5));
        box.add(cancelButton);
        box.add(Box.createHorizontalStrut(3));
        box.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        return box;
    }

    public void newUser() {
        showUser(null, true);
    }

    public void editUser(UserDetails user) {
        showUser(user, false);
    }

    /**
     * The copy keeps the roles and permissions; name and password are left to fill in.
     */
    public void duplicateUser(UserDetails user) {
        showUser(user, true);
    }

    private void showUser(UserDetails user, boolean isNewUser) {
        _isNewUser = isNewUser;
        String password = isNewUser ? "" : user.getPassword();
        _userNameTextField.setText(isNewUser ? "" : user.getUsername());
        _userNameTextField.setEditable(isNewUser);
        _passwordField.setText(password);
        _confirmPasswordField.setText(password);
        _permissionsBox.clear();
        if (user == null) {
            _userRolesPanel.updateRoles();
        } else {
            _permissionsBox.editAuthorities(user.getAuthorities());
            // ticking the user's roles adds their authorities through roleSelectionChanged
            _userRolesPanel.initRoles(user);
        }
        revalidate();
        repaint();
    }

    public void roleSelectionChanged(RoleDetails role, boolean selected) {
        if (selected) {
            _permissionsBox.addAggregatedAuthorities(role.getAuthorities());
        } else {
            _permissionsBox.removeAggregatedAuthorities(role.getAuthorities());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _saveButton) {
            saveUser();
        } else {
            _parentFrame.showUsersAndRolesListsView();
        }
    }

    private void saveUser() {
        String userName = _userNameTextField.getText().trim();
        String password = new String(_passwordField.getPassword());
        if (userName.length() == 0) {
            showMessage("User name must be provided");
        } else if (_isNewUser && _userManager.mapUsers().containsKey(userName)) {
            showMessage("User " + userName + " already exists");
        } else if (password.length() == 0) {
            showMessage("Password must be provided");
        } else if (!password.equals(new String(_confirmPasswordField.getPassword()))) {
            showMessage("The passwords do not match");
        } else if (_permissionsBox.isDataValid()) {
            List<Authority> authorities = new ArrayList<Authority>(_permissionsBox.getAuthorities());
            List<RoleAuthority> roleAuthorities = _userRolesPanel.getSelectedRoleAuthorities();
            for (RoleAuthority roleAuthority : roleAuthorities) {
                RoleDetails role = _roleManager.mapRoles().get(roleAuthority.getRole());
                if (role != null) {
                    authorities.removeAll(Arrays.asList(role.getAuthorities()));
                }
            }
            authorities.addAll(roleAuthorities);
            User user = new User(userName, password, authorities.toArray(new Authority[0]));
            try {
                if (_isNewUser) {
                    _userManager.createUser(user);
                } else {
                    _userManager.updateUser(user);
                }
                _directoryManager.close();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, e.toString(), e);
                showMessage("Failed to save user " + userName + ": " + e.getMessage());
                return;
            }
            if (_isNewUser) {
                _parentFrame.addCreatedUser(user);
            } else {
                _parentFrame.addModifiedUser(user);
            }
            _parentFrame.showUsersAndRolesListsView();
        }
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(_parentFrame, message, "Save User", JOptionPane.INFORMATION_MESSAGE);
    }
}

package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.PermissionsBox;
import com.mileren.security.Authority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The role editor of {@link ManageSecurityFrame}: the role name and its permissions.
 */
@SuppressWarnings("serial")
public class RolePermissionsPanel extends JPanel implements ActionListener {
    private final ManageSecurityFrame _parentFrame;
    private final DirectoryManager _directoryManager;
    private final RoleManager _roleManager;
    private final JTextField _roleNameTextField = new JTextField();
    private final PermissionsBox _permissionsBox;
    private final JButton _saveButton = new JButton("Save");
    private final JButton _cancelButton = new JButton("Cancel");
    private boolean _isNewRole;
    final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    public RolePermissionsPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager, RoleManager roleManager) {
        super(new BorderLayout());
        _parentFrame = parentFrame;
        _directoryManager = directoryManager;
        _roleManager = roleManager;
        _permissionsBox = new PermissionsBox(parentFrame, roleManager != null && roleManager.isReadOnly());

        Box detailsBox = new Box(BoxLayout.Y_AXIS);
        detailsBox.setBorder(BorderFactory.createTitledBorder("Role Details"));
        UserPermissionsPanel.addRow(detailsBox, "Role Name:", _roleNameTextField);

        add(detailsBox, BorderLayout.NORTH);
        add(_permissionsBox, BorderLayout.CENTER);
        add(UserPermissionsPanel.createButtonsBox(_saveButton, _cancelButton, this), BorderLayout.SOUTH);
    }

    public void newRole() {
        showRole(null, true);
    }

    public void editRole(RoleDetails role) {
        showRole(role, false);
    }

    /**
     * The copy keeps the permissions; the name is left to fill in.
     */
    public void duplicateRole(RoleDetails role) {
        showRole(role, true);
    }

    private void showRole(RoleDetails role, boolean isNewRole) {
        _isNewRole = isNewRole;
        _roleNameTextField.setText(isNewRole ? "" : role.getRole());
        _roleNameTextField.setEditable(isNewRole);
        _permissionsBox.clear();
        if (role != null) {
            _permissionsBox.editAuthorities(role.getAuthorities());
        }
        revalidate();
        repaint();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _saveButton) {
            saveRole();
        } else {
            _parentFrame.showUsersAndRolesListsView();
        }
    }

    private void saveRole() {
        String roleName = _roleNameTextField.getText().trim();
        if (roleName.length() == 0) {
            showMessage("Role name must be provided");
        } else if (_isNewRole && _roleManager.mapRoles().containsKey(roleName)) {
            showMessage("Role " + roleName + " already exists");
        } else if (_permissionsBox.isDataValid()) {
            RoleDetails role = new RoleDetails(roleName, _permissionsBox.getAuthorities().toArray(new Authority[0]));
            try {
                if (_isNewRole) {
                    _roleManager.createRole(role);
                } else {
                    _roleManager.updateRole(role);
                }
                _directoryManager.close();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, e.toString(), e);
                showMessage("Failed to save role " + roleName + ": " + e.getMessage());
                return;
            }
            if (_isNewRole) {
                _parentFrame.addCreatedRole(role);
            } else {
                _parentFrame.addModifiedRole(role);
            }
            _parentFrame.showUsersAndRolesListsView();
        }
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(_parentFrame, message, "Save Role", JOptionPane.INFORMATION_MESSAGE);
    }
}

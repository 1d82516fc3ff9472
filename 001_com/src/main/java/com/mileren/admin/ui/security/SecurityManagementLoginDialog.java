package com.mileren.admin.ui.security;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Hosts the {@link AdminLoginPanel}. A successful login hides this dialog and opens the
 * {@link ManageSecurityFrame}, which {@link #getManageSecurityFrame()} then hands on until it is
 * closed.
 */
public class SecurityManagementLoginDialog extends EscapeDialog {
    private final JFrame _parentFrame;
    private final AdminLoginPanel _adminLoginPanel;

    public SecurityManagementLoginDialog(JFrame parentFrame) {
        super(parentFrame, "Manage Security - Administrator Login", true);
        _parentFrame = parentFrame;
        _adminLoginPanel = new AdminLoginPanel(this);
        getContentPane().add(_adminLoginPanel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(parentFrame);
    }

    public JFrame getParentFrame() {
        return _parentFrame;
    }

    public ManageSecurityFrame getManageSecurityFrame() {
        return _adminLoginPanel.getManageSecurityFrame();
    }

    /**
     * Each showing starts from empty fields and no message.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            _adminLoginPanel.clear();
            _adminLoginPanel.setInfoVisible(false);
        }
        super.setVisible(visible);
    }
}

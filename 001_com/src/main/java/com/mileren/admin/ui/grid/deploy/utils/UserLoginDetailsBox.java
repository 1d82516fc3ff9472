/*
 * Stacks two labelled rows, user name and password, with the given key listener on both fields.
 * setEnabled switches both fields together, and the getters return their current text.
 */
package com.mileren.admin.ui.grid.deploy.utils;

import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * User name and password fields for deploying a secured processing unit.
 */
public class UserLoginDetailsBox extends Box {
    private final JTextField _userNameField = new JTextField();
    private final JPasswordField _passwordField = new JPasswordField();

    public UserLoginDetailsBox(KeyListener keyListener) {
        super(BoxLayout.Y_AXIS);
        add(row("User Name:", _userNameField, keyListener));
        add(Box.createVerticalStrut(3));
        add(row("Password:", _passwordField, keyListener));
    }

    private static Box row(String label, JTextField field, KeyListener keyListener) {
        JLabel jLabel = new JLabel(label);
        // Fixed label and field sizes align the two rows; the maximum size keeps the box layout
        // from widening the field.
        jLabel.setPreferredSize(new Dimension(150, 24));
        field.setPreferredSize(new Dimension(350, 24));
        field.setMaximumSize(new Dimension(350, 24));
        field.addKeyListener(keyListener);
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalStrut(20));
        box.add(jLabel);
        box.add(field);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    public void setEnabled(boolean enabled) {
        // Enabling a container does not pass the state to its children, so each field is set
        // directly.
        super.setEnabled(enabled);
        _userNameField.setEnabled(enabled);
        _passwordField.setEnabled(enabled);
    }

    public String getUserName() {
        return _userNameField.getText();
    }

    public String getPassword() {
        // Turns the password's char array into a String; an empty field gives an empty string.
        return new String(_passwordField.getPassword());
    }
}

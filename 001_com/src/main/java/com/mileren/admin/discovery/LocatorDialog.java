/*
 * Dialog over a discovery manager's unicast locators. The list is rebuilt from the manager by
 * reload after each add or remove, so the manager, not the list, holds the state. Text typed in
 * the field is submitted by either the Add button or Enter, turned into a jini URL and added. The
 * selected entries are removed through the manager.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;

/**
 * Lists the lookup locators the discovery manager uses for unicast discovery and lets the user
 * add ("host" or "host:port") and remove them.
 */
public class LocatorDialog extends EscapeDialog {
    private final DiscoveryLocatorManagement _locatorManagement;
    private final DefaultListModel<LookupLocator> _listModel = new DefaultListModel<LookupLocator>();
    private final JList<LookupLocator> _list = new JList<LookupLocator>(_listModel);
    private final JTextField _locatorField = new JTextField(20);

    private LocatorDialog(JFrame frame, DiscoveryManagement dMgr) {
        super(frame, "Locator Management", true);
        // The manager passed in must also implement DiscoveryLocatorManagement, or construction
        // fails with ClassCastException.
        _locatorManagement = (DiscoveryLocatorManagement) dMgr;

        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> addLocator());
        _locatorField.addActionListener(e -> addLocator());
        JPanel addPanel = new JPanel(new BorderLayout(4, 4));
        addPanel.add(new JLabel("Locator (host[:port]):"), BorderLayout.WEST);
        addPanel.add(_locatorField, BorderLayout.CENTER);
        addPanel.add(addButton, BorderLayout.EAST);

        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> {
            // With no selection an empty array is passed; either way the list is then reloaded
            // from the manager.
            _locatorManagement.removeLocators(_list.getSelectedValuesList().toArray(new LookupLocator[0]));
            reload();
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(removeButton);
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(addPanel, BorderLayout.NORTH);
        content.add(new JScrollPane(_list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        reload();
        setSize(420, 300);
        setLocationRelativeTo(frame);
    }

    /**
     * Returns the dialog sized and centred on the frame but not yet shown; the caller makes it
     * visible.
     */
    public static JDialog getDialog(JFrame frame, DiscoveryManagement dMgr) {
        return new LocatorDialog(frame, dMgr);
    }

    private void addLocator() {
        String text = _locatorField.getText().trim();
        if (text.length() == 0) {
            return;
        }
        try {
            _locatorManagement.addLocators(new LookupLocator[] {new LookupLocator("jini://" + text)});
            _locatorField.setText("");
            reload();
        } catch (MalformedURLException e) {
            // Text that is not a valid locator stays in the field so it can be corrected.
            JOptionPane.showMessageDialog(this, "Not a valid locator: " + text, "Locator Management",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rebuilds the list from scratch so it matches the manager's locators in the order the manager
     * returns them.
     */
    private void reload() {
        _listModel.clear();
        for (LookupLocator locator : _locatorManagement.getLocators()) {
            _listModel.addElement(locator);
        }
    }
}

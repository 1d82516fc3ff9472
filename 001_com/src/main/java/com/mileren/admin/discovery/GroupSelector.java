/*
 * Builds the group selection panel shown in a dialog: a table of groups with a Discover checkbox,
 * filled from the discovery manager's current groups, the groups the discovery listener has
 * recorded, and, in the background, the groups each known lookup service reports. Rows are only
 * added, and each group name appears once. OK writes the ticked groups, or all groups, to the
 * discovery manager and then to the main window; Cancel just closes the dialog. Background results
 * reach the table only through addLookupGroups, which posts them to the event thread.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;

/**
 * Chooses the lookup groups the console discovers: all groups, or the checked ones among the
 * groups of the lookup services found so far and the groups the user adds by name.
 */
public class GroupSelector extends JPanel {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    /**
     * Only the Discover column, typed Boolean so it shows as a checkbox, is editable; the group
     * names stay fixed.
     */
    private final DefaultTableModel _model = new DefaultTableModel(new Object[] {"Discover", "Group"}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }
    };
    private final JTable _table = new JTable(_model);
    private final JCheckBox _allGroupsCheckBox = new JCheckBox("All groups");
    /**
     * The groups the discovery manager used when the panel opened; they decide which new rows
     * start ticked, and the list is only read.
     */
    private final List<String> _currentGroups;

    public GroupSelector(final MainUI mainUI, final DiscoveryManagement dMgr, final LookupDiscovery lookupDiscovery,
                         RecordingDiscoveryListener recordingListener, final JDialog dialog) {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        final DiscoveryGroupManagement groupManagement = (DiscoveryGroupManagement) dMgr;
        String[] groups = groupManagement.getGroups();
        // A null group array is Jini's ALL_GROUPS, so it yields no current groups and ticks the
        // All groups box instead, which keeps the table disabled.
        _currentGroups = groups == null ? new ArrayList<String>() : Arrays.asList(groups);
        _allGroupsCheckBox.setSelected(groups == null);
        _allGroupsCheckBox.addActionListener(e -> _table.setEnabled(!_allGroupsCheckBox.isSelected()));
        _table.setEnabled(groups != null);
        addGroups(_currentGroups.toArray(new String[0]));
        // Current groups go in first, then the sorted recorded groups; addGroups skips names
        // already listed.
        addGroups(recordingListener.getGroups().toArray(new String[0]));

        // asking each lookup service for its groups is remote, so it runs off the event thread
        AdminUIThreadPool.getThreadPool().execute(() -> {
            // Both the console's discovery manager and the separate multicast discovery are asked;
            // a lookup service whose remote getGroups call fails is logged at FINE and skipped.
            for (DiscoveryManagement discovery : new DiscoveryManagement[] {dMgr, lookupDiscovery}) {
                for (ServiceRegistrar registrar : discovery.getRegistrars()) {
                    try {
                        addLookupGroups(registrar.getGroups());
                    } catch (Exception e) {
                        LOGGER.log(Level.FINE, e.toString(), e);
                    }
                }
            }
        });

        final JTextField groupField = new JTextField();
        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> {
            String group = groupField.getText().trim();
            if (group.length() > 0) {
                addGroups(new String[] {group});
                // findRow finds the row whether it was just added or was already listed, so adding
                // an existing group simply ticks it.
                _model.setValueAt(Boolean.TRUE, findRow(group), 0);
                groupField.setText("");
            }
        });
        JPanel addPanel = new JPanel(new BorderLayout(4, 4));
        addPanel.add(new JLabel("Group:"), BorderLayout.WEST);
        addPanel.add(groupField, BorderLayout.CENTER);
        addPanel.add(addButton, BorderLayout.EAST);

        JPanel north = new JPanel(new BorderLayout(4, 4));
        north.add(new JLabel("Lookup groups to discover:"), BorderLayout.NORTH);
        north.add(_allGroupsCheckBox, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> {
            String[] selected = getSelectedGroups();
            try {
                // The main window is told only after setGroups succeeds; on IOException the dialog
                // stays open and shows the error.
                groupManagement.setGroups(selected);
                mainUI.setJiniGroups(selected);
                dialog.dispose();
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this, ioe.toString(), "Discovery Group Selection", JOptionPane.ERROR_MESSAGE);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel south = new JPanel(new BorderLayout(4, 4));
        south.add(addPanel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        _table.getColumnModel().getColumn(0).setMaxWidth(70);
        add(north, BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /**
     * Adds the groups of a newly found lookup service that are not listed yet; may be called from
     * any thread.
     */
    public void addLookupGroups(final String[] groups) {
        if (groups != null) {
            // Posted to the event thread because the table model is Swing state; a null array is
            // ignored.
            SwingUtilities.invokeLater(() -> addGroups(groups));
        }
    }

    private void addGroups(String[] groups) {
        for (String group : groups) {
            if (findRow(group) < 0) {
                // A new row starts ticked only when its group was in the manager's groups at
                // opening; for example, current [a] with reported [a, b] lists a ticked and b
                // unticked.
                _model.addRow(new Object[] {_currentGroups.contains(group), group});
            }
        }
    }

    private int findRow(String group) {
        for (int row = 0; row < _model.getRowCount(); row++) {
            if (group.equals(_model.getValueAt(row, 1))) {
                return row;
            }
        }
        return -1;
    }

    private String[] getSelectedGroups() {
        if (_allGroupsCheckBox.isSelected()) {
            // ALL_GROUPS is null, which setGroups takes as discovering every group, whatever rows
            // are ticked.
            return DiscoveryGroupManagement.ALL_GROUPS;
        }
        List<String> selected = new ArrayList<String>();
        for (int row = 0; row < _model.getRowCount(); row++) {
            if (Boolean.TRUE.equals(_model.getValueAt(row, 0))) {
                selected.add((String) _model.getValueAt(row, 1));
            }
        }
        // With nothing ticked this is an empty array, meaning no groups are discovered.
        return selected.toArray(new String[0]);
    }
}

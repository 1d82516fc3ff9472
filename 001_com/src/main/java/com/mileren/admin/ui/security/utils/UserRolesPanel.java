/*
 * Shows one checkbox per role from a RoleManager in a scrolling titled panel, and reports checkbox
 * changes to registered IRoleSelectionListener objects. fillRoles, which the constructor and
 * updateRoles also reach, rebuilds the checkboxes and the role-name map. initRoles rebuilds them
 * and then ticks the roles a user holds, and getSelectedRoleAuthorities turns the ticked boxes
 * back into RoleAuthority objects. The panel itself is the item listener of every checkbox, and
 * the _isClearInvoked flag lets clear() untick everything without notifying listeners.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.Authority;
import com.mileren.security.authorities.RoleAuthority;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.UserDetails;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UserRolesPanel extends JPanel implements ItemListener {
    /**
     * Keyed by the role name shown on each checkbox; initRoles looks boxes up by this key and
     * getSelectedRoleAuthorities builds authorities from it.
     */
    private Map<String, RoleCheckBox> _roleCheckBoxesMap = new HashMap<String, RoleCheckBox>(5);
    private List<IRoleSelectionListener> _roleSelectionListenersList = new ArrayList<IRoleSelectionListener>();
    private RoleManager _roleManager;
    /**
     * True only while clear() runs, so itemStateChanged stays silent for the deselections clear()
     * causes.
     */
    private boolean _isClearInvoked;
    private Box _vertBox = new Box(BoxLayout.Y_AXIS);

    public UserRolesPanel(RoleManager roleManager) {
        super(new BorderLayout());
        _roleManager = roleManager;
        fillRoles(roleManager);
        final JScrollPane scrollPane = new JScrollPane(_vertBox);
        scrollPane.setBorder(null);
        // A small preferred size keeps a long role list from dictating the panel's size; the list
        // scrolls instead.
        scrollPane.setPreferredSize(new Dimension(100, 50));
        add(scrollPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Roles"), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
    }

    public void addRoleSelectionListener(IRoleSelectionListener roleSelectionListener) {
        _roleSelectionListenersList.add(roleSelectionListener);
    }

    public void removeRoleSelectionListener(IRoleSelectionListener roleSelectionListener) {
        _roleSelectionListenersList.remove(roleSelectionListener);
    }

    /**
     * With a null manager nothing is rebuilt and the existing checkboxes stay. Otherwise every box
     * is recreated unticked, so any earlier selection is lost.
     */
    public void fillRoles(RoleManager roleManager) {
        if (roleManager != null) {
            final Map<String, RoleDetails> roleDetailsMap = roleManager.mapRoles();
            final Iterator<RoleDetails> iterator = roleDetailsMap.values().iterator();
            _roleCheckBoxesMap.clear();
            _vertBox.removeAll();
            while (iterator.hasNext()) {
                final RoleDetails roleDetails = iterator.next();
                final RoleCheckBox roleCheckBox = new RoleCheckBox(roleDetails, false);
                roleCheckBox.addItemListener(this);
                _roleCheckBoxesMap.put(roleDetails.getRole(), roleCheckBox);
                _vertBox.add(roleCheckBox);
                // A 2-pixel gap separates consecutive checkboxes.
                _vertBox.add(Box.createVerticalStrut(2));
            }
        }
    }

    public void clear() {
        final Collection<RoleCheckBox> roleCheckBoxesCollection = _roleCheckBoxesMap.values();
        final Iterator<RoleCheckBox> iterator = roleCheckBoxesCollection.iterator();
        // The flag is raised before the loop and lowered after it; setSelected fires its item
        // events during the call, so every itemStateChanged call triggered by the loop sees the
        // flag set.
        _isClearInvoked = true;
        while (iterator.hasNext()) {
            iterator.next().setSelected(false);
        }
        _isClearInvoked = false;
    }

    /**
     * Because setSelected(true) fires item events and the flag is not raised here, each ticked
     * role is also reported to the listeners as selected. Authorities that are not RoleAuthority
     * instances, or that name a role with no checkbox, are ignored.
     */
    public void initRoles(UserDetails userDetails) {
        updateRoles();
        Authority[] authorities = userDetails.getAuthorities();
        for (Authority authority : authorities) {
            if (authority instanceof RoleAuthority) {
                RoleAuthority roleAuthority = (RoleAuthority) authority;
                String roleName = roleAuthority.getRole();
                RoleCheckBox roleCheckBox = _roleCheckBoxesMap.get(roleName);
                if (roleCheckBox != null) {
                    roleCheckBox.setSelected(true);
                }
            }
        }
    }

    public void updateRoles() {
        fillRoles(_roleManager);
    }

    /**
     * Entries come out in HashMap iteration order, which need not match the on-screen order; an
     * empty list means nothing is ticked.
     */
    public List<RoleAuthority> getSelectedRoleAuthorities() {
        final Set<Entry<String, RoleCheckBox>> roleCheckBoxesCollection = _roleCheckBoxesMap.entrySet();
        final Iterator<Entry<String, RoleCheckBox>> iterator = roleCheckBoxesCollection.iterator();
        final List<RoleAuthority> roleAuthoritiesList = new ArrayList<RoleAuthority>();
        while (iterator.hasNext()) {
            final Entry<String, RoleCheckBox> mapEntry = iterator.next();
            if (mapEntry.getValue().isSelected()) {
                final String roleName = mapEntry.getKey();
                final RoleAuthority roleAuthority = new RoleAuthority(roleName);
                roleAuthoritiesList.add(roleAuthority);
            }
        }
        return roleAuthoritiesList;
    }

    /**
     * Keeps the RoleDetails it was built from, so itemStateChanged can pass the full details to
     * listeners; its label is the role name.
     */
    public class RoleCheckBox extends JCheckBox {
        private RoleDetails _role;

        public RoleCheckBox(RoleDetails role, boolean isSelected) {
            super(role.getRole(), isSelected);
            _role = role;
        }

        public RoleDetails getRole() {
            return _role;
        }
    }

    private void fireRoleSelectinChanged(RoleDetails role, boolean selected) {
        for (IRoleSelectionListener roleSelectionListener : _roleSelectionListenersList) {
            roleSelectionListener.roleSelectionChanged(role, selected);
        }
    }

    /**
     * The cast holds because the panel registers itself only on RoleCheckBox instances in
     * fillRoles. Any change other than SELECTED is reported as a deselection.
     */
    public void itemStateChanged(ItemEvent e) {
        if (!_isClearInvoked) {
            final RoleCheckBox roleCheckBox = (RoleCheckBox) e.getSource();
            final RoleDetails role = roleCheckBox.getRole();
            if (e.getStateChange() == ItemEvent.SELECTED) {
                fireRoleSelectinChanged(role, true);
            } else {
                fireRoleSelectinChanged(role, false);
            }
        }
    }
}

package com.mileren.admin.ui.security.utils;

import com.mileren.security.directory.RoleDetails;

/**
 * Told when a role checkbox of {@link UserRolesPanel} is ticked or unticked by the user.
 */
public interface IRoleSelectionListener {
    /**
     * selected is the box's new state: true when it was just ticked, false when unticked.
     */
    void roleSelectionChanged(RoleDetails role, boolean selected);
}

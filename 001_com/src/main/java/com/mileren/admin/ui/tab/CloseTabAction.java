package com.mileren.admin.ui.tab;

/**
 * What happens when the close mark of a tab is clicked.
 */
public interface CloseTabAction {
    /**
     * tabIndex is the index of the clicked tab at the moment of the click.
     */
    void act(ClosableTabbedPane closableTabbedPane, int tabIndex);
}

package com.mileren.admin.ui;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;

/**
 * A top-level tab of the main window: its name, tooltip, the menus and toolbar buttons it adds to
 * the frame while selected, and its shutdown.
 */
public interface IServiceGridUIComponent {
    String getComponentName();

    String getComponentToolTip();

    JMenu[] getMenus();

    JLabel getStatusBar();

    JButton[] getToolBarButtons();

    /**
     * Closes the tab's internal windows. closeServices is the tab's part of shutdown.
     */
    void resetInternalWindows();

    void closeServices();
}

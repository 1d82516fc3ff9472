package com.mileren.admin.ui.grid;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.cybetro.sql.DatabaseConnection;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * Told of tree selections, of discovered services and of the GSM events, and given the display
 * area, tree and undeploy controls it works with.
 */
public interface TreeServiceNotificationListener extends TreeSelectionListener {
    void setDisplayControl(DisplayControl displayControl);

    void setTree(JTree tree);

    /**
     * These and the menu items below are the undeploy controls named above.
     */
    void setToolBarButtons(JButton[] toolbarButtons);

    void setMenuItems(JMenuItem[] menuItems);

    void serviceAdded(ServiceItem item);

    void serviceChanged(ServiceItem item);

    void serviceRemoved(ServiceItem item);

    void notify(ProvisionMonitorEvent pme, String host);

    /**
     * childNodeName names a node below the space with this ID.
     */
    void selectSpaceOperationNode(ServiceID spaceID, String childNodeName);

    void showSpaceQueryPanel(String query, DatabaseConnection dbConnection, String spaceName);
}

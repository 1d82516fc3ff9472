package com.mileren.admin.ui.grid;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.serviceui.AdminViewer;
import com.mileren.admin.ui.util.UIHelper;

import java.awt.Cursor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Opens the service UI viewer (AdminViewer) of a service. Loading the UI may take up to the
 * viewer's startup delay, so it runs on the admin thread pool.
 */
public class OpStringControl {

    /**
     * Remembers the services whose viewer is being opened, so a second request for the same
     * service is ignored until the first is done.
     */
    public static class AdminLaunchHelper {
        /**
         * Synchronized because entries are added on the event thread and removed on pool threads.
         */
        private final Set<ServiceID> _launching = Collections.synchronizedSet(new HashSet<ServiceID>());
    }

    public static void doShowAdminUI(MainUI mainUI, String titlePrefix, ServiceItem item, AdminLaunchHelper helper) {
        doShowAdminUI(mainUI, titlePrefix, item, helper, null);
    }

    /**
     * gscServiceItem, when given, is the container running the service; it is logged into with the
     * current credentials first, as a secured container guards the instances it runs.
     */
    public static void doShowAdminUI(final MainUI mainUI, final String titlePrefix, final ServiceItem item,
                                     final AdminLaunchHelper helper, final ServiceItem gscServiceItem) {
        // Nothing is launched for a null item, and the cursor is left unchanged.
        if (item == null) {
            JOptionPane.showMessageDialog(mainUI, "The service has not been discovered yet.", "Service UI",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // add returns false while this service's viewer is still being opened, so the repeated
        // request is dropped silently.
        if (!helper._launching.add(item.serviceID))
            return;
        // The wait cursor stays until the background task ends, whether it succeeds or fails.
        mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        AdminUIThreadPool.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    if (gscServiceItem != null)
                        SecurityServicesRepository.getInstance().authenticateUsingExistngAuthentication(gscServiceItem, false);
                    new AdminViewer(titlePrefix, item);
                } catch (Exception e) {
                    UIHelper.showError(e, "Showing the service UI" + (titlePrefix == null ? "" : " of " + titlePrefix));
                } finally {
                    // Done in finally so that a failed launch does not block later requests for
                    // the same service.
                    helper._launching.remove(item.serviceID);
                    mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }
}

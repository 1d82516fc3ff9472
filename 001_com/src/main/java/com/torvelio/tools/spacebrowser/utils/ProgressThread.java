/*
 * A worker thread that resolves a space or container URL and adds that container to the browser
 * tree while a progress bar runs. setURL must be called before start: it checks the form and
 * protocol and stores the trimmed URL that run uses. run reduces a space proxy to its container,
 * adds the container only when the browser does not already hold it, and closes the progress bar
 * on both success and failure; on success it also hides the address bar dialog, if one was given.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.MainUI;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.tools.spacebrowser.AddressBarDialog;
import com.torvelio.tools.spacebrowser.ProgressMonitorBar;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * Finds the space or container at a URL, with a progress bar, and adds its container to the space
 * browser tree. RMI containers are remembered so they can be found again after a new login.
 */
public class ProgressThread extends Thread {
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    private final MainUI _parentFrame;
    private final AddressBarDialog _addressBarDialog;
    private String _url;
    private String _protocol;

    public ProgressThread(MainUI parentFrame) {
        this(parentFrame, null);
    }

    public ProgressThread(MainUI parentFrame, AddressBarDialog addressBarDialog) {
        super("UI-find-space");
        _parentFrame = parentFrame;
        _addressBarDialog = addressBarDialog;
    }

    public void setURL(String url) throws MalformedURLException {
        String trimmed = url == null ? "" : url.trim();
        int index = trimmed.indexOf("://");
        if (index <= 0 || index + 3 == trimmed.length())
            throw new MalformedURLException("Expected <protocol>://<host>/<container>[/<space>], got: " + url);
        _protocol = trimmed.substring(0, index + 1).toLowerCase();
        if (!_protocol.equals("rmi:") && !_protocol.equals("jini:"))
            throw new MalformedURLException("Unknown protocol, expected rmi or jini: " + url);
        _url = trimmed;
    }

    public void run() {
        ProgressMonitorBar pb = new ProgressMonitorBar(_parentFrame, "Find:", _url);
        pb.start();
        try {
            // The proxy is either a space, whose container is taken, or a container itself;
            // anything else fails the cast and lands in the catch below.
            Object proxy = SpaceFinder.find(_url);
            IJSpaceContainer container = proxy instanceof IJSpace
                    ? ((IJSpace) proxy).getContainer() : (IJSpaceContainer) proxy;
            SpaceBrowser browser = SpaceBrowser.getInstance();
            if (!browser.isProxyExists(container)) {
                // The container's referent UUID is split into its two 64-bit halves to build a
                // ServiceID for its tree entry.
                Uuid uuid = ((ReferentUuid) container).getReferentUuid();
                // A located container gets no lookup events for its spaces, so they are listed
                // from the container, as for "rmi:", whatever the URL's protocol.
                browser.addContainerTree(container,
                        new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()),
                        "rmi:", true);
                // Only rmi: URLs are recorded with their container.
                if (_protocol.equals("rmi:"))
                    browser.addRMIContainer(container, _url);
            }
            pb.terminate();
            if (_addressBarDialog != null)
                _addressBarDialog.setVisible(false);
        } catch (Exception ex) {
            // The bar is closed before the error is shown, and the stack trace is logged only at
            // FINE level.
            pb.terminate();
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            SpaceBrowser.showException("Failed to find ", _url, ex);
        }
    }
}

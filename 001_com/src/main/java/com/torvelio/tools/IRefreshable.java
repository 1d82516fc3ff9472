package com.torvelio.tools;

/**
 * A view refreshed periodically by a RefreshPanel or a service manager thread.
 */
public interface IRefreshable {
    void refresh();

    /**
     * Reports whether the view is between start and stop.
     */
    boolean isRunning();

    void start();

    void stop();

    /** Whether refresh should fetch from the server (false while the view is hidden). */
    void setInvokeRefresh(boolean invokeRefresh);
}

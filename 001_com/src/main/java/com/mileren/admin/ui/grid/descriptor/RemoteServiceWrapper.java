package com.mileren.admin.ui.grid.descriptor;

/**
 * A table row of the remote services panel: the bean and its invocation counters.
 */
public class RemoteServiceWrapper {
    private final String _beanId;
    private final String _className;
    private long _invoked;
    private long _failed;

    public RemoteServiceWrapper(String beanId, String className) {
        _beanId = beanId;
        _className = className;
    }

    public String getBeanId() {
        return _beanId;
    }

    public String getClassName() {
        return _className;
    }

    public long getInvoked() {
        return _invoked;
    }

    public void setInvoked(long invoked) {
        _invoked = invoked;
    }

    public long getFailed() {
        return _failed;
    }

    public void setFailed(long failed) {
        _failed = failed;
    }
}

package com.mileren.admin.ui.grid.deploy.utils;

import java.util.Properties;

/**
 * The properties given to one bean of a deployment, or to its context when isContext is set.
 */
public class BeanLevelWrapper {
    private String _beanName;
    private final boolean _isContext;
    /**
     * Starts empty. setProperties replaces this object rather than copying into it, so the
     * caller's object is kept.
     */
    private Properties _properties = new Properties();

    public BeanLevelWrapper(String beanName, boolean isContext) {
        _beanName = beanName;
        _isContext = isContext;
    }

    public String getBeanName() {
        return _beanName;
    }

    public void setBeanName(String beanName) {
        _beanName = beanName;
    }

    public boolean isContext() {
        return _isContext;
    }

    public Properties getProperties() {
        return _properties;
    }

    public void setProperties(Properties properties) {
        _properties = properties;
    }

    /**
     * The bean name is what a list or combo shows when it renders the wrapper itself.
     */
    public String toString() {
        return _beanName;
    }
}

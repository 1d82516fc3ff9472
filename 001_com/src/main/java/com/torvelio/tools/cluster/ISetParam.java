package com.torvelio.tools.cluster;

/**
 * Owner of a SetParamDialog, handed the parameter name and value the user entered.
 */
public interface ISetParam {
    /**
     * The name comes first and the value second, both as text.
     */
    void setParams(String paramName, String paramValue);
}

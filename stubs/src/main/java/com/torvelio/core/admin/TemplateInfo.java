/* Stand-in for the grid platform's template info: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.io.Serializable;

/** A template waiting in a space (a blocked read/take or a notify registration). */
public class TemplateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final String operation;
    private final long expiresAt;

    public TemplateInfo(String uid, String operation, long expiresAt) {
        this.uid = uid;
        this.operation = operation;
        this.expiresAt = expiresAt;
    }

    public String getUID() {
        return uid;
    }

    public String getOperation() {
        return operation;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}

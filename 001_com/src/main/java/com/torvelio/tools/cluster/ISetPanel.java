package com.torvelio.tools.cluster;

/**
 * A settings panel of the cluster views that can be cleared and filled from a policy object.
 */
public interface ISetPanel {
    /**
     * Clears the panel's fields; restoreSettings fills them from a policy object.
     */
    void reset();

    /**
     * @param obj the policy object to show; panels ignore objects of other types
     */
    void restoreSettings(Object obj, boolean isEditMode);
}

/*
 * A contract whose implementers can zoom in and zoom out on demand.
 */
package com.mileren.admin.ui.grid;

public interface Zoomable {
    void zoomIn();

    void zoomOut();
}

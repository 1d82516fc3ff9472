package com.mileren.admin.ui.grid;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The right-hand display area of the deployments view: components are registered under a name and
 * shown by that name.
 */
public interface DisplayControl {
    /**
     * constraints is the name that display later uses to show this component.
     */
    void addDisplayComponent(JComponent component, String constraints);

    void display(JComponent component, String constraints);

    JComponent getCurrentDisplay();

    Dimension getDisplayableSize();

    String getLastPath();

    void refresh();
}

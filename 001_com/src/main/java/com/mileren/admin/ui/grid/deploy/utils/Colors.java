package com.mileren.admin.ui.grid.deploy.utils;

import java.awt.Color;

/**
 * Named colors of the console's panels.
 */
public enum Colors {
    LightGray(new Color(192, 192, 192));

    private final Color _color;

    Colors(Color color) {
        _color = color;
    }

    /**
     * The color lightened toward white by the given fraction: 0 keeps it, 1 gives white.
     */
    public Color color(float lighten) {
        // Each channel moves the same fraction of its distance to 255. LightGray at 0.5 gives 192
        // + 63 * 0.5 = 223.5, rounded to 224.
        return new Color(mix(_color.getRed(), lighten), mix(_color.getGreen(), lighten), mix(_color.getBlue(), lighten));
    }

    private static int mix(int value, float lighten) {
        return Math.round(value + (255 - value) * lighten);
    }
}

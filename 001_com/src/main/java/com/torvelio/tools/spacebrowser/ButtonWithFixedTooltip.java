package com.torvelio.tools.spacebrowser;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A toolbar button with an icon from the browser image folder whose tooltip always shows just
 * below the button, wherever the mouse is.
 */
public class ButtonWithFixedTooltip extends JButton {
    public ButtonWithFixedTooltip(String iconName, String tooltip) {
        super(new ImageIcon(ButtonWithFixedTooltip.class.getResource(JSpaceUIUtils.RESOURCE_DIR + "/" + iconName)));
        setToolTipText(tooltip);
        // Not focusable, so clicking it leaves keyboard focus where it was.
        setFocusable(false);
    }

    public Point getToolTipLocation(MouseEvent event) {
        // The point is relative to the button: its left edge, just below its bottom.
        return new Point(0, getHeight());
    }
}

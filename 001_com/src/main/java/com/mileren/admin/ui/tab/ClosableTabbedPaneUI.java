/*
 * Adds a small X mark to each tab whose index is at or above the configured first closable index.
 * It widens those tabs, paints the mark near the right edge and narrows the label area so the
 * title does not overlap it. A mouse listener added next to the default ones maps a release point
 * to a tab. If the point is inside that tab's mark, the pane is a ClosableTabbedPane and it has an
 * action, the pane and tab index go to that action. Sizing, painting and hit-testing all take the
 * mark square from getCloseMarkBounds, so they stay in line.
 */
package com.mileren.admin.ui.tab;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that draws a close mark on every tab from firstIndexOfClosableTab on; a click on
 * the mark runs the pane's CloseTabAction.
 */
public class ClosableTabbedPaneUI extends BasicTabbedPaneUI {
    /**
     * Side of the square mark in pixels; MARK_GAP is the space kept between the mark and the tab's
     * right edge.
     */
    private static final int MARK_SIZE = 8;
    private static final int MARK_GAP = 5;
    private final int _firstIndexOfClosableTab;

    public ClosableTabbedPaneUI(int firstIndexOfClosableTab) {
        _firstIndexOfClosableTab = firstIndexOfClosableTab;
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        tabPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int tabIndex = tabForCoordinate(tabPane, e.getX(), e.getY());
                // tabForCoordinate gives -1 off any tab, and with a first closable index of 0 or
                // more that fails the first test, so getTabBounds is never asked for tab -1.
                if (tabIndex >= _firstIndexOfClosableTab && getCloseMarkBounds(getTabBounds(tabPane, tabIndex)).contains(e.getPoint())
                        && tabPane instanceof ClosableTabbedPane) {
                    ClosableTabbedPane pane = (ClosableTabbedPane) tabPane;
                    if (pane.getCloseTabAction() != null) {
                        pane.getCloseTabAction().act(pane, tabIndex);
                    }
                }
            }
        });
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        int width = super.calculateTabWidth(tabPlacement, tabIndex, metrics);
        // Example: a tab 60 pixels wide from the default layout becomes 60 + 8 + 5 = 73 pixels.
        return tabIndex >= _firstIndexOfClosableTab ? width + MARK_SIZE + MARK_GAP : width;
    }

    @Override
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
                            Rectangle iconRect, Rectangle textRect) {
        super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
        if (tabIndex >= _firstIndexOfClosableTab) {
            Rectangle mark = getCloseMarkBounds(rects[tabIndex]);
            g.setColor(Color.DARK_GRAY);
            g.drawLine(mark.x, mark.y, mark.x + MARK_SIZE, mark.y + MARK_SIZE);
            g.drawLine(mark.x, mark.y + MARK_SIZE, mark.x + MARK_SIZE, mark.y);
        }
    }

    @Override
    protected void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex, String title,
                               Icon icon, Rectangle tabRect, Rectangle iconRect, Rectangle textRect,
                               boolean isSelected) {
        Rectangle labelRect = new Rectangle(tabRect);
        if (tabIndex >= _firstIndexOfClosableTab) {
            // Takes back the same 13 pixels that calculateTabWidth added, so the title is centred
            // in the part left of the mark.
            labelRect.width -= MARK_SIZE + MARK_GAP;
        }
        super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon, labelRect, iconRect, textRect, isSelected);
    }

    private static Rectangle getCloseMarkBounds(Rectangle tab) {
        // Example: a tab at x=100, width 73, y=0, height 20 gives a mark at x = 100 + 73 - 8 - 5 =
        // 160 and y = (20 - 8) / 2 = 6, 8 pixels square, ending 5 pixels before the tab's edge.
        return new Rectangle(tab.x + tab.width - MARK_SIZE - MARK_GAP, tab.y + (tab.height - MARK_SIZE) / 2,
                MARK_SIZE, MARK_SIZE);
    }
}

package com.mileren.admin.ui;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Splash window shown while the main window is built: the logo image with a loading progress bar
 * beneath it.
 */
public class LogoWindow extends JWindow {
    /**
     * The main window reports 50, 170 and 340 as its parts are built.
     */
    private static final int PROGRESS_MAX = 340;
    /**
     * Range 0 to PROGRESS_MAX, so the final report of 340 fills the bar.
     */
    private final LoadingProgressBar _progressBar = new LoadingProgressBar();

    public LogoWindow(JFrame owner) {
        super(owner);
        JPanel content = new JPanel(new BorderLayout());
        content.setBackground(Color.WHITE);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        ImageIcon logo = UIHelper.getImageIcon("com/mileren/admin/ui/images/logo.gif");
        // With no icon, the product name is shown as text so the splash still has content.
        JLabel logoLabel = logo == null ? new JLabel("MileRen Management Center", JLabel.CENTER) : new JLabel(logo);
        logoLabel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        content.add(logoLabel, BorderLayout.CENTER);
        content.add(_progressBar, BorderLayout.SOUTH);
        setContentPane(content);
        // Runs after the content pane is set, so the window is sized to the logo and the bar.
        pack();
    }

    public LoadingProgressBar getProgressBar() {
        return _progressBar;
    }

    public static class LoadingProgressBar extends JProgressBar {
        LoadingProgressBar() {
            super(0, PROGRESS_MAX);
            setStringPainted(true);
            setString("Loading...");
        }

        /**
         * Moves the bar to the given value. On the event thread, which is busy building the main
         * window, the bar is painted at once.
         */
        public void incrementProgressBar(final int value) {
            if (SwingUtilities.isEventDispatchThread()) {
                setValue(value);
                // While the event thread builds the main window, a queued repaint would not run
                // until the build ends. paintImmediately paints the bar now.
                paintImmediately(0, 0, getWidth(), getHeight());
            } else {
                // Other threads hand the update to the event thread, as Swing components must only
                // be changed there.
                SwingUtilities.invokeLater(() -> setValue(value));
            }
        }
    }
}

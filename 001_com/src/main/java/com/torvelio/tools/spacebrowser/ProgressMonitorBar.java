/*
 * Builds a non-modal dialog with a label and an indeterminate progress bar in the constructor,
 * then only shows or disposes it through the event queue. Because both calls are queued in order,
 * a terminate made right after start still runs after the dialog is shown, and closes it.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a running progress bar, shown by start() and closed by terminate() while a
 * long operation runs on another thread. Both may be called from any thread.
 */
public class ProgressMonitorBar {
    private final JDialog _dialog;

    public ProgressMonitorBar(JFrame parentFrame, String title, String name) {
        // The dialog is non-modal, so making it visible does not block the event thread.
        _dialog = new JDialog(parentFrame, title + " " + name, false);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(300, 18));
        JLabel label = new JLabel(title + " " + name);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _dialog.getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _dialog.getContentPane().add(label, BorderLayout.NORTH);
        _dialog.getContentPane().add(progressBar, BorderLayout.CENTER);
        // The window's close button does nothing, so only terminate removes the dialog.
        _dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        _dialog.pack();
        // Size and position are fixed once here, centred on the parent frame.
        _dialog.setLocationRelativeTo(parentFrame);
    }

    public void start() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _dialog.setVisible(true);
            }
        });
    }

    public void terminate() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _dialog.dispose();
            }
        });
    }
}

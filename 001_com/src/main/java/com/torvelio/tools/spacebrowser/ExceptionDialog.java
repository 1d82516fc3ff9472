/*
 * Builds a reusable modal dialog once, with an icon label for the message and reason, a hidden
 * scrollable area for the stack trace, and Details and Close buttons. showException fills these in
 * on the Swing event thread and shows the dialog with the details collapsed. Details toggles the
 * trace area and repacks, and Close only hides the dialog, so it can be shown again.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal dialog telling which operation failed and why, with the stack trace shown on demand.
 */
public class ExceptionDialog extends EscapeDialog implements ActionListener {
    private final JLabel _messageLabel = new JLabel();
    private final JTextArea _detailsArea = new JTextArea();
    private final JScrollPane _detailsPane = new JScrollPane(_detailsArea);
    private final JButton _detailsButton = new JButton("Details >>");
    private final JButton _closeButton = new JButton("Close");

    public ExceptionDialog(JFrame parentFrame, String imageDir) {
        super(parentFrame, "Exception", true);
        // The icon is loaded as a class resource, so exceptionIcon.gif must be present under
        // imageDir for getResource to return a URL.
        _messageLabel.setIcon(new ImageIcon(getClass().getResource(imageDir + "/exceptionIcon.gif")));
        _messageLabel.setIconTextGap(10);
        _messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _detailsArea.setEditable(false);
        _detailsPane.setPreferredSize(new Dimension(550, 250));
        _detailsPane.setVisible(false);

        _detailsButton.addActionListener(this);
        _closeButton.addActionListener(this);
        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalGlue());
        buttonsBox.add(_detailsButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(_closeButton);
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        getContentPane().add(_messageLabel, BorderLayout.NORTH);
        getContentPane().add(_detailsPane, BorderLayout.CENTER);
        getContentPane().add(buttonsBox, BorderLayout.SOUTH);
    }

    public void showException(String msg, Throwable ex) {
        showException("", msg, ex);
    }

    /**
     * Shows "messagePrefix + msg" and the exception; callable from any thread.
     */
    public void showException(final String messagePrefix, final String msg, final Throwable ex) {
        // The work is queued on the event thread because Swing components may only be changed
        // there; since the dialog is modal, setVisible at the end holds this queued task until the
        // dialog closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String reason = ex == null ? "" : (ex.getMessage() != null ? ex.getMessage() : ex.toString());
                // The label renders HTML, so both texts are escaped and the reason goes on a
                // second line, which is empty when no exception is given.
                _messageLabel.setText("<HTML>" + escape(messagePrefix + msg) + "<BR>" + escape(reason) + "</HTML>");
                StringWriter trace = new StringWriter();
                if (ex != null)
                    ex.printStackTrace(new PrintWriter(trace));
                _detailsArea.setText(trace.toString());
                // Caret position 0 scrolls the trace back to its first line.
                _detailsArea.setCaretPosition(0);
                // Each new exception starts with the details collapsed and the dialog packed to
                // fit the new message.
                showDetails(false);
                setLocationRelativeTo(getOwner());
                setVisible(true);
            }
        });
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added for "<" and ">" are not escaped again: "a<b
        // & c" becomes "a&lt;b &amp; c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void showDetails(boolean show) {
        _detailsPane.setVisible(show);
        _detailsButton.setText(show ? "<< Details" : "Details >>");
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _detailsButton)
            showDetails(!_detailsPane.isVisible());
        else
            setVisible(false);
    }
}

/*
 * Starts a plain console, selects GSC-1 in the hosts tree, and takes the log component of the
 * container view with its text pane. Records logged through a java.util.logging logger in this JVM
 * show up in that pane. Before each test sampling is turned back on. Tests set the pattern and row
 * count, press apply and poll the pane text. Option dialogs are answered by finding them among the
 * showing windows.
 */
package com.mileren.admin.ui.views.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.hosts.GSCView;
import com.mileren.admin.ui.views.hosts.HostsTree;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;

/** The log panel of a container: filter, row count, apply, sampling, copy, clear and find, on the stand-in's log records. */
public class LogComponentTest {
    /**
     * Records logged here reach the container's log panel, as the gsc-7 and gsc-8 checks show.
     */
    private static final Logger LOG = Logger.getLogger("com.mileren.standin.test");
    private static LogComponent log;
    private static BasicTextPane pane;

    @BeforeClass
    public static void start() throws Exception {
        MainUI console = ConsoleFixture.start();
        HostsViewPanel hosts = (HostsViewPanel) ConsoleFixture.field(MainUI.class, console, "_hostsView");
        JTree tree = ((HostsTree) ConsoleFixture.field(HostsViewPanel.class, hosts, "_hostsTreePanel")).getTree();
        ConsoleFixture.waitFor(() -> ConsoleFixture.labels(tree).contains("GSC-1"));
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                // No early return, so if several nodes carried the label the last one would stay
                // selected.
                if (node.toString().equals("GSC-1"))
                    tree.setSelectionPath(new TreePath(node.getPath()));
            }
        });
        GSCView view = ConsoleFixture.find(hosts, GSCView.class);
        // Polls until the view shows, then takes its log component.
        log = ConsoleFixture.waitFor(() -> view.isShowing() ? ConsoleFixture.find(view, LogComponent.class) : null);
        pane = (BasicTextPane) ConsoleFixture.field(LogComponent.class, log, "_logComponent");
        waitForText("Registered gsc-1");
    }

    @Before
    public void samplingOn() throws Exception {
        // A selected toggle means sampling is stopped, as the first test shows, so clicking it
        // resumes sampling.
        if (button("_retrieveLogsToggleButton").isSelected())
            click("_retrieveLogsToggleButton");
    }

    static AbstractButton button(String name) throws Exception {
        return (AbstractButton) ConsoleFixture.field(LogComponent.class, log, name);
    }

    static void click(String name) throws Exception {
        AbstractButton button = button(name);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static void apply(String regex, String rows) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) ConsoleFixture.field(LogComponent.class, log, "_patternTextField")).setText(regex);
                ((JTextField) ConsoleFixture.field(LogComponent.class, log, "_rowsNumberField")).setText(rows);
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so reflection failures are wrapped;
                // invokeAndWait rethrows them to the test.
                throw new IllegalStateException(e);
            }
        });
        // Applied only after both fields hold their new text.
        click("_applyButton");
    }

    static String text() throws Exception {
        String[] text = new String[1];
        // A one-element array carries the value out of the lambda.
        SwingUtilities.invokeAndWait(() -> text[0] = pane.getText());
        return text[0];
    }

    static String waitForText(String part) throws Exception {
        return ConsoleFixture.waitFor(() -> text().contains(part) ? text() : null);
    }

    /** Presses the option button of the showing option dialog whose message contains {@code message}. */
    static void answer(String message, Object option) throws Exception {
        JOptionPane optionPane = ConsoleFixture.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Windows that are not showing JDialogs are skipped.
                JOptionPane p = w instanceof JDialog && w.isShowing() ? ConsoleFixture.find((JDialog) w, JOptionPane.class) : null;
                if (p != null && String.valueOf(p.getMessage()).contains(message))
                    return p;
            }
            return null;
        });
        // Setting the value closes the dialog as a button press does, and the wait confirms it has
        // gone.
        SwingUtilities.invokeAndWait(() -> optionPane.setValue(option));
        ConsoleFixture.waitFor(() -> !optionPane.isShowing());
    }

    @Test
    public void filterAndRowCountPickTheEntriesAndSamplingAddsNewOnesUntilStopped() throws Exception {
        // A row count of 1 keeps only the newest match, so gsc-2 shows and gsc-1 does not.
        apply("Registered gsc-\\d", "1");
        String text = waitForText("Registered gsc-2");
        assertFalse(text, text.contains("Registered gsc-1"));

        LOG.info("not for this filter");
        LOG.info("Registered gsc-7 by the test");
        text = waitForText("Registered gsc-7");
        assertFalse(text, text.contains("not for this filter"));

        click("_retrieveLogsToggleButton");
        assertTrue(button("_retrieveLogsToggleButton").isSelected());
        // The pauses let the toggle take effect before logging and give a two-second window in
        // which gsc-8 must not appear.
        Thread.sleep(300);
        LOG.info("Registered gsc-8 by the test");
        Thread.sleep(2000);
        assertFalse(text().contains("gsc-8"));

        click("_retrieveLogsToggleButton");
        text = waitForText("Registered gsc-8");
        // On restart, with the row count still 1, only the newest match is loaded.
        assertFalse("restarting sampling reloads the last row only: " + text, text.contains("gsc-7"));
    }

    @Test
    public void aFilterMatchingNothingSaysSoAndAnEmptyRowCountIsRefused() throws Exception {
        // Nine digits after the text match no record.
        apply("no such entry \\d{9}", "100");
        waitForText("No logs entries were found");

        // invokeLater because the refusal is a modal dialog.
        SwingUtilities.invokeLater(() -> {
            try {
                ((JTextField) ConsoleFixture.field(LogComponent.class, log, "_rowsNumberField")).setText("");
                button("_applyButton").doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        answer("cannot be empty", JOptionPane.OK_OPTION);
        // The refused apply leaves the previous text in place.
        assertEquals("No logs entries were found", text().trim());
    }

    @Test
    public void copyFindAndClearWorkOnTheShownLog() throws Exception {
        apply("Registered", "100");
        waitForText("Registered gsc-2");

        SwingUtilities.invokeAndWait(() -> {
            int at = pane.getText().indexOf("Registered gsc-2");
            // 16 is the length of "Registered gsc-2".
            pane.select(at, at + 16);
        });
        click("_copyButton");
        assertEquals("Registered gsc-2", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        JTextField find = ConsoleFixture.find((Container) ConsoleFixture.field(LogComponent.class, log, "_findTextComponent"), JTextField.class);
        SwingUtilities.invokeAndWait(() -> find.setText("registered gsc"));
        String shown = text().toLowerCase();
        // With limit -1 the trailing empty piece is kept, so pieces minus one counts the matches:
        // "a x b x" split on "x" gives three pieces, meaning two matches.
        int expected = shown.split("registered gsc", -1).length - 1;
        assertTrue(expected >= 2);
        ConsoleFixture.waitFor(() -> {
            int n = 0;
            for (Highlighter.Highlight h : pane.getHighlighter().getHighlights())
                n += shown.substring(h.getStartOffset(), h.getEndOffset()).equals("registered gsc") ? 1 : 0;
            return n == expected;
        });

        AbstractButton clear = button("_clearButton");
        SwingUtilities.invokeLater(clear::doClick);
        // NO must keep the text; YES must empty the pane.
        answer("clear the log", JOptionPane.NO_OPTION);
        assertTrue(text().contains("Registered gsc-2"));
        SwingUtilities.invokeLater(clear::doClick);
        answer("clear the log", JOptionPane.YES_OPTION);
        assertEquals("", text());
    }
}

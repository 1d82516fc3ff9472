/*
 * Runs three standalone main methods, each on its own daemon thread, then drives the windows they
 * open from the event thread. Tests find a window by polling Window.getWindows() through waitFor
 * and matching its class and title, or its content. The @After hook disposes every window, so
 * frames and dialogs left by one test cannot satisfy another test's lookups.
 */
package com.mileren.admin.ui;

import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static com.mileren.admin.ui.DiscoveryDialogsTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.mileren.admin.ui.util.UIHelper;
import com.torvelio.tools.spacebrowser.CustomizeViewDialog;
import com.torvelio.tools.spacebrowser.ISpacesView;
import com.torvelio.tools.spacebrowser.utils.JConsolePluginConfirmDialog;

/** The small mains open their windows. */
public class SmallMainsTest {

    @After
    public void closeWindows() throws Exception {
        // Disposal runs on the event dispatch thread, and invokeAndWait blocks until every window
        // is gone, before the next test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void uiHelperMainShowsAFrameAndTheErrorOfItsFailingCall() throws Exception {
        // The main runs off the test thread, so a main that blocks, for example while showing a
        // modal dialog, does not stall the test.
        run(() -> UIHelper.main(new String[0]));
        assertTrue(shown(JFrame.class, "Frame").isShowing());
        // Scans every showing dialog for an editor pane whose text names the expected exception,
        // so the dialog is found by its content rather than its title.
        JEditorPane error = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JEditorPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JEditorPane.class) : null;
                if (pane != null && pane.getText().contains("StringIndexOutOfBoundsException")) {
                    return pane;
                }
            }
            return null;
        });
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(error);
        // The method reference's receiver is evaluated here, so the button lookup runs on the test
        // thread and only the click runs on the event thread.
        SwingUtilities.invokeAndWait(button(dialog, "Close")::doClick);
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void customizeViewDialogMainOffersEveryColumnAndKeepsTheNamesWhenAllAreDeselected() throws Exception {
        run(() -> CustomizeViewDialog.main(new String[0]));
        CustomizeViewDialog dialog = shown(CustomizeViewDialog.class, "Select Columns");
        JTable table = find(dialog, JTable.class);
        // The table has one row per entry of ISpacesView.ALL_COLUMN_NAMES, and its first cell
        // cannot be edited.
        assertEquals(ISpacesView.ALL_COLUMN_NAMES.length, table.getRowCount());
        assertFalse(table.isCellEditable(0, 0));
        // All three clicks run in one event-thread task, so nothing can interleave between Select
        // All, De-Select All and OK.
        SwingUtilities.invokeAndWait(() -> {
            button(dialog, "Select All").doClick();
            button(dialog, "De-Select All").doClick();
            button(dialog, "OK").doClick();
        });
        List<String> kept = dialog.getSelectedNames();
        // Even after every column is deselected, the kept names still include Name and Container
        // Name but not Objects Count. The list's text is the failure message.
        assertTrue(kept.toString(), kept.containsAll(List.of("Name", "Container Name")) && !kept.contains("Objects Count"));
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void jconsolePluginConfirmDialogMainAsksBeforeLoadingThePlugins() throws Exception {
        run(() -> JConsolePluginConfirmDialog.main(new String[0]));
        shown(JFrame.class, "ksdjkdjk");
        JConsolePluginConfirmDialog dialog = shown(JConsolePluginConfirmDialog.class, "JConsole Plugin Usage");
        // Before the checkbox is clicked, the dialog reports that the plugin is not used.
        assertFalse(dialog.usePlugin());
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JCheckBox.class).doClick();
            button(dialog, "OK").doClick();
        });
        waitFor(() -> !dialog.isShowing());
        // Checked after the dialog closes: OK was pressed, and the checkbox click turned plugin
        // use on.
        assertTrue(dialog.isOkButtonPressed() && dialog.usePlugin());
    }

    private static void run(Runnable main) {
        // The thread is a daemon, so a main that never returns does not keep the JVM alive after
        // the tests finish.
        Thread thread = new Thread(main, "main under test");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns the first showing window of the given type whose Frame or Dialog title equals title.
     * Other window kinds get a null title and never match. waitFor keeps retrying while this
     * returns null.
     */
    private static <T extends Window> T shown(Class<T> type, String title) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (type.isInstance(w) && w.isShowing() && title.equals(t)) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }
}

/*
 * Checks the Space Browser's per-space views of mygrid: Data Types, Transactions, Connections and
 * Statistics. It reuses SpaceBrowserJobsTest's setup and its tree, table and button helpers. Each
 * test writes to mygrid through a proxy from SpaceFinder or selects a node under mygrid, then
 * waits for the panel's table, dialog or exported file to reflect it. Tests share the class's
 * deployed grids, so data one test writes stays in mygrid for later tests.
 */
package com.torvelio.tools.spacebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.metadata.index.SpaceIndex;
import com.mileren.metadata.index.SpaceIndexFactory;
import com.mileren.metadata.index.SpaceIndexType;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;

import net.jini.core.transaction.Transaction;

/** Space Browser: data types, transactions and connections, statistics. */
public class SpaceDataJobsTest {
    /**
     * Set once by the class setup, which deploys the same two grids that SpaceBrowserJobsTest
     * uses.
     */
    static SpaceBrowser browser;

    @BeforeClass
    public static void deployGrids() throws Exception {
        browser = SpaceBrowserJobsTest.startWithGrids();
    }

    /** A client's transaction as the space sees it (equal copies after each remote call). */
    public static class Txn implements Transaction, Serializable {
        /**
         * Every instance has the same id, so two separate new Txn() objects are equal; the space
         * groups both writes below under one transaction.
         */
        final long id = 42;

        /**
         * Commit and abort do nothing, so the test itself never ends the transaction it wrote
         * under.
         */
        public void commit() {
        }

        public void commit(long waitFor) {
        }

        public void abort() {
        }

        public void abort(long waitFor) {
        }

        /**
         * Equality and hashCode depend only on id, so copies received by the space compare equal.
         */
        public boolean equals(Object o) {
            return o instanceof Txn && ((Txn) o).id == id;
        }

        public int hashCode() {
            return (int) id;
        }
    }

    private static void answerYes(JButton button) throws Exception {
        // The button opens a JOptionPane confirmation, and the test answers it with its Yes
        // button.
        Window confirm = SpaceBrowserJobsTest.clickForWindow(button, JOptionPane.class);
        SwingUtilities.invokeAndWait(SpaceBrowserJobsTest.<JButton>button(confirm, "Yes")::doClick);
    }

    @Test
    public void dataTypesShowCountsAndClearAndDeleteAClass() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("jini://localhost:" + ConsoleFixture.PORT + "/*/mygrid");
        // A Dimension is written so the types table has a second class beside Point.
        space.write(new java.awt.Dimension(1, 1), null, Long.MAX_VALUE);
        SpaceBrowserJobsTest.select(browser, "mygrid_container", "mygrid", "Data Types");
        SpaceRuntimePanel runtime = (SpaceRuntimePanel) ConsoleFixture.field(SpaceBrowser.class, browser, "runtimePanel");
        JTable types = (JTable) ConsoleFixture.field(SpaceRuntimePanel.class, runtime, "table");
        ConsoleFixture.waitFor(() -> SpaceBrowserJobsTest.cells(types, 0).containsAll(List.of("java.awt.Point", "java.awt.Dimension")));
        // The row is found by name because row order is not fixed; this index is reused for the
        // rest of the test.
        int row = SpaceBrowserJobsTest.cells(types, 0).indexOf("java.awt.Point");
        assertEquals("3", SpaceBrowserJobsTest.cells(types, 1).get(row));
        SwingUtilities.invokeAndWait(() -> types.setRowSelectionInterval(row, row));

        // Another type of the same space shows its own indexes; a tooltip follows moved columns.
        ((ISpaceProxy) space).asyncAddIndexes("java.awt.Dimension",
                new SpaceIndex[]{SpaceIndexFactory.createPathIndex("width", SpaceIndexType.BASIC)}, null);
        JTable indexes = (JTable) ConsoleFixture.field(ClassPropertiesPanel.class,
                ConsoleFixture.field(SpaceRuntimePanel.class, runtime, "classPropertiesPanel"), "classIndexesTable");
        int other = SpaceBrowserJobsTest.cells(types, 0).indexOf("java.awt.Dimension");
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            types.setRowSelectionInterval(other, other);
            // Records the index name when there is exactly one row, otherwise the row count, so a
            // failed assertion shows what was listed.
            shown[0] = String.valueOf(indexes.getRowCount() == 1 ? indexes.getValueAt(0, 0) : indexes.getRowCount());
            // After this move, view column 0 shows the count, so the tooltip read from Point's
            // first view cell should be "3", not the class name.
            types.moveColumn(0, 1);
            java.awt.Rectangle cell = types.getCellRect(row, 0, true);
            shown[1] = types.getToolTipText(new java.awt.event.MouseEvent(types, java.awt.event.MouseEvent.MOUSE_MOVED,
                    0, 0, cell.x + 2, cell.y + 2, 0, false));
            // The column order and the Point selection are restored so the Query and Clear steps
            // act on Point.
            types.moveColumn(1, 0);
            types.setRowSelectionInterval(row, row);
        });
        assertEquals("width", shown[0]);
        assertEquals("3", shown[1]);

        // Query runs "select uid,* from" the class: each row starts with the UID of its entry.
        SwingUtilities.invokeAndWait(SpaceBrowserJobsTest.button(runtime, "Query")::doClick);
        JTable result = ConsoleFixture.find(ConsoleFixture.waitFor(() -> browser.getISQLPane()).getPanel(), JTable.class);
        ConsoleFixture.waitFor(() -> result.getRowCount() == 3);
        assertEquals("uid", result.getColumnName(0));
        // Three distinct values in the uid column, one per Point.
        assertEquals(3, new java.util.HashSet<>(SpaceBrowserJobsTest.cells(result, 0)).size());
        // The type tree node is selected again to leave the query pane, and the Point row is
        // selected again after the table reloads.
        SpaceBrowserJobsTest.select(browser, "mygrid_container", "mygrid", "Data Types");
        ConsoleFixture.waitFor(() -> SpaceBrowserJobsTest.cells(types, 0).contains("java.awt.Point"));
        SwingUtilities.invokeAndWait(() -> types.setRowSelectionInterval(row, row));

        answerYes(SpaceBrowserJobsTest.button(runtime, "Clear"));
        // After Clear the Point row stays with count 0; Delete then removes the row.
        ConsoleFixture.waitFor(() -> "0".equals(SpaceBrowserJobsTest.cells(types, 1).get(row)));
        answerYes(SpaceBrowserJobsTest.button(runtime, "Delete"));
        ConsoleFixture.waitFor(() -> !SpaceBrowserJobsTest.cells(types, 0).contains("java.awt.Point"));
    }

    @Test
    public void transactionsShowLockedObjectsAndConnectionsShowClients() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("jini://localhost:" + ConsoleFixture.PORT + "/*/mygrid");
        // Both writes use equal Txn objects, so one transaction locks two objects and a cell
        // showing "2" is expected.
        space.write(new java.awt.Dimension(7, 7), new Txn(), Long.MAX_VALUE);
        space.write(new java.awt.Dimension(8, 8), new Txn(), Long.MAX_VALUE);
        SpaceBrowserJobsTest.select(browser, "mygrid_container", "mygrid", "Transactions");
        JTable transactions = (JTable) ConsoleFixture.field(SpaceTransactionsPanel.class,
                ConsoleFixture.field(SpaceBrowser.class, browser, "spaceTransactionsPanel"), "_transactionsTable");
        // Read in one go: the panel's refresh may replace the row between two reads.
        List<String> locked = ConsoleFixture.waitFor(() -> {
            List<String> l = new java.util.ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < transactions.getRowCount(); r++)
                    for (int c = 0; c < transactions.getColumnCount(); c++)
                        l.add(String.valueOf(transactions.getValueAt(r, c)));
            });
            return l.contains("2") ? l : null;
        });
        // One row holds as many values as there are columns, so equal sizes prove exactly one
        // transaction row.
        assertEquals(locked.toString(), transactions.getColumnCount(), locked.size());

        SpaceBrowserJobsTest.select(browser, "mygrid_container", "mygrid", "Connections");
        SpaceConnectionsPanel panel = (SpaceConnectionsPanel) ConsoleFixture.field(SpaceBrowser.class, browser, "spaceConnectionsPanel");
        JTable connections = panel._connectionsTable;
        // The connections list fills only after Start is clicked, and the wait ends on the first
        // non-empty client column.
        SwingUtilities.invokeAndWait(SpaceBrowserJobsTest.<JButton>button(panel, "Start")::doClick);
        List<String> clients = ConsoleFixture.waitFor(() -> {
            List<String> c = SpaceBrowserJobsTest.cells(connections, 0);
            return c.isEmpty() ? null : c;
        });
        // The test's own client runs on the same host, so its loopback address is listed.
        assertTrue(clients.toString(), clients.contains("127.0.0.1"));
    }

    @Test
    public void statisticsGraphOperationsAndExportToXls() throws Exception {
        SpaceBrowserJobsTest.select(browser, "mygrid_container", "mygrid", "Statistics");
        JPanel main = (JPanel) ConsoleFixture.field(SpaceBrowser.class, browser, "mainConfigPanel");
        // The statistics panel is found inside the main config panel once the view has been built.
        StatisticPanel stats = ConsoleFixture.waitFor(() -> ConsoleFixture.find(main, StatisticPanel.class));
        // The sleep lets the panel run for a while before checking that none of its work has
        // opened an error dialog.
        Thread.sleep(4000);
        // Fails if any ExceptionDialog is showing, using its text area content as the failure
        // message.
        for (Window w : Window.getWindows())
            assertTrue(w.isShowing() && w instanceof ExceptionDialog
                    ? ConsoleFixture.find(w, javax.swing.JTextArea.class).getText() : "", !w.isShowing() || !(w instanceof ExceptionDialog));
        File target = new File(Files.createTempDirectory("stats").toFile(), "history");
        Window chooser = SpaceBrowserJobsTest.clickForWindow(SpaceBrowserJobsTest.button(stats, "Export"), JFileChooser.class);
        JFileChooser fc = ConsoleFixture.find(chooser, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(target);
            fc.approveSelection();
        });
        // The export appends ".xls" to the chosen path, so "history" becomes "history.xls".
        File xls = new File(target.getPath() + ".xls");
        ConsoleFixture.waitFor(() -> xls.length() > 0);
    }
}

/*
 * UI tests for the query workbench, script manager, benchmark panel, runtime configuration dump
 * and JConsole launching on a partitioned data grid. deployGrid starts the console and deploys
 * qgrid through the DeployAdmin found in the Jini lookup at localhost:PORT. It is public and also
 * called by ClusterViewJobsTest, and the static console and tree it sets are what press needs.
 * Tests press tree nodes with synthetic mouse events, wait for the resulting panel or window,
 * change widgets on the event thread with invokeAndWait, and poll for the outcome. Modal dialogs
 * are opened with invokeLater so the test thread stays free to answer them.
 */
package com.torvelio.tools.spacebrowser;

import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.cybetro.swing.JConsole;
import org.cybetro.swing.SimpleTextEditor;
import org.cybetro.ui.MainFrame;
import org.cybetro.ui.ScriptManager;
import org.cybetro.util.BasicUtilities;
import org.jini.rio.monitor.DeployAdmin;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.TreeServiceSelectionHandler;
import com.mileren.admin.ui.grid.UI;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Query, script manager, benchmark, configuration dump and JConsole on a data grid "qgrid" of two partitions with a
 * backup each, deployed through the manager: Item 1 and 2 in the first partition, Item 3 in the second.
 */
public class QueryJobsTest {
    /**
     * Both are assigned in deployGrid, which must run before press, space or any test helper that
     * touches the tree.
     */
    private static MainUI console;
    private static JTree tree;

    @BeforeClass
    public static void deploy() throws Exception {
        deployGrid();
    }

    /** Starts the console and deploys "qgrid" (2 partitions, 1 backup each) with three Items, once per JVM. */
    public static synchronized MainUI deployGrid() throws Exception {
        console = ConsoleFixture.start();
        tree = SpaceBrowser.getInstance().getContainerTree();
        // Items are inserted only when this call deployed the grid, so later calls from either
        // test class add no duplicates.
        if (deploy("qgrid", "-cluster", "total_members=2,1")) {
            // All four members are awaited: two primaries and two backups.
            for (ServiceItem item : spaces("qgrid", 4)) {
                IJSpace space = (IJSpace) item.service;
                String container = space.getURL().getContainerName();
                // Items 1 and 2 go to qgrid_container1 and Item 3 to qgrid_container2; members in
                // any other container get no direct insert.
                for (int id = 1; id <= 3; id++)
                    if (container.equals(id < 3 ? "qgrid_container1" : "qgrid_container2"))
                        space.executeSql("INSERT INTO Item (id, name) VALUES (?, ?)", new Object[] {id, "item" + id}, false);
            }
        }
        // The cluster views are built from the members the cluster node knows: all four first.
        waitFor(() -> ConsoleFixture.labels(tree).stream().filter(l -> l.matches("qgrid_container\\S*:qgrid")).count() == 4);
        return console;
    }

    /** Deploys a data grid through the manager unless it is deployed; true when it deployed it. */
    public static boolean deploy(String name, String... options) throws Exception {
        // Template fields left null match any service ID and attributes, so any registered
        // DeployAdmin is taken.
        DeployAdmin manager = (DeployAdmin) lookup().lookup(new ServiceTemplate(null, new Class<?>[] {DeployAdmin.class}, null));
        // Makes the call repeatable: an existing deployment is left untouched.
        if (manager.hasDeployed(name))
            return false;
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // Options come first, then the name override and the template path; deploy("pgrid",
        // "-cluster", "total_members=2") builds [-cluster, total_members=2, -override-name, pgrid,
        // templates/datagrid].
        args.addAll(List.of("-override-name", name, "templates/datagrid"));
        manager.deploy(new Deploy().buildOperationalString(args.toArray(new String[0])));
        return true;
    }

    private static ServiceRegistrar lookup() throws Exception {
        return new LookupLocator("jini://localhost:" + ConsoleFixture.PORT).getRegistrar();
    }

    /** The {@code count} registered spaces named {@code name}, once they all are. */
    private static List<ServiceItem> spaces(String name, int count) throws Exception {
        return waitFor(() -> {
            List<ServiceItem> items = new ArrayList<>();
            // At most 50 spaces are fetched per lookup, then filtered by space name.
            for (ServiceItem i : lookup().lookup(new ServiceTemplate(null, new Class<?>[] {IJSpace.class}, null), 50).items)
                if (((IJSpace) i.service).getName().equals(name))
                    items.add(i);
            // null until exactly count spaces match, so the wait keeps polling; more matches than
            // count also keep it waiting.
            return items.size() == count ? items : null;
        });
    }

    @Test
    public void clusterQueryRunsOnEveryPartition() throws Exception {
        // solo gets the template's defaults; its one space is awaited before its Query node is
        // pressed.
        deploy("solo");
        spaces("solo", 1);
        press(ConsoleFixture.path(tree, "solo_container@", "solo", "Query"), false);
        // solo holds no Item class, so the status line reports it instead of a row count.
        assertEquals("No class Item in the space", run(workbench("solo"), "SELECT id FROM Item"));
        press(ConsoleFixture.path(tree, "qgrid [", "Operations", "Query"), false);
        Container bench = workbench("CLUSTER [qgrid]");
        JCheckBox multiSpace = find(bench, JCheckBox.class);
        // On the cluster workbench the multi-space box is forced on and cannot be changed.
        assertTrue(multiSpace.isSelected());
        assertFalse(multiSpace.isEnabled());
        JTable table = find(bench, JTable.class);
        assertTrue(run(bench, "SELECT id, name FROM Item ORDER BY id").startsWith("3 row(s)"));
        // ORDER BY id over both partitions gives item1, item2, item3 in the name column.
        assertEquals(List.of("item1", "item2", "item3"), column(table, 1));
    }

    @Test
    public void clusterQueryOfTheDeploymentsTab() throws Exception {
        UI ui = console.getUIComponent();
        // The deployments tree is the view of the UI's scrollPane viewport.
        JTree deployments = (JTree) ((JScrollPane) ConsoleFixture.field(UI.class, ui, "scrollPane")).getViewport().getView();
        TreePath query = ConsoleFixture.path(deployments, "qgrid", "qgrid", "Operations", "Query");
        SwingUtilities.invokeAndWait(() -> deployments.setSelectionPath(query));
        Object handler = ConsoleFixture.field(UI.class, ui, "treeServiceSelectionHandler");
        // The handler's clusterSQLPane is polled until it exists and its panel carries the CLUSTER
        // [qgrid] label.
        Container bench = waitFor(() -> {
            MainFrame pane = (MainFrame) ConsoleFixture.field(TreeServiceSelectionHandler.class, handler, "clusterSQLPane");
            return pane != null && labels(pane.getPanel()).contains("CLUSTER [qgrid]") ? pane.getPanel() : null;
        });
        assertTrue(run(bench, "SELECT COUNT(*) FROM Item").startsWith("1 row(s)"));
        // COUNT(*) over the whole cluster gives 3, one from container2 and two from container1.
        assertEquals(List.of("3"), column(find(bench, JTable.class), 0));
    }

    @Test
    public void spaceQueryFollowsTheMultiSpaceChoice() throws Exception {
        press(ConsoleFixture.path(tree, "qgrid_container1@", "qgrid", "Query"), false);
        Container bench = workbench("qgrid");
        JCheckBox multiSpace = find(bench, JCheckBox.class);
        // Unchecked first so the following queries reach only container1's space.
        if (multiSpace.isSelected())
            SwingUtilities.invokeAndWait(multiSpace::doClick);
        // SpaceBrowser.SELECT lists the classes of the space, with Item in the first column.
        run(bench, SpaceBrowser.SELECT);
        assertTrue(column(find(bench, JTable.class), 0).contains("Item"));
        // Without multi-space only Items 1 and 2 on container1 are seen; after the click all three
        // are.
        assertTrue(run(bench, "SELECT * FROM Item").startsWith("2 row(s)"));
        SwingUtilities.invokeAndWait(multiSpace::doClick);
        assertTrue(run(bench, "SELECT * FROM Item").startsWith("3 row(s)"));
        SwingUtilities.invokeAndWait(multiSpace::doClick);
        // With multi-space off again, an unknown class gives the not-found message.
        assertEquals("No class Nothing in the space", run(bench, "SELECT * FROM Nothing"));
    }

    @Test
    public void scriptManagerCreatesSavesRenamesAndDeletesScripts() throws Exception {
        File dir = Files.createTempDirectory("scripts").toFile();
        ScriptManager manager = openScripts(dir);
        String code = "bsf.lookupBean('out').println('saved');";
        ask(() -> button(manager, "Script_New_Tip").doClick(), JDialog.class, d -> {
            find(d, JTextField.class).setText("first.js");
            button(d, "OK").doClick();
        });
        File first = new File(dir, "first.js");
        SwingUtilities.invokeAndWait(() -> {
            find(find(manager, SimpleTextEditor.class), JTextArea.class).setText(code);
            button(manager, "Script_Save_Tip").doClick();
        });
        // Save writes the editor text verbatim into first.js.
        assertEquals(code, Files.readString(first.toPath()));

        File copy = new File(dir, "copy.js");
        ask(() -> button(manager, "Script_SaveAs_Tip").doClick(), JFileChooser.class, chooser -> {
            chooser.setSelectedFile(copy);
            chooser.approveSelection();
        });
        waitFor(() -> copy.exists() && code.equals(Files.readString(copy.toPath())));

        JTree scripts = find(manager, JTree.class);
        // Renaming onto the existing first.js leaves copy.js in place.
        rename(scripts, copy, "first.js");
        assertTrue(copy.exists());
        rename(scripts, copy, "renamed.js");
        File renamed = new File(dir, "renamed.js");
        assertFalse(copy.exists());
        assertEquals(code, Files.readString(renamed.toPath()));

        // The script tree's children are File objects under the root, so a path is built from the
        // root and the file.
        SwingUtilities.invokeAndWait(() -> scripts.setSelectionPath(new TreePath(new Object[] {scripts.getModel().getRoot(), renamed})));
        ask(() -> button(manager, "Script_Delete_Tip").doClick(), JDialog.class, d -> button(d, "Yes").doClick());
        waitFor(() -> !renamed.exists());
        // Deleting removes only the selected file.
        assertTrue(first.exists());
        SwingUtilities.invokeAndWait(manager::dispose);
    }

    @Test
    public void scriptRunsSqlThroughTheConsoleConnection() throws Exception {
        File dir = Files.createTempDirectory("scripts").toFile();
        File script = new File(dir, "note.js");
        // The script gets a JDBC connection from the isql_db bean, inserts a Note and prints the
        // text read back to the out bean.
        Files.writeString(script.toPath(), "var c = bsf.lookupBean('isql_db').getConnection();"
                + "var insert = c.prepareStatement('INSERT INTO Note (text) VALUES (?)');"
                + "insert.setString(1, 'from script'); insert.executeUpdate();"
                + "var rs = c.createStatement().executeQuery('SELECT text FROM Note'); rs.next();"
                + "bsf.lookupBean('out').println('note: ' + rs.getString(1));");
        ScriptManager manager = openScripts(dir);
        SwingUtilities.invokeAndWait(() -> {
            JTree scripts = find(manager, JTree.class);
            scripts.setSelectionPath(new TreePath(new Object[] {scripts.getModel().getRoot(), script}));
            button(manager, "Script_Exec_Tip").doClick();
        });
        JConsole output = find(manager, JConsole.class);
        waitFor(() -> output.getText().contains("note: from script"));
        // The workbench opened by openScripts targets qgrid_container2, so the Note lands in that
        // member's space.
        IJSpace space = space("qgrid_container2@");
        // Element 1 of the executeSql result holds the rows.
        Object[] rows = (Object[]) ((Object[]) space.executeSql("SELECT text FROM Note", null, false))[1];
        assertEquals(1, rows.length);
        SwingUtilities.invokeAndWait(manager::dispose);
    }

    @Test
    public void benchmarkRunsOperationsAgainstTheSpace() throws Exception {
        // Left press on the Benchmark node of container2's space.
        press(ConsoleFixture.path(tree, "qgrid_container2@", "qgrid", "Benchmark"), false);
        Container main = (Container) ConsoleFixture.field(SpaceBrowser.class, SpaceBrowser.getInstance(), "mainConfigPanel");
        Container panel = waitFor(() -> {
            Container p = find(main, BenchMarkPanel.class);
            return p != null && p.isShowing() ? p : null;
        });
        IJSpace space = space("qgrid_container2@");
        benchmark(panel, "Write", "25", "Write: 25 operations");
        // Write 25 creates 25 BenchmarkDocument entries; Take 10 then removes ten, leaving 15.
        assertEquals(25, count(space, "BenchmarkDocument"));
        benchmark(panel, "Take", "10", "Take: 10 operations");
        assertEquals(15, count(space, "BenchmarkDocument"));
        // A Read run long enough to still be going when Stop is pressed; null skips the wait for a
        // result.
        benchmark(panel, "Read", "1000000", null);
        SwingUtilities.invokeAndWait(() -> button(panel, "Stop").doClick());
        waitFor(() -> find(panel, JTextArea.class).getText().contains("(stopped)"));
        // Read leaves the entries alone, so the count stays 15.
        assertEquals(15, count(space, "BenchmarkDocument"));
    }

    @Test
    public void configurationDumpFindsAndSaves() throws Exception {
        // Right press so the tree shows its popup menu.
        press(ConsoleFixture.path(tree, "qgrid_container2@"), true);
        click(popupItem("Show Runtime Configuration"));
        ShowDumpResultsFrame dump = window(ShowDumpResultsFrame.class);
        JTextArea text = find(dump, JTextArea.class);
        waitFor(() -> text.getText().startsWith("Container qgrid_container2 "));
        SwingUtilities.invokeAndWait(() -> {
            find(dump, JTextField.class).setText("JMX service:");
            button(dump, "Find").doClick();
        });
        // Find selects the first match in the dump text.
        waitFor(() -> "JMX service:".equals(text.getSelectedText()));
        File saved = new File(Files.createTempDirectory("dump").toFile(), "dump.txt");
        ask(() -> button(dump, "Save As...").doClick(), JFileChooser.class, chooser -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        // The saved file must hold exactly the dump text.
        waitFor(() -> saved.exists() && text.getText().equals(Files.readString(saved.toPath())));
        SwingUtilities.invokeAndWait(() -> button(dump, "Close").doClick());
    }

    @Test
    public void launchesJConsoleOnTheContainersJmx() throws Exception {
        press(ConsoleFixture.path(tree, "qgrid_container1@"), true);
        JMenuItem item = popupItem("Launch JConsole");
        // The test is skipped rather than failed when the menu item is disabled.
        assumeTrue("no jconsole in this JDK", item.isEnabled());
        click(item);
        // The launched tool is found among this JVM's child processes by its command line.
        ProcessHandle jconsole = waitFor(() -> ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("jconsole")).findFirst().orElse(null));
        try {
            assertTrue(jconsole.info().commandLine().get(),
                    jconsole.info().commandLine().get().contains("rmi://localhost:" + (ConsoleFixture.PORT + 1) + "/jmxrmi"));
        } finally {
            // The child process is stopped even when the assertion fails.
            jconsole.destroy();
        }
    }

    /** Presses the mouse on the node of the space tree's path, as a user selecting it (right: for its popup). */
    public static void press(TreePath path, boolean right) throws Exception {
        // Selects the space browser tab, scrolls the node into view and presses 4 pixels inside
        // its left edge at mid-height with click count 1; the right button also sets the
        // popup-trigger flag. Only a press is sent, with no release or click.
        SwingUtilities.invokeAndWait(() -> {
            console.selectSpaceBrowserTab();
            tree.scrollPathToVisible(path);
            Rectangle r = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, r.x + 4, r.y + r.height / 2, 1,
                    right, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        });
    }

    /** The item of the tree popup, once it shows, whose text is {@code text}. */
    private static JMenuItem popupItem(String text) throws Exception {
        JPopupMenu popup = (JPopupMenu) ConsoleFixture.field(SpaceBrowser.class, SpaceBrowser.getInstance(), "popupTree");
        // Only the popup's direct children are searched, and only while it shows.
        return waitFor(() -> popup.isShowing() ? Arrays.stream(popup.getComponents())
                .filter(c -> c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
                .map(c -> (JMenuItem) c).findFirst().orElse(null) : null);
    }

    private static void click(JMenuItem item) throws Exception {
        // The popup is hidden before the item fires.
        SwingUtilities.invokeAndWait(() -> {
            ((JPopupMenu) item.getParent()).setVisible(false);
            item.doClick();
        });
    }

    /** The workbench once it shows the target {@code label}. */
    private static Container workbench(String label) throws Exception {
        // First waits for the ISQL pane to exist, then for its panel to show the target label.
        Container bench = waitFor(() -> SpaceBrowser.getInstance().getISQLPane() == null ? null
                : SpaceBrowser.getInstance().getISQLPane().getPanel());
        waitFor(() -> bench.isShowing() && labels(bench).contains(label));
        return bench;
    }

    /** Types the query, presses Run and returns the outcome the workbench shows below the table. */
    private static String run(Container bench, String query) throws Exception {
        // The selections thread lays the panel out: typing into it meanwhile would deadlock on the tree lock.
        ConsoleFixture.awaitSelections();
        // The status is the SOUTH component of the workbench's BorderLayout; any other layout
        // fails the cast.
        JLabel status = (JLabel) ((BorderLayout) bench.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        SwingUtilities.invokeAndWait(() -> {
            // The status is blanked to a space first, which isBlank treats as empty, so the wait
            // below sees only this query's outcome.
            status.setText(" ");
            find(bench, JTextArea.class).setText(query);
            button(bench, BasicUtilities.getString("Run_Query")).doClick();
        });
        return waitFor(() -> status.getText().isBlank() ? null : status.getText());
    }

    /**
     * Reads one column on the event thread, with String.valueOf turning null cells into "null".
     */
    private static List<String> column(JTable table, int column) throws Exception {
        List<String> values = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                values.add(String.valueOf(table.getValueAt(i, column)));
        });
        return values;
    }

    /**
     * Collects the text of every JLabel under root, depth-first, on the caller's thread.
     */
    private static List<String> labels(Container root) {
        List<String> labels = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel)
                labels.add(((JLabel) c).getText());
            if (c instanceof Container)
                labels.addAll(labels((Container) c));
        }
        return labels;
    }

    /** Opens the script manager from the query workbench of a space, with its scripts in {@code dir}. */
    private static ScriptManager openScripts(File dir) throws Exception {
        // The scripts directory is set as a system property before the Scripts button opens the
        // manager.
        System.setProperty("isql.scripts", dir.getPath());
        press(ConsoleFixture.path(tree, "qgrid_container2@", "qgrid", "Query"), false);
        Container bench = workbench("qgrid");
        SwingUtilities.invokeAndWait(() -> button(bench, BasicUtilities.getString("Scripts")).doClick());
        return window(ScriptManager.class);
    }

    /** Renames the script through the tree's cell editor, as a user editing the name at the end of its text. */
    private static void rename(JTree scripts, File file, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            scripts.startEditingAtPath(new TreePath(new Object[] {scripts.getModel().getRoot(), file}));
            JTextField text = find(scripts, JTextField.class);
            // Only the file-name part of the editor text is swapped, so "copy.js" becomes
            // "renamed.js" and the rest is kept.
            text.setText(text.getText().replace(file.getName(), name));
            // stopEditing commits the edited name to the tree.
            scripts.stopEditing();
        });
    }

    /** Does {@code open} later (it opens a modal dialog), then acts on the {@code type} inside the dialog. */
    private static <T extends Component> void ask(Runnable open, Class<T> type, Consumer<T> act) throws Exception {
        // A modal dialog's setVisible blocks until it closes, so invokeAndWait here would stall
        // the test thread.
        SwingUtilities.invokeLater(open);
        // The dialog qualifies when it is a showing modal JDialog that is the wanted type itself
        // or contains one, as a JFileChooser inside its dialog.
        JDialog dialog = waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
                        && (type.isInstance(w) || find((JDialog) w, type) != null))
                .map(w -> (JDialog) w).findFirst().orElse(null));
        SwingUtilities.invokeAndWait(() -> act.accept(type.isInstance(dialog) ? type.cast(dialog) : find(dialog, type)));
        // Returns only after the dialog has closed, so the next step sees its effect.
        waitFor(() -> !dialog.isShowing());
    }

    private static <T extends Window> T window(Class<T> type) throws Exception {
        // The first showing window of the type among all open windows.
        return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                .map(type::cast).findFirst().orElse(null));
    }

    /** The button whose text, or tooltip (as a bundle key of the workbench), is {@code name}. */
    public static AbstractButton button(Container root, String name) {
        // The first match, depth-first, wins; get(0) throws when none matches. name is also looked
        // up as a bundle key and compared with the tooltip, so "Script_New_Tip" finds that toolbar
        // button.
        return all(root, AbstractButton.class, b -> name.equals(b.getText())
                || BasicUtilities.getString(name).equals(b.getToolTipText())).get(0);
    }

    /**
     * As in the cluster view tests, but a component is kept only when it also passes test.
     */
    private static <T> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type, test));
        }
        return found;
    }

    private static void benchmark(Container panel, String operation, String iterations, String result) throws Exception {
        JTextArea results = find(panel, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            find(panel, JComboBox.class).setSelectedItem(operation);
            find(panel, JTextField.class).setText(iterations);
            button(panel, "Start").doClick();
        });
        // With no expected result this returns right after Start, leaving the run going.
        if (result != null)
            waitFor(() -> results.getText().contains(result) && button(panel, "Start").isEnabled());
    }

    /** The proxy of the space of the container node labelled {@code container}. */
    private static IJSpace space(String container) throws Exception {
        TreePath path = ConsoleFixture.path(tree, container, "qgrid");
        // The node's user object is a SpaceTreeNode, which holds the proxy.
        return ((SpaceTreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getSpaceProxy();
    }

    private static int count(IJSpace space, String type) throws Exception {
        // Element 1 of the result is a row table; row 0, column 0 holds the count as an Integer.
        return (Integer) ((Object[][]) ((Object[]) space.executeSql("SELECT COUNT(*) FROM " + type, null, false))[1])[0][0];
    }
}

/*
 * Tests that drive the console's cluster views. Each test presses a node of the container tree
 * through QueryJobsTest.press, then polls the main config panel until the expected panel, table or
 * tab content shows. Cell values are read on the event thread. The static tree and main fields are
 * set once in deploy, after QueryJobsTest.deployGrid has the console running and qgrid's members
 * listed. The helpers table, showing and all search the component hierarchy under main
 * recursively.
 */
package com.torvelio.tools.cluster.view;

import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.path;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static com.torvelio.tools.spacebrowser.QueryJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.torvelio.tools.spacebrowser.QueryJobsTest;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.benchmark.ClusterBenchMarkPanel;

/**
 * The cluster view on the data grid "qgrid" of QueryJobsTest: two partitions (groups) with a backup each, three Items; and on
 * "pgrid": two partitions without backups.
 */
public class ClusterViewJobsTest {
    /**
     * Set once in deploy and shared by every test and helper; main is the browser's
     * mainConfigPanel, read through ConsoleFixture.field by its name.
     */
    private static JTree tree;
    private static Container main;

    @BeforeClass
    public static void deploy() throws Exception {
        // deployGrid is synchronized and deploys only when qgrid is absent, so after QueryJobsTest
        // in the same JVM this reuses the grid and its three Items.
        QueryJobsTest.deployGrid();
        tree = SpaceBrowser.getInstance().getContainerTree();
        main = (Container) ConsoleFixture.field(SpaceBrowser.class, SpaceBrowser.getInstance(), "mainConfigPanel");
    }

    @Test
    public void clusterNodeShowsMembersAndGroups() throws Exception {
        press(path(tree, "qgrid ["), false);
        // The members' states arrive after the rows, so the table is read until both rows show.
        waitFor(() -> {
            // Exactly four rows are awaited: two partitions with a primary and a backup each; the
            // third cell of the expected row is copied from the first row, so the check matches
            // regardless of that cell only when container1's row comes first.
            List<List<String>> members = rows(table("Member Name", 4));
            return members.contains(List.of("qgrid_container1:qgrid", "qgrid_group_1", members.get(0).get(2), "Alive"))
                    && members.stream().anyMatch(
                            m -> m.get(0).equals("qgrid_container2_1:qgrid") && m.get(1).equals("qgrid_group_2"));
        });
    }

    @Test
    public void partitionedClusterWithoutBackupsCountsEveryMember() throws Exception {
        // deploy returns false when pgrid already exists; total_members=2 without a backup count
        // gives two members.
        QueryJobsTest.deploy("pgrid", "-cluster", "total_members=2");
        // The cluster node is pressed only after both pgrid members appear in the tree, so the
        // panel counts both.
        waitFor(() -> ConsoleFixture.labels(tree).stream().filter(l -> l.matches("pgrid_container\\d:pgrid")).count() == 2);
        press(path(tree, "pgrid ["), false);
        ClusterPanel panel = waitFor(() -> showing(ClusterPanel.class));
        // The name is polled because the text fields can fill after the panel first shows.
        waitFor(() -> ((JTextField) ConsoleFixture.field(ClusterPanel.class, panel, "clusterNameTextField")).getText().equals("pgrid"));
        assertEquals("2", ((JTextField) ConsoleFixture.field(ClusterPanel.class, panel, "totalMemberTextField")).getText());
    }

    @Test
    public void memberOfAGroupShowsItsReplicationFailOverAndLoadBalancing() throws Exception {
        press(path(tree, "qgrid [", "qgrid_group_1", "qgrid_container1:"), false);
        MembersGraphPanel graph = waitFor(() -> showing(MembersGraphPanel.class));
        // The graph's edge count is polled so the replication table is read only after the panel
        // has built it.
        waitFor(() -> (Integer) ConsoleFixture.field(GraphPanel.class, graph, "nedges") > 0);
        // The single row names container1's backup qgrid_container1_1 as the replication target.
        assertEquals(List.of(List.of("true", "qgrid_container1_1:qgrid", "true", "true", "true", "false")),
                rows(table("Target Member", 1)));
        assertTrue(all(main, JTextField.class).stream().anyMatch(f -> f.getText().equals("Source member: qgrid_container1:qgrid")));
        tab("LoadBalancing");
        assertEquals(List.of(List.of("default", "hash-based")), rows(table("Policy", 1)));
        tab("Fail Over");
        // Only the first of the five policy rows is checked.
        assertEquals(List.of("true", "Default", "Fail To Backup"), rows(table("Policy Type", 5)).get(0));
        List<List<String>> backups = rows(table("Backup Members", 1));
        assertEquals(List.of(List.of("qgrid_container1:qgrid", "[qgrid_container1_1:qgrid]")), backups);
    }

    @Test
    public void clusterOperationsCoverEveryMember() throws Exception {
        press(path(tree, "qgrid [", "Operations", "Data Types"), false);
        // Any row count is accepted; the Item row must report 3 instances across both partitions.
        waitFor(() -> rows(table("Class Name", -1)).stream().anyMatch(r -> r.get(0).equals("Item") && r.get(1).equals("3")));

        press(path(tree, "qgrid [", "Operations", "Benchmark"), false);
        Container bench = waitFor(() -> showing(ClusterBenchMarkPanel.class));
        // Widgets are changed on the event thread; the result text is then polled from the test
        // thread.
        SwingUtilities.invokeAndWait(() -> {
            find(bench, JComboBox.class).setSelectedItem("Write");
            find(bench, JTextField.class).setText("40");
            QueryJobsTest.button(bench, "Start").doClick();
        });
        JTextArea results = find(bench, JTextArea.class);
        waitFor(() -> results.getText().contains("Write: 40 operations"));

        press(path(tree, "qgrid [", "Operations", "Connections"), false);
        JTable connections = table("Cluster Member Name", -1);
        SwingUtilities.invokeAndWait(() -> {
            // The Start button is found three levels above the table, in the container that
            // encloses it.
            AbstractButton start = QueryJobsTest.button(connections.getParent().getParent().getParent(), "Start");
            if (start.isEnabled())
                start.doClick();
        });
        // A row per member called: the two that took the Items at least.
        waitFor(() -> rows(connections).stream().map(r -> r.get(0)).filter(m -> m.startsWith("qgrid_container")).distinct().count() >= 2);
    }

    /** The showing table with the column {@code column}, once it holds {@code rows} rows (any when -1). */
    private static JTable table(String column, int rows) throws Exception {
        // Every JTable under main is scanned; a table qualifies when it is showing, has columns,
        // has the required row count unless rows is negative, and has a column with that exact
        // name.
        return waitFor(() -> {
            for (JTable t : all(main, JTable.class))
                if (t.isShowing() && t.getColumnCount() > 0 && (rows < 0 || t.getRowCount() == rows))
                    for (int i = 0; i < t.getColumnCount(); i++)
                        if (t.getColumnName(i).equals(column))
                            return t;
            // No match yet; the surrounding wait tries the scan again.
            return null;
        });
    }

    /**
     * Each cell is read on the event thread and turned into text with String.valueOf, so a null
     * cell gives "null".
     */
    private static List<List<String>> rows(JTable table) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                List<String> row = new ArrayList<>();
                for (int c = 0; c < table.getColumnCount(); c++)
                    row.add(String.valueOf(table.getValueAt(r, c)));
                rows.add(row);
            }
        });
        return rows;
    }

    /** Selects the tab titled {@code title} of the showing tabbed pane that has one. */
    private static void tab(String title) throws Exception {
        // Every showing tabbed pane that has the title switches to it; when none has it, nothing
        // changes.
        SwingUtilities.invokeAndWait(() -> {
            for (JTabbedPane tabs : all(main, JTabbedPane.class))
                if (tabs.isShowing() && tabs.indexOfTab(title) >= 0)
                    tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    private static <T> T showing(Class<T> type) {
        // The first showing match in depth-first order, or null; the cast to Component holds only
        // when type is a component class.
        return all(main, type).stream().filter(c -> ((Component) c).isShowing()).findFirst().orElse(null);
    }

    /**
     * Depth-first, parent before children; root itself is never included, and it runs on the
     * caller's thread.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }
}

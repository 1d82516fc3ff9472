/*
 * Drives the Space Browser tab of the admin console end to end, against spaces deployed through
 * the lookup service on ConsoleFixture.PORT. A class setup deploys a plain space holding three
 * Points and a partitioned space with backups, then waits until the browser's tree lists both.
 * Each test selects tree nodes, clicks buttons or menu items, and checks the tables, dialogs, tree
 * changes or files that follow. Every test shares one browser and the tree the setup built. The
 * static helpers are reused by SpaceDataJobsTest, and Swing state is read or changed through
 * SwingUtilities calls.
 */
package com.torvelio.tools.spacebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.monitor.DeployAdmin;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.torvelio.core.IJSpace;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.client.SpaceFinder;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;

/** Space Browser: the space tree, the spaces network view, the configuration views. */
public class SpaceBrowserJobsTest {
    /**
     * Set once by the class setup and shared by every test, so each test depends on the grids and
     * tree that setup left.
     */
    static SpaceBrowser browser;

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void deployGrids() throws Exception {
        browser = startWithGrids();
    }

    /** Starts the console with a plain space "mygrid" (holding 3 Points) and a partitioned "cgrid" with backups. */
    static SpaceBrowser startWithGrids() throws Exception {
        // The console is started before the Space Browser tab is selected, and the selection runs
        // on the event thread.
        com.mileren.admin.ui.MainUI console = ConsoleFixture.start();
        SwingUtilities.invokeAndWait(console::selectSpaceBrowserTab);
        // A partition count of 0 skips setCluster in deploy, so mygrid is a single unclustered
        // space.
        IJSpace space = deploy("mygrid", 0);
        // A rerun of the class setup (surefire reruns a failed test with it) starts again from 3 Points.
        space.clear(new com.mileren.document.SpaceDocument("java.awt.Point"), null);
        // Three Points under no transaction, with a lease of Long.MAX_VALUE; the network view test
        // looks for this count of 3.
        for (int i = 0; i < 3; i++)
            space.write(new java.awt.Point(i, i), null, Long.MAX_VALUE);
        // Two partitions with one backup each gives four instances of cgrid, which the wait below
        // counts.
        deploy("cgrid", 2);
        SpaceBrowser b = SpaceBrowser.getInstance();
        // Setup is ready only when mygrid sits under its container and exactly four labels match
        // "cgrid_container<non-blank>:cgrid", one for each primary and backup (2 partitions × 2).
        ConsoleFixture.waitFor(() -> node(b, "mygrid_container", "mygrid") != null
                && ConsoleFixture.labels(b.conTree).stream().filter(l -> l.matches("cgrid_container\\S*:cgrid")).count() == 4);
        return b;
    }

    static IJSpace deploy(String name, int partitions) throws Exception {
        // The DeployAdmin is found through the lookup registrar on the fixture's port; the test
        // that undeploys "gone" repeats this lookup.
        DeployAdmin admin = (DeployAdmin) new LookupLocator("jini://localhost:" + ConsoleFixture.PORT).getRegistrar()
                .lookup(new ServiceTemplate(null, new Class[]{DeployAdmin.class}, null));
        ServiceElement element = new ServiceElement("templates/datagrid",
                new ServiceBeanConfig(name, name, new String[]{"mileren-standin"}, new HashMap<>(), null));
        // One backup per partition; with partitions 2 this gives the four instances setup waits
        // for.
        if (partitions > 0)
            element.setCluster("partitioned-sync2backup", partitions, 1);
        // Deploying only when the name is not already deployed lets a rerun of setup, or a second
        // test class, use the same deployment.
        if (!admin.hasDeployed(name))
            admin.deploy(new OperationalString(name, new ServiceElement[]{element}, new OperationalString[0], null));
        // The manager places the instances after deploy returns: the space is looked up until it registers.
        return ConsoleFixture.waitFor(() -> {
            // A NoSuchNameException maps to null, which waitFor treats as not yet found and keeps
            // polling.
            try {
                return (IJSpace) SpaceFinder.find("jini://localhost:" + ConsoleFixture.PORT + "/*/" + name);
            } catch (NoSuchNameException e) {
                return null;
            }
        });
    }

    /** The tree node reached from the root by labels that start with the given prefixes, or null. */
    static DefaultMutableTreeNode node(SpaceBrowser b, String... prefixes) {
        // Each prefix narrows the search to the subtree of the node matched by the prefix before
        // it, starting from the root.
        DefaultMutableTreeNode current = (DefaultMutableTreeNode) b.conTree.getModel().getRoot();
        for (String prefix : prefixes) {
            DefaultMutableTreeNode found = null;
            // depthFirstEnumeration visits in postorder, so the deepest matching descendant can be
            // found before a shallower one, and the loop stops at the first match.
            for (Enumeration<?> e = current.depthFirstEnumeration(); e.hasMoreElements() && found == null; ) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                // The postorder enumeration ends with current itself, which is skipped so the next
                // prefix only matches a descendant; "mygrid" then cannot match the
                // "mygrid_container" node it starts from.
                if (n != current && String.valueOf(n).startsWith(prefix))
                    found = n;
            }
            // A prefix that matches nothing gives null, so callers can wrap node in waitFor until
            // the tree catches up.
            if (found == null)
                return null;
            current = found;
        }
        return current;
    }

    static void select(SpaceBrowser b, String... prefixes) throws Exception {
        // Waits for the node to appear, since the tree fills in asynchronously after deploys.
        DefaultMutableTreeNode n = ConsoleFixture.waitFor(() -> node(b, prefixes));
        SwingUtilities.invokeAndWait(() -> b.setSelectedTreeNode(n, true, true));
        // The view is built on the selections thread: a table it empties and fills again is read only then.
        ConsoleFixture.awaitSelections();
    }

    /** Clicks the button, once enabled, later (it opens a modal dialog) and waits for a showing window holding that kind of component. */
    static Window clickForWindow(AbstractButton button, Class<? extends Component> holding) throws Exception {
        // A disabled button's doClick does nothing, so the click waits until the button is
        // enabled.
        ConsoleFixture.waitFor(button::isEnabled);
        // doClick on a button that opens a modal dialog does not return until that dialog closes,
        // so invokeAndWait here would block the test.
        SwingUtilities.invokeLater(button::doClick);
        return ConsoleFixture.waitFor(() -> {
            // Returns the first showing JDialog that contains a component of the requested kind;
            // null keeps waitFor polling.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ConsoleFixture.find(w, holding) != null)
                    return w;
            return null;
        });
    }

    /**
     * column is a view index and rows come in view order; String.valueOf turns an empty cell into
     * "null".
     */
    static List<String> cells(JTable table, int column) throws Exception {
        List<String> values = new ArrayList<>();
        // Reading all rows in one event-thread call keeps the row count and the values consistent
        // with each other.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                values.add(String.valueOf(table.getValueAt(r, column)));
        });
        return values;
    }

    /**
     * Recursive depth-first search by exact text; returns the first match or null, and the cast to
     * T is unchecked, so the caller's type must fit.
     */
    static <T extends AbstractButton> T button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (T) c;
            if (c instanceof Container) {
                T found = button((Container) c, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void treeShowsContainersSpacesAndClustersPingsAndDropsUndeployedSpaces() throws Exception {
        // The failure message lists every tree label, so a missing node shows what the tree held
        // instead.
        assertTrue(ConsoleFixture.labels(browser.conTree).toString(),
                node(browser, "Clusters", "cgrid") != null && node(browser, "cgrid_container1_1", "cgrid", "Data Types") != null);
        // Ping from a container's popup pings its first space, the one the popup enabled it for. The container is
        // selected first: its view, built on the selections thread, disables the space items.
        select(browser, "mygrid_container");
        // The right click goes to a point 4 pixels inside the row's left edge and halfway down it,
        // with the popup-trigger flag set.
        TreePath container = ConsoleFixture.path(browser.conTree, "mygrid_container");
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = browser.conTree.getPathBounds(container);
            browser.conTree.dispatchEvent(new MouseEvent(browser.conTree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 4, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            // The popup is hidden right after it opens, so the test clicks the ping item directly.
            browser.pingPopupMenuItem.getParent().setVisible(false);
        });
        Window alive = clickForWindow(browser.pingPopupMenuItem, JOptionPane.class);
        assertTrue(((String) ConsoleFixture.find(alive, JOptionPane.class).getMessage()).contains("mygrid space is alive"));
        alive.dispose();
        select(browser, "mygrid_container", "mygrid");
        // The space-level ping item is a private field, read through ConsoleFixture.field.
        alive = clickForWindow((JMenuItem) ConsoleFixture.field(SpaceBrowser.class, browser, "pingMenuItem"), JOptionPane.class);
        assertTrue(((String) ConsoleFixture.find(alive, JOptionPane.class).getMessage()).contains("mygrid space is alive"));
        alive.dispose();

        // A third space, "gone", is deployed and then undeployed; the test waits for its container
        // to leave the tree, then checks that mygrid is still listed.
        deploy("gone", 0);
        ConsoleFixture.waitFor(() -> node(browser, "gone_container", "gone"));
        ((DeployAdmin) new LookupLocator("jini://localhost:" + ConsoleFixture.PORT).getRegistrar()
                .lookup(new ServiceTemplate(null, new Class[]{DeployAdmin.class}, null))).undeploy("gone");
        ConsoleFixture.waitFor(() -> node(browser, "gone_container") == null);
        assertTrue(node(browser, "mygrid_container", "mygrid") != null);
    }

    @Test
    public void refreshContainerRebuildsItsSpaces() throws Exception {
        select(browser, "mygrid_container");
        // The old node is kept so the wait below can tell when the container is replaced by a new
        // node with the same label.
        DefaultMutableTreeNode before = node(browser, "mygrid_container");
        JMenuItem refresh = (JMenuItem) ConsoleFixture.field(SpaceBrowser.class, browser, "refreshPopupMenuItem");
        ConsoleFixture.waitFor(refresh::isEnabled);
        SwingUtilities.invokeAndWait(refresh::doClick);
        ConsoleFixture.waitFor(() -> node(browser, "mygrid_container") != before && node(browser, "mygrid_container", "mygrid") != null);
        // It keeps its service ID, so View > Refresh takes it out with its service and finds it again.
        JButton refreshView = (JButton) ConsoleFixture.field(com.mileren.admin.ui.MainUI.class, ConsoleFixture.start(), "refreshViewButton");
        SwingUtilities.invokeAndWait(refreshView::doClick);
        // Waiting first for the button to disable ensures the refresh has started, so the next
        // wait cannot pass on the state from before it.
        ConsoleFixture.waitFor(() -> !refreshView.isEnabled());
        ConsoleFixture.waitFor(() -> refreshView.isEnabled() && node(browser, "mygrid_container", "mygrid") != null);
    }

    @Test
    public void networkViewListsEverySpaceAndCustomizesColumns() throws Exception {
        select(browser, "Spaces");
        SpacesViewPanel view = (SpacesViewPanel) ConsoleFixture.field(SpaceBrowser.class, browser, "spacesViewPanel");
        JTable table = (JTable) ConsoleFixture.field(SpacesViewPanel.class, view, "_spacesViewTable");
        // The names are returned only when cgrid appears four times and mygrid once, the same
        // instance count setup waited for.
        List<String> names = ConsoleFixture.waitFor(() -> {
            List<String> n = cells(table, table.getColumnModel().getColumnIndex("Name"));
            return n.stream().filter("cgrid"::equals).count() == 4 && n.contains("mygrid") ? n : null;
        });
        // Setup's three Points make "3" appear in the Objects Count column.
        assertTrue(names.toString(), cells(table, table.getColumnModel().getColumnIndex("Objects Count")).contains("3"));

        Window dialog = clickForWindow((JMenuItem) ConsoleFixture.field(SpacesViewPanel.class, view, "_selectColumnsMenuItem"), JTable.class);
        JTable options = ConsoleFixture.find(dialog, JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            // In the options table, column 1 holds the column name and column 0 holds its shown
            // flag; only the Objects Count row is cleared.
            for (int r = 0; r < options.getRowCount(); r++)
                if ("Objects Count".equals(options.getValueAt(r, 1)))
                    options.setValueAt(false, r, 0);
        });
        SwingUtilities.invokeAndWait(((AbstractButton) button(dialog, "OK"))::doClick);
        ConsoleFixture.waitFor(() -> !dialog.isShowing());
        // The view takes the new columns after the dialog closes.
        List<String> columns = ConsoleFixture.waitFor(() -> {
            List<String> shown = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int c = 0; c < table.getColumnCount(); c++)
                    shown.add(table.getColumnName(c));
            });
            // Polling continues while Objects Count or the other listed header is still shown, so
            // the read is of the column set after the change.
            return shown.contains("Objects Count") || shown.contains("\u0394") ? null : shown;
        });
        assertTrue(columns.toString(), columns.contains("Container Name"));
        // The icon column stays first and Name shows the names.
        assertEquals("\u00A0", columns.get(0));
        // The Name cells are waited on again because the table refills after its columns change.
        ConsoleFixture.waitFor(() -> cells(table, table.getColumnModel().getColumnIndex("Name")).contains("mygrid"));
    }

    @Test
    public void containerAndSpaceConfigurationSaveAsXmlAndClusterXml() throws Exception {
        select(browser, "mygrid_container");
        ContainerConfigPanel container = browser.containerConfigPanel;
        ConsoleFixture.waitFor(() -> ConsoleFixture.labels(browser.conTree) != null && container.isShowing());
        // A second Save As that is cancelled writes nothing, not even to the file chosen before.
        JButton containerSaveAs = (JButton) ConsoleFixture.field(ContainerConfigPanel.class, container, "saveAsButton");
        // The panel saves to the chosen path plus "-container-schema.xml", so "box" becomes
        // "box-container-schema.xml".
        File box = new File(Files.createTempDirectory("schema").toFile(), "box");
        JFileChooser boxChooser = ConsoleFixture.find(clickForWindow(containerSaveAs, JFileChooser.class), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            boxChooser.setSelectedFile(box);
            boxChooser.approveSelection();
        });
        File boxSchema = new File(box.getPath() + "-container-schema.xml");
        ConsoleFixture.waitFor(() -> boxSchema.length() > 0);
        // The first save's file is deleted, so any write by the cancelled save would make it exist
        // again.
        assertTrue(boxSchema.delete());
        Window cancelled = clickForWindow(containerSaveAs, JFileChooser.class);
        SwingUtilities.invokeAndWait(ConsoleFixture.find(cancelled, JFileChooser.class)::cancelSelection);
        // The panel handles the answer in the same event-thread call that closed the chooser.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(boxSchema.exists());

        select(browser, "mygrid_container", "mygrid");
        SpaceConfigPanel config = browser.spaceConfigPanel;
        ConsoleFixture.waitFor(config::isShowing);
        File saved = new File(Files.createTempDirectory("schema").toFile(), "mine");
        Window chooser = clickForWindow(button(config, "Save As..."), JFileChooser.class);
        JFileChooser fc = ConsoleFixture.find(chooser, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(saved);
            fc.approveSelection();
        });
        // The space panel appends "-space-schema.xml" to the chosen path, so "mine" gives
        // "mine-space-schema.xml".
        File schema = new File(saved.getPath() + "-space-schema.xml");
        String xml = ConsoleFixture.waitFor(() -> schema.length() > 0 ? Files.readString(schema.toPath()) : null);
        // The saved XML must hold a properties element and the chosen name.
        assertTrue(xml, xml.contains("<properties>") && xml.contains("mine"));

        select(browser, "cgrid_container1", "cgrid");
        // The cluster file name is filled in after selection, so the test waits for a value ending
        // in .xml before opening it.
        ConsoleFixture.waitFor(() -> String.valueOf(config.getStandard().cmboxClusterConfigURL.getEditor().getItem()).endsWith(".xml"));
        Window view = clickForWindow(config.getStandard().butEditClusterConfigURL, JTextPane.class);
        String clusterXml = ConsoleFixture.find(view, JTextPane.class).getText();
        view.dispose();
        // The shown cluster XML names the cluster and lists a member from the second partition,
        // cgrid_container2_1.
        assertTrue(clusterXml, clusterXml.contains("<cluster-name>cgrid</cluster-name>") && clusterXml.contains("cgrid_container2_1:cgrid"));

        // A clustered space without a cluster config file is not saved.
        SwingUtilities.invokeAndWait(() -> config.getStandard().cmboxClusterConfigURL.getEditor().setItem(""));
        assertEquals("Please define cluster configuration file name.", saveAsAnswer(config));
    }

    /** Save As with an invalid setting: the message shown, after dismissing the chooser, or null when it saved. */
    private static String saveAsAnswer(SpaceConfigPanel config) throws Exception {
        // Each call uses a fresh temporary directory, so an earlier save cannot leave the file
        // this method checks for.
        File target = new File(Files.createTempDirectory("schema").toFile(), "clustered");
        Window chooser = clickForWindow(button(config, "Save As..."), JFileChooser.class);
        JFileChooser fc = ConsoleFixture.find(chooser, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(target);
            fc.approveSelection();
        });
        // The wait ends on either a showing message window or the saved file; when the file
        // appears, the chooser is returned only as a marker.
        Window message = ConsoleFixture.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && ConsoleFixture.find(w, JOptionPane.class) != null)
                    return w;
            return new File(target.getPath() + "-space-schema.xml").exists() ? chooser : null;
        });
        // The marker window means the panel saved without a message, so the answer is null.
        if (message == chooser)
            return null;
        String text = String.valueOf(ConsoleFixture.find(message, JOptionPane.class).getMessage());
        message.dispose();
        return text;
    }
}

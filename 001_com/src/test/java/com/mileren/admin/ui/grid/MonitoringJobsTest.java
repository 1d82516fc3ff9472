/*
 * Exercises the Deployed Processing Units tab against a console whose class-level setup deploys
 * "shop" with two members, two event containers, a remote service and a web context, then waits
 * for its tree nodes. Further units are deployed through the repository's next DeployAdmin, and
 * tests select nodes in the shared deployments tree, open popups and dialogs, and wait through
 * waitFor for panels, windows and state changes. Nodes are found by the text the tree's renderer
 * draws. Popups open when right-click events are handed straight to mouse listeners. Component
 * trees are searched by the recursive all helper. Button clicks go through invokeLater, so the
 * modal dialogs they open do not block the test thread, which then finds and answers them.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.ConsoleFixture.field;
import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.TabWindow;
import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.provision.ServiceRecord;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.gsc.GSCMonitorPanel;
import com.mileren.admin.ui.grid.gsc.HostGSCsComponent;
import com.mileren.admin.ui.grid.gsc.PanelDropTarget;
import com.mileren.admin.ui.grid.gsc.ServiceTreeTable;
import com.mileren.admin.ui.grid.gsc.ServiceTreeTableModel;
import com.mileren.admin.ui.grid.views.EventContainersPanel;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.admin.ui.grid.views.RemoteServicesPanel;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

/**
 * The Deployed Processing Units tab: instance popup, event containers and JEE nodes, bottom tabs and monitoring view,
 * against a deployment made through the manager's DeployAdmin.
 */
public class MonitoringJobsTest {
    private static MainUI console;
    private static JTree tree;

    @BeforeClass
    public static void deploy() throws Exception {
        console = ConsoleFixture.start();
        // waitFor polls until a DeployAdmin is available, then deploys an operational string built
        // from command-line style arguments. The embed properties declare a polling and a notify
        // event container, a remote service and the web context /shop, and the cluster has two
        // members named shop.
        waitFor(() -> Repository.getInstance().getNextDeployAdmin()).deploy(new Deploy().buildOperationalString(new String[]{
                "-properties", "embed://event-containers=polling:orderPoller,notify:auditListener;"
                + "remote-services=orderService:com.example.OrderService;web=/shop",
                "-cluster", "total_members=2", "-override-name", "shop", "templates/datagrid"}));
        tree = (JTree) field(TreeWorker.class, console.getUIComponent().getTreeWorker(), "_tree");
        // Setup is done once both the Remote Services node and the second shop instance appear in
        // the tree.
        waitFor(() -> node("Remote Services") != null && node("shop [2]") != null);
    }

    @Test
    public void instancePopupRestartsShowsDetailsAndGoesToSpace() throws Exception {
        // Deploys a second unit, pair, whose spaces the space browser lists under two container
        // nodes that this test watches.
        Repository.getInstance().getNextDeployAdmin().deploy(new Deploy().buildOperationalString(new String[]{
                "-cluster", "total_members=1,1", "-override-name", "pair", "templates/datagrid"}));
        tab(MainUI.TAB_INDEX_DEPLOYMENTS);
        select(node("shop [2]"));
        PUInstancePropertiesPanel summary = waitFor(() -> visible(console.getUIComponent(), PUInstancePropertiesPanel.class));
        TableModel spaces = (TableModel) field(PUInstancePropertiesPanel.class, summary, "_embeddedSpacesTableModel");
        // The shop instance's summary lists one embedded space, with "2" in its second column.
        waitFor(() -> spaces.getRowCount() == 1 && "2".equals(spaces.getValueAt(0, 1)));
        ServiceID before = waitFor(() -> instanceID("pair [1]"));
        ServiceID gsc = waitFor(() -> console.getGscOwnerServiceID(before));
        JTree browser = (JTree) field(SpaceBrowser.class, SpaceBrowser.getInstance(), "conTree");
        JSpaceProxyWrapper backup = wrapper(browser, "pair_container1_1@", "pair");
        JSpaceProxyWrapper primary = wrapper(browser, "pair_container1@", "pair");
        // The restart must move the backup wrapper's space mode from 3 to 2, so the starting value
        // is awaited before acting.
        waitFor(() -> backup.getSpaceMode() == 3);

        System.gc(); // the console holds its exported space mode listeners only through the stub handler
        // Restarts through pair [1]'s popup and the Yes of its confirmation. Then waits until the
        // node carries a service ID different from before.
        click(popupItem(node("pair [1]"), "Restart pair [1]"));
        press(waitFor(() -> dialog("Restart Processing Unit Instance")), "Yes");
        ServiceID after = waitFor(() -> {
            ServiceID id = instanceID("pair [1]");
            return id != null && !id.equals(before) ? id : null;
        });
        // After the restart, the instance's owning container must be the same GSC as before.
        assertEquals("restarted on its own container", gsc, waitFor(() -> console.getGscOwnerServiceID(after)));
        waitFor(() -> backup.getSpaceMode() == 2); // its backup took over, and told the console
        // The browser's node for the primary container must now hold a different wrapper object,
        // compared by identity.
        waitFor(() -> wrapper(browser, "pair_container1@", "pair") != primary); // and the space browser shows the new one

        // The windows showing before the click are remembered. The details window is then the one
        // newly showing window that contains a table.
        List<Window> open = visibleWindows();
        click(popupItem(node("pair [1]"), "Show details of pair [1] ..."));
        Window details = waitFor(() -> {
            List<Window> now = visibleWindows();
            now.removeAll(open);
            now.removeIf(w -> find(w, JTable.class) == null);
            return now.isEmpty() ? null : now.get(0);
        });
        assertTrue(find(details, JTable.class).getRowCount() > 0);
        // The details window is disposed on the event thread.
        SwingUtilities.invokeAndWait(details::dispose);

        click(popupItem(node("pair [1]"), "Go to space"));
        // "Go to space" switches the top tabs to the space browser and selects pair's node under
        // the primary container.
        waitFor(() -> topTabs().getChildWindowIndex(topTabs().getSelectedWindow()) == MainUI.TAB_INDEX_SPACE_BROWSER);
        TreePath space = ConsoleFixture.path(browser, "pair_container1@", "pair");
        waitFor(() -> space.equals(browser.getSelectionPath()));
    }

    @Test
    public void eventContainersAndRemoteServicesFromTheInstanceDetails() throws Exception {
        tab(MainUI.TAB_INDEX_DEPLOYMENTS);
        select(node("Event Containers"));
        EventContainersPanel events = waitFor(() -> visible(console.getUIComponent(), EventContainersPanel.class));
        // Collects the first-column values of every table in the panel, retrying until exactly two
        // rows exist across them.
        List<String> names = waitFor(() -> {
            List<String> n = new ArrayList<>();
            for (JTable t : all(events, JTable.class))
                for (int r = 0; r < t.getRowCount(); r++)
                    n.add(String.valueOf(t.getValueAt(r, 0)));
            return n.size() == 2 ? n : null;
        });
        assertTrue(names.toString(), names.containsAll(List.of("orderPoller", "auditListener")));
        // The periodic refresh tells each table that its counters and status were updated.
        awaitUpdate(all(events, JTable.class).stream().map(JTable::getModel).distinct().toArray(TableModel[]::new));

        select(node("Remote Services"));
        RemoteServicesPanel remote = waitFor(() -> visible(console.getUIComponent(), RemoteServicesPanel.class));
        // Waits until the remote services table has exactly one row, then uses its model.
        TableModel model = waitFor(() -> {
            JTable t = find(remote, JTable.class);
            return t.getRowCount() == 1 ? t.getModel() : null;
        });
        assertEquals("orderService", model.getValueAt(0, 0));
        assertEquals("com.example.OrderService", model.getValueAt(0, 1));
        awaitUpdate(model);
        // The deployments tree also shows a node whose label ends with the web context /shop.
        assertTrue(ConsoleFixture.labels(tree).stream().anyMatch(l -> l.endsWith("/shop")));
    }

    @Test
    public void failedPlacementGivesProvisionFailureAndSlaRowsOnly() throws Exception {
        // Deploys "tight" with three members and at most one instance per VM. Exactly one
        // provision failure event whose fourth column contains "No container can take" is
        // expected, plus one SLA event whose fourth column names the unit.
        Repository.getInstance().getNextDeployAdmin().deploy(new Deploy().buildOperationalString(new String[]{
                "-max-instances-per-vm", "1", "-cluster", "total_members=3", "-override-name", "tight", "templates/datagrid"}));
        SLAEventTable failures = Repository.getInstance().getProvisionFailureEventTable();
        SLAEventTable sla = Repository.getInstance().getSLAEventTable();
        waitFor(() -> failures.getNumEvents("tight") == 1);
        assertTrue(String.valueOf(find(failures, JTable.class).getValueAt(0, 3)).contains("No container can take"));
        waitFor(() -> sla.getNumEvents("tight") == 1);
        JTable slaRows = find(sla, JTable.class);
        assertEquals("tight", slaRows.getValueAt(0, 2));
        assertTrue(String.valueOf(slaRows.getValueAt(0, 3)).contains("tight"));

        waitFor(() -> node("tight") != null);
        Repository.getInstance().getNextDeployAdmin().undeploy("tight");
        waitFor(() -> node("tight") == null);
        // An empty invokeAndWait runs after every event-thread task queued before it, so table
        // updates from the undeploy have happened before the counts are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("an undeploy is no failure", 1, failures.getNumEvents("tight"));
        // The sum of tight's and shop's SLA events must be 1. Since tight already has one, shop
        // has none, and the undeploy added none.
        assertEquals("provisioning events stay out of the SLA table", 1, sla.getNumEvents("tight") + sla.getNumEvents("shop"));
    }

    @Test
    public void monitoringViewRelocatesByDropAndGeneratesDump() throws Exception {
        tab(MainUI.TAB_INDEX_HOSTS);
        // The monitoring panel is MainUI's private gscMonitorPanel field, read once the Hosts tab
        // is selected.
        GSCMonitorPanel monitor = (GSCMonitorPanel) field(MainUI.class, console, "gscMonitorPanel");
        ServiceTreeTable table = waitFor(() -> find(monitor, HostGSCsComponent.class)).getServiceTreeTable();
        // row returns null until shop's instance 2 is listed, so waitFor keeps retrying. The
        // Integer result is then unboxed.
        int from = waitFor(() -> row(table, record("shop", 2)));
        ServiceID source = console.getGscOwnerServiceID(waitFor(() -> instanceID("shop [2]")));
        // The target is the first container row that is not the one currently running shop [2].
        int to = row(table, o -> o instanceof ServiceTreeTableModel.GSCHolder
                && !((ServiceTreeTableModel.GSCHolder) o).getServiceItem().serviceID.equals(source));
        drop(monitor, table, from, to);
        // The relocation is done once shop [2]'s owning container is known and differs from
        // source.
        waitFor(() -> {
            ServiceID id = instanceID("shop [2]");
            ServiceID gsc = id == null ? null : console.getGscOwnerServiceID(id);
            return gsc != null && !gsc.equals(source);
        });

        // At most one instance per container: the container running capped [2] refuses capped [1].
        Repository.getInstance().getNextDeployAdmin().deploy(new Deploy().buildOperationalString(new String[]{
                "-max-instances-per-vm", "1", "-cluster", "total_members=2", "-override-name", "capped", "templates/datagrid"}));
        // full is the container running capped [2]. With one instance per VM allowed, dropping
        // capped [1] onto it must fail, and the failure shows up as the UI exception table's last
        // row, with "capped" in the fourth column.
        ServiceID full = waitFor(() -> {
            ServiceID id = instanceID("capped [2]");
            return id == null ? null : console.getGscOwnerServiceID(id);
        });
        drop(monitor, table, waitFor(() -> row(table, record("capped", 1))), row(table, o -> o instanceof ServiceTreeTableModel.GSCHolder
                && ((ServiceTreeTableModel.GSCHolder) o).getServiceItem().serviceID.equals(full)));
        JTable errors = Repository.getInstance().getUIExceptionTable().eventTable;
        waitFor(() -> errors.getRowCount() > 0 && String.valueOf(errors.getValueAt(errors.getRowCount() - 1, 3)).contains("capped"));

        // The dump goes to gsc-dump.zip in the user's home folder. Deleting it first means that a
        // zero length reads as not yet written.
        File zip = new File(System.getProperty("user.home"), "gsc-dump.zip");
        zip.delete();
        int gscRow = row(table, o -> o instanceof ServiceTreeTableModel.GSCHolder);
        // Calls mousePressed directly on the GSCMouseHandler listener, with a right-button event
        // at the container row, to open that container's popup without going through the event
        // queue.
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.event.MouseListener l : table.getMouseListeners())
                if (l.getClass().getName().endsWith("GSCMouseHandler"))
                    l.mousePressed(rightClick(table, center(table, gscRow), MouseEvent.MOUSE_PRESSED));
        });
        click(waitFor(() -> item("Generate dump...")));
        ServicesDumpDialog dump = waitFor(() -> (ServicesDumpDialog) visibleWindows().stream()
                .filter(w -> w instanceof ServicesDumpDialog).findFirst().orElse(null));
        JCheckBox threads = (JCheckBox) field(ServicesDumpDialog.class, dump, "_threadsDumpCheckBox");
        JCheckBox heap = (JCheckBox) field(ServicesDumpDialog.class, dump, "_heapDumpCheckBox");
        // Fills the dialog's zip path and cause fields and chooses a heap dump without a thread
        // dump.
        SwingUtilities.invokeAndWait(() -> {
            dump._zipFilePathTextField.setText(zip.getPath());
            dump._causeTextField.setText("test");
            threads.setSelected(false);
            heap.setSelected(true);
        });
        press(dump, "Generate");
        // Polls until the zip has content and opens cleanly. An IOException while it is still
        // being written returns null, so the poll retries. Entry names are stripped of their
        // folders before comparison.
        List<String> files = waitFor(() -> {
            if (zip.length() == 0)
                return null;
            try (ZipFile z = new ZipFile(zip)) {
                return z.stream().map(e -> e.getName().replaceAll(".*/", "")).collect(java.util.stream.Collectors.toList());
            } catch (java.io.IOException stillWriting) {
                return null;
            }
        });
        // With heap chosen and threads not, the entries must include heap.hprof and the three text
        // files, and must exclude threads.txt.
        assertTrue(files.toString(), files.containsAll(List.of("log.txt", "network.txt", "processingUnits.txt", "heap.hprof"))
                && !files.contains("threads.txt"));
        press(dump, "Close");

        // A row right-clicked while another is selected becomes the selection.
        int gsmRow = waitFor(() -> row(table, o -> String.valueOf(o).startsWith("gsm")));
        // The GSC row is selected first. Then the GSM row is right-clicked, and it must become the
        // tree's selection.
        SwingUtilities.invokeAndWait(() -> {
            table.selectRow(center(table, gscRow));
            for (java.awt.event.MouseListener l : table.getMouseListeners())
                if (l.getClass().getName().endsWith("GSCMouseHandler"))
                    l.mousePressed(rightClick(table, center(table, gsmRow), MouseEvent.MOUSE_PRESSED));
        });
        JMenuItem gsmDump = waitFor(() -> item("Generate dump..."));
        // Once the popup's item shows that it opened, the popup is hidden, and the selection is
        // checked.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, gsmDump).setVisible(false));
        assertTrue(String.valueOf(table.getTree().getSelectionPath()).contains("gsm"));
    }

    // --- helpers ---

    /** Waits until each model has told its listeners that rows were updated. */
    private static void awaitUpdate(TableModel... models) throws Exception {
        // The set is concurrent because listeners may fire off the test thread. Only UPDATE events
        // count, so inserted or deleted rows do not end the wait.
        java.util.Set<TableModel> updated = java.util.concurrent.ConcurrentHashMap.newKeySet();
        for (TableModel m : models)
            m.addTableModelListener(e -> {
                if (e.getType() == javax.swing.event.TableModelEvent.UPDATE)
                    updated.add(m);
            });
        waitFor(() -> updated.size() == models.length);
    }

    /** Drags row {@code from} of the monitoring table onto row {@code to} and confirms the relocation. */
    private static void drop(GSCMonitorPanel monitor, ServiceTreeTable table, int from, int to) throws Exception {
        // A private Clipboard, not the system clipboard, carries the exported row to the drop.
        Clipboard clipboard = new Clipboard("drag");
        SwingUtilities.invokeAndWait(() -> {
            table.selectRow(center(table, from));
            // Exporting the selected row with MOVE through the table's TransferHandler produces
            // the Transferable that the drop then receives.
            table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.MOVE);
        });
        Transferable dragged = clipboard.getContents(null);
        HostGSCsComponent host = find(monitor, HostGSCsComponent.class);
        Object target = new PanelDropTarget(console, table, host.getGSCPanel().getServiceRelocator());
        // Reflection sets the drop target's private targetFlavor to the second flavor the transfer
        // offers. It then calls the private dropComponent(Transferable, Point) directly, as a drop
        // would.
        java.lang.reflect.Field flavor = target.getClass().getDeclaredField("targetFlavor");
        flavor.setAccessible(true);
        flavor.set(target, dragged.getTransferDataFlavors()[1]);
        Method drop = target.getClass().getDeclaredMethod("dropComponent", Transferable.class, Point.class);
        drop.setAccessible(true);
        Rectangle toRow = table.getTree().getRowBounds(to);
        // The drop point lies inside the target row, 2 pixels from its left edge and at half its
        // height.
        Point onTarget = new Point(toRow.x + 2, toRow.y + toRow.height / 2);
        // invokeLater lets the drop run on the event thread while the test thread goes on to find
        // and answer the relocation confirmation. Reflection errors are rethrown unchecked.
        SwingUtilities.invokeLater(() -> {
            try {
                drop.invoke(target, dragged, onTarget);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        press(waitFor(() -> dialog("Service Relocation Confirmation")), "Yes");
    }

    /** The proxy wrapper of the space browser's node at the end of the path of labels. */
    private static JSpaceProxyWrapper wrapper(JTree browser, String... labels) throws Exception {
        // ConsoleFixture.path resolves the chain of labels to a TreePath. The user object of the
        // path's last node is the proxy wrapper.
        TreePath path = ConsoleFixture.path(browser, labels);
        return (JSpaceProxyWrapper) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** A monitoring table row's test: the record of instance {@code id} of {@code name}. */
    private static java.util.function.Predicate<Object> record(String name, long id) {
        // Matches a ServiceRecord by its element's name and its config's instance ID, boxed as a
        // Long for equals. For example, record("shop", 2) matches the record whose element is
        // named shop and whose instance ID is 2.
        return o -> o instanceof ServiceRecord && ((ServiceRecord) o).getServiceElement().getName().equals(name)
                && Long.valueOf(id).equals(((ServiceRecord) o).getServiceElement().getServiceBeanConfig().getInstanceID());
    }

    /** The first row of the monitoring table whose user object passes the test. */
    private static Integer row(ServiceTreeTable table, java.util.function.Predicate<Object> test) {
        // Each row's user object is read at the row's center point. Returns null when no row
        // passes the test, which waitFor treats as not yet.
        for (int r = 0; r < table.getRowCount(); r++)
            if (test.test(table.getSelectedUserObject(center(table, r))))
                return r;
        return null;
    }

    private static Point center(JTable table, int row) {
        Rectangle cell = table.getCellRect(row, 0, true);
        // The point is 40 pixels right of the first column's left edge, at mid-height. selectRow
        // and getSelectedUserObject take a point rather than a row index.
        return new Point(cell.x + 40, cell.y + cell.height / 2);
    }

    private static MouseEvent rightClick(Component c, Point p, int id) {
        // The modifiers mask and the button both name the right button, and popupTrigger is true,
        // so a listener that checks either one treats the event as a popup click.
        return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                p.x, p.y, 1, true, MouseEvent.BUTTON3);
    }

    private static TabWindow topTabs() throws Exception {
        return (TabWindow) field(MainUI.class, console, "topTabWindow");
    }

    private static void tab(int index) throws Exception {
        TabWindow tabs = topTabs();
        // The top tab changes on the event thread, and the call waits until it has.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedTab(index));
    }

    private static DefaultMutableTreeNode node(String label) throws Exception {
        DefaultMutableTreeNode[] found = new DefaultMutableTreeNode[1];
        // Runs on the event thread. Matches the text the tree's cell renderer would draw, not the
        // node's toString. Stops at the first match in depth-first order and yields null when
        // there is none.
        SwingUtilities.invokeAndWait(() -> {
            for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
                 e.hasMoreElements() && found[0] == null; ) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, n, false, false, false, 0, false);
                if (c instanceof JLabel && label.equals(((JLabel) c).getText()))
                    found[0] = n;
            }
        });
        return found[0];
    }

    /** The service ID of the deployments tree's instance with this label, or null while it has none. */
    private static ServiceID instanceID(String label) throws Exception {
        // Yields null while the node is absent or its holder has no service item yet, so callers
        // can wait for both.
        DefaultMutableTreeNode n = node(label);
        TreeWorker.ServiceHolder sh = n == null ? null : (TreeWorker.ServiceHolder) n.getUserObject();
        return sh == null || sh.item == null ? null : sh.item.serviceID;
    }

    private static void select(DefaultMutableTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = new TreePath(node.getPath());
            tree.makeVisible(path);
            tree.setSelectionPath(path);
        });
    }

    /** Right-clicks the node as a user does and returns the item of the popup that opens. */
    private static JMenuItem popupItem(DefaultMutableTreeNode node, String text) throws Exception {
        // After the path is made visible and scrolled into view, a released right-click at 5
        // pixels into the node's row is handed to each tree mouse listener directly. Then the test
        // waits for the popup item.
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = new TreePath(node.getPath());
            tree.makeVisible(path);
            tree.scrollPathToVisible(path);
            Rectangle r = tree.getPathBounds(path);
            MouseEvent e = rightClick(tree, new Point(r.x + 5, r.y + r.height / 2), MouseEvent.MOUSE_RELEASED);
            for (java.awt.event.MouseListener l : tree.getMouseListeners())
                l.mouseReleased(e);
        });
        return waitFor(() -> item(text));
    }

    private static JMenuItem item(String text) {
        // Searches the visible popups of every window for the first item whose text starts with
        // the given prefix. Returns null for waitFor to retry.
        for (Window w : Window.getWindows())
            for (JPopupMenu popup : all(w, JPopupMenu.class))
                if (popup.isVisible())
                    for (JMenuItem i : all(popup, JMenuItem.class))
                        if (i.getText().startsWith(text))
                            return i;
        return null;
    }

    private static void click(AbstractButton button) {
        SwingUtilities.invokeLater(() -> {
            // Hides the owning popup first, then clicks. invokeLater keeps any modal dialog the
            // click opens from blocking the caller.
            Container popup = SwingUtilities.getAncestorOfClass(JPopupMenu.class, button);
            if (popup != null)
                popup.setVisible(false);
            button.doClick();
        });
    }

    private static void press(Window window, String text) throws Exception {
        // Matches on the exact button text. On failure, the error lists the window's button texts.
        for (JButton b : all(window, JButton.class))
            if (text.equals(b.getText())) {
                click(b);
                return;
            }
        throw new AssertionError("no button " + text + " in " + buttons(window));
    }

    private static List<String> buttons(Container c) {
        List<String> texts = new ArrayList<>();
        for (JButton b : all(c, JButton.class))
            texts.add(b.getText());
        return texts;
    }

    private static JDialog dialog(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }

    private static List<Window> visibleWindows() {
        List<Window> windows = new ArrayList<>();
        // Leaves out the console's main window, so only windows opened by the test's actions are
        // returned.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w != console)
                windows.add(w);
        return windows;
    }

    private static <T extends JComponent> T visible(Container root, Class<T> type) {
        for (T c : all(root, type))
            if (c.isShowing())
                return c;
        return null;
    }

    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Collects matches depth first, including components nested inside other matches, and
        // returns an empty list for a container with no match.
        for (Component c : root instanceof JPopupMenu ? ((JPopupMenu) root).getComponents() : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }
}

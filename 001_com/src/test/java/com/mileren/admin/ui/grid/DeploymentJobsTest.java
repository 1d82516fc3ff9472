/*
 * Drives the console's deployments tab end to end against deployments made through the deployment
 * wizard. The deploy helper opens the wizard, deploys a unit and then switches the top tabs to the
 * deployments tab. node and child look up tree nodes by their toString label, and select makes a
 * path visible and selects it on the event thread. shown polls the UI's current right-hand display
 * until it has the requested type, and cells finds graph vertices by display name. Private fields
 * of MainUI, TreeWorker, the views and the graph are read through ConsoleFixture.field, and @After
 * closes the wizard dialogs through DeploymentWizardTest.closeAll.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.ConsoleFixture.field;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static com.mileren.admin.ui.grid.deploy.DeploymentWizardTest.answer;
import static com.mileren.admin.ui.grid.deploy.DeploymentWizardTest.click;
import static com.mileren.admin.ui.grid.deploy.DeploymentWizardTest.instances;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.TabWindow;
import net.jini.core.lookup.ServiceItem;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.junit.After;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.deploy.DeploymentWizardTest;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.grid.views.PUConfigurationPanel;
import com.mileren.admin.ui.grid.views.PUInstancesPanel;

/** The deployments tree and graph, the unit's configuration and instances, undeploy and update. */
public class DeploymentJobsTest {

    @After
    public void closeDialogs() throws Exception {
        // Closes the dialogs a test leaves open, so later window lookups cannot find them.
        DeploymentWizardTest.closeAll();
    }

    @Test
    public void graphShowsEachDeploymentOnceAndZoomsLaysOutAndShortensNames() throws Exception {
        ConsoleFixture.start();
        select(node("Processing Units"));
        OpStringGraph view = shown(OpStringGraph.class);
        JGraph graph = (JGraph) field(OpStringGraph.class, view, "graph");
        // The set is concurrent because the listener may run on any thread. It gathers the names
        // of any non-event threads that changed the graph model, and the test asserts at the end
        // that it is empty.
        Set<String> offEventThread = ConcurrentHashMap.newKeySet();
        GraphModelListener onEventThread = e -> {
            if (!SwingUtilities.isEventDispatchThread())
                offEventThread.add(Thread.currentThread().getName());
        };
        graph.getModel().addGraphModelListener(onEventThread);
        deploy("graph-layout-pu");
        // The deployment has two vertices carrying its name. After Refresh and display(true), the
        // count must still be two, so redrawing does not add duplicates.
        waitFor(() -> cells(graph, "graph-layout-pu").size() == 2);
        click(view, "Refresh the graph");
        SwingUtilities.invokeAndWait(() -> view.display(true));
        assertEquals(2, cells(graph, "graph-layout-pu").size());

        click(view, "Zoom-in the display area");
        // One zoom-in step takes the scale from 1.0 to 1.1, and one zoom-out step brings it back
        // to 1.0. The 1e-9 tolerance absorbs floating-point error.
        waitFor(() -> Math.abs(graph.getScale() - 1.1) < 1e-9);
        click(view, "Zoom-out the display area");
        waitFor(() -> Math.abs(graph.getScale() - 1.0) < 1e-9);

        DefaultGraphCell deployment = cells(graph, "graph-layout-pu").get(0);
        DefaultGraphCell gsm = cells(graph, "GSM").get(0);
        // In the default layout, the deployment vertex lies to the right of the GSM vertex.
        assertTrue(graph.getCellBounds(deployment).getX() > graph.getCellBounds(gsm).getX());
        JCheckBox shortNames = (JCheckBox) DeploymentWizardTest.button(view, "Use Short Names");
        SwingUtilities.invokeAndWait(shortNames::doClick);
        // With short names on, "graph-layout-pu" displays as "gra..", its first three characters
        // followed by two dots. A second click restores the full label.
        assertEquals("gra..", graph.convertValueToString(deployment));
        SwingUtilities.invokeAndWait(shortNames::doClick);
        assertEquals("graph-layout-pu", graph.convertValueToString(deployment));
        // laid out again with the long labels' widths: no vertex covers another
        waitFor(() -> {
            // Compares bounds pairwise and skips edges. Putting the roots in a HashSet drops
            // repeated roots, so a cell is never compared with itself.
            List<Rectangle> seen = new ArrayList<>();
            for (Object cell : new HashSet<>(Arrays.asList(graph.getRoots()))) {
                if (graph.getModel().isEdge(cell))
                    continue;
                Rectangle r = graph.getCellBounds(cell).getBounds();
                for (Rectangle other : seen)
                    if (other.intersects(r))
                        return false;
                seen.add(r);
            }
            return true;
        });
        // Selecting the NORTH layout moves the deployment vertex wholly below the GSM vertex, so
        // its top exceeds the GSM's bottom edge.
        SwingUtilities.invokeAndWait(() -> view.layouts.setSelectedItem(OpStringGraph.NORTH));
        waitFor(() -> graph.getCellBounds(deployment).getY() > graph.getCellBounds(gsm).getMaxY());
        // The listener is removed before the assertion, so later model changes cannot add to the
        // set. On failure, the message names the offending threads.
        graph.getModel().removeGraphModelListener(onEventThread);
        assertTrue("the graph changed on " + offEventThread, offEventThread.isEmpty());
    }

    @Test
    public void configurationAndInstancesPanelAddAndTerminateTheSelectedInstance() throws Exception {
        deploy("work-pu");
        // After View > Refresh the instance may be discovered before the GSM's import lists it.
        TreeWorker worker = Repository.getInstance().getTreeWorker();
        // Waits for the numbered instance node, then removes and re-adds its service in both the
        // worker and the repository. This replays the order in which the instance arrives before
        // the GSM's import lists it.
        ServiceItem item = ((TreeWorker.ServiceHolder) waitFor(() -> node("work-pu [1]")).getUserObject()).item;
        worker.removeService(item);
        Repository.getInstance().removeService(item);
        Repository.getInstance().addService(item);
        worker.addService(item);
        // In that order, the instance node is labelled with the bare unit name, without its
        // number.
        assertEquals("work-pu", child(child(node("work-pu"), "Processing Unit Instances"), "work-pu").toString());
        // Importing the first provision monitor's op strings relabels the node to "work-pu [1]".
        worker.importOpStrings(Repository.getInstance().getProvisionMonitorHolders()[0].getServiceItem());
        assertTrue("the instance shows its number", node("work-pu [1]") != null);
        select(node("work-pu"));
        PUConfigurationPanel configuration = shown(PUConfigurationPanel.class);
        JTextField name = (JTextField) field(PUConfigurationPanel.class, configuration, "_nameTextField");
        // The configuration panel fills its name field asynchronously, so the field is polled.
        waitFor(() -> name.getText().equals("work-pu"));

        select(child(node("work-pu"), "Processing Unit Instances"));
        PUInstancesPanel panel = shown(PUInstancesPanel.class);
        JTable table = (JTable) field(PUInstancesPanel.class, panel, "_puInstancesTable");
        JTextField planned = (JTextField) field(PUInstancesPanel.class, panel, "_plannedInstancesTextField");
        JButton add = (JButton) field(PUInstancesPanel.class, panel, "_addInstanceButton");
        JButton terminate = (JButton) field(PUInstancesPanel.class, panel, "_decreaseInstanceButton");
        JTextField status = (JTextField) field(PUInstancesPanel.class, panel, "_deploymentStatusTextField");
        // The starting state is one table row, a planned count of 1, an enabled add button and the
        // status "Intact".
        waitFor(() -> table.getRowCount() == 1 && planned.getText().equals("1") && add.isEnabled());
        waitFor(() -> status.getText().equals("Intact"));
        // While only one instance exists, the terminate button stays disabled.
        assertFalse("the last instance cannot be terminated", terminate.isEnabled());

        SwingUtilities.invokeAndWait(add::doClick);
        waitFor(() -> table.getRowCount() == 2 && planned.getText().equals("2"));
        // Besides the table, instances checks that the deployment really runs two instances.
        instances("work-pu", 2);

        boolean[] enabled = new boolean[2];
        // Both enable states are read inside one event-thread task. Row 1 is selected, then the
        // selection is cleared, then row 1 is selected again so that terminate acts on it.
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(1, 1);
            enabled[0] = terminate.isEnabled();
            table.clearSelection();
            enabled[1] = terminate.isEnabled();
            table.setRowSelectionInterval(1, 1);
        });
        assertTrue(enabled[0]);
        assertFalse("nothing selected, nothing to terminate", enabled[1]);
        SwingUtilities.invokeAndWait(terminate::doClick);
        // Terminating the selected instance brings the table and the planned count back to one,
        // and instances confirms that a single instance runs.
        waitFor(() -> table.getRowCount() == 1 && planned.getText().equals("1"));
        instances("work-pu", 1);
    }

    @Test
    public void undeployAsksFirstAndRemovesTheDeployment() throws Exception {
        deploy("gone-pu");
        select(node("gone-pu"));
        shown(PUConfigurationPanel.class);
        JMenuItem undeploy = DeploymentActionsManager.getInstance(ConsoleFixture.start()).getMenuItems()[0];
        waitFor(undeploy::isEnabled);
        // invokeLater is used because the click opens a modal confirmation. invokeAndWait would
        // block the test thread before answer could reply to it.
        SwingUtilities.invokeLater(undeploy::doClick);
        // answer presses No and returns the confirmation's message. The unit keeps its one
        // instance.
        assertEquals("Undeploy the [gone-pu] application ?", answer(JOptionPane.NO_OPTION));
        instances("gone-pu", 1);

        SwingUtilities.invokeLater(undeploy::doClick);
        answer(JOptionPane.YES_OPTION);
        // After Yes, the tree node disappears and the first provision monitor's DeployAdmin no
        // longer lists gone-pu. The graph then drops the unit's vertices too.
        waitFor(() -> node("gone-pu") == null);
        assertFalse(Repository.getInstance().getProvisionMonitorHolders()[0].getDeployAdmin().hasDeployed("gone-pu"));
        select(node("Processing Units"));
        OpStringGraph view = shown(OpStringGraph.class);
        JGraph graph = (JGraph) field(OpStringGraph.class, view, "graph");
        waitFor(() -> cells(graph, "gone-pu").isEmpty());
    }

    @Test
    public void updateReloadsTheDescriptorTheUnitWasDeployedFrom() throws Exception {
        // The descriptor is a real temporary file, so its absolute path can be looked for in the
        // update confirmation.
        File descriptor = File.createTempFile("desc-pu", ".xml");
        descriptor.deleteOnExit();
        Files.writeString(descriptor.toPath(), "<opstring name=\"desc-pu\"><service name=\"desc-pu\"/></opstring>");
        deploy(descriptor.getPath());
        instances("desc-pu", 1);
        // Rewriting the same file with instances="3" after the deployment gives Update a changed
        // descriptor to reload.
        Files.writeString(descriptor.toPath(), "<opstring name=\"desc-pu\"><service name=\"desc-pu\" instances=\"3\"/></opstring>");

        DefaultMutableTreeNode node = node("desc-pu");
        select(node);
        JTree tree = tree();
        // A right-button MOUSE_RELEASED event with popupTrigger set, placed just inside the row's
        // bounds, opens the tree's context menu the way a user's right-click does.
        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getPathBounds(new TreePath(node.getPath()));
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // The open popup is the first element of the menu selection manager's selected path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        click(popup, "Update");
        // The confirmation names the descriptor's absolute path. Answering Yes reloads the file,
        // and the unit grows to three instances.
        assertTrue(answer(JOptionPane.YES_OPTION).contains(descriptor.getAbsolutePath()));
        instances("desc-pu", 3);
    }

    private static void deploy(String pu) throws Exception {
        // Opens the wizard from the MainUI menu item field with this name, sets the unit to
        // deploy, and deploys it.
        JDialog wizard = DeploymentWizardTest.openWizard("_launchSBADeploymentMenuItem");
        DeploymentWizardTest.processingUnit(wizard, pu);
        DeploymentWizardTest.deploy(wizard);
        // Deploying from the Hosts tab keeps it showing, so the user clicks the deployments tab.
        TabWindow tabs = (TabWindow) field(MainUI.class, ConsoleFixture.start(), "topTabWindow");
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedTab(MainUI.TAB_INDEX_DEPLOYMENTS));
    }

    private static JTree tree() throws Exception {
        // Reads the private _tree field of the repository's TreeWorker by reflection.
        return (JTree) field(TreeWorker.class, Repository.getInstance().getTreeWorker(), "_tree");
    }

    /** The view of the deployments tab's right-hand side, once it is of that type. */
    private static <T> T shown(Class<T> type) throws Exception {
        // Reads the view from MainUI's private _uiComponent. The lambda yields null until the
        // current display has type T, so waitFor keeps polling.
        UI ui = (UI) field(MainUI.class, ConsoleFixture.start(), "_uiComponent");
        return waitFor(() -> type.isInstance(ui.getCurrentDisplay()) ? type.cast(ui.getCurrentDisplay()) : null);
    }

    private static DefaultMutableTreeNode node(String label) throws Exception {
        // Breadth-first order returns the shallowest node with a matching label. Returns null when
        // nothing matches, which callers use to wait for a node's removal.
        Enumeration<?> nodes = ((DefaultMutableTreeNode) tree().getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (label.equals(node.toString()))
                return node;
        }
        return null;
    }

    /**
     * Searches only the direct children of parent and returns null if none has the label.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String label) {
        for (int i = 0; i < parent.getChildCount(); i++)
            if (label.equals(parent.getChildAt(i).toString()))
                return (DefaultMutableTreeNode) parent.getChildAt(i);
        return null;
    }

    private static void select(DefaultMutableTreeNode node) throws Exception {
        JTree tree = tree();
        SwingUtilities.invokeAndWait(() -> {
            // makeVisible expands the ancestors so the path can be selected. The whole step runs
            // on the event thread.
            TreePath path = new TreePath(node.getPath());
            tree.makeVisible(path);
            tree.setSelectionPath(path);
        });
    }

    /** The vertices of the graph whose label, without short names, is {@code name}. */
    private static List<DefaultGraphCell> cells(JGraph graph, String name) {
        // getAll returns every cell in the model. Only DefaultGraphCells whose user object is
        // NamedData are compared, by display name, so the short-names setting does not affect the
        // match.
        List<DefaultGraphCell> found = new ArrayList<>();
        for (Object cell : DefaultGraphModel.getAll(graph.getModel()))
            if (cell instanceof DefaultGraphCell && ((DefaultGraphCell) cell).getUserObject() instanceof OpStringGraph.NamedData
                    && ((OpStringGraph.NamedData) ((DefaultGraphCell) cell).getUserObject()).getDisplayName().equals(name))
                found.add((DefaultGraphCell) cell);
        return found;
    }
}

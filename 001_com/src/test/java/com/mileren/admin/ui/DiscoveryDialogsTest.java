/*
 * Drives the console's discovery settings through their Swing dialogs: group selection, locator
 * management, discovery statistics, zones management and Locate Space. Each test starts the
 * console with zones=zoneA and usually waits for the grid in the Hosts tree. It then clicks
 * buttons and edits tables on the event thread, using invokeLater where the click opens a dialog
 * the test must go on to find. Results are checked on the discovery manager, the Repository, the
 * Hosts tree labels and the Space Browser tree. The helpers find windows, buttons, table rows and
 * option-pane messages by their visible text, and closeDialogs disposes any dialog left showing
 * after each test.
 */
package com.mileren.admin.ui;

import static com.mileren.admin.ui.ConsoleFixture.field;
import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static com.mileren.admin.ui.ShellJobsTest.hostsShowTheGrid;
import static com.mileren.admin.ui.ShellJobsTest.item;
import static com.mileren.admin.ui.ShellJobsTest.labels;
import static com.mileren.admin.ui.ShellJobsTest.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.discovery.DiscoveryGroupManagement;

import org.junit.After;
import org.junit.Test;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;

import com.mileren.admin.discovery.GroupSelector;
import com.mileren.admin.discovery.ReggieStatPanel;
import com.mileren.admin.discovery.ZonesManagementDialog;
import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.AddressBarDialog;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

/** The discovery dialogs, zones management and Locate Space; the stand-in's containers are in zone "zoneA". */
public class DiscoveryDialogsTest {

    @After
    public void closeDialogs() throws Exception {
        // Disposes on the event thread; a dialog left showing by a failed test could otherwise
        // match window() lookups in the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    @Test
    public void groupManagementSetsTheGroupsDiscovered() throws Exception {
        MainUI console = start();
        GroupSelector groups = openGroups(console);
        JTable table = find(groups, JTable.class);
        JCheckBox all = find(groups, JCheckBox.class);
        // row returns null until the group is listed, so waitFor keeps polling and then yields its
        // row index.
        int standin = waitFor(() -> row(table, "mileren-standin"));
        assertTrue(all.isSelected());
        // All steps run in one event-thread task: clear the all-groups box, tick the listed group,
        // type and add the group other, then confirm with OK.
        SwingUtilities.invokeAndWait(() -> {
            all.doClick();
            table.setValueAt(Boolean.TRUE, standin, 0);
            find(groups, JTextField.class).setText("other");
            button(groups, "Add").doClick();
            button(groups, "OK").doClick();
        });
        // The groups are sorted so the comparison with the expected pair does not depend on the
        // order getGroups returns.
        String[] chosen = ((DiscoveryGroupManagement) console.getDiscoveryManager()).getGroups();
        Arrays.sort(chosen);
        assertArrayEquals(new String[] {"mileren-standin", "other"}, chosen);

        // Reopening shows the saved choice: the all-groups box cleared and the added group listed
        // as ticked.
        GroupSelector again = openGroups(console);
        JTable rows = find(again, JTable.class);
        assertFalse(find(again, JCheckBox.class).isSelected());
        assertEquals(Boolean.TRUE, rows.getValueAt(waitFor(() -> row(rows, "other")), 0));
        SwingUtilities.invokeAndWait(() -> {
            find(again, JCheckBox.class).doClick();
            button(again, "OK").doClick();
        });
        // After the all-groups box is ticked again and OK is pressed, getGroups returns null,
        // which in the Jini discovery API means all groups.
        assertNull(((DiscoveryGroupManagement) console.getDiscoveryManager()).getGroups());
    }

    @Test
    public void removingTheLocatorLosesTheGridAndAddingItBackFindsIt() throws Exception {
        MainUI console = start();
        hostsShowTheGrid();
        // The click is posted with invokeLater so the test thread goes on to wait for the dialog
        // instead of waiting for the click to finish.
        SwingUtilities.invokeLater(item(console, "Settings", "Discovery", "Locator Management...")::doClick);
        JDialog dialog = window(JDialog.class, "Locator Management");
        JList<?> list = find(dialog, JList.class);
        String standin = "jini://localhost:" + ConsoleFixture.PORT + "/";
        int size = list.getModel().getSize();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (standin.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                    list.setSelectedIndex(i);
                }
            }
            button(dialog, "Remove").doClick();
        });
        assertEquals(size - 1, list.getModel().getSize());
        // Once the locator is removed, the agent's label leaves the Hosts tree.
        waitFor(() -> !labels().contains("GSA"));

        JTextField field = find(dialog, JTextField.class);
        // A port that is not a number is refused; Add is posted with invokeLater because the
        // refusal shows an option pane, which message() reads and closes.
        SwingUtilities.invokeAndWait(() -> field.setText("localhost:x"));
        SwingUtilities.invokeLater(button(dialog, "Add")::doClick);
        assertEquals("Not a valid locator: localhost:x", message());
        // A valid host:port is added back, restoring the list's original size and bringing the
        // grid back into the Hosts tree.
        SwingUtilities.invokeAndWait(() -> {
            field.setText("localhost:" + ConsoleFixture.PORT);
            button(dialog, "Add").doClick();
        });
        assertEquals(size, list.getModel().getSize());
        hostsShowTheGrid();
    }

    @Test
    public void discoveryStatisticsListTheLookupServiceFoundByLocator() throws Exception {
        MainUI console = start();
        hostsShowTheGrid();
        SwingUtilities.invokeAndWait(item(console, "Settings", "Discovery", "Discovery Statistics...")::doClick);
        JDialog dialog = window(JDialog.class, "Discovery Statistics");
        ReggieStatPanel stats = find(dialog, ReggieStatPanel.class);
        JTable table = find(stats, JTable.class);
        // The label's count is waited for before the table is read, because the statistics fill in
        // after the dialog opens.
        waitFor(() -> find(stats, JLabel.class).getText().contains("available now: 1"));
        assertEquals(1, table.getRowCount());
        // Columns 1 to 3 hold how the lookup service was found, its service ID, matched against
        // the Repository's first lookup, and its group.
        assertEquals("Discovered by locator", table.getValueAt(0, 1));
        assertEquals(Repository.getInstance().getLookups()[0].getServiceID(), table.getValueAt(0, 2));
        assertEquals("mileren-standin", table.getValueAt(0, 3));
    }

    @Test
    public void uncheckingAZoneHidesItsServices() throws Exception {
        MainUI console = start();
        hostsShowTheGrid();
        // Unticking zoneA hides every GSC label while the GSA stays listed.
        include(console, "zoneA", false);
        waitFor(() -> labels().stream().noneMatch(l -> l.startsWith("GSC")));
        assertTrue(labels().contains("GSA"));
        // Ticking the zone again must bring all four grid services back.
        include(console, "zoneA", true);
        hostsShowTheGrid();

        // The lookup service has no zones: it follows <No Zone> like the agent and the manager.
        include(console, "<No Zone>", false);
        waitFor(() -> labels().stream().noneMatch(l -> l.matches("GSA|GSM-\\d+|LUS")));
        include(console, "<No Zone>", true);
        waitFor(() -> labels().contains("LUS"));
        hostsShowTheGrid();

        // Unticking every row and cancelling changes nothing, so the dialog reopens with every row ticked.
        JTable table = zonesTable(console);
        // Rows 0 and 1 are <No Zone> and zoneA, as zonesTable asserts before returning.
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(false, 0, 0);
            table.setValueAt(false, 1, 0);
            button(SwingUtilities.getWindowAncestor(table), "Cancel").doClick();
        });
        JTable again = zonesTable(console);
        assertEquals(List.of(true, true), List.of(again.getValueAt(0, 0), again.getValueAt(1, 0)));
    }

    @Test
    public void locateSpaceAddsASpaceHiddenByItsZoneToTheSpaceBrowser() throws Exception {
        MainUI console = start();
        hostsShowTheGrid();
        // The displayed zones are saved and emptied so that no zone's services show; the finally
        // block restores them even if an assertion fails.
        Set<String> shown = console.getDisplayedZones();
        console.setDisplayedZones(Set.of());
        try {
            // Deploys a datagrid named found through the first manager, using Deploy to build the
            // operational string from command-line style arguments.
            Repository.ProvisionMonitorHolder gsm = Repository.getInstance().getProvisionMonitorHolders()[0];
            Deploy deployer = new Deploy();
            deployer.initializeDiscovery(gsm.getProvisionMonitor());
            gsm.getDeployAdmin().deploy(deployer.buildOperationalString(new String[] {"-override-name", "found", "templates/datagrid"}));
            // Polls the Repository until the zoneA items include a space named found; a
            // ConcurrentModificationException while the list is being updated counts as not yet.
            waitFor(() -> {
                try {
                    return Repository.getInstance().getServicesItems("zoneA").stream()
                            .anyMatch(i -> i.service instanceof IJSpace && ((IJSpace) i.service).getName().equals("found"));
                } catch (java.util.ConcurrentModificationException e) {
                    return false;
                }
            });
            // With no zones displayed, the new space must not reach the Space Browser on its own.
            assertFalse(spaceBrowserShowsFound());

            SwingUtilities.invokeAndWait(item(console, "Settings", "Locate Space...")::doClick);
            AddressBarDialog locate = window(AddressBarDialog.class, "Locate Space");
            JComboBox<?> address = (JComboBox<?>) field(AddressBarDialog.class, locate, "addressText");
            JButton find = (JButton) field(AddressBarDialog.class, locate, "findServiceButton");
            // A URL naming no deployed space must raise the Exception dialog and add nothing to
            // the Space Browser.
            SwingUtilities.invokeAndWait(() -> {
                address.getEditor().setItem("jini://localhost:" + ConsoleFixture.PORT + "/lost_container/lost");
                find.doClick();
            });
            JDialog error = window(JDialog.class, "Exception");
            String text = find(error, JLabel.class).getText();
            assertTrue(text, text.contains("Failed to find jini://localhost:" + ConsoleFixture.PORT + "/lost_container/lost"));
            SwingUtilities.invokeAndWait(() -> error.setVisible(false));
            assertFalse(spaceBrowserShowsFound());

            // The URL of the deployed space adds its container to the Space Browser despite the
            // empty zone filter.
            SwingUtilities.invokeAndWait(() -> {
                address.getEditor().setItem("jini://localhost:" + ConsoleFixture.PORT + "/found_container/found");
                find.doClick();
            });
            // The located container shows its space, with the space's nodes.
            ConsoleFixture.path(SpaceBrowser.getInstance().getContainerTree(), "found_container", "found", "Data Types");
            // The Locate Space dialog closes after a successful find.
            waitFor(() -> !locate.isShowing());
        } finally {
            console.setDisplayedZones(shown);
        }
    }

    /**
     * True when any label in the Space Browser's container tree contains found.
     */
    private static boolean spaceBrowserShowsFound() throws Exception {
        return ConsoleFixture.labels(SpaceBrowser.getInstance().getContainerTree()).stream().anyMatch(l -> l.contains("found"));
    }

    /**
     * Every test here starts the console with zones=zoneA, the zone whose rows and services the
     * tests expect.
     */
    private static MainUI start() throws Exception {
        return ConsoleFixture.start("zones=zoneA");
    }

    /**
     * Clicks the private jiniGroupsFilter button through invokeLater, then waits for the Discovery
     * Group Selection dialog and returns the GroupSelector inside it.
     */
    private static GroupSelector openGroups(MainUI console) throws Exception {
        SwingUtilities.invokeLater(((JButton) field(MainUI.class, console, "jiniGroupsFilter"))::doClick);
        return find(window(JDialog.class, "Discovery Group Selection"), GroupSelector.class);
    }

    /** Sets the zone's Include box in Zones Management and presses OK. */
    private static void include(MainUI console, String zone, boolean include) throws Exception {
        JTable table = zonesTable(console);
        SwingUtilities.invokeAndWait(() -> {
            // If the zone is absent, row returns null, and unboxing it into setValueAt's int row
            // then throws NullPointerException.
            table.setValueAt(include, row(table, zone), 0);
            button(SwingUtilities.getWindowAncestor(table), "OK").doClick();
        });
    }

    /** Opens Zones Management and returns its table of zones. */
    private static JTable zonesTable(MainUI console) throws Exception {
        SwingUtilities.invokeLater(item(console, "Settings", "Zones Management...")::doClick);
        // The dialog is matched by type alone, since a null title matches any title in window().
        ZonesManagementDialog dialog = window(ZonesManagementDialog.class, null);
        JTable table = (JTable) field(ZonesManagementDialog.class, dialog, "_zonesTable");
        // Fails unless the first two rows are <No Zone> and then zoneA, which the callers' fixed
        // row indexes rely on.
        assertEquals(List.of("<No Zone>", "zoneA"), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1)));
        return table;
    }

    /**
     * Returns the index of the first row whose column 1 equals value, or null so that waitFor
     * keeps polling.
     */
    private static Integer row(JTable table, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (value.equals(table.getValueAt(r, 1))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Depth-first search of root's component tree for a button with exactly this text; returns the
     * first match in component order, or null.
     */
    static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            AbstractButton found = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
                    : c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the option pane showing now, which is then closed. */
    private static String message() throws Exception {
        // Polls every showing dialog for an option pane; the pane's window is disposed before its
        // message is read, and a null message reads as "null".
        JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : null;
                if (p != null) {
                    return p;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }
}

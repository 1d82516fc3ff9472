/*
 * Starts a console with an elastic manager, takes the Hosts tab and its tree, and waits until the
 * manager, elastic manager and lookup nodes appear. Each test selects a node through select, which
 * waits for the matching card to show. It then polls text fields or table model rows until they
 * hold the expected values. Expected values come from this JVM: its pid, operating system and Java
 * properties, processor count and MXBean. The services report these because they run in the test
 * process. The panel and tree are kept in static fields that the helpers share.
 */
package com.mileren.admin.ui.views.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;
import org.jini.rio.monitor.DeployAdmin;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.PropertiesDialog;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;

import net.jini.admin.Administrable;

/** The Hosts tab: utilization summary, host/agent/manager/elastic manager/container/lookup views and service details. */
public class HostsJobsTest {
    /**
     * The pid of the test JVM, which every service but the lookup service reports.
     */
    private static final String PID = String.valueOf(ProcessHandle.current().pid());
    private static MainUI console;
    private static HostsViewPanel hosts;
    private static JTree tree;

    @BeforeClass
    public static void start() throws Exception {
        console = ConsoleFixture.start("esm=true");
        hosts = (HostsViewPanel) ConsoleFixture.field(MainUI.class, console, "_hostsView");
        // The tree sits behind private fields of two classes, read by reflection.
        tree = ((HostsTree) ConsoleFixture.field(HostsViewPanel.class, hosts, "_hostsTreePanel")).getTree();
        ConsoleFixture.waitFor(() -> ConsoleFixture.labels(tree).containsAll(List.of("GSM-3", "ESM-4", "LUS")));
    }

    /** Selects the node shown as {@code label} as a click does, and returns the card it shows once showing. */
    static <T extends Component> T select(String label, Class<T> card) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clearing first makes selecting a node that is already selected fire a selection
            // change again.
            tree.clearSelection();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            // Breadth-first, and the first node whose label matches is selected; an unknown label
            // fails the test through invokeAndWait.
            for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.toString().equals(label)) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                    return;
                }
            }
            throw new AssertionError(label + " not in the tree");
        });
        // The card is found at once but returned only after it is showing.
        T view = ConsoleFixture.find(hosts, card);
        return ConsoleFixture.waitFor(() -> view.isShowing() ? view : null);
    }

    /** The rows of the table as its model gives them, once {@code done} holds for them. */
    static List<List<String>> rows(JTable table, java.util.function.Predicate<List<List<String>>> done) throws Exception {
        return ConsoleFixture.waitFor(() -> {
            List<List<String>> rows = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    List<String> row = new ArrayList<>();
                    for (int c = 0; c < table.getColumnCount(); c++)
                        row.add(String.valueOf(table.getModel().getValueAt(r, c)));
                    rows.add(row);
                }
            });
            // Returning null makes waitFor read the table again until done accepts the rows.
            return done.test(rows) ? rows : null;
        });
    }

    static String host() {
        // The child at index 1 of the root is taken as the host node.
        return tree.getModel().getChild(tree.getModel().getRoot(), 1).toString();
    }

    static String text(Object owner, String field) throws Exception {
        // The field is looked up on the runtime class of owner.
        return ((JTextField) ConsoleFixture.field(owner.getClass(), owner, field)).getText();
    }

    static <T> T waitText(Callable<T> value, String expected) throws Exception {
        // Calls value once to compare and again to return.
        return ConsoleFixture.waitFor(() -> expected.equals(value.call()) ? value.call() : null);
    }

    @Test
    public void utilizationSummaryShowsEachHostsCpuAndMemory() throws Exception {
        HostsUtilizationView view = select("Hosts Utilization", HostsUtilizationView.class);
        // A single row is expected because only one host runs.
        List<String> row = rows(ConsoleFixture.find(view, JTable.class), r -> r.size() == 1).get(0);
        assertEquals(host(), row.get(0));
        assertEquals(System.getProperty("os.arch"), row.get(1));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), row.get(3));
        // The pattern for column 4 allows forms like "12.5%", and the pattern for column 5 allows
        // forms like "40 %" with a space.
        assertTrue(row.toString(), row.get(4).matches("[\\d.]+%") && row.get(5).matches("\\d+ %"));
    }

    @Test
    public void hostViewShowsTheOSAndEveryServiceWithItsProcess() throws Exception {
        HostView view = select(host(), HostView.class);
        waitText(() -> text(view, "_numberOfProcessorsTextField"), String.valueOf(Runtime.getRuntime().availableProcessors()));
        assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"), text(view, "_operSystemTextField"));
        assertTrue(text(view, "_cpuUtilizationTextField").endsWith("%"));
        // Waits for six rows whose first row's column 6 holds " of ", which shows the figures have
        // loaded.
        List<List<String>> rows = rows(ConsoleFixture.find(view, JTable.class), r -> r.size() == 6 && r.get(0).get(6).contains(" of "));
        List<String> names = new ArrayList<>();
        for (List<String> row : rows) {
            names.add(row.get(1));
            // every service but the lookup service (River's own reggie) tells its process and heap
            if (!row.get(1).equals("LUS"))
                assertEquals(row.toString(), PID, row.get(2));
        }
        // Sorted so the check does not depend on row order.
        names.sort(null);
        assertEquals(List.of("ESM", "GSA", "GSC", "GSC", "GSM", "LUS"), names);
    }

    @Test
    public void agentViewListsEveryProcessItManages() throws Exception {
        GSAView view = select("GSA", GSAView.class);
        JTable table = (JTable) ConsoleFixture.field(GSAView.class, view, "_gsaAgentsTable");
        List<List<String>> rows = rows(table, r -> r.size() == 4);
        List<String> names = new ArrayList<>();
        for (List<String> row : rows) {
            names.add(row.get(0) + " " + row.get(1) + " " + row.get(2));
        }
        // Unlike the host view, this list is compared in table order.
        assertEquals(List.of("gsc-1 GSC " + PID, "gsc-2 GSC " + PID, "gsm-3 GSM " + PID, "esm-4 ESM " + PID), names);
    }

    @Test
    public void managerAndElasticManagerViewsShowTheirDeployedUnits() throws Exception {
        Deploy deploy = new Deploy();
        // Deploys through the provision monitor's admin, so no deploy goes through the UI here.
        DeployAdmin admin = (DeployAdmin) ((Administrable) Repository.getInstance().getProvisionMonitor()).getAdmin();
        admin.deploy(deploy.buildOperationalString(new String[] {"-cluster", "total_members=2,1", "-properties",
                "embed://deploymentIsolation=dedicated;maximumJavaHeapSize=256m", "elastic-pu"}));
        admin.deploy(deploy.buildOperationalString(new String[] {"plain-pu"}));

        GSMView gsm = select("GSM-3", GSMView.class);
        List<List<String>> rows = rows((JTable) ConsoleFixture.field(GSMView.class, gsm, "_puServicesTable"), r -> r.size() == 2);
        // Each manager row is the unit name followed by two counts.
        assertTrue(rows.toString(), rows.contains(List.of("elastic-pu", "2", "1")) && rows.contains(List.of("plain-pu", "1", "0")));

        ESMView esm = select("ESM-4", ESMView.class);
        List<String> row = rows((JTable) ConsoleFixture.field(ESMView.class, esm, "_puDetailsTable"), r -> r.size() == 1).get(0);
        // Columns 0, 1, 6 and 8 of the single elastic row are compared.
        assertEquals(List.of("elastic-pu", "4", "dedicated", "256m"), List.of(row.get(0), row.get(1), row.get(6), row.get(8)));
    }

    @Test
    public void containerAndLookupServiceViewsShowTheirDetails() throws Exception {
        GSCView gsc = select("GSC-1", GSCView.class);
        ServiceDetailsBox box = ConsoleFixture.find(gsc, ServiceDetailsBox.class);
        waitText(() -> text(box, "_pidTextField"), PID);
        // The locator is localhost on the console's port.
        assertEquals("localhost:" + ConsoleFixture.PORT, text(box, "_lookupLocatorsTextField"));

        LUSView lus = select("LUS", LUSView.class);
        ServiceDetailsBox lusBox = ConsoleFixture.find(lus, ServiceDetailsBox.class);
        // The group name is the one ConsoleFixture configures.
        waitText(() -> text(lusBox, "_lookupGroupsTextField"), "mileren-standin");
        assertEquals("localhost:" + ConsoleFixture.PORT, text(lusBox, "_lookupLocatorsTextField"));
    }

    @Test
    public void serviceDetailsShowTheJVMItsPropertiesAndLaunchJConsoleOnItsJMXConnection() throws Exception {
        ServiceDetailsBox box = ConsoleFixture.find(select("GSC-2", GSCView.class), ServiceDetailsBox.class);
        RuntimeMXBean jvm = ManagementFactory.getRuntimeMXBean();
        waitText(() -> text(box, "_jvmVersionTextField"), jvm.getVmVendor() + " " + jvm.getVmVersion());
        // The thread count must be a positive integer with no leading zero.
        ConsoleFixture.waitFor(() -> text(box, "_numberOfThreadsTextField").matches("[1-9]\\d*")
                && text(box, "_usedCPUTextField").endsWith("%"));

        JButton properties = (JButton) ConsoleFixture.field(ServiceDetailsBox.class, box, "_sysPropertiesButton");
        SwingUtilities.invokeAndWait(properties::doClick);
        // Polls every window for a showing PropertiesDialog, because the button gives no handle to
        // it.
        PropertiesDialog dialog = ConsoleFixture.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof PropertiesDialog && w.isShowing())
                    return (PropertiesDialog) w;
            return null;
        });
        assertEquals("System Properties of " + host() + ":GSC-2",
                dialog.getTitle());
        // More than ten two-column rows, one of which pairs java.version with this JVM's value.
        assertTrue(rows(ConsoleFixture.find(dialog, JTable.class), r -> r.size() > 10)
                .contains(List.of("java.version", System.getProperty("java.version"))));
        // Hidden so later tests do not find it among the windows.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));

        // JConsole: the button hands this command to Runtime.exec; check it instead of launching it
        JButton jconsole = (JButton) ConsoleFixture.field(ServiceDetailsBox.class, box, "_jconsoleButton");
        assertTrue(jconsole.isEnabled());
        String[] command = JConsoleUIUtils.createJConsoleCommand(console,
                (String) ConsoleFixture.field(ServiceDetailsBox.class, box, "_jmxServiceURL"),
                (String) ConsoleFixture.field(ServiceDetailsBox.class, null, "_calculatedJavaHome"));
        assertEquals(2, command.length);
        assertTrue(command[0], command[0].endsWith(File.separator + "jconsole") && new File(command[0]).canExecute());
        // The JMX port is one above the console's port.
        assertEquals("service:jmx:rmi:///jndi/rmi://localhost:" + (ConsoleFixture.PORT + 1) + "/jmxrmi", command[1]);
        // Connecting and reading the runtime name proves the URL reaches this very JVM;
        // try-with-resources closes the connector.
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(command[1]))) {
            assertEquals(jvm.getName(), connector.getMBeanServerConnection()
                    .getAttribute(ManagementFactory.getRuntimeMXBean().getObjectName(), "Name"));
        }
    }
}

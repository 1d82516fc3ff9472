package com.mileren.admin.ui;

import static com.mileren.admin.ui.ConsoleFixture.field;
import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryLocatorManagement;

import org.junit.Assume;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.gsc.GSCPanel;
import com.mileren.admin.ui.util.AboutBox;
import com.mileren.admin.ui.views.hosts.HostsTree;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;
import com.mileren.internal.license.LicenseValidation;
import com.mileren.start.Locator;
import com.torvelio.kernel.PlatformVersion;

/** The console shell: start, refresh, layout and help, then exit, which closes the console and so runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellJobsTest {

    @Test
    public void job1_startShowsSplashTabsLicenceRefusalAndStatusCounts() throws Exception {
        MainUI console = ConsoleFixture.start();
        // The splash is held in a static field, so field is given null for the instance.
        LogoWindow splash = (LogoWindow) field(MainUI.class, null, "logoWindow");
        assertFalse(splash.isVisible());
        // A hidden splash with a full progress bar shows that startup ran to the end.
        assertEquals(splash.getProgressBar().getMaximum(), splash.getProgressBar().getValue());
        assertEquals(List.of("Hosts", "Deployed Processing Units", "Space Browser"), tabs(console));

        // The licence box must sit in the toolbar, show the text LicenseValidation returns for the
        // UI tool, and have its preferred size, not a squeezed one.
        Component box = (Component) field(MainUI.class, console, "_licenseIndicationBox");
        JLabel licence = find((MainUI.LicenseIndicationBox) box, JLabel.class);
        assertEquals(LicenseValidation.handleLicense(LicenseValidation.MANAGEMENT_TOOL_TYPE.UI), licence.getText());
        assertSame(field(MainUI.class, console, "toolBar"), box.getParent());
        assertTrue(licence.isShowing());
        assertEquals(licence.getPreferredSize(), licence.getSize());

        hostsShowTheGrid();
        // The containers' panel is reached through two private fields: servicesInstancesInfoBox on
        // MainUI, then _gscPanel on that panel.
        GSCPanel gscs = (GSCPanel) field(com.mileren.admin.ui.grid.gsc.ServicesInstancesInfoPanel.class,
                field(MainUI.class, console, "servicesInstancesInfoBox"), "_gscPanel");
        HostsViewPanel hosts = (HostsViewPanel) field(MainUI.class, console, "_hostsView");
        // All counts are polled together, since they fill in at different times: one agent, one
        // manager, one lookup, two containers with none in use, and one host.
        waitFor(() -> Repository.getInstance().getGSACount() == 1 && Repository.getInstance().getMonitorCount() == 1
                && Repository.getInstance().getLookups().length == 1 && gscs.getGSCCount() == 2
                && gscs.getGSCsInUseCount() == 0 && hosts.getHostsCount() == 1);
    }

    @Test
    public void job2_refreshFromToolbarAndF5RestartsDiscoveryAndReloadsTheViews() throws Exception {
        MainUI console = ConsoleFixture.start();
        hostsShowTheGrid();
        JButton refresh = (JButton) field(MainUI.class, console, "refreshViewButton");
        // The menu text includes its padded F5 hint and must match exactly.
        JMenuItem menuItem = item(console, "View", "Refresh       F5");
        Object before = console.getDiscoveryManager();
        SwingUtilities.invokeAndWait(refresh::doClick);
        // Both controls are disabled while the refresh runs and are enabled again once it ends.
        waitFor(() -> !refresh.isEnabled() && !menuItem.isEnabled());
        waitFor(() -> !labels().contains("GSA"));
        hostsShowTheGrid();
        // Refresh replaces the discovery manager instead of reusing it.
        assertNotSame(before, console.getDiscoveryManager());
        waitFor(() -> refresh.isEnabled() && menuItem.isEnabled());

        Object second = console.getDiscoveryManager();
        // F5 is sent as real key events through Robot, so the frame must hold focus for the key to
        // reach it.
        SwingUtilities.invokeAndWait(() -> {
            console.toFront();
            console.requestFocus();
        });
        waitFor(console::isFocused);
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_F5);
        robot.keyRelease(KeyEvent.VK_F5);
        waitFor(() -> !refresh.isEnabled());
        // Compared by identity: a new manager object means discovery restarted.
        waitFor(() -> second != console.getDiscoveryManager());
        hostsShowTheGrid();
        waitFor(refresh::isEnabled);
    }

    @Test
    public void job6_resetLayoutAboutAndDocumentation() throws Exception {
        MainUI console = ConsoleFixture.start();
        // The Space Browser view is taken from the private tab array at its index constant and
        // closed, leaving two tabs.
        View spaceBrowser = (View) ((Object[]) field(MainUI.class, console, "topTabWindowsArray"))[MainUI.TAB_INDEX_SPACE_BROWSER];
        SwingUtilities.invokeAndWait(spaceBrowser::close);
        assertEquals(List.of("Hosts", "Deployed Processing Units"), tabs(console));
        SwingUtilities.invokeAndWait(item(console, "Settings", "Reset Layout")::doClick);
        assertEquals(List.of("Hosts", "Deployed Processing Units", "Space Browser"), tabs(console));

        // About is posted with invokeLater so the test thread can find the dialog while it shows.
        SwingUtilities.invokeLater(item(console, "Help", "About...")::doClick);
        AboutBox about = window(AboutBox.class, null);
        // Entry 0 of the resource array is compared with the dialog title, and entry 1 with the
        // product name label.
        String[] labels = ResourceBundleHandler.getInstance().getResources("dialog.help.labels");
        assertEquals(labels[0], about.getTitle());
        assertEquals(labels[1], ((JLabel) field(AboutBox.class, about, "productNameLabel")).getText());
        assertEquals(PlatformVersion.getShortOfficialVersion(), ((JTextField) field(AboutBox.class, about, "versionTextField")).getText());
        assertEquals("Build: " + PlatformVersion.getBuildNumber(), ((JTextField) field(AboutBox.class, about, "buildTextField")).getText());
        SwingUtilities.invokeAndWait(((JButton) field(AboutBox.class, about, "okButton"))::doClick);
        waitFor(() -> !about.isShowing());

        // Documentation hands the help URL to the desktop browser; where there is none (as under Xvfb)
        // the console says so, naming the URL. Where a browser could open, the check is skipped.
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        SwingUtilities.invokeLater(item(console, "Help", "Documentation")::doClick);
        JDialog error = window(JDialog.class, "Browser Error");
        JOptionPane pane = find(error, JOptionPane.class);
        // The error message must name the help URL.
        assertTrue(String.valueOf(pane.getMessage()), String.valueOf(pane.getMessage()).contains(PlatformVersion.getProductHelpUrl()));
        SwingUtilities.invokeAndWait(error::dispose);
    }

    /**
     * File > Exit saves the window's geometry and the locators to adminui.properties (the JVM exit itself is
     * blocked); a second console started from them shows the same bounds and locators and, closed by its
     * window, saves its own.
     */
    @Test
    public void job7_exitAndWindowCloseSaveGeometryAndLocatorsReadBackAtNextStart() throws Exception {
        MainUI console = ConsoleFixture.start();
        // The properties file is backed up, or noted as missing, so that the finally block can
        // undo the test's writes.
        Path file = Locator.getProductUIHomeDirectory().toPath().resolve("adminui.properties");
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        try {
            exitAndNextStart(console);
        } finally {
            if (before == null) {
                Files.deleteIfExists(file);
            } else {
                Files.write(file, before);
            }
        }
    }

    private static void exitAndNextStart(MainUI console) throws Exception {
        // A second locator on PORT + 7 gives the saved list two entries; for example, with PORT
        // 4174 it adds localhost:4181.
        LookupLocator other = new LookupLocator("localhost", ConsoleFixture.PORT + 7);
        ((DiscoveryLocatorManagement) console.getDiscoveryManager()).addLocators(new LookupLocator[] {other});
        SwingUtilities.invokeAndWait(() -> console.setBounds(30, 40, 1200, 800));
        // Throws only for exitVM permissions and allows every other check, so the System.exit
        // behind Exit fails with this exception instead of ending the JVM.
        SecurityManager blocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit blocked");
                }
            }
        };
        System.setSecurityManager(blocker);
        // If the exit happens inside the event-thread task, the SecurityException arrives as the
        // cause of InvocationTargetException; the finally block removes the manager either way.
        try {
            SwingUtilities.invokeAndWait(item(console, "File", "Exit")::doClick);
        } catch (InvocationTargetException e) {
            assertEquals("exit blocked", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        Properties saved = saved();
        assertEquals(List.of("30", "40", "1200", "800"), geometry(saved));
        String locators = "localhost:" + ConsoleFixture.PORT + ";localhost:" + (ConsoleFixture.PORT + 7);
        // Locators are compared as sets, so the saved order does not matter.
        assertEquals(new java.util.TreeSet<>(Arrays.asList(locators.split(";"))),
                new java.util.TreeSet<>(Arrays.asList(saved.getProperty("LOCATORS").split(";"))));

        // A copy of the bundled adminui.config with 4174 replaced by the fixture's port, passed to
        // the next start as its argument.
        Path config = Files.createTempFile("adminui", ".config");
        config.toFile().deleteOnExit();
        try (InputStream in = MainUI.class.getResourceAsStream("/adminui.config")) {
            Files.writeString(config, new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("4174", String.valueOf(ConsoleFixture.PORT)));
        }
        // Uses the same java binary, JVM arguments, user.home and class path as this JVM, so the
        // child sees the same user home and classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Duser.home=" + System.getProperty("user.home"));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), NextStart.class.getName(), config.toString()));
        Process next = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> output = new ArrayList<>();
        // Output, with stderr merged in, is read to the end before waiting, so a full pipe cannot
        // stall the child.
        try (BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                output.add(line);
            }
        }
        // Exit value 0 is required; NextStart ends with 3 only if the window close has not ended
        // the process within 30 seconds.
        assertTrue(next.waitFor(60, TimeUnit.SECONDS));
        assertEquals(String.join("\n", output), 0, next.exitValue());
        assertTrue(String.join("\n", output), output.contains("BOUNDS 30 40 1200 800"));
        // Either order of the two locators is accepted.
        assertTrue(String.join("\n", output), output.contains("LOCATORS " + locators)
                || output.contains("LOCATORS localhost:" + (ConsoleFixture.PORT + 7) + ";localhost:" + ConsoleFixture.PORT));
        // The child's own close must have saved its 70, 80, 1000, 700 bounds over the ones saved
        // here.
        assertEquals(List.of("70", "80", "1000", "700"), geometry(saved()));
    }

    /** The next start, in a JVM of its own: prints the frame's bounds and locators, then closes the window. */
    public static class NextStart {
        public static void main(String[] args) throws Exception {
            // MainUI.main starts the console; the waitFor then polls the static mainUI field until
            // the frame is showing.
            MainUI.main(args);
            MainUI console = waitFor(() -> {
                MainUI ui = (MainUI) field(MainUI.class, null, "mainUI");
                return ui != null && ui.isShowing() ? ui : null;
            });
            SwingUtilities.invokeAndWait(() -> {
                Rectangle b = console.getBounds();
                System.out.println("BOUNDS " + b.x + " " + b.y + " " + b.width + " " + b.height);
                StringBuilder locators = new StringBuilder();
                for (LookupLocator l : ((DiscoveryLocatorManagement) console.getDiscoveryManager()).getLocators()) {
                    // Joins the locators as host:port pairs separated by semicolons, the same form
                    // as the saved LOCATORS property.
                    locators.append(locators.length() == 0 ? "" : ";").append(l.getHost()).append(':').append(l.getPort());
                }
                System.out.println("LOCATORS " + locators);
                console.setBounds(70, 80, 1000, 700);
                // Closing through WINDOW_CLOSING instead of File > Exit exercises the save path
                // taken when the window is closed.
                console.dispatchEvent(new WindowEvent(console, WindowEvent.WINDOW_CLOSING));
            });
            Thread.sleep(30000);
            System.exit(3);
        }
    }

    private static Properties saved() throws Exception {
        Properties props = new Properties();
        // Reads the file afresh on each call, so after the child exits it sees the child's writes.
        try (InputStream in = new FileInputStream(Locator.getProductUIHomeDirectory().toPath().resolve("adminui.properties").toFile())) {
            props.load(in);
        }
        return props;
    }

    private static List<String> geometry(Properties p) {
        // Missing keys come back as null entries in the list.
        return Arrays.asList(p.getProperty("ui.xPos"), p.getProperty("ui.yPos"), p.getProperty("ui.width"), p.getProperty("ui.height"));
    }

    static List<String> tabs(MainUI console) throws Exception {
        List<String> titles = new ArrayList<>();
        // The tab window is read on the event thread; checked exceptions from field are wrapped
        // because the Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                TabWindow tabs = (TabWindow) field(MainUI.class, console, "topTabWindow");
                for (int i = 0; i < tabs.getChildWindowCount(); i++) {
                    titles.add(tabs.getChildWindow(i).getTitle());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return titles;
    }

    /** The menu item reached through the menu bar by the given texts (menu, submenus, item). */
    static JMenuItem item(MainUI console, String... path) {
        // The top-level menu is the first one whose text equals path[0]; null entries in the bar
        // are skipped.
        JMenu menu = null;
        for (int i = 0; i < console.getJMenuBar().getMenuCount() && menu == null; i++) {
            JMenu m = console.getJMenuBar().getMenu(i);
            menu = m != null && m.getText().equals(path[0]) ? m : null;
        }
        JMenuItem found = menu;
        // Each further text picks the last item with that text among the current menu's
        // components; every step but the last is cast to JMenu as a submenu.
        for (int p = 1; p < path.length; p++) {
            JMenu current = (JMenu) found;
            found = null;
            for (Component c : current.getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(path[p])) {
                    found = (JMenuItem) c;
                }
            }
        }
        // Fails with the whole path when no item matched.
        assertTrue(Arrays.toString(path), found != null);
        return found;
    }

    /** The showing window of the given type (and title, when not null). */
    static <T extends Window> T window(Class<T> type, String title) throws Exception {
        // Returns the first showing match; the title is compared only with JDialog titles, so any
        // other window matches only when title is null.
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()
                        && (title == null || title.equals(w instanceof JDialog ? ((JDialog) w).getTitle() : null))) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    /**
     * Takes the console from ConsoleFixture.start() instead of a parameter, so lambdas and static
     * helpers can call it with no arguments.
     */
    static List<String> labels() throws Exception {
        HostsViewPanel hosts = (HostsViewPanel) field(MainUI.class, ConsoleFixture.start(), "_hostsView");
        JTree tree = ((HostsTree) field(HostsViewPanel.class, hosts, "_hostsTreePanel")).getTree();
        return ConsoleFixture.labels(tree);
    }

    /** Waits for the agent, the manager and the two containers in the Hosts tree. */
    static void hostsShowTheGrid() throws Exception {
        // Exactly four labels must match GSA, GSM-n or GSC-n; a fifth match keeps it waiting.
        waitFor(() -> labels().stream().filter(l -> l.matches("GSA|GSM-\\d+|GSC-\\d+")).count() == 4);
    }
}

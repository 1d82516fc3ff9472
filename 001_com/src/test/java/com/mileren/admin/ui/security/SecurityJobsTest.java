/*
 * Starts one console with security switched on and a directory file in a fresh temporary folder,
 * then waits until four secured services are known. Before each test the Authentication Monitor is
 * hidden and any login is undone, and the test waits for the services to come back. Tests click
 * menus and buttons on the Swing event thread, using invokeLater wherever a modal dialog would
 * block. They then read the monitor table, the logged-in label, the enabled state of the menu
 * items and the repository's per-service authentications. The helpers login and monitorRows are
 * shared by several tests, and they rely on the console and repository held in static fields.
 */
package com.mileren.admin.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.security.Authentication;
import com.mileren.security.SecurityFactory;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.mileren.security.service.SecuredService;

import net.jini.core.lookup.ServiceItem;

/** Security > Login, Custom Login, command-line login and Logout against a secured grid. */
public class SecurityJobsTest {
    /**
     * Created once in start and shared by every test, so each test must leave the console logged
     * out or let loggedOut reset it.
     */
    private static MainUI console;
    /**
     * Singleton holding the login state; tests read it directly instead of going through the UI.
     */
    private static final SecurityServicesRepository REPOSITORY = SecurityServicesRepository.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        // A new temporary folder each run means the directory file starts empty.
        File dir = Files.createTempDirectory("security").toFile();
        // Set before the console starts, so any read of the property during startup sees the
        // temporary path.
        System.setProperty(SecurityFactory.DIRECTORY_FILE_PROPERTY, new File(dir, "directory").getPath());
        console = ConsoleFixture.start("security=true");
        // Every test expects one monitor row per secured service, and four in all.
        ConsoleFixture.waitFor(() -> securedServices() >= 4);
    }

    @Before
    public void loggedOut() throws Exception {
        // Hiding the monitor makes monitorRows wait for it to be shown again by this test's login,
        // not pass on a window left open by an earlier test.
        SwingUtilities.invokeAndWait(() -> LoginMonitorDialog.getInstance(console).setVisible(false));
        // Logout stops and restarts discovery, so the test waits for the services to return before
        // it runs.
        if (REPOSITORY.isUserLoggedIn()) {
            SwingUtilities.invokeAndWait(console::logout);
            awaitRediscovery();
        }
    }

    @Test
    public void loginLogsIntoEverySecuredService() throws Exception {
        // In a monitor row, column 2 holds the service type, column 5 holds "Yes" or "No" and
        // column 6 holds the message.
        List<List<Object>> rows = login("admin", "admin");
        assertEquals(rows.toString(), 4, rows.size());
        for (List<Object> row : rows) {
            assertEquals(row.toString(), "Yes", row.get(5));
            assertTrue(row.toString(), row.get(6).toString().contains("Provision PU"));
        }
        // containsAll lets a type appear in more than one of the four rows.
        assertTrue(rows.toString(), types(rows).containsAll(List.of("GSA", "GSM", "GSC")));
        assertEquals("Logged in as: admin", loggedInLabel());
        assertFalse(menuItem("loginMenuItem").isEnabled());
        assertTrue(menuItem("logoutMenuItem").isEnabled());
    }

    @Test
    public void wrongPasswordShowsFailedRows() throws Exception {
        List<List<Object>> rows = login("admin", "wrong");
        assertEquals(rows.toString(), 4, rows.size());
        for (List<Object> row : rows) {
            assertEquals(row.toString(), "No", row.get(5));
            assertTrue(row.toString(), row.get(6).toString().contains("Wrong user name or password"));
        }
        // A failed login must leave no authentication stored for any service.
        for (ServiceItem item : Repository.getInstance().getServiceItems())
            assertEquals(null, REPOSITORY.getSecurityAuthentication(item.serviceID));
    }

    @Test
    public void customLoginWithProviderClassAndProperties() throws Exception {
        // invokeLater because the click opens a dialog; invokeAndWait could block on it until it
        // closed.
        SwingUtilities.invokeLater(menuItem("customLoginMenuItem")::doClick);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog("Custom Login"));
        SwingUtilities.invokeAndWait(() -> {
            // The first text field of the dialog takes the provider class name.
            ConsoleFixture.find(dialog.getContentPane(), JTextField.class).setText(DefaultCredentialsProvider.class.getName());
            // Each click on "+" adds one property row, so two clicks give rows 0 and 1 for the
            // user name and the password.
            JButton add = button(dialog, "+");
            add.doClick();
            add.doClick();
            JTable table = ConsoleFixture.find(dialog.getContentPane(), JTable.class);
            table.setValueAt("username", 0, 0);
            table.setValueAt("admin", 0, 1);
            table.setValueAt("password", 1, 0);
            table.setValueAt("admin", 1, 1);
            button(dialog, "OK").doClick();
        });
        List<List<Object>> rows = monitorRows();
        assertEquals(rows.toString(), 4, rows.size());
        assertTrue(rows.toString(), rows.stream().allMatch(r -> "Yes".equals(r.get(5))));
        assertEquals("Logged in as: admin", loggedInLabel());
    }

    /** A provider class that cannot be made is reported and the dialog stays open, nobody logged in. */
    @Test
    public void customLoginWithUnknownProviderClassIsRefused() throws Exception {
        // Same route as the previous test, but with a class name that cannot be loaded and a
        // single empty property row.
        SwingUtilities.invokeLater(menuItem("customLoginMenuItem")::doClick);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog("Custom Login"));
        SwingUtilities.invokeAndWait(() -> {
            ConsoleFixture.find(dialog.getContentPane(), JTextField.class).setText("no.such.Provider");
            button(dialog, "+").doClick();
        });
        // invokeLater because OK raises a modal warning that must be answered from this thread.
        SwingUtilities.invokeLater(button(dialog, "OK")::doClick);
        JDialog warning = ConsoleFixture.waitFor(() -> dialog("Login"));
        assertTrue(String.valueOf(ConsoleFixture.find(warning.getContentPane(), JOptionPane.class).getMessage()).contains("no.such.Provider"));
        SwingUtilities.invokeAndWait(button(warning, "OK")::doClick);
        // Waits for the warning to close, so the next assertion checks the Custom Login dialog and
        // not the warning.
        ConsoleFixture.waitFor(() -> dialog("Login") == null);
        assertTrue(dialog.isShowing());
        assertFalse(REPOSITORY.isUserLoggedIn());
        // Cancel closes the dialog so later tests do not find a stale "Custom Login" window.
        SwingUtilities.invokeAndWait(button(dialog, "Cancel")::doClick);
    }

    /** The arguments main hands to the login before the console opens: -user/-password log in and are taken out. */
    @Test
    public void commandLineUserAndPasswordLogIn() throws Exception {
        // The method is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method handle = MainUI.class.getDeclaredMethod("handleSecurityParamaters", String[].class);
        handle.setAccessible(true);
        // The cast to Object passes the array as the single argument instead of spreading it as
        // varargs.
        String[] rest = (String[]) handle.invoke(null, (Object) new String[] {"-user", "admin", "-password", "admin", "adminui.config"});
        // Only the arguments that are not about security remain, in their order.
        assertEquals(List.of("adminui.config"), Arrays.asList(rest));
        assertEquals("admin", REPOSITORY.getLoggedUserName());
        ServiceItem gsm = Repository.getInstance().getProvisionMonitorHolders()[0].getServiceItem();
        // waitFor returns once the manager has a non-null authentication, so this call is the wait
        // itself.
        ConsoleFixture.waitFor(() -> REPOSITORY.getSecurityAuthentication(gsm.serviceID));
        assertEquals("Logged in as: admin", loggedInLabel());
    }

    @Test
    public void logoutForgetsTheLogin() throws Exception {
        login("admin", "admin");
        // invokeLater because the click shows a modal Yes/No confirmation.
        SwingUtilities.invokeLater(menuItem("logoutMenuItem")::doClick);
        JDialog confirm = ConsoleFixture.waitFor(() -> dialog("Logout"));
        SwingUtilities.invokeAndWait(button(confirm, "Yes")::doClick);
        ConsoleFixture.waitFor(() -> !REPOSITORY.isUserLoggedIn());
        SwingUtilities.invokeAndWait(() -> { }); // the logout tells its listeners on the event thread
        assertEquals("", loggedInLabel());
        assertTrue(menuItem("loginMenuItem").isEnabled());
        assertFalse(menuItem("logoutMenuItem").isEnabled());
        assertEquals(0, monitorTable().getRowCount());
        // After this logout loggedOut sees nobody logged in and would not wait, so the rediscovery
        // is awaited here.
        awaitRediscovery();
        for (ServiceItem item : Repository.getInstance().getServiceItems())
            assertEquals(null, REPOSITORY.getSecurityAuthentication(item.serviceID));
    }

    /** Deploying to the secured manager without a login offers a login for that manager; then the wizard opens. */
    @Test
    public void deployingToSecuredManagerLogsIntoIt() throws Exception {
        // The deploy button is a private field of MainUI, read by reflection.
        JButton deploy = (JButton) ConsoleFixture.field(MainUI.class, console, "_launchEDGDeploymentButton");
        SwingUtilities.invokeLater(deploy::doClick);
        JDialog offer = ConsoleFixture.waitFor(() -> dialog("Deployment"));
        // Answering Yes opens a login dialog for that manager alone.
        SwingUtilities.invokeLater(button(offer, "Yes")::doClick);
        JDialog login = ConsoleFixture.waitFor(() -> dialog("Login"));
        SwingUtilities.invokeAndWait(() -> {
            ConsoleFixture.find(login.getContentPane(), JTextField.class).setText("admin");
            ConsoleFixture.find(login.getContentPane(), JPasswordField.class).setText("admin");
            button(login, "OK").doClick();
        });
        ServiceItem gsm = Repository.getInstance().getProvisionMonitorHolders()[0].getServiceItem();
        // Polls until the manager holds an authentication, then checks that it grants
        // provisioning.
        Authentication authentication = ConsoleFixture.waitFor(() -> REPOSITORY.getSecurityAuthentication(gsm.serviceID));
        assertTrue(authentication.getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));

        // With the login in place a second click goes straight to the wizard.
        SwingUtilities.invokeLater(deploy::doClick);
        JDialog wizard = ConsoleFixture.waitFor(() -> dialog("Deployment Wizard"));
        // Disposed so no wizard window is left showing for later tests.
        SwingUtilities.invokeAndWait(wizard::dispose);
    }

    /** Logs in through Security > Login and returns the Authentication Monitor's rows. */
    static List<List<Object>> login(String user, String password) throws Exception {
        // invokeLater because the Login dialog is modal.
        SwingUtilities.invokeLater(menuItem("loginMenuItem")::doClick);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog("Login"));
        SwingUtilities.invokeAndWait(() -> {
            ConsoleFixture.find(dialog.getContentPane(), JTextField.class).setText(user);
            ConsoleFixture.find(dialog.getContentPane(), JPasswordField.class).setText(password);
            button(dialog, "OK").doClick();
        });
        // Returns without checking the result; callers judge success from the rows.
        List<List<Object>> rows = monitorRows();
        return rows;
    }

    /** The rows of the Authentication Monitor, once it shows one per service. */
    static List<List<Object>> monitorRows() throws Exception {
        JTable table = monitorTable();
        // Counted before waiting, so the table must reach the number of secured services known at
        // this moment.
        long services = securedServices();
        ConsoleFixture.waitFor(() -> LoginMonitorDialog.getInstance(console).isShowing() && table.getRowCount() >= services);
        List<List<Object>> rows = new ArrayList<>();
        // Cells are copied on the event thread so the model is not read while the monitor updates
        // it.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                List<Object> row = new ArrayList<>();
                for (int c = 0; c < table.getColumnCount(); c++)
                    row.add(table.getValueAt(r, c));
                rows.add(row);
            }
        });
        return rows;
    }

    static long securedServices() {
        // Counts only the service items whose proxy implements SecuredService.
        return Arrays.stream(Repository.getInstance().getServiceItems()).filter(i -> i.service instanceof SecuredService).count();
    }

    /** Logout refreshes the views: discovery stops, the services go, discovery restarts and they come back. */
    static void awaitRediscovery() throws Exception {
        // Flushes the event queue so that the logout's work on the event thread has run before the
        // lookup count is checked.
        SwingUtilities.invokeAndWait(() -> { });
        // Without waiting for zero lookups first, the services still listed from before the logout
        // would pass the next wait at once.
        ConsoleFixture.waitFor(() -> Repository.getInstance().getLookups().length == 0);
        ConsoleFixture.waitFor(() -> securedServices() >= 4);
    }

    static JTable monitorTable() {
        return ConsoleFixture.find(LoginMonitorDialog.getInstance(console).getContentPane(), JTable.class);
    }

    static List<Object> types(List<List<Object>> rows) {
        List<Object> types = new ArrayList<>();
        // Column 2 of each row is the service type.
        rows.forEach(r -> types.add(r.get(2)));
        return types;
    }

    static String loggedInLabel() throws Exception {
        return ((JLabel) ConsoleFixture.field(MainUI.class, console, "_loggedUserInfoLabel")).getText();
    }

    static JMenuItem menuItem(String name) throws Exception {
        return (JMenuItem) ConsoleFixture.field(MainUI.class, console, name);
    }

    /** The showing dialog with this title. */
    static JDialog dialog(String title) {
        // Returns the first showing JDialog whose title matches exactly, or null, so it can be
        // polled through waitFor.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }

    /** The first button with this text inside {@code root}. */
    static JButton button(Container root, String text) {
        // Depth-first, searching each child's subtree before its next sibling; returns null when
        // no button in the tree has that text.
        for (Component c : root.getComponents()) {
            if (c instanceof JButton && text.equals(((AbstractButton) c).getText()))
                return (JButton) c;
            if (c instanceof Container) {
                JButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}

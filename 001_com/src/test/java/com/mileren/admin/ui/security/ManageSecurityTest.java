/*
 * Tests the Manage Security frame end to end against a directory file in a new temp folder.
 * start() sets SecurityFactory.DIRECTORY_FILE_PROPERTY to that file before starting the console
 * with "security=true", so all tests share one console and one directory, and users made in one
 * test remain for the tests after it. Each test opens the frame through the administrator login
 * dialog of the Security menu, then works the users list panel (tab 0), the roles list panel (tab
 * 1) and the user and role permission editors, all reached through private fields. Results are
 * checked in the JTables and by authenticating against a security manager built from empty
 * Properties. Swing work runs on the event thread through onEdt, and clicks that show modal
 * dialogs are posted with invokeLater so the test can answer them.
 */
package com.mileren.admin.ui.security;

import static com.mileren.admin.ui.security.SecurityJobsTest.button;
import static com.mileren.admin.ui.security.SecurityJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.security.Authentication;
import com.mileren.security.SecurityFactory;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.authorities.MonitorAuthority.MonitorPrivilege;
import com.mileren.security.authorities.SpaceAuthority.SpacePrivilege;
import com.mileren.security.directory.DefaultCredentialsProvider;

/** Security > Manage Security (administrator login, users and roles) and ManageSecurityFrame.main. */
public class ManageSecurityTest {
    /**
     * Shared by every test: the console is started once per class, in start().
     */
    private static MainUI console;
    private static File directory;

    @BeforeClass
    public static void start() throws Exception {
        // The directory file is named inside a fresh temp folder and does not exist yet.
        directory = new File(Files.createTempDirectory("security").toFile(), "directory");
        // The property is set before the console starts, and the fresh security managers in
        // authenticate read it as well.
        System.setProperty(SecurityFactory.DIRECTORY_FILE_PROPERTY, directory.getPath());
        console = ConsoleFixture.start("security=true");
    }

    @After
    public void closeFrames() throws Exception {
        // Every showing frame is closed after each test, because adminLogin returns the first
        // showing ManageSecurityFrame and a leftover frame would be picked up in place of the new
        // one.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ManageSecurityFrame && f.isShowing())
                    ((ManageSecurityFrame) f).closeWindow();
        });
    }

    /** Creates a role with permissions and a user holding it, edits, duplicates, searches and deletes users. */
    @Test
    public void usersAndRolesAreManagedInTheDirectory() throws Exception {
        ManageSecurityFrame frame = adminLogin(null, "admin", "admin");
        JTable users = table(frame, 0);
        // The admin user is expected to be listed before any change.
        assertTrue(column(users, 0).contains("admin"));

        // Roles tab: a role with Monitor JVM, Provision PU and a space rule allowing Read on com.acme.*
        onEdt(() -> button(panel(frame, 1), "Create New Role...").doClick());
        onEdt(() -> {
            RolePermissionsPanel editor = (RolePermissionsPanel) field(frame, "_rolePermissionsPanel");
            ConsoleFixture.find(editor, JTextField.class).setText("ops");
            checkBox(editor, "Monitor JVM").doClick();
            checkBox(editor, "Provision PU").doClick();
            // "+" adds a rule row. Row 0 then gets the READ privilege in column 0 and the name
            // pattern in column 1.
            button(editor, "+").doClick();
            JTable rules = ConsoleFixture.find(editor, JTable.class);
            rules.setValueAt(SpacePrivilege.READ.toString(), 0, 0);
            rules.setValueAt("com.acme.*", 0, 1);
            button(editor, "Save").doClick();
        });
        // Saving leaves the frame open under its usual title.
        assertEquals("Manage Users/Roles", frame.getTitle());
        JTable roles = table(frame, 1);
        assertTrue(column(roles, 0).contains("ops"));

        // Users tab: bob with the role ops and his own Manage PU
        onEdt(() -> button(panel(frame, 0), "Create New User...").doClick());
        UserPermissionsPanel editor = (UserPermissionsPanel) field(frame, "_userPermissionsPanel");
        onEdt(() -> {
            fill(editor, "bob", "secret", "secret");
            checkBox(editor, "ops").doClick();
            // Ticking the role is expected to show the role's privileges as selected in the user
            // editor.
            assertTrue(checkBox(editor, "Provision PU").isSelected());
            checkBox(editor, "Manage PU").doClick();
            button(editor, "Save").doClick();
        });
        assertTrue(column(users, 0).contains("bob"));
        // Users table columns: 0 is the name, 1 the roles and 2 the user's own privileges, so
        // bob's row reads [bob, ops, Manage PU], without the role's privileges in column 2.
        assertEquals("ops", row(users, "bob").get(1));
        assertEquals("Manage PU", row(users, "bob").get(2));
        // In the roles table, column 2 lists the users who hold the role.
        assertEquals("bob", row(roles, "ops").get(2));
        // Each authenticate call builds a new security manager, so the grants reflect the
        // directory as saved. Bob gets PROVISION_PU, MONITOR_JVM and READ from ops, MANAGE_PU on
        // his own, and not yet MANAGE_GRID.
        Authentication bob = authenticate("bob", "secret");
        assertTrue(bob.getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));
        assertTrue(bob.getGrantedAuthorities().isGranted(MonitorPrivilege.MONITOR_JVM));
        assertTrue(bob.getGrantedAuthorities().isGranted(GridPrivilege.MANAGE_PU));
        assertTrue(bob.getGrantedAuthorities().isGranted(SpacePrivilege.READ));
        assertFalse(bob.getGrantedAuthorities().isGranted(GridPrivilege.MANAGE_GRID));

        // Edit the role: Manage Grid reaches bob through it; duplicate it as ops2
        RolePermissionsPanel roleEditor = (RolePermissionsPanel) field(frame, "_rolePermissionsPanel");
        onEdt(() -> {
            select(roles, "ops");
            button(panel(frame, 1), "Edit...").doClick();
            assertTrue(checkBox(roleEditor, "Provision PU").isSelected());
            // doClick toggles the box. Manage Grid was unticked on ops, so this adds it.
            checkBox(roleEditor, "Manage Grid").doClick();
            button(roleEditor, "Save").doClick();
            select(roles, "ops");
            button(panel(frame, 1), "Duplicate...").doClick();
            ConsoleFixture.find(roleEditor, JTextField.class).setText("ops2");
            button(roleEditor, "Save").doClick();
        });
        // Bob himself was never edited, so MANAGE_GRID can only come to him through the role.
        assertTrue(authenticate("bob", "secret").getGrantedAuthorities().isGranted(GridPrivilege.MANAGE_GRID));
        // Column 1 of the roles table holds the privileges, so the duplicate must carry the same
        // ones as ops.
        assertEquals(row(roles, "ops").get(1), row(roles, "ops2").get(1));
        assertTrue(row(roles, "ops2").get(1).toString().contains("Manage Grid"));
        SearchEditor roleSearch = ConsoleFixture.find(panel(frame, 1), SearchEditor.class);
        onEdt(() -> ConsoleFixture.find(roleSearch, JTextField.class).setText("ops2"));
        assertEquals(List.of("ops2"), column(roles, 0));
        // The search is cleared so that later lookups see every row again.
        onEdt(() -> ConsoleFixture.find(roleSearch, JTextField.class).setText(""));

        // Edit bob's password; duplicate him as carol, who keeps the role
        onEdt(() -> {
            select(users, "bob");
            button(panel(frame, 0), "Edit...").doClick();
            // When editing, the name field is read-only, so fill gets a null name and changes only
            // the two password fields.
            assertFalse(ConsoleFixture.find(editor, JTextField.class).isEditable());
            fill(editor, null, "changed", "changed");
            button(editor, "Save").doClick();
            select(users, "bob");
            button(panel(frame, 0), "Duplicate...").doClick();
            // Duplicating keeps the role ticked, and only the name and passwords are new.
            assertTrue(checkBox(editor, "ops").isSelected());
            fill(editor, "carol", "pw", "pw");
            button(editor, "Save").doClick();
        });
        // The old password "secret" is no longer used from here on.
        assertTrue(authenticate("bob", "changed").getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));
        assertEquals("ops", row(users, "carol").get(1));
        assertTrue(authenticate("carol", "pw").getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));

        // Search shows the users whose name starts with the text
        SearchEditor search = ConsoleFixture.find(panel(frame, 0), SearchEditor.class);
        onEdt(() -> ConsoleFixture.find(search, JTextField.class).setText("ca"));
        assertEquals(List.of("carol"), column(users, 0));
        onEdt(() -> ConsoleFixture.find(search, JTextField.class).setText(""));

        // Delete carol (confirmed), then the role: bob loses it
        onEdt(() -> select(users, "carol"));
        // The roles tab's Delete also expects a confirmation titled "Delete Users".
        confirm(() -> button(panel(frame, 0), "Delete").doClick(), "Delete Users");
        ConsoleFixture.waitFor(() -> !column(users, 0).contains("carol"));
        onEdt(() -> select(roles, "ops"));
        confirm(() -> button(panel(frame, 1), "Delete").doClick(), "Delete Users");
        ConsoleFixture.waitFor(() -> !column(roles, 0).contains("ops"));
        // After the role is deleted, bob stays in the table with an empty roles cell and loses
        // PROVISION_PU.
        assertEquals("", row(users, "bob").get(1));
        assertFalse(authenticate("bob", "changed").getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));
        assertTrue(column(users, 0).contains("bob"));
        // A fresh directory manager logged in as admin must no longer map carol, which shows the
        // deletion reached the directory and not just the table.
        assertFalse(SecurityFactory.createSecurityManager(new Properties()).createDirectoryManager(
                new com.mileren.security.directory.User("admin", "admin")).getUserManager().mapUsers().containsKey("carol"));
    }

    @Test
    public void newUserNeedsMatchingPasswords() throws Exception {
        ManageSecurityFrame frame = adminLogin(null, "admin", "admin");
        onEdt(() -> button(panel(frame, 0), "Create New User...").doClick());
        UserPermissionsPanel editor = (UserPermissionsPanel) field(frame, "_userPermissionsPanel");
        onEdt(() -> fill(editor, "dave", "one", "two"));
        // The mismatch is reported in a modal message titled "Save User", and no row is added.
        String message = message(() -> button(editor, "Save").doClick(), "Save User");
        assertEquals("The passwords do not match", message);
        assertFalse(column(table(frame, 0), 0).contains("dave"));
        onEdt(() -> button(editor, "Cancel").doClick());
    }

    /** Manage Roles alone opens the users read-only; neither Manage privilege is refused. */
    @Test
    public void directoryAccessFollowsTheSystemPermissions() throws Exception {
        ManageSecurityFrame frame = adminLogin(null, "admin", "admin");
        UserPermissionsPanel editor = (UserPermissionsPanel) field(frame, "_userPermissionsPanel");
        // Two users are created: roler with only Manage Roles and watcher with only Monitor JVM.
        for (String user : new String[] {"roler", "watcher"}) {
            onEdt(() -> {
                button(panel(frame, 0), "Create New User...").doClick();
                fill(editor, user, "pw", "pw");
                checkBox(editor, user.equals("roler") ? "Manage Roles" : "Monitor JVM").doClick();
                button(editor, "Save").doClick();
            });
        }
        // The admin frame is closed so that the next adminLogin finds the restricted frame.
        onEdt(frame::closeWindow);

        ManageSecurityFrame restricted = adminLogin(null, "roler", "pw");
        // With Manage Roles alone, creating users is disabled but creating roles is not, and the
        // users list still shows watcher.
        assertFalse(button(panel(restricted, 0), "Create New User...").isEnabled());
        assertTrue(button(panel(restricted, 1), "Create New Role...").isEnabled());
        assertTrue(column(table(restricted, 0), 0).contains("watcher"));
        onEdt(restricted::closeWindow);

        // watcher holds neither Manage privilege, so the login dialog refuses and shows this
        // message.
        assertEquals("Access denied - Insufficient privileges to manage security directory", refusedAdminLogin(null, "watcher", "pw"));
    }

    @Test
    public void wrongAdministratorPasswordIsRefused() throws Exception {
        assertEquals("Authentication failure", refusedAdminLogin(null, "admin", "wrong"));
    }

    @Test
    public void missingSecurityFileIsRefused() throws Exception {
        // A path that does not exist makes the login refuse the security file.
        assertEquals("The security file you provided does not exist", refusedAdminLogin("/nonexistent/security.properties", "admin", "admin"));
    }

    /** A security properties file names another directory: the frame manages that one. */
    @Test
    public void securityPropertiesFileNamesTheDirectory() throws Exception {
        File dir = Files.createTempDirectory("other").toFile();
        File properties = new File(dir, "security.properties");
        // The file holds one key=path line. Backslashes become forward slashes because Properties
        // reads a backslash as an escape.
        Files.writeString(properties.toPath(), SecurityFactory.DIRECTORY_FILE_PROPERTY + "=" + new File(dir, "directory").getPath().replace('\\', '/') + "\n");
        ManageSecurityFrame frame = adminLogin(properties.getPath(), "admin", "admin");
        onEdt(() -> button(panel(frame, 0), "Create New User...").doClick());
        onEdt(() -> {
            UserPermissionsPanel editor = (UserPermissionsPanel) field(frame, "_userPermissionsPanel");
            fill(editor, "erin", "pw", "pw");
            button(editor, "Save").doClick();
        });
        // Saving erin creates the directory file named in the properties file, while the default
        // directory, checked next, has no erin.
        assertTrue(new File(dir, "directory").exists());
        assertFalse(SecurityFactory.createSecurityManager(new Properties()).createDirectoryManager(
                new com.mileren.security.directory.User("admin", "admin")).getUserManager().mapUsers().containsKey("erin"));
    }

    /** The frame's own main opens it (without a directory, so its lists stay empty). */
    @Test
    public void mainOpensTheFrame() throws Exception {
        // main runs on the event thread, and the frame is then found among the showing frames.
        SwingUtilities.invokeAndWait(() -> ManageSecurityFrame.main(new String[0]));
        ManageSecurityFrame frame = ConsoleFixture.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ManageSecurityFrame && f.isShowing())
                    return (ManageSecurityFrame) f;
            return null;
        });
        assertEquals("Manage Users/Roles", frame.getTitle());
        assertEquals(0, table(frame, 0).getRowCount());
        assertEquals(0, table(frame, 1).getRowCount());
    }

    /** Security > Manage Security..., then the administrator login; returns the frame it opens. */
    static ManageSecurityFrame adminLogin(String propertiesFile, String user, String password) throws Exception {
        JDialog dialog = openAdminLogin(propertiesFile, user, password);
        onEdt(() -> button(dialog, "Submit").doClick());
        // The first showing ManageSecurityFrame in Frame.getFrames() order is taken, which is why
        // earlier frames must be closed first.
        return ConsoleFixture.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ManageSecurityFrame && f.isShowing())
                    return (ManageSecurityFrame) f;
            return null;
        });
    }

    /** The message the administrator login shows when it refuses; the dialog is closed after. */
    static String refusedAdminLogin(String propertiesFile, String user, String password) throws Exception {
        JDialog dialog = openAdminLogin(propertiesFile, user, password);
        onEdt(() -> button(dialog, "Submit").doClick());
        // On refusal the dialog stays open and shows the reason in its private _infoLabel, which
        // is read directly.
        AdminLoginPanel panel = ConsoleFixture.find(dialog.getContentPane(), AdminLoginPanel.class);
        String text = ((JLabel) ConsoleFixture.field(AdminLoginPanel.class, panel, "_infoLabel")).getText();
        assertTrue(dialog.isShowing());
        // The dialog is hidden, not disposed.
        onEdt(() -> dialog.setVisible(false));
        return text;
    }

    static JDialog openAdminLogin(String propertiesFile, String user, String password) throws Exception {
        // The menu item is matched by its exact text. getItem gives null for entries that are not
        // menu items, hence the null check.
        JMenu menu = (JMenu) ConsoleFixture.field(MainUI.class, console, "securityMenu");
        JMenuItem item = null;
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && "Manage Security...".equals(menu.getItem(i).getText()))
                item = menu.getItem(i);
        // The click is posted later because the login dialog it opens may be modal.
        SwingUtilities.invokeLater(item::doClick);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog("Manage Security - Administrator Login"));
        AdminLoginPanel panel = ConsoleFixture.find(dialog.getContentPane(), AdminLoginPanel.class);
        onEdt(() -> {
            // A null file keeps the default choice. Otherwise the file radio button is selected
            // and the path filled in before the credentials.
            if (propertiesFile != null) {
                radio(panel, "Use the following security file:").doClick();
                ((JTextField) field(AdminLoginPanel.class, panel, "_securityPropertiesFileTextField")).setText(propertiesFile);
            }
            ((JTextField) field(AdminLoginPanel.class, panel, "_adminUsernameTextField")).setText(user);
            ((JPasswordField) field(AdminLoginPanel.class, panel, "_adminPasswordTextField")).setText(password);
        });
        return dialog;
    }

    static Authentication authenticate(String user, String password) {
        // Empty Properties are passed, so the manager relies on the directory property set in
        // start().
        return SecurityFactory.createSecurityManager(new Properties()).authenticate(new DefaultCredentialsProvider(user, password)).getAuthentication();
    }

    /** Fills the user editor; a null name leaves the name as it is. */
    static void fill(UserPermissionsPanel editor, String name, String password, String confirm) {
        // The fields are taken in component order: name, password, then confirmation.
        // JPasswordField extends JTextField, so the password fields are collected too.
        List<JTextField> fields = new ArrayList<>();
        collect(editor, JTextField.class, fields);
        if (name != null)
            fields.get(0).setText(name);
        fields.get(1).setText(password);
        fields.get(2).setText(confirm);
    }

    /** Runs {@code action} (which shows a modal message), returns the message and closes it. */
    static String message(Runnable action, String title) throws Exception {
        // The action is posted so the test thread can wait for the dialog with the given title.
        // The pane's message is read, and then OK is clicked.
        SwingUtilities.invokeLater(action);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog(title));
        JOptionPane pane = ConsoleFixture.find(dialog.getContentPane(), JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> button(dialog, "OK").doClick());
        return message;
    }

    static void confirm(Runnable action, String title) throws Exception {
        SwingUtilities.invokeLater(action);
        JDialog dialog = ConsoleFixture.waitFor(() -> dialog(title));
        // Only the confirmation is answered, with Yes, and the caller waits for the result itself.
        onEdt(() -> button(dialog, "Yes").doClick());
    }

    /** The list panel of a tab: 0 users, 1 roles. */
    static Container panel(ManageSecurityFrame frame, int tab) {
        // Any tab other than 0 gives the roles panel.
        return (Container) field(frame, tab == 0 ? "_usersListPanel" : "_rolesListPanel");
    }

    static JTable table(ManageSecurityFrame frame, int tab) {
        return ConsoleFixture.find(panel(frame, tab), JTable.class);
    }

    /**
     * The cells are read on the event thread into a new list, so the result is a snapshot.
     */
    static List<Object> column(JTable table, int column) throws Exception {
        List<Object> values = new ArrayList<>();
        onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                values.add(table.getValueAt(r, column));
        });
        return values;
    }

    /**
     * Gives every cell of the row whose column 0 equals the name, or an empty list when no row
     * does.
     */
    static List<Object> row(JTable table, String name) throws Exception {
        List<Object> values = new ArrayList<>();
        onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (name.equals(table.getValueAt(r, 0)))
                    for (int c = 0; c < table.getColumnCount(); c++)
                        values.add(table.getValueAt(r, c));
        });
        return values;
    }

    /**
     * Must run on the event thread. The last matching row ends up selected, and with no match the
     * selection is left as it was.
     */
    static void select(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); r++)
            if (name.equals(table.getValueAt(r, 0)))
                table.setRowSelectionInterval(r, r);
    }

    /**
     * Returns the first check box whose text equals the given text, or null when none does.
     */
    static JCheckBox checkBox(Container root, String text) {
        List<JCheckBox> boxes = new ArrayList<>();
        collect(root, JCheckBox.class, boxes);
        return boxes.stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    static JRadioButton radio(Container root, String text) {
        List<JRadioButton> radios = new ArrayList<>();
        collect(root, JRadioButton.class, radios);
        return radios.stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    static <T> void collect(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                collect((Container) c, type, found);
        }
    }

    static Object field(ManageSecurityFrame frame, String name) {
        return field(ManageSecurityFrame.class, frame, name);
    }

    /**
     * Checked reflection failures are rethrown as IllegalStateException with the cause kept.
     */
    static Object field(Class<?> type, Object target, String name) {
        try {
            return ConsoleFixture.field(type, target, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike Runnable, this lets the body throw checked exceptions.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Anything thrown on the event thread is kept in the one-slot array and rethrown on the test
     * thread unwrapped. An Exception is rethrown as an Exception and anything else as an Error, so
     * failed assertions reach JUnit as they are.
     */
    static void onEdt(Action action) throws Exception {
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
    }
}

/*
 * Drives the console's deployment wizard through Swing as a user would. Each test opens the wizard
 * from a launcher field of MainUI, fills private fields of the wizard's panels reached through
 * ConsoleFixture.field, clicks Deploy, and then checks the instance labels in the deployments
 * tree. Dialogs are found among Window.getWindows(), and buttons by their text or tool tip
 * anywhere in the component tree. Clicks that can open a modal dialog are posted with invokeLater,
 * so the test thread stays free to read and close the option pane through answer. Other changes
 * run with invokeAndWait. closeAll runs after every test so that no dialog carries over into the
 * next one.
 */
package com.mileren.admin.ui.grid.deploy;

import static com.mileren.admin.ui.ConsoleFixture.field;
import static com.mileren.admin.ui.ConsoleFixture.find;
import static com.mileren.admin.ui.ConsoleFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.mileren.admin.ui.ConsoleFixture;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;

/** The deployment wizard, from the Launch menu and the toolbar, as a user fills it in. */
public class DeploymentWizardTest {

    @Test
    public void deploysAProcessingUnitTheManagerLists() throws Exception {
        // This test opens the wizard from the toolbar button field, while the others use menu item
        // fields.
        JDialog wizard = openWizard("_launchSBADeploymentButton");
        JComboBox<?> names = (JComboBox<?>) field(PUDeploymentPanel.class, find(wizard, PUDeploymentPanel.class), "puNameComboBox");
        // The name list is read only once it holds at least one item, and its first entry is the
        // one expected.
        waitFor(() -> names.getItemCount() > 0);
        assertEquals("hello-pu", names.getItemAt(0));
        SwingUtilities.invokeAndWait(() -> names.setSelectedIndex(0));
        deploy(wizard);
        // The deployed unit is expected as exactly one tree node, labelled with its name and the
        // bracketed number 1.
        assertEquals(List.of("hello-pu [1]"), instances("hello-pu", 1));
    }

    @Test
    public void refusesAnEmptyNameAndANameAlreadyDeployed() throws Exception {
        JDialog wizard = openWizard("_launchSBADeploymentMenuItem");
        // A name made only of a space is expected to be refused with the same message as an empty
        // name.
        processingUnit(wizard, " ");
        click(wizard, "Deploy");
        // closeMessage dismisses only the option pane, so the same wizard is reused for the next
        // name.
        assertEquals("A Processing Unit Name must be provided", closeMessage());
        processingUnit(wizard, "taken-pu");
        // deploy closes the wizard, so a fresh wizard is opened to try the same name a second
        // time.
        deploy(wizard);
        wizard = openWizard("_launchSBADeploymentMenuItem");
        processingUnit(wizard, "taken-pu");
        click(wizard, "Deploy");
        // The message is HTML, so only the part around the bold name is matched.
        assertTrue(closeMessage().contains("<B>taken-pu</B></FONT> is already deployed"));
        click(wizard, "Cancel");
        // After the refusal and Cancel, exactly one taken-pu node must remain, which shows the
        // refused attempt added none.
        instances("taken-pu", 1);
    }

    @Test
    public void deploysAPartitionedDataGridWithBackups() throws Exception {
        JDialog wizard = openWizard("_launchEDGDeploymentMenuItem");
        type(wizard, DataGridDeploymentPanel.class, "dataGridNameTextField", "grid");
        // This sets 2 instances with 1 backup each, so the expected node count is 2 × (1 + 1) = 4.
        setCluster(wizard, "2", "1");
        deploy(wizard);
        instances("grid", 4);
    }

    @Test
    public void memcachedNeedsInstancesForItsClusterSchemaAndIsNamedAfterItsSpace() throws Exception {
        JDialog wizard = openWizard("_launchMemcachedDeploymentMenuItem");
        type(wizard, MemcachedDeploymentPanel.class, "spaceUrlTextField", "/./cache");
        // No instance count is set yet, so the click must bring up the refusal message instead of
        // deploying.
        click(wizard, "Deploy");
        assertEquals("The number of instances must be provided for the cluster schema partitioned-sync2backup", closeMessage());
        // One instance and an empty backups field are enough for this schema. The deployment is
        // expected under the space name from "/./cache" followed by "-memcached".
        setCluster(wizard, "1", "");
        deploy(wizard);
        instances("cache-memcached", 1);
    }

    @After
    public void closeDialogs() throws Exception {
        closeAll();
    }

    /** Closes every showing dialog as its close box would. */
    public static void closeAll() throws Exception {
        // Each pass takes the first showing dialog and waits until it is hidden before looking
        // again, so the loop ends once showing finds none. The dialog is copied into a local that
        // the lambdas can capture.
        for (JDialog d; (d = showing(w -> true)) != null; ) {
            JDialog dialog = d;
            // Dispatching WINDOW_CLOSING runs the dialog's own close handling, as the close box
            // does, instead of simply hiding it.
            SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
            waitFor(() -> !dialog.isShowing());
        }
    }

    /** Opens the wizard through the console's menu item or toolbar button held in that field of MainUI. */
    public static JDialog openWizard(String launcher) throws Exception {
        MainUI console = ConsoleFixture.start();
        // The launcher is clicked only after the Repository reports at least one monitor and at
        // least one GSC.
        waitFor(() -> Repository.getInstance().getMonitorCount() > 0 && Repository.getInstance().getGSCCount() > 0);
        AbstractButton button = (AbstractButton) field(MainUI.class, console, launcher);
        SwingUtilities.invokeAndWait(button::doClick);
        // The wizard is identified by its exact title among the showing dialogs.
        return waitFor(() -> showing(d -> "Deployment Wizard".equals(d.getTitle())));
    }

    /** Sets the processing unit of the SBA wizard, as typed or picked from its list. */
    public static void processingUnit(JDialog wizard, String pu) throws Exception {
        JComboBox<?> names = (JComboBox<?>) field(PUDeploymentPanel.class, find(wizard, PUDeploymentPanel.class), "puNameComboBox");
        SwingUtilities.invokeAndWait(() -> names.setSelectedItem(pu));
    }

    /** Clicks Deploy, waits for the progress panel to report success and closes the wizard. */
    public static void deploy(JDialog wizard) throws Exception {
        click(wizard, "Deploy");
        // Success is judged by the text of the first progress bar inside the wizard, not by its
        // value.
        JProgressBar progress = waitFor(() -> find(wizard, JProgressBar.class));
        waitFor(() -> "Successful Deployment".equals(progress.getString()));
        // Close is posted through click, and the method returns only once the wizard is no longer
        // showing.
        click(wizard, "Close");
        waitFor(() -> !wizard.isShowing());
    }

    /** Clicks the button later on the event thread, since it may open a modal dialog. */
    public static void click(Container root, String text) throws Exception {
        AbstractButton button = waitFor(() -> button(root, text));
        // invokeLater returns at once. With invokeAndWait, a modal dialog opened by the click
        // would block the test thread, and nothing could then close it.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The message of the modal option pane that shows next, closed with {@code option}. */
    public static String answer(Object option) throws Exception {
        // The pane is looked for in any modal showing dialog, so the wizard itself must not
        // contain a JOptionPane.
        JDialog dialog = waitFor(() -> showing(d -> d.isModal() && find(d, JOptionPane.class) != null));
        JOptionPane pane = find(dialog, JOptionPane.class);
        // String.valueOf also covers a non-string message object and turns null into "null".
        String message = String.valueOf(pane.getMessage());
        // Setting the pane's value gives the dialog its answer, and the method then waits for the
        // dialog to hide.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        waitFor(() -> !dialog.isShowing());
        return message;
    }

    static String closeMessage() throws Exception {
        return answer(JOptionPane.OK_OPTION);
    }

    /** The instance nodes of a deployment in the console's deployments tree, once there are {@code count}. */
    public static List<String> instances(String name, int count) throws Exception {
        // The tree is the private _tree field of the Repository's TreeWorker.
        JTree tree = (JTree) field(TreeWorker.class, Repository.getInstance().getTreeWorker(), "_tree");
        return waitFor(() -> {
            List<String> nodes = ConsoleFixture.labels(tree);
            // Pattern.quote makes the name match literally. A label must be the name, one space
            // and a bracketed number: "hello-pu [1]" passes, while "hello-pu" and "hello-pu-2 [1]"
            // do not.
            nodes.removeIf(label -> !label.matches(Pattern.quote(name) + " \\[\\d+\\]"));
            // The result stays null until exactly count labels match, so both fewer and more nodes
            // keep the wait going.
            return nodes.size() == count ? nodes : null;
        });
    }

    /**
     * Returns the first showing JDialog that passes the test, in Window.getWindows() order, or
     * null if none does.
     */
    public static JDialog showing(Predicate<JDialog> test) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w))
                return (JDialog) w;
        return null;
    }

    /** The showing, enabled button with that text or tool tip inside {@code root}. */
    public static AbstractButton button(Container root, String text) {
        // Buttons are collected depth first, and the first showing, enabled match wins. The tool
        // tip lets buttons whose text differs from the given text still be found.
        List<AbstractButton> buttons = new ArrayList<>();
        collect(root, AbstractButton.class, buttons);
        for (AbstractButton b : buttons)
            if ((text.equals(b.getText()) || text.equals(b.getToolTipText())) && b.isShowing() && b.isEnabled())
                return b;
        return null;
    }

    /**
     * The walk is recursive and depth first over the children. The root itself is never tested
     * against the type.
     */
    private static <T> void collect(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                collect((Container) c, type, found);
        }
    }

    /**
     * The text field is the panel's private field, and its text is set on the event thread.
     */
    private static void type(JDialog wizard, Class<?> panel, String field, String text) throws Exception {
        JTextField textField = (JTextField) field(panel, find(wizard, panel), field);
        SwingUtilities.invokeAndWait(() -> textField.setText(text));
    }

    private static void setCluster(JDialog wizard, String instances, String backups) throws Exception {
        // Only the first ClusterDefinitionComponent that is showing, in component order, is used,
        // and the lookup repeats through waitFor while none is showing.
        ClusterDefinitionComponent cluster = waitFor(() -> {
            List<ClusterDefinitionComponent> all = new ArrayList<>();
            collect(wizard, ClusterDefinitionComponent.class, all);
            return all.stream().filter(Component::isShowing).findFirst().orElse(null);
        });
        JTextField instancesField = (JTextField) field(ClusterDefinitionComponent.class, cluster, "_instancesField");
        JTextField backupsField = (JTextField) field(ClusterDefinitionComponent.class, cluster, "_backupsField");
        // Both fields are set in one event-thread task, and an empty string leaves the backups
        // field blank.
        SwingUtilities.invokeAndWait(() -> {
            instancesField.setText(instances);
            backupsField.setText(backups);
        });
    }
}

package com.mileren.admin.ui;

import java.awt.Component;
import java.awt.Container;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.mileren.standin.GridStandIn;

/**
 * Starts the grid stand-in and the console in this JVM, once, the way the README's two commands do:
 * the stand-in from its settings file, the console from its configuration file pointed at the
 * stand-in's lookup port. Each test class runs in a JVM of its own (see the pom).
 */
public final class ConsoleFixture {
    /**
     * This is the lookup port, and PORT + 1 is used for JMX, so both must be free. Set it with
     * -Dstandin.port.
     */
    public static final int PORT = Integer.getInteger("standin.port", 4184);

    private static MainUI console;

    private ConsoleFixture() {
    }

    /** The running console, started with the grid stand-in's settings overridden by {@code settings}. */
    public static synchronized MainUI start(String... settings) throws Exception {
        // Started once per JVM: later calls return the same console and ignore their settings.
        if (console == null) {
            Path dir = Files.createTempDirectory("console");
            Properties grid = new Properties();
            try (InputStream in = GridStandIn.class.getResourceAsStream("/standin.properties")) {
                grid.load(in);
            }
            grid.setProperty("lookup.port", String.valueOf(PORT));
            grid.setProperty("jmx.port", String.valueOf(PORT + 1));
            for (String setting : settings) {
                // Each setting is "key=value", split at the first '=', so a value may itself
                // contain '='. A setting without '=' throws.
                grid.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
            Path gridFile = dir.resolve("standin.properties");
            try (OutputStream out = new FileOutputStream(gridFile.toFile())) {
                grid.store(out, null);
            }
            GridStandIn.main(new String[] {gridFile.toString()});

            String config;
            try (InputStream in = MainUI.class.getResourceAsStream("/adminui.config")) {
                // Every "4174" in the configuration becomes PORT, pointing the console at the
                // lookup port set above.
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("4174", String.valueOf(PORT));
            }
            Path configFile = Files.writeString(dir.resolve("adminui.config"), config);
            MainUI.main(new String[] {configFile.toString()});
            // Waits until MainUI.main has stored the console in its static mainUI field and the
            // console is on screen.
            console = waitFor(() -> {
                MainUI ui = (MainUI) field(MainUI.class, null, "mainUI");
                return ui != null && ui.isShowing() ? ui : null;
            });
        }
        return console;
    }

    /** Waits until the console's tree-selections thread has run what it was handed so far. */
    public static void awaitSelections() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Hands over a task that only counts down, then blocks until it has run.
        start().getTreeSelectionsExecutor().submit(null, done::countDown);
        done.await();
    }

    /** Polls {@code condition} for up to 60 seconds until it gives a value that is not null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            T value = condition.call();
            // Boolean.FALSE counts as not ready, so a condition may return either a boolean or a
            // value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + condition);
            }
            // Polls every 250 ms. The deadline is checked after each call, so the condition is
            // always tried at least once.
            Thread.sleep(250);
        }
    }

    /** Reads a field, private or not, declared by {@code type} (static when {@code target} is null). */
    public static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The labels of every node of a tree as its renderer shows them, read on the event thread. */
    public static List<String> labels(JTree tree) throws Exception {
        List<String> labels = new ArrayList<>();
        // The model and renderer are read on the event thread, and invokeAndWait blocks until that
        // is done, so this must not be called from the event thread.
        SwingUtilities.invokeAndWait(() -> collect(tree, tree.getModel().getRoot(), labels));
        return labels;
    }

    private static void collect(JTree tree, Object node, List<String> labels) {
        // The renderer is asked for the node as unselected, collapsed, non-leaf, row 0 and
        // unfocused; only the label text is used.
        Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
        labels.add(c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(node));
        TreeModel model = tree.getModel();
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(tree, model.getChild(node, i), labels);
        }
    }

    /** The first component of {@code type} inside {@code root}, depth first. */
    public static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a tree path whose nodes, each one below the one before at any depth, show labels starting with
     * {@code labels} in turn, and returns it.
     */
    public static TreePath path(JTree tree, String... labels) throws Exception {
        return waitFor(() -> {
            TreePath[] found = new TreePath[1];
            // Each poll searches on the event thread; waitFor retries until a path turns up or 60
            // seconds pass.
            SwingUtilities.invokeAndWait(() -> found[0] = below(tree, new TreePath(tree.getModel().getRoot()), labels, 0));
            return found[0];
        });
    }

    private static TreePath below(JTree tree, TreePath parent, String[] labels, int index) {
        for (int i = 0; i < tree.getModel().getChildCount(parent.getLastPathComponent()); i++) {
            TreePath child = parent.pathByAddingChild(tree.getModel().getChild(parent.getLastPathComponent(), i));
            Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, child.getLastPathComponent(), false, false, false, 0, false);
            String label = c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(child.getLastPathComponent());
            // A matching node takes one label and the search goes on below it. For example, labels
            // "A", "C" match A > B > C because B, which does not match, is searched with "C" still
            // pending.
            TreePath found = label != null && label.startsWith(labels[index])
                    ? (index == labels.length - 1 ? child : below(tree, child, labels, index + 1)) : null;
            // This is also tried when a node matched but nothing under it finished the path, so
            // the same label can match deeper down.
            if (found == null)
                found = below(tree, child, labels, index);
            if (found != null)
                return found;
        }
        return null;
    }
}

/*
 * Starts the console through ConsoleFixture, reaches the Hosts view's tree through private fields,
 * and polls its labels until GSA, GSC-1, GSC-2 and GSM-3 all appear, then checks that Hosts
 * Utilization is listed too.
 */
package com.mileren.admin.ui;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JTree;

import org.junit.Test;

import com.mileren.admin.ui.views.hosts.HostsTree;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;

public class ConsoleStartTest {

    @Test
    public void findsTheGridServicesInTheHostsTree() throws Exception {
        MainUI console = ConsoleFixture.start();
        HostsViewPanel hosts = (HostsViewPanel) ConsoleFixture.field(MainUI.class, console, "_hostsView");
        JTree tree = ((HostsTree) ConsoleFixture.field(HostsViewPanel.class, hosts, "_hostsTreePanel")).getTree();
        List<String> labels;
        // A timeout in waitFor is rethrown with the tree's current labels, so the failure shows
        // what was listed instead.
        try {
            labels = ConsoleFixture.waitFor(() -> {
                List<String> l = ConsoleFixture.labels(tree);
                return l.containsAll(List.of("GSA", "GSC-1", "GSC-2", "GSM-3")) ? l : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("Hosts tree: " + ConsoleFixture.labels(tree), e);
        }
        assertTrue(labels.toString(), labels.contains("Hosts Utilization"));
    }
}

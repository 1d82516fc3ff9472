/*
 * Builds a read-only event table and a summary label from the recording listener's history. It
 * adds rows for lookup services the main window's discovery manager holds but the listener does
 * not record as current. refresh gathers those extra rows on the admin thread pool, because asking
 * a lookup service for its groups is remote, then posts show to the event thread, which rebuilds
 * the whole table. getDialog wraps the panel in a dialog with Refresh and Close buttons.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryManagement;

/**
 * Discovery statistics: how long the console has run, how many lookup services were discovered
 * and discarded, and every discovery event with its time and groups. The events come from the
 * multicast discovery; lookup services found through the console's discovery manager (by locator)
 * are listed as well, without a time, since that manager keeps none.
 */
public class ReggieStatPanel extends JPanel {
    /**
     * The time the console started, in epoch milliseconds; the summary's uptime is measured from
     * it.
     */
    private final long _startTime;
    private final RecordingDiscoveryListener _listener;
    private final MainUI _mainUI;
    private final JLabel _summaryLabel = new JLabel();
    private final DefaultTableModel _model = new DefaultTableModel(
            new Object[] {"Time", "Event", "Lookup Service", "Groups"}, 0) {
        // Every cell is read-only; the table is rebuilt on each refresh.
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public ReggieStatPanel(long startTime, RecordingDiscoveryListener listener, MainUI mainUI) {
        super(new BorderLayout(4, 4));
        _startTime = startTime;
        _listener = listener;
        _mainUI = mainUI;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(_summaryLabel, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
        // The table fills asynchronously, so it stays empty until the background work posts its
        // rows.
        refresh();
    }

    /** Asks the lookup services found by locator for their groups off the event thread, then shows all. */
    public void refresh() {
        // Without a MainUI, when getDialog's frame is some other frame, only the recorded events
        // are listed.
        final DiscoveryManagement discovery = _mainUI == null ? null : _mainUI.getDiscoveryManager();
        AdminUIThreadPool.getThreadPool().execute(() -> {
            List<Object[]> byLocator = new ArrayList<Object[]>();
            for (ServiceRegistrar registrar : discovery == null ? new ServiceRegistrar[0] : discovery.getRegistrars()) {
                // Registrars the listener already counts as current are skipped, so they are not
                // listed or counted twice.
                if (!_listener.isDiscovered(registrar)) {
                    String groups;
                    try {
                        // A failing remote call puts the exception text in the Groups column
                        // instead of dropping the row.
                        groups = String.join(", ", registrar.getGroups());
                    } catch (Exception e) {
                        groups = e.toString();
                    }
                    byLocator.add(new Object[] {"", "Discovered by locator", registrar.getServiceID(), groups});
                }
            }
            // The model and label are Swing state, so the rows are handed to the event thread.
            SwingUtilities.invokeLater(() -> show(byLocator));
        });
    }

    private void show(List<Object[]> byLocator) {
        // Clearing first makes each refresh replace the table rather than append to it.
        _model.setRowCount(0);
        List<RecordingDiscoveryListener.Record> records = _listener.getRecords();
        int discovered = 0;
        DateFormat timeFormat = DateFormat.getDateTimeInstance();
        for (RecordingDiscoveryListener.Record record : records) {
            if (record.discovered) {
                discovered++;
            }
            _model.addRow(new Object[] {timeFormat.format(new Date(record.time)),
                    record.discovered ? "Discovered" : "Discarded", record.registrar.getServiceID(),
                    record.groups == null ? "" : String.join(", ", record.groups)});
        }
        for (Object[] row : byLocator) {
            _model.addRow(row);
        }
        // Uptime in whole seconds; for example, 3725 s shows as 1:02:05, since 3725/3600 = 1 hour,
        // 3725/60 % 60 = 2 minutes and 3725 % 60 = 5 seconds.
        long upSeconds = (System.currentTimeMillis() - _startTime) / 1000;
        // Locator rows count both as discovered and as available now; the discarded count is the
        // history's records minus its discovered ones.
        _summaryLabel.setText(String.format(
                "<html>Running since %s (%d:%02d:%02d)<br>Lookup services discovered: %d, discarded: %d, available now: %d</html>",
                timeFormat.format(new Date(_startTime)), upSeconds / 3600, upSeconds / 60 % 60, upSeconds % 60,
                discovered + byLocator.size(), records.size() - discovered, _listener.getDiscoveredCount() + byLocator.size()));
    }

    public static JDialog getDialog(JFrame frame, long startTime, RecordingDiscoveryListener listener) {
        final JDialog dialog = new EscapeDialog(frame, "Discovery Statistics", false);
        final ReggieStatPanel panel = new ReggieStatPanel(startTime, listener,
                frame instanceof MainUI ? (MainUI) frame : null);
        JButton refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(e -> panel.refresh());
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(refreshButton);
        buttons.add(closeButton);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(560, 360);
        dialog.setLocationRelativeTo(frame);
        return dialog;
    }
}

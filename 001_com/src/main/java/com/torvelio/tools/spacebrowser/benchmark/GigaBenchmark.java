/*
 * Lays out the benchmark controls and a results area in the given panel, and on Start runs the
 * chosen space operation a set number of times on a worker thread. The button handler, the worker
 * and the Swing event thread share the volatile _stopped flag: Start clears it, Stop sets it, and
 * the worker checks it before each iteration. The result line and the button states go back to the
 * event thread through invokeLater, because the worker must not touch Swing components itself.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.jini.core.lease.Lease;

/**
 * Builds the benchmark view inside its panel: runs a number of write, read, take or update
 * operations of benchmark documents against the space, one after the other on a worker thread,
 * and reports the time taken and the throughput.
 */
public class GigaBenchmark implements ActionListener {
    private static final String TYPE_NAME = "BenchmarkDocument";
    private static final String[] OPERATIONS = { "Write", "Read", "Take", "Update" };

    private final BenchMarkPanel _panel;
    private final IJSpace _space;
    private final JComboBox _operationCombo = new JComboBox(OPERATIONS);
    /**
     * Typing is held to digits from 1 to 1000000, but the text can still be emptied by deleting,
     * which start() handles.
     */
    private final WholeNumberField _iterationsField = new WholeNumberField(true, 1, 1000000);
    private final JButton _startButton = new JButton("Start");
    private final JButton _stopButton = new JButton("Stop");
    private final JButton _clearButton = new JButton("Clear");
    private final JTextArea _resultsArea = new JTextArea();
    /**
     * True whenever no run is going; the worker thread reads it, hence volatile.
     */
    private volatile boolean _stopped = true;

    public GigaBenchmark(JFrame parentFrame, BenchMarkPanel panel, IJSpace space, boolean isClusterView) {
        _panel = panel;
        _space = space;
        _iterationsField.setColumns(8);
        _iterationsField.setValueInt(1000);
        _resultsArea.setEditable(false);
        _startButton.addActionListener(this);
        _stopButton.addActionListener(this);
        _clearButton.addActionListener(this);
        _stopButton.setEnabled(false);

        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        optionsPanel.add(new JLabel(isClusterView ? "Cluster operation:" : "Operation:"));
        optionsPanel.add(_operationCombo);
        optionsPanel.add(new JLabel("Iterations:"));
        optionsPanel.add(_iterationsField);
        optionsPanel.add(_startButton);
        optionsPanel.add(_stopButton);
        optionsPanel.add(_clearButton);

        JScrollPane resultsPane = new JScrollPane(_resultsArea);
        resultsPane.setBorder(BorderFactory.createTitledBorder("Results"));
        panel.setLayout(new BorderLayout());
        panel.add(optionsPanel, BorderLayout.NORTH);
        panel.add(resultsPane, BorderLayout.CENTER);
    }

    /**
     * Any source other than Start or Stop is the Clear button, which empties the results.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == _startButton)
            start();
        else if (source == _stopButton)
            _stopped = true;
        else
            _resultsArea.setText("");
    }

    private void start() {
        // A space given at construction is used every time; with none, the panel's active space is
        // looked up again on each Start.
        final IJSpace space = _space != null ? _space : _panel.getActiveSpace();
        final String operation = (String) _operationCombo.getSelectedItem();
        final int iterations;
        // An empty iterations field fails to parse, and Start then does nothing and shows no
        // message.
        try {
            iterations = Integer.parseInt(_iterationsField.getText());
        } catch (NumberFormatException e) {
            return;
        }
        if (space == null) {
            append("No active space to run the benchmark on.");
            return;
        }
        // The buttons flip before the thread starts, so a second Start cannot launch a parallel
        // run.
        _stopped = false;
        _startButton.setEnabled(false);
        _stopButton.setEnabled(true);
        new Thread("UI-benchmark") {
            public void run() {
                int done = 0;
                long start = System.currentTimeMillis();
                try {
                    // One template is reused for every read and take, while write and update build
                    // a new document on each iteration.
                    SpaceDocument template = new SpaceDocument(TYPE_NAME);
                    // The loop ends after the requested count or at the first check after Stop; an
                    // exception ends it too, and done then counts only the operations that
                    // completed.
                    for (; done < iterations && !_stopped; done++) {
                        if (operation.equals("Write"))
                            space.write(new SpaceDocument(TYPE_NAME), null, Lease.FOREVER);
                        else if (operation.equals("Read"))
                            space.read(template, null, 0);
                        else if (operation.equals("Take"))
                            space.take(template, null, 0);
                        else
                            space.update(new SpaceDocument(TYPE_NAME), null, Lease.FOREVER, 0);
                    }
                } catch (Exception ex) {
                    SpaceBrowser.showException(operation + " benchmark", ex);
                }
                // The elapsed time is at least 1 ms so the division never divides by zero, and
                // 1000L keeps the product in long; e.g. 1000 operations in 250 ms give
                // 1000*1000/250 = 4000 operations/sec.
                long time = Math.max(1, System.currentTimeMillis() - start);
                append(operation + ": " + done + " operations in " + time + " ms, "
                        + (done * 1000L / time) + " operations/sec" + (_stopped ? " (stopped)" : ""));
                // _stopped is reset only here, after the report, so the (stopped) mark above
                // reflects a Stop pressed during the run.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _stopped = true;
                        _startButton.setEnabled(true);
                        _stopButton.setEnabled(false);
                    }
                });
            }
        }.start();
    }

    /**
     * The append runs on the event thread, which lets the worker call this method.
     */
    private void append(final String line) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _resultsArea.append(line + "\n");
            }
        });
    }
}

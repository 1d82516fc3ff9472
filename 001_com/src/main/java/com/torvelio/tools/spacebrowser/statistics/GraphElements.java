/*
 * Builds the side panel of the statistics history graphs and turns its button clicks into calls on
 * the StatisticPanel it is given. The constructor stacks the TracesDefinition box, the measurement
 * duration spinner with its Apply button, two exclusive display radios and the history checkbox,
 * with Export and Clear buttons placed below them. One actionPerformed serves all three buttons.
 * Apply sends the spinner minutes and the trace checkbox states. Clear may export first and then
 * clears using the spinner minutes. Export saves to a chosen .xls path through a file chooser that
 * is built on first use and kept.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.start.Locator;
import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * This is a panel for graph component The graph component has a secondary panel which contains: The
 * "definitions of colors and scales" for the graph, tools (clear and export) for cleaning the graph
 * and write the graph information into excel file. and the time resolution as well.
 */

public class GraphElements extends JPanel
        implements ActionListener {

    /**
     * Starts checked or unchecked from the constructor flag; isHistoryGraphsEnabled reads its live
     * state on every call.
     */
    private JCheckBox enableHistoryGraphsCheckBox;

    /**
     * Its trace checkboxes are read directly by actionPerformed when Apply is pressed.
     */
    protected TracesDefinition _tracesDefinitionsBox;

    protected JRadioButton opertionRadio = new JRadioButton("Display Total Operations Count History");
    protected JRadioButton tpRadio = new JRadioButton("Display TP[Operations/Sec] History");


    private SpinnerNumberModel timeSpinnerModel; // for changing the time resolution
    private JSpinner timeSpinner; // the display of the timeSpinnerModel
    private JButton applyButton; // for apply the time resolution button

    private JButton clearButton;
    private JButton exportButton;
    private Dimension buttonSize = new Dimension(85, 23);

    /**
     * Stays null until the first export, then is reused, so later exports reopen with the same
     * chooser and its filter.
     */
    private JFileChooser _fileChooser;

    private JFrame _parentFrame;
    private StatisticPanel _statisticPanel;


    public GraphElements(JFrame parentFrame, StatisticPanel statisticPanel, boolean enableStatisticsHistory) {
        super(new BorderLayout());

        _statisticPanel = statisticPanel;
        _parentFrame = parentFrame;

        _tracesDefinitionsBox = new TracesDefinition(parentFrame);

        Box centralBox = new Box(BoxLayout.Y_AXIS);
        enableHistoryGraphsCheckBox = new JCheckBox("Enable History Graphs", enableStatisticsHistory);

        enableHistoryGraphsCheckBox.setToolTipText("Enables tracking statistics history.");

        // Grouping makes the two radios exclusive; tpRadio is selected below, so the throughput
        // view is the default.
        ButtonGroup graphType = new ButtonGroup();
        graphType.add(opertionRadio);
        graphType.add(tpRadio);

        _tracesDefinitionsBox.setBorder(BorderFactory.createTitledBorder("Color/Scale Definitions"));

        Box timeDefinitionBox = createTimeResolutionComponent();

        centralBox.setPreferredSize(new Dimension(240, 200));
        centralBox.setMaximumSize(new Dimension(240, 200));

        centralBox.add(_tracesDefinitionsBox);
        centralBox.add(Box.createVerticalStrut(10));

        tpRadio.setSelected(true);

        Box cbBox = new Box(BoxLayout.X_AXIS);
        cbBox.add(enableHistoryGraphsCheckBox);
        cbBox.add(Box.createHorizontalGlue());

        Box rbBox1 = new Box(BoxLayout.X_AXIS);
        Box rbBox2 = new Box(BoxLayout.X_AXIS);


        rbBox1.add(tpRadio);
        rbBox1.add(Box.createHorizontalGlue());

        rbBox2.add(opertionRadio);
        rbBox2.add(Box.createHorizontalGlue());

        // The vertical glue takes any spare height, which pushes the time box, the radios and the
        // checkbox toward the bottom of the column.
        centralBox.add(Box.createVerticalGlue());
        centralBox.add(timeDefinitionBox);
        centralBox.add(Box.createVerticalStrut(15));
        centralBox.add(rbBox1);
        centralBox.add(Box.createVerticalStrut(1));
        centralBox.add(rbBox2);
        centralBox.add(Box.createVerticalStrut(20));
        centralBox.add(cbBox);
        centralBox.add(Box.createVerticalStrut(35));

        Box buttonsBox = createButtonBox();
        add(centralBox, BorderLayout.CENTER);
        add(buttonsBox, BorderLayout.SOUTH);

        centralBox.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 1));

    }

    /**
     * Builds the minutes spinner and its Apply button and registers this panel as the button's
     * listener. It also assigns timeSpinnerModel, which actionPerformed reads, so it must run
     * before any button is clicked.
     */
    public Box createTimeResolutionComponent() {
        timeSpinnerModel = new SpinnerNumberModel();
        // A null maximum leaves the duration with no upper bound.
        timeSpinnerModel.setMaximum(null);
        timeSpinnerModel.setStepSize(10);
        // The model holds Integer values, and the casts in actionPerformed depend on that. With
        // step 10 and minimum 1, pressing up moves 10 to 20. Pressing down from 10 would give 0,
        // which is below the minimum, so the value stays at 10. Smaller values such as 5 can still
        // be typed.
        timeSpinnerModel.setValue(10);
        timeSpinnerModel.setMinimum(1);
        timeSpinner = new JSpinner(timeSpinnerModel);
        timeSpinner.setPreferredSize(new Dimension(70, 22));
        timeSpinner.setMaximumSize(new Dimension(70, 22));
        applyButton = new JButton("Apply");
        applyButton.setToolTipText("Apply measurement duration in minutes");
        applyButton.setMaximumSize(buttonSize);
        applyButton.setMaximumSize(buttonSize);
        applyButton.setMinimumSize(buttonSize);
        JLabel minutesLabel = new JLabel("minutes");

        Box timeResolutionBox = new Box(BoxLayout.X_AXIS);
        timeResolutionBox.add(timeSpinner);
        timeResolutionBox.add(Box.createHorizontalStrut(3));
        timeResolutionBox.add(minutesLabel);
        timeResolutionBox.add(Box.createHorizontalStrut(15));
        timeResolutionBox.add(applyButton);

        timeResolutionBox.setBorder(BorderFactory.createTitledBorder("History Measurement Duration"));
        timeResolutionBox.setPreferredSize(new Dimension(243, 55));
        timeResolutionBox.setMaximumSize(new Dimension(243, 55));

        applyButton.addActionListener(this);

        return timeResolutionBox;
    }

    /**
     * Centers Export and Clear between two glues and fixes both at buttonSize. It also sets this
     * panel's own bottom border as a side effect.
     */
    private Box createButtonBox() {

        clearButton = new JButton("Clear Graph");
        exportButton = new JButton("Export");

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalGlue());
        buttonsBox.add(exportButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(clearButton);
        buttonsBox.add(Box.createHorizontalGlue());

        exportButton.setPreferredSize(buttonSize);
        clearButton.setPreferredSize(buttonSize);
        exportButton.setMaximumSize(buttonSize);
        clearButton.setMaximumSize(buttonSize);
        exportButton.setMinimumSize(buttonSize);
        clearButton.setMinimumSize(buttonSize);

        exportButton.setToolTipText("Select Excel file for export history data");
        clearButton.setToolTipText("<HTML>Clear both Statistics History graphs<BR>" +
                "and restart measurement</HTML>");

        clearButton.addActionListener(this);
        exportButton.addActionListener(this);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        return buttonsBox;
    }

    /**
     * Passes the call straight through to the traces box.
     */
    public void updateBackgrounds() {
        _tracesDefinitionsBox.updateBackgrounds();
    }

    public boolean isHistoryGraphsEnabled() {
        return enableHistoryGraphsCheckBox.isSelected();
    }


    /**
     * Tells the buttons apart by the event source; a source that is none of the three buttons does
     * nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(clearButton)) {

            int selOption = JOptionPane.showConfirmDialog(_statisticPanel.getParentFrame(),
                    "Do you want to export graphs history to file before clearing?",
                    "Clear History Graphs",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // Only YES exports first. NO or closing the dialog skips the export, and the clear
            // below happens in every case.
            if (selOption == JOptionPane.YES_OPTION) {
                performExportStatistics();
            }
            // Uses the spinner's current value even if that value was never applied.
            _statisticPanel.clearStatisticsHistoryGraphs((Integer) timeSpinnerModel.getValue());
        } else if (source.equals(exportButton)) {
            performExportStatistics();
        } else if (source.equals(applyButton)) {
            // The nine booleans are positional, in this order: read, write, take, update, notify
            // registration, notify acknowledged, notify sent, executors, change. That order
            // differs from the TRACE_INDEX order in IStatistics, so any change must be checked
            // against apply's parameter list.
            _statisticPanel.apply((Integer) timeSpinnerModel.getValue(),
                    _tracesDefinitionsBox.readCBox.isSelected(), _tracesDefinitionsBox.writeCBox.isSelected(),
                    _tracesDefinitionsBox.takeCBox.isSelected(), _tracesDefinitionsBox.updateCBox.isSelected(),
                    _tracesDefinitionsBox.notifyRegistrationCBox.isSelected(),
                    _tracesDefinitionsBox.notifyAcknowledgedCBox.isSelected(),
                    _tracesDefinitionsBox.notifySentCBox.isSelected(),
                    _tracesDefinitionsBox.executorsCBox.isSelected(),
                    _tracesDefinitionsBox.changeCBox.isSelected());
        }
    }

    /**
     * Shows a save dialog and hands the chosen path, forced to end in .xls, to the StatisticPanel;
     * cancelling saves nothing.
     */
    private void performExportStatistics() {

        if (_fileChooser == null) {
            // The wait cursor covers locating the history folder and building the chooser; finally
            // restores the default cursor even if either step throws.
            try {

                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                File statisticsFolder = Locator.getUIStatisticsHistoryHomeDirectory();

                _fileChooser = new JFileChooser(statisticsFolder);
                FileFilterExt xlsFilter = new FileFilterExt("xls", "Excel xls file");
                _fileChooser.addChoosableFileFilter(xlsFilter);

            } finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        int selOption = _fileChooser.showSaveDialog(_parentFrame);
        if (selOption == JFileChooser.APPROVE_OPTION) {
            File selectedFile = _fileChooser.getSelectedFile();
            String selPath = selectedFile.getPath();
            // The check is case sensitive: "history" becomes "history.xls", and "history.XLS"
            // becomes "history.XLS.xls".
            if (!selPath.endsWith(".xls")) {
                selPath += ".xls";
            }

            _statisticPanel.saveStatisticsHistoryToFile(selPath);
        }
    }

}

/*
 * Shows one space's operation statistics as a pie of the latest counters and a history graph that
 * a radio button switches between running totals and per-second throughput. setSpace binds the
 * statistics admin and starts the refresh panel, whose ticks call refresh. refresh fetches the
 * counters, folds multiple-read and multiple-take into read and take, and hands them to
 * updateGraph. updateGraph fills the pie from the checked traces, scales each value by its
 * selected factor, feeds both history graphs through updateHistoryGraphs and keeps the scaled
 * values as the baseline for the next throughput step. saveStatisticsHistoryToFile and apply set a
 * flag that makes refresh return at once while they work on the graphs.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.utils.excel.ExcelWorkbook;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Calls and manages the statistic graphs (diagrams, pie,plot and graph).
 */
public class StatisticPanel
    extends JPanel
    implements IRefreshable, IStatistics {

    /** PieGraph Representing The Space Statistics. */
    protected PieGraph pie;

    /** PlotGraph Representing The Space Statistics History. */
    protected LineGraph lineGraph;

    /** PlotGraph Representing The Space Statistics Throughput History. */
    protected LineGraph tpGraph;

    /** This is a Statistic Bar Graph Panel. */
    private JPanel chartsPanel;

    /** Bar Graph Elements Selections. */
    protected GraphElements graphElements;

    /** Bar Graph Elements. */
    protected ArrayList pieData;

    /** Space Statistics. */
    private StatisticsAdmin stats;

    /** Throughput History Variables. */
    protected long readValueTP = 0L;
    protected long writeValueTP = 0L;
    protected long updateValueTP = 0L;
    protected long takeValueTP = 0L;
    protected long notifyRegistrationValueTP = 0L;
    protected long notifySentValueTP = 0L;
    protected long notifyAckValueTP = 0L;
    protected long executorsValueTP = 0L;
    protected long changeValueTP = 0L;

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
        
    /**
     * The exception already shown
     */
    protected boolean isExceptionShown=false;
    
    /**
     * The refresh panel
     */
    protected RefreshPanel refreshPanel;

    /**
     * Owner of the statistics dialog and of the wait cursor shown during export.
     */
    protected JFrame _parentFrame;
   

    /**
     * Set by setSpace from the admin; while false, refresh fetches nothing but still swaps the
     * history graph to match the radio button.
     */
    private boolean _isStatisticsAvailable;
    /**
     * True only while export or apply runs; refresh checks it first and returns, so no sample is
     * added to graphs being exported or rebuilt. Both setters clear it in a finally block, so a
     * failure cannot leave refreshes blocked.
     */
    private boolean _isApplyInvoked = false;
    /**
     * Cleared by the first history update, which has no earlier sample, so no throughput point is
     * drawn against the zero initial baseline fields.
     */
    private boolean isFirstTPGraphUpdate = true;
    /**
     * Refresh interval, in whole seconds, of the previous history update; a throughput point is
     * added only when the current interval equals it, since otherwise the counter difference would
     * be divided by an interval it was not measured over.
     */
    private long _prevRefreshRate;

    /**
     * Constructs the panel.
     *
     * @param parentFrame parent frame
     */
    public StatisticPanel(JFrame parentFrame) {
        // History graphs are enabled by default.
        this(parentFrame, true);
    }

    /**
     * Constructs the panel.
     *
     * @param parentFrame parent frame
     */
    public StatisticPanel(JFrame parentFrame, boolean enableStatisticsHistory) {

        _parentFrame = parentFrame;

        setBackground(Color.WHITE);

        // Two rows: the pie panel on top and whichever history graph is shown below.
        chartsPanel = new JPanel();
        chartsPanel.setLayout(new GridLayout(2, 1));

        // Built before the graphs because updateGraph reads its checkboxes, scale selectors and
        // history switch, and refresh reads its radio button, on every tick.
        graphElements = new GraphElements(parentFrame, this, enableStatisticsHistory);

        setPreferredSize(new Dimension(800, 600));

        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        pie = new PieGraph();

        String shortLineGraphName = "Operations Statistics History";
        String lineGraphName = " Operations Statistics History (total operations) ";
        lineGraph = new LineGraph(shortLineGraphName);
        lineGraph.setBorder(new TitledBorder(lineGraphName));

        String shortTpGraphName = "Throughput Statistics History";
        String tpGraphName = " Throughput Statistics History (operations/sec.) ";
        // Created here but not added to the grid; replaceGraph puts it in place of lineGraph when
        // the throughput radio button is selected.
        tpGraph = new LineGraph(shortTpGraphName);
        tpGraph.setBorder(new TitledBorder(tpGraphName));

        setBackground(Color.WHITE);
        pie.setBackground(Color.WHITE);

        chartsPanel.setBackground(Color.WHITE);

        JPanel chartControlPanel = new JPanel(new BorderLayout());
        chartControlPanel.add(graphElements, BorderLayout.CENTER);

        refreshPanel = new RefreshPanel(this, false);
        // 3000 ms becomes a 3-second step after the division by 1000 done in updateGraph and in
        // the clear and apply calls.
        refreshPanel.setSelectedRefreshRate(3000);

        //Adding pie graph
        JPanel barPanel = new JPanel();
        barPanel.setLayout(new BorderLayout());
        barPanel.setBackground(Color.WHITE);
        barPanel.setBorder(new TitledBorder(" Operations Statistics Status "));
        barPanel.add(pie, BorderLayout.CENTER);

        chartsPanel.add(barPanel);
        // The totals graph fills the second row at start.
        chartsPanel.add(lineGraph);
        chartsPanel.setPreferredSize(new Dimension(650, 100));

        JScrollPane scrollPane = new JScrollPane(chartsPanel);

        add(scrollPane, BorderLayout.CENTER);
        add(refreshPanel, BorderLayout.NORTH);
        add(chartControlPanel, BorderLayout.EAST);
    }


    /**
     * Set the space involved.
     *
     * @param space the space to set
     */
    public void setSpace(IJSpace space, String spaceName) {
        try {
            // The returned admin may be any object; one that is not a StatisticsAdmin leaves the
            // previous stats and availability flag as they were and starts nothing.
            Object admin = Repository.addSpaceAdminObjectToMap(space);
            if (!(admin instanceof StatisticsAdmin))
                return;

            stats = (StatisticsAdmin) admin;
            _isStatisticsAvailable = stats.isStatisticsAvailable();

            // When statistics are not available the user gets a dialog and the refresh is not
            // started here, and refresh fetches nothing while the flag stays false.
            if (!_isStatisticsAvailable)  {
                String message = "Statistics for Space \"" + spaceName + "\" not Available. Please Start the Statistics Filter.";
                JOptionPane.showConfirmDialog(_parentFrame, message, "Space Statistics", JOptionPane.DEFAULT_OPTION);
                return;
            }

            // Guarded by isStop, so a refresh that is already running is left as it is when
            // setSpace is called again.
            if (refreshPanel.isStop())
                refreshPanel.startStatusRuntime();

        } catch (RemoteException e) {
        }
    }

    /**
     * Replace Between Operation Histori Graph Or Throughput History Graph.
     *
     * @param tp False for operation History graph, True for throughput history graph.
     */
    public void replaceGraph(boolean tp) {

        // A swap happens only when the graph being replaced reports itself valid, so the grid
        // keeps the pie panel plus one history graph; validate lays out the grid again after the
        // swap.
        if (tp) {
            if (lineGraph.isValid()) {
                chartsPanel.remove(lineGraph);
                chartsPanel.add(tpGraph);
                chartsPanel.validate();
            }
        } else {
            if (tpGraph.isValid()) {
                chartsPanel.remove(tpGraph);
                chartsPanel.add(lineGraph);
                chartsPanel.validate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        // Skips the whole tick, including the graph swap, while an export or apply holds the flag.
        if(_isApplyInvoked)
            return;
        
        // A fresh list each tick, so the pie holds only this tick's slices; updateGraph appends to
        // it.
        pieData = new ArrayList();
        StatisticsContext readStat;
        StatisticsContext readMStat;
        StatisticsContext writeStat;
        StatisticsContext updateStat;
        StatisticsContext notifyRegistrationStat;
        StatisticsContext notifySentStat;
        StatisticsContext notifyAcknowledgeStat;
        StatisticsContext takeStat;
        StatisticsContext takeMStat;
        StatisticsContext executorsStat;
        StatisticsContext changeStat;

        try {
            graphElements.updateBackgrounds();

            if (_isStatisticsAvailable) {
                // One remote call returns a context per requested code; a code missing from the
                // map is read as zero below.
                Map<Integer, StatisticsContext> statisticsMap = stats.getStatistics(_statisticsCodes);
                
                // contains the statistic's c ontext for each oc
                readStat = statisticsMap.get(OC_BEFORE_READ);
                readMStat = statisticsMap.get(OC_AFTER_READ_MULTIPLE);
                writeStat = statisticsMap.get(OC_BEFORE_WRITE);
                updateStat = statisticsMap.get(OC_BEFORE_UPDATE);
                notifyRegistrationStat = statisticsMap.get(OC_BEFORE_NOTIFY);
                notifySentStat = statisticsMap.get(OC_BEFORE_NOTIFY_TRIGGER);
                notifyAcknowledgeStat = statisticsMap.get(OC_AFTER_NOTIFY_TRIGGER);
                takeStat = statisticsMap.get(OC_BEFORE_TAKE);
                takeMStat = statisticsMap.get(OC_AFTER_TAKE_MULTIPLE);
                executorsStat = statisticsMap.get(OC_BEFORE_EXECUTE);
                changeStat = statisticsMap.get(OC_AFTER_CHANGE);

                // the selected value for each counter
                long readValue = (readStat == null ? 0 : readStat.getCurrentCount());
                long readMValue = (readMStat == null ? 0 : readMStat.getCurrentCount());
                long writeValue = (writeStat == null ? 0 : writeStat.getCurrentCount());
                long updateValue = (updateStat == null ? 0 : updateStat.getCurrentCount());
                long takeValue = (takeStat == null ? 0 : takeStat.getCurrentCount());
                long takeMValue = (takeMStat == null ? 0 : takeMStat.getCurrentCount());
                long notifyRegistrationValue = (notifyRegistrationStat == null ? 0 : notifyRegistrationStat.getCurrentCount());
                long notifySentValue = (notifySentStat == null ? 0 : notifySentStat.getCurrentCount());
                long notifyAckValue = (notifyAcknowledgeStat == null ? 0 : notifyAcknowledgeStat.getCurrentCount());
                long executorsValue = (executorsStat == null ? 0 : executorsStat.getCurrentCount());
                long changeValue = (changeStat == null ? 0 : changeStat.getCurrentCount());

                //Join read and take multiple counters to read and take caacluations
                takeValue += takeMValue;
                // Multiple-read and multiple-take operations are counted under read and take; for
                // example, 40 reads and 10 multiple reads give a read value of 50.
                readValue += readMValue;

                // false means the pie is rebuilt too, not only the history graphs.
                updateGraph(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue, notifySentValue, notifyAckValue, executorsValue, changeValue, false);
            }

        } catch (NoSuchObjectException e) {
            // Connection losses are logged at FINE only and never shown, so a lost connection does
            // not open a dialog on every tick.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
        catch (ConnectException e)
        {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
        catch (ConnectIOException e)
        {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
        catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);

            // Only the first other exception is shown to the user; later ones are only logged, as
            // nothing in this class resets the flag.
            if(!isExceptionShown) {
                SpaceBrowser.showException(e.toString(), e);
                isExceptionShown=true;
           }
        }

        // Runs after the try, so the shown graph follows the radio button even when fetching
        // failed or statistics are unavailable.
        if (graphElements.tpRadio.isSelected()) {
            replaceGraph(true);
        } else {
            replaceGraph(false);
        }
    }

    /**
     * Updates the graph panel.
     *
     * @param readValue             the read value
     * @param writeValue            the write value
     * @param updateValue           the update value
     * @param takeValue             the take value
     * @param notifyRegistrationValue         the notify count
     * @param notifySentValue        the notify triggered count
     * @param notifyAckValue         the notify received count
     * @param executorsValue        the executors count
     * @param changeValue           the change count
     * @param updtateOnlyThroughput update only the throughput graph if true
     */
    protected void updateGraph(long readValue, long writeValue, long updateValue,
                               long takeValue, long notifyRegistrationValue, long notifySentValue,
                               long notifyAckValue, long executorsValue, long changeValue,
                               boolean updtateOnlyThroughput) {
        // Sleep interval in milliseconds to whole seconds by integer division: 3000 gives 3 and
        // 2500 gives 2.
        int refreshRate = refreshPanel.getSleepInterval() / 1000;

        // The pie is skipped when only throughput is to be updated.
        if (!updtateOnlyThroughput) {

            // Colors are looked up by trace label, so these keys must match the color map's names;
            // Map.get yields null for a label it lacks.
            Map<String, Color> mapping = ColorMap.instance().getColorMapping();

            // Only checked traces get a slice, in the order write, update, read, take, notify
            // sent, notify ack, notify registration, execute, change; an unchecked trace has no
            // slice at all rather than a zero one.
            if (graphElements._tracesDefinitionsBox.writeCBox.isSelected())
                pieData.add(pie.getPieValue(writeValue, mapping.get("Write")));

            if (graphElements._tracesDefinitionsBox.updateCBox.isSelected())
                pieData.add(pie.getPieValue(updateValue, mapping.get("Update")));

            if (graphElements._tracesDefinitionsBox.readCBox.isSelected())
                pieData.add(pie.getPieValue(readValue, mapping.get("Read")));

            if (graphElements._tracesDefinitionsBox.takeCBox.isSelected())
                pieData.add(pie.getPieValue(takeValue, mapping.get("Take")));

            if (graphElements._tracesDefinitionsBox.notifySentCBox.isSelected())
                pieData.add(pie.getPieValue(notifySentValue, mapping.get("Notify sent")));

            if (graphElements._tracesDefinitionsBox.notifyAcknowledgedCBox.isSelected())
                pieData.add(pie.getPieValue(notifyAckValue, mapping.get("Notify ack.")));

            if (graphElements._tracesDefinitionsBox.notifyRegistrationCBox.isSelected())
                pieData.add(pie.getPieValue(notifyRegistrationValue, mapping.get("Notify reg.")));

            if (graphElements._tracesDefinitionsBox.executorsCBox.isSelected())
                pieData.add(pie.getPieValue(executorsValue, mapping.get("Execute")));

            if (graphElements._tracesDefinitionsBox.changeCBox.isSelected())
                pieData.add(pie.getPieValue(changeValue, mapping.get("Change")));

            // The pie gets the raw counts, before any scaling.
            pie.setPie(pieData, refreshRate);
        }

        //calculating readvalue
        readValue = (long) (graphElements._tracesDefinitionsBox.readScalling.getSelected() * ((double) (readValue)));

        //calculating writevalue
        writeValue = (long) (graphElements._tracesDefinitionsBox.writeScalling.getSelected() * ((double) (writeValue)));

        //calculating updatevalue
        updateValue = (long) (graphElements._tracesDefinitionsBox.updateScalling.getSelected() * ((double) (updateValue)));

        //calculating takevalue
        takeValue = (long) (graphElements._tracesDefinitionsBox.takeScalling.getSelected() * ((double) (takeValue)));

        //calculating notifyvalue
        notifyRegistrationValue = (long) (graphElements._tracesDefinitionsBox.notifyRegistrationScalling.getSelected() * ((double) (notifyRegistrationValue)));
        // Like every counter here, scaled by its selected factor with the fraction dropped by the
        // long cast; for example, a factor of 0.5 on 7 gives 3. From here on, the history graphs
        // and the throughput baselines see only scaled values.
        notifySentValue = (long) (graphElements._tracesDefinitionsBox.notifySentScalling.getSelected() * ((double) (notifySentValue)));
        notifyAckValue = (long) (graphElements._tracesDefinitionsBox.notifyAckScalling.getSelected() * ((double) (notifyAckValue)));

        //calculating executors value
        executorsValue = (long) (graphElements._tracesDefinitionsBox.executorsScalling.getSelected() * ((double) (executorsValue)));

        //calculating change value
        changeValue = (long) (graphElements._tracesDefinitionsBox.changeScalling.getSelected() * ((double) (changeValue)));
        
        // When history is off no trace points are added, but the baselines below are still
        // updated, so the first throughput after history is turned back on is measured from the
        // last tick.
        if (graphElements.isHistoryGraphsEnabled()) {
            if (_logger.isLoggable(Level.FINER)) {
                _logger.finer(">>>>> readValue=" + readValue + ", writeValue=" + writeValue + ", updateValue=" + updateValue + ", takeValue=" + takeValue +
                        ", notifyRegistrationValue=" + notifyRegistrationValue + ", notifySentValue=" + notifySentValue + ", notifyAckValue=" + notifyAckValue +
                        ", refreshRate=" + refreshRate + ", executorsValue=" + executorsValue + ", changeValue=" + changeValue);
            }

            // Called before the baseline fields are overwritten, because throughput is computed as
            // the difference from them.
            updateHistoryGraphs(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue,
                    notifySentValue, notifyAckValue, refreshRate, executorsValue, changeValue);
        }

        // These scaled values become the previous sample for the next throughput step.
        readValueTP = readValue;
        writeValueTP = writeValue;
        updateValueTP = updateValue;
        takeValueTP = takeValue;
        notifyRegistrationValueTP = notifyRegistrationValue;
        notifySentValueTP = notifySentValue;
        notifyAckValueTP = notifyAckValue;
        executorsValueTP = executorsValue;
        changeValueTP = changeValue;

        // lineGraph advances one step on every call, even with history off; tpGraph advances only
        // inside updateHistoryGraphs.
        lineGraph.updateColors();
        lineGraph.doStep(1, true);
    }

    /**
     * Adds one point per trace to each history graph, using the same indices in both: 0 read, 1
     * write, 2 update, 3 take, 4 notify registration, 5 notify sent, 6 notify ack, 7 execute, 8
     * change. The boolean sent with each point is whether that trace's checkbox is checked.
     */
    private void updateHistoryGraphs(long readValue, long writeValue, long updateValue,
                                     long takeValue, long notifyRegistrationValue, long notifySentValue,
                                     long notifyAckValue, long refreshRate, long executorsValue,
                                     long changeValue) {

        if (!isFirstTPGraphUpdate) {  //skip the first TP update
            long tp;
            if (_logger.isLoggable(Level.FINER))
                _logger.finer("----TP------" + ", refreshRate=" + refreshRate + ", prevRefreshRate=" + _prevRefreshRate);
            // Example: a read value of 900 now and 600 at the last tick, with a 3-second interval,
            // gives (900 - 600) / 3 = 100 operations per second. Integer division drops the
            // remainder, so 301 / 3 also gives 100, and a negative difference, as when a scaling
            // factor is lowered, is drawn as 0.
            if (_prevRefreshRate == refreshRate) {//update TP graph only if refresh rate does not change
                tp = (readValue - readValueTP) / refreshRate;
                tpGraph.addTracepoint(0, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.readCBox.isSelected(), null);
                if (_logger.isLoggable(Level.FINER))
                    _logger.finer("-READ TP=" + tp +   ", time=" + tpGraph.getTime() + ",readValue=" + readValue + ", readValueTP=" + readValueTP + ",refreshRate=" + refreshRate);
                tp = (writeValue - writeValueTP) / refreshRate;
                tpGraph.addTracepoint(1, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.writeCBox.isSelected(), null);
                tp = (updateValue - updateValueTP) / refreshRate;
                tpGraph.addTracepoint(2, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.updateCBox.isSelected(), null);
                tp = (takeValue - takeValueTP) / refreshRate;
                tpGraph.addTracepoint(3, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.takeCBox.isSelected(), null);
                tp = (notifyRegistrationValue - notifyRegistrationValueTP) / refreshRate;
                tpGraph.addTracepoint(4, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.notifyRegistrationCBox.isSelected(), null);
                tp = (notifySentValue - notifySentValueTP) / refreshRate;
                tpGraph.addTracepoint(5, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.notifySentCBox.isSelected(), null);
                tp = (notifyAckValue - notifyAckValueTP) / refreshRate;
                tpGraph.addTracepoint(6, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.notifyAcknowledgedCBox.isSelected(), null);
                tp = (executorsValue - executorsValueTP) / refreshRate;
                tpGraph.addTracepoint(7, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.executorsCBox.isSelected(), null);
                tp = (changeValue - changeValueTP) / refreshRate;
                tpGraph.addTracepoint(8, (tp < 0 ? 0 : tp), graphElements._tracesDefinitionsBox.changeCBox.isSelected(), null);
            }
        } else {
            // The first call only records the interval; the totals graph is still updated below.
            isFirstTPGraphUpdate = false;
        }
        // Recorded on every call, so after an interval change one throughput point is skipped and
        // the next tick draws again.
        _prevRefreshRate = refreshRate;

        // Update the operations history graph
        lineGraph.addTracepoint(0, readValue, graphElements._tracesDefinitionsBox.readCBox.isSelected(), null);
        lineGraph.addTracepoint(1, writeValue, graphElements._tracesDefinitionsBox.writeCBox.isSelected(), null);
        lineGraph.addTracepoint(2, updateValue, graphElements._tracesDefinitionsBox.updateCBox.isSelected(), null);
        lineGraph.addTracepoint(3, takeValue, graphElements._tracesDefinitionsBox.takeCBox.isSelected(), null);
        lineGraph.addTracepoint(4, notifyRegistrationValue, graphElements._tracesDefinitionsBox.notifyRegistrationCBox.isSelected(), null);
        lineGraph.addTracepoint(5, notifySentValue, graphElements._tracesDefinitionsBox.notifySentCBox.isSelected(), null);
        lineGraph.addTracepoint(6, notifyAckValue, graphElements._tracesDefinitionsBox.notifyAcknowledgedCBox.isSelected(), null);
        lineGraph.addTracepoint(7, executorsValue, graphElements._tracesDefinitionsBox.executorsCBox.isSelected(), null);
        lineGraph.addTracepoint(8, changeValue, graphElements._tracesDefinitionsBox.changeCBox.isSelected(), null);

        // tpGraph steps even on calls that added no throughput point, such as the first one or one
        // right after an interval change.
        tpGraph.updateColors();
        tpGraph.doStep(1, true);
    }

    /*
     Returns false.
    */
   public boolean isRunning() {
        return false;
    }

    /*
       Does nothing.
    */
    public void start(){
        
    }

    /*
      Does nothing.
     */
    public void stop() {
    }


  /**
   * Stop the refresh runtime if not null
   */
    public void stopRefresh()
    {
        if (refreshPanel != null)    
            refreshPanel.stopStatusRuntime();
    }

    /**
    * Does nothing.
    */
    public void setInvokeRefresh(boolean isInvokeServerRefresh)
    {
    }

    /**
     * Save graph histories in excel file
     *
     */
    public void saveStatisticsHistoryToFile(String filePath) {
        ExcelWorkbook excelWorkbook = null;
        // Set before the try and restored in finally, so the cursor comes back even if the export
        // fails.
        _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Stops refresh from adding samples while the graphs are written out.
            _isApplyInvoked = true;
            excelWorkbook = new ExcelWorkbook(filePath);
            // Both graphs write into the same workbook, totals first, then throughput.
            lineGraph.exportToFile(excelWorkbook);
            tpGraph.exportToFile(excelWorkbook);
        } finally {
            // Null when the workbook constructor threw, so only a workbook that was opened gets
            // closed.
            if (excelWorkbook != null)
                excelWorkbook.close();
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            _isApplyInvoked = false;
        }
    }

    public JFrame getParentFrame() {
        return _parentFrame;
    }

    public void clearStatisticsHistoryGraphs(int maxMinutesDuration) {
        // Same seconds conversion as updateGraph, so both graphs are cleared for the interval they
        // were sampled at.
        int refreshInterval = refreshPanel.getSleepInterval()/1000;
        lineGraph.clearGraph(refreshInterval, maxMinutesDuration);
        tpGraph.clearGraph(refreshInterval, maxMinutesDuration);
    }
    
    /**
     * Passes the same interval in seconds, duration and drop flags to both graphs; the flags keep
     * this method's parameter order, which differs from the trace index order, so a new flag must
     * go in the same position in both calls.
     */
    public void apply(int maxMinutesDuration, boolean isReadTraceDrop, boolean isWriteTraceDrop,
                      boolean isTakeTraceDrop, boolean isUpdateTraceDrop,
                      boolean isNotifyRegistrDrop, boolean isNotifyAckDrop,
                      boolean isNotifySentDrop, boolean isExecutorDrop,
                      boolean isChangeDrop) {
        try {
            // Keeps refresh from adding points while the graphs are rebuilt; cleared in finally
            // even if a graph throws.
            _isApplyInvoked = true;
            lineGraph.apply(refreshPanel.getSleepInterval() / 1000, maxMinutesDuration, isReadTraceDrop,
                    isWriteTraceDrop, isTakeTraceDrop, isUpdateTraceDrop, isNotifyRegistrDrop, isNotifyAckDrop,
                    isNotifySentDrop, isExecutorDrop, isChangeDrop);
            tpGraph.apply(refreshPanel.getSleepInterval() / 1000, maxMinutesDuration, isReadTraceDrop, isWriteTraceDrop,
                    isTakeTraceDrop, isUpdateTraceDrop, isNotifyRegistrDrop, isNotifyAckDrop,
                    isNotifySentDrop, isExecutorDrop, isChangeDrop);
        } finally {
            _isApplyInvoked = false;
        }
    }
}

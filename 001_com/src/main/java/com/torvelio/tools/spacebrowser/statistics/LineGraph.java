/*
 * Plots nine live operation-count series (read, write, update, take, three notify kinds, execute,
 * change) on a JChart2D chart inside this panel, and can rebuild or export them. Callers feed it
 * by calling doStep to advance the shared x counter and then addTracepoint once per series index,
 * so every series gets its point at the same x. Each trace holds at most minutes*60/sampleRate
 * points, and the x-value and date lists are trimmed to that length when data is rebuilt or
 * exported. apply rebuilds the chart with new sizing and visibility flags while keeping the newest
 * samples, and exportToFile writes one workbook row per retained sample.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.internal.utils.excel.ExcelWorkbook;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.*;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class LineGraph extends JPanel {

    /**
     * Replaced by a fresh instance on every initChart call, so no outside reference to it stays
     * valid after clearGraph or apply.
     */
    private Chart2D chart;

    /**
     * Running x coordinate for new points; initChart resets it to 0 and each doStep adds its step.
     */
    private int xTime;

    /**
     * Traces by index, and the index is what addTracepoint takes: 0 Read, 1 Write, 2 Update, 3
     * Take, 4 Notify reg., 5 Notify sent, 6 Notify ack., 7 Execute, 8 Change.
     */
    private List<Trace2DLtd> TRACES;

    private Trace2DLtd trace1,  trace2,  trace3,  trace4,  trace5,  trace6,
                       trace7,  trace8,  trace9;
    
    /**
     * Passed as the first argument to every createTitleRow and createRow call in exportToFile.
     */
    private String _name;

    private static final Logger _logger =
        Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    private final static DateFormat _dateFormat = DateFormat
        .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Default window length in minutes, used by the constructor; at one sample per second it gives
     * 600 points per trace.
     */
    public static final int MAX_TRACES_MINUTES_SIZE = 10;

    private static final int MAX_TRACES_SIZE = MAX_TRACES_MINUTES_SIZE * 60;

    /**
     * One x value per doStep plus the initial 0, so it grows one entry ahead of the points added
     * after each step.
     */
    private List<Integer> _xValuesList;
    
    /**
     * One timestamp per doStep made with isCollectDate true, plus one from initChart; exportToFile
     * pairs these with trace points by position.
     */
    private List<Date> _datesList;

    /**
     * Throws NullPointerException on a null name because trim is called on it.
     */
    public LineGraph(String name) {
        _name = name.trim();
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        initChart(1, MAX_TRACES_MINUTES_SIZE);
    }

    /**
     * Builds a new chart and empty traces, resets the counters and swaps the chart into the panel;
     * every existing point is dropped.
     */
    private void initChart(int sampleRate, int maxMinutesDuration) {
        removeAll();
        // Trace capacity, e.g. 10 minutes at sampleRate 5 gives 10*60/5 = 120 points; integer
        // division truncates, and sampleRate 0 throws ArithmeticException.
        int tracesSize = maxMinutesDuration * 60 / sampleRate;
        chart = new Chart2D();
        
        _xValuesList = new LinkedList<Integer>();
        _datesList = new LinkedList<Date>();

        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintGrid(true);
        // Seeds both history lists with the starting x of 0 and the current time, so a sample
        // exists for the first point added before any doStep.
        xTime = 0;
        _xValuesList.add(xTime);
        _datesList.add(new Date());
        
        TRACES = new ArrayList<Trace2DLtd>();

        // Trace2DLtd keeps at most tracesSize points, dropping the oldest once full, which is what
        // limits the visible window.
        trace1 = new Trace2DLtd(tracesSize, "Read");
        trace2 = new Trace2DLtd(tracesSize, "Write");
        trace3 = new Trace2DLtd(tracesSize, "Update");
        trace4 = new Trace2DLtd(tracesSize, "Take");
        trace5 = new Trace2DLtd(tracesSize, "Notify reg.");
        trace6 = new Trace2DLtd(tracesSize, "Notify sent");
        trace7 = new Trace2DLtd(tracesSize, "Notify ack.");
        trace8 = new Trace2DLtd(tracesSize, "Execute");
        trace9 = new Trace2DLtd(tracesSize, "Change");

        // Must run after the nine traces exist and uses the same names as map keys, so a renamed
        // trace also needs its key changed in updateColors.
        updateColors();

        TRACES.add(0, trace1);
        TRACES.add(1, trace2);
        TRACES.add(2, trace3);
        TRACES.add(3, trace4);
        TRACES.add(4, trace5);
        TRACES.add(5, trace6);
        TRACES.add(6, trace7);
        TRACES.add(7, trace8);
        TRACES.add(8, trace9);

        chart.addTrace(trace1);
        chart.addTrace(trace2);
        chart.addTrace(trace3);
        chart.addTrace(trace4);
        chart.addTrace(trace5);
        chart.addTrace(trace6);
        chart.addTrace(trace7);
        chart.addTrace(trace8);
        chart.addTrace(trace9);
        
        chart.setGridColor(Color.DARK_GRAY);

        // The panel is emptied again before adding, so only the new chart is shown; revalidate and
        // repaint make Swing lay it out and draw it.
        removeAll();
        add(chart, BorderLayout.CENTER);
        revalidate();
        repaint();        
    }

    /**
     * Public so the colors can be reapplied from ColorMap after they change; each key must match a
     * trace name exactly.
     */
    public void updateColors() {
        Map<String,Color> colorMapping = ColorMap.instance().getColorMapping();

        trace1.setColor(colorMapping.get("Read"));
        trace2.setColor(colorMapping.get("Write"));
        trace3.setColor(colorMapping.get("Update"));
        trace4.setColor(colorMapping.get("Take"));
        trace5.setColor(colorMapping.get("Notify reg."));
        trace6.setColor(colorMapping.get("Notify sent"));
        trace7.setColor(colorMapping.get("Notify ack."));
        trace8.setColor(colorMapping.get("Execute"));
        trace9.setColor(colorMapping.get("Change"));
    }

    /**
     * Advances time for all traces together; dates are recorded only when asked, so the dates list
     * can become shorter than the x-value list.
     */
    public void doStep(int step, boolean isCollectDate) {
        xTime += step;
        _xValuesList.add(xTime);
        if (isCollectDate)
            _datesList.add(new Date());
    }

    public int getTime() {
        return xTime;
    }

    /**
     * Adds either the given point object or a new point at the current xTime with value, then sets
     * the trace visible or hidden from drow; value is ignored when tracePoint is non-null.
     */
    public void addTracepoint(int traceArg, long value, boolean drow,
            TracePoint2D tracePoint) {
        // An index outside 0..8 throws IndexOutOfBoundsException.
        ITrace2D trace = (ITrace2D) TRACES.get(traceArg);
        if (tracePoint != null)
            trace.addPoint(tracePoint);
        else
            trace.addPoint(xTime, value);
        trace.setVisible(drow);
    }

    /**
     * Same as initChart: all points and history are discarded and capacity is recomputed from the
     * new rate and duration.
     */
    public void clearGraph(int sampleRate, int maxMinutesDuration) {
        initChart(sampleRate, maxMinutesDuration);
    }

    /**
     * Rebuilds the chart at a new size while keeping the data: gathers the current points into
     * per-step samples, resets the chart, keeps at most the newest tracesSize samples, re-adds
     * them at x = 0, 1, 2, … and applies each flag as that trace's visibility.
     */
    public void apply(int sampleRate, int maxMinutesDuration, boolean isReadTraceDrop,
                      boolean isWriteTraceDrop, boolean isTakeTraceDrop,
                      boolean isUpdateTraceDrop, boolean isNotifyRegistrDrop,
                      boolean isNotifyAckDrop, boolean isNotifySentDrop,
                      boolean isExecuteDrop, boolean isChangeDrop) {
        Trace2DLtd readTrace = (Trace2DLtd)TRACES.get(0);
        Trace2DLtd writeTrace = (Trace2DLtd)TRACES.get(1);
        Trace2DLtd takeTrace = (Trace2DLtd)TRACES.get(3);
        Trace2DLtd updateTrace = (Trace2DLtd)TRACES.get(2);
        Trace2DLtd notifyRegistrTrace = (Trace2DLtd)TRACES.get(4);
        Trace2DLtd notifyAckTrace = (Trace2DLtd)TRACES.get(6);
        Trace2DLtd notifySentTrace = (Trace2DLtd)TRACES.get(5);
        Trace2DLtd executorsTrace = (Trace2DLtd)TRACES.get(7);
        Trace2DLtd changeTrace = (Trace2DLtd)TRACES.get(8);


        // Raw casts turn the library's ITracePoint2D iterators into TracePoint2D iterators so the
        // points can be stored in HistoyGraphSample and have their x set later.
        Iterator<TracePoint2D> readTracesIterator = (Iterator)readTrace.iterator();
        Iterator<TracePoint2D> writeTracesIterator = (Iterator)writeTrace.iterator();
        Iterator<TracePoint2D> takeTracesIterator = (Iterator)takeTrace.iterator();
        Iterator<TracePoint2D> updateTracesIterator = (Iterator)updateTrace.iterator();
        Iterator<TracePoint2D> notifyRegistrTracesIterator = (Iterator)notifyRegistrTrace.iterator();
        Iterator<TracePoint2D> notifyAckTracesIterator = (Iterator)notifyAckTrace.iterator();
        Iterator<TracePoint2D> notifySentTracesIterator = (Iterator)notifySentTrace.iterator();
        Iterator<TracePoint2D> executorsTracesIterator = (Iterator)executorsTrace.iterator();
        Iterator<TracePoint2D> changeTracesIterator = (Iterator)changeTrace.iterator();
        
        // Each entry holds the nine points that share a position in their traces; the loop stops
        // at the shortest trace, so extra points on longer traces are dropped.
        List<HistoyGraphSample> allTracesList = new LinkedList<HistoyGraphSample>();

        while (readTracesIterator.hasNext()
               && writeTracesIterator.hasNext()
               && takeTracesIterator.hasNext()
               && updateTracesIterator.hasNext()
               && notifyRegistrTracesIterator.hasNext()
               && notifyAckTracesIterator.hasNext()
               && notifySentTracesIterator.hasNext()
               && executorsTracesIterator.hasNext()
               && changeTracesIterator.hasNext()) {
            
            HistoyGraphSample histoyGraphSample = new HistoyGraphSample(
                                    readTracesIterator.next(),
                                    writeTracesIterator.next(),
                                    takeTracesIterator.next(),
                                    updateTracesIterator.next(),
                                    notifyRegistrTracesIterator.next(),
                                    notifyAckTracesIterator.next(),
                                    notifySentTracesIterator.next(),
                                    executorsTracesIterator.next(),
                                    changeTracesIterator.next());
            allTracesList.add(histoyGraphSample);
        }
        
        // Copied before clearGraph, because initChart replaces _datesList with a new list holding
        // one fresh date.
        List<Date> clonedDatesList = new LinkedList<Date>(_datesList);
            
        // Must run after the points are gathered: the old traces and their iterators belong to the
        // chart that this call discards.
        clearGraph(sampleRate, maxMinutesDuration);
        
        // New capacity, e.g. 5 minutes at sampleRate 1 gives 300; if 450 dates and 450 samples
        // exist, both are cut to the last 300.
        int tracesSize = maxMinutesDuration * 60 / sampleRate;
        int datesListSize = clonedDatesList.size();
        
        // Keeps the newest tracesSize entries. allTracesList is cut by the same count, and is kept
        // whole if it holds fewer than tracesSize samples.
        if (tracesSize < datesListSize) {
            clonedDatesList = clonedDatesList.subList(datesListSize - tracesSize, datesListSize);
            allTracesList = allTracesList.subList(Math.max(0, allTracesList.size() - tracesSize), allTracesList.size());
        }
                
        // Each reused point gets x set to its position, so the rebuilt chart starts at 0 whatever
        // the old x values were.
        int listSize = allTracesList.size();
        for (int index = 0; index < listSize; index++) {
            HistoyGraphSample histoyGraphSample = allTracesList.get(index);
            
            histoyGraphSample._readTrace.x = index;
            // The -1 value is not used because a point object is passed.
            addTracepoint(0, -1, isReadTraceDrop, histoyGraphSample._readTrace);
            
            histoyGraphSample._writeTrace.x = index;
            addTracepoint(1, -1, isWriteTraceDrop, histoyGraphSample._writeTrace);
            
            histoyGraphSample._takeTrace.x = index;
            addTracepoint(3, -1, isTakeTraceDrop, histoyGraphSample._takeTrace);
            
            histoyGraphSample._updateTrace.x = index;
            addTracepoint(2, -1, isUpdateTraceDrop, histoyGraphSample._updateTrace);
            
            histoyGraphSample._notifyRegistrTrace.x = index;
            addTracepoint(4, -1, isNotifyRegistrDrop, histoyGraphSample._notifyRegistrTrace);
            
            histoyGraphSample._notifyAckTrace.x = index;
            addTracepoint(6, -1, isNotifyAckDrop, histoyGraphSample._notifyAckTrace);
            
            histoyGraphSample._notifySentTrace.x = index;                
            addTracepoint(5, -1, isNotifySentDrop, histoyGraphSample._notifySentTrace);  
            
            histoyGraphSample._executeTrace.x = index;
            addTracepoint(7, -1, isExecuteDrop, histoyGraphSample._executeTrace);  
            
            histoyGraphSample._changeTrace.x = index;
            addTracepoint(8, -1, isChangeDrop, histoyGraphSample._changeTrace);  
            
            // Keeps xTime and _xValuesList in step with the re-added points without adding dates;
            // after the loop xTime equals listSize.
            doStep(1, false );
        }
        
        // Replaces the dates list initChart created, so dates match the retained samples and not
        // the rebuild time.
        _datesList = clonedDatesList;
    }
    
    /**
     * Writes a title row and then one row per retained sample: elapsed x, formatted date, and the
     * nine series values cast to int, in title order.
     */
    public void exportToFile(ExcelWorkbook excelWorkbook) {
        String[] title = {"Passed time (sec.)",
                          "Date Time",
                          "Read",
                          "Write",
                          "Take",
                          "Update",
                          "Notify reg.",
                          "Notify sent",
                          "Notify ack.",
                          "Execute",
                          "Change",
                         };
        
        // The title array fixes the column order, which differs from the trace index order, e.g.
        // Take comes before Update.
        excelWorkbook.createTitleRow(_name, title);
        
        Trace2DLtd readTrace = (Trace2DLtd)TRACES.get(0);
        Trace2DLtd writeTrace = (Trace2DLtd)TRACES.get(1);
        Trace2DLtd takeTrace = (Trace2DLtd)TRACES.get(3);
        Trace2DLtd updateTrace = (Trace2DLtd)TRACES.get(2);
        Trace2DLtd notifyRegistrTrace = (Trace2DLtd)TRACES.get(4);
        Trace2DLtd notifyAckTrace = (Trace2DLtd)TRACES.get(6);
        Trace2DLtd notifySentTrace = (Trace2DLtd)TRACES.get(5);
        Trace2DLtd executeTrace = (Trace2DLtd)TRACES.get(7);
        Trace2DLtd changeTrace = (Trace2DLtd)TRACES.get(8);


        Iterator<ITracePoint2D> readTracesIterator = readTrace.iterator();
        Iterator<ITracePoint2D> writeTracesIterator = writeTrace.iterator();
        Iterator<ITracePoint2D> takeTracesIterator = takeTrace.iterator();
        Iterator<ITracePoint2D> updateTracesIterator = updateTrace.iterator();
        Iterator<ITracePoint2D> notifyRegistrTracesIterator = notifyRegistrTrace.iterator();
        Iterator<ITracePoint2D> notifyAckTracesIterator = notifyAckTrace.iterator();
        Iterator<ITracePoint2D> notifySentTracesIterator = notifySentTrace.iterator();
        Iterator<ITracePoint2D> executeTracesIterator = executeTrace.iterator();
        Iterator<ITracePoint2D> changeTracesIterator = changeTrace.iterator();
        
        // The Read trace size is used as the row count; when more steps were recorded than points
        // are held, the x and date lists are cut to their newest listSize entries, e.g. 700 steps
        // with 600 points keeps the last 600.
        int listSize = readTrace.getSize();
        if (listSize < _xValuesList.size()) {
            _xValuesList = _xValuesList.subList(_xValuesList.size() - listSize, _xValuesList.size());
            
            _datesList = _datesList.subList(_datesList.size() - listSize, _datesList.size());
        }
        
        // The nine trace iterators advance together, so row i takes the i-th held point of every
        // series.
        for (int index = 0; index < listSize; index++) {
            Integer xVal = _xValuesList.get(index);
            Date date = _datesList.get(index);
        
            // A row is written only while every trace still has a point; once any trace runs out,
            // later indices write nothing.
            if (readTracesIterator.hasNext()
                && writeTracesIterator.hasNext()
                && takeTracesIterator.hasNext()
                && updateTracesIterator.hasNext()
                && notifyRegistrTracesIterator.hasNext()
                && notifyAckTracesIterator.hasNext()
                && notifySentTracesIterator.hasNext()
                && executeTracesIterator.hasNext()
                && changeTracesIterator.hasNext()) {


                Object[] rowArray = new Object[title.length];
                rowArray[0] = xVal;
                rowArray[1] = _dateFormat.format(date);
                // getY returns a double, so fractional values are truncated by the int cast.
                rowArray[2] = (int)readTracesIterator.next().getY();
                rowArray[3] = (int)writeTracesIterator.next().getY();
                rowArray[4] = (int)takeTracesIterator.next().getY();
                rowArray[5] = (int)updateTracesIterator.next().getY();
                rowArray[6] = (int)notifyRegistrTracesIterator.next().getY();                
                rowArray[7] = (int)notifySentTracesIterator.next().getY();
                rowArray[8] = (int)notifyAckTracesIterator.next().getY();
                rowArray[9] = (int)executeTracesIterator.next().getY();
                rowArray[10] = (int)changeTracesIterator.next().getY();
                
                excelWorkbook.createRow(_name, rowArray);
            }
        }
    }
    
    
    /**
     * One time step across all nine series, built in apply so the points can be re-added together
     * after the chart is reset.
     */
    public class HistoyGraphSample {
        final TracePoint2D _readTrace;
        final TracePoint2D _writeTrace;
        final TracePoint2D _takeTrace;
        final TracePoint2D _updateTrace;
        final TracePoint2D _notifyRegistrTrace;
        final TracePoint2D _notifyAckTrace;
        final TracePoint2D _notifySentTrace;
        final TracePoint2D _executeTrace;
        final TracePoint2D _changeTrace;
        
        HistoyGraphSample(TracePoint2D readTrace, TracePoint2D writeTrace,
                          TracePoint2D takeTrace, TracePoint2D updateTrace,
                          TracePoint2D notifyRegistrTrace, TracePoint2D notifyAckTrace,
                          TracePoint2D notifySentTrace, TracePoint2D executorTrace,
                          TracePoint2D changeTrace) {
            _readTrace = readTrace;
            _writeTrace = writeTrace;
            _takeTrace = takeTrace;
            _updateTrace = updateTrace;
            _notifyRegistrTrace = notifyRegistrTrace;
            _notifyAckTrace = notifyAckTrace;
            _notifySentTrace = notifySentTrace;
            _executeTrace = executorTrace;
            _changeTrace = changeTrace;
        }
    }
}

/*
 * Shows one JEE service's static settings, live web-request counters and two scrolling charts
 * (throughput and average latency), updating the live parts once per TIMEOUT on its own background
 * thread. setJEEConfiguration installs the descriptor and service bean, turns sampling on and
 * fills every field at once. After that RefreshThread calls updateRuntimeView every cycle. That
 * method reads the bean's WebRequestsServiceMonitors, keeps the last two cumulative request and
 * duration totals, and plots deltas between them against the sample counter _time. Sampling does
 * nothing until setInvokeRefresh(true) is called, and the first sample, and the first after the
 * bean changes, is shown in the fields but never plotted.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.openspaces.pu.container.jee.stats.WebRequestsServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * A vertical Box holding three titled sections stacked above the pair of charts, so the whole view
 * can be dropped into any container as one component.
 */
public class JEEConfigurationPanel extends Box {

    private JTextField _jeeContainerTextField;
    private JTextField _hostNameTextField;
    private JTextField _portTextField;
    private JTextField _sslPortTextField;
    private JTextField _modeTextField;
    private JTextField _contextPathTextField;
    private JTextField _totalDurationRequestsTextField;
    private JTextField _activeRequestsTextField;
    private JTextField _totalRequestsTextField;

    private JLabel _urlLabel;

    private MainUI _mainUI;
    private JEEPUServiceDescriptor _curJeeServiceDescriptor;
    /**
     * The last two cumulative totals read from the monitor. Per-sample deltas, and so both charts,
     * come from them.
     */
    private long _prevTotalRequests;
    private long _prevTotalDuration;
    private long _prevPrevTotalRequests;
    private long _prevPrevTotalDuration;
    /**
     * Set when a different bean instance arrives. It makes the next sample refill the counters
     * without plotting a delta measured against the old service's totals.
     */
    private boolean _serviceChanged;

    /**
     * Labels get a fixed minimum and preferred width of 170 so every value field starts at the
     * same x position.
     */
    private static final Dimension labelSize = new Dimension(170, 21);
    private static final Dimension maxLabelSize = new Dimension(470, 21);
    private static final Dimension textFieldSize = new Dimension(140, 23);
    private static final Dimension maxTextFieldSize = new Dimension(750, 23);
    private static final Dimension minTextFieldSize = new Dimension(20, 23);	


    private PUServiceBean _curPUServiceBean;
    /**
     * Read by RefreshThread on every cycle. While false the loop only sleeps.
     */
    private boolean _isRefresh;
    private static final int LEFT_ALLIGN = 3;
    /**
     * Both the refresh period in milliseconds and the divisor in the throughput formula. The
     * formula assumes samples are exactly this far apart.
     */
    private static final long TIMEOUT = 1000;
    private static DecimalFormat nf;
    private static final Logger LOGGER = Logger
	    .getLogger("com.mileren.admin.ui");

    private Trace2DLtd _averageRequestLatencyTrace;
    private Trace2DLtd _requestsThroughputTrace;
    /**
     * Sample index used as the x coordinate of both traces. It grows by one on every
     * updateRuntimeView call, even a failed one.
     */
    private int _time;

    static {
	nf = new DecimalFormat();
	nf.setMaximumFractionDigits(2);
    }

    /**
     * The refresh thread starts here for every panel built. It idles until setInvokeRefresh(true).
     */
    public JEEConfigurationPanel(MainUI mainUI) {
	super(BoxLayout.Y_AXIS);
	_mainUI = mainUI;

	init();
	new RefreshThread("JEE-View-Refresh").start();
    }

    /**
     * Initializes the details view.
     */
    private void init() {
	_urlLabel = new JLabel();
	Box urlBox = new Box(BoxLayout.X_AXIS);
	urlBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	urlBox.add(_urlLabel);
	urlBox.add(Box.createHorizontalGlue());
	// The cursor is changed on the main window, not on the label, so entering and leaving the
	// label must both be handled to restore it.
	_urlLabel.addMouseListener(new MouseAdapter() {

	    @Override
	    public void mouseEntered(MouseEvent e) {
		_mainUI.setCursor(Cursor
			.getPredefinedCursor(Cursor.HAND_CURSOR));

	    }

	    @Override
	    public void mouseExited(MouseEvent e) {
		_mainUI
			.setCursor(Cursor
				.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	    }

	    @Override
	    public void mouseClicked(MouseEvent e) {
		// The URL is read from the current descriptor when the click happens, so after a switch
		// the label opens the new service's address.
		JSpaceUIUtils.showInBrowser(_mainUI, _curJeeServiceDescriptor
			.getURL(), LOGGER);

	    }

	});

	JLabel contextPathLabel = createLabel("Context Path:");
	_contextPathTextField = createTextField();
	Box contextPathBox = new Box(BoxLayout.X_AXIS);
	contextPathBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	contextPathBox.add(contextPathLabel);
	contextPathBox.add(_contextPathTextField);
	contextPathBox.add(Box.createHorizontalGlue());

	JLabel jeeContainerLabel = createLabel("JEE Profile:");
	_jeeContainerTextField = createTextField();
	Box jeeContainerBox = new Box(BoxLayout.X_AXIS);
	jeeContainerBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	jeeContainerBox.add(jeeContainerLabel);
	jeeContainerBox.add(_jeeContainerTextField);
	jeeContainerBox.add(Box.createHorizontalGlue());

	JLabel hostNameLabel = createLabel("Host name:");
	_hostNameTextField = createTextField();
	Box hostNameBox = new Box(BoxLayout.X_AXIS);
	hostNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	hostNameBox.add(hostNameLabel);
	hostNameBox.add(_hostNameTextField);
	hostNameBox.add(Box.createHorizontalGlue());

	JLabel portLabel = createLabel("Port:");
	_portTextField = createTextField();
	Box portVMBox = new Box(BoxLayout.X_AXIS);
	portVMBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	portVMBox.add(portLabel);
	portVMBox.add(_portTextField);
	portVMBox.add(Box.createHorizontalGlue());

	JLabel sslPortLabel = createLabel("HTTPS Port:");
	_sslPortTextField = createTextField();
	Box sslPortBox = new Box(BoxLayout.X_AXIS);
	sslPortBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	sslPortBox.add(sslPortLabel);
	sslPortBox.add(_sslPortTextField);
	sslPortBox.add(Box.createHorizontalGlue());

	JLabel modeLabel = createLabel("Mode:");
	_modeTextField = createTextField();
	Box modeBox = new Box(BoxLayout.X_AXIS);
	modeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	modeBox.add(modeLabel);
	modeBox.add(_modeTextField);
	modeBox.add(Box.createHorizontalGlue());

	JLabel totalRequestsLabel = createLabel("Total Requests:");
	_totalRequestsTextField = createTextField();
	Box totalRequestsBox = new Box(BoxLayout.X_AXIS);
	totalRequestsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	totalRequestsBox.add(totalRequestsLabel);
	totalRequestsBox.add(_totalRequestsTextField);
	totalRequestsBox.add(Box.createHorizontalGlue());

	JLabel activeRequestsLabel = createLabel("Active Requests:");
	_activeRequestsTextField = createTextField();
	Box activeRequestsBox = new Box(BoxLayout.X_AXIS);
	activeRequestsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	activeRequestsBox.add(activeRequestsLabel);
	activeRequestsBox.add(_activeRequestsTextField);
	activeRequestsBox.add(Box.createHorizontalGlue());

	JLabel totalDurationLabel = createLabel("Total Duration:");
	_totalDurationRequestsTextField = createTextField();
	Box totalDurationBox = new Box(BoxLayout.X_AXIS);
	totalDurationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
	totalDurationBox.add(totalDurationLabel);
	totalDurationBox.add(_totalDurationRequestsTextField);
	totalDurationBox.add(Box.createHorizontalGlue());

	Box jeeApplicationSummaryBox = new Box(BoxLayout.Y_AXIS);
	Box jeeContainerDetailsBox = new Box(BoxLayout.Y_AXIS);
	Box webStatisticsBox = new Box(BoxLayout.Y_AXIS);
	jeeApplicationSummaryBox.setBorder(BorderFactory
		.createTitledBorder("JEE Application Summary"));
	jeeContainerDetailsBox.setBorder(BorderFactory
		.createTitledBorder("JEE Container Details"));
	webStatisticsBox.setBorder(BorderFactory
		.createTitledBorder("Web Requests Statistics"));

	// jeeApplicationSummaryBox
	jeeApplicationSummaryBox.add(urlBox);
	jeeApplicationSummaryBox.add(Box.createVerticalStrut(3));
	jeeApplicationSummaryBox.add(contextPathBox);
	jeeApplicationSummaryBox.add(Box.createVerticalStrut(3));

	// jeeContainerDetailsBox
	jeeContainerDetailsBox.add(jeeContainerBox);
	jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
	jeeContainerDetailsBox.add(hostNameBox);
	jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
	jeeContainerDetailsBox.add(portVMBox);
	jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
	jeeContainerDetailsBox.add(sslPortBox);
	jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
	jeeContainerDetailsBox.add(modeBox);
	jeeContainerDetailsBox.add(Box.createVerticalStrut(3));

	// webStatisticsBox
	webStatisticsBox.add(Box.createVerticalStrut(2));
	webStatisticsBox.add(activeRequestsBox);
	webStatisticsBox.add(Box.createVerticalStrut(3));
	webStatisticsBox.add(totalRequestsBox);
	webStatisticsBox.add(Box.createVerticalStrut(3));
	webStatisticsBox.add(totalDurationBox);
	webStatisticsBox.add(Box.createVerticalStrut(3));

	// Each section is capped at a fixed height but may widen up to 2000, so in the vertical Box
	// extra height is not given to these sections.
	jeeContainerDetailsBox.setPreferredSize(new Dimension(1000, 176));
	jeeContainerDetailsBox.setMaximumSize(new Dimension(2000, 176));
	jeeApplicationSummaryBox.setPreferredSize(new Dimension(1000, 82));
	jeeApplicationSummaryBox.setMaximumSize(new Dimension(2000, 82));
	webStatisticsBox.setPreferredSize(new Dimension(1000, 118));
	webStatisticsBox.setMaximumSize(new Dimension(2000, 118));

	Chart2D requestsThroughputChart = new Chart2D();
	requestsThroughputChart.setBorder(new TitledBorder(new LineBorder(
		new Color(127, 157, 185), 1, false),
		" Requests Throughput (requests/second)"));
	requestsThroughputChart.getAxisX().setPaintGrid(true);
	requestsThroughputChart.getAxisY().setPaintGrid(true);
	requestsThroughputChart.setGridColor(Color.LIGHT_GRAY);
	// The trace keeps at most 300 points. At one sample per TIMEOUT that is roughly the last five
	// minutes.
	_requestsThroughputTrace = new Trace2DLtd(300, "");
	_requestsThroughputTrace.setColor(Color.RED);
	requestsThroughputChart.addTrace(_requestsThroughputTrace);

	Chart2D averageRequestLatencyChart = new Chart2D();
	averageRequestLatencyChart.setBorder(new TitledBorder(new LineBorder(
		new Color(127, 157, 185), 1, false),
		" Average Request Latency (in millis)"));
	averageRequestLatencyChart.getAxisX().setPaintGrid(true);
	averageRequestLatencyChart.getAxisY().setPaintGrid(true);
	averageRequestLatencyChart.setGridColor(Color.LIGHT_GRAY);
	_averageRequestLatencyTrace = new Trace2DLtd(300, "");
	_averageRequestLatencyTrace.setColor(Color.RED);
	averageRequestLatencyChart.addTrace(_averageRequestLatencyTrace);

	Box graphsBox = new Box(BoxLayout.X_AXIS);
	graphsBox.add(requestsThroughputChart);
	graphsBox.add(Box.createHorizontalStrut(3));
	graphsBox.add(averageRequestLatencyChart);

	// add all comps and boxes ...
	add(jeeApplicationSummaryBox);
	add(jeeContainerDetailsBox);
	add(webStatisticsBox);
	add(Box.createVerticalStrut(3));
	add(graphsBox);
	add(Box.createVerticalStrut(3));
    }

    /**
     * Creates a text field component.
     * 
     * @return JTextField
     */
    private JTextField createTextField() {
	// The field is read-only and painted with the control background, so it acts as a selectable
	// display value, not an input.
	JTextField textField = new JTextField();
	textField.setPreferredSize(textFieldSize);
	textField.setMaximumSize(maxTextFieldSize);
	textField.setMinimumSize(minTextFieldSize);
	textField.setEditable(false);
	textField.setBackground(SystemColor.control);
	return textField;
    }

    /**
     * Creates a label component.
     * 
     * @param text -
     *                the textual label.
     * @return JLabel.
     */
    private JLabel createLabel(String text) {
	JLabel label = new JLabel(text);
	label.setPreferredSize(labelSize);
	label.setMinimumSize(labelSize);
	label.setMaximumSize(maxLabelSize);
	return label;
    }

    /**
     * Sets the JEE service descriptor and PU service bean shown by this view
     * and refreshes it.
     */
    public void setJEEConfiguration(
	    JEEPUServiceDescriptor jeeServiceDescriptor, PUServiceBean puServiceBean) {
	// The descriptor is always replaced. The bean is compared by reference, so an equal but new
	// instance still counts as a change and suppresses one plot.
	_curJeeServiceDescriptor = jeeServiceDescriptor;
	if (puServiceBean != _curPUServiceBean) {
	    _serviceChanged = true;
	}
	_curPUServiceBean = puServiceBean;
	// Turns on background sampling. It is never turned off again in this panel.
	setInvokeRefresh(true);
	// Runs on the caller's thread, so the fields show values at once rather than waiting for the
	// next refresh cycle.
	updateView();
    }

    public void setInvokeRefresh(boolean refresh) {
	_isRefresh = refresh;
    }

    /**
     * Updates the details view.
     */
    private void updateView() {
	// With no descriptor only the text fields and URL are blanked. The chart traces keep their
	// points.
	if (_curJeeServiceDescriptor == null) {
	    clear();
	    return;
	}

	// Live counters are read first. This also advances _time, so a switch consumes one sample
	// index.
	updateRuntimeView();

	// update the jee-pu statically configuration info
	_hostNameTextField.setText(_curJeeServiceDescriptor.getHost());
	_portTextField.setText(_curJeeServiceDescriptor.getPort() + "");
	_sslPortTextField.setText(_curJeeServiceDescriptor.getSslPort() + "");
	_jeeContainerTextField.setText(_curJeeServiceDescriptor.getType());
	_contextPathTextField.setText(_curJeeServiceDescriptor.getContextPath());
	_modeTextField.setText(_curJeeServiceDescriptor.getMode());

	// Width is measured on the plain URL, not the HTML markup. Sizing the label to that width plus
	// 5 keeps the clickable area, and the hand cursor, close to the visible link text.
	FontMetrics fontMetrics = _urlLabel.getFontMetrics(_urlLabel.getFont());
	_urlLabel.setText("<HTML><A HREF=\""
		+ _curJeeServiceDescriptor.getURL() + "\">"
		+ _curJeeServiceDescriptor.getURL() + "</A></HTML>");
	int stringWidth = fontMetrics
		.stringWidth(_curJeeServiceDescriptor.getURL());
	_urlLabel.setPreferredSize(new Dimension(stringWidth + 5, 23));
	_urlLabel.setMaximumSize(new Dimension(stringWidth + 5, 23));
    }

    private void updateRuntimeView() {
	// update the jee-pu dynamically stats
	try {
	    // Any exception in this block, including unboxing a null counter, is caught below and
	    // logged. The fields keep their previous values and nothing is plotted for that cycle.
	    PUMonitors puMonitors = _curPUServiceBean.getPUMonitors();
	    if (puMonitors != null) {
		Object[] monitorsArray = puMonitors.getMonitors();
		// Every WebRequestsServiceMonitors in the array goes through the same steps, so with
		// several of them the fields show the last one and the totals shift once per monitor.
		for (Object monitor : monitorsArray) {
		    if (!(monitor instanceof WebRequestsServiceMonitors)) {
			continue;
		    }
		    WebRequestsServiceMonitors webRequestsServiceMonitors = (WebRequestsServiceMonitors) monitor;
		    Long totalDuration = webRequestsServiceMonitors
			    .getTotalDuration();
		    Long activeRequests = webRequestsServiceMonitors.getActive();
		    Long totalRequests = webRequestsServiceMonitors.getTotal();
		    _totalDurationRequestsTextField
			    .setText(JSpaceUIUtils.getFullTimeRepresentation(
				    totalDuration, true));
		    _totalRequestsTextField.setText(totalRequests.toString());
		    _activeRequestsTextField.setText(activeRequests.toString());

		    long curTotalRequests = totalRequests;
		    // Throughput is computed before the totals are shifted, while _prevTotalRequests still
		    // holds the prior sample. Example: previous total 500, current 530 gives 1000 * 30 /
		    // 1000 = 30 requests per second.
		    long requestsThroughput = 1000
			    * (curTotalRequests - _prevTotalRequests)
			    / TIMEOUT;
		    long curTotalDuration = totalDuration;

		    // After this shift, prev holds the current sample and prevPrev holds the one before
		    // it. updateAverageRequestsGraph reads exactly these two pairs, so the shift must
		    // happen before that call.
		    _prevPrevTotalDuration = _prevTotalDuration;
		    _prevPrevTotalRequests = _prevTotalRequests;
		    _prevTotalDuration = curTotalDuration;
		    _prevTotalRequests = curTotalRequests;
		    // The first sample, overall or after a service change, has no previous total to diff
		    // against, so nothing is plotted for it.
		    if (_time != 0 && !_serviceChanged) {
			updateRequestsThroughputGraph(requestsThroughput);
			updateAverageRequestsGraph();
		    }
		    // Cleared after the first sample from a new bean, so plotting resumes on the following
		    // cycle.
		    _serviceChanged = false;
		}
	    }
	} catch (Exception e) {
	    if (LOGGER.isLoggable(Level.SEVERE)) {
		LOGGER.log(Level.SEVERE, e.toString(), e);
	    }
	} finally {
	    // Runs even when reading the monitors fails, so the x axis keeps advancing by one per
	    // call.
	    _time++;
	}
    }

    private void updateRequestsThroughputGraph(long requestsThroughput) {
	// The point is plotted at the current sample index, before the finally block increments it.
	_requestsThroughputTrace.addPoint(_time, requestsThroughput);

    }

    private void updateAverageRequestsGraph() {
	// Minus one marks "not computed". Any value still negative at the end is not plotted.
	float averageRequestsDuration = -1;
	// The request delta is held as a float, so the division below is floating point. Example:
	// duration 1200 to 1500 ms and requests 500 to 530 gives 300 / 30 = 10.0 ms.
	float requestsDelta = _prevTotalRequests - _prevPrevTotalRequests;
	// No new requests in the interval plots a latency of 0 and avoids dividing by zero.
	if (requestsDelta == 0){
	    averageRequestsDuration = 0;
	}
	long totalDurartionDelta = _prevTotalDuration - _prevPrevTotalDuration;
	if (requestsDelta != 0){
	    averageRequestsDuration = totalDurartionDelta / requestsDelta;
	}
	// A negative average, from totals that dropped between samples, is skipped.
	if (averageRequestsDuration >= 0){
	    _averageRequestLatencyTrace.addPoint(_time,
		averageRequestsDuration);
	}
    }

    /**
     * Clears the details fields.
     */
    private void clear() {
	// Only the text fields and URL are reset. The prev counters, _time and the traces are left as
	// they are.
	_jeeContainerTextField.setText("");
	_hostNameTextField.setText("");
	_portTextField.setText("");
	_sslPortTextField.setText("");
	_modeTextField.setText("");
	_contextPathTextField.setText("");
	_urlLabel.setText("");

	_totalDurationRequestsTextField.setText("");
	_totalRequestsTextField.setText("");
	_activeRequestsTextField.setText("");

    }

    /**
     * One thread per panel, running for the life of the process. It calls updateRuntimeView
     * directly from this thread, alongside the call setJEEConfiguration makes from its caller.
     */
    private class RefreshThread extends GSThread {
	public RefreshThread(String name) {
	    super(name);
	}

	@Override
	public void run() {
	    while (true) {
		if (_isRefresh) {
		    updateRuntimeView();
		}
		try {
		    // The period is TIMEOUT plus however long the update took, so real intervals are
		    // slightly longer than the throughput formula assumes.
		    Thread.sleep(TIMEOUT);
		} catch (InterruptedException ie) {
		    if (LOGGER.isLoggable(Level.SEVERE)) {
			LOGGER.log(Level.SEVERE, ie.toString(), ie);
		    }
		}
	    }
	}
    }
}

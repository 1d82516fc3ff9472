package com.torvelio.tools.general;

import info.monitorenter.gui.chart.traces.Trace2DLtd;

/**
 * Extension of the info.monitorenter.gui.chart.traces.Trace2DLtd trace.
 *
 */
public class GSTrace2DLtd extends Trace2DLtd
{
}

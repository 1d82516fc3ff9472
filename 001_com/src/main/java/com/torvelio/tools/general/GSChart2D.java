package com.torvelio.tools.general;

import info.monitorenter.gui.chart.Chart2D;

/**
 * Extension of the info.monitorenter.gui.chart.Chart2D chart.
 *
 */
public class GSChart2D extends Chart2D
{
    /**
     * Adds no behaviour: builds the chart exactly as the Chart2D no-argument constructor does.
     */
    public GSChart2D()
    {
        super();
    }
}

/*
 * Paints the current slice values as vertical bars with a scaled y axis, a value label, an
 * optional rate label and a name under each bar. setPie stores the new list and keeps the previous
 * one, so each bar's rate is its change since the last call divided by the interval. The bars are
 * scaled so that the largest value fills the drawable height, and drawAxis uses the same scale so
 * that the tick marks line up with the bar tops.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * PieGraph: draws a bar chart of the slice values.
 */
@SuppressWarnings("serial")
public class PieGraph   extends JComponent
{
    private final static int Y_AXIS_X_START = 43;
    private final static int AXIS_HALF_WIDTH = 5;
    
    private final static int NUM_OF_INTERVALS = 10;
    private final static int X_AXIS_TEXT_START = 1;
    private final static int TEXT_X_OFFSET = 1;
    private final static double HEIGHT_OFFSET = 25;
    private final static int TEXT_Y_OFFSET = 15;

    private List _slicesList;
    private List _slicesTPList;
    /**
     * Static, so the interval given to setPie is shared by all instances.
     */
    private static int timeTp = 1;
    /**
     * At most one fraction digit, used for the K/M/G axis labels, e.g. 12500 prints as 12.5K.
     */
    private static NumberFormat nf = new DecimalFormat();
    static {
        nf.setMaximumFractionDigits(1);
    }

    public PieGraph()
    {
        setBackground(Color.WHITE);
    }

    /**
     * @param slicesList
     * @param timeInterval
     */
    public void setPie(ArrayList slicesList, int timeInterval)
    {
        // The old list becomes the baseline for the rate labels; on the first call that baseline
        // is null and no rates are shown.
        timeTp = timeInterval;
        _slicesTPList = _slicesList;
        _slicesList = slicesList;
        repaint();
    }

    /**
     * @param arg
     * @param color
     * @return
     */
    public PieValue getPieValue(long arg, Color color)
    {
        // Elements of the list given to setPie must be PieValue objects, because drawBar casts
        // each one.
        return new PieValue(arg, color);
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        // Nothing is drawn until setPie has supplied a list.
        if (_slicesList != null)
            drawBar((Graphics2D)g, getBounds(), _slicesList, _slicesTPList, timeTp);
    }

    /**
     * Holds value and color of each slice.
     */
    private class PieValue
    {
        /**
         * Constructor that takes the value of the slice and it's color.
         * 
         * @param value
         * @param color
         */
        public PieValue(long value, Color color)
        {
            this.value = value;
            this.color = color;
        }

        long value;
        Color color;
    }

    /**
     * A bar's bottom is logicHeight - yLength + HEIGHT_OFFSET + yLength = height - 25, the x-axis
     * line that drawAxis draws; e.g. height 350, max 600: scale is 300/600 = 0.5, so value 400
     * gives a 200 px bar whose top is at y 125.
     */
    public void drawBar(Graphics2D g, Rectangle2D area, List slices, List slicesTp, int timeTp) 
    {
        long valueMax = 0;
        long value = 0;
        int size = slices.size();

        // find maximum value
        for (int i = 0; i < size; i++) 
        {
            value = ((PieValue)slices.get(i)).value; 
            
            if (valueMax < value)
                valueMax = value;
        }

        // All values zero (or an empty list) would make the scale divide by zero, so 1000 is used
        // as the maximum.
        if (valueMax == 0)
            valueMax = 1000;
        
        double logicHeight = area.getHeight() - 50; // bar height

        //rule of three, to find 'h' that correspond with 'valueMax'
        double scale = logicHeight / valueMax; 

        drawAxis(g, area, valueMax, scale);
        
        for (int i = 0; i < size; i++) 
        {
            value = ((PieValue)slices.get(i)).value; 
            
            int yLength = (int)(scale * value);
            
            // top left corner of box
            int yStart = (int)(logicHeight - yLength);
            // The width is split into 2*size+1 equal slots with bars in the odd slots, e.g. width
            // 950 and 9 bars gives 50 px slots, with bar 1 at x 150.
            int xWidth = (int)(area.getWidth() / (2 * size + 1));
            
            int xStart;
            // The first bar starts right at the y axis (x 43) rather than at one slot width.
            if (i == 0)
                xStart = Y_AXIS_X_START;
            else
                xStart = (X_AXIS_TEXT_START + 2 * i) * xWidth;
            
            g.setColor(((PieValue)slices.get(i)).color);

            String valueStr  = String.valueOf(value);
            String tp = "";
            if (slicesTp != null && slicesTp.size() > i) {
                PieValue pieValue = (PieValue)slicesTp.get(i);
                // Rate is the change since the previous setPie for the bar at the same position,
                // e.g. (1500 - 900) / 5 = 120 TP; it relies on both lists having the same order.
                long valueTp = (value - pieValue.value) / timeTp;
                tp = valueTp + " TP";
            }
            yStart += HEIGHT_OFFSET;
            g.drawString(valueStr, (float)(xStart + TEXT_X_OFFSET), (float)(yStart - TEXT_Y_OFFSET)); 
            g.drawString(tp, (float)(xStart + TEXT_X_OFFSET), (float)(yStart - 2)); 
            g.fill3DRect(xStart, yStart, xWidth, yLength, true);
            
            g.setColor(Color.BLACK);
            int strX = xStart;
            
            // The bar's name is found by looking up its color in ColorMap's reverse mapping, so
            // two series sharing a color would show the same name.
            String name = (String)ColorMap.instance().getNameMapping().get(((PieValue)slices.get(i)).color);
            
            if (name != null && name.equals("Notify reg."))
                strX -= 4;
            if (name != null)
                g.drawString(name, strX + TEXT_X_OFFSET, (int)logicHeight + 15 + (int)HEIGHT_OFFSET);
            
            g.draw3DRect(xStart, yStart, xWidth, yLength, true);
            
            g.setColor(Color.GRAY);
        }
    }

    private void drawAxis(Graphics2D g, Rectangle2D area, long max, double scale)
    {
        // The x axis sits HEIGHT_OFFSET above the bottom, where the bars end.
        int areaHeight = (int)(area.getHeight() - HEIGHT_OFFSET);
        
        g.setColor(Color.BLACK);
        
        // drawing y axis
        g.drawLine(Y_AXIS_X_START, 0, Y_AXIS_X_START, areaHeight);
        
        int xAxisYCoordinate = areaHeight;
        
        // Integer division, so e.g. a max of 1234 gives ticks every 123 and the top tick falls
        // below the tallest bar.
        long eachIntervalValue = max / NUM_OF_INTERVALS;
        
        for (int index = 0; index <= NUM_OF_INTERVALS; index++)
        {
            int y = areaHeight - (int)(scale * index * eachIntervalValue);
            
            // drawning an interval line on y axis
            g.drawLine(Y_AXIS_X_START - AXIS_HALF_WIDTH, 
                       y,
                       Y_AXIS_X_START + AXIS_HALF_WIDTH,
                       y);
           
            String value = String.valueOf(eachIntervalValue * index);
            int oneK = 1000;
            // Suffix by digit count: more than 10 digits gives G, more than 7 gives M, more than 4
            // gives K, e.g. 25000 has 5 digits and prints as 25K.
            if (value.length() > 10) 
                value = nf.format((double)eachIntervalValue * index / (oneK * oneK * oneK)) + "G";
            else if (value.length() > 7)
                value = nf.format((double)eachIntervalValue * index / (oneK * oneK )) + "M";
            else if (value.length() > 4)
                value = nf.format((double)eachIntervalValue * index / oneK ) + "K";
            g.drawString(value,
                         X_AXIS_TEXT_START, 
                         y + (index == 0 ? 5 : 10)); //setting the text a little lower
        }

        // ending y axis line and drawing x axis
        g.drawLine(Y_AXIS_X_START, xAxisYCoordinate, (int)area.getWidth(), xAxisYCoordinate);
    }
}

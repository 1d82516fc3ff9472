/*
 * Draws a fixed 650x20 strip of six label and count pairs, in the order GSAs, GSMs, LUS, GSCs
 * total, GSCs used and Hosts. Every count is read fresh from Repository, the GSC panel and the
 * hosts view on each paint, so the strip only changes when it is repainted.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class ServicesInstancesInfoPanel extends JPanel
{
    private GSCPanel    _gscPanel;
    private HostsViewPanel _hostsView;
    private Font        _boldFont;
    private Font        _regularFont;
    
    private static final String 
        GSC_TOTAL_LABEL = "Total GSCs:",
        GSC_USED_LABEL = "Used GSCs:",
        LUS_TOTAL_LABEL = "Total LUS:",
        GSA_TOTAL_LABEL = "Total GSAs:",
        GSM_TOTAL_LABEL = "Total GSMs:",
        HOSTS_TOTAL_LABEL = "Total Hosts:";
    
    /**
     * LEFT_MARGIN is the pixel gap before each label and between a label and its value;
     * SENTENCES_MARGIN follows each value, and BASE_LINE is the text baseline.
     */
    private static final int LEFT_MARGIN = 3,
    SENTENCES_MARGIN = 10,
    BASE_LINE = 16;
            
    public ServicesInstancesInfoPanel(GSCPanel gscPanel, HostsViewPanel hostsView)    
    {
        _gscPanel = gscPanel;
        _hostsView = hostsView;
        
        _regularFont = UIManager.getFont("Label.font");
        // The bold font shares the regular label font's family and size and is used only for the
        // counts.
        _boldFont = new Font(_regularFont.getName(), Font.BOLD,_regularFont.getSize());
        setDoubleBuffered(true);
        
        // Equal minimum, preferred and maximum sizes keep the strip at 650x20 under layouts that
        // honour them.
        Dimension size = new Dimension(650, 20);
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        // All advances, including those past the bold counts, are measured with the regular font's
        // metrics.
        FontMetrics fontMetrics = g.getFontMetrics(_regularFont);
        
        int totalGSA =   Repository.getInstance().getGSACount();
        int totalGSM =   Repository.getInstance().getMonitorCount();
        int usedGSC =   _gscPanel.getGSCsInUseCount();
        int totalGSC =   _gscPanel.getGSCCount();
        int totalLUS =   Repository.getInstance().getLookups().length;
        int totalHosts = _hostsView.getHostsCount();
        
        int sLen = fontMetrics.stringWidth(GSA_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(GSA_TOTAL_LABEL, LEFT_MARGIN, BASE_LINE);
        g.setFont(_boldFont);
        
        // For example, a 60-pixel label drawn at 3 puts its value at 3+60+3=66; a 14-pixel value
        // then moves x to 66+10+14=90.
        int x = LEFT_MARGIN + sLen + (LEFT_MARGIN);
        g.drawString(String.valueOf(totalGSA), x ,BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSA));
        
        
        
        sLen = fontMetrics.stringWidth(GSM_TOTAL_LABEL);
        g.setFont(_regularFont);
        // Each later label is drawn at x+LEFT_MARGIN, and x then advances by both margins plus the
        // label width to reach the value.
        g.drawString(GSM_TOTAL_LABEL, x + LEFT_MARGIN ,BASE_LINE);
        g.setFont(_boldFont);
        x += (LEFT_MARGIN + sLen + LEFT_MARGIN);
        g.drawString(String.valueOf(totalGSM), x ,BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSM));
        
        sLen = fontMetrics.stringWidth(LUS_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(LUS_TOTAL_LABEL, x + LEFT_MARGIN ,BASE_LINE);
        g.setFont(_boldFont);
        x+= (LEFT_MARGIN + sLen + LEFT_MARGIN);
        g.drawString(String.valueOf(totalLUS), x ,BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalLUS));
        
        
        
        sLen = fontMetrics.stringWidth(GSC_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(GSC_TOTAL_LABEL, x + LEFT_MARGIN ,BASE_LINE);
        g.setFont(_boldFont);
        x += LEFT_MARGIN + sLen + LEFT_MARGIN;
        g.drawString(String.valueOf(totalGSC), x ,BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSC));
        
        sLen = fontMetrics.stringWidth(GSC_USED_LABEL);
        g.setFont(_regularFont);
        g.drawString(GSC_USED_LABEL, x + LEFT_MARGIN ,BASE_LINE);
        g.setFont(_boldFont);
        x += (LEFT_MARGIN + sLen + LEFT_MARGIN);
        g.drawString(String.valueOf(usedGSC), x ,BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(usedGSC));
        
        sLen = fontMetrics.stringWidth(HOSTS_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(HOSTS_TOTAL_LABEL, x + LEFT_MARGIN ,BASE_LINE);
        g.setFont(_boldFont);
        x += (LEFT_MARGIN + sLen + LEFT_MARGIN);
        // The last value needs no further advance because nothing follows it.
        g.drawString(String.valueOf(totalHosts), x ,BASE_LINE);
    }
}

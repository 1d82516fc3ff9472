/*
 * Drives periodic refreshes of one or more views with a Swing Timer, so refresh() runs on the
 * event thread. The timer, the combo and both buttons all report to the one actionPerformed, which
 * tells them apart by event source. Start and Stop keep the buttons opposite to the timer state,
 * and a new rate reaches a running timer through setDelay, which governs the intervals that
 * follow.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.torvelio.tools.IRefreshable;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Start and stop buttons and a refresh rate chooser; while started, every refresh interval calls
 * refresh() of the registered views on the Swing thread.
 */
public class RefreshPanel extends JPanel implements ActionListener {
    /**
     * Rates in seconds; combo index i shows RATES_SEC[i], so getSleepInterval maps the selected
     * index straight back.
     */
    private static final int[] RATES_SEC = { 1, 3, 5, 10, 30, 60 };

    private final List<IRefreshable> _refreshables;
    /**
     * The 5000 ms start value matches index 2 (5 sec), which the constructor selects;
     * startStatusRuntime sets the delay again anyway.
     */
    private final Timer _timer = new Timer(5000, this);
    private final JComboBox _rateCombo = new JComboBox();
    private final ImageIcon _startIcon = IconsRepository.getInstance().getIcon(113);
    private final ImageIcon _stopIcon = IconsRepository.getInstance().getIcon(114);
    private final JButton _startButton = new JButton("Start", _startIcon);
    private final JButton _stopButton = new JButton("Stop", _stopIcon);

    public RefreshPanel(IRefreshable refreshable, boolean isStartImmediately) {
        this(Collections.singletonList(refreshable), isStartImmediately);
    }

    public RefreshPanel(List<IRefreshable> refreshables, boolean isStartImmediately) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        _refreshables = refreshables;
        for (int rate : RATES_SEC)
            _rateCombo.addItem(rate + " sec");
        // Selected before the listener is added, so this first choice triggers no timer update.
        _rateCombo.setSelectedIndex(2);
        _rateCombo.addActionListener(this);
        _startButton.setToolTipText("Start refreshing");
        _stopButton.setToolTipText("Stop refreshing");
        _startButton.addActionListener(this);
        _stopButton.addActionListener(this);

        add(new JLabel("Refresh rate:"));
        add(_rateCombo);
        add(_startButton);
        add(_stopButton);

        // Either call puts the buttons in a state matching the timer from the start.
        if (isStartImmediately)
            startStatusRuntime();
        else
            stopStatusRuntime();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == _timer) {
            for (IRefreshable refreshable : _refreshables)
                refreshable.refresh();
        } else if (source == _rateCombo) {
            _timer.setDelay(getSleepInterval());
        } else if (source == _startButton) {
            startStatusRuntime();
        } else if (source == _stopButton) {
            stopStatusRuntime();
        }
    }

    /**
     * Starts refreshing; the first refresh comes at once.
     */
    public void startStatusRuntime() {
        // A zero initial delay makes the first refresh fire right after restart, then once per
        // interval.
        _timer.setInitialDelay(0);
        _timer.setDelay(getSleepInterval());
        _timer.restart();
        _startButton.setEnabled(false);
        _stopButton.setEnabled(true);
    }

    public void stopStatusRuntime() {
        _timer.stop();
        _startButton.setEnabled(true);
        _stopButton.setEnabled(false);
    }

    public boolean isStop() {
        return !_timer.isRunning();
    }

    public void setStartButtonEnabled(boolean enabled) {
        _startButton.setEnabled(enabled);
    }

    /**
     * @return the refresh interval in milliseconds
     */
    public int getSleepInterval() {
        return RATES_SEC[_rateCombo.getSelectedIndex()] * 1000;
    }

    /**
     * Selects the listed rate nearest to the given one, in milliseconds.
     */
    public void setSelectedRefreshRate(int millis) {
        // Keeps the first closest rate, so a tie goes to the shorter one; e.g. 7000 ms is 2000
        // from 5 sec and 3000 from 10 sec, so 5 sec is chosen, and 2000 ms, equally far from 1 and
        // 3 sec, picks 1 sec.
        int best = 0;
        for (int i = 1; i < RATES_SEC.length; i++)
            if (Math.abs(RATES_SEC[i] * 1000 - millis) < Math.abs(RATES_SEC[best] * 1000 - millis))
                best = i;
        // A changed selection fires the combo listener, which passes the new interval to the
        // timer.
        _rateCombo.setSelectedIndex(best);
    }

    public ImageIcon getStopIcon() {
        return _stopIcon;
    }
}

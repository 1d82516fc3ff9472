/*
 * Runnable that fetches new log entries for one service and appends them to a styled text pane,
 * meant to be run again and again. The constructor fixes the entry matcher and the process type
 * from the service's type. Each run either asks the owning GSA for the process's logs or reads
 * them straight from the service, appends them while keeping the text to at most 300000
 * characters, refreshes search highlighting, and scrolls to the end when the caret was at an edge.
 * After the first failure every later run does nothing.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicTextPane;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.log.InternalLogHelper;
import com.mileren.internal.log.InternalLogProvider;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntry;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogEntryMatchers;
import com.mileren.log.LogProcessType;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

/**
 * Periodically fetches log entries of a service and appends them to a text pane.
 */
public class LogUpdateTask implements Runnable{

    private BasicTextPane _textComponent;
    private StyledDocument _document;

    private LogEntryMatcher _matcher;

    private Object _service;
    private ServiceItem _serviceItem;

    private long _pid;
    private String _gsaOwnerID;
    /**
     * Lookup-service logs are read straight from the registrar and then filtered on the client
     * side.
     */
    private boolean _isServiceLUS = false;
    /**
     * Once set, it stays set, so every later run returns at once.
     */
    private boolean _isExceptionThrown = false;
    /**
     * Cleared after the first successful run, so the "no entries" placeholder can only be shown on
     * that run.
     */
    private boolean _isFirstLogsRetrieving = true;

    private LogProcessType _processType;

    private final int MAX_LOG_LENGTH = 300000;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    private static final String LOG_ENTRIES_NOT_FOUND = "No logs entries were found";

    public LogUpdateTask(BasicTextPane textComponent, StyledDocument document, int rowsAmount,
                         String filterText, ServiceItem serviceItem, String gsaOwnerID, long pid) {
        _textComponent = textComponent;
        _document = document;
        _serviceItem = serviceItem;
        _service = serviceItem.service;
        _gsaOwnerID = gsaOwnerID;
        _pid = pid;

        // filterText must not be null. A blank or whitespace-only filter means no regex; otherwise
        // the filter is combined with the last-N limit in the first matcher and used alone in the
        // second.
        if (filterText.trim().length() > 0) {
            _matcher = LogEntryMatchers.continuous(
                    LogEntryMatchers.regex(filterText,LogEntryMatchers.lastN(rowsAmount)), LogEntryMatchers.regex(filterText));
        }
        else {
            _matcher = LogEntryMatchers.continuous(LogEntryMatchers.lastN(rowsAmount));
        }

        // For a lookup service, logs are read from the registrar proxy itself and get
        // client-side processing in run. Any service that isn't a lookup service, GSC, GSM or ESM
        // is treated as a GSA.
        if(_service instanceof ServiceRegistrar) {
            _isServiceLUS = true;
            _processType = LogProcessType.LUS;
        }
        else if (_service instanceof GSC) {
            _processType = LogProcessType.GSC;
        }
        else if (_service instanceof GSM) {
            _processType = LogProcessType.GSM;
        }
        else if (_service instanceof ESM) {
            _processType = LogProcessType.ESM;
        }
        else {
            _processType = LogProcessType.GSA;
        }
    }

    public void run() {

        if (_isExceptionThrown) {return;}

        LOGGER.log(Level.FINER, "-- Start Run retrieving logs --");

        try {
            /**
             * Fetch Logs.
             * get the serviceItem of GSA that owns the process. This can be null.
             */

            ServiceItem gsaOwnerServiceItem = null;
            // With no owner ID, or when the repository has no item for it, logs are read directly
            // from the service.
            if (_gsaOwnerID != null) {
                gsaOwnerServiceItem = Repository.getInstance().getGSAServiceItem(_gsaOwnerID);
            }

            LogEntries logs;

            if (gsaOwnerServiceItem != null) {
                GSA gsaOwner = (GSA) gsaOwnerServiceItem.service;
                logs = gsaOwner.logEntries(_processType,_pid, _matcher);
            }
            else {
                // Services that are neither fetched through a GSA nor InternalLogProvider
                // instances fail this cast; the general catch below then stops the task.
                logs = ((InternalLogProvider)_service).logEntriesDirect(_matcher);
                if(_isServiceLUS) logs = InternalLogHelper.clientSideProcess(_matcher, logs);
            }

            int length = _document.getLength();
            if (LOGGER.isLoggable(Level.FINER)) LOGGER.log(Level.FINER, "PID=" + _pid + "---Length:" + length + ", text length:"+ _textComponent.getText().length());

            // Read before new text is inserted: a caret at 0 or at the old end means the view
            // follows the log.
            final int curCaretPosition = _textComponent.getCaretPosition();
            final boolean isScroll = (curCaretPosition == 0) || (curCaretPosition == _document.getLength());

            /**
             * Insert Logs into Document
             */
            for(LogEntry log: logs.logEntries()){
                try{
                    String textWithLF = log.getTextWithLF();

                    if (LOGGER.isLoggable(Level.FINER))
                        LOGGER.log(Level.FINER, "---textWithLF=" + textWithLF);

                    _document.insertString(_document.getLength(), textWithLF,null);

                    length = _document.getLength();

                    // Trims from the front so the newest text stays. For example, a length of
                    // 300120 removes the first 120 characters.
                    if(length > MAX_LOG_LENGTH){

                        _document.remove(0,_document.getLength() - MAX_LOG_LENGTH);

                        if (LOGGER.isLoggable(Level.FINER))
                            LOGGER.log(Level.FINER, "---IN IF, PID=" + _pid + ", Length:"
                            + length);
                    }
                }
                catch(BadLocationException e) { /*should never happended*/ }
            }

            if (logs.logEntries().size() > 0) {
                // Only called when something was appended, so the search highlighting also covers
                // the new text.
                _textComponent.invokeSearch();
            }

            String curText = _textComponent.getText().trim();

            if (_isFirstLogsRetrieving) {
                // The placeholder is only set when the pane is still empty after the first fetch.
                if (curText.length() == 0) {
                    _textComponent.setText(LOG_ENTRIES_NOT_FOUND);
                }
            }

            /**
             * Scroll down only if cursor was at start or end
             */
            if (logs.logEntries().size() > 0 && isScroll) {

                // The caret move is queued on the Swing event thread, after the inserts above.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        _textComponent.setCaretPosition(_document.getLength());
                    }
                });
            }

            _isFirstLogsRetrieving = false;
        }
        catch (IOException ioe) {
            if(LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, ioe.toString(), ioe);
            // An I/O failure on a lookup service gets an explanatory message in the pane; either
            // way the task stops.
            if(_serviceItem.service instanceof ServiceRegistrar)
                _textComponent.setText("The log can only be displayed if the LUS runs as a standalone process.");
            _isExceptionThrown = true;
        }
        catch (Exception e) {
            if(LOGGER.isLoggable(Level.SEVERE)) LOGGER.log(Level.SEVERE, e.toString(), e);
            _isExceptionThrown = true;
        }
        LOGGER.log(Level.FINER, "-- End Run retrieving logs --");
    }
}

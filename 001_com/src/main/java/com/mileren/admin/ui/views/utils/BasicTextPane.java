/*
 * A JTextPane that installs an UnderlineHighlighter and a WordSearcher sharing one highlight
 * color, and registers three named monospaced 11-point styles on its document. search queues the
 * lookup on the event thread, stores the word, and scrolls to the offset the searcher returns.
 * invokeSearch repeats the last stored word.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class BasicTextPane extends JTextPane {
    private StyledDocument _doc;
    public static final String ERROR_STYLE_NAME = "error";
    public static final String SEARCH_STYLE_NAME = "search";
    public static final String REGEX_STYLE_NAME = "regex";
    private WordSearcher _searcher;
    /**
     * Written only inside the queued search task and read by invokeSearch; it is null until the
     * first search has run.
     */
    private String _curSearchTxt;

    private final static Color SELECTION_COLOR = new Color(255, 255, 96);

    /**
     * Foreground color of the regex style.
     */
    private final static Color REGEX_SELECTION_COLOR = new Color(81, 81, 210);

    public BasicTextPane() {
        setHighlighter(new UnderlineHighlighter(this, SELECTION_COLOR));
        _doc = getStyledDocument();
        _searcher = new WordSearcher(this, SELECTION_COLOR);

        initStyles();
    }


    /**
     * The synchronized lock only covers queuing the task, not the search itself, which runs later
     * on the event dispatch thread.
     */
    public synchronized void search(final String word) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        // do the search
                        _curSearchTxt = word;
                        int offset = _searcher.search(word);
                        // An offset of -1 is treated as no match, so the view is neither scrolled
                        // nor repainted.
                        if (offset != -1) {
                            // modelToView maps the character offset to a rectangle; a
                            // BadLocationException is swallowed, so a bad offset just skips the
                            // scroll.
                            try {
                                Rectangle visibleRect = modelToView(offset);
                                scrollRectToVisible(visibleRect);
                                repaint();
                            } catch (BadLocationException e) {
                            }
                        }
                    }
                });
    }

    private void initStyles() {

        //add a general "error" style

        Style style = _doc.addStyle(ERROR_STYLE_NAME, null);
        // Each style is added with a null parent, so only the attributes set here apply; the three
        // styles differ only in foreground color.
        StyleConstants.setForeground(style, Color.ORANGE);
        StyleConstants.setFontFamily(style, "MonoSpaced");
        StyleConstants.setFontSize(style, 11);

        //add a general "search" style
        style = _doc.addStyle(SEARCH_STYLE_NAME, null);
        StyleConstants.setForeground(style, Color.black);
        StyleConstants.setFontFamily(style, "MonoSpaced");
        StyleConstants.setFontSize(style, 11);

        //add a general "regex" style
        style = _doc.addStyle(REGEX_STYLE_NAME, null);
        StyleConstants.setForeground(style, REGEX_SELECTION_COLOR);
        StyleConstants.setFontFamily(style, "MonoSpaced");
        StyleConstants.setFontSize(style, 11);
    }

    public void invokeSearch() {
        // _curSearchTxt changes only when a queued task runs, so calling this right after search
        // may repeat the previous word.
        search(_curSearchTxt);
    }
}

/*
 * Underlines every case-insensitive occurrence of a word in a text component and reports where the
 * first one starts. Each search first removes the highlights this searcher added before, which it
 * recognizes by its own painter instance, so highlights from other painters are left in place.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.Color;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Marks every occurrence of a word in a text component, ignoring case, and replaces the marks of
 * the previous search.
 */
public class WordSearcher {
    private final JTextComponent _component;
    private final Highlighter.HighlightPainter _painter;

    public WordSearcher(JTextComponent component, Color color) {
        _component = component;
        _painter = new UnderlineHighlighter.UnderlinePainter(color);
    }

    /**
     * @return the offset of the first occurrence, or -1 when the word is not found
     */
    public int search(String word) {
        Highlighter highlighter = _component.getHighlighter();
        for (Highlighter.Highlight highlight : highlighter.getHighlights()) {
            // Compared by identity: only highlights made with this searcher's painter are removed.
            if (highlight.getPainter() == _painter) {
                highlighter.removeHighlight(highlight);
            }
        }
        // Clearing happens before this check, so an empty or null word just removes the old marks.
        if (word == null || word.length() == 0) {
            return -1;
        }
        String content;
        try {
            Document doc = _component.getDocument();
            content = doc.getText(0, doc.getLength()).toLowerCase(Locale.ROOT);
        } catch (BadLocationException e) {
            return -1;
        }
        word = word.toLowerCase(Locale.ROOT);
        int firstOffset = -1;
        // The next search starts past the end of the current match, so matches never overlap: "aa"
        // in "aaaa" is found at 0 and 2.
        for (int index = content.indexOf(word); index >= 0; index = content.indexOf(word, index + word.length())) {
            try {
                highlighter.addHighlight(index, index + word.length(), _painter);
            } catch (BadLocationException e) {
                // Stops at the first offset the highlighter rejects; marks already added stay.
                break;
            }
            if (firstOffset == -1) {
                firstOffset = index;
            }
        }
        return firstOffset;
    }
}

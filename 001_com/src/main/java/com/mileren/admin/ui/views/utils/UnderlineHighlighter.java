/*
 * Draws text highlights as a 3-pixel bar along the bottom of the highlighted text instead of a
 * filled box. The highlighter turns on layered drawing, so its UnderlinePainter is asked through
 * paintLayer for each view the highlighted range crosses. Any highlight added without a painter
 * gets the highlighter's own painter.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Highlighter that draws highlights as a thick line under the text. A highlight added without a
 * painter is underlined in the color given here.
 */
public class UnderlineHighlighter extends DefaultHighlighter {
    private final HighlightPainter _painter;

    public UnderlineHighlighter(JTextComponent component, Color color) {
        _painter = new UnderlinePainter(color);
        // Layered drawing sends LayerPainter highlights through paintLayer; the empty paint below
        // would otherwise leave them undrawn.
        setDrawsLayeredHighlights(true);
    }

    @Override
    public Object addHighlight(int p0, int p1, HighlightPainter painter) throws BadLocationException {
        // A null painter means the underline in this highlighter's color.
        return super.addHighlight(p0, p1, painter == null ? _painter : painter);
    }

    public static class UnderlinePainter extends LayeredHighlighter.LayerPainter {
        private final Color _color;

        public UnderlinePainter(Color color) {
            _color = color;
        }

        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        }

        public Shape paintLayer(Graphics g, int p0, int p1, Shape bounds, JTextComponent c, View view) {
            Rectangle rect;
            try {
                Shape shape = view.modelToView(p0, Position.Bias.Forward, p1, Position.Bias.Backward, bounds);
                rect = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
            } catch (BadLocationException e) {
                // Returning null reports no painted area when the range can't be mapped to the
                // view.
                return null;
            }
            // A null color falls back to the component's selection color.
            g.setColor(_color == null ? c.getSelectionColor() : _color);
            // The bar is the bottom 3 rows of the range's box: for a box at y=10 of height 16 it
            // starts at 23 and covers rows 23 to 25.
            int baseline = rect.y + rect.height - 3;
            g.fillRect(rect.x, baseline, rect.width, 3);
            // The returned box tells the highlighter which area was painted.
            return rect;
        }
    }
}

package com.torvelio.tools.spacebrowser;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only digits; when limited, an insertion whose result would exceed the
 * maximum, or fall below the minimum with as many digits as the minimum, is refused. The field may
 * be left empty.
 */
public class WholeNumberField extends JTextField {
    private final boolean _limited;
    private final int _min;
    private final int _max;

    public WholeNumberField() {
        this(false, 0, Integer.MAX_VALUE);
    }

    public WholeNumberField(boolean limited, int min, int max) {
        _limited = limited;
        _min = min;
        _max = max;
        setDocument(new WholeNumberDocument());
    }

    public void setValueInt(int value) {
        setText(String.valueOf(value));
    }

    private class WholeNumberDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // A null insertion changes nothing.
            if (str == null)
                return;
            String text = getText(0, getLength());
            // The check runs on the whole text as it would read after the insertion, not on the
            // inserted part alone.
            String newText = text.substring(0, offs) + str + text.substring(offs);
            if (isValid(newText))
                super.insertString(offs, str, a);
            else
                Toolkit.getDefaultToolkit().beep();
        }

        private boolean isValid(String text) {
            for (int i = 0; i < text.length(); i++)
                if (!Character.isDigit(text.charAt(i)))
                    return false;
            try {
                long value = Long.parseLong(text);
                // A shorter number below the minimum is let through so that typing can still reach
                // the minimum. With min 15 and max 100, "1" is accepted, but "12" is refused
                // because it has as many digits as 15 and is below it.
                return !_limited || (value <= _max
                        && (value >= _min || text.length() < String.valueOf(_min).length()));
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}

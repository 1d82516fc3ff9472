package com.mileren.admin.ui.grid.gsc.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that refuses any insertion whose resulting text would not parse as the configured
 * type. A rejected insertion only beeps.
 */
public class TypePlainDocument extends PlainDocument
{
    private int documentType;

    public static final int DT_INT = 1;
    public static final int DT_LONG = 2;
    public static final int DT_FLOAT = 3;
    public static final int DT_DOUBLE = 4;
    public static final int DT_STRING = 5;

    /**
     * Construcor for a new document of the recieved type only (int/float...).
     * @param docType The type of the document. Can be one of: DT_INT, DT_LONG, DT_FLOAT, DT_DOUBLE, DT_STRING
     */
    public TypePlainDocument(int docType)
    {
        super();
        documentType = docType;
    }

    /**
     * Override of insertString function. The new string will be added only if the result would be a valid string.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        // A null insert changes nothing.
        if (str == null)
        {
            return;
        }
        
        //check property
        if(isValid(offs, str) == false)
        {
            Toolkit.getDefaultToolkit().beep();
        }
        else
        {
            super.insertString(offs, str, a);
        }
    }

    /**
     * Check if a new text is consistent with document type
     * @param offs Offset
     * @param str New text (replacement part)
     * @return true if new string will match type otherwise false
     */
    private boolean isValid(int offs, String str) throws BadLocationException
    {
        String newStr;
        String currStr = getText(0, getLength());
        
        // This is the text as it would read after the insert. An offset past the current length
        // makes substring throw.
        newStr = currStr.substring(0, offs) + str + currStr.substring(offs, currStr.length());
        
        //skip if empty
        if(newStr.length() == 0)
        {
            // An empty result is always accepted, whatever the type.
            return true;
        }

        //try to parse new text
        try
        {
            // DT_STRING and any unlisted type match no case, so every text passes. Parsing rejects
            // out-of-range values: "2147483648" fails for DT_INT, and a lone "-" fails for every
            // numeric type.
            switch (documentType)
            {
                case DT_INT:
                {
                    Integer.parseInt(newStr);
                    break;
                }
                case DT_LONG:
                {
                    Long.parseLong(newStr);
                    break;
                }
                case DT_FLOAT:
                {
                    Float.parseFloat(newStr);
                    break;
                }
                case DT_DOUBLE:
                {
                    Double.parseDouble(newStr);
                    break;
                }
            }
        }
        catch (NumberFormatException ee)
        {
            return false;
        }
        //conversion passed. Text is ok.
        return true;
    }
}

/*
 * A panel that puts a search icon and a text field at its right edge and sends the field's whole
 * text to the given ISearchComponent after every insertion or removal, so each keystroke runs the
 * search again. Clearing a non-empty field, through clear() or Escape on the panel, also runs a
 * search, with an empty string, through the same listener.
 */
package com.mileren.admin.ui.grid.space;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchEditor extends JPanel
{
    private JTextField editor = new JTextField();

    public SearchEditor(final ISearchComponent searchComponent)
    {
        this.setLayout(new BorderLayout());

        // The leading glue takes up any spare width, which pushes the icon and the field to the
        // right end of the box.
        Box searchEditorBox = new Box(BoxLayout.X_AXIS);
        searchEditorBox.add(Box.createHorizontalGlue());
        ImageIcon searchIcon = new ImageIcon(getClass().getResource("/image/browser/search.png"));

        JLabel searchIconLabel = new JLabel(searchIcon);
        searchEditorBox.add(searchIconLabel);
        searchEditorBox.add(Box.createHorizontalStrut(2));
        searchEditorBox.add(editor);
        add(searchEditorBox, BorderLayout.EAST);

        editor.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                searchComponent.search(editor.getText());
            }

            public void removeUpdate(DocumentEvent e)
            {
                searchComponent.search(editor.getText());
            }

            // Attribute-only changes leave the text as it was, so they run no search.
            public void changedUpdate(DocumentEvent e)
            {
            }
        });

        // The listener is on the panel, not on the field, so Escape only clears the text when the
        // panel itself has key focus.
        this.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent keyEvent)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    editor.setText("");
                }
            }
        });

        
        // Preferred and maximum sizes are equal, so the X_AXIS box keeps the field 150 pixels wide
        // and hands extra width to the glue.
        editor.setPreferredSize(new Dimension(150,23));
        editor.setMaximumSize(new Dimension(150,23));

    }

    public void clear()
    {
        editor.setText("");
    }
}

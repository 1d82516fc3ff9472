/*
 * Titled "Properties" box holding an editable key/value table, with buttons to add an empty row,
 * remove the selected row, or load a .properties file into the table. All three buttons share this
 * one listener, and actionPerformed dispatches on the event source. getProperties returns what the
 * table currently holds, and clear empties it.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.util.FilteredFileChooser;
import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class PropertiesPanel extends Box implements ActionListener {

    private PropertiesTable            propertiesTable = new PropertiesTable(true, new Color(230, 230, 230));
    private FilteredFileChooser        propertiesFileChooser;

    private JButton                    _addPropertyButton;
    private JButton                    _removeProperyButton;

    private JButton                    _loadProps;
    private Component                  _parentComponent;
    /**
     * May be null, in which case the chooser is given no starting directory.
     */
    private String                     _deployDir;


    public PropertiesPanel( String deployDir )
    {
        super(BoxLayout.Y_AXIS);

        _deployDir = deployDir;
        Box buttonsBox = new Box(BoxLayout.X_AXIS);

        _addPropertyButton = createAddRemoveButton("+");
        _removeProperyButton = createAddRemoveButton("-");
        _loadProps = new JButton("Load Properties ...");
        _loadProps.addActionListener(this);
        _addPropertyButton.addActionListener(this);
        _removeProperyButton.addActionListener(this);
        _loadProps.setToolTipText("Load Properties for the Space from a properties file");

        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_addPropertyButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_removeProperyButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_loadProps);
        buttonsBox.add(Box.createHorizontalGlue());

        add( propertiesTable );
        add( Box.createVerticalStrut(3) );
        add( buttonsBox );
        add( Box.createVerticalStrut(3) );

        setBorder(BorderFactory.createTitledBorder("Properties"));
    }

    /**
     * Although declared after the constructor, this field is set before the constructor body runs,
     * because field initializers run right after super(). So createAddRemoveButton already sees
     * 24x22.
     */
    private final Dimension buttonSize = new Dimension(24, 22);

    private JButton createAddRemoveButton(String text) {
        JButton button = new JButton(text);
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        return button;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {

        Object source = e.getSource();

        if (source == _loadProps) {

            // The chooser is built once, on the first load, under a wait cursor. The finally block
            // restores the cursor, and this requires the panel to have a root component.
            if (propertiesFileChooser == null) {
                try {
                    if (_parentComponent == null)
                        initParentComponent();
                    _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    File deployDir = null;
                    if (_deployDir != null)
                        deployDir = new File(_deployDir);
                    propertiesFileChooser = new FilteredFileChooser(_parentComponent, deployDir, "Select Properties file", "Load", ".properties");
                } finally {
                    _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

            File propsFile = propertiesFileChooser.getFile();
            // A null file means the user cancelled, so the table is left as it was.
            if (propsFile == null)
                return;

            Properties properties = new Properties();
            // try-with-resources closes the stream. If opening or parsing fails, the stack trace
            // is printed and setProperties is never reached, so the table is unchanged.
            try (FileInputStream propsStream = new FileInputStream(propsFile.getCanonicalPath())) {
                properties.load(propsStream);
                propertiesTable.setProperties(properties);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        } else if (source == _addPropertyButton) {
            // stopCellEditing is called before each change to the row set, both when adding and
            // when removing.
            propertiesTable.stopCellEditing();
            // The new row starts with an empty key and an empty value for the user to fill in.
            propertiesTable.addMapping("", "");
        } else if (source == _removeProperyButton) {
            propertiesTable.stopCellEditing();
            propertiesTable.removeSelectedRow();
        }
    }

    private void initParentComponent() {
        _parentComponent = SwingUtilities.getRoot(this);
    }

    public Properties getProperties() {
        return propertiesTable.getProperties();
    }

    public void clear()
    {
        propertiesTable.clearTable();
    }
}

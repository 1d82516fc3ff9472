/*
 * Builds a Swing panel for editing properties per bean level, with a list of bean levels on the
 * left of a split pane and a properties table on the right. The list's BeanLevelTable is given the
 * same PropertiesTable instance that the right side shows. A "Context" level is added and selected
 * both at construction and on clear, and the remove button refuses to delete it. Every button
 * reports to the single actionPerformed, which dispatches by comparing the event source with each
 * button field. Callers read the result through getWrappersList and getAllBeanNames.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class BeanLevelPropertiesPanel extends Box implements ActionListener
{
    private BeanLevelTable _beansLevelTable;
    private BeanLevelTableModel _beansLevelTableModel;
    /**
     * Created when the field is initialised, so it already exists when init builds the properties
     * box and when createBeansListBox hands it to the BeanLevelTable.
     */
    private PropertiesTable _propertiesTable = new PropertiesTable(true, new Color(230, 230, 230));
    private JButton addPropertyButton;
    private JButton removeProperyButton;
    private JButton addBeanButton;
    private JButton removeBeanButton;
    private JButton loadProps;
    /**
     * Stays null until a dialog or cursor change needs it. It is then set from
     * SwingUtilities.getRoot, so it reflects whatever window holds the panel at that moment.
     */
    private Component _parentComponent;
    private String _deployDir;

    /**
     * Built on the first "Load Properties" click and reused by every later click.
     */
    private FilteredFileChooser propertiesFileChooser;

    public BeanLevelPropertiesPanel(String deployDir)
    {
        super(BoxLayout.X_AXIS);
        _deployDir = deployDir;
        init();
    }

    public List<BeanLevelWrapper> getWrappersList()
    {
        return _beansLevelTableModel.getWrappersList();
    }

    private void init()
    {
        Box propertiesTableBox = createPropertiesTableBox();
        Box beansListBox = createBeansListBox();
        // The beans list goes on the left and the properties table on the right. Both boxes are
        // built before the split pane because each one also creates and wires its own buttons.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, beansListBox, propertiesTableBox);
        // A fixed 140-pixel divider, even though the list's scroll pane prefers a width of 300.
        splitPane.setDividerLocation(140);
        add(splitPane);
        setBorder(BorderFactory.createTitledBorder("Bean Level Properties"));
    }

    private Box createBeansListBox()
    {
        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        Box verticalBox = new Box(BoxLayout.Y_AXIS);
        _beansLevelTableModel = new BeanLevelTableModel();
        _beansLevelTable = new BeanLevelTable(_beansLevelTableModel, _propertiesTable);
        addBeanWrapper(new BeanLevelWrapper("Context", true));
        // Row 0 is the "Context" wrapper just added, so the panel starts with a selected level.
        _beansLevelTable.setRowSelectionInterval(0, 0);
        JScrollPane listScrollPane = new JScrollPane(_beansLevelTable);
        // With the column header removed, the single-column table reads as a plain list.
        listScrollPane.setColumnHeader(null);
        listScrollPane.setPreferredSize(new Dimension(300, 400));
        addBeanButton = createAddRemoveButton("+");
        removeBeanButton = createAddRemoveButton("-");
        addBeanButton.addActionListener(this);
        removeBeanButton.addActionListener(this);

        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(addBeanButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(removeBeanButton);
        buttonsBox.add(Box.createHorizontalGlue());

        verticalBox.add(listScrollPane);
        verticalBox.add(Box.createVerticalStrut(3));
        verticalBox.add(buttonsBox);
        verticalBox.add(Box.createVerticalStrut(3));

        return verticalBox;
    }

    private Box createPropertiesTableBox()
    {
        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        Box verticalBox = new Box(BoxLayout.Y_AXIS);
        addPropertyButton = createAddRemoveButton("+");
        removeProperyButton = createAddRemoveButton("-");
        loadProps = new JButton("Load Properties ...");
        loadProps.addActionListener(this);
        addPropertyButton.addActionListener(this);
        removeProperyButton.addActionListener(this);
        loadProps.setToolTipText("Load Properties for the Space from a properties file");
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(addPropertyButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(removeProperyButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(loadProps);
        buttonsBox.add(Box.createHorizontalGlue());

        verticalBox.add(_propertiesTable);
        verticalBox.add(Box.createVerticalStrut(3));
        verticalBox.add(buttonsBox);
        verticalBox.add(Box.createVerticalStrut(3));

        return verticalBox;
    }

    /**
     * Returns the panel to its starting state: an empty properties table and a model holding only
     * a selected "Context" wrapper.
     */
    public void clear()
    {
        _propertiesTable.clearTable();
        _beansLevelTableModel.clear();
        addBeanWrapper(new BeanLevelWrapper("Context", true));
        _beansLevelTable.setRowSelectionInterval(0, 0);
    }

    /**
     * One shared size for the "+" and "-" buttons. It is set as both preferred and minimum size,
     * so the box layouts do not shrink them.
     */
    private final Dimension buttonSize = new Dimension(24, 22);

    private JButton createAddRemoveButton(String text)
    {
        JButton button = new JButton(text);
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        return button;
    }

    private static final String COMPLETE_TABLE_DATA_MESSAGE = "Please complete filling all data in the table.";

    /**
     * Refuses to add a row while any existing name is blank, then picks the first unused
     * placeholder name. For example, if "<Bean Name >" and "<Bean Name 1>" exist, the loop tests
     * both, raises count to 2 and yields "<Bean Name 2>".
     */
    private void addBeanWrapper()
    {
        if (!isNewRowCanBeAdded())
        {
            return;
        }
        String beanName = "<Bean Name ";
        List<String> allNamesList = getAllBeanNames();
        int count = 0;
        String tempBeanName;
        for (tempBeanName = beanName; allNamesList.contains(tempBeanName + ">"); tempBeanName = beanName + String.valueOf(count))
        {
            count++;
        }
        tempBeanName = tempBeanName + ">";
        addBeanWrapper(tempBeanName);
    }

    /**
     * Checks column 0 of every row. The first blank or whitespace-only name shows a "Missing data"
     * dialog and stops the scan with false.
     */
    private boolean isNewRowCanBeAdded()
    {
        int rowCount = _beansLevelTable.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            String val = _beansLevelTable.getValueAt(i, 0).toString();
            if (val.trim().length() == 0)
            {
                if (_parentComponent == null)
                {
                    initParentComponent();
                }

                JOptionPane.showMessageDialog(_parentComponent, COMPLETE_TABLE_DATA_MESSAGE, "Missing data", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Wrappers created from a bare name are never the context level.
     */
    private void addBeanWrapper(String name)
    {
        _beansLevelTableModel.addWrapper(new BeanLevelWrapper(name, false));
    }

    /**
     * Used for the "Context" wrapper, which is built by the caller with the context flag set.
     */
    private void addBeanWrapper(BeanLevelWrapper beanWrapper)
    {
        _beansLevelTableModel.addWrapper(beanWrapper);
    }

    /**
     * Names come back in model order, one per wrapper, and duplicates are kept.
     */
    public List<String> getAllBeanNames()
    {
        List<BeanLevelWrapper> beanWrappersList = _beansLevelTableModel.getWrappersList();
        List<String> beanNamesList = new ArrayList<String>(beanWrappersList.size());
        for (BeanLevelWrapper beanWrapper : beanWrappersList)
        {
            beanNamesList.add(beanWrapper.getBeanName());
        }
        return beanNamesList;
    }

    public void updateData()
    {
        _beansLevelTable.updateData();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == loadProps)
        {
            // The wait cursor covers only the first chooser construction. The finally block
            // restores the default cursor even if the constructor throws.
            if (propertiesFileChooser == null)
            {
                try
                {
                    if (_parentComponent == null)
                    {
                        initParentComponent();
                    }

                    _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    propertiesFileChooser = new FilteredFileChooser(_parentComponent, new File(_deployDir), "Select Properties file", "Load", ".properties");
                }
                finally
                {
                    _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            // A null file is taken as no selection, and nothing is loaded.
            File propsFile = propertiesFileChooser.getFile();
            if (propsFile == null)
            {
                return;
            }
            Properties properties = new Properties();
            // The stream is closed by try-with-resources. If loading fails, the stack trace is
            // printed and setProperties is skipped, so the table keeps its previous rows.
            try (FileInputStream propsStream = new FileInputStream(propsFile.getCanonicalPath()))
            {
                properties.load(propsStream);
                _propertiesTable.setProperties(properties);
            }
            catch (IOException exc)
            {
                exc.printStackTrace();
            }
        }
        else if (source == addBeanButton)
        {
            addBeanWrapper();
        }
        else if (source == removeBeanButton)
        {
            // Any edit still open in the bean table is stopped before a row is removed, so the
            // editor is not left on a row that shifts or disappears.
            TableCellEditor tableCellEditor = _beansLevelTable.getCellEditor();
            if (tableCellEditor != null)
            {
                tableCellEditor.stopCellEditing();
            }
            int selectedIndex = _beansLevelTable.getSelectedRow();
            if (selectedIndex >= 0)
            {
                if (_beansLevelTableModel.getWrapperAt(selectedIndex).isContext())
                {
                    if (_parentComponent == null)
                    {
                        initParentComponent();
                    }
                    JOptionPane.showMessageDialog(_parentComponent, "\"Context\" Bean Level cannot be removed.");
                    return;
                }
                // After a removal the properties table is cleared, and a row is selected again at
                // the same index, or at the last row if the removed row was the end. For example,
                // removing index 2 of 3 rows leaves 2 rows, so row 1 is selected.
                _beansLevelTableModel.removeWrapperAt(selectedIndex);
                _propertiesTable.clearTable();
                int curListSize = _beansLevelTableModel.getRowCount();
                if (curListSize > 0)
                {
                    if (selectedIndex < curListSize)
                    {
                        _beansLevelTable.setRowSelectionInterval(selectedIndex, selectedIndex);
                    }
                    else if (curListSize > 0)
                    {
                        _beansLevelTable.setRowSelectionInterval(curListSize - 1, curListSize - 1);
                    }
                }
            }
        }
        else if (source == addPropertyButton)
        {
            // Stops the current edit first, so the value being typed is finished before a blank
            // key and value row is appended.
            _propertiesTable.stopCellEditing();
            _propertiesTable.addMapping("", "");
        }
        else if (source == removeProperyButton)
        {
            // Ends any open edit before the selected mapping is dropped.
            _propertiesTable.stopCellEditing();
            _propertiesTable.removeSelectedRow();
        }
    }

    private void initParentComponent()
    {
        _parentComponent = SwingUtilities.getRoot(this);
    }
}

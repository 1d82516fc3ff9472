/*
 * Shows a single-selection JTable in a scroll pane, with a column of buttons to its right that
 * add, remove and clear rows of a DefaultTableModel. The constructor installs an empty model built
 * from the column names and fills a per-column default row with empty strings. Then init wires the
 * listeners, and jbInit builds the layout and the text-keyed button map. A model listener enables
 * Edit, Remove and Remove All only while the model has rows. The Add, Remove and Remove All
 * handlers first commit any cell edit in progress, so typed text reaches the model before rows
 * change.
 */
package com.torvelio.tools.components;

import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Table + controls: add, remove, clean, edit(optional). It is possible to use the class
 * passing the constructor only one parameter: column names.
 */

public class ItemsControlPanel
    extends JPanel
{
    /**
     * Button labels double as the keys of the controls map, so callers pass these constants to
     * getButton.
     */
    final public static String ADD_BUTTON_TEXT = "Add";
    final public static String EDIT_BUTTON_TEXT = "Edit";
    final public static String REMOVE_BUTTON_TEXT = "Remove";
    final public static String REMOVE_ALL_BUTTON_TEXT = "Remove All";

    /*columnIdentifiers for the jtable.*/
    public Vector columnIdentifiers;

    /**
     * The Add button appends this row. The constructor puts one empty string per column here, so a
     * freshly added row has an empty first cell and blocks the next Add until the user fills it
     * in.
     */
    Object columnDefaultValues[];
    String borderTitle;
    boolean askConfirmation;
    /**
     * When false, init attaches no listener to the Add button, and rows must be added by whatever
     * code handles that button.
     */
    boolean actionListenerADD; //if add button supports listener or fill model outside by the listener
    /**
     * Filled in jbInit with each button keyed by its label text.
     */
    protected Map<String, AbstractButton> controls = new Hashtable<String, AbstractButton>();

    protected JButton butAdd = new JButton();
    protected JButton butEdit = new JButton();
    protected JButton butRemove = new JButton();
    protected JButton butRemoveAll = new JButton();
    protected JPanel controlsPanel = new JPanel();

    /*The jtable itself*/
    private JTable jtable = new JTable();

    /*The container for the jtable*/
    protected JScrollPane tableScrollPanel = new JScrollPane();

    /**
     * Owner of the missing-data message. The shorter constructors pass null here.
     */
    private JDialog _parentDialog;


    private static final String COMPLETE_TABLE_DATA_MESSAGE =
            "Please complete filling all data in the table.";

    /**
     * Constructor for the class.
     *
     * @param columnNames    The JTable columnIdentifiers. organization as following array: {"Host",
     *                       "Port", "Properties"}
     * @param actionListenerADD if add button supports listener or fill model outside by the listener
     */
    public ItemsControlPanel(Object[] columnNames, String borderTitle, boolean actionListenerADD,
            JDialog parentDialog)
    {
        this.borderTitle = borderTitle;
        _parentDialog = parentDialog;
        this.askConfirmation = true;
        this.actionListenerADD = actionListenerADD;
        setColumnNames( columnNames );

        // The model is installed before init turns column auto-creation off, so the JTable builds
        // its columns once from these names. setColumnNames keeps a Vector of the names so that
        // clean can rebuild the model with the same columns.
        setDataModel(new DefaultTableModel( columnNames, 0 ));


        columnDefaultValues = new Object[columnNames.length];
        for( int i=0; i<columnDefaultValues.length; i++ )
        {
            columnDefaultValues[i]="";
        }

        // init must follow setDataModel because it registers the row-count listener on the model
        // present now. A model passed to setDataModel later does not update the button states.
        init();
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            // A failure while building the layout is only printed, and the panel is still
            // constructed.
            ex.printStackTrace();
        }
    }

    public ItemsControlPanel( Object[] columnNames, String borderTitle, JDialog parentDialog )
    {
        // Defaults to the Add button adding rows itself.
        this( columnNames, borderTitle, true, parentDialog );
    }

    public ItemsControlPanel( Object[] columnNames )
    {
        // No border title and no parent dialog, so the missing-data message has no owning dialog.
        this( columnNames, null, null);
    }
    
    public ItemsControlPanel()
    {
        this( new Object[0], null, null);
    }


    public void addRow( Object[] rowData )
    {
        // Goes straight to the model and skips the blank-first-column check that the Add button
        // applies.
        getDataModel().addRow(rowData);
    }

    public void setColumnNames( Object[] columnNames )
    {
        this.columnIdentifiers = convertToVector(columnNames);
    }

    public Object[] getColumnNames()
    {
        return columnIdentifiers.toArray();
    }

    public DefaultTableModel getDataModel()
    {
        return  ((DefaultTableModel)jtable.getModel());
    }

    public Vector getSelectedRowData()
    {
        // The selected view row is used directly as the model row. With no selection it is -1 and
        // the Vector lookup throws, so check hasSelectedRow first.
        int index = getJTable().getSelectedRow();
        return (Vector)getDataModel().getDataVector().get(index);
    }

    public boolean hasSelectedRow()
    {
        return getJTable().getSelectedRow() >= 0;
    }

    public void setSelectedRow( int index )
    {
        getJTable().getSelectionModel().setSelectionInterval(index,index);
    }

    public void clean()
    {
        // Committing first keeps the editor from writing into a row that is about to vanish.
        stopCellEditing();
        getDataModel().getDataVector().removeAllElements();
        // setDataVector fires a structure change, which the row-count listener turns into disabled
        // buttons. Because auto-creation is off, the table keeps its existing columns.
        getDataModel().setDataVector( new Object[][]{}, columnIdentifiers.toArray());
    }

    public void setEnabled( boolean b )
    {
        super.setEnabled(b);
        JSpaceUIUtils.setAWTComponentsStatus(controlsPanel, b);
    }

    public void setDataModel( DefaultTableModel tableModel )
    {
        jtable.setModel( tableModel );
    }

    public void setEditButtonVisible( boolean b )
    {
        butEdit.setVisible(b);
    }

    public boolean isEditButtonVisible()
    {
        return butEdit.isVisible();
    }

    public JTable getJTable()
    {
        return jtable;
    }

    /**
     * Set the default value for each column.
     */
    public void setDefaulColumnValues( Object values[] )
    {
        // The array is stored as given, and its entries form each row the Add button appends.
        this.columnDefaultValues = values;
    }

    public Object[] getDefaulColumnValues()
    {
        return columnDefaultValues;
    }

    public AbstractButton getButton( String text )
    {
        return controls.get(text);
    }

    /*Instructs to show/hide controls panel (Add/Remove/Edit)*/
    public void setControlsVisible( boolean b )
    {
        controlsPanel.setVisible( b );
    }

    /*
    * This method inserts any edited data into the
    * table (no need for a user to hit the return key.)
    * */
    public void stopCellEditing() {
        if (jtable.isEditing()) {
            // Commits the text in the open editor to the model, so callers that read the model
            // right after see the typed value.
            jtable.getCellEditor().stopCellEditing();
        }
    }

    private void init()
    {
        jtable.setAutoscrolls(true);
        // Set after the constructor installed the model, so later structure changes such as
        // clean's setDataVector keep the current TableColumns instead of rebuilding them.
        jtable.setAutoCreateColumnsFromModel(false);
        jtable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        jtable.setPreferredScrollableViewportSize(new Dimension(360, 100));

        jtable.getTableHeader().addMouseListener( new ColumnSortListener() );
        jtable.getModel().addTableModelListener( new TableModelListener()
        {
            public void tableChanged( TableModelEvent e )
            {
                // Every model event recomputes the state from the current row count. For example,
                // removing the only row gives 0 and disables all three buttons.
                boolean isEnabled = jtable.getModel().getRowCount() > 0;
                butEdit.setEnabled(isEnabled);
                butRemove.setEnabled(isEnabled);
                butRemoveAll.setEnabled(isEnabled);
            }
        });

        //add listener only if actionListenerADD==true
        if(actionListenerADD)
        butAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if( jtable.isEditing() )
                    jtable.getCellEditor().stopCellEditing();

                // Appends the default row only if no existing row has a blank first cell.
                if (isNewRowCanBeAdded()) {
                    getDataModel().addRow( columnDefaultValues );
                }
            }
        });

        butRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if( jtable.isEditing() )
                    jtable.getCellEditor().stopCellEditing();

                // -1 means nothing is selected, and then nothing is removed.
                int rowIndex = jtable.getSelectedRow();
                if( rowIndex!= -1 )
                {
                    DefaultTableModel tableModel = getDataModel();
                    tableModel.removeRow( rowIndex );

                    int curListSize = tableModel.getRowCount();
                    if( curListSize > 0 )
                    {
                        // Keeps a selection after removal. Removing index 1 of 5 rows leaves 4
                        // rows and selects index 1, the row that moved up. Removing index 4 leaves
                        // 4 rows, 4 is out of range, so the last row, index 3, is selected.
                        if (rowIndex < curListSize)
                        {
                            jtable.setRowSelectionInterval(rowIndex, rowIndex);
                        }
                        else if (curListSize > 0)
                        {
                            jtable.setRowSelectionInterval(curListSize - 1, curListSize - 1);
                        }
                    }
                }
            }
        });

        butRemoveAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if( jtable.isEditing() )
                    jtable.getCellEditor().stopCellEditing();

                // The constructor sets this flag. Any answer other than Yes, including closing the
                // dialog, leaves the rows in place.
                if( askConfirmation )
                {
                    String msg = "Remove all items, are you sure?";
                    if( JOptionPane.showConfirmDialog( ItemsControlPanel.this, msg, "Confirmation",
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION )
                        return;
                }
                clean();
            }
        });
    }

    // a new row is allowed only when no existing row has an empty first column
    private boolean isNewRowCanBeAdded()
    {
        // Reads the first view column of every row. The first value that is empty or only
        // whitespace, such as "  ", shows the message and stops the scan. With no rows the method
        // returns true.
        int rowCount = jtable.getRowCount();
        for (int i=0; i<rowCount; i++)
        {
            String val = jtable.getValueAt(i, 0).toString();

            //means at least one table row has not been completed
            if (val.trim().length()==0)
            {
                JOptionPane.showMessageDialog(_parentDialog, COMPLETE_TABLE_DATA_MESSAGE,
                        "Missing data", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private void jbInit() throws Exception
    {
        butAdd.setText(ADD_BUTTON_TEXT);
        butRemove.setText(REMOVE_BUTTON_TEXT);
        butRemoveAll.setText(REMOVE_ALL_BUTTON_TEXT);
        butEdit.setText(EDIT_BUTTON_TEXT);

        // Keys come from the labels just set, matching the public text constants.
        controls.put(butAdd.getText(), butAdd);
        controls.put(butRemove.getText(), butRemove);
        controls.put(butRemoveAll.getText(), butRemoveAll);
        controls.put(butEdit.getText(),butEdit);

        controlsPanel.setLayout(new GridBagLayout());
        // Add sits in row 0 and Edit in row 1. Remove sits in row 3 with a 15-pixel top gap.
        // Remove All sits in row 4 with weighty 1.0, so it absorbs spare height and the group
        // stays at the top.
        controlsPanel.add(butAdd,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                     ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
        controlsPanel.add(butRemove,
              new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                     ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(15, 2, 2, 2), 0, 0));
        controlsPanel.add(butRemoveAll,
              new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0
                                     ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        controlsPanel.add(butEdit,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        // The etched titled border is drawn only when a title was given.
        if( borderTitle != null )
        {
            this.setBorder(new TitledBorder( BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),
        		    borderTitle));
        }

        tableScrollPanel.getViewport().add(jtable, null);

        this.setLayout(new GridBagLayout());
        // Buttons go in column 1 on the right. The table in column 0 has weights of 1.0 and fills
        // both directions, so it takes all extra space.
        this.add( controlsPanel,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add( tableScrollPanel,
                  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }


    public static Vector convertToVector(Object[] anArray)
    {
        // A null array yields null. Otherwise the elements keep their order.
        if (anArray == null)
        {
            return null;
        }
        Vector<Object> v = new Vector<Object>(anArray.length);
        for (int i = 0; i < anArray.length; i++)
        {
            v.addElement(anArray[i]);
        }

        return v;
    }
}

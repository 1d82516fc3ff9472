/*
 * Shows login properties as an editable two-column key/value table inside a vertical Box, with +
 * and − buttons and the Delete key for adding and removing rows. The constructor turns each
 * property into a LoginPropertyWrapper row in the private table model. Cell edits go straight into
 * those wrappers through setValueAt, and getLoginProperties hands back that same live list. The
 * model reports every row insert, row delete and full refresh to the registered
 * TableChangedListeners, passing the new row count. isDataValid commits any cell still being
 * edited and then checks that rows keyed "username" and "password" have non-blank values, so
 * callers should run it before reading the properties.
 */
package com.mileren.admin.security.ui;

import com.mileren.security.Authority;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

/**
 * Acts as the ActionListener for both the + and − buttons and tells them apart by the event
 * source.
 */
public class CustomLoginPropertiesPanel extends Box
        implements ActionListener {
    /**
     * Parent dialog.
     */
    private final JDialog _parentDialog;
    /**
     * Custom Login properties table.
     */
    private JTable _loginPropertiesTable;

    /**
     * The table model.
     */
    private LoginPropertiesTableModel _loginPropertiesTableModel;

    /**
     * The add property button.
     */
    private JButton _addPropertyButton;

    /**
     * The delete property button.
     */
    private JButton _deletePropertyButton;

    /**
     * The list holding the table change listeners.
     */
    private List<TableChangedListener>  _tableChangeListenersList =
            new ArrayList<TableChangedListener>();

    public CustomLoginPropertiesPanel( JDialog parentDialog, Properties initialProperties ) {
        super( BoxLayout.Y_AXIS );
        _parentDialog = parentDialog;
        // init() must run before loadInitialData because it creates the table model that the rows
        // are loaded into.
        init();
        if ( initialProperties == null )
            initialProperties = new Properties();
        // A null or empty input yields two blank rows, username and password, so the user starts
        // with the keys isDataValid looks for. When the Properties object passed in is empty,
        // those two keys are added to that same object.
        if ( initialProperties.isEmpty() ) {
            initialProperties.setProperty( "username", "" );
            initialProperties.setProperty( "password", "" );
        }
        loadInitialData( initialProperties );
    }


    /**
     * Add change listener.
     */
    public void addTableChangeListener( TableChangedListener tableChangedListener ) {
        // The model calls these listeners on each row insert, row delete and refresh. A listener
        // added after the constructor does not see the events fired while the initial properties
        // were loaded.
        _tableChangeListenersList.add( tableChangedListener );
    }

    /**
     * Initialize the Panel.
     */
    private void init() {
        // The struts leave 6 pixels above the table-and-buttons block and 3 pixels below it.
        add( Box.createVerticalStrut( 6 ) );
        Box loginPropertiesTableBox = createLoginPropertiesTableBox();
        add( loginPropertiesTableBox );
        add( Box.createVerticalStrut( 3 ) );
    }


    /* creates the login properties table with its add/remove buttons */
    private Box createLoginPropertiesTableBox() {

        // Holds only the scroll pane. It is wrapped below in a vertical box together with the
        // button row.
        final Box loginPropertiesTableBox = new Box( BoxLayout.X_AXIS );

        _loginPropertiesTableModel = new LoginPropertiesTableModel();
        _loginPropertiesTable = new JTable( _loginPropertiesTableModel );
        // setTableProperties adds 3 to this height, so rows end up 20 pixels high.
        _loginPropertiesTable.setRowHeight( 17 );
        setTableProperties( _loginPropertiesTable );

        // Keeps the − button enabled only while at least one row is selected.
        _loginPropertiesTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent listSelectionEvent ) {
                handleDeleteButtonState();
            }
        } );

        // The Delete key removes the selected rows, the same as the − button.
        _loginPropertiesTable.addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent keyEvent ) {
                int keyCode = keyEvent.getKeyCode();
                if ( keyCode == KeyEvent.VK_DELETE )
                    deleteSelectedRows();
            }
        } );

        final JScrollPane scrollPane = new JScrollPane( _loginPropertiesTable );
        scrollPane.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );

        loginPropertiesTableBox.add( scrollPane );

        _addPropertyButton = createAddRemoveButton( IconsRepository.getInstance().getIcon( 200 ),
                "+",
                "Add space operation rule" );
        _deletePropertyButton = createAddRemoveButton( IconsRepository.getInstance().getIcon( 201 ),
                "-",
                "Remove selected space operation rule(s)" );

        _addPropertyButton.addActionListener( this );
        _deletePropertyButton.addActionListener( this );

        Box buttonsBox = new Box( BoxLayout.X_AXIS );

        buttonsBox.add( Box.createHorizontalStrut( 5 ) );
        buttonsBox.add( _addPropertyButton );
        buttonsBox.add( Box.createHorizontalStrut( 5 ) );
        buttonsBox.add( _deletePropertyButton );
        // The glue pushes both buttons to the left edge.
        buttonsBox.add( Box.createHorizontalGlue() );


        Box vertBox = new Box( BoxLayout.Y_AXIS );
        vertBox.add( loginPropertiesTableBox );
        vertBox.add( Box.createVerticalStrut( 4 ) );
        vertBox.add( buttonsBox );

        return vertBox;
    }

    /**
     * Sets the fixed preferred and minimum size shared by the + and − buttons. Field initializers
     * run before the constructor body, so this is set by the time init() builds the buttons.
     */
    private final Dimension buttonSize =
            new Dimension( 24, 24 );

    /**
     * Create add/remove button.
     *
     * @param icon    The button icon.
     * @param text    The button text.
     * @param tooltip The button's tooltip.
     * @return The newly created button.
     */
    private JButton createAddRemoveButton( ImageIcon icon, String text, String tooltip ) {
        final JButton button = new JButton( text );
        button.setPreferredSize( buttonSize );
        button.setMinimumSize( buttonSize );
        button.setToolTipText( tooltip );


        return button;
    }

    /* sets table properties */
    private static void setTableProperties( JTable table ) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed( false );
        table.setRowHeight( table.getRowHeight() + 3 );
        // With auto-create off, the columns built when the JTable was constructed are kept even if
        // the model fires a structure change.
        table.setAutoCreateColumnsFromModel( false );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        table.setAutoscrolls( true );
    }


    private void handleDeleteButtonState() {
        _deletePropertyButton.setEnabled( _loginPropertiesTable.getSelectedRows().length > 0 );
    }

    /**
     * Each Properties entry becomes one row, in the order the entry set yields them, which need
     * not be the order the keys were added. Keys and values are cast to String, so an entry that
     * is not a String throws ClassCastException.
     */
    private void loadInitialData( Properties initialProperties ) {
        Set<Map.Entry<Object, Object>> entrySet = initialProperties.entrySet();
        for ( Map.Entry<Object, Object> entry : entrySet ) {
            String propertyName = (String)entry.getKey();
            String propertyValue = (String)entry.getValue();
            _loginPropertiesTableModel.addLoginProperty( new LoginPropertyWrapper( propertyName, propertyValue ) );
        }
    }

    /**
     * Empties the table and drops any edit in progress. cancelCellEditing discards the editor's
     * value instead of writing it back into a row that no longer exists.
     */
    public void clear() {
        _deletePropertyButton.setEnabled( false );
        _loginPropertiesTableModel.clear();
        _loginPropertiesTable.setEditingColumn( -1 );
        _loginPropertiesTable.setEditingRow( -1 );
        TableCellEditor cellEditor = _loginPropertiesTable.getCellEditor();
        if ( cellEditor != null )
            cellEditor.cancelCellEditing();

    }


    /**
     * Returns the model's live list, not a copy. It reflects later edits, and changes made through
     * this reference are not announced to the table.
     */
    public List<LoginPropertyWrapper> getLoginProperties() {
        return _loginPropertiesTableModel.getLoginProperties();
    }


    /**
     * This class is the table model for the login properties table.
     */
    private class LoginPropertiesTableModel
            extends DefaultTableModel {

        /**
         * Column headers. initColumnNames places them at the indices given by
         * CI_INDEX_PROPERTY_KEY (0) and CI_INDEX_PROPERTY_VALUE (1).
         */
        private final String
                CN_INDEX_PROPERTY_KEY = "Property",
                CN_INDEX_PROPERTY_VALUE = "Value";

        public static final int

                CI_INDEX_PROPERTY_KEY = 0,
                CI_INDEX_PROPERTY_VALUE = 1;
        /**
         * The name of the columns in this table.
         */
        protected String[] columnNames;

        /**
         * The current list of login properties that the user sees.
         */
        private final List<LoginPropertyWrapper> _curLoginPropertiesList =
                new ArrayList<LoginPropertyWrapper>();

        /**
         * default c'tor
         */
        public LoginPropertiesTableModel() {
            // Rows live in _curLoginPropertiesList rather than in DefaultTableModel's own data
            // vector. That is why the cell, row-count and column methods below are overridden.
            initColumnNames();
        }

        public void addLoginProperty( LoginPropertyWrapper lp ) {
            _curLoginPropertiesList.add( lp );
            // Fires an insert for just the new last row. For example, with two rows present the
            // list grows to 3 and rows 2..2 are reported.
            int newListSize = _curLoginPropertiesList.size();
            fireTableRowsInserted( newListSize - 1, newListSize - 1 );
        }

        protected void initColumnNames() {
            /* The column indices used in getValueAt and setValueAt
                follow the order defined here.
            */
            columnNames = new String[2];

            int ctr = 0;

            columnNames[ctr++] = CN_INDEX_PROPERTY_KEY;
            columnNames[ctr++] = CN_INDEX_PROPERTY_VALUE;
        }

        @Override
        public void setValueAt( Object aValue, int row, int column ) {
            // An edit aimed past the end of the list, such as a commit arriving after rows were
            // removed, is dropped.
            if ( row >= _curLoginPropertiesList.size() )
                return;
            LoginPropertyWrapper loginPropertyWrapper = _curLoginPropertiesList.get( row );
            // Column 0 renames the key, column 1 replaces the value, and any other column is
            // ignored. aValue is cast to String, so a value that is not a String throws
            // ClassCastException.
            switch ( column ) {
                case CI_INDEX_PROPERTY_KEY: {
                    final String propertyKey = (String)aValue;
                    loginPropertyWrapper.setPropertyKey( propertyKey );
                    break;
                }

                case CI_INDEX_PROPERTY_VALUE: {
                    final String value = (String)aValue;
                    loginPropertyWrapper.setValue( value );
                    break;
                }
            }

        }

        @Override
        public void fireTableDataChanged() {
            // Besides the normal Swing event, each refresh is passed on to the
            // TableChangedListeners with the current row count. The row insert and row delete
            // overrides below do the same.
            super.fireTableDataChanged();
            fireTableRowsChanged();
        }

        public void fireTableRowsInserted( int firstRow, int lastRow ) {
            super.fireTableRowsInserted( firstRow, lastRow );
            fireTableRowsChanged();
        }

        public void fireTableRowsDeleted( int firstRow, int lastRow ) {
            super.fireTableRowsDeleted( firstRow, lastRow );
            fireTableRowsChanged();
        }

        /**
         * Reads getRowCount after the list has already changed, so listeners receive the new
         * count.
         */
        private void fireTableRowsChanged() {
            int rowCount = getRowCount();
            for ( TableChangedListener tableChangedListener : _tableChangeListenersList ) {
                tableChangedListener.rowsNumChanged( rowCount );
            }
        }

        /**
         * The table is editable at all times.
         */
        public boolean isCellEditable( int row, int column ) {
            return ( true );
        }

        /**
         * removes the given rows from the list
         */
        public void removeClassIndexAt( int... rows ) {
            // Walks the indices from last to first so that each removal leaves the lower indices
            // pointing at the same rows. For example, ascending input [1, 3] removes 3 and then 1.
            // rows[index] is an int, so List.remove(int) removes by position. A single
            // data-changed event covers the whole batch.
            for ( int index = rows.length - 1; index >= 0; index-- ) {
                _curLoginPropertiesList.remove( rows[index] );
            }
            fireTableDataChanged();
        }

        /**
         * get the value at a certain rows & column
         */
        public Object getValueAt( int row, int column ) {
            // Out-of-range rows, including -1, return null instead of throwing.
            if ( row < 0 || row >= _curLoginPropertiesList.size() ) {
                return ( null );
            }
            LoginPropertyWrapper loginPropertyWrapper = _curLoginPropertiesList.get( row );
            if ( loginPropertyWrapper != null ) {
                return ( getCellValue( loginPropertyWrapper, column ) );
            }
            return ( null );
        }

        /**
         * get the number of columns
         */
        public int getColumnCount() {
            return ( columnNames.length );
        }

        /**
         * get a certain column's name
         */
        public String getColumnName( int column ) {
            return ( columnNames[ column ] );
        }

        /**
         * get the class of a certain column
         */
        public Class getColumnClass( int columnIndex ) {
            // The column type is taken from the row-0 value. With an empty table, or with a null
            // key or value in row 0, this returns null.
            final Object obj = getValueAt( 0, columnIndex );
            if ( obj != null ) {
                return ( obj.getClass() );
            }
            return ( null );
        }

        /**
         * get the number of rows
         */
        public int getRowCount() {
            // The null check covers any call made while the DefaultTableModel constructor is still
            // running, before this class's field initializers have set the list.
            return ( _curLoginPropertiesList == null
                    ? 0 : _curLoginPropertiesList.size() );
        }

        /**
         * Unknown column indices give an empty string.
         */
        private Object getCellValue( LoginPropertyWrapper loginPropertyWrapper, int column ) {

            switch ( column ) {
                case CI_INDEX_PROPERTY_KEY:
                    return ( loginPropertyWrapper.getPropertyKey() );

                case CI_INDEX_PROPERTY_VALUE:
                    return ( loginPropertyWrapper.getPropertyValue() );

                default:
                    return ( "" );
            }
        }

        /**
         * Returns null for any row outside 0..size-1.
         */
        public LoginPropertyWrapper getLoginPropertyWrapperAt( int row ) {
            if ( row >= 0 && row < _curLoginPropertiesList.size() )
                return ( _curLoginPropertiesList.get( row ) );
            return ( null );
        }

        public List<LoginPropertyWrapper> getLoginProperties() {
            return _curLoginPropertiesList;
        }

        /**
         * Appends rather than replaces. For example, with 2 existing rows and 3 added, rows 2 to 4
         * are reported as inserted. An empty list fires nothing.
         */
        public void setLoginProperties( List<LoginPropertyWrapper> loginPropertiesList ) {
            int curListSize = _curLoginPropertiesList.size();
            _curLoginPropertiesList.addAll( loginPropertiesList );
            int listSize = loginPropertiesList.size();
            if ( listSize > 0 ) {
                fireTableRowsInserted( curListSize, curListSize + listSize - 1 );
            }
        }

        /**
         * Joins each authority's getAuthority() text with ", ". For example, two authorities
         * giving "read" and "write" produce "read, write", and an empty array gives an empty
         * string.
         */
        private Object getAuthoritiesRepresentation( Authority[] authoritiesArray ) {
            String result = "";
            for ( Authority authority : authoritiesArray ) {
                if ( result.length() != 0 ) {
                    result += ", ";
                }
                result += authority.getAuthority();
            }
            return result;
        }

        /**
         * The list is emptied before the delete event fires, so listeners get a row count of 0.
         */
        public void clear() {
            // The size is read before clearing so the delete event names the rows that existed. An
            // already empty list fires nothing.
            int curRowCount = _curLoginPropertiesList.size();
            _curLoginPropertiesList.clear();
            if ( curRowCount > 0 )
                fireTableRowsDeleted( 0, curRowCount - 1 );
        }
    }

    /**
     * Commits any cell still being edited first, so a value typed but not yet confirmed is checked
     * too. Only rows keyed exactly "username" or "password" are examined. A value that is empty
     * after trimming marks that key as missing. One warning is then shown, checked in this order:
     * both missing, user name missing, password missing.
     */
    public boolean isDataValid() {
        if ( !stopCellEditong() )
            return false;
        boolean isUserNameMissing = false;
        boolean isPasswordMissing = false;
        List<LoginPropertyWrapper> loginProperties = _loginPropertiesTableModel.getLoginProperties();
        for ( LoginPropertyWrapper loginPropertyWrapper : loginProperties ) {
            // Every matching row is checked, so one blank row among several username rows is
            // enough to flag the user name.
            if ( loginPropertyWrapper.getPropertyKey().equals( "username" ) ) {
                if ( loginPropertyWrapper.getPropertyValue().trim().length() == 0 )
                    isUserNameMissing = true;
            } else if ( loginPropertyWrapper.getPropertyKey().equals( "password" ) ) {
                if ( loginPropertyWrapper.getPropertyValue().trim().length() == 0 )
                    isPasswordMissing = true;
            }
        }
        if ( isUserNameMissing && isPasswordMissing ) {
            JOptionPane.showMessageDialog( _parentDialog,
                                           "Unable to continue. Please provide both user name and password.",
                                           "Login",
                                           JOptionPane.WARNING_MESSAGE );
            return false;
        }
        if ( isUserNameMissing ) {
            JOptionPane.showMessageDialog( _parentDialog,
                                           "Unable to continue. Please provide user name.",
                                           "Login",
                                           JOptionPane.WARNING_MESSAGE );
            return false;
        }
        if ( isPasswordMissing ) {
            JOptionPane.showMessageDialog( _parentDialog,
                                           "Unable to continue. Please provide password.",
                                           "Login",
                                           JOptionPane.WARNING_MESSAGE );
            return false;
        }
        return true;
    }


    /**
     * Asks the active editor, if there is one, to commit its value into the model before the
     * caller reads or changes rows.
     */
    private boolean stopCellEditong() {
        final TableCellEditor cellEditor = _loginPropertiesTable.getCellEditor();
        if ( cellEditor != null )
            cellEditor.stopCellEditing();
        return true;
    }

    public void actionPerformed( ActionEvent e ) {
        final Object source = e.getSource();

        if ( source.equals( _addPropertyButton ) ) {
            if ( !stopCellEditong() )
                return;

            // The new row starts with an empty key and value and is appended at the end, after any
            // pending edit is committed.
            final LoginPropertyWrapper loginPropertyWrapper = new LoginPropertyWrapper( "", "" );
            _loginPropertiesTableModel.addLoginProperty( loginPropertyWrapper );
        } else if ( source.equals( _deletePropertyButton ) ) {
            deleteSelectedRows();
        }
    }

    private void deleteSelectedRows() {
        if ( !stopCellEditong() )
            return;
        // getSelectedRows returns indices in ascending order, which removeClassIndexAt relies on
        // to delete from the end.
        final int[] selRows = _loginPropertiesTable.getSelectedRows();

        _loginPropertiesTableModel.removeClassIndexAt( selRows );
        // Moves the selection to the row just above the first deleted one, or to row 0 when that
        // was the top row. All rows above the first deleted index remain, so minRow - 1 is always
        // a valid row. For example, deleting rows 2 and 4 out of six leaves four rows and selects
        // row 1. Nothing is selected when the table becomes empty or nothing was selected.
        if ( _loginPropertiesTable.getRowCount() > 0 && selRows.length > 0 ) {
            int minRow = selRows[0];
            int selRow = minRow == 0 ? 0 : ( minRow - 1 );
            _loginPropertiesTable.setRowSelectionInterval( selRow, selRow );
        }
    }


    /**
     * Represents one editable table row. The model writes cell edits into these wrappers, and the
     * list of them is what getLoginProperties returns. As a non-static inner class, each instance
     * belongs to a panel instance.
     */
    public class LoginPropertyWrapper {

        private String _propertyKey;

        private String _propertyValue;

        public LoginPropertyWrapper( String propertyKey, String propertyValue ) {
            _propertyKey = propertyKey;
            _propertyValue = propertyValue;
        }

        public void setPropertyKey( String propertyKey ) {
            _propertyKey = propertyKey;
        }

        public void setValue( String propertyValue ) {
            _propertyValue = propertyValue;
        }

        public String getPropertyKey() {
            return _propertyKey;
        }

        public String getPropertyValue() {
            return _propertyValue;
        }
    }
}

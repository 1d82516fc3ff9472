/*
 * Builds a Swing panel that lists roles from a RoleManager in a filterable three-column table.
 * Buttons and a right-click popup all route through actionPerformed. Create, edit and duplicate
 * are handed to the parent ManageSecurityFrame, which reports results back through addCreatedRole
 * and addModifiedRole. Delete is carried out here by the inner table model, which removes each
 * role through the RoleManager, asks the parent to refresh users, and closes the DirectoryManager.
 * The model keeps a full list and a filtered list, and filterList reconciles them with the search
 * prefix while firing row events. When the RoleManager is read-only, every create, edit, duplicate
 * and delete control is disabled.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.admin.ui.util.TableWithTooltip;
import com.mileren.security.Authority;
import com.mileren.security.authorities.InternalAuthority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.DirectoryManagerUtils;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RolesListPanel extends JPanel implements ActionListener {
    private JButton _createNewRoleButton;
    private JButton _editRoleButton;
    private JButton _duplicateRoleButton;
    private JButton _deleteRoleButton;
    private JButton _closeButton;
    private JMenuItem _editRoleMenuItem;
    private JMenuItem _duplicateRoleMenuItem;
    private JMenuItem _deleteRoleMenuItem;
    private JPopupMenu _popupMenu;
    private JTable _roleDetailsTable;
    private RoleDetailsTableModel _rolesDetailsTableModel;

    /**
     * Receives the create, edit and duplicate requests and the close request, and is asked to
     * refresh users after each single role deletion.
     */
    private final ManageSecurityFrame _parentManageSecurityDialog;
    /**
     * Closed once at the end of each batch deletion in removeRolesAt, after all selected roles
     * have been deleted.
     */
    private final DirectoryManager _directoryManager;
    /**
     * May be null; fillRoles then loads nothing and read-only mode stays off.
     */
    private final RoleManager _roleManager;
    /**
     * Queried every time a Related Users cell is fetched, to find the users that hold that role.
     */
    private final UserManager _userManager;

    private SearchEditor _searchEditor;
    /**
     * Pixel width of the struts at the outer edges of the top button row, the search box and the
     * bottom button row.
     */
    private static final int LEFT_ALLIGN = 3;
    /**
     * Assigned only after init has run, so the setUserManagementButtonsEnabled(false) call at the
     * end of init sees false and really disables the row buttons.
     */
    private boolean _isReadOnlyMode;

    public RolesListPanel( ManageSecurityFrame parentDialog, DirectoryManager directoryManager, RoleManager roleManager, UserManager userManager) {
        _parentManageSecurityDialog = parentDialog;
        _directoryManager = directoryManager;
        _roleManager = roleManager;
        _userManager = userManager;
        // init must come before fillRoles, because fillRoles writes into the table model that init
        // creates.
        init();
        fillRoles();
        setBorder( BorderFactory.createTitledBorder("") );
        // Read-only is checked after init, so that every control it disables already exists.
        if (roleManager != null){
            _isReadOnlyMode = roleManager.isReadOnly();
        }
        if( _isReadOnlyMode ){
            _createNewRoleButton.setEnabled(false);
            _editRoleButton.setEnabled(false);
            _duplicateRoleButton.setEnabled(false);
            _deleteRoleButton.setEnabled(false);
            _editRoleMenuItem.setEnabled(false);
            _duplicateRoleMenuItem.setEnabled(false);
            _deleteRoleMenuItem.setEnabled(false);
        }
    }

    /**
     * Lays out the create button on top, the search box over the scrolling table in the centre,
     * and edit/duplicate/delete/close at the bottom. This panel is the single ActionListener for
     * all buttons and popup items.
     */
    private void init() {
        createPopupMenu();
        _createNewRoleButton = new JButton("Create New Role...");

        Box createNewUserBox = new Box(BoxLayout.X_AXIS);
        createNewUserBox.add(Box.createHorizontalStrut( LEFT_ALLIGN ));
        createNewUserBox.add(_createNewRoleButton);
        createNewUserBox.add(Box.createHorizontalGlue());
        createNewUserBox.setBorder( BorderFactory.createEmptyBorder(5, 0, 0, 0) );


        _createNewRoleButton.addActionListener( this );

        _rolesDetailsTableModel = new RoleDetailsTableModel();
        _roleDetailsTable = new TableWithTooltip( _rolesDetailsTableModel );
        setTableProperties(_roleDetailsTable);
        JScrollPane scrollPane = new JScrollPane( _roleDetailsTable );
        scrollPane.setBorder( BorderFactory.createEmptyBorder(5, 3, 5, 3) );

        // The editor is given the model, which implements ISearchComponent and filters its rows
        // through search(String).
        _searchEditor = new SearchEditor( _rolesDetailsTableModel );
        Box searchBox = new Box( BoxLayout.X_AXIS );
        searchBox.add( Box.createHorizontalGlue() );
        searchBox.add( _searchEditor );
        searchBox.add( Box.createHorizontalStrut( LEFT_ALLIGN )  );
        searchBox.setBorder( BorderFactory.createEmptyBorder(2, 0, 2, 0) );

        JPanel scrollPanel = new JPanel( new BorderLayout() );
        scrollPanel.add( searchBox, BorderLayout.NORTH );
        scrollPanel.add( scrollPane, BorderLayout.CENTER );

        _roleDetailsTable.addMouseListener( new MouseAdapter() {
           @Override
            public void mouseClicked( MouseEvent mouseEvent ) {
                // A right-click first selects the row under the pointer, so the popup actions act
                // on that row. Clicking below the last row makes rowAtPoint return -1, which keeps
                // the existing selection.
                if ( SwingUtilities.isRightMouseButton( mouseEvent ) ){
                    int selRow = _roleDetailsTable.rowAtPoint( mouseEvent.getPoint() );
                    if ( selRow >= 0 ){
                        _roleDetailsTable.setRowSelectionInterval( selRow, selRow );
                    }
                    _popupMenu.show( _roleDetailsTable, mouseEvent.getX(), mouseEvent.getY() );
                } else if ( mouseEvent.getClickCount() > 1  && !_isReadOnlyMode ) {
                    editRole();
                }
            }
        } );

        _roleDetailsTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                // Edit, duplicate and delete are enabled only while at least one row is selected;
                // in read-only mode the call changes nothing.
                setUserManagementButtonsEnabled( _roleDetailsTable.getSelectedRows().length > 0 );
            }
        } );

        _editRoleButton = new JButton("Edit...");
        _duplicateRoleButton = new JButton("Duplicate...");
        _deleteRoleButton = new JButton("Delete");
        _closeButton = new JButton("Close");

        Box bottomButtonsBox = new Box(BoxLayout.X_AXIS );
        bottomButtonsBox.add( Box.createHorizontalStrut(LEFT_ALLIGN) );
        bottomButtonsBox.add( _editRoleButton);
        bottomButtonsBox.add( Box.createHorizontalStrut( 5 ) );
        bottomButtonsBox.add(_duplicateRoleButton );
        bottomButtonsBox.add( Box.createHorizontalStrut( 5 ) );
        bottomButtonsBox.add(_deleteRoleButton);
        bottomButtonsBox.add(Box.createHorizontalGlue());
        bottomButtonsBox.add(_closeButton);
        bottomButtonsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        bottomButtonsBox.setBorder( BorderFactory.createEmptyBorder(0, 0, 3, 0) );

        _editRoleButton.addActionListener( this );
        _duplicateRoleButton.addActionListener( this );
        _deleteRoleButton.addActionListener( this );
        _closeButton.addActionListener( this );

        // Fixed preferred sizes keep the bottom buttons equal in width; the create button is wider
        // to fit its longer label.
        Dimension buttonSize = new Dimension( 85, 23 );

        _editRoleButton.setPreferredSize( buttonSize );
        _duplicateRoleButton.setPreferredSize( buttonSize );
        _deleteRoleButton.setPreferredSize( buttonSize );
        _closeButton.setPreferredSize( buttonSize );
        _createNewRoleButton.setPreferredSize( new Dimension( 135, 23));

        setLayout( new BorderLayout() );
        add( createNewUserBox, BorderLayout.NORTH );
        add( scrollPanel, BorderLayout.CENTER );
        add( bottomButtonsBox, BorderLayout.SOUTH );

        // Nothing is selected yet, so the row-specific buttons start disabled.
        setUserManagementButtonsEnabled( false );
    }

    /**
     * Column reordering is turned off, so the model's CI_ column indices also stay the on-screen
     * column positions. The widths 50/180/140 are preferred widths, which the table distributes
     * relative to its size.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed( false );
        TableColumnModel tableColumnModel = table.getColumnModel();
        TableColumn roleNameTableColumn = tableColumnModel.getColumn( RoleDetailsTableModel.CI_ROLENAME );
        TableColumn permissionsTableColumn = tableColumnModel.getColumn( RoleDetailsTableModel.CI_PERMISSIONS );
        TableColumn relatedUsersTableColumn = tableColumnModel.getColumn( RoleDetailsTableModel.CI_RELATED_USERS );

        roleNameTableColumn.setPreferredWidth( 50 );
        permissionsTableColumn.setPreferredWidth( 180 );
        relatedUsersTableColumn.setPreferredWidth( 140 );
    }

    private void createPopupMenu() {
        _popupMenu = new JPopupMenu();
        _editRoleMenuItem = new JMenuItem("Edit..."  );
        _duplicateRoleMenuItem = new JMenuItem("Duplicate..."  );
        _deleteRoleMenuItem = new JMenuItem("Delete");

        _popupMenu.add( _editRoleMenuItem );
        _popupMenu.add( _duplicateRoleMenuItem );
        _popupMenu.add( _deleteRoleMenuItem );

        _editRoleMenuItem.addActionListener( this );
        _duplicateRoleMenuItem.addActionListener( this );
        _deleteRoleMenuItem.addActionListener( this );
    }

    /**
     * Copies the map's values into a new list; row order is whatever order the map yields its
     * values.
     */
    private void fillRoles( ) {
        if (_roleManager != null){
            Map<String, RoleDetails> rolesDetailsMap = _roleManager.mapRoles();
            List<RoleDetails> roleDetailsList = new ArrayList<RoleDetails>( rolesDetailsMap.values() );
            _rolesDetailsTableModel.setRoles( roleDetailsList );
        }
    }

    /**
     * Resets the model, which empties both lists and the search text, and disables the row buttons
     * because the selection is now gone.
     */
    public void clear() {
        _searchEditor.clear();
        _rolesDetailsTableModel.clear();
        setUserManagementButtonsEnabled( false );
    }

    /**
     * In read-only mode this does nothing, so selection changes can never re-enable the disabled
     * buttons.
     */
    private void setUserManagementButtonsEnabled( boolean enabled ) {
        if( !_isReadOnlyMode ){
            _editRoleButton.setEnabled( enabled );
            _duplicateRoleButton.setEnabled( enabled );
            _deleteRoleButton.setEnabled( enabled );
        }
    }

    /**
     * Each button and its matching popup item share one branch, matched by identity of the event
     * source.
     */
    public void actionPerformed( ActionEvent e ) {
        Object source = e.getSource();
        if ( source.equals( _createNewRoleButton )) {
            createNewRole();
        } else if ( source.equals( _closeButton ) ){
            _parentManageSecurityDialog.closeWindow();
        } else if ( source.equals( _editRoleButton ) || source.equals( _editRoleMenuItem) ){
            editRole();
        } else if ( source.equals( _duplicateRoleButton ) || source.equals ( _duplicateRoleMenuItem )  ){
            duplicateRole();
        } else if ( source.equals( _deleteRoleButton ) || source.equals( _deleteRoleMenuItem )  ) {
            deleteRoles();
        }
    }

    /**
     * Requires exactly one selected row and shows an information dialog otherwise. The row index
     * is passed directly to the model as an index into the filtered list.
     */
    private void duplicateRole() {
        int[] selectedRows = _roleDetailsTable.getSelectedRows();
        if (selectedRows.length == 0){
            JOptionPane.showMessageDialog( _parentManageSecurityDialog, "Unable to duplicate role - no role selected. Please select one role in table.", "Duplicate Role", JOptionPane.INFORMATION_MESSAGE );
            return;
        }
        if (selectedRows.length > 1){
            JOptionPane.showMessageDialog( _parentManageSecurityDialog, "Unable to duplicate role - more than one role selected. Please select only one role in table.", "Duplicate Role", JOptionPane.INFORMATION_MESSAGE );
            return;
        }

        // getRoleDetailsAt returns null for an out-of-range row, and in that case nothing is
        // duplicated.
        RoleDetails roleDetails = _rolesDetailsTableModel.getRoleDetailsAt(selectedRows[0]);
        if (roleDetails != null){
            _parentManageSecurityDialog.duplicateRole( roleDetails );
        }
    }

    /**
     * Asks for confirmation, then deletes every selected role and reselects a row. For example,
     * with rows 0–4 and rows 3 and 4 deleted, three rows remain; the first deleted index 3 is not
     * below 3, so row 0 is selected instead.
     */
    private void deleteRoles() {
        int[] selectedRows = _roleDetailsTable.getSelectedRows();
        if ( selectedRows.length > 0 ){
            int returnValue = JOptionPane.showConfirmDialog( this, "Are you sure you want to delete selected role(s)?",
                    "Delete Users", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

            if ( returnValue == JOptionPane.YES_OPTION ){
                _rolesDetailsTableModel.removeRolesAt(selectedRows);
                if (selectedRows[0] < _rolesDetailsTableModel.getRowCount() ){
                    _roleDetailsTable.setRowSelectionInterval( selectedRows[0], selectedRows[0] );
                } else if(_rolesDetailsTableModel.getRowCount() > 0 ){
                    _roleDetailsTable.setRowSelectionInterval( 0, 0 );
                }
            }
        }
    }

    /**
     * Uses the same exactly-one-row guard as duplicateRole before handing the role to the parent
     * for editing.
     */
    private void editRole() {
        int[] selectedRows = _roleDetailsTable.getSelectedRows();
        if (selectedRows.length == 0){
            JOptionPane.showMessageDialog( _parentManageSecurityDialog, "Unable to edit user - no user selected. Please select one user in table.", "Edit User", JOptionPane.INFORMATION_MESSAGE );
            return;
        }
        if (selectedRows.length > 1){
            JOptionPane.showMessageDialog( _parentManageSecurityDialog, "Unable to edit user - more than one user selected. Please select only one user in table.", "Edit User", JOptionPane.INFORMATION_MESSAGE );
            return;
        }

        RoleDetails roleDetails = _rolesDetailsTableModel.getRoleDetailsAt(selectedRows[0]);
        if (roleDetails != null){
            _parentManageSecurityDialog.editRole( roleDetails );
        }
    }

    private void createNewRole() {
        _parentManageSecurityDialog.newRole();
    }


    /**
     * _roleDetailsList holds every loaded role and _filteredRoleDetailsList holds the ones shown.
     * All row indices, including the table's selection, refer to the filtered list.
     */
    private class RoleDetailsTableModel extends DefaultTableModel implements ISearchComponent {
        private static final String CN_ROLENAME = "Role Name";
        private static final String CN_PERMISSIONS = "Permissions";
        private static final String CN_RELATED_USERS = "Assigned to Users";
        /**
         * Public so setTableProperties can address the same columns; they also index columnNames
         * and the switch in getCellValue.
         */
        public static final int CI_ROLENAME = 0;
        public static final int CI_PERMISSIONS = 1;
        public static final int CI_RELATED_USERS = 2;

        protected String[] columnNames;
        /**
         * Prefix typed into the search editor; an empty value shows every role.
         */
        private String _searchedText = "";
        private List<RoleDetails> _roleDetailsList = new ArrayList<RoleDetails>();
        private final List<RoleDetails> _filteredRoleDetailsList = new ArrayList<RoleDetails>();

        public RoleDetailsTableModel() {
            initColumnNames();
        }

        /**
         * Replaces the shown row and the same entry in the full list, which is located with
         * indexOf, i.e. by equals on the previous object.
         */
        public void setRoleAt( RoleDetails roleDetails, int row ) {
            RoleDetails prevRoleDetails = _filteredRoleDetailsList.get( row );
            _filteredRoleDetailsList.set( row, roleDetails);
            int index = _roleDetailsList.indexOf( prevRoleDetails );
            _roleDetailsList.set( index, roleDetails );
            fireTableRowsUpdated( row, row );
        }

        /**
         * Matches by role name rather than equals, so an edited copy replaces the old entry. The
         * first loop updates the full list and refilters. The second loop replaces the shown row
         * and fires an update for it. If no role has that name, nothing is added.
         */
        public void addModifiedRole(RoleDetails role) {
            String roleName = role.getRole();
            int rowCount = _roleDetailsList.size();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++){
                RoleDetails existingRole = _roleDetailsList.get(rowIndex);
                if (existingRole.getRole().equals(roleName)){
                    _roleDetailsList.set(rowIndex, role);
                    filterList(true);
                    break;
                }
            }
            int filteredListSize = _filteredRoleDetailsList.size();
            for (int rowIndex = 0; rowIndex < filteredListSize; rowIndex++){
                RoleDetails filteredRole = _filteredRoleDetailsList.get(rowIndex);
                if (filteredRole.getRole().equals(roleName)){
                    _filteredRoleDetailsList.set(rowIndex, role);
                    fireTableRowsUpdated( rowIndex, rowIndex );
                    break;
                }
            }
        }

        /**
         * Appended to the full list; filterList shows it only if it matches the current search
         * prefix.
         */
        public void addNewRole( RoleDetails roleDetails ) {
            _roleDetailsList.add(roleDetails);
            filterList( true );
        }

        /**
         * Works from the last selected index down, because JTable returns selected rows in
         * ascending order. For rows [1,3], removing 1 first would shift the old row 3 down to
         * index 2. Each role is deleted in the RoleManager and the parent refreshes users once per
         * role.
         */
        public void removeRolesAt( int[] selectedRows ) {
            for ( int index = selectedRows.length - 1; index >= 0; index-- ){
                int deletedRow = selectedRows[ index ];
                RoleDetails deletedRole = _filteredRoleDetailsList.remove(deletedRow);
                if (deletedRole != null){
                    _roleDetailsList.remove(deletedRole);
                    _roleManager.deleteRole(deletedRole.getRole());
                    _parentManageSecurityDialog.refreshUsers();
                    fireTableRowsDeleted(deletedRow, deletedRow);
                }
            }

            // The directory is closed only when at least one row was processed.
            if ( selectedRows.length > 0 ){
                _directoryManager.close();
            }
        }


        protected void initColumnNames() {
            columnNames = new String[3];
            columnNames[CI_ROLENAME] = CN_ROLENAME;
            columnNames[CI_PERMISSIONS] = CN_PERMISSIONS;
            columnNames[CI_RELATED_USERS] = CN_RELATED_USERS;
        }

        public boolean isCellEditable( int row, int column ) {
            return false;
        }

        /**
         * Returns null for rows outside the filtered list or for null entries.
         */
        public Object getValueAt( int row, int column ) {
            if( row >= 0 && row < _filteredRoleDetailsList.size() ){
                RoleDetails roleDetails = _filteredRoleDetailsList.get( row );
                if (roleDetails != null){
                    return getCellValue(roleDetails, column);
                }
                
            }
            return null;
        }

        public RoleDetails getRoleDetailsAt( int row ){
            if( row >= 0 && row < _filteredRoleDetailsList.size() ){
                RoleDetails roleDetails = _filteredRoleDetailsList.get( row );
                return roleDetails;
            }
            return null;
        }

        /**
         * Case-insensitive prefix match on the role name: the search text "ad" matches "Admin" but
         * not "SysAdmin".
         */
        protected boolean isDisplayRole( RoleDetails roleDetails ) {
            return roleDetails.getRole().toUpperCase().startsWith( _searchedText.toUpperCase() );
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName( int column ) {
            return columnNames[ column ];
        }

        /**
         * Takes the class from row 0's value, so it returns null when the table is empty. Every
         * value from getCellValue is a String.
         */
        @Override
        public Class getColumnClass( int columnIndex ) {
            Object obj = getValueAt( 0, columnIndex );
            if( obj != null )
                return obj.getClass();
            else
                return null;
        }

        @Override
        public int getRowCount() {
            // The null check guards calls made during DefaultTableModel's constructor, which runs
            // before this class's field initializers assign the list.
            return _filteredRoleDetailsList == null ? 0 : _filteredRoleDetailsList.size();
        }

        /**
         * Cells are computed on every fetch: the name directly, permissions from the role's
         * authorities, and users by querying _userManager each time.
         */
        private Object getCellValue( RoleDetails roleDetails, int columnIndex ) {
            switch(columnIndex){
                case CI_ROLENAME:{
                    return roleDetails.getRole();
                }
                case CI_PERMISSIONS: {
                    Authority[] authoritiesArray = roleDetails.getAuthorities();
                    return getAuthoritiesRepresentation(authoritiesArray );
                }
                case CI_RELATED_USERS: {
                    List<UserDetails> usersList = DirectoryManagerUtils.getUsersWithRole(_userManager, roleDetails.getRole());
                    return getUsersRepresentation(usersList);
                    

                }

                default: return "";
            }
        }

        /**
         * Appends each username followed by ", ", then cuts off the last separator. For example,
         * u1 and u2 give "u1, u2, ", which becomes "u1, u2". An empty list yields "".
         */
        private Object getUsersRepresentation(List<UserDetails> usersList) {
            StringBuilder sb = new StringBuilder();
            for (UserDetails userDetails : usersList){
                sb.append(userDetails.getUsername()).append(", ");
            }
            int lastIndexOf = sb.lastIndexOf(", ");
            if (lastIndexOf != -1){
                sb.delete(lastIndexOf, sb.length());
            }
            return sb.toString();
        }

        /**
         * clear() first fires deletion of the old rows and resets the search text, so
         * filterList(true) then inserts every role from the copied list.
         */
        public void setRoles( List<RoleDetails> roleDetailsList ) {
            clear();
            _roleDetailsList =  new ArrayList<RoleDetails>(roleDetailsList );
            filterList( true );
        }

        /**
         * Assumes every authority is an InternalAuthority, since the cast throws otherwise.
         * Privileges are joined with ", " and no separator is placed before the first one.
         */
        private Object getAuthoritiesRepresentation( Authority[] authoritiesArray ) {
            String result = "";
            for (Authority authority : authoritiesArray){
                if (result.length() != 0){
                    result += ", ";
                }
                InternalAuthority internalAuthority = (InternalAuthority) authority;
                result += internalAuthority.getPrivilege();
            }
            return result;
        }

        /**
         * Fires a single deletion event covering all old rows, and only when there were rows to
         * remove.
         */
        public void clear() {
            _searchedText = "";
            final int curRowCount = _filteredRoleDetailsList.size();
            _roleDetailsList.clear();
            if( curRowCount > 0 ) {
                _filteredRoleDetailsList.clear();
                fireTableRowsDeleted( 0, curRowCount - 1 );
            }
        }

        /**
         * Passes false, so rows that are already shown are only kept or removed, not re-fired as
         * updated.
         */
        public void search( String searchedText ) {
            _searchedText = searchedText;
            filterList( false );
        }

        /**
         * Remembers the selected role as an object rather than a row index, so the selection can
         * follow the role after rows are inserted or removed.
         */
        private synchronized void filterList( boolean isTableModelUpdated ) {

            int selRow = _roleDetailsTable.getSelectedRow();
            RoleDetails selRoleDetails = null;
            if( selRow >= 0 ){
                selRoleDetails = getRoleDetailsAt( selRow );
            }

            // Empty search: every role missing from the shown rows is appended and announced.
            // Roles already shown are refreshed only when isTableModelUpdated is true. Then shown
            // rows that left the full list are removed.
            if( _searchedText.length() == 0 ) {
                for( RoleDetails roleDetails : _roleDetailsList ) {
                    if( !_filteredRoleDetailsList.contains( roleDetails ) ) {
                        _filteredRoleDetailsList.add( roleDetails );
                        // indexOf gives the newly appended position, since contains just confirmed
                        // no equal element was present before.
                        int index = _filteredRoleDetailsList.indexOf( roleDetails );
                        fireTableRowsInserted( index, index );
                    } else if( isTableModelUpdated ){
                        int index = _filteredRoleDetailsList.indexOf( roleDetails );
                        _filteredRoleDetailsList.set( index, roleDetails );
                        fireTableRowsUpdated( index, index );
                    }
                }

                int filteredListSize = _filteredRoleDetailsList.size();
                // Iterates backwards so that removing an index does not shift entries that have
                // not been checked yet.
                for( int index = filteredListSize - 1; index >= 0; index-- ) {
                    if( !_roleDetailsList.contains( _filteredRoleDetailsList.get( index ) ) ) {
                        _filteredRoleDetailsList.remove( index );
                        fireTableRowsDeleted( index, index );
                    }
                }
            } else {
                // Non-empty search: first drops shown rows that no longer match the prefix or have
                // left the full list, then appends matching roles that are not yet shown.
                int filteredListSize = _filteredRoleDetailsList.size();
                for( int index = filteredListSize - 1; index >= 0; index-- ) {
                    RoleDetails roleDetails = _filteredRoleDetailsList.get( index );
                    if( ( !isDisplayRole( roleDetails ) || !_roleDetailsList.contains( roleDetails ) ) ) {
                        // remove(Object) deletes the first equal element; the event uses the loop
                        // index, which is where that element sits.
                        _filteredRoleDetailsList.remove( roleDetails );
                        fireTableRowsDeleted( index, index );
                    }
                }
                // Locks on the full list itself while iterating, on top of the model lock held by
                // this synchronized method.
                synchronized( _roleDetailsList ) {
                    for( RoleDetails roleDetails : _roleDetailsList ) {
                        if( isDisplayRole( roleDetails ) ) {
                            if( !_filteredRoleDetailsList.contains( roleDetails ) ) {
                                _filteredRoleDetailsList.add( roleDetails );
                                int index = _filteredRoleDetailsList.indexOf( roleDetails );
                                fireTableRowsInserted( index, index );
                            } else if( isTableModelUpdated ){
                                int index = _filteredRoleDetailsList.indexOf( roleDetails );
                                _filteredRoleDetailsList.set( index, roleDetails );
                                fireTableRowsUpdated( index, index );
                            }

                        }
                    }
                }
            }

            // Reselects the remembered role at its new index, provided it is still shown.
            if( selRoleDetails != null ){
                selectWrapper( selRoleDetails );
            }
        }

        /**
         * Selects the row immediately but defers scrolling with invokeLater, so it runs after the
         * events already queued on the Swing event thread.
         */
        private void selectWrapper( final RoleDetails selRoleDetails ) {
            if( selRoleDetails != null ){
                final int selIndex = _filteredRoleDetailsList.indexOf( selRoleDetails );
                if( selIndex >= 0 ){
                    _roleDetailsTable.setRowSelectionInterval( selIndex, selIndex );
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            _roleDetailsTable.scrollRectToVisible( _roleDetailsTable.getCellRect( selIndex, -1, true )  );
                        }
                    } );
                }
            }
        }


    }





    /**
     * Called by the parent once a new role exists, so it appears in the table subject to the
     * current search.
     */
    public void addCreatedRole(RoleDetails role) {
        _rolesDetailsTableModel.addNewRole(role);
    }

    /**
     * Called by the parent after an edit; the row is matched by role name, so a role renamed
     * during editing would not be found.
     */
    public void addModifiedRole(RoleDetails role) {
        _rolesDetailsTableModel.addModifiedRole(role);
        
    }
}

/*
 * Shows the users from a UserManager in a searchable, read-only table, with buttons and a
 * right-click menu for creating, editing, duplicating and deleting users. Create, edit, duplicate
 * and close are handed to the parent ManageSecurityFrame, while deletion goes through the table
 * model straight to the UserManager. The inner model keeps the full user list and a filtered list
 * of the rows shown; SearchEditor narrows the rows through the model's search(String). The parent
 * sends results back through addCreatedUser, addModifiedUser and refreshUsers. Read-only mode,
 * taken from the UserManager, disables every control that changes users.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.admin.ui.util.TableWithTooltip;
import com.mileren.security.Authority;
import com.mileren.security.authorities.InternalAuthority;
import com.mileren.security.authorities.RoleAuthority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.DirectoryManagerUtils;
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

@SuppressWarnings("serial")
public class UsersListPanel extends JPanel implements ActionListener {
	/*
	 * User action buttons
	 */
	private JButton _createNewUserButton;

	private JButton _editUserButton;

	private JButton _duplicateUserButton;

	private JButton _deleteUserButton;
	
	private JButton _closeButton;

	private JMenuItem _editUserMenuItem;

	private JMenuItem _duplicateUserMenuItem;

	private JMenuItem _deleteUserMenuItem;

	private JPopupMenu _popupMenu;
	
	private JTable _userDetailsTable;

	private UserDetailsTableModel _usersDetailsTableModel;

	/**
	 * Receives the create, edit and duplicate requests and the close request; also the owner of
	 * every message dialog shown here.
	 */
	private final ManageSecurityFrame _parentManageSecurityDialog;	
	/**
	 * Closed once after each delete that removed at least one row.
	 */
	private final DirectoryManager _directoryManager;
	/**
	 * May be null: then no users are loaded and read-only mode stays false.
	 */
	private final UserManager _userManager;
	
	private SearchEditor _searchEditor;
	
    /**
     * Width in pixels of the struts used as left and right margins in the button and search boxes.
     */
    private static final int LEFT_ALLIGN = 3;
    
	/**
	 * Set only in the constructor, before init(), so setUserManagementButtonsEnabled and the
	 * double-click handler already see the final value.
	 */
	private boolean _isReadOnlyMode;
	
	public UsersListPanel(
			ManageSecurityFrame parentDialog, 
			DirectoryManager directoryManager, 
			UserManager userManager) {
		
		_parentManageSecurityDialog = parentDialog;
		_directoryManager = directoryManager;
		
		_userManager = userManager;
		if (userManager != null) {
			_isReadOnlyMode = userManager.isReadOnly();
		}
		
		// init() must come first because fillUsers() writes into the table model that init()
		// creates.
		init();
		fillUsers();
		
		setBorder(BorderFactory.createTitledBorder(""));
		// In read-only mode setUserManagementButtonsEnabled does nothing, so the disabling is done
		// here once and lasts; the Close button stays enabled, and the menu items are never
		// enabled again, since selection changes don't touch them.
		if (_isReadOnlyMode) {
			_createNewUserButton.setEnabled(false);

			_editUserButton.setEnabled(false);
			_duplicateUserButton.setEnabled(false);
			_deleteUserButton.setEnabled(false);
			
			_editUserMenuItem.setEnabled(false);
			_duplicateUserMenuItem.setEnabled(false);
			_deleteUserMenuItem.setEnabled(false);
		}
	}

	private void init() {
		createPopupMenu();
		
		// Create user button
		_createNewUserButton = new JButton("Create New User...");
		Box createNewUserBox = new Box(BoxLayout.X_AXIS);
		createNewUserBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		createNewUserBox.add(_createNewUserButton);
		createNewUserBox.add(Box.createHorizontalGlue());
		createNewUserBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		_createNewUserButton.addActionListener(this);

		// table
		_usersDetailsTableModel = new UserDetailsTableModel();
		// The table takes its three columns from the model's getColumnCount, so setTableProperties
		// can look them up by index straight away.
		_userDetailsTable = new TableWithTooltip(_usersDetailsTableModel);
		setTableProperties(_userDetailsTable);
		JScrollPane scrollPane = new JScrollPane(_userDetailsTable);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
		
		// The editor gets the model, whose search(String) refilters the rows as the user types.
		_searchEditor = new SearchEditor(_usersDetailsTableModel);
		
		Box searchBox = new Box(BoxLayout.X_AXIS);
		searchBox.add(Box.createHorizontalGlue());
		searchBox.add(_searchEditor);
		searchBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		searchBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));		
		
		JPanel scrollPanel = new JPanel(new BorderLayout());
		scrollPanel.add(searchBox, BorderLayout.NORTH);
		scrollPanel.add(scrollPane, BorderLayout.CENTER);
		
		_userDetailsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				// The row under the pointer is selected before the menu opens, so the menu actions
				// work on that row; a click below the last row leaves the current selection and
				// still shows the menu.
				if (SwingUtilities.isRightMouseButton(mouseEvent)) { // Right button popup
					int selRow = _userDetailsTable.rowAtPoint(mouseEvent.getPoint());
					if (selRow >= 0) {
						_userDetailsTable.setRowSelectionInterval(selRow, selRow);
					}
					_popupMenu.show(_userDetailsTable, mouseEvent.getX(), mouseEvent.getY());
				} else {
					// A double-click edits the row; in read-only mode it is ignored rather than
					// showing a message.
					if (mouseEvent.getClickCount() > 1) {
						if (!_isReadOnlyMode) {
							editUser();
						}
					}
				}
			}
		});

		_userDetailsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Buttons are enabled for any non-empty selection; edit and duplicate still reject
				// more than one row with a message.
				setUserManagementButtonsEnabled(_userDetailsTable.getSelectedRows().length > 0);
			}
		});

		// bottom buttons
		_editUserButton = new JButton("Edit...");
		_duplicateUserButton = new JButton("Duplicate...");
		_deleteUserButton = new JButton("Delete");
		_closeButton = new JButton("Close");

		Box bottomButtonsBox = new Box(BoxLayout.X_AXIS);
		bottomButtonsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		bottomButtonsBox.add(_editUserButton);
		bottomButtonsBox.add(Box.createHorizontalStrut(5));
		bottomButtonsBox.add(_duplicateUserButton);
		bottomButtonsBox.add(Box.createHorizontalStrut(5));
		bottomButtonsBox.add(_deleteUserButton);
		bottomButtonsBox.add(Box.createHorizontalGlue());
		bottomButtonsBox.add(_closeButton);
		bottomButtonsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		bottomButtonsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

		_editUserButton.addActionListener(this);
		_duplicateUserButton.addActionListener(this);
		_deleteUserButton.addActionListener(this);
		_closeButton.addActionListener(this);

		// buttons size
		Dimension buttonSize = new Dimension(85, 23);
		
		_editUserButton.setPreferredSize(buttonSize);
		_duplicateUserButton.setPreferredSize(buttonSize);
		_deleteUserButton.setPreferredSize(buttonSize);
		_closeButton.setPreferredSize(buttonSize);
		
		_createNewUserButton.setPreferredSize(new Dimension(135, 23));

		setLayout(new BorderLayout());
		add(createNewUserBox, BorderLayout.NORTH);
		add(scrollPanel, BorderLayout.CENTER);
		add(bottomButtonsBox, BorderLayout.SOUTH);

		// Nothing is selected yet, so the selection-dependent buttons start disabled.
		setUserManagementButtonsEnabled(false);
	}

	/**
	 * Column reordering is turned off, so view column indexes always match the model's CI_
	 * constants used here.
	 */
	private void setTableProperties(JTable table) {
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false);
		TableColumnModel tableColumnModel = table.getColumnModel();
		TableColumn userNameTableColumn = tableColumnModel.getColumn(UserDetailsTableModel.CI_USERNAME);
		TableColumn permissionsTableColumn = tableColumnModel.getColumn(UserDetailsTableModel.CI_PERMISSIONS);
		TableColumn rolesTableColumn = tableColumnModel.getColumn(UserDetailsTableModel.CI_ROLES);
		
		userNameTableColumn.setPreferredWidth(50);
		permissionsTableColumn.setPreferredWidth(180);
		rolesTableColumn.setPreferredWidth(140);		
	}

	/**
	 * The menu items share actionPerformed with the bottom buttons, and each dispatches to the
	 * same method as its button.
	 */
	private void createPopupMenu() {
		_popupMenu = new JPopupMenu();
		_editUserMenuItem = new JMenuItem("Edit...");
		_duplicateUserMenuItem = new JMenuItem("Duplicate...");
		_deleteUserMenuItem = new JMenuItem("Delete");
		
		_popupMenu.add(_editUserMenuItem);
		_popupMenu.add(_duplicateUserMenuItem);
		_popupMenu.add(_deleteUserMenuItem);

		_editUserMenuItem.addActionListener(this);
		_duplicateUserMenuItem.addActionListener(this);
		_deleteUserMenuItem.addActionListener(this);
	}

	private void fillUsers() {
		if (_userManager != null) {
			// The map's values become the rows, in the map's iteration order; setUsers copies the
			// list and clears any earlier rows first.
			Map<String, UserDetails> userDetailsMap = _userManager.mapUsers();
			List<UserDetails> userDetailsList = new ArrayList<UserDetails>(userDetailsMap.values());

			_usersDetailsTableModel.setUsers(userDetailsList);
		}
	}
	
	/**
	 * Empties both model lists and resets the model's search text, then disables the
	 * selection-dependent buttons, because nothing remains selected.
	 */
	public void clear() {
		_searchEditor.clear();
		_usersDetailsTableModel.clear();
		setUserManagementButtonsEnabled(false);
	}

	private void setUserManagementButtonsEnabled(boolean enabled) {
		// In read-only mode the buttons keep the disabled state set in the constructor.
		if (!_isReadOnlyMode) {
			_editUserButton.setEnabled(enabled);
			_duplicateUserButton.setEnabled(enabled);
			_deleteUserButton.setEnabled(enabled);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Menu items and buttons are matched by the component that fired the event, so a menu item
		// and its button reach the same action.
		Object source = e.getSource();
		if (source.equals(_createNewUserButton)) {
			createNewUser();
		} else if (source.equals(_closeButton)) {
			_parentManageSecurityDialog.closeWindow();
		} else if (source.equals(_editUserButton) || source.equals(_editUserMenuItem)) {
			editUser();
		} else if (source.equals(_duplicateUserButton) || source.equals(_duplicateUserMenuItem)) {
			duplicateUser();
		} else if (source.equals(_deleteUserButton) || source.equals(_deleteUserMenuItem)) {
			deleteUsers();
		}
	}

	/**
	 * Needs exactly one selected row; the selected view row is used directly as an index into the
	 * model's filtered list.
	 */
	private void duplicateUser() {
		int selectedRows[] = _userDetailsTable.getSelectedRows();
		if (selectedRows.length == 0) {
			JOptionPane.showMessageDialog(_parentManageSecurityDialog, "Unable to duplicate user - no user selected. Please select one user in table.",
					"Duplicate User", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (selectedRows.length > 1) {
			JOptionPane.showMessageDialog(_parentManageSecurityDialog, "Unable to duplicate user - more than one user selected. " + "Please select only one user in table.", "Duplicate User",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		UserDetails userDetails = _usersDetailsTableModel.getUserDetailsAt(selectedRows[0]);
		if (userDetails != null) {
			_parentManageSecurityDialog.duplicateUser(userDetails);
		}
	}

	/**
	 * Only acts after a Yes answer. JTable returns selected rows in ascending order, and
	 * removeUsersAt relies on that.
	 */
	private void deleteUsers() {
		int[] selectedRows = _userDetailsTable.getSelectedRows();
		if (selectedRows.length > 0) {
			int returnValue = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete selected user(s)?", "Delete Users", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);

            if (returnValue == JOptionPane.YES_OPTION) {
            	_usersDetailsTableModel.removeUsersAt(selectedRows);

            	// Keeps a selection at the first deleted position: deleting rows 2 and 4 of 5
            	// leaves 3 rows and selects row 2 (formerly row 3); deleting rows 3 and 4 of 5
            	// leaves 3 rows, 3 is out of range, so row 0 is selected.
            	if (selectedRows[0] < _usersDetailsTableModel.getRowCount()) {	            	
            		_userDetailsTable.setRowSelectionInterval(selectedRows[0], selectedRows[0]);
	            } else if (_usersDetailsTableModel.getRowCount() > 0){
	            	_userDetailsTable.setRowSelectionInterval(0, 0);
	            }
            }
		}
	}

	/**
	 * Same one-row rule as duplicateUser; the parent gets the UserDetails object of that row.
	 */
	private void editUser() {
		int selectedRows[] = _userDetailsTable.getSelectedRows();
		if (selectedRows.length == 0) {
			JOptionPane.showMessageDialog(_parentManageSecurityDialog, "Unable to edit user - no user selected. Please select one user in table.", "Edit User",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (selectedRows.length > 1) {
			JOptionPane.showMessageDialog(_parentManageSecurityDialog, "Unable to edit user - more than one user selected. " + "Please select only one user in table.", "Edit User",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		UserDetails userDetails = _usersDetailsTableModel.getUserDetailsAt(selectedRows[0]);
		if (userDetails != null) {
			_parentManageSecurityDialog.editUser(userDetails);
		}
	}

	/**
	 * The new user reaches this table later, when the parent calls addCreatedUser.
	 */
	private void createNewUser() {
		_parentManageSecurityDialog.newUser();
	}

	/**
	 * Row indexes always refer to _filteredUserDetailsList; _userDetailsList holds every loaded
	 * user. Row count, values and column names are all overridden, so DefaultTableModel's own data
	 * is not used for display.
	 */
	private class UserDetailsTableModel extends DefaultTableModel implements ISearchComponent {
		private final String CN_USERNAME = "User Name";
		private final String CN_ROLES = "Roles";
		private final String CN_PERMISSIONS = "Permissions";
		
		/**
		 * These indexes size and fill columnNames and pick the columns in setTableProperties, so
		 * they must stay 0 to 2.
		 */
		public static final int CI_USERNAME = 0;
		public static final int CI_ROLES = 1;
		public static final int CI_PERMISSIONS = 2;

		protected String[] columnNames;
		
		/**
		 * Empty means every user is shown; otherwise a username is shown when it starts with this
		 * text, ignoring case.
		 */
		private String _searchedText;
		private List<UserDetails> _userDetailsList;
		private final List<UserDetails> _filteredUserDetailsList;
		
		public UserDetailsTableModel() {
			_searchedText = "";
			_userDetailsList =  new ArrayList<UserDetails>();
			_filteredUserDetailsList =  new ArrayList<UserDetails>();
			
			initColumnNames();
		}
		
		/**
		 * Finds the replaced entry in the full list with indexOf, so both lists hold the new
		 * object afterwards and only that row is repainted.
		 */
		public void setUserAt(UserDetails userDetails, int row) {
			UserDetails prevUserDetails = _filteredUserDetailsList.get(row);
			_filteredUserDetailsList.set(row, userDetails);
			int index = _userDetailsList.indexOf(prevUserDetails);
			_userDetailsList.set(index, userDetails);
			fireTableRowsUpdated(row, row);
		}

		/**
		 * The user is appended to the full list; filterList then adds it to the visible rows only
		 * if it matches the current search text.
		 */
		public void addNewUser(UserDetails userDetails) {
			_userDetailsList.add(userDetails);
			filterList(true);
		}
		
		public void removeUsersAt(int[] selectedRows) {
			// Removing from the highest index down keeps the lower indexes valid: for rows {1, 3},
			// row 3 goes first, whereas removing row 1 first would shift the old row 3 to 2.
			for (int index = selectedRows.length - 1; index >= 0; index--) {
				int deletedRow = selectedRows[index];
				UserDetails deletedUser = _filteredUserDetailsList.remove(deletedRow);
				if (deletedUser != null) {
					_userDetailsList.remove(deletedUser);
					// Each user is deleted from the UserManager as its row goes, before the
					// row-deleted event is fired.
					_userManager.deleteUser(deletedUser.getUsername());
					fireTableRowsDeleted(deletedRow, deletedRow);
				}
			}
			
			if (selectedRows.length > 0 ) {
				_directoryManager.close();
			}
		}

		protected void initColumnNames() {
			columnNames = new String[3];
			columnNames[CI_USERNAME] = CN_USERNAME;
			columnNames[CI_ROLES] = CN_ROLES;
			columnNames[CI_PERMISSIONS] = CN_PERMISSIONS;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		/**
		 * Rows outside the filtered list, or null entries, give null rather than an exception.
		 */
		public Object getValueAt(int row, int column) {
			if (row >= 0 && row < _filteredUserDetailsList.size()) {
				UserDetails userDetails = _filteredUserDetailsList.get(row);
				if (userDetails != null) {
					return getCellValue(userDetails, column);
				}
			}
			return null;
		}		

		public UserDetails getUserDetailsAt(int row) {
			if (row >= 0 && row < _filteredUserDetailsList.size()) {
				UserDetails userDetails = _filteredUserDetailsList.get(row);
				return userDetails;
			}
			return null;			
		}

		/**
		 * Case-insensitive prefix match: the search text "ad" shows "Admin" and "ADMIN2" but not
		 * "sysadmin"; an empty search text matches every name.
		 */
		protected boolean isDisplayUser(UserDetails userDetails) {
            return userDetails.getUsername().toUpperCase().startsWith(_searchedText.toUpperCase());
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * The class comes from row 0's value, so with no rows, or a null value there, it is null.
		 */
		public Class getColumnClass(int columnIndex) {
			Object obj = getValueAt(0, columnIndex);
			if (obj != null) {
				return obj.getClass();
			}

			return null;
		}
		
		@Override
		public int getRowCount() {
			return  _filteredUserDetailsList == null ? 0 : _filteredUserDetailsList.size();
		}

		private Object getCellValue(UserDetails userDetails, int column) {

			switch (column) {
			case CI_USERNAME:
				return userDetails.getUsername();
			case CI_ROLES:
				return getRolesRepresentation(userDetails);
			case CI_PERMISSIONS:
				Authority[] authoritiesArray = userDetails.getAuthorities();
				return getAuthoritiesRepresentation(authoritiesArray);
			default:
				return "";
			}
		}

		/**
		 * Roles are joined with ", " and the last separator is cut off: ["admin", "viewer"] builds
		 * "admin, viewer, " and returns "admin, viewer"; no roles gives "".
		 */
		private Object getRolesRepresentation(UserDetails userDetails) {
			List<String> userRoles = DirectoryManagerUtils
					.getUserRoles(userDetails);
			StringBuilder sb = new StringBuilder();
			for (String role  : userRoles) {
				sb.append(role).append(", ");
			}
			
			// delete the trailing separator
			int lastIndexOf = sb.lastIndexOf(", ");
			if (lastIndexOf != -1) {
				sb.delete(lastIndexOf, sb.length());
			}
			
			return sb.toString();
		}

		/**
		 * clear() empties the filtered list and resets the search text, so filterList adds every
		 * user in the copied list as a new row.
		 */
		public void setUsers(List<UserDetails> userDetailsList) {
			clear();
			_userDetailsList = new ArrayList<UserDetails>(userDetailsList);
			filterList(true);
		}

		/**
		 * Role authorities are skipped, since the Roles column shows them; every other authority
		 * is cast to InternalAuthority, so any other type throws ClassCastException. Example: a
		 * role, then privileges p1 and p2, gives "p1, p2".
		 */
		private Object getAuthoritiesRepresentation(Authority[] authoritiesArray) {
			String string = "";
			for (Authority authority : authoritiesArray) {
				if (!(authority instanceof RoleAuthority)) {
					if (string.length() != 0) {
						string += ", ";
					}
					string += ((InternalAuthority)authority).getPrivilege();
				}
			}

			return string;
		}
		
		public void clear() {
			_searchedText = "";

			// The count is taken before clearing, so the delete event covers rows 0 to count-1; no
			// event is fired when the table is already empty.
			int curRowCount = _filteredUserDetailsList.size();
			_userDetailsList.clear();
			
			if (curRowCount > 0) {
				 _filteredUserDetailsList.clear();
				 fireTableRowsDeleted(0, curRowCount - 1);
			}
		}

		@Override
		public void search(String searchedText) {
			_searchedText = searchedText;
			filterList(false);
		}
		
		/**
		 * The selected row is remembered as a UserDetails object and selected again afterwards, at
		 * its new index. Missing rows are appended to the end, so the visible order can differ
		 * from the full list: with [a, b, c] and search "b", rows are [b]; clearing the search
		 * gives [b, a, c]. Membership is checked with contains and indexOf, which compare with
		 * equals.
		 */
		private synchronized void filterList(boolean isTableModelUpdated) {
			//get selected row
			int selRow = _userDetailsTable.getSelectedRow();
			UserDetails selUserDetails = null;
			if (selRow >= 0) {
				selUserDetails = getUserDetailsAt(selRow);
			}
			
			// With no search text every user is shown: missing ones are added, and when the caller
			// passes true the existing rows are replaced and repainted.
			if (_searchedText.length() == 0) {
				for (UserDetails userDetails : _userDetailsList) {
					if (!_filteredUserDetailsList.contains(userDetails)) {
						_filteredUserDetailsList.add(userDetails);
						int index = _filteredUserDetailsList.indexOf(userDetails);
						fireTableRowsInserted(index, index);
					} else {
						if (isTableModelUpdated) {
							int index = _filteredUserDetailsList.indexOf(userDetails);
							_filteredUserDetailsList.set(index, userDetails);
							fireTableRowsUpdated(index, index);
						}
					}
				}
				
				int filteredListSize = _filteredUserDetailsList.size();
				// Walks backwards so that removing a row does not shift the indexes still to be
				// checked.
				for (int index = filteredListSize - 1; index >= 0; index--) {
					if (!_userDetailsList.contains(_filteredUserDetailsList.get(index))) {
						_filteredUserDetailsList.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}
				
			} else {
				//delete rows that are filtered
				int filteredListSize = _filteredUserDetailsList.size();
				// Removes rows that no longer match the prefix or are no longer in the full list,
				// from the back for the same reason.
				for (int index = filteredListSize - 1; index >=0; index--) {
					UserDetails userDetails = _filteredUserDetailsList.get(index);
					if (!isDisplayUser(userDetails) ||  !_userDetailsList.contains(userDetails)) {
						_filteredUserDetailsList.remove(userDetails);
						fireTableRowsDeleted(index, index);
					}					
				}
				
				//find new rows to display
				synchronized (_userDetailsList) {
					for (UserDetails userDetails : _userDetailsList) {
						if (isDisplayUser(userDetails)) {
							if (!_filteredUserDetailsList.contains(userDetails)) {
								_filteredUserDetailsList.add(userDetails);
								int index = _filteredUserDetailsList.indexOf(userDetails);
								fireTableRowsInserted(index, index);
							} else {
								if (isTableModelUpdated) {
									int index = _filteredUserDetailsList.indexOf(userDetails);
									_filteredUserDetailsList.set(index, userDetails);
									fireTableRowsUpdated(index, index);
								}
							}
						}
					}
				}
			}
			
			if (selUserDetails != null) {
				selectWrapper(selUserDetails);
			}
		}

		/**
		 * The selection is set at once; the scroll is queued with invokeLater so it runs after the
		 * current event has been handled. Column -1 in getCellRect still gives the row's vertical
		 * position.
		 */
		private void selectWrapper(UserDetails selUserDetails) {
			if (selUserDetails != null) {
				final int selIndex = _filteredUserDetailsList.indexOf(selUserDetails);
				if (selIndex >= 0) {
					_userDetailsTable.setRowSelectionInterval(selIndex, selIndex);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_userDetailsTable.scrollRectToVisible(_userDetailsTable.getCellRect(selIndex, -1, true));
						}
					});
				}
			}					
		}
		
		/**
		 * Matches by username, not by equals, and replaces only the first match in each list. Only
		 * the visible row fires an update, and the filter is not applied again, so a renamed match
		 * stays visible. If the name is in neither list, nothing changes.
		 */
		public void addModifiedUser(UserDetails user) {
			String userName = user.getUsername();
			
			int rowCount = _userDetailsList.size();
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				UserDetails existingUser = _userDetailsList.get(rowIndex);
				if (existingUser.getUsername().equals(userName)) {
					_userDetailsList.set(rowIndex, user);
					break;
				}
			}
			
			int filteredListSize = _filteredUserDetailsList.size();
			for (int rowIndex = 0; rowIndex < filteredListSize; rowIndex++) {
				UserDetails filteredUser = _filteredUserDetailsList.get(rowIndex);
				if (filteredUser.getUsername().equals(userName)) {
					_filteredUserDetailsList.set(rowIndex, user);
					fireTableRowsUpdated(rowIndex, rowIndex);
					break;
				}
			}
		}

		/**
		 * Replaces each loaded user with the UserManager's current entry of the same name. Users
		 * missing from the map are kept, and users new in the map are not added; one data-changed
		 * event then redraws every row.
		 */
		public void refreshUsers() {
			Map<String, UserDetails> usersMap = _userManager.mapUsers();
			
			int listSize = _userDetailsList.size();
			for (int index = 0; index < listSize; index++) {
				UserDetails user = _userDetailsList.get(index);
				String userName = user.getUsername();
				UserDetails updatedUser = usersMap.get(userName);
				if (updatedUser != null) {
					_userDetailsList.set(index, updatedUser);
				}
			}
			
			int filteredListSize = _filteredUserDetailsList.size();
			for (int index = 0; index < filteredListSize; index++) {
				UserDetails user = _filteredUserDetailsList.get(index);
				String userName = user.getUsername();
				UserDetails updatedUser = usersMap.get(userName);
				if (updatedUser != null) {
					_filteredUserDetailsList.set(index, updatedUser);
				}
			}
			
			fireTableDataChanged();
		}
	}

	/**
	 * Called by the parent after a user is created; the user appears only if it matches the
	 * current search.
	 */
	public void addCreatedUser(UserDetails user) {
		_usersDetailsTableModel.addNewUser(user);		
	}

	/**
	 * Called by the parent after an edit; see the model method for how the row is matched by
	 * username.
	 */
	public void addModifiedUser(UserDetails user) {
		_usersDetailsTableModel.addModifiedUser(user);
	}

	/**
	 * Reloads the details of users already loaded, without adding or removing any rows.
	 */
	public void refreshUsers() {
		_usersDetailsTableModel.refreshUsers();		
	}
}

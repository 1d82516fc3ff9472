/*
 * Swing panel for editing a list of space authorities as rows of a three-column table: privilege,
 * class name pattern, and allow or deny. The inner table model owns the list and rebuilds a
 * SpaceAuthority whenever a cell is edited. It turns the class name and allow/deny pair into a
 * filter, and turns a filter back into those two cells for display. The add and remove buttons and
 * the Delete key first commit any open cell edit through stopCellEditong, so an invalid class name
 * being typed blocks them. In read-only mode the buttons, the Delete key and cell editing are all
 * disabled.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.Authority;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.authorities.SpaceAuthority.Filter;
import com.mileren.security.authorities.SpaceAuthority.NegateFilter;
import com.mileren.security.authorities.SpaceAuthority.SpacePrivilege;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpaceOperationsPermissionsPanel
		extends Box
		implements ActionListener {

	/**
	 * Choices offered by the operation combo box; CREATE is not among them, though the renderer
	 * and the name lookup below recognize it.
	 */
	private static final String[] SPACE_OPERATIONS = new String[] {SpacePrivilege.WRITE.toString(), SpacePrivilege.READ.toString(), SpacePrivilege.TAKE.toString(), SpacePrivilege.ALTER.toString(), SpacePrivilege.EXECUTE.toString()};
	private static final String ALLOW = "Allow";
	private static final String DENY = "Deny";
	/**
	 * Accepted class name patterns: the first character is a letter, '*', '_' or '$', and the rest
	 * may also be digits and dots, so "com.acme.*" matches while "1abc" and "com acme" do not.
	 */
	private final String _classNameRegex = "[a-zA-Z*\\_\\$][a-zA-Z0-9\\_\\$\\*\\.]*";
	private final Pattern _classNamePattern = Pattern.compile(_classNameRegex);
	private JTable _classesTable;
	private ClassFiltersTableModel _classesTableModel;
	private JButton _addSpaceOperationButton;
	private JButton _deleteSpaceOperationButton;
	/**
	 * Fixed at construction; read by the key listener, the button setup, the delete button state
	 * and isCellEditable.
	 */
	private final boolean _isReadOnlyMode;
	private final JFrame _parentFrame;

	public SpaceOperationsPermissionsPanel(JFrame parentFrame, boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);

		this._parentFrame = parentFrame;
		this._isReadOnlyMode = isReadOnly;

		init();
	}

	private void init() {
		add(Box.createVerticalStrut(6));

		Box classesTableBox = createClassesTableBox();
		add(classesTableBox);

		add(Box.createVerticalStrut(3));
	}

	private Box createClassesTableBox() {
		Box classesTableBox = new Box(BoxLayout.X_AXIS);

		_classesTableModel = new ClassFiltersTableModel();
		_classesTable = new JTable(_classesTableModel);
		setTableProperties(_classesTable);

		// Keeps the delete button enabled only while at least one row is selected.
		_classesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				handleDeleteButtonState();
			}
		});

		_classesTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The Delete key removes the selected rows just as the remove button does.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && !_isReadOnlyMode){
					deleteSelectedRows();
				}
			}
		});
				
		JScrollPane scrollPane = new JScrollPane(_classesTable);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		classesTableBox.add(scrollPane);

		_addSpaceOperationButton = createAddRemoveButton(IconsRepository.getInstance().getIcon(200), "+", "Add space operation rule");
		_deleteSpaceOperationButton = createAddRemoveButton(IconsRepository.getInstance().getIcon(201), "-", "Remove selected space operation rule(s)");

		_addSpaceOperationButton.addActionListener(this);
		_deleteSpaceOperationButton.addActionListener(this);

		_addSpaceOperationButton.setEnabled(!_isReadOnlyMode);
		_deleteSpaceOperationButton.setEnabled(!_isReadOnlyMode);

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(_addSpaceOperationButton);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(_deleteSpaceOperationButton);
		buttonsBox.add(Box.createHorizontalGlue());

		Box vertBox = new Box(BoxLayout.Y_AXIS);
		vertBox.add(classesTableBox);
		vertBox.add(Box.createVerticalStrut(4));
		vertBox.add(buttonsBox);

		return vertBox;
	}

	/**
	 * One fixed size shared by both small square buttons.
	 */
	private final Dimension buttonSize = new Dimension(24, 24);

	private JButton createAddRemoveButton(ImageIcon icon, String text, String tooltip) {

		JButton button = new JButton(text);
		button.setPreferredSize(buttonSize);
		button.setMinimumSize(buttonSize);
		button.setToolTipText(tooltip);

		return button;
	}

	/**
	 * Column setup relies on the model's CI_ indices. The operations and allow/deny cells get
	 * combo box editors, so their values stay within SPACE_OPERATIONS and Allow/Deny. The class
	 * name column keeps the default text editor, which stopCellEditong casts to JTextField.
	 */
	private void setTableProperties(JTable table) {
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false);
		table.setRowHeight(table.getRowHeight() + 3);

		TableColumnModel tableColumnModel = table.getColumnModel();
		int columnWidth = 80;
		TableColumn operationsColumn = tableColumnModel.getColumn(ClassFiltersTableModel.CI_OPERATIONS);
		TableColumn allowDenyColumn = tableColumnModel.getColumn(ClassFiltersTableModel.CI_ALLOW_DENY);
		TableColumn classNameColumn = tableColumnModel.getColumn(ClassFiltersTableModel.CI_CLASSNAME);

		
		JComboBox operationsComboBox = new JComboBox(SPACE_OPERATIONS);
		operationsColumn.setCellEditor(new DefaultCellEditor(operationsComboBox));
		operationsComboBox.setRenderer(new MyComboBoxRenderer()); 

		JComboBox allowDenyComboBox = new JComboBox(new String[] {ALLOW, DENY});
		allowDenyColumn.setCellEditor(new DefaultCellEditor(allowDenyComboBox));

		operationsColumn.setPreferredWidth(columnWidth);
		allowDenyColumn.setPreferredWidth(columnWidth);
		classNameColumn.setPreferredWidth(600);

		// Stops a structure change event from rebuilding the columns, which would drop the
		// editors, renderer and widths set above.
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setAutoscrolls(true);
	}

	
	
	/**
	 * Read-only mode leaves the button disabled whatever the selection.
	 */
	private void handleDeleteButtonState() {
		if (!_isReadOnlyMode)
			_deleteSpaceOperationButton.setEnabled(_classesTable.getSelectedRows().length > 0);
	}

	/**
	 * Empties the table. The editor is cancelled, not stopped, so a pending edit is discarded
	 * instead of being written back through setValueAt.
	 */
	public void clear() {
		_deleteSpaceOperationButton.setEnabled(false);

		_classesTableModel.clear();

		_classesTable.setEditingColumn(-1);
		_classesTable.setEditingRow(-1);

		TableCellEditor cellEditor = _classesTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
	}

	/**
	 * Returns the model's own list, not a copy, so later table edits show up in it.
	 */
	public List<SpaceAuthority> getSpaceAuthorities() {
		return _classesTableModel.getSpaceAuthorities();
	}

	/**
	 * Renders operation names in the combo popup and, for the highlighted entry, sets a tooltip on
	 * the list describing which space operations that privilege covers.
	 */
	class MyComboBoxRenderer extends BasicComboBoxRenderer {
		@SuppressWarnings("unchecked")
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Index -1 is the combo box's own closed display rather than a popup entry, so no
				// tooltip is set for it.
				if (-1 < index) {
					list.setToolTipText(getOperationToolTip(value));
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setText(value == null ? "" : value.toString());

			return this;
		}

		/**
		 * Maps a privilege name to its tooltip; any other value, or null, gives null, which turns
		 * the list's tooltip off.
		 */
		private String getOperationToolTip(Object value) {
			if (value != null) {
				if (value.equals(SpacePrivilege.WRITE.toString())) {
					return "Write and Update operations";
				}
				if (value.equals(SpacePrivilege.READ.toString())) {
					return "Read, Count and Notify operations";
				}
				if (value.equals(SpacePrivilege.TAKE.toString())) {
					return "Take and Clear operations";
				}
				if (value.equals(SpacePrivilege.ALTER.toString())) {
					return "Clean and Drop-Class operations";
				}
				if (value.equals(SpacePrivilege.EXECUTE.toString())) {
					return "Execute tasks";
				}
				if (value.equals(SpacePrivilege.CREATE.toString())) {
					return "Create (write only) operations";
				}
			}
			return null;
		}
	}

	/**
	 * Table model backed by _curSpaceAuthoritiesList, one SpaceAuthority per row. Cell values are
	 * derived from each authority when read, and every accepted edit replaces the row with a new
	 * authority, so the list holds all row data.
	 */
	private class ClassFiltersTableModel
			extends DefaultTableModel {
		private final String CN_OPERATIONS = "Space Operation";
		private final String CN_CLASSNAME = "Class name (* = any string)";
		private final String CN_ALLOW_DENY = "Allow or Deny";
		/**
		 * Column indices; initColumnNames, getCellValue, setValueAt and setTableProperties all
		 * depend on these positions.
		 */
		public static final int CI_OPERATIONS = 0;
		public static final int CI_CLASSNAME = 1;
		public static final int CI_ALLOW_DENY = 2;
		protected String[] columnNames;
		private final List<SpaceAuthority> _curSpaceAuthoritiesList = new ArrayList<SpaceAuthority>();

		public ClassFiltersTableModel() {
			initColumnNames();
		}

		
		
		/**
		 * Appends one row; actionPerformed adds WRITE with a null filter, which displays as WRITE,
		 * "*" and Allow.
		 */
		public void addSpaceAuthority(SpaceAuthority spaceAuthority) {
			_curSpaceAuthoritiesList.add(spaceAuthority);
			int newListSize = _curSpaceAuthoritiesList.size();
			fireTableRowsInserted(newListSize - 1, newListSize - 1);
		}

		protected void initColumnNames() {
			columnNames = new String[3];
			columnNames[CI_CLASSNAME] = CN_CLASSNAME;
			columnNames[CI_OPERATIONS] = CN_OPERATIONS;
			columnNames[CI_ALLOW_DENY] = CN_ALLOW_DENY;
		}

		/**
		 * Each branch gathers the privilege and filter for the edited row, then a new
		 * SpaceAuthority replaces the old one. A change of operation keeps the current filter,
		 * while a class name or allow/deny change rebuilds the filter from the new value and the
		 * other column's current value. If the privilege stays null, as for an unknown operation
		 * name or column, the row is left unchanged.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// Ignores edits arriving for a row that is no longer in the list.
			if (row >= _curSpaceAuthoritiesList.size())
				return;

			SpaceAuthority spaceAuthority = _curSpaceAuthoritiesList.get(row);


			SpacePrivilege spacePrivilige = null;
			Filter filter = null;
			boolean isAllow;

			switch (column) {
				case CI_OPERATIONS:
					filter = spaceAuthority.getFilter();
					spacePrivilige = getSpacePrivivilege(aValue.toString());
					break;
				case CI_CLASSNAME:
					String className = aValue.toString();
					// An invalid name shows a dialog and leaves the row as it was.
					if (!isClassNameValid(className)) {
						return;
					}

					// Reads the row's current allow/deny so changing the class name keeps it.
					isAllow = !getValueAt(row, CI_ALLOW_DENY).equals(DENY);
					filter = createFilter(className, isAllow);
					spacePrivilige = (SpacePrivilege) spaceAuthority.getPrivilege();
					break;
				case CI_ALLOW_DENY:
					isAllow = !aValue.equals(DENY);
					// The current class name comes back through getValueAt, so a row with a null
					// filter contributes "*" here.
					filter = createFilter(getValueAt(row, CI_CLASSNAME).toString(), isAllow);
					spacePrivilige = (SpacePrivilege) spaceAuthority.getPrivilege();
					break;
			}

			if (spacePrivilige != null) {
				spaceAuthority = new SpaceAuthority(spacePrivilige, filter);
				_curSpaceAuthoritiesList.set(row, spaceAuthority);
			}
		}

		/**
		 * Returns null for an allowed class name that is empty or exactly "*", meaning no
		 * restriction; getCellValue shows a null filter as "*" and Allow. Every deny, and every
		 * other allowed name, is converted by WildcardExpressionToFilterConverter. Example: ("*",
		 * true) gives null, while ("com.acme.*", true) and ("*", false) are both converted.
		 */
		private Filter createFilter(String className, boolean isAllow) {
			Filter filter = null;

			if (!isAllow || (isAllow && !JSpaceUtilities.isEmpty(className, true) && !className.equals("*"))) {
				filter = SpaceAuthority.WildcardExpressionToFilterConverter.convertToRegex(className, isAllow);
			}
			return filter;
		}

		/**
		 * Maps a displayed name back to its SpacePrivilege by comparing it with each constant's
		 * toString; an unknown name gives null, which setValueAt treats as no change.
		 */
		private SpacePrivilege getSpacePrivivilege(String privilegeName) {
			
			if (privilegeName.equals(SpacePrivilege.WRITE.toString()))
				return SpacePrivilege.WRITE;
			if (privilegeName.equals(SpacePrivilege.READ.toString()))
				return SpacePrivilege.READ;
			if (privilegeName.equals(SpacePrivilege.TAKE.toString()))
				return SpacePrivilege.TAKE;
			if (privilegeName.equals(SpacePrivilege.ALTER.toString()))
				return SpacePrivilege.ALTER;
			if (privilegeName.equals(SpacePrivilege.EXECUTE.toString()))
				return SpacePrivilege.EXECUTE;
			if (privilegeName.equals(SpacePrivilege.CREATE.toString()))
				return SpacePrivilege.CREATE;
			return null;
		}

		/**
		 * Every cell is editable unless the panel is read-only.
		 */
		public boolean isCellEditable(int row, int column) {
			return !_isReadOnlyMode;
		}

		public void removeClassFilterAt(int row) {
			if (row >= 0 && row < _curSpaceAuthoritiesList.size()) {
				_curSpaceAuthoritiesList.remove(row);
				fireTableRowsDeleted(row, row);
			}
		}

		/**
		 * Out-of-range rows and null authorities read as null.
		 */
		public Object getValueAt(int row, int column) {
			if (row >= 0 && row < _curSpaceAuthoritiesList.size()) {

				SpaceAuthority spaceAuthority = _curSpaceAuthoritiesList.get(row);
				if (spaceAuthority != null)
					return getCellValue(spaceAuthority, column);
			}
			return null;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * The class is taken from row 0's value, so with no rows this returns null.
		 */
		public Class getColumnClass(int columnIndex) {
			Object obj = getValueAt(0, columnIndex);
			if (obj != null)
				return obj.getClass();
			return null;
		}

		public int getRowCount() {
			return _curSpaceAuthoritiesList == null ? 0 : _curSpaceAuthoritiesList.size();
		}

		/**
		 * The inverse of createFilter: a null filter reads as "*" and Allow, a NegateFilter reads
		 * as Deny, and any other filter reads as Allow, with its expression shown as the class
		 * name.
		 */
		private Object getCellValue(SpaceAuthority spaceAuthority, int column) {
			Filter filter = spaceAuthority.getFilter();
			switch (column) {
				case CI_OPERATIONS:
					return  spaceAuthority.getPrivilege().toString();

				case CI_CLASSNAME:
					return filter == null ? "*" : filter.getExpression();
				case CI_ALLOW_DENY:
					if (filter == null)
						return ALLOW;
					return (filter instanceof NegateFilter) ? DENY : ALLOW;
				default:
					return "";
			}
		}

		public SpaceAuthority getSpaceAuthorityAt(int row) {
			if (row >= 0 && row < _curSpaceAuthoritiesList.size())
				return _curSpaceAuthoritiesList.get(row);
			return null;
		}

		public List<SpaceAuthority> getSpaceAuthorities() {
			return _curSpaceAuthoritiesList;
		}

		/**
		 * Appends rather than replaces. With 2 rows present and 3 authorities passed, rows 2 to 4
		 * are reported inserted; an empty list fires nothing.
		 */
		public void setSpaceAuthorities(List<SpaceAuthority> autoritiesList) {
			int curListSize = _curSpaceAuthoritiesList.size();

			_curSpaceAuthoritiesList.addAll(autoritiesList);

			int listSize = autoritiesList.size();
			if (listSize > 0)
				fireTableRowsInserted(curListSize, (curListSize + listSize) - 1);
		}

		/**
		 * Removes every list element equal to any passed authority, then refreshes the whole
		 * table.
		 */
		public void removeAuthorities(List<SpaceAuthority> removedAutoritiesList) {
			_curSpaceAuthoritiesList.removeAll(removedAutoritiesList);
			fireTableDataChanged();
		}

		/**
		 * Removes from the highest index down, so earlier removals do not shift indices still to
		 * come. This needs rows in ascending order, as JTable.getSelectedRows returns them.
		 * Example: rows {1, 3} removes index 3, then index 1.
		 */
		public void removeAuthoritiesAt(int... rows) {
			for (int index = (rows.length - 1); index >= 0; index--) {
				_curSpaceAuthoritiesList.remove(rows[index]);
			}

			fireTableDataChanged();
		}

		@SuppressWarnings("unused")
		private Object getAuthoritiesRepresentation(Authority[] authoritiesArray) {
			String result = "";
			for (Authority curAuthority : authoritiesArray) {
				if (result.length() != 0)
					result += ", ";
				result += curAuthority.getAuthority();
			}
			return result;
		}

		public void clear() {
			int curRowCount = _curSpaceAuthoritiesList.size();
			if (curRowCount > 0)
				fireTableRowsDeleted(0, curRowCount - 1);
			_curSpaceAuthoritiesList.clear();
		}
	}

	
	/**
	 * Adds the given authorities as new rows after the existing ones; existing rows are kept, so
	 * replacing the contents takes clear first.
	 */
	public void editAuthorities(List<SpaceAuthority> spaceAuthoritiesList) {
		_classesTableModel.setSpaceAuthorities(spaceAuthoritiesList);
	}

	public void removeAuthorities(List<SpaceAuthority> removedSpaceAutoritiesList) {
		_classesTableModel.removeAuthorities(removedSpaceAutoritiesList);
	}

	/**
	 * Commits any open cell edit; false means the class name being edited failed validation and
	 * the editor stays open.
	 */
	public boolean isDataValid() {
		if (!stopCellEditong())
			return false;
		return true;
	}

	/**
	 * The class name is checked straight from the editor's text field, before stopCellEditing, so
	 * the caller learns of the failure and can abandon its action. setValueAt on its own would
	 * only skip the change.
	 */
	private boolean stopCellEditong() {
		int editingColumn = _classesTable.getEditingColumn();
		TableCellEditor cellEditor = _classesTable.getCellEditor();

		if (editingColumn == ClassFiltersTableModel.CI_CLASSNAME && cellEditor != null) {
			JTextField textEditor = (JTextField) ((DefaultCellEditor) cellEditor).getComponent();
			String className = textEditor.getText();

			if (!isClassNameValid(className))
				return false;
		}

		if (cellEditor != null)
			cellEditor.stopCellEditing();
		return true;
	}

	/**
	 * Names that JSpaceUtilities.isEmpty treats as blank pass without a pattern check. A
	 * non-matching name shows a message dialog over the parent frame before returning false.
	 */
	private boolean isClassNameValid(String className) {
		if (!JSpaceUtilities.isEmpty(className, true)) {
			if (!_classNamePattern.matcher(className).matches()) {
				JOptionPane.showMessageDialog(_parentFrame, "Class name filter is invalid.", "Class Name Validation", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// A new row is added only after any open edit commits, so an invalid class name being
		// typed blocks it.
		if (source.equals(_addSpaceOperationButton)) {
			if (stopCellEditong()) {
				SpaceAuthority spaceAuthority = new SpaceAuthority(SpacePrivilege.WRITE, null);

				_classesTableModel.addSpaceAuthority(spaceAuthority);
			}

		} else if (source.equals(_deleteSpaceOperationButton)) {
			deleteSelectedRows();
		}

	}

	/**
	 * After removal the selection moves to the row just above the first removed one, or to row 0,
	 * if any rows remain. Example: removing selected rows {3, 4} selects row 2, and removing {0}
	 * selects row 0.
	 */
	private void deleteSelectedRows() {
		if (!stopCellEditong()) {
			return;
		}

		int[] selRows = _classesTable.getSelectedRows();
		_classesTableModel.removeAuthoritiesAt(selRows);

		// Skipped when the table is now empty or nothing was selected.
		if (_classesTable.getRowCount() > 0 && selRows.length > 0) {
			int minRow = selRows[0];

			int selRow = minRow == 0 ? 0 : minRow - 1;

			_classesTable.setRowSelectionInterval(selRow, selRow);
		}
	}
}

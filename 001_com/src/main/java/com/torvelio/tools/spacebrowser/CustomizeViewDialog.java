package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.EscapeDialog;
import com.torvelio.tools.general.GSCheckBoxCellRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This dialog presents the user with various column options of the default ISpacesView, one or more
 * of which can be shown, by the user. The user cannot remove the Name and Container name columns;
 * they will always be displayed.
 */
public class CustomizeViewDialog extends EscapeDialog implements ActionListener, ISpacesView {
	private JButton _okButton = new JButton("OK");
	private JButton _cancelButton = new JButton("Cancel");
	private CustomizeViewBox _customizeViewBox;
	/**
	 * Shared by OK, Cancel and the inner box's selector button, so all three are 110 by 22 pixels.
	 */
	private Dimension _buttonSize = new Dimension(110, 22);
	/**
	 * Null until OK or Cancel is pressed, and set back to null by Cancel.
	 */
	private List<String> _selectedNamesList;

	public CustomizeViewDialog(JFrame parentFrame) {
		super(parentFrame, "Select Columns", true);
		Container contentPane = this.getContentPane();
		Box buttonPanel = createButtonsPanel();
		Box topPanel = createTopPanel();
		contentPane.add(topPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		this.setSize(300, 438);
	}

	private Box createButtonsPanel() {
		Box buttonsBox = new Box(BoxLayout.Y_AXIS);
		Box horizBox = new Box(BoxLayout.X_AXIS);

		_okButton.setPreferredSize(_buttonSize);
		_cancelButton.setPreferredSize(_buttonSize);

		horizBox.add(Box.createHorizontalGlue());
		horizBox.add(_okButton);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(_cancelButton);
		horizBox.add(Box.createHorizontalGlue());
		_okButton.addActionListener(this);
		_cancelButton.addActionListener(this);

		buttonsBox.add(Box.createVerticalStrut(5));
		buttonsBox.add(horizBox);
		buttonsBox.add(Box.createVerticalStrut(5));

		return buttonsBox;
	}

	/**
	 * @return List of selected column names, or null if "Cancel" was pressed.
	 */
	public List<String> getSelectedNames() {
		return _selectedNamesList;
	}

	/**
	 * Initialize the options this dialog enables the user to select.
	 * 
	 * @param curSelectedColumnNames The list of currently selected columns.
	 */
	public void initDialog(List<String> curSelectedColumnNames) {
		_customizeViewBox.initPanel(curSelectedColumnNames);
	}

	private Box createTopPanel() {
		_customizeViewBox = new CustomizeViewBox();
		return _customizeViewBox;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == _okButton) {
			// Stored before validation, so after an OK with nothing checked this holds an empty
			// list while the dialog stays open for another try.
			_selectedNamesList = _customizeViewBox.getSelectedNames();
			if (isSelectionValid())
				this.dispose();
		} else if (source == _cancelButton)
			closeDialog();
	}

	/*
	 * Make sure the selection is valid: at least one option must be selected.
	 * 
	 * @return true if valid, false after showing an error message otherwise.
	 */
	private boolean isSelectionValid() {
		if (_selectedNamesList.size() == 0) {
			JOptionPane
					.showMessageDialog(this, "Unable to continue. At least one option must be selected.");
			return false;
		}

		return true;
	}

	private void closeDialog() {
		// Clearing the list is how getSelectedNames reports a cancel; the dialog is only hidden
		// here, whereas OK disposes it.
		_selectedNamesList = null;
		this.setVisible(false);
	}

	private class CustomizeViewBox extends Box {
		private JTable _optionsTable;
		private CustomizeViewTableModel _optionsTableModel;
		private JButton _selectorButton;

		private final static String DE_SELECT_ALL_TEXT = "De-Select All";
		private static final String SELECT_ALL_TEXT = "Select All";

		public CustomizeViewBox() {
			super(BoxLayout.Y_AXIS);

			setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("Available Options"), BorderFactory.createEmptyBorder(0, 2,
					0, 0)));

			// add gap
			add(Box.createVerticalStrut(3));

			_optionsTableModel = new CustomizeViewTableModel();
			_optionsTable = new JTable(_optionsTableModel);
			JTableHeader tableHeader = _optionsTable.getTableHeader();

			// make the checkbox column small
			TableColumnModel columnModel = tableHeader.getColumnModel();
			// The checkbox column is pinned to 40 pixels through both its preferred and maximum
			// width, so resizing only widens the name column.
			int minWidth = 40;
			TableColumn firstColumn = columnModel.getColumn(0);
			firstColumn.setPreferredWidth(minWidth);
			firstColumn.setMaxWidth(minWidth);
			firstColumn.setCellRenderer(new GSCheckBoxCellRenderer());

			tableHeader.setReorderingAllowed(false);
			_optionsTable.setAutoCreateColumnsFromModel(true);
			_optionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_optionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			_optionsTable.setAutoscrolls(true);

			JLabel explLabel = new JLabel(
					"<HTML>Select the columns that will be appear<BR>in the Space Network View<HTML>");
			Box explBox = new Box(BoxLayout.X_AXIS);
			explBox.add(explLabel);
			explBox.add(Box.createHorizontalGlue());
			add(explBox);

			add(Box.createVerticalStrut(3));
			add(new JScrollPane(_optionsTable));
			add(Box.createVerticalStrut(5));

			_selectorButton = new JButton(SELECT_ALL_TEXT);

			_selectorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the text "Select All" passes startsWith, since "De-Select All" starts
					// with "De". On a first press, select is true, every row is checked and the
					// label becomes "De-Select All"; the next press passes false.
					boolean select = _selectorButton.getText().startsWith(SELECT_ALL_TEXT);
					_selectorButton.setText(select ? DE_SELECT_ALL_TEXT : SELECT_ALL_TEXT);
					_optionsTableModel.selectAllOptions(select);
				}
			});

			_selectorButton.setPreferredSize(_buttonSize);
			_selectorButton.setMinimumSize(_buttonSize);

			Box selectBox = new Box(BoxLayout.X_AXIS);
			selectBox.add(_selectorButton);
			selectBox.add(Box.createHorizontalGlue());

			add(selectBox);
			add(Box.createVerticalGlue());
		}

		public void initPanel(List<String> curSelectedColumnNames) {
			// Only switches the label to "De-Select All" when every row is checked; otherwise the
			// label keeps whatever text it already has.
			_optionsTableModel.initModel(curSelectedColumnNames);

			if (_optionsTableModel.isAllOptionsSelected())
				_selectorButton.setText(DE_SELECT_ALL_TEXT);
		}

		public List<String> getSelectedNames() {
			List<String> selNamesList = new ArrayList<String>();
			// Reads through the JTable rather than the model, and takes column 1 as shown. So the
			// delta row is returned under its long display name, not the short key that initModel
			// matches.
			int rowCount = _optionsTable.getRowCount();

			for (int rowNum = 0; rowNum < rowCount; ++rowNum)
				if (((Boolean) _optionsTable.getValueAt(rowNum, 0)).booleanValue())
					selNamesList.add(_optionsTable.getValueAt(rowNum, 1).toString());

			return selNamesList;
		}

	} // class CustomizeViewBox

	public class CustomizeViewTableModel extends DefaultTableModel {
		// Instance variables
		private final String[] columnNames = { "Include", "Column Name" };

		public CustomizeViewTableModel() {
			super();

			for (String optionName : ALL_COLUMN_NAMES) {
				// Every row starts checked, which is the state shown if initDialog is never
				// called.
				Vector rowVector = new Vector(2);
				rowVector.add(Boolean.valueOf(true));

				if (optionName.equals("\u0394"))
					optionName = "\u0394 Objects Count Delta";

				rowVector.add(optionName);
				// Rows go straight into the inherited dataVector instead of through addRow, which
				// is why the insert event is fired by hand after the loop.
				dataVector.add(rowVector);
			}

			fireTableRowsInserted(0, ALL_COLUMN_NAMES.length - 1);
		}

		public void setValueAt(Object aValue, int row, int column) {
			/*
			 * Don't let customers hide the objects count column without also hiding its delta
			 * column.
			 */
			super.setValueAt(aValue, row, column);

			// The Boolean cast is reached only for column 0 edits, because the name and column
			// tests short-circuit first. Unchecking "Objects Count" also unchecks row index 3,
			// while checking it leaves row 3 unchanged.
			if (getValueAt(row, 1).equals("Objects Count") && column == 0
					&& !(Boolean) aValue)
				super.setValueAt(aValue, 3, 0);
		}

		public void selectAllOptions(boolean select) {
			int rowCount = getRowCount();
			for (int rowNum = 0; rowNum < rowCount; ++rowNum) {
				/* Cannot disable Name and Container name columns */
				if (select
						|| (!getValueAt(rowNum, 1).equals("Name")
								&& !getValueAt(rowNum, 1).equals("Container Name") && !getValueAt(
								rowNum, 1).equals("\u00A0")))
					setValueAt(select, rowNum, 0);
			}
		}

		// Overrides of DefaultTableModel methods
		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Reporting Boolean for column 0 makes JTable use a checkbox editor for that column.
		 */
		public Class getColumnClass(int c) {
			if (c == 0)
				return Boolean.class;

			return super.getColumnClass(c);
		}

		public boolean isCellEditable(int row, int col) {
			Object val = getValueAt(row, 1);
			// Name and container name may not be manipulated
			if (col == 0 && (val.equals("Name") || val.equals("Container Name")
					|| val.equals("\u00A0")))
				return false;

			return (col == 0);
		}

		public boolean isAllOptionsSelected() {
			int rowCount = getRowCount();
			for (int rowNum = 0; rowNum < rowCount; ++rowNum)
				if (!((Boolean) getValueAt(rowNum, 0)).booleanValue())
					return false;

			return true;
		}

		public void initModel(List<String> curSelectedColumnNames) {
			int rowCount = getRowCount();
			// The delta row shows a long display name, but its entry in the caller's list is the
			// short key, so it is mapped back before matching.
			String deltaColName = "\u0394 Objects Count Delta";

			for (int rowNum = 0; rowNum < rowCount; ++rowNum) {
				String optionName = getValueAt(rowNum, 1).toString();
				if (optionName.equals(deltaColName))
					optionName = "\u0394";

				// This goes through the override, so a missing "Objects Count" also clears row 3.
				// If row 3 comes later in the loop, its own pass then sets it again from the list.
				setValueAt(curSelectedColumnNames.contains(optionName), rowNum, 0);
			}
		}

	}

	// For testing
	public static void main(String[] args) {
		// Shows the dialog without calling initDialog, so all rows appear checked; setVisible
		// blocks here because the dialog is modal.
		JFrame parentFrame = new JFrame("Test");
		CustomizeViewDialog customizeViewDialog = new CustomizeViewDialog(parentFrame);

		customizeViewDialog.setVisible(true);
	}

}

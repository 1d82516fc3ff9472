/*
 * Keeps a list of ClassIndexWrapper rows that a private table model shows and edits. The path
 * column is edited through an editable combo box of the class properties, and the type column
 * through a combo box of all SpaceIndexType values. The add and remove buttons change the list and
 * fire model events, and the model's fireTableChanged override then reports the new row count to
 * every registered TableChangedListener. Callers read the rows through getClassIndexes and check
 * them with isDataValid; both first commit any cell still being edited.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.metadata.index.SpaceIndexType;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Editable table of the indexes to add to a class: a property path (chosen from the class
 * properties or typed, e.g. "address.city") and an index type per row, with add and remove
 * buttons. Registered TableChangedListeners are told the row count after every change.
 */
public class ClassIndexesDefinitionPanel extends Box implements ActionListener {
    private final JDialog _parentDialog;
    /**
     * Paths already indexed on the class, which isDataValid uses to reject a second index on the
     * same path.
     */
    private final Set<String> _existingIndexes;
    private final List<ClassIndexWrapper> _classIndexes = new ArrayList<ClassIndexWrapper>();
    private final List<TableChangedListener> _tableChangeListenersList = new ArrayList<TableChangedListener>();
    private final ClassIndexesTableModel _tableModel = new ClassIndexesTableModel();
    private final JTable _table = new JTable(_tableModel);
    /**
     * These are built in field initialisers, which run before the constructor body, so both
     * buttons exist with this panel as their listener before the layout code adds them.
     */
    private final JButton _addButton = createButton(200, "+", "Add index");
    private final JButton _deleteButton = createButton(201, "-", "Remove selected index(es)");

    public ClassIndexesDefinitionPanel(JDialog parentDialog, String[] classProperties, String[] existingIndexes) {
        super(BoxLayout.Y_AXIS);
        _parentDialog = parentDialog;
        // The existingIndexes array must not be null, since Arrays.asList would throw on it.
        _existingIndexes = new HashSet<String>(Arrays.asList(existingIndexes));

        JComboBox pathCombo = new JComboBox(classProperties);
        pathCombo.setEditable(true);
        _table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(pathCombo));
        _table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(SpaceIndexType.values())));
        _table.getTableHeader().setReorderingAllowed(false);
        _table.setRowHeight(_table.getRowHeight() + 3);

        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_addButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_deleteButton);
        buttonsBox.add(Box.createHorizontalGlue());

        add(scrollPane);
        add(Box.createVerticalStrut(4));
        add(buttonsBox);

        // The table opens with one row whose path is empty and whose type is the first index type;
        // listeners added later are not told of this row.
        addIndex();
    }

    private JButton createButton(int iconId, String text, String tooltip) {
        JButton button = new JButton(IconsRepository.getInstance().getIcon(iconId));
        // Falls back to the text label when the repository gives no icon for the id.
        if (button.getIcon() == null)
            button.setText(text);
        button.setToolTipText(tooltip);
        button.setPreferredSize(new Dimension(24, 24));
        button.addActionListener(this);
        return button;
    }

    public void addTableChangeListener(TableChangedListener tableChangedListener) {
        _tableChangeListenersList.add(tableChangedListener);
    }

    /**
     * @return the rows as they stand, after any edit in progress is committed
     */
    public List<ClassIndexWrapper> getClassIndexes() {
        stopCellEditing();
        // Returns the panel's own list, not a copy, so the caller's changes also change the table
        // rows.
        return _classIndexes;
    }

    /**
     * Every path must be given, be unique and not be indexed already; otherwise a message is
     * shown and false returned.
     */
    public boolean isDataValid() {
        stopCellEditing();
        Set<String> paths = new HashSet<String>();
        for (ClassIndexWrapper classIndex : _classIndexes) {
            String path = classIndex.getPath();
            String error = null;
            // Checks run per row in this order, and the first failing row stops the loop: for rows
            // "name", "", "name", the missing path of row 2 is reported before the duplicate in
            // row 3.
            if (path.length() == 0)
                error = "Please provide the property path of every index.";
            else if (_existingIndexes.contains(path))
                error = "An index on \"" + path + "\" already exists.";
            else if (!paths.add(path))
                error = "The index on \"" + path + "\" is defined more than once.";
            else if (classIndex.getType() == null)
                error = "Please choose the type of the index on \"" + path + "\".";
            if (error != null) {
                JOptionPane.showMessageDialog(_parentDialog, error, "Create Index", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private void stopCellEditing() {
        TableCellEditor cellEditor = _table.getCellEditor();
        if (cellEditor != null)
            cellEditor.stopCellEditing();
    }

    public void actionPerformed(ActionEvent e) {
        // Any cell edit in progress is committed first, so its value is not lost when rows are
        // added or removed.
        stopCellEditing();
        if (e.getSource() == _addButton) {
            addIndex();
        } else {
            int[] rows = _table.getSelectedRows();
            // Selected rows come in ascending order and are removed from the last one down, so
            // earlier indexes stay valid: with rows 1 and 3 selected, row 3 goes first, then row
            // 1.
            for (int i = rows.length - 1; i >= 0; i--)
                _classIndexes.remove(rows[i]);
            _tableModel.fireTableDataChanged();
        }
    }

    private void addIndex() {
        SpaceIndexType[] types = SpaceIndexType.values();
        // New rows get an empty path and the first declared index type, or null when the enum has
        // none, which isDataValid then reports.
        _classIndexes.add(new ClassIndexWrapper("", types.length > 0 ? types[0] : null));
        _tableModel.fireTableRowsInserted(_classIndexes.size() - 1, _classIndexes.size() - 1);
    }

    private class ClassIndexesTableModel extends AbstractTableModel {
        private final String[] _columnNames = { "Property Path", "Index Type" };

        public int getRowCount() {
            return _classIndexes.size();
        }

        public int getColumnCount() {
            return _columnNames.length;
        }

        public String getColumnName(int column) {
            return _columnNames[column];
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public Object getValueAt(int row, int column) {
            ClassIndexWrapper classIndex = _classIndexes.get(row);
            return column == 0 ? classIndex.getPath() : classIndex.getType();
        }

        public void setValueAt(Object value, int row, int column) {
            // A write to a row index beyond the list is dropped instead of failing.
            if (row >= _classIndexes.size())
                return;
            ClassIndexWrapper classIndex = _classIndexes.get(row);
            // Paths are trimmed and null becomes empty, so a blank entry fails the empty-path
            // check in isDataValid.
            if (column == 0)
                classIndex._path = value == null ? "" : value.toString().trim();
            else
                classIndex._type = (SpaceIndexType) value;
        }

        /**
         * Every fire method of AbstractTableModel routes through this method, so both the insert
         * from addIndex and the full refresh after removal reach the listeners, after the table
         * itself has been updated.
         */
        public void fireTableChanged(TableModelEvent e) {
            super.fireTableChanged(e);
            for (TableChangedListener listener : _tableChangeListenersList)
                listener.rowsNumChanged(getRowCount());
        }
    }

    /**
     * One index to add: the property path and the index type.
     */
    public static class ClassIndexWrapper {
        private String _path;
        private SpaceIndexType _type;

        ClassIndexWrapper(String path, SpaceIndexType type) {
            _path = path;
            _type = type;
        }

        public String getPath() {
            return _path;
        }

        public SpaceIndexType getType() {
            return _type;
        }
    }
}

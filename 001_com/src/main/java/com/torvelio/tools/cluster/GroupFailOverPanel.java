/*
 * Builds a Swing editor for a cluster group's fail-over policy: a find-timeout field, a fail-back
 * check box, and a table of five operations (Default, Write, Read, Take, Notify), each paired with
 * a tab holding that operation's backup-members and backup-only tables. restoreSettings copies a
 * FailOverPolicy into these widgets. Each operation with a description gets its row checked, its
 * tab enabled and its two tables filled; operations without one stay disabled. Table model
 * listeners keep the parts in step: toggling an operation row enables or disables its tab, picking
 * a policy type turns the backup sub-tabs on only for "Fail To Backup", and editing backup lists
 * refreshes the backup-only list. Index i means OPERATIONS[i] in the operations table, the tabbed
 * pane and m_panOperationPolicyDesc alike. init fills the member list that the owner combo and the
 * backup dialog offer, then restores the group's policy.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.WholeNumberField;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Panel to display the space fail-over attributes
 */
public class GroupFailOverPanel extends JPanel implements ISetPanel {
    /**
     * Owner frame passed to the backup dialog; also the parent of the message box shown when a
     * backup-only member becomes an owner.
     */
    JFrame m_parent;
    GroupInfo m_groupInfo;
    /**
     * Names of the group's members, refilled by init. This is the full choice list that the owner
     * combo and the backup dialog each filter down from; both work on clones, so it is not altered
     * there.
     */
    Vector<String> m_allGroupMembers = new Vector<String>();
    JLabel labFailOverFindTimeout;
    WholeNumberField txtfFailOverFindTimeout;
    /**
     * Pixel width used as both the minimum and the maximum of each check-box column, which fixes
     * that column's size.
     */
    final int ENABLE_COLUMN_WIDTH = 60;

    /**
     * The position of each name is its row in the operations table, its tab index in
     * m_tabbedPanOperations and its slot in m_panOperationPolicyDesc; position 0 is the default
     * operation.
     */
    final String[] OPERATIONS = { "Default", "Write", "Read", "Take", "Notify" };
    /**
     * A policy type is stored as its index in this array: restoreSettings reads desc.m_PolicyType
     * as an index here, and getOpeartionSettings turns the text back into one. Only index 1
     * enables the backup tabs.
     */
    final String[] POLICY_TYPE = {"Fail To Available", "Fail To Backup" };

    OperationsTable m_operationTable = new OperationsTable();
    /**
     * One sort listener shared by the headers of the operations table and every backup table.
     */
    ColumnSortListener m_columnSortListener = new ColumnSortListener();

    JTabbedPane m_tabbedPanOperations = new JTabbedPane();

    JTabbedPane m_tabbedPaneFO = new JTabbedPane();
    JPanel      m_panPolicyDesc = new JPanel();

    /**
     * A single modal dialog shared by all backup editors. Before opening it, each editor registers
     * itself through setCellEditor, so OK reports back to the editor that opened it.
     */
    BackupMembersDialog m_backupMembersDialog;
    /**
     * One description panel per OPERATIONS entry, at the same index.
     */
    FailOverPolicyDescriptionPanel[] m_panOperationPolicyDesc;

    private JCheckBox failBackCheckBox = new JCheckBox("Fail-back");





    /**
     * Modal chooser for one owner's backup list. OK hands the selected list to the editor
     * registered last through setCellEditor and closes. Cancel only closes, so the editor keeps
     * whatever selectedBackups it held before.
     */
    private static class BackupMembersDialog extends JDialog
    {
        FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor cellEditor;
        JButton butOK     = new JButton("OK"),
        butCancel = new JButton("Cancel");
        TwoSelectionListPanel panSelectBackup;

        public BackupMembersDialog( JFrame parent )
        {
            // The true flag makes the dialog modal, so show() in the cell editor blocks until OK
            // or Cancel. setResult has therefore run before the editor calls fireEditingStopped.
            super(parent, true);
            try
            {
                panSelectBackup = new TwoSelectionListPanel(true, null);
                butOK.setMnemonic('O');
                butOK.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        // The chosen list becomes the editor's selectedBackups; getCellEditorValue
                        // later copies it into the cell.
                        cellEditor.setResult((Vector)panSelectBackup.saveSettings());
                        dispose();
                    }
                });
                butCancel.setMnemonic('C');
                butCancel.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) { dispose(); }
                });
                JPanel southPane = new JPanel();
                southPane.add(butOK, null);
                southPane.add(butCancel, null);
                JPanel contPane = (JPanel)getContentPane();
                contPane.setLayout(new BorderLayout());
                contPane.add(panSelectBackup, BorderLayout.CENTER);
                contPane.add(southPane, BorderLayout.SOUTH);
                setSize(400, 250);
                JSpaceUIUtils.setLocationRelativeTo(this, parent);
            }
            catch (Exception ex)
            {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }

        /**
         * Must be called before the dialog is shown; otherwise OK has no editor to send its result
         * to.
         */
        public void setCellEditor(FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor editor)
        {
            cellEditor = editor;
        }

        public void setListModels(Vector available, Vector selected){
            panSelectBackup.setListModels(available, selected, null);
        }

        /**
         * Clears both lists of the selection panel and leaves OK disabled.
         */
        public void reset()
        {
            panSelectBackup.reset();
            butOK.setEnabled(false);
        }
    }



    /**
     * Edits one operation's FailOverPolicyDescription in two tabs. "Backup Members" maps owner
     * members to lists of backup members. "Backup Only" lists members that appear only as backups,
     * each with a flag. Values come in through restoreSettings and go out through saveSettingsTo,
     * which writes into a description the caller supplies.
     */
    private class FailOverPolicyDescriptionPanel extends JPanel implements ISetPanel
    {
        /**
         * Extra pixels added to the default row height of both backup tables.
         */
        private static final int ADD_ROW_HEIGHT = 4;

        String mi_operationName;
        JTabbedPane mi_tabbedPaneBackups = new JTabbedPane();

        /**
         * Must stay declared before mi_backupMembersPanel. The BackupMembersPanel constructor
         * calls reset, which resets mi_backupOnlyPanel, so that field has to be set first.
         */
        BackupOnlyPanel   mi_backupOnlyPanel    = new BackupOnlyPanel(this);
        BackupMembersPanel mi_backupMembersPanel = new BackupMembersPanel(this);


        /**
         * Lists the members that appear in some backup list but own no row in the backup-members
         * table, each with a check box. Only checked names are saved.
         */
        private class BackupOnlyPanel extends JPanel implements ISetPanel
        {
            CustomTableModel tableModel = new CustomTableModel();
            JTable table = new JTable(tableModel);
            JPanel panTable = new JPanel();


            /**
             * Each row is a two-element Vector [Boolean flag, member name].
             */
            class CustomTableModel extends DefaultTableModel
            {
                final String[] COLUMN_LABELS = new String[]{ "Enabled", "Member Name" };


                public CustomTableModel()
                {
                    for (int i = 0; i < COLUMN_LABELS.length; i++) addColumn(COLUMN_LABELS[i]);
                }


                public void reset()
                {
                    // Replaces the row store outright instead of removing rows one by one. It then
                    // signals a data change so the table redraws with zero rows.
                    dataVector = new Vector();
                    fireTableDataChanged();
                }


                public Class getColumnClass(int columnIndex)
                {
                    // The class comes from the value in row 0. Column 0 therefore reports Boolean,
                    // which makes the table render and edit it as a check box, and column 1
                    // reports the name's class.
                    Vector v = (Vector)dataVector.elementAt(0);
                    return v.elementAt(columnIndex).getClass();
                }

                public boolean isCellEditable(int row, int column)
                {
                    // Only the flag can be edited; names come from the backup-members table.
                    return column == 0;
                }

                public boolean isContains(Object memberName)
                {
                    // True when any row Vector holds the object. Vector.contains checks both
                    // cells, but names and Booleans never match each other.
                    Iterator iter = dataVector.iterator();

                    while (iter.hasNext())
                        if(((Vector)iter.next()).contains(memberName))
                            return true;

                    return false;
                }

                /**
                 * Finds the first row that holds the name and reports whether its flag is TRUE;
                 * the loop stops at that row either way. Example: with rows [TRUE,"a"] and
                 * [FALSE,"b"], "a" gives true, "b" gives false and an absent "c" gives false.
                 */
                public boolean isSelected(Object memberName)
                {
                    Iterator iter = dataVector.iterator();
                    while (iter.hasNext())
                    {
                        Vector value = (Vector)iter.next();
                        if (!value.contains(memberName))
                            continue;

                        if (value.contains(Boolean.TRUE))
                                return true;
                        else
                            break;
                    }

                    return false;
                }

                public void removeItem(Object memberName)
                {
                    // Removes every row holding the name. It uses the iterator's own remove so the
                    // walk over dataVector stays valid while rows are deleted.
                    for(Iterator iter = dataVector.iterator(); iter.hasNext();)
                    {
                        if(((Vector)iter.next()).contains(memberName))
                            iter.remove();
                    }

                    fireTableDataChanged();
                }

                /**
                 * New rows always start unchecked; the name goes in column 1 to match
                 * COLUMN_LABELS.
                 */
                public void addItem(Object memberName)
                {
                    Vector v = new Vector();

                    v.add(Boolean.FALSE);
                    v.add(memberName);
                    dataVector.add(v);

                    fireTableDataChanged();
                }

                public void addItems(Vector items)
                {
                    Iterator iter = items.iterator();
                    while(iter.hasNext())
                        addItem(iter.next());
                }

                public void removeItems(Vector items)
                {
                    Iterator iter = items.iterator();
                    while(iter.hasNext())
                        removeItem(iter.next());
                }


                /**
                 * Linear search of column 1. Returns the first matching row, or -1 when the name
                 * is absent or the table is empty.
                 */
                public int findMemberRow(Object memberName)
                {
                    if (getRowCount() > 0)
                        for (int row = 0; row < getRowCount(); row++)
                            if (getValueAt(row, 1).equals(memberName))
                                return row;
                    return -1;
                }


                /**
                 * Does nothing for a name that has no row.
                 */
                public void setEnabledMember(Object memberName, boolean enabled)
                {
                    int row = findMemberRow(memberName);

                    if (row != -1)
                        setValueAt(new Boolean(enabled), row, 0);
                }
            }



            /**
             * Builds the table, then empties it. A failure is logged rather than thrown, so the
             * panel may be only partly built.
             */
            public BackupOnlyPanel( Component  parent )
            {
                try
                {
                    init();
                    reset();
                }
                catch (Exception ex)
                {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }


            void init() throws Exception
            {
                table.setAutoscrolls(true);
                // The JTable constructor has already built the columns from the model. Turning
                // auto-creation off keeps the fixed column width set below from being replaced if
                // the model ever reports a structure change.
                table.setAutoCreateColumnsFromModel(false);
                table.setRowHeight(table.getRowHeight() + ADD_ROW_HEIGHT);
                table.getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
                table.getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
                table.getTableHeader().addMouseListener( m_columnSortListener );
                // Tiny preferred sizes let the surrounding layout, not the rows' natural size,
                // decide how large the table is drawn.
                table.setPreferredScrollableViewportSize(new Dimension(5, 5));

                JScrollPane scrollPane = new JScrollPane(table);
                scrollPane.setPreferredSize(new Dimension(5, 5));
                setLayout(new BorderLayout());
                add(scrollPane, BorderLayout.CENTER);
            }


            public void reset()
            {
                tableModel.reset();
            }


            /**
             * The argument is a List of names to check. Rows are first rebuilt from the
             * backup-members panel's current backup-only set, and then the listed names are
             * checked. A listed name with no row is ignored, so mi_backupMembersPanel must be
             * restored first. Example: backups {a:[b,c], b:[a]} give the rows {c}; the list [c,d]
             * checks c and skips d.
             */
            public void restoreSettings(Object obj, boolean isEditMode)
            {
                if(obj == null)
                    return;

                reset();
                updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());

                // An empty table has nothing to check.
                if (tableModel.getRowCount() <= 0)
                    return;

                List backupOnly = (List)obj;
                for(Iterator iter = backupOnly.iterator(); iter.hasNext();)
                    tableModel.setEnabledMember(iter.next(), true);
            }


            /**
             * Reads through the JTable, so names come out in the order the rows are displayed;
             * only rows whose flag is true are collected.
             */
            public Object saveSettings()
            {
                Vector result = new Vector();

                for (int i = 0; i < table.getRowCount(); i++)
                    if (((Boolean)table.getValueAt(i, 0)).booleanValue())
                        result.add(table.getValueAt(i, 1));

                return result;
            }

            public boolean isSelected(Object memberName)
            {
                return tableModel.isSelected(memberName);
            }

            public boolean isContains(Object memberName)
            {
                return tableModel.isContains(memberName);
            }

            public void addItem(Object memberName)
            {
                tableModel.addItem(memberName);
            }

            public void removeItem(Object memberName)
            {
                tableModel.removeItem(memberName);
            }

            public void addItems(Vector memberName)
            {
                tableModel.addItems(memberName);
            }

            public void removeItems(Vector members)
            {
                tableModel.removeItems(members);
            }

            /**
             * Drops every row for removeItem, then adds addItem unchecked, but only if it is a
             * non-empty String that has no row yet.
             */
            public void updateTable(Object removeItem, Object addItem)
            {
                tableModel.removeItem(removeItem);

                if(addItem != null && ((String)addItem).length() > 0)
                    if(!tableModel.isContains(addItem))
                        tableModel.addItem(addItem);
            }

            /**
             * Makes the rows match the set while keeping existing check marks. Rows are walked
             * from the bottom because removeRow shifts the rows below it. Example: rows [b
             * checked, c] and the set {c,d} remove b, keep c as it was and add d unchecked.
             */
            public void updateTable(HashSet newBackupMembers)
            {
                for (int i = tableModel.getRowCount() - 1; i >= 0; i--)
                    if (!newBackupMembers.contains(tableModel.getValueAt(i, 1)))
                        tableModel.removeRow(i);

                Iterator iter = newBackupMembers.iterator();
                while(iter.hasNext())
                {
                    Object item = iter.next();

                    if(!tableModel.isContains(item))
                        tableModel.addItem(item);
                }
            }
        }


        /**
         * Each row is [owner member name, Vector of backup member names]. mi_selectedMembers
         * tracks owners already in use, so the owner combo offers only members without a row.
         */
        private class BackupMembersPanel extends JPanel implements ISetPanel
        {
            JTable table;
            final String[] COLUMN_LABELS = new String[]{ "Member Name", "Backup Members" };
            CustomTableModel tableModel = new CustomTableModel();
            /**
             * Owner names currently used by some row. restoreSettings and the model listener add
             * to it; updateCellEditorValues takes out the owner of the row being edited.
             */
            HashSet mi_selectedMembers = new HashSet();
            /**
             * Owner of the row whose owner cell was last opened for editing. cancelCellEditing
             * re-adds it, and the model listener compares against it to tell whether the owner
             * really changed.
             */
            Object mi_lastProcesedMember;


            /**
             * Editor for the backup column that shows the list on a flat button. Clicking the
             * button opens the shared dialog for the selected row, and the result is stored back
             * into the cell.
             */
            class BackupCellEditor extends DefaultCellEditor
            {
                JButton button;
                Vector<String> availableBackups;
                Vector<String> selectedBackups;
                BackupMembersDialog backupDialog;

                public BackupCellEditor() {
                    // DefaultCellEditor needs a component to wrap, so it gets a throwaway check
                    // box. editorComponent is then replaced by the button, which is what the table
                    // shows while editing.
                    super(new JCheckBox());
                    button = new JButton();
                    editorComponent = button;
                    button.setBackground(table.getBackground());
                    button.setFocusPainted(false);
                    button.setFont(table.getFont());
                    button.setHorizontalAlignment(JButton.LEFT);
                    button.setBorderPainted(false);
                    button.setMargin(new Insets(0, 0, 0, 0));

                    button.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e)
                        {
                            int row = table.getSelectedRow();

                            if (row == -1) return;

                            // backups can be defined only for a row with an owner member
                            if (tableModel.getValueAt(row, 0) == null || ((String)tableModel.getValueAt(row, 0)).length() <= 0)
                                return;

                            // Choices are all members minus the row's owner minus those already
                            // chosen, built on a clone so m_allGroupMembers is untouched. Example:
                            // members [a,b,c,d], owner a and chosen [c] give [b,d].
                            availableBackups = (Vector)m_allGroupMembers.clone();
                            // This is the Vector stored in the cell itself. If the dialog is
                            // cancelled it stays as selectedBackups, and getCellEditorValue copies
                            // it back.
                            selectedBackups  = (Vector)table.getModel().getValueAt(row, 1);
                            availableBackups.remove(tableModel.getValueAt(row, 0));

                            for (Iterator iter = selectedBackups.iterator(); iter.hasNext();)
                                availableBackups.remove(iter.next());

                            m_backupMembersDialog.setTitle("Define backup members for <" + tableModel.getValueAt(row, 0) + ">");
                            m_backupMembersDialog.setCellEditor(BackupCellEditor.this);
                            m_backupMembersDialog.setListModels(availableBackups, selectedBackups);
                            // Blocks here because the dialog is modal; by the time it returns, OK
                            // may have replaced selectedBackups through setResult.
                            m_backupMembersDialog.show();

                            // Ends the edit. JTable then takes getCellEditorValue and stores it in
                            // column 1, which fires a column-1 update that refreshes the
                            // backup-only table.
                            BackupCellEditor.this.fireEditingStopped();
                        }
                    });
                }

                /**
                 * Returns a copy of selectedBackups and clears the editor's list, or an empty
                 * Vector when nothing was ever chosen.
                 */
                public Object getCellEditorValue()
                {
                    Vector v = new Vector();

                    if (selectedBackups != null)
                    {
                        v = (Vector)selectedBackups.clone();
                        selectedBackups.clear();
                    }
                    return v;
                }

                /**
                 * The button shows the Vector's own text, for example "[b, d]".
                 */
                public Component getTableCellEditorComponent(JTable table, Object  value, boolean isSelected, int row, int column)
                {
                    ((JButton)editorComponent).setText(value.toString());
                    return editorComponent;
                }

                /**
                 * Called by the dialog's OK button with the selected list.
                 */
                public void setResult(Vector result) {
                    selectedBackups = result;
                }
            }



            /**
             * Combo editor for the owner column that opens only on a double click. Its item list
             * is rebuilt each time editing starts, so members already used as owners elsewhere are
             * left out.
             */
            class MemberCellEditor extends DefaultCellEditor
            {
                JComboBox combo;

                public MemberCellEditor(JComboBox combo,  JTable table)
                {
                    super(combo);
                    this.combo = combo;
                    combo.setFont(table.getFont());
                    setClickCountToStart(2);
                }


                /**
                 * Rebuilds the choices only when editing will actually start, before the combo is
                 * shown.
                 */
                public boolean isCellEditable(EventObject ev)
                {
                    boolean flag  = super.isCellEditable(ev);

                    if (flag)
                        updateCellEditorValues();
                    return flag;
                }


                public void cancelCellEditing()
                {
                    super.cancelCellEditing();

                    // The owner kept by the row is marked in use again, as no new value was stored.
                    if (mi_lastProcesedMember != null)
                        mi_selectedMembers.add(mi_lastProcesedMember);
                }


                /**
                 * Frees the selected row's owner so it can be chosen again, then offers all
                 * members minus the owners still in use. Example: with members [a,b,c] and owners
                 * {a,b}, editing b's row gives the list [b,c].
                 */
                public void updateCellEditorValues()
                {
                    int row = table.getSelectedRow();

                    if(row != -1)
                    {
                        mi_lastProcesedMember = tableModel.getValueAt(row, 0);
                        mi_selectedMembers.remove(mi_lastProcesedMember);
                    }

                    Vector items = (Vector)m_allGroupMembers.clone();
                    for (Iterator iter = mi_selectedMembers.iterator(); iter.hasNext();)
                       items.remove(iter.next());

                    // A fresh model on each call, so the combo never shows a stale list.
                    combo.setModel(new DefaultComboBoxModel(items));
                }
            }


            /**
             * Model for the owner-to-backups table, with a listener that keeps the in-use owners
             * and the backup-only table current.
             */
            class CustomTableModel extends DefaultTableModel
            {
                public CustomTableModel()
                {
                    for (int i = 0; i < COLUMN_LABELS.length; i++) addColumn(COLUMN_LABELS[i]);

                    // Reacts only to single-cell updates. An owner change marks the new owner as
                    // in use, warns if that member was checked as backup-only, and clears the
                    // backups when the owner differs. A backup-list change resyncs the backup-only
                    // table.
                    addTableModelListener(new TableModelListener()
                    {
                        Object selectedItem;

                        public void tableChanged(TableModelEvent ev)
                        {
                            if (ev.getType() == TableModelEvent.UPDATE)
                            {
                                if (ev.getColumn() == 0)
                                {
                                    CustomTableModel model = (CustomTableModel)ev.getSource();
                                    selectedItem = model.getValueAt(ev.getFirstRow(), ev.getColumn());

                                    if (selectedItem == null) return;

                                    mi_selectedMembers.add(selectedItem);

                                    // The warning comes before the resync that drops the member:
                                    // owners are excluded by getBackupOnlyMembers, so its row and
                                    // check mark disappear.
                                    if (mi_backupOnlyPanel.isSelected(selectedItem))
                                        JOptionPane.showMessageDialog(m_parent, "The member [" + selectedItem + "] was removed from backup only table.");

                                    // A new owner starts with an empty backup list; keeping the
                                    // same owner keeps the list. This setValueAt fires a column-1
                                    // update that re-enters the listener and resyncs the
                                    // backup-only table.
                                    if(!selectedItem.equals(mi_lastProcesedMember))
                                        model.setValueAt(new Vector(), ev.getFirstRow(), 1);
                                }

                                // mi_backupMembersPanel.tableModel is this same model, read
                                // through the outer field.
                                if (ev.getColumn() == 1)
                                    mi_backupOnlyPanel.updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());
                            }
                        }
                    });
                }


                public void reset()
                {
                    dataVector = new Vector();
                    fireTableDataChanged();
                }


                /**
                 * Owner names in row order, skipping null or empty cells.
                 */
                public Vector getOwnerMembers()
                {
                    Vector result = new Vector();

                    for (int row = 0; row < getRowCount(); row++)
                    {
                        String value = (String)getValueAt(row, 0);
                        if (value != null && value.length() > 0)
                            result.add(value);
                    }
                    return result;
                }


                /**
                 * All names in any backup list, minus every owner. Example: rows a:[b,c] and b:[a]
                 * give {a,b,c} minus {a,b}, which is {c}. An empty table gives an empty set.
                 */
                public HashSet getBackupOnlyMembers()
                {
                    HashSet result = new HashSet();

                    for (int row = 0; row < getRowCount(); row++)
                        for (Iterator iter = ((Vector)getValueAt(row, 1)).iterator(); iter.hasNext();)
                            result.add(iter.next());

                    for (Iterator iter = getOwnerMembers().iterator(); iter.hasNext();)
                        result.remove(iter.next());

                    return result;
                }
            }



            /**
             * Builds and empties the table. A failure is logged, not thrown.
             */
            public BackupMembersPanel(Component parent)
            {
                try
                {
                    init();
                    reset();
                }
                catch (Exception ex)
                {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }


            void init() throws Exception
            {
                // Each rendered cell gets its value's text as a tooltip, so long backup lists stay
                // readable when the column cuts them off.
                table = new JTable(tableModel)
                {
                	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

                        if ((c instanceof JComponent)) {
                            JComponent jc = (JComponent)c;
                            Object value=getValueAt(rowIndex, vColIndex);

                            if(value != null)
                                jc.setToolTipText(value.toString());
                        }
                        return c;
                    }
                };

                TableColumnModel columnModel = table.getColumnModel();
                // The table must exist before this point, because the BackupCellEditor constructor
                // copies the table's background and font.
                columnModel.getColumn(0).setCellEditor(new MemberCellEditor(new JComboBox(m_allGroupMembers), table));
                columnModel.getColumn(1).setCellEditor(new BackupCellEditor());

                table.setAutoscrolls(true);
                table.setAutoCreateColumnsFromModel( false );
                table.setRowHeight( table.getRowHeight() + ADD_ROW_HEIGHT );
                table.getTableHeader().addMouseListener( m_columnSortListener );
                table.setPreferredScrollableViewportSize(new Dimension(5, 5));

                JScrollPane scrollPanel = new JScrollPane(table);
                scrollPanel.setPreferredSize(new Dimension(5, 5));
                setLayout(new GridBagLayout());
                // The scroll pane fills the panel in both directions.
                add(scrollPanel,  new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }


            /**
             * An edit in progress is committed before the model is emptied, so no editor stays
             * open on a row that is about to vanish. The in-use owners and the backup-only table
             * are cleared with it.
             */
            public void reset()
            {
                if(table.isEditing())
                    table.getCellEditor().stopCellEditing();

                tableModel.reset();
                mi_selectedMembers.clear();
                mi_backupOnlyPanel.reset();
            }


            /**
             * The argument maps each owner to a List of backups. Each entry becomes one row, with
             * its backups copied into a new Vector because the cells and editors work with
             * Vectors. Row order follows the map's key order. addRow fires an insert rather than
             * an update, so the model listener does not act here; BackupOnlyPanel.restoreSettings
             * rebuilds that table itself.
             */
            public void restoreSettings(Object obj, boolean isEditMode)
            {
                if(obj == null)
                    return;

                HashMap backupMembers = (HashMap)obj;
                Object memberName = null;
                List backups  = null;

                // Also clears the backup-only table, which restoreSettings of the enclosing panel
                // fills afterwards.
                reset();

                for (Iterator iter = backupMembers.keySet().iterator(); iter.hasNext();)
                {
                    memberName = iter.next();
                    backups = (List)backupMembers.get(memberName);

                    Vector tmpBackups = new Vector();
                    for(Iterator iter1 = backups.iterator(); iter1.hasNext();)
                        tmpBackups.add(iter1.next());

                    tableModel.addRow(new Object[] { memberName, tmpBackups });
                    mi_selectedMembers.add(memberName);
                }
            }


            /**
             * Returns owner mapped to backup Vector. As a side effect, rows with a blank owner or
             * an empty backup list are deleted from the model. Example: rows [a,[b]], [null,[c]]
             * and [d,[]] save {a:[b]} and leave only a's row.
             */
            public Object saveSettings()
            {
                HashMap result = new HashMap();
                String member;
                Vector backups;

                // Walks the model's dataVector directly, so the iterator's remove can delete rows
                // during the walk.
                for(Iterator iter = (Iterator)tableModel.getDataVector().iterator(); iter.hasNext();)
                {
                    Vector v = (Vector)iter.next();

                    member  = (String)v.get(0);
                    backups = (Vector)v.get(1);

                    // to prevent adding incomplete mapping
                    if((member == null || member.trim().length() <= 0) || (backups.size() <= 0))
                        iter.remove();
                    else
                        result.put(member, backups);
                }
                // Tells the table that rows may have been deleted above.
                tableModel.fireTableDataChanged();
                return result;
            }
        }


        /**
         * operationName is the key that restoreSettings of the enclosing panel uses to find this
         * panel's description.
         */
        public FailOverPolicyDescriptionPanel(Component parent, String operationName)
        {
            try
            {
                mi_operationName = operationName;
                jbInit();
            }
            catch (Exception ex)
            {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }


        /**
         * Tab 0 is Backup Members and tab 1 is Backup Only; setTabsEnabled addresses them by those
         * indexes.
         */
        void jbInit() throws Exception
        {
            mi_tabbedPaneBackups.add (mi_backupMembersPanel, "Backup Members");
            mi_tabbedPaneBackups.add (mi_backupOnlyPanel, "Backup Only");
            setLayout(new BorderLayout());
            add(mi_tabbedPaneBackups, BorderLayout.CENTER);
        }


        /**
         * Turns both tabs and the components inside both panels on or off together.
         */
        public void setTabsEnabled(boolean enable)
        {
            mi_tabbedPaneBackups.setEnabledAt(0, enable);
            mi_tabbedPaneBackups.setEnabledAt(1, enable);

            JSpaceUIUtils.setAWTComponentsStatus(mi_backupOnlyPanel, enable);
            JSpaceUIUtils.setAWTComponentsStatus(mi_backupMembersPanel, enable);
        }


        public void reset()
        {
            mi_backupMembersPanel.reset();
            mi_backupOnlyPanel.reset();
        }


        /**
         * Backup members are restored first, because the backup-only rows are derived from them.
         */
        public void restoreSettings(Object obj, boolean isEditMode)
        {
            if(obj == null)
                return;

            FailOverPolicy.FailOverPolicyDescription descr = (FailOverPolicy.FailOverPolicyDescription)obj;
            mi_backupMembersPanel.restoreSettings(descr.m_BackupMemberNames, isEditMode);
            mi_backupOnlyPanel.restoreSettings(descr.m_BackupOnly, isEditMode);
        }


        /**
         * Writes into the given description. Saving the backup-members panel also deletes its
         * incomplete rows.
         */
        public void saveSettingsTo(FailOverPolicy.FailOverPolicyDescription decription)
        {
            decription.m_BackupMemberNames = (HashMap)mi_backupMembersPanel.saveSettings();
            decription.m_BackupOnly = (Vector)mi_backupOnlyPanel.saveSettings();
        }

        /**
         * Returns null; this panel's values go out through saveSettingsTo.
         */
        public Object saveSettings()
        {
            return null;
        }

    }





    /**
     * Table with one row per operation and three columns: Enable (Boolean), Operation (name) and
     * Policy Type (POLICY_TYPE text). Its listener enables, disables and selects the matching
     * operation tabs.
     */
    private class OperationsTable extends JTable
    {
        final String[] COLUMN_LABELS = new String[]{ "Enable", "Operation", "Policy Type"};

        /**
         * Row and tab index of the Default operation.
         */
        static final int OPERATION_DEFAULT = 0;
        CustomTableModel tableModel = new CustomTableModel();
        JComboBox        cmboxPolicyType = new JComboBox(POLICY_TYPE);
        /**
         * Policy text of the selected row, recorded when editing of the policy cell begins.
         */
        Object           previousPolicyType;


        class PolicyTypeCellEditor extends DefaultCellEditor
        {
            JComboBox combo;
            JTable table;

            public PolicyTypeCellEditor(JComboBox combo, JTable table)
            {
                super(combo);
                this.combo = combo;
                this.table = table;
                combo.setFont(table.getFont());
            }


            /**
             * Records the selected row's current policy before the combo opens.
             */
            public boolean isCellEditable(EventObject ev)
            {
                previousPolicyType = table.getValueAt(table.getSelectedRow(), 2);
                return super.isCellEditable(ev);
            }
        }



        class CustomTableModel extends DefaultTableModel
        {
            public CustomTableModel()
            {
                for (int i = 0; i < COLUMN_LABELS.length; i++) addColumn(COLUMN_LABELS[i]);

                // Handles single-column updates of one row. Column 0 drives the operation tabs,
                // and column 2 drives the backup sub-tabs of that operation.
                addTableModelListener(new TableModelListener()
                {
                    public void tableChanged(TableModelEvent ev)
                    {
                        if (ev.getType() == TableModelEvent.UPDATE)
                        {
                            int selectedRowIndex = ev.getFirstRow();
                            CustomTableModel model = (CustomTableModel)ev.getSource();
                            boolean enabled = ((Boolean)model.getValueAt(selectedRowIndex, 0)).booleanValue();
                            String policyType = (String)model.getValueAt(selectedRowIndex, 2);

                            // Whole-table updates from updateDataVector carry column ALL_COLUMNS,
                            // so neither branch runs for them; restoreSettings of the enclosing
                            // panel enables the tabs itself.
                            if (ev.getColumn() == 0)
                            {
                                // remove\restore the corresponding tab
                                m_tabbedPanOperations.setEnabledAt(selectedRowIndex, enabled);

                                if (enabled)
                                    // make this tab selected
                                    m_tabbedPanOperations.setSelectedIndex(selectedRowIndex);
                                else
                                {
                                    // the default operation stays enabled unless every other operation is enabled
                                    if (!isBasicOperationsEnabled())
                                    {
                                        // Re-checks Default. That fires another column-0 update
                                        // which re-enters this listener, enables tab 0 and selects
                                        // it; the return skips the rest of this pass. Example:
                                        // with only Default on, unchecking it turns it straight
                                        // back on.
                                        m_operationTable.setValueAt(Boolean.TRUE, 0, 0);
                                        return;
                                    }

                                    // select the first enabled operation to display
                                    int rowIndex = getEnabledTabIndex(m_tabbedPanOperations);

                                    // With no enabled tab left, the view falls back to the Default
                                    // row and tab.
                                    if (rowIndex == -1)
                                    {
                                        rowIndex = OPERATION_DEFAULT;
                                        m_tabbedPanOperations.setEnabledAt(rowIndex, true);
                                        m_operationTable.setValueAt(Boolean.TRUE, 0 , 0);
                                    }

                                    // Moves the table selection to that row and shows its tab.
                                    m_operationTable.changeSelection (rowIndex, 1, false, false);
                                    m_tabbedPanOperations.setSelectedIndex(rowIndex);
                                }
                            }

                            if (ev.getColumn() == 2)
                            {
                                 // True only for "Fail To Backup".
                                 boolean b = policyType.equals(POLICY_TYPE[1]);

                                 // the backup tabs apply only to the "Fail To Backup" policy
                                 m_panOperationPolicyDesc[selectedRowIndex].setTabsEnabled(b);
                            }
                        }
                    }
                });
            }


            /**
             * True only when every row from 1 to 4 (Write, Read, Take, Notify) is checked; row 0
             * is not tested.
             */
            public boolean isBasicOperationsEnabled()
            {
                for (int i = 1; i < OPERATIONS.length; i++)
                    if (!isOperationEnabled(i))
                        return false;

                return true;
            }


            public boolean isOperationEnabled(int row)
            {
                return ((Boolean)getValueAt(row, 0)).booleanValue();
            }


            /**
             * Replaces the row store and fires an update for rows 0 to size-1, for example 0 to 4
             * for five rows. That event has no single column, so the listener's column branches do
             * not react.
             */
            public void updateDataVector(Vector dataVec)
            {
                dataVector = dataVec;
                fireTableRowsUpdated(0, dataVec.size() - 1);
            }


            /**
             * Enable is always editable, Operation never, and Policy Type only while its row is
             * checked.
             */
            public boolean isCellEditable(int row, int column)
            {
                if (column != 0)
                   if (!isOperationEnabled(row))
                        return false;

                return column != 1;
            }


            /**
             * Columns 0 and 1 take their class from row 0's values, which gives a check box for
             * Enable. Column 2 uses the default class and gets its combo editor explicitly.
             */
            public Class getColumnClass(int columnIndex)
            {
                if (columnIndex != 2)
                {
                    Vector v = (Vector)dataVector.elementAt(0);
                    return v.elementAt(columnIndex).getClass();
                }
                return super.getColumnClass(columnIndex);
            }
        }





        /**
         * Starts with five unchecked rows, each set to "Fail To Available".
         */
        public OperationsTable()
        {
            try
            {
                for(int i = 0; i < OPERATIONS.length; i++)
                    tableModel.addRow( new Object[] {Boolean.FALSE, OPERATIONS[i], POLICY_TYPE[0], Boolean.FALSE });

                // setModel rebuilds the table columns, so column settings come after it.
                setModel(tableModel);
                setRowHeight(getRowHeight() + 2);

                getColumnModel().getColumn(2).setCellEditor(new PolicyTypeCellEditor(cmboxPolicyType, this));
                // Selecting a checked row shows its tab. Selecting an unchecked row leaves the
                // current tab as it is.
                getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
                            // Adjusting events are skipped so the listener acts once the selection
                            // settles.
                            if (e.getValueIsAdjusting())
                                return;

                            ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                            if (!lsm.isSelectionEmpty())
                            {
                                int selectedRow = lsm.getMinSelectionIndex();

                                // make this tab selected
                                if(tableModel.isOperationEnabled(selectedRow))
                                    m_tabbedPanOperations.setSelectedIndex(selectedRow);
                            }
                    }
                });

                getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
                getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
                getTableHeader().addMouseListener( m_columnSortListener );
            }
            catch (Exception ex)
            {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }


        /**
         * Rebuilds every row to its defaults: unchecked, named, "Fail To Available". It then
         * selects the Default row. The row count is read from m_operationTable, the panel's single
         * operations table.
         */
        public void reset()
        {
            Vector newDataVector = new Vector();
            int rowCount = m_operationTable.getRowCount();

            for (int i = 0; i < rowCount; i++)
            {
                Vector rowVector = new Vector(4);

                rowVector.add(Boolean.FALSE);
                rowVector.add(OPERATIONS[i]);
                rowVector.add(POLICY_TYPE[0]);
                rowVector.add(Boolean.FALSE);

                newDataVector.add(rowVector);
            }
            m_operationTable.tableModel.updateDataVector(newDataVector);
            clearSelection();
            changeSelection(0, 0, false, false);
        }


        /**
         * Returns the Enable value and the policy as its POLICY_TYPE index, for example "Fail To
         * Backup" becomes Integer 1, along with the row's column-3 value.
         */
        public Object[] getOpeartionSettings(int row)
        {
            Object[] result = new Object[3];

            result[0] = getValueAt(row, 0);

            Object policyType = getValueAt(row, 2);
            for (int i = 0; i < POLICY_TYPE.length; i++)
               if (policyType.equals(POLICY_TYPE[i]))
                   result[1] = new Integer(i);

            result[2] = getValueAt(row, 3);

            return result;
        }


        /**
         * True when any row has the given policy text.
         */
        public boolean hasPolicyType(String policyType)
        {
            for(int row = 0; row < getRowCount(); row++)
                if(getValueAt(row, 2).equals(policyType))
                    return true;

            return false;
        }


        /**
         * Checks one row, where operation is a row index in OPERATIONS order.
         */
        public boolean hasPolicyType(int operation, String policyType)
        {
            return getValueAt(operation, 2).equals(policyType);
        }


        public boolean isOperationEnabled(int row)
        {
            return  tableModel.isOperationEnabled(row);
        }
    }




    //----------------- GroupFailOverPanel class implementation -----------------------//
    public GroupFailOverPanel(JFrame parent,
                              GroupInfo info,
                              GroupInfo[] allGroups)
    {
        // The dialog and the description panels are created first because jbInit adds those panels
        // as tabs. init then loads the group. Any failure is logged, so the panel may be only
        // partly set up.
        m_parent = parent;
        try
        {
            String groupName = null;

            if (info != null) groupName = info.groupName;

            m_backupMembersDialog = new BackupMembersDialog(parent);
            m_panOperationPolicyDesc = new FailOverPolicyDescriptionPanel[OPERATIONS.length ];

            for(int i = 0; i < m_panOperationPolicyDesc.length; i++)
                m_panOperationPolicyDesc[i] = new FailOverPolicyDescriptionPanel(this, OPERATIONS[i]);

            jbInit();
            init (info, allGroups);
        }
        catch (Exception ex)
        {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }


    public GroupFailOverPanel(JFrame parent)
    {
       // With no group, init only empties the member list.
       this(parent, null, null);
    }

    public GroupFailOverPanel()
    {
       // A new, unshown frame serves as parent.
       this(new JFrame());
    }


    /**
     * Stores the group and refills m_allGroupMembers from its non-null members, then restores the
     * group's fail-over settings. With a null group the member list ends up empty and the current
     * settings stay as they are.
     */
    public void init(GroupInfo groupInfo, Object[] availableAltGroups)
    {
        m_groupInfo = groupInfo;
        String groupToRemove = null;
        Object[] altGroups = null;

        m_allGroupMembers.clear();

        if (groupInfo != null)
        {
            groupToRemove = groupInfo.groupName;

            for (int i = 0; i < groupInfo.groupMembers.length; i++)
            {
                ClusterMemberInfo item = groupInfo.groupMembers[i];
                if (item != null) m_allGroupMembers.add(item.memberName);
            }

            // Runs after the member list is filled, so the editors offer this group's members.
            restoreSettings(groupInfo.failOverInfo, true);
        }
    }


    /**
     * Component initialization.
     */
    void jbInit() throws Exception
    {
        // Lays out the timeout row, the fail-back box and the policy area, then links tab changes
        // back to the operations table.
        labFailOverFindTimeout = new JLabel("Find Timeout Msec:");
        txtfFailOverFindTimeout = new WholeNumberField();

        JPanel panTimeOut = new JPanel(new GridBagLayout());
        panTimeOut.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), ""),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        panTimeOut.add(labFailOverFindTimeout, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panTimeOut.add(txtfFailOverFindTimeout, new GridBagConstraints(
                1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        // Tab i holds the panel for OPERATIONS[i], matching row i of the operations table.
        for(int i = 0; i < m_panOperationPolicyDesc.length; i++)
            m_tabbedPanOperations.add(m_panOperationPolicyDesc[i], OPERATIONS[i]);

        JScrollPane operationsScrollPane = new JScrollPane( m_operationTable );
        operationsScrollPane.setPreferredSize(new Dimension(5, 109));

        m_panPolicyDesc.setLayout( new BorderLayout() );
        m_panPolicyDesc.add( operationsScrollPane, BorderLayout.NORTH );
        m_panPolicyDesc.add(m_tabbedPanOperations, BorderLayout.CENTER);

        m_tabbedPaneFO.add (m_panPolicyDesc, "Policy Description");

        setLayout(new BorderLayout());

        this.failBackCheckBox.setMnemonic('F');
        
        this.add(this.failBackCheckBox,BorderLayout.NORTH);
        this.add(m_tabbedPaneFO,BorderLayout.CENTER);

        // Keeps the table selection on the shown tab. The inequality check stops a loop with the
        // table's selection listener, which sets the tab in turn.
        m_tabbedPanOperations.addChangeListener (new ChangeListener()
          {
              public void stateChanged(ChangeEvent e)
              {
                  int row = m_tabbedPanOperations.getSelectedIndex();

                  if(row != m_operationTable.getSelectedRow())
                      // This will also select the corresponding table row
                      m_operationTable.changeSelection(row, row, false, false);
              }
          }
        );
    }


    /**
    * Resets the panel settings and sets the default values.
    */
    public void reset()
    {
        // Defaults are a 2000 ms find timeout, fail-back off, all operation tabs disabled and
        // emptied, and operation rows reset.
        txtfFailOverFindTimeout.setValueInt(2000);
        failBackCheckBox.setSelected(false);
        
        for (int i = 0; i < m_tabbedPanOperations.getTabCount(); i++)
        {
            m_tabbedPanOperations.setEnabledAt(i, false);
            m_panOperationPolicyDesc[i].reset();
        }
        m_operationTable.reset();
    }


    /**
    * Set the displays settings.
    */
    public void restoreSettings(Object obj, boolean isEditMode)
    {
        // Anything that is not a FailOverPolicy, null included, leaves the display unchanged.
        if(obj == null || !(obj instanceof com.torvelio.core.cluster.FailOverPolicy))
            return;

        FailOverPolicy failOverInfo = (FailOverPolicy)obj;
        txtfFailOverFindTimeout.setValueInt((int)failOverInfo.spaceFinderTimeout);
        failBackCheckBox.setSelected(failOverInfo.isFailBackEnabled());

        // Operation name mapped to its description, so each panel looks its own up by
        // mi_operationName. A null description means the operation is not in use.
        HashMap foPolicyDesc = new HashMap();
        foPolicyDesc.put(OPERATIONS [0], failOverInfo.m_DefaultFOPolicy);
        foPolicyDesc.put(OPERATIONS [1], failOverInfo.m_WriteFOPolicy);
        foPolicyDesc.put(OPERATIONS [2], failOverInfo.m_ReadFOPolicy);
        foPolicyDesc.put(OPERATIONS [3], failOverInfo.m_TakeFOPolicy);
        foPolicyDesc.put(OPERATIONS [4], failOverInfo.m_NotifyFOPolicy);

        for(int i = 0; i < m_panOperationPolicyDesc.length; i++)
        {
            Object desc = foPolicyDesc.get(m_panOperationPolicyDesc[i].mi_operationName);
            
            if (desc != null)
            	m_panOperationPolicyDesc[i].restoreSettings(desc, isEditMode);

            // A tab is enabled only when its operation has a description.
            m_tabbedPanOperations.setEnabledAt(i, (desc != null));
        }
        // Rebuilds the operation rows. The flag is on when a description exists, and the policy
        // text is POLICY_TYPE[m_PolicyType]: 0 gives "Fail To Available" and 1 gives "Fail To
        // Backup". Missing descriptions show index 0's text.
        Vector newDataVector = new Vector();
        for (int i = 0; i < OPERATIONS.length; i++)
        {
            FailOverPolicy.FailOverPolicyDescription desc = (FailOverPolicy.FailOverPolicyDescription)foPolicyDesc.get(OPERATIONS[i]);

            Boolean isEnabled = Boolean.valueOf(desc != null);
            String  policyType = (desc != null)?POLICY_TYPE[desc.m_PolicyType]: POLICY_TYPE[0];

            Vector rowVector = new Vector(3);
            rowVector.add (isEnabled);
            rowVector.add (OPERATIONS[i]);
            rowVector.add (policyType);

            newDataVector.add (rowVector);
        }
        // The rows-updated event names no single column, so the listener's tab logic does not run;
        // the tab states were already set above.
        m_operationTable.tableModel.updateDataVector(newDataVector);
    }


    /**
     * Returns the lowest enabled tab index, or -1 when none is enabled.
     */
    private int getEnabledTabIndex(JTabbedPane tabbedPane)
    {
        int index = -1;

        for (int i = 0; i < tabbedPane.getTabCount(); i++ )
        {
            if (tabbedPane.isEnabledAt(i))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Logger instance used for logging purposes.
     */
    private static final Logger _logger =
        Logger.getLogger("com.mileren.admin.ui.cluster.view");
}

/*
 * Builds a vertical form for a deployment's cluster settings: an editable schema combo and four
 * number fields, each in a labelled row. Callers read the entered values through the trimming
 * getters and call validateEntries first, which shows a warning dialog on the first failed rule.
 * The key listener passed in goes on the four number fields only, not on the combo.
 */
package com.mileren.admin.ui.grid.deploy.utils;

import com.mileren.admin.ui.grid.gsc.utils.TypePlainDocument;

import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The cluster part of a deployment: schema, number of instances and backups, and the limits of
 * instances per VM and per machine. The number fields take digits only; empty means not given.
 */
public class ClusterDefinitionComponent extends Box {
    /**
     * The leading empty entry lets the combo show no schema; getClusterSchemaName then returns an
     * empty string, which validation treats as not given.
     */
    private static final String[] CLUSTER_SCHEMAS = {"", "partitioned-sync2backup", "partitioned", "sync_replicated",
            "async_replicated", "primary_backup"};

    private final JComboBox _schemaCombo = new JComboBox(CLUSTER_SCHEMAS);
    private final JTextField _instancesField = numberField();
    private final JTextField _backupsField = numberField();
    private final JTextField _perVMField = numberField();
    private final JTextField _perMachineField = numberField();

    public ClusterDefinitionComponent(KeyListener keyListener) {
        // Starts with the empty schema selected.
        this("", keyListener);
    }

    public ClusterDefinitionComponent(String clusterSchema, KeyListener keyListener) {
        super(BoxLayout.Y_AXIS);
        // Editable so a schema outside the list can be typed; setSelectedItem on an editable combo
        // accepts any given string.
        _schemaCombo.setEditable(true);
        _schemaCombo.setSelectedItem(clusterSchema);
        add(row("Cluster Schema:", _schemaCombo));
        add(row("Number of Instances:", _instancesField));
        add(row("Number of Backups:", _backupsField));
        add(row("Max. Instances per VM:", _perVMField));
        add(row("Max. Instances per Machine:", _perMachineField));
        for (JTextField field : new JTextField[]{_instancesField, _backupsField, _perVMField, _perMachineField})
            field.addKeyListener(keyListener);
        setBorder(BorderFactory.createTitledBorder("Cluster Info"));
    }

    private static JTextField numberField() {
        // The document restricts input by its DT_INT type; the field starts empty and is 10
        // columns wide.
        return new JTextField(new TypePlainDocument(TypePlainDocument.DT_INT), "", 10);
    }

    private static Box row(String label, javax.swing.JComponent field) {
        JLabel jLabel = new JLabel(label);
        // The fixed label width lines the fields up in a column; the field's maximum size stops
        // the box layout from stretching it, and the trailing glue takes the extra width.
        jLabel.setPreferredSize(new Dimension(170, 24));
        field.setPreferredSize(new Dimension(180, 24));
        field.setMaximumSize(new Dimension(180, 24));
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalStrut(3));
        box.add(jLabel);
        box.add(field);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * A schema needs a number of instances, backups need a schema, and no number may be
     * negative; a failed check is shown to the user.
     */
    public boolean validateEntries() {
        String message = null;
        // Rules are checked in order and only the first failure is reported; e.g. schema
        // "partitioned" with empty instances fails the first rule even if backups are "-1". The
        // negative check joins all four texts and looks for a minus sign anywhere.
        if (getClusterSchemaName().length() > 0 && getNumberOfClusterInstances().length() == 0)
            message = "The number of instances must be provided for the cluster schema " + getClusterSchemaName();
        else if (getNumberOfBackupClusterInstances().length() > 0 && getClusterSchemaName().length() == 0)
            message = "A cluster schema must be provided when backups are given";
        else if (getNumberOfClusterInstances().equals("0"))
            message = "The number of instances must be greater than 0";
        else if ((getNumberOfClusterInstances() + getNumberOfBackupClusterInstances() + _perVMField.getText()
                + _perMachineField.getText()).contains("-"))
            message = "Numbers must not be negative";
        if (message == null)
            return true;
        // The dialog is parented to the form's root window and blocks until dismissed.
        JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), message, "Cluster Info", JOptionPane.WARNING_MESSAGE);
        return false;
    }

    public String getClusterSchemaName() {
        Object schema = _schemaCombo.getSelectedItem();
        // A null selection reads as empty, the same as the blank entry.
        return schema == null ? "" : schema.toString().trim();
    }

    public String getNumberOfClusterInstances() {
        return _instancesField.getText().trim();
    }

    public String getNumberOfBackupClusterInstances() {
        return _backupsField.getText().trim();
    }

    public String getMaximumInstancesPerVM() {
        // Unlike instances and backups, which return empty text, the two limits return null when
        // blank.
        return orNull(_perVMField);
    }

    public String getMaximumInstancesPerMachine() {
        return orNull(_perMachineField);
    }

    private static String orNull(JTextField field) {
        String text = field.getText().trim();
        return text.length() == 0 ? null : text;
    }
}

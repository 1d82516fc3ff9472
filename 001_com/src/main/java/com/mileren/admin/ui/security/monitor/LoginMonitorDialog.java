/*
 * Shows one table row per service authentication attempt, in a single dialog instance that
 * getInstance creates lazily and then reuses. init builds a LoginMonitorTableModel, which starts
 * listening for login and authentication events as soon as it is constructed, wraps it in a
 * scrolling table, and adds a centred Close button below it. setTableProperties fixes the column
 * widths and installs one shared renderer that colours each row's text by that row's login
 * outcome. Close only hides the dialog, so rows keep building up until clear is called or a logout
 * clears the model.
 */
package com.mileren.admin.ui.security.monitor;

import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.views.utils.BasicTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LoginMonitorDialog extends EscapeDialog
{
    /**
     * Holds the only instance; after the first call the parentFrame passed to getInstance is
     * ignored.
     */
    private static LoginMonitorDialog _securityMonitorDialogInstance;
    private LoginMonitorTableModel _authenticationTableModel;

    /**
     * Has no locking, so callers are expected to use it from a single thread, normally the Swing
     * event thread.
     */
    public static LoginMonitorDialog getInstance(JFrame parentFrame)
    {
        if (_securityMonitorDialogInstance == null)
            _securityMonitorDialogInstance = new LoginMonitorDialog(parentFrame);
        return _securityMonitorDialogInstance;
    }

    private LoginMonitorDialog(JFrame parenFrame)
    {
        super(parenFrame, "Authentication Monitor", false);
        init();
        setSize(920,320);
        setLocationRelativeTo(parenFrame);
    }

    private void init()
    {
        JButton closeButton = new JButton("Close");
        getContentPane().setLayout(new BorderLayout());

        // Setting the preferred, maximum and minimum sizes to the same 60x23 stops BoxLayout from
        // stretching the button across the row.
        Dimension buttonSize = new Dimension(60, 23);
        closeButton.setPreferredSize(buttonSize);
        closeButton.setMaximumSize(buttonSize);
        closeButton.setMinimumSize(buttonSize);

        // Glue on both sides centres the button horizontally, and the vertical struts leave 3
        // pixels above and below it.
        Box closeButtonBox = new Box(BoxLayout.X_AXIS);
        closeButtonBox.add(Box.createHorizontalGlue());
        closeButtonBox.add(closeButton);
        closeButtonBox.add(Box.createHorizontalGlue());

        Box vertButtonBox = new Box(BoxLayout.Y_AXIS);
        vertButtonBox.add(Box.createVerticalStrut(3));
        vertButtonBox.add(closeButtonBox);
        vertButtonBox.add(Box.createVerticalStrut(3));

        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hides instead of disposing, so the singleton and its collected rows are still
                // there the next time getInstance shows the dialog.
                setVisible(false);
            }
        });

        // Creating the model registers it with SecurityServicesRepository, so rows are collected
        // from here on, even while the dialog is hidden.
        _authenticationTableModel = new LoginMonitorTableModel();
        BasicTable table = new BasicTable(_authenticationTableModel);
        setTableProperties(table);
        JScrollPane scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        getContentPane().add(vertButtonBox, BorderLayout.SOUTH);


    }

    private void setTableProperties(JTable table)
    {
        JTableHeader header = table.getTableHeader();
        // Column reordering is turned off so that the position-based getColumn calls below, which
        // use the model's CI_ indices, keep pointing at the intended columns.
        header.setReorderingAllowed(false);
        TableColumnModel tableColumnModel = table.getColumnModel();
        TableColumn loginSuccedTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_IS_LOGIN_SUCCEED);
        TableColumn serviceTypeTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_SERVICE_TYPE);
        TableColumn servicePidTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_PID);
        TableColumn serviceIDTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_SERVICE_ID);
        TableColumn serviceNameTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_SERVICE_NAME);
        TableColumn authenticationTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_RECEIVED_AUTHENTICATION);
        TableColumn hostNameTableColumn = tableColumnModel.getColumn(LoginMonitorTableModel.CI_HOST_NAME);

        // The first four columns get a maximum width equal to their preferred width;
        // authentication, name and host name have only a preferred width, so they take up any
        // extra space when the dialog is resized.
        loginSuccedTableColumn.setPreferredWidth(100);
        loginSuccedTableColumn.setMaxWidth(100);
        serviceTypeTableColumn.setPreferredWidth(55);
        serviceTypeTableColumn.setMaxWidth(55);
        servicePidTableColumn.setPreferredWidth(55);
        servicePidTableColumn.setMaxWidth(55);
        serviceIDTableColumn.setPreferredWidth(295);
        serviceIDTableColumn.setMaxWidth(295);
        authenticationTableColumn.setPreferredWidth(300);
        serviceNameTableColumn.setPreferredWidth(110);
        hostNameTableColumn.setPreferredWidth(85);

        // One renderer instance serves every column; this works because it sets its colours, font
        // and text on every call.
        LoginMonitorTableCellRenderer cellRenderer = new LoginMonitorTableCellRenderer();
        int columnCount = tableColumnModel.getColumnCount();
        for (int i = 0; i < columnCount; i++)
        {
            tableColumnModel.getColumn(i).setCellRenderer(cellRenderer);
        }

    }

    /**
     * Removes every row by delegating to the model; the dialog itself keeps no rows.
     */
    public void clear()
    {
        _authenticationTableModel.clear();
    }

    /**
     * Uses red text for rows whose login failed and green text otherwise, including rows for which
     * the model returns no wrapper.
     */
    public class LoginMonitorTableCellRenderer extends DefaultTableCellRenderer
    {

        private Color redColor = new Color(255, 108, 108);
        private Color greenColor = new Color(49, 179, 11);

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // Assumes the table's model is a LoginMonitorTableModel; any other model would cause a
            // ClassCastException here.
            LoginMonitorTableModel model = (LoginMonitorTableModel) table.getModel();
            LoginMonitorWrapper loginMonitorWrapper = (LoginMonitorWrapper) model.getWrapperAt(row);

            // Setting Foreground Color
            if (loginMonitorWrapper != null && !loginMonitorWrapper.isLoginSucceed())
                setForeground(redColor);
            else
                setForeground(greenColor);

            // Setting Background Color
            if (isSelected)
                setBackground(table.getSelectionBackground());
            else
                setBackground(table.getBackground());
            setFont(table.getFont());

            //Setting Border
            if (hasFocus)
            {
                // A focused cell gets the look-and-feel border for a focused selected cell, or no
                // border at all when it is focused but not selected.
                Border border = null;
                if (isSelected)
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                setBorder(border);

                if (!isSelected)
                {
                    // Focus colours apply only to editable cells, and when the look and feel
                    // provides them they replace the red or green text chosen above.
                    if (table.isCellEditable(row, column))
                    {
                        Color col;
                        col = UIManager.getColor("Table.focusCellForeground");
                        if (col != null)
                            super.setForeground(col);
                        col = UIManager.getColor("Table.focusCellBackground");
                        if (col != null)
                            super.setBackground(col);
                    }
                }
            }

            // DefaultTableCellRenderer.setValue sets the text from the value's toString, or to an
            // empty string when the value is null, so the ServiceID column shows the ID's string
            // form.
            setValue(value);
            return this;
        }


    }
}

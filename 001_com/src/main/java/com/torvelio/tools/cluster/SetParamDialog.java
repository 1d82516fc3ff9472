/*
 * Modal dialog that asks for one parameter name and one integer value. The caller fills the name
 * combo box through setParamName, and the value is typed into a text field. OK checks the value
 * and hands both strings to the ISetParam owner's setParams before closing; Cancel closes without
 * calling it. The owner must also be a Component, because it is used to place the dialog.
 */
package com.torvelio.tools.cluster;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SetParamDialog extends JDialog{
    ISetParam m_parentDialog;

    JButton okButton;
    DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    JComboBox paramNameTF = new JComboBox(comboModel);
    JTextField paramValueSpinner = new JTextField();

    
    public SetParamDialog(ISetParam parentDialog){
        // Casting the owner to JDialog throws ClassCastException unless the ISetParam
        // implementation is itself a JDialog.
        this(parentDialog, (JDialog)parentDialog);
    }
    
    
    public SetParamDialog(ISetParam parentDialog, JDialog parentModalDialog){
        super(parentModalDialog, true);
        m_parentDialog = parentDialog;
        setTitle("Define new parameter");
        
        Container paramDialog = this.getContentPane();
        paramDialog.setLayout(new GridBagLayout());
        GridBagConstraints gridCons = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 3, 0, 1), 0, 0);        
        
        
        JLabel paramName = new JLabel("Param Name: ");
        JLabel paramValue = new JLabel("Param Value: ");
        
        JPanel buttonPanel = new JPanel();
        
        okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        paramDialog.add(paramName, gridCons);
        gridCons.gridy = 1;
        paramDialog.add(paramValue, gridCons);
        
        // Column 1 holds the inputs and takes all extra width; gridx is not reset afterwards, so
        // the button row at gridy 2 also sits in column 1.
        gridCons.gridx = 1;
        gridCons.gridy = 0;
        gridCons.fill = GridBagConstraints.HORIZONTAL;
        gridCons.weightx = 1.0;
        paramDialog.add(paramNameTF, gridCons);
        
        gridCons.gridy = 1;
        paramDialog.add(paramValueSpinner, gridCons);
        
        gridCons.gridy = 2;
        gridCons.insets = new Insets(5, 0, 5, 0);
        paramDialog.add(buttonPanel, gridCons);
        
        setModal(true);
    	setResizable(false);
        okButton.setRequestFocusEnabled(false);
        cancelButton.setRequestFocusEnabled(false);
        JSpaceUIUtils.setLocationRelativeTo(this, (Component)m_parentDialog);
        
        cancelButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		dispose();
        	}
        });
        
        okButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
                int intValue;
                String paramValue = paramValueSpinner.getText();
                
                // Blank input and text that Integer.parseInt rejects both map to -1, so one
                // negative check covers them. parseInt does not trim, so " 7" is rejected while
                // "007" passes.
                if (paramValue.trim().length() <= 0 )
                    intValue = -1;
                else
                    try{
                        intValue = Integer.parseInt(paramValue);
                    }catch(NumberFormatException ex){
                        intValue = -1;
                    }
        		
        		if (intValue < 0){
    				JOptionPane.showConfirmDialog(SetParamDialog.this,
    						"Param value must be an integer greater than zero.", 
    			            "Valication Error",
    			            JOptionPane.DEFAULT_OPTION,
    			            JOptionPane.ERROR_MESSAGE);
    				return; 
        		}
        		
        		// Re-formats the parsed number, so "007" is passed on as "7".
        		paramValue = String.valueOf(intValue);
        		
        		// The combo selection stays null until an item is added; DefaultComboBoxModel
        		// selects the first non-null item added through setParamName.
        		m_parentDialog.setParams((String)paramNameTF.getSelectedItem(), 
                    paramValue);
        		dispose();
        	}
        });
    }//end of constructor
    
    /**
     * Each call appends one choice; duplicates are not filtered.
     */
    public void setParamName(String paramName){
        comboModel.addElement(paramName);
    }
}

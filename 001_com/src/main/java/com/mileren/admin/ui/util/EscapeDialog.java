/*
 * Base dialog that closes itself, through dispose, when Escape is pressed. The four constructors
 * only pass their arguments to JDialog; the key binding is installed in the root pane this class
 * creates.
 */
package com.mileren.admin.ui.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class EscapeDialog extends JDialog {
	
	public EscapeDialog(JFrame parenFrame, String title, boolean modal) {
		super(parenFrame, title, modal);		
	}

	public EscapeDialog(JDialog parenDialog, String title, boolean modal) {
		super(parenDialog, title, modal);
	}

	public EscapeDialog(JDialog parenDialog, boolean modal) {
		super(parenDialog, modal);
	}

	public EscapeDialog(JFrame parenFrame, boolean modal) {
		super(parenFrame, modal);
	}
	
	/**
	 * JDialog calls this while it is being constructed, so every subclass gets the binding without
	 * doing anything.
	 */
	protected JRootPane createRootPane() 
	{        
        JRootPane rPane = new JRootPane(); 
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action actionListener = new AbstractAction() 
        { 
            public void actionPerformed(ActionEvent actionEvent) 
            { 
                dispose();
            } 
        }; 
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        InputMap inputMap = rPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW); 
        inputMap.put(stroke, "ESCAPE"); 
        rPane.getActionMap().put("ESCAPE", actionListener); 
        return rPane; 
    } 
}

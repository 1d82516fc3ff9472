/*
 * A toolbar with a text field and a Find button that searches another text component for the typed
 * string. Pressing Enter, clicking Find and, in incremental mode, every insertion or deletion in
 * the field all go through invokeFind. When the target is a JTextPane the search is delegated to
 * BasicTextPane.search right away; for any other component a plain-text search is queued on the
 * event thread. That search selects the next match after the caret and wraps to the start once.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.views.utils.BasicTextPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class FindTextComponent extends JToolBar {
	private JTextField findTextField = new JTextField();
	private JButton findButton = new JButton("Find");
	
	/**
	 * The component being searched; its runtime type decides which search path invokeFind takes.
	 */
	private JTextComponent _textComponent;
	private JFrame _parentFrame;
	
	public FindTextComponent(JTextComponent textComponent) {
		// No parent frame and no incremental mode, so only Enter and the Find button start a
		// search.
		this(null, textComponent, false);
	}
	
	/**
	 * Constructor
	 * @param parentFrame - parent frame, may be null.
	 * @param textComponent - component in which search is
	 * performed.
	 * @param isSearchIncremental - defines if search should be incremental.
	 */
	public FindTextComponent(JFrame parentFrame, JTextComponent textComponent, boolean isSearchIncremental) {
		super();

		_textComponent = textComponent;
		_parentFrame = parentFrame;
		
		// Setting the same preferred and maximum size stops the field from stretching across the
		// whole toolbar.
		findTextField.setPreferredSize(new Dimension(120, 23));
		findTextField.setMaximumSize(new Dimension(120, 23));
		
		this.setFloatable(false);
		this.setRollover(true);
		this.setBorderPainted(false);
		
		if (isSearchIncremental) {
			// insertUpdate and removeUpdate fire for each typed or deleted character;
			// changedUpdate reports attribute changes only, so it is left empty.
			findTextField.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					invokeFind();
				}
				
				public void insertUpdate(DocumentEvent e) {
					invokeFind();
				}
				
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}
		
		add(Box.createHorizontalStrut(4));
		this.add(findTextField);
		add(Box.createHorizontalStrut(3));
		this.add(findButton);
		
		findTextField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// CR was pressed
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					invokeFind();
				}
			}
		});
		
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				invokeFind();
			}
		});
	}
	
	private void invokeFind() {
		final String findStr = findTextField.getText();
		// A JTextPane that is not a BasicTextPane ends up in invokeFindInTextPane and is not
		// searched.
		if (_textComponent instanceof JTextPane)
			invokeFindInTextPane(findStr);
		else {
			// findStr is final, so the queued search uses the text the field held when the search
			// was triggered.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invokeFindInTextArea(findStr);
				}
			});
		}
	}
	
	private void invokeFindInTextArea(String findStr) {
		// An empty string is skipped, since indexOf("") would match at the caret.
		if (findStr.length() > 0) {
			//get starting point to find from
			int start = _textComponent.getCaretPosition();
			String textToFind = _textComponent.getText();

			// Example: with text "abcabc", caret 4 and "abc", this returns -1; because start is
			// not 0, the retry from 0 finds index 0 and selects 0..3.
			int index = textToFind.indexOf(findStr, start);
			
			 //if we get to the end of the document, search again from the beginning
			if(index==-1 && start != 0){
				index = (textToFind.indexOf(findStr,0));
			}

			if (index >= 0) {
				// select leaves the caret at the end of the match, so the next Find continues past
				// it.
				_textComponent.select(index, index + findStr.length());
				// Moves keyboard focus from the find field to the searched component.
				_textComponent.grabFocus();
			}
		}		
	}
	
	private void invokeFindInTextPane(String findStr) {
		if (_textComponent instanceof BasicTextPane)	
			((BasicTextPane)_textComponent).search(findStr);
	}
}

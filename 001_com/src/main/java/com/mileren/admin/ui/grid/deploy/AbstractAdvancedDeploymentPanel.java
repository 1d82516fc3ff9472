/*
 * Base for the advanced deployment option panels: a vertical Box with a titled border whose
 * contents come from the subclass's initUI. The constructor calls initUI, so subclass fields are
 * not yet initialized by their own initializers at that point. slaOverrideTextField, set up by
 * this class's initializer, is already in place. createSLAComponentsBox builds the "SLA override"
 * row, whose browse button fills the text field with the chosen file path; getSLAConfigFilePath
 * reads it back.
 */
package com.mileren.admin.ui.grid.deploy;

import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractAdvancedDeploymentPanel extends Box{

	protected JTextField slaOverrideTextField = new JTextField();
	
	/**
	 * Shared height for the label, the text field row and the browse button, keeping the row
	 * aligned.
	 */
	private final int componentHeight = 21;
	
	private final Dimension labelSize = new Dimension(129, componentHeight);
	
	/**
	 * Static, so one chooser is shared by every panel instance and keeps its last directory. It is
	 * created on the first browse click, starting in that panel's deploy directory.
	 */
	private static JFileChooser fileChooser;
	
	private Component _parentComponent;
	
	protected String _deployDir;

	public AbstractAdvancedDeploymentPanel(String deployDir) {
		super(BoxLayout.Y_AXIS);
		_deployDir = deployDir;
		initUI();
		setBorder(BorderFactory.createTitledBorder("Advanced Deployment Options"));
	}
	
	abstract protected void initUI();
	
	protected Box createSLAComponentsBox(){
		//SLA Override string:
		JLabel slaOverrideLabel = new JLabel("SLA override:");
		slaOverrideLabel.setPreferredSize(labelSize);
		slaOverrideLabel.setMaximumSize(labelSize);
		
		JButton browseButton = new JButton("...");
		browseButton.setPreferredSize(new Dimension(22,componentHeight));	
		browseButton.setMaximumSize(new Dimension(22,componentHeight));
		browseButton.setMinimumSize(new Dimension(22,componentHeight));
		
		Box slaOverrideBox = new Box(BoxLayout.X_AXIS);
		slaOverrideBox.add(Box.createHorizontalStrut(3));
		slaOverrideBox.add(slaOverrideLabel);
		slaOverrideBox.add(Box.createHorizontalStrut(7));
		slaOverrideBox.add(slaOverrideTextField);
		slaOverrideBox.add(Box.createHorizontalStrut(2));
		slaOverrideBox.add(browseButton);
		slaOverrideBox.add(Box.createHorizontalGlue());
		
		browseButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is built once, under a wait cursor on the window root; the finally
				// block restores the default cursor even if creation throws.
				if (fileChooser == null){
					if ( _parentComponent == null )
						initParentComponent();
					try {
						_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						fileChooser = new JFileChooser(_deployDir);
			            FileFilterExt xmlFilter = new FileFilterExt("xml", "SLA config file");
			            fileChooser.addChoosableFileFilter(xmlFilter);
					}
					finally {
						_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));		
					}
				}
	            
	            int state = fileChooser.showOpenDialog(_parentComponent);
	            File file = fileChooser.getSelectedFile();
	            // The text field changes only when the user approves and a file is selected;
	            // cancelling leaves the previous path in place.
	            if (file != null && state == JFileChooser.APPROVE_OPTION) {
	                slaOverrideTextField.setText(file.getPath());
	                slaOverrideTextField.setToolTipText(file.getPath());
	            }
			}
		});
		
		return slaOverrideBox;
	}

	/**
	 * Resolves the top-level ancestor at click time, when the panel is already inside a window,
	 * rather than in the constructor, where it has no parent yet.
	 */
	protected void initParentComponent(){
		_parentComponent = SwingUtilities.getRoot(this);
	}
	
	public String getSLAConfigFilePath(){
		return slaOverrideTextField.getText();
	}
	
	abstract public void clear();

}

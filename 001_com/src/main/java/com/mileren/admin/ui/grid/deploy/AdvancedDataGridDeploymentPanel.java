/*
 * Data-grid variant of the advanced options: an SLA override row, a 10-pixel gap and a
 * PropertiesPanel, with glue below. getProperties and clear delegate to that panel.
 */
package com.mileren.admin.ui.grid.deploy;

import java.util.Properties;

import javax.swing.Box;

public class AdvancedDataGridDeploymentPanel extends AbstractAdvancedDeploymentPanel{
	
	private PropertiesPanel _propertiesPanel;

	public AdvancedDataGridDeploymentPanel(String deployDir) {
		super(deployDir);
	}

	@Override
	protected void initUI() {
		//Properties panel
		_propertiesPanel = new PropertiesPanel(_deployDir);
		
		Box slaBox = createSLAComponentsBox();
		add(slaBox);
		add(Box.createVerticalStrut(10));
		add(_propertiesPanel);
		add(Box.createVerticalGlue());
	}
	
	public Properties getProperties(){
		return _propertiesPanel.getProperties();
	}

	 public void clear() {
		 slaOverrideTextField.setText("");
		 _propertiesPanel.clear();
	 }

}

/*
 * Processing-unit variant of the advanced options: an SLA override row, a 10-pixel gap and a
 * BeanLevelPropertiesPanel, with glue below. The wrapper list, updateData and clear all delegate
 * to that panel. clear also empties the SLA path.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;

import java.util.List;

import javax.swing.Box;

public class AdvancedPUDeploymentPanel extends AbstractAdvancedDeploymentPanel{
	
	private BeanLevelPropertiesPanel _beanUIDPropertiesPanel;

	public AdvancedPUDeploymentPanel(String deployDir) {
		super(deployDir);
	}

	@Override
	protected void initUI()  {
		//Bean level properties panel
		_beanUIDPropertiesPanel = new BeanLevelPropertiesPanel(_deployDir);
		
		Box slaBox = createSLAComponentsBox();
		add(slaBox);
		add(Box.createVerticalStrut(10));
		add(_beanUIDPropertiesPanel);
		add(Box.createVerticalGlue());
	}
	
	public List<BeanLevelWrapper> getWrappersList() {
			return _beanUIDPropertiesPanel.getWrappersList();
	}
	
	public void updateData(){
		_beanUIDPropertiesPanel.updateData();
	}
	
	public void clear() {
		slaOverrideTextField.setText("");
		_beanUIDPropertiesPanel.clear();
	}
}

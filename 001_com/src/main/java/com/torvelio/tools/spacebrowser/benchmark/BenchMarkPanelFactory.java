package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 *
 * A Factory class to create single <code>BenchMarkPanel</code> object per SPACE.
 * In case there is a existing BenchMarkPanel object related to the requested space,
 * this panel instance will be returned.
 *
 */
public class BenchMarkPanelFactory {
	private static BenchMarkPanelFactory instance = new BenchMarkPanelFactory();
	private Map<IJSpace, BenchMarkPanel> mapping;
	
	@SuppressWarnings("unused")
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

	/**
		 * Return <code>BenchMarkPanelFactory</code> singleton instance.
		 */
	public static BenchMarkPanelFactory instance(){
		return instance;
	}

	private BenchMarkPanelFactory(){
		mapping = new HashMap<IJSpace, BenchMarkPanel>();
	}
	
	/**
		 * Return an instance of <code>BenchMarkPanel</code> related the givven space;
		 * If there is no instance exists, new one will be created and bound to this space.
		 *
		 * @see IJSpace
		 */
	public BenchMarkPanel getPanel(JFrame parentFrame, IJSpace space){
		// A null space is a legal key in a HashMap, so all calls without a space share one panel.
		BenchMarkPanel oldPanel = mapping.get(space);
		if (oldPanel != null){
			return oldPanel;
		}
		// Panels made here are never cluster views; cluster panels are built directly.
		BenchMarkPanel newPanel = new BenchMarkPanel(parentFrame, false, space);
		mapping.put(space, newPanel);		
		return newPanel;
	}
	
	/**
		 * Remove all mappings.
		 * Objects of BenchMarkPanel will be garbage collected if there is no references.
		 */
	public void clear(){		
		// Panels already handed out keep working; the next getPanel for the same space builds a
		// fresh one.
		mapping.clear();
	}
}

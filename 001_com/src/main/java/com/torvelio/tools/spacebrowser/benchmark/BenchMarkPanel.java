/*
 * Swing panel that, at construction, builds one GigaBenchmark from the parent frame, itself, an
 * optional space and the cluster-view flag.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Represents MileRen benchmark panel.
 *
 */
public class BenchMarkPanel extends JPanel {				

	protected GigaBenchmark _gigaBenchmark;
	
	public BenchMarkPanel(JFrame parentFrame, boolean isClusterView, IJSpace space){		
		initGigaBenchmark(parentFrame, space, isClusterView);
	}
	
	public BenchMarkPanel(JFrame parentFrame, boolean isCusterView){
		initGigaBenchmark(parentFrame, null, isCusterView);
	}
	
	private void initGigaBenchmark(JFrame parentFrame, IJSpace space, boolean isClusterView){
		_gigaBenchmark = new GigaBenchmark(parentFrame, this, space, isClusterView);		
	}

	/**
	 * The base panel has no active space and returns null. ClusterBenchMarkPanel overrides this to
	 * search its cluster members.
	 */
	protected IJSpace getActiveSpace() {
		return null;
	}
	
}

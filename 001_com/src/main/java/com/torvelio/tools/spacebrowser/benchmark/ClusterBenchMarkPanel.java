package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import javax.swing.JFrame;

/**
 * Represents MileRen benchmark panel, providing functionality of Throughput and Roundtrip tests
 * on Cluster.
 * 
 *
 */
public class ClusterBenchMarkPanel extends BenchMarkPanel {
	
	private ServiceManagerImpl _servManagerImpl;
	private String _clusterName;
	
	public ClusterBenchMarkPanel(JFrame parentFrame, ServiceManagerImpl serviceManagerImpl, String clusterName) {
		super(parentFrame, true);			
		_servManagerImpl = serviceManagerImpl;
		_clusterName = clusterName;
	}

	/**
	 * Return active space.
	 * Goes over the cluster members, try to get space admin object, in case of success 
	 * active space will be returned. if there is no space admin, there is no active space.  
	 */	
	@Override
	protected IJSpace getActiveSpace(){
		// Members are re-read on every call, so the answer follows the cluster as members join or
		// leave.
		ServiceManagerImpl.ClusterMember[] clusterMembers = _servManagerImpl.getClusterMembers(_clusterName, false);
		for (ServiceManagerImpl.ClusterMember clusterMember : clusterMembers) {
			IJSpace space = clusterMember.getClusteredProxy();
			try {
				// The admin call is only a liveness probe; any failure skips the member and the
				// first that answers wins.
				space.getAdmin();
			} catch (Exception e) {
				//Not legal cluster member				
				continue;
			}
			return space;			
		}
		// Reached when the cluster has no members or none of them answered.
		return null;
	}	
}

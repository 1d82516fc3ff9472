package com.torvelio.tools.spacebrowser.utils;

import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.cluster.view.ServiceManagerImpl.ClusterMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterUIUtils {
	
	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
	
	/**
	 * Creates IJSpace array which consists of one non-backup member of each
	 * replication group, plus all members which are not in a replication group.
	 * That collection is used for statistics count.
	 */
	public static IJSpace[] getClusterSpacesForStatisticsCalculation(ServiceManagerImpl sm,
																	 String clusterName,
																	 List<List<String>> allReplicationGroups) {
		// get all the MemberName and MemberState [cluster members]
		ClusterMember[] clusterMembers = sm.getClusterMembers(clusterName, false);
		
		// Keyed by member name, so a later member with the same name replaces an earlier one; null
		// entries are skipped below.
		Map<String, ClusterMember> clusterMemberMap = new 
			HashMap<String, ClusterMember>(clusterMembers.length);
	
		for (int i = 0; i < clusterMembers.length; i++) {
			if (clusterMembers[i] == null)
				continue;
			String memberName = clusterMembers[i].getClusterMemberName();
			clusterMemberMap.put(memberName, clusterMembers[i]);
		}
		
		// Each replication group is reduced to at most one member, so the statistics count each
		// group's data once rather than once per replica.
		for (Iterator<List<String>> replicationGroupsIter =
											allReplicationGroups.iterator(); replicationGroupsIter.hasNext();) {
			List<String> replicationGroupMembers = replicationGroupsIter.next();
			String foundMemberName = null;
			for (Iterator<String> replicationGroupMembersIter =
												replicationGroupMembers.iterator(); replicationGroupMembersIter.hasNext();) {
				String memberName = replicationGroupMembersIter.next();
				
				if (!clusterMemberMap.containsKey(memberName))
					continue;
				
				// A null mode means no primary/backup indication is known yet for this member; it
				// is then accepted only if the service manager reports it alive.
				SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().
						getSpaceMode(clusterMemberMap.get(memberName).getServiceID());
				
				// not backup - it is primary OR mirror
				if ((spaceMode != null && !spaceMode.equals(SpaceMode.BACKUP)) ||
					(spaceMode == null && 
					 sm.isAliveClusterMember(memberName))) {
					
					foundMemberName = memberName;
					break;
				}
			}
			
			/** 
			 * remove all the backup replication
			 * group members except for the one found above
			 */
			for (Iterator<String> replicationGroupMembersIter =
						replicationGroupMembers.iterator(); replicationGroupMembersIter.hasNext();) {
				String memberName = replicationGroupMembersIter.next();
				// If no member qualified, foundMemberName stays null and every member of the group
				// is removed, so that group contributes nothing.
				if (!memberName.equals(foundMemberName)) {
					clusterMemberMap.remove(memberName);
				}
			}
		}
		
		Iterator<ClusterMember> iterator = clusterMemberMap.values().iterator();
		// Sized before proxies are fetched; a member whose proxy lookup throws leaves a null slot
		// at the end of the array, so callers must tolerate nulls.
		IJSpace[] spaces = new IJSpace[clusterMemberMap.size()];
		for (int index = 0; iterator.hasNext(); ) {
			ClusterMember clusterMember = iterator.next();
			try {
				spaces[index++] = ServiceManagerImpl.retrieveSpaceProxy(clusterMember);
			} catch(Exception e) {
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, e.toString(), e);							
			}			
		}
		return spaces;
	}

	/**
	 * Creates list of proxies of all cluster members.
	 */
	public static IJSpace[] getAllClusterSpacesExceptMirror(ServiceManagerImpl sm,
			 String clusterName,
			 List<List<String>> allReplicationGroups) {

		// get all the MemberName and MemberState [cluster members]
		ClusterMember[] clusterMembers = sm.getClusterMembers(clusterName, false);
		
		Map<String, ClusterMember> clusterMemberMap = new 
			HashMap<String, ClusterMember>(clusterMembers.length);
		
		// Unlike the statistics variant, allReplicationGroups is not consulted here,
		// so every member including backups is returned.
		for (int i = 0; i < clusterMembers.length; i++) {
			if (clusterMembers[i] == null)
				continue;
			String memberName = clusterMembers[i].getClusterMemberName();
			clusterMemberMap.put(memberName, clusterMembers[i]);
		}
		
		Iterator<ClusterMember> iterator = clusterMemberMap.values().iterator();
		// A failed proxy lookup is logged and leaves a trailing null slot.
		IJSpace[] spaces = new IJSpace[clusterMemberMap.size()];
		for (int index = 0; iterator.hasNext(); ) {
			ClusterMember clusterMember = iterator.next();
			try {
				spaces[index++] = ServiceManagerImpl.retrieveSpaceProxy(clusterMember);
			} catch(Exception e) {
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, e.toString(), e);							
			}			
		}
		return spaces;		
	}
	
	/**
	 * Construct replication-groups list.
	 * Each replication group is list of cluster member names.
	 */
	public static List<List<String>> createReplicationsGroupsList(EditCluster editCluster)	{
		GroupInfo[] clusterGroups = editCluster.getClusterGroups();
				
		List<List<String>> allReplicationGroups = new ArrayList<List<String>>();		
		// Only groups with replication info become replication groups; members of other groups
		// stay out of the result and are treated as ungrouped by the statistics calculation.
		for (int i = 0; i < clusterGroups.length; i++) {
			// check if replication is enabled
			if (clusterGroups[i].repInfo != null) {
				
				ClusterMemberInfo[] clusterMemberInfoArray = clusterGroups[i].groupMembers;
				List<String> replicationGroup = new ArrayList<String>(); 
				for (ClusterMemberInfo clusterMemberInfo : clusterMemberInfoArray) {
					replicationGroup.add(clusterMemberInfo.memberName);
				}

				allReplicationGroups.add(replicationGroup);
			}
		}
		
		return allReplicationGroups;
	}
}

/*
 * Adds up operation counters across the members of one cluster and passes the totals to the
 * inherited statistics graphs. Each refresh first rebuilds two ID lists. basicStats comes from the
 * spaces ClusterUIUtils picks using the replication groups captured at construction, and
 * notifyAndExecuteStats comes from every member proxy. Whether each space has statistics available
 * is cached in two maps keyed by ServiceID, so isStatisticsAvailable is asked once per space until
 * removedSpace drops that space. Read, write, update, take and change counts are summed over the
 * first list, and notify and execute counts over the second, before updateGraph and replaceGraph
 * run.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.utils.ClusterUIUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import net.jini.core.lookup.ServiceID;

/**
 * Represents Cluster Statistic panel
 *
 *
 */
public class ClusterStatisticPanel extends StatisticPanel{				

	/**
	 * IDs of the spaces whose read, write, update, take and change counters are summed. The array
	 * is replaced on every refresh.
	 */
	private ServiceID[] basicStats;
	/**
	 * IDs of the spaces whose notify and execute counters are summed. They come from all member
	 * proxies, so this can hold more spaces than basicStats.
	 */
	private ServiceID[] notifyAndExecuteStats;
	private ServiceManagerImpl _serviceManager;
	private String _clusterName;
	/**
	 * When false, refresh still runs if history graphs are enabled, and updateGraph then receives
	 * true as its last argument.
	 */
	private boolean _isInvokeRefresh = true;
	//holds info regarding whether the statistic feature is enabled or not,
	//they are filled within the setClusterSpacesFor...Statistics methods.
	private Map<ServiceID, Boolean> _basicStatisticsMap = new HashMap<ServiceID, Boolean>();
	private Map<ServiceID, Boolean> _notifyAndExecuteStatisticsMap = new HashMap<ServiceID, Boolean>();
	private List<List<String>> _allReplicationGroups = new ArrayList<List<String>>();
	
	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
	
	/**
	 * 
	 * @param parentFrame parent <code>JFrame</code> object
	 * @param serviceManager 
	 * @param editCluster
	 */
	public ClusterStatisticPanel(JFrame parentFrame, ServiceManagerImpl serviceManager, EditCluster editCluster) {
		super(parentFrame, true);			
		_clusterName = editCluster.getClusterName();
		_serviceManager = serviceManager;
		// The groups are computed once here and are not recomputed by refresh.
		_allReplicationGroups = ClusterUIUtils.createReplicationsGroupsList(editCluster);
		//Set the default refresh rate to 3000 msec.
		refreshPanel.setSelectedRefreshRate(3000);
	}

	/**
	 * Keeps only spaces whose admin object is a StatisticsAdmin. Any exception for one space is
	 * logged and leaves that space out of basicStats for this refresh. A space whose cached answer
	 * is false stays in the list but is skipped when summing until removedSpace clears its entry.
	 */
	private void setClusterSpacesForBasicStatistics(IJSpace[] spaces) {
		List<ServiceID> basicStatsList = new ArrayList<ServiceID>(spaces.length);
		
		for (IJSpace space : spaces){
			try {
				Object admin = Repository.addSpaceAdminObjectToMap(space);
				if (admin instanceof StatisticsAdmin){
					ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
					StatisticsAdmin statisticsAdmin = (StatisticsAdmin)admin;
					//check whether the statistics context for this space is alresdy calculated. if not - calculate it.
					Boolean isStatisticsAvailable = _basicStatisticsMap.get(spaceID);
					if (isStatisticsAvailable == null){
						boolean isStatAvailable = statisticsAdmin.isStatisticsAvailable();
						_basicStatisticsMap.put(spaceID, isStatAvailable);						
					}
					basicStatsList.add(spaceID);
				}
			} catch (Exception e) {
				if (_logger.isLoggable(Level.SEVERE)){
					_logger.log(Level.SEVERE, e.toString(), e);
				}
			}
		}
		// The old array is replaced whole, so a member no longer returned drops out of the next
		// sums.
		basicStats = basicStatsList.toArray(new ServiceID[0]);
	}
	
	/**
	 * Follows the same steps as the basic variant, but over every member proxy, with its own
	 * cache. It catches Throwable, so errors as well as exceptions only skip the failing space.
	 */
	private void setClusterSpacesForNotifyAndExecuteStatistics(IJSpace[] spaces) {
		List<ServiceID> list = new ArrayList<ServiceID>(spaces.length);
		
		for (IJSpace space : spaces){
			try {
				Object admin = Repository.addSpaceAdminObjectToMap(space);
				if (admin instanceof StatisticsAdmin){
					ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
					StatisticsAdmin statisticsAdmin = (StatisticsAdmin)admin;
					//check whether the statistics context for this space is alresdy calculated. if not - calculate it.
					Boolean isStatisticsAvailable = _notifyAndExecuteStatisticsMap.get(spaceID);
					if (isStatisticsAvailable == null){
						boolean isStatAvailable = statisticsAdmin.isStatisticsAvailable();
						_notifyAndExecuteStatisticsMap.put(spaceID, isStatAvailable);						
					}					
					list.add(spaceID);
				}
			} catch (Throwable t) {
				if (_logger.isLoggable(Level.SEVERE)){
					_logger.log(Level.SEVERE, t.toString(), t);
				}				
			}
		}
		notifyAndExecuteStats = list.toArray(new ServiceID[0]);
	}	
	
	/**
	 * Starts the refresh runtime only when refreshPanel reports it stopped, so calling this again
	 * while it runs has no effect.
	 */
	public void startRefresh(){
		if (refreshPanel.isStop()){	
			refreshPanel.startStatusRuntime();
		}
	}
	
	@Override
	public void refresh(){
		if(_logger.isLoggable(Level.FINEST))
			_logger.finest("Cluster Statistics Panel refresh, _isInvokeRefresh=" + _isInvokeRefresh);
		// Returns early only when repainting is off and no history graph needs data. If either one
		// holds, the totals are still computed.
		if (!_isInvokeRefresh && !graphElements.isHistoryGraphsEnabled()){
			return;			
		}
		// Both ID lists are rebuilt before summing, so each refresh sums the current members.
		setClusterSpacesForBasicStatistics(ClusterUIUtils.getClusterSpacesForStatisticsCalculation                                        				
														(_serviceManager, _clusterName, _allReplicationGroups));
		if (_logger.isLoggable(Level.FINER)){
			_logger.finer("Cluster Statistics 1");
		}		
		setClusterSpacesForNotifyAndExecuteStatistics(_serviceManager.getClusterMemberProxies(_clusterName, false));
		if (_logger.isLoggable(Level.FINER)){
			_logger.finer("Cluster Statistics 2");
		}		
		
		pieData = new ArrayList<>();

		// Every total starts at zero on each refresh, so the graphs get fresh current-count sums,
		// not values carried over from earlier refreshes.
		long readValue = 0, readMValue = 0, writeValue = 0, updateValue = 0, takeValue = 0, takeMValue = 0, notifyRegistrationValue = 0, notifySentValue = 0, notifyAckValue = 0, executorsValue = 0, changeValue = 0;

		graphElements.updateBackgrounds();

		Map<Integer, StatisticsContext> statisticsMap;

		if (_logger.isLoggable(Level.FINER)){
			_logger.finer("basicStats length=" + basicStats.length);
		}
		// Sums getCurrentCount per code over members whose cached flag is true and whose admin is
		// found. A code missing from a member's map adds nothing. Example: read counts of 5 and 3
		// on two members give readValue 8.
		for (int i = 0; i < basicStats.length; i++){			
			try {
				// A null or false flag skips the member without error.
				Boolean isEnabled = _basicStatisticsMap.get(basicStats[i]);
				if (isEnabled != null && isEnabled){
					IRemoteJSpaceAdmin spaceAdmin = Repository.getSpaceAdmin(basicStats[i]);				
					if (spaceAdmin != null){
						statisticsMap = ((StatisticsAdmin)spaceAdmin).getStatistics(_statisticsCodes);

						StatisticsContext readStat = statisticsMap.get(OC_BEFORE_READ);

						StatisticsContext readMStat = statisticsMap.get(OC_AFTER_READ_MULTIPLE);

						StatisticsContext writeStat = statisticsMap.get(OC_BEFORE_WRITE);

						StatisticsContext updateStat = statisticsMap.get(OC_BEFORE_UPDATE);

						StatisticsContext takeStat = statisticsMap.get(OC_BEFORE_TAKE);

						StatisticsContext takeMStat = statisticsMap.get(OC_AFTER_TAKE_MULTIPLE);
						
						StatisticsContext changeStat = statisticsMap.get(OC_AFTER_CHANGE);

						readValue = (readStat==null? readValue : readValue + readStat.getCurrentCount());
						readMValue = (readMStat==null? readMValue : readMValue + readMStat.getCurrentCount());
						writeValue = (writeStat==null? writeValue : writeValue + writeStat.getCurrentCount());
						updateValue = (updateStat==null? updateValue : updateValue + updateStat.getCurrentCount());
						takeValue = (takeStat==null? takeValue : takeValue + takeStat.getCurrentCount());
						takeMValue = (takeMStat==null? takeMValue : takeMValue + takeMStat.getCurrentCount());
						changeValue = (changeStat==null? changeValue : changeValue + changeStat.getCurrentCount());
						if (_logger.isLoggable(Level.FINER)){
							_logger.finer("baisc cluster stats calculation, readValue="+readValue+", readMValue="+readMValue+", writeValue="+writeValue+", updateValue="+
								updateValue+", takeValue="+takeValue+", takeMValue="+takeMValue+", changeValue="+changeValue);
						}
					}
				}
			} catch (RemoteException re){
				// A RemoteException from one member is logged at FINE and the loop continues, so
				// an unreachable member only lowers the totals.
				if(_logger.isLoggable(Level.FINE)){
					_logger.log(Level.FINE, "Failed to retrive statistics cluster member,"+re.toString(),re);
				}				
			}
		}
				
		for (int i = 0; i < notifyAndExecuteStats.length; i++){
			try {
				// The flag comes from the second cache, which
				// setClusterSpacesForNotifyAndExecuteStatistics filled for each ID before adding
				// that ID to notifyAndExecuteStats.
				if (_notifyAndExecuteStatisticsMap.get(notifyAndExecuteStats[i]) == true){
				
					IRemoteJSpaceAdmin spaceAdmin= Repository.getSpaceAdmin(notifyAndExecuteStats[i]);
					if (spaceAdmin != null){
						statisticsMap = ((StatisticsAdmin)spaceAdmin).getStatistics(_statisticsCodes);
						
						StatisticsContext notifyRegistrationStat = statisticsMap.get(OC_BEFORE_NOTIFY);		
						StatisticsContext notifySentStat = statisticsMap.get(OC_BEFORE_NOTIFY_TRIGGER);
						StatisticsContext notifyAcknowledgeStat = statisticsMap.get(OC_AFTER_NOTIFY_TRIGGER);
						StatisticsContext executorsStat = statisticsMap.get(OC_BEFORE_EXECUTE);
						
						notifyRegistrationValue = (notifyRegistrationStat==null? notifyRegistrationValue : notifyRegistrationValue + notifyRegistrationStat.getCurrentCount());
						notifySentValue = (notifySentStat==null? notifySentValue : notifySentValue + notifySentStat.getCurrentCount());
						notifyAckValue = (notifyAcknowledgeStat==null? notifyAckValue : notifyAckValue + notifyAcknowledgeStat.getCurrentCount());						
						executorsValue = (executorsStat==null? executorsValue : executorsValue + executorsStat.getCurrentCount());
						if (_logger.isLoggable(Level.FINER)){
							_logger.finer("notify/execute cluster stats calculation, notifyRegistrationValue="+notifyRegistrationValue+", notifySentValue="+notifySentValue+
								", notifyAckValue="+notifyAckValue+", executorsValue="+executorsValue);
						}
					}
				}
			} catch (RemoteException re){
				if(_logger.isLoggable(Level.FINE)){
					_logger.log(Level.FINE, "Failed to retrive statistics cluster member,"+re.toString(),re);
				}				
			}
		}
		
		// The multiple-take and multiple-read counts are folded into the single take and read
		// totals, because updateGraph takes no separate values for them. Example: readValue 8 plus
		// readMValue 2 gives 10 for read.
		takeValue += takeMValue;
		readValue += readMValue;

		if(_logger.isLoggable(Level.FINE)){
			_logger.fine("Total cluster stats calculation:, readValue="+readValue+", readMValue="+readMValue+", writeValue="+writeValue+", updateValue="+
					updateValue+", takeValue="+takeValue+", takeMValue="+takeMValue+", notifyRegistrationValue="+notifyRegistrationValue+
					", notifySentValue="+notifySentValue+", notifyAckValue="+notifyAckValue+", executorsValue="+executorsValue+", changeValue="+changeValue);
		}
		
		// The last argument is true when repainting was switched off through setInvokeRefresh. In
		// that case refresh got past the early return only because history graphs are enabled.
		updateGraph(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue, notifySentValue, notifyAckValue, executorsValue, changeValue, !_isInvokeRefresh);

		// The graph kind follows the tpRadio selection at the end of every refresh.
		if(graphElements.tpRadio.isSelected()){
			replaceGraph(true);
		} else {
			replaceGraph(false);
		}
	}
	
	/**
	 * Dropping both cache entries makes a later refresh ask the space about statistics
	 * availability again if it shows up in the member lists.
	 */
	public void removedSpace(ServiceID spaceId){
		_basicStatisticsMap.remove(spaceId);
		_notifyAndExecuteStatisticsMap.remove(spaceId);
	}
	
	/**
	 * Sets whether to repaint the panel (when no history graph is enabled).
	 * Set it to <code>false</code> in order to stop refreshing the panel, regardless of the 
	 * calculation of the graph data . 
	 */
	@Override
	public void setInvokeRefresh(boolean invokeRefresh) {
		this._isInvokeRefresh = invokeRefresh;		
	}
	
}

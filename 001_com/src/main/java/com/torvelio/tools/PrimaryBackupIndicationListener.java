/*
 * Singleton that records whether each registered space is primary or backup and mirrors that into
 * SpaceBrowser as a code: 2 for primary, 3 otherwise. addSpace exports a SpaceModeListenerImpl
 * through the space's stub handler and registers it with the space's internal admin. It then
 * stores the returned mode in a Hashtable keyed by ServiceID and pushes the code to the browser.
 * Later afterSpaceModeChange callbacks update that entry and the browser. removeSpace drops the
 * entry, after which callbacks for that ID change nothing. getSpaceMode reads the stored mode.
 */
package com.torvelio.tools;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

public class PrimaryBackupIndicationListener {

    /**
     * Inner, non-static class, so callbacks can reach the enclosing singleton's map; each instance
     * is bound to one space proxy and service ID.
     */
    class SpaceModeListenerImpl implements ISpaceModeListener{
        private ServiceID _spaceID;
        private IJSpace _spaceProxy;
        SpaceModeListenerImpl(IJSpace spaceProxy, ServiceID spaceID){
            _spaceID = spaceID;
            _spaceProxy = spaceProxy;
        }
        
        /**
         * Pre-change notices are ignored; only the settled mode is recorded.
         */
        @Override
        public void beforeSpaceModeChange(SpaceMode newMode)
                throws RemoteException {}
        
        @Override
        public void afterSpaceModeChange(SpaceMode newMode)
                throws RemoteException {
            // If the space was removed through removeSpace, no entry is found and the callback
            // only logs.
            SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.get(_spaceID);
            
            _logger.log(Level.FINE,
                "> afterSpaceModeChange, space=" + _spaceProxy +
                ", serviceID=" + _spaceID +
                ", new mode=" + newMode);
            
            if(spaceIndicationWrapper != null){
                _logger.log(Level.FINE,
                    "> afterSpaceModeChange WITHIN IF, serviceID=" + _spaceID +
                    ", new mode=" + newMode);
                
                // The stored mode is updated before the browser is told, so getSpaceMode already
                // returns the new mode when SpaceBrowser reacts.
                spaceIndicationWrapper.setSpaceMode(newMode);
                // 2 marks a primary space, 3 a backup space
                short spaceMode = newMode.equals(SpaceMode.PRIMARY) ?
                    (short) 2 : (short) 3;
                
                // Any mode other than PRIMARY, not only a backup mode, is sent as 3.
                SpaceBrowser.getInstance().setSpaceMode(_spaceID, spaceMode);
            }
        }
    }

    /**
     * Holds the last known mode and the admin proxy for one space; the space proxy is read only
     * for logging in removeSpace.
     */
    private class SpaceIndicationWrapper{
        private SpaceMode _spaceMode;
        private IInternalRemoteJSpaceAdmin _remoteJSpaceAdmin;

        private IJSpace _space;
        
        public SpaceIndicationWrapper(SpaceMode spaceMode, IJSpace space, IInternalRemoteJSpaceAdmin remoteJSpaceAdmin){
            _spaceMode = spaceMode;
            _space = space;
            _remoteJSpaceAdmin = remoteJSpaceAdmin;
        }
        /**
         * @return the _spaceMode
         */
        public SpaceMode getSpaceMode() {
            return _spaceMode;
        }
        
        /**
         * @param mode the _spaceMode to set
         */
        public void setSpaceMode(SpaceMode mode) {
            _spaceMode = mode;
        }
        
        /**
         * @return the _remoteJSpaceAdmin
         */
        public IInternalRemoteJSpaceAdmin getRemoteJSpaceAdmin() {
            return _remoteJSpaceAdmin;
        }
        
    }
    

    /**
     * Hashtable rejects null keys, so addSpace needs a non-null serviceID: its containsKey check
     * runs outside the try and would throw NullPointerException.
     */
    private final Map<ServiceID, SpaceIndicationWrapper>   _registeredSpacesMap                        = new Hashtable<ServiceID, SpaceIndicationWrapper>();
    private final static Logger                     _logger                                 = Logger.getLogger("com.mileren.admin.ui");
    
    
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private final static PrimaryBackupIndicationListener listenerInstance = new PrimaryBackupIndicationListener();
    
    private PrimaryBackupIndicationListener(){}
    
    public static PrimaryBackupIndicationListener getInstance(){
        return listenerInstance;
    }
    
    /**
     * Returns null for a null ID, for an unregistered ID, or when no mode has been stored.
     */
    public SpaceMode getSpaceMode(ServiceID spaceID){
        SpaceMode spaceMode = null;
        
        if(spaceID != null){
            SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.get(spaceID);
            if(spaceIndicationWrapper != null){
                spaceMode = spaceIndicationWrapper.getSpaceMode();
            }
        }
        
        return spaceMode;
    }
    
    /**
     * A null ID is ignored. At FINE, the log includes the caller's stack trace, captured with a
     * throwaway exception.
     */
    public void removeSpace(ServiceID serviceID){
        if(serviceID != null){
            SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.remove(serviceID);
            if(_logger.isLoggable(Level.FINE)){
                IJSpace space = null;
                if(spaceIndicationWrapper != null){
                    space = spaceIndicationWrapper._space;
                }
                _logger.fine("removeSpace - PrimaryBackupIndication: space=" + space +
                    ", service id:" + serviceID +
                    ", CALLED FROM: \n" +
                        JSpaceUtilities.getStackTrace(new Exception("--DEBUG--")));
            }
        }
    }
    
    /**
     * Does nothing for an ID that is already registered, so repeated calls do not export a second
     * listener.
     */
    public void addSpace(IJSpace spaceProxy, ServiceID serviceID){
        if(_logger.isLoggable(Level.FINE))
            _logger.fine("addSpace - " +
                "PrimaryBackupIndication: " + spaceProxy +
                " service id:" + serviceID);
        
        
        if(!_registeredSpacesMap.containsKey(serviceID)){
            try {
                // Exported through the space's own stub handler so that the space can call the
                // listener remotely.
                ISpaceModeListener remoteListener =
                    (ISpaceModeListener)spaceProxy.getStubHandler().exportObject(
                        new SpaceModeListenerImpl(spaceProxy, serviceID));
                
                IInternalRemoteJSpaceAdmin internalRemoteJSpaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(spaceProxy);
                
                // Registration returns the space's current mode, which is used as the initial
                // value below.
                SpaceMode mode =
                    internalRemoteJSpaceAdmin.addSpaceModeListener(remoteListener);
                // 2 marks a primary space, 3 a backup space
                short spaceMode = mode.equals(SpaceMode.PRIMARY) ?
                    (short) 2 : (short) 3;
                
                SpaceBrowser.getInstance().setSpaceMode(serviceID, spaceMode);
                
                SpaceIndicationWrapper spaceIndicationWrapper = new SpaceIndicationWrapper(mode,
                    spaceProxy, internalRemoteJSpaceAdmin);
                        
                if(_logger.isLoggable(Level.FINE)){
                    _logger.fine("-- PrimaryBackupIndication, Put to registered map: " +
                        spaceProxy +
                        " service id:" + serviceID +
                        " space mode=" + mode);
                }

                // Stored only after every remote step has succeeded; any exception leaves the ID
                // unregistered, so a later addSpace call tries again.
                _registeredSpacesMap.put(serviceID, spaceIndicationWrapper);
            } catch (Exception re) {
                //return quietly, only logging the failure
                _logger.log(Level.FINE, "Failed to add space mode listener to clustered space" +
                    JSpaceUtilities.LINE_SEPARATOR + re.toString(), re);
            }
        }
    }
    
}

/*
 * Supports dragging a service record out of a ServiceTreeTable as a copy or a move.
 * createTransferable saves the source component, checks the user's permissions when the selected
 * GSC is secured, and wraps the selected record with the GSC's presentation name in a
 * ServiceRecordTransferable. That transferable offers the data under a JVM-local flavor and a
 * serializable class flavor, and canImport accepts a drop only when one of those two flavors is
 * offered. After a COPY or MOVE, exportDone reads the data back through the local flavor and
 * removes the service from the saved source. One shared handler holds that source, so
 * createTransferable must run before exportDone for the same drag.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.service.SecuredService;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.jini.rio.core.provision.ServiceRecord;

public class ServiceTransferHandler extends TransferHandler {
    /**
     * The local flavor stays null if building it fails, while the serial flavor is always built in
     * the constructor.
     */
    DataFlavor localServiceRecordFlavor, serialServiceRecordFlavor;
    /**
     * MIME string for a flavor that passes the object reference within this JVM, typed to
     * ServiceRecord.
     */
    String localTransferType = "application/x-java-jvm-local-objectref;class=org.jini.rio.core.provision.ServiceRecord";
    /**
     * Component the current drag started from. It is set in createTransferable and read in
     * exportDone, and each new drag overwrites it because the handler is shared.
     */
    JComponent source = null;
    private static ServiceTransferHandler instance;
    /**
     * Used to log out and open a new login when the user lacks the privilege to relocate.
     */
    private MainUI _mainUI;
    private ServiceRelocationHelper _serviceRelocationHelper;

    private ServiceTransferHandler( ServiceRelocationHelper strh, MainUI serviceMonitor ) {
        _serviceRelocationHelper = strh;
        _mainUI = serviceMonitor;
        try {
            // A ClassNotFoundException here is shown to the user and leaves
            // localServiceRecordFlavor null, so hasLocalServiceRecordFlavor then answers false.
            localServiceRecordFlavor = new DataFlavor( localTransferType );
        } catch ( ClassNotFoundException e ) {
            UIHelper.showError( e, "ServiceTransferHandler: unable to create data flavor" );
        }
        serialServiceRecordFlavor = new DataFlavor( org.jini.rio.core.provision.ServiceRecord.class,
                                                    "ServiceRecord" );
    }

    /**
     * Lazily creates the single handler. Later calls return it and ignore their arguments, so the
     * first caller's helper and MainUI are kept. It is synchronized so that two first calls cannot
     * create two handlers.
     */
    public static synchronized ServiceTransferHandler getInstance( ServiceRelocationHelper strh, MainUI serviceMonitor ) {
        if ( instance == null ) {
            instance = new ServiceTransferHandler( strh, serviceMonitor );
        }
        return instance;
    }

    protected void exportDone( JComponent c, Transferable data, int action ) {
        // Removal happens for both COPY and MOVE. Any other action, such as NONE for a cancelled
        // drop, leaves the table unchanged.
        if ( ( ( action == MOVE ) || ( action == COPY ) ) ) {
            try {
                ServiceTransferData serviceTransferData = (ServiceTransferData) data.getTransferData( localServiceRecordFlavor );
                ServiceRecord serviceRecord = serviceTransferData.getServiceRecord();
                Uuid uuid = serviceRecord.getServiceID();
                // The record's Uuid is rebuilt as a Jini ServiceID from its two 64-bit halves,
                // which is the key removeService takes.
                ServiceID serviceID = new ServiceID( uuid.getMostSignificantBits(),
                                                     uuid.getLeastSignificantBits() );

                // Only a ServiceTreeTable source is updated. A flavor or I/O failure while reading
                // the data skips the removal with no message.
                if ( source instanceof ServiceTreeTable ) {
                    ( (ServiceTreeTable) source ).removeService( serviceID );
                }

            } catch ( UnsupportedFlavorException e ) {
            } catch ( IOException e ) {
            }
        }
    }

    /**
     * True on the first offered flavor equal to the local one, and false if the local flavor was
     * never built.
     */
    private boolean hasLocalServiceRecordFlavor( DataFlavor[] flavors ) {
        if ( ( localServiceRecordFlavor == null ) ) {
            return false;
        }

        for ( int i = 0; i < flavors.length; i++ ) {
            if ( flavors[i].equals( localServiceRecordFlavor ) ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same scan for the serializable ServiceRecord flavor.
     */
    private boolean hasSerialServiceRecordFlavor( DataFlavor[] flavors ) {
        if ( ( serialServiceRecordFlavor == null ) ) {
            return false;
        }

        for ( int i = 0; i < flavors.length; i++ ) {
            if ( flavors[i].equals( serialServiceRecordFlavor ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a drop on any component that offers either flavor; the target component is not
     * examined.
     */
    public boolean canImport( JComponent c, DataFlavor[] flavors ) {
        if ( hasLocalServiceRecordFlavor( flavors ) ) {
            return true;
        }

        if ( hasSerialServiceRecordFlavor( flavors ) ) {
            return true;
        }
        return false;
    }

    protected Transferable createTransferable( JComponent c ) {
        ServiceRecord serviceRecord = null;
        // Saved before any check, so it stays set even when this method later returns null.
        source = c;

        ServiceTreeTableModel.GSCHolder gscHolder = null;
        // Only a ServiceTreeTable supplies a record and a GSC holder. For other components both
        // stay null, and no transfer is made.
        if ( source instanceof ServiceTreeTable ) {
            serviceRecord = ( (ServiceTreeTable) source ).getSelectedServiceRecord();
            gscHolder = ( (ServiceTreeTable) source ).getSelectedGSCHolder();
        }

        // Permission checks apply only to a secured GSC. An unsecured one goes straight to
        // building the transferable.
        if ( gscHolder != null && gscHolder.isSecuredService() ) {

            ServiceID gscServiceID = gscHolder.getServiceItem().serviceID;
            Authentication auth = SecurityServicesRepository.getInstance().getSecurityAuthentication( gscServiceID );

            // When there are no credentials for this GSC and no user is logged in, a login is
            // offered. Declining it returns null, so no data is exported.
            if ( auth == null && !SecurityServicesRepository.getInstance().isUserLoggedIn() ) {

                SecuredService gsc = (SecuredService) gscHolder.cybernode;

                int value = JOptionPane.showConfirmDialog( gscHolder.getHostGSCsComponent().getParentFrame(),
                                                           "<HTML>You do not have sufficient permissions to relocate the processing unit" +
                                                           " instance <font color=blue>" + serviceRecord.getPresentationName() + "</font> from secured GSC.<BR>" +
                                                           ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
                                                           "Do you wish to login?" +
                                                           "</HTML>"
                        , "Service Relocation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
                if ( value != JOptionPane.YES_OPTION )
                    return null;

                // The authentication is looked up again only after a successful login, so a failed
                // login keeps auth null.
                boolean loggedIn = SecurityUtils.login( gscHolder.getHostGSCsComponent().getParentFrame(), gscHolder.getServiceItem() );
                if ( loggedIn ) {
                    auth = SecurityServicesRepository.getInstance().getSecurityAuthentication( gscServiceID );
                }
                if ( auth == null )  // still not authenticated after the login attempt
                    return null;
            }

            // Refuses the drag when a user is logged in but holds no authentication for this GSC,
            // or when the authentication lacks MANAGE_PU.
            if ( auth == null && SecurityServicesRepository.getInstance().isUserLoggedIn() || !auth.getGrantedAuthorities().isGranted( GridAuthority.GridPrivilege.MANAGE_PU ) ) {
                //insufficient permission
                int value = JOptionPane.showConfirmDialog( gscHolder.getHostGSCsComponent().getParentFrame(),
                                                           "<HTML>You do not have sufficient permissions to relocate the processing unit" +
                                                           " instance <font color=blue>" + serviceRecord.getPresentationName() + "</font> from secured GSC.<BR>" +
                                                           ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
                                                           "Do you wish to login as a different user?" +
                                                           "</HTML>"
                        , "Service Relocation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

                // Choosing yes logs out and opens a new login, but the method still returns null,
                // so the drag has to be started again.
                if ( value == JOptionPane.YES_OPTION ) {
                    _mainUI.logout();
                    SecurityUtils.login( _mainUI, false );
                }
                return null;
            }

        }

        // No selected record means there is nothing to drag.
        if ( serviceRecord == null ) {
            return null;
        }

        // Wraps the record with the source GSC's presentation name, which ServiceTransferData
        // exposes as getSourceGSCName.
        ServiceRecordTransferable serviceRecordTransferable = new ServiceRecordTransferable( new ServiceTransferData( serviceRecord, gscHolder.getPresentationName( false ) ) );
        return serviceRecordTransferable;
    }

    /**
     * Both copy and move are offered, and exportDone treats them alike.
     */
    public int getSourceActions( JComponent c ) {
        return COPY_OR_MOVE;
    }

    /**
     * Serializable payload returned for both flavors: the record plus the name of the GSC it came
     * from.
     */
    public static class ServiceTransferData implements Serializable {
        private ServiceRecord record;
        private String sourceGSCName;

        public ServiceTransferData( ServiceRecord record,
                                    String sourceGSCName ) {
            this.record = record;
            this.sourceGSCName = sourceGSCName;
        }

        public String getSourceGSCName() {
            return sourceGSCName;
        }

        public ServiceRecord getServiceRecord() {
            return record;
        }

    }

    /**
     * A non-static inner class, so it reads the handler's two flavor fields. Every supported
     * flavor returns the same ServiceTransferData object.
     */
    public class ServiceRecordTransferable implements Transferable {
        private ServiceTransferData serviceTransferData;

        public ServiceRecordTransferable( ServiceTransferData serviceTransferData ) {
            this.serviceTransferData = serviceTransferData;
        }

        /**
         * Any flavor other than the two handler flavors throws UnsupportedFlavorException, which
         * exportDone catches.
         */
        public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException {
            if ( !isDataFlavorSupported( flavor ) ) {
                throw new UnsupportedFlavorException( flavor );
            }
            return serviceTransferData;
        }

        /**
         * Lists the local flavor first, then the serial one.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{localServiceRecordFlavor, serialServiceRecordFlavor};
        }

        public boolean isDataFlavorSupported( DataFlavor flavor ) {
            if ( localServiceRecordFlavor.equals( flavor ) ) {
                return true;
            }

            if ( serialServiceRecordFlavor.equals( flavor ) ) {
                return true;
            }
            return false;
        }
    }

}

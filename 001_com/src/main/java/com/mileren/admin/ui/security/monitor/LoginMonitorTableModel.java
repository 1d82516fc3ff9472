/*
 * Keeps a sortable list of authentication events, one row per event, which the login monitor
 * dialog displays. SecurityServicesRepository calls serviceAuthenticated, and
 * addLoginAuthenticationMonitor works out the service's type, name, PID and host through
 * Repository, then stores them in a LoginMonitorWrapper with addWrapper. getCellValue turns each
 * wrapper into the text of the seven columns, whose positions are the CI_ constants.
 * compareWrappers orders rows by a chosen column. A logout clears all rows.
 */
package com.mileren.admin.ui.security.monitor;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.os.OSDetails;
import com.mileren.security.Authentication;
import com.mileren.security.Authority;
import com.mileren.security.authorities.InternalAuthority;
import com.mileren.security.authorities.RoleAuthority;
import com.mileren.security.directory.DirectoryManagerUtils;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.kernel.JSpaceUtilities;

import java.util.List;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public class LoginMonitorTableModel extends BasicSortableTableModel implements ILoginListener, AuthenticationListener
{
    /**
     * Column header texts; initColumnNames places them at the positions given by the matching CI_
     * constants.
     */
    private static final String CN_SERVICE_NAME = "Name";
    private static final String CN_PID = "PID";
    private static final String CN_SERVICE_TYPE = "Type";
    private static final String CN_HOST_NAME = "Host Name";
    private static final String CN_SERVICE_ID = "Service ID";
    private static final String CN_IS_LOGIN_SUCCEED = "Login succeed";
    private static final String CN_RECEIVED_AUTHENTICATION = "Authentication";

    // Column Index
    public static final int CI_SERVICE_NAME                 = 0;
    /**
     * These indices are shared by initColumnNames, getCellValue, compareWrappers and the dialog's
     * width settings, so changing one changes the column in all of them.
     */
    public static final int CI_PID                          = 1;
    public static final int CI_SERVICE_TYPE                 = 2;
    public static final int CI_HOST_NAME                    = 3;
    public static final int CI_SERVICE_ID                   = 4;
    public static final int CI_IS_LOGIN_SUCCEED             = 5;
    public static final int CI_RECEIVED_AUTHENTICATION      = 6;

    public LoginMonitorTableModel()
    {
        // The model listens for both events from the moment it is created, and nothing shown here
        // removes it as a listener.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        SecurityServicesRepository.getInstance().addLoginListener(this);
    }

    public void addLoginAuthenticationMonitor(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage)
    {
        // The service object must be a SecuredService, otherwise the cast throws before any row is
        // added.
        SecuredService securedService = (SecuredService) serviceItem.service;
        ServiceID serviceID = serviceItem.serviceID;

        // The type is worked out first because getServiceName builds the name from the type in
        // lower case.
        String serviceType = getServiceType(securedService);
        String serviceName = getServiceName(serviceType, serviceItem);
        long pid = getPid(serviceItem);
        OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
        // When Repository has no OS details for the service, the host column shows an empty
        // string.
        String hostName = "";
        if( osDetails != null )
            hostName = osDetails.getHostName();
        LoginMonitorWrapper loginMonitor = new LoginMonitorWrapper(serviceName,serviceType, pid, serviceID,hostName, isLoginSucceed, authentication,failureMessage);
        addWrapper(loginMonitor);
    }

    private String getServiceName(String serviceType,ServiceItem serviceItem)
    {
        // For example, a GSC service becomes createServiceName("gsc", agentID, -1L), where agentID
        // is the agent ID Repository holds for the service ID.
        int gsaAgentID = Repository.getInstance().getGSAgentID(serviceItem.serviceID);
        return JSpaceUtilities.createServiceName(serviceType.toLowerCase(), gsaAgentID, -1L);
    }

    private long getPid(ServiceItem serviceItem)
    {
        JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceItem, true);
        // -1 marks a missing PID; getCellValue shows it as an empty cell, and in an ascending sort
        // it comes before any real PID.
        long pid = -1;
        if (jvmDetails != null)
            pid = jvmDetails.getPid();
        return pid;
    }

     private String getServiceType(SecuredService securedService)
    {
        // The checks run in order and the first match wins, so a service that implements several
        // of these types gets the earliest label; a service that matches none is "Unknown
        // Service".
        if (securedService instanceof GSM)
            return "GSM";

        if (securedService instanceof GSC)
            return "GSC";

        if (securedService instanceof GSA)
            return "GSA";

        if (securedService instanceof ESM)
            return "ESM";

        if (securedService instanceof IJSpace)
            return "Space";
        return "Unknown Service";
    }

    /**
     * Descending order swaps the operands instead of negating the result. The authentication
     * column reads the user details of both wrappers; a null Authentication compares as "".
     */
    protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending)
     {
         LoginMonitorWrapper loginMonitorWrapper1 = (LoginMonitorWrapper) wrapper1;
         LoginMonitorWrapper loginMonitorWrapper2 = (LoginMonitorWrapper) wrapper2;
         switch (colIndex){
            // String columns compare case-insensitively, so "gsc-1" and "GSC-1" sort as equal.
            case CI_SERVICE_NAME:
               String serviceName1 = loginMonitorWrapper1.getServiceName();
               String serviceName2 = loginMonitorWrapper2.getServiceName();
               if (ascending)
                   return serviceName1.compareToIgnoreCase(serviceName2);
               else
                   return serviceName2.compareToIgnoreCase(serviceName1);
            case CI_PID:
                long pid1 = loginMonitorWrapper1.getPid();
                long pid2 = loginMonitorWrapper2.getPid();
                if (ascending) {
                    // The explicit three-way comparison avoids subtracting the two longs and
                    // casting to int, which could overflow and give the wrong sign.
                    return (pid1 < pid2 ? -1 : (pid1 == pid2 ? 0 : 1));
                }
                else {
                    return (pid2 < pid1 ? -1 : (pid2 == pid1 ? 0 : 1));
                }
            case CI_SERVICE_TYPE:
                String serviceType1 = loginMonitorWrapper1.getServiceType();
                String serviceType2 = loginMonitorWrapper2.getServiceType();
               if (ascending)
                   return serviceType1.compareToIgnoreCase(serviceType2);
               else
                   return serviceType2.compareToIgnoreCase(serviceType1);
            case CI_HOST_NAME:
                String hostName1 = loginMonitorWrapper1.getHostName();
                String hostName2 = loginMonitorWrapper2.getHostName();
               if (ascending)
                   return hostName1.compareToIgnoreCase(hostName2);
               else
                   return hostName2.compareToIgnoreCase(hostName1);
            case CI_SERVICE_ID:
                // Service IDs are compared by their string form, not by their numeric bits.
                String serviceId1 = loginMonitorWrapper1.getServiceID().toString();
                String serviceId2 = loginMonitorWrapper2.getServiceID().toString();
                if (ascending)
                   return serviceId1.compareToIgnoreCase(serviceId2);
               else
                   return serviceId2.compareToIgnoreCase(serviceId1);
            case CI_IS_LOGIN_SUCCEED:
                 // Boolean.compareTo puts false before true, so an ascending sort lists failed
                 // logins first.
                 Boolean isLoginSucceed1 = loginMonitorWrapper1.isLoginSucceed();
                 Boolean isLoginSucceed2 = loginMonitorWrapper2.isLoginSucceed();
                 if (ascending)
                    return isLoginSucceed1.compareTo(isLoginSucceed2);
                else
                    return isLoginSucceed2.compareTo(isLoginSucceed1);
             case CI_RECEIVED_AUTHENTICATION:
                 Authentication authentication1 = loginMonitorWrapper1.getAuthentication();
                 Authentication authentication2 = loginMonitorWrapper2.getAuthentication();
                 // Only the first authority's string is compared; a missing Authentication or an
                 // empty authority list compares as "", which sorts first in ascending order.
                 Authority[] authoritiesArray1 = authentication1 == null ? new Authority[0] : authentication1.getUserDetails().getAuthorities();
                 Authority[] authoritiesArray2 = authentication2 == null ? new Authority[0] : authentication2.getUserDetails().getAuthorities();
                 String authority1 = authoritiesArray1.length == 0? "" : authoritiesArray1[0].getAuthority();
                 String authority2 = authoritiesArray2.length == 0? "" : authoritiesArray2[0].getAuthority();
                 if (ascending)
                     return authority1.compareToIgnoreCase(authority2);
                 else
                     return authority2.compareToIgnoreCase(authority1);
            // Columns without a case here compare as equal, so sorting on them leaves the relative
            // order to the base model's sorting.
            default:
                return 0;
        }

     }

    /**
     * Gives the displayed value of one column of one row; the dialog's renderer shows these values
     * as text.
     */
    public Object getCellValue(BasicWrapper basicWrapper, int column)
    {
        LoginMonitorWrapper loginMonitorWrapper = (LoginMonitorWrapper) basicWrapper;
        switch (column)
        {
            case CI_SERVICE_NAME:
                return loginMonitorWrapper.getServiceName();
            case CI_PID:
                // A negative PID, which means it was unknown, is shown as a blank cell instead of
                // -1.
                return loginMonitorWrapper.getPid() >=0 ? String.valueOf(loginMonitorWrapper.getPid()) : "";
            case CI_SERVICE_TYPE:
                 return loginMonitorWrapper.getServiceType();
            case CI_HOST_NAME:
                 return loginMonitorWrapper.getHostName();
            case CI_SERVICE_ID:
                 return loginMonitorWrapper.getServiceID();
            case CI_IS_LOGIN_SUCCEED:
                 return loginMonitorWrapper.isLoginSucceed() ? "Yes" : "No";
            case CI_RECEIVED_AUTHENTICATION:
                // A successful login shows the granted roles and permissions, and a failed one
                // shows the failure message that came with the event.
                if (loginMonitorWrapper.isLoginSucceed())
                {
                    if ( loginMonitorWrapper.getAuthentication() == null )
                        return "";

                    UserDetails userDetails = loginMonitorWrapper.getAuthentication().getUserDetails();
                    String rolesRepresentation = getRolesRepresentation(userDetails);
                    String authoritiesRepresentation = getAuthoritiesRepresentation(userDetails);
                    // Example: roles "admin" with no permissions give "Roles: admin; ", and the
                    // trailing "; " is cut to give "Roles: admin". With neither roles nor
                    // permissions, indexOf returns -1 and the result stays "".
                    String resultString = "";
                    if( rolesRepresentation.length() > 0 )
                        resultString+="Roles: "+rolesRepresentation+"; ";
                    if( authoritiesRepresentation.length() > 0 )
                        resultString +="Permissions: " +authoritiesRepresentation;
                    else
                    {
                        // drop the trailing "; " separator when no permissions follow
                        if( resultString.trim().indexOf(";") > 0 )
                            resultString = resultString.substring(0,resultString.length()-2);
                    }
                    return resultString;
                }
                else
                    return loginMonitorWrapper.getFailureMessage();
            default:
                return "";
        }
    }

    /**
     * Lists the privilege of every authority that is not a RoleAuthority, separated by ", "; each
     * such authority must be an InternalAuthority or the cast throws.
     */
    private String getAuthoritiesRepresentation(UserDetails userDetails)
    {
        Authority[] authoritiesArray = userDetails.getAuthorities();
        String result = "";
        for(Authority authority : authoritiesArray)
        {
            if( authority instanceof RoleAuthority )
                continue;
            else 
            {
                if( result.length() != 0 )
                    result +=  ", ";
                result += ((InternalAuthority)authority).getPrivilege();
            }
        }
        return result;
    }

    /**
     * Appends ", " after each role and then deletes the last one: ["a","b"] gives "a, b, ",
     * lastIndexOf returns 4, and the result is "a, b". An empty list gives "".
     */
    private String getRolesRepresentation(UserDetails userDetails)
    {
        List<String> userRoles = DirectoryManagerUtils.getUserRoles(userDetails);
        StringBuilder sb = new StringBuilder();
        for(String role : userRoles){
            sb.append(role).append(", ");
        }
        int lastIndexOf = sb.lastIndexOf(", ");
        if(lastIndexOf != -1){
            sb.delete(lastIndexOf,sb.length());
        }
        return sb.toString();
    }
    
    protected void initColumnNames()
    {
        // The array size 7 must match the number of CI_ constants, because each constant is used
        // as an index into it.
        columnNames = new String[7];
        columnNames[CI_SERVICE_NAME]    = CN_SERVICE_NAME;
        columnNames[CI_SERVICE_TYPE] = CN_SERVICE_TYPE;
        columnNames[CI_PID] = CN_PID;
        columnNames[CI_HOST_NAME] = CN_HOST_NAME;
        columnNames[CI_SERVICE_ID] = CN_SERVICE_ID;
        columnNames[CI_IS_LOGIN_SUCCEED] = CN_IS_LOGIN_SUCCEED;
        columnNames[CI_RECEIVED_AUTHENTICATION] = CN_RECEIVED_AUTHENTICATION;
    }

    /**
     * A login event adds nothing; rows come only from serviceAuthenticated.
     */
    public void  loginPerformed(String userName){}

    /**
     * Logging out empties the table, so entries from the previous session are not shown to the
     * next user.
     */
    public void logoutPerformed()
    {
        clear();
    }

    /**
     * Called by SecurityServicesRepository for each authentication attempt; every call, whether it
     * succeeded or failed, adds exactly one row.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication,String failureMessage)
    {
        addLoginAuthenticationMonitor(serviceItem, isLoginSucceed, authentication, failureMessage);
    }
}

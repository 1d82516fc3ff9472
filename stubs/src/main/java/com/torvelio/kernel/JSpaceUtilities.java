/* Stand-in for the grid platform's utilities: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

import net.jini.admin.JoinAdmin;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.JMXConnection;

public class JSpaceUtilities {
    public static final String LINE_SEPARATOR = System.lineSeparator();

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /** The message (else the text) of the first throwable of the given class in t's cause chain, or null. */
    public static String getCauseExceptionMessageFromHierarchy(Throwable t, Class<? extends Throwable> causeClass) {
        for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
            if (causeClass.isInstance(cause))
                return cause.getMessage() != null ? cause.getMessage() : cause.toString();
        }
        return null;
    }

    public static boolean isJDK_1_4Runtime() {
        return System.getProperty("java.version").startsWith("1.4");
    }

    public static boolean isEmpty(String s) {
        return isEmpty(s, false);
    }

    public static boolean isEmpty(String s, boolean ignoreWhitespace) {
        return s == null || (ignoreWhitespace ? s.trim() : s).length() == 0;
    }

    public static boolean isStringEqualsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    public static boolean isObjectEquals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** "container:space", the name of a space as a cluster member. */
    public static String createFullSpaceName(String containerName, String spaceName) {
        return containerName + ":" + spaceName;
    }

    /** "container@host", or the bare name without a host. */
    public static String createContainerPresentName(String hostName, String containerName) {
        return isEmpty(hostName) ? containerName : containerName + "@" + hostName;
    }

    /** E.g. "gsc-2[4711] [zone1,zone2]": the agent id and the pid only when known (not negative). */
    public static String createServiceName(String serviceType, int agentId, long pid, String[] zones) {
        String name = serviceType + (agentId >= 0 ? "-" + agentId : "") + (pid >= 0 ? "[" + pid + "]" : "");
        String zonesText = getZonesStringRepresentation(zones);
        return zonesText.length() == 0 ? name : name + " " + zonesText;
    }

    public static String createServiceName(String serviceType, int agentId, long pid) {
        return createServiceName(serviceType, agentId, pid, null);
    }

    /** "[zone1,zone2]", or "" for no zones. */
    public static String getZonesStringRepresentation(String[] zones) {
        return zones == null || zones.length == 0 ? "" : "[" + String.join(",", zones) + "]";
    }

    public static String retrieveName(Entry[] attributes) {
        for (Entry entry : attributes)
            if (entry instanceof Name)
                return ((Name) entry).name;
        return null;
    }

    public static String retriveClusterName(Entry[] attributes) {
        for (Entry entry : attributes)
            if (entry instanceof ClusterName)
                return ((ClusterName) entry).name;
        return null;
    }

    /** The JMX URL a service registered with its JMXConnection attribute, or null. */
    public static String getJMXConnection(Entry[] attributes) {
        for (Entry entry : attributes)
            if (entry instanceof JMXConnection)
                return ((JMXConnection) entry).jmxServiceURL;
        return null;
    }

    /** The service ID made of the same 128 bits as the service's Uuid. */
    public static ServiceID getServiceID(ReferentUuid service) {
        Uuid uuid = service.getReferentUuid();
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public static ServiceID getSpaceServiceID(IJSpace space) {
        return getServiceID((ReferentUuid) space);
    }

    public static ServiceID getSpaceContainerServiceID(IJSpaceContainer container) {
        return getServiceID((ReferentUuid) container);
    }

    /** The host address a service reports through NIOInfoProvider, or null for other services. */
    public static String retriveHostAddress(Object service) throws RemoteException {
        return service instanceof NIOInfoProvider ? ((NIOInfoProvider) service).getNIODetails().getHostAddress() : null;
    }

    public static String retriveHostName(Object service) throws RemoteException {
        return service instanceof NIOInfoProvider ? ((NIOInfoProvider) service).getNIODetails().getHostName() : null;
    }

    /** The lookup groups a space admin joins, comma separated: "ALL" for all groups, "" for none or an admin that does not tell. */
    public static String getJiniGroupRepresentation(IRemoteJSpaceAdmin spaceAdmin) throws RemoteException {
        if (!(spaceAdmin instanceof JoinAdmin))
            return "";
        String[] groups = ((JoinAdmin) spaceAdmin).getLookupGroups();
        return groups == null ? "ALL" : String.join(",", groups);
    }

    public static long countSpaceObjects(SpaceRuntimeInfo info) {
        long count = 0;
        for (Integer entries : info.m_NumOFEntries)
            count += entries;
        return count;
    }
}

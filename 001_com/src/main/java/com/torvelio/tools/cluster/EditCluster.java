/*
 * Builds a read-only picture of a cluster from its cluster XML: the cluster name, its members, and
 * its groups with their replication, load-balancing and fail-over settings. The constructor works
 * in a fixed order. It first records which group names each member, then creates one
 * ClusterMemberInfo per member, then parses the groups, which look members up by name. As a
 * result, groups and the member array share the same objects, and replication transmission
 * policies attach to members. setSpaceIDToMember later swaps a member for a copy carrying its
 * space ID in both places.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.FailOverPolicy;
import com.mileren.cluster.replication.ReplicationTransmissionPolicy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jini.core.lookup.ServiceID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Read-only model of a cluster, parsed from its cluster XML:
 * <pre>
 * &lt;cluster-config&gt;
 *   &lt;cluster-name&gt;c&lt;/cluster-name&gt;
 *   &lt;cluster-members&gt;
 *     &lt;member&gt;&lt;member-name&gt;container1:space&lt;/member-name&gt;
 *       &lt;member-url&gt;jini://host:port/container1/space&lt;/member-url&gt;
 *       &lt;mirror&gt;false&lt;/mirror&gt;&lt;/member&gt; ...
 *   &lt;/cluster-members&gt;
 *   &lt;groups&gt;&lt;group&gt;
 *     &lt;group-name&gt;g&lt;/group-name&gt;
 *     &lt;group-members&gt;&lt;member&gt;&lt;member-name&gt;container1:space&lt;/member-name&gt;&lt;/member&gt; ...&lt;/group-members&gt;
 *     &lt;repl-policy&gt;&lt;replication-mode&gt;sync&lt;/replication-mode&gt; (other settings ...)
 *       &lt;repl-transmission-policy&gt;&lt;source-member/&gt;&lt;target-member/&gt;
 *         &lt;transmission-operations&gt;TWN&lt;/transmission-operations&gt;&lt;sync-on-commit/&gt;
 *         &lt;disable-transmission/&gt;&lt;/repl-transmission-policy&gt; ...&lt;/repl-policy&gt;
 *     &lt;load-bal-policy&gt;&lt;default&gt;&lt;policy-type&gt;hash-based&lt;/policy-type&gt;&lt;/default&gt; (write, read, take, notify)&lt;/load-bal-policy&gt;
 *     &lt;fail-over-policy&gt;&lt;fail-back&gt;true&lt;/fail-back&gt;&lt;fail-over-find-timeout&gt;2000&lt;/fail-over-find-timeout&gt;
 *       &lt;default&gt;&lt;policy-type&gt;fail-to-backup&lt;/policy-type&gt;
 *         &lt;backup-members&gt;&lt;member&gt;&lt;source-member/&gt;&lt;backup-member/&gt; ...&lt;/member&gt;&lt;/backup-members&gt;
 *         &lt;backup-members-only&gt;&lt;backup-member-only/&gt; ...&lt;/backup-members-only&gt;&lt;/default&gt;
 *       (write, read, take, notify)&lt;/fail-over-policy&gt;
 *   &lt;/group&gt; ...&lt;/groups&gt;
 * &lt;/cluster-config&gt;
 * </pre>
 * A member belongs to the first group that lists it.
 */
public class EditCluster {
    /**
     * Operation element names, in the order load-balancing entries are stored.
     */
    private static final String[] OPERATIONS = { "default", "write", "read", "take", "notify" };

    private final String _clusterName;
    private final ClusterMemberInfo[] _members;
    private final GroupInfo[] _groups;
    /**
     * Set once when the object is built, in milliseconds since the epoch.
     */
    private final long _creationTime = System.currentTimeMillis();

    public EditCluster(String configFileName) throws IOException, SAXException, ParserConfigurationException {
        // The file name doubles as the config URL, and with no cluster policy the name comes from
        // the XML alone.
        this(configFileName, parse(new File(configFileName)), null);
    }

    public EditCluster(String configURL, Document doc, ClusterPolicy clusterPolicy) {
        Element root = doc.getDocumentElement();
        String name = text(root, "cluster-name");
        // The policy's name is used only when the XML gives no name and a policy is passed; with
        // neither, the name is the empty string.
        _clusterName = name.length() > 0 || clusterPolicy == null ? name : clusterPolicy.m_ClusterName;

        // The first group that lists a member wins: a member listed under g1 and then g2 gets g1.
        Map<String, String> memberGroups = new LinkedHashMap<String, String>();
        // Group membership is read before members are created, since each member's group name is a
        // constructor argument.
        List<Element> groupElements = children(child(root, "groups"), "group");
        for (Element group : groupElements)
            for (Element member : children(child(group, "group-members"), "member"))
                if (!memberGroups.containsKey(text(member, "member-name")))
                    memberGroups.put(text(member, "member-name"), text(group, "group-name"));

        // Keyed by name; a repeated member name replaces the earlier member but keeps its first
        // position.
        Map<String, ClusterMemberInfo> members = new LinkedHashMap<String, ClusterMemberInfo>();
        // A member not listed in any group gets a null group name; a missing mirror element parses
        // as false.
        for (Element member : children(child(root, "cluster-members"), "member")) {
            String memberName = text(member, "member-name");
            members.put(memberName, new ClusterMemberInfo(memberName, new SpaceURL(text(member, "member-url")),
                    _clusterName, memberGroups.get(memberName), Boolean.parseBoolean(text(member, "mirror")), null));
        }
        _members = members.values().toArray(new ClusterMemberInfo[members.size()]);

        // Groups are parsed last so they can resolve member names against the members map.
        _groups = new GroupInfo[groupElements.size()];
        for (int i = 0; i < _groups.length; i++)
            _groups[i] = parseGroup(groupElements.get(i), members);
    }

    private static Document parse(File file) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities are not loaded, and entity references are left
        // unexpanded; a parser lacking a feature throws ParserConfigurationException.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(file);
    }

    private static GroupInfo parseGroup(Element group, Map<String, ClusterMemberInfo> members) {
        List<ClusterMemberInfo> groupMembers = new ArrayList<ClusterMemberInfo>();
        // Names not declared under cluster-members are dropped from the group.
        for (Element member : children(child(group, "group-members"), "member")) {
            ClusterMemberInfo info = members.get(text(member, "member-name"));
            if (info != null)
                groupMembers.add(info);
        }

        GroupInfo.ReplicationInfo repInfo = null;
        Element replPolicy = child(group, "repl-policy");
        if (replPolicy != null) {
            repInfo = new GroupInfo.ReplicationInfo();
            // A null tag takes every child of repl-policy. Plain settings are stored by tag in
            // document order; a repeated tag overwrites the value but keeps its first position.
            for (Element setting : children(replPolicy, null)) {
                if (!setting.getTagName().equals("repl-transmission-policy")) {
                    repInfo.settings.put(setting.getTagName(), setting.getTextContent().trim());
                    continue;
                }
                // A transmission policy is attached to its source member, not to the group, and is
                // skipped when the source is unknown. Because members are shared, the policy is
                // seen through both the group and the member array.
                ClusterMemberInfo source = members.get(text(setting, "source-member"));
                if (source == null)
                    continue;
                ReplicationTransmissionPolicy policy = new ReplicationTransmissionPolicy(text(setting, "target-member"));
                // Without this element the policy keeps whatever its constructor set.
                if (child(setting, "transmission-operations") != null)
                    policy.m_RepTransmissionOperations = text(setting, "transmission-operations");
                // An empty element such as <sync-on-commit/> yields "" and so false; only "true",
                // in any case, gives true.
                policy.m_SyncOnCommit = Boolean.parseBoolean(text(setting, "sync-on-commit"));
                policy.m_DisableTransmission = Boolean.parseBoolean(text(setting, "disable-transmission"));
                source.m_replTransmissionPolicies.add(policy);
            }
        }

        Map<String, String> loadBalInfo = null;
        Element lbPolicy = child(group, "load-bal-policy");
        if (lbPolicy != null) {
            loadBalInfo = new LinkedHashMap<String, String>();
            // Entries follow OPERATIONS order, not document order, and only operations present in
            // the XML are stored; a missing policy-type is stored as "".
            for (String operation : OPERATIONS)
                if (child(lbPolicy, operation) != null)
                    loadBalInfo.put(operation, text(child(lbPolicy, operation), "policy-type"));
        }

        FailOverPolicy failOverInfo = null;
        Element foPolicy = child(group, "fail-over-policy");
        if (foPolicy != null) {
            failOverInfo = new FailOverPolicy(Boolean.parseBoolean(text(foPolicy, "fail-back")));
            String timeout = text(foPolicy, "fail-over-find-timeout");
            // A missing or blank timeout means 2000; a non-numeric one throws
            // NumberFormatException out of the constructor.
            failOverInfo.spaceFinderTimeout = timeout.length() == 0 ? 2000 : Long.parseLong(timeout);
            // An operation without its element gets a null description.
            failOverInfo.m_DefaultFOPolicy = parseFailOver(child(foPolicy, "default"));
            failOverInfo.m_WriteFOPolicy = parseFailOver(child(foPolicy, "write"));
            failOverInfo.m_ReadFOPolicy = parseFailOver(child(foPolicy, "read"));
            failOverInfo.m_TakeFOPolicy = parseFailOver(child(foPolicy, "take"));
            failOverInfo.m_NotifyFOPolicy = parseFailOver(child(foPolicy, "notify"));
        }

        return new GroupInfo(text(group, "group-name"),
                groupMembers.toArray(new ClusterMemberInfo[groupMembers.size()]), repInfo, loadBalInfo, failOverInfo);
    }

    private static FailOverPolicy.FailOverPolicyDescription parseFailOver(Element element) {
        if (element == null)
            return null;
        FailOverPolicy.FailOverPolicyDescription description = new FailOverPolicy.FailOverPolicyDescription();
        // Exactly "fail-to-backup" maps to 1; any other or missing type maps to 0.
        description.m_PolicyType = text(element, "policy-type").equals("fail-to-backup") ? 1 : 0;
        // Each member entry maps a source name to its backup names in order; a repeated source
        // replaces the earlier list.
        for (Element member : children(child(element, "backup-members"), "member")) {
            List<String> backups = new ArrayList<String>();
            for (Element backup : children(member, "backup-member"))
                backups.add(backup.getTextContent().trim());
            description.m_BackupMemberNames.put(text(member, "source-member"), backups);
        }
        for (Element backupOnly : children(child(element, "backup-members-only"), "backup-member-only"))
            description.m_BackupOnly.add(backupOnly.getTextContent().trim());
        return description;
    }

    /** Child elements of parent with the given tag, or all of them for a null tag. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        // Only direct children are scanned, and a null parent yields an empty list, so calls on
        // missing elements can be chained without null checks.
        if (parent != null)
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
                if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag)))
                    result.add((Element) node);
        return result;
    }

    private static Element child(Element parent, String tag) {
        List<Element> children = children(parent, tag);
        return children.isEmpty() ? null : children.get(0);
    }

    private static String text(Element parent, String tag) {
        Element child = child(parent, tag);
        // A missing element reads as "", which parseBoolean turns into false and the length checks
        // treat as absent.
        return child == null ? "" : child.getTextContent().trim();
    }

    public String getClusterName() {
        return _clusterName;
    }

    /**
     * The field itself is returned, so replacements made by setSpaceIDToMember show up in arrays
     * obtained earlier.
     */
    public ClusterMemberInfo[] getClusterMembers() {
        return _members;
    }

    public GroupInfo[] getClusterGroups() {
        return _groups;
    }

    public long getCreationTime() {
        return _creationTime;
    }

    public boolean isMirrorDefined() {
        for (ClusterMemberInfo member : _members)
            if (member.isMirror())
                return true;
        return false;
    }

    /**
     * The first member of each replication group, or every member when no group replicates, and
     * every mirror.
     */
    public ClusterMemberInfo[] getPrimaryMemers() {
        // Only replication groups whose first member is not a mirror contribute that first member.
        List<ClusterMemberInfo> primaries = new ArrayList<ClusterMemberInfo>();
        for (GroupInfo group : _groups)
            if (group.repInfo != null && group.groupMembers.length > 0 && !group.groupMembers[0].isMirror())
                primaries.add(group.groupMembers[0]);
        boolean noReplication = primaries.isEmpty();
        // The condition reduces to "mirror or no replication": with replication only mirrors are
        // added, without it every member is. For a replicating group [a, b] and a mirror m the
        // result is [a, m].
        for (ClusterMemberInfo member : _members)
            if (member.isMirror() || (noReplication && !member.isMirror()))
                primaries.add(member);
        return primaries.toArray(new ClusterMemberInfo[primaries.size()]);
    }

    /**
     * The largest number of non-mirror members a replication group has besides its primary.
     */
    public int getBackupsPerMember() {
        int backups = 0;
        for (GroupInfo group : _groups) {
            if (group.repInfo == null)
                continue;
            // Starting at -1 leaves out one non-mirror as the primary: three non-mirrors give 2,
            // and a group of only mirrors gives -1, which the max with 0 ignores.
            int count = -1;
            for (ClusterMemberInfo member : group.groupMembers)
                if (!member.isMirror())
                    count++;
            backups = Math.max(backups, count);
        }
        return backups;
    }

    /**
     * Records the service ID of a member's space, in the cluster's and its groups' member lists.
     */
    public void setSpaceIDToMember(ServiceID spaceID, String memberName) {
        // Every member with the name is replaced, not just the first; an unknown name changes
        // nothing.
        for (int i = 0; i < _members.length; i++) {
            ClusterMemberInfo old = _members[i];
            if (!old.memberName.equals(memberName))
                continue;
            // A new object is built because the space ID is a constructor argument.
            ClusterMemberInfo info = new ClusterMemberInfo(old.memberName, old.memberURL, old.getClusterName(),
                    old.getGroupName(), old.isMirror(), spaceID);
            // Carries over the transmission policies that parseGroup attached to the old object.
            info.m_replTransmissionPolicies.addAll(old.m_replTransmissionPolicies);
            _members[i] = info;
            // Group arrays are matched by identity, so afterwards they point at the new object, as
            // _members does.
            for (GroupInfo group : _groups)
                for (int j = 0; j < group.groupMembers.length; j++)
                    if (group.groupMembers[j] == old)
                        group.groupMembers[j] = info;
        }
    }

    public String toString() {
        return _clusterName;
    }
}

/* Stand-in for the grid platform's space cluster: the members of a clustered deployment (see README). */
package com.mileren.standin;

import java.util.ArrayList;
import java.util.List;

import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;

class Cluster {
    final String name;
    final String schema;
    final int backups;
    final List<Space> members = new ArrayList<>();
    private java.io.File xmlFile;

    Cluster(String name, String schema, int backups) {
        this.name = name;
        this.schema = schema == null ? (backups > 0 ? "partitioned-sync2backup" : "partitioned") : schema;
        this.backups = backups;
    }

    ClusterPolicy policy() {
        return new ClusterPolicy(name, schema, backups > 0 ? new ReplicationPolicy(null) : null);
    }

    static String memberName(Space s) {
        return s.container.name + ":" + s.spaceName;
    }

    synchronized List<Space> partition(int partition) {
        List<Space> result = new ArrayList<>();
        for (Space s : members)
            if (s.partition == partition)
                result.add(s);
        return result;
    }

    synchronized List<String> replicationTargets(Space source) {
        List<String> targets = new ArrayList<>();
        if (backups > 0)
            for (Space s : partition(source.partition))
                if (s != source)
                    targets.add(memberName(s));
        return targets;
    }

    synchronized void add(Space space) {
        members.add(space);
    }

    /** A primary that leaves hands its part to the first backup of its partition. */
    synchronized void remove(Space space) {
        members.remove(space);
        if (space.mode() == SpaceMode.PRIMARY)
            for (Space s : partition(space.partition))
                if (s.mode() == SpaceMode.BACKUP) {
                    s.changeMode(SpaceMode.PRIMARY);
                    break;
                }
    }

    /** The cluster XML in a file, whose path the members give as their cluster config URL. */
    synchronized String configUrl() {
        try {
            if (xmlFile == null) {
                xmlFile = java.io.File.createTempFile(name + "-cluster", ".xml");
                xmlFile.deleteOnExit();
            }
            java.nio.file.Files.writeString(xmlFile.toPath(), configXml());
            return xmlFile.getPath();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The cluster configuration XML the console's cluster view reads. */
    synchronized String configXml() {
        StringBuilder xml = new StringBuilder("<cluster-config><cluster-name>").append(name)
                .append("</cluster-name><cluster-schema-name>").append(schema).append("</cluster-schema-name><cluster-members>");
        for (Space s : members)
            xml.append("<member><member-name>").append(memberName(s)).append("</member-name><member-url>")
                    .append(s.url.getURL().replace("&", "&amp;")).append("</member-url></member>");
        xml.append("</cluster-members><groups>");
        List<Integer> partitions = new ArrayList<>();
        for (Space s : members)
            if (!partitions.contains(s.partition))
                partitions.add(s.partition);
        for (int p : partitions) {
            List<Space> group = partition(p);
            xml.append("<group><group-name>").append(name).append("_group_").append(p).append("</group-name><group-members>");
            for (Space s : group)
                xml.append("<member><member-name>").append(memberName(s)).append("</member-name></member>");
            xml.append("</group-members>");
            if (backups > 0) {
                xml.append("<repl-policy><replication-mode>sync</replication-mode>");
                for (Space source : group)
                    for (Space target : group)
                        if (source != target)
                            xml.append("<repl-transmission-policy><source-member>").append(memberName(source))
                                    .append("</source-member><target-member>").append(memberName(target))
                                    .append("</target-member><transmission-operations>WTN</transmission-operations>")
                                    .append("<sync-on-commit>false</sync-on-commit><disable-transmission>false</disable-transmission></repl-transmission-policy>");
                xml.append("</repl-policy>");
            }
            xml.append("<load-bal-policy><default><policy-type>hash-based</policy-type></default></load-bal-policy>");
            xml.append("<fail-over-policy><fail-back>true</fail-back><fail-over-find-timeout>2000</fail-over-find-timeout><default><policy-type>")
                    .append(backups > 0 ? "fail-to-backup" : "fail-to-available").append("</policy-type><backup-members>");
            for (Space s : group)
                if (s.mode() == SpaceMode.PRIMARY) {
                    xml.append("<member><source-member>").append(memberName(s)).append("</source-member>");
                    for (Space b : group)
                        if (b != s)
                            xml.append("<backup-member>").append(memberName(b)).append("</backup-member>");
                    xml.append("</member>");
                }
            xml.append("</backup-members><backup-members-only>");
            for (Space s : group)
                if (s.mode() == SpaceMode.BACKUP)
                    xml.append("<backup-member-only>").append(memberName(s)).append("</backup-member-only>");
            xml.append("</backup-members-only></default></fail-over-policy></group>");
        }
        return xml.append("</groups></cluster-config>").toString();
    }
}

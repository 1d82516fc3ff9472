/* Stand-in for the grid platform's replication API: only the members the console calls (see README). */
package com.mileren.cluster.replication;

import java.io.Serializable;

public class MirrorServiceConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String memberName;

    public MirrorServiceConfig(String memberName) {
        this.memberName = memberName;
    }
}

package com.torvelio.tools.spacebrowser;

/**
 * Tree user object of a container that is gone, kept until the stale service cleaner removes its
 * node.
 */
public class StaleContainerService {
    private final String _containerName;

    public StaleContainerService(String containerName) {
        _containerName = containerName;
    }

    public String getContainerName() {
        return _containerName;
    }

    /**
     * Used as the tree node's label, so the node shows the bare container name.
     */
    public String toString() {
        return _containerName;
    }
}

package com.torvelio.tools.spacebrowser;

/**
 * Tree user object of a space that is gone, kept until the stale service cleaner removes its node.
 */
public class StaleSpaceService {
    private final String _spaceName;
    private final String _containerName;

    public StaleSpaceService(String spaceName, String containerName) {
        _spaceName = spaceName;
        _containerName = containerName;
    }

    public String getSpaceName() {
        return _spaceName;
    }

    public String getContainerName() {
        return _containerName;
    }

    /**
     * Used as the tree node's label, so the node shows the space name only and not its container
     * name.
     */
    public String toString() {
        return _spaceName;
    }
}

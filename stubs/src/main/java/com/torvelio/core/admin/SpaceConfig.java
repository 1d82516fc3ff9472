/* Stand-in for the grid platform's space configuration: only the members the console calls (see README). */
package com.torvelio.core.admin;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;

/** A space's configuration; its settings are properties under the keys below. */
public class SpaceConfig extends JSpaceAttributes {
    private static final long serialVersionUID = 1L;

    public static final String CACHE_POLICY = "space-config.engine.cache_policy";
    public static final String CACHE_SIZE = "space-config.engine.cache_size";
    public static final String MEMORY_USAGE = "space-config.engine.memory_usage.";
    public static final String PERSISTENT = "space-config.persistent.enabled";
    public static final String STORAGE_ADAPTER = "space-config.persistent.StorageAdapterClass";
    public static final String PRIVATE = "space-config.private";
    public static final String LOAD_ON_STARTUP = "space-config.load-on-startup";
    public static final String SCHEMA_PATH = "space-config.schema-path";
    public static final String CLUSTERED = "cluster-config.enabled";
    public static final String CLUSTER_CONFIG_URL = "cluster-config.url";
    public static final String MIRROR = "space-config.mirror-service.enabled";

    private String spaceName;
    private final String containerName;
    private ClusterPolicy clusterPolicy;
    private JSpaceAttributes dCacheProperties;
    private FiltersInfo[] filtersInfo;

    public SpaceConfig(String spaceName, String containerName) {
        this.spaceName = spaceName;
        this.containerName = containerName;
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    private void flag(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getSchemaPath() {
        return getProperty(SCHEMA_PATH);
    }

    public boolean isPrivate() {
        return flag(PRIVATE);
    }

    public void setPrivate(boolean value) {
        flag(PRIVATE, value);
    }

    public boolean isLoadOnStartup() {
        return flag(LOAD_ON_STARTUP);
    }

    public void setLoadOnStartup(boolean value) {
        flag(LOAD_ON_STARTUP, value);
    }

    public boolean isPersistent() {
        return flag(PERSISTENT);
    }

    public void setPersistent(boolean value) {
        flag(PERSISTENT, value);
    }

    public String getStorageAdapterClass() {
        return getProperty(STORAGE_ADAPTER);
    }

    public void setStorageAdapterClass(String className) {
        setProperty(STORAGE_ADAPTER, className);
    }

    public boolean isClustered() {
        return flag(CLUSTERED);
    }

    public void setClustered(boolean value) {
        flag(CLUSTERED, value);
    }

    public String getClusterConfigURL() {
        return getProperty(CLUSTER_CONFIG_URL);
    }

    public void setClusterConfigURL(String url) {
        setProperty(CLUSTER_CONFIG_URL, url);
    }

    public boolean isMirrorServiceEnabled() {
        return flag(MIRROR);
    }

    /** "0" for LRU, "1" for all in cache. */
    public String getCachePolicy() {
        return getProperty(CACHE_POLICY);
    }

    public String getCacheManagerSize() {
        return getProperty(CACHE_SIZE);
    }

    public String isEngineMemoryUsageEnabled() {
        return getProperty(MEMORY_USAGE + "enabled");
    }

    public String getEngineMemoryUsageHighPercentageRatio() {
        return getProperty(MEMORY_USAGE + "high_watermark_percentage");
    }

    public String getEngineMemoryUsageLowPercentageRatio() {
        return getProperty(MEMORY_USAGE + "low_watermark_percentage");
    }

    public String getEngineMemoryUsageWriteOnlyBlockPercentageRatio() {
        return getProperty(MEMORY_USAGE + "write_only_block_percentage");
    }

    public String getEngineMemoryWriteOnlyCheckPercentageRatio() {
        return getProperty(MEMORY_USAGE + "write_only_check_percentage");
    }

    public ClusterPolicy getClusterPolicy() {
        return clusterPolicy;
    }

    public void setClusterPolicy(ClusterPolicy clusterPolicy) {
        this.clusterPolicy = clusterPolicy;
    }

    public JSpaceAttributes getDCacheProperties() {
        return dCacheProperties;
    }

    public void setDCacheProperties(JSpaceAttributes dCacheProperties) {
        this.dCacheProperties = dCacheProperties;
    }

    public FiltersInfo[] getFiltersInfo() {
        return filtersInfo;
    }

    public void setFiltersInfo(FiltersInfo[] filtersInfo) {
        this.filtersInfo = filtersInfo;
    }
}

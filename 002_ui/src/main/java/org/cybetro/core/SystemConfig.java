/*
 * Provides one process-wide Properties object, whose lookups fall back on the JVM system
 * properties, and a publish/subscribe hub keyed by address string.
 */
package org.cybetro.core;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The workbench settings, falling back on the system properties, and its message service.
 */
public class SystemConfig extends Properties {
  
  /**
   * Created eagerly when the class loads; the private constructor prevents any other instance.
   */
  private static final SystemConfig INSTANCE = new SystemConfig();
  
  private final IPCService ipcService = new IPCService();
  
  private SystemConfig() {
    // System properties become the defaults, so getProperty checks this object's own entries
    // first, and setProperty here never changes them.
    super(System.getProperties());
  }
  
  public static SystemConfig getInstance() {
    return INSTANCE;
  }
  
  public boolean getBooleanProperty(String key) {
    // A missing key or any value other than "true" (case ignored) gives false.
    return Boolean.parseBoolean(getProperty(key));
  }
  
  public IPCService getIPCService() {
    return ipcService;
  }
  
  public ClassLoader getRuntimeClassLoader() {
    return SystemConfig.class.getClassLoader();
  }
  
  public String getRuntimeClasspath() {
    return System.getProperty("java.class.path");
  }
  
  /**
   * Delivers each published message to the listeners subscribed to its address.
   */
  public static class IPCService {
    /**
     * A copy-on-write list per address lets a listener subscribe or unsubscribe during publish
     * without breaking the iteration in progress.
     */
    private final Map<String, List<IPCListener>> subscribers = new ConcurrentHashMap<>();
    
    public void subscribe(IPCListener listener, String address) {
      // Adding the same listener twice means it receives each message twice.
      subscribers.computeIfAbsent(address, a -> new CopyOnWriteArrayList<>()).add(listener);
    }
    
    public void unSubscribeAll(IPCListener listener) {
      // Removes one occurrence per address, and the emptied lists stay in the map.
      subscribers.values().forEach(l -> l.remove(listener));
    }
    
    public void publish(Object source, String address, Object message) {
      // With no subscribers the address maps to an empty list, so publish does nothing.
      subscribers.getOrDefault(address, List.of()).forEach(l -> l.receiveMessage(source, address, message));
    }
  }
}

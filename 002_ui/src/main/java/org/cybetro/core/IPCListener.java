package org.cybetro.core;

/**
 * Receives the messages published to an address it subscribed to.
 */
public interface IPCListener {
  /**
   * Runs on the publisher's thread, once per matching subscription.
   */
  void receiveMessage(Object source, String address, Object message);
}

/*
 * Keeps a JDBC driver, extra connection properties and a space proxy, and opens or closes one
 * connection from them. gsConnect must be called before getConnection returns anything other than
 * null, and disconnect clears the connection again. All three methods lock the same instance.
 */
package org.cybetro.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JDBC connection to a space, made through the space's driver with the space proxy in the
 * connection properties.
 */
public class DatabaseConnection {
  
  private static final Logger logger = Logger.getLogger(DatabaseConnection.class.getName());
  
  private final Driver driver;
  private final Properties props;
  private final Object proxy;
  private Connection connection;
  
  public DatabaseConnection(Driver driver, Properties props, Object proxy) {
    this.driver = driver;
    this.props = props;
    this.proxy = proxy;
  }
  
  public synchronized void gsConnect() throws SQLException {
    // A fresh Properties object leaves the caller's props unchanged; a null props argument is
    // allowed.
    Properties p = new Properties();
    if (props != null) {
      p.putAll(props);
    }
    // The proxy overwrites any "space" entry copied from props.
    p.put("space", proxy);
    connection = driver.connect("jdbc:space:", p);
    // A JDBC Driver returns null for a URL it does not handle, which is turned into an exception
    // here.
    if (connection == null) {
      throw new SQLException("The driver does not accept jdbc:space:");
    }
  }
  
  public synchronized void disconnect() {
    // Calling disconnect before any connect, or calling it twice, throws an exception.
    if (connection == null) {
      throw new IllegalStateException("Not connected");
    }
    try {
      connection.close();
    } catch (SQLException e) {
      // A failed close is logged, and the connection is still cleared, so gsConnect can be called
      // again.
      logger.log(Level.WARNING, "Closing the connection failed", e);
    }
    connection = null;
  }
  
  public synchronized Connection getConnection() {
    return connection;
  }
}

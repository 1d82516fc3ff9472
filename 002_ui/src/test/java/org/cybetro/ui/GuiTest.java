/*
 * Provides shared test helpers. connect builds a DatabaseConnection over a named in-memory H2
 * database. find walks a component tree depth first. await polls a condition on the event thread
 * for about ten seconds.
 */
package org.cybetro.ui;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.cybetro.sql.DatabaseConnection;

import static org.junit.Assert.assertTrue;

/**
 * Helpers of the GUI tests: a connection to an in-memory database and component lookup.
 */
class GuiTest {
  
  /**
   * Connects through a driver that opens the H2 database named by the "space" property.
   */
  static DatabaseConnection connect(String name) throws Exception {
    // The handler ignores which Driver method was called and reads the second argument as the
    // properties, as in connect(url, info). DB_CLOSE_DELAY=-1 keeps the named database alive after
    // its connections close.
    Driver driver = (Driver) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{Driver.class},
      (p, m, a) -> DriverManager.getConnection("jdbc:h2:mem:" + ((Properties) a[1]).get("space") + ";DB_CLOSE_DELAY=-1"));
    DatabaseConnection db = new DatabaseConnection(driver, new Properties(), name);
    db.gsConnect();
    return db;
  }
  
  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
    // Tests the root before its children, so an outer match wins over a nested one. The unchecked
    // cast is backed by isInstance.
    if (type.isInstance(root) && test.test((T) root)) {
      return (T) root;
    }
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        T found = find(c, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  static void await(BooleanSupplier condition) throws Exception {
    // 100 tries with a 100 ms sleep after each give a limit of roughly ten seconds.
    for (int i = 0; i < 100; i++) {
      boolean[] ok = new boolean[1];
      // Evaluated on the event thread, so the condition sees Swing state after pending invokeLater
      // updates. The one-element array carries the result out of the lambda.
      SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
      if (ok[0]) {
        return;
      }
      Thread.sleep(100);
    }
    assertTrue("timed out", false);
  }
}

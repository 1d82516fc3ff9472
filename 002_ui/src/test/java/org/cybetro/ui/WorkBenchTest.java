/*
 * Runs a real query through the workbench on a two-row in-memory H2 table and checks the result
 * table. It then runs a misspelled query and checks that the error path leaves the table empty.
 */
package org.cybetro.ui;

import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.JTable;

import org.cybetro.sql.DatabaseConnection;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WorkBenchTest {
  
  @Test
  public void runsQueryIntoTable() throws Exception {
    // Seeds the table over the same connection that the workbench will use, so the rows are there
    // before the query runs.
    DatabaseConnection db = GuiTest.connect("bench");
    try (Statement st = db.getConnection().createStatement()) {
      st.execute("CREATE TABLE ITEM(ID INT, NAME VARCHAR(20))");
    }
    try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO ITEM VALUES (?, ?)")) {
      for (Object[] row : new Object[][] {{1, "one"}, {2, "two"}}) {
        insert.setObject(1, row[0]);
        insert.setObject(2, row[1]);
        insert.executeUpdate();
      }
    }
    MainFrame frame = new MainFrame();
    frame.setDBConnection(db);
    frame.getWorkBench().runQuery("bench", "SELECT ID, NAME FROM ITEM ORDER BY ID");
    JTable table = GuiTest.find(frame.getPanel(), JTable.class, t -> true);
    // The query runs on its own thread, so the test polls until both rows arrive instead of
    // reading the table at once.
    GuiTest.await(() -> table.getRowCount() == 2);
    assertEquals("NAME", table.getColumnName(1));
    // Row 1 holds ID 2 because of ORDER BY ID, and column 1 is NAME.
    assertEquals("two", table.getValueAt(1, 1));
    frame.getWorkBench().runQuery("bench", "SELEC * FROM ITEM");
    // SELEC does not parse, so the catch branch clears the viewer and the row count drops to 0.
    GuiTest.await(() -> table.getRowCount() == 0);
    db.disconnect();
  }
}

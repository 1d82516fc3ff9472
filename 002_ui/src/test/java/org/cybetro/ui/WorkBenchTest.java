package org.cybetro.ui;

import java.sql.Statement;

import javax.swing.JTable;

import org.cybetro.sql.DatabaseConnection;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WorkBenchTest {
  
  @Test
  public void runsQueryIntoTable() throws Exception {
    DatabaseConnection db = GuiTest.connect("bench");
    try (Statement st = db.getConnection().createStatement()) {
      st.execute("CREATE TABLE ITEM(ID INT, NAME VARCHAR(20))");
      st.execute("INSERT INTO ITEM VALUES (1, 'one'), (2, 'two')");
    }
    MainFrame frame = new MainFrame();
    frame.setDBConnection(db);
    frame.getWorkBench().runQuery("bench", "SELECT ID, NAME FROM ITEM ORDER BY ID");
    JTable table = GuiTest.find(frame.getPanel(), JTable.class, t -> true);
    GuiTest.await(() -> table.getRowCount() == 2);
    assertEquals("NAME", table.getColumnName(1));
    assertEquals("two", table.getValueAt(1, 1));
    db.disconnect();
  }
}

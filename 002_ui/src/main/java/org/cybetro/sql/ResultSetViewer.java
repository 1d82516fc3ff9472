package org.cybetro.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a result set in a table.
 */
public class ResultSetViewer extends JScrollPane {
  
  private final JTable table = new JTable();
  
  public ResultSetViewer() {
    setViewportView(table);
  }
  
  /**
   * Reads all rows at once, so the result set may be closed on return, and shows them on the
   * event thread.
   *
   * @return the number of rows
   */
  public int display(ResultSet rs) throws SQLException {
    // All rows are read on the calling thread; only the model swap goes to the event thread.
    ResultSetMetaData md = rs.getMetaData();
    Vector<String> columns = new Vector<>();
    // JDBC columns start at 1. Labels are used so that column aliases show.
    for (int i = 1; i <= md.getColumnCount(); i++) {
      columns.add(md.getColumnLabel(i));
    }
    Vector<Vector<Object>> rows = new Vector<>();
    while (rs.next()) {
      Vector<Object> row = new Vector<>();
      for (int i = 1; i <= columns.size(); i++) {
        row.add(rs.getObject(i));
      }
      rows.add(row);
    }
    // A new read-only model is built on each call.
    SwingUtilities.invokeLater(() -> table.setModel(new DefaultTableModel(rows, columns) {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    }));
    // Counts the rows read, possibly before the table shows them.
    return rows.size();
  }
  
  /**
   * Shows an empty table, on the event thread.
   */
  public void clear() {
    // Queued in order, so a clear after a display leaves the table empty.
    SwingUtilities.invokeLater(() -> table.setModel(new DefaultTableModel()));
  }
}

/*
 * Builds an SQL workbench panel that runs queries on the database connection set last and shows
 * their results in a table. The outer object holds the connection and cluster name in volatile
 * fields, and the query thread reads clusterName. setDBConnection also publishes the connection
 * under "isql-service-change". The inner WorkBench panel places a toolbar with the space name, the
 * multi-space box, the run button and the scripts button above a split of query text and result
 * viewer, with a status line below. A run reads the connection and the box state on the calling
 * thread, executes on a new thread, and posts the status back through invokeLater.
 */
package org.cybetro.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.cybetro.core.SystemConfig;
import org.cybetro.sql.DatabaseConnection;
import org.cybetro.sql.ResultSetViewer;
import org.cybetro.swing.JTextPopup;
import org.cybetro.util.BasicUtilities;

/**
 * The SQL workbench over a database connection, to be embedded through its panel.
 */
public class MainFrame {
  
  /**
   * Created once for each MainFrame; getWorkBench and getPanel both return this same panel.
   */
  private final WorkBench workBench = new WorkBench();
  private volatile DatabaseConnection connection;
  private volatile String clusterName;
  
  public WorkBench getWorkBench() {
    return workBench;
  }
  
  public JPanel getPanel() {
    return workBench;
  }
  
  /**
   * Also hands the connection to any open script manager.
   */
  public void setDBConnection(DatabaseConnection db) {
    connection = db;
    SystemConfig.getInstance().getIPCService().publish(this, "isql-service-change", db);
  }
  
  public void setClusterName(String clusterName) {
    this.clusterName = clusterName;
  }
  
  /**
   * Query text, run button and result table; the outcome or error of a query shows below.
   */
  public class WorkBench extends JPanel {
    private final JLabel lblSpace = new JLabel();
    private final JTextArea txtQuery = new JTextArea(6, 40);
    private final JCheckBox chkMultiSpace = new JCheckBox(BasicUtilities.getString("Multi_Space_Query"));
    private final JLabel lblStatus = new JLabel(" ");
    private final ResultSetViewer viewer = new ResultSetViewer();
    /**
     * Changes only through the box's action listener, so calls to setMultiSpaceQuerySelected leave
     * it as it is.
     */
    private boolean multiSpaceForRegularSpace;
    
    private WorkBench() {
      super(new BorderLayout());
      JButton btnRun = new JButton(BasicUtilities.getString("Run_Query")),
        btnScripts = new JButton(BasicUtilities.getString("Scripts"));
      // Passes the toolbar's space label and the query text to runQuery, which writes them back
      // before it runs.
      btnRun.addActionListener(e -> runQuery(lblSpace.getText(), txtQuery.getText()));
      btnScripts.addActionListener(e -> openScripts());
      // Only the user can click the box, and only while it is enabled, i.e. for a regular space.
      chkMultiSpace.addActionListener(e -> multiSpaceForRegularSpace = chkMultiSpace.isSelected());
      new JTextPopup().addJTextComponent(txtQuery);
      JToolBar tbr = new JToolBar();
      tbr.setFloatable(false);
      tbr.add(lblSpace);
      tbr.add(Box.createHorizontalGlue());
      tbr.add(chkMultiSpace);
      tbr.add(btnRun);
      tbr.add(btnScripts);
      add(tbr, BorderLayout.NORTH);
      add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(txtQuery), viewer), BorderLayout.CENTER);
      add(lblStatus, BorderLayout.SOUTH);
    }
    
    public void setQueryString(String spaceName, String query) {
      setSpaceName(spaceName);
      txtQuery.setText(query);
    }
    
    public void setSpaceName(String spaceName) {
      lblSpace.setText(spaceName);
    }
    
    public void setMultiSpaceQueryEnabled(boolean enabled) {
      chkMultiSpace.setEnabled(enabled);
    }
    
    public void setMultiSpaceQuerySelected(boolean selected) {
      chkMultiSpace.setSelected(selected);
    }
    
    public boolean isMultiSpaceQuerySelectedForRegularSpace() {
      return multiSpaceForRegularSpace;
    }
    
    /**
     * Runs the query on a thread of its own and shows its rows, update count or error (with an empty
     * table). The space's driver runs it on the whole cluster when the multi-space query box is selected.
     */
    public void runQuery(String spaceName, String query) {
      setQueryString(spaceName, query);
      // Copied before the thread starts, so a later setDBConnection does not change the connection
      // this run uses.
      DatabaseConnection db = connection;
      // Read here and not in the thread, so the driver gets the box state at the moment of the
      // run, as the string true or false.
      String multiSpace = String.valueOf(chkMultiSpace.isSelected());
      new Thread(() -> {
        try {
          if (db == null || db.getConnection() == null) {
            // The message names the cluster when one was set, and the space otherwise. It is
            // thrown inside the try, so it takes the same error path as a failed query.
            throw new SQLException(BasicUtilities.getString("No_Connection",
              clusterName == null ? spaceName : clusterName));
          }
          try {
            // A driver that rejects this property throws SQLClientInfoException. That is
            // swallowed, so the query still runs without the property.
            db.getConnection().setClientInfo("multiSpace", multiSpace);
          } catch (SQLClientInfoException notTheSpaceDriver) {
          }
          long start = System.currentTimeMillis();
          try (Statement st = db.getConnection().createStatement()) {
            String result;
            // When execute returns false, the update count is reported instead of rows; for
            // example, an UPDATE that touches two rows reports 2.
            if (st.execute(query)) {
              try (ResultSet rs = st.getResultSet()) {
                result = BasicUtilities.getString("Query_Rows", viewer.display(rs));
              }
            } else {
              result = BasicUtilities.getString("Query_Updated", st.getUpdateCount());
            }
            // The elapsed time covers statement creation, execution and table display; a start of
            // 1000 and an end of 1250 append 250 ms.
            showStatus(result + BasicUtilities.getString("Query_Time", System.currentTimeMillis() - start), false);
          }
        } catch (Exception e) {
          viewer.clear();
          // An exception with no message shows its toString, which then gives only the class name.
          showStatus(e.getMessage() == null ? e.toString() : e.getMessage(), true);
        }
      }, "isql-query").start();
    }
    
    private void showStatus(String text, boolean error) {
      SwingUtilities.invokeLater(() -> {
        // Red marks an error. Otherwise the panel's own foreground colour resets the label after
        // an earlier error.
        lblStatus.setForeground(error ? Color.RED : getForeground());
        lblStatus.setText(text);
      });
    }
    
    private void openScripts() {
      String dir = System.getProperty("isql.scripts");
      // Without the isql.scripts property, the folder defaults to .isql/scripts under the user's
      // home. The property is then set, so later opens reuse that folder.
      if (dir == null) {
        dir = new File(System.getProperty("user.home"), ".isql" + File.separator + "scripts").getPath();
        System.setProperty("isql.scripts", dir);
      }
      new File(dir).mkdirs();
      Window w = SwingUtilities.getWindowAncestor(this);
      // The dialog gets the window as its owner only when that window is a JFrame, and null
      // otherwise. It also gets the connection current at the click and the workbench's own result
      // viewer.
      ScriptManager.showDialog(w instanceof JFrame ? (JFrame) w : null, connection, viewer);
    }
  }
}

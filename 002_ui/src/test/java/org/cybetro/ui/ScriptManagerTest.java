/*
 * Drives the script manager dialog through its Swing components. First it opens a script from the
 * tree, runs it, and checks the console output and the saved file. Then it checks that renaming a
 * file relabels only that file's editor tab. Finally it checks that Save As moves the tab onto the
 * new file. Buttons are found by tooltip keys from the string bundle; Swing calls run on the event
 * thread, and the test thread waits with GuiTest.await for background work.
 */
package org.cybetro.ui;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.cybetro.swing.JConsole;
import org.cybetro.swing.ResultSetContainer;
import org.cybetro.swing.SimpleTextEditor;
import org.cybetro.util.BasicUtilities;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScriptManagerTest {
  
  @Test
  public void savesAndExecutesScript() throws Exception {
    // Loads MouseEvent before any window shows: its class initializer and the X toolkit thread can deadlock.
    MouseEvent.getMouseModifiersText(0);
    // Two empty scripts go in a fresh temporary folder, and isql.scripts points the Scripts button
    // there instead of the default folder in the user's home.
    File dir = Files.createTempDirectory("scripts").toFile();
    File script = new File(dir, "hello.js");
    script.createNewFile();
    File other = new File(dir, "other.js");
    other.createNewFile();
    System.setProperty("isql.scripts", dir.getPath());
    MainFrame frame = new MainFrame();
    frame.setDBConnection(GuiTest.connect("scripts"));
    // The script prints the computed 6 * 7, so seeing "hello 42" proves the code was evaluated and
    // not merely echoed.
    String code = "bsf.lookupBean('out').println('hello ' + (6 * 7));";
    // The one-element array lets the lambda hand the dialog back to the test thread.
    ScriptManager[] dlg = new ScriptManager[1];
    SwingUtilities.invokeAndWait(() -> {
      GuiTest.find(frame.getPanel(), JButton.class, b -> b.getText().equals(BasicUtilities.getString("Scripts"))).doClick();
      dlg[0] = (ScriptManager) Arrays.stream(Window.getWindows()).filter(w -> w instanceof ScriptManager).findFirst().get();
      JTree tree = GuiTest.find(dlg[0], JTree.class, t -> true);
      open(tree, script);
      // Finds the text area inside the editor, because SimpleTextEditor has no setter for its
      // text.
      GuiTest.find(GuiTest.find(dlg[0], SimpleTextEditor.class, e -> true), JTextArea.class, t -> true).setText(code);
      button(dlg[0], "Script_Exec_Tip").doClick();
    });
    JConsole console = GuiTest.find(dlg[0], JConsole.class, c -> true);
    GuiTest.await(() -> console.getText().contains("hello 42"));
    // Running the script is expected to have saved the editor's text to hello.js first.
    assertEquals(code, Files.readString(script.toPath()));
    // Renaming a script whose tab is not selected relabels that script's editor only.
    String[] labels = new String[2];
    SwingUtilities.invokeAndWait(() -> {
      JTree tree = GuiTest.find(dlg[0], JTree.class, t -> true);
      // hello.js already has a tab from the first part. Opening other.js adds a second tab, and
      // reopening hello.js selects its tab again, so the renamed file's tab is not the selected
      // one.
      open(tree, other);
      open(tree, script);
      // Renames through the tree model, as an edit of the tree cell would.
      tree.getModel().valueForPathChanged(path(tree, other), "renamed.js");
      ResultSetContainer tabs = GuiTest.find(dlg[0], ResultSetContainer.class, t -> true);
      for (int i = 0; i < 2; i++) {
        // The first JLabel in each tab is the editor's label, which is built from the file path
        // and the note.
        labels[i] = GuiTest.find(tabs.getComponentAt(i), JLabel.class, l -> true).getText();
      }
    });
    assertTrue(labels[0], labels[0].contains("hello.js"));
    assertTrue(labels[1], labels[1].contains("renamed.js"));
    // After Save As, the tab edits the new file: a later Save writes there and leaves the old one.
    File copy = new File(dir, "copy.js");
    // Uses invokeLater and not invokeAndWait, because the click opens a file chooser that would
    // hold the event-thread call until it closes.
    SwingUtilities.invokeLater(() -> button(dlg[0], "Script_SaveAs_Tip").doClick());
    JFileChooser[] chooser = new JFileChooser[1];
    // Polls the showing windows until one of them holds a file chooser, and keeps that chooser for
    // the next step.
    GuiTest.await(() -> (chooser[0] = Arrays.stream(Window.getWindows()).filter(Window::isShowing)
      .map(w -> GuiTest.find(w, JFileChooser.class, c -> true)).filter(c -> c != null).findFirst().orElse(null)) != null);
    SwingUtilities.invokeAndWait(() -> {
      chooser[0].setSelectedFile(copy);
      chooser[0].approveSelection();
    });
    // The write happens after the chooser closes, so the test waits until copy.js is no longer
    // empty.
    GuiTest.await(() -> copy.length() > 0);
    String edited = "bsf.lookupBean('out').println('copy');";
    SwingUtilities.invokeAndWait(() -> {
      ResultSetContainer tabs = GuiTest.find(dlg[0], ResultSetContainer.class, t -> true);
      GuiTest.find(tabs.getSelectedComponent(), JTextArea.class, t -> true).setText(edited);
      button(dlg[0], "Script_Save_Tip").doClick();
    });
    // The later Save went to copy.js, the file that Save As chose.
    assertEquals(edited, Files.readString(copy.toPath()));
    // hello.js still holds the first code, so the later Save left it alone.
    assertEquals(code, Files.readString(script.toPath()));
    SwingUtilities.invokeAndWait(dlg[0]::dispose);
  }
  
  private static JButton button(ScriptManager dlg, String tipKey) {
    return GuiTest.find(dlg, JButton.class, b -> BasicUtilities.getString(tipKey).equals(b.getToolTipText()));
  }
  
  private static TreePath path(JTree tree, File file) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      // Rows are compared with File.equals, so the tree's nodes are expected to be File objects.
      if (file.equals(tree.getPathForRow(row).getLastPathComponent())) {
        return tree.getPathForRow(row);
      }
    }
    throw new AssertionError(file + " not in the tree");
  }
  
  /** Double-clicks the file's row, as a user opens a script. */
  private static void open(JTree tree, File file) {
    tree.setSelectionPath(path(tree, file));
    // Builds a click at point 1,1 with a click count of 2. Dispatched directly, it reaches the
    // tree's mouse listeners without a real pointer.
    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
  }
}

/*
 * Shows one file's text in an editable area, with a label below that gives the file's absolute
 * path and the note in parentheses. The constructor loads the file before it registers as the
 * document listener, so loading does not count as an edit. After that, any insert, removal or
 * attribute change sets the modified flag, and the flag stays set. setFile and setXtraInfo both
 * rebuild the label from the current file and note.
 */
package org.cybetro.swing;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Plain text editor of a file, showing the file and an extra note (e.g. its language) below.
 */
public class SimpleTextEditor extends JPanel implements DocumentListener {
  
  private final JTextArea text = new JTextArea();
  private final JLabel info = new JLabel();
  private File file;
  private String xtraInfo;
  private boolean modified;
  
  public SimpleTextEditor(File file, String xtraInfo) {
    super(new BorderLayout());
    try {
      text.setText(Files.readString(file.toPath()));
    } catch (IOException e) {
      // A read failure leaves the constructor as an unchecked exception, so no editor is built for
      // an unreadable file.
      throw new UncheckedIOException(e);
    }
    // Moves the caret to the start of the loaded text, so the scroll pane opens at the top of the
    // file.
    text.setCaretPosition(0);
    text.getDocument().addDocumentListener(this);
    // Must come before setFile, which builds the label from xtraInfo; otherwise the label would
    // show null as the note.
    this.xtraInfo = xtraInfo;
    setFile(file);
    add(new JScrollPane(text), BorderLayout.CENTER);
    add(info, BorderLayout.SOUTH);
  }
  
  public void setFile(File file) {
    this.file = file;
    info.setText(file.getAbsolutePath() + " (" + xtraInfo + ")");
  }
  
  public void setXtraInfo(String xtraInfo) {
    this.xtraInfo = xtraInfo;
    setFile(file);
  }
  
  public String getText() {
    return text.getText();
  }
  
  public boolean isModified() {
    return modified;
  }
  
  /**
   * Sends focus to the text area rather than to the panel, so typing goes straight into the file.
   */
  public void requestFocus() {
    text.requestFocus();
  }
  
  public void insertUpdate(DocumentEvent e) {
    modified = true;
  }
  
  public void removeUpdate(DocumentEvent e) {
    modified = true;
  }
  
  public void changedUpdate(DocumentEvent e) {
    modified = true;
  }
}

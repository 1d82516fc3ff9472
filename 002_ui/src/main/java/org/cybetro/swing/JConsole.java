package org.cybetro.swing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.cybetro.core.SystemConfig;

/**
 * Read-only text console fed by output streams, each of a category that may be muted.
 */
public class JConsole extends JTextArea {
  
  public static final String CATEGORY_SCRIPT_DEBUG = "debug";
  
  /**
   * Concurrent because flush may run on any thread writing to a stream.
   */
  private final Set<String> muted = ConcurrentHashMap.newKeySet();
  
  public JConsole(String readyText) {
    super(readyText + "\n");
    setEditable(false);
  }
  
  /**
   * Shows the debug category only when Script.Debug is set.
   */
  public void configure(SystemConfig config) {
    if (config.getBooleanProperty("Script.Debug")) {
      // Until configure is first called, nothing is muted and debug text shows.
      muted.remove(CATEGORY_SCRIPT_DEBUG);
    } else {
      muted.add(CATEGORY_SCRIPT_DEBUG);
    }
  }
  
  /**
   * A stream whose text reaches the console each time it is flushed.
   */
  public OutputStream createFilteredStream(String category) {
    return new ByteArrayOutputStream() {
      public synchronized void flush() {
        String text = toString();
        // The buffer is reset even when muted, so muted text is dropped, not held back.
        reset();
        if (!text.isEmpty() && !muted.contains(category)) {
          SwingUtilities.invokeLater(() -> {
            append(text);
            // Moving the caret to the end scrolls to the new text.
            setCaretPosition(getDocument().getLength());
          });
        }
      }
    };
  }
}

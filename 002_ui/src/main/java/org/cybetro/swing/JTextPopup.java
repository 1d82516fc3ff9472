/*
 * Gives any number of text components one shared cut, copy, paste and select-all popup menu. A
 * mouse press or release that is the platform's popup trigger records that component as the target
 * and shows the menu over it; the menu actions then act on that target.
 */
package org.cybetro.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.cybetro.util.BasicUtilities;

/**
 * Cut, copy, paste and select-all popup shared by text components.
 */
public class JTextPopup extends JPopupMenu {
  
  /**
   * Null until the first popup; the menu items can only be reached after a popup has set it.
   */
  private JTextComponent target;
  
  private final MouseAdapter trigger = new MouseAdapter() {
    public void mousePressed(MouseEvent e) {
      maybeShow(e);
    }
    
    // Press and release are both checked because platforms differ on which event is the popup
    // trigger.
    public void mouseReleased(MouseEvent e) {
      maybeShow(e);
    }
  };
  
  public JTextPopup() {
    add(BasicUtilities.getString("Cut")).addActionListener(e -> target.cut());
    add(BasicUtilities.getString("Copy")).addActionListener(e -> target.copy());
    add(BasicUtilities.getString("Paste")).addActionListener(e -> target.paste());
    addSeparator();
    add(BasicUtilities.getString("Select_All")).addActionListener(e -> target.selectAll());
  }
  
  public void addJTextComponent(JTextComponent text) {
    text.addMouseListener(trigger);
  }
  
  private void maybeShow(MouseEvent e) {
    if (e.isPopupTrigger()) {
      // The cast relies on the listener being added only through addJTextComponent.
      target = (JTextComponent) e.getComponent();
      show(target, e.getX(), e.getY());
    }
  }
}

package org.cybetro.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane keeping at most a given number of tabs: adding one more drops the oldest.
 */
public class ResultSetContainer extends JTabbedPane {
  
  private final int maxTabs;
  
  public ResultSetContainer(int tabPlacement, int maxTabs) {
    super(tabPlacement, SCROLL_TAB_LAYOUT);
    this.maxTabs = maxTabs;
  }
  
  public void insertTab(String title, Icon icon, Component component, String tip, int index) {
    super.insertTab(title, icon, component, tip, index);
    // Drops the tab at position 0, which is the oldest only while tabs are appended. A limit of 0
    // or less drops each new tab at once.
    if (getTabCount() > maxTabs) {
      removeTabAt(0);
    }
  }
  
  public boolean isEmpty() {
    return getTabCount() == 0;
  }
  
  public String getSelectedToolTip() {
    // Call only when tabs exist; with none selected, index -1 throws.
    return getToolTipTextAt(getSelectedIndex());
  }
}

package com.mileren.admin.ui.tab;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * JTabbedPane with ability to close tabs at run-time
 * 
 */
public abstract class ClosableTabbedPane extends JTabbedPane
{
    private CloseTabAction closeTabAction = null;
    private int _firstIndexOfClosableTab;    
    
    /**
     * @param firstIndexOfClosableTab Index of first closable tab in this JTabbedPane. All tabs on left side will be unclosable
     */
    public ClosableTabbedPane(int firstIndexOfClosableTab)
    {
        _firstIndexOfClosableTab = firstIndexOfClosableTab;
        // init runs inside the constructor, but isTabCanBeClosed is only called later, when the
        // close action fires. A subclass's fields are therefore set by the time the check runs.
        init();
    }

    private void init() {
        // The UI gets the same first closable index the constructor stored.
        setUI(new ClosableTabbedPaneUI(_firstIndexOfClosableTab));
        closeTabAction = new CloseTabAction()
        {
            public void act(ClosableTabbedPane closableTabbedPane, int tabIndex)
            {
                // The default action defers to the subclass check. An action installed through
                // setCloseTabAction skips this check unless it repeats it.
                if(isTabCanBeClosed(tabIndex))
                    closableTabbedPane.removeTabAt(tabIndex);        			
            }
        };
        // use the look-and-feel's tab area background, falling back to the component's own background
        Color bgColor = UIManager.getColor("TabbedPane.tabAreaBackground");
        // UIManager returns null when the look-and-feel has no such key.
        if (bgColor == null)
            bgColor = getBackground();
        setBackground(bgColor);
    }

    /**
     * Test whether tab can be closed
     * 
     * @param tabIndex On which tab user wants to close
     * @return true if this tab can be closed, false otherwise.
     */
    protected abstract boolean isTabCanBeClosed(int tabIndex);

    /**
     * 
     * @return CloseTabAction for this panel
     */
    public CloseTabAction getCloseTabAction()
    {
        return closeTabAction;
    }

    /**
     * Set CloseTabAction for this panel
     * 
     * @param action
     */
    public void setCloseTabAction(CloseTabAction action)
    {
        this.closeTabAction = action;
    }

}

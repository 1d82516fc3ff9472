/*
 * Lets the user build an ordered selection by moving items between an "available" list and a
 * "selected" list. Both JLists sit on DefaultListModels that the move listeners, setListModels,
 * reset and the settings getters read and change directly. The right arrow moves items into the
 * selected list. The left arrow or a double-click moves them back, and that return move first asks
 * the optional ISelectionFilter. With showPriority, up/down buttons swap the selected item with
 * its neighbour, and a selection listener enables them only where a swap is possible.
 */
package com.torvelio.tools.cluster;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TwoSelectionListPanel
    extends JPanel implements ISetPanel {
    ImageIcon leftArrowIcon, rightArrowIcon, priorityUPIcon, priorityDownIcon;

    /**
     * Moves the selected (or double-clicked) items from the remove list
     * to the add list.
     */
    private class ListAddRemoveActionListener extends MouseAdapter implements ActionListener {
        JList removeList, addList;
        DefaultListModel removeModel, addModel;
        /**
         * toStringConvert stores moved items as their toString() text; useFilter makes each move
         * ask the panel's filter first.
         */
        boolean toStringConvert, useFilter;

        public ListAddRemoveActionListener(JList removeList, JList addList, boolean toStringConvert, boolean useFilter) {
            this.removeList = removeList;
            this.addList = addList;
            this.addModel =  (DefaultListModel)addList.getModel();
            this.removeModel =  (DefaultListModel)removeList.getModel();;
            this.toStringConvert = toStringConvert;
            this.useFilter = useFilter;

            // Registering itself as mouse listener lets a double-click on the source list move one
            // item, in addition to the button action.
            removeList.addMouseListener(this);
        }

        public void mouseClicked(MouseEvent e){
            if(e.getClickCount() == 2){
                // A veto leaves both lists untouched, because nothing has changed yet.
                if (useFilter && filter != null && !filter.process())
                    return;

                // JList.locationToIndex returns the nearest cell, so a double-click below the last
                // row moves the last item; -1 comes back only for an empty list.
                int index = removeList.locationToIndex(e.getPoint());
                if (index == -1) return;

                Object remObj = removeModel.remove(index);
                addModel.addElement(toStringConvert ? remObj.toString() : remObj);
                // The moved item becomes the last entry of the target list and is selected and
                // scrolled into view.
                addList.setSelectedIndex(addModel.getSize() -1);
                addList.ensureIndexIsVisible(addModel.getSize() -1);
            }
        }

        public void actionPerformed(ActionEvent e){
            if (useFilter && filter != null && !filter.process())
                return;

            // Values come back in ascending index order, so moved items keep their relative order:
            // selecting b and d in [a,b,c,d] appends b then d.
            Object[] selObjs = removeList.getSelectedValues();
            
            if (selObjs.length <= 0)
                return;
            
            for(int i=0; i<selObjs.length; i++){
                // removeElement drops only the first element equal to the selected value itself.
                removeModel.removeElement(selObjs[i]);
                addModel.addElement(toStringConvert ? selObjs[i].toString() : selObjs[i]);
            }

            addList.setSelectedIndex(addModel.getSize() - 1);
            addList.ensureIndexIsVisible(addModel.getSize() -1);
        }
    }

    /**
     * Moves the selected item one position up in the list.
     */
    private class PriorityUPListActionListener implements ActionListener {
        JList list;
        DefaultListModel model;

        public PriorityUPListActionListener(JList list) {
            this.list = list;
            this.model = (DefaultListModel)list.getModel();
        }

        public void actionPerformed(ActionEvent e){
            Object selObj = list.getSelectedValue();
            int index = list.getSelectedIndex();
            // Example: [a,b,c] with index 2 selected becomes [a,c,b] with index 1 selected. Index
            // 0 or -1 would make model.get throw, so this relies on the button being enabled only
            // when the selection listener allows it.
            Object upObj = model.get(index - 1);
            model.set(index - 1, selObj);
            model.set(index, upObj);
            list.setSelectedIndex(index - 1);
        }
    }

    /**
     * Moves the selected item one position down in the list.
     */
    private class PriorityDownListActionListener implements ActionListener {
        JList list;
        DefaultListModel model;

        public PriorityDownListActionListener(JList list) {
            this.list = list;
            this.model = (DefaultListModel)list.getModel();
        }
        public void actionPerformed(ActionEvent e) {
            Object selObj = list.getSelectedValue();
            int index = list.getSelectedIndex();
            // Mirror of the up move; it needs index + 1 below the size, e.g. [a,b,c] with index 0
            // selected becomes [b,a,c] with index 1 selected.
            Object downObj = model.get(index + 1);
            model.set(index + 1, selObj);
            model.set(index, downObj);
            list.setSelectedIndex(index + 1);
        }
    }


    // Components
    JPanel panCenter = new JPanel();
    JPanel panAllItems = new JPanel();
    JPanel panSelectedItems = new JPanel();
    JPanel panSelectItem = new JPanel();
    JPanel panSelItemButtons = new JPanel();

    JPanel panPriorityButtons = new JPanel();
    JPanel panPriorityItem = new JPanel();
    JButton butLeftSelection = new JButton();
    JButton butRightSelection = new JButton();
    JButton butPriorityUp = new JButton();
    JButton butPriorityDown = new JButton();
    JLabel labSelectedItems = new JLabel();
    JLabel labAllItems = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    //Lists + models
    JList listAvailableItems = new JList();
    JList listSelectedItems = new JList();
    DefaultListModel availableItemsModel, selectedItemsModel;

    /**
     * Null means no veto, so moves back to the available list always proceed.
     */
    ISelectionFilter filter;
    private final static Logger _logger = 
        Logger.getLogger("com.mileren.admin.ui.cluster.view");

    
    /**
     * process() returns false to cancel a move. Only the left arrow and double-clicks on the
     * selected list ask it, before any item changes.
     */
    static public interface ISelectionFilter{
        public boolean process();
    }

    public TwoSelectionListPanel(Vector availableItems, Vector selectedItems, boolean showPriority, String itemToRemove) {
        try {
            // Models and lists must exist before setListeners, whose listeners cast each list's
            // model to DefaultListModel, and before jbInit wraps the lists in scroll panes.
            availableItemsModel = new DefaultListModel();        
            selectedItemsModel = new DefaultListModel();        
            listAvailableItems = new JList(availableItemsModel);
            listSelectedItems = new JList(selectedItemsModel);

            leftArrowIcon = getImage("/left_pointerSmall.gif");
            rightArrowIcon = getImage("/rigth_pointerSmall.gif");
            priorityUPIcon = getImage("/moveUp.gif");
            priorityDownIcon = getImage("/moveDown.gif");
            butLeftSelection.setIcon(leftArrowIcon);
            butRightSelection.setIcon(rightArrowIcon);
            butPriorityUp.setIcon(priorityUPIcon);
            butPriorityDown.setIcon(priorityDownIcon);
            formatArrowButton(butLeftSelection);
            formatArrowButton(butRightSelection);
            formatArrowButton(butPriorityUp);
            formatArrowButton(butPriorityDown);
            setListeners();
            setListModels(availableItems, selectedItems, itemToRemove);
            jbInit(showPriority);
        }catch(Exception ex){
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    public TwoSelectionListPanel(boolean showPriority, String itemToRemove) {
        this(new Vector(), new Vector(), showPriority, itemToRemove);
    }

    public TwoSelectionListPanel() {
        this(new Vector(), new Vector(), false, null);
    }

    //Component initialization
    private void jbInit(boolean showPriority) throws Exception {

        labAllItems.setText("Available Items:");
        labSelectedItems.setText("Selected Items:");
        butPriorityUp.setToolTipText("Set more high priority.");
        butPriorityDown.setToolTipText("Set more low priority.");
        // The priority buttons stay disabled until a selection in the selected list makes a swap
        // possible.
        butPriorityUp.setEnabled(false);
        butPriorityDown.setEnabled(false);

        panSelItemButtons.add(butRightSelection, null);
        panSelItemButtons.add(butLeftSelection, null);

        panPriorityButtons.add(butPriorityUp, null);
        panPriorityButtons.add(butPriorityDown, null);

        JScrollPane scrollPaneAvailableItems = new JScrollPane(listAvailableItems);
        // Tiny preferred sizes keep the list contents from setting the column widths, so the equal
        // 1.0 weights of columns 0 and 2 share the space between the lists.
        scrollPaneAvailableItems.setPreferredSize(new Dimension(5,5));
        JScrollPane scrollPaneSelectedItems = new JScrollPane(listSelectedItems);
        scrollPaneSelectedItems.setPreferredSize(new Dimension(5,5));

        setLayout(gridBagLayout1);
        add(labAllItems, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(scrollPaneAvailableItems, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(panSelItemButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(labSelectedItems, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(scrollPaneSelectedItems, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // Without showPriority the up/down buttons are never added, though their listeners stay
        // attached.
        if (showPriority)
            add(panPriorityButtons, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

    }

    private void setListeners(){
        // Moves into the selected list are never filtered; only the way back, on the next line,
        // consults the filter. Both directions store items as strings.
        butRightSelection.addActionListener(new ListAddRemoveActionListener(listAvailableItems, listSelectedItems, true, false));
        butLeftSelection.addActionListener(new ListAddRemoveActionListener(listSelectedItems, listAvailableItems, true, true));
        butPriorityUp.addActionListener(new PriorityUPListActionListener(listSelectedItems));
        butPriorityDown.addActionListener(new PriorityDownListActionListener(listSelectedItems));

        //Keeps the selected item visible and enables the priority buttons
        //according to its position in the list.
        listSelectedItems.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                if ((listSelectedItems.getSelectedValue() == null)
                        || (listSelectedItems.getSelectedIndex() == -1) ){
                    butPriorityUp.setEnabled(false);
                    butPriorityDown.setEnabled(false);
                }
                else {
                    DefaultListModel model = (DefaultListModel)listSelectedItems.getModel();
                    // The lowest selected index is used for the checks below, matching the index
                    // the priority buttons move.
                    int index = listSelectedItems.getSelectedIndex();
                    listSelectedItems.ensureIndexIsVisible(index);
                    // Example: with three items, index 0 enables only Down, index 2 only Up and
                    // index 1 both; a one-item list disables both.
                    butPriorityUp.setEnabled((model.size() > 1) && (index > 0));
                    butPriorityDown.setEnabled((model.size() > 1) && (index + 1 < model.size()));
                }
            }
        });
    }

    /**
     * Helper method formats the arrow buttons so they look nicer.
     */
    private void formatArrowButton(JButton button) {
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    public void setListFont(Font f) {
        listAvailableItems.setFont(f);
        listSelectedItems.setFont(f);
    }

    public void setListModels(List availableItems, List selectedItems, String itemToRemove){
        Object item = null;

        //Null lists are treated as empty.
        if (availableItems == null)
            availableItems = new Vector();
        if (selectedItems == null)
            selectedItems = new Vector();

        // Models are cleared and refilled in place, so the JLists and their listeners keep working
        // on the same objects.
        availableItemsModel.clear();
        for (Iterator iter = availableItems.iterator(); iter.hasNext(); )
            availableItemsModel.addElement(iter.next());

        selectedItemsModel.clear();
        for (Iterator iter = selectedItems.iterator(); iter.hasNext(); ){
            item = iter.next();
            selectedItemsModel.addElement(item);
            // Each selected item is removed from the available list by equals(), first match only,
            // so a chosen item does not appear twice. Example: available [a,b,c], selected [b] and
            // itemToRemove "c" leave available [a] and selected [b]. A selected item that is
            // missing from the available list is still added.
            availableItemsModel.removeElement(item);
        }

        if ( itemToRemove != null )
            availableItemsModel.removeElement(itemToRemove);

        validate();
        repaint();
    }

    public void setListModels(Object[] availableItems, Object[] selectedItems, String itemToRemove) {
        Vector available = new Vector();
        Vector selected = new Vector();

        //Null arrays and null entries are skipped.
        if (availableItems != null)
            for (int i=0; i < availableItems.length; i++) {
                if (availableItems[i] != null)
                    available.addElement(availableItems[i].toString());
            }

        if (selectedItems != null)
            for (int i=0; i < selectedItems.length; i++) {
                if (selectedItems[i] != null)
                    selected.addElement(selectedItems[i].toString());
            }


        setListModels(available, selected, itemToRemove);
        
    }

    private ImageIcon getImage(String imageName){
        // The name is appended to a fixed prefix, e.g. "/moveUp.gif" becomes
        // "/image/cluster-wizard/moveUp.gif", and resolved as a class resource.
        return new ImageIcon(this.getClass().
            getResource("/image/cluster-wizard" + imageName));
    }

    /*
     * To support ISetPanel interface
     */
    public void reset(){
        // Empties both lists and leaves both priority buttons disabled until setListModels refills
        // them.
        listSelectedItems.clearSelection();
        listAvailableItems.clearSelection();
        selectedItemsModel.clear();
        availableItemsModel.clear();
        butPriorityDown.setEnabled(false);
        butPriorityUp.setEnabled(false);
        validate();
    }

    public Object saveSettings(){
        // Returns a new Vector in displayed order, which includes any priority moves.
        Vector result = new Vector();
        for (int i=0;i < selectedItemsModel.size(); i++)
            result.add(selectedItemsModel.get(i));

        return result;
    }

    public String[] getSelectedItems(){
        int size = selectedItemsModel.size();
        String[] result = new String[size];

        for (int i=0; i<size; i++)
            result[i] = selectedItemsModel.get(i).toString();

        return result;
    }
    
    public boolean hasSelectedItems(){
    	return selectedItemsModel.size() > 0;
    }
    
    public void restoreSettings(Object obj, boolean isEditMode){
    }
    
    public void setSelectionFilter(ISelectionFilter filter){
        this.filter = filter;
    }
}

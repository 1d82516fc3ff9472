/*
 * Non-modal, single-instance "Locate Space" dialog with an editable combo box of space URLs. init
 * puts a default URL first, made of a resource prefix plus a container name from a system
 * property. It then adds saved URLs read as URL1 to URLn from the Repository properties, where n
 * is the saved MAX_SAVED_URL_COUNT or 10, and skips any already listed. Find, or Enter in the
 * editor, runs findSpace, which starts a ProgressThread for the typed URL and inserts a new URL at
 * the top of the list. saveProperties writes the count and the first n entries back through the
 * Repository.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.ProgressThread;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for locating a space by its URL.
 * Keeps a list of the lastly used URLs.
 */

public class AddressBarDialog
        extends EscapeDialog
        implements ActionListener
{
    /**
     * The one shared dialog, created lazily by getInstance.
     */
    private static AddressBarDialog addressBarDialog;

    //dialog components
    private JButton closeDialogButton = new JButton("Close");
    private JButton findServiceButton = new JButton("Find");


    //addressBar components
    private JPanel adressContainer = new JPanel();
    private JLabel adressLabel = new JLabel();
    private final BorderLayout adressConBorderLayout = new BorderLayout(2, 2);

    private final JComboBox addressText = new JComboBox();
    /**
     * The combo's editor, captured once. getItem returns the typed text, and its action listener
     * fires on Enter.
     */
    private final ComboBoxEditor addressEditor = addressText.getEditor();

    private static final String ADDRESS_URL = "address.url";
    private static final String PROP_URL = "URL";//lastly selected url property prefix in the table
    private static final String PROP_MAX_SAVED_URL_COUNT = "MAX_SAVED_URL_COUNT";
    private static final int SAVED_URLS_COUNT = 10;//max last inserted urls count
    /**
     * Starts at 10 and is replaced by the saved count in init. It bounds both how many URLs are
     * loaded and how many are saved.
     */
    private int curURLCount = SAVED_URLS_COUNT; //current lastly inserted urls count
    private static final String ADDRESS_TIP = "address.tip";
    private static final String ADDRESS_LABEL = "address.label";

    private MainUI _parentFrame;


    /**
     * parentFrame matters only on the first call. Later calls return the existing dialog whatever
     * frame they pass.
     */
    public static synchronized AddressBarDialog getInstance(MainUI parentFrame)
    {
        if (addressBarDialog == null)
            addressBarDialog = new AddressBarDialog(parentFrame);

        return addressBarDialog;
    }

    /**
     * Lets callers test for the dialog without creating it, which getInstance would do.
     */
    public static synchronized boolean isInstanceInitialized()
    {
       return addressBarDialog != null;
    }

    private AddressBarDialog(MainUI parentFrame)
    {
        super(parentFrame,"Locate Space",false);

        _parentFrame = parentFrame;

        this.init();
        setSize(650, 105);
        setResizable(false);
        setLocationRelativeTo(parentFrame);
    }

    private void init()
    {
        addressText.setAutoscrolls(true);
        addressText.setFont(new Font("Dialog", Font.BOLD, 12));

        adressContainer.setLayout(adressConBorderLayout);

        // The default URL is always the first entry, added before any saved ones.
        String defaultURL = JSpaceUIUtils.getResource().getString(ADDRESS_URL) + getDefaultContainerName();
        addressText.addItem(defaultURL);
        addressText.setEditable(true);
        addressText.setToolTipText(JSpaceUIUtils.getResource().getString(ADDRESS_TIP));

        adressLabel.setText(" " + JSpaceUIUtils.getResource().getString(ADDRESS_LABEL));
        adressContainer.add(adressLabel, BorderLayout.WEST);
        adressContainer.add(addressText, BorderLayout.CENTER);

        adressContainer.setPreferredSize(new Dimension(2000,23));
        adressContainer.setMaximumSize(new Dimension(2000,23));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(adressContainer);

        Properties serializing = Repository.getInstance().getProperties();

        // get number of last addressed urls to store in the box
        String maxURLCountStr = (String) serializing.get(PROP_MAX_SAVED_URL_COUNT);
        if (maxURLCountStr != null)
        {
            curURLCount = Integer.parseInt(maxURLCountStr);
        }
        // Keys are 1-based, so a count of 3 reads URL1, URL2 and URL3. Missing keys are skipped.
        for (int i = 0; i < curURLCount; i++)
        {
            Object url = serializing.get(PROP_URL + (i + 1));
            if (url != null)
            {
                DefaultComboBoxModel comboModel = (DefaultComboBoxModel) addressText.getModel();
                // A saved URL equal to one already listed, such as the default, is not added
                // twice.
                if (comboModel.getIndexOf(url) == -1)
                {
                    addressText.addItem(url);
                }
            }
        }

        // Enter in the editor searches exactly as the Find button does.
        addressEditor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                findSpace();
            }
        });

        closeDialogButton.addActionListener(this);
        findServiceButton.addActionListener(this);

        Dimension buttonSize = new Dimension(70,23);
        closeDialogButton.setPreferredSize(buttonSize);
        closeDialogButton.setMaximumSize(buttonSize);
        closeDialogButton.setMinimumSize(buttonSize);
        findServiceButton.setPreferredSize(buttonSize);
        findServiceButton.setMaximumSize(buttonSize);
        findServiceButton.setMinimumSize(buttonSize);

        Box southBox = new Box(BoxLayout.X_AXIS);
        southBox.add(Box.createHorizontalGlue());
        southBox.add(findServiceButton);
        southBox.add(Box.createHorizontalStrut(20));
        southBox.add(closeDialogButton);
        southBox.add(Box.createHorizontalGlue());

        contentPane.add(Box.createVerticalStrut(10));
        contentPane.add(southBox);
        contentPane.add(Box.createVerticalStrut(7));
    }

    private String getDefaultContainerName()
    {
        String result = null;

        //this parameter can be used to specify custom name for default container display
        result = System.getProperty("com.gs.browser.containername","myCache_container");

        return result;
    }
    
    public void saveProperties()
    {
        // Starts from the ColorMap properties, adds the count and URL entries, then hands the set
        // to the Repository.
        Properties serializing = ColorMap.instance().getProperties();
        serializing.put(PROP_MAX_SAVED_URL_COUNT,String.valueOf(curURLCount));

        ComboBoxModel comboBoxModel = addressText.getModel();
        int itemsCount = comboBoxModel.getSize();
        // Caps the entries written. With 12 items and a count of 10, items 0 to 9 become URL1 to
        // URL10. These are the entries nearest the top, where findSpace puts new URLs.
        if(itemsCount > curURLCount)
            itemsCount = curURLCount;
        for (int i = 0 ; i < itemsCount; i++)
        {
            String url = (String)comboBoxModel.getElementAt(i);
            serializing.put(PROP_URL + (i + 1),url);
        }
        Repository.getInstance().setProperties(serializing);
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(closeDialogButton))
        {
           setVisible(false);
        }
        else if(e.getSource().equals(findServiceButton))
        {
          findSpace();
        }
    }

    private void findSpace()
    {
        // Reads the text as typed in the editor, which may not yet be a list item.
        String url = (String)addressEditor.getItem();
        ProgressThread pt;
        try
        {
            pt=new ProgressThread(_parentFrame,this);
            pt.setURL(url);
        }
        catch (MalformedURLException ex)
        {
            // A malformed URL is reported and returns before it is added to the list.
            SpaceBrowser.showException("Wrong space URL",ex);
            return;
        }
        // The search thread starts before the list is updated.
        pt.start();

        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) addressText.getModel();
        // A new URL goes to the top. An existing one keeps its position and is only selected.
        if (comboModel.getIndexOf(url) == -1)
            addressText.insertItemAt(url, 0);
        addressText.setSelectedItem(url);
    }
}

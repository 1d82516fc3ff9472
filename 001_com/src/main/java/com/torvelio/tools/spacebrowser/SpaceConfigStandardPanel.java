/*
 * Builds a Swing panel with two titled groups: persistence options (storage adapter class and URL
 * combo boxes) and cluster options (a cluster config URL combo box plus a "..." button). The
 * constructor lays out the components, wires the button and fonts, then disables both groups.
 * updateSettings copies a SpaceConfig into the fields and enables the groups from its flags.
 * updateConfig writes the field values back into a SpaceConfig, gated by the owner's persistent
 * and clustered checkboxes, and throws SpaceConfigException on blank input. copySettingsTo pushes
 * the cluster URL into an advanced panel.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.cluster.ViewFileDialog;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SpaceConfigStandardPanel extends JPanel
{
    /**
     * Owner supplying the chboxPersistent and chboxClustered checkboxes read by updateConfig, and
     * updateComboBoxModel, which copySettingsTo calls.
     */
    SpaceConfigPanel      m_owner;
    private SpaceBrowser  m_spaceBrowser;
    private JFrame        _parentFrame;

    /**
     * Holds panPersistence and panCluster in two stacked rows; enabling and disabling is done per
     * group panel.
     */
    JPanel panNorth      = new JPanel();
    JPanel panPersistence = new JPanel();
    JPanel panCluster    = new JPanel();
    JButton butEditClusterConfigURL = new JButton();

    JLabel labSAClass    = new JLabel();
    JLabel labSAURL      = new JLabel();

    JLabel labClusterConfigURL = new JLabel();

    JComboBox cmboxSAClass = new JComboBox();
    JComboBox cmboxSAUrl = new JComboBox();

    JComboBox cmboxClusterConfigURL = new JComboBox();


    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    /** Creates new form SpaceConfigStandardPanel */
    public SpaceConfigStandardPanel(SpaceConfigPanel owner, JFrame parentFrame, SpaceBrowser browser)
    {
         m_owner = owner;
         m_spaceBrowser = browser;
         _parentFrame = parentFrame;
         // Any exception from building the form is printed and not rethrown, so the constructor
         // still returns a panel.
         try {
            jbInit();
            init();
            // Both groups start disabled until updateSettings enables them from a config.
            setFirstEnableComponentsMode();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * init the form.
     */
    private void init() throws Exception
    {
        butEditClusterConfigURL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Reads the editor text rather than the selected item, so a typed but uncommitted
                // value is used.
                final String fileURL = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
                // For example "", "none" or "cluster.txt" open the file chooser, while
                // "conf/cluster.xml" opens the viewer dialog.
                if (fileURL.length() == 0 || fileURL.equals("none") || !fileURL.endsWith(".xml"))
                {
                    File file = m_spaceBrowser.chooseFile();
                    if(file != null)
                        cmboxClusterConfigURL.getEditor().setItem(file.getPath().replace('\\', '/'));
                }
                else // view the file content in dialog box
                {
                    try{
                        ViewFileDialog view = new ViewFileDialog(_parentFrame, fileURL);
                        view.show();
                    }
                    catch(Exception ex)
                    {
                        // The full stack trace is logged only at FINE; the user sees just the
                        // exception class name and message.
                        if(_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(), ex);
                        JOptionPane.showConfirmDialog(_parentFrame, ex.getClass().getName() + " " + ex.getMessage(), "Can't read the file", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Uses a plain text field's default font so the combo boxes match text fields.
        Font txtFont = new JTextField().getFont();
        cmboxSAClass.setFont(txtFont);
        cmboxSAUrl.setFont(txtFont);
        cmboxClusterConfigURL.setFont(txtFont);
    }

    public void cleanup()
    {
        JSpaceUIUtils.cleanAWTContainer(this);
        // Disables both groups again, returning the panel to its state just after construction.
        setFirstEnableComponentsMode();
    }

    public void setPersistenceEnabled(boolean enabled)
    {
        JSpaceUIUtils.setAWTComponentsStatus(panPersistence, enabled);
        // Whatever the flag, the two storage adapter combo boxes end up disabled, so only the
        // other components in the group follow it.
        cmboxSAClass.setEnabled(false);
        cmboxSAUrl.setEnabled(false);
    }

    public void setClusterEnabled(boolean enabled)
    {
        JSpaceUIUtils.setAWTComponentsStatus(panCluster, enabled);
    }

    public void updateSettings(SpaceConfig config, boolean resetMode)
    {
        // Persistence is enabled only when the config is persistent and resetMode is false.
        setPersistenceEnabled(config.isPersistent() ? !resetMode : false);
        Object item = null;
        // Picks the shown value: the config's adapter class if set, else the class box's current
        // selection when it has items, else an empty string.
        if (config.getStorageAdapterClass() != null)
            item = config.getStorageAdapterClass();
        else if (cmboxSAClass.getModel().getSize() > 0)
            item = cmboxSAClass.getSelectedItem();
        else
            item = "";

        cmboxSAClass.getEditor().setItem(item);
        // add the item to the url combo box if it isn't there yet
        if (((DefaultComboBoxModel)cmboxSAUrl.getModel()).getIndexOf(item) < 0)
            cmboxSAUrl.addItem(item);
        cmboxSAUrl.setSelectedItem(item);

        // The URL is shown even when the config is not clustered; only the group's enabled state
        // follows isClustered.
        cmboxClusterConfigURL.getEditor().setItem(config.getClusterConfigURL());
        setClusterEnabled(config.isClustered());
    }

    public void updateConfig(SpaceConfig config) throws SpaceConfigException
    {
        // When the owner's checkbox is cleared nothing is validated or written, so the config
        // keeps its previous storage adapter class.
        if(m_owner.chboxPersistent.isSelected())
        {
            String saClass = (String)cmboxSAClass.getEditor().getItem();
            // A null or whitespace-only class is rejected, but an accepted value is stored
            // untrimmed, e.g. " Foo " stays " Foo ".
            if(saClass == null || saClass.trim().length() == 0)
                throw new SpaceConfigException("Please define storage adapter class and url value.");
            config.setStorageAdapterClass(saClass);
        }

        if(m_owner.chboxClustered.isSelected())
        {
            // Unlike the storage adapter class, the cluster URL is trimmed before both checking
            // and storing.
            String url = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
            if(url.length() == 0 || url.equals("none"))
                throw new SpaceConfigException("Please define cluster configuration file name.");
            config.setClusterConfigURL(url);
            // Only ever sets clustered to true; an unchecked box leaves the config's clustered
            // flag as it was.
            config.setClustered(true);
        }
    }

    private void setFirstEnableComponentsMode()
    {
        JSpaceUIUtils.setAWTComponentsStatus(panPersistence, false);
        JSpaceUIUtils.setAWTComponentsStatus(panCluster, false);
    }

    public void copySettingsTo(SpaceConfigAdvancedPanel panel)
    {
        // Copies the raw editor text, so a typed value is carried over even if it was never
        // selected.
        panel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
        m_owner.updateComboBoxModel(cmboxClusterConfigURL);
    }


    private void jbInit() throws Exception
    {
        labSAClass.setText("Storage Adapter Class:");
        labSAURL.setText("Storage Adapter URL:");
        cmboxSAClass.setEditable(true);
        cmboxSAUrl.setEditable(true);

        butEditClusterConfigURL.setText("...");
        labClusterConfigURL.setText("Cluster Config URL:");
        cmboxClusterConfigURL.setEditable(true);

        panNorth.setLayout(new GridBagLayout());
        // Row 0 holds the persistence group and row 1 the cluster group; weightx 1.0 with
        // horizontal fill stretches both to the panel width.
        panNorth.add(panPersistence, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panNorth.add(panCluster, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panPersistence.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Persistent Options"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        panPersistence.setLayout(new GridBagLayout());
        panPersistence.add(labSAClass, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 5), 0, 0));
        // The combo box column takes all extra width, and ipady of -3 makes each combo box 3
        // pixels shorter than its preferred height.
        panPersistence.add(cmboxSAClass, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));
        panPersistence.add(labSAURL, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panPersistence.add(cmboxSAUrl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));

        panCluster.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Cluster Options"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        panCluster.setLayout(new GridBagLayout());
        // The combo box is added before its label, but gridx sets the order: label in column 0,
        // combo box in 1, button in 2.
        panCluster.add(cmboxClusterConfigURL, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));
        panCluster.add(labClusterConfigURL, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 1, 0));
        // Negative internal padding shrinks the "..." button by 9 pixels in width and 4 in height
        // below its preferred size.
        panCluster.add(butEditClusterConfigURL, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), -9, -4));
        this.setLayout(new BorderLayout());
        // Placing panNorth at NORTH keeps the groups at their preferred height at the top instead
        // of stretching to fill the panel.
        this.add(panNorth, BorderLayout.NORTH);
    }
}

/*
 * Shows the storage adapter class and the cluster config URL of a SpaceConfig on two tabs, each
 * enabled only when the configuration uses that feature. updateSettings loads a configuration and
 * sets the tabs. getConfig copies that configuration and applies these fields when the owner's
 * Persistent or Clustered check box is selected. cleanup forgets the configuration and disables
 * both tabs, and copySettingsTo passes the cluster URL to the standard panel.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The advanced mode of the space configuration view: persistence and cluster settings on tabs.
 * It builds the space configuration that the standard mode only adjusts.
 */
public class SpaceConfigAdvancedPanel extends JPanel {
    /**
     * These tab indexes match the insert order used in the constructor.
     */
    private static final int PERSISTENCE_TAB = 0;
    private static final int CLUSTER_TAB = 1;

    private final SpaceConfigPanel m_owner;
    private final SpaceBrowser m_spaceBrowser;
    private final JTabbedPane _tabs = new JTabbedPane();
    private final JPanel panPersistence = new JPanel(new GridBagLayout());
    private final JPanel panCluster = new JPanel(new GridBagLayout());
    private final JComboBox cmboxSAClass = new JComboBox();
    JComboBox cmboxClusterConfigURL = new JComboBox();
    private final JButton butClusterConfigURL = new JButton("...");
    /**
     * The configuration last given to updateSettings, which getConfig copies; it is null before
     * any update and after cleanup, and getConfig then throws.
     */
    private SpaceConfig _curConfig;

    public SpaceConfigAdvancedPanel(SpaceConfigPanel owner, JFrame parentFrame, SpaceBrowser browser) {
        super(new BorderLayout());
        m_owner = owner;
        m_spaceBrowser = browser;
        cmboxSAClass.setEditable(true);
        cmboxClusterConfigURL.setEditable(true);
        butClusterConfigURL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = m_spaceBrowser.chooseFile();
                if (file != null)
                    cmboxClusterConfigURL.getEditor().setItem(file.getPath().replace('\\', '/'));
            }
        });

        addRow(panPersistence, "Storage Adapter Class:", cmboxSAClass, null);
        addRow(panCluster, "Cluster Config URL:", cmboxClusterConfigURL, butClusterConfigURL);
        _tabs.insertTab("Persistence", null, wrap(panPersistence), null, PERSISTENCE_TAB);
        _tabs.insertTab("Cluster", null, wrap(panCluster), null, CLUSTER_TAB);
        add(_tabs, BorderLayout.CENTER);
        // Both tabs start disabled until updateSettings reports which features the configuration
        // uses.
        setPersistenceTabEnabled(false, false);
        setClusterTabEnabled(false, false);
    }

    private static void addRow(JPanel panel, String label, JComboBox combo, JButton button) {
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The label goes in column 0, the combo box in column 1 taking all extra width (weightx
        // 1.0), and the optional button in column 2, all on row 0.
        panel.add(new JLabel(label), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panel.add(combo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        if (button != null)
            panel.add(button, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    }

    /**
     * Placing the grid at NORTH of a BorderLayout keeps it at its preferred height at the top of
     * the tab instead of stretched.
     */
    private static JPanel wrap(JPanel panel) {
        JPanel north = new JPanel(new BorderLayout());
        north.add(panel, BorderLayout.NORTH);
        return north;
    }

    /**
     * @param select whether an enabled tab is also brought to front
     */
    public void setPersistenceTabEnabled(boolean enabled, boolean select) {
        setTabEnabled(PERSISTENCE_TAB, panPersistence, enabled, select);
    }

    public void setClusterTabEnabled(boolean enabled, boolean select) {
        setTabEnabled(CLUSTER_TAB, panCluster, enabled, select);
    }

    private void setTabEnabled(int tab, JPanel panel, boolean enabled, boolean select) {
        _tabs.setEnabledAt(tab, enabled);
        // The controls inside the tab are enabled or disabled along with the tab header.
        JSpaceUIUtils.setAWTComponentsStatus(panel, enabled);
        if (enabled && select)
            _tabs.setSelectedIndex(tab);
    }

    public void copySettingsTo(SpaceConfigStandardPanel panel) {
        panel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
        // The text goes to the standard panel's editor, and the owner then updates this combo
        // box's model.
        m_owner.updateComboBoxModel(cmboxClusterConfigURL);
    }

    public void updateSettings(SpaceConfig config, boolean resetMode) {
        _curConfig = config;
        String saClass = config.getStorageAdapterClass();
        // A null storage adapter class shows as an empty field.
        cmboxSAClass.getEditor().setItem(saClass == null ? "" : saClass);
        cmboxClusterConfigURL.getEditor().setItem(config.getClusterConfigURL());
        // The persistence tab stays disabled in reset mode even for a persistent configuration,
        // while the cluster tab follows isClustered alone.
        setPersistenceTabEnabled(config.isPersistent() && !resetMode, false);
        setClusterTabEnabled(config.isClustered(), false);
    }

    /**
     * A copy of the configuration last shown, with the persistence and cluster settings of this
     * panel applied.
     */
    public SpaceConfig getConfig(String spaceName) throws SpaceConfigException {
        if (_curConfig == null)
            throw new SpaceConfigException("No space configuration is selected.");
        // A null spaceName keeps the name of the configuration last shown; the container name is
        // always kept.
        SpaceConfig config = new SpaceConfig(spaceName != null ? spaceName : _curConfig.getSpaceName(),
                _curConfig.getContainerName());
        config.putAll(_curConfig);
        config.setSchemaName(_curConfig.getSchemaName());
        config.setClusterPolicy(_curConfig.getClusterPolicy());
        config.setDCacheProperties(_curConfig.getDCacheProperties());
        config.setFiltersInfo(_curConfig.getFiltersInfo());

        // The checks are driven by the owner's check boxes, not by which tabs are enabled, so a
        // selected check box is validated even when its tab is disabled.
        if (m_owner.chboxPersistent.isSelected()) {
            String saClass = String.valueOf(cmboxSAClass.getEditor().getItem()).trim();
            if (saClass.length() == 0)
                throw new SpaceConfigException("Please define storage adapter class.");
            config.setStorageAdapterClass(saClass);
        }
        if (m_owner.chboxClustered.isSelected()) {
            Object item = cmboxClusterConfigURL.getEditor().getItem();
            String url = item == null ? "" : item.toString().trim();
            // Whitespace is trimmed first, so " none " is rejected as well.
            if (url.length() == 0 || url.equals("none"))
                throw new SpaceConfigException("Please define cluster configuration file name.");
            config.setClusterConfigURL(url);
            config.setClustered(true);
        }
        return config;
    }

    public void cleanup() {
        _curConfig = null;
        // Clears the fields through JSpaceUIUtils and disables both tabs, as on construction.
        JSpaceUIUtils.cleanAWTContainer(this);
        setPersistenceTabEnabled(false, false);
        setClusterTabEnabled(false, false);
    }
}

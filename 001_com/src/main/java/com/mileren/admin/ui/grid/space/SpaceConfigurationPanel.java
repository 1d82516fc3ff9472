/*
 * Shows a read-only summary of one space's configuration in three titled sections (general,
 * network and environment, memory management) laid out in a 2x2 grid. Every text field is created
 * while the constructor builds the sections, so that must happen before clear() or refresh() can
 * write to them. setSpace() is the entry point: it blanks all fields, gets the container config
 * and, where security allows, the space admin and space config through Repository, then has
 * refresh() fill the fields from the space, its URL and those configs. An exception on the way is
 * logged, and any fields already filled keep their text.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;

public class SpaceConfigurationPanel extends JPanel
{
    /**
     * Labels keep a fixed 150-pixel preferred and minimum width so that the value fields of all
     * rows in a section start at the same x; they may widen to 470.
     */
    private static final Dimension labelSize = new Dimension(150, 21);
    private static final Dimension maxLabelSize = new Dimension(470, 21);
    /**
     * Text fields prefer 270 pixels, may shrink to 20 or grow to 750 as the section widens; the
     * height stays 23 in all three sizes.
     */
    private static final Dimension textFieldSize = new Dimension(270, 23);
    private static final Dimension maxTextFieldSize = new Dimension(750, 23);
    private static final Dimension minTextFieldSize = new Dimension(20, 23);
    /**
     * Width in pixels of the struts placed before the label and after the field in every row.
     */
    private static final int LEFT_ALLIGN = 3;
    private static final int RIGHT_ALLIGN = 3;

    private JTextField _spaceNameTextField;
    private JTextField _instanceIdTextField;
    private JTextField _spaceSchemaNameTextField;
    private JTextField _clusterSchemaNameTextField;
    private JTextField _securedTextField;
    private JTextField _evictionPolicyTextField;
    private JTextField _evictionBatchSizeTextField;
    private JTextField _cacheSizeTextField;
    private JTextField _memoryManagerStateTextField;
    private JTextField _highWatermarkTextField;
    private JTextField _lowWatermarkTextField;
    private JTextField _writeOperationRejectionTextField;
    private JTextField _writeOperationInspectionTextField;
    private JTextField _homeDirectoryTextField;
    private JTextField _hostNameTextField;
    private JTextField _lookupGroupsTextField;
    private JTextField _rmiPortTextField;
    private JTextField _multicastEnabledTextField;
    private JTextField _multicastDiscoveryPortTextField;
    private JTextField _locatorsTextField;

    /**
     * Display text for the engine cache policy: refresh() shows the first for policy value 0 and
     * the second for any other number.
     */
    private static final String EVICTION_POLICY_LRU = "LRU";
    private static final String EVICTION_POLICY_ALL_IN_CACHE = "All in Cache";

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    public SpaceConfigurationPanel()
    {
        Box generalSectionBox = createGeneralSection();
        Box memoryManagementBox = createMemoryManagementSection();
        Box networkSection = createNetworkSection();

        // GridLayout fills cells row by row in add order: general top-left, network top-right,
        // memory management bottom-left, and the fourth cell stays empty.
        setLayout(new GridLayout(2,2));
        add(generalSectionBox);
        add(networkSection);
        add(memoryManagementBox);

        setPreferredSize(new Dimension(4000,3000));
    }

    /**
     * Loads and displays the configuration of the given space. Fields are cleared first, so if the
     * lookup fails partway no value from the space shown before remains on screen.
     */
    public void setSpace(IJSpace space, ServiceID spaceID)
    {
        clear();

        ContainerConfig containerConfig = null;
        try
        {
            // The container must be an IJSpaceContainerAdmin; if it is not, the ClassCastException
            // is caught below and logged, and the fields stay blank.
            IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin)space.getContainer();
            containerConfig = Repository.addContainerToMap(spaceContainerAdmin);

            // space config and space admin could fail due to insufficient security permissions
            IRemoteJSpaceAdmin spaceAdmin = null;
            // If a SpaceSecurityException is thrown, spaceConfig stays null and refresh() skips
            // every space config row, while still filling the name, instance id, secured,
            // container and locator fields.
            SpaceConfig spaceConfig = null;
            try
            {
                spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
                spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            }
            catch(SpaceSecurityException sse)
            {

            }


            // refresh() runs inside the outer try, so an exception while filling stops at that
            // field; fields written before it keep their new text and the rest stay blank.
            refresh(space, spaceID, spaceConfig, containerConfig);
        }
        catch (Exception e)
        {
            // The level check means e.toString() is only built when SEVERE records are actually
            // being logged.
            if(_logger.isLoggable(Level.SEVERE))
            {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * Clears all displayed fields.
     */
    public void clear()
    {
        _spaceNameTextField.setText("");
        _instanceIdTextField.setText("");
        _spaceSchemaNameTextField.setText("");
        _clusterSchemaNameTextField.setText("");
        _securedTextField.setText("");
        _evictionPolicyTextField.setText("");
        _evictionBatchSizeTextField.setText("");
        _cacheSizeTextField.setText("");
        _memoryManagerStateTextField.setText("");
        _highWatermarkTextField.setText("");
        _lowWatermarkTextField.setText("");
        _writeOperationRejectionTextField.setText("");
        _writeOperationInspectionTextField.setText("");
        _homeDirectoryTextField.setText("");
        _hostNameTextField.setText("");
        _lookupGroupsTextField.setText("");
        _rmiPortTextField.setText("");
        _multicastEnabledTextField.setText("");
        _multicastDiscoveryPortTextField.setText("");
        _locatorsTextField.setText("");
    }

    /**
     * Fills the fields from four sources: the space itself (name, instance id, secured flag), its
     * URL (locators), the space config when non-null (schemas, eviction and memory settings) and
     * the container config (home directory, lookup groups, host and port).
     */
    private void refresh(IJSpace space, ServiceID spaceID, SpaceConfig spaceConfig, ContainerConfig containerConfig)
    {
        SpaceURL spaceURL = space.getURL();

        String spaceInstanceId = JSpaceUIUtils.getSpaceInstanceID(space);
        _instanceIdTextField.setText(spaceInstanceId);
        if(spaceConfig != null)
        {
            String spaceSchemaName = spaceConfig.getSchemaName();
            _spaceSchemaNameTextField.setText(spaceSchemaName);
            ClusterPolicy clusterPolicy = spaceConfig.getClusterPolicy();
            // The cluster schema field stays blank when the space config carries no cluster
            // policy.
            if(clusterPolicy != null)
            {
                _clusterSchemaNameTextField.setText(clusterPolicy.m_ClusterSchemaName);
            }
            // The cache policy property is parsed as an int; a missing or non-numeric value throws
            // NumberFormatException, which ends refresh() here and is logged by setSpace(). Any
            // number other than 0, such as 1, shows "All in Cache".
            int evictionMode = Integer.parseInt(spaceConfig.getProperty("space-config.engine.cache_policy"));
            _evictionPolicyTextField.setText(evictionMode == 0 ? EVICTION_POLICY_LRU : EVICTION_POLICY_ALL_IN_CACHE);
            _evictionBatchSizeTextField.setText(spaceConfig.getProperty("space-config.engine.memory_usage.eviction_batch_size"));
            _cacheSizeTextField.setText(spaceConfig.getCacheManagerSize());
            // The config returns the flag as a string; Boolean.parseBoolean is true only for
            // "true" in any case, so "TRUE" shows Enabled while "yes" or null shows Disabled.
            _memoryManagerStateTextField.setText(Boolean.parseBoolean(spaceConfig.isEngineMemoryUsageEnabled()) ? "Enabled" : "Disabled");
            // The four ratios are shown as returned with "%" appended, so a ratio of 90 becomes
            // "90%".
            _highWatermarkTextField.setText(spaceConfig.getEngineMemoryUsageHighPercentageRatio() + "%");
            _lowWatermarkTextField.setText(spaceConfig.getEngineMemoryUsageLowPercentageRatio() + "%");
            _writeOperationRejectionTextField.setText(spaceConfig.getEngineMemoryUsageWriteOnlyBlockPercentageRatio() + "%");
            _writeOperationInspectionTextField.setText(spaceConfig.getEngineMemoryWriteOnlyCheckPercentageRatio() + "%");
        }

        _spaceNameTextField.setText(space.getName());
        _securedTextField.setText(space.isSecured() ? "Yes" : "No");

        _homeDirectoryTextField.setText(containerConfig.homeDir);
        // Puts the caret at the start so a long path shows its beginning rather than its end.
        _homeDirectoryTextField.setCaretPosition(0);
        _lookupGroupsTextField.setText(containerConfig.lookupGroups);
        String jndiURL = containerConfig.jndiUrl;
        // The JNDI URL is split at its first colon into host and RMI port: "node1:10098" gives
        // index 5, host "node1" and port "10098". With no colon (index -1) or a leading colon
        // (index 0) the whole string stays as the host and the port is empty; any later colon
        // stays inside the port text.
        int delimeterIndex = jndiURL.indexOf(":");
        String hostName = jndiURL;
        String port = "";
        if(delimeterIndex > 0)
        {
            hostName = jndiURL.substring(0, delimeterIndex);
            port = jndiURL.substring(delimeterIndex + 1);
        }

        _hostNameTextField.setText(hostName);
        _rmiPortTextField.setText(port);

        // Locators come from the space URL's properties, not from the container config.
        String locators = spaceURL.getProperty("locators");
        _locatorsTextField.setText(locators);
    }

    /**
     * Builds the Network & Environment section as seven rows, each an X_AXIS box of strut, label,
     * field and strut, stacked with 2-pixel gaps. Each field is kept in its member so clear() and
     * refresh() can reach it; refresh() writes no value to the two multicast rows, so only clear()
     * touches them.
     */
    private Box createNetworkSection()
    {
        Box vertBox = new Box(BoxLayout.Y_AXIS);

        JLabel homeDirectoryLabel = createLabel("Home Directory:");
        _homeDirectoryTextField = createTextField();
        Box homeDirectoryBox = new Box(BoxLayout.X_AXIS);
        homeDirectoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        homeDirectoryBox.add(homeDirectoryLabel);
        homeDirectoryBox.add(_homeDirectoryTextField);
        homeDirectoryBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel hostNameLabel = createLabel("Host Name:");
        _hostNameTextField = createTextField();
        Box hostNameBox = new Box(BoxLayout.X_AXIS);
        hostNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        hostNameBox.add(hostNameLabel);
        hostNameBox.add(_hostNameTextField);
        hostNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel lookupGroupsLabel = createLabel("Lookup Groups:");
        _lookupGroupsTextField = createTextField();
        Box lookupGroupsBox = new Box(BoxLayout.X_AXIS);
        lookupGroupsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupGroupsBox.add(lookupGroupsLabel);
        lookupGroupsBox.add(_lookupGroupsTextField);
        lookupGroupsBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel rmiPortLabel = createLabel("RMI Registry Port:");
        _rmiPortTextField = createTextField();
        Box rmiPortBox = new Box(BoxLayout.X_AXIS);
        rmiPortBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        rmiPortBox.add(rmiPortLabel);
        rmiPortBox.add(_rmiPortTextField);
        rmiPortBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel multicastEnabledLabel = createLabel("Multicast Enabled:");
        _multicastEnabledTextField = createTextField();
        Box multicastEnabledBox = new Box(BoxLayout.X_AXIS);
        multicastEnabledBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        multicastEnabledBox.add(multicastEnabledLabel);
        multicastEnabledBox.add(_multicastEnabledTextField);
        multicastEnabledBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel multicastDiscoveryPortLabel = createLabel("Multicast Discovery Port:");
        _multicastDiscoveryPortTextField = createTextField();
        Box multicastDiscoveryPortBox = new Box(BoxLayout.X_AXIS);
        multicastDiscoveryPortBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        multicastDiscoveryPortBox.add(multicastDiscoveryPortLabel);
        multicastDiscoveryPortBox.add(_multicastDiscoveryPortTextField);
        multicastDiscoveryPortBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel locatorsLabel = createLabel("Locators:");
        _locatorsTextField = createTextField();
        Box locatorsBox = new Box(BoxLayout.X_AXIS);
        locatorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        locatorsBox.add(locatorsLabel);
        locatorsBox.add(_locatorsTextField);
        locatorsBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(homeDirectoryBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(hostNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(lookupGroupsBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(rmiPortBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(multicastEnabledBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(multicastDiscoveryPortBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(locatorsBox);
        // The 30-pixel strut leaves space under the last row; the general section ends with 77
        // pixels and memory management with 2.
        vertBox.add(Box.createVerticalStrut(30));

        // The border goes on the section box, not on the panel, so each grid cell carries its own
        // title.
        setBorder(vertBox, "Network & Environment");

        return vertBox;
    }

    /**
     * Builds the Memory Management section in the same row pattern with eight rows. All of its
     * values come from the space config, so every row stays blank when that config could not be
     * read.
     */
    private Box createMemoryManagementSection()
    {
        Box vertBox = new Box(BoxLayout.Y_AXIS);

        JLabel evictionPolicyLabel = createLabel("Eviction Policy:");
        _evictionPolicyTextField = createTextField();
        Box evictionPolicyBox = new Box(BoxLayout.X_AXIS);
        evictionPolicyBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        evictionPolicyBox.add(evictionPolicyLabel);
        evictionPolicyBox.add(_evictionPolicyTextField);
        evictionPolicyBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        // The batch size is shown as the raw property text, whichever eviction policy is shown
        // above it.
        JLabel evictionBatchSizeLabel = createLabel("LRU Eviction Batch Size:");
        _evictionBatchSizeTextField = createTextField();
        Box evictionBatchSizeBox = new Box(BoxLayout.X_AXIS);
        evictionBatchSizeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        evictionBatchSizeBox.add(evictionBatchSizeLabel);
        evictionBatchSizeBox.add(_evictionBatchSizeTextField);
        evictionBatchSizeBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel cacheSizeLabel = createLabel("Cache Size:");
        _cacheSizeTextField = createTextField();
        Box cacheSizeBox = new Box(BoxLayout.X_AXIS);
        cacheSizeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        cacheSizeBox.add(cacheSizeLabel);
        cacheSizeBox.add(_cacheSizeTextField);
        cacheSizeBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel memoryManagerStateLabel = createLabel("Memory Manager State:");
        _memoryManagerStateTextField = createTextField();
        Box memoryManagerStateBox = new Box(BoxLayout.X_AXIS);
        memoryManagerStateBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        memoryManagerStateBox.add(memoryManagerStateLabel);
        memoryManagerStateBox.add(_memoryManagerStateTextField);
        memoryManagerStateBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel highWatermarkLabel = createLabel("High Watermark:");
        _highWatermarkTextField = createTextField();
        Box highWatermarkBox = new Box(BoxLayout.X_AXIS);
        highWatermarkBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        highWatermarkBox.add(highWatermarkLabel);
        highWatermarkBox.add(_highWatermarkTextField);
        highWatermarkBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel lowWatermarkLabel = createLabel("Low Watermark:");
        _lowWatermarkTextField = createTextField();
        Box lowWatermarkBox = new Box(BoxLayout.X_AXIS);
        lowWatermarkBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lowWatermarkBox.add(lowWatermarkLabel);
        lowWatermarkBox.add(_lowWatermarkTextField);
        lowWatermarkBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel writeOperationRejectionLabel = createLabel("Write Operation Rejection:");
        _writeOperationRejectionTextField = createTextField();
        Box writeOperationRejectionBox = new Box(BoxLayout.X_AXIS);
        writeOperationRejectionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        writeOperationRejectionBox.add(writeOperationRejectionLabel);
        writeOperationRejectionBox.add(_writeOperationRejectionTextField);
        writeOperationRejectionBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel writeOperationInspectionLabel = createLabel("Write Operation Inspection:");
        _writeOperationInspectionTextField = createTextField();
        Box writeOperationInspectionBox = new Box(BoxLayout.X_AXIS);
        writeOperationInspectionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        writeOperationInspectionBox.add(writeOperationInspectionLabel);
        writeOperationInspectionBox.add(_writeOperationInspectionTextField);
        writeOperationInspectionBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(evictionPolicyBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(evictionBatchSizeBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(cacheSizeBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(memoryManagerStateBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(highWatermarkBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(lowWatermarkBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(writeOperationRejectionBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(writeOperationInspectionBox);
        vertBox.add(Box.createVerticalStrut(2));

        setBorder(vertBox, "Memory Management");

        return vertBox;
    }

    /**
     * Builds the General section with five rows; name, instance id and secured come from the
     * space, and the two schema rows from the space config.
     */
    private Box createGeneralSection()
    {
        Box vertBox = new Box(BoxLayout.Y_AXIS);

        JLabel spaceNameLabel = createLabel("Space Name:");
        _spaceNameTextField = createTextField();
        Box spaceNameBox = new Box(BoxLayout.X_AXIS);
        spaceNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        spaceNameBox.add(spaceNameLabel);
        spaceNameBox.add(_spaceNameTextField);
        spaceNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel instanceIdLabel = createLabel("Instance Id:");
        _instanceIdTextField = createTextField();
        Box instanceIdBox = new Box(BoxLayout.X_AXIS);
        instanceIdBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        instanceIdBox.add(instanceIdLabel);
        instanceIdBox.add(_instanceIdTextField);
        instanceIdBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel spaceSchemaNameLabel = createLabel("Space Schema:");
        _spaceSchemaNameTextField = createTextField();
        Box spaceSchemaNameBox = new Box(BoxLayout.X_AXIS);
        spaceSchemaNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        spaceSchemaNameBox.add(spaceSchemaNameLabel);
        spaceSchemaNameBox.add(_spaceSchemaNameTextField);
        spaceSchemaNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel clusterSchemaNameLabel = createLabel("Cluster Schema:");
        _clusterSchemaNameTextField = createTextField();
        Box clusterSchemaNameBox = new Box(BoxLayout.X_AXIS);
        clusterSchemaNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        clusterSchemaNameBox.add(clusterSchemaNameLabel);
        clusterSchemaNameBox.add(_clusterSchemaNameTextField);
        clusterSchemaNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        JLabel securedLabel = createLabel("Secured:");
        _securedTextField = createTextField();
        Box securedBox = new Box(BoxLayout.X_AXIS);
        securedBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        securedBox.add(securedLabel);
        securedBox.add(_securedTextField);
        securedBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(spaceNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(instanceIdBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(spaceSchemaNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(clusterSchemaNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(securedBox);
        // The 77-pixel bottom strut pads this five-row section below its last row.
        vertBox.add(Box.createVerticalStrut(77));

        setBorder(vertBox, "General");

        return vertBox;
    }

    /**
     * Wraps the component in an etched border with a white highlight and grey shadow, titled with
     * the section name.
     */
    private void setBorder(JComponent component, String borderTitle)
    {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(142, 142, 142)), borderTitle));
    }

    /**
     * Each call returns a new read-only field with the control background, so values can be
     * selected and copied but not edited; all fields share the size constants above.
     */
    private JTextField createTextField()
    {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);
        return textField;
    }

    /**
     * Each label gets the fixed 150-pixel preferred and minimum width and may grow to 470, so the
     * fields that follow line up.
     */
    private JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }
}

/*
 * Shows the read-only configuration of one processing unit as a vertical stack of labelled text
 * fields and a bean properties component. setPUConfiguration stores the selected op string holder
 * and calls updateView. updateView asks the holder's primary provisioner, cast to GSM, for the
 * details of all units and fills the panel from the one whose name equals the op string's name.
 * The SLA and the bean level properties arrive marshalled; after unmarshalling they are read
 * through reflection, and the context properties are merged into the displayed beans map with any
 * security password masked. An exception during that refresh is logged at FINE, and fields already
 * set keep their new values.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.grid.gsc.ui.BeanPropertiesComponent;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class PUConfigurationPanel extends Box {

    /**
     * Display-only fields set by updateView and blanked by clear; createTextField makes each one
     * non-editable.
     */
    private JTextField _nameTextField;
    private JTextField _numberOfInstancesTextField;
    private JTextField _numberOfBackupsTextField;
    private JTextField _instancesPerVMTextField;
    private JTextField _instancesPerMachineTextField;

    /**
     * Shows each bean's properties plus a "Context" entry added by updateView.
     */
    private BeanPropertiesComponent _beanBeanPropertiesComponent;

    /**
     * Labels stay 170 pixels wide unless the row stretches them, up to 470; their height is fixed
     * at 21.
     */
    private final static Dimension labelSize = new Dimension(170, 21);

    private final static Dimension maxLabelSize = new Dimension(470, 21);

    /**
     * Text fields prefer 140 pixels and may shrink to 20 or grow to 750, at a fixed height of 23.
     */
    private final static Dimension textFieldSize = new Dimension(140, 23);

    private final static Dimension maxTextFieldSize = new Dimension(750, 23);

    private final static Dimension minTextFieldSize = new Dimension(20, 23);

    /**
     * Width in pixels of the strut that indents every row from the left border.
     */
    private final static int LEFT_ALLIGN = 3;

    /**
     * Holder last passed to setPUConfiguration; null means the fields are cleared on the next
     * refresh.
     */
    private TreeWorker.OpStringHolder _curOpStringHolder;

    private final MainUI _mainUI;

    private final long TIMEOUT = 1000;

    private final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    public PUConfigurationPanel(MainUI mainUI) {
        // Y_AXIS stacks the rows added in init from top to bottom.
        super(BoxLayout.Y_AXIS);

        _mainUI = mainUI;

        init();
    }

    private void init() {
        JLabel nameLabel = createLabel("Name:");
        _nameTextField = createTextField();
        // Each row is a strut, a label, a field and then glue, so the pair stays at the left and
        // any extra width goes to the glue; the other four rows follow the same pattern.
        Box nameBox = new Box(BoxLayout.X_AXIS);
        nameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        nameBox.add(nameLabel);
        nameBox.add(_nameTextField);
        nameBox.add(Box.createHorizontalGlue());

        JLabel numberOfInstancesLabel = createLabel("Number of Instances:");
        _numberOfInstancesTextField = createTextField();
        Box numberOfInstancesBox = new Box(BoxLayout.X_AXIS);
        numberOfInstancesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        numberOfInstancesBox.add(numberOfInstancesLabel);
        numberOfInstancesBox.add(_numberOfInstancesTextField);
        numberOfInstancesBox.add(Box.createHorizontalGlue());

        JLabel numberOfBackupsLabel = createLabel("Number of Backups:");
        _numberOfBackupsTextField = createTextField();
        Box numberOfBackupsBox = new Box(BoxLayout.X_AXIS);
        numberOfBackupsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        numberOfBackupsBox.add(numberOfBackupsLabel);
        numberOfBackupsBox.add(_numberOfBackupsTextField);
        numberOfBackupsBox.add(Box.createHorizontalGlue());

        JLabel instancesPerVMLabel = createLabel("Instances per VM:");
        _instancesPerVMTextField = createTextField();
        Box instancesPerVMBox = new Box(BoxLayout.X_AXIS);
        instancesPerVMBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        instancesPerVMBox.add(instancesPerVMLabel);
        instancesPerVMBox.add(_instancesPerVMTextField);
        instancesPerVMBox.add(Box.createHorizontalGlue());

        JLabel instancesPerMachineLabel = createLabel("Instances per Machine:");
        _instancesPerMachineTextField = createTextField();
        Box instancesPerMachineBox = new Box(BoxLayout.X_AXIS);
        instancesPerMachineBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        instancesPerMachineBox.add(instancesPerMachineLabel);
        instancesPerMachineBox.add(_instancesPerMachineTextField);
        instancesPerMachineBox.add(Box.createHorizontalGlue());

        _beanBeanPropertiesComponent = new BeanPropertiesComponent(new Color(230, 230, 230));
        _beanBeanPropertiesComponent.setBorder(BorderFactory.createTitledBorder("Deployment Properties"));

        // Rows are spaced by three-pixel struts, with four pixels before the properties component
        // and thirty after it at the bottom.
        add(Box.createVerticalStrut(3));
        add(nameBox);
        
        add(Box.createVerticalStrut(3));
        add(numberOfInstancesBox);
        
        add(Box.createVerticalStrut(3));
        add(numberOfBackupsBox);
        
        add(Box.createVerticalStrut(3));
        add(instancesPerVMBox);
        
        add(Box.createVerticalStrut(3));
        add(instancesPerMachineBox);
        
        add(Box.createVerticalStrut(4));
        add(_beanBeanPropertiesComponent);
        add(Box.createVerticalStrut(30));

        setBorder(BorderFactory.createTitledBorder("Processing Unit Configuration"));
    }

    /**
     * Fixes the column order, stops columns being rebuilt when the model changes, allows one
     * selected row, and makes resizing a column take width only from its neighbour.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }

    private JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        // Not editable and painted in the system control colour, so it reads as a displayed value
        // rather than an input.
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);

        return textField;
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);

        return label;
    }

    /**
     * Passing null clears the fields; otherwise the panel is refreshed at once from the
     * provisioner.
     */
    public void setPUConfiguration(TreeWorker.OpStringHolder opStringHolder) {
        _curOpStringHolder = opStringHolder;

        updateView();
    }

    private void updateView() {
        if (_curOpStringHolder == null) {
            clear();

            return;
        }

        // The cast sits outside the try block, so a provisioner of another type throws
        // ClassCastException to the caller instead of being logged.
        GSM gsm = ((GSM) _curOpStringHolder.getPrimaryProvisioner());
        // With no provisioner the method returns without clearing, so the previous unit's values
        // stay on screen.
        if (gsm == null) {
            return;
        }

        try {
            PUsDetails pusDetails = gsm.getPUsDetails();
            PUDetails puDetailsArray[] = pusDetails.getDetails();

            // Every unit is checked with no break, so if two units share the op string's name, the
            // later one's values remain; no match leaves the fields unchanged.
            for (PUDetails puDetails : puDetailsArray) {
                String puName = puDetails.getName();

                if (_curOpStringHolder.getOpString(false).getName().equals(puName)) {
                    int numOfInstances = puDetails.getNumberOfInstances();
                    int numOfBackups = puDetails.getNumberOfBackups();

                    _nameTextField.setText(puName);
                    // Concatenating with an empty string turns each int count into text, e.g. 2
                    // becomes "2".
                    _numberOfInstancesTextField.setText("" + numOfInstances);
                    _numberOfBackupsTextField.setText("" + numOfBackups);

                    MarshalledObject slaMarshObject = puDetails.getSla();
                    MarshalledObject beanLevelPropertiesMarshObject = puDetails.getBeanLevelProperties();
                    // get deserializes each object; failures such as a missing class end in the
                    // catch below.
                    Object sla = slaMarshObject.get();
                    Object beanLevelPropertiesObj = beanLevelPropertiesMarshObject.get();
                    // the unmarshalled SLA and bean level properties are accessed reflectively
                    Method getBeansMethod = beanLevelPropertiesObj.getClass().getMethod("getBeans");

                    // The returned value is cast without a check; if it is not a Map, a
                    // ClassCastException goes to the catch.
                    @SuppressWarnings("unchecked")
                    Map<String, Properties> beansMap = (Map<String, Properties>) getBeansMethod
                            .invoke(beanLevelPropertiesObj);
                    Method getContextPropertiesMethod = beanLevelPropertiesObj.getClass().getMethod(
                            "getContextProperties");
                    Properties contextProperties = (Properties) getContextPropertiesMethod
                            .invoke(beanLevelPropertiesObj);
                    // The key is overwritten only when present, so masking adds no entry to
                    // properties that lack it.
                    String securityUserPassword = contextProperties.getProperty("security.password");

                    // mask the password before it is displayed
                    if (securityUserPassword != null) {
                        contextProperties.setProperty("security.password", "*****");
                    }

                    // The context properties are shown as one more entry of the beans map; a bean
                    // already named "Context" would be replaced, and the unmarshalled map is
                    // changed in place.
                    beansMap.put("Context", contextProperties);

                    _beanBeanPropertiesComponent.setData(beansMap);

                    // These lookups come after the properties are shown, so a failure here leaves
                    // the name, counts and properties updated but the per-VM and per-machine
                    // fields unchanged.
                    Method getMaxInstancesPerVM = sla.getClass().getMethod("getMaxInstancesPerVM");
                    Method getMaxInstancesPerMachine = sla.getClass().getMethod("getMaxInstancesPerMachine");
                    Integer maxInstancePerVM = (Integer) getMaxInstancesPerVM.invoke(sla);
                    Integer maxInstancePerMachine = (Integer) getMaxInstancesPerMachine.invoke(sla);

                    // A null limit from the SLA makes toString throw, and the catch below absorbs
                    // it.
                    _instancesPerVMTextField.setText(maxInstancePerVM.toString());
                    _instancesPerMachineTextField.setText(maxInstancePerMachine.toString());
                }
            }
        } catch (Exception re) {
            // Every exception, checked or not, stops here; it is written with its stack trace only
            // when FINE logging is enabled, so the panel may show partial data with no message to
            // the user.
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, re.toString(), re);
            }
        }
    }

    /**
     * Blanks the five text fields only; the properties component keeps the data it last received.
     */
    private void clear() {
        _nameTextField.setText("");
        _numberOfInstancesTextField.setText("");
        _numberOfBackupsTextField.setText("");
        _instancesPerVMTextField.setText("");
        _instancesPerMachineTextField.setText("");
    }

    /**
     * Returns a fixed Spring beans XML document built by joining string literals.
     */
    private String getTestPuXMLText() {
        return "<beans xmlns=\"http://www.springframework.org/schema/beans\"" +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                "xmlns:context=\"http://www.springframework.org/schema/context\"" +
                "xmlns:os-core=\"http://www.openspaces.org/schema/core\"" +
                "xmlns:os-events=\"http://www.openspaces.org/schema/events\"" +
                "xmlns:os-remoting=\"http://www.openspaces.org/schema/remoting\"" +
                "xmlns:os-sla=\"http://www.openspaces.org/schema/sla\"" +
                "xmlns:os-jms=\"http://www.openspaces.org/schema/jms\"" +
                "xsi:schemaLocation=\"http://www.springframework.org/schema/beans "
                + "http://www.springframework.org/schema/beans/spring-beans.xsd" +
                "http://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context.xsd" +
                "http://www.openspaces.org/schema/core http://www.openspaces.org/schema/core/openspaces-core.xsd" +
                "http://www.openspaces.org/schema/events http://www.openspaces.org/schema/events/openspaces-events.xsd" +
                "http://www.openspaces.org/schema/remoting http://www.openspaces.org/schema/remoting/openspaces-remoting.xsd " +
                "http://www.openspaces.org/schema/jms http://www.openspaces.org/schema/jms/openspaces-jms.xsd" +
                "http://www.openspaces.org/schema/sla http://www.openspaces.org/schema/sla/openspaces-sla.xsd" +
                "\">" +
                "<bean id=\"propertiesConfigurer\" class=\"org.springframework.beans.factory.config.PropertyPlaceholderConfigurer\">" +
                "</bean>" +
                "<os-core:space id=\"space\" url=\"/./servlet\" />" +
                "<os-core:giga-space id=\"gigaSpace\" space=\"space\"/>" +
                "</beans>";
    }
}

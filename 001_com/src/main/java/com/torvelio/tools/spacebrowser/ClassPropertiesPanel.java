/*
 * Shows one space type's descriptor: its name, super types, FIFO and replication flags, id and
 * routing properties, a table of fixed properties, and its indexes split between an "Existing" tab
 * and an "In Progress" tab. setBasicTypeInfo stores the proxy, admin, type name and descriptor,
 * then either calls refresh (clear and rebuild everything) or rebuilds only what changed. The Add
 * button opens AddClassIndexDialog, records the chosen indexes as in progress in
 * _processedIndexes, and sends them with asyncAddIndexes. AsyncFutureListenerImpl marks entries
 * failed when the result carries an exception. The RefreshThread started in the constructor
 * consults shouldRefresh and updateRuntimeDetails, which re-fetch the descriptor and drop
 * in-progress entries whose names the descriptor now lists.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.UIHelper;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.async.AsyncFutureListener;
import com.mileren.async.AsyncResult;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.internal.metadata.PropertyInfo;
import com.mileren.metadata.StorageType;
import com.mileren.metadata.index.AddTypeIndexesResult;
import com.mileren.metadata.index.SpaceIndex;
import com.mileren.metadata.index.SpaceIndexType;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.tools.cluster.view.ColumnSortListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This panel represents the Class properties table, Class indexes
 */

public class ClassPropertiesPanel
  extends 	JPanel
  implements RefreshThread.RefreshableView
{
    /**
     * Descriptor being shown. When it is null, refresh and refreshClassIndexes build nothing.
     * updateRuntimeDetails replaces it with a fresh copy from _spaceAdmin.
     */
    private ITypeDesc			_basicTypeInfo;
    /**
     * Proxy of the shown space. It is the first-level key of _processedIndexes and the target of
     * asyncAddIndexes.
     */
    private ISpaceProxy			_spaceProxy;
    /**
     * Second-level key of _processedIndexes, and the name passed to asyncAddIndexes and
     * getClassDescriptor.
     */
    private String 				_typeName;
    private JPanel 				classPropertiesPanel = new JPanel();
    private JPanel				checkBoxesPanel = new JPanel();
    private JLabel 				classNameLabel = new JLabel();
    private JTextField 			classNameTF = new JTextField();
    private JCheckBox 			fifoModeCB = new JCheckBox();
    private JLabel 				fifoModeLabel = new JLabel("FIFO Enabled");
    private JLabel 				superClassesListLabel = new JLabel();
    private JTextField 			superClassesListTF = new JTextField();
    private JCheckBox 			replicationModeCB = new JCheckBox();
    private JLabel 				replicationModeLabel = new JLabel("Partial Replication Enabled");
    private JLabel              routingFieldNameLabel = new JLabel("Routing Field:");
    /**
     * Shows the descriptor's routing property name, or an empty string when it has none.
     */
    private JLabel 				routingFieldLabel = new JLabel();
    private JLabel              idPropertyFieldNameLabel = new JLabel("Id:");
    private JLabel 				idPropertyFieldLabel = new JLabel();
    
    /**
     * Header texts. The order in each column-name array below, not these names, decides which
     * value lands in which column.
     */
    public static String  		CN_NAME 		 	= "Name";
    public static String  		CN_INDEX			= "Index";
    public static String  		CN_TYPE  		 	= "Type";
    public static String  		CN_INDICATION 		= "Indication";
    public static String  		CN_STORAGE_TYPE 	= "Storage Type";

    /**
     * Column positions read by ClassIndexesTableModel.getCellValue and compareWrappers. They
     * follow processedClassIndexesColumnNames; the existing-index table only has positions 0 and
     * 1.
     */
    public static final int		CI_INDEX 			= 0;
    public static final int		CI_TYPE 			= 1;
    public static final int		CI_INDICATION 		= 2;
    
	/**
	 * buildClassPropertiesDataTable writes data[0], data[1] and data[2] in this order (name, type
	 * name, storage type), so this array must keep at least three entries.
	 */
	private String[] classPropertiesColumnNames = { CN_NAME, CN_TYPE, CN_STORAGE_TYPE };
    private String[] classIndexesColumnNames 	= { CN_INDEX,CN_TYPE };
    /**
     * The extra Indication column is rendered by ProcessedIndexesCellRenderer, which is attached
     * at position CI_INDICATION in jbInit.
     */
    private String[] processedClassIndexesColumnNames 	= { CN_INDEX,CN_TYPE,CN_INDICATION};

    /**
     * Field initializers run in textual order, so the column-name arrays must stay declared above
     * these models; otherwise the models would be built with null names.
     */
    private final ClassPropertiesTableModel classPropertiesTableModel =
        new ClassPropertiesTableModel(classPropertiesColumnNames);
    private JTable 								classPropertiesTable;
    private final ClassIndexesTableModel 		classIndexesTableModel =
    	new ClassIndexesTableModel(classIndexesColumnNames);
    private final JTable 						classIndexesTable = new BasicTable(classIndexesTableModel);

    private final ClassIndexesTableModel 		processedClassIndexesTableModel =
    	new ClassIndexesTableModel(processedClassIndexesColumnNames);
	private final JTable 						processedClassIndexesTable = new BasicTable(processedClassIndexesTableModel);

    final protected static Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
    
    /**
     * The failed icon is used for any non-blank indication other than IN_PROGRESS_INDICATION, and
     * the progress icon for that text. Both stay null if jbInit throws in the constructor.
     */
    private ImageIcon				_failedIcon;
    private ImageIcon				_progressIcon;

    /**
     * Names of the shown type's fixed properties, offered to AddClassIndexDialog as choices.
     * buildClassPropertiesDataTable rebuilds it whenever it builds the properties table.
     */
    private String[]				_curClassProperties;
    private JFrame 					_parentFrame;
    /**
     * Consulted by shouldRefresh to decide whether the background refresh may run.
     */
    private SpaceRuntimePanel		_spaceRuntimePanel;
    /**
     * Enabled only after at least one property row is added, and disabled again by clear.
     */
    private JButton              	_addIndexButton;
    private JButton              	_removeIndexButton;
    
    private String					EXISTING_INDEXES_TAB_NAME = "Existing";
    private String				 	IN_PROGRESS_INDEXES_TAB_NAME = "In Progress";
    /**
     * Written into the Indication cell by addProcessIndexRow and compared by the renderer to pick
     * an icon, so both places depend on this exact text.
     */
    private String					IN_PROGRESS_INDICATION = "In Progress";
    private String					FAILED_INDICATION = "Failed";
    
	/**
	 * Tab 0 is "Existing" and tab 1 is "In Progress", as added in jbInit. The Add handler selects
	 * index 1 directly.
	 */
	private JTabbedPane 		 	_classIndexesTabbedPane;
    /**
     * Maps proxy to type name to index name to request state. addProcessesIndexesMap puts entries
     * in as PROGRESS. An entry leaves only when clearCompletedClassIndexes finds its name among
     * the descriptor's indexes. Because the inner key is the index name, adding a name again
     * replaces the earlier entry. It is reached from the Add handler, the refresh path and the
     * async listener.
     */
    private Map<ISpaceProxy,Map<String,Map<String,ProcessIndexWrapper>>> _processedIndexes = new HashMap<ISpaceProxy,Map<String,Map<String,ProcessIndexWrapper>>>();
    //A remote admin is required to get the class info from the server
    private IInternalRemoteJSpaceAdmin _spaceAdmin; 

    /**
     * Builds the widgets, loads the two indication icons, then starts a RefreshThread with this
     * panel as its view. If any step throws, the later steps are skipped and the exception is only
     * logged.
     */
    public ClassPropertiesPanel(JFrame parentFrame, SpaceRuntimePanel spaceRuntimePanel)
    {
        _parentFrame = parentFrame;
        _spaceRuntimePanel = spaceRuntimePanel;
        try
        {
            jbInit();
            //failed
    		_failedIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/remove_enter.gif");
    		//under process
    		_progressIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/restore.gif");
            //create refresh thread to support the fetching of runtime details that are not presented by default
            new RefreshThread("Class-Indexes-Refresh",this).start();
            
        }
        catch(Exception ex)
        {
        	if( _logger.isLoggable( Level.SEVERE ) )
	        	_logger.log( Level.SEVERE, ex.toString(), ex );
        }    	
    }


    /**
     * Initiate UI properties
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception
    {
        // Lays this panel out as a single grid cell holding classPropertiesPanel. Its rows 0 to 2
        // hold the name, the super types and the checkbox strip. Row 3 holds a split pane with the
        // properties table on the left and the indexes box on the right.
        setLayout(new GridBagLayout());
        classNameLabel.setText("Data Type Name: ");
        classPropertiesPanel.setLayout(new GridBagLayout());
        classPropertiesPanel.setBorder(null);
        checkBoxesPanel.setLayout(new GridBagLayout());
        classNameTF.setText("");
        classNameTF.setEditable(false);
        superClassesListLabel.setText("Super Data Types List: ");
        superClassesListTF.setText("");
        superClassesListTF.setEditable(false);
        // The two checkboxes are disabled because they only display descriptor flags set by
        // refreshBasicTypeInfoProperties.
        fifoModeCB.setEnabled(false);
        replicationModeCB.setEnabled(false);
	    // Each rendered cell gets its own value as tooltip text, so a long type name can be read
	    // in full. The String cast holds because this model only stores the name, the type name
	    // and a storage name or "", and getValueAt returns "" beyond the last row.
	    classPropertiesTable = new JTable(classPropertiesTableModel) {
        	//Implement table cell tool tips.
        	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        	   Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        	   if (c instanceof JComponent) {
        	      JComponent jc = (JComponent)c;
        	      jc.setToolTipText((String)getValueAt(rowIndex, vColIndex));
        	   }
        	   return c;
        	}
    	};
	    JScrollPane classPropertiesScrollPane = new JScrollPane(classPropertiesTable);
	    ToolTipManager.sharedInstance().registerComponent(classPropertiesTable);
        classPropertiesTable.getTableHeader().setReorderingAllowed(false);
        // With auto-creation off, the columns built from the initial model stay fixed even if the
        // model later reports a structure change.
        classPropertiesTable.setAutoCreateColumnsFromModel(false);
        classPropertiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        classPropertiesTable.getTableHeader().addMouseListener(new ColumnSortListener());
	  
	    JScrollPane classIndexesScrollPane = new JScrollPane(classIndexesTable);
        classIndexesTable.getTableHeader().setReorderingAllowed(false);
        classIndexesTable.setAutoCreateColumnsFromModel(false);
        classIndexesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        
        // Only the Name column gets a preferred width of 100; AUTO_RESIZE_NEXT_COLUMN shares the
        // remaining width with the other columns.
        TableColumnModel columnModel = classPropertiesTable.getTableHeader().getColumnModel();
        TableColumn nameColumn = columnModel.getColumn(0);
        nameColumn.setPreferredWidth(100);

        // Flipping the selection back inside the listener undoes any user click, so the box keeps
        // showing the descriptor's value.
        fifoModeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fifoModeCB.setSelected(!fifoModeCB.isSelected());
            }
        });
        
        replicationModeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	replicationModeCB.setSelected(!replicationModeCB.isSelected());
            }
        });
        
        add(classPropertiesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        classPropertiesPanel.add(classNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 7, 2, 2), 0, 0));
        classPropertiesPanel.add(classNameTF, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        classPropertiesPanel.add(superClassesListLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 7, 2, 2), 0, 0));
        classPropertiesPanel.add(superClassesListTF, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));
        classPropertiesPanel.add(checkBoxesPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        // Holds, from left to right, the index tab pane, a 3-pixel strut and the column of
        // buttons.
        Box classIndexesBox 	= new Box(BoxLayout.X_AXIS);
	     JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, classPropertiesScrollPane, classIndexesBox);
	     // The properties table starts 400 pixels wide; the indexes box gets the rest.
	     splitPane.setDividerLocation(400);
	     splitPane.setBorder(null);
	    
        classPropertiesPanel.add(splitPane, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,2,1,2), 0, 0));
        Box classIndexesButtonsBox 	= new Box(BoxLayout.Y_AXIS);
        classPropertiesScrollPane.setBorder(BorderFactory.createTitledBorder("Properties"));
        classIndexesBox.setBorder(BorderFactory.createTitledBorder("Indexes"));
        Dimension buttonSize = new Dimension(70, 21);
        _addIndexButton = new JButton("Add");
        _addIndexButton.setToolTipText("Add class index");
        _addIndexButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Collects the names in column 0 (CI_INDEX) of the existing-index table so the
            	// dialog receives the indexes the type already has. For example, 2 existing rows
            	// give a 2-element array.
            	int rowCount = classIndexesTableModel.getRowCount();
            	String[] existingIndexes = new String[rowCount];
            	for (int row = 0; row < rowCount; ++row){
            		String indexPath = classIndexesTableModel.getValueAt(row, 0).toString();
            		existingIndexes[row] = indexPath;
            	}
                AddClassIndexDialog addClassIndexDialog = new AddClassIndexDialog(_parentFrame, _curClassProperties,existingIndexes);
                //show the dialog
                addClassIndexDialog.setVisible(true);
                // The dialog's result is read after setVisible returns. A null or empty array
                // means nothing is sent and the tab stays as it was.
                SpaceIndex[]spaceIndexes = addClassIndexDialog.getSpaceIndexes();
                if (spaceIndexes != null && spaceIndexes.length > 0){
                  // The listener captures the proxy and type name at request time. A result that
                  // arrives after the user switches to another type still updates the entries of
                  // the requesting type.
                  AsyncFutureListener<AddTypeIndexesResult>  asyncFutureListener = new AsyncFutureListenerImpl(_spaceProxy,_typeName);
                  // Entries are recorded as PROGRESS before the call. If asyncAddIndexes throws,
                  // the error is only logged and the entries remain in the map as in progress.
                  addProcessesIndexesMap(spaceIndexes);
                  try{
                    _spaceProxy.asyncAddIndexes(_typeName, spaceIndexes, asyncFutureListener);
                  }
                  catch(Throwable t){
                	  if( _logger.isLoggable( Level.SEVERE ) )
  		        	_logger.log( Level.SEVERE, t.toString(), t );
                  }
                  // Shows the In Progress tab. Rows for the new request appear only when the
                  // in-progress table is next rebuilt, because addProcessesIndexesMap adds no rows
                  // itself.
                  _classIndexesTabbedPane.setSelectedIndex(1);
                
                  
                }
            }
        });
        _removeIndexButton = new JButton("Remove");
        _removeIndexButton.setToolTipText("Remove class index");
        
        _removeIndexButton.setEnabled(false);
        // Fixes the button column at 70 pixels wide to match the 70x21 button size set below.
        classIndexesButtonsBox.setPreferredSize(new Dimension(70,200));
        classIndexesButtonsBox.add(Box.createVerticalStrut(21));
        classIndexesButtonsBox.add(_addIndexButton);
        classIndexesButtonsBox.add(Box.createVerticalStrut(3));
        classIndexesButtonsBox.add(Box.createVerticalGlue());
        _addIndexButton.setPreferredSize(buttonSize);
        _removeIndexButton.setPreferredSize(buttonSize);
        _addIndexButton.setMinimumSize(buttonSize);
        _removeIndexButton.setMinimumSize(buttonSize);
        _addIndexButton.setMaximumSize(buttonSize);
        _removeIndexButton.setMaximumSize(buttonSize);
        // Attaches the icon renderer to column 2 of the in-progress table, the only table that has
        // an Indication column.
        processedClassIndexesTable.getColumnModel().getColumn(CI_INDICATION).setCellRenderer(new ProcessedIndexesCellRenderer());
       
        JScrollPane 			  processedClassIndexesScrollPane 	= new JScrollPane(processedClassIndexesTable);
        // The tab order set here gives the in-progress tab index 1, which the Add handler relies
        // on.
        _classIndexesTabbedPane = new JTabbedPane();
        _classIndexesTabbedPane.addTab(EXISTING_INDEXES_TAB_NAME,classIndexesScrollPane);
        _classIndexesTabbedPane.addTab(IN_PROGRESS_INDEXES_TAB_NAME, processedClassIndexesScrollPane);
        _classIndexesTabbedPane.setPreferredSize(new Dimension(1000,500));
        _classIndexesTabbedPane.setBorder(null);
        classIndexesBox.add(_classIndexesTabbedPane);
        classIndexesBox.add(Box.createHorizontalStrut(3));
        classIndexesBox.add(classIndexesButtonsBox);
        
        // Strip columns 0 to 7 hold: FIFO checkbox and label, replication checkbox and label, the
        // "Id:" caption and value, then the "Routing Field:" caption and value.
        checkBoxesPanel.add(fifoModeCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));
        checkBoxesPanel.add(fifoModeLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));
        checkBoxesPanel.add(replicationModeCB, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,2), 0, 0));
        checkBoxesPanel.add(replicationModeLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));

        checkBoxesPanel.add(idPropertyFieldNameLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,20,2,2), 0, 0));
        checkBoxesPanel.add(idPropertyFieldLabel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));
        // The value labels get a 155x20 preferred size whatever their text, and a bold version of
        // their current font.
        idPropertyFieldLabel.setPreferredSize(new Dimension(155,20));
        idPropertyFieldLabel.setFont(idPropertyFieldLabel.getFont().deriveFont(Font.BOLD));

        checkBoxesPanel.add(routingFieldNameLabel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,40,2,2), 0, 0));
        checkBoxesPanel.add(routingFieldLabel, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0));
        routingFieldLabel.setPreferredSize(new Dimension(155,20));
        routingFieldLabel.setFont(routingFieldLabel.getFont().deriveFont(Font.BOLD));
    }
    
    /**
     * Creates the nested maps on demand for the current proxy and type name. Each requested index
     * is then stored under its name as PROGRESS, replacing any earlier wrapper of that name,
     * including a FAILED one.
     */
    protected void addProcessesIndexesMap(SpaceIndex[] spaceIndexes) {
    	Map<String,Map<String,ProcessIndexWrapper>> map  =  _processedIndexes.get(_spaceProxy);
    	if (map == null) {
    		map = new HashMap<String,Map<String,ProcessIndexWrapper>>();	
    		_processedIndexes.put(_spaceProxy,map);
    	}
    	Map<String,ProcessIndexWrapper>processedIndexesMap =  map.get(_typeName);
    	if (processedIndexesMap == null) {
    		processedIndexesMap = new HashMap<String,ProcessIndexWrapper>();
    		map.put(_typeName, processedIndexesMap);
    	}    	
    	for (SpaceIndex spaceIndex : spaceIndexes) {
			ProcessIndexWrapper wrapper = new ProcessIndexWrapper(spaceIndex,ProcessClassIndexIndication.PROGRESS);
			processedIndexesMap.put(spaceIndex.getName(), wrapper);
		}
	}


	/**
	 * clear(true) empties every widget but keeps the proxy, admin, type name and descriptor. Those
	 * are then used to rebuild the labels, the properties table and both index tables. Any
	 * exception is logged and leaves the panel partly filled.
	 */
	public void refresh(){
    	try{
    		// Clear all components
    		clear(true);
    		if (_basicTypeInfo != null ){
	            refreshBasicTypeInfoProperties();
	            buildClassPropertiesDataTable(classPropertiesColumnNames.length);
	            refreshClassIndexes();
    		}
    	}
    	catch (Exception ex){
    		if( _logger.isLoggable( Level.SEVERE ) )
	        	_logger.log( Level.SEVERE, ex.toString(), ex );
    	}
    	
    }
    
    /**
     * A null id or routing property name is shown as an empty label rather than the text "null".
     */
    private void refreshBasicTypeInfoProperties() {
        classNameTF.setText(_basicTypeInfo.getTypeName());
        superClassesListTF.setText(getSuperClasses(_basicTypeInfo.getSuperClassesNames()));
        fifoModeCB.setSelected(_basicTypeInfo.isFifoSupported());
        replicationModeCB.setSelected(_basicTypeInfo.isReplicable());
        String id = _basicTypeInfo.getIdPropertyName();
        id = (id == null) ? "" : id;
        String routingPropertyName = _basicTypeInfo.getRoutingPropertyName();
        routingPropertyName = (routingPropertyName == null) ? "" : routingPropertyName;
        routingFieldLabel.setText(routingPropertyName);
        idPropertyFieldLabel.setText(id);
	}


	/**
     *  Build the class properties details
     */
    private void buildClassPropertiesDataTable(int columnNumber)
    {
		// One data array is reused for every row. This works because DefaultTableModel.addRow
		// copies the array's values into a new row. Example: a type with 2 fixed properties yields
		// 2 rows and a 2-element _curClassProperties. With 0 properties, no row is added and the
		// Add button is not enabled here.
		Object[] data = new Object[columnNumber];
        int numOfProperties = _basicTypeInfo.getNumOfFixedProperties();
        _curClassProperties = new String[numOfProperties];
		for (int numRow = 0; numRow < numOfProperties; numRow++)
	    {
			PropertyInfo property = _basicTypeInfo.getFixedProperty(numRow);
			data[0] = property.getName();
			data[1] = property.getTypeName();
			_curClassProperties[numRow] = property.getName();
			StorageType storageType = property.getStorageType();
			// A property without a storage type shows an empty cell.
			data[2] = storageType == null ? "" : storageType.name();
            _curClassProperties[numRow] = property.getName();

			classPropertiesTableModel.addRow(data);
			if (!_addIndexButton.isEnabled()){
			  _addIndexButton.setEnabled(true);
			}
	    }
		
    }

    /**
     * First removes in-progress entries that the descriptor now lists, then appends one row per
     * descriptor index with a null indication. It does not clear the existing-index table itself;
     * refresh and the type-change branch of setBasicTypeInfo clear it before calling.
     */
    private void buildClassIndexesDataTable(ITypeDesc typeDesc)
    {
    	
    	clearCompletedClassIndexes(typeDesc);
    	for (SpaceIndex spaceIndex:typeDesc.getIndexes().values()){
    		IndexWrapper indexWrapper = new IndexWrapper(spaceIndex.getName(), spaceIndex.getIndexType());
    		classIndexesTableModel.addWrapper(indexWrapper);
    	}
    	
    }
    
    /**
     * Build the super class list as a string with ";" as a separator
     */
    private static String getSuperClasses(String[] superClasses)
	{
		// Skips element 0 and joins the rest with "  ;  ". For example, {"Child", "Parent",
		// "Base"} becomes "Parent  ;  Base", and a one-element array gives "".
		StringBuilder superClassesList = new StringBuilder();
		
	    // The first one is the type itself
		for (int i=1 ; i < superClasses.length ; ++i)
		{
			superClassesList.append(superClasses[i]);
			if (i != superClasses.length -1 )
				superClassesList.append("  ;  ");
		}
		
		return superClassesList.toString();
	}
	
    /**
     * With false, it also forgets the proxy, admin, type name and descriptor, which makes
     * shouldRefresh return false and refresh build nothing. _processedIndexes is never touched, so
     * in-progress records survive and reappear when the same proxy and type are shown again.
     */
    public void clear(boolean isClearOnlyComponents){
		if ( !isClearOnlyComponents ){
			_spaceProxy = null;
			_spaceAdmin = null;
			_typeName = null;
			_basicTypeInfo = null;
		}
        classPropertiesTableModel.clear();
        processedClassIndexesTableModel.clear();
        _addIndexButton.setEnabled(false);
        classNameTF.setText("");
        superClassesListTF.setText("");
        fifoModeCB.setSelected(false);
        replicationModeCB.setSelected(false);
        routingFieldLabel.setText("");
        idPropertyFieldLabel.setText("");
        classIndexesTableModel.clear();
    }
	public String getTypeName(){
		return _typeName;
	}

	/**
	 * Both change flags are computed before the fields are overwritten, because they compare the
	 * old values with the new arguments. A new proxy triggers a full refresh. The same proxy with
	 * a new type name rebuilds the labels and tables in place. The same proxy and the same type
	 * only re-run refreshClassIndexes.
	 */
	public void setBasicTypeInfo(String typeName, ISpaceProxy spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin, ITypeDesc basicTypeInfo)
	{
	  boolean isSpaceChanged 
	    = (_spaceProxy == null && spaceProxy != null) ||
		  !_spaceProxy.equals(spaceProxy);
      
	  boolean isTypeNameChanged = (_typeName == null && typeName != null) ||
				 					!_typeName.equals(typeName);
	  _spaceProxy = spaceProxy;
	  _spaceAdmin = spaceAdmin;
	  _basicTypeInfo = basicTypeInfo;
	  _typeName = typeName;
	   
	  if (isSpaceChanged)
		refresh();
	  else{
	  	// refresh is not called in this branch, so the three table models are cleared here before
	  	// the properties table is rebuilt.
	  	if (isTypeNameChanged){ //the space is the same
    		// set all new properties
	    	refreshBasicTypeInfoProperties();
	    	classPropertiesTableModel.clear();
		    classIndexesTableModel.clear();
            processedClassIndexesTableModel.clear();
	    	buildClassPropertiesDataTable(classPropertiesColumnNames.length);
	    }
		// The index tables are refilled after the type-change branch has cleared them.
		refreshClassIndexes();
	  }
	}
	
	/**
	 * A non-editable DefaultTableModel for the class properties
	 * 
	 */
	class ClassPropertiesTableModel extends DefaultTableModel
	{
	    /**
	     * Rows are stored as plain DefaultTableModel rows. Column names come from the array passed
	     * in, starting with zero rows.
	     */
	    public ClassPropertiesTableModel(String[] columnNames) 
	    {
	    	super(columnNames, 0);
	    }

	    public void clear()
	    {
	    	// Empties the rows directly and fires a single deletion event for rows 0 to size-1.
	    	// The event is skipped when there were no rows, since the range 0 to -1 names no rows.
	    	int vSize = dataVector.size();
	    	dataVector.clear();
	    	if (vSize  > 0)
	    		fireTableRowsDeleted(0, vSize -1);
	    }

	    public boolean isCellEditable(int row, int col)
	    {
	    	return false;
	    }
	    
	    public Object getValueAt(int row, int column)
	    {
	    	// A row index past the data returns "" instead of throwing. For example, a renderer
	    	// asking for row 3 of a 2-row model gets "".
	    	if(row < dataVector.size() )
	    		return super.getValueAt(row, column);
	    	else return "";
	    }
	    
	}

	/**
	 * One class serves both index tables. The array passed in sets the columns (two for existing
	 * indexes, three with Indication), and getCellValue maps each position through the CI_
	 * constants.
	 */
	class ClassIndexesTableModel extends BasicSortableTableModel{
	    public ClassIndexesTableModel(String[] columnNames) 
	    {
	    	this.columnNames = columnNames;
	    }

        @Override
        protected void initColumnNames() {
           // do nothing
        }
	    
	    public boolean isCellEditable(int row, int col)
	    {
	    	return false;
	    }

		@Override
		public Object getCellValue(BasicWrapper basicWrapper, int column) {
			// Unknown column positions yield null. For existing-index rows, the Indication value
			// is null because those wrappers are built without one.
			IndexWrapper indexWrapper = (IndexWrapper)basicWrapper;
			switch(column){    
	            case CI_INDEX:
	                return indexWrapper.getIndexName();    
	            case CI_TYPE:
	                return indexWrapper.getIndexType();   
	            case CI_INDICATION:
	                return indexWrapper.getIndication();   
			}
			return null;    
		}   

		/**
		 * Compares case-insensitively, and sorts descending by swapping the operands. Example:
		 * "age" against "Name" compares "age" with "name", which is negative, so "age" sorts first
		 * ascending. Index types are compared by enum constant name. Any other column returns 0
		 * and leaves the order unchanged.
		 */
		@Override
		protected int compareWrappers(BasicWrapper wrapper1,
				BasicWrapper wrapper2, int colIndex, boolean ascending) {
			IndexWrapper indexWrapper1 = (IndexWrapper)wrapper1;
			IndexWrapper indexWrapper2 = (IndexWrapper)wrapper2;
			switch(colIndex){    
            case CI_INDEX:
            	String indexName1 = indexWrapper1.getIndexName();
            	String indexName2 = indexWrapper2.getIndexName();
            	if (ascending)
            		return indexName1.compareToIgnoreCase(indexName2);
            	else
            		return indexName2.compareToIgnoreCase(indexName1);
            case CI_TYPE:
            	SpaceIndexType indexType1 = indexWrapper1.getIndexType();
            	SpaceIndexType indexType2 = indexWrapper2.getIndexType();
            	if (ascending)
            		return indexType1.name().compareToIgnoreCase(indexType2.name());
            	else
            		return indexType2.name().compareToIgnoreCase(indexType1.name());   
            case CI_INDICATION:
            	String indexIndication1 = indexWrapper1.getIndication();
            	String indexIndication2 = indexWrapper2.getIndication();
            	if (ascending)
            		return indexIndication1.compareToIgnoreCase(indexIndication2);
            	else
            		return indexIndication2.compareToIgnoreCase(indexIndication1);
            	
			}
			return 0;
		}	    

	}
	
	/**
	 * Does nothing without a descriptor. Otherwise it rebuilds the existing-index rows first, so
	 * completed requests leave the in-progress map before that table is built.
	 */
	public  void refreshClassIndexes(){
		if (_basicTypeInfo != null){
	    	buildClassIndexesDataTable(_basicTypeInfo);
	    	refreshProcessedClassIndexes();
		}
	}

	
	/**
	 * For each index the descriptor lists, removes the in-progress entry of the same name, and
	 * removes its row if one was ever created. Example: in progress {"price", "age"} with "price"
	 * now in the descriptor leaves only "age". An entry never rendered leaves the map without any
	 * table change.
	 */
	private void clearCompletedClassIndexes(ITypeDesc typeDesc) {
		Map<String,Map<String,ProcessIndexWrapper>> map  =  _processedIndexes.get(_spaceProxy);
    	if (map == null)
    		return;
    	Map<String,ProcessIndexWrapper> processedIndexesMap =  map.get(_typeName);
    	if (processedIndexesMap == null || processedIndexesMap.size() == 0)
    		return;
    	
    	ProcessIndexWrapper removedWrapper;
    	for (SpaceIndex curSpaceIndex:typeDesc.getIndexes().values()){
    		 removedWrapper = processedIndexesMap.remove(curSpaceIndex.getName());
  	      if (removedWrapper != null && removedWrapper.getIndexTableWrapper() != null)
  	    	processedClassIndexesTableModel.removeWrapper(removedWrapper.getIndexTableWrapper());
			
		}
		
	}


	private void refreshProcessedClassIndexes() {
		//build the processed indexes table
		buildProcessedClassIndexesDataTable();
		
	}
	
	/**
	 * Appends one row per in-progress entry of the current proxy and type name. The table is not
	 * cleared here; each call creates new row wrappers and re-points each entry at its newest row.
	 */
	private void buildProcessedClassIndexesDataTable(){
		Map<String,Map<String,ProcessIndexWrapper>> map  =  _processedIndexes.get(_spaceProxy);
    	if (map != null){
	    	Map<String,ProcessIndexWrapper> processedIndexesMap =  map.get(_typeName);
	    	if (processedIndexesMap !=  null){
			    for (Iterator<ProcessIndexWrapper> iterator = processedIndexesMap.values().iterator(); iterator.hasNext();){
			      ProcessIndexWrapper processIndexWrapper = iterator.next();
			      addProcessIndexRow(processIndexWrapper);
			    }
	    	}
    	}

	}

	/**
	 * PROGRESS becomes "In Progress" and any other state, that is FAILED, becomes "Failed". The
	 * row wrapper is stored back on the entry so clearCompletedClassIndexes can later remove that
	 * exact row.
	 */
	private void addProcessIndexRow(ProcessIndexWrapper processIndexWrapper){
		ProcessClassIndexIndication indication = processIndexWrapper.getIndication();
		SpaceIndex spaceIndex = processIndexWrapper.getSpaceIndex();
		SpaceIndexType   indexType = spaceIndex.getIndexType();
		String name = spaceIndex.getName();
		
		String indicationDescr;
		
		if(indication.equals(ProcessClassIndexIndication.PROGRESS))
		  indicationDescr = IN_PROGRESS_INDICATION;
		else
		  indicationDescr = FAILED_INDICATION;
		IndexWrapper indexWrapper = new IndexWrapper(name, indexType,indicationDescr);
		processedClassIndexesTableModel.addWrapper(indexWrapper);
		processIndexWrapper.setIndexTableWrapper(indexWrapper);
	}

	private class ProcessedIndexesCellRenderer extends DefaultTableCellRenderer{

		@Override
		public Component getTableCellRendererComponent(
		    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			// The super call sets the text, colours and border first; the icon is then chosen from
			// the text. The values arrive from addProcessIndexRow, which always supplies one of
			// the two indication strings.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); 
			String  val = value.toString();
	        if (val.trim().length() > 0)
		    {
	        	ImageIcon icon =  (val.equals(IN_PROGRESS_INDICATION)) ? _progressIcon : _failedIcon;
	        	this.setIcon(icon);
		    }
	        return this;

		}		
	}


	/**
	 * Its fields shadow the panel's own _spaceProxy and _typeName, so the lookup uses the proxy
	 * and type name of the request, not the type currently shown.
	 */
	private class AsyncFutureListenerImpl
	  implements AsyncFutureListener<AddTypeIndexesResult> {
		private ISpaceProxy _spaceProxy;
		private String _typeName;

		public AsyncFutureListenerImpl(ISpaceProxy spaceProxy, String typeName) {
			_spaceProxy = spaceProxy;
			_typeName = typeName;
		}

		public void onResult(AsyncResult<AddTypeIndexesResult> result) {
			// On an exception, every entry under that proxy and type name is set to FAILED, not
			// only those of this request. A successful result changes nothing here; those entries
			// are removed once the descriptor lists them. The table reflects the new state only
			// when its rows are rebuilt, because addProcessIndexRow reads the state at row
			// creation.
			Exception exception = result.getException();
			if( _logger.isLoggable( Level.FINE ) )
	        	_logger.fine( "RESULT:" + result.toString() + " ,exceptuion:" + result.getException() + " ,result:" + result.getResult() );
	         Map<String,Map<String,ProcessIndexWrapper>> map  =  _processedIndexes.get(_spaceProxy);
	    	 if (map != null){
		    	Map<String,ProcessIndexWrapper> processedIndexesMap =  map.get(_typeName);
		    	if (processedIndexesMap !=  null){
				    for (Iterator<ProcessIndexWrapper> iterator = processedIndexesMap.values().iterator(); iterator.hasNext();){
				      ProcessIndexWrapper processIndexWrapper = iterator.next();
				      if(exception != null){
				    	_logger.info("set faild indication to wrapper");
				        processIndexWrapper.failed();
				      }
				    }
		    	}
	    	}
		}
	}
	
    /**
     * One immutable table row. The two-argument constructor leaves the indication null, which is
     * used for existing-index rows.
     */
    private class IndexWrapper extends BasicWrapper{
    	private final String 		_indexName;
    	private final SpaceIndexType 	_indexType;
    	private final String 			_indication; 
    	 
        IndexWrapper(String indexName, SpaceIndexType indexType) {
        	this(indexName,indexType,null);
        }
        IndexWrapper(String indexName, SpaceIndexType indexType, String indication) {
            _indexName = indexName;
            _indexType = indexType;
            _indication = indication;
        }
        public String getIndexName() {
        	return _indexName;
        }
        public SpaceIndexType  getIndexType() {
        	return _indexType;
        }
        public String  getIndication() {
        	return _indication;
        }
		@Override
		public boolean compareRuntimeDetails(BasicWrapper wrapper) {
			// Always reports a difference, so no two wrappers are treated as having the same
			// runtime details.
			return false;
		}
		/**
		 * Combines the enclosing panel, name, type and indication with the usual multiply-by-31
		 * scheme, matching the fields equals checks. Null fields contribute 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((_indexName == null) ? 0 : _indexName.hashCode());
			result = prime * result + ((_indexType == null) ? 0 : _indexType.hashCode());
			result = prime * result + ((_indication == null) ? 0 : _indication.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			IndexWrapper other = (IndexWrapper) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (_indexName == null) {
				if (other._indexName != null)
					return false;
			} else if (!_indexName.equals(other._indexName))
				return false;
			// Index types are compared by reference, which is correct for enum constants.
			if (_indexType != other._indexType)
				return false;
			if (_indication == null) {
				if (other._indication != null)
					return false;
			} else if (!_indication.equals(other._indication))
				return false;
			return true;
		}
		private ClassPropertiesPanel getOuterType() {
			return ClassPropertiesPanel.this;
		}

    }

    /**
     * PROGRESS is set when an index is requested; FAILED is set by the async listener.
     */
    private enum ProcessClassIndexIndication{
    	PROGRESS,FAILED;
    }
    
    /**
     * Mutable request record. It links the requested SpaceIndex, its current state, and the newest
     * row built for it in the in-progress table.
     */
    private class ProcessIndexWrapper{
    	 private ProcessClassIndexIndication _indication;
    	 private SpaceIndex _spaceIndex;
    	 private IndexWrapper _indexTableWrapper;
    	 
    	ProcessIndexWrapper(SpaceIndex spaceIndex, ProcessClassIndexIndication indication) {
			_spaceIndex = spaceIndex;
			_indication = indication;
		}

		/**
		 * One-way change: nothing sets PROGRESS back on the same wrapper. Only
		 * addProcessesIndexesMap replacing the entry starts a fresh PROGRESS state.
		 */
		public void failed(){
    		_indication = ProcessClassIndexIndication.FAILED;
    	}
		
		public SpaceIndex getSpaceIndex() {
			return _spaceIndex;
		}
		public ProcessClassIndexIndication getIndication() {
			return _indication;
		}
		
		public void setIndexTableWrapper (IndexWrapper indexWrapper){
			_indexTableWrapper = indexWrapper;
		}
		
		public  IndexWrapper getIndexTableWrapper (){
			return _indexTableWrapper;
		}

    }

	@Override
	public void updateRuntimeDetails() {
		// Re-fetches the descriptor by type name through the remote admin, then rebuilds the index
		// tables from it. Only RemoteException is caught and logged; other exceptions reach the
		// caller. A null descriptor makes refreshClassIndexes do nothing.
		try {
			//refresh _basicTypeInfo
			_basicTypeInfo = _spaceAdmin.getClassDescriptor(_typeName);
			refreshClassIndexes();
			refreshProcessedClassIndexes();
		} catch (RemoteException re) {
			if( _logger.isLoggable( Level.SEVERE ) )
	        	_logger.log( Level.SEVERE, re.toString(), re );
		}
		
	}


	@Override
	public boolean shouldRefresh() {
		// True only while the runtime panel is not running and has refresh invoked, and the admin,
		// proxy and type name are all set. After clear(false) nulls them, this stays false until
		// setBasicTypeInfo supplies new values.
		return (!_spaceRuntimePanel.isRunning() && _spaceRuntimePanel.isInvokeRefresh() && _spaceAdmin != null && _spaceProxy != null && _typeName != null);
	}
	
    public Logger getLogger(){
    	return _logger;
    }

}

/*
 * Shows a non-modal dialog for browsing a script folder as a tree, editing scripts in tabs and
 * running them through a BSF scripting engine. The constructor registers named beans (config,
 * console streams, result renderer, the utilities class and an optional database connection) into
 * one BSFManager, then builds the UI. ActionHandler receives every toolbar button, double-clicks
 * in the tree and IPC messages that swap the database bean. ScriptTreeModel lists the directory
 * named by the isql.scripts system property on demand and renames files when a tree cell is
 * edited. Open editor tabs are keyed by the file's absolute path, stored as the tab tooltip, and
 * opening, running, saving and renaming all find tabs by that path.
 */
package org.cybetro.ui;

import org.apache.bsf.BSFManager;
import org.apache.bsf.util.IOUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.cybetro.core.IPCListener;
import org.cybetro.core.SystemConfig;
import org.cybetro.sql.DatabaseConnection;
import org.cybetro.sql.ResultSetViewer;
import org.cybetro.swing.JConsole;
import org.cybetro.swing.JTextPopup;
import org.cybetro.swing.ResultSetContainer;
import org.cybetro.swing.SimpleTextEditor;
import org.cybetro.util.BasicUtilities;

/**
 * Simple script manager used to execute script extensions within the
 * cybeTro system.
 */
public class ScriptManager extends JDialog {
  
  //~ Static fields/initializers -----------------------------------------------
  
  /** Our application scripting thread group */
  public static final ThreadGroup SCRIPT_GROUP = new ThreadGroup("isql-scripts");
  /** DB bean registration identifier */
  public final static String
    BEAN_ID_DATABASE_CONNECTION = "isql_db";
  /** iSQL configuration registration identifer */  
  public final static String
    BEAN_ID_iSQL_CONFIG = "isql_config";
  /** iSQL utilities registration identifer */  
  public final static String
    BEAN_ID_iSQL_UTILITES = "isql_util";
  /** iSQL result-set renderer registration identifer */    
  public final static String
    BEAN_ID_RESULT_RENDERER = "isql_renderer";
  /** System standard output registration identifer */  
  public final static String
    BEAN_ID_CONSOLE_OUT = "out",
    /** System error output registration identifer */    
    BEAN_ID_CONSOLE_ERR = "err";
  
  //~ Instance fields ----------------------------------------------------------
  
  /** Bad script icon */
  private final Icon icoUnknown =
    BasicUtilities.loadIconResource("BadScript16");
  
  //Scripting engine
  private BSFManager scriptManager = new BSFManager();
  
  /**
   * Field initializers run in textual order, so this must stay above the two flags below, which
   * read from it.
   */
  private SystemConfig isqlConfig = SystemConfig.getInstance();
  
  /**
   * Read once when the dialog is built; later changes to these properties do not affect an open
   * dialog.
   */
  private boolean useDebug = isqlConfig.getBooleanProperty("Script.Debug"),
    beVerbose = isqlConfig.getBooleanProperty("Script.Verbose");
  
  /**
   * The tree and the renderer both depend on this model; the renderer compares nodes against its
   * ROOT to label the top node.
   */
  private ScriptTreeModel mdlScripts = new ScriptTreeModel();
  private JTree treScripts = new JTree(mdlScripts);
  
  /**
   * The horizontal split holds the tree on the left and the editor tabs on the right; the vertical
   * split stacks that pair above the console.
   */
  private JSplitPane
    sppTreeEditorView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT),
    sppRoot = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  
  private JTextPopup popup = new JTextPopup();
  /**
   * One handler serves the buttons, the tree's mouse clicks and the IPC subscription. Its
   * constructor only stores this reference, so it can be built during field initialization before
   * the UI exists.
   */
  private ActionHandler actionHandler = new ActionHandler(this);
  private JToolBar editorToolbar = new JToolBar(JToolBar.HORIZONTAL);
  /**
   * Each tab holds a SimpleTextEditor whose tooltip is the file's absolute path; that path is the
   * key used to reopen, run, save and rename.
   */
  private ResultSetContainer fileContainer =
    new ResultSetContainer(JTabbedPane.TOP, 5);
  private JTabbedPane execContainer = new JTabbedPane(JTabbedPane.BOTTOM);
  
  /**
   * Must be created before the streams below, because their initializers call createFilteredStream
   * on it.
   */
  private JConsole console =
    new JConsole(BasicUtilities.getString("Script_Console_Ready"));
  
  private JButton
    btnExecute = new JButton(BasicUtilities.loadToolbarIconResource("Play")),
    btnSave = new JButton(BasicUtilities.loadToolbarIconResource("Save")),
    btnSaveAs = new JButton(BasicUtilities.loadToolbarIconResource("SaveAs")),
    btnDelete = new JButton(BasicUtilities.loadToolbarIconResource("Delete")),
    btnOpen = new JButton(BasicUtilities.loadToolbarIconResource("Open")),
    btnOK = new JButton(BasicUtilities.getString("Ok")),
    btnNew = new JButton(BasicUtilities.loadToolbarIconResource("New"));
  
  /**
   * All three streams autoflush, so each println shows in the console at once; out and err are
   * also handed to scripts as beans, so script output lands in the same console.
   */
  private PrintStream
    dbg = new PrintStream(console.createFilteredStream(JConsole.
    CATEGORY_SCRIPT_DEBUG), true),
    out = new PrintStream(console.createFilteredStream("system"), true),
    err = new PrintStream(console.createFilteredStream("err"), true);
  
  //~ Methods ------------------------------------------------------------------
  
  /**
   * Entry point used to launch the script manager
   * 
   * @param jf parent frame
   * @param jdb the database connection
   * 
   * @return int
   */
  public static int showDialog(JFrame jf,
                               DatabaseConnection jdb,
                               ResultSetViewer jrs) {
    
    Object param = null;
    
    try {
      // The constructor registers the beans and builds the components; pack must follow it so the
      // later sizing has laid-out children.
      ScriptManager dlg = new ScriptManager(jdb, jrs);
      dlg.pack();
      // The fixed 640x480 size replaces the packed size; the divider calls come after it because
      // proportional locations depend on the current size.
      dlg.setSize(640, 480);
      // Gives the tree and editor area 80% of the height, leaving the bottom 20% to the console.
      dlg.sppRoot.setDividerLocation(0.80);
      // The left pane is exactly the tree's preferred width plus the divider width, so all
      // remaining width goes to the editors.
      dlg.sppTreeEditorView.setDividerLocation(dlg.treScripts.
        getPreferredSize().width +
        dlg.sppTreeEditorView.getDividerSize());
      dlg.setLocationRelativeTo(jf);
      // The dialog is non-modal, so this returns straight away and the method reports 0; -1 is
      // returned only if building or laying out the dialog throws.
      dlg.show();
      return 0;
    } catch (final Throwable t) {
      BasicUtilities.HandleException(t, BasicUtilities.getString(""), true);
      return -1;
    }
    
  }
  
  private ScriptManager(
    DatabaseConnection db, ResultSetViewer rsRenderer) {
    
    super();
    
    // Closing the window calls dispose, so the IPC unsubscribe in the dispose override also runs
    // when the user closes it from the title bar.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setTitle(BasicUtilities.getString("Script_Manager_Title"));
    setModal(false);
    
    //Configure the script manager
    
    console.configure(isqlConfig);
    // Lets a later change of database connection re-register or remove the database bean while the
    // dialog is open; dispose undoes this subscription.
    isqlConfig.getIPCService().subscribe(actionHandler,
      "isql-service-change");
    
    //Load our classpath
    
    scriptManager.setClassLoader(isqlConfig.getRuntimeClassLoader());
    // Scripts get both the runtime class loader and the runtime classpath from the config, so they
    // see the same classes as the application.
    String scriptPath = isqlConfig.getRuntimeClasspath();
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Set_Script_Path", scriptPath));
    }
    
    scriptManager.setClassPath(scriptPath);
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Script_Bean_Register",
        BEAN_ID_iSQL_CONFIG));
    }
    
    // Each bean id becomes a name scripts can look up in the engine; the verbose messages only
    // report these registrations.
    scriptManager.registerBean(BEAN_ID_iSQL_CONFIG, isqlConfig);
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Script_Bean_Register",
        BEAN_ID_CONSOLE_OUT));
    }
    
    scriptManager.registerBean(BEAN_ID_CONSOLE_OUT, out);
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Script_Bean_Register",
        BEAN_ID_CONSOLE_ERR));
    }
    
    scriptManager.registerBean(BEAN_ID_CONSOLE_ERR, err);
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Script_Bean_Register",
        BEAN_ID_RESULT_RENDERER));
    }
    
    scriptManager.registerBean(BEAN_ID_RESULT_RENDERER, rsRenderer);
    
    if (beVerbose) {
      out.println(BasicUtilities.getString("Script_Bean_Register",
        BEAN_ID_iSQL_UTILITES));
    }
    
    //The utilities are registered as a class, giving scripts its static methods
    scriptManager.registerBean(BEAN_ID_iSQL_UTILITES,
      (basicUtilitiesClass == null ?
      (basicUtilitiesClass = loadClass("org.cybetro.util.BasicUtilities")) :
      basicUtilitiesClass));
    
    // With no connection, no database bean is registered and only a warning is printed (when
    // verbose); an IPC message can still register one later.
    if (db != null) {
      
      if (beVerbose) {
        out.println(BasicUtilities.getString("Script_Bean_Register",
          BEAN_ID_DATABASE_CONNECTION));
      }
      
      scriptManager.registerBean(BEAN_ID_DATABASE_CONNECTION, db);
    } else {
      
      if (beVerbose) {
        err.println(BasicUtilities.getString("Script_DB_Warning",
          BEAN_ID_DATABASE_CONNECTION));
      }
      
    }
    
    //Configure ourselves
    
    try {
      // Any failure while building the components is discarded, so the dialog is still returned
      // with whatever was added before the failure.
      initUI();
    } catch (final Throwable t) {//Nothing to do
    }
    
  }
  
  private void initUI() {
    popup.addJTextComponent(console);
    
    JToolBar tbr = new JToolBar(JToolBar.HORIZONTAL);
    
    // Doubles the OK button's preferred width and then locks it, so the toolbar glue cannot
    // stretch or shrink it.
    btnOK.setPreferredSize(new Dimension(2 * btnOK.getPreferredSize().width,
      btnOK.getPreferredSize().height));
    BasicUtilities.lockComponentToPerferredSize(btnOK);
    
    btnOK.setToolTipText(BasicUtilities.getString("Close_This_Dialog"));
    btnExecute.setToolTipText(BasicUtilities.getString("Script_Exec_Tip"));
    btnSave.setToolTipText(BasicUtilities.getString("Script_Save_Tip"));
    btnSaveAs.setToolTipText(BasicUtilities.getString("Script_SaveAs_Tip"));
    btnNew.setToolTipText(BasicUtilities.getString("Script_New_Tip"));
    btnDelete.setToolTipText(BasicUtilities.getString("Script_Delete_Tip"));
    
    // All seven buttons share the handler, which tells them apart by comparing the event source
    // with each button field.
    btnOK.addActionListener(actionHandler);
    btnNew.addActionListener(actionHandler);
    btnExecute.addActionListener(actionHandler);
    btnSave.addActionListener(actionHandler);
    btnSaveAs.addActionListener(actionHandler);
    btnDelete.addActionListener(actionHandler);
    btnOpen.addActionListener(actionHandler);
    
    // One zero Insets instance is shared, so the icon buttons sit tight against their icons.
    Insets is = new Insets(0, 0, 0, 0);
    
    btnOK.setMargin(is);
    btnNew.setMargin(is);
    btnExecute.setMargin(is);
    btnSave.setMargin(is);
    btnSaveAs.setMargin(is);
    btnDelete.setMargin(is);
    btnOpen.setMargin(is);
    
    
    // Only execute, save, save-as and new get keyboard mnemonics; open, delete and OK have none.
    btnExecute.setMnemonic('X');
    btnSave.setMnemonic('S');
    btnSaveAs.setMnemonic('A');
    btnNew.setMnemonic('N');
    
    editorToolbar.setFloatable(false);
    editorToolbar.add(btnOpen);
    editorToolbar.add(btnNew);
    editorToolbar.add(btnDelete);
    editorToolbar.add(btnSave);
    editorToolbar.add(btnSaveAs);
    editorToolbar.addSeparator();
    editorToolbar.add(btnExecute);
    
    tbr.setFloatable(false);
    tbr.add(Box.createHorizontalGlue());
    tbr.add(btnOK);
    tbr.add(Box.createHorizontalStrut(12));
    
    // The editor toolbar sits on top, the split panes fill the centre and the OK bar sits at the
    // bottom, pushed right by glue with a 12-pixel strut after it.
    getContentPane().add(editorToolbar, BorderLayout.NORTH);
    getContentPane().add(sppRoot, BorderLayout.CENTER);
    getContentPane().add(tbr, BorderLayout.SOUTH);
    
    sppRoot.setTopComponent(sppTreeEditorView);
    // The renderer needs the manager to reach the model's ROOT and the unknown-script icon.
    treScripts.setCellRenderer(new ScriptRenderer(this));
    treScripts.addMouseListener(actionHandler);
    // Editing a tree cell sends the typed text to ScriptTreeModel.valueForPathChanged, which
    // renames the file on disk.
    treScripts.setEditable(true);
    
    //Configure the layout
    sppTreeEditorView.setLeftComponent(new JScrollPane(treScripts));
    sppTreeEditorView.setRightComponent(fileContainer);
    sppRoot.setBottomComponent(new JScrollPane(console));
  }
  
  /**
   * Creates a text editor for the file, tagged with the script language
   * derived from the file suffix
   *
   * @param file file
   *
   * @return Component
   */
  private Component createEditor(File file) {
    // The language string from getLangforFile is stored with the editor, so it carries the literal
    // "null" text for unrecognised suffixes.
    return new SimpleTextEditor(file, getLangforFile(file));
  }
  
  /**
   * The lookup result is thrown away; the call serves only as a test, and an exception for an
   * unknown suffix switches to the bad-script icon.
   */
  private Icon getIconforFile(File file) {
    Icon ico = BasicUtilities.loadIconResource("Script16");
    
    try {
      BSFManager.getLangFromFilename(file.getName());
    } catch (final Exception e) {
      ico = icoUnknown;
    }
    
    return ico;
  }
  
  /**
   * When BSF cannot map the file name to a language, the result is the four-letter string "null",
   * not a null reference.
   */
  private String getLangforFile(File file) {
    String lang = null;
    try {
      lang = BSFManager.getLangFromFilename(file.getName());
    } catch (final Exception e) {
      lang = "null";
    }
    return lang;
  }
  
  /**
   * Overrides disposal to unsubscribe from the IPC service.
   */
  public void dispose() {
    // Unsubscribes before the window is released, so the handler no longer receives database
    // changes once the dialog is closed.
    isqlConfig.getIPCService().unSubscribeAll(actionHandler);
    super.dispose();
  }
  
  //~ Inner classes ------------------------------------------------------------
  
  //Custom render used to distiguish file and folders
  private static class ScriptRenderer extends DefaultTreeCellRenderer {
    /**
     * The renderer uses this owning dialog to read the model root and the shared unknown-script
     * icon.
     */
    private final ScriptManager manager;
    
    /**
     * Constructs object.
     *
     * @param scriptManager
     */
    public ScriptRenderer(ScriptManager scriptManager) {
      super();
      this.manager = scriptManager;
      // Plain files get the script icon, while folders get the open and closed icons depending on
      // their expanded state.
      setLeafIcon(BasicUtilities.loadIconResource("Script16"));
      setOpenIcon(BasicUtilities.loadIconResource("LeafOpen16"));
      setClosedIcon(BasicUtilities.loadIconResource("LeafClose16"));
    }
    
    /** @see DefaultTreeCellRenderer */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
      
      super.getTreeCellRendererComponent(tree, value, sel,
        expanded, leaf, row,
        hasFocus);
      
      // An identity check on purpose: the root is the model's String, and every other node is a
      // File.
      if (value == manager.mdlScripts.ROOT) {
        setText(BasicUtilities.getString("Script_Home"));
      } else {
        File f = (File) value;
        
        setText(f.getName());
        
        // Only regular files are checked against BSF; directories keep their folder icons. An
        // unknown suffix replaces the leaf icon with the bad-script icon.
        if (f.isFile()) {
          
          try {
            BSFManager.getLangFromFilename(((File) value).getName());
          } catch (final Exception e) {
            setIcon(manager.icoUnknown);
          }
          
        }
        
      }
      // The renderer returns itself, as DefaultTreeCellRenderer does, so one component is reused
      // for every cell.
      return this;
    }
  }
  
  /**
   * Runs one script file on its own thread, reading the file fresh from disk so saved edits are
   * used.
   */
  private class ScriptRunner implements Runnable {
    private File script = null;
    
    /**
     * Constructs object.
     *
     * @param scr
     */
    public ScriptRunner(File scr) {
      super();
      this.script = scr;
    }
    
    /** @see Runnable */
    public void run() {
      // Start time used for the elapsed milliseconds reported in the finally block.
      long st = System.currentTimeMillis();
      
      try {
        
        // Reads the whole file into one string; getLangFromFilename throws for an unknown suffix,
        // which the catch below reports.
        String
          scr = IOUtils.getStringFromReader(new FileReader(script)),
          lang = BSFManager.getLangFromFilename(script.getName());
        
        String args[] = {script.getName(), lang};
        
        out.println(BasicUtilities.getString("Script_Exec_Start", args));
        
        // The file name serves as the source label in engine errors, with line and column 0 as the
        // starting position.
        scriptManager.exec(lang, script.getName(), 0, 0, scr);
        
      } catch (final Throwable t) {
        // Any failure, including reading the file or resolving its language, is reported to the
        // console's err stream rather than ending the thread silently.
        BasicUtilities.HandleException(t,
          BasicUtilities.getString("Srcipt_Exec_Error",
          script.getName()), true, err);
      } finally {
        // Runs on success and on failure; for example, a start at 1000 ms and an end at 1250 ms
        // reports "250".
        String args[] = {script.getName(),
                         Long.toString(System.currentTimeMillis() - st)};
        
        out.println(BasicUtilities.getString("Script_Exec_Finished", args));
      }
      
    }
    
  }
  
  /**
   * Action handler to link UI with the core
   */
  private static class ActionHandler extends MouseAdapter
    implements ActionListener, IPCListener {
    /**
     * Dialog whose fields the handler reads and changes; as a static nested class it reaches them
     * only through this reference.
     */
    private final ScriptManager manager;
    
    /**
     * Constructs object.
     *
     * @param scriptManager
     */
    private ActionHandler(ScriptManager scriptManager) {
      super();
      this.manager = scriptManager;
    }
    
    /**
     * Reacts only to the "isql-service-change" address; the message is the new connection, or null
     * when there is none.
     */
    public void receiveMessage(Object source, String address, Object message) {
      
      if (address != null && address.equals("isql-service-change")) {
        DatabaseConnection jdb = (DatabaseConnection) message;
        
        if (jdb != null) {
          
          if (manager.beVerbose) {
            manager.out.println(BasicUtilities.getString("Script_Bean_Register",
              BEAN_ID_DATABASE_CONNECTION));
          }
          
          // Registering under the same id replaces the previous connection, so scripts run
          // afterwards see the new one.
          manager.scriptManager.registerBean(BEAN_ID_DATABASE_CONNECTION, jdb);
        } else {
          
          if (manager.beVerbose) {
            manager.err.println(BasicUtilities.getString("Script_DB_Warning",
              BEAN_ID_DATABASE_CONNECTION));
          }
          
          // Any exception from unregistering is ignored, which covers the case where no database
          // bean was ever registered.
          try {
            manager.scriptManager.unregisterBean(BEAN_ID_DATABASE_CONNECTION);
          } catch (final Throwable t) {
          }
          
        }
        
      }
      
    }
    
    /**
     * Dispatches by comparing the event source with each button field; an unrecognised source does
     * nothing.
     */
    public void actionPerformed(ActionEvent ae) {
      Object o = ae.getSource();
      
      if (o == manager.btnOK) {
        manager.dispose();
      } else if (o == manager.btnSave) {
        saveSelected();
      } else if (o == manager.btnSaveAs) {
        saveSelectedAs();
      } else if (o == manager.btnExecute) {
        execSelected();
      } else if (o == manager.btnNew) {
        createNew();
      } else if (o == manager.btnDelete) {
        removeSelected();
      } else if (o == manager.btnOpen) {
        
        // The system file chooser returns null when cancelled, and then nothing is opened.
        File f = BasicUtilities.getSystemFile(manager);
        
        if (f == null) {
          return;
        }
        
        openFile(f);
      } //end if
      
    }
    
    /**
     * Deletes the file or folder selected in the tree after confirmation; the root cannot be
     * deleted.
     */
    public void removeSelected() {
      File f = null;
      
      if (manager.treScripts.getSelectionPath() != null) {
        Object o = manager.treScripts.getSelectionPath().getLastPathComponent();
        
        if (o == manager.mdlScripts.getRoot()) {
          return;
        }
        
        if (o instanceof File) {
          f = (File) o;
        }
        
      }
      
      if (f == null) {
        return;
      }
      
      if (JOptionPane.showConfirmDialog(manager,
        BasicUtilities.getString("File_Delete_Confirm", f.getAbsolutePath())) ==
        JOptionPane.OK_OPTION) {
        
        try {
          // The boolean result of delete is not checked; the finally block reloads the tree either
          // way so it matches the disk.
          f.delete();
        } catch (final Throwable t) {
        } finally {
          manager.mdlScripts.reload();//Do this to refresh the folder
        }
        
      } //end if
      
    }
    
    /**
     * Creates an empty file and opens it in a new tab; the folder comes from the tree selection.
     */
    public void createNew() {
      String name =
        JOptionPane.showInputDialog(
        manager, BasicUtilities.getString("Choose_File_Name"));
      
      // A null name means the input dialog was cancelled.
      if (name == null) {
        return;
      }
      
      // Without a tree selection, the new file goes in the script root folder.
      File f = new File(manager.mdlScripts.ROOT);
      
      if (manager.treScripts.getSelectionPath() != null) {
        Object o = manager.treScripts.getSelectionPath().getLastPathComponent();
        
        if (o instanceof File) {
          File of = (File) o;
          
          // A selected folder is used as the parent; a selected file puts the new file next to it.
          f = of.isDirectory() ? of : new File(of.getParent());
        }
        
      }
      
      try {
        f = new File(f, name);
        f.createNewFile();
        
        Icon ico = manager.getIconforFile(f);
        name = f.getName();
        
        // The tab title drops the last suffix: "load.bsh" becomes "load", "a.b.js" becomes "a.b"
        // and a name with no dot stays whole.
        int idx = name.lastIndexOf('.');
        
        if (idx >= 0) {
          name = name.substring(0, idx);
        }
        
        Component cmp = manager.createEditor(f);
        
        // The absolute path goes into the tooltip because tabs are found by that path elsewhere.
        manager.fileContainer.addTab(name, ico, cmp, f.getAbsolutePath());
        manager.fileContainer.
          setSelectedIndex(manager.fileContainer.getTabCount() - 1);
        cmp.requestFocus();
      } catch (final Throwable t) {
      } finally {
        // The tree is reloaded even if creating the file failed, so it matches the folder on disk.
        manager.mdlScripts.reload();//Refresh folder contents
      }
      
    }
    
    /**
     * Prefers the active editor tab and saves its unsaved edits first, because ScriptRunner reads
     * the file from disk. Falls back to the tree selection only when no tab is open, and returns
     * null for folders and for no selection.
     */
    public File getSelectedScript() {
      File file = null;
      
      if (!manager.fileContainer.isEmpty()) {
        
        //Check to see if we are synched up first
        
        SimpleTextEditor ed =
          (SimpleTextEditor) manager.fileContainer.getSelectedComponent();
        
        if (ed.isModified()) {
          saveSelected();
        }
        
        file = new File(manager.fileContainer.getSelectedToolTip());
      } else if (manager.treScripts.getSelectionPath() != null) {
        Object o = manager.treScripts.getSelectionPath().getLastPathComponent();
        
        if (o instanceof File) {
          file = (File) o;
          file = file.isFile() ? file : null;
        }
        
      }
      
      return file;
    }
    
    /**
     * A double-click opens the selected node; the root is a String and folders fail openFile's
     * isFile check, so both are ignored.
     */
    public void mouseClicked(MouseEvent me) {
      
      //Check for double click
      
      if (me.getClickCount() == 2) {
        TreePath selection = manager.treScripts.getSelectionPath();
        
        if (selection == null) {
          return;
        }
        
        Object o = selection.getLastPathComponent();
        
        if (o instanceof File) {
          openFile((File) o);
        }
        
      }
      
    }
    
    /**
     * Opens the file in a tab, or selects the tab that already has it, comparing absolute paths
     * with tab tooltips.
     */
    public void openFile(File sel) {
      
      if (sel.isFile() == false) {
        return;
      }
      
      try {
        Icon ico = manager.getIconforFile(sel);
        int sidx = -1;
        
        //First check and see if the item is already opened
        
        for (int i = 0; i < manager.fileContainer.getTabCount(); i++) {
          
          if (manager.fileContainer.getToolTipTextAt(i).
            equals(sel.getAbsolutePath())) {
            sidx = i;
            break;
          }
          
        }
        
        // Selecting the existing tab avoids a second editor for the same file.
        if (sidx != -1) {//Item opened
          manager.fileContainer.setSelectedIndex(sidx);
          return;
        }
        
        //The file was not found open anywhere else, just create a new editor
        
        String name = sel.getName();
        
        int idx = name.lastIndexOf('.');
        
        if (idx >= 0) {
          name = name.substring(0, idx);
        }
        
        Component cmp = manager.createEditor(sel);
        
        manager.fileContainer.addTab(name, ico, cmp, sel.getAbsolutePath());
        manager.fileContainer.setSelectedIndex(manager.fileContainer.
          getTabCount() - 1);
        cmp.requestFocus();
      } catch (final Throwable t) {
        // Read failures are reported without the flag the save paths pass as true, and no tab is
        // added.
        BasicUtilities.HandleException(t,
          BasicUtilities.getString("Script_Read_Error", sel.getName()), false);
      }
      
    }
    
    /**
     * Each run gets a new thread in SCRIPT_GROUP, named after the file, so the dialog stays
     * responsive; concurrent runs share the one BSFManager and its beans.
     */
    public void execSelected() {
      File sel = getSelectedScript();
      
      if (sel != null) {
        Runnable rb = manager.new ScriptRunner(sel);
        
        new Thread(SCRIPT_GROUP, rb, sel.getName()).start();
      } //end if
      
    }
    
    /**
     * Overwrites the file named by the selected tab's tooltip with the editor's current text.
     */
    public void saveSelected() {
      
      try {
        File f = new File(manager.fileContainer.getSelectedToolTip());
        
        //save
        FileWriter fw = new FileWriter(f);
        
        fw.write(((SimpleTextEditor) manager.fileContainer.getSelectedComponent()).
          getText());
        fw.flush();
        fw.close();
        
      } catch (final Throwable t) {
        BasicUtilities.HandleException(t,
          BasicUtilities.getString(
          "Could_Not_Save_File", manager.fileContainer.getSelectedToolTip()),
          true, manager.err);
      } finally {
        manager.out.println(BasicUtilities.getString(
          "Script_Save", manager.fileContainer.getSelectedToolTip()));
      }
      
    }
    
    /**
     * Writes the selected editor's text to a file chosen by the user, then points that tab at the
     * new file.
     */
    public void saveSelectedAs() {
      
      try {
        File f =
          new File(manager.fileContainer.getSelectedToolTip());
        
        // Stores the current tab's path under Session.LastFileLoc before the chooser opens.
        manager.isqlConfig.setProperty("Session.LastFileLoc",
          f.getAbsolutePath());
        
        f = BasicUtilities.saveSystemFile(manager);
        
        // A null file means the chooser was cancelled, and nothing is written.
        if (f == null) {
          return;
        }
        
        //save
        FileWriter fw = new FileWriter(f);
        
        fw.write(((SimpleTextEditor) manager.fileContainer.getSelectedComponent()).
          getText());
        fw.flush();
        fw.close();
        
        // The new file may be inside the script folder, so the tree is refreshed.
        manager.mdlScripts.reload();//Refresh folder contents
        
        int sidx = manager.fileContainer.getSelectedIndex();
        SimpleTextEditor ed =
          (SimpleTextEditor) manager.fileContainer.getSelectedComponent();
        // Re-points the current tab at the new file: its tooltip key, the editor's file and its
        // language derived from the new suffix.
        manager.fileContainer.setToolTipTextAt(sidx, f.getAbsolutePath());
        ed.setFile(f);
        ed.setXtraInfo(manager.getLangforFile(f));
        
        manager.out.println(BasicUtilities.getString(
          "Script_Save", manager.fileContainer.getSelectedToolTip()));
      } catch (final Throwable t) {
        BasicUtilities.HandleException(t,
          BasicUtilities.getString(
          "Could_Not_Save_File", manager.fileContainer.getSelectedToolTip()),
          true, manager.err);
      }
      
    }
    
  }
  
  //~ Static variables/initializers --------------------------------------------
  
  //Cached class of the utilities bean
  private static Class basicUtilitiesClass;
  
  //Loads a class by name, reporting a missing class as NoClassDefFoundError
  static Class loadClass(String paramName) {
    // Converts the checked ClassNotFoundException into an error, so the call can sit inside the
    // field-caching expressions.
    try {
      return Class.forName(paramName);
      
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
      
    }
    
  }
  
  //~ Inner classes ------------------------------------------------------------
  
  private class ScriptTreeModel implements TreeModel {
    /**
     * The root node is this String object, and every root check uses identity, so only this
     * instance counts as the root.
     */
    private final String ROOT = System.getProperty("isql.scripts");
    /**
     * The same system property as a File, listed when the root's children are needed.
     */
    private final File rootScriptDir =
      new File(System.getProperty("isql.scripts"));
    
    /**
     * Stores listener class and listener pairs in the usual EventListenerList layout read by
     * fireTreeStructureChanged.
     */
    protected EventListenerList listenerList = new EventListenerList();
    
    // Methods
    
    /**
     * Constructs object.
     */
    public ScriptTreeModel() {
    }
    
    public Object getRoot() {
      return ROOT;
    }
    
    /**
     * Reports a structure change at the root, so the JTree re-queries the whole tree; it is called
     * after every change made on disk.
     */
    public void reload() {
      fireTreeStructureChanged(this, new Object[]{ROOT},
        null, null);
    }
    
    /**
     * Each call lists the directory again and nothing is cached, so disk changes appear once the
     * tree re-queries.
     */
    public int getChildCount(Object o) {
      
      if (o == ROOT) {
        return rootScriptDir.listFiles().length;
      } else if (o instanceof File) {
        return ((File) o).listFiles().length;
      } else {
        return 0;
      }
      
    }
    
    /**
     * The root is never a leaf; a File is a leaf unless it is a directory.
     */
    public boolean isLeaf(Object o) {
      
      if (o == ROOT) {
        return false;
      } else if (o instanceof File) {
        File f = (File) o;
        
        return !f.isDirectory();
      } else {
        return true;
      }
      
    }
    
    public void valueForPathChanged(TreePath path, Object o) {
      
      // The root cannot be renamed.
      if (path.getLastPathComponent() == ROOT) {
        return;
      }
      
      File f = (File) path.getLastPathComponent();
      // The new name comes from the tree's cell editor, which shows the file's path: its last
      // part is the new name, and the file stays in its current folder.
      File rf = new File(f.getParent(), new File((String) o).getName());
      
      //Make sure its not already there
      
      if (rf.exists() == true) {
        // An existing target name stops the rename and only prints a message to the console.
        out.println(BasicUtilities.getString(
          "File_Alreay_Exists", rf.getAbsolutePath()));
        return;
      }
      
      // A failed rename leaves the file, the tabs and the tree untouched.
      if (!f.renameTo(rf)) {
        return;
      }
      
      //Then change the name of the file in the edit tab
      
      int tabIdx = -1;
      
      // Open tabs are matched by full path, which is held in the tab's tooltip.
      for (int i = 0; i < fileContainer.getTabCount(); i++) {
        
        if (f.getAbsolutePath().equals(fileContainer.getToolTipTextAt(i))) {
          tabIdx = i;
          break;
        }
        
      }
      
      
      // The tab title drops the last suffix, as when a file is opened.
      String name = rf.getName();
      int idx = name.lastIndexOf('.');
      
      if (idx >= 0) {
        name = name.substring(0, idx);
      }
      
      // Updates the tab only if the file is open: its title, the tooltip key, and the icon and
      // language, which are derived again since the suffix may have changed.
      if (tabIdx >= 0) {
        fileContainer.setTitleAt(tabIdx, name);
        fileContainer.setToolTipTextAt(tabIdx, rf.getAbsolutePath());
        fileContainer.setIconAt(tabIdx, getIconforFile(rf));
        
        SimpleTextEditor ed =
          (SimpleTextEditor) fileContainer.getComponentAt(tabIdx);
        
        ed.setFile(rf);
        ed.setXtraInfo(getLangforFile(rf));
      }
      
      // Refreshes the tree so the renamed node shows its new name and sort position.
      reload();
    }
    
    /**
     * Listeners are stored under the TreeModelListener class, which fireTreeStructureChanged
     * matches against.
     */
    public void addTreeModelListener(TreeModelListener listener) {
      
      listenerList.add((treeModelListenerClass == null ?
        (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) :
        treeModelListenerClass),
        listener);
    }
    
    public void removeTreeModelListener(TreeModelListener listener) {
      
      listenerList.remove((treeModelListenerClass == null ?
        (treeModelListenerClass =
        loadClass("javax.swing.event.TreeModelListener")) :
        treeModelListenerClass), listener);
    }
    
    public int getIndexOfChild(Object o0, Object o1) {
      return 0;
    }
    
    /**
     * Indexes a fresh directory listing, like getChildCount.
     */
    public Object getChild(Object o, int index) {
      
      if (o == ROOT) {
        return rootScriptDir.listFiles()[index];
      } else if (o instanceof File) {
        return ((File) o).listFiles()[index];
      } else {
        return null;
      }
      
    }
    
    //Fire notifications
    protected void fireTreeStructureChanged(Object source, Object[] path,
                                            int[] childIndices, Object[] children) {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      TreeModelEvent e = null;
      
      // The array alternates class and listener, so the loop steps by two from the last pair; the
      // event is created only once, and only if a listener matches.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == (treeModelListenerClass == null ?
          (treeModelListenerClass = loadClass(
          "javax.swing.event.TreeModelListener")) :
          treeModelListenerClass)) {
          
          // Lazily create the event:
          if (e == null) {
            e = new TreeModelEvent(source, path, childIndices, children);
          }
          
          ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
        }
        
      }
      
    }
    
    //Cached class of the listener type
    private static Class treeModelListenerClass;
    
    //Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String paramName) {
      // Converts ClassNotFoundException into NoClassDefFoundError so it can be used inside the
      // caching expressions above.
      try {
        return Class.forName(paramName);
        
      } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
        
      }
      
    }
    
  }
  
}

/*
 * Shows a text dump in a read-only window and lets the user save it to a text file. setDump fills
 * the text area, moves the caret to the top and sets the title. It also stores the container name
 * that the Save As handler later uses to propose a file name. Close and Escape hide the frame
 * rather than dispose it, so one instance can be reused by calling setDump again before showing
 * it. A FindTextComponent bound to the same text area sits above it.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.UIHelper;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.spacebrowser.utils.FindTextComponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class ShowDumpResultsFrame
    extends JFrame
{
    private final JTextArea textArea = new JTextArea();
	private final JScrollPane scrollPane = new JScrollPane(textArea);
    private final JButton saveAsButton = new JButton("Save As...");
    private final FindTextComponent _findTextComponent = new FindTextComponent(textArea);
    /**
     * Created on the first save and then kept, so later save dialogs open in the folder the user
     * last chose.
     */
    private JFileChooser fileChooser;
    /**
     * Set by setDump and read when saving to propose the file name, so setDump must have been
     * called before the user saves.
     */
    private String curContainerName;
    /**
     * public constructor
     */
    public ShowDumpResultsFrame()
    {
    	init();
    	this.setSize(750, 450);
    }
    /**
     * Initialize the frame components
     */
    private void init()
    {
    	setIconImage(UIHelper.getImageIcon("com/mileren/admin/ui/images/jspacesIcon.gif").getImage());
        textArea.setEditable(false);
        
        // Takes its font from the UIManager defaults under this key instead of the text area's own
        // default font.
        Font f = UIManager.getFont( "JTextField.font" );
        textArea.setFont( f );
        
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        Box closeButtonBox = createCloseButtonBox();
        
        getContentPane().add(closeButtonBox, BorderLayout.SOUTH);
        getContentPane().add(_findTextComponent, BorderLayout.NORTH);
        
        // Escape hides the frame the same way the Close button does.
        this.addKeyListener(new KeyAdapter()
        {
        	public void keyPressed(KeyEvent e)
        	{
        		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      			ShowDumpResultsFrame.this.setVisible(false);
        	}
        });
        
    }
    /**
     * Create dialog button pane with 'Save As...' and 'Close' buttons
     * @return BOX
     */
    private Box createCloseButtonBox()
    {
        JButton closeButton = new JButton("Close");
        /* Close Action Listener */
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hides instead of disposing, so the frame and its file chooser stay alive for the
                // next setDump.
                ShowDumpResultsFrame.this.setVisible(false);
            }
        });
        saveAsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (fileChooser == null)
                    fileChooser = new JFileChooser(Environment.getHomeDirectory());

                // Colons are not allowed in file names on some systems, so they become
                // underscores. For example, a container named host:1 is proposed as host_1.txt.
                // The field itself is overwritten with the replaced name.
                curContainerName = curContainerName.replace(':', '_');
                fileChooser.setSelectedFile(new File(curContainerName + ".txt"));

                int returnVal = 
                fileChooser.showSaveDialog(ShowDumpResultsFrame.this);
                if(returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    File selFile = fileChooser.getSelectedFile();
                    try
                    {
                    	// The wait cursor is restored in the finally block whether the write
                    	// succeeds or fails.
                    	ShowDumpResultsFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    	FileOutputStream fos = new FileOutputStream(selFile);
                    	// getBytes() encodes with the platform default charset, so the file's
                    	// encoding depends on the machine running the browser.
                    	fos.write(textArea.getText().getBytes());
                    	fos.flush();
                    	fos.close();
                    }
                    catch(Exception ex)
                    {
                    	// Any failure while opening, writing or closing the file is reported
                    	// through the browser's exception dialog and is not rethrown.
                    	SpaceBrowser.showException(ex.toString(), ex);
                    }
                    finally
                    {
                    	ShowDumpResultsFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });

        // A non-floating, borderless toolbar with rollover effects holds Save As and Close,
        // separated by a 10-pixel strut.
        JToolBar closeToolBar = new JToolBar();
        closeToolBar.setFloatable(false);
        closeToolBar.setRollover(true);
        closeToolBar.setBorderPainted(false);
        closeToolBar.add(saveAsButton);
        closeToolBar.add(Box.createHorizontalStrut(10));
        closeToolBar.add(closeButton);


        // The toolbar is padded 2 pixels above and below, and glue on both sides centres it
        // horizontally in the south area.
        Box closeButtonBox = new Box(BoxLayout.X_AXIS);
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(closeToolBar);
        vertBox.add(Box.createVerticalStrut(2));
        closeButtonBox.add(Box.createHorizontalGlue());
        closeButtonBox.add(vertBox);
        closeButtonBox.add(Box.createHorizontalGlue());
        return closeButtonBox;
    }
    /**
     * Set the dump asked from the container, and create the title for this frame.
     * @param dump Dump of a container
     * @param containerName name of the container the dump was taken from
     */
    public void setDump(String dump,String containerName)
    {
    	curContainerName = containerName;
        textArea.setText(dump);
        // Selecting the empty range at 0 puts the caret at the start, so a newly loaded dump is
        // shown from its top rather than from where setText left the caret.
        textArea.select(0, 0);
        setTitle("Configuration report results for <" + containerName + ">");
    }

}

/*
 * Modal, read-only text viewer of 600×600 with a Close button. The JFrame constructor loads text
 * from a URL or file path given as a string and titles the dialog with the source read. The
 * JDialog constructor leaves the pane empty for setText.
 */
package com.torvelio.tools.cluster;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class ViewFileDialog extends JDialog{
    JTextPane textPane = new JTextPane();
    StyledDocument document = (StyledDocument)textPane.getDocument();
    String m_fileURL ;
    
    public ViewFileDialog(JFrame parentDialog, String fileURL)throws IOException{
        super(parentDialog, true);
        initDialog((Component)parentDialog);
        initFile(fileURL);
    }
    
    public ViewFileDialog(JDialog parentDialog){
        super(parentDialog, true);
        initDialog((Component)parentDialog);
    }
    
    private void initFile(String fileURL)throws IOException{
    	StringBuilder sb = new StringBuilder();
    	InputStream isr = null;
        StringTokenizer st = new StringTokenizer(fileURL);
        // Each token is tried first as a URL, then as a file path.
        while (st.hasMoreTokens()){
            m_fileURL = st.nextToken();
            try{
            	URL url = new URL(m_fileURL);
            	 isr = url.openConnection().getInputStream();
                break;
            }catch (MalformedURLException ex){
                try{
                    isr = new FileInputStream(m_fileURL);
                    break;
                }catch(IOException e){
                    if (!st.hasMoreTokens())
                        throw e;
                    continue;
                }
            }
        }
       
        // m_fileURL holds the token that opened, so the title names the source actually read.
        setTitle("XML Preview " + m_fileURL );
        int ch;
        while ((ch = isr.read()) != -1)
            sb.append((char)ch);
        isr.close();
        setText(sb.toString());
    }
    
    private void initDialog(Component parentDialog){
        JPanel buttonPanel = new JPanel();
        JButton closeButton = new JButton("Close");
        buttonPanel.add(closeButton);
        getContentPane().setLayout( new BorderLayout() );
        // A null constraint puts the scroll pane in BorderLayout's center, above the buttons.
        getContentPane().add( new JScrollPane(textPane), null );
        getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        
        textPane.setBorder(BorderFactory.createLoweredBevelBorder());
        setModal(true);
        textPane.setEditable(false);
        // Style 1 is Font.BOLD.
        textPane.setFont(new Font("Dialog", 1, 12));
        JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);
        
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                dispose();
            }
        });
        
        pack();
        setSize(600, 600);        
        
        // Placement is repeated after the fixed size replaces the packed one, so it uses the final
        // size.
        JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);
    }

    private void setAttributes(String text){
    }
    
    public void setText(String text){
        textPane.setText(text);
        setAttributes(text);
    }
}

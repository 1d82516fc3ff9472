package com.mileren.admin.ui.util;

import com.mileren.admin.ui.ResourceBundleHandler;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is used to show the details about the product.
 * 
 */
public class AboutBox extends EscapeDialog 
{
    
    private JPanel imagePanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private JButton okButton = new JButton();
    private JLabel productNameLabel = new JLabel();
    private JTextField versionTextField = new JTextField();
    private JTextField buildTextField = new JTextField();
    private JLabel copyrightLabel = new JLabel();
    private JLabel reservedLabel = new JLabel();
    private JLabel image = new JLabel();
    private JPanel okPanel = new JPanel();
    private JPanel innerInfoPanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout boxLayout21 = new BorderLayout();
    private BorderLayout borderLayout1 = new BorderLayout();
    
    /**
     * Both values come from PlatformVersion when the instance is created, so each dialog shows the
     * running platform's version and build.
     */
    private String VERSION = PlatformVersion.getShortOfficialVersion();
    
    private final String BUILD = "Build: " + PlatformVersion.getBuildNumber();
    
    public AboutBox(JFrame parentFrame) 
    {
        super(parentFrame, true);
    
        // The label array must hold at least six entries, since indices 0, 1, 3, 4 and 5 are read
        // below; the image array needs at least one.
        String[] descLabes = ResourceBundleHandler.getInstance().getResources("dialog.help.labels");
        String[] imageNames = ResourceBundleHandler.getInstance().getResources("dialog.help.image");
    
        getContentPane().setLayout(borderLayout2);
        okButton.setPreferredSize(new Dimension(81, 27));
        okButton.setRequestFocusEnabled(false);
        setTitle(descLabes[0]);
        productNameLabel.setText(descLabes[1]);
        // Version and build use borderless, read-only text fields rather than labels, so their
        // text can still be selected and copied.
        versionTextField.setText(VERSION);
        versionTextField.setBorder(null);
        versionTextField.setEditable(false);
        versionTextField.setBackground(Color.WHITE);
        buildTextField.setText(BUILD);
        buildTextField.setBorder(null);
        buildTextField.setEditable(false);
        buildTextField.setBackground(Color.WHITE);
        copyrightLabel.setText(descLabes[3] + " " + descLabes[4]);
        reservedLabel.setText(descLabes[5]);
        okButton.setText("OK");
        infoPanel.setLayout(borderLayout1);
        int labelHeight = 25;
        productNameLabel.setPreferredSize(new Dimension(88, labelHeight));
        versionTextField.setPreferredSize(new Dimension(64, labelHeight));
        buildTextField.setPreferredSize(new Dimension(88, labelHeight));
        copyrightLabel.setPreferredSize(new Dimension(230, 19));
        reservedLabel.setPreferredSize(new Dimension(107, 19));
        imagePanel.setLayout(boxLayout21);
        infoPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)));
    
        innerInfoPanel.setLayout(new BoxLayout(innerInfoPanel, BoxLayout.Y_AXIS));
        setResizable(false);
        getContentPane().add(imagePanel, BorderLayout.CENTER);
        imagePanel.add(image, BorderLayout.CENTER);
        getContentPane().add(infoPanel, BorderLayout.EAST);
        infoPanel.add(innerInfoPanel, BorderLayout.CENTER);
        innerInfoPanel.add(Box.createVerticalStrut(3));
        innerInfoPanel.add(productNameLabel);
        innerInfoPanel.add(Box.createVerticalStrut(2));
        innerInfoPanel.add(versionTextField);
        innerInfoPanel.add(Box.createVerticalStrut(2));
        innerInfoPanel.add(buildTextField);
        innerInfoPanel.add(Box.createVerticalStrut(30));
        innerInfoPanel.add(copyrightLabel);
        innerInfoPanel.add(reservedLabel);
        innerInfoPanel.add(Box.createVerticalGlue());
        innerInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        infoPanel.add(okPanel, BorderLayout.SOUTH);        
        
        productNameLabel.setBackground(Color.WHITE);
        productNameLabel.setFont(productNameLabel.getFont().deriveFont(Font.BOLD));
        versionTextField.setBackground(Color.WHITE);
        buildTextField.setBackground(Color.WHITE);
        copyrightLabel.setBackground(Color.WHITE);
        reservedLabel.setBackground(Color.WHITE);
        
        Font curFont = copyrightLabel.getFont();
        // Two points smaller than the label's current font, for example 12 becomes 10.
        Font decreasedFont = curFont.deriveFont(curFont.getSize() - 2F);
        
        copyrightLabel.setFont(decreasedFont);
        reservedLabel.setFont(decreasedFont);
        
        okPanel.setBackground(Color.WHITE);
    
        okPanel.add(okButton, null);
    
        // The image name from the resource array is resolved under a fixed images path inside the
        // application's resources.
        ImageIcon aboutIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/" + imageNames[0]);
    
        innerInfoPanel.setBackground(Color.WHITE);        
        image.setIcon(aboutIcon);  
    
        okButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Closing the dialog releases its window resources.
                dispose();
            }
        });
    
        // pack must run before positioning, because the location relative to the parent is worked
        // out from the packed size.
        pack();
        
        JSpaceUIUtils.setLocationRelativeTo(this, parentFrame);
        // Focus goes to OK so that keyboard activation hits it straight away.
        okButton.grabFocus();
    }
}

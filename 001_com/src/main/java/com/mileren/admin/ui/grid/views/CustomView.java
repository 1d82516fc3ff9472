/*
 * Panel that shows the given text as a heading at the top, in the label's own font family and
 * style but at size 16.
 */
package com.mileren.admin.ui.grid.views;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomView extends JPanel
{
		public CustomView(String text)
		{
			super(new BorderLayout());
			
			JLabel nameLabel = new JLabel(text);
			
			Font nameLabelFont = nameLabel.getFont();
			Font newfont = new Font(nameLabelFont.getName(), nameLabelFont.getStyle(), 16 );
			
			nameLabel.setFont(newfont);
			
			add(nameLabel, BorderLayout.NORTH);
		}
}

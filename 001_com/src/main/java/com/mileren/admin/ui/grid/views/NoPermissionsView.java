/*
 * Shown in place of a view the user may not open. It displays a large message naming the required
 * permission, with an icon, at the top of the panel.
 */
package com.mileren.admin.ui.grid.views;

import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class NoPermissionsView extends JPanel {

	public NoPermissionsView(String permittedPermission) {
		super(new BorderLayout());
		// The permission is wrapped in escaped angle brackets, so they render literally instead of
		// being parsed as HTML tags.
		final JLabel label = new JLabel("<HTML>This view is available only for users with <B><FONT COLOR=\"BLUE\">&lt;" + permittedPermission + "&gt;</FONT></B> permission.</HTML>", IconsRepository.getInstance().getIcon(100), JLabel.LEFT);
		final Font curFont = label.getFont();
		// Keeps the label's font family and style and only enlarges it to 16 points.
		label.setFont(new Font(curFont.getName(), curFont.getStyle(), 16));
		add(label, BorderLayout.NORTH);
	}
}

package com.torvelio.tools.spacebrowser;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * A menu item whose label may mark its mnemonic with '&' ("&Ping" gives "Ping" with mnemonic P)
 * and whose icon is a file in the browser image folder.
 */
public class MenuWithIcon extends JMenuItem {
    private static final char MNEMONIC_MARK = '&';

    public MenuWithIcon(String label, String iconName) {
        super(getMenuNameWithoutMnemonicsChar(label));
        int mnemonic = getMnemonics(label);
        if (mnemonic != 0)
            setMnemonic(mnemonic);
        // A null icon name leaves the item without an icon.
        if (iconName != null)
            setIcon(new ImageIcon(getClass().getResource(JSpaceUIUtils.RESOURCE_DIR + "/" + iconName)));
    }

    public static String getMenuNameWithoutMnemonicsChar(String label) {
        int index = label.indexOf(MNEMONIC_MARK);
        // Only the first '&' is removed: "A&&B" gives "A&B".
        return index < 0 ? label : label.substring(0, index) + label.substring(index + 1);
    }

    /**
     * @return the key code of the character after '&', or 0 when the label marks none
     */
    public static int getMnemonics(String label) {
        int index = label.indexOf(MNEMONIC_MARK);
        // A trailing '&' marks nothing, so "Ping&" gives 0, though the label still loses the '&'.
        if (index < 0 || index == label.length() - 1)
            return 0;
        // Letter key codes equal the upper-case characters, so 'p' gives 'P', the code of VK_P.
        return Character.toUpperCase(label.charAt(index + 1));
    }
}

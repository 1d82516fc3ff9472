/*
 * Hands out icons by numeric id from one shared instance. The constructor turns the id and
 * file-name pairs into a lookup table; getIcon loads an image the first time its id is asked for
 * and caches it, so later calls return the same ImageIcon object. getIcon is synchronized, so
 * threads share one cache and no icon is loaded twice.
 */
package com.torvelio.tools.spacebrowser.utils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Shared icons by id; each image is loaded from the browser image folder on first use and kept.
 */
public class IconsRepository {
    /**
     * Entries come in pairs, an id string followed by its file name; an odd length would make the
     * constructor index past the end.
     */
    private static final String[] ICON_FILES = {
            "1", "pu.gif",
            "5", "gsm.gif", "6", "gsc.gif", "7", "gsa.gif", "8", "lus.gif", "9", "esm.gif",
            "10", "gsm_secured.gif", "11", "gsc_secured.gif", "12", "gsa_secured.gif",
            "13", "lus_secured.gif", "31", "esm_secured.gif",
            "14", "gsm_secured_auth.gif", "15", "gsc_secured_auth.gif", "16", "gsa_secured_auth.gif",
            "17", "lus_secured_auth.gif", "232", "esm_secured_auth.gif",
            "18", "security_monitor.gif", "19", "memcached.gif", "20", "deploy_memcached.gif",
            "50", "space.gif", "51", "space_secured.gif", "52", "space_secured_auth.gif",
            "53", "primary_space.gif", "54", "primary_space_secured.gif", "55", "primary_space_secured_auth.gif",
            "56", "backup_space.gif", "57", "backup_space_secured.gif", "58", "backup_space_secured_auth.gif",
            "59", "mirror_space.gif", "60", "mirror_space_secured.gif", "61", "mirror_space_secured_auth.gif",
            "100", "info.gif",
            "111", "copy.gif", "112", "clear.gif", "113", "start.gif", "114", "stop.gif",
            "200", "add.gif", "201", "remove.gif", "202", "zoom_in.gif", "203", "zoom_out.gif" };

    private static final IconsRepository _instance = new IconsRepository();

    private final Map<Integer, String> _files = new HashMap<Integer, String>();
    private final Map<Integer, ImageIcon> _icons = new HashMap<Integer, ImageIcon>();

    private IconsRepository() {
        // Steps by two over the pairs, e.g. "1", "pu.gif" becomes 1 mapped to pu.gif; a repeated
        // id would keep the later file.
        for (int i = 0; i < ICON_FILES.length; i += 2)
            _files.put(Integer.valueOf(ICON_FILES[i]), ICON_FILES[i + 1]);
    }

    public static IconsRepository getInstance() {
        return _instance;
    }

    /**
     * @return the icon with this id, or null for an unknown id
     */
    public synchronized ImageIcon getIcon(int id) {
        ImageIcon icon = _icons.get(id);
        if (icon == null) {
            String file = _files.get(id);
            if (file == null)
                return null;
            // The file is resolved on the class path under the browser's resource folder, and the
            // icon is cached only after it is created.
            icon = new ImageIcon(getClass().getResource(JSpaceUIUtils.RESOURCE_DIR + "/" + file));
            _icons.put(id, icon);
        }
        return icon;
    }
}

/*
 * Holds a fixed table of named colours that the member graph looks up by status, and paints a
 * legend listing each named colour as a swatch and label in table order; unknown names fall back
 * to black.
 */
package com.torvelio.tools.cluster.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The colours of the member graph: member states, the selected source and its targets, and
 * replication channel states (0 active, 1 unknown or disconnected); the legend panel lists them.
 */
public class MembersLegend extends JComponent {
    /**
     * Insertion order is kept so the legend lists the entries in the order of the static block
     * below.
     */
    private static final Map<String, Color> COLORS = new LinkedHashMap<String, Color>();
    private static final String[] REPLICATION_STATUSES = { "Replication Active", "Replication Down" };

    static {
        COLORS.put("Alive", new Color(0, 170, 0));
        COLORS.put("Unreachable", Color.RED);
        COLORS.put("MirrorAlive", new Color(0, 120, 200));
        COLORS.put("MirrorUnreachable", new Color(200, 0, 200));
        COLORS.put("Source", Color.ORANGE);
        COLORS.put("Target", Color.YELLOW);
        COLORS.put(REPLICATION_STATUSES[0], new Color(0, 170, 0));
        COLORS.put(REPLICATION_STATUSES[1], Color.GRAY);
        COLORS.put("Background", Color.WHITE);
    }

    private final GroupPanel m_owner;

    public MembersLegend(GroupPanel owner) {
        m_owner = owner;
        setFont(new Font("Tahoma", Font.PLAIN, 11));
    }

    public static Color getColor(String status) {
        Color color = COLORS.get(status);
        return color != null ? color : Color.BLACK;
    }

    /**
     * Any status other than 0 maps to "Replication Down": 0 gives the green of "Replication
     * Active", while 1 or -1 give grey.
     */
    public static Color getColor(int replicationStatus) {
        return getColor(REPLICATION_STATUSES[replicationStatus == 0 ? 0 : 1]);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getColor("Background"));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int y = 8;
        for (Map.Entry<String, Color> entry : COLORS.entrySet()) {
            // "Background" fills the component and is left out of the list, so eight entries are
            // drawn.
            if (entry.getKey().equals("Background"))
                continue;
            g.setColor(entry.getValue());
            g.fillRect(5, y, 10, 10);
            g.setColor(Color.BLACK);
            g.drawRect(5, y, 10, 10);
            // The baseline sits half an ascent below the swatch middle (y + 5), so the text is
            // vertically centred on the 10-pixel square.
            g.drawString(entry.getKey(), 20, y + 5 + fm.getAscent() / 2);
            // Rows are 18 pixels apart: starting at y = 8, the eighth entry is drawn at 8 + 7 * 18
            // = 134.
            y += 18;
        }
    }
}

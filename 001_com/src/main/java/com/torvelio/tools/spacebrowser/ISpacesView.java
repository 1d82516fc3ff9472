/*
 * Two parallel lists of column names for the spaces view: every selectable column, and the default
 * layout, which is the same list with an icon column in front.
 */
package com.torvelio.tools.spacebrowser;

/**
 * Column names of the spaces view. The first default column ("\u00A0") holds the space icon and is
 * not selectable; the delta column must follow "Objects Count".
 */
public interface ISpacesView {
    String[] ALL_COLUMN_NAMES = { "Name", "Container Name", "Objects Count", "\u0394",
            "Templates Count", "Host Name", "Jini Group", "Locators", "Zones", "Schema Name",
            "Persistent", "Clustered", "Primary", "Used Memory (MB)", "Used CPU (%)", "Write",
            "Update", "Read", "Take", "Notify Sent", "Notify Ack.", "Notify Registration",
            "Execute", "Replicat. Redo Log", "Repl. Packets Disk", "Repl. Packets Disk Usage (Bytes)",
            "Repl. Packets Mem.", "Mirror Total Operations", "Mirror Successful Operations",
            "Mirror Failed Operations", "Mirror In Progress Operations", "Mirror Discarded Operations" };

    /**
     * The two lists must stay in step, so a column's index here is its index in ALL_COLUMN_NAMES
     * plus one: "Objects Count" is at 2 there and at 3 here, and the 33 names here match the 32
     * there.
     */
    String[] DEFAULT_COLUMN_NAMES = { "\u00A0", "Name", "Container Name", "Objects Count", "\u0394",
            "Templates Count", "Host Name", "Jini Group", "Locators", "Zones", "Schema Name",
            "Persistent", "Clustered", "Primary", "Used Memory (MB)", "Used CPU (%)", "Write",
            "Update", "Read", "Take", "Notify Sent", "Notify Ack.", "Notify Registration",
            "Execute", "Replicat. Redo Log", "Repl. Packets Disk", "Repl. Packets Disk Usage (Bytes)",
            "Repl. Packets Mem.", "Mirror Total Operations", "Mirror Successful Operations",
            "Mirror Failed Operations", "Mirror In Progress Operations", "Mirror Discarded Operations" };
}

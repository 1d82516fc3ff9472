/* Stand-in for the grid platform's schema writer: only the members the console calls (see README). */
package com.torvelio.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class SpaceConfigFactory {
    /** Writes the space's attributes as an XML properties schema file. */
    public static void performSaveAs(File file, String spaceName, String containerName, JSpaceAttributes attributes) {
        try (OutputStream out = new FileOutputStream(file)) {
            attributes.storeToXML(out, "space " + spaceName + " of container " + containerName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

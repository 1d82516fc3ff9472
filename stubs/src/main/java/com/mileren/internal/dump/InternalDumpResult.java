/* Stand-in for the grid platform's service dumps: only the members the console calls (see README). */
package com.mileren.internal.dump;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InternalDumpResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final LinkedHashMap<String, byte[]> files;

    public InternalDumpResult(String name, Map<String, byte[]> files) {
        this.name = name;
        this.files = new LinkedHashMap<String, byte[]>(files);
    }

    public long downloadSize() {
        long size = 0;
        for (byte[] content : files.values()) {
            size += content.length;
        }
        return size;
    }

    public void download(InternalDumpProvider provider, ZipOutputStream out, InternalDumpDownloadListener listener)
            throws IOException {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            out.putNextEntry(new ZipEntry(name + "/" + file.getKey()));
            out.write(file.getValue());
            out.closeEntry();
            if (listener != null) {
                listener.onDownload(file.getValue().length, name, file.getKey());
            }
        }
    }
}

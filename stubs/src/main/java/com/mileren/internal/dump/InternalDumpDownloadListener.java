/* Stand-in for the grid platform's service dumps: only the members the console calls (see README). */
package com.mileren.internal.dump;

public interface InternalDumpDownloadListener {

    void onDownload(long downloadedBytes, String name, String fileName);
}

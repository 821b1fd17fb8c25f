/* Stand-in for the Thin DownloadManager library (not available to this build): what a
 * download reports, on the main thread. */
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downlaodedBytes, int progress);
}

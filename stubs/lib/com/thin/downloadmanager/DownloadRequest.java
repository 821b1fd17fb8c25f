/* Stand-in for the Thin DownloadManager library (not available to this build): what to
 * download, where to, how urgently and whom to tell. */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    private final Uri mUri;
    private Uri mDestinationURI;
    private Priority mPriority = Priority.NORMAL;
    private DownloadStatusListener mDownloadListener;
    int mDownloadId;

    /**
     * This stub accepts any Uri, null included; the library's constructor rejects null and schemes
     * other than http and https.
     */
    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener downloadListener) {
        mDownloadListener = downloadListener;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationURI;
    }

    Priority getPriority() {
        return mPriority;
    }

    DownloadStatusListener getDownloadListener() {
        return mDownloadListener;
    }
}

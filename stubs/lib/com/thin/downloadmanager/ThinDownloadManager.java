/* Stand-in for the Thin DownloadManager library (not available to this build): downloads
 * each added request over HTTP to its destination file on a pool of background threads,
 * higher priority first, and reports progress, completion or failure to the request's listener
 * on the main thread. A failed download leaves no partial file. */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    /** errorCode for a failure that is not an HTTP status (connection or file trouble) */
    private static final int ERROR_IO = -1;
    private static final int TIMEOUT_MS = 20000;

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final ThreadPoolExecutor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
                    @Override
                    public int compare(Runnable a, Runnable b) {
                        return ((Download) b).request.getPriority().compareTo(((Download) a).request.getPriority());
                    }
                }),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "ThinDownloadManager");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public int add(DownloadRequest request) {
        request.mDownloadId = sNextId.getAndIncrement();
        mExecutor.execute(new Download(request));
        return request.mDownloadId;
    }

    private class Download implements Runnable {
        final DownloadRequest request;
        private int lastProgress = -1;

        Download(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            File destination = new File(request.getDestinationURI().getPath());
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int status = connection.getResponseCode();
                // This stub passes the HTTP status itself as the error code, and -1 for I/O
                // trouble; the library reports its own DownloadManager error constants.
                if (status / 100 != 2) {
                    failed(status, "HTTP " + status + " " + connection.getResponseMessage());
                    return;
                }
                long total = connection.getContentLengthLong();
                File parent = destination.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(total, done);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                completed();
            } catch (IOException e) {
                destination.delete();
                failed(ERROR_IO, String.valueOf(e.getMessage()));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void progress(final long total, final long done) {
            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
            if (percent == lastProgress) {
                return;
            }
            lastProgress = percent;
            final DownloadStatusListener listener = request.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(request.mDownloadId, total, done, percent);
                    }
                });
            }
        }

        private void completed() {
            final DownloadStatusListener listener = request.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(request.mDownloadId);
                    }
                });
            }
        }

        private void failed(final int errorCode, final String errorMessage) {
            final DownloadStatusListener listener = request.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(request.mDownloadId, errorCode, errorMessage);
                    }
                });
            }
        }
    }
}

/*
 * Tests DownloadService as the screens reach it. DownloadData.downloadData(temp, final, url,
 * title, context) starts the service, which enqueues one request with the URL escaped, the temp
 * file as destination and the given title. On a successful completion broadcast, the service moves
 * the temp file to its final path, sends one local "download_done_update_ui" broadcast and empties
 * myQueue. A failure is toasted with its status, and the request is removed. A move that cannot
 * happen keeps the file and the request. The local web service serves the demo PDF from the temp
 * folder.
 */
package com.selmeria.popkorn.gujarati.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStandIn web;
    private final android.app.Application app = TestSupport.app();

    @Before
    public void setUp() throws Exception {
        // The queue is static, so ids from an earlier test are dropped.
        DownloadService.myQueue = null;
        // The only file the web service serves in these tests.
        File pdf = new File(tmp.getRoot(), "maths_jr_kg_demo.pdf");
        Files.write(pdf.toPath(), "%PDF demo".getBytes());
        web = TestSupport.startWebService(tmp.getRoot());
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** The screens' way in: DownloadData, then the service as Android starts it. */
    private ShadowDownloadManager.ShadowRequest start(String url, String temp, String fin) {
        // Arguments go in the order temp path, final path, URL, title, context.
        new DownloadData().downloadData(temp, fin, url, "PopKorn", app);
        // DownloadData only starts the service; Robolectric records the intent, and the test
        // builds the service from it.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        // The head of myQueue is the id of the request just enqueued.
        return shadowOf(manager.getRequest(DownloadService.myQueue.get(0)));
    }

    private void complete(ShadowDownloadManager.ShadowRequest request, int status) {
        request.setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadService.myQueue.get(0)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadGoesToTheTempPathAndIsMovedToItsFinalPathWhenComplete() throws Exception {
        String temp = StorageUtil.getInternalStoragePath() + "PkGujarati/maths_jr_kg_demo.pdf_tmp";
        String fin = StorageUtil.getInternalStoragePath() + "PkGujarati/maths_jr_kg_demo.pdf";
        String url = "https://" + web.getBaseUrl() + "/download/maths_jr_kg_demo.pdf";
        List<Intent> done = new ArrayList<>();
        // A local receiver collects every "download_done_update_ui" broadcast, so the test can
        // check that exactly one is sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter("download_done_update_ui"));

        ShadowDownloadManager.ShadowRequest request = start(url, temp, fin);
        assertEquals(url, request.getUri().toString());
        assertEquals(Uri.fromFile(new File(temp)), request.getDestination());
        assertEquals("PopKorn", request.getTitle().toString());

        // Fills the temp file from the URL, as the system manager would.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File(temp).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        complete(request, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("%PDF demo", new String(Files.readAllBytes(new File(fin).toPath())));
        assertFalse(new File(temp).exists());
        // One completion gives exactly one UI broadcast.
        assertEquals(1, done.size());
        assertTrue(DownloadService.myQueue.isEmpty());
    }

    @Test
    public void failedDownloadShowsItsReason() throws Exception {
        String temp = StorageUtil.getInternalStoragePath() + "PkGujarati/x.pdf_tmp";
        ShadowDownloadManager.ShadowRequest request = start("https://" + web.getBaseUrl() + "/download/a b.pdf",
                temp, StorageUtil.getInternalStoragePath() + "PkGujarati/x.pdf");
        // The space in the URL is escaped when the request is enqueued.
        assertEquals("https://" + web.getBaseUrl() + "/download/a%20b.pdf", request.getUri().toString());
        complete(request, DownloadManager.STATUS_FAILED);
        // Robolectric's DownloadManager gives no reason code, so only the status part is named.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FAILED: "));
        assertTrue(DownloadService.myQueue.isEmpty());
        // A failed request is removed from the manager, as well as from the queue.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void startedWithoutAServerPathItEnqueuesNothingAndStopsCleanly() {
        // Only LOCAL_PATH is given, with no "server_path", so there is nothing to enqueue.
        Intent intent = new Intent(app, DownloadService.class).putExtra("LOCAL_PATH", "x.pdf_tmp");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).destroy();
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aFinishedDownloadThatCannotBeMovedKeepsItsFileWithTheManager() throws Exception {
        // the final path's folder is taken by a plain file, so neither rename nor move can reach it
        File taken = new File(StorageUtil.getInternalStoragePath() + "PkGujarati/taken");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), "file".getBytes());
        String temp = StorageUtil.getInternalStoragePath() + "PkGujarati/y.pdf_tmp";
        ShadowDownloadManager.ShadowRequest request = start("https://" + web.getBaseUrl() + "/download/maths_jr_kg_demo.pdf",
                temp, taken.getPath() + "/y.pdf");
        // Written straight to the temp path; the server is never asked for it.
        Files.write(new File(temp).toPath(), "%PDF demo".getBytes());
        complete(request, DownloadManager.STATUS_SUCCESSFUL);
        // The finished temp file is kept when the move fails.
        assertTrue(new File(temp).exists());
        // removing it from the manager would delete the file
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}

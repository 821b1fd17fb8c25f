/*
 * Tests DownloadApkService. Started with a "server_path" extra, it enqueues one DownloadManager
 * request to a temp file ending in Ideal/temp_apk_download.apk_tmp and saves the request id with
 * PrefrenceHelper. On a successful completion broadcast, it opens a chooser around an APK install
 * intent whose data is the app's FileProvider URI for that file. On failure, it deletes the
 * partial file and opens nothing. Robolectric's DownloadManager never fetches anything, so each
 * test writes the destination itself, sets the status, broadcasts, and idles the main looper so
 * the receiver runs.
 */
package com.selmeria.popkorn.gujarati.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStandIn web;

    @Before
    public void setUp() throws Exception {
        // The queue is static: a run before this one must not leave its ids in it.
        Field queue = DownloadApkService.class.getDeclaredField("myQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Only 2.apk exists, so the failure test's 3.apk is never served.
        File apk = new File(tmp.getRoot(), "apk/2.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "new apk".getBytes());
        web = TestSupport.startWebService(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Frees the server after each test, whatever its result.
        web.stop();
    }

    /** What the system DownloadManager does for the request: fetch its URL to its destination. */
    private static void download(ShadowDownloadManager.ShadowRequest request) throws Exception {
        // The destination URI is a file URI, so its path is the temp file.
        File to = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets the copy succeed even if a file already sits at the
            // destination.
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void enqueuesTheApkAndOpensTheInstallerWhenItIsDownloaded() throws Exception {
        Context app = TestSupport.app();
        String url = "https://" + web.getBaseUrl() + "/download/apk/2.apk";
        Intent start = new Intent(app, DownloadApkService.class).putExtra("server_path", url);
        ServiceController<DownloadApkService> controller =
                Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        // The service stored the id of its request here, and the test looks the request up by it.
        long id = PrefrenceHelper.getDownloadId(app);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowManager.getRequest(id));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Ideal/temp_apk_download.apk_tmp"));

        download(request);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Delivers the broadcast to the service's receiver before the chooser is checked.
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The install intent is wrapped as the chooser's EXTRA_INTENT.
        Intent install = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(request.getDestination().getPath());
        // The URI must be exactly what FileProvider gives for the downloaded file under the app's
        // authority.
        assertEquals(FileProvider.getUriForFile(app, "com.selmeria.popkorn.gujarati.provider", downloaded),
                install.getData());
        assertEquals("new apk", new String(Files.readAllBytes(downloaded.toPath())));
        controller.destroy();
    }

    @Test
    public void aFailedDownloadLeavesNoPartialFileAndNoInstaller() throws Exception {
        Context app = TestSupport.app();
        Intent start = new Intent(app, DownloadApkService.class)
                .putExtra("server_path", "https://" + web.getBaseUrl() + "/download/apk/3.apk");
        ServiceController<DownloadApkService> controller =
                Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(manager).getRequest(PrefrenceHelper.getDownloadId(app)));
        File partial = new File(request.getDestination().getPath());
        // A partial file at the destination, as an interrupted download would leave.
        Files.write(partial.toPath(), "part".getBytes());

        request.setStatus(DownloadManager.STATUS_FAILED);
        // The broadcast carries no download id, yet the partial file is still expected to be gone
        // afterwards.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();

        assertFalse(partial.exists());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        controller.destroy();
    }
}

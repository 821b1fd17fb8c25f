package com.selmeria.popkorn.gujarati.download;

import android.app.DownloadManager;
import android.content.*;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.TopicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

import static com.selmeria.popkorn.gujarati.TopicActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceAllVideosTest {

    @Rule
    public TestRule state = state();

    static ShadowDownloadManager manager() {
        return shadowOf(TestSupport.app().getSystemService(DownloadManager.class));
    }

    /** The system ends this download (a successful one has written its file) and says so. */
    static File finish(long id, int status) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager().getRequest(id));
        File temp = new File(request.getDestination().getPath());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            temp.getParentFile().mkdirs();
            Files.write(temp.toPath(), ("file " + id).getBytes());
        }
        request.setStatus(status);
        TestSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        return temp;
    }

    @Test
    public void bulkDownloadIsEnqueuedAndItsCompletionMovesTheFileAndRefreshesTheGrid() throws Exception {
        TestSupport.insertLicence(34, "264");
        gujaratiChapter();
        TopicActivity activity = open(false);
        activity.findViewById(R.id.downloadAllVideos).performClick();
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedService() != null);

        Robolectric.buildService(DownloadService_All_videos.class, shadowOf(TestSupport.app()).getNextStartedService())
                .create().startCommand(0, 1);
        assertEquals(1, manager().getRequestCount());
        long id = DownloadService.myQueue.get(0);
        assertEquals(DOWNLOADS + "Videos/102/c%20d.mp4", shadowOf(manager().getRequest(id)).getUri().toString());

        String tempPath = DownloadService_All_videos.downloadList.get(0).tempPath;
        File temp = finish(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(tempPath, temp.getPath());
        assertFalse(temp.exists());
        assertEquals("file " + id, new String(Files.readAllBytes(stored("Videos/102/c d.mp4").toPath())));
        assertTrue(DownloadService.myQueue.isEmpty());
        assertTrue(DownloadService_All_videos.listFiles.isEmpty());
        assertEquals(0, manager().getRequestCount());
        // download_done_update_ui reached the grid, which now finds the topic complete
        TestSupport.waitFor(() -> item(activity, 1).isDataExistz());
    }
}

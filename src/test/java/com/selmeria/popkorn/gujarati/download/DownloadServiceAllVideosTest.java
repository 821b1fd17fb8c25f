/*
 * Tests DownloadService_All_videos. It reads the static downloadList and enqueues one
 * DownloadManager request per entry, keeping the ids in the static DownloadService.myQueue and a
 * saved copy in PrefrenceHelper. On each completion broadcast, it moves a finished temp file to
 * its local path and drops the id. The state rule and data helpers come from TopicActivityTest
 * through a static import, so statics are reset before each test. finish plays the system's part
 * for one request and then delivers the broadcast.
 */
package com.selmeria.popkorn.gujarati.download;

import android.app.DownloadManager;
import android.content.*;
import android.database.Cursor;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.TopicActivity;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // The Robolectric shadow of the app's DownloadManager, which holds the enqueued requests.
        return shadowOf(TestSupport.app().getSystemService(DownloadManager.class));
    }

    /** The system ends this download (a successful one has written its file) and says so. */
    static File finish(long id, int status) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager().getRequest(id));
        File temp = new File(request.getDestination().getPath());
        // Only a successful download writes its temp file; a failed one leaves none.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            temp.getParentFile().mkdirs();
            // The content "file <id>" ties the moved file to its request; for example, id 1 writes
            // "file 1".
            Files.write(temp.toPath(), ("file " + id).getBytes());
        }
        request.setStatus(status);
        TestSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the service's receiver before the caller checks the result.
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

        // Starts the service from the intent TopicActivity sent, as Android would.
        Robolectric.buildService(DownloadService_All_videos.class, shadowOf(TestSupport.app()).getNextStartedService())
                .create().startCommand(0, 1);
        assertEquals(1, manager().getRequestCount());
        // myQueue holds the DownloadManager id of each enqueued request, in enqueue order.
        long id = DownloadService.myQueue.get(0);
        assertEquals(DOWNLOADS + "Videos/102/c%20d.mp4", shadowOf(manager().getRequest(id)).getUri().toString());

        String tempPath = DownloadService_All_videos.downloadList.get(0).tempPath;
        File temp = finish(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(tempPath, temp.getPath());
        // After the move, the temp file is gone, the final file holds its content, and both queues
        // and the manager are empty.
        assertFalse(temp.exists());
        assertEquals("file " + id, new String(Files.readAllBytes(stored("Videos/102/c d.mp4").toPath())));
        assertTrue(DownloadService.myQueue.isEmpty());
        assertTrue(DownloadService_All_videos.listFiles.isEmpty());
        assertEquals(0, manager().getRequestCount());
        // download_done_update_ui reached the grid, which now finds the topic complete
        TestSupport.waitFor(() -> item(activity, 1).isDataExistz());
    }

    /** A list entry as TopicActivity makes it, for a video stored in folder. */
    static DownloadModel model(String name, File folder) {
        DownloadModel model = new DownloadModel();
        // The URL, temp path and local path follow the layout the bulk test shows for topic 102.
        model.url = DOWNLOADS + "Videos/103/" + name;
        model.tempPath = stored(".Temp/" + name + "_tmp").getPath();
        model.localPath = new File(folder, name).getPath();
        return model;
    }

    /** The system DownloadManager, keeping the cursors it hands out. */
    @Implements(DownloadManager.class)
    public static class KeptCursors extends ShadowDownloadManager {
        /**
         * Static, so the test clears it first.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    @Config(shadows = KeptCursors.class)
    public void completionBroadcastsCloseEveryCursorTheyQuery() throws Exception {
        KeptCursors.cursors.clear();
        // Videos/103 is not created beforehand, yet f.mp4 is expected there after its completion.
        DownloadService_All_videos.downloadList = new ArrayList<>(Arrays.asList(
                model("f.mp4", stored("Videos/103")), model("g.mp4", stored("Videos/103"))));
        // Started without an intent; the service takes its entries from the static downloadList.
        Robolectric.buildService(DownloadService_All_videos.class).create().startCommand(0, 1);
        // Index 0 is the request for f.mp4, the first entry.
        long first = DownloadService.myQueue.get(0);
        // the first, still pending, is passed over; the second failed
        finish(DownloadService.myQueue.get(1), DownloadManager.STATUS_FAILED);
        finish(first, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(stored("Videos/103/f.mp4").exists());
        // At least one query must have happened, or the loop below would prove nothing.
        assertFalse(KeptCursors.cursors.isEmpty());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void startedWithAnEmptyListItEnqueuesNothingAndStopsCleanly() {
        DownloadService_All_videos.downloadList = new ArrayList<>();
        // Running destroy right after start checks that the service stops with nothing enqueued.
        Robolectric.buildService(DownloadService_All_videos.class).create().startCommand(0, 1).destroy();
        assertEquals(0, manager().getRequestCount());
    }

    @Test
    public void aFinishedDownloadThatCannotBeMovedKeepsItsFileAndLeavesTheSavedQueue() throws Exception {
        // the final path's folder is taken by a plain file, so neither rename nor move can reach it
        File taken = stored("taken");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), "file".getBytes());
        DownloadService_All_videos.downloadList = new ArrayList<>(Arrays.asList(model("e.mp4", taken)));
        Robolectric.buildService(DownloadService_All_videos.class).create().startCommand(0, 1);
        long id = DownloadService.myQueue.get(0);
        // With one request, the saved string is just its id; for example, id 3 is saved as "3".
        assertEquals(String.valueOf(id), PrefrenceHelper.getDownloadIDs(TestSupport.app()));

        File temp = finish(id, DownloadManager.STATUS_SUCCESSFUL);
        // The temp file stays when the move fails.
        assertTrue(temp.exists());
        // removing it from the manager would delete the file
        assertEquals(1, manager().getRequestCount());
        // a later process rebuilds the queue from this, so the finished id is gone from it too
        assertEquals("", PrefrenceHelper.getDownloadIDs(TestSupport.app()));
    }
}

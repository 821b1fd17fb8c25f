/*
 * Robolectric tests of VideoActivity, reached through the topic list: TopicActivityTest's helpers
 * set up the chapter and open the list, and a click on tile 0 records the intent that builds
 * VideoActivity. Helpers find the fragment whose page is visible and reach its VideoView shadow.
 * They wait until that view plays the decrypted copy under DECRYPT_PATH, then fire its completion
 * listener to move on. Tests cover playing in turn, a page shown before its copy is ready, a
 * missing file on an unusable card path, and the licensed flow of pause tools, next topic,
 * download and closing.
 */
package com.selmeria.popkorn.gujarati.elearning;

import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.TopicActivity;
import com.selmeria.popkorn.gujarati.download.*;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import webservice.WebServiceStandIn;

import static com.selmeria.popkorn.gujarati.TopicActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VideoActivity with VideoPlayFragment, opened from tile 0 of chapter 2435 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Rule
    public TestRule state = state();
    /**
     * Root for the web service's files in the licensed test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static VideoActivity openFirstTopic() throws Exception {
        gujaratiChapter();
        TopicActivity topics = open(false);
        // Under Robolectric the click starts nothing; it only records the intent, which
        // getNextStartedActivity returns to build VideoActivity.
        tile(topics, 0).performClick();
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
    }

    /** The visible page's view. */
    static View page(VideoActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a page with the user-visible hint set and a created view counts; a neighbouring
            // page kept by the pager does not.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // null until some page is visible; video then returns null too, which waitPlaying treats
        // as not yet ready.
        return null;
    }

    static ShadowVideoView video(VideoActivity activity) {
        return page(activity) == null ? null : shadowOf((VideoView) page(activity).findViewById(R.id.videoview));
    }

    /** Waits until the visible page plays the decrypted copy of this entry. */
    static void waitPlaying(VideoActivity activity, String entry) throws Exception {
        // A decrypted copy sits under DECRYPT_PATH with new_ before the entry's relative path, for
        // example DECRYPT_PATH + "new_Videos/101/a.mp4".
        String path = VideoActivity.DECRYPT_PATH + "new_" + entry;
        // Path and START state must both hold, so a view that has its path but has not started
        // keeps the wait going.
        TestSupport.waitFor(() -> video(activity) != null && path.equals(video(activity).getVideoPath())
                && video(activity).getCurrentVideoState() == ShadowVideoView.START);
    }

    static void complete(VideoActivity activity) {
        // The listener receives null in place of a player; idling the main looper then runs
        // whatever the activity posted in response.
        video(activity).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tileZeroPlaysItsVideosInTurnAndWithoutLicenceClosesAfterTheLast() throws Exception {
        VideoActivity activity = openFirstTopic();

        waitPlaying(activity, "Videos/101/a.mp4");
        // the decrypter stand-in copied the file through
        assertEquals("video a", new String(Files.readAllBytes(new File(VideoActivity.DECRYPT_PATH + "new_Videos/101/a.mp4").toPath())));

        complete(activity);
        // Finishing the first video turns the pager to item 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        waitPlaying(activity, "Videos/101/b.mp4");
        complete(activity);
        // Without a licence, finishing the topic's last video closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageShownWhileItsVideoIsStillDecryptingPlaysOnceItIsReady() throws Exception {
        gujaratiChapter();
        TopicActivity topics = open(false);
        tile(topics, 0).performClick();
        List<Runnable> held = new ArrayList<>();
        // Tasks sent to the AsyncTask executor are held in the list, so no copy is ready when the
        // pager turns to item 1.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            // Running the held tasks now makes the copy ready while page 1 is already shown.
            held.forEach(Runnable::run);
            waitPlaying(activity, "Videos/101/b.mp4");
        } finally {
            // Reset in finally so that the held executor cannot carry over into other tests.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void aMissingVideoWithAnUnusableCardPathAsksForAnotherStorage() throws Exception {
        gujaratiChapter();
        TopicActivity topics = open(false);
        tile(topics, 0).performClick();
        // the card path chosen is in fact internal memory, and the first video is not there
        PrefrenceHelper.setMemoryCardSelected(TestSupport.app(), true);
        // stored gives the app's file for an entry; deleting it leaves the first video missing.
        assertTrue(stored("Videos/101/a.mp4").delete());
        Robolectric.buildActivity(VideoActivity.class, shadowOf(topics).getNextStartedActivity()).setup();
        // Only the start of the message is matched.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Your device is incapable"));
    }

    @Test
    public void licensedPauseToolsNextTopicWithAMissingFileDownloadedThenPlayedAndClose() throws Exception {
        TestSupport.insertLicence(34, "264");
        WebServiceStandIn web = TestSupport.startWebService(folder.getRoot()); // opening sends usage
        try {
            VideoActivity activity = openFirstTopic();
            waitPlaying(activity, "Videos/101/a.mp4");

            // Pause shows close_layout0 and a custom toast whose text view reads "Pause..".
            activity.findViewById(R.id.iv_pause_play).performClick();
            View page = page(activity);
            assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
            assertEquals(View.VISIBLE, page.findViewById(R.id.close_layout0).getVisibility());
            assertEquals("Pause..", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
            page.findViewById(R.id.btn_pen).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.paint_linear_layout).getVisibility());
            // Closing the drawing tools also hides close_layout0 and resumes the video.
            page.findViewById(R.id.close_layout1).performClick();
            assertEquals(View.GONE, page.findViewById(R.id.close_layout0).getVisibility());
            assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());

            complete(activity);
            waitPlaying(activity, "Videos/101/b.mp4");
            complete(activity);
            // With a licence the activity stays open after the last video; ll_prev is hidden on
            // the first topic, and tv_next names the next one.
            assertFalse(activity.isFinishing());
            assertEquals(View.GONE, activity.findViewById(R.id.ll_prev).getVisibility());
            assertEquals("Second", ((TextView) activity.findViewById(R.id.tv_next)).getText().toString());

            // the next topic's first video is missing: it goes to the download service
            activity.findViewById(R.id.ll_next).performClick();
            TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedService() != null);
            Intent download = shadowOf(TestSupport.app()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            // The server path escapes the space as %20, while both local paths keep it; the
            // temporary path is TEMP_DOWNLOAD_PATH, then the entry, then /_tmp.
            assertEquals(DOWNLOADS + "Videos/102/c%20d.mp4", download.getStringExtra("server_path"));
            assertEquals(stored("Videos/102/c d.mp4").getPath(), download.getStringExtra("local_main_path"));
            assertEquals(AppConstant.TEMP_DOWNLOAD_PATH + "Videos/102/c d.mp4/_tmp", download.getStringExtra("LOCAL_PATH"));
            // The file is written and ACTION_NOTIFY is broadcast locally, after which the activity
            // must play the copy of c d.mp4.
            file("Videos/102/c d.mp4", "video c");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DownloadService.ACTION_NOTIFY));
            waitPlaying(activity, "Videos/102/c d.mp4");

            activity.findViewById(R.id.btn_close).performClick();
            TestSupport.waitFor(activity::isFinishing);
            // Closing removes the whole decrypted folder.
            assertFalse(new File(VideoActivity.DECRYPT_PATH).exists());
        } finally {
            web.stop();
        }
    }
}

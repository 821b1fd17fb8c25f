/*
 * Robolectric tests of TopicActivity. They cover the topic grid built from rows inserted into the
 * content database, and video tiles that open VideoActivity or, when locked, offer registration.
 * They also cover the bulk button that queues missing files for DownloadService_All_videos, game
 * tiles that copy the stored .swf and launch the player or its bundled installer, and the upload
 * of usage rows. The screens and download services keep their state in static fields, so the state
 * rule resets them before every test. DownloadServiceAllVideosTest reuses the static helpers,
 * which are not private. open sets the AppConstant statics the activity reads, then waits until
 * loading ends.
 */
package com.selmeria.popkorn.gujarati;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.*;
import android.net.*;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.*;

import com.selmeria.popkorn.gujarati.database.*;
import com.selmeria.popkorn.gujarati.download.*;
import com.selmeria.popkorn.gujarati.elearning.VideoActivity;
import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import webservice.WebServiceStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Topic grid, its video tiles (the start of playback) and game tiles, usage upload. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    /**
     * The state rule writes this prefix into AppUrl.IP_INTERNET, so assertions build expected
     * download URLs from it, for example DOWNLOADS + "Videos/102/c%20d.mp4".
     */
    public static final String DOWNLOADS = "http://127.0.0.1:9/download/";

    /**
     * Runs before each test to reset the shared statics and after it to put the server address
     * back.
     */
    @Rule
    public TestRule state = state();
    /**
     * Root folder handed to the web service; the usage test reads the lines it received from
     * usage.jsonl in here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Resets the statics of the screens and download services; downloads go to loopback. */
    public static TestRule state() {
        return new ExternalResource() {
            // Read when the rule object is built, before before() overwrites it, so after() can
            // restore the real address.
            final String internet = AppUrl.IP_INTERNET;

            @Override
            protected void before() {
                // The usage test expects this value back as StandardId in the uploaded JSON.
                AppConstant.BMSID = 114;
                // These statics outlive a test in the same JVM, so each test starts with no
                // download list, no file list, index 0 and no queued ids.
                DownloadService_All_videos.downloadList = null;
                DownloadService_All_videos.listFiles = null;
                DownloadService_All_videos.index = 0;
                DownloadService.myQueue = null;
                // Every download URL the activity or service builds now starts with DOWNLOADS.
                AppUrl.IP_INTERNET = DOWNLOADS;
                // what the settings screen stores for internal storage
                PrefrenceHelper.setStoreDataPath(TestSupport.app(), StorageUtil.getInternalStoragePath());
                // Done before any activity is built, so the screen starts with its permissions
                // already held.
                TestSupport.grantAppPermissions();
            }

            @Override
            protected void after() {
                AppUrl.IP_INTERNET = internet;
                // The next test gets a new app data folder, so the roots cached here would point
                // at the old one.
                clearFileProviderRoots();
            }
        };
    }

    /** FileProvider keeps the storage roots it first saw in a static cache; a test's roots are its own. */
    static void clearFileProviderRoots() {
        try {
            // Reaches the private static cache of the support FileProvider by name.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test here instead of leaving stale roots in
            // place.
            throw new AssertionError(e);
        }
    }

    /** Inserts rows into the content DB: values of the columns, row after row. */
    static void insert(String table, String columns, Object... values) throws Exception {
        // A new helper per call, with createDataBase first so the tables exist before the first
        // insert of a test.
        DBLooknLearn helper = new DBLooknLearn(TestSupport.app());
        helper.createDataBase();
        // Values are taken in groups of n, one group per row; for example, four column names give
        // n = 4, so eight values make two rows. If the count is not a multiple of n, copyOfRange
        // pads the last row with nulls.
        int n = columns.split(",").length;
        for (int i = 0; i < values.length; i += n) {
            // Builds n placeholders, for example "?,?,?,?" for n = 4, and binds the values. Only
            // the table and column names are joined into the SQL text.
            helper.openDataBaseForWrite().execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (?" + ",?".repeat(n - 1) + ")",
                    Arrays.copyOfRange(values, i, i + n));
        }
        helper.close();
    }

    public static File stored(String path) {
        // Files live under the internal storage path plus PkGujarati/, using forward slashes,
        // although the database rows hold backslash paths.
        return new File(StorageUtil.getInternalStoragePath() + "PkGujarati/" + path);
    }

    /** A small plain file standing for a media file. */
    public static void file(String path, String text) throws Exception {
        // Creates the nested folders such as Videos/101 so the write can succeed.
        stored(path).getParentFile().mkdirs();
        Files.write(stored(path).toPath(), text.getBytes());
    }

    /** Chapter 2435: topic 101 (both videos stored), 102 (c d.mp4 missing), 1501 (left out by its rule). */
    public static void gujaratiChapter() throws Exception {
        insert("ChapterMaster", "ChapterID,ChapterName,ChapterNumber,SubjectStandardID", 2435, "Gujarati", 1, 264);
        // Topic 102 is inserted before 101, so an order of "First", "Second" cannot come from
        // insertion order.
        insert("TopicMaster", "TopicID,ChapterID,TopicName,TopicNumber", 102, 2435, "Second", 2, 101, 2435, "First", 1,
                1501, 2435, "Hidden", 3);
        // Rows of topic 101 come with sequence 2 before 1, plus a sub-topic row (MFSubTopicID 7).
        // Topic 102's first file has a space in its name, which the bulk test expects as %20 in
        // the URL.
        insert("MediaFileMaster", "MFID,MFTopicID,MFSubTopicID,MFExtension,MFPath,MFSequence",
                1, 101, 0, ".mp4", "Videos\\101\\b.mp4", 2, 2, 101, 0, ".mp4", "Videos\\101\\a.mp4", 1,
                3, 101, 7, ".mp4", "Videos\\101\\sub.mp4", 3, 4, 102, 0, ".mp4", "Videos\\102\\c d.mp4", 1,
                5, 102, 0, ".mp4", "Videos\\102\\e.mp4", 2, 6, 1501, 0, ".mp4", "Videos\\1501\\f.mp4", 1);
        // Only a, b and e are written, so topic 101 is complete and topic 102 lacks "c d.mp4".
        file("Videos/101/a.mp4", "video a");
        file("Videos/101/b.mp4", "video b");
        file("Videos/102/e.mp4", "video e");
    }

    /** Games of subject 264 in chapters 2501 (missing) and 2500 (stored); one of subject 265. */
    static void games() throws Exception {
        // Chapter 2501 is inserted before 2500 to check that the grid orders by chapter. Chapter
        // 2502 belongs to subject 265 and must not appear.
        insert("ChapterMaster", "ChapterID,ChapterName,ChapterNumber,SubjectStandardID",
                2501, "Games 2", 2, 264, 2500, "Games 1", 1, 264, 2502, "Other", 1, 265);
        insert("TopicMaster", "TopicID,ChapterID,TopicName,TopicImg", 201, 2500, "Ball", "Topic\\201.png",
                203, 2502, "Other", "");
        // as the e-learning update writes a topic: no image named
        insert("TopicMaster", "TopicID,ChapterID,TopicName", 202, 2501, "Kite");
        // Row 11's path holds two backslashes, yet the grid is expected to report Games/201.swf.
        // Row 12 is an .mp4 of the same topic, and only the .swf row is expected in its path list.
        insert("MediaFileMaster", "MFID,MFTopicID,MFExtension,MFPath", 11, 201, ".swf", "Games\\\\201.swf",
                12, 201, ".mp4", "Videos\\201.mp4", 13, 202, ".swf", "Games\\202.swf", 14, 203, ".swf", "Games\\203.swf");
        // Only game 201 is stored, so the tile for chapter 2501 ("Kite") reports its data missing.
        file("Games/201.swf", "game 201");
    }

    static void installPlayer() {
        // Registers the player package with a MAIN/LAUNCHER activity, so a launcher lookup for
        // that package resolves to "Main".
        ShadowPackageManager packages = shadowOf(TestSupport.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = AppConstant.PLAYER_PACKAGE_NAME;
        packages.installPackage(info);
        ComponentName main = new ComponentName(AppConstant.PLAYER_PACKAGE_NAME, "Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Opens the grid as the Junior screen's Gujarati video or game button does. */
    public static TopicActivity open(boolean game) throws Exception {
        // Statics the activity reads on creation. CHAPTERID matches gujaratiChapter, and
        // SubjectStandardID matches games() and the test licence.
        AppConstant.IsGame = game;
        AppConstant.CHAPTERID = 2435;
        AppConstant.SubjectStandardID = 264;
        Intent intent = new Intent(TestSupport.app(), TopicActivity.class).putExtra("SUBJECTNAME", "Junior -> Gujarati");
        // setup() drives create, start, resume and visible, so the grid and its button exist
        // afterwards.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        // The grid is filled while the progress dialog shows; once it closes, the adapter holds
        // the loaded topics.
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    static GridView grid(TopicActivity activity) {
        return activity.findViewById(R.id.grd_display);
    }

    public static TopicsDetails item(TopicActivity activity, int position) {
        return (TopicsDetails) grid(activity).getAdapter().getItem(position);
    }

    /** The tile the grid shows at this position, with its click listener. */
    public static View tile(TopicActivity activity, int position) {
        // A null convertView makes the adapter build a fresh tile on each call, with its own
        // drawables and click listener.
        return grid(activity).getAdapter().getView(position, null, grid(activity));
    }

    static List<String> names(TopicActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) {
            // Names are read from the rendered tiles, not from the items, so the test checks what
            // the user sees.
            names.add(((TextView) tile(activity, i).findViewById(R.id.txt_topicname)).getText().toString());
        }
        return names;
    }

    @Test
    public void licensedVideoGridShowsTopicsAndBulkDownloadQueuesTheMissingFile() throws Exception {
        // The licence for subject 264 unlocks the tiles and makes the bulk download button
        // visible.
        TestSupport.insertLicence(34, "264");
        gujaratiChapter();
        TopicActivity activity = open(false);

        // topic order; chapter 2435 leaves out topic ids starting with 15
        assertEquals(Arrays.asList("First", "Second"), names(activity));
        // topic-level videos in sequence order; sub-topic videos left out
        assertEquals(Arrays.asList("Videos/101/a.mp4", "Videos/101/b.mp4"), item(activity, 0).getGamePathList());
        // True only when every topic-level file of the topic is stored; topic 102 lacks "c d.mp4".
        assertTrue(item(activity, 0).isDataExistz());
        assertFalse(item(activity, 1).isDataExistz());
        // no Topic/101.png in the assets: the placeholder stays
        assertEquals(R.drawable.oops, shadowOf(((ImageView) tile(activity, 0).findViewById(R.id.game_img)).getDrawable()).getCreatedFromResId());

        Button download = activity.findViewById(R.id.downloadAllVideos);
        // The button text is checked before the click, because the click starts the service.
        assertEquals("Download Videos", download.getText().toString());
        download.performClick();
        // The service is started asynchronously after the click, so the test polls for it.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedService() != null);
        assertEquals(DownloadService_All_videos.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        // Only the one missing file is queued. The stored a, b and e and the sub-topic file are
        // not.
        assertEquals(1, DownloadService_All_videos.downloadList.size());
        DownloadModel model = DownloadService_All_videos.downloadList.get(0);
        // The URL escapes the space, but the local path keeps it.
        assertEquals(DOWNLOADS + "Videos/102/c%20d.mp4", model.url);
        assertEquals(stored("Videos/102/c d.mp4").getPath(), model.localPath);
        // The temp path sits under AppConstant.LOCAL_PATH/.Temp, mirrors the relative path and has
        // "_tmp" appended.
        assertEquals(AppConstant.LOCAL_PATH + "/.Temp/Videos/102/c d.mp4_tmp", model.tempPath);
        assertEquals(Arrays.asList(model.tempPath), DownloadService_All_videos.listFiles);

        // the tile of that topic queues nothing more
        tile(activity, 1).performClick();
        // Clicking the tile starts no service and adds nothing to the list.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        assertEquals(1, DownloadService_All_videos.downloadList.size());
    }

    @Test
    public void emptyChapterSaysNoDataAndOkClosesWithoutLicenceNoDownloadButton() throws Exception {
        // The chapter exists but has no topics or media rows.
        insert("ChapterMaster", "ChapterID", 2435);
        TopicActivity activity = open(false);

        // Without a licence, the bulk button is hidden while still taking its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.downloadAllVideos).getVisibility());
        // This dialog is the support-library AlertDialog, unlike the framework one the lock dialog
        // uses below.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Data Available..!!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which finishes the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLicenceTileZeroOpensTheVideosAndOtherTilesOfferActivation() throws Exception {
        gujaratiChapter();
        TopicActivity activity = open(false);

        // Without a licence, only the tile at position 0 opens the videos.
        tile(activity, 0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(0, video.getIntExtra("index", -1));
        assertFalse(video.getBooleanExtra("IsLicenced", true));
        // The "data" extra carries both topics of the grid, and "index" tells VideoActivity which
        // one was tapped.
        assertEquals(2, video.getParcelableArrayListExtra("data").size());
        // usage is recorded only behind the licence
        assertFalse(activity.getDatabasePath("UserUsageDB").exists());

        View locked = tile(activity, 1);
        // Tile 1 is locked, which shows as the trans_lock background on the image frame.
        assertEquals(R.drawable.trans_lock, shadowOf(locked.findViewById(R.id.frm_game_img).getBackground()).getCreatedFromResId());
        locked.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to activate more content ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted click run before checking which activity was started.
        ShadowLooper.idleMainLooper();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameGridListsTheSubjectsGamesAndAStoredGameIsCopiedAndThePlayerLaunched() throws Exception {
        // Registered before the click, so the click launches the player instead of the installer.
        installPlayer();
        games();
        TopicActivity activity = open(true);

        // .swf rows of the subject, in chapter order, named by chapter
        assertEquals(Arrays.asList("Games 1", "Games 2"), names(activity));
        // Only the .swf row of topic 201 is listed; its .mp4 row is not.
        assertEquals(Arrays.asList("Games/201.swf"), item(activity, 0).getGamePathList());
        // The image path comes back with forward slashes.
        assertEquals("Topic/201.png", item(activity, 0).getTopicImagePath());
        // Game 202 ("Kite") is not stored.
        assertFalse(item(activity, 1).isDataExistz());
        // a topic handed on as a parcel (as to the video screen) keeps its chapter name and flag
        Parcel parcel = Parcel.obtain();
        item(activity, 0).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first written byte.
        parcel.setDataPosition(0);
        TopicsDetails copy = TopicsDetails.CREATOR.createFromParcel(parcel);
        assertEquals("Games 1", copy.getChapterName());
        assertTrue(copy.isDataExistz());
        assertEquals(Arrays.asList("Games/201.swf"), copy.getGamePathList());

        tile(activity, 0).performClick();
        // The copy and launch happen off the main thread, so the test polls for the started
        // activity.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppConstant.PLAYER_PACKAGE_NAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The stored game is expected copied under external storage as pkdemo/game.swf before the
        // player opens.
        File swf = new File(Environment.getExternalStorageDirectory(), "pkdemo/game.swf");
        assertEquals("game 201", new String(Files.readAllBytes(swf.toPath())));
    }

    @Test
    public void withoutThePlayerItsBundledInstallerIsCopiedAndOpened() throws Exception {
        // the copy is kept in the app's own files, out of other apps' reach
        File apk = new File(TestSupport.app().getFilesDir(), "z-player_game.apk");
        // Clears any roots an earlier test in this JVM left, so the provider resolves this test's
        // files folder.
        clearFileProviderRoots();
        games();
        TopicActivity activity = open(true);

        // No player is installed, so the click takes the installer path.
        tile(activity, 0).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI uses the app's provider authority and a "files" root that maps to getFilesDir().
        assertEquals("content://com.selmeria.popkorn.gujarati.provider/files/z-player_game.apk",
                install.getData().toString());
        // The read grant lets the installer open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream asset = activity.getAssets().open("z-player_game.apk")) {
            // The copy must match the bundled asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    static int usageRows() {
        // Opens the usage database and counts all UserUsage rows; try-with-resources closes the
        // cursor.
        try (Cursor cursor = new DatabaseHelperAssess_UserUsage(TestSupport.app()).selectRecord("select * from UserUsage")) {
            return cursor.getCount();
        }
    }

    @Test
    public void usageStoredOfflineIsSentWithTheNextOnlineUseAndDeletedOnSuccess() throws Exception {
        // the licence's device id is made from ANDROID_ID, so that comes first
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TestSupport.insertLicence(34, "264");
        // The service writes each usage row it receives as one line of usage.jsonl in this folder.
        WebServiceStandIn web = TestSupport.startWebService(folder.getRoot());
        try {
            ConnectivityManager connectivity = TestSupport.app().getSystemService(ConnectivityManager.class);
            // Kept so the connection can be restored after the offline step.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            installPlayer();
            games();
            TopicActivity grid = open(true);
            // A null active network means offline, so the game click stores its usage row without
            // sending it.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            tile(grid, 0).performClick();
            assertEquals(1, usageRows());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Adds the video chapter; open(false) then resets the statics for the video grid.
            gujaratiChapter();
            tile(open(false), 0).performClick();
            // Rows are deleted only after a successful upload, so zero rows means both were sent.
            TestSupport.waitFor(() -> usageRows() == 0);

            List<String> sent = Files.readAllLines(new File(folder.getRoot(), "usage.jsonl").toPath());
            // Two lines are expected: the row stored offline and the one recorded now.
            assertEquals(2, sent.size());
            // Checks every field and their order; UsageDate must be 23 characters of digits,
            // dashes, T, colons and a dot, the length of yyyy-MM-ddTHH:mm:ss.SSS.
            assertTrue(sent.get(0), sent.get(0).matches("\\{\"ProductId\":33,\"StandardId\":114,\"SubjectId\":264,\"ProductFunctionId\":7,"
                    + "\"DeviceId\":\"a1b2c3\",\"UsageDate\":\"[-0-9T:.]{23}\",\"LicenceNumber\":\"1234567890\"}"));
            // The second line comes from the video tile and carries a different ProductFunctionId
            // from the game row.
            assertTrue(sent.get(1).contains("\"ProductFunctionId\":5,"));
        } finally {
            // Stops the server even when an assertion fails, so the next test can start its own.
            web.stop();
        }
    }

    @Test
    public void anErrorReplyIsShownAndKeepsTheRows() throws Exception {
        TestSupport.insertLicence(34, "264");
        WebServiceStandIn web = TestSupport.startWebService(folder.getRoot());
        try {
            gujaratiChapter();
            // without ANDROID_ID the row has no DeviceId, which the service refuses
            tile(open(false), 0).performClick();
            // The service's error message is shown as a toast, word for word.
            TestSupport.waitFor(() -> "Usage row 1 lacks DeviceId".equals(ShadowToast.getTextOfLatestToast()));
            // After an error reply, the row stays in the table.
            assertEquals(1, usageRows());
        } finally {
            web.stop();
        }
    }
}

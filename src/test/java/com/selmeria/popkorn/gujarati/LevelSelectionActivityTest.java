/*
 * Robolectric tests of the home screen LevelSelectionActivity, run against the WebServiceStandIn
 * rooted at a temporary folder. Tests put the files it serves there (apk/, branding/, elearning/)
 * and read back the records it writes (devices.jsonl, appversions.jsonl), while a listener on the
 * app's Volley queue logs every finished request so a test can wait for a given call. The cases
 * cover the tiles and buttons, the upgrade of an older content database, the APK update by service
 * or download manager, school branding behind a licence, and e-learning updates written into the
 * content database. setUp clears static state that earlier tests in the process may leave.
 */
package com.selmeria.popkorn.gujarati;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;
import com.selmeria.popkorn.gujarati.database.DBLooknLearn;
import com.selmeria.popkorn.gujarati.download.DownloadApkService;
import com.selmeria.popkorn.gujarati.model.SchoolModle;
import com.selmeria.popkorn.gujarati.slider.SampleLinesStyledMethods;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import webservice.WebServiceStandIn;

import static com.selmeria.popkorn.gujarati.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectionActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in setUp on this test's temporary root and stopped in tearDown, so no test sees
     * another's data files.
     */
    private WebServiceStandIn web;
    /** "url body" of each web-service call answered to the app. */
    private final List<String> answered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAppPermissions();
        web = TestSupport.startWebService(tmp.getRoot());
        // Each entry is the URL, a space and the JSON body, for example
        // "…/GeteLearningUpdateDetail {"obj":[…]}"; waitForAnswer and the body check of the last
        // test depend on that shape.
        PopKornGujaratiVolleyUtils.getInstance().getRequestQueue().addRequestFinishedListener(request ->
                answered.add(request.getUrl() + " " + new String(((JsonRequest<?>) request).getBody())));
        // Static state other tests may leave: BaseActivity's logo cache, the branding files, IsGame,
        // FileProvider's roots.
        Field logos = BaseActivity.class.getDeclaredField("schoolModle");
        // The logo cache is a private static field, so it is cleared through reflection;
        // aCachedLogoWhoseNameIsStillBeingReadIsShown fills it the same way.
        logos.setAccessible(true);
        logos.set(null, null);
        // With the branding folder gone, a test finds only the branding files it produced itself.
        Util.deleteDataFolder(new File(AppConstant.BRANDING_ROOT_FOLDER));
        AppConstant.IsGame = false;
        TopicActivityTest.clearFileProviderRoots();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private File data(String path, String text) throws Exception {
        // Paths are relative to the temporary root: data("apk/2.apk", "apk") writes
        // <root>/apk/2.apk holding the three characters "apk".
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private LevelSelectionActivity home() {
        // The verify-successful preference is set before the activity is built; the older-database
        // test builds the home without it.
        PrefrenceHelper.addVerifySuccessFul(app(), true);
        return Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
    }

    private static String next(LevelSelectionActivity activity) {
        // Takes and removes the next started screen, so two calls check two different taps.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void waitForAnswer(String service, int count) throws Exception {
        // An answer matches when it contains "/" + service + " ", so the name must be the last
        // path segment, and the count must be reached, for example 2 for the second
        // GeteLearningUpdateDetail of the last test.
        TestSupport.waitFor(() -> answered.stream().filter(a -> a.contains("/" + service + " ")).count() >= count);
    }

    private static int count(String sql) {
        // A fresh helper is opened for each query and closed after the row count is read.
        DBLooknLearn helper = new DBLooknLearn(app());
        int rows = helper.openDataBaseForWrite().rawQuery(sql, null).getCount();
        helper.close();
        return rows;
    }

    @Test
    public void tilesShareAndSettingsOfTheHome() {
        // Removing the active network keeps the home offline for this test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LevelSelectionActivity activity = home();
        assertEquals("Version : 1", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());

        // Balbhavan shows the videos of chapter 2811, even after a game button of another screen.
        AppConstant.IsGame = true;
        activity.findViewById(R.id.iv_pk_level_balbhavan).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Balbhavan -> Learn Zone", intent.getStringExtra("SUBJECTNAME"));
        assertFalse(AppConstant.IsGame);
        assertEquals(2811, AppConstant.CHAPTERID);
        assertEquals(291, AppConstant.SubjectStandardID);
        // The junior tile passes the title "Junior KG" as LEVELSELECTION.
        activity.findViewById(R.id.iv_pk_level_juniour).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuniourActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Junior KG", intent.getStringExtra("LEVELSELECTION"));
        activity.findViewById(R.id.iv_pk_level_seniour).performClick();
        assertEquals(SeniourActivity.class.getName(), next(activity));

        activity.findViewById(R.id.btnAppSharing).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // Sharing opens a chooser whose wrapped intent is ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), next(activity));
    }

    @Test
    public void theHomeKeepsAnOlderContentDbAndAddsWhatItLacks() {
        // An older database file: ChapterMaster and MediaFileMaster with two columns each and no
        // ELVersionMaster table.
        File file = app().getDatabasePath(DBLooknLearn.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table ChapterMaster (ChapterID integer primary key, ChapterName text)");
        old.execSQL("insert into ChapterMaster values (2434, 'Chalo')");
        old.execSQL("create table MediaFileMaster (MFID integer primary key, MFPath text)");
        old.execSQL("insert into MediaFileMaster values (1, 'Videos\\a.mp4')");
        old.close();

        // Only building the home, with no verify preference set, must bring this file up to date.
        Robolectric.buildActivity(LevelSelectionActivity.class).setup();
        // The queries name ChapterVersion, isUpdated and ELVersionMaster, which the old file
        // lacked, so SQLite rejects them unless the home added them; the old rows survive with
        // ChapterVersion 1 and isUpdated 0, and the version table stays empty.
        assertEquals(1, count("select * from ChapterMaster where ChapterName = 'Chalo' and ChapterVersion = 1"));
        assertEquals(1, count("select * from MediaFileMaster where MFID = 1 and isUpdated = 0"));
        assertEquals(0, count("select VersionID, SSMId, updated from ELVersionMaster"));
    }

    @Test
    public void onlineHomeOffersTheNewerApkAndLinksTheDevice() throws Exception {
        // The app reports version 1, so an apk/2.apk on the server is expected to trigger the
        // update offer.
        data("apk/2.apk", "apk");
        LevelSelectionActivity activity = home();

        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application update is available?", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://" + web.getBaseUrl() + "/download/apk/2.apk", service.getStringExtra("server_path"));

        // DeviceId must equal the registration Util's id, which is ANDROID_ID or a generated id
        // kept in the preferences, and AppVersion must be "1".
        waitForAnswer("AddDeviceInfo", 1);
        String device = read(tmp.getRoot() + "/devices.jsonl");
        assertTrue(device.contains("\"DeviceId\":\"" + com.selmeria.registration.Util.getDeviceUniqueId(app()) + "\""));
        assertTrue(device.contains("\"AppVersion\":\"1\""));
    }

    /** Waits for the installer chooser the home starts, skipping other screens it opens. */
    private static Intent installer(LevelSelectionActivity activity) throws Exception {
        // A one-element array lets the lambda hand back its result; each poll drains every started
        // screen and keeps the intent wrapped by a chooser, so screens opened before it do not
        // hide it.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    found[0] = i.getParcelableExtra(Intent.EXTRA_INTENT);
                }
            }
            return found[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        return found[0];
    }

    @Test
    public void anUpdateAlreadyDownloadedIsInstalledWhenTheCheckAnswers() throws Exception {
        // Prepared as if a download had already finished: the shadow download manager reports the
        // request successful, its id is stored in the preferences, and the APK's "_tmp" file holds
        // "apk".
        data("apk/2.apk", "apk");
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/2.apk")));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PrefrenceHelper.addDownloadId(app(), id);
        Files.write(new File(AppConstant.getAPKPath(app()) + "_tmp").toPath(), "apk".getBytes("UTF-8"));

        // When the check answers, the installer opens and the APK path without "_tmp" holds that
        // same content.
        installer(home());
        assertEquals("apk", read(AppConstant.getAPKPath(app())));
    }

    @Test
    public void withTheDownloadManagerSettingTheAcceptedUpdateIsDownloadedAndInstalled() throws Exception {
        data("apk/2.apk", "apk");
        // With the download-manager setting on, the accepted update must end up in internal
        // Ideal/temp_apk_download.apk before the installer opens.
        PrefrenceHelper.setDownloadManager(app(), true);
        LevelSelectionActivity activity = home();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        installer(activity);
        assertEquals("apk", read(StorageUtil.getInternalStoragePath() + "Ideal/temp_apk_download.apk"));
    }

    @Test
    public void aCachedLogoWhoseNameIsStillBeingReadIsShown() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A SchoolModle holding only a 4x4 bitmap models a logo whose name is not read yet; with
        // branding marked downloaded and no network, the home must still show a drawable.
        SchoolModle loading = new SchoolModle();
        loading.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Field logos = BaseActivity.class.getDeclaredField("schoolModle");
        logos.setAccessible(true);
        logos.set(null, loading);
        PrefrenceHelper.setBrandingDownloaded(app());

        LevelSelectionActivity activity = home();
        assertNotNull(((ImageView) activity.findViewById(R.id.img_school_logo)).getDrawable());
    }

    @Test
    public void behindTheLicenceTheBrandingIsSavedShownAndAddedAsShortcut() throws Exception {
        // Three 4x4 PNGs and a JSON that names them as logo and feature graphics, with the display
        // name, form the branding; 1234567890 is also the LicenceNumber that the last test expects
        // the app to report.
        for (String name : new String[]{"logo", "one", "two"}) {
            try (FileOutputStream out = new FileOutputStream(data("branding/" + name + ".png", ""))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        data("branding/1234567890.json", "{\"DisplayName\":\"Acme School\",\"Logo\":\"logo.png\","
                + "\"FeatureGraphics\":\"one.png\",\"FeatureGraphics1\":\"two.png\"}");
        TestSupport.insertLicence(34, "263");
        LevelSelectionActivity activity = home();

        // Files are required to be non-empty, not merely present.
        TestSupport.waitFor(() -> PrefrenceHelper.isBrandingDownloaded(app()));
        for (String image : new String[]{"school_logo_1.png", "Images/Image_1.png", "Images/Image_2.png"}) {
            assertTrue(new File(AppConstant.BRANDING_ROOT_FOLDER + image).length() > 0);
        }
        // The name is stored without a newline but shown, in the label and the shortcut alike, as
        // "Acme School\n".
        assertEquals("Acme School", read(AppConstant.BRANDING_ROOT_FOLDER + "school_name"));

        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.txt_school_name)).length() > 0);
        assertEquals("Acme School\n", ((TextView) activity.findViewById(R.id.txt_school_name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.img_school_logo)).getDrawable());
        // The shortcut is picked from all broadcasts by its launcher action, and its intent must
        // open SampleLinesStyledMethods of this package.
        Intent shortcut = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("Acme School\n", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app().getPackageName(), launch.getComponent().getPackageName());
        assertEquals(SampleLinesStyledMethods.class.getName(), launch.getComponent().getClassName());

        // No newer APK and no e-learning update held for the licence's standard: no dialog.
        waitForAnswer("GetLatestAPk", 1);
        // Both checks must have been answered before asserting, so "no dialog" cannot simply mean
        // "not yet".
        waitForAnswer("GeteLearningUpdateDetail", 1);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * With 77 and "Pa'ni" this yields one active topic of chapter 2434: TopicID 77, TopicName
     * "Pa'ni", TopicNumber 1.
     */
    private static final String TOPIC = "{\"ChapterID\":2434,\"IsActive\":true,\"TopicID\":%d,\"TopicName\":\"%s\",\"TopicNumber\":1}";

    private static void acceptElearningUpdate(String result) throws Exception {
        // The question is a support-library AlertDialog, which
        // ShadowAlertDialog.getLatestAlertDialog does not return, so it is found through
        // ShadowDialog; the result message then shows in a platform AlertDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && result.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void behindTheLicenceTheElearningUpdateIsAppliedAndAskedFromItsVersionNextTime() throws Exception {
        // Before the update: topic 70 with media 9, whose video file exists under internal
        // PkGujarati/Videos/70; v5 deletes all of it.
        SQLiteDatabase db = new DBLooknLearn(app()).openDataBaseForWrite();
        db.execSQL("insert into TopicMaster (TopicID, ChapterID, TopicName) values (70, 2434, 'old')");
        db.execSQL("insert into MediaFileMaster (MFID, MFTopicID, MFPath) values (9, 70, 'Videos\\70\\old.mp4')");
        // In MFPath the Java text "Videos\\\\77\\\\a.mp4" is the JSON "Videos\\77\\a.mp4",
        // decoding to Videos\77\a.mp4, which is also the value of the later SQL literal
        // 'Videos\\77\\a.mp4', since SQL does not treat backslash as an escape.
        String v5 = "{\"VersionId\":5,\"DeleteMedia\":[9],\"DeleteTopic\":[70],\"AddOrUpdateTopic\":["
                + String.format(TOPIC, 77, "Pa'ni") + "],\"AddOrUpdateSubTopicMaster\":[{\"STMSubTopicID\":3,"
                + "\"STMSubTopicName\":\"s\",\"STMSubTopicNo\":1,\"STMTopicID\":77}],\"AddOrUpdateMedia\":[{\"FCID\":1,"
                + "\"FileCategory\":1,\"FileLength\":10,\"FileType\":1,\"MFChapterID\":2434,\"MFExtension\":\".mp4\","
                + "\"MFID\":10,\"MFIsActive\":true,\"MFOriginalName\":\"a\",\"MFPath\":\"Videos\\\\77\\\\a.mp4\","
                + "\"MFSequence\":1,\"MFSubTopicID\":0,\"MFSystemName\":\"a.mp4\",\"MFTopicID\":77,\"StandardSubjectMapID\":263}]}";
        data("elearning/263.json", "[" + v5 + "]");
        File oldVideo = new File(StorageUtil.getInternalStoragePath() + "PkGujarati/Videos/70/old.mp4");
        oldVideo.getParentFile().mkdirs();
        assertTrue(oldVideo.createNewFile());
        // The licence is for standard 263, matching the media's StandardSubjectMapID and the file
        // elearning/263.json.
        TestSupport.insertLicence(34, "263");
        home();

        acceptElearningUpdate("Elearning Entries updated");
        // The apostrophe of Pa'ni must survive the write; the query doubles it as SQL requires.
        assertEquals(1, count("select * from TopicMaster where TopicID = 77 and TopicName = 'Pa''ni' and IsActive = 1"));
        assertEquals(0, count("select * from TopicMaster where TopicID = 70"));
        assertEquals(1, count("select * from SubTopicMaster where STMSubTopicID = 3 and STMTopicID = 77"));
        assertEquals(1, count("select * from MediaFileMaster where MFID = 10 and isUpdated = 1 and MFPath = 'Videos\\77\\a.mp4'"));
        assertEquals(0, count("select * from MediaFileMaster where MFID = 9"));
        // Removing media 9 must also remove its video from storage.
        assertFalse(oldVideo.exists());
        // The applied version is recorded per standard: VersionID 5, SSMId 263, updated 1.
        assertEquals(1, count("select * from ELVersionMaster where VersionID = 5 and SSMId = 263 and updated = 1"));

        // The home again in the same process, branding done: the app version is reported and the
        // check asks from version 5. Version 6 lacks media fields: nothing of it is applied.
        PrefrenceHelper.setBrandingDownloaded(app());
        // v6's only media entry carries nothing but MFID, and the whole version is expected to be
        // rejected: topic 78 stays absent and no second ELVersionMaster row appears.
        String v6 = "{\"VersionId\":6,\"AddOrUpdateTopic\":[" + String.format(TOPIC, 78, "new")
                + "],\"AddOrUpdateMedia\":[{\"MFID\":11}]}";
        data("elearning/263.json", "[" + v5 + "," + v6 + "]");
        home();
        waitForAnswer("GeteLearningUpdateDetail", 2);
        // The second check must ask from ClientVersion 5, the version stored in the first round,
        // for SSMId 263.
        assertTrue(answered.stream().anyMatch(a -> a.contains(
                "GeteLearningUpdateDetail {\"obj\":[{\"ClientVersion\":5,\"SSMId\":263}]")));
        acceptElearningUpdate("Error.! Elearning Not Updated");
        assertEquals(0, count("select * from TopicMaster where TopicID = 78"));
        assertEquals(1, count("select * from ELVersionMaster"));

        // The app version is reported under licence 1234567890 as "1", and the stored version
        // preference becomes 1.
        waitForAnswer("updateappversion", 1);
        assertTrue(read(tmp.getRoot() + "/appversions.jsonl").contains("{\"LicenceNumber\":\"1234567890\",\"AppVersion\":\"1\"}"));
        assertEquals(1f, PrefrenceHelper.getVersion(app()), 0f);
    }
}

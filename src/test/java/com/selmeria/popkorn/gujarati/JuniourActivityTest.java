/*
 * Robolectric tests of the junior KG screen, plus static helpers that BalBhavanActivityTest
 * reuses. Each tap is judged by what it leaves behind: an e-book button leaves either a
 * FullScreenViewActivity intent carrying media_path when the PDF is found, or a DownloadService
 * start and a toast when it is not, and a play or game button leaves a TopicActivity intent
 * together with the AppConstant statics it set. Static fields and preferences outlive a test in
 * the same process, so reset runs first and restores them, with internal storage chosen.
 */
package com.selmeria.popkorn.gujarati;

import android.app.Activity;
import android.content.Intent;

import com.selmeria.popkorn.gujarati.download.DownloadService;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.ebook.FullScreenViewActivity;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JuniourActivityTest {

    /** A device with a removable card: its app folder comes second, as Android lists it. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowContextWithCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = ShadowEnvironment.addExternalDir("card");
            return new File[]{super.getExternalFilesDir(type), new File(card, "Android/data/x/files")};
        }
    }

    /** The screens' static state as a fresh process has it; storage choice = internal. */
    static void reset() {
        TestSupport.grantAppPermissions();
        // The cached file list goes back to null and the three AppConstant statics to their
        // defaults, so assertTopic sees only what the tap itself set.
        DownloadService_All_videos.listFiles = null;
        AppConstant.IsGame = false;
        AppConstant.CHAPTERID = 0;
        AppConstant.SubjectStandardID = 0;
        // False means internal storage; the card scenarios switch it to true themselves.
        PrefrenceHelper.setMemoryCardSelected(TestSupport.app(), false);
    }

    static <T extends Activity> T open(Class<T> screen, int title) {
        // The title goes in as LEVELSELECTION, the extra the home also sends when its junior tile
        // is tapped ("Junior KG"); setup takes the activity through create, start and resume
        // before it is returned.
        Intent intent = new Intent(TestSupport.app(), screen).putExtra("LEVELSELECTION", TestSupport.app().getString(title));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void file(String path) throws Exception {
        // Parent folders are made first because Files.write does not create them; the tests need
        // only the file to exist, so four bytes are enough.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), "%PDF".getBytes());
    }

    /** Taps the button; the viewer's media_path, or null when none opened. */
    static String tapEbook(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is judged by its own
        // intent; null means the tap opened no screen, for example because it started a download
        // or showed a dialog.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        if (viewer == null) {
            return null;
        }
        assertEquals(FullScreenViewActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer.getStringExtra("media_path");
    }

    /** Checks the download the tap started: URL, temp path (always internal) and final path. */
    static void assertDownload(Activity activity, String book, String finalFolder) {
        // The temp file is always "<book>_tmp" in internal PkGujarati, whatever the storage
        // choice, while the final path follows finalFolder, for example card + "PkGujarati/" once
        // the card is chosen.
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppUrl.getDownLoadUrl(TestSupport.app()) + book, service.getStringExtra("server_path"));
        String temp = StorageUtil.getInternalStoragePath() + "PkGujarati/" + book + "_tmp";
        assertEquals(temp, service.getStringExtra("LOCAL_PATH"));
        assertEquals(finalFolder + book, service.getStringExtra("local_main_path"));
    }

    /** Checks a video/game button: TopicActivity with the statics it reads. */
    static void assertTopic(Activity activity, int button, boolean game, int chapter, int ssm, String name) {
        // SUBJECTNAME is read from the intent, while the game flag, chapter and subject-standard
        // id are compared on AppConstant after the click.
        activity.findViewById(button).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(name, topic.getStringExtra("SUBJECTNAME"));
        assertEquals(game, AppConstant.IsGame);
        assertEquals(chapter, AppConstant.CHAPTERID);
        assertEquals(ssm, AppConstant.SubjectStandardID);
    }

    /**
     * With the card chosen but not writable, the tap shows the storage dialog and starts nothing;
     * once internal storage is chosen, the same tap downloads the book.
     */
    static void assertUnwritableCardLeavesTheBookDownloadable(Activity activity, int button, String book) throws Exception {
        // A plain file named not_a_folder becomes the data path, with a trailing slash, so nothing
        // can be created beneath it; the tap must then show the dialog and start no service.
        File blocked = new File(StorageUtil.getInternalStoragePath() + "not_a_folder");
        file(blocked.getPath());
        PrefrenceHelper.setMemoryCardSelected(TestSupport.app(), true);
        PrefrenceHelper.setStoreDataPath(TestSupport.app(), blocked.getPath() + "/");
        assertNull(tapEbook(activity, button));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Your device is incapable"));
        assertNull(shadowOf(activity).getNextStartedService());

        // Only the card choice is switched back while the bad path stays stored, and the expected
        // final folder is internal PkGujarati.
        PrefrenceHelper.setMemoryCardSelected(TestSupport.app(), false);
        assertNull(tapEbook(activity, button));
        assertDownload(activity, book, StorageUtil.getInternalStoragePath() + "PkGujarati/");
    }

    @Before
    public void setUp() {
        reset();
    }

    /**
     * A second tap while the first download is pending shows the in-progress toast and starts no
     * service; under Robolectric a started service is only recorded, so the file appears only when
     * the test writes it.
     */
    @Test
    public void ebookDownloadsTheDemoOnceThenOpensItFromStorage() throws Exception {
        JuniourActivity activity = open(JuniourActivity.class, R.string.junior_kg_text);
        String internal = StorageUtil.getInternalStoragePath() + "PkGujarati/";

        assertNull(tapEbook(activity, R.id.btn_level_02_maths));
        assertDownload(activity, "maths_jr_kg_demo.pdf", internal);

        assertNull(tapEbook(activity, R.id.btn_level_02_maths));
        assertEquals("Downloading is already in Progress", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        file(internal + "maths_jr_kg_demo.pdf");
        assertEquals(internal + "maths_jr_kg_demo.pdf", tapEbook(activity, R.id.btn_level_02_maths));
    }

    @Test
    public void ebookOnAnUnwritableCardCanBeDownloadedOnceInternalIsChosen() throws Exception {
        JuniourActivity activity = open(JuniourActivity.class, R.string.junior_kg_text);
        assertUnwritableCardLeavesTheBookDownloadable(activity, R.id.btn_level_02_maths, "maths_jr_kg_demo.pdf");
    }

    @Test
    public void videoAndGameButtonsOpenTheTopicGridOfTheirChapter() {
        JuniourActivity activity = open(JuniourActivity.class, R.string.junior_kg_text);
        String junior = TestSupport.app().getString(R.string.junior_kg_text) + " -> ";
        // SUBJECTNAME is the screen title, " -> " and the subject; the game button sets IsGame
        // with chapter 2435 and id 264, the English play button clears it with 2465 and 272.
        assertTopic(activity, R.id.btn_level_02_gujarati_game, true, 2435, 264, junior + TestSupport.app().getString(R.string.gujarati_text));
        assertTopic(activity, R.id.btn_level_02_english_play, false, 2465, 272, junior + "My 1st step to english");
    }

    @Test
    @Config(shadows = ShadowContextWithCard.class)
    public void ebookIsLookedForOnInternalThenCardThenCard1AndTheLicenceChoosesTheFullBook() throws Exception {
        String card = StorageUtil.getExternalStoragePath(TestSupport.app());
        String internal = StorageUtil.getInternalStoragePath();
        JuniourActivity activity = open(JuniourActivity.class, R.string.junior_kg_text);
        int button = R.id.btn_level_02_gujarati;

        // Each newly written copy must win over those before it: card PkGujarati_1 alone is found,
        // card PkGujarati beats it, and internal PkGujarati beats both.
        file(card + "PkGujarati_1/gujarati_jr_kg_demo.pdf");
        assertEquals(card + "PkGujarati_1/gujarati_jr_kg_demo.pdf", tapEbook(activity, button));
        file(card + "PkGujarati/gujarati_jr_kg_demo.pdf");
        assertEquals(card + "PkGujarati/gujarati_jr_kg_demo.pdf", tapEbook(activity, button));
        file(internal + "PkGujarati/gujarati_jr_kg_demo.pdf");
        assertEquals(internal + "PkGujarati/gujarati_jr_kg_demo.pdf", tapEbook(activity, button));

        // Behind a licence for Gujarati (264) the full book is used; English (272) stays the demo.
        TestSupport.insertLicence(34, "264");
        // A new screen is opened after inserting the licence; the full gujarati_jr_kg.pdf is on no
        // storage, so the tap downloads it although demo copies exist, while English still gets
        // its demo.
        activity = open(JuniourActivity.class, R.string.junior_kg_text);
        assertNull(tapEbook(activity, button));
        assertDownload(activity, "gujarati_jr_kg.pdf", internal + "PkGujarati/");
        assertNull(tapEbook(activity, R.id.btn_level_02_english));
        assertDownload(activity, "english_jr_kg_demo.pdf", internal + "PkGujarati/");

        // With the card chosen as storage, the book is downloaded to the card.
        PrefrenceHelper.setMemoryCardSelected(TestSupport.app(), true);
        // With the card chosen and its root as data path, only the final path moves to the card;
        // assertDownload still expects the temp file on internal storage.
        PrefrenceHelper.setStoreDataPath(TestSupport.app(), card);
        assertNull(tapEbook(activity, R.id.btn_level_02_maths));
        assertDownload(activity, "maths_jr_kg_demo.pdf", card + "PkGujarati/");
    }
}

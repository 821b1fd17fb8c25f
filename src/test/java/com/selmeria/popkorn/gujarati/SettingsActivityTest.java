/*
 * Tests the storage and settings screen: the radio buttons for internal, card and custom
 * locations, how each choice is stored through PrefrenceHelper, and when Done or Back may close
 * the screen. The card case installs a shadow ContextImpl that reports a removable card. The
 * picker result is then fed back through the ShadowActivity. Other buttons open licence
 * information, cancel stuck downloads and start a further activation. State is written to shared
 * preferences and to static fields, so the tests observe it across activity instances.
 */
package com.selmeria.popkorn.gujarati;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selmeria.popkorn.gujarati.download.DownloadService;
import com.selmeria.popkorn.gujarati.kyc.LicensedListActivity;
import com.selmeria.popkorn.gujarati.kyc.MainActivity;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = TestSupport.app();

    /**
     * Plain cast helper; a wrong id or type fails with a ClassCastException or a
     * NullPointerException in the test.
     */
    private static RadioButton radio(Activity activity, int id) {
        return (RadioButton) activity.findViewById(id);
    }

    @Test
    public void firstVisitKeepsInternalThenStoresTheCustomPathAndDoneCloses() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        String internal = StorageUtil.getInternalStoragePath();

        // On a first visit with no card, internal is both shown and stored, and the card option is
        // disabled with a fixed message.
        RadioButton internalOption = radio(activity, R.id.rbtn_internal);
        assertEquals("Memory 1 (" + internal + ")", internalOption.getText().toString());
        assertTrue(internalOption.isChecked());
        assertEquals(internal, PrefrenceHelper.getStoreDataPath(app));
        assertEquals("Memory 2 Path not avaialable !!!", radio(activity, R.id.rbtn_external_sd_card).getText().toString());
        assertFalse(radio(activity, R.id.rbtn_external_sd_card).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_licence_infomation).getVisibility());

        ((EditText) activity.findViewById(R.id.et_custom_storage)).setText(" /storage/ABCD-1234/ ");
        // The custom option only becomes visible after this button is pressed.
        activity.findViewById(R.id.btn_path_custom).performClick();
        RadioButton custom = radio(activity, R.id.rbtn_custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.performClick();
        assertEquals("/storage/ABCD-1234/", PrefrenceHelper.getStoreDataPath(app));

        // Back must not close the screen; only Done finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());

        // The next visit shows the stored choice.
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(radio(again, R.id.rbtn_custom).isChecked());
        // The custom option is labelled "Memory 4" with the stored path.
        assertEquals("Memory 4 (/storage/ABCD-1234/)", radio(again, R.id.rbtn_custom).getText().toString());
    }

    @Test
    public void doneRefusesUntilALocationIsChosen() {
        // A card removal before the first visit leaves the internal path without the choice flag.
        PrefrenceHelper.setStoreDataPath(app, StorageUtil.getInternalStoragePath());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertTrue(radio(activity, R.id.rbtn_internal).isChecked());
        // The licence, delete-downloads and more-activation buttons are hidden until a location
        // has been chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_licence_infomation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete_downlods).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_more_activation).getVisibility());
        activity.findViewById(R.id.btn_done).performClick();
        // Done is refused with a toast until the custom choice below is made.
        assertEquals("Select Download Location..!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_custom_storage)).setText("/mnt/media_rw/stick/");
        activity.findViewById(R.id.btn_path_custom).performClick();
        radio(activity, R.id.rbtn_custom).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A device with a removable card: its app folder comes second, as Android lists it. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowContextWithCard extends ShadowContextImpl {
        /**
         * Returns the normal app folder first and a subfolder under a registered "card" directory
         * second.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = ShadowEnvironment.addExternalDir("card");
            return new File[]{super.getExternalFilesDir(type), new File(card, "Android/data/x/files")};
        }
    }

    @Test
    @Config(shadows = ShadowContextWithCard.class)
    public void cardChoiceAsksForTheCardTreeAndFallsBackToInternalWhenAnotherIsPicked() {
        // The expected card path is the root of the card plus a separator, so StorageUtil has to
        // strip the app subfolder from the second entry.
        File card = ShadowEnvironment.addExternalDir("card");
        String cardPath = StorageUtil.getExternalStoragePath(app);
        assertEquals(card.getAbsolutePath() + File.separator, cardPath);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("Memory 2 (" + cardPath + ")", radio(activity, R.id.rbtn_external_sd_card).getText().toString());

        // The user picks the internal storage's tree: the marker lands there, internal is chosen.
        radio(activity, R.id.rbtn_external_sd_card).performClick();
        // The card path is stored as soon as the option is clicked, before the picker answers.
        assertEquals(cardPath, PrefrenceHelper.getStoreDataPath(app));
        // The started activity is a chooser whose EXTRA_INTENT asks for ACTION_OPEN_DOCUMENT_TREE.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        String internal = StorageUtil.getInternalStoragePath();
        // Answers the picker with the internal folder.
        shadow.receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(internal))));
        assertEquals("Internal Selected \n please select external storage", ShadowToast.getTextOfLatestToast());
        // Picking the internal tree reverts the choice to internal and leaves the card unselected,
        // with no ideal.png written in internal.
        assertEquals(internal, PrefrenceHelper.getStoreDataPath(app));
        assertTrue(radio(activity, R.id.rbtn_internal).isChecked());
        assertFalse(PrefrenceHelper.isMemoryCardSelected(app));
        assertFalse(new File(internal, "ideal.png").exists());

        // Next time the user picks the card's tree: the card is bound and stays chosen.
        radio(activity, R.id.rbtn_external_sd_card).performClick();
        chooser = shadow.getNextStartedActivityForResult().intent;
        // Answering with the card directory binds the card and stores its URI.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        assertEquals("Sdcard Bind Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefrenceHelper.isBindSdcardStatus(app));
        assertTrue(PrefrenceHelper.isMemoryCardSelected(app));
        assertEquals(cardPath, PrefrenceHelper.getStoreDataPath(app));
        assertEquals(Uri.fromFile(card), PrefrenceHelper.getSharedPrefrenceUri(app));

        // A bound card is chosen again without the picker; a cancelled picker goes back to internal.
        radio(activity, R.id.rbtn_internal).performClick();
        radio(activity, R.id.rbtn_external_sd_card).performClick();
        assertNull(shadow.getNextStartedActivityForResult());
        // Clearing the bind flag makes the next card choice open the picker again.
        PrefrenceHelper.setBindSdcardStatus(app, false);
        radio(activity, R.id.rbtn_internal).performClick();
        radio(activity, R.id.rbtn_external_sd_card).performClick();
        // A cancelled picker with null data returns to internal, both on screen and in the stored
        // path.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(radio(activity, R.id.rbtn_internal).isChecked());
        assertEquals(internal, PrefrenceHelper.getStoreDataPath(app));
    }

    @Test
    public void intranetSwitchLicenceInfoMoreActivationAndCancelDownloads() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        CheckBox intranet = (CheckBox) activity.findViewById(R.id.chb_is_intranet);
        // Each click flips the intranet flag and swaps the stored base URL between the two
        // addresses.
        intranet.performClick();
        assertTrue(PrefrenceHelper.isIntranet(app));
        assertEquals("192.168.1.254", PrefrenceHelper.getBaseUrl(app));
        intranet.performClick();
        assertFalse(PrefrenceHelper.isIntranet(app));
        assertEquals("203.0.113.10", PrefrenceHelper.getBaseUrl(app));

        activity.findViewById(R.id.btn_licence_infomation).performClick();
        // Licence information opens LicensedListActivity.
        assertEquals(LicensedListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Stuck downloads: two queued in the DownloadManager, a half-written file under .Temp.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A fresh static queue holds the two download ids; it is reset to null at the end so other
        // tests do not see it.
        DownloadService.myQueue = new ArrayList<Long>();
        for (int i = 0; i < 2; i++) {
            // The shadow DownloadManager records these requests, so getRequestCount can show that
            // they were removed.
            DownloadService.myQueue.add(manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/v" + i + ".mp4"))));
        }
        // A partial file under LOCAL_PATH/.Temp/a/; the assertion at 412 expects the whole .Temp
        // tree to be deleted.
        File temp = new File(AppConstant.LOCAL_PATH + File.separator + ".Temp" + File.separator + "a" + File.separator + "v0.mp4_tmp");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        activity.findViewById(R.id.btn_delete_downlods).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel All Unsuccessful Download ?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work that the dialog's positive button posted to the main looper before the
        // assertions below.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertTrue(DownloadService.myQueue.isEmpty());
        assertFalse(new File(AppConstant.LOCAL_PATH + File.separator + ".Temp").exists());

        // More activation starts MainActivity with the "more_activation" extra set to true and
        // closes this screen.
        activity.findViewById(R.id.btn_more_activation).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("more_activation", false));
        assertTrue(activity.isFinishing());
        DownloadService.myQueue = null;
    }
}

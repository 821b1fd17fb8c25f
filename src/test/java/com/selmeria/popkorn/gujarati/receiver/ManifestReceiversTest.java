/*
 * Checks the broadcast receivers the app manifest declares by asking Robolectric's PackageManager
 * which receivers match an intent. receiversFor lists the matching class names. deliver creates
 * each one by reflection and calls onReceive directly, so receivers run on the test thread and
 * their effects can be read right after. Tests first set preferences or installed packages, then
 * check what the receiver changed.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.slider.SampleLinesStyledMethods;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers the manifest declares, reached by the broadcasts Android sends. */
@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {

    /**
     * JUnit creates one instance per test, so each test reads the application afresh.
     */
    private final Context app = TestSupport.app();

    private List<String> receiversFor(Intent intent) {
        List<String> names = new ArrayList<String>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** What Android does with a broadcast: runs each receiver whose manifest entry matches it. */
    private void deliver(Intent intent) throws Exception {
        // Each matching receiver must have a no-argument constructor; otherwise newInstance throws
        // and the test fails.
        for (String name : receiversFor(intent)) {
            ((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void clockReceiverAnswersTheTimeChangesAndTheCustomAction() {
        // The custom action must match the manifest's filter character for character. setPackage
        // limits the query to this app's receivers.
        String[] actions = {"com.selmeria.popkorn.datecheck.manually_2017", Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED};
        for (String action : actions) {
            assertTrue(action, receiversFor(new Intent(action).setPackage(app.getPackageName()))
                    .contains(RunningDateTimeReceiver.class.getName()));
        }
        // Negative case: the filter must not include ACTION_TIME_TICK.
        assertFalse(receiversFor(new Intent(Intent.ACTION_TIME_TICK).setPackage(app.getPackageName()))
                .contains(RunningDateTimeReceiver.class.getName()));
    }

    @Test
    public void cardRemovalResetsTheStorageChoiceToInternal() throws Exception {
        // These five preferences describe a memory card in use; each must be reset by the unmount.
        PrefrenceHelper.setStoreDataPath(app, "/storage/ABCD-1234/");
        PrefrenceHelper.setMemoryCardSelected(app, true);
        PrefrenceHelper.setAppOpensFirstTime(app, false);
        PrefrenceHelper.setBindSdcardStatus(app, true);
        PrefrenceHelper.setSharedPrefrenceUri(app, "content://com.android.externalstorage.documents/tree/ABCD-1234%3A");

        // Media broadcasts carry a file: URI, and the intent needs it to match a filter that
        // declares the file scheme.
        deliver(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/ABCD-1234")));

        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(app));
        assertFalse(PrefrenceHelper.isMemoryCardSelected(app));
        assertFalse(PrefrenceHelper.isBindSdcardStatus(app));
        assertNull(PrefrenceHelper.getSharedPrefrenceUri(app));
        // The first-time flag is set back to true along with the storage reset.
        assertTrue(PrefrenceHelper.isAppOpensFirstTime(app));
    }

    @Test
    public void packageChangesHideTheIconWhileTheSchoolAppIsInstalled() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The launcher component whose enabled state the receiver changes is the slider activity.
        ComponentName launcher = new ComponentName(app, SampleLinesStyledMethods.class);
        PackageInfo school = new PackageInfo();
        school.packageName = Util.SCHOOL_APP_PACKAGE;
        // The package is installed before the broadcast, so the receiver finds it present.
        shadowOf(pm).installPackage(school);

        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Util.SCHOOL_APP_PACKAGE)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertTrue(PrefrenceHelper.isLauncherHide(app));

        // The package is removed before its broadcast, so the receiver sees it gone. The component
        // returns to DEFAULT, not ENABLED.
        shadowOf(pm).removePackage(Util.SCHOOL_APP_PACKAGE);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + Util.SCHOOL_APP_PACKAGE)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
        assertFalse(PrefrenceHelper.isLauncherHide(app));
    }
}

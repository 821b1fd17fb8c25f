/*
 * Checks that showing LevelSelectionActivity registers a MyReceiver for card removal, and that an
 * ACTION_MEDIA_REMOVED broadcast then points the storage path back to internal storage and clears
 * both memory-card flags. The receiver is looked up by the same intent that is later sent.
 */
package com.selmeria.popkorn.gujarati.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.selmeria.popkorn.gujarati.LevelSelectionActivity;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void theHomeRegistersItForCardRemovalAndItResetsTheStorageChoice() {
        Application app = TestSupport.app();
        TestSupport.grantAppPermissions();
        PrefrenceHelper.addVerifySuccessFul(app, true);
        // Offline, so the home sends nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(LevelSelectionActivity.class);

        Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/ABCD-1234"));
        boolean registered = false;
        // getReceiversForIntent gives every receiver whose filter matches, so OR-ing stays true
        // once any MyReceiver is among them.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed)) {
            registered |= receiver instanceof MyReceiver;
        }
        assertTrue(registered);

        // Seeding the card state first means each assertion below passes only if the receiver
        // changed that preference.
        PrefrenceHelper.setStoreDataPath(app, "/storage/ABCD-1234/");
        PrefrenceHelper.setMemoryCardSelected(app, true);
        PrefrenceHelper.setBindSdcardStatus(app, true);
        app.sendBroadcast(removed);
        // Robolectric queues the broadcast on the main looper, so onReceive runs only when it is
        // idled here.
        ShadowLooper.idleMainLooper();
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(app));
        assertFalse(PrefrenceHelper.isMemoryCardSelected(app));
        assertFalse(PrefrenceHelper.isBindSdcardStatus(app));
    }
}

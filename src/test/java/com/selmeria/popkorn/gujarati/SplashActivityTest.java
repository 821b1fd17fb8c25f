/*
 * Tests the first and later starts of the app. On a fresh install the splash starts the home and
 * then Settings, and finishes itself. Done on Settings stores the internal path, and the home
 * sends an unverified user to RegistrationActivity. A second splash starts only the home.
 */
package com.selmeria.popkorn.gujarati;

import android.content.Intent;

import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash hands on to the home, which sends an unverified user to sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensTheHomeWhichSendsAnUnverifiedUserToSignUp() {
        // Grants every permission that getAppPermissions lists before the splash is created.
        TestSupport.grantAppPermissions();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // a fresh install: Settings opens on top of the home (the newest start comes first)
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(LevelSelectionActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Done stores the download location
        SettingsActivity chooser = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        chooser.findViewById(R.id.btn_done).performClick();
        assertTrue(chooser.isFinishing());
        // Done without any other choice stores the internal path.
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(chooser));

        LevelSelectionActivity level = Robolectric.buildActivity(LevelSelectionActivity.class, home).setup().get();
        // Without verification, the home starts registration and finishes itself.
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());

        // the next start opens the home alone
        splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LevelSelectionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Once a location is stored, no Settings start follows the home.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

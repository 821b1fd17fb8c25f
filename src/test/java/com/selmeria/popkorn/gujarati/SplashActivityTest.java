package com.selmeria.popkorn.gujarati;

import android.content.Intent;

import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the splash hands on to the home, which sends an unverified user to sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensTheHomeWhichSendsAnUnverifiedUserToSignUp() {
        TestSupport.grantAppPermissions();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(LevelSelectionActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LevelSelectionActivity level = Robolectric.buildActivity(LevelSelectionActivity.class, home).setup().get();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }
}

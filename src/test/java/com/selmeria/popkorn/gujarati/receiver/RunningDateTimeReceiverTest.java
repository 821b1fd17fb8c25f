/*
 * Tests RunningDateTimeReceiver's check of the device clock against a stored last-seen time. Each
 * test inserts a licence row, writes a time ahead of now with Util.writeDateToFile, and sends the
 * app's custom broadcast. It then runs the main looper and waits until the receiver's static
 * mLicenceCheckTask is null again. Finally it checks the licence database file, the latest toast
 * and Util's logs. setUp clears both the database handle in UserPublicData and that static field,
 * so nothing left by an earlier test affects the wait.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.app.Application;
import android.content.Intent;

import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.registration.UserPublicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RunningDateTimeReceiverTest {

    private Application app;
    private Field task;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        UserPublicData.getInstance().setInternalDataBase(null);
        // the receiver keeps its running check statically
        task = RunningDateTimeReceiver.class.getDeclaredField("mLicenceCheckTask");
        task.setAccessible(true);
        // A task left set by an earlier test would keep the wait below from ever ending.
        task.set(null, null);
    }

    /** Stores the last seen time this far ahead of now, sends the app's time-check broadcast, waits for the check. */
    private void checkWithStoredTimeAhead(long millis) throws Exception {
        // A stored time ahead of now makes the clock look set back by that many milliseconds.
        Util.writeDateToFile(app, String.valueOf(System.currentTimeMillis() + millis));
        app.sendBroadcast(new Intent("com.selmeria.popkorn.datecheck.manually_2017"));
        // Runs the main looper so the queued broadcast reaches the receiver's onReceive.
        ShadowLooper.idleMainLooper();
        // The receiver sets the field while its check runs and clears it when done. If no check
        // started, the field is already null and the wait ends at once.
        TestSupport.waitFor(() -> task.get(null) == null);
    }

    private boolean licenceDbExists() {
        return app.getDatabasePath("ideal_licence.db").exists();
    }

    @Test
    public void teacherLicenceWithTheClockSetBackIsDeleted() throws Exception {
        TestSupport.insertLicence(33, "264");
        // 8000 ms ahead is past the tolerance, so the licence database is deleted and the failure
        // toast is shown.
        checkWithStoredTimeAhead(8000);
        assertFalse(licenceDbExists());
        assertEquals("Status Not Okay", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTimeUpToFiveSecondsAheadIsTolerated() throws Exception {
        TestSupport.insertLicence(33, "264");
        // 3000 ms ahead is within the tolerance, so the database stays and the log records the
        // allowance.
        checkWithStoredTimeAhead(3000);
        assertTrue(licenceDbExists());
        assertTrue(Util.getLogs(app).contains("Allows Milli Sec"));
    }

    @Test
    public void studentLicenceIsNotCheckedAgainstTheClock() throws Exception {
        TestSupport.insertLicence(34, "");
        // The duration is changed on every LicenceInformation row before the check.
        UserPublicData.getInstance().getInternalDataBase().execSQL("UPDATE LicenceInformation SET duration = 500");
        checkWithStoredTimeAhead(60000);
        assertTrue(licenceDbExists());
        // String.valueOf keeps a null log from throwing here.
        assertFalse(String.valueOf(Util.getLogs(app)).contains("NOT ALLOWED"));
    }
}

/*
 * Tests how the app loads licences from the encrypted licence database through initLicences with
 * the student and teacher product ids. Rows go in through TestSupport.insertLicence, and
 * preferences are changed with Util.addPreferences or SharedPreferences. Each test then calls init
 * and reads the app's licences, registeredStandard, subjectToAllowCasting and maxExpiryDate
 * fields. setUp clears the database handle held by the UserPublicData singleton before every test.
 * init may be called several times in one test, and the assertions expect each call to rebuild the
 * results from what the database and preferences hold at that moment.
 */
package com.selmeria.popkorn.gujarati;

import android.preference.PreferenceManager;

import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.QueryCreator;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PopKornGujaratiVolleyUtilsTest {

    /**
     * One day in milliseconds is 86,400,000. The 24L makes every product long, so 31 * DAY =
     * 2,678,400,000 does not overflow, although it is above Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private PopKornGujaratiVolleyUtils app;
    private String device;
    private long registered;

    @Before
    public void setUp() {
        // Drops any database handle that an earlier test left in the singleton.
        UserPublicData.getInstance().setInternalDataBase(null);
        app = (PopKornGujaratiVolleyUtils) TestSupport.app();
        device = Util.getDeviceUniqueId(app);
        // A minute in the past, so a row using it has already started and is still far from its
        // expiry.
        registered = System.currentTimeMillis() - 60000;
    }

    private void init() throws ElearningExceptions {
        app.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
    }

    /**
     * Keeps the order of app.licences, so the assertions on the result also check the order of the
     * rows.
     */
    private List<String> cards() {
        List<String> cards = new ArrayList<>();
        for (LicenceInformation licence : app.licences) {
            cards.add(licence.getScratch_card_id());
        }
        return cards;
    }

    @Test
    public void licenceRowsAreUpdatedWhileSomeFieldsAreUnset() {
        TestSupport.insertLicence(34, "263");
        net.sqlcipher.database.SQLiteDatabase db = UserPublicData.getInstance().getInternalDataBase();
        LicenceInformation licence = new LicenceInformation();
        licence.setId(1);
        licence.setScratch_card_id("555");
        // device_id, sdcard_id and others unset: kept by the update by id, blank by the one by selection
        new QueryCreator(app, db).updateRecord(licence);
        // The update by id left device_id as it was inserted, so the row reads "555|" followed by
        // this device's id.
        assertEquals("555|" + device, row(db));
        licence.setScratch_card_id("556");
        new QueryCreator(app, db).updateRecord(licence, "id=1");
        // Concatenation would print a null column as "null", so the expected "556|" shows that the
        // update by selection wrote an empty device_id.
        assertEquals("556|", row(db));
    }

    /**
     * Reads the first row only, which is why it suits these tests with a single row;
     * try-with-resources closes the cursor even when assertTrue fails.
     */
    private static String row(net.sqlcipher.database.SQLiteDatabase db) {
        try (net.sqlcipher.Cursor cursor = db.rawQuery("select scratch_card_id, device_id from LicenceInformation", null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0) + "|" + cursor.getString(1);
        }
    }

    private boolean licenceDbExists() {
        return app.getDatabasePath("ideal_licence.db").exists();
    }

    @Test
    public void licencesAreLoadedFromTheLicenceDatabase() throws Exception {
        // With no rows, init must leave empty lists and a null maxExpiryDate.
        init();
        assertTrue(app.licences.isEmpty());
        assertTrue(app.registeredStandard.isEmpty());
        assertNull(app.maxExpiryDate);

        // Product 34 covers subjects 263 and 264 for 30 days; product 33 covers subject 264 for 60
        // days.
        TestSupport.insertLicence(34, "263,264", 30, registered, device, "1000000001");
        TestSupport.insertLicence(33, "264", 60, registered, device, "1000000002");
        init();
        assertEquals(Arrays.asList("1000000001", "1000000002"), cards());
        // There is one entry per subject of each row, with duplicates kept: 263 and 264 come from
        // the first row and 264 again from the second.
        assertEquals(Arrays.asList(263, 264, 264), app.registeredStandard);
        Map<String, Boolean> casting = new HashMap<>();
        casting.put("263", false);
        casting.put("264", true);
        // Subject 264, which appears in the product 33 row, is expected true; 263, which appears
        // only in the product 34 row, is expected false.
        assertEquals(casting, app.subjectToAllowCasting);
        // The expected value is the registration time plus 60 days, the longer of the two periods,
        // written as epoch milliseconds in a string.
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(registered);
        expiry.add(Calendar.DATE, 60);
        assertEquals(String.valueOf(expiry.getTimeInMillis()), app.maxExpiryDate);
    }

    @Test
    public void expiredFutureForeignDeviceAndOtherProductRowsAreLeftOut() throws Exception {
        TestSupport.insertLicence(34, "263", 30, registered, device, "1000000001");
        // This row was registered 31 days ago with 30 days of validity, so it is already expired;
        // the row at 115 starts an hour in the future.
        TestSupport.insertLicence(34, "270", 30, registered - 31 * DAY, device, "1000000002");
        TestSupport.insertLicence(34, "271", 30, System.currentTimeMillis() + 3600000, device, "1000000003");
        TestSupport.insertLicence(34, "272", 30, registered, "another-device", "1000000004");
        // Product 35 is not among the ids that init passes, so its row is left out even though it
        // is otherwise valid.
        TestSupport.insertLicence(35, "273", 30, registered, device, "1000000005");
        init();
        assertEquals(Arrays.asList("1000000001"), cards());
        assertEquals(Arrays.asList(263), app.registeredStandard);
    }

    @Test
    public void startupChecksOfDeviceTimeAndActivationRejectEveryLicence() throws Exception {
        TestSupport.insertLicence(34, "263");
        init();
        assertEquals(1, app.licences.size());

        // Each check below breaks a single condition, asserts that no licence loads, and then
        // restores the condition, so the next check is tested on its own.
        Util.addPreferences("DeviceId", "another-device", app);
        init();
        assertTrue("stored device id differs", app.licences.isEmpty());
        Util.addPreferences("DeviceId", device, app);

        Util.addPreferences("IsTimeShort", "true", app);
        init();
        assertTrue("time marked short", app.licences.isEmpty());
        Util.addPreferences("IsTimeShort", "false", app);

        // The stored Time uses the same UTC pattern and is set one day ahead, so the current clock
        // looks earlier than the stored time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Util.addPreferences("Time", format.format(new Date(System.currentTimeMillis() + DAY)), app);
        init();
        assertTrue("clock behind the stored time", app.licences.isEmpty());
        Util.addPreferences("Time", Util.getDateString(), app);

        // Status 0 deactivates the only row.
        UserPublicData.getInstance().getInternalDataBase().execSQL("UPDATE LicenceInformation SET status = 0");
        init();
        assertTrue("no active row", app.licences.isEmpty());
    }

    @Test
    public void clockBeforeTheLastOpeningDeletesOnlyATeacherLicence() throws Exception {
        long later = System.currentTimeMillis() + 3600000;
        TestSupport.insertLicence(34, "263");
        // The last opening is recorded an hour ahead; with only a product 34 row the licence still
        // loads and the database file is kept.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("app_last_time_open", later).commit();
        init();
        assertEquals(1, app.licences.size());
        assertTrue(licenceDbExists());

        TestSupport.insertLicence(33, "264");
        // Written again so that the second init also finds the last opening an hour ahead, this
        // time with a product 33 row present.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("app_last_time_open", later).commit();
        try {
            init();
            fail("no ElearningExceptions");
        } catch (ElearningExceptions e) {
            assertEquals("Problem with device time.", e.description);
        }
        // After the exception, the database file itself has been removed.
        assertFalse(licenceDbExists());
    }
}

/*
 * Drives MainActivity's scratch-card screen under Robolectric. Each test types text into the card
 * field, clicks next, and reads the resulting alert, toast or started intent. setUp first clears
 * static state that outlives a test: the database handle in UserPublicData and the progress dialog
 * in DialogUtils. It then starts a local web service in a temporary folder, and tearDown stops it.
 * Card texts come from ContentActivationTest's card helper applied to PLAIN or to variants of it,
 * so no card is spelled out here.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import webservice.WebServiceStandIn;

import static com.selmeria.registration.ContentActivationTest.PLAIN;
import static com.selmeria.registration.ContentActivationTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, in which the web service keeps its
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebServiceStandIn web;

    @Before
    public void setUp() throws Exception {
        // UserPublicData is a singleton that lives across tests in the same JVM, so a handle set
        // by an earlier test is dropped before this one builds its activity.
        UserPublicData.getInstance().setInternalDataBase(null);
        forgetProgress();
        // The service is started for every test, including those that expect no request, so a test
        // can stop it to force a connection failure.
        web = TestSupport.startWebService(tmp.newFolder("web"));
    }

    @After
    public void tearDown() {
        // JUnit runs this after failing tests too, so the service started in setUp is always
        // stopped.
        web.stop();
    }

    /** DialogUtils keeps its progress dialog statically: drop one left by an earlier test. */
    static void forgetProgress() throws Exception {
        // The private static field is reached by name; if DialogUtils renames it, getDeclaredField
        // throws NoSuchFieldException and every test here fails in setUp.
        Field pd = DialogUtils.class.getDeclaredField("pd");
        pd.setAccessible(true);
        pd.set(null, null);
    }

    /**
     * Builds a new activity through create, start and resume on each call, so nothing typed or
     * shown by an earlier call carries over. The activity is returned so callers can read the
     * intents it started.
     */
    private MainActivity enter(String text) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_scratch_card)).setText(text);
        activity.findViewById(R.id.online_next).performClick();
        return activity;
    }

    /** Waits for the alert of the activation and returns its message; no progress stays shown. */
    static String alertMessage() throws Exception {
        // a ProgressDialog is an AlertDialog too: wait for the alert after it
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Every dialog shown during the test is checked, not just the latest, so a progress dialog
        // from an earlier request that was never hidden also fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
        // The message is read through the shadow, which keeps the text the alert was built with.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void cardIsDecodedCheckedSentAndTheRefusalShown() throws Exception {
        // Threads are counted before any request, so the later comparison measures only what the
        // two activations add.
        long dispatchers = dispatchers();
        enter(card(PLAIN));
        assertEquals("Activation refused by the licence server.", alertMessage());
        // Dismissing matters: otherwise the next alertMessage could see this alert still showing
        // and return before the second request ends.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        enter(card(PLAIN));
        // Volley's default RequestQueue starts four NetworkDispatcher threads. A difference of at
        // most 4 after two requests therefore means one queue served both; a queue per request
        // would add 8.
        assertEquals("Activation refused by the licence server.", alertMessage());
        // both requests went through the app's one queue
        assertTrue(dispatchers() - dispatchers <= 4);

        // no server: the failure is shown, no progress stays
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the service stopped, the third request cannot connect, and the activity must show
        // its generic error and hide its progress dialog.
        web.stop();
        enter(card(PLAIN));
        assertEquals("Error try again", alertMessage());
    }

    /**
     * Counts live threads of type NetworkDispatcher in the whole JVM, which may include queues
     * from earlier tests; the test compares a difference rather than a total for that reason.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void cardOfAnotherProductIsRefusedLocally() throws Exception {
        // Only the first three characters of PLAIN are replaced, with "099", before encoding. The
        // card still decodes, and the refusal shown is about the product, not the format.
        enter(card("099" + PLAIN.substring(3)));
        assertEquals("Scratchcard is not valid for this product.", alertMessage());
    }

    @Test
    public void cardStoredLocallyIsReported() throws Exception {
        // The stored row carries this device's id, an activation time one minute ago, and PLAIN
        // from its eleventh character on. A card built from PLAIN therefore matches it.
        TestSupport.insertLicence(34, "263", 30, System.currentTimeMillis() - 60000,
                Util.getDeviceUniqueId(TestSupport.app()), PLAIN.substring(10));
        enter(card(PLAIN));
        // Polled with waitFor, so the test passes however late the toast appears.
        TestSupport.waitFor(() -> "ScratchCard Already Activated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardsThatDoNotDecodeAreRefused() throws Exception {
        // a letter in the plain text; a letter where the look-up row digit belongs; no jumble row digit
        for (String card : new String[]{card("X" + PLAIN.substring(1)), "ABCDEFGHIJKL0NOPQRS1", "ABCDEFGHIJKLMNOPQRST"}) {
            // A new activity is built for each card, and the failing card is passed as the
            // assertion message so a failure names it.
            enter(card);
            assertEquals(card, "Enter valid scratchcard", alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void otherLengthOpensTheScannerAndOfflineIsRefused() {
        // The second text has the card's full length only because of the trailing space. Expecting
        // the scanner for it means that space must not count toward a card's length.
        for (String text : new String[]{"12345", card(PLAIN).substring(1) + " "}) {
            MainActivity activity = enter(text);
            // getNextStartedActivity takes the intent off the shadow's list, so each loop turn
            // reads the intent its own activity started.
            Intent scan = shadowOf(activity).getNextStartedActivity();
            assertEquals(text, "com.google.zxing.client.android.SCAN", scan.getAction());
        }

        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. No alert may then open, not even
        // a progress dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        enter(card(PLAIN));
        assertEquals("Registration required internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void callUsCallsOnlyWithThePermissionAndLostCardOpensTheRestoreList() {
        // Telephony is declared before the activity is built, so the call button is tried on a
        // device that reports the feature.
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.call_us).performClick();
        // Without CALL_PHONE granted, the click must not place a call directly; it has to request
        // the permission instead.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // refused: the dialler opens with the number
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // granted: the call is placed
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission now already held, the next click places the call without asking.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.call_us).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the action_data_dial string resource, so a change of number there
        // must keep this check in step.
        assertEquals(activity.getString(R.string.action_data_dial), call.getDataString());

        activity.findViewById(R.id.tv_lost_cad).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The extra key is compared exactly as written, so changing its spelling on either side
        // breaks this check.
        assertEquals(LicensedListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("return_frist_activation", false));
    }
}

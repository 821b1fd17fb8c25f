/*
 * Drives RegistrationActivity's sign-up form under Robolectric against a local web service. fill
 * types the four fields and clicks next. The tests then follow the confirm dialog, the sending of
 * the code, and the values kept through PrefrenceHelper. setUp grants the app's permissions and
 * marks the terms accepted, so the activity shows its form instead of redirecting;
 * startSendsToTheStepStillMissing undoes these one at a time to see each redirect. KycScreens'
 * dialogText and pressPositive read and answer the latest dialog, and web.codeFor shows whether
 * the service issued a code for a number.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.content.Intent;
import android.widget.EditText;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.RequestPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

import static com.selmeria.popkorn.gujarati.kyc.KycScreens.dialogText;
import static com.selmeria.popkorn.gujarati.kyc.KycScreens.pressPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up form, its checks, the confirm dialog, the try counter and MobileRegistration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Ten digits, so it passes the form's 10-digit contact check.
     */
    private static final String MOBILE = "9876543210";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WebServiceStandIn web;

    @Before
    public void setUp() throws Exception {
        // A test that expects nothing to be sent checks web.codeFor for null against this service.
        web = TestSupport.startWebService(folder.newFolder("web"));
        TestSupport.grantAppPermissions();
        // Without this, the activity opens TermsAndCondition instead of the form, as the last test
        // shows.
        PrefrenceHelper.setTermsAccept(TestSupport.app(), true);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * The email goes into edt_school_name, the field the form reads the email from. A new activity
     * is built for each call, so no text or error carries over.
     */
    private RegistrationActivity fill(String name, String city, String email, String contact) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_city)).setText(city);
        ((EditText) activity.findViewById(R.id.edt_school_name)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_contact)).setText(contact);
        activity.findViewById(R.id.online_next).performClick();
        return activity;
    }

    @Test
    public void goodInputSendsTheCodeAndOpensVerification() throws Exception {
        // the home sends an unverified user here
        RegistrationActivity activity = fill("Asha", "Surat", "asha@mail.com", MOBILE);

        // The number is shown for confirmation before anything is sent.
        assertTrue(dialogText().contains("Mobile Confirmation"));
        assertTrue(dialogText().contains(MOBILE));
        pressPositive();
        // Polled, because the code is sent over the network and the success dialog appears only
        // when the reply comes.
        TestSupport.waitFor(() -> dialogText().contains("Success"));
        // The code exists, and the contact, email and sent flag are stored, only after the
        // success.
        assertNotNull(web.codeFor(MOBILE));
        assertTrue(PrefrenceHelper.isOTPSent(activity));
        assertEquals(MOBILE, PrefrenceHelper.getUserContactNo(activity));
        assertEquals("asha@mail.com", PrefrenceHelper.getUserEmail(activity));

        // The second positive press answers the success dialog. It opens verification and finishes
        // the form, so Back does not return to it.
        pressPositive();
        assertEquals(VerificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachWrongFieldShowsItsErrorAndNothingIsSent() {
        // Each row holds name, city, email and contact, then the id of the field that must show
        // the error and its text. Only one field is wrong per row, so the check does not depend on
        // the order the form validates in. The city " " shows that blank text counts as missing,
        // and "98765" fails the 10-digit rule.
        Object[][] cases = {
                {"", "Surat", "asha@mail.com", MOBILE, R.id.edt_name, "Please Enter Proper Name"},
                {"Asha", " ", "asha@mail.com", MOBILE, R.id.edt_city, "Please Enter Proper City"},
                {"Asha", "Surat", "", MOBILE, R.id.edt_school_name, "Please Enter Email ID"},
                {"Asha", "Surat", "asha@mail.com", "", R.id.edt_contact, "Please Enter Contact No"},
                {"Asha", "Surat", "asha@mail.com", "98765", R.id.edt_contact, "Please Enter 10 Digit Contact No"},
                {"Asha", "Surat", "asha.mail.com", MOBILE, R.id.edt_school_name, "Please Enter Proper Email ID"},
        };
        for (Object[] c : cases) {
            RegistrationActivity activity = fill((String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            // String.valueOf turns a missing error into "null", so a failure reports the texts
            // rather than throwing.
            assertEquals(c[5], String.valueOf(((EditText) activity.findViewById((Integer) c[4])).getError()));
            // No dialog at all means the confirm dialog never opened for a form with an error.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Failed checks must leave the try counter at zero.
        assertEquals(0, PrefrenceHelper.getMobileNumberCount(TestSupport.app()));
        assertNull(web.codeFor(MOBILE));
    }

    @Test
    public void tryCounterWarnsAtTheThirdTryAndRefusesAfterIt() throws Exception {
        // Two earlier tries are recorded, so the next one is the third.
        PrefrenceHelper.addMobilNumberCount(TestSupport.app());
        PrefrenceHelper.addMobilNumberCount(TestSupport.app());

        fill("Asha", "Surat", "asha@mail.com", MOBILE);
        // At the third try, the first press brings a warning instead of sending; only the press
        // after it sends.
        pressPositive();
        assertTrue(dialogText().contains("This is your last try"));
        assertNull(web.codeFor(MOBILE));
        pressPositive();
        TestSupport.waitFor(() -> dialogText().contains("Success"));
        assertNotNull(web.codeFor(MOBILE));

        // The sent flag is cleared so the next activity shows the form instead of going on to
        // verification.
        PrefrenceHelper.setOTPSent(TestSupport.app(), false);
        // A different number, so the check that nothing was sent for it is independent of the
        // earlier success.
        RegistrationActivity again = fill("Asha", "Surat", "asha@mail.com", "9876500000");
        pressPositive();
        // The fourth try is refused with a toast, and no code is requested or marked sent.
        assertEquals(again.getString(R.string.error_number_count_over), ShadowToast.getTextOfLatestToast());
        assertNull(web.codeFor("9876500000"));
        assertFalse(PrefrenceHelper.isOTPSent(again));
    }

    @Test
    public void serverDownShowsConnectionFailed() throws Exception {
        // Stopped before the form is sent, so the request fails. Nothing is marked sent and no
        // activity is started.
        web.stop();
        RegistrationActivity activity = fill("Asha", "Surat", "asha@mail.com", MOBILE);
        pressPositive();
        TestSupport.waitFor(() -> dialogText().contains("Server Connection failed"));
        assertFalse(PrefrenceHelper.isOTPSent(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startSendsToTheStepStillMissing() {
        // a code already sent: straight on to verification
        PrefrenceHelper.setOTPSent(TestSupport.app(), true);
        // With the sent flag already set, the activity goes straight to verification.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(VerificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // terms not accepted: the terms screen first
        PrefrenceHelper.setOTPSent(TestSupport.app(), false);
        // The sent flag is cleared first, so the terms flag is what this build reacts to.
        PrefrenceHelper.setTermsAccept(TestSupport.app(), false);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsAndCondition.class.getName(), terms.getComponent().getClassName());

        // a permission taken back: the permission screen, then the form again once it is granted
        shadowOf(TestSupport.app()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The terms are accepted again, so the missing permission is the only step left.
        PrefrenceHelper.setTermsAccept(TestSupport.app(), true);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Intent permissions = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), permissions.getComponent().getClassName());
        // The activity stays open while the permission screen runs, so it can receive that
        // screen's result.
        assertFalse(activity.isFinishing());
        TestSupport.grantAppPermissions();
        // On RESULT_OK with the permission now granted, the activity starts itself anew and
        // finishes the old instance.
        shadowOf(activity).receiveResult(permissions, android.app.Activity.RESULT_OK, null);
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

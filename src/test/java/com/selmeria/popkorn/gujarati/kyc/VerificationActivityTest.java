/*
 * Exercises VerificationActivity in the state RegistrationActivity leaves behind. setUp stores the
 * form values through PrefrenceHelper and has KycScreens.register ask the local web service for a
 * code for MOBILE. It then sets the sent flag and builds the activity from a plain intent. Tests
 * type codes through verify and check the toast, the verified flag and the started activity. The
 * resend test moves the main looper's clock to run the resend timer, and the change-number test
 * feeds the started intent into a new RegistrationActivity. web.codeFor gives the issued code, so
 * right and wrong codes are worked out at run time.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selmeria.popkorn.gujarati.LevelSelectionActivity;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import webservice.WebServiceStandIn;

import static com.selmeria.popkorn.gujarati.kyc.KycScreens.dialogText;
import static com.selmeria.popkorn.gujarati.kyc.KycScreens.pressPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The code check, the stand-in's answers, the resend timer and change of number. */
@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

    private static final String MOBILE = "9876543210";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WebServiceStandIn web;
    /**
     * Built anew in setUp, so each test starts with a fresh timer and no toasts of its own.
     */
    private VerificationActivity activity;

    /** Where RegistrationActivity leaves the user: form saved, code sent, verification opened. */
    @Before
    public void setUp() throws Exception {
        web = TestSupport.startWebService(folder.newFolder("web"));
        TestSupport.grantAppPermissions();
        PrefrenceHelper.setTermsAccept(TestSupport.app(), true);
        PrefrenceHelper.setUserName(TestSupport.app(), "Asha");
        PrefrenceHelper.setUserCity(TestSupport.app(), "Surat");
        PrefrenceHelper.setUserEmail(TestSupport.app(), "asha@mail.com");
        PrefrenceHelper.setUserContactNo(TestSupport.app(), MOBILE);
        // The code is registered before the activity is built, so web.codeFor(MOBILE) is already
        // set when a test starts.
        KycScreens.register(web.getBaseUrl(), MOBILE);
        PrefrenceHelper.setOTPSent(TestSupport.app(), true);
        // The intent has no extras, so the number shown and verified comes from the stored
        // preferences.
        activity = Robolectric.buildActivity(VerificationActivity.class,
                new Intent(TestSupport.app(), VerificationActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Types a code and presses verify on the activity built in setUp.
     */
    private void verify(String code) {
        ((EditText) activity.findViewById(R.id.etVerificationId)).setText(code);
        activity.findViewById(R.id.btnVerify).performClick();
    }

    @Test
    public void theIssuedCodeVerifiesAndOpensTheHome() throws Exception {
        // The label ends with the number stored in setUp.
        assertTrue(((TextView) activity.findViewById(R.id.textView)).getText().toString().endsWith(MOBILE));

        verify(web.codeFor(MOBILE));
        // Polled, because the verified flag is set only when the server's reply arrives.
        TestSupport.waitFor(() -> PrefrenceHelper.isVerified(activity));
        assertEquals(LevelSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badCodesAreRefused() throws Exception {
        // Four and six digits are both refused. The count of 2 shows the second was refused by the
        // same local check.
        verify("1234");
        assertEquals("Enter valid verification code", ShadowToast.getTextOfLatestToast());
        verify("123456");
        assertEquals(2, ShadowToast.shownToastCount());

        // A five-digit code passes the local check and is sent. Whichever of the two differs from
        // the issued code is used, so the wrong code never matches by chance.
        String wrong = web.codeFor(MOBILE).equals("11111") ? "22222" : "11111";
        verify(wrong);
        TestSupport.waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefrenceHelper.isVerified(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendWaitsForTheTimerThenIssuesANewCode() throws Exception {
        TextView resend = activity.findViewById(R.id.tv_resend_otp);
        // Thirty seconds of looper time leave the timer running, with the waiting text shown and
        // the link disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith(activity.getString(R.string.messgage_waiting_verification_screen)));

        // After 61 seconds in all the timer has ended, so it lasts more than 30 and at most 61
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(activity.getString(R.string.text_resend_otp), resend.getText().toString());

        web.stop();
        // Starting a new service means any code found later can only come from the resend.
        web = TestSupport.startWebService(folder.newFolder("web2")); // a fresh stand-in knows no code
        resend.performClick();
        assertTrue(dialogText().contains("resend OTP"));
        pressPositive();
        TestSupport.waitFor(() -> dialogText().contains("OTP Send Successfully."));
        assertNotNull(web.codeFor(MOBILE));
        // A successful resend starts the timer again, so the link is disabled once more.
        assertFalse(resend.isEnabled()); // the timer runs again

        // The new code is the one that verifies.
        verify(web.codeFor(MOBILE));
        TestSupport.waitFor(() -> PrefrenceHelper.isVerified(activity));
    }

    @Test
    public void changeNumberGoesBackToTheFilledForm() {
        activity.findViewById(R.id.tvChangeNumber).performClick();
        assertTrue(dialogText().contains("Change Mobile Number"));
        // Confirming clears the sent flag and starts the form.
        pressPositive();
        assertFalse(PrefrenceHelper.isOTPSent(activity));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), back.getComponent().getClassName());

        // The form is built from the intent the activity started, and shows the stored number and
        // email again.
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, back).setup().get();
        assertEquals(MOBILE, ((EditText) form.findViewById(R.id.edt_contact)).getText().toString());
        assertEquals("asha@mail.com", ((EditText) form.findViewById(R.id.edt_school_name)).getText().toString());
    }
}

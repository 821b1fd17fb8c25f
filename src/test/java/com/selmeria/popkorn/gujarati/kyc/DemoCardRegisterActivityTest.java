/*
 * Robolectric tests of DemoCardRegisterActivity's promo-code form; fill types a code, picks a
 * spinner position and presses validate. Before each test, the shared UserPublicData database and
 * MainActivityTest's stored progress are cleared and a local web service is started for the
 * refusal test. The service is stopped after each test.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.registration.UserPublicData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoCardRegisterActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebServiceStandIn web;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton's database keeps earlier tests' data out of this one.
        UserPublicData.getInstance().setInternalDataBase(null);
        MainActivityTest.forgetProgress();
        web = TestSupport.startWebService(tmp.newFolder("web"));
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private static void fill(DemoCardRegisterActivity activity, String code, int standard) {
        ((EditText) activity.findViewById(R.id.et_promo_code)).setText(code);
        ((Spinner) activity.findViewById(R.id.sp_standards)).setSelection(standard);
        // Idling lets the spinner deliver its selection before the click reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_validate_code).performClick();
    }

    @Test
    public void promoCodeIsSentAndTheRefusalShown() throws Exception {
        DemoCardRegisterActivity activity = Robolectric.buildActivity(DemoCardRegisterActivity.class).setup().get();
        fill(activity, "PROMO2024", 2);
        // The server's refusal is shown in an alert.
        assertEquals("Promo code refused by the licence server.", MainActivityTest.alertMessage());
    }

    @Test
    public void missingCodeOrStandardIsToastedAndNothingSent() {
        // Position 0 counts as no standard, and the standard is checked before the code, so an
        // empty code with no standard still shows Select Standard; no alert appears in any case.
        fill(Robolectric.buildActivity(DemoCardRegisterActivity.class).setup().get(), "", 0);
        assertEquals("Select Standard", ShadowToast.getTextOfLatestToast());
        fill(Robolectric.buildActivity(DemoCardRegisterActivity.class).setup().get(), "PROMO2024", 0);
        assertEquals("Select Standard", ShadowToast.getTextOfLatestToast());
        fill(Robolectric.buildActivity(DemoCardRegisterActivity.class).setup().get(), "", 3);
        assertEquals("Enter Promocode", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

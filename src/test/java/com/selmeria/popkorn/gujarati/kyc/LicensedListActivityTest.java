/*
 * Robolectric tests of LicensedListActivity as MainActivity opens it, with the
 * return_frist_activation extra set. Each test clears UserPublicData's database and runs a local
 * web service. The tests cover an empty card list, the offline dialog, and a list reply passed
 * straight to onTaskCompleted. Card numbers come from ContentActivationTest's card and PLAIN, and
 * a licence row ties one listed card to this device.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;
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

import webservice.WebServiceStandIn;

import static com.selmeria.registration.ContentActivationTest.PLAIN;
import static com.selmeria.registration.ContentActivationTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicensedListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebServiceStandIn web;

    @Before
    public void setUp() throws Exception {
        UserPublicData.getInstance().setInternalDataBase(null);
        web = TestSupport.startWebService(tmp.newFolder("web"));
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Opened from MainActivity's lost-card button, as that screen sends it. */
    private static LicensedListActivity openFromMain() {
        Intent intent = new Intent(TestSupport.app(), LicensedListActivity.class)
                .putExtra("return_frist_activation", true);
        return Robolectric.buildActivity(LicensedListActivity.class, intent).setup().get();
    }

    @Test
    public void noCardsOnTheServerShowsNoCardsAndBackReturnsToMain() throws Exception {
        LicensedListActivity activity = openFromMain();
        // With no cards on the server, an alert says so.
        assertEquals("No cards registered with this device", MainActivityTest.alertMessage());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheNoInternetDialogWhoseOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LicensedListActivity activity = openFromMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connections", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is posted; idling runs it, and the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listedCardsOfferActivateUnlessLicensedHere() {
        String licensed = card(PLAIN);
        // Keeps PLAIN's first 13 characters with a different tail, so it forms a second, distinct
        // card.
        String other = card(PLAIN.substring(0, 13) + "1111112");
        // The licence carries this device's id and PLAIN from index 10 on, which ties it to the
        // first card.
        TestSupport.insertLicence(34, "263", 30, System.currentTimeMillis() - 60000,
                Util.getDeviceUniqueId(TestSupport.app()), PLAIN.substring(10));
        LicensedListActivity activity = openFromMain();
        // the reply as the service sends it: an array inside a JSON string
        activity.onTaskCompleted("\"[{\\\"scratch_card_no\\\":\\\"" + licensed + "\\\"},{\\\"scratch_card_no\\\":\\\""
                + other + "\\\"}]\"", 501, 0);

        ListView list = activity.findViewById(R.id.lv_licensies);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The card licensed here hides Activate, while the other row shows it.
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.btn_activate).getVisibility());
        View row = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_activate).getVisibility());
        row.findViewById(R.id.btn_activate).performClick();

        // Activate starts MainActivity with the card number in the card extra, and MainActivity
        // puts it in the scratch-card field.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(other, next.getStringExtra("card"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(other, ((EditText) main.findViewById(R.id.edt_scratch_card)).getText().toString());
    }
}

/*
 * Walks the launcher activity SampleLinesStyledMethods. Without the app's permissions it starts
 * RequestPermissionActivity for a result and shows no pages. With them it shows a two-page
 * ViewPager, and Next on the last page starts TermsAndCondition with request code 1. answerTerms
 * runs the terms screen itself and passes its result code back to the slider; an agreed answer
 * leads to SplashActivity. Other tests cover branding images that replace the bundled pages,
 * TestFragmentAdapter's arguments, and the permission list's reused rows.
 */
package com.selmeria.popkorn.gujarati.slider;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.SplashActivity;
import com.selmeria.popkorn.gujarati.TestSupport;
import com.selmeria.popkorn.gujarati.kyc.TermsAndCondition;
import com.selmeria.popkorn.gujarati.model.PermissionModel;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher → permissions or slider → Next, Next → terms → agree → SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SampleLinesStyledMethodsTest {

    /** Slider with permissions granted, moved to its last page and Next pressed there. */
    private SampleLinesStyledMethods sliderPastLastPage() {
        // Granted first, or the slider would start the permission screen instead of showing pages.
        TestSupport.grantAppPermissions();
        SampleLinesStyledMethods activity = Robolectric.setupActivity(SampleLinesStyledMethods.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Two pages: the first Next moves to page 1, and the second, pressed on the last page,
        // leaves the slider.
        assertEquals(2, pager.getAdapter().getCount());
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.btnNext).performClick();
        return activity;
    }

    /** Opens the terms screen the slider asked for, presses a button, hands the result back. */
    private void answerTerms(SampleLinesStyledMethods slider, int button) throws Exception {
        // The for-result list and the plain started list are kept apart by the shadow. The same
        // start is also taken off the plain list, so later getNextStartedActivity calls do not
        // return the terms intent.
        ShadowActivity.IntentForResult asked = shadowOf(slider).getNextStartedActivityForResult();
        assertEquals(TermsAndCondition.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1, asked.requestCode);
        shadowOf(slider).getNextStartedActivity(); // the same start, kept in the plain list too
        TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class, asked.intent).setup().get();
        // The terms page is loaded from the app's assets; the asset check below shows the file
        // actually exists, since the URL alone does not prove it.
        assertEquals("file:///android_asset/terms.htm",
                shadowOf((WebView) terms.findViewById(R.id.webTerms)).getLastLoadedUrl());
        assertTrue(Arrays.asList(terms.getAssets().list("")).contains("terms.htm"));
        terms.findViewById(button).performClick();
        assertTrue(terms.isFinishing());
        // The result code passed back is whatever the terms screen set before finishing.
        shadowOf(slider).receiveResult(asked.intent, shadowOf(terms).getResultCode(), null);
    }

    @Test
    public void nextNextThenAgreeOpensSplash() throws Exception {
        SampleLinesStyledMethods slider = sliderPastLastPage();
        answerTerms(slider, R.id.btn_agree);

        // Agreeing stores the acceptance before SplashActivity starts and the slider finishes.
        assertTrue(PrefrenceHelper.isTermsAccept(slider));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slider.isFinishing());
    }

    @Test
    public void disagreeKeepsTheUserOutAndAcceptedTermsAreNotAskedAgain() throws Exception {
        SampleLinesStyledMethods slider = sliderPastLastPage();
        answerTerms(slider, R.id.btn_disagree);
        // On disagree, nothing is started and the slider stays open, showing only a toast.
        assertFalse(PrefrenceHelper.isTermsAccept(slider));
        assertNull(shadowOf(slider).getNextStartedActivity());
        assertFalse(slider.isFinishing());
        assertEquals("Please Grant Permission(s)", ShadowToast.getTextOfLatestToast());

        PrefrenceHelper.setTermsAccept(slider, true);
        // With the terms already accepted, Next on the last page goes straight to SplashActivity
        // without asking again.
        slider = sliderPastLastPage();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandingImagesReplaceTheBundledPages() throws Exception {
        // Writes real files into the branding folder AppConstant names. Only the image files are
        // deleted in finally, so other tests see the bundled pages again.
        File dir = new File(AppConstant.BRANDING_ROOT_FOLDER_IMAGE);
        dir.mkdirs();
        File[] images = {new File(dir, "logo.png"), new File(dir, "feature.png")};
        try {
            for (File image : images) {
                try (FileOutputStream out = new FileOutputStream(image)) {
                    // Each image is 30 by 20 pixels; the width is read back from the first page
                    // below.
                    Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            TestSupport.grantAppPermissions();
            SampleLinesStyledMethods slider = Robolectric.setupActivity(SampleLinesStyledMethods.class);
            ViewPager pager = slider.findViewById(R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            ImageView page = (ImageView) pager.getChildAt(0);
            assertEquals(30, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        } finally {
            for (File image : images) {
                image.delete();
            }
        }
    }

    @Test
    public void drawablePagesShowTheGivenImagesInTurn() {
        TestSupport.grantAppPermissions();
        SampleLinesStyledMethods slider = Robolectric.setupActivity(SampleLinesStyledMethods.class);
        Integer[] images = {R.drawable.image_2, R.drawable.image_1, R.drawable.oops};
        // The adapter is given three resource ids, and the fragment at each position carries its
        // id in the "res" argument.
        TestFragmentAdapter adapter = new TestFragmentAdapter(slider, null, images);
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < images.length; i++) {
            assertEquals((int) images[i], adapter.getItem(i).getArguments().getInt("res"));
        }
    }

    @Test
    public void withoutPermissionsThePermissionScreenAsksThenTheSliderShows() {
        // No permissions are granted, so the slider asks for them and leaves the pager without an
        // adapter.
        SampleLinesStyledMethods slider = Robolectric.setupActivity(SampleLinesStyledMethods.class);
        ShadowActivity.IntentForResult asked = shadowOf(slider).getNextStartedActivityForResult();
        assertEquals(RequestPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertNull(((ViewPager) slider.findViewById(R.id.pager)).getAdapter());

        Activity screen = Robolectric.buildActivity(RequestPermissionActivity.class, asked.intent).setup().get();
        String[] missing = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The screen asks for every permission of getAppPermissions and lists one row for each.
        assertEquals(SampleLinesStyledMethods.getAppPermissions().size(), missing.length);
        assertEquals(missing.length, ((ListView) screen.findViewById(R.id.lv_permissions)).getAdapter().getCount());

        // refused: the screen stays and the slider, given the result, only says so
        shadowOf(slider).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // A refused result only brings a toast; the pager still has no adapter.
        assertEquals("All Permission not Granted", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) slider.findViewById(R.id.pager)).getAdapter());

        TestSupport.grantAppPermissions();
        int[] granted = new int[missing.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // All requested permissions are granted, so the screen finishes with RESULT_OK, and that
        // result passed to the slider builds the two-page pager.
        screen.onRequestPermissionsResult(0, missing, granted);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(slider).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aRecycledPermissionRowAsksOnlyForItsOwnMissingPermission() {
        // Started on its own with nothing granted, the screen asks for all permissions at once.
        Activity screen = Robolectric.setupActivity(RequestPermissionActivity.class);
        ListView list = screen.findViewById(R.id.lv_permissions);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Only row 0's permission is granted afterwards.
        shadowOf(screen.getApplication()).grantPermissions(((PermissionModel) list.getAdapter().getItem(0)).getPermission());

        // the view of missing row 1 is reused for granted row 0, which is then toggled
        View row = list.getAdapter().getView(1, null, list);
        Switch toggle = row.findViewById(R.id.switch_granted);
        // The same view is reused for granted row 0, so its switch must now show checked.
        list.getAdapter().getView(0, row, list);
        assertTrue(toggle.isChecked());
        toggle.toggle();
        // Arrays do not override equals, so this passes only if the last request is still the
        // original array object, which means toggling the reused row made no new request.
        assertEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }
}

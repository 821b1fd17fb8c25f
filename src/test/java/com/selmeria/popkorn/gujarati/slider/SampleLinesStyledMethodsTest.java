package com.selmeria.popkorn.gujarati.slider;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.model.PermissionModel;
import com.selmeria.popkorn.gujarati.util.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleLinesStyledMethodsTest {

    @Test
    public void withPermissionsGrantedShowsTheTwoPageSlider() {
        Application app = RuntimeEnvironment.getApplication();
        for (PermissionModel model : SampleLinesStyledMethods.getAppPermissions()) {
            shadowOf(app).grantPermissions(model.getPermission());
        }
        SampleLinesStyledMethods activity = Robolectric.setupActivity(SampleLinesStyledMethods.class);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutPermissionsStartsThePermissionScreen() {
        SampleLinesStyledMethods activity = Robolectric.setupActivity(SampleLinesStyledMethods.class);

        assertEquals(RequestPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

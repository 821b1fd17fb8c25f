/*
 * Runs the intro slider shown before the splash screen. onCreate checks every permission in
 * APP_PERMISSION; if any is missing it opens RequestPermissionActivity and resumes in
 * onActivityResult, otherwise it goes straight to onPermissionGranted. That method fills the
 * ViewPager with images from the branding folder, or two bundled drawables when none are found,
 * and wires the Next button. Past the last page the user goes to the terms screen until the terms
 * are accepted, then to SplashActivity, which replaces this activity.
 */
package com.selmeria.popkorn.gujarati.slider;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.SplashActivity;
import com.selmeria.popkorn.gujarati.kyc.TermsAndCondition;
import com.selmeria.popkorn.gujarati.model.PermissionModel;
import com.selmeria.popkorn.gujarati.util.AppUtilPermission;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.RequestPermissionActivity;
import com.selmeria.popkorn.gujarati.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SampleLinesStyledMethods extends FragmentActivity {

    private TestFragmentAdapter mAdapter;
    private ViewPager mPager;

    private String[] fileList;

    /**
     * Request code for the permission screen; the terms screen uses request code 1, and
     * onActivityResult branches on these two.
     */
    private static final int REQUEST_PERMISSIONS = 505;
    /**
     * Built once when the class loads and read by isAllPermissionGranted on each check.
     */
    private static final List<PermissionModel> APP_PERMISSION = getAppPermissions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_lines);
        Util.checkingHideIcon(SampleLinesStyledMethods.this);
        if (!isAllPermissionGranted()) {
            startActivityForResult(new Intent(this, RequestPermissionActivity.class), REQUEST_PERMISSIONS);
        } else {
            onPermissionGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permissions are checked again instead of trusting the permission screen's result code;
        // if any is still missing, only a toast is shown and the pager and Next button stay unset.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (isAllPermissionGranted()) {
                onPermissionGranted();
            } else {
                showPermissionDialog();
            }
        } else if (requestCode == 1) {
            // From the terms screen, RESULT_OK leads to SplashActivity once the preference says
            // the terms are accepted, otherwise the terms screen opens again, looping until
            // acceptance; any other result only shows a toast.
            if (resultCode == RESULT_OK) {
              boolean isTermsAccept = PrefrenceHelper.isTermsAccept(SampleLinesStyledMethods.this);
              if (isTermsAccept) {
                Intent in = new Intent(SampleLinesStyledMethods.this, SplashActivity.class);
                startActivity(in);
                finish();
              } else {

                Intent in = new Intent(SampleLinesStyledMethods.this, TermsAndCondition.class);
                startActivityForResult(in, 1);
              }
            } else {
                Toast.makeText(SampleLinesStyledMethods.this, "Please Grant Permission(s)", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showPermissionDialog() {

        Toast.makeText(SampleLinesStyledMethods.this, "All Permission not Granted", Toast.LENGTH_LONG).show();
    }

    private void onPermissionGranted() {
        // init must run before getBranding, because getBranding sets the adapter on mPager.
        init();
        getBranding();

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing Next on the last page of the slider moves on to the terms screen or the
                // splash screen.
                if (mPager.getCurrentItem() + 1 < mAdapter.getCount()) {
                    // Example: with the two bundled images, Next on page 0 moves here to page 1;
                    // on page 1 the test 2 < 2 fails and the else branch runs.
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {

                  // EULA
                  if (!PrefrenceHelper.isTermsAccept(SampleLinesStyledMethods.this)) {
                    // Request code 1 routes the result to the terms branch of onActivityResult.
                    Intent in = new Intent(SampleLinesStyledMethods.this, TermsAndCondition.class);
                    startActivityForResult(in, 1);
                  } else {
                    Intent in = new Intent(SampleLinesStyledMethods.this, SplashActivity.class);
                    startActivity(in);
                    finish();
                  }
                }


            }
        });
    }


    private void init() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current page alive.
        mPager.setOffscreenPageLimit(1);
    }


    /**
     * Sets fileList to the entry names only when dirFrom is an existing directory; otherwise
     * fileList keeps its previous value, null on first use.
     */
    private void listFiles(String dirFrom) {
        File f = new File(dirFrom);
        if (f.exists() && f.isDirectory())
            fileList = f.list();
    }

    private void getBranding() {
        // Both branches do the same work: list the branding image folder, use its file names as
        // pages when there is at least one, else fall back to the two bundled drawables.
        if (PrefrenceHelper.isBrandingDownloaded(getApplicationContext())) {
            listFiles(AppConstant.BRANDING_ROOT_FOLDER_IMAGE);
            if (fileList != null && fileList.length > 0) {
                mAdapter = new TestFragmentAdapter(SampleLinesStyledMethods.this,
                        new ArrayList<String>(Arrays.asList(fileList)));
                // Binds the Adapter to the ViewPager
                mPager.setAdapter(mAdapter);
            } else {
                // Passing null for the paths puts TestFragmentAdapter into drawable mode, one page
                // per resource id.
                Integer[] resIds = {R.drawable.image_1, R.drawable.image_2};
                mAdapter = new TestFragmentAdapter(SampleLinesStyledMethods.this,
                        null, resIds);
                // Binds the Adapter to the ViewPager
                mPager.setAdapter(mAdapter);
            }
        } else {
            listFiles(AppConstant.BRANDING_ROOT_FOLDER_IMAGE);
            if (fileList != null && fileList.length > 0) {
                mAdapter = new TestFragmentAdapter(SampleLinesStyledMethods.this,
                        new ArrayList<String>(Arrays.asList(fileList)));
                // Binds the Adapter to the ViewPager
                mPager.setAdapter(mAdapter);
            } else {
                Integer[] resIds = {R.drawable.image_1, R.drawable.image_2};
                mAdapter = new TestFragmentAdapter(SampleLinesStyledMethods.this,
                        null, resIds);
                // Binds the Adapter to the ViewPager
                mPager.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Returns false as soon as verifyStoragePermissions returns true for any listed permission, so
     * a true result from that helper counts as missing; an empty list counts as all granted.
     */
    public boolean isAllPermissionGranted() {
        boolean isAllPermissionGranted = true;
        for (int i = 0; i < APP_PERMISSION.size(); i++) {
            if (AppUtilPermission.verifyStoragePermissions(this, APP_PERMISSION.get(i).getPermission())) {
                isAllPermissionGranted = false;
                break;
            }
        }
        return isAllPermissionGranted;
    }

    /**
     * Builds entries in list order: storage write, Bluetooth, phone state, Wi-Fi state, network
     * state and storage read, each with a display name and detail text.
     */
    public static final List<PermissionModel> getAppPermissions() {
        List<PermissionModel> permissions = new ArrayList<>();
        //WRITE_EXTERNAL
        PermissionModel model5 = new PermissionModel();
        model5.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        model5.setPermissionName("Write Memory Card");
        model5.setPermissionDetail("Permission for using device memory as well external memorycard");
        permissions.add(model5);


        //BLUETOOTH
        PermissionModel model = new PermissionModel();
        model.setPermission(Manifest.permission.BLUETOOTH);
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        //READ_PHONE_STATE
        PermissionModel model1 = new PermissionModel();
        model1.setPermission(Manifest.permission.READ_PHONE_STATE);
        model1.setPermissionName("Identify Devices");
        model1.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model1);
        //ACCESS_WIFI_STATE
        PermissionModel model2 = new PermissionModel();
        model2.setPermission(Manifest.permission.ACCESS_WIFI_STATE);
        model2.setPermissionName("Identify Devices");
        model2.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model2);
        //ACCESS_NETWORK_STATE
        PermissionModel model3 = new PermissionModel();
        model3.setPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        model3.setPermissionName("Identify Devices");
        model3.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model3);
        //READ_EXTERNAL_STORAGE
        PermissionModel model4 = new PermissionModel();
        // Below Jelly Bean the read-storage entry keeps only its name and detail, with no
        // permission string set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            model4.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        model4.setPermissionName("Identify Devices");
        model4.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model4);

        return permissions;

    }


    private void logUser() {
        // Sets fixed Crashlytics user fields and logs a successful Answers login event.
        Crashlytics.setUserIdentifier("Open App");
        Crashlytics.setUserEmail("contact@company.example");
        Crashlytics.setUserName("Open App");
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Digits")
                .putCustomAttribute("Name", "Open App")
                .putSuccess(true));
    }

}

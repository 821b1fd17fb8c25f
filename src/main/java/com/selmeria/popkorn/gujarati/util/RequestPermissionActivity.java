/*
 * Shows the runtime permissions the app still lacks, asks the system for them, and closes with
 * RESULT_OK once every permission in APP_PERMISSION is granted. onCreate builds the missing list,
 * gives it to a PermissionListAdapter for display and makes a single request. Each later callback
 * refreshes the list and re-runs isAllPermissionGranted, which is the one test for finishing.
 * getAppPermissions builds the permission table once, when the class loads.
 */
package com.selmeria.popkorn.gujarati.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.adapter.PermissionListAdapter;
import com.selmeria.popkorn.gujarati.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends AppCompatActivity {
    /**
     * Built once per class load. getAppPermissions returns a new list on each call, but the
     * activity only checks this copy.
     */
    private static final List<PermissionModel> APP_PERMISSION = getAppPermissions();
    private PermissionListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);

        final ListView listView = (ListView) findViewById(R.id.lv_permissions);

        // permissionsToRequest holds the permission strings to request, and displyPermissionList holds the
        // matching models to show; both follow APP_PERMISSION order.
        List<String> permissionsToRequest = new ArrayList<>();
        ArrayList<PermissionModel> displyPermissionList = new ArrayList<>();

        boolean allPermissionGranted = true;

        for (PermissionModel permissionModel : APP_PERMISSION) {

            boolean isGranted = ActivityCompat.checkSelfPermission(this, permissionModel.getPermission()) == PackageManager.PERMISSION_GRANTED;

            if (!isGranted) {
                permissionsToRequest.add(permissionModel.getPermission());
                allPermissionGranted = false;
                displyPermissionList.add(permissionModel);
            }
        }

        // The adapter is created only when something is missing. When everything was already
        // granted, mAdapter stays null and the null checks below skip the list.
        if (displyPermissionList.size() > 0) {
            mAdapter = new PermissionListAdapter(this, displyPermissionList);
        }

        if (!allPermissionGranted) {
            // Requests all missing permissions in one dialog with request code 0; the answer
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 0);
        }


        if (listView != null && mAdapter != null) {
            listView.setAdapter(mAdapter);
        }

        // When everything was already granted, the activity closes at once with RESULT_OK.
        if (isAllPermissionGranted()) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onBackPressed() {


        // Leaving by back without every permission keeps the default result, RESULT_CANCELED, so
        // the caller can tell the two outcomes apart.
        if (isAllPermissionGranted()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Redraws the list after returning from any started activity, then finishes if the
        // permissions have since been granted.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (isAllPermissionGranted()) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not inspected; the whole set is checked again instead.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (isAllPermissionGranted()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public static final List<PermissionModel> getAppPermissions() {
        List<PermissionModel> permissions = new ArrayList<>();


        PermissionModel model = new PermissionModel();
        model.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        model.setPermissionName("Write Memory Card");
        model.setPermissionDetail("Permission for using device memory as well external memorycard");
        permissions.add(model);

        PermissionModel model1 = new PermissionModel();
        model1.setPermission(Manifest.permission.BLUETOOTH);
        model1.setPermissionName("Identify Devices");
        model1.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model1);

        PermissionModel model2 = new PermissionModel();
        model2.setPermission(Manifest.permission.READ_PHONE_STATE);
        model2.setPermissionName("Identify Devices");
        model2.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model2);

        PermissionModel model3 = new PermissionModel();
        model3.setPermission(Manifest.permission.ACCESS_WIFI_STATE);
        model3.setPermissionName("Identify Devices");
        model3.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model3);

        PermissionModel model4 = new PermissionModel();
        model4.setPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        model4.setPermissionName("Identify Devices");
        model4.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model4);

        PermissionModel model5 = new PermissionModel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            model5.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        model5.setPermissionName("Identify Devices");
        model5.setPermissionDetail("For Uniqueness of your device");
        // below API 24 this entry has no permission and must not be checked
        if (model5.getPermission() != null) {
            permissions.add(model5);
        }

        return permissions;
    }


    public boolean isAllPermissionGranted() {
        boolean isAllPermissionGranted = true;
        for (int i = 0; i < APP_PERMISSION.size(); i++) {
            // A true result from AppUtilPermission.verifyStoragePermissions is taken to mean the
            // permission is missing, and the loop stops at the first such entry.
            if (AppUtilPermission.verifyStoragePermissions(this, APP_PERMISSION.get(i).getPermission())) {
                isAllPermissionGranted = false;
                break;
            }
        }
        return isAllPermissionGranted;
    }


}

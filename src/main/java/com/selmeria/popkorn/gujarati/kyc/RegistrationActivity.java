/*
 * Runs first-time user registration through a chain of gates checked in onCreate: all listed
 * permissions, then terms acceptance, then whether an OTP was already sent. Only when all three
 * pass is the form inflated. After the permission or terms screen returns, the activity launches a
 * fresh copy of itself, so onCreate re-runs the whole chain. The form is validated and saved to
 * PrefrenceHelper, and the number is confirmed in a dialog. A persisted attempt counter then lets
 * the app send, warn, or block. Sending posts the number to the MobileRegistration service through
 * Volley; a Result of 200 marks the OTP as sent and moves to VerificationActivity.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.model.PermissionModel;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.AppUtilPermission;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.RequestPermissionActivity;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Attempt limit: a count equal to it shows a warning before sending, and any higher count
     * blocks sending.
     */
    public static final int MOBILE_TRY_COUNT = 3;

    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private EditText etName, etCity, etContact, etEmail;
    private AppCompatButton btnNext;
    private boolean valid;
    /**
     * Progress dialog shared between verifyMobileServer and its two Volley callbacks; each
     * callback dismisses it and sets it to null.
     */
    private ProgressDialog pd;
    private static final int REQUEST_PERMISSIONS = 505;
    /**
     * Built once when the class loads, through the static getAppPermissions call.
     */
    private static final List<PermissionModel> APP_PERMISSION = getAppPermissions();

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the last branch inflates the layout and calls init, so the view fields stay null
        // whenever another gate redirects.
        if (!isAllPermissionGranted()) {
            startActivityForResult(new Intent(this, RequestPermissionActivity.class), REQUEST_PERMISSIONS);
        } else if (!PrefrenceHelper.isTermsAccept(this)) {
            Intent intent = new Intent(this, TermsAndCondition.class);
            startActivityForResult(intent, 1);
        } else if (PrefrenceHelper.isOTPSent(this)) {
            // An OTP already marked as sent skips the form entirely, so relaunching the app after
            // sending goes straight to verification.
            startActivity(new Intent(this, VerificationActivity.class));
            finish();
        } else {
            setContentView(R.layout.parent_registration);
            init();
            setUpDataIfAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either way this instance finishes. When every permission is granted, a fresh instance is
        // started so onCreate moves on to the terms gate; otherwise a toast is shown and the flow
        // stops.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (isAllPermissionGranted()) {
                startActivity(new Intent(this, RegistrationActivity.class));
            } else {
                showPermissionDialog();
            }
            finish();
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, RegistrationActivity.class));
                finish();
            } else {
                Toast.makeText(this, "Please Grant Permission(s)", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefilling depends only on a saved contact number; without one, any saved name, email or
     * city is not shown.
     */
    private void setUpDataIfAvailable() {
        String contactNo = PrefrenceHelper.getUserContactNo(this);
        if (!TextUtils.isEmpty(contactNo)) {
            String name = PrefrenceHelper.getUserName(this);
            String email = PrefrenceHelper.getUserEmail(this);
            String city = PrefrenceHelper.getUserCity(this);
            etName.setText(name);
            etContact.setText(contactNo);
            etEmail.setText(email);
            etCity.setText(city);
        }

    }

    @SuppressLint("RestrictedApi")
    private void init() {
        etName = (EditText) findViewById(R.id.edt_name);
        etCity = (EditText) findViewById(R.id.edt_city);
        etContact = (EditText) findViewById(R.id.edt_contact);
        etEmail = (EditText) findViewById(R.id.edt_school_name);
        btnNext = (AppCompatButton) findViewById(R.id.online_next);
        ColorStateList csl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            csl = new ColorStateList(new int[][]{new int[0]}, new int[]{getColor(R.color.blue)});
        } else {
            csl = new ColorStateList(new int[][]{new int[0]}, new int[]{getResources().getColor(R.color.blue)});
        }
        btnNext.setSupportBackgroundTintList(csl);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_next:
                // The form is saved before the network check, so entries persist even offline and
                // are restored by setUpDataIfAvailable on the next launch.
                if (isvalid()) {
                    saveEntireForm();
                    if (NetUtils.isNetworkAvailable(this)) {
                        showMobileNumberDialog();
                    } else {
                        NetUtils.showNetworkDiaqlog(this);
                    }

                }
                break;
        }
    }

    private void saveEntireForm() {
        PrefrenceHelper.setUserName(this, etName.getText().toString().trim());
        PrefrenceHelper.setUserContactNo(this, etContact.getText().toString().trim());
        PrefrenceHelper.setUserEmail(this, etEmail.getText().toString().trim());
        PrefrenceHelper.setUserCity(this, etCity.getText().toString().trim());
    }

    private void showTryExeedDialog() {
        Toast.makeText(RegistrationActivity.this, R.string.error_number_count_over,
                Toast.LENGTH_LONG).show();
    }

    /**
     * The request body carries the raw, untrimmed contact text together with fixed product and
     * purpose ids. The progress dialog is shown first because both the success and error callbacks
     * expect it in pd.
     */
    private void verifyMobileServer() {
        pd = ProgressDialog.show(this, "Loading", "Please wait");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("MobileNumber", etContact.getText().toString());
            jsonBody.put("ProductId", 33);
            jsonBody.put("PurposeId", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(AppUrl.getUrl(this, "/service/user.svc/MobileRegistration"), jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                            pd = null;

                            // A missing Result or Message key throws JSONException, which is
                            // reported as an invalid-response toast.
                            int statusCode = jsonObject.getInt("Result");
                            if (statusCode == 200) {
                                // Persisting this flag makes the next onCreate jump straight to
                                // VerificationActivity.
                                PrefrenceHelper.setOTPSent(RegistrationActivity.this, true);
                                showSucessDialog();
                            } else {
                                DialogUtils.showAlertDialog(RegistrationActivity.this, jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegistrationActivity.this, R.string.error_message_invalide_response, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                pd = null;
                DialogUtils.showAlertDialog(RegistrationActivity.this, "Server Connection failed");
            }
        });
        // Each attempt waits 20 seconds, with Volley's default retry count and backoff multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(retryPolicy);
        PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(request);
    }

    private void showSucessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success");
        builder.setMessage(Html.fromHtml
                ("We have sent you verification code on your mobile number : <b>" + etContact.getText().toString() + "</b><br />please verify"));
        builder.setPositiveButton("OKAY",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToVerification();
                    }
                });
        // The dialog cannot be cancelled, and setCanceledOnTouchOutside(false) blocks outside taps
        // too, so OKAY, which moves on to verification, is the only way to close it.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown on the attempt whose count equals the limit. Cancel does not undo the increment
     * already made, so the next confirmation reads a count above the limit and is blocked.
     */
    private void showWarnningCount() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(RegistrationActivity.this);
        mBuilder.setTitle(R.string.warning_title);
        mBuilder.setMessage(R.string.warning_number_count);
        mBuilder.setPositiveButton(R.string.label_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyMobileServer();
                    }
                });

        mBuilder.setNegativeButton(R.string.label_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        mBuilder.show();

    }

    private void showMobileNumberDialog() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("We will send you a verification SMS to this Number:\n\n");
        // Records where the number starts, so the bold span covers just the number; a 10-digit
        // number spans from start to start+10.
        int start = ssb.length();
        ssb.append(etContact.getText().toString());
        ssb.append("\n\n" + "Is this OK, or would you like to edit the number?");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + etContact.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Mobile Confirmation")
                .setMessage(ssb)
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Network state is checked again at tap time because it may have changed
                        // since the form was submitted.
                        boolean status = Util.getNetworkStatus(RegistrationActivity.this);

                        if (status) {
                            // The counter is incremented before it is read, so the confirmation
                            // that brings it to 3 warns and any later one is blocked. This applies
                            // even if earlier attempts never reached the server.
                            PrefrenceHelper.addMobilNumberCount(RegistrationActivity.this);
                            int tryCount = PrefrenceHelper.getMobileNumberCount(RegistrationActivity.this);

                            if (tryCount == MOBILE_TRY_COUNT) {
                                showWarnningCount();
                            } else if (tryCount > MOBILE_TRY_COUNT) {
                                showTryExeedDialog();
                            } else {
                                verifyMobileServer();
                            }
                        } else {
                            NetUtils.showNetworkDiaqlog(RegistrationActivity.this);
                        }
                    }
                }).setNegativeButton("EDIT", null).show();

    }

    /**
     * finish() keeps the form off the back stack, so Back from verification does not return here.
     */
    private void goToVerification() {
        Intent intent = new Intent(this, VerificationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time. The contact check is a minimum length: 9 characters fail, while 12 pass.
     */
    public boolean isvalid() {
        boolean isValid = true;

        String Name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        String city = etCity.getText().toString().trim();

        if (TextUtils.isEmpty(Name)) {
            isValid = false;
            etName.setError("Please Enter Proper Name");
        } else if (TextUtils.isEmpty(city)) {
            isValid = false;
            etCity.setError("Please Enter Proper City");
        } else if (TextUtils.isEmpty(email)) {
            isValid = false;
            etEmail.setError("Please Enter Email ID");
        } else if (TextUtils.isEmpty(contact)) {
            isValid = false;
            etContact.setError("Please Enter Contact No");
        } else if (contact.length() < 10) {
            isValid = false;
            etContact.setError("Please Enter 10 Digit Contact No");
        } else if (!email.matches(emailPattern)) {
            isValid = false;
            etEmail.setError("Please Enter Proper Email ID");
        }
        return isValid;
    }

    /**
     * Here a true result from AppUtilPermission.verifyStoragePermissions counts as a missing
     * permission; the loop stops at the first one.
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
     * Six entries, in this order: storage write, Bluetooth, phone state, Wi-Fi state, network
     * state, and storage read.
     */
    public static final List<PermissionModel> getAppPermissions() {
        List<PermissionModel> permissions = new ArrayList<>();
        PermissionModel model = new PermissionModel();
        model.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        model.setPermissionName("Write Memory Card");
        model.setPermissionDetail("Permission for using device memory as well external memorycard");
        permissions.add(model);

        model = new PermissionModel();
        model.setPermission(Manifest.permission.BLUETOOTH);
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        model = new PermissionModel();
        model.setPermission(Manifest.permission.READ_PHONE_STATE);
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        model = new PermissionModel();
        model.setPermission(Manifest.permission.ACCESS_WIFI_STATE);
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        model = new PermissionModel();
        model.setPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        model = new PermissionModel();
        // Below JELLY_BEAN the sixth entry is still added, but with no permission value set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            model.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        model.setPermissionName("Identify Devices");
        model.setPermissionDetail("For Uniqueness of your device");
        permissions.add(model);

        return permissions;


    }

    private void showPermissionDialog() {

        Toast.makeText(this, "All Permission not Granted", Toast.LENGTH_LONG).show();
    }


}

/*
 * Lets the user enter or scan a 20-character scratch card code and activate it online. On Next, a
 * valid code with network access goes to a ContentActivation object, stored in the inherited
 * contentActivationOb field. When the base class calls showScratchCardConfirmationDialog with an
 * ActivationDetail, CustomizeDialog shows the subject, standard, medium and validity. Confirming
 * calls confirmationData, which builds InsertLicenseData from contentActivationOb's plaintext, so
 * a Next activation must come before any confirmation. The screen also links to lost-card, demo
 * and call-us flows; the call flow uses request code 10 for both the permission request and its
 * follow-up.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.registration.ContentActivation;
import com.selmeria.registration.CustomExceptions;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

public class MainActivity extends BaseActivationActivity implements View.OnClickListener,ScratchcradConfirmation{

    private static final String TAG=MainActivity.class.getSimpleName();
    private Button btnLostScratchCard;

    private TextView btnGetScratchCard;

    private EditText etScratchCard;

    private Button btnTrial;
    private AppCompatButton btnNext;

    /**
     * Code passed in through the "card" extra; inIt reads it to prefill the input, so it must be
     * set before inIt runs.
     */
    private String scratchCard;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.firsttime_activation);
        // Read before inIt() because inIt uses it to prefill the field and relabel the Next
        // button.
        scratchCard=getIntent().getStringExtra("card");
        inIt();
        // Defaults to false when the extra is absent.
        boolean isMoreActivation=getIntent().getBooleanExtra("more_activation",false);
        if (isMoreActivation){
            btnTrial.setVisibility(View.GONE);
        }
        // The call-us view is wired here rather than in inIt; onClick handles it under
        // R.id.call_us.
        findViewById(R.id.call_us).setOnClickListener(this);
    }

    private void inIt() {
        btnNext = (AppCompatButton) findViewById(R.id.online_next);
        btnLostScratchCard = (Button) findViewById(R.id.tv_lost_cad);
        btnTrial = (Button) findViewById(R.id.tv_request_demo);
        etScratchCard = (EditText) findViewById(R.id.edt_scratch_card);
        Button btnQrCode = (Button) findViewById(R.id.btn_QRCode);
        btnQrCode.setOnClickListener(this);
        ColorStateList csl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A single empty state set matches every state, so the blue tint applies whether the
            // button is pressed, disabled or idle. Context.getColor(int) exists only from API 23
            // (M); older devices go through Resources.getColor.
            csl = new ColorStateList(new int[][]{new int[0]}, new int[]{getColor(R.color.blue)});
        } else {
            csl = new ColorStateList(new int[][]{new int[0]}, new int[]{getResources().getColor(R.color.blue)});
        }
        btnNext.setSupportBackgroundTintList(csl);

        btnTrial.setVisibility(View.GONE);
        // A prefilled card changes the button label, because the user only has to confirm rather
        // than type.
        if (!TextUtils.isEmpty(scratchCard)) {
            etScratchCard.setText(scratchCard);
            btnNext.setText(R.string.next_text);
        }
        btnNext.setOnClickListener(this);
        btnLostScratchCard.setOnClickListener(this);

        btnTrial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_next:
                // A code that is not exactly 20 characters opens the scanner instead of showing an
                // error, so Next doubles as a scan button until the field holds a full code.
                if (!isValidscratchCrad()) {
                    scanBarCode();
                }else if(!Util.getNetworkStatus(this)){
                    Toast.makeText(this,"Registration required internet connection",Toast.LENGTH_LONG).show();
                }else {
                    DialogUtils.showProgressDialog(this);
                    IdealLicense.initialization(this,"");

                    try {

                        // Kept in the inherited field so confirmationData can later read its
                        // plaintext once the user confirms.
                        contentActivationOb = new ContentActivation(this,
                                etScratchCard.getText().toString().trim(),UserPublicData.getInstance().getInternalDataBase(),
                                new ActivationServiceImplOnLine());
                        contentActivationOb.conversionToPlainText();
                    } catch (CustomExceptions e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Not Okay :" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btn_QRCode:
                scanBarCode();
                break;
            case R.id.tv_request_demo:
                Intent intentT=new Intent(this,DemoCardRegisterActivity.class);
                startActivity(intentT);
                finish();
                break;
            case R.id.tv_lost_cad:
                Intent lostCard=new Intent(this,LicensedListActivity.class);
                // Flags LicensedListActivity that it was opened from this screen; finish() removes
                // this screen from the back stack.
                lostCard.putExtra("return_frist_activation",true);
                startActivity(lostCard);
                finish();
                break;
            case R.id.call_us:
                // Without telephony no call can be placed, so the code shows a toast and breaks
                // out before asking for CALL_PHONE.
                boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if (!hasTelephony) {
                    Toast.makeText(this, "not supported", Toast.LENGTH_LONG).show();
                    break;
                }
                try {

                    String permission = Manifest.permission.CALL_PHONE;
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 10 is the value onRequestPermissionsResult and
                        // onActivityResult check for.
                        ActivityCompat.requestPermissions(this, new String[]{permission}, 10);
                    } else {
                        callIdeal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * ACTION_CALL places the call at once and needs CALL_PHONE; any exception, such as a missing
     * handler, is only logged.
     */
    private void callIdeal() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(getString(R.string.action_data_dial)));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no permission, so it
     * is the fallback when CALL_PHONE is refused.
     */
    private void dialIdeal() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(getString(R.string.action_data_dial)));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks an installed barcode scanner app for a QR or product code under request code 0. If no
     * app handles the action, the exception is caught and shown as a short toast.
     */
    private void scanBarCode() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
            intent.putExtra("com.google.zxing.client. android.SCAN.SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "ERROR:" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is the scan started by scanBarCode; the result replaces the field text
        // but does not start activation.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

                // Handle successful scan
                String contents = intent.getStringExtra("SCAN_RESULT");

                etScratchCard.setText(contents);

            }
            else {
                Toast.makeText(this, "Failed to scan", Toast.LENGTH_LONG).show();
            }
        }

        // Reached from onRequestPermissionsResult with a null intent, so this branch must never
        // read intent. It rechecks the permission instead of using grantResults.
        if (requestCode == 10) {
            String permission = Manifest.permission.CALL_PHONE;
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                callIdeal();
            } else {
                dialIdeal();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            // the answer to the call-us permission request is handled in onActivityResult
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }
    @Override
    protected void showScratchCardConfirmationDialog(ActivationDetail activationDetail) {
        // A null subject-standard value means no subject combination came back, so an alert
        // replaces the confirmation dialog.
        if(activationDetail.getSubjectstandard()!=null){
        CustomizeDialog dialog = new CustomizeDialog(this,activationDetail);
        dialog.show();

        }else {
            DialogUtils.showAlertDialog(this,"Subject(s) Combination Not Available");
        }
    }
    /**
     * Inner, not static, so the confirm handler can call back into the enclosing activity's
     * confirmationData.
     */
    public class CustomizeDialog extends Dialog
    {
        Button confirmButton, cancelButton;
        TextView textView;

        public CustomizeDialog(Context context, final ActivationDetail activationDetail) {
            super(context);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            textView = (TextView) findViewById(R.id.unlockedContentInfoTextView);
            textView.setText("Subject:"+activationDetail.getSubjectName()+"\n"+"Std:"+activationDetail.getStandardName()+"\nMedium:"+activationDetail.getMedium()+"\nValidity:"+activationDetail.getRemainingdays());

            confirmButton = (Button) findViewById(R.id.confirmButton);
            cancelButton = (Button) findViewById(R.id.cancelButton);

            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   dismiss();
                  // The remaining-days value from the activation detail becomes the validity
                  // string passed on to InsertLicenseData.
                  MainActivity.this.confirmationData(true,activationDetail.getRemainingdays());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });

        }
    }
    /**
     * Requires exactly 20 characters after trimming; 19 or 21 characters both fail.
     */
    public boolean isValidscratchCrad() {
        return etScratchCard.getText().toString().trim().length() == 20;
    }

    @Override
    public void confirmationData(boolean isAgree, String validity) {
        // A false answer does nothing. A true answer relies on contentActivationOb having been set
        // by an earlier Next click.
        if(isAgree){
            InsertLicenseData insertLicenseData=new InsertLicenseData(this,
                    contentActivationOb.getPlaintext(),etScratchCard.getText().toString(),validity,new ActivationInsertOnLineImpl());
            insertLicenseData.callNextScreen();
        }
    }
}

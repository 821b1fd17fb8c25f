/*
 * Redeems a promo code for a demo scratch card. The user enters a code and picks a standard, the
 * request goes to MakeScratchCardByPromoCode, and a 20-character card value from the response is
 * converted through ContentActivation and handed to InsertLicenseData with the base
 * ActivationInsertOnLineImpl. On a "DontExist" reply that callback runs InsertSuccessTask, whose
 * success calls the overridden onSuccesfullyInserted to show a non-cancelable dialog before
 * opening LevelSelectionActivity. The response path sets contentActivationOb and scratchCard, and
 * showScratchCardConfirmationDialog reads both, so it depends on an earlier successful response.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.LevelSelectionActivity;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.model.StandardMaster;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.IdealUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.registration.ContentActivation;
import com.selmeria.registration.CustomExceptions;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.MyJsonRequest;
import com.selmeria.registration.UserPublicData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemoCardRegisterActivity extends BaseActivationActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Index 0 is a placeholder with ID -1 that validation rejects, and every real entry has ID
     * 153. The SSId sent is therefore 153 whichever standard is picked; for example, STD-7 sets
     * position 3 and sends 153.
     */
    private static final ArrayList<StandardMaster> standards = new ArrayList<>();

    static {
        standards.add(new StandardMaster(-1, "Select Standard"));
        standards.add(new StandardMaster(153, "STD-5"));
        standards.add(new StandardMaster(153, "STD-6"));
        standards.add(new StandardMaster(153, "STD-7"));
        standards.add(new StandardMaster(153, "STD-8"));
        standards.add(new StandardMaster(153, "STD-9"));
        standards.add(new StandardMaster(153, "STD-10"));
    }

    private EditText etPromoCode;
    private Button btnValidateCode;
    private Spinner spStandards;
    /**
     * Starts on the placeholder, and the listener moves it only to real entries, so picking the
     * placeholder again keeps the previous real choice.
     */
    private int selectedStandardPosition = 0;
    /**
     * Card value from the last server response; null when the response has no ScratchcardValue.
     */
    private String scratchCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_demo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        inIt();
    }

    private void inIt() {
        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnValidateCode = (Button) findViewById(R.id.btn_validate_code);
        btnValidateCode.setOnClickListener(this);
        spStandards = (Spinner) findViewById(R.id.sp_standards);
        // ArrayAdapter shows each entry using StandardMaster's toString.
        ArrayAdapter<StandardMaster> adapter = new ArrayAdapter<StandardMaster>(this,
                android.R.layout.simple_list_item_1,
                standards);
        spStandards.setAdapter(adapter);

        spStandards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (standards.get(position).getStandardId() != -1)
                    selectedStandardPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows a progress dialog and enqueues the request; the response is handled asynchronously, so
     * this method returns before any result arrives.
     */
    private void validateCardOnServer() {
        JSONObject jsonObject = getRequestJsonObject();
        DialogUtils.showProgressDialog(this, "Requesting for Demo");
        JsonObjectRequest jsObjRequest = new MyJsonRequest(AppUrl.getUrl(this, "/idealmoneyservice/scratchcardservice.svc/MakeScratchCardByPromoCode"), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject resultJsonObject) {
                        try {
                            Applog.d(TAG, "Response Getting ::" + resultJsonObject);
                            // getJSONObject throws if the result key is missing, and the catch
                            // below only prints the trace.
                            final JSONObject objectDemoPromoCode = resultJsonObject.getJSONObject("MakeScratchCardByPromoCodeResult");
                            scratchCard = objectDemoPromoCode.has("ScratchcardValue")
                                    ? objectDemoPromoCode.getString("ScratchcardValue") : null;

                            // Accepts only a value whose trimmed length is exactly 20: a
                            // 20-character value continues, while 19 or 21 shows the server's
                            // Message. The untrimmed value is what is stored and used later.
                            if (TextUtils.isEmpty(scratchCard) || !(scratchCard.trim().length() == 20)) {
                                DialogUtils.dismissPd();
                                DialogUtils.showAlertDialog(DemoCardRegisterActivity.this, objectDemoPromoCode.getString("Message"));
                            } else {
                                activeDemoCard();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            // Network errors are only logged here.
            @Override
            public void onErrorResponse(VolleyError error) {
                Applog.d(TAG, "Response Error :: " + error);

            }
        });

        // The first attempt has a 20000 ms timeout and there is one retry; Volley adds timeout
        // times the multiplier 1 before retrying, so the retry waits 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(20000, 1, 1);
        jsObjRequest.setRetryPolicy(policy);

        // Each call builds its own RequestQueue, which Volley starts at once.
        RequestQueue requestQueue = Volley.newRequestQueue(DemoCardRegisterActivity.this);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Runs on the main thread, where Volley delivers responses. It builds contentActivationOb from
     * the card so the base callbacks can read its plaintext, then passes "0" as the remaining
     * days.
     */
    private void activeDemoCard() {
        try {
            IdealLicense.initialization(DemoCardRegisterActivity.this, "");
            contentActivationOb = new ContentActivation(DemoCardRegisterActivity.this, scratchCard,
                    UserPublicData.getInstance().getInternalDataBase(), null);
            contentActivationOb.conversionToPlainText();

            // TODO: check if Card exist in Database--give alert
            InsertLicenseData insertLicenseData = new InsertLicenseData(DemoCardRegisterActivity.this, contentActivationOb.getPlaintext(),
                    scratchCard, "0",
                    new ActivationInsertOnLineImpl());
            // The progress dialog is dismissed only on this path; if ContentActivation throws
            // CustomExceptions, the catch shows a toast instead.
            DialogUtils.dismissPd();
            insertLicenseData.callNextScreen();
        } catch (CustomExceptions customException) {
            customException.printStackTrace();
            Toast.makeText(DemoCardRegisterActivity.this,
                    "Not Okay :" + customException.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null if setting any field throws, so callers never get a partly filled object.
     */
    private JSONObject getRequestJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("PromoCode", etPromoCode.getText().toString());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(AppConstant.PRODUCT_ID_STUDENT);
            jsonArray.put(AppConstant.PRODUCT_ID_STUDENT);
            jsonObject.put("ProductId", jsonArray);
            // The ID is looked up by spinner position; onClick reaches this only after isDataValid
            // has rejected the placeholder.
            jsonObject.put("SSId", standards.get(selectedStandardPosition).getStandardId());
            jsonObject.put("dinfo", IdealUtils.getDeviceObject(this));
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns null when the input is valid, otherwise a message. Both checks run and the standard
     * check comes second, so an empty code with no standard yields "Select Standard".
     */
    private String isDataValid() {
        String isValid = null;
        if (TextUtils.isEmpty(etPromoCode.getText().toString())) {
            isValid = "Enter Promocode";
        }
        if (standards.get(selectedStandardPosition).getStandardId() == -1) {
            isValid = "Select Standard";
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_validate_code:
                // The button is disabled and re-enabled in the same click; validateCardOnServer
                // only enqueues the request, so the button is usable again before the response
                // arrives.
                btnValidateCode.setEnabled(false);
                String isValid = isDataValid();
                if (isValid == null)
                    validateCardOnServer();
                else
                    Toast.makeText(this, isValid, Toast.LENGTH_LONG).show();
                btnValidateCode.setEnabled(true);
                break;
        }
    }

    /**
     * Uses contentActivationOb and scratchCard set by the response path, with the server's
     * remaining days in place of "0".
     */
    @Override
    protected void showScratchCardConfirmationDialog(ActivationDetail activationDetail) {
        InsertLicenseData insertLicenseData = new InsertLicenseData(this, contentActivationOb.getPlaintext(),
                scratchCard,
                activationDetail.getRemainingdays(),
                new ActivationInsertOnLineImpl());
        insertLicenseData.callNextScreen();
    }

    @Override
    protected void onSuccesfullyInserted() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("You have Successfully consume Promocode ");

        // startIndex marks where the code begins after the 40-character prefix, so a code "AB123"
        // is bolded over positions 40 to 45.
        int startIndex = ssb.length();
        ssb.append(etPromoCode.getText().toString());

        ssb.append("\n\nThanks to a part of Education first Movement.");

        // The span end adds the field's current length, which matches the appended code because
        // the text is read again at once.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, etPromoCode.getText().length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Not cancelable, so OKAY is the only way out. It sets the register-promo flag and
        // replaces this screen with LevelSelectionActivity, and unlike the base version it shows
        // no toast.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Success")
                .setMessage(ssb)
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefrenceHelper.setRegisterPromo(DemoCardRegisterActivity.this, true);

                        Intent intent = new Intent(DemoCardRegisterActivity.this, LevelSelectionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show();


    }
}

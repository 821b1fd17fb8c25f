/*
 * Base screen for scratch card activation, built around two ActivationService callbacks and a
 * background task. For online validation, the first callback decodes the plaintext held in
 * contentActivationOb and checks its product ID against the student and teacher lists. It then
 * posts the licence number to IsScratchcardValidV3 and passes a successful ActivationDetail to the
 * subclass's showScratchCardConfirmationDialog. The second callback reacts to an existence-check
 * reply: on "DontExist" it runs InsertSuccessTask, which stores activation preferences and reloads
 * licences off the UI thread, then calls onSuccesfullyInserted, which subclasses may override. A
 * helper also reads the stored licence number to request client branding.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.common.reflect.TypeToken;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.LevelSelectionActivity;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Controller;
import com.selmeria.popkorn.gujarati.util.IdealUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.registration.ActivationService;
import com.selmeria.registration.ContentActivation;
import com.selmeria.registration.CustomExceptions;
import com.selmeria.registration.DBResponse;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.ISParseJsonResponse;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.QueryCreator;
import com.selmeria.registration.ScretchCardDecorder;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivationActivity  extends AppCompatActivity{

    public static final String TAG = "BaseActivationActivity";
    /**
     * ActivationServiceImplOnLine dereferences this for its plaintext, so a subclass must set it
     * before that callback runs.
     */
    protected ContentActivation contentActivationOb;




    /**
     * Default last step after InsertSuccessTask succeeds: show a toast, open
     * LevelSelectionActivity and finish this screen so Back does not return to it.
     */
    protected void onSuccesfullyInserted() {
        Toast.makeText(BaseActivationActivity.this,
                "Successfully Activated", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(BaseActivationActivity.this,LevelSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    protected class ActivationServiceImplOnLine implements ActivationService {
        /**
         * Only the type of data is checked, as a non-null String or String[], and its contents are
         * never read; every rejection path dismisses the shared progress dialog before showing its
         * alert.
         */
        @Override
        public void activationComplete(final Object data) {
            try {
                if (data != null && (data instanceof String[] || data instanceof String)) {
                    // Only all-digit plaintext is treated as a paid scratch card and decoded; any
                    // other plaintext gets the invalid-card alert.
                    if (TextUtils.isDigitsOnly(contentActivationOb.getPlaintext())) {
                        // Online activation for paid scratch
                        // to get a Product ID-> LicenedNumber. For that need to decode scratch card
                        ScretchCardDecorder scc = new ScretchCardDecorder(contentActivationOb.getPlaintext());
                       final String linsenceID = scc.getLicenedNumber();

                        // Accepted IDs are the union of the student and teacher lists, so a card
                        // whose decoded product ID is in neither is refused before any network
                        // call.
                        ArrayList<Integer> productIDS = new ArrayList<>();
                        productIDS.addAll(AppConstant.PRODUCT_ID_STUDENT);
                        productIDS.addAll(AppConstant.PRODUCT_ID_TEACHER);

                        // Guava's TypeToken captures the generic type, which is passed to
                        // ISParseJsonResponse, whose callback receives an ActivationDetailW.
                        final Type typeOfReultClass = new TypeToken<ActivationDetailW>() {
                        }.getType();

                        if (!productIDS.contains(scc.getProductIDInt())) {
                            DialogUtils.dismissPd();
                            DialogUtils.showAlertDialog(BaseActivationActivity.this, "Scratchcard is not valid for this product.");
                        } else {
                        // The request body is the decoded licence number plus a device-information
                        // object; a JSONException while building it aborts with the invalid-card
                        // alert.
                        JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("LicenceNo", linsenceID);
                                jsonObject.put("dinfo", IdealUtils.getDeviceObject(BaseActivationActivity.this));
                                Log.e(TAG,"Response :: "+jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.dismissPd();
                                DialogUtils.showAlertDialog(BaseActivationActivity.this, "Enter valid scratchcard");
                                return;
                            }
                            // First dismisses the progress dialog. A detail with Result true goes
                            // to the subclass confirmation dialog, Result false shows the server's
                            // Message, and a null wrapper shows a generic retry alert.
                            final ISParseJsonResponse.AfterResultReceived<ActivationDetailW> afterResultReceived = new ISParseJsonResponse.AfterResultReceived<ActivationDetailW>() {

                                @Override
                                public void doSomethingWithResult(ActivationDetailW resultJavaClass, CustomExceptions e) {
                                    DialogUtils.dismissPd();
                                    if (resultJavaClass != null) {
                                        if (resultJavaClass.getActivateScratchcardnewResult() != null) {
                                            ActivationDetail activationDetail = resultJavaClass.getActivateScratchcardnewResult();
                                            if (activationDetail.getResult()) {
                                                showScratchCardConfirmationDialog(activationDetail);
                                            } else {
                                                DialogUtils.showAlertDialog(BaseActivationActivity.this, activationDetail.getMessage());
                                            }
                                        } else {
                                            DialogUtils.showAlertDialog(BaseActivationActivity.this, "" + resultJavaClass.getActivateScratchcardnewResult().getMessage());
                                            e.printStackTrace();
                                        }
                                    } else {
                                        DialogUtils.showAlertDialog(BaseActivationActivity.this, "Error try again");
                                    }
                                }
                            };


                            String url = AppUrl.getUrl(BaseActivationActivity.this, "/idealmoneyservice/scratchcardservice.svc/IsScratchcardValidV3");
                            // The instance is not stored; the outcome reaches this class only
                            // through afterResultReceived.
                            new ISParseJsonResponse<ActivationDetailW>(BaseActivationActivity.this, url, jsonObject, typeOfReultClass, afterResultReceived);

                        }
                    } else {
                        DialogUtils.dismissPd();
                        DialogUtils.showAlertDialog(BaseActivationActivity.this, "Enter valid scratchcard");
                    }
                } else {

                    DialogUtils.dismissPd();
                    DialogUtils.showAlertDialog(BaseActivationActivity.this, "Enter valid scratchcard");
                }
            } catch (Exception e) {
                // Any unexpected exception in the steps above, including one from decoding the
                // card, ends in the same invalid-card alert.
                DialogUtils.dismissPd();
                DialogUtils.showAlertDialog(BaseActivationActivity.this, "Enter valid scratchcard");
                e.printStackTrace();
            }

        }
    }

    /**
     * The reply is matched exactly and case-sensitively. "Exists" shows an already-activated
     * alert, "DontExist" starts InsertSuccessTask, and any other string or non-string shows a
     * retry alert; exceptions are only printed.
     */
    protected class ActivationInsertOnLineImpl implements ActivationService {

        @Override
        public void activationComplete(Object data) {
            try {
                if (data != null && data instanceof String) {
                    String response = (String) data;
                    if ("Exists".equals(response)) {

                        DialogUtils.showAlertDialog(BaseActivationActivity.this, "Scratch card activated already");
                    } else if ("DontExist".equals(response)) {
                        new InsertSuccessTask().execute();
                    } else {
                        DialogUtils.showAlertDialog(BaseActivationActivity.this, "Problem With Activation,try after some time");
                    }
                } else {
                    DialogUtils.showAlertDialog(BaseActivationActivity.this, "Problem With Activation,try after some time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Subclasses decide how to confirm a card; the online validation callback calls this when the
     * server's Result is true.
     */
    protected abstract void showScratchCardConfirmationDialog(ActivationDetail activationDetail);

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
     * progress dialog is created and dismissed on the UI thread while the preference and licence
     * work happens off it.
     */
    class InsertSuccessTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(
                    BaseActivationActivity.this,
                    BaseActivationActivity.this
                            .getString(R.string.title_loading),
                    BaseActivationActivity.this
                            .getString(R.string.label_loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays false only when a step outside the inner try throws. ElearningExceptions from
            // the licence reload are caught inside, so the task still reports success.
            boolean isSuccess = false;
            try {
                String uniqueID=Util.getDeviceUniqueId(BaseActivationActivity.this);
                Util.addPreferences("DeviceId",uniqueID,BaseActivationActivity.this);
                // The PIN from Util.getParentPin is stored only when none exists, so repeating the
                // activation keeps an existing PIN.
                String pref_pin = Util.loadPreferences("pref_PIN",null,BaseActivationActivity.this);
                if(pref_pin==null)
                Util.addPreferences("pref_PIN",Util.getParentPin(BaseActivationActivity.this,uniqueID),BaseActivationActivity.this);
                // The activation flag is written through both addPreferences and
                // addPreferencesInToLocalBoolean, so both stores hold it.
                Util.addPreferences("ActivationFlag", "true", BaseActivationActivity.this);
                Util.addPreferencesInToLocalBoolean("ActivationFlag",true,BaseActivationActivity.this);
                // If the Application object is not a PopKornGujaratiVolleyUtils, the cast throws
                // ClassCastException, which the outer catch turns into a false result.
                PopKornGujaratiVolleyUtils generalActivity = (PopKornGujaratiVolleyUtils) getApplication();
                try {
                    // Cached licence data is cleared before being reloaded for both product lists.
                    generalActivity.clearLicenseData();
                    generalActivity.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
                } catch (ElearningExceptions elearningExceptions) {
                    elearningExceptions.printStackTrace();
                }

                isSuccess = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // pd is always assigned here, because AsyncTask runs onPreExecute before this method.
            pd.dismiss();
            if (result) {
                onSuccesfullyInserted();
            } else {
                DialogUtils
                        .showAlertDialog(BaseActivationActivity.this,
                        "Error while Activation card, please restart application and try again");
            }
        }
    }
    /**
     * Does nothing once branding is marked as downloaded or when no licence number is stored.
     * Otherwise it posts the licence number to GetClientDetail through Controller, passing 200 as
     * the last argument; the licence is read a second time to build the body.
     */
    private void getBranding() {
        if (!PrefrenceHelper.isBrandingDownloaded(this)) {
            try {
                String licnese = getLicenseData_branding();
                if (!TextUtils.isEmpty(licnese)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("LicenceNumber", getLicenseData_branding());
                    new Controller(this, AppUrl.getUrl(this, "/idealmoneyservice/scratchcardservice.svc/GetClientDetail"), jsonObject.toString(), 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns scratch_card_id from the first LicenceInformation row, or null when the cursor has
     * no rows. The ElearningExceptions assigned to dbr are attached to the response only and never
     * change the return value.
     */
    public String getLicenseData_branding() {
        QueryCreator qc = new QueryCreator(this, UserPublicData.getInstance()
                .getInternalDataBase());
        LicenceInformation li = new LicenceInformation();
        DBResponse dbr = qc.getRecords(li);
        Cursor cr = dbr.cursor;

        if (cr == null) {
            dbr.ElearningException = new ElearningExceptions(this, 3);
        }
        int rowCount = cr.getCount();
        if (rowCount <= 0) {
            dbr.ElearningException = new ElearningExceptions(this, 2);
        }
        String licenceNumber = null;
        if (cr.moveToFirst()) {
            licenceNumber = cr.getString(cr
                    .getColumnIndex("scratch_card_id"));
        }
        return licenceNumber;
    }

}

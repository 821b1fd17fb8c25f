/*
 * Restores the licences registered to this device from the server and lists them. onCreate secures
 * the window, clears and reinitialises the app's licence data and loads the SQLCipher libraries.
 * It then either shows a no-internet dialog or posts the device info through synchLicenced. Both
 * the success and error paths of that request end in onTaskCompleted, which unescapes and parses
 * the card array and fills a LicencedListAdapter. When opened with return_frist_activation true,
 * Back goes to MainActivity instead of the previous screen.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Joiner;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.CustomRequest;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.IdealLicense;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LicensedListActivity extends AppCompatActivity{
	/**
	 * Only assigned here, so the adapter is always built with local licence checking on.
	 */
	private boolean isDbExist = true;
	private boolean isReturnLicense;
	private static final String TAG = "LicensedListActivity";
	private ProgressDialog dialog;
	private ListView lvList;
	private ArrayList<String> licenceArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		PopKornGujaratiVolleyUtils popKornApp  = ((PopKornGujaratiVolleyUtils)getApplication());
		try {
			popKornApp.clearLicenseData();
			popKornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
		} catch (ElearningExceptions e) {
			e.printStackTrace();
		}
		// SQLCipher's native libraries must be loaded before any of its databases are opened.
		SQLiteDatabase.loadLibs(this);
		if (getIntent().hasExtra("return_frist_activation")) {
			isReturnLicense = getIntent().getBooleanExtra("return_frist_activation", false);
		}
		setContentView(R.layout.activity_licened);
		lvList=(ListView)findViewById(R.id.lv_licensies);
		if (!IdealLicense.isNetworkAvailable(this)) {
			showNoInternetDialog("No Internet Connections","Internet connection is required to restore licenses");
		}else {
			dialog = ProgressDialog.show(this,"Loading", "Please wait");
			synchLicenced();
		}

	}
	/**
	 * Also used for the no-cards case; OK always finishes with RESULT_CANCELED.
	 */
	private void showNoInternetDialog(String title,String message){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();

			}
		});
		builder.show();
	}
	private void synchLicenced() {
		try {				
			JSONObject jsonObject = new JSONObject();
			// Student ids are joined and then teacher ids, with a comma between them; for example,
			// [1,2] and [3] give "1,2,3".
			jsonObject.put("ProductId", Joiner.on(",").join(AppConstant.PRODUCT_ID_STUDENT) + "," + Joiner.on(",").join(AppConstant.PRODUCT_ID_TEACHER));
			jsonObject.put("deviceInfo", IdealLicense.getDeviceObject(this));
			Log.e(TAG,""+jsonObject.toString());
			CustomRequest customRequest = new CustomRequest(AppUrl.getUrl(this, "/idealmoneyservice/user.svc/GetScratchCardDetailByMultipleProductNew"), jsonObject, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					Log.d(TAG, response.toString());
					onTaskCompleted(response.toString(), 501, 0);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// With no network response, as on a timeout or with no connection, an empty
					// string is passed on, so onTaskCompleted only closes the progress dialog.
					if (error.networkResponse == null) {
						onTaskCompleted("",501, 0);
						return;
					}
					try {
						// The error body is decoded with the charset from its headers and parsed
						// like a normal reply.
						String json = new String(error.networkResponse.data,
								HttpHeaderParser.parseCharset(error.networkResponse.headers));
						onTaskCompleted(json, 501, 0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						onTaskCompleted("",501, 0);
					}
				}
			});
			// A 20000 ms timeout with one retry; the backoff multiplier of 1 gives the retry the
			// same 20 seconds.
			RetryPolicy policy = new DefaultRetryPolicy(20000, 1, 1f);
			customRequest.setRetryPolicy(policy);
			RequestQueue mRequestQueue = Volley.newRequestQueue(this);
			mRequestQueue.add(customRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTaskCompleted(String doc, int requestCode,int action) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// An empty document ends the method here, leaving the list empty and showing no dialog.
		if (!TextUtils.isEmpty(doc)) {
			licenceArray = new ArrayList<>();
			try{
				// The service returns the array as an escaped JSON string
				String output = doc.replace("\"[", "[").replace("]\"", "]");
				// Every backslash is removed, so "[{\"scratch_card_no\":\"X\"}]" becomes
				// [{"scratch_card_no":"X"}]. This also drops backslashes inside the values
				// themselves.
				output = output.replace("\\", "");
				JSONArray cards = new JSONArray(output);
				if (cards.length() == 0) {
					showNoInternetDialog("No Cards","No cards registered with this device");
				} else {
					for (int i = 0; i < cards.length(); i++) {
						JSONObject jsonObject = cards.getJSONObject(i);
						licenceArray.add(jsonObject.getString("scratch_card_no"));
					}
					LicencedListAdapter adapter = new LicencedListAdapter(licenceArray,this,isDbExist);
					lvList.setAdapter(adapter);

				}
			}catch(Exception e){
				e.printStackTrace();
				// A parse failure shows the no-cards dialog only when nothing was collected. If
				// some cards were added before the failure, no adapter is set and the list stays
				// empty.
				if (licenceArray.size()==0) {
					showNoInternetDialog("No Cards", "No cards registered with this device");
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Starts MainActivity afresh and finishes this activity rather than returning to the
		// previous one.
		if(isReturnLicense){
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}

}

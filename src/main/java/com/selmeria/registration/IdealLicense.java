/*
 * Public entry points for licensing: initialization prepares the encrypted database and must come
 * before any database use, linkDevice posts a report of the device's hardware ids to the licence
 * service, and isNetworkAvailable checks connectivity. getDeviceObject builds that report from
 * HardwareUtils, Build fields and the app's version name.
 */
package com.selmeria.registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selmeria.popkorn.gujarati.util.AppUrl;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealLicense {
	public static final String URL_UPDATE_USER_INFO = "/idealmoneyservice/scratchcardservice.svc/AddDeviceInfo";

	public static String DATABASE_PATH;
	
	public static final boolean initialization(Context context,
			String databaseLocationPath) {
		boolean result = false;
		try {
			// The SQLCipher native libraries must be loaded before any encrypted database can be
			// opened, so this comes first.
			SQLiteDatabase.loadLibs(context);
			
			DataInitialization p = new DataInitialization();
			p.setInternalData(context, databaseLocationPath);
			// Set only after the database opened without error; a failure leaves the earlier
			// value.
			DATABASE_PATH = databaseLocationPath;
			result = true;
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		}
		return result;
	}

	public static final void linkDevice(final Context context) {
		try {
			JSONObject jsonRequestObject = new JSONObject();
			// Body shape is {"dinfo": {device report}, "DeviceId": ...}.
			jsonRequestObject.put("dinfo", getDeviceObject(context));
			jsonRequestObject.put("DeviceId",
					Util.getDeviceUniqueId(context));

			// Volley's JsonObjectRequest sends a POST when given a body; both listeners ignore the
			// reply, so the caller never learns the outcome.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					AppUrl.getUrl(context, URL_UPDATE_USER_INFO), jsonRequestObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});

			// A new request queue is created on every call, separate from the shared queue that
			// ISParseJsonResponse uses.
			RequestQueue requestQueue = Volley
					.newRequestQueue(context);
			requestQueue.add(jsonObjectRequest);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public static final JSONObject getDeviceObject(Context context) {
		JSONObject jsonParam = new JSONObject();
		try {

			jsonParam.put("IMEINO",
					HardwareUtils.getImeiNo(context) + "");
			// org.json drops a key whose value is null, so a missing SD card id or MAC address
			// leaves that key out of the report.
			jsonParam.put("Device_SDCSerial", HardwareUtils.getSDCARDiD());
			jsonParam.put("Device_Serial", Build.SERIAL);
			jsonParam.put("Device_BTMAC",
					HardwareUtils.getBluetoothMacAddress());
			jsonParam.put("Device_WIFIMAC",
					HardwareUtils.getWifimacAddress(context));
			jsonParam.put("Device_BuildModel", Build.MODEL);
			jsonParam.put("Device_Name", Build.MANUFACTURER);
			jsonParam.put("Device_OS", Build.VERSION.SDK_INT + "");

			String appVersion = "";
			// If the package lookup fails, AppVersion is sent as "".
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				appVersion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonParam.put("AppVersion", appVersion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonParam;
	}

	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting; no active
		// network gives false.
		boolean netAvail = (null == activeNetworkInfo || !activeNetworkInfo
				.isConnectedOrConnecting()) ? false : true;
		return netAvail;
	}
}

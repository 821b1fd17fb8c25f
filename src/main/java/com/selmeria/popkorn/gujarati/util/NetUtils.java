package com.selmeria.popkorn.gujarati.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

	private static final String TAG = "NetUtils";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNetworkDiaqlog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("No Internet Connection");
		builder.setMessage("Internet is not available. Please check your network connection and try again.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Reads the GetLatestAPk reply,
	 * {"GetLatestAPkResult":{"Version":"1.2","APKPath":"http://host/path/app.apk"}}, and gives the
	 * APK's URL. The server only offers an APK newer than the CurrentVersion it was sent. Null when
	 * the reply is empty or not JSON, or when it holds no result (null or missing: no newer APK) or
	 * no path.
	 */
	public static String isUpdatedApkAvailable(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			JSONObject result = object.optJSONObject("GetLatestAPkResult");
			if (result == null || result.isNull("APKPath")) {
				return null;
			}
			String path = result.getString("APKPath");
			Applog.d(TAG, "newer APK :: " + result.optString("Version") + " at " + path);
			return TextUtils.isEmpty(path) ? null : path;
		} catch (JSONException e) {
			Applog.e(TAG, "GetLatestAPk reply not readable :: " + e.getMessage());
			return null;
		}
	}

	/**
	 * True when the system DownloadManager reports the download with this id as finished
	 * successfully; false while it is pending, running or paused, when it failed, or when the id
	 * is unknown.
	 */
	public static boolean getDownloadStatus(long id, Context context) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor cursor = manager.query(query);
		if (cursor == null) {
			return false;
		}
		try {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				return status == DownloadManager.STATUS_SUCCESSFUL;
			}
			return false;
		} finally {
			cursor.close();
		}
	}
}

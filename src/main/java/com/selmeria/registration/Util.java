package com.selmeria.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, preference, date and network helpers of the licence code. All preferences (the plain
 * ones and the "local" ones) live in the app's default shared preferences.
 */
public class Util {

	/** Preference holding the id made up for a device that reports no ANDROID_ID. */
	private static final String PREF_GENERATED_DEVICE_ID = "GeneratedDeviceId";

	/** The one format of the stored dates, kept in UTC so a time zone change does not move them. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The ANDROID_ID of the device; when there is none, an id made up once and kept in the
	 * preferences.
	 */
	public static synchronized String getDeviceUniqueId(Context context) {
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(deviceId)) {
			SharedPreferences preferences = getPreferences(context);
			deviceId = preferences.getString(PREF_GENERATED_DEVICE_ID, null);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString(PREF_GENERATED_DEVICE_ID, deviceId)
						.commit();
			}
		}
		return deviceId;
	}

	/**
	 * The memory card id (hexadecimal CID) as a number, or zero when it cannot be read.
	 */
	public static BigInteger fetchSDCardID(Context context) {
		try {
			String cid = HardwareUtils.getSDCARDiD();
			if (cid != null && cid.trim().length() > 0) {
				return new BigInteger(cid.trim(), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BigInteger.ZERO;
	}

	/**
	 * The number in hexadecimal, "0" for null.
	 */
	public static String encode(BigInteger number) {
		if (number == null) {
			return "0";
		}
		return number.toString(16);
	}

	public static String loadPreferences(String key, String defaultValue,
			Context context) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void addPreferences(String key, String value, Context context) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String loadPreferencesFromLocal(String key,
			String defaultValue, Context context) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void addPreferencesInToLocalBoolean(String key,
			boolean value, Context context) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static SimpleDateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT,
				Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * The current time as text in the stored date format.
	 */
	public static String getDateString() {
		return getDateFormat().format(new Date());
	}

	public static Date getDateObject(String date) throws ParseException {
		return getDateFormat().parse(date);
	}

	/**
	 * first minus second, in milliseconds.
	 */
	public static long getTimeDifferent(Date first, Date second) {
		return first.getTime() - second.getTime();
	}

	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static String getParentPin(Context context, String deviceId) {
		return GenerateParentPin.buildPin(deviceId);
	}
}

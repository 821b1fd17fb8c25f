/*
 * Logging wrapper whose output is switched off globally by clearing isLog.
 */
package com.selmeria.popkorn.gujarati.util;

import android.util.Log;

public class Applog {
	public static boolean isLog = true;
	private static final String TAG = "Applog";

	/**
	 * Prefixing with an empty string turns a null message into the text null.
	 */
	public static void e(String mClassName, String message) {
		if (isLog)
			Log.e(mClassName, "" + message);
	}

	public static void d(String mClassName, String message) {
		if (isLog)
			Log.d(mClassName, "" + message);
	}

	public static void Log(String className, String message) {

		if (isLog)
			Log.d(TAG, "" + message);

	}
}

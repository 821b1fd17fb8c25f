package com.selmeria.popkorn.gujarati.storage;

import android.content.Context;

public class Utils {

	/**
	 * The same device id the licence code stores and checks, so the server links the device that
	 * holds the licence.
	 */
	public static String getDeviceUniqueId(Context context) {
		return com.selmeria.registration.Util.getDeviceUniqueId(context);
	}
}

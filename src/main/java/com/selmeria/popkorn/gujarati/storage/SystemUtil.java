package com.selmeria.popkorn.gujarati.storage;

import android.os.Build;

public class SystemUtil {

	/**
	 * True on Lollipop (API 21 and 22), where the app downloads to a memory card through its own
	 * folder (PkGujarati_1) instead of the shared one.
	 */
	public static boolean isAndroid5() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
	}
}

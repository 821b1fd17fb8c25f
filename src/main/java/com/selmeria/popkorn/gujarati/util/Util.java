package com.selmeria.popkorn.gujarati.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selmeria.popkorn.gujarati.slider.SampleLinesStyledMethods;

import java.io.File;

public class Util {

	/**
	 * Package of the school's own branded app. When it is installed it carries the school's logo
	 * and name (shared under .Ideal/Brand) and opens this app itself, so this app's launcher icon
	 * is hidden.
	 */
	public static final String SCHOOL_APP_PACKAGE = "com.selmeria.school";

	public static boolean schoolAppInstalledOrNot(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SCHOOL_APP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hides the launcher icon while the school app is installed and shows it again once it is
	 * removed (AppLookupReceiver calls this on package changes). The state last set is kept in
	 * the preferences, so the component is only switched when it has to change.
	 */
	public static void checkingHideIcon(Context context) {
		boolean hide = schoolAppInstalledOrNot(context);
		if (hide != PrefrenceHelper.isLauncherHide(context)) {
			ComponentName launcher = new ComponentName(context, SampleLinesStyledMethods.class);
			context.getPackageManager().setComponentEnabledSetting(launcher,
					hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
			PrefrenceHelper.setLauncherHide(context, hide);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Deletes a data folder (e.g. the decrypted copies of the videos) with everything in it.
	 */
	public static void deleteDataFolder(File folder) {
		deleteFile(folder);
	}
}

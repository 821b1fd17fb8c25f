package com.selmeria.popkorn.gujarati.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The three storage roots the app can keep its data under. Every path ends with a separator so a
 * folder name can be appended directly; a root that is not present gives null.
 */
public class StorageUtil {

	private static final String ANDROID_DATA = File.separator + "Android" + File.separator + "data" + File.separator;

	/**
	 * The primary shared storage ("Memory 1"). It needs no Context because AppConstant and
	 * VideoActivity read it in their static initialisers.
	 */
	public static String getInternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * The removable card ("Memory 2"): the root of the first app-specific external folder after the
	 * primary one, e.g. "/storage/1A2B-3C4D/Android/data/<package>/files" gives
	 * "/storage/1A2B-3C4D/". getExternalFilesDirs leaves null where a volume is not mounted, so
	 * null is returned when no card is present.
	 */
	public static String getExternalStoragePath(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs == null) {
			return null;
		}
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null) {
				continue;
			}
			String path = dirs[i].getAbsolutePath();
			int index = path.indexOf(ANDROID_DATA);
			if (index > 0) {
				String root = path.substring(0, index);
				if (new File(root).isDirectory()) {
					return root + File.separator;
				}
			}
		}
		return null;
	}

	/**
	 * A USB drive ("Memory 3"): the first readable folder, in name order, under /storage or /mnt
	 * whose name contains "usb" (e.g. /storage/usbdisk, /mnt/usb_storage). Null when there is none.
	 */
	public static String getUSBStoragePath() {
		String[] parents = {"/storage", "/mnt"};
		for (String parent : parents) {
			File[] children = new File(parent).listFiles();
			if (children == null) {
				continue;
			}
			Arrays.sort(children);
			for (File child : children) {
				if (child.getName().toLowerCase().contains("usb") && child.isDirectory()
						&& child.canRead()) {
					return child.getAbsolutePath() + File.separator;
				}
			}
		}
		return null;
	}
}

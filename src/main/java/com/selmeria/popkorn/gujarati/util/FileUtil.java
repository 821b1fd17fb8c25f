/*
 * Checks whether a data file exists in any of three app folders.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.Context;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import java.io.File;

public class FileUtil {
	
	/**
	 * Checks internal PkGujarati, external PkGujarati and external PkGujarati_1. The storage paths
	 * are joined straight onto the folder names, and one hit is enough to return true.
	 */
	public static final boolean isDataFileExist(
			final Context context,
			final String path) {
		File internal;
			internal = new File(StorageUtil.getInternalStoragePath()
					+ "PkGujarati" + File.separator + path);
		File fexternal = new File(StorageUtil.getExternalStoragePath(context)
				+ "PkGujarati" + File.separator + path);
		File mLocalFilePathLoli = new File(StorageUtil.getExternalStoragePath(context)
				+ "PkGujarati_1" + File.separator + path);
		return (fexternal.exists() || internal.exists() || mLocalFilePathLoli.exists()) ? true
				: false;
	}

}

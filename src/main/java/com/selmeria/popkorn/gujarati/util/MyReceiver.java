/*
 * Resets storage preferences to defaults whenever a broadcast arrives: first-launch flag on,
 * stored URI cleared, memory card and SD binding off, and data path set to internal storage.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PrefrenceHelper.setAppOpensFirstTime(context,true);
		PrefrenceHelper.setSharedPrefrenceUri(context,"");
		PrefrenceHelper.setMemoryCardSelected(context,false);
		PrefrenceHelper.setStoreDataPath(context,StorageUtil.getInternalStoragePath());
		PrefrenceHelper.setBindSdcardStatus(context,false);
	}
}

/*
 * Restores storage preferences to their starting values on any broadcast: first-open flag set,
 * saved URI emptied, memory card and SD-card binding off, data path set to internal storage.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PrefrenceHelper.setAppOpensFirstTime(context, true);
		PrefrenceHelper.setSharedPrefrenceUri(context, "");
		PrefrenceHelper.setMemoryCardSelected(context, false);
		PrefrenceHelper.setStoreDataPath(context,
				StorageUtil.getInternalStoragePath());
		PrefrenceHelper.setBindSdcardStatus(context, false);
	}
}

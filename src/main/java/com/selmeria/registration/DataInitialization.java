/*
 * Opens the app's encrypted licence database and stores it in the shared UserPublicData singleton,
 * so later calls reuse the stored database instead of opening another; DataBaseHelper creates the
 * file on first use.
 */
package com.selmeria.registration;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public final class DataInitialization {

	public SQLiteDatabase getInternalData(Context context,
			String databaseLocationPath) throws IOException {

		Log.i("DB", "getInternalData");
		// The location is prefixed directly to the file name, so "/data/app/" gives
		// "/data/app/ideal_licence.db" and needs its trailing slash.
		DataBaseHelper idealDBHelper = new DataBaseHelper(context,
				databaseLocationPath);
		idealDBHelper.createDataBase();
		String databasePassword = "VgBhAEkAZABFAGgASQA";
		return idealDBHelper.getWritableDatabase(databasePassword);
	}

	public void setInternalData(Context context, String databaseLocationPath)
			throws IOException {
		// Once a database is stored, later calls do nothing, even when they pass a different path.
		if (UserPublicData.getInstance().getInternalDataBase() == null) {
			UserPublicData.getInstance().setInternalDataBase(
					getInternalData(context, databaseLocationPath));
		}

	}
}

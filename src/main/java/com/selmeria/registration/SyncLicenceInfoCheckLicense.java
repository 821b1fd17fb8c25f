/*
 * Answers whether the licence table holds any row with status 1. runQuery fetches only the id
 * column of such rows into dbResponse, and setResult reads that response, closes its cursor and
 * returns whether any row came back.
 */
package com.selmeria.registration;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Sync class implementation for checking model in Local Database
 */

public class SyncLicenceInfoCheckLicense extends BaseSyncDBOperation {

	public SyncLicenceInfoCheckLicense(Context context, String mode,
			SQLiteDatabase db) {
		super(context, mode, db);
	}

	@Override
	protected void runQuery() {
		// Check for any active licence present
		this.dbResponse = this.queryCreator.getRecords(
				new LicenceInformation(), new String[] { "id" },
				"status = 1", null);
	}

	@Override
	protected Object setResult() {
		Boolean bool;
		if (this.dbResponse.cursor.getCount() > 0) {
			this.dbResponse.cursor.close();
			bool = new Boolean(true);
		} else {
			this.dbResponse.cursor.close();
			bool = new Boolean(false);
		}

		return bool;
	}

}

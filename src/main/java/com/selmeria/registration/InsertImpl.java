/*
 * Inserts one record through the base class's queryCreator and reports success or failure to the
 * ServiceInterface.
 */
package com.selmeria.registration;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class InsertImpl extends BaseAsyncDBOperation {

	Object record;

	public InsertImpl(Object record, Context context, String mode,
			ServiceInterface serviceInterface, SQLiteDatabase internalDataBase) {
		super(context, mode, serviceInterface, internalDataBase);
		this.record = record;

	}

	@Override
	void runQuery() {
		dbResponse = queryCreator.insertRecords(this.record);

	}

	@Override
	Integer setResult() {
		// Reads the response that runQuery stored, so runQuery must run first; only resultCode 1
		// counts as success.
		if (dbResponse.resultCode == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	void updateView(Integer result) {
		if (result == 1) {
			serviceInterface.onComplete(true);
		} else {
			serviceInterface.onComplete(false);
		}

	}

}

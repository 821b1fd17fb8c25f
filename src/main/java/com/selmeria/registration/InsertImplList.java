/*
 * Inserts a list of LicenceInformation records one by one and reports a single outcome to the
 * ServiceInterface.
 */
package com.selmeria.registration;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class InsertImplList extends BaseAsyncDBOperation {

	ArrayList<LicenceInformation> records;

	public InsertImplList(ArrayList<LicenceInformation> records,
			Context context, String mode, ServiceInterface serviceInterface,
			SQLiteDatabase internalDataBase) {
		super(context, mode, serviceInterface, internalDataBase);
		this.records = records;

	}

	@Override
	void runQuery() {
		for (int i = 0; i < this.records.size(); i++) {
			// Each insert overwrites dbResponse, so only the last one decides the result: codes 1,
			// 0, 1 report true. An empty list runs no insert and leaves dbResponse as it was.
			dbResponse = queryCreator.insertRecords(this.records.get(i));
		}

	}

	@Override
	Integer setResult() {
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

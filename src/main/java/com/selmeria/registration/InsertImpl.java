package com.selmeria.registration;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class InsertImpl extends BaseAsyncDBOperation {

	Object tableName;

	public InsertImpl(Object tableName, Context context, String query,
			ServiceInterface serviceInterface, SQLiteDatabase internalDataBase) {
		super(context, query, serviceInterface, internalDataBase);
		this.tableName = tableName;

	}

	@Override
	void runQuery() {
		dbResponse = queryCreator.insertRecords(this.tableName);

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

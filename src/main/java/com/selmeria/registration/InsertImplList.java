package com.selmeria.registration;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class InsertImplList extends BaseAsyncDBOperation {

	ArrayList<LicenceInformation> tableName;

	public InsertImplList(ArrayList<LicenceInformation> tableName,
			Context context, String query, ServiceInterface serviceInterface,
			SQLiteDatabase internalDataBase) {
		super(context, query, serviceInterface, internalDataBase);
		this.tableName = tableName;

	}

	@Override
	void runQuery() {
		for (int i = 0; i < this.tableName.size(); i++) {
			dbResponse = queryCreator.insertRecords(this.tableName.get(i));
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

package com.selmeria.registration;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Updates several licences, each matched by the subject_id at the same index in selection.
 */
public class UpdateImpList extends BaseAsyncDBOperation {
	ArrayList<LicenceInformation> records;
	ArrayList<String> selection;

	public UpdateImpList(ArrayList<LicenceInformation> records,
			 ArrayList<String> selection, Context context, String mode,
			ServiceInterface service, SQLiteDatabase db) {
		super(context, mode, service, db);
		this.records = records;
		this.selection = selection;
	}

	@Override
	void runQuery() {
		// The lists pair by index, so selection must be at least as long as records. Each update
		// replaces dbResponse, so only the last update's result code is reported.
		for (int i = 0; i < this.records.size(); i++) {
			
			Log.e("UpdateImple","selection seubject ID :"+ selection.get(i));
			Log.e("UpdateImple", "Table selection seubject ID :"+records.get(i).getSubject_id());
			
			// The selection value is joined directly into the where clause. Example: "7" gives
			// "subject_id= 7".
			this.dbResponse = this.queryCreator.updateRecord(
					this.records.get(i), "subject_id= " + this.selection.get(i));

		}

	}

	@Override
	Integer setResult() {
		return (this.dbResponse.resultCode == 1) ? 1 : 0;
	}

	@Override
	void updateView(Integer result) {
		if (result.intValue() == 1) {
			this.serviceInterface.onComplete(true);
		} else {
			this.serviceInterface.onComplete(false);
		}
	}
}

/*
 * Writes the given record over the rows whose subject_id matches selection and reports the outcome
 * through the service callback. The selection is joined into the where clause as written, so "5"
 * gives subject_id= 5. A result code of 1 means onComplete(true), and any other code means false.
 */
package com.selmeria.registration;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateImpl extends BaseAsyncDBOperation {
	Object record;
	String selection;

	public UpdateImpl(Object record, String selection, Context context,
			String mode, ServiceInterface service, SQLiteDatabase db) {
		super(context, mode, service, db);
		this.record = record;
		this.selection = selection;
	}

	@Override
	void runQuery() {
		this.dbResponse = this.queryCreator.updateRecord(this.record,
				"subject_id= " + this.selection);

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

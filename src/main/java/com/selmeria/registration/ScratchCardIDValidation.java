/*
 * Checks whether any LicenceInformation row has the given scratch_card_id. setResult turns an
 * empty cursor into 3 and a non-empty one into 0, and updateView reports 3 as onComplete(true) and
 * 0 as onComplete(false).
 */
package com.selmeria.registration;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class ScratchCardIDValidation extends BaseAsyncDBOperation {

	private String scratchCardID;

	public ScratchCardIDValidation(Context context, String operation,
			ServiceInterface serviceInterface, SQLiteDatabase database,
			String scratchCardID) {
		super(context, operation, serviceInterface, database);
		this.scratchCardID = scratchCardID;
	}

	@Override
	void runQuery() {
		// String.valueOf turns a null id into the text "null".
		dbResponse = queryCreator.getRecords(new LicenceInformation(), null, "scratch_card_id=?",
				new String[] { String.valueOf(scratchCardID) });
		if(dbResponse.cursor==null){
			
		}
	}

	@Override
	Integer setResult() {
		if (dbResponse.cursor.getCount() == 0) {
			dbResponse.cursor.close();
			return 3;
		} else {
			return 0;
		}
	}

	@Override
	void updateView(Integer result) {
	if(result==3){
		serviceInterface.onComplete(true);
	}
	if(result==0){
		serviceInterface.onComplete(false);
	}
	}
}

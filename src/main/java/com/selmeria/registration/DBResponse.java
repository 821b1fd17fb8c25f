/*
 * Carries a query outcome: status flag, cursor, exception, resultCode and recordId. Each
 * constructor sets only some of these fields, and the rest keep defaults of false, null or 0.
 */
package com.selmeria.registration;

import android.database.Cursor;

public class DBResponse {
	public boolean status;
	public Cursor cursor;
	public ElearningExceptions ElearningException;
	/**
	 * BaseSyncDBOperation treats a value below 1 as failure.
	 */
	public long resultCode;
	public long recordId;

	/* overload constructor */
	public DBResponse(ElearningExceptions ElearningExceptionVal) {

		// resultCode stays 0 here, so a response built this way counts as a failure.
		this.ElearningException = ElearningExceptionVal;
	}

	/* overload constructor */
	public DBResponse(boolean statusVal, long resultCodeVal,
			Cursor cursorVal) {
		this.status = statusVal;
		this.cursor = cursorVal;

		this.resultCode = resultCodeVal;
	}

	/* overload constructor */
	public DBResponse(boolean statusVal, long resultCodeVal,
			Cursor cursorVal, long recordId) {
		this.status = statusVal;
		this.cursor = cursorVal;

		this.resultCode = resultCodeVal;
		this.recordId = recordId;
	}

	/* overload constructor */
	public DBResponse(boolean statusVal, long resultCodeVal,
			ElearningExceptions ElearningExceptionVal, Cursor cursorVal) {
		this.status = statusVal;
		this.ElearningException = ElearningExceptionVal;
		this.cursor = cursorVal;
		this.resultCode = resultCodeVal;
	}

}

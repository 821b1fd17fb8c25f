/*
 * Runs a database operation on the calling thread. doOperation builds a QueryCreator and has the
 * subclass's runQuery fill dbResponse. It then returns the cursor in "cursor" mode (any case). In
 * any other mode it returns the stored exception when resultCode is below 1, otherwise whatever
 * setResult returns. runQuery must assign dbResponse, because doOperation reads it right away.
 */
package com.selmeria.registration;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseSyncDBOperation {

	protected Context context;
	private SQLiteDatabase database;
	protected DBResponse dbResponse;
	private String mode;
	private Cursor dbCursor;
	protected QueryCreator queryCreator;
	private int result;

	static final int ARRAY_CODE = 1;
	static final int CURSOR_CODE = 2;
	static final int NO_RESULT = 4;
	static final int SUCCESS_CODE = 3;
	private static final int ERROR_CODE = -1;
	static final int FAILURE_CODE = 0;

	// BaseSyncDBOperation Constructor
	public BaseSyncDBOperation(Context context, String mode,
			SQLiteDatabase database) {
		super();
		this.context = context;
		this.mode = mode;
		this.database = database;
	}

	public Object doOperation() {

		queryCreator = new QueryCreator(context, database);

		// isOpen is called only so that a failing database handle is caught here; its boolean is
		// ignored, and a null database goes straight on to runQuery.
		try {
			if (database != null) {
				database.isOpen();

			}
		} catch (Exception e) {

			dbResponse = new DBResponse(new ElearningExceptions(context,
					1, e.getMessage()));

			return ERROR_CODE;
		}

		runQuery();

		if (dbResponse.resultCode < 1) {
			result = ERROR_CODE;
		}

		// In cursor mode the cursor is returned even when resultCode marked an error.
		if (mode.equalsIgnoreCase("cursor")) {
			dbCursor = dbResponse.cursor;
			return dbCursor;
		} else {

			if (result == ERROR_CODE) {
				return dbResponse.ElearningException;
			}
			return setResult();
		}

	}

	protected abstract void runQuery();

	protected abstract Object setResult();

}

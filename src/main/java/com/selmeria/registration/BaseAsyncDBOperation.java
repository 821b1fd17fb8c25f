package com.selmeria.registration;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

/*
 * 
 * Abstract Class AsyncTask of Type String Integer Integer
 * 
 * this class is the generic class which provides the basic functionality to enter the data using using service interface , it
 * get Context , dabase from the implementation class
 */

public abstract class BaseAsyncDBOperation extends
		AsyncTask<String, Integer, Integer> {

	protected Context context;
	protected SQLiteDatabase database;
	protected DBResponse dbResponse;
	protected String mode;
	protected ServiceInterface serviceInterface;
	protected Cursor dbCursor;
	protected QueryCreator queryCreator;

	// Static Variables

	static final int ARRAY_CODE = 1;
	static final int CURSOR_CODE = 2;
	static final int NO_RESULT = 4;
	static final int SUCCESS_CODE = 3;
	static final int ERROR_CODE = -1;
	static final int FAILURE_CODE = 0;

	// BaseAsyncDBOperation Constructor
	public BaseAsyncDBOperation(Context context, String mode,
			ServiceInterface serviceInterface, SQLiteDatabase database) {
		this.context = context;
		this.mode = mode;
		this.serviceInterface = serviceInterface;
		this.database = database;
	}

	// doInBackground()-----------Executes in background
	// executes query from the derived class and set the operations

	@Override
	protected Integer doInBackground(String... params) {

		queryCreator = new QueryCreator(context, database);

		try {
			if (database == null) {
				dbResponse = new DBResponse(new ElearningExceptions(context,
						ElearningExceptions.DATABASE_NOT_AVAILABLE));

				return ERROR_CODE;

			} else if (database.isOpen() == false) {

				dbResponse = new DBResponse(new ElearningExceptions(context, ElearningExceptions.DATABASE_NOT_AVAILABLE));

				return ERROR_CODE;

			}
		} catch (Exception e) {
			Log.e("DB", "mode dbResponse.ElearningException.description");
			dbResponse = new DBResponse(new ElearningExceptions(context, 1, e.getMessage()));
			return ERROR_CODE;
		}
		runQuery();

		if (dbResponse != null && dbResponse.resultCode < 1) {
			return ERROR_CODE;

		}

		else if (mode.equalsIgnoreCase("cursor")) {
			dbCursor = dbResponse.cursor;
			return CURSOR_CODE;

		} else if (mode.equals("conditionalCursor")) {
			dbCursor = dbResponse.cursor;
			return CURSOR_CODE;
		} else {
			return setResult();
		}

	}

	// onPostExecute()--------Callback executed after completion of operation
	// passes the error to the service or updates the view
	@Override
	protected void onPostExecute(Integer result) {
		if (serviceInterface == null) {
			if (dbResponse != null) {
				if (dbResponse.cursor != null) {
					dbResponse.cursor.close();
				}
			}
			return;

		}

		else {
			if (result == ERROR_CODE) {
				if (dbResponse != null) {
					if (dbResponse.cursor != null) {
						dbResponse.cursor.close();
					}
				}

				serviceInterface.onComplete(dbResponse.ElearningException);
				return;
			} else {
				updateView(result);
			}

		}

	}

	// runQuery() fetch data from the Abstract Class according to the query
	// implemented in derived class
	
	abstract void runQuery();

	// setResult() provides the result code for modes other than cursor
	
	abstract Integer setResult();
	
	// updateView() update view after the query execution 
	
	abstract void updateView(Integer result);
}

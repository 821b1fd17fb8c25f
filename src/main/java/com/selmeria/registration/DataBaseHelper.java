package com.selmeria.registration;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private String dbPath;

	private SQLiteDatabase myDataBase;

	private Context myContext;

	public DataBaseHelper(Context context, String databasePath) {
		super(context, databasePath + "ideal_licence.db", null, 2);
		Log.i("DB Path -- ", databasePath + "ideal_licence.db");

		this.myContext = context;
		this.dbPath = databasePath;
	}

	/**
	 * Creates an empty encrypted database if it does not exist yet.
	 * */
	public final void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();
		if (!dbExist) {

			// Opening a writable database creates an empty one at the
			// configured path.
			String databasePassword = "VgBhAEkAZABFAGgASQA";
			this.getWritableDatabase(databasePassword);

		}

	}

	/**
	 * Check if the database file already exists.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		File SDCARDPATH = new File(dbPath + "ideal_licence.db");

		Log.i("DB Path -- checkDataBase ----", dbPath + "ideal_licence.db");
		if (SDCARDPATH.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Opens the database.
	 * 
	 * @throws Exception
	 */
	public final void openDataBase() throws Exception {
		String databasePassword = "VgBhAEkAZABFAGgASQA";

		myDataBase = SQLiteDatabase.openDatabase(dbPath + "ideal_licence.db",
				databasePassword, null, 17);
	}

	@Override
	public final synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS LicenceInformation(device_id TEXT,scratch_card_id TEXT,expiry_date TEXT,registered_datetime TEXT,sdcard_id REAL,product_id Integer,id INTEGER primary key,registered_day Integer,duration Integer,medium_id Integer,standard_id TEXT,status Integer,subject_id TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS Property (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Key text not null , Value TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

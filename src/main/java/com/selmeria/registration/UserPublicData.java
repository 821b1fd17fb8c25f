package com.selmeria.registration;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the licence database shared by the whole app (set once by DataInitialization).
 */
public class UserPublicData {

	private static UserPublicData instance;

	private SQLiteDatabase internalDataBase;

	private UserPublicData() {
	}

	public static synchronized UserPublicData getInstance() {
		if (instance == null) {
			instance = new UserPublicData();
		}
		return instance;
	}

	public synchronized SQLiteDatabase getInternalDataBase() {
		return internalDataBase;
	}

	public synchronized void setInternalDataBase(SQLiteDatabase internalDataBase) {
		this.internalDataBase = internalDataBase;
	}
}

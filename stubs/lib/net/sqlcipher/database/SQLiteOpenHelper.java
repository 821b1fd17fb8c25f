/* Stand-in for SQLCipher for Android (net.sqlcipher; served only with Android-ABI native libraries
 * that cannot load here): an open helper handing on to android.database.sqlite.SQLiteOpenHelper,
 * so a plain name lands in the app's databases folder. The password is accepted and not used. */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	/** The wrapper of the handle the android helper keeps, so each call returns the same one. */
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory,
			int version) {
		SQLiteDatabase.rememberContext(context);
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name,
				factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db,
					int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion,
						newVersion);
			}
		};
	}

	private synchronized SQLiteDatabase wrap(
			android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || mDatabase.mDatabase != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
}

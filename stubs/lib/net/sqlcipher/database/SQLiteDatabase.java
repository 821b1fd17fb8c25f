/* Stand-in for SQLCipher for Android (net.sqlcipher; served only with Android-ABI native libraries
 * that cannot load here): the members the app calls, handed on to android.database.sqlite. The
 * password is accepted and not used, so the database file is plain SQLite. */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	/**
	 * Context remembered by loadLibs and by every SQLiteOpenHelper; openDatabase puts a relative
	 * name into its databases folder, where the open helper keeps the same name.
	 */
	private static Context sContext;

	final android.database.sqlite.SQLiteDatabase mDatabase;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.mDatabase = database;
	}

	/**
	 * There is no native library to load here: only the application context is remembered.
	 */
	public static void loadLibs(Context context) {
		rememberContext(context);
	}

	static synchronized void rememberContext(Context context) {
		if (context != null) {
			Context appContext = context.getApplicationContext();
			sContext = (appContext != null) ? appContext : context;
		}
	}

	private static synchronized Context getContext() {
		return sContext;
	}

	public static SQLiteDatabase openDatabase(String path, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory,
			int flags) {
		File file = new File(path);
		Context context = getContext();
		if (!file.isAbsolute() && context != null) {
			file = context.getDatabasePath(path);
		}
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase
				.openDatabase(file.getPath(), factory, flags));
	}

	public void execSQL(String sql) {
		mDatabase.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mDatabase.execSQL(sql, bindArgs);
	}

	public SQLiteStatement compileStatement(String sql) {
		return new SQLiteStatement(mDatabase.compileStatement(sql));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CipherCursor(mDatabase.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return new CipherCursor(mDatabase.query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy));
	}

	public boolean isOpen() {
		return mDatabase.isOpen();
	}

	public void close() {
		mDatabase.close();
	}

	/**
	 * An android cursor seen as a net.sqlcipher.Cursor.
	 */
	private static final class CipherCursor extends CursorWrapper implements
			Cursor {
		CipherCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}

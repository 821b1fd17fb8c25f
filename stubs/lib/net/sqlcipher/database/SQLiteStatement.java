/* Stand-in for SQLCipher for Android (net.sqlcipher; served only with Android-ABI native libraries
 * that cannot load here): a compiled statement, handed on to android.database.sqlite. */
package net.sqlcipher.database;

public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement mStatement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.mStatement = statement;
	}

	public void bindString(int index, String value) {
		mStatement.bindString(index, value);
	}

	public long executeInsert() {
		return mStatement.executeInsert();
	}
}

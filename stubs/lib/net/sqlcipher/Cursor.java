/* Stand-in for SQLCipher for Android (net.sqlcipher; served only with Android-ABI native libraries
 * that cannot load here): its Cursor type, an android.database.Cursor. The query methods of the
 * stand-in SQLiteDatabase hand back android cursors behind this interface. */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

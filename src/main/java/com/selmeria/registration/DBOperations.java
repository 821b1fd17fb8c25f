package com.selmeria.registration;

/**
 * Table operations on the licence database; the table is named by the simple class name of the
 * passed object.
 */
public interface DBOperations {

	DBResponse insertRecords(Object object);

	DBResponse createTable(Object object);

	DBResponse updateRecord(Object object);

	DBResponse deleteRecord(Object object, String columnName, String value);

	DBResponse getRecords(Object object);

	DBResponse getRecords(Object object, String[] columnNames,
			String selection, String[] selectionArgs);

	DBResponse dropTable(Object object);

	DBResponse runCustomQueryCursor(String query);

	DBResponse updateRecord(Object object, String selection);
}

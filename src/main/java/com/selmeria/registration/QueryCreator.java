/*
 * Runs SQL against a SQLCipher database for any plain object, treating the object's class simple
 * name as the table name and its declared fields as the columns. getClassFeilds reflects each
 * field into a name, a simple type name and a string value. createTable, insertRecords and the
 * field-driven updateRecord walk that list to build their statements, storing it in the shared
 * tableFields field, which each such call overwrites. Every method that returns a DBResponse
 * catches only IllegalArgumentException and turns it into a failure response built with
 * GENERALEXCEPTION; other exceptions reach the caller. The query methods hand back open cursors
 * inside the response for the caller to read and close.
 */
package com.selmeria.registration;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class QueryCreator implements DBOperations {
	SQLiteDatabase database;
	Context context;
	List<TableFeilds> tableFields;
	final int GENERALEXCEPTION = 1;

	public QueryCreator(Context context, SQLiteDatabase database) {
		this.database = database;
		this.context = context;
	}

	/**
	 * Inserts one row from the object's field values and returns the new row id in the response.
	 * Any field named id, in any letter case, is left out so the database can assign it. Every
	 * other value is bound as a string, and SQLite's column affinity converts it to the column's
	 * type.
	 */
	@Override
	public DBResponse insertRecords(Object object) {
		long id = 0;
		try {
			String columnName = "";
			String columnValues = " VALUES (";
			List<String> bindValues = new ArrayList<String>();
			String insertQuery = "INSERT INTO "
					+ object.getClass().getSimpleName() + " (";
			// Both loops below walk this same list, so the column names and the placeholders come
			// out in the same order.
			tableFields = getClassFeilds(object, null);
			for (int i = 0; i < tableFields.size(); i++) {
				if (tableFields.get(i).name.equalsIgnoreCase("id")) {
				} else {
					columnName += tableFields.get(i).name + ",";
				}
			}

			// Trims the trailing comma, so "name,age," becomes "name,age" and then "name,age)".
			// With no field other than id there is no comma: lastIndexOf gives -1 and substring
			// throws StringIndexOutOfBoundsException, which is not caught here.
			int startIndex = columnName.lastIndexOf(',');
			columnName = columnName.substring(0, startIndex);
			columnName += ")";
			insertQuery += columnName;

			// Placeholders must match the column list one for one: null or empty values become ""
			// for String and "0" for anything else, and the id, left out of the columns, gets none.
			for (int i = 0; i < tableFields.size(); i++) {
				if (tableFields.get(i).value != null
						&& !tableFields.get(i).value.equalsIgnoreCase("")) {
					if (tableFields.get(i).name.equalsIgnoreCase("id")) {
					} else {
						columnValues += "?,";
						bindValues.add(tableFields.get(i).value);
					}
				} else if (!tableFields.get(i).name.equalsIgnoreCase("id")) {
					if ("String".equalsIgnoreCase(tableFields.get(i).type
							.toString())) {
						columnValues += "?,";
						bindValues.add("");
					} else if (tableFields.get(i).type
							.equalsIgnoreCase("int")
							|| tableFields.get(i).type
									.equalsIgnoreCase("double")
							|| tableFields.get(i).type
									.equalsIgnoreCase("float")
							|| tableFields.get(i).type
									.equalsIgnoreCase("long")) {
						columnValues += "?,";
						bindValues.add("0");
					}
					else {
						columnValues += "?,";
						bindValues.add("0");
					}
				}
			}

			// Same trim for the placeholders, turning " VALUES (?,?," into " VALUES (?,?)".
			startIndex = columnValues.lastIndexOf(',');
			columnValues = columnValues.substring(0, startIndex);
			columnValues += ")";
			insertQuery += columnValues;

			SQLiteStatement insertStmt = database.compileStatement(insertQuery);
			for (int i = 0; i < bindValues.size(); i++) {
				// Statement parameters are numbered from 1, hence i + 1.
				insertStmt.bindString(i + 1, bindValues.get(i));
			}
			// executeInsert returns the rowid of the inserted row, which for an INTEGER primary
			// key is the assigned id.
			id = insertStmt.executeInsert();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null, id);
	}

	/**
	 * Creates the table if it does not yet exist, with one column per declared field, typed by the
	 * field's simple type name. String maps to TEXT, int to Integer, double, float and long to
	 * REAL, Drawable to BLOB, and anything else, such as boolean, to Integer. Only an int field
	 * named id, in any letter case, becomes the autoincrement primary key; an id of any other type
	 * gets the plain mapping. An existing table is left as it is, even if the class has gained
	 * fields.
	 */
	@Override
	public DBResponse createTable(Object object) {
		String columnName = "";
		String tableName = "";
		String tableCreator;
		try {
			tableName = object.getClass().getSimpleName();
			tableCreator = "create table if not exists " + tableName + "(";
			tableFields = getClassFeilds(object, null);

			for (int i = 0; i < tableFields.size(); i++) {
				if ("String".equalsIgnoreCase(tableFields.get(i).type
						.toString())) {
					columnName += "," + tableFields.get(i).name + " "
							+ "TEXT";
				}
				else if (tableFields.get(i).type.equalsIgnoreCase("int")) {
					if ((tableFields.get(i).name.toString())
							.equalsIgnoreCase("id")) {
						columnName += "," + tableFields.get(i).name + " "
								+ "INTEGER primary key AUTOINCREMENT";
						;
					} else {
						columnName += "," + tableFields.get(i).name
								+ " " + "Integer";
					}
				} else if (tableFields.get(i).type
						.equalsIgnoreCase("double")) {
					columnName += "," + tableFields.get(i).name + " "
							+ "REAL";
				} else if (tableFields.get(i).type
						.equalsIgnoreCase("float")) {
					columnName += "," + tableFields.get(i).name + " "
							+ "REAL";
				} else if (tableFields.get(i).type
						.equalsIgnoreCase("long")) {
					columnName += "," + tableFields.get(i).name + " "
							+ "REAL";
				} else if (tableFields.get(i).type
						.equalsIgnoreCase("Drawable")) {
					columnName += "," + tableFields.get(i).name + " "
							+ "BLOB";
				} else {
					columnName += "," + tableFields.get(i).name + " "
							+ "Integer";
				}
			}

			columnName += ")";

			// drop the leading comma before the first column
			int index = columnName.indexOf(',');
			// For an int id and a String name the list is ",id INTEGER primary key
			// AUTOINCREMENT,name TEXT)". The first comma is at index 0, so creator starts empty
			// and then gets everything after that comma. With no fields the list is just ")",
			// indexOf gives -1 and substring throws.
			String creator = columnName.substring(0, index);
			columnName = columnName.substring(index + 1, columnName.length());
			creator += columnName;
			tableCreator += creator;
			database.execSQL(tableCreator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 0L, null);
	}

	/**
	 * Updates the row whose Id column matches the object's id field; SQLite column names ignore
	 * case, so "Id" matches a column named id. The id itself joins the SET list when it has a
	 * value, assigning the row its own id. A field cannot be set to null or empty text here, while
	 * a primitive always has text, so an int 0 is written as "0".
	 */
	@Override
	public DBResponse updateRecord(Object object) {
		try {
			String UpdateQuery = "";
			String id = "";
			List<Object> bindArgs = new ArrayList<Object>();
			UpdateQuery = "UPDATE " + object.getClass().getSimpleName()
					+ " SET ";
			tableFields = getClassFeilds(object, null);
			for (int i = 0; i < tableFields.size(); i++) {
				// A field whose value is null or empty is left out and keeps its stored value.
				if (tableFields.get(i).name.equalsIgnoreCase("id")) {
					id = tableFields.get(i).value;
				}
				if (tableFields.get(i).value != null
						&& !tableFields.get(i).value.equalsIgnoreCase("")) {
					UpdateQuery += tableFields.get(i).name + "=";
					UpdateQuery += "?,";
					bindArgs.add(tableFields.get(i).value);
				}
			}
			// If no field has a value there is no comma after SET, so lastIndexOf returns -1 and
			// substring throws.
			int startIndex = UpdateQuery.lastIndexOf(',');
			UpdateQuery = UpdateQuery.substring(0, startIndex);

			UpdateQuery += " WHERE Id=?";
			bindArgs.add(id);

			database.execSQL(UpdateQuery, bindArgs.toArray());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null);
	}

	/**
	 * Deletes the rows where the named column equals value. columnName goes into the SQL text as
	 * given, while value is bound. String.valueOf turns a null value into the text "null", which
	 * matches only rows that store that text.
	 */
	@Override
	public DBResponse deleteRecord(Object object, String columnName, String value) {
		try {
			database.execSQL("DELETE FROM " + object.getClass().getSimpleName()
					+ " WHERE " + columnName + "=?",
					new Object[] { String.valueOf(value) });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null);
	}

	/**
	 * Removes every row of the object's table and keeps the table itself.
	 */
	public DBResponse deleteRecord(Object object) {
		try {
			database.execSQL("DELETE FROM " + object.getClass().getSimpleName());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null);
	}

	/**
	 * Reads every row and column of the object's table and returns the cursor unread and open.
	 */
	@Override
	public DBResponse getRecords(Object object) {
		Cursor cursor;
		try {
			String selectQuery = "select * from "
					+ object.getClass().getSimpleName() + ";";
			cursor = database.rawQuery(selectQuery, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, cursor);
	}

	/**
	 * Passes straight to query with no grouping or ordering. A null columnNames selects all
	 * columns, and each ? in selection takes the next selectionArgs entry.
	 */
	@Override
	public DBResponse getRecords(Object object, String[] columnNames,
			String selection, String[] selectionArgs) {
		Cursor cursor;
		try {
			cursor = database.query(object.getClass().getSimpleName(),
					columnNames, // c. select column name
					selection, // c. select condition
					selectionArgs, null, // c. group by(optional)
					null, // c. having(optional)
					null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, cursor);
	}

	/**
	 * Same as the four-argument form, but sorts by orderBy, an ORDER BY clause without the
	 * keywords, for example "name DESC".
	 */
	public DBResponse getRecords(Object object, String[] columnNames,
			String selection, String[] selectionArgs, String orderBy) {
		Cursor cursor;
		try {
			cursor = database.query(object.getClass().getSimpleName(),
					columnNames, // c. select column name
					selection, // c. select condition
					selectionArgs, null, // c. group by(optional)
					null, // c. having(optional)
					orderBy);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, cursor);
	}

	/**
	 * The response's cursor is always null. Unlike createTable, the statement has no IF EXISTS, so
	 * the table must exist.
	 */
	@Override
	public DBResponse dropTable(Object object) {
		android.database.Cursor cursor = null;
		try {
			database.execSQL("DROP TABLE " + object.getClass().getSimpleName());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, cursor);
	}

	/**
	 * Runs the query text as given, with no bind arguments, and returns the open cursor.
	 */
	@Override
	public DBResponse runCustomQueryCursor(String query) {
		Cursor cursor;
		try {
			cursor = database.rawQuery(query, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, cursor);
	}

	public void getTableNames(Context context) {
		try {

			Cursor tableName = database.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table'", null);

			if (tableName.moveToFirst()) {
				while (!(tableName.isAfterLast())) {
					tableName.moveToNext();
				}
			}

			tableName.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void getTableDetails(Context context, Object object) {
		Cursor c = null;
		try {
			String selectQuery = "select * from "
					+ object.getClass().getSimpleName() + ";";

			c = database.rawQuery(selectQuery, null);
			String[] columns = c.getColumnNames();

			tableFields = getClassFeilds(object, columns);

			for (int k = 0; k < c.getColumnNames().length; k++) {
				if (tableFields.get(k).type.equalsIgnoreCase("int")
						|| tableFields.get(k).type.equalsIgnoreCase("double")
						|| tableFields.get(k).type.equalsIgnoreCase("float")
						|| tableFields.get(k).type.equalsIgnoreCase("string")
						|| tableFields.get(k).type.equalsIgnoreCase("long")) {
					System.out.println(tableFields.get(k).name);
				}
			}

			if (c != null) {
				if (c.moveToFirst()) {
					do {

						for (int i = 0; i < c.getColumnNames().length; i++) {
							if (tableFields.get(i).type.equalsIgnoreCase("int")
									|| tableFields.get(i).type
											.equalsIgnoreCase("double")
									|| tableFields.get(i).type
											.equalsIgnoreCase("float")
									|| tableFields.get(i).type
											.equalsIgnoreCase("long")) {
								c.getInt(c.getColumnIndex(c
										.getColumnNames()[i]));
							} else if (!tableFields.get(i).type
									.equalsIgnoreCase("string")
									&& !TextUtils.isEmpty(c.getString(c
									.getColumnIndex(c.getColumnNames()[i])))) {
								c.getString(c.getColumnIndex(c
										.getColumnNames()[i]));
							}

						}

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * With null columns, every declared field is returned in declaration order with its value as a
	 * string, or null if unset. With a column list, only fields found by exact name are returned.
	 */
	public List<TableFeilds> getClassFeilds(Object object, String[] coulmns) {
		List<TableFeilds> feilds = new ArrayList<TableFeilds>();
		if (coulmns == null) {
			try {
				// getDeclaredFields covers the fields declared on the class itself, private and
				// static ones included, but none inherited from superclasses. So a static constant
				// would be treated as a column too.
				Field[] field = object.getClass().getDeclaredFields();

				for (int i = 0; i < field.length; i++) {
					TableFeilds tablefields = new TableFeilds();
					// Needed to read private fields; without it, get throws
					// IllegalAccessException.
					field[i].setAccessible(true);
					tablefields.name = field[i].getName();
					tablefields.type = field[i].getType().getSimpleName();
					try {
						// value stays null only for a null reference. A primitive is boxed and so
						// always gets text: an int 0 gives "0" and a boolean false gives "false".
						if (field[i].get(object) != null) {
							tablefields.value = field[i].get(object).toString();
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						new DBResponse(new ElearningExceptions(context,
								GENERALEXCEPTION, e.getMessage()));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						new DBResponse(new ElearningExceptions(context,
								GENERALEXCEPTION, e.getMessage()));
					}
					// The entry is added even when reading the value failed, which leaves its
					// value null.
					feilds.add(tablefields);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				new DBResponse(new ElearningExceptions(
						context, GENERALEXCEPTION, e.getMessage()));
			}
		}

		else {
			// Each name is looked up with getDeclaredField, which matches case exactly. A name
			// with no such field throws NoSuchFieldException and is skipped, so the returned list
			// can be shorter than coulmns, and its indexes then no longer line up with the column
			// positions.
			for (int i = 0; i < coulmns.length; i++) {
				TableFeilds tablefields = new TableFeilds();
				try {
					Field field = object.getClass().getDeclaredField(
							coulmns[i]);
					field.setAccessible(true);
					tablefields.name = field.getName();
					tablefields.type = field.getType().getSimpleName();
					try {
						if (field.get(object) != null) {
							tablefields.value = field.get(object).toString();
						}
					} catch (IllegalArgumentException e) {
						new DBResponse(new ElearningExceptions(context,
								GENERALEXCEPTION, e.getMessage()));
					} catch (IllegalAccessException e) {
						new DBResponse(new ElearningExceptions(context,
								GENERALEXCEPTION, e.getMessage()));
					}
					feilds.add(tablefields);
				} catch (SecurityException e) {
					e.printStackTrace();
					new DBResponse(new ElearningExceptions(context,
							GENERALEXCEPTION, e.getMessage()));
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					new DBResponse(new ElearningExceptions(context,
							GENERALEXCEPTION, e.getMessage()));
				}
			}
		}
		return feilds;
	}

	/**
	 * One reflected field: its name, the simple name of its type such as "int" or "String", and
	 * its value as text or null.
	 */
	class TableFeilds {
		String name;
		String value;
		String type;
	}

	/**
	 * Builds the statement from raw text: values is the SET body, for example "name='a',age=3",
	 * and selection is the WHERE body. With a null or empty selection every row is updated.
	 * Nothing is bound, so the caller must do any quoting inside values and selection.
	 */
	public DBResponse updateRecord(Object object, String selection,
			String values) {
		try {
			String UpdateQuery = "";
			UpdateQuery = "UPDATE " + object.getClass().getSimpleName()
					+ " SET ";
			UpdateQuery += values;
			if (selection != null && !selection.equals("")) {
				UpdateQuery += " WHERE " + selection;
			}
			database.execSQL(UpdateQuery);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null);
	}

	/**
	 * Sets every field except id from the object, binding null values as "". Unlike the id-based
	 * updateRecord, it therefore writes empty text over stored values. selection is appended after
	 * WHERE as given and must not be null: it would become "WHERE null", which matches no row.
	 */
	@Override
	public DBResponse updateRecord(Object object, String selection) {
		try {
			String UpdateQuery = "";
			List<Object> bindArgs = new ArrayList<Object>();
			UpdateQuery = "UPDATE " + object.getClass().getSimpleName()
					+ " SET ";
			tableFields = getClassFeilds(object, null);
			for (int i = 0; i < tableFields.size(); i++) {
				if (tableFields.get(i).name.equalsIgnoreCase("id")) {
				} else {
					UpdateQuery += tableFields.get(i).name + "=";
					UpdateQuery += "?,";
					bindArgs.add(tableFields.get(i).value == null ? "" : tableFields.get(i).value);
				}
			}
			int startIndex = UpdateQuery.lastIndexOf(',');
			UpdateQuery = UpdateQuery.substring(0, startIndex);

			UpdateQuery += " WHERE " + selection;
			// Logs the statement text with its ? placeholders, not the bound values, at error
			// level on every call.
			Log.e("Update Query :", UpdateQuery);
			database.execSQL(UpdateQuery, bindArgs.toArray());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return new DBResponse(false, 0L, new ElearningExceptions(
					context, GENERALEXCEPTION, e.getMessage()), null);
		}
		return new DBResponse(true, 1L, null);
	}

}

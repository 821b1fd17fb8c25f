package com.selmeria.popkorn.gujarati.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the Look and Learn content database (chapters, topics, media files and the
 * e-learning update versions). The database lives in the app's databases folder and is made from
 * the schema shipped in assets; its rows come later from the e-learning updates.
 */
public class DBLooknLearn extends SQLiteOpenHelper
{
    private static final String TAG = "DBLooknLearn";
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "looknlearn.db";
    private static final String SCHEMA_ASSET = "looknlearn_schema.sql";

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public DBLooknLearn(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    /**
     * Makes the database from the schema asset when it does not exist yet. An existing database,
     * with its content, is never replaced.
     */
    public void createDataBase() throws IOException
    {
        File dbFile = myContext.getDatabasePath(DATABASE_NAME);
        if (dbFile.exists()) {
            return;
        }
        List<String> statements = readSchema();
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            db.beginTransaction();
            try {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
                db.setVersion(DATABASE_VERSION);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            // A half-made database would never be made again, so it is removed.
            db.close();
            myContext.deleteDatabase(DATABASE_NAME);
            throw new IOException("Content database not created", e);
        }
        db.close();
    }

    /**
     * Opens the database for writing (again, if it was closed) and keeps the handle for getDB.
     */
    public SQLiteDatabase openDataBaseForWrite()
    {
        if (myDataBase == null || !myDataBase.isOpen()) {
            myDataBase = getWritableDatabase();
        }
        return myDataBase;
    }

    public SQLiteDatabase getDB()
    {
        return myDataBase;
    }

    /**
     * Runs a query on the kept handle, opening it first when needed. Null when the query cannot
     * run, e.g. when a table it names does not exist. The caller closes the cursor.
     */
    public Cursor selectRecord(String strSQL)
    {
        try {
            openDataBaseForWrite();
            return myDataBase.rawQuery(strSQL, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "selectRecord :: " + strSQL + " :: " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized void close()
    {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Only runs when the database is opened before createDataBase made it; it then gets the same
     * schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try {
            for (String statement : readSchema()) {
                db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new SQLException("Schema asset not readable: " + SCHEMA_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only schema so far; columns added since are handled by
        // LevelSelectionActivity.initVersionOperations.
    }

    /**
     * The schema asset's statements: lines starting with "--" are skipped, statements end at ";".
     */
    private List<String> readSchema() throws IOException
    {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open(SCHEMA_ASSET), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    text.append(line).append('\n');
                }
            }
        } finally {
            reader.close();
        }
        List<String> statements = new ArrayList<String>();
        for (String statement : text.toString().split(";")) {
            if (statement.trim().length() > 0) {
                statements.add(statement.trim());
            }
        }
        return statements;
    }
}

/*
 * Records each use of a learning mode as a row in a local SQLite table and, when the network is
 * up, sends all stored rows to a web service. addUserUsage drives the flow: insertRecord writes
 * the new row, getOldRecords loads every row into the shared arrayList, and insertUserUsage has
 * getQuestionJsonArray turn that list into a JSON body, which then goes to Controller with this
 * class as listener. onTaskCompleted checks the reply with isSuccess and empties the table only on
 * result 1, so rows from a failed send stay for the next call.
 */
package com.selmeria.popkorn.gujarati.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.model.TableProductUsage;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.AsyncTaskCompleteListener;
import com.selmeria.popkorn.gujarati.util.Controller;
import com.selmeria.popkorn.gujarati.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelperAssess_UserUsage extends SQLiteOpenHelper implements AsyncTaskCompleteListener {

    /**
     * Mode id for "LOOKLEARN"; the only mode id visible outside the class, the other four below
     * are private.
     */
    public static final int LOOK_AND_LEARN = 5;

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "UserUsageDB";
    // Usage table name
    private static final String TABLE_USERUSAGE = "UserUsage";
    // Usage table column names
    private static final String KEY_ID = "id";
    private static final String KEY_PRODUCTFUNCTIONID = "ProductfunctionId";
    private static final String KEY_DEVICEID = "DeviceId";
    private static final String KEY_PRODUCTID = "ProductId";
    private static final String KEY_STANDARDID = "StandardId";
    private static final String KEY_LICENCE_NUMBER = "LicenceNumber";
    private static final String KEY_SUBJECTID = "SubjectId";
    private static final String KEY_USAGEDATE = "UsageDate";

    /**
     * Mode ids stored in ProductfunctionId; getModeId maps the mode names to these values and
     * every other name to -1.
     */
    private static final int LEARN = 6;
    private static final int PLAY = 7;
    private static final int ASSESS = 8;
    private static final int PRACTICE = 9;


    // on below are create table statements.
    private static final String CREATE_TABLE_USERUSAGE = "CREATE TABLE " + TABLE_USERUSAGE + "("
            + KEY_PRODUCTFUNCTIONID + " INTEGER," + KEY_DEVICEID + " VARCHAR,"
            + KEY_PRODUCTID + " VARCHAR," + KEY_STANDARDID + " VARCHAR,"
            + KEY_LICENCE_NUMBER + " VARCHAR," + KEY_SUBJECTID + " VARCHAR,"
            + KEY_USAGEDATE + " VARCHAR" + ")";

    /**
     * Kept for the toasts isSuccess shows when the reply arrives in onTaskCompleted, which has no
     * context argument of its own.
     */
    private Context context;
    /**
     * Its licences list decides whether addUserUsage records anything and supplies the licence
     * number of each row.
     */
    private PopKornGujaratiVolleyUtils popKornApp;

    /**
     * Reused as the current row while getOldRecords walks the cursor; a new instance is made per
     * row, so list entries are distinct.
     */
    private TableProductUsage model;
    /**
     * Shared between getOldRecords, which fills it, and getQuestionJsonArray, which reads and then
     * clears it; addUserUsage recreates it per call.
     */
    private ArrayList<TableProductUsage> arrayList;

    public DatabaseHelperAssess_UserUsage(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The cast throws ClassCastException unless the application object is a
        // PopKornGujaratiVolleyUtils.
        popKornApp = (PopKornGujaratiVolleyUtils) context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_USERUSAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERUSAGE);
    }

    // **************************** Table Function Start *********************************


    public long insertRecord(String Mode, int StandardId, int SubjectId, Context context)
    {

        Date date = new Date();
        // Millisecond precision in the device's default time zone, with no zone offset in the
        // text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        String usageDate = simpleDateFormat.format(date);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        values.put(KEY_DEVICEID, android_id);
        // Always the first licence; get(0) throws on an empty list, so direct callers must check
        // as addUserUsage does.
        values.put(KEY_LICENCE_NUMBER, popKornApp.licences.get(0).getScratch_card_id());
        // The mode name becomes its numeric id, e.g. "ASSESS" is stored as 8 and an unknown name
        // as -1.
        values.put(KEY_PRODUCTFUNCTIONID, getModeId(Mode));
        values.put(KEY_USAGEDATE, usageDate);
        values.put(KEY_STANDARDID, StandardId);
        values.put(KEY_PRODUCTID, AppConstant.PRODUCT_ID_TEACHER.get(0));
        values.put(KEY_SUBJECTID, SubjectId);

        // SQLiteDatabase.insert gives the new row id, or -1 when the insert fails.
        long id = db.insert(TABLE_USERUSAGE, null, values);
        return id;
    }

    /**
     * Runs the given SQL with no bound arguments; the caller owns the cursor and must close it.
     */
    public Cursor selectRecord(String strSQL){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(strSQL, null);
        return c;
    }

    public long deleteRecord()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The null where clause removes every row; the result is the number of rows deleted.
        long id = db.delete(TABLE_USERUSAGE, null, null);
        return id;
    }

    /**
     * The second argument is a mode name such as "PLAY", converted by getModeId, not a numeric id.
     */
    public void addUserUsage(Activity context, String ProductfunctionId, int StandardId, int SubjectId) {

        // Without at least one licence nothing is stored or sent.
        if(popKornApp.licences != null && popKornApp.licences.size() != 0) {
            arrayList = new ArrayList<>();
            insertRecord(ProductfunctionId, StandardId, SubjectId, context);
            // Offline, the new row just stays in the table and is sent with the rows of the next
            // online call.
            if (NetUtils.isNetworkAvailable(context)) {
                getOldRecords();
                insertUserUsage(context);
            }
        }
    }

    /**
     * Copies every stored row, including ones left from earlier unsent calls, into arrayList in
     * table order.
     */
    private void getOldRecords() {
        Cursor cur = selectRecord("select * from UserUsage");
        if ((cur != null) && cur.moveToFirst()) {
            do {
                model = new TableProductUsage();
                model.setProductFunctionId(cur.getInt(cur.getColumnIndex(KEY_PRODUCTFUNCTIONID)));
                model.setUsageDate(cur.getString(cur.getColumnIndex(KEY_USAGEDATE)));

                model.setStandardId(cur.getInt(cur.getColumnIndex(KEY_STANDARDID)));
                model.setProductId(cur.getInt(cur.getColumnIndex(KEY_PRODUCTID)));
                model.setSubjectId(cur.getInt(cur.getColumnIndex(KEY_SUBJECTID)));
                model.setDeviceId(cur.getString(cur.getColumnIndex(KEY_DEVICEID)));
                model.setLicenceNumber(cur.getString(cur.getColumnIndex(KEY_LICENCE_NUMBER)));

                arrayList.add(model);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        Log.e("TAG", arrayList.toString());
    }

    private void insertUserUsage(Activity context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body has the form {"tbl":[...]} with one object per stored row.
            jsonObject.putOpt("tbl", getQuestionJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 101 identifies this call; the reply comes back through onTaskCompleted.
        new Controller(context, AppUrl.getUrl(context, "/idealwebservices/Feedbackservice.svc/InsertProductUsageNew"), 101, jsonObject.toString(), this);
    }

    /**
     * Builds one JSON object per list entry with the field names the service reads; if a put
     * throws, the array keeps only the rows added before it.
     */
    private JSONArray getQuestionJsonArray() {
        JSONArray jsonArray = new JSONArray();
        try {

            for (TableProductUsage item : arrayList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ProductId", item.getProductId());
                jsonObject.put("StandardId", item.getStandardId());
                jsonObject.put("SubjectId", item.getSubjectId());
                jsonObject.put("ProductFunctionId", item.getProductFunctionId());
                jsonObject.put("DeviceId", item.getDeviceId());
                jsonObject.put("UsageDate", item.getUsageDate());
                jsonObject.put("LicenceNumber", item.getLicenceNumber());
                jsonArray.put(jsonObject);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing here means a later call starts from whatever getOldRecords loads again, not
        // from stale entries.
        if (arrayList != null && arrayList.size() > 0) {
            arrayList.clear();
        }

        return jsonArray;
    }

    @Override
    public void onTaskCompleted(String doc, int requestCode, int errorCode) {
        Log.e("TAG" ,"RESPONSEEEEEE " + doc);

        // An empty reply or any error code leaves the rows stored for a later send.
        if (!TextUtils.isEmpty(doc)) {
            if (errorCode == Controller.ErrorCodes.NO_ERROR) {
               // Only result 1 deletes; 2 (service sent Error) and 0 (reply not parseable) keep
               // the rows.
               if(isSuccess(context, doc) == 1)
               {
                   deleteRecord();
               }
            }
        }
    }

    private int getModeId(String mode) {
        // Exact, case-sensitive match, e.g. "PRACTICE" gives 9, "Practice" gives -1.
        return mode.equals("LOOKLEARN") ? LOOK_AND_LEARN :
                mode.equals("PLAY") ? PLAY :
                        mode.equals("ASSESS") ? ASSESS :
                                mode.equals("PRACTICE") ? PRACTICE :
                                        mode.equals("LEARN") ? LEARN : -1;
    }

    /**
     * InsertProductUsageNewResult holds a JSON string that is parsed a second time; the result is
     * 1 when that inner object has Key, 2 when it has Error instead, and 0 on any JSONException,
     * including an inner object with neither field.
     */
    public static int isSuccess(Context context, String Response) {
        int isSuccess = 1 ;
        JSONObject json = null;
        try {
            Applog.e("TAG", Response);
            json = new JSONObject(Response);

            String status = json.getString("InsertProductUsageNewResult").toString();
            JSONObject innJsonObject = new JSONObject(status);
            if (innJsonObject.has("Key")) {
                Applog.e("TAG", innJsonObject.getString("Key"));

            } else {
                Applog.e("TAG",innJsonObject.getString("Error"));
                Toast.makeText(context, innJsonObject.getString("Error"), Toast.LENGTH_LONG).show();
                isSuccess = 2 ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Already register", Toast.LENGTH_LONG).show();
            isSuccess = 0 ;
        }
        return isSuccess ;
    }

}

/*
 * Serves as the app's Application object: it turns on Crashlytics on Android N and later, installs
 * MultiDex, and keeps one lazily built Volley request queue reached through the static instance.
 * Licence loading clears earlier licence data and queries each student/teacher product pair. It
 * merges the results, records the expiry date and casting subjects, and rejects a clock set back
 * for teacher products. Then it saves the launch time and parses subject ids into
 * registeredStandard. getInstance returns null until onCreate has run.
 */
package com.selmeria.popkorn.gujarati;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.registration.BaseLicenseApplication;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.StartupTask;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class PopKornGujaratiVolleyUtils extends BaseLicenseApplication
{
    public static final String TAG = PopKornGujaratiVolleyUtils.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private static PopKornGujaratiVolleyUtils mInstance;

    public ArrayList<Integer> registeredStandard;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so anything later in startup can reach the
        // application through getInstance.
        mInstance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Fabric.with(this, new Crashlytics());
        }
        Applog.Log(TAG,"Starting application"+toString());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public static synchronized PopKornGujaratiVolleyUtils getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use and then reused, so every caller shares one queue tied to the
        // application context.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {

        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
        // requests along with untagged ones.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue does not exist yet and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    @Deprecated
    @Override
    public void initLicences(int studentProductID, int teacherProductID) throws ElearningExceptions {

        // The single-product overload always throws error code 1; callers must use the list
        // overload.
        throw new ElearningExceptions(this,1,"");
    }

    public void initLicences(ArrayList<Integer> studentProductID, ArrayList<Integer> teacherProductID ) throws ElearningExceptions {

        String serverIP = "";
        long currentDateTime = System.currentTimeMillis();
        long lastTimeOpened = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("app_last_time_open",0);

        clearLicenseData();

        IdealLicense.initialization(getApplicationContext(), serverIP);
        StartupTask start = new StartupTask(getApplicationContext(), serverIP);

        // The lists are paired by index, so teacherProductID must be at least as long as
        // studentProductID or get(i) throws; with students [10,11] and teachers [20,21], the pairs
        // queried are (10,20) then (11,21).
        for (int i=0;i<studentProductID.size();i++){
            List<LicenceInformation> temp = start.getActiveLicenses(studentProductID.get(i), teacherProductID.get(i));
            // When licences is still null, the returned list is used as-is, so later addAll calls
            // append to that same list.
            if(licences == null)
            {
                licences = temp;
            }
            else
            {
                if(temp != null && temp.size() > 0)
                    licences.addAll(temp);
            }
        }
        maxExpiryDate = start.getExpireDate();
        subjectToAllowCasting = start.getSubjectWiseCasting();
        if(licences != null && licences.size() > 0){
            boolean isTeacherApplication = false;
            for (LicenceInformation licence: licences) {
                if(teacherProductID.contains(licence.getProduct_id()))
                {
                    isTeacherApplication = true;
                }
            }
            // A clock not later than the last launch means the device time was set back
            if(currentDateTime <= lastTimeOpened && isTeacherApplication){
                // The licence database is deleted and the exception thrown before the launch time
                // is saved, so the stored timestamp stays unchanged.
                getApplicationContext().deleteDatabase("ideal_licence.db");
                throw new ElearningExceptions(getApplicationContext(),6,"Problem with device time.");
            }

        }

        // This is reached only when the time check passes; commit writes synchronously so the next
        // launch sees this value.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("app_last_time_open",currentDateTime).commit();

        if (registeredStandard != null) {
            registeredStandard.clear();
        } else {
            registeredStandard = new ArrayList<>();
        }
        registeredStandard = new ArrayList<>();

        if(licences != null){
            for(LicenceInformation licence: licences){
                // Each piece is added only if it is all digits, and duplicates are kept; for "3,
                // 4,x", "3" is added, " 4" fails isDigitsOnly because of its space, and "x" is
                // skipped.
                String temp [] = licence.getSubject_id().split(",");
                for (String str: temp){
                    if(!str.trim().isEmpty() && TextUtils.isDigitsOnly(str)){
                        registeredStandard.add(Integer.parseInt(str));
                    }
                }
            }
        }
    }
}

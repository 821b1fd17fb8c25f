/*
 * Guards the licence against the device clock being set back. Each broadcast starts at most one
 * background LicenceCheckTask, held in a static field until onPostExecute clears it. The task
 * loads licences through the application object and decides whether this is a teacher install.
 * Only then does it compare the current time with the timestamp kept by the receiver package's
 * Util. If the clock went back too far, it deletes the licence data, and killApplication
 * broadcasts ACTION_FINISH, wipes the cache and ends the process.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.LicenceInformation;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

public class RunningDateTimeReceiver extends BroadcastReceiver {

  /**Static Fields*/
  public static final String ACTION_FINISH = "action.finish";
  /**
   * Tolerance in milliseconds for the stored timestamp being ahead of the current clock before
   * isTimeChanged reports a change.
   */
  public static final int ALLOWED_DIFF_MILL = 5000;

  /**Static Fields ENDS*/
  public final String TAG = "RunningDateTimeReceiver";
  final int startupID = 78692;

  /**
   * Result codes of the licence check
   */
  private class IdealMessageCode {
    /**
     * Codes returned by doInBackground; onPostExecute acts only on the time-changed code, by
     * killing the app.
     */
    public static final int TEACHER_APP_TIME_CHANGED_DELETE_LICENCE = 100;
    public static final int STUDENT_APP_NO_DELETE = 101;
    public static final int TEACHER_APP_TIME_NOT_CHANGED = 102;
    public static final int LICENSE_INIT_FAILED = 103;
  }
  /**
   * Return true if changed, else false
   */
  private boolean isTimeChanged(Context aContext) {
    // Returns true when the app should be killed, comparing now with the stored timestamp, or 0 if
    // there is none. Example: stored 1,000,000 and now 997,000 is a 3,000 ms lead, within
    // ALLOWED_DIFF_MILL, so false; now 990,000 is a 10,000 ms lead, so true. Only a first run or a
    // clock at or past the stored value writes the current time back, so the stored value only
    // moves forward.
    boolean toKillApplication;
    Long curTime = System.currentTimeMillis();
    Long prevTime = Long.parseLong(Util.getDateTextFromFile(aContext) == null ? "0" : Util.getDateTextFromFile(aContext));
    int diff = (int) (prevTime - curTime);
    if (prevTime - curTime > 0) //Checks for Diff is Zero
    {
      if (diff <= ALLOWED_DIFF_MILL) //Allowing 5000 Miliseconds
      {
        Util.writeLogFile(aContext, "\nAllows Milli Sec");
        toKillApplication = false;
      } else {
        Util.writeLogFile(aContext, "\nAllowing NOT ALLOWED");
        toKillApplication = true;
      }
    } else {
      if (prevTime == 0) {
        Util.writeDateToFile(aContext, curTime + "");
        Util.writeLogFile(aContext, "First Time :: " + curTime + "  status ::OK\n");
        toKillApplication = false;
      } else {
        if (curTime >= prevTime) {
          //app visit time is greater than last visit time and not changed
          Log.e("DATE TIME", "Previous :: " + Util.getDateTextFromFile(aContext) + "   Current :: " + new Date(curTime));
          Util.writeDateToFile(aContext, curTime + "");
          Util.writeLogFile(aContext, "CUR :: " + curTime + " PREV ::" + prevTime + " status ::OK\n");
          toKillApplication = false;
        } else {
          //should kill
          toKillApplication = true;
        }
      }
    }
    return toKillApplication;
  }

  /** delete database on date time change */
  private void deleteLicence(Context aContext) {
    // Removing both databases and the timestamp file makes the next isTimeChanged call find no
    // stored time and treat itself as a first run.
    aContext.deleteDatabase("ideal_licence.db");
    aContext.deleteDatabase("ideal_info.db");
    File file = new File(aContext.getFilesDir() + File.separator + Util.FILE_NAME);
    file.delete();
    Applog.d("DB DELETE", "____________________DELETE__________________");
  }

  private void killApplication(Context aContext) {
    // Shutdown sequence: ACTION_FINISH goes out on the local broadcast bus, the cache directory is
    // deleted, the package's background processes are killed, and signal 9 is sent to this
    // process; failures of the last two are only printed.
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(aContext);
    Intent in = new Intent(ACTION_FINISH);
    manager.sendBroadcast(in);
    //Message sent to kill all finished Actvity
    deleteCache(aContext);
    System.gc();
    try {
      ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
      am.killBackgroundProcesses(aContext.getPackageName());
    } catch (Exception ignore) {
      Applog.d(TAG, "-----Ignore this STARTS NOT KILLED FROM ACTIVITYMANAGER----");
      ignore.printStackTrace();
      Applog.d(TAG, "-----Ignore this ENDS----");
    }
    try {
      android.os.Process.sendSignal(android.os.Process.myPid(), 9);
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }

  /**
   * Static, so a check started by any receiver instance blocks new checks until its onPostExecute
   * resets it to null.
   */
  private static LicenceCheckTask mLicenceCheckTask;

  @Override
  public synchronized void onReceive(Context aContext, Intent anIntent) {
    if (mLicenceCheckTask == null) {
      mLicenceCheckTask = new LicenceCheckTask(aContext);
      mLicenceCheckTask.execute();
    }
  }

  /**
   * Checks the licences and the device date and time in the background
   */
  private class LicenceCheckTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;

    public LicenceCheckTask(Context aContext) {
      mContext = aContext;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
      boolean isLicenseLoad = false;
      PopKornGujaratiVolleyUtils mApplication = ((PopKornGujaratiVolleyUtils) mContext.getApplicationContext());
      // Licences are cleared and reloaded only when the application holds none; an
      // ElearningExceptions during loading leaves isLicenseLoad false and ends with
      // LICENSE_INIT_FAILED.
      if (mApplication.licences == null || mApplication.licences.size() == 0) {
        try {
          mApplication.clearLicenseData();
          mApplication.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
          isLicenseLoad = true;
        } catch (ElearningExceptions e1) {
          isLicenseLoad = false;
          e1.printStackTrace();
        }
      }
      if (!isLicenseLoad) {
        return IdealMessageCode.LICENSE_INIT_FAILED;
      }

      boolean isTeacher = false;
      //Check WhiteBoard subject -> IsTeacher else StudentApp
      isTeacher = mApplication.subjectToAllowCasting != null && mApplication.subjectToAllowCasting.size() > 0;
      if (!isTeacher) {
        for (LicenceInformation licenceInformation : mApplication.licences) {
          if (licenceInformation.getDuration() <= 400) {
            isTeacher = true;
            break;
          }
        }
      }
      if (isTeacher) {
        if (isTimeChanged(mContext)) {
          deleteLicence(mContext);
          return IdealMessageCode.TEACHER_APP_TIME_CHANGED_DELETE_LICENCE;
        }
        return IdealMessageCode.TEACHER_APP_TIME_NOT_CHANGED;
      }
      return IdealMessageCode.STUDENT_APP_NO_DELETE;
    }

    @Override
    protected void onPostExecute(Integer messageID) {
      // Cleared first so the next broadcast can start a new check whatever the result.
      mLicenceCheckTask = null;
      switch (messageID) {
        case IdealMessageCode.STUDENT_APP_NO_DELETE:
          break;
        case IdealMessageCode.TEACHER_APP_TIME_CHANGED_DELETE_LICENCE:
          killApplication(mContext);
          Toast.makeText(mContext, "Status Not Okay", Toast.LENGTH_SHORT).show();
          break;
      }
    }
  }

  /**
   * Deletes a file or directory tree depth first and returns false at the first child that cannot
   * be removed; null, or a path that is neither file nor directory, returns false.
   */
  public static boolean deleteDir(File dir) {
    if (dir != null && dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
      return dir.delete();
    } else if (dir != null && dir.isFile()) {
      return dir.delete();
    } else {
      return false;
    }
  }

  /**
   * Deletes the cache directory itself along with its contents; any exception is printed and
   * swallowed.
   */
  public static void deleteCache(Context context) {
    try {
      File dir = context.getCacheDir();
      deleteDir(dir);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}

/*
 * Shows the level-selection home screen and, on start, either sends an unverified device to
 * registration or runs a set of network checks: app update, device linking, school branding,
 * app-version sync and e-learning content update. Each request goes out through a Controller built
 * with this activity, a URL, a JSON body and a request code, and onTaskCompleted branches on that
 * code to install an APK, save branding, record the synced version or offer an e-learning update.
 * onCreate prepares and extends the local SQLite schema before any of these queries run. An
 * accepted e-learning update is applied by a background task that turns the server response into
 * SQL statements run in one transaction.
 */
package com.selmeria.popkorn.gujarati;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.selmeria.popkorn.gujarati.database.DBLooknLearn;
import com.selmeria.popkorn.gujarati.database.TopicHandler_LooknLearn;
import com.selmeria.popkorn.gujarati.download.DownloadApkService;
import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;
import com.selmeria.popkorn.gujarati.model.SchoolModle;
import com.selmeria.popkorn.gujarati.storage.FileUtilold;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.Utils;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.AsyncTaskCompleteListener;
import com.selmeria.popkorn.gujarati.util.BrandingUtils;
import com.selmeria.popkorn.gujarati.util.Controller;
import com.selmeria.popkorn.gujarati.util.DialogUtils;
import com.selmeria.popkorn.gujarati.util.MyReceiver;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;
import com.selmeria.popkorn.gujarati.util.ZPlayerUtils;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.HardwareUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelSelectionActivity extends BaseActivity implements View.OnClickListener, AsyncTaskCompleteListener {

    /**
     * Text sent through the system share sheet by shareThisApplication.
     */
    private static final String SHARE_MESSGAE = "PopKorn Series for 3 to 5 years of children\u2026Get " + "Books, Audio-Visual Learning and much more for your kids. For details, Call now 000 12345678";
    /**
     * Progress dialog shared by displayPD, dismissPD and ElearningUpdateTask; onTaskCompleted and
     * the task's onPostExecute both close it through dismissPD.
     */
    private ProgressDialog pd;
    private BroadcastReceiver broadcastReceiverForMemorycardMount;
    private PopKornGujaratiVolleyUtils popkornApp;
    /**
     * Entries of the branding folder, filled by listFiles; it stays null until a listing succeeds,
     * and callers check it for null and length before loading logos.
     */
    private String[] fileList;
    /**
     * Last branding record handed to brandingAsyncTask, assigned on its background thread.
     */
    private SchoolModle schoolModle;
    private static final String TAG = "LevelSelectionActivity";
    private ProgressDialog pDialog;
    private TopicHandler_LooknLearn handler;
    /**
     * Raw e-learning update response kept between showElearningDialog and ElearningUpdateTask; it
     * is cleared when the user declines or when the task finishes.
     */
    private String eLearningResponse;
    private DBLooknLearn dbBaseHelper_LooknLearn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_selection);
        findViewById(R.id.iv_pk_level_balbhavan).setOnClickListener(this);
        findViewById(R.id.iv_pk_level_juniour).setOnClickListener(this);
        findViewById(R.id.iv_pk_level_seniour).setOnClickListener(this);

        // The database must exist before initVersionOperations probes its tables, so
        // createDataBase runs first; if it throws IOException the schema migration is skipped for
        // this launch.
        dbBaseHelper_LooknLearn = new DBLooknLearn(this);
        try {
            dbBaseHelper_LooknLearn.createDataBase();
            initVersionOperations();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Previously saved branding, or an installed school app, lets logos show right away
        // without waiting for the network.
        if (PrefrenceHelper.isBrandingDownloaded(LevelSelectionActivity.this)
                || Util.schoolAppInstalledOrNot(this)) {
            loadLogos();
        }

        handler = new TopicHandler_LooknLearn(LevelSelectionActivity.this);
        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        try {
            // Licences are loaded here because getBranding and checkVersioning read
            // popkornApp.licences and send its first entry to the server.
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }

        // An unverified device goes to registration, and finish() removes this screen so Back does
        // not return to it; none of the network checks below run in that case.
        if (!PrefrenceHelper.isVerified(LevelSelectionActivity.this)) {
            Intent intent = new Intent(LevelSelectionActivity.this, RegistrationActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Each call below starts its own request; they do not wait on each other, and their
            // responses can reach onTaskCompleted in any order.
            if (NetUtils.isNetworkAvailable(LevelSelectionActivity.this)) {
                checkingVersion();
                checkApplicationUpdate();
                linkDevice();
                getBranding();
                checkElearningUpdation();
            }

            // Storage is checked on every verified start, even offline, so a removed SD card falls
            // back to internal storage before content is read.
            chechStorage();

            showVersion();

            registerReceiver();
            findViewById(R.id.btnAppSharing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareThisApplication();
                }
            });

            findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LevelSelectionActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each tile writes static AppConstant fields that the next screen reads, so they must be
        // set before startActivity; the first tile also fixes subject and chapter values and turns
        // off game mode.
        switch (view.getId()) {
            case R.id.iv_pk_level_balbhavan:
                AppConstant.BMSID = 113;
                AppConstant.SubjectStandardID=291;
                AppConstant.CHAPTERID=2811;
                AppConstant.IsGame = false;
                intent = new Intent(LevelSelectionActivity.this, TopicActivity.class);
                intent.putExtra("SUBJECTNAME", "Balbhavan -> Learn Zone");
                break;

            case R.id.iv_pk_level_juniour:
                intent = new Intent(LevelSelectionActivity.this, JuniourActivity.class);
                intent.putExtra("LEVELSELECTION", getString(R.string.junior_kg_text));
                AppConstant.BMSID = 114;
                break;

            case R.id.iv_pk_level_seniour:
                intent = new Intent(LevelSelectionActivity.this, SeniourActivity.class);
                intent.putExtra("LEVELSELECTION", getString(R.string.senior_kg_text));
                AppConstant.BMSID = 115;
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks the server for a newer APK by sending the installed versionName and the product id
     * under request code 100.
     */
    private void checkApplicationUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        PackageManager manager = getPackageManager();
        try {

            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            map.put("CurrentVersion", info.versionName);
            Applog.Log("TAG", map.toString());

            JSONObject json = new JSONObject();
            json.put("CurrentVersion", info.versionName);
            json.put("ProductId", AppConstant.PRODUCT_ID);

            new Controller(LevelSelectionActivity.this, AppUrl.getUrl(LevelSelectionActivity.this, AppUrl
                    .GET_LATEST_APK), json.toString(), 100);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(String doc, int requestCode, int errorCode) {
        // A null response only closes any open progress dialog; no request-specific handling runs.
        if (doc == null) {
            dismissPD();
        } else if (requestCode == 100) {
            Applog.Log("LevelSelectionActivity", doc);
            // A non-empty path means the server reported a newer APK. A temp file means an earlier
            // download was started: with no tracked download id (-1) the user is asked again; with
            // a finished download the temp file is renamed and installed; otherwise a toast says
            // it is still downloading. Without a temp file, an already downloaded final APK is
            // installed only if newer, else deleted, and with no file at all the user is asked to
            // download.
            String path = NetUtils.isUpdatedApkAvailable(
                    LevelSelectionActivity.this, "" + doc);
            String mLocalFilePath = AppConstant
                    .getAPKPath(LevelSelectionActivity.this);
            String mTempFilePath = AppConstant
                    .getAPKPath(LevelSelectionActivity.this) + "_tmp";
            File localFilePath = new File(mLocalFilePath);
            File mTempFile;
            if (path != null && !TextUtils.isEmpty(path)) {
                mTempFile = new File(mTempFilePath);
                if (mTempFile.exists()) {
                    if (PrefrenceHelper.getDownloadId(LevelSelectionActivity.this) == -1) {
                        askForUpdateAPK(mTempFile, path);
                    } else {
                        boolean status = NetUtils
                                .getDownloadStatus(
                                        PrefrenceHelper
                                                .getDownloadId(LevelSelectionActivity.this),
                                        LevelSelectionActivity.this);
                        if (status) {
                            File to = updateFile(AppConstant.getAPKPath(LevelSelectionActivity.this)
                                            + "_tmp",
                                    LevelSelectionActivity.this);
                            if (to != null) {
                                Toast.makeText(LevelSelectionActivity.this,
                                        "Downloaded Already",
                                        Toast.LENGTH_LONG).show();
                                installAPK(to, LevelSelectionActivity.this);
                            }
                        } else {
                            Toast.makeText(LevelSelectionActivity.this,
                                    "Updting Already",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (localFilePath.exists()) {
                        if (isNewApk(localFilePath)) {
                            installAPK(localFilePath, LevelSelectionActivity.this);
                        } else {
                            localFilePath.delete();
                        }
                    } else {
                        askForUpdateAPK(mTempFile, path);
                    }
                }
            }

        } else if (requestCode == 200) {
            // Request 200 carries the school branding details for the first licence.
            Log.e(TAG, "GET BRANDING ::  " + doc);
            parseResponse(doc);
        } else if (requestCode == 111) {
            Log.e("TAG", " RESPONSE  :: " + doc);

            try {
                JSONObject object = new JSONObject(doc);
                // Once the server accepts the version, the installed versionCode is stored;
                // checkingVersion compares against this stored value on later starts so the sync
                // is not repeated.
                boolean result = object.getBoolean("UpdateAppVersionResult");
                if (result) {
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        PrefrenceHelper.setVersion(LevelSelectionActivity.this, pinfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 112) {
            Log.e(TAG, "UPDATING USER IFO ::  " + doc);
            try {
                // Request 112 only logs the device-linking result; a missing AddDeviceInfoResult
                // key lands in the catch.
                JSONObject object = new JSONObject("" + doc);
                object.getBoolean("AddDeviceInfoResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 501) {
            Applog.d(TAG, "response ::" + doc);
            JSONObject object = null;
            try {
                object = new JSONObject(doc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a non-empty GeteLearningUpdateDetailResult array is kept and offered to the
            // user, so ElearningUpdateTask always receives at least one entry; an empty array
            // means no update and nothing is shown.
            if (object != null && object.has("GeteLearningUpdateDetailResult")) {
                try {
                    JSONArray array = object.getJSONArray("GeteLearningUpdateDetailResult");
                    if (array.length() > 0) {
                        eLearningResponse = doc;
                        showElearningDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void dismissPD() {
        // Guarded so it can be called when no dialog was ever created or it was already closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }


    private void displayPD() {
        // Creates the dialog only when none exists, so repeated calls do not stack dialogs.
        if (pd == null) {
            pd = ProgressDialog.show(LevelSelectionActivity.this,
                    "Application Update",
                    "Check Application Update..!!", false, false);

        }
    }


    /**
     * Offers to download the APK at path; mTempFile is the partial file from an earlier attempt
     * and is deleted before a new download starts.
     */
    private void askForUpdateAPK(final File mTempFile, final String path) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LevelSelectionActivity.this);
        mBuilder.setTitle("Application update is available?");
        mBuilder.setMessage("Application update is available\nDo you want to download updates?");
        mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTempFile.delete();
                // A preference picks between DownloadApkService and ThinDownloadManager; only the
                // service path gets spaces encoded, e.g. "new app.apk" becomes "new%20app.apk".
                if (!PrefrenceHelper.isDownloadManager(LevelSelectionActivity.this)) {
                    Intent intent = new Intent(LevelSelectionActivity.this, DownloadApkService.class);
                    intent.putExtra("server_path",
                            path.replace(" ", "%20"));
                    LevelSelectionActivity.this.startService(intent);
                } else {
                    downloadApkThinDownloader(path);
                }
            }
        });
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Reads the version from the downloaded archive and returns true only when its versionCode is
     * strictly greater than the installed one, e.g. archive 12 against installed 11 gives true, 11
     * against 11 gives false and the caller deletes the file.
     */
    private boolean isNewApk(File path) {
        boolean isValid = false;
        PackageManager pm = getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path.getAbsolutePath(), 0);
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            if (pi.versionCode > info.versionCode) {
                isValid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isValid;
    }


    /**
     * Downloads the APK with high priority into internal storage under AppConstant.APK_PATH and
     * starts installation from that same path when the download completes.
     */
    private void downloadApkThinDownloader(String url) {
        Uri downloadUri = Uri.parse(url);
        final String apkPath = StorageUtil.getInternalStoragePath() + AppConstant.APK_PATH;
        Uri destinationUri = Uri.parse(apkPath);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri).setDestinationURI(destinationUri).setPriority
                (DownloadRequest.Priority.HIGH).setDownloadListener(new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
                ZPlayerUtils.installAPK(LevelSelectionActivity.this, new File(apkPath));
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                // Failure and progress callbacks only touch pDialog when it exists and is showing.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(LevelSelectionActivity.this, "Problem while Dwonloads", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.setMessage("Downloading Progress:: " + progress);
                }
            }
        });
        // A new manager with a four-thread pool is created for each call.
        int THREAD_POOL_SIZE = 4;
        ThinDownloadManager downloadManager = new ThinDownloadManager(THREAD_POOL_SIZE);
        downloadManager.add(downloadRequest);
    }



    private void installAPK(File path, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.selmeria.popkorn.gujarati.provider", path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // the installer needs read access to the content URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Install Application "));
        } else {
            // Before N a plain file URI works; FLAG_ACTIVITY_NEW_TASK is set because the passed
            // context need not be an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(path);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only paths ending in "_tmp" and returns null for others. It resets the stored
     * download id to -1 so the next update check no longer treats a download as in progress, then
     * strips the suffix, e.g. ".../app.apk_tmp" becomes ".../app.apk", and renames the file to it.
     */
    private File updateFile(String localTempFile, Context context) {
        Applog.Log("LevelSelectionActivity", "DOWNLOAD COMPLETE :: " + localTempFile);
        boolean isTempFile = localTempFile.matches(".*_tmp");
        File to = null;
        if (!isTempFile) {
            return null;
        } else {
            PrefrenceHelper.addDownloadId(this, -1L);
            String newFilePath = localTempFile.substring(0, localTempFile.length() - "_tmp".length());
            File from = new File(localTempFile);
            to = new File(newFilePath);
            from.renameTo(to);
            return to;
        }
    }

    @Override
    protected void onResume() {
        // Licences are reloaded every time the screen returns to the foreground, so changes made
        // on other screens show up here.
        if (popkornApp == null) {
            popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        }
        try {
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant
                    .PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }

        // super.onResume runs after the licence refresh.
        super.onResume();
    }


    private void shareThisApplication() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE_MESSGAE);
        startActivity(Intent.createChooser(sendIntent, "Choose Appication"));
    }


    /**
     * Shows the installed versionName; any lookup failure just leaves the label unchanged.
     */
    private void showVersion() {
        TextView tvVersionName = (TextView) findViewById(R.id.txtVersion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersionName.setText("Version : " + version);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later, if the app is bound to an SD card through a stored URI, it checks the
     * card is still mounted, tries once to recreate the file through that URI, and if the card is
     * still missing reverts to internal storage by clearing the URI, resetting the data path and
     * unbinding the card.
     */
    private void chechStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (PrefrenceHelper.isBindSdcardStatus(LevelSelectionActivity.this) && !TextUtils.isEmpty(PrefrenceHelper.getSharedPrefrenceUri(LevelSelectionActivity.this).toString
                        ())) {
                    FileUtilold fileUtilold = new FileUtilold(LevelSelectionActivity.this);
                    if (!fileUtilold.sdCardMountedWithApp()) {
                        fileUtilold.createFile(PrefrenceHelper.getSharedPrefrenceUri(LevelSelectionActivity.this));
                        if (!fileUtilold.sdCardMountedWithApp()) {
                            PrefrenceHelper.setSharedPrefrenceUri(LevelSelectionActivity.this, "");
                            PrefrenceHelper.setStoreDataPath(LevelSelectionActivity.this, StorageUtil.getInternalStoragePath());
                            PrefrenceHelper.setBindSdcardStatus(LevelSelectionActivity.this, false);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Media mount and removal broadcasts carry a file: data URI, so the filter needs the "file"
     * scheme or MyReceiver would never match them.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        broadcastReceiverForMemorycardMount = new MyReceiver();
        registerReceiver(broadcastReceiverForMemorycardMount, filter);
    }

    /**
     * Sends device identifiers, model, manufacturer, SDK level and app version under request code
     * 112; if the package lookup fails AppVersion is sent as an empty string.
     */
    private void linkDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dinfo = new JSONObject();
            dinfo.put("IMEINO", "" + HardwareUtils.getImeiNo(LevelSelectionActivity.this));
            dinfo.put("Device_SDCSerial", HardwareUtils.getSDCARDiD());
            dinfo.put("Device_Serial", android.os.Build.SERIAL);
            dinfo.put("Device_BTMAC", HardwareUtils.getBluetoothMacAddress());
            dinfo.put("Device_WIFIMAC", HardwareUtils.getWifimacAddress(LevelSelectionActivity.this));
            dinfo.put("Device_BuildModel", android.os.Build.MODEL);
            dinfo.put("Device_Name", android.os.Build.MANUFACTURER);
            dinfo.put("Device_OS", "" + android.os.Build.VERSION.SDK_INT);
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            dinfo.put("AppVersion", version);

            jsonObject.put("dinfo", dinfo);
            jsonObject.put("DeviceId", Utils.getDeviceUniqueId(LevelSelectionActivity.this));
            new Controller(LevelSelectionActivity.this, AppUrl.getUrl(LevelSelectionActivity.this, "/moneyservice/scratchcardservice.svc/AddDeviceInfo"), jsonObject.toString(), 112);
            Log.e(TAG, "UPDATING USER IFO :: " + jsonObject.toString() + "\n URL :: UPDATING" + AppUrl.getUrl(LevelSelectionActivity.this, "/moneyservice/scratchcardservice.svc/AddDeviceInfo"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBranding() {

        // Branding is fetched once; after brandingAsyncTask marks it downloaded this returns at
        // once.
        if (PrefrenceHelper.isBrandingDownloaded(LevelSelectionActivity.this)) {
            return;
        }

        try {

            if (popkornApp == null) {
                popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
            }
            try {
                popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
            } catch (ElearningExceptions elearningExceptions) {
                elearningExceptions.printStackTrace();
            }

            // Without a licence no client details can be requested, so any branding files already
            // on disk are used instead.
            if (popkornApp.licences == null || popkornApp.licences.size() == 0) {
                listFiles(AppConstant.BRANDING_ROOT_FOLDER);
                if (fileList != null && fileList.length > 0) {
                    loadLogos();
                }
                return;
            }

            // When the school app is installed, onCreate already loaded logos, so no client
            // details are requested; otherwise the first licence's scratch card id is sent under
            // request code 200.
            if (!Util.schoolAppInstalledOrNot(this)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("LicenceNumber", (popkornApp.licences.get(0).getScratch_card_id()));
                new Controller(LevelSelectionActivity.this, AppUrl.getUrl(LevelSelectionActivity.this, "/moneyservice/scratchcardservice" +
                        ".svc/GetClientDetail"), jsonObject.toString(), 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces fileList only when dirFrom is an existing directory, so a missing folder leaves the
     * previous value, null at first.
     */
    private void listFiles(String dirFrom) {

        File files = new File(dirFrom);
        if (files.exists() && files.isDirectory()) {
            fileList = files.list();
        }
    }

    /**
     * Reads the client details and downloads branding only if the logo and both feature images are
     * non-empty and not the text "null", which org.json returns from getString for a JSON null.
     * Otherwise any branding already on disk is loaded.
     */
    private void parseResponse(String string) {
        JSONObject objectMain = null;
        try {
            objectMain = new JSONObject(string);
            JSONObject object = objectMain.getJSONObject("GetClientDetailResult");
            SchoolModle modle = new SchoolModle();
            modle.name = object.getString("DisplayName");
            modle.logoPath = object.getString("Logo");
            modle.image1Path = object.getString("FeatureGraphics");
            modle.image2Path = object.getString("FeatureGraphics1");
            if (!TextUtils.isEmpty(modle.logoPath) && !TextUtils.isEmpty(modle.image1Path) && !TextUtils.isEmpty
                    (modle.image2Path)
                    && !modle.image2Path.equalsIgnoreCase("null") && !modle.image1Path.equalsIgnoreCase("null") &&
                    !modle.logoPath.equalsIgnoreCase("null")) {
                // brandingAsyncTask is a single field instance and an AsyncTask can execute only
                // once, so only one branding download can start per activity instance.
                brandingAsyncTask.execute(modle);
            } else {
                listFiles(AppConstant.BRANDING_ROOT_FOLDER);
                if (fileList != null && fileList.length > 0) {
                    loadLogos();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the logo, two feature images and the school name to the branding folders, then
     * marks branding downloaded and refreshes the logos on the UI thread.
     */
    AsyncTask<SchoolModle, Void, Boolean> brandingAsyncTask = new AsyncTask<SchoolModle, Void, Boolean>() {
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "BRANDING STARTED");
        }

        @Override
        protected Boolean doInBackground(SchoolModle... params) {
            // Only the root folder's parent is created here; the image folder is created lazily
            // before the first image is saved.
            File file = new File(AppConstant.BRANDING_ROOT_FOLDER);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            File f = new File(AppConstant.BRANDING_ROOT_FOLDER_IMAGE);

            schoolModle = params[0];
            if (!TextUtils.isEmpty(schoolModle.logoPath) && !schoolModle.logoPath.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.logoPath);
                // The logo goes into the root branding folder, while both feature images go into
                // the image subfolder.
                BrandingUtils.saveImage(
                        LevelSelectionActivity.this,
                        bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER + "school_logo_1.png");
            }

            if (!TextUtils.isEmpty(schoolModle.image1Path) && !schoolModle.image1Path.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.image1Path);
                BrandingUtils.saveImage(
                        LevelSelectionActivity.this,
                        bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER_IMAGE + "Image_1.png");
            }

            if (!TextUtils.isEmpty(schoolModle.image2Path) && !schoolModle.image2Path.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.image2Path);
                BrandingUtils.saveImage(
                        LevelSelectionActivity.this,
                        bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER_IMAGE + "Image_2.png");
            }
            if (!TextUtils.isEmpty(schoolModle.name) && !schoolModle.name.equalsIgnoreCase("null")) {
                BrandingUtils.writeToFile(schoolModle.name, LevelSelectionActivity.this, AppConstant
                        .BRANDING_ROOT_FOLDER + "school_name");
            }
            // Returns true whenever it finishes, so onPostExecute starts IconTask, sets the
            // downloaded flag and reloads logos.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                new IconTask().execute();
                PrefrenceHelper.setBrandingDownloaded(LevelSelectionActivity.this);
                loadLogos();
            }
        }
    };

    /**
     * Parses versionName as a float, e.g. "1.5" becomes 1.5, and syncs the version with the server
     * only when that is greater than the stored value; a name such as "1.2.3" throws
     * NumberFormatException and the sync is skipped.
     */
    private void checkingVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String version = pInfo.versionName;
            float versionNew = Float.parseFloat(version);
            if (versionNew > PrefrenceHelper.getVersion(LevelSelectionActivity.this)) {
                if (NetUtils.isNetworkAvailable(LevelSelectionActivity.this)) {
                    checkVersioning();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one licence; sends the first licence's scratch card id with versionName under
     * request code 111.
     */
    private void checkVersioning() {

        if (popkornApp.licences == null || popkornApp.licences.size() == 0) {
            return;
        }
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            JSONObject json = new JSONObject();
            json.put("LicenceNumber", popkornApp.licences.get(0).getScratch_card_id());
            json.put("AppVersion", version);
            new Controller(LevelSelectionActivity.this, AppUrl.getUrl(LevelSelectionActivity.this, "/moneyservice/scratchcardservice.svc/updateappversion"), json.toString(), 111);
            Log.e(TAG, json.toString() + "\n URL :: " + AppUrl.getUrl(LevelSelectionActivity.this, "/moneyservice/scratchcardservice.svc/updateappversion"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one entry per registered standard with the content version this device holds, and
     * posts the list under request code 501 so the server can send newer e-learning content.
     */
    private void checkElearningUpdation() {
        JSONArray ssmidArray = new JSONArray();
        ArrayList<ELModel> modelArrayList = new ArrayList<>();
        try {
            // Takes the highest applied (updated=1) version per registered standard from
            // ELVersionMaster.
            String query = "select max(VersionID) as VersionID , SSMId from ELVersionMaster where updated=1 and SSMId " +
                    "in (" + Joiner.on(",").join(popkornApp.registeredStandard) + ") group by " + "SSMId ";

            Cursor cur = dbBaseHelper_LooknLearn.selectRecord(query);
            if (cur != null && cur.moveToFirst()) {
                do {
                    ELModel model = new ELModel();
                    model.SSMId = cur.getInt(cur.getColumnIndex("SSMId"));
                    int tVersion = cur.getInt(cur.getColumnIndex("VersionID"));
                    // The reported version is the larger of the applied version and the
                    // full-database version, e.g. 3 and 5 give ClientVersion 5.
                    int tFullDbVersion = getElearningVersionFromFulldb(model.SSMId);
                    if (tVersion < tFullDbVersion) {
                        tVersion = tFullDbVersion;
                    }
                    model.ClientVersion = tVersion;
                    modelArrayList.add(model);
                } while (cur.moveToNext());
            }

            // Every registered standard gets exactly one entry: a standard found by the query
            // sends its computed version, one missing from it sends ClientVersion 0. For standards
            // [10, 20] with only 10 found, the array is [{ClientVersion:5, SSMId:10},
            // {ClientVersion:0, SSMId:20}].
            for (Integer ssmID : popkornApp.registeredStandard) {
                // standards without a local version entry are sent with version 0
                ELModel tModel = new ELModel();
                tModel.SSMId = ssmID;
                boolean isAvailable = true;
                for (ELModel model : modelArrayList) {
                    if (model.SSMId == ssmID) {
                        tModel = null;
                        isAvailable = false;

                        // Gson writes the field names ClientVersion and SSMId as JSON keys, so
                        // these names are part of the request format.
                        Gson gson = new Gson();
                        String responses = gson.toJson(model);

                        JSONObject jsonObject = new JSONObject(responses);
                        ssmidArray.put(jsonObject);
                        break;
                    }
                }

                if (isAvailable && tModel != null) {
                    tModel.ClientVersion = 0;
                    Gson gson = new Gson();
                    String responses = gson.toJson(tModel);
                    JSONObject jsonObject = new JSONObject(responses);
                    ssmidArray.put(jsonObject);
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obj", ssmidArray);
            jsonObject.put("TestOrLive", "1");
            String url = AppUrl.getUrl(LevelSelectionActivity.this, "/webservices/user.svc/GeteLearningUpdateDetail");
            new Controller(LevelSelectionActivity.this, url, jsonObject.toString(), 501);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the highest active version for the standard in eLearningUpdateVersionEntry; the CASE
     * turns no rows into 0, and any value not above 0, or a query failure, gives 1.
     */
    private int getElearningVersionFromFulldb(int id) {
        try {
            String strQuety = "select case when max(Version) is null then 0 else max(Version) end from " +
                    "eLearningUpdateVersionEntry where SSMId= " + id + " and IsActive=1";

            Cursor cur = dbBaseHelper_LooknLearn.selectRecord(strQuety);
            if (cur != null && cur.moveToFirst()) {
                int i = cur.getInt(0);
                if (i > 0) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Request entry serialized by Gson; field names become JSON keys, so renaming them changes
     * what the server receives.
     */
    class ELModel {
        public int ClientVersion;
        public int SSMId;
    }

    /**
     * Asks before applying content changes; Yes hands the stored response to ElearningUpdateTask,
     * No discards it.
     */
    private void showElearningDialog() {
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.title_elearning_update);
        mBuilder.setMessage(R.string.description_elearning_update);
        mBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ElearningUpdateTask(eLearningResponse).execute();
            }
        });
        mBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                eLearningResponse = null;
                dialogInterface.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Applies one e-learning update response to the local database and removes files of deleted
     * media, reporting 0 for applied, 1 for failure and 2 for nothing to do.
     */
    private class ElearningUpdateTask extends AsyncTask<Void, Void, Integer> {
        private String response;

        public ElearningUpdateTask(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the shared pd field so onPostExecute can close it through
            // dismissPD.
            pd = ProgressDialog.show(LevelSelectionActivity.this, "Response Success", "Checking Local data");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int status = 0;
            SQLiteDatabase database = null;
            List<String> allQueries = new ArrayList<>();
            try {
                JSONObject jsonObjectMain = new JSONObject(response);
                JSONArray array = jsonObjectMain.getJSONArray("GeteLearningUpdateDetailResult");
                List<String> fileToDeletePath = new ArrayList<>();

                // For each standard in the response the statements follow a fixed order: media,
                // topic and subtopic deletions, then topic, subtopic and media inserts, then a
                // version row marked updated=1.
                for (int k = 0; k < array.length(); k++) {
                    JSONObject jsonObject = array.getJSONObject(k);
                    // DeleteMedia, DeleteTopic, DeleteSubTopic, AddOrUpdateTopic and
                    // AddOrUpdateMedia are read with getJSONArray, so an entry missing any of them
                    // throws and the task returns 1; only AddOrUpdateSubTopicMaster is optional.
                    JSONArray deleteMediaIds = jsonObject.getJSONArray("DeleteMedia");
                    if (deleteMediaIds != null && deleteMediaIds.length() > 0) {
                        String filter = joinIds(deleteMediaIds);
                        // Media file paths are read now, before any delete statement runs, because
                        // the rows holding MFPath are removed once the queries execute.
                        getFileDeleteList(fileToDeletePath, filter);
                        String deleteMediaString = "delete from MediaFileMaster where MFID in (" + filter + ")";
                        allQueries.add(deleteMediaString);
                    }
                    //delete topic
                    JSONArray deleteTopicIds = jsonObject.getJSONArray("DeleteTopic");
                    if (deleteTopicIds != null && deleteTopicIds.length() > 0) {
                        String deleteTopicString = "delete from TopicMaster where TopicID in (" + joinIds(deleteTopicIds) + ")";
                        allQueries.add(deleteTopicString);
                    }
                    //delete sub toic
                    JSONArray deleteSubTopicIds = jsonObject.getJSONArray("DeleteSubTopic");
                    if (deleteSubTopicIds != null && deleteSubTopicIds.length() > 0) {
                        String deleteTopicString = "delete from SubTopicMaster where STMSubTopicID in (" +
                                joinIds(deleteSubTopicIds) + ")";
                        allQueries.add(deleteTopicString);
                    }


                    //update or add topic
                    ArrayList<String> AddOrUpdateTopic = new ArrayList<>();
                    JSONArray addUpdateTopic = jsonObject.getJSONArray("AddOrUpdateTopic");
                    for (int j = 0; j < addUpdateTopic.length(); j++) {
                        JSONObject temp = addUpdateTopic.getJSONObject(j);
                        // Single quotes in text are doubled so names such as "Rohan's" stay inside
                        // the SQL literal; booleans are written as 1 or 0.
                        AddOrUpdateTopic.add("Insert or replace into TopicMaster (ChapterID,IsActive,TopicID," +
                                "TopicName,TopicNumber) values (" + temp.getInt("ChapterID") + "," + (temp.getBoolean
                                ("IsActive") ? 1 : 0) + "," + temp.getInt
                                ("TopicID") + ",'" + temp.getString("TopicName").replace("'", "''") + "'," + temp.getInt
                                ("TopicNumber") + ");");
                    }
                    allQueries.addAll(AddOrUpdateTopic);

                    ArrayList<String> AddOrUpdateSUBTopic = new ArrayList<>();
                    if (jsonObject.has("AddOrUpdateSubTopicMaster")) {
                        JSONArray addUpdateSubTopic = jsonObject.getJSONArray("AddOrUpdateSubTopicMaster");
                        if (addUpdateSubTopic != null && addUpdateSubTopic.length() > 0) {
                            for (int j = 0; j < addUpdateSubTopic.length(); j++) {
                                JSONObject temp = addUpdateSubTopic.getJSONObject(j);
                                AddOrUpdateSUBTopic.add("Insert into SubTopicMaster ([STMSubTopicID],[STMSubTopicName],[STMSubTopicNo],[STMTopicID]" +
                                        " ,[IsActive])  values (" + temp.getInt("STMSubTopicID") + ",'" + temp
                                        .getString("STMSubTopicName").replace("'", "''") + "'," + temp.getInt("STMSubTopicNo") + "," + temp
                                        .getInt("STMTopicID") + " ,1);");
                            }
                            allQueries.addAll(AddOrUpdateSUBTopic);
                        }
                    }

                    //update or add media file
                    ArrayList<String> AddOrUpdateMedia = new ArrayList<>();
                    JSONArray addMediFile = jsonObject.getJSONArray("AddOrUpdateMedia");
                    for (int j = 0; j < addMediFile.length(); j++) {
                        JSONObject temp = addMediFile.getJSONObject(j);
                        // Media rows are written with isUpdated=1; initVersionOperations adds that
                        // column to older databases.
                        AddOrUpdateMedia.add("Insert or replace into MediaFileMaster (FCID, FileCategory,FileLength," +
                                "FileType,MFChapterID,MFExtension ,MFID,MFIsActive,MFOriginalName,MFPath,MFSequence," +
                                "MFSubTopicID,MFSystemName,MFTopicID,StandardSubjectMapID," + "" +
                                "isUpdated" + ") values (" + temp.getInt("FCID") +
                                "," + temp.getInt("FileCategory") + ","
                                + temp.getInt("FileLength") + "," + temp.getInt("FileType") + "," + temp.getInt
                                ("MFChapterID") + ",'" + temp.getString("MFExtension").replace("'", "''") + "'," + temp.getInt("MFID") +
                                "," + (temp.getBoolean("MFIsActive") ? 1 : 0) + ",'"
                                + temp.getString("MFOriginalName").replace("'", "''") + "','" + temp.getString
                                ("MFPath").replace("'", "''") + "'," + temp.getInt("MFSequence") + "," + temp.getInt("MFSubTopicID") +
                                ",'" + temp.getString("MFSystemName").replace("'", "''") + "' ," + temp.getInt("MFTopicID") + " ," +
                                temp
                                        .getInt("StandardSubjectMapID") + ",1)");
                    }
                    allQueries.addAll(AddOrUpdateMedia);

                    // Each entry always adds this version row, so allQueries is empty only when
                    // the response array has no entries.
                    String insetVersion = "Insert into " + "ELVersionMaster" + "( VersionID,SSMId,updated) values (" + jsonObject.getInt
                            ("VersionId") + "," + jsonObject.getInt("SSMId") + ",1);";
                    allQueries.add(insetVersion);
                }
                if (allQueries.size() == 0) {
                    status = 2;
                } else {
                    // adding version table creation string on the top
                    String createTable = "create table if not exists [" + "ELVersionMaster" +
                            "] (id INTEGER PRIMARY KEY AUTOINCREMENT,[VersionID] " +
                            "INTEGER, [SSMId] INTEGER, [updated] INTEGER DEFAULT 0)";
                    allQueries.add(0, createTable);
                    database = dbBaseHelper_LooknLearn.openDataBaseForWrite();
                    // All statements run in one transaction, so any failure rolls back the whole
                    // update.
                    database.beginTransaction();
                    for (String s : allQueries) {
                        database.execSQL(s);
                    }
                    String intLocation = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator;
                    String mExLocation = StorageUtil.getExternalStoragePath(LevelSelectionActivity.this) + "PkGujarati" + File.separator;
                    String mExLocation1 = StorageUtil.getExternalStoragePath(LevelSelectionActivity.this) +
                            "PkGujarati" + "_1" + File.separator;
                    FileUtilold fileUtilold = new FileUtilold(LevelSelectionActivity.this);
                    // Each deleted media path is removed under three roots: internal storage,
                    // external storage, and the external "_1" folder.
                    for (String path : fileToDeletePath) {
                        File file1 = new File(intLocation + path);
                        fileUtilold.deleteFile(file1);
                        File file2 = new File(mExLocation + path);
                        fileUtilold.deleteFile(file2);
                        File file3 = new File(mExLocation1 + path);
                        fileUtilold.deleteFile(file3);
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }

            } catch (Exception e) {
                // Any parse, SQL or file error reports status 1.
                status=1;
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            return status;
        }

        /**
         * Joins the ids as a comma list for an SQL IN clause, e.g. [4, 7, 9] becomes "4,7,9";
         * reading each as a long makes a non-numeric id throw.
         */
        private String joinIds(JSONArray ids) throws JSONException {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.length(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(ids.getLong(i));
            }
            return builder.toString();
        }

        /**
         * Adds the stored path of every listed media row to fileToDeletePath, with backslashes
         * turned into forward slashes and runs of slashes reduced, e.g. "media\\a.mp4" with two
         * backslashes becomes "media//a.mp4" and then "media/a.mp4".
         */
        private void getFileDeleteList(List<String> fileToDeletePath, String filter) {
            String strSelect = "select MFPath from MediaFileMaster where MFID in (" + filter + ")";
            Cursor cur = dbBaseHelper_LooknLearn.selectRecord(strSelect);
            if (cur != null && cur.moveToFirst()) {
                do {
                    fileToDeletePath.add(cur.getString(0).replaceAll("\\\\", "/").replaceAll("////", "/").replaceAll("//", "/"));
                } while (cur.moveToNext());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            String message = null;
            // Maps the status from doInBackground to the message shown to the user.
            switch (result) {
                case 0:
                    message = "Elearning Entries updated";
                    break;
                case 1:
                    message = "Error.! Elearning Not Updated";
                    break;
                case 2:
                    message = "Already up-to-date";
                    break;
            }
            dismissPD();
            DialogUtils.showAlertDialog(LevelSelectionActivity.this, message);
            // The response is cleared so a later dialog cannot apply it twice.
            eLearningResponse = null;
        }
    }

    /**
     * Rebuilds the test result tables and views from scratch, dropping stored results and question
     * rows of type 2, then closes the helper.
     */
    private void initDBOperations() {
        dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists ResultDetails");
        dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists ResultMaster");
        dbBaseHelper_LooknLearn.getDB().execSQL("drop View if exists RSView");
        dbBaseHelper_LooknLearn.getDB().execSQL("delete from QuestionMaster where QuestionType=2");

        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE  [ResultMaster] ( [TestID] INTEGER  NOT NULL PRIMARY KEY " +
                "AUTOINCREMENT, [SubjectID] integer  NOT NULL, [TestDate] datetime  NULL, [TotalQuestions] integer  NOT NULL, " +
                "[RightAnswers] integer  NOT NULL, [WrongAnswers] integer  NOT NULL, [SkippedQuestions] integer  NOT NULL, " +
                "[TotalTime] NUMERIC  NULL, [TimeTaken] NUMERIC  NULL, [CreatedDate] datetime  NULL, [IsActive] boolean  " +
                "NULL);");

        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE if not exists [ResultDetails] ([TestDetailID] INTEGER  NOT NULL PRIMARY " +
                "KEY AUTOINCREMENT,[TestID] integer  NOT NULL,[QuestionID] integer  NULL,[OptionNo] integer  NULL,[IsRightAnswer] " +
                "boolean  NULL,[CreatedDate] datetime  NULL,[IsActive] BOOLEAN  NULL,[option1] INTEGER  NULL,[option2] INTEGER  NULL," +
                "[option3] INTEGER  NULL,[option4] INTEGER  NULL);");
        // RSView gives per-test, per-chapter totals; e.g. four 2-mark questions with three right
        // answers give TotalMarks 8 and ObtainedMarks 6.
        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE VIEW RSView AS  select RD.testid, " +
                "CM.chapterid as CMChapterID ,CM.ChapterName as CMChapterName ,QM.QuestionMarks, " +
                "count(QM.QuestionMarks) TotalQuestions, count(QM.QuestionMarks)*QM.QuestionMarks as TotalMarks, " +
                "SUM(case when IsRightAnswer = 1 then 1 else 0 end)* QuestionMarks as ObtainedMarks" +
                "   from ResultDetails  RD inner join questionmaster QM on(Rd.QuestionId=QM.QuestionID) " +
                "inner join topicmaster TM on (Qm.topicid = TM.TopicID)   inner join chaptermaster CM on " +
                "(TM.chapterID=cm.chapterid)  group by RD.testid, CMChapterID ,CMChapterName,QM.QuestionMarks;");

        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE VIEW if not exists resultview AS select RD.testid as testid, " +
                "RD.questionid as questionid,QM.QuestionMarks as QMMarks, RD.OptionNo as OptionNo, " +
                "RD.IsRightAnswer as IsRightAnswer from  resultdetails RD  inner join questionmaster QM on " +
                "(RD.QuestionID=QM.QuestionID);"
        );

        dbBaseHelper_LooknLearn.close();
    }

    /**
     * Migrates older databases by probing for columns: getColumnIndex returns -1 for a missing
     * column and getInt(-1) throws, which triggers the schema change. The probes only run when the
     * table has at least one row.
     */
    private void initVersionOperations() {
        Cursor cur = dbBaseHelper_LooknLearn.selectRecord("select * from " + "ChapterMaster");
        if (cur != null && cur.moveToFirst()) {
            try {
                cur.getInt(cur.getColumnIndex("ChapterVersion"));
            } catch (Exception e) {
                // A missing ChapterVersion column adds it with default 1 and recreates the
                // VersionMaster and DataVersionDetail tables empty.
                dbBaseHelper_LooknLearn.openDataBaseForWrite();
                dbBaseHelper_LooknLearn.getDB().execSQL("ALTER TABLE " + "ChapterMaster" +
                        " ADD ChapterVersion INTEGER DEFAULT 1");
                dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists VersionMaster");
                dbBaseHelper_LooknLearn.getDB().execSQL(" CREATE TABLE IF NOT EXISTS [VersionMaster] ( [id] INTEGER " +
                        "PRIMARY KEY AUTOINCREMENT, [SSMappingID] INTEGER,[DataVersion] INTEGER);");

                dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists DataVersionDetail");
                dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE [DataVersionDetail] ([id] INTEGER PRIMARY " +
                        "KEY AUTOINCREMENT,[VersionID] INTEGER, [chapterId] INTEGER,[url] TEXT,  [updated] INTEGER " +
                        "DEFAULT 0)"
                );
            }
        }

        cur = dbBaseHelper_LooknLearn.selectRecord("select * from " + "MediaFileMaster");
        if (cur != null && cur.moveToFirst()) {
            try {
                cur.getInt(cur.getColumnIndex("isUpdated"));
            } catch (Exception e) {
                // isUpdated is added with default 0 because ElearningUpdateTask writes that column
                // on media inserts.
                dbBaseHelper_LooknLearn.getDB().execSQL("ALTER TABLE " + "MediaFileMaster" + " ADD " + "isUpdated" + " INTEGER DEFAULT 0");
            }
        }

        try {
            // When selectRecord returns null for ELVersionMaster, the table is created with the
            // same schema ElearningUpdateTask uses, so checkElearningUpdation can query it.
            if (dbBaseHelper_LooknLearn.selectRecord("select * from " + "ELVersionMaster") == null) {
                String createTable = "create table if not exists [" + "ELVersionMaster" +
                        "] (id INTEGER PRIMARY KEY AUTOINCREMENT,[VersionID] INTEGER" +
                        ", [SSMId] INTEGER, [updated] INTEGER DEFAULT 0)";
                dbBaseHelper_LooknLearn.getDB().execSQL(createTable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

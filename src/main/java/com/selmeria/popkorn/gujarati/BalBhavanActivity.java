/*
 * Shows the Bal Bhavan level screen with an ebook button and a video button for each of two
 * subjects. init wires the buttons and sets up licences on the application object, and onClick
 * reads that licence state later, so init must run first. An ebook tap stores the standard id in
 * AppConstant, chooses the full or demo name, and calls openPDF. openPDF may drop casting, then
 * opens the first local copy it finds or falls back to downloadPDF. downloadPDF picks a
 * destination from the Android version and the storage preference, and uses the static listFiles
 * shared with DownloadService_All_videos to reject a second download of the same file.
 */
package com.selmeria.popkorn.gujarati;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.download.DownloadData;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.ebook.FullScreenViewActivity;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.IdealUtils;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;
import com.selmeria.registration.ElearningExceptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class BalBhavanActivity extends BaseActivity implements View.OnClickListener {


    private TextView txtSubjectName;
    private String subjectName;
    private Button btnEbookPaPagali, btnVideoPaPagali;
    private Button btnEbookSarjan, btnVideoSarjan;
    private PopKornGujaratiVolleyUtils popkornApp;
    private static final String TAG = "BalBhavanActivity";
    /**
     * Holds the last selected live-video route; only openPDF sets it, and only on API 17 and
     * above.
     */
    MediaRouter.RouteInfo route = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bal_bhavan);

        init();
        // Logos load only when branding has been downloaded or the school app is installed;
        // otherwise the screen keeps its default look.
        if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this))
            loadLogos();
    }

    private void init() {
        btnEbookPaPagali = (Button) findViewById(R.id.btn_level_02_pa_pa_pagali);
        btnEbookSarjan = (Button) findViewById(R.id.btn_level_02_sarjan_kariye);
        btnVideoPaPagali = (Button) findViewById(R.id.btn_level_02_pa_pa_pagali_play);
        btnVideoSarjan = (Button) findViewById(R.id.btn_level_02_sarjan_kariye_play);

        btnEbookPaPagali.setOnClickListener(this);
        btnEbookSarjan.setOnClickListener(this);
        btnVideoPaPagali.setOnClickListener(this);
        btnVideoSarjan.setOnClickListener(this);

        txtSubjectName = (TextView) findViewById(R.id.txtSubjectName);
        subjectName = getIntent().getStringExtra(AppConstant.Extra.LEVELSELECTION);
        // String concatenation turns a missing extra into the text "null" instead of passing null
        // to setText.
        txtSubjectName.setText("" + subjectName);
        // The list is static and shared with the download service, so it is created once here if
        // absent; downloadPDF calls contains and add on it without a null check.
        if (DownloadService_All_videos.listFiles == null) {
            DownloadService_All_videos.listFiles = new ArrayList<String>();
        }

        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        // A licence setup failure is only printed, so licences can stay null or empty; every ebook
        // tap then falls through to the demo file.
        try {
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        Intent in = null;
        if (v.getId() == R.id.btn_level_02_pa_pa_pagali) {
            // The id must be stored before openPDF, because openPDF reads
            // AppConstant.SubjectStandardID for its casting check. Example: licences non-empty and
            // registeredStandard contains 274 gives pa_pa_pagali_balbhavan; any other case gives
            // pa_pa_pagali_balbhavan_demo.
            AppConstant.SubjectStandardID=274;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN);
                }
                else{
                    openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN_DEMO);
                }
            }
            else{
                openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN_DEMO);
            }

        }  else if (v.getId() == R.id.btn_level_02_sarjan_kariye) {
            // Same choice as above for standard 273: full chalo_sarjan_balbhavan only if licensed
            // and registered, otherwise the demo name.
            AppConstant.SubjectStandardID=273;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN);
                }
                else{
                    openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN_DEMO);
                }
            }
            else{
            openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN_DEMO);
            }

        }else if (v.getId() == R.id.btn_level_02_pa_pa_pagali_play) {
            // Video buttons pass the standard, chapter and game flag through the AppConstant
            // statics; SUBJECTNAME is the only Intent extra.
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID=274;
            AppConstant.CHAPTERID = 2467;
            in = new Intent(this, TopicActivity.class);
            in.putExtra("SUBJECTNAME", "BALBHAVAN -> Pa pa pagli");
        }else if (v.getId() == R.id.btn_level_02_sarjan_kariye_play) {
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID=273;
            AppConstant.CHAPTERID = 2466;
            in = new Intent(this, TopicActivity.class);
            in.putExtra("SUBJECTNAME", "BALBHAVAN -> CHALO SARJAN KAYIYE");
        }
        // in stays null for the ebook buttons, because openPDF starts its own activity or a
        // download.
        if (in != null) {
            startActivity(in);
        }

    }

    /**
     * Builds a dialog titled with the app name that cannot be cancelled by tapping outside; Ok
     * only dismisses it.
     */
    private void displayAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // On pressing Ok button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // Showing Alert Message
        alertDialog.setCancelable(false);

        alertDialog.show();
    }


    /**
     * fileName is a base name without extension; every path built here and in downloadPDF appends
     * .pdf to it.
     */
    private void openPDF(String fileName) {

        // The casting check runs only for a licensed, registered standard whose entry in
        // subjectToAllowCasting is false or missing. Example: {"274": true} skips the check and
        // keeps casting; {"274": false} or no key goes on to inspect the route.
        if (popkornApp.licences != null && popkornApp.licences.size() > 0
                && popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)
                && (popkornApp.subjectToAllowCasting.containsKey( String.valueOf( AppConstant.SubjectStandardID ) ) ? !popkornApp.subjectToAllowCasting.get( String.valueOf( AppConstant.SubjectStandardID ) ) : true)) {
            // MediaRouter needs API 16, and getSelectedRoute with getPresentationDisplay needs API
            // 17, hence the two nested version checks.
            if (Build.VERSION.SDK_INT >= 16) {
                MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                if (mMediaRouter != null) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                        // A non-null presentation display means video is going to a second screen,
                        // so casting is disconnected before the PDF opens.
                        if (route.getPresentationDisplay() != null) {
                            IdealUtils.disconnectCasting( BalBhavanActivity.this );
                        }
                    }
                }
            }
        }
        File file = new File( StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator
                + fileName + AppConstant.EXTENTION_PDF);

        File file_external = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator
                + fileName + AppConstant.EXTENTION_PDF);

        File file_external_1 = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator
                + fileName + AppConstant.EXTENTION_PDF);

        // Locations are tried in a fixed order: internal PkGujarati, external PkGujarati, then
        // external PkGujarati_1. The first existing file wins, and the extra passed is rebuilt
        // from the same parts as the File that was checked.
        if (file.exists()) {
            // play pdf
            Intent in = new Intent(this, FullScreenViewActivity.class);
            in.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator
                    + fileName + AppConstant.EXTENTION_PDF);
            startActivity(in);
        } else if (file_external.exists()) {
            // play pdf
            Intent in = new Intent(this, FullScreenViewActivity.class);
            in.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator
                    + fileName + AppConstant.EXTENTION_PDF);
            startActivity(in);
        } else if (file_external_1.exists()) {
            // play pdf
            Intent in = new Intent(this, FullScreenViewActivity.class);
            in.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator
                    + fileName + AppConstant.EXTENTION_PDF);
            startActivity(in);
        }
        else {
            // download pdf
            downloadPDF(fileName + AppConstant.EXTENTION_PDF);

        }
    }

    /**
     * URL is the download base plus the file name. The temp file is always in internal PkGujarati
     * with a _tmp suffix, and the final path depends on the branch taken below.
     */
    private void downloadPDF(String name) {
        String URL = AppUrl.getDownLoadUrl(this) + name;
        String file_path_lolipop = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name;
        String file_path_for_lolipop = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + name;
        String file_path = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + name;
        String mTempFilePath = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name + "_tmp";

        // A duplicate download is blocked if the temp file is already on disk or its path is in
        // the shared list; the path is added before the download starts so repeated taps are
        // rejected, and taken out again when the storage dialog is shown instead.
        if (!new File(mTempFilePath).exists() && !DownloadService_All_videos.listFiles.contains(mTempFilePath)) {
            if (NetUtils.isNetworkAvailable(this)) {
                DownloadService_All_videos.listFiles.add(mTempFilePath);
                // On Android 5 with the memory card chosen, the file goes to external PkGujarati_1
                // with no write test. On older versions with the memory card chosen, the card is
                // tested first and the file goes to external PkGujarati. With internal storage
                // chosen, it goes to internal PkGujarati.
                if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, file_path_for_lolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                } else if (PrefrenceHelper.isMemoryCardSelected(this)) {
                    if (!isDownloadPathExist(PrefrenceHelper.getStoreDataPath(this))) {
                        // The path is removed before the dialog so that a later tap, after the
                        // storage choice changes, is not blocked as a download in progress.
                        DownloadService_All_videos.listFiles.remove(mTempFilePath);
                        showStorageDialog();
                    } else {
                        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                        DownloadData downloadData = new DownloadData();
                        downloadData.downloadData(mTempFilePath, file_path, URL, getString(R.string.app_name), this);
                        Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                    }
                } else {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, file_path_lolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                }
            } else
                NetUtils.showNetworkDiaqlog(this);
        } else {
            Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true without touching the disk on Android 5, or when the memory card is not
     * selected. Otherwise it writes and deletes a temp.txt probe under path and returns false only
     * on IOException; any other exception is printed and leaves the result true.
     */
    private boolean isDownloadPathExist(String path) {
        boolean isValid = true;
        if (SystemUtil.isAndroid5()){
            return isValid;
        }else if (!PrefrenceHelper.isMemoryCardSelected(this))
            return isValid;
        // Any leftover probe under path + PkGujarati is deleted before and after the write test.
        File data = new File(path + "PkGujarati" + File.separator + "temp.txt");
        data.delete();
        try {

            File gpxfile = new File(path + File.separator, "temp.txt");
            Log.d("PATHS", path + File.separator + "temp.txt");
            if (gpxfile.exists()) {
                gpxfile.delete();
            } else {
                // Parent folders are created when the probe does not exist, so the write fails
                // only if the storage itself refuses it.
                gpxfile.getParentFile().mkdirs();
            }
            BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile));

            bW.write("test");
            bW.newLine();
            bW.flush();
            bW.close();
            gpxfile.delete();
            data.delete();
        } catch (IOException ignore) {
            Log.e("IGNORE", "**IGNORE**");
            ignore.printStackTrace();
            Log.e("IGNORE", "**IGNORE**");
            isValid = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * The dialog cannot be cancelled by tapping outside; Setting opens SettingsActivity and Cancel
     * dismisses it, and neither button restarts the download.
     */
    public void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Ideal Experiential Learning.")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(BalBhavanActivity.this, SettingsActivity.class);
                        startActivity(in);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
}

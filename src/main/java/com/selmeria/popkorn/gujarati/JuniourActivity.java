/*
 * Shows one level's subject menu, where each of five subjects has an ebook, a video and a game
 * button, and routes each tap to a PDF viewer, a download or the topic screen. onCreate builds the
 * views through init, which also sets up the application object and its licences; onClick reads
 * that object to choose between a full and a demo PDF. Video and game taps write the subject,
 * chapter and game flag into static fields of AppConstant before starting TopicActivity. The ebook
 * path runs onClick, then openPDF, then downloadPDF, and shares the static
 * DownloadService_All_videos.listFiles list of temporary paths to keep one download per file.
 */
package com.selmeria.popkorn.gujarati;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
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

/**
 * The activity registers itself as the click listener for all fifteen buttons, so every tap on
 * this screen goes through the single onClick below.
 */
public class JuniourActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JuniourActivity";

    /**
     * One field per subject in each row: ebook buttons open or fetch a PDF, while video and game
     * buttons open TopicActivity.
     */
    private AppCompatButton btnEbookAspasDuniya, btnEbookMath, btnEbookGujarati, btnEbookSarjan, btnEbookEnglish;
    private AppCompatButton btnVideoAspasDuniya, btnVideoMath, btnVideoGujarati, btnVideoSarjan, btnVideoEnglish;
    private AppCompatButton btnGameAspasDuniya, btnGameMath, btnGameGujarati, btnGameSarjan, btnGameEnglish;

    private TextView txtSubjectName;
    private Typeface tfShruti;
    /**
     * Read from the LEVELSELECTION intent extra; if the extra is absent this is null and the title
     * shows the text "null".
     */
    private String subjectName;

    /**
     * The application object, cast in init; its licences, registeredStandard and
     * subjectToAllowCasting fields decide full or demo content and whether casting is cut.
     */
    private PopKornGujaratiVolleyUtils popkornApp;
    /**
     * Written by openPDF with the selected live video route, and only on API 17 and above.
     */
    MediaRouter.RouteInfo route = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_juniour);
        // init must run before any click is handled, because onClick and openPDF dereference
        // popkornApp, which init assigns.
        init();
        // Logos are loaded only when branding has been downloaded or the school app is installed;
        // otherwise the layout's defaults stay.
        if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)) {
            loadLogos();
        }
    }

    /**
     * setSupportBackgroundTintList is a restricted support library API, which is why the lint
     * check is suppressed for this method.
     */
    @SuppressLint("RestrictedApi")
    private void init() {

        // The font loaded here is applied only to the subject title below.
        tfShruti = Typeface.createFromAsset(getAssets(), "SHRUTI.TTF");

        // Three tint lists colour the buttons by kind, so each row of ebook, video or game buttons
        // shares one colour.
        ColorStateList eBookColorList = ContextCompat.getColorStateList(this, R.color.colorAccent);
        ColorStateList videoColorList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        ColorStateList gameColorList = ContextCompat.getColorStateList(this, R.color.primary);

        btnEbookAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya);
        btnEbookAspasDuniya.setSupportBackgroundTintList(eBookColorList);

        btnEbookMath = (AppCompatButton) findViewById(R.id.btn_level_02_maths);
        btnEbookMath.setSupportBackgroundTintList(eBookColorList);

        btnEbookGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati);
        btnEbookGujarati.setSupportBackgroundTintList(eBookColorList);

        btnEbookSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye);
        btnEbookSarjan.setSupportBackgroundTintList(eBookColorList);

        btnEbookEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english);
        btnEbookEnglish.setSupportBackgroundTintList(eBookColorList);

        btnVideoAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya_play);
        btnVideoAspasDuniya.setSupportBackgroundTintList(videoColorList);

        btnVideoMath = (AppCompatButton) findViewById(R.id.btn_level_02_maths_play);
        btnVideoMath.setSupportBackgroundTintList(videoColorList);

        btnVideoGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati_play);
        btnVideoGujarati.setSupportBackgroundTintList(videoColorList);

        btnVideoSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye_play);
        btnVideoSarjan.setSupportBackgroundTintList(videoColorList);

        btnVideoEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english_play);
        btnVideoEnglish.setSupportBackgroundTintList(videoColorList);

        btnGameAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya_game);
        btnGameAspasDuniya.setSupportBackgroundTintList(gameColorList);

        btnGameMath = (AppCompatButton) findViewById(R.id.btn_level_02_maths_game);
        btnGameMath.setSupportBackgroundTintList(gameColorList);

        btnGameGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati_game);
        btnGameGujarati.setSupportBackgroundTintList(gameColorList);

        btnGameSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye_game);
        btnGameSarjan.setSupportBackgroundTintList(gameColorList);

        btnGameEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english_game);
        btnGameEnglish.setSupportBackgroundTintList(gameColorList);

        // Each of the fifteen buttons is routed to this activity's onClick, which tells them apart
        // by view id.
        btnEbookAspasDuniya.setOnClickListener(this);
        btnEbookMath.setOnClickListener(this);
        btnEbookGujarati.setOnClickListener(this);
        btnEbookSarjan.setOnClickListener(this);
        btnEbookEnglish.setOnClickListener(this);
        btnVideoAspasDuniya.setOnClickListener(this);
        btnVideoMath.setOnClickListener(this);
        btnVideoGujarati.setOnClickListener(this);
        btnVideoSarjan.setOnClickListener(this);
        btnVideoEnglish.setOnClickListener(this);
        btnGameAspasDuniya.setOnClickListener(this);
        btnGameMath.setOnClickListener(this);
        btnGameGujarati.setOnClickListener(this);
        btnGameSarjan.setOnClickListener(this);
        btnGameEnglish.setOnClickListener(this);

        txtSubjectName = (TextView) findViewById(R.id.txtSubjectName);
        subjectName = getIntent().getStringExtra("LEVELSELECTION");

        txtSubjectName.setTypeface(tfShruti);
        txtSubjectName.setText("" + subjectName);

        // Created lazily because downloadPDF calls contains and add on this shared static list;
        // other screens may already have filled it, so an existing list is kept.
        if (DownloadService_All_videos.listFiles == null) {
            DownloadService_All_videos.listFiles = new ArrayList<>();
        }

        // Assumes the manifest's application class is PopKornGujaratiVolleyUtils; otherwise this
        // cast throws.
        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();

        try {
            // If licence setup throws ElearningExceptions, the trace is printed and the screen
            // still opens; onClick then depends on its null and size checks of licences to fall
            // back to demo files.
            popkornApp.initLicences(
                    AppConstant.PRODUCT_ID_STUDENT,
                    AppConstant.PRODUCT_ID_TEACHER
            );
        } catch (ElearningExceptions e) {
            e.printStackTrace();
        }
    }

    /**
     * Ebook branches call openPDF directly and leave intent null; video and game branches only set
     * statics and build an intent, which is started once at the end.
     */
    @Override
    public void onClick(View view) {


        Intent intent = null;

        // Trace: tapping this button sets standard 265; when licences has at least one entry and
        // registeredStandard contains 265, "apni_asspass_jr_kg" opens, otherwise
        // "apni_asspass_jr_kg_demo". Either the lack of a licence or an unregistered standard
        // leads to the demo file.
        if (view.getId() == R.id.btn_level_02_aas_pas_duniya) {
            // openPDF reads this static again for its casting check, so it must be set before
            // openPDF is called.
            AppConstant.SubjectStandardID = 265;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF("apni_asspass_jr_kg");
                } else {
                    openPDF("apni_asspass_jr_kg_demo");
                }
            } else {
                openPDF("apni_asspass_jr_kg_demo");
            }

        } else if (view.getId() == R.id.btn_level_02_maths) {
            AppConstant.SubjectStandardID = 266;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF("maths_jr_kg");
                } else {
                    openPDF("maths_jr_kg_demo");
                }
            } else {
                openPDF("maths_jr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_gujarati) {
            AppConstant.SubjectStandardID = 264;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF("gujarati_jr_kg");
                } else {
                    openPDF("gujarati_jr_kg_demo");
                }
            } else {
                openPDF("gujarati_jr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye) {
            AppConstant.SubjectStandardID = 263;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF("chalo_sarjan_jr_kg");
                } else {
                    openPDF("chalo_sarjan_jr_kg_demo");
                }
            } else {
                openPDF("chalo_sarjan_jr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_english) {
            AppConstant.SubjectStandardID = 272;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) { // true for paid chapter
                    openPDF("english_jr_kg");
                } else {
                    openPDF("english_jr_kg_demo");
                }
            } else {
                openPDF("english_jr_kg_demo");
            }

        } else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_play) {
            // Video branches set IsGame to false; each game branch below uses the same standard
            // and chapter pair with IsGame true, so TopicActivity tells the two kinds apart only
            // by this flag.
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID = 265;
            AppConstant.CHAPTERID = 2436;
            intent = new Intent(this, TopicActivity.class);
            // The title extra joins the level text and the subject text with " -> ".
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.aaspasniduniya_text));
        } else if (view.getId() == R.id.btn_level_02_maths_play) {
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID = 266;
            AppConstant.CHAPTERID = 2437;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.maths_text));
        } else if (view.getId() == R.id.btn_level_02_gujarati_play) {
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID = 264;
            AppConstant.CHAPTERID = 2435;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.gujarati_text));
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye_play) {
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID = 263;
            AppConstant.CHAPTERID = 2434;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.sarjankariae_text));
        } else if (view.getId() == R.id.btn_level_02_english_play) {
            AppConstant.IsGame = false;
            AppConstant.SubjectStandardID = 272;
            AppConstant.CHAPTERID = 2465;
            intent = new Intent(this, TopicActivity.class);
            // The English subject label is a literal string here, not a string resource like the
            // other subjects.
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + "My 1st step to english");

        } else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_game) {
            AppConstant.IsGame = true;
            AppConstant.SubjectStandardID = 265;
            AppConstant.CHAPTERID = 2436;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.aaspasniduniya_text));
        } else if (view.getId() == R.id.btn_level_02_maths_game) {
            AppConstant.IsGame = true;
            AppConstant.SubjectStandardID = 266;
            AppConstant.CHAPTERID = 2437;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.maths_text));
        } else if (view.getId() == R.id.btn_level_02_gujarati_game) {
            AppConstant.IsGame = true;
            AppConstant.SubjectStandardID = 264;
            AppConstant.CHAPTERID = 2435;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.gujarati_text));
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye_game) {
            AppConstant.IsGame = true;
            AppConstant.SubjectStandardID = 263;
            AppConstant.CHAPTERID = 2434;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + getString(R.string.sarjankariae_text));
        } else if (view.getId() == R.id.btn_level_02_english_game) {
            AppConstant.IsGame = true;
            AppConstant.SubjectStandardID = 272;
            AppConstant.CHAPTERID = 2465;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", getString(R.string.junior_kg_text) + " -> " + "My 1st step to english");
        }

        // Null for every ebook branch and for any unmatched id, so only video and game taps start
        // TopicActivity.
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * Shows a dialog with the app name as its title, the given message and a single Ok button that
     * dismisses it.
     */
    private void displayAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );

        // With cancelling off, back presses and outside taps do not close the dialog; only Ok
        // does.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * First cuts an active presentation cast for licensed content where casting is not allowed,
     * then opens the first stored copy of the PDF it finds, or starts a download.
     */
    private void openPDF(String fileName) {

        // The check passes only for a licensed user with this standard registered, when
        // subjectToAllowCasting either has no key for the standard or maps it to false. Keys are
        // the ID in string form: for 266 the key is "266", and a value of true skips the
        // disconnect.
        if (popkornApp.licences != null && popkornApp.licences.size() > 0 && popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID) && (popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)) ? ((popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID)).booleanValue()) == false) : true)) {
            // MediaRouter as a system service needs API 16; getSelectedRoute and
            // getPresentationDisplay need API 17, hence the nested checks.
            if (Build.VERSION.SDK_INT >= 16) {
                MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);

                if (mMediaRouter != null) {

                    if (Build.VERSION.SDK_INT >= 17) {
                        route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

                        // A non-null presentation display means the live video route is showing on
                        // a second screen, so casting is cut before the full PDF opens.
                        if (route.getPresentationDisplay() != null) {
                            IdealUtils.disconnectCasting(JuniourActivity.this);
                        }
                    }
                }
            }
        }

        // The base paths are joined to the folder name with no separator added between them. The
        // lookup order is internal PkGujarati, then external PkGujarati, then external
        // PkGujarati_1, and the first existing file wins.
        File internalIdealPath = new File(StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + ".pdf");
        File externalKitkatPath = new File(StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName + ".pdf");
        File externalLolipoPath = new File(StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName + ".pdf");


        if (internalIdealPath.exists()) {
            Intent mIntent = new Intent(this, FullScreenViewActivity.class);
            mIntent.putExtra("media_path", StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + ".pdf");
            startActivity(mIntent);
        } else if (externalKitkatPath.exists()) {
            Intent mIntent = new Intent(this, FullScreenViewActivity.class);
            mIntent.putExtra("media_path", StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName + ".pdf");
            startActivity(mIntent);
        } else if (externalLolipoPath.exists()) {
            Intent mIntent = new Intent(this, FullScreenViewActivity.class);
            mIntent.putExtra("media_path", StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName + ".pdf");
            startActivity(mIntent);
        } else {
            // No copy found, so a download is started with ".pdf" appended; this method does not
            // open the file once the download finishes.
            downloadPDF(fileName + ".pdf");
        }
    }

    /**
     * fileName here already ends in ".pdf". For "maths_jr_kg_demo.pdf", the URL is the download
     * base plus that name and the temporary path is the internal PkGujarati folder plus
     * "maths_jr_kg_demo.pdf_tmp".
     */
    private void downloadPDF(String fileName) {

        String URL = AppUrl.getDownLoadUrl(this) + fileName;
        String filePathInternal = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName;
        String filePathFoeLolipop = StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName;
        String filePath = StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName;
        // The temporary file is always internal, whatever the final destination, so one path marks
        // the download whichever storage is picked.
        String mTempFilePath = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + "_tmp";

        File mFileTemp = new File(mTempFilePath);

        // An existing temporary file or a queued path both count as a download in progress, so a
        // second tap only shows a toast and never starts a duplicate.
        if (!mFileTemp.exists() && !DownloadService_All_videos.listFiles.contains(mTempFilePath)) {
            if (NetUtils.isNetworkAvailable(this)) {
                // The path is queued before the download starts and before the storage check. If
                // showStorageDialog is shown instead, the path is taken out of the list again.
                DownloadService_All_videos.listFiles.add(mTempFilePath);
                // Three destinations: on Android 5 with a memory card, external PkGujarati_1 with
                // no write test; otherwise with a memory card, external PkGujarati after a write
                // test; with no card, internal PkGujarati.
                if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    // This is for download data in external Memory card Only for Lollipop....
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, filePathFoeLolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                } else if (PrefrenceHelper.isMemoryCardSelected(this)) { // if User select external memory card.
                    // If the stored card path fails the write test, the path is removed from the
                    // shared list again so a later tap can retry.
                    if (!isDownloadPathExist(PrefrenceHelper.getStoreDataPath(this))) {
                        DownloadService_All_videos.listFiles.remove(mTempFilePath);
                        showStorageDialog();
                    } else {
                        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                        // This is for download data in external Memory card Only not for Lollipop....
                        DownloadData downloadData = new DownloadData();
                        downloadData.downloadData(mTempFilePath, filePath, URL, getString(R.string.app_name), this);
                        Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                    }
                } else { // if user select data to store in internal memory
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, filePathInternal, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                }
            } else {
                // Without a network, nothing is queued and only the network dialog is shown.
                NetUtils.showNetworkDiaqlog(this);
            }
        } else {
            Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true at once on Android 5 or when no memory card is selected. Otherwise it writes
     * and deletes a probe file under savePath, and only an IOException turns the result false.
     */
    private boolean isDownloadPathExist(String savePath) {

        // checks that the selected memory card path is writable by writing a test file

        boolean canWrite = true;

        if (SystemUtil.isAndroid5()) {
            return canWrite;
        } else if (!PrefrenceHelper.isMemoryCardSelected(this)) {
            return canWrite;
        } else {

            // This deletes a probe under savePath's PkGujarati folder, which is a different file
            // from the one written below; both are deleted at the end.
            File file = new File(savePath + "PkGujarati" + File.separator + "temp.txt");
            file.delete();

            try {
                File gpxfile = new File(savePath + File.separator, "temp.txt");
                Log.d("PATHS", savePath + File.separator + "temp.txt");

                if (gpxfile.exists()) {
                    gpxfile.delete();
                } else {
                    // The parent folders are created only when the probe file is absent, so that
                    // the FileWriter below can create it.
                    gpxfile.getParentFile().mkdirs();
                }

                // On an unwritable card, opening or writing the file throws IOException, which the
                // first catch turns into false.
                FileWriter writer = new FileWriter(gpxfile);
                BufferedWriter bW = new BufferedWriter(writer);
                bW.write("test");
                bW.newLine();
                bW.flush();
                bW.close();

                gpxfile.delete();
                file.delete();
            } catch (IOException ignore) {
                Log.e("IGNORE", "**IGNORE**");
                ignore.printStackTrace();
                Log.e("IGNORE", "**IGNORE**");
                canWrite = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return canWrite;
    }

    /**
     * Explains that card storage failed and offers to open SettingsActivity, where the storage
     * choice can be changed, or to cancel; it cannot be dismissed in any other way.
     */
    public void showStorageDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Acme Edu Supplies.")
                .setCancelable(false).setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent in = new Intent(JuniourActivity.this, SettingsActivity.class);
                        startActivity(in);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        return;
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}

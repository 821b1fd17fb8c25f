/*
 * Backs a TwoWay grid of game topics. Each cell shows the topic's asset image and its chapter name
 * in the SHRUTI font, and is locked unless it is the first cell or the adapter was built with a
 * licence. A tap on an unlocked cell goes to playOrDownload. When the topic's data is on the
 * device it starts PlayData; otherwise it queues the missing game files onto the static lists of
 * DownloadService_All_videos and starts that service. PlayData finds the stored game file, runs
 * AES4all to write pkdemo/game.swf and then launches the external player package. A second route,
 * downloadRequred followed by startDownloading, fills the shared downloadList field and hands each
 * missing file to DownloadData, recording temp paths in the static DownloadService.path list.
 */
package com.selmeria.popkorn.gujarati.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aes4all.samples.AES4all;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.database.DatabaseHelperAssess_UserUsage;
import com.selmeria.popkorn.gujarati.download.DownloadData;
import com.selmeria.popkorn.gujarati.download.DownloadService;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.FileUtil;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.ZPlayerUtils;
import com.selmeria.registration.DialogUtils;
import com.jess.ui.TwoWayAbsListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder") public class GameAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Created only through showDialog and reset by dismissDialog, so the next showDialog can build
     * a new one.
     */
    private ProgressDialog dialog;
    private ArrayList<TopicsDetails> grd_list;
    /**
     * When true, every cell is unlocked; when false, only position 0 is playable and taps on other
     * cells lead to the activation dialog.
     */
    private boolean isLicence;
    private static final String TAG = "GameAdapter";
    /**
     * Status codes for the toast in startDownloading: STATUS_DOES_EXIST is set on the first
     * missing file, and STATUS_MIXED replaces STATUS_DOWNLOADING when a later file is missing.
     */
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOES_EXIST = 1;
    public static final int STATUS_MIXED = 3;
    /**
     * Shared by playOrDownload, which replaces it with a fresh list on each tap, and by
     * downloadRequred and startDownloading, which fill it lazily and then clear and null it.
     */
    private List<DownloadModel> downloadList;
    private Typeface tfShruti;

    public GameAdapter(Activity mContext, ArrayList<TopicsDetails> grd_list, boolean isLicence) {
        this.mContext = mContext;
        this.grd_list = grd_list;
        this.isLicence = isLicence;
        // startDownloading appends temp paths to this static list, so it is created here if it
        // does not exist yet.
        if (DownloadService.path == null) {
            DownloadService.path = new ArrayList<String>();
        }
        // Loaded once per adapter from the app assets and applied to every chapter name in
        // getView.
        tfShruti = Typeface.createFromAsset(mContext.getAssets(), "SHRUTI.TTF");
    }

    @Override
    public int getCount() {
        return grd_list.size();
    }

    @Override
    public Object getItem(int position) {
        return grd_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change if grd_list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and never reuses convertView; the topic is read from
        // grd_list by position.
        boolean fileExists = grd_list.get(position).isDataExistz();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TwoWayAbsListView.LayoutParams lp;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            lp = new TwoWayAbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.adpt_width1), (int) mContext.getResources()
                    .getDimension(R.dimen.adpt_height1));
        } else {
            lp = new TwoWayAbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.adpt_width1), (int) mContext.getResources()
                    .getDimension(R.dimen.adpt_height1));
        }

        View view = inflater.inflate(R.layout.grd_child_img, parent, false);
        view.setLayoutParams(new TwoWayAbsListView.LayoutParams(lp));
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frm_game_img);
        ImageView grd_img = (ImageView) view.findViewById(R.id.game_img);
        TextView txtTopicName = (TextView) view.findViewById(R.id.txt_topicname);
        txtTopicName.setTypeface(tfShruti);
        String iPath = grd_list.get(position).getTopicImagePath();
        String topicName = grd_list.get(position).getChapterName();
        txtTopicName.setText(topicName);
        Glide.with(mContext)
                .load(Uri.parse("file:///android_asset/" + iPath))
                .placeholder(R.drawable.oops)
                .into(grd_img);
        // The tag holds the position, so the click handler can read it back as the index passed to
        // playOrDownload and then to PlayData.
        view.setTag(position);
        // A cell has one of three looks: unlocked with data present gets the transparent colour,
        // unlocked without data gets the transparent drawable, and a locked cell gets the
        // trans_lock drawable.
        if (position == 0 || isLicence) {
            if (fileExists) {
                frameLayout.setBackgroundResource(R.color.transparent);

            } else {
                frameLayout.setBackgroundResource(R.drawable.transparent);
            }

        } else {
            frameLayout.setBackgroundResource(R.drawable.trans_lock);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same unlock rule as the background above. A tap on a locked cell shows
                // the activation dialog only when a network is available, and the network dialog
                // otherwise.
                if (isLicence || position == 0) {
                    int index = (int) v.getTag();

                    playOrDownload(grd_list.get(position), index);

                    Applog.e(TAG, "OnClickListener ::" + index + " position :: " + position);
                } else {
                    if (NetUtils.isNetworkAvailable(mContext)) {
                        showActiveLicenceDialog();
                    } else {
                        NetUtils.showNetworkDiaqlog(mContext);
                    }

                }

            }
        });


        return view;
    }

    /**
     * pos must be a valid index into grd_list, because PlayData looks the topic up again by that
     * index.
     */
    public void playOrDownload(TopicsDetails gridviewImageModel, int pos) {
        boolean fileExists = gridviewImageModel.isDataExistz();
        if (fileExists) {
            // The PLAY usage row is written as soon as PlayData is started, before the game file
            // is prepared or the player is launched.
            new PlayData().execute(pos);
            DatabaseHelperAssess_UserUsage assessUtility = new DatabaseHelperAssess_UserUsage(mContext);
            assessUtility.addUserUsage(mContext, "PLAY", AppConstant.BMSID, AppConstant.SubjectStandardID);
        } else {
            if (NetUtils.isNetworkAvailable(mContext)) {
                boolean isDownloadStarted = false;
                // The service's static queue and its list of seen temp paths are created on
                // demand, because this method appends to both below.
                if (DownloadService_All_videos.listFiles == null) {
                    DownloadService_All_videos.listFiles = new ArrayList<String>();
                }
                if (DownloadService_All_videos.downloadList == null) {
                    DownloadService_All_videos.downloadList = new ArrayList<DownloadModel>();
                }
                downloadList = new ArrayList<DownloadModel>();
                ArrayList<String> list = gridviewImageModel.getGamePathList();
                showDialog();
                for (int i = 0; i < list.size(); i++) {
                    String path = list.get(i);
                    // Example: a stored path "topic 1\\game.swf" becomes the download base plus
                    // "topic%201\\game.swf" in the URL, while every local path uses "topic
                    // 1/game.swf". Spaces are escaped only in the URL, and backslashes are
                    // converted only in file paths.
                    path = path.replace("//", "/");
                    String mServerUrl = AppUrl.getDownLoadUrl(mContext) + path.replace(" ", "%20");
                    String mLocalPathForLolipop = StorageUtil.getExternalStoragePath(mContext) + "PkGujarati_1" + File.separator + path.replace("\\", "/");
                    String mLocalActualPath = StorageUtil.getExternalStoragePath(mContext) + "PkGujarati" + File.separator + path.replace("\\", "/");
                    String mLocalActualPathInternal = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + path.replace("\\", "/");
                    String mTempFilePath = AppConstant.LOCAL_PATH + File.separator + ".Temp" + File.separator + path.replace("\\", "/") + "_tmp";
                    File file = new File(mLocalActualPath);
                    File fileLolipop = new File(mLocalPathForLolipop);
                    File fileInternal = new File(mLocalActualPathInternal);
                    File tempFilePath = new File(mTempFilePath);
                    // A file is queued only when it is absent from all three final locations, its
                    // temp path is not yet in the service's listFiles, and no temp file exists.
                    // Repeated taps during a download therefore queue nothing new.
                    if (!file.exists() && !fileLolipop.exists() && !fileInternal.exists() && !DownloadService_All_videos.listFiles.contains(mTempFilePath) && !tempFilePath.exists()) {
                        isDownloadStarted = true;
                        // The temp path is recorded at once, so a duplicate entry later in the
                        // same list is skipped as well.
                        DownloadService_All_videos.listFiles.add(mTempFilePath);
                        DownloadModel model = new DownloadModel();
                        model.tempPath = mTempFilePath;
                        model.name = "Data Downloading";
                        model.url = mServerUrl;
                        // The target is PkGujarati_1 on the external path when
                        // SystemUtil.isAndroid5 and the memory card preference are both true,
                        // PkGujarati on the external path when only the card is selected, and
                        // internal storage when no card is selected.
                        if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(mContext)) {
                            model.localPath = mLocalPathForLolipop;
                        } else if (PrefrenceHelper.isMemoryCardSelected(mContext)) {
                            model.localPath = mLocalActualPath;
                        } else {
                            model.localPath = mLocalActualPathInternal;
                        }
                        downloadList.add(model);
                    }

                }
                // The progress dialog covers only the file scan; any download goes on in the
                // service after the dialog closes.
                dismissDialog();
                // The service is started only when at least one model was added. The models are
                // placed in its static downloadList, since the intent carries no extras.
                if (isDownloadStarted) {

                    DownloadService_All_videos.downloadList.addAll(downloadList);
                    Intent in = new Intent(mContext, DownloadService_All_videos.class);

                    mContext.startService(in);
                }
            } else {
                NetUtils.showNetworkDiaqlog(mContext);
            }
        }
    }

    public void showStorageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Acme Edu Media.")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    // Pressing Setting just closes the dialog, as AlertDialog buttons do by
                    // default; this listener does nothing else.
                    public void onClick(DialogInterface dialog, int id) {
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

    private boolean isDownloadPathExist() {
        boolean isValid = true;

        // no write test is needed on Android 5 or when the memory card is not selected
        if (SystemUtil.isAndroid5()) {
            return true;
        } else if (!PrefrenceHelper.isMemoryCardSelected(mContext)) {
            return true;
        }
        String file_path = PrefrenceHelper.getStoreDataPath(mContext);
        // The internal temp.txt is deleted first, so if it exists after the write below, the
        // stored data path led to internal storage. Example: a store path equal to the internal
        // storage path creates this same file, file.exists() is then true, and isValid becomes
        // false.
        File file = new File(StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + "temp.txt");
        file.delete();
        try {
            File tempFile = new File(file_path + "PkGujarati" + File.separator, "temp.txt");
            Log.d("PATHS", file_path + "PkGujarati" + File.separator + "temp.txt");
            if (tempFile.exists()) {

                tempFile.delete();
            } else {
                // Creates the PkGujarati folder under the store path when temp.txt is absent. If
                // the folder cannot be made, the FileWriter throws and the method returns false.
                tempFile.getParentFile().mkdirs();
            }
            BufferedWriter bW = new BufferedWriter(new FileWriter(tempFile));
            bW.write("test");
            bW.newLine();
            bW.flush();
            bW.close();

            if (file.exists()) {
                isValid = false;
            }
            tempFile.delete();
            file.delete();
        } catch (final IOException ignore) {
            // Any IOException, such as an unwritable card, yields false; the loop body returns on
            // its first pass.
            do {
                Log.e("IGNORE", "**IGNORE**");
                ignore.printStackTrace();
                Log.e("IGNORE", "**IGNORE**");
                return false;
            } while (true);
        }
        return isValid;

    }


    public void showAlertDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Checks files in order and stops at the first missing one, so the result is true only if
     * every file exists. An empty list gives false.
     */
    private boolean checkFile(ArrayList<String> fileList) {
        boolean fileExists = false;
        for (int i = 0; i < fileList.size(); i++) {
            fileExists = FileUtil.isDataFileExist(mContext, fileList.get(i));
            if (!fileExists) {
                break;
            }
        }
        return fileExists;
    }

    /**
     * Queues one file for startDownloading, which must be called afterwards to process the list.
     * It uses the fixed AppUrl.IP_INTERNET base rather than the per-context download URL used by
     * playOrDownload.
     */
    private void downloadRequred(String path, int pos, String name) {

        path = path.replace("//", "/");
        String mServerUrl = AppUrl.IP_INTERNET + path.replace(" ", "%20");
        String storeDataPath = PrefrenceHelper.getStoreDataPath(mContext);
        String mLocalFilePath = storeDataPath + "PkGujarati" + File.separator + path;
        // Here the temp entry is a "_tmp" name inside a folder named after the path, for example
        // TEMP_DOWNLOAD_PATH + "a/b.swf" + separator + "_tmp".
        String mTempFilePath = AppConstant.TEMP_DOWNLOAD_PATH + path + File.separator + "_tmp";

        Applog.Log(TAG, "mLocalFilePath:: " + mLocalFilePath);
        Applog.Log(TAG, "mServerUrl:: " + mServerUrl);
        Applog.Log(TAG, "mTempFilePath:: " + mTempFilePath);
        DownloadModel model = new DownloadModel();
        // Only Android 5 with a memory card selected switches to PkGujarati_1; every other case
        // uses PkGujarati under the stored data path.
        if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(mContext)) {
            String mLocalFilePathFORLOlipop = storeDataPath + "PkGujarati_1" + File.separator + path;
            model.localPath = mLocalFilePathFORLOlipop;
        } else {
            model.localPath = mLocalFilePath;
        }

        model.tempPath = mTempFilePath;
        model.url = mServerUrl;
        if (downloadList == null) {
            downloadList = new ArrayList<DownloadModel>();
        }
        downloadList.add(model);
    }

    /**
     * Expects downloadList to have been filled by downloadRequred, and leaves it null afterwards
     * so the next downloadRequred starts a new list.
     */
    private void startDownloading() {

        //check whether is Write permission or not
        if (!isDownloadPathExist()) {
            showStorageDialog();
        } else {

            // -1 means no missing file has been seen yet. Example: with three entries of which two
            // are missing, the first missing one sets STATUS_DOES_EXIST and it stays there, giving
            // "File(s) are downloading". With no missing file the value stays -1 and the last
            // message is shown.
            int fileDownloadStatus = -1;
            for (int i = 0; i < downloadList.size(); i++) {
                File file = new File(downloadList.get(i).localPath);
                if (!file.exists()) {
                    if (fileDownloadStatus == -1) {
                        fileDownloadStatus = STATUS_DOES_EXIST;
                    } else if (fileDownloadStatus == STATUS_DOWNLOADING) {
                        fileDownloadStatus = STATUS_MIXED;
                    }
                    // Each temp path is added to the static DownloadService.path list before
                    // DownloadData starts on that file.
                    DownloadService.path.add(downloadList.get(i).tempPath);
                    DownloadData data = new DownloadData();
                    data.downloadData(downloadList.get(i).tempPath, downloadList.get(i).localPath,
                            downloadList.get(i).url, "Data Downloading", mContext);
                }
            }
            String message;
            if (fileDownloadStatus == STATUS_DOWNLOADING) {
                message = "Already File(s) are downloading";
            } else if (fileDownloadStatus == STATUS_DOES_EXIST) {
                message = "File(s) are downloading";
            } else {
                message = "Missing File(s) are downloading";
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            downloadList.clear();
            downloadList = null;
        }

    }

    private void showDialog() {
        // Only one progress dialog is held at a time, so a call while one is held does nothing.
        // Failures while building or showing it are printed and swallowed.
        if (dialog == null) {
            try {
                dialog = new ProgressDialog(mContext);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissDialog() {
        // The field is reset only when the dialog is still showing at this point.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showActiveLicenceDialog() {

        // Ok opens RegistrationActivity; the dialog cannot be cancelled with the back key or an
        // outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want to activate more content ?")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoRegistration();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoRegistration() {
        Intent firstTimeActivation = new Intent(mContext, RegistrationActivity.class);
        mContext.startActivity(firstTimeActivation);

    }

    private void GamePKGujErrorEvent(String message) {

        // Sets AppConstant.Topic_ID as a Crashlytics key and logs an Answers custom event with the
        // topic id and the error message. PlayData calls it when preparing the game fails.
        Crashlytics.setInt("Topic_ID", AppConstant.Topic_ID);
        Answers.getInstance().logCustom(new CustomEvent("GamePKGujErrorEvent")
                .putCustomAttribute("Topic_ID", AppConstant.Topic_ID)
                .putCustomAttribute("message", message));

    }


    /**
     * Construct it on the UI thread, which shows the non-cancellable dialog at once, then execute
     * it with the grid position as the only parameter.
     */
    public class PlayData extends AsyncTask<Integer, String, Boolean> {
        /**
         * Holds at most one resolved game file path for this run.
         */
        ArrayList<String> path = new ArrayList<String>();
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        PlayData() {
            progressDialog.setMessage("Please wait content is being loaded...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();

        }

        @Override
        protected void onPreExecute() {
            // Makes sure the pkdemo folder exists on external storage before doInBackground writes
            // game.swf into it.
            File newDirectory = new File(Environment.getExternalStorageDirectory() + "/pkdemo");
            if (!newDirectory.exists()) {
                newDirectory.mkdirs();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Runs slightly above plain background priority: THREAD_PRIORITY_BACKGROUND (10) plus
            // THREAD_PRIORITY_MORE_FAVORABLE (-1) gives 9.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            // Only the first entry of the topic's game path list is played. The other entries are
            // only fetched in the download branch of playOrDownload.
            String filePathList = grd_list.get(params[0]).getGamePathList().get(0);
            String internalPath = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + filePathList;
            String externalPath = StorageUtil.getExternalStoragePath(mContext) + "PkGujarati" + File.separator + filePathList;
            String ExternnalLolipop = StorageUtil.getExternalStoragePath(mContext) + "PkGujarati_1" + File.separator + filePathList;


            // Looks first on internal storage, then in PkGujarati on external storage, then in
            // PkGujarati_1; the first file that exists is used. If none exists, path stays empty,
            // path.get(0) below throws, and the catch handles it.
            if (new File(internalPath).exists()) {
                path.add(internalPath);


            } else if (new File(externalPath).exists()) {
                path.add(externalPath);
            } else if (new File(ExternnalLolipop).exists()) {
                path.add(ExternnalLolipop);
            }
            AES4all aes4all = new AES4all();
            try {
                // AES4all receives the stored file as both of its first two arguments and the
                // pkdemo/game.swf location as the third; the fourth slot stays null.
                String[] args = new String[4];
                args[0] = path.get(0);
                args[1] = path.get(0);
                args[2] = Environment.getExternalStorageDirectory() + "/pkdemo/game.swf";
                aes4all.main(args);
            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute checks isShowing before dismissing, so its second dismissal is
                // skipped after a dismissal here.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showAlertDialog(mContext, e.getMessage() + "");
                GamePKGujErrorEvent(e.getMessage() + "");
                return false;
            }

            // Returns false after a failure in the try block, so onPostExecute launches the
            // player only on a freshly written game file.
            return true;

        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A false result means the error was already reported in doInBackground, so no player
            // launch is attempted.
            if (!result) {
                return;
            }

            // getLaunchIntentForPackage returns null when the player package is not installed.
            // startActivity then throws, and the catch hands over to ZPlayerUtils.installZPlayer.
            Intent LaunchIntent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(AppConstant.PLAYER_PACKAGE_NAME);
            try {
                mContext.startActivity(LaunchIntent);
            } catch (Exception e) {

                ZPlayerUtils.installZPlayer(mContext);
                e.printStackTrace();
            }


        }
    }

}

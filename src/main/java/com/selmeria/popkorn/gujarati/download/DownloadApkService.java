/*
 * Takes a download URL from each start intent, normalises its slashes and queues an Android
 * DownloadManager download to a "_tmp" file. The target is a fixed path under the external storage
 * "/Ideal" folder. Each download id is saved through PrefrenceHelper and added to a static queue,
 * with a map from id to temp path. A completion receiver walks that queue, hands one finished file
 * to ZPlayerUtils.installAPK or deletes one failed file, then drops that id. onDestroy unregisters
 * the receiver; private helpers can rename a temp file, open the package installer, or kill the
 * process.
 */
package com.selmeria.popkorn.gujarati.download;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.ZPlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadApkService extends Service
{

    private static final String TAG = "DatamanagerService";
    /**
     * Suffix added to the target path; updateFile strips it by length, so "x.apk_tmp" minus 4
     * characters gives "x.apk".
     */
    public static final String TEMP = "_tmp";

    public static String BROADCAST_ACTION = "pkdownload";
    /**
     * Ids enqueued and not yet seen as finished or failed; static, so shared by every instance in
     * the process, and created lazily together with the map below.
     */
    private static ArrayList<Long> myQueue;
    /**
     * Maps a download id to the absolute path of its temp file, filled in at the same point the id
     * enters the queue.
     */
    private static Map<Long, String> MAPPING_ID_PATH;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound; it only works through start intents.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Applog.d(TAG, "Downlaod started COMMAND");
            String serverPath = "";

            serverPath = intent.getStringExtra("server_path");

            // A null or empty path enqueues nothing, yet START_STICKY is still returned.
            if (serverPath != null && !TextUtils.isEmpty(serverPath))
            {
                serverPath = serverPath.replace("\\", "/");
                startDownloadIfRequired(serverPath);
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above ignores.
        return START_STICKY;
    }


    /**
     * Holds only the receiver from the latest start on this instance.
     */
    BroadcastReceiver downloadReceiver;

    @SuppressLint("NewApi")
    private void startDownloadIfRequired(String serverPath)
    {
        // The name is fixed, so every request writes to the same "temp_apk_download.apk_tmp" file.
        File apkFile = new File(Environment.
                getExternalStorageDirectory() +
                "/Ideal/" + "temp_apk_download" + ".apk");
        final DownloadManager downloadManager;

        downloadManager = (DownloadManager)
                getSystemService(Context.
                        DOWNLOAD_SERVICE);


        Uri downloadUri = Uri.parse(serverPath);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        try
        {
            // The folder must exist before DownloadManager writes the destination file into it.
            if (!apkFile.getParentFile().exists())
            {
                apkFile.getParentFile().mkdirs();
            }

            // The download is written to a temporary "_tmp" file next to the target
            File tmpFile = new File(apkFile.getAbsolutePath() + "" + TEMP);
            Uri fileUri = Uri.fromFile(tmpFile.getAbsoluteFile());
            request.setDestinationUri(fileUri);


            request.setNotificationVisibility(
                    DownloadManager.Request.
                            VISIBILITY_VISIBLE);

            // Roaming is refused; the next line allows both mobile and Wi-Fi networks.
            request.setAllowedOverRoaming(false);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);


            request.setTitle(getString(R.string.app_name));
            request.allowScanningByMediaScanner();

            // The returned id is the key used for later status queries and in the queue and map.
            final long down_id = downloadManager.enqueue(
                    request);
            PrefrenceHelper.addDownloadId(this, down_id);
            // Queue and map are created in the same step, so the map exists whenever the queue
            // does.
            if(myQueue == null) {
                myQueue = new ArrayList<Long>();
                MAPPING_ID_PATH = new HashMap<Long, String>();
            }

            myQueue.add(down_id);
            MAPPING_ID_PATH.put(down_id,tmpFile.getAbsolutePath());

            // The receiver of an earlier start is replaced, as the new one handles the whole queue
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
             downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))  {
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Ids are checked in queue order; pending or running ones are passed over,
                        // and the first successful or failed one ends the loop, so one broadcast
                        // handles at most one id.
                        for (int i = 0; i < myQueue.size(); i++) {
                            query.setFilterById(myQueue.get(i));
                            Cursor  c  = downloadManager.query(query);
                            // An empty cursor, such as for an id the manager no longer knows, is
                            // closed and the loop moves on.
                            if (c.moveToFirst()) {
                                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL)
                                {
                                    // The file installed is the mapped temp path itself, still
                                    // ending in "_tmp".
                                    ZPlayerUtils.installAPK(context,new File(MAPPING_ID_PATH.get(myQueue.get(i))));
                                    // i is an int, so remove(int) takes the entry at that
                                    // position, not a matching Long value.
                                    myQueue.remove(i);
                                    c.close();
                                    return;

                                } else if (status == DownloadManager.STATUS_FAILED) {

                                    // Remove the partial file of the failed download
                                    String filedFilePath = MAPPING_ID_PATH.get(myQueue.get(i));
                                    if(filedFilePath != null){
                                        File fileToDelete = new File(filedFilePath);
                                        if(fileToDelete.exists()){
                                            fileToDelete.delete();
                                        }
                                    }
                                    myQueue.remove(i);
                                    c.close();
                                    return;

                                }
                            }
                            c.close();

                        }
                    }
            }
        };
// Listens for the system-wide download-complete broadcast from DownloadManager.
registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


}catch(Exception e)
    {
        // Any exception inside the try is only printed, and the download is then not tracked by
        // this service.
        e.printStackTrace();
    }
}

    /**
     * Sends a local broadcast with action "custom-event-name" and a "message" extra, seen only by
     * receivers in this process.
     */
    private void sendMessage()
{
    Log.d("sender", "Broadcasting message");
    Intent intent = new Intent("custom-event-name");
    // You can also include some extra data.
    intent.putExtra("message", "This is my message!");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("On Destroy :", "DESTROY");

        // Only the most recent receiver is unregistered; the static queue and map stay as they
        // are.
        if (downloadReceiver != null)
        {
            unregisterReceiver(downloadReceiver);
        }
    }


    private void updateFile(String localTempFile, Context context)
    {

        Applog.Log(TAG, "DOWNLOAD COMPLETE :: " + localTempFile);
        // matches() must cover the whole string, so ".*_tmp" is true only when the path ends with
        // the suffix.
        boolean isTempFile = localTempFile.matches(".*" + TEMP);
        if (isTempFile)
        {
            // Strip the temp suffix and rename the downloaded file before installing
            String newFilePath = localTempFile.substring(0, localTempFile
                    .length()
                    - TEMP.length());
            File from = new File(localTempFile);
            File to = new File(newFilePath);

            from.renameTo(to);

                installAPK(to,context);
        }
    }


    /**
     * Opens the system package installer for the given file.
     */
    private void installAPK(File path, Context context)
    {

        // Above N (API 24) a FileProvider content URI under the app's provider authority is used;
        // at N and below a plain file URI is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this,
                    "com.selmeria.popkorn.gujarati.provider",
                    path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // The intent is wrapped in a chooser titled "Install Application ".
            context.startActivity(Intent.createChooser(intent, "Install Application "));
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(path);
            intent.setDataAndType(data,"application/vnd.android.package-archive");
            // NEW_TASK lets the activity start from a non-activity context such as this service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * First asks ActivityManager to kill this package's background processes, then sends SIGKILL
     * to the current process, so nothing runs after it.
     */
    private void exit(Context aContext) {

        System.gc();

        try {

            ActivityManager am;

            am = (ActivityManager) aContext

                    .getSystemService(Context.ACTIVITY_SERVICE);

            am.killBackgroundProcesses(aContext.getPackageName());

        }

        catch (Exception ignore) {

            Applog.d(TAG, "-----Ignore this STARTS NOT KILLED FROM ACTIVITYMANAGER----");

            ignore.printStackTrace();

            Applog.d( TAG, "-----Ignore this ENDS----");
        }



        try {

            // Force kill the own process

            android.os.Process.sendSignal(android.os.Process.myPid(),android.os.Process.SIGNAL_KILL);//SIGKILL

        }

        catch (Exception ignore) {

            ignore.printStackTrace();



        }

    }
}

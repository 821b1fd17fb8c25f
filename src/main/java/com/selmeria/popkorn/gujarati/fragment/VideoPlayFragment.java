/*
 * Plays one video inside a fragment, fetching and preparing its file first. The VideoModel comes
 * from the "Data" argument. BackgroundTask looks for the file in three storage folders, queues and
 * starts a download when none exists, runs AES4all over a downloaded file, then publishes progress
 * so the UI thread starts playback. A "download_done_update_ui" local broadcast reruns that task
 * once a download ends, and playback only begins while getUserVisibleHint() is true, with
 * isPlaying guarding against a second start. A drawing overlay with pen, highlighter, four colours
 * and erase sits over the video; onClick drives it through color_flag and highlight_flag, while
 * EventBus events pause or resume the video and announce completion.
 */
package com.selmeria.popkorn.gujarati.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.aes4all.samples.AES4all;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.SettingsActivity;
import com.selmeria.popkorn.gujarati.download.DownloadData;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.ebook.TouchPaintDrawView;
import com.selmeria.popkorn.gujarati.event.VideoCompleteEvent;
import com.selmeria.popkorn.gujarati.event.VideoPlayPauseEvent;
import com.selmeria.popkorn.gujarati.event.VideoUIEvent;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.model.VideoModel;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the video view, progress dialog, download queue and annotation state; videoModel, args,
 * aes4all and downloadList are written from BackgroundTask.doInBackground as well as from the UI
 * thread.
 */
public class VideoPlayFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoPlayFragment";

    /**
     * Replaced by a new instance on every doInBackground run.
     */
    private AES4all aes4all;
    /**
     * Four-slot argument array for AES4all.main: slots 0 and 1 both hold the original file path,
     * slot 2 the decrypted path, and slot 3 stays null.
     */
    private String args[];
    private UniversalMediaController mMediaController;


    /**
     * The task in flight; the broadcast receiver cancels it and replaces it with a fresh one.
     */
    private BackgroundTask mBackgroundTask;
    /**
     * Null whenever no progress dialog is held; showDialog only builds one when this is null, so
     * at most one exists at a time.
     */
    private ProgressDialog dialog;
    private VideoModel videoModel;
    private View view;

    private UniversalVideoView videoview;
    private MediaController media_Controller;
    /**
     * Pending downloads built by downloadRequred; created lazily, then consumed and set back to
     * null by startDownloading.
     */
    private List<DownloadModel> downloadList;

    //for paint work
    private LinearLayout paint_linear_layout;
    private TouchPaintDrawView paint_draw_view;
    private Paint mPaint;

    private DisplayMetrics dm;
    private LinearLayout red_lay, yellow_lay, blue_lay, black_lay, highlight_lay, pen_lay;
    private View closePanel;

    // For pen color flag default red 0 ,yellow 1 ,blue 2 ,black 3
    // highlight flag: pen 0 ,highlighter 1 ,erased/closed 2
    private int color_flag = 0;
    /**
     * Both flags persist between clicks: a colour button reads highlight_flag to pick the pen or
     * highlighter form, and the pen and highlighter buttons read color_flag to keep the current
     * colour.
     */
    private int highlight_flag = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its fields and any running task across activity recreation such as
        // rotation, so onCreate is not called again then.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a "Data" parcelable; doInBackground dereferences videoModel
        // without a null check.
        videoModel = (VideoModel) getArguments().getParcelable("Data");
        view = inflater.inflate(R.layout.fragment_video_play, container, false);
        // initViews reads the view field, so the inflate above must come first.
        initViews();
        registerReceivers();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView because onPreExecute and doInBackground both
        // need getActivity() to be attached.
        mBackgroundTask = new BackgroundTask();
        mBackgroundTask.execute();
    }


    /**
     * Set true only when playVideo actually starts the decrypted file; onProgressUpdate checks it
     * so a later task run does not restart playback already begun by setUserVisibleHint.
     */
    private boolean isPlaying = false;

    private void initViews() {
        // Reset on each view creation so playback can start again in a new view.
        isPlaying = false;

        videoview = (UniversalVideoView) view.findViewById(R.id.videoview);
        mMediaController = (UniversalMediaController) view.findViewById(R.id.media_controller);
        videoview.setMediaController(mMediaController);
        videoview.setAutoRotation(false);
        videoview.setKeepScreenOn(true);
        // The scale button and loading text may be absent from the layout, hence the null checks
        // before hiding them.
        View v = view.findViewById(R.id.scale_button);
        if (v != null) v.setVisibility(View.GONE);
        TextView tvLoading = (TextView) view.findViewById(R.id.loading_text);
        if (tvLoading != null) tvLoading.setVisibility(View.GONE);
        videoview.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                // Video pause
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                // Video start/continue play
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
                // Video start buffering
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
                // Video end buffering
            }
        });
        videoview.requestFocus();
        // Once the media is prepared the loading dialog is closed and play is requested again, so
        // playback begins even if the earlier start() came before preparation.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                dismissDialog();
                videoview.start();
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Other EventBus subscribers learn the video reached its end.
                EventBus.getDefault().post(new VideoCompleteEvent());
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.d("video", "setOnErrorListener ");
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and no VideoCompleteEvent is posted for a failed video.
                return true;
            }
        });


        // The overlay stays hidden until a pen, highlighter or colour button shows it; the
        // TouchPaintDrawView is added as its child further down.
        paint_linear_layout = (LinearLayout) view.findViewById(R.id.paint_linear_layout);
        paint_linear_layout.setVisibility(View.GONE);
        paint_draw_view = new TouchPaintDrawView(getActivity());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);

        red_lay = (LinearLayout) view.findViewById(R.id.red_layout);
        yellow_lay = (LinearLayout) view.findViewById(R.id.yellow_layout);
        blue_lay = (LinearLayout) view.findViewById(R.id.blue_layout);
        black_lay = (LinearLayout) view.findViewById(R.id.black_layout);

        highlight_lay = (LinearLayout) view.findViewById(R.id.highlighter_layout);
        pen_lay = (LinearLayout) view.findViewById(R.id.pen_layout);

        view.findViewById(R.id.btn_pen).setOnClickListener(this);
        view.findViewById(R.id.btn_highlighter).setOnClickListener(this);
        view.findViewById(R.id.close_layout1).setOnClickListener(this);
        view.findViewById(R.id.btn_erase).setOnClickListener(this);

        view.findViewById(R.id.btn_red_brush).setOnClickListener(this);
        view.findViewById(R.id.btn_yellow_brush).setOnClickListener(this);
        view.findViewById(R.id.btn_blue_brush).setOnClickListener(this);
        view.findViewById(R.id.btn_black_brush).setOnClickListener(this);

        paint_linear_layout.addView(paint_draw_view);
        // The close panel is hidden until a pause event shows it.
        closePanel = view.findViewById(R.id.close_layout0);
        closePanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each colour case clears the pen and highlighter marks, highlights only the chosen
            // colour with dark_yellow2 and stores color_flag; with highlight_flag 1 it sends the
            // eight-digit string and setPaintAlpha, otherwise (0, or 2 after erase or close) the
            // six-digit string and setMarker. For example, highlight_flag 1 and blue gives
            // color_flag 2 and "#8004309B".
            case R.id.btn_black_brush:
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                black_lay.setBackgroundResource(R.color.dark_yellow2);
                red_lay.setBackgroundColor(Color.TRANSPARENT);
                yellow_lay.setBackgroundColor(Color.TRANSPARENT);
                blue_lay.setBackgroundColor(Color.TRANSPARENT);

                if (highlight_flag == 1) {
                    color_flag = 3;
                    paint_draw_view.colorChanged("#80000000");
                    paint_draw_view.setPaintAlpha(color_flag);
                    paint_linear_layout.setVisibility(View.VISIBLE);
                } else {
                    color_flag = 3;
                    paint_draw_view.colorChanged("#000000");
                    paint_draw_view.setMarker();
                    paint_linear_layout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_blue_brush:
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                blue_lay.setBackgroundResource(R.color.dark_yellow2);
                red_lay.setBackgroundColor(Color.TRANSPARENT);
                yellow_lay.setBackgroundColor(Color.TRANSPARENT);
                black_lay.setBackgroundColor(Color.TRANSPARENT);

                if (highlight_flag == 1) {
                    color_flag = 2;
                    paint_draw_view.colorChanged("#8004309B");
                    paint_draw_view.setPaintAlpha(color_flag);
                    paint_linear_layout.setVisibility(View.VISIBLE);
                } else {
                    color_flag = 2;
                    paint_draw_view.colorChanged("#04309B");
                    paint_draw_view.setMarker();
                    paint_linear_layout.setVisibility(View.VISIBLE);
                }
                break;

            // Erase wipes every stroke and clears all button marks but leaves the overlay visible
            // and the video paused, unlike close_layout1.
            case R.id.btn_erase:
                highlight_flag = 2;
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                red_lay.setBackgroundColor(Color.TRANSPARENT);
                yellow_lay.setBackgroundColor(Color.TRANSPARENT);
                blue_lay.setBackgroundColor(Color.TRANSPARENT);
                black_lay.setBackgroundColor(Color.TRANSPARENT);

                paint_draw_view.deleteAll();
                paint_linear_layout.setBackgroundColor(Color.TRANSPARENT);
                paint_draw_view.invalidate();
                break;

            // Keeps the current colour and switches to its highlighter string, which is the pen
            // string with 80 in front: color_flag 1 gives "#80FFFF01". The colour buttons' marks
            // are left as they are.
            case R.id.btn_highlighter:

                pen_lay.setBackgroundColor(Color.TRANSPARENT);
                highlight_lay.setBackgroundResource(R.color.dark_yellow2);
                highlight_flag = 1;
                // A color_flag outside 0 to 3 changes no colour here; only setPaintAlpha runs.
                if (color_flag == 0) {
                    paint_draw_view.colorChanged("#80DF2E26");
                } else if (color_flag == 1) {
                    paint_draw_view.colorChanged("#80FFFF01");
                } else if (color_flag == 2) {
                    paint_draw_view.colorChanged("#8004309B");
                } else if (color_flag == 3) {
                    paint_draw_view.colorChanged("#80000000");
                }
                paint_draw_view.setPaintAlpha(color_flag);
                paint_linear_layout.setVisibility(View.VISIBLE);
                break;

            // Same colour mapping as the highlighter without the 80 prefix, followed by setMarker
            // instead of setPaintAlpha.
            case R.id.btn_pen:
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundResource(R.color.dark_yellow2);
                highlight_flag = 0;
                if (color_flag == 0) {
                    paint_draw_view.colorChanged("#DF2E26");
                } else if (color_flag == 1) {
                    paint_draw_view.colorChanged("#FFFF01");
                } else if (color_flag == 2) {
                    paint_draw_view.colorChanged("#04309B");
                } else if (color_flag == 3) {
                    paint_draw_view.colorChanged("#000000");
                }
                paint_draw_view.setMarker();
                paint_linear_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_red_brush:
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                red_lay.setBackgroundResource(R.color.dark_yellow2);
                yellow_lay.setBackgroundColor(Color.TRANSPARENT);
                blue_lay.setBackgroundColor(Color.TRANSPARENT);
                black_lay.setBackgroundColor(Color.TRANSPARENT);

                if (highlight_flag == 1) {
                    color_flag = 0;
                    paint_draw_view.colorChanged("#80DF2E26");
                    paint_draw_view.setPaintAlpha(color_flag);
                    paint_linear_layout.setVisibility(View.VISIBLE);
                } else {
                    color_flag = 0;
                    paint_draw_view.colorChanged("#DF2E26");
                    paint_draw_view.setMarker();
                    paint_linear_layout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_yellow_brush:
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                yellow_lay.setBackgroundResource(R.color.dark_yellow2);
                red_lay.setBackgroundColor(Color.TRANSPARENT);
                blue_lay.setBackgroundColor(Color.TRANSPARENT);
                black_lay.setBackgroundColor(Color.TRANSPARENT);

                if (highlight_flag == 1) {
                    color_flag = 1;
                    paint_draw_view.colorChanged("#80FFFF01");
                    paint_draw_view.setPaintAlpha(color_flag);
                    paint_linear_layout.setVisibility(View.VISIBLE);
                } else {
                    color_flag = 1;
                    paint_draw_view.colorChanged("#FFFF01");
                    paint_draw_view.setMarker();
                    paint_linear_layout.setVisibility(View.VISIBLE);
                }
                break;

            // Closing does everything erase does, then hides the overlay and close panel, resumes
            // the video and posts VideoUIEvent.
            case R.id.close_layout1:
                highlight_flag = 2;
                highlight_lay.setBackgroundColor(Color.TRANSPARENT);
                pen_lay.setBackgroundColor(Color.TRANSPARENT);

                red_lay.setBackgroundColor(Color.TRANSPARENT);
                yellow_lay.setBackgroundColor(Color.TRANSPARENT);
                blue_lay.setBackgroundColor(Color.TRANSPARENT);
                black_lay.setBackgroundColor(Color.TRANSPARENT);

                paint_draw_view.deleteAll();
                paint_linear_layout.setBackgroundColor(Color.TRANSPARENT);
                paint_draw_view.invalidate();
                paint_linear_layout.setVisibility(View.GONE);
                closePanel.setVisibility(View.GONE);
                videoview.start();
                EventBus.getDefault().post(new VideoUIEvent());
                break;
        }
    }

    /**
     * Acts only for the visible fragment. When BackgroundTask has already marked the model
     * encrypted, it plays the decrypted file; otherwise it shows the loading dialog while the task
     * is still working.
     */
    private void playVideo() {
        if (getUserVisibleHint()) {
            dismissDialog();
            if (videoModel != null && videoModel.isEncrypted()) {
                isPlaying = true;
                // The path is URL-decoded first, so "a%20b.mp4" becomes "a b.mp4" and a '+' also
                // becomes a space.
                videoview.setVideoPath(URLDecoder.decode(videoModel.getDecryptedPath()));
                videoview.start();
            } else {
                showDialog();
            }
        }
    }

    /**
     * Finds or downloads the file, then prepares it. It returns "true" on success, null when a
     * download was needed with no network, and the exception message on failure.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is skipped when the video already plays or the fragment is not visible.
            if (!videoview.isPlaying() && getUserVisibleHint()) {
                showDialog();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Positive values lower the thread's scheduling priority, keeping file work below the
            // UI thread.
            android.os.Process.setThreadPriority(9);
            String result;
            boolean isDownloadStarted = false;

            // Each candidate is a storage root plus a folder name plus the model's path entry, so
            // the roots are expected to end with a separator.
            File internal = new File(StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + videoModel.getDbPathEntry());
            File fexternal = new File(StorageUtil.getExternalStoragePath(getActivity()) + "PkGujarati" + File.separator + videoModel.getDbPathEntry());

            File mLocalFilePathLoli = new File(StorageUtil.getExternalStoragePath(getActivity()) +
                    "PkGujarati_1" + File.separator + videoModel.getDbPathEntry());


            // The first existing file wins, in the order external, internal, then the PkGujarati_1
            // folder.
            if (fexternal.exists() || internal.exists() || mLocalFilePathLoli.exists()) {
                videoModel.setDownloaded(true);
                if (fexternal.exists()) {
                    videoModel.setOriginalFilePath(fexternal.getAbsolutePath());
                } else if (internal.exists()) {
                    videoModel.setOriginalFilePath(internal.getAbsolutePath());
                } else if (mLocalFilePathLoli.exists()) {
                    videoModel.setOriginalFilePath(mLocalFilePathLoli.getAbsolutePath());
                }
            } else {
                isDownloadStarted = true;
                // Nothing is on disk yet, so one download is queued for this path entry.
                downloadRequred(videoModel.getDbPathEntry(), 0, internal.getName());
            }
            if (isDownloadStarted) {
                // With no network, returning null lets onPostExecute show the offline alert; the
                // queued entry stays in downloadList.
                if (!NetUtils.isNetworkAvailable(getActivity())) {
                    return null;
                }
                // This only starts the download. isDownloaded is still false, so the try block
                // below does nothing and the task ends with "true". The completion broadcast later
                // reruns the task, and that run finds the file.
                startDownloading();
            }
            aes4all = new AES4all();

            try {
                if (videoModel.isDownloaded()) {
                    // Runs only for a file found on disk in this run or an earlier one.
                    videoModel.setEncryptedInProgress(true);
                    args = new String[4];
                    args[0] = videoModel.getOriginalFilePath();
                    args[1] = videoModel.getOriginalFilePath();
                    args[2] = videoModel.getDecryptedPath();

                    // The isEncrypted guard means AES4all runs once per model; later runs, such as
                    // one from the broadcast, only republish progress.
                    if (!videoModel.isEncrypted()) {
                        aes4all.main(args);
                    }

                    videoModel.setEncrypted(true);
                    // Hands over to onProgressUpdate on the UI thread to start playback.
                    publishProgress();
                }
                result = "true";
            } catch (Exception e) {
                VideoPKGujErrorEvent("" + e.getMessage());
                e.printStackTrace();
                // An exception with no message yields null here, so onPostExecute treats it like
                // the offline case and alerts only if the network is also down.
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null comes from the no-network return or a message-less exception; the alert is
            // shown only when the device is still offline.
            if (result == null) {
                dismissDialog();
                if (!NetUtils.isNetworkAvailable(getActivity())) {
                    showAlertDialogWeb(getString(R.string.no_internet_no_data));
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Shows the view and starts playback unless it is already playing.
            dismissDialog();
            if (videoModel.isEncrypted()) {
                videoview.setVisibility(View.VISIBLE);
                if (!isPlaying) {
                    playVideo();
                }
            } else {
                Toast.makeText(getActivity(), "Replay", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private void VideoPKGujErrorEvent(String s) {

    }

    /**
     * Summary codes for startDownloading's batch: STATUS_DOES_EXIST is set for a missing file not
     * yet in progress, STATUS_DOWNLOADING for one already listed, and STATUS_MIXED once both kinds
     * appear.
     */
    public static final int STATUS_DOES_EXIST = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_MIXED = 3;

    /**
     * Builds one DownloadModel. For a path entry "a b//c.mp4" the path becomes "a b/c.mp4", the
     * URL becomes the download base plus "a%20b/c.mp4", and the temp path becomes
     * TEMP_DOWNLOAD_PATH plus "a b/c.mp4/_tmp".
     */
    private void downloadRequred(String clientPath, int position, String name) {
        String path = clientPath;
        // A single left-to-right pass, so "///" becomes "//".
        path = path.replace("//", "/");
        String baseUrl = AppUrl.getDownLoadUrl(getActivity());
        String mServerUrl = baseUrl + path.replace(" ", "%20");
        String storeDataPath = PrefrenceHelper.getStoreDataPath(getActivity());
        String mLocalFilePath = storeDataPath + "PkGujarati" +
                File.separator + path;
        String mTempFilePath = AppConstant.TEMP_DOWNLOAD_PATH + path + File.separator + "_tmp";

        Applog.Log(TAG, "mLocalFilePath:: " + mLocalFilePath);
        Applog.Log(TAG, "mServerUrl:: " + mServerUrl);
        Applog.Log(TAG, "mTempFilePath:: " + mTempFilePath);
        DownloadModel model = new DownloadModel();
        // On Android 5 with a memory card chosen, the file goes under PkGujarati_1, the third
        // folder doInBackground checks.
        if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(getActivity())) {
            String mLocalFilePathFORLOlipop = storeDataPath + "PkGujarati_1" +
                    File.separator + path;

            model.localPath = mLocalFilePathFORLOlipop;
        } else {
            model.localPath = mLocalFilePath;
        }
        model.tempPath = mTempFilePath;
        model.url = mServerUrl;
        model.name = "Data Downloading";
        if (downloadList == null) {
            downloadList = new ArrayList<DownloadModel>();
        }
        downloadList.add(model);

    }


    /**
     * Runs on the task's background thread. If the storage check fails, only the dialog is shown
     * and downloadList is left as it is; otherwise every queued file missing from disk is either
     * skipped as already downloading or registered and started, and then the queue is dropped.
     */
    private void startDownloading() {
        if (!isDownloadPathExist()) {
            // Storage path is not writable, ask the user to change it in Settings. This runs in
            // doInBackground, so the dialog is built on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStorageDialog();
                }
            });
        } else {
            int fileDownloadStatus = -1;// didn't check yet (default) 1 means file not exist,2 means file exist but downloading ,3 means mixed
            if (downloadList != null && downloadList.size() != 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    File file = new File(downloadList.get(i).localPath);
                    if (!file.exists()) {
                        // listFiles is a static list shared with DownloadService_All_videos; a
                        // temp path found in it means another request already fetches this file.
                        if (DownloadService_All_videos.listFiles != null
                                && DownloadService_All_videos.listFiles.contains(downloadList.get(i).tempPath)) {
                            if (fileDownloadStatus == -1) {
                                fileDownloadStatus = STATUS_DOWNLOADING;
                            } else if (fileDownloadStatus == STATUS_DOES_EXIST) {
                                fileDownloadStatus = STATUS_MIXED;
                            }
                        } else {
                            if (fileDownloadStatus == -1) {
                                fileDownloadStatus = STATUS_DOES_EXIST;
                            } else if (fileDownloadStatus == STATUS_DOWNLOADING) {
                                fileDownloadStatus = STATUS_MIXED;
                            }
                            // The temp path is recorded in the shared list before the download
                            // starts, so any check made during this download sees the file as in
                            // progress. The list is null until some download batch has made it.
                            if (DownloadService_All_videos.listFiles == null) {
                                DownloadService_All_videos.listFiles = new ArrayList<String>();
                            }
                            DownloadService_All_videos.listFiles.add(downloadList.get(i).tempPath);
                            // DownloadData runs the transfer from the temp path to the local path;
                            // the "download_done_update_ui" broadcast later reruns BackgroundTask.
                            DownloadData data = new DownloadData();
                            data.downloadData(downloadList.get(i).tempPath,
                                    downloadList.get(i).localPath,
                                    downloadList.get(i).url, "Data Downloading", getActivity());
                        }
                    }
                }
                // Emptied and nulled so the next downloadRequred call starts a new queue.
                downloadList.clear();
                downloadList = null;
            }
        }
    }

    /**
     * Returns true on Android 5 and whenever no memory card is selected. Otherwise it writes a
     * test file under the chosen store path and reports valid only if the same-named marker in
     * internal storage does not exist afterwards; any IOException gives false.
     */
    private boolean isDownloadPathExist() {
        boolean isValid = true;
        if (SystemUtil.isAndroid5()) {
            isValid = true;
        } else if (PrefrenceHelper.isMemoryCardSelected(getActivity())) {
            String file_path = PrefrenceHelper.getStoreDataPath(getActivity());
            File file = new File(StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + "temp.txt");
            // The internal marker is deleted first so that any copy present afterwards can only
            // come from the write below.
            file.delete();
            try {
                File testFile = new File(file_path + "PkGujarati" + File.separator, "temp.txt");
                Log.d("PATHS", file_path + "PkGujarati" + File.separator + "temp.txt");
                if (testFile.exists()) {
                    testFile.delete();
                } else {
                    testFile.getParentFile().mkdirs();
                }
                BufferedWriter bW = new BufferedWriter(new FileWriter(testFile));
                bW.write("test");
                bW.newLine();
                bW.flush();
                bW.close();
                // If the chosen store path resolves to internal storage, testFile and file are the
                // same file, so it exists and the result is false.
                isValid = !file.exists();
                testFile.delete();
                file.delete();
            } catch (IOException ignore) {
                Log.e("IGNORE", "**IGNORE**");
                ignore.printStackTrace();
                Log.e("IGNORE", "**IGNORE**");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * The dialog can't be dismissed by back or touch; both buttons close it, and "Setting" also
     * opens SettingsActivity.
     */
    public void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Northwind Media.")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(getActivity(), SettingsActivity.class);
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

    private void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // Local broadcasts stay within this app's process.
        lbm.registerReceiver(broadcastReceiver, new IntentFilter("download_done_update_ui"));
    }

    /**
     * Cancels any unfinished task with interruption and starts a fresh one, which now finds the
     * downloaded file and prepares it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBackgroundTask != null && mBackgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            mBackgroundTask = new BackgroundTask();
            mBackgroundTask.execute();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled below so that a second call skips unregistering.
        if (broadcastReceiver != null) {
            LocalBroadcastManager lbm2 = LocalBroadcastManager.getInstance(getActivity());
            lbm2.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = null;
    }

    /**
     * Used for the offline case; "Ok" also finishes the host activity.
     */
    public void showAlertDialogWeb(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setCancelable(false).setTitle(R.string.app_name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Errors while creating or showing the dialog, such as a detached activity, are only printed.
     */
    private void showDialog() {
        if (dialog == null) {
            try {
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage(getString(R.string.message_loading_video));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reference is cleared only when the dialog is still showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() is null before the fragment is attached, so playback then waits for
        // BackgroundTask's progress update instead.
        if (isVisibleToUser && getActivity() != null) {
            playVideo();
        }
    }

    /**
     * Delivered on the main thread. Only the visible fragment reacts: pause shows the close panel
     * and a toast, and play hides the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoPlayPauseEvent event) {
        if (videoModel != null && videoview != null && getUserVisibleHint()) {
            if (event.isPlay) {
                closePanel.setVisibility(View.GONE);
                videoview.start();
            } else {
                closePanel.setVisibility(View.VISIBLE);
                videoview.pause();
                displayToast();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives events only between onStart and onStop, so events posted while it
        // is stopped are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a centred short toast built from the custom toast layout with the text "Pause..".
     */
    private void displayToast() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.toast, null);
        ((TextView) layout.findViewById(R.id.text)).setText("Pause..");
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}

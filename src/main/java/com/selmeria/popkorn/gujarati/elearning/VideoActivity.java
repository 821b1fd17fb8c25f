/*
 * Plays the .mp4 files of one topic in order, one per ViewPager page backed by VideoPlayFragment,
 * with a side drawer listing them by number. onCreate reads the topic list, topic index and
 * licence flag from the Intent. updateMediaList then looks for each file in three storage folders
 * to build videoList, which both the drawer adapter and the pager adapter read, so list indices
 * are pager positions. EventBus events, received only between onStart and onStop, drive playback:
 * a completion event moves to the next page or, after the last one, either finishes or shows
 * next/previous-topic controls; play/pause events lock or unlock the drawer. Back, close and
 * onPause all run DeleteDataTask, which empties DECRYPT_PATH in the background and then finishes
 * the activity.
 */
package com.selmeria.popkorn.gujarati.elearning;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.event.VideoCompleteEvent;
import com.selmeria.popkorn.gujarati.event.VideoPlayPauseEvent;
import com.selmeria.popkorn.gujarati.event.VideoUIEvent;
import com.selmeria.popkorn.gujarati.fragment.VideoPlayFragment;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.model.VideoModel;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the play/pause, next, previous and close controls, and as the
 * item listener for the drawer list.
 */
@SuppressWarnings("ALL")
public class VideoActivity extends AppCompatActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Each model's decrypted path is this folder plus "new_" plus its file entry, so the entry
     * "a.mp4" maps to DECRYPT_PATH + "new_a.mp4". DeleteDataTask removes this folder.
     */
    public static final String DECRYPT_PATH = StorageUtil.getInternalStoragePath() + ".ExperilearnScienceDemo"
            + File.separator;
    /**
     * File entries of the current topic, taken from getGamePathList; nextPrev replaces them when
     * the topic changes. Only entries containing ".mp4" become videos.
     */
    private ArrayList<String> fullAddress_file;
    private ArrayList<String> fullAddress_file_list;
    private ViewPager pager;

    private String storeDataPath;
    private ImageButton ivPlayPause;

    private View llNext , llPrev , btnClose;
    private TextView tvNextTopic, tvPrevTopic;
    private RelativeLayout rlBackgroundLight;
    private Typeface tfShruti;
    private ArrayList<TopicsDetails> topicList;
    /**
     * Position of the current topic in topicList; it decides which neighbouring topic names the
     * end overlay shows.
     */
    private int topicIndex = 0;

    /**
     * Starts true, so the first tap on the play/pause button pauses playback.
     */
    boolean isPlaying = true;
    private ListView mDrawerList;
    private DrawerLayout drawerLayout;
    /**
     * Set by a drawer tap so updateMediaList keeps the existing videoList and adapter and only
     * rebuilds the pager; every update resets it to false.
     */
    private boolean FromList;
    private int decryptIndex, tempIndex;
    /**
     * When false, finishing the last video closes the activity instead of offering topic
     * navigation.
     */
    private boolean IsLicenced;
    /**
     * At most one progress dialog at a time: showDialog creates one only while this is null, and
     * dismissDialog sets it back to null.
     */
    private ProgressDialog dialog;
    private ArrayAdapter<VideoModel> adapter;
    private ArrayList<VideoModel> videoList;
    private ArrayList<VideoModel> deleteList;

    //This varible is for to know if user click back button
    boolean isBackpressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        getWindow().getDecorView().setSystemUiVisibility(
                // Immersive full screen: content under the system bars, bars hidden
                 View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // initViews must run first because updateMediaList uses pager and mDrawerList.
        initViews();

        topicList = this.getIntent().getParcelableArrayListExtra("data");
        topicIndex = this.getIntent().getIntExtra("index", -1);
        IsLicenced = this.getIntent().getBooleanExtra("IsLicenced", false);
        // The chosen topic's path list is the only source of file entries for the pages and the
        // drawer.
        fullAddress_file = topicList.get(topicIndex).getGamePathList();

        videoList = new ArrayList<>();
        //Checking videos are attached in topic.
        //if there are none we will exit from activity
        if (fullAddress_file.size() > 0) {
            updateMediaList(0);
        } else {
            Toast.makeText(this, R.string.message_topic_with_no_file, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {

        pager = (ViewPager) findViewById(R.id.pager);
        rlBackgroundLight = ((RelativeLayout) findViewById(R.id.rl_background_light));

        ivPlayPause = (ImageButton) findViewById(R.id.iv_pause_play);
        ivPlayPause.setOnClickListener(this);

        llNext = findViewById(R.id.ll_next);
        llPrev = findViewById(R.id.ll_prev);

        btnClose = findViewById(R.id.btn_close);

        tfShruti = Typeface.createFromAsset(getAssets(), "SHRUTI.TTF");
        tvNextTopic = (TextView) findViewById(R.id.tv_next);
        tvPrevTopic = (TextView) findViewById(R.id.tv_prev);

        tvNextTopic.setTypeface(tfShruti);
        tvPrevTopic.setTypeface(tfShruti);

        llNext.setOnClickListener(this);
        llPrev.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setOnItemClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Drawer Toggle
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (FromList) {
                }

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        // Both calls share one try block; an exception from either is printed and ignored, so
        // initViews still returns normally.
        try {
            getSupportActionBar().hide();
            getActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The dialog cannot be cancelled,
     * and its Ok button finishes the activity.
     */
    public void showAlertDialogWeb(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                builder.setMessage(message).setCancelable(false).setTitle(R.string.app_name)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                VideoActivity.this.finish();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Posted to the UI thread. A second call while a dialog exists does nothing, so overlapping
     * delete tasks (for example back followed by onPause) share one dialog. Exceptions from
     * creating or showing it are printed and ignored.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    try {
                        dialog = new ProgressDialog(VideoActivity.this);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setMessage(getString(R.string.message_loading_video));
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears the field only when the dialog is showing, so the next showDialog can create a fresh
     * one; it is called from onPostExecute on the UI thread.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Unless FromList is set, rebuilds videoList from fullAddress_file. For each mp4 entry it
     * checks internal PkGujarati, then external PkGujarati, then external PkGujarati_1. The first
     * existing file becomes the original path and marks the model downloaded; if none exists the
     * model is marked not downloaded and has no original path. Other entries are skipped, so
     * ["intro.mp4", "quiz.html", "b.mp4"] yields two models and two drawer rows, and position 1 is
     * b.mp4. The pager is then rebuilt at the given position.
     */
    private void updateMediaList(int position) {

        if (!FromList) {
            videoList.clear();

            //Checking for Download video for
            // a. Local
            // b. external

            for (int j = 0; j < fullAddress_file.size(); j++) {
                VideoModel model = new VideoModel();
                //for mp4 file
                if (fullAddress_file.get(j).contains(".mp4")) {
                    String internalPath = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator
                            + fullAddress_file.get(j);
                    String externalPath = StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator
                            + fullAddress_file.get(j);

                    String externnalLolipop = StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator
                            + fullAddress_file.get(j);

                    if (new File(internalPath).exists()) {
                        model.setOriginalFilePath(internalPath);
                        model.setDownloaded(true);
                    } else if (new File(externalPath).exists()) {
                        model.setOriginalFilePath(externalPath);
                        model.setDownloaded(true);
                    } else if (new File(externnalLolipop).exists()) {
                        model.setOriginalFilePath(externnalLolipop);
                        model.setDownloaded(true);
                    } else {
                        model.setDownloaded(false);
                    }
                    // Every model starts unencrypted. Its decrypted path lies under DECRYPT_PATH,
                    // and the raw entry is kept as the db path entry.
                    model.setEncryptedInProgress(false);
                    model.setEncrypted(false);
                    model.setDecryptedPath(DECRYPT_PATH + "new_" + fullAddress_file.get(j));
                    model.setDbPathEntry(fullAddress_file.get(j));
                    videoList.add(model);
                }
            }
            // Drawer rows show the video_drawer_text string with the 1-based position in white,
            // not the model's own text.
            adapter = new ArrayAdapter<VideoModel>(this, android.R.layout.simple_list_item_1, videoList) {
                @Override
                public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
                    TextView mView = (TextView) super.getView(position, convertView, parent);
                    mView.setText(getString(R.string.video_drawer_text, position + 1));
                    mView.setTextColor(Color.WHITE);
                    return mView;
                }
            };
            mDrawerList.setAdapter(adapter);
        }

        // A new adapter instance makes the pager recreate its pages from the current videoList.
        pager.setAdapter(new MyFragmentAdapter());
        pager.setCurrentItem(position);
        FromList = false;
    }

    /**
     * Shows or hides the end-of-topic overlay, and always sets the replay icon. Showing it locks
     * the drawer closed; hiding it leaves the lock alone, because a play event unlocks the drawer
     * later. Prev is always hidden on the first topic and Next on the last. Example: with three
     * topics and topicIndex 2, Next is hidden and Prev shows the name of topic 1.
     */
    private void showFinishOptions(boolean showVisible) {
        llNext.setVisibility(showVisible ? View.VISIBLE : View.GONE);
        llPrev.setVisibility(showVisible ? View.VISIBLE : View.GONE);
        btnClose.setVisibility(showVisible ? View.VISIBLE : View.GONE);
        ivPlayPause.setImageResource(R.drawable.ic_replay_black_24dp);
        rlBackgroundLight.setBackgroundResource(showVisible ? R.color.ligh_black_bg : android.R.color.transparent);

        if (showVisible) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        if (topicIndex == 0) {
            llPrev.setVisibility(View.GONE);
        }
        if ((topicIndex + 1) == topicList.size()) {
            llNext.setVisibility(View.GONE);
        }

        if (showVisible) {
            if ((topicIndex - 1) >= 0) {
                tvPrevTopic.setText(topicList.get(topicIndex - 1).getTopicName());
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            if ((topicIndex + 1) < topicList.size()) {
                tvNextTopic.setText(topicList.get(topicIndex + 1).getTopicName());
                ivPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Does not call super; the activity finishes in DeleteDataTask.onPostExecute after the folder
     * is deleted, because isBackpressed is true.
     */
    @Override
    public void onBackPressed() {
        isBackpressed = true;
        new VideoActivity.DeleteDataTask().execute(DECRYPT_PATH);
    }

    /**
     * Also marks the activity to finish, so going to the background deletes the folder and then
     * closes the activity.
     */
    @Override
    protected void onPause() {
        isBackpressed = true;
        new VideoActivity.DeleteDataTask().execute(DECRYPT_PATH);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click and set again only by close, so the other buttons never lead to
        // finish.
        isBackpressed = false;
        switch (v.getId()) {
            case R.id.btn_close:
                // Deleting the file (Simply un encrypted data for now)
                isBackpressed = true;
                new VideoActivity.DeleteDataTask().execute(DECRYPT_PATH);
                break;
            case R.id.iv_pause_play:
                // A visible close button means the end overlay is showing, so this tap acts as
                // replay: hide the overlay, rebuild from the first video and post a play event,
                // which unlocks the drawer.
                if (btnClose.getVisibility() != View.GONE) {
                    isPlaying = true;
                    showFinishOptions(false);
                    ivPlayPause.setImageResource(android.R.color.transparent);
                    updateMediaList(0);
                    EventBus.getDefault().post(new VideoPlayPauseEvent(true));
                } else {
                    // Otherwise the tap toggles playback: pausing leaves the button visible with a
                    // pause icon, and resuming hides it. This activity also receives the posted
                    // event and locks or unlocks the drawer.
                    if (isPlaying) {
                        isPlaying = false;
                        ivPlayPause.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new VideoPlayPauseEvent(false));
                        ivPlayPause.setImageResource(android.R.drawable.ic_media_pause);

                    } else {
                        isPlaying = true;
                        ivPlayPause.setVisibility(View.INVISIBLE);
                        EventBus.getDefault().post(new VideoPlayPauseEvent(true));
                        ivPlayPause.setImageResource(android.R.color.transparent);
                    }
                }
                break;
            case R.id.ll_next:
                ivPlayPause.setVisibility(View.INVISIBLE);
                ivPlayPause.setImageResource(R.color.transparent);
                nextPrev(true);
                break;
            case R.id.ll_prev:
                ivPlayPause.setVisibility(View.INVISIBLE);
                ivPlayPause.setImageResource(R.color.transparent);
                nextPrev(false);
                break;
        }

    }

    /**
     * Hides the overlay, steps topicIndex, loads that topic's file entries and restarts from its
     * first video. Previous stops at 0. Next increments whenever the index is below the list size,
     * and its control is hidden on the last topic.
     */
    private void nextPrev(boolean isNext) {
        showFinishOptions(false);
        if (isNext) {
            if (topicList.size() > topicIndex) {
                topicIndex++;
            }
        } else {

            if (topicIndex > 0) {
                topicIndex--;
            }

        }
        fullAddress_file = topicList.get(topicIndex).getGamePathList();
        updateMediaList(0);

        tempIndex = 0;
        decryptIndex = 0;
    }


    /**
     * Sets FromList so the existing list is kept, then rebuilds the pager at the tapped position
     * 500 ms after closeDrawer starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        FromList = true;
        drawerLayout.closeDrawer(Gravity.LEFT);
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMediaList(position);
            }
        }, 500);
    }

    /**
     * Advances while the current page is not the last. Example: with three videos, page 2 gives 2
     * + 1 == 3, so it ends there. An unlicensed user's activity then finishes, and a licensed user
     * sees the next/previous-topic overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoCompleteEvent event) {
        if (pager.getCurrentItem() + 1 != videoList.size()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (!IsLicenced) {
            finish();
        } else {
            showFinishOptions(true);
        }
    }

    /**
     * Clears the button image whenever a VideoUIEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoUIEvent event) {
        ivPlayPause.setImageResource(android.R.color.transparent);
    }

    /**
     * Play closes an open drawer and unlocks it. Pause locks it closed, so the drawer cannot open
     * while the video is paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoPlayPauseEvent event) {
        if (event.isPlay) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Registered only while started. onPause runs before onStop, so the delete task starts while
     * events are still delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates one VideoPlayFragment per position, passing that position's model under "Data";
     * getCount follows videoList, so the adapter must be replaced whenever the list changes.
     */
    private class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public MyFragmentAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            VideoPlayFragment fragment = new VideoPlayFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("Data", videoList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }
    }

    /**
     * Shows the progress dialog on the UI thread, deletes the folder named by the first argument
     * in the background, then dismisses the dialog. isBackpressed is read only in onPostExecute,
     * so a click that clears it before then stops the finish.
     */
    private class DeleteDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(String... val) {
            //Deleting the files (Simply un encrypted data for now)
            Util.deleteDataFolder(new File(val[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            if (isBackpressed) {
                VideoActivity.this.finish();
            }
        }
    }
}

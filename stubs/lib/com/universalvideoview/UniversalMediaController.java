/* Stand-in for the UniversalVideoView library (a video view with its own controller, not
 * available to this build): the controller is a bar with one play/pause button for the video
 * view it is attached to. */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

public class UniversalMediaController extends FrameLayout {
    private final Button mPauseButton;
    private MediaController.MediaPlayerControl mPlayer;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPauseButton = new Button(context);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePausePlay();
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        updatePausePlay();
    }

    void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    void updatePausePlay() {
        mPauseButton.setText(mPlayer != null && mPlayer.isPlaying() ? "Pause" : "Play");
    }
}

/* Stand-in for the UniversalVideoView library (a video view with its own controller, not
 * available to this build): an android.widget.VideoView, inflatable from XML, that tells its
 * callback when playback starts, pauses and buffers, keeps its controller's button in step and,
 * with auto rotation on, turns the activity to the way the device is held while playing. */
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.widget.VideoView;

/**
 * Fires callbacks only on real changes: start reports onStart, and with auto rotation on follows
 * the sensor, only if playing afterwards; pause reports onPause only if playing stopped; both
 * refresh the controller's label. The constructor passes a null listener through the
 * setOnPreparedListener override, so the MediaPlayer given to callbacks is held from preparation
 * and is null before it. The orientation listener is built on first need, only for an Activity
 * context, and is disabled on pause or when auto rotation goes off.
 */
public class UniversalVideoView extends VideoView {
    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer mMediaPlayer;
    private boolean mAutoRotation;
    private OrientationEventListener mOrientationListener;

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoViewCallback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoViewCallback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
    }

    /** Keeps the prepared player, for the callback, before handing it to the given listener. */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setAutoRotation(boolean auto) {
        mAutoRotation = auto;
        if (!auto && mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void start() {
        super.start();
        if (isPlaying()) {
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
            if (mAutoRotation) {
                followOrientation();
            }
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (wasPlaying && !isPlaying()) {
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    private void followOrientation() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    Activity activity = (Activity) getContext();
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    if (orientation >= 60 && orientation <= 120) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (orientation >= 240 && orientation <= 300) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation <= 30 || orientation >= 330) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            };
        }
        mOrientationListener.enable();
    }
}

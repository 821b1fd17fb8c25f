/*
 * Carries one public boolean, set by the constructor, that any holder can read or change.
 */
package com.selmeria.popkorn.gujarati.event;

public class VideoPlayPauseEvent {
    public boolean isPlay;
    public VideoPlayPauseEvent(boolean IsPlay){
        isPlay = IsPlay;
    }
}

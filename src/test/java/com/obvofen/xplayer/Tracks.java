/*
 * Gives tests that run with this shadow a media player that has three fixed tracks: getTrackInfo
 * builds them through the hidden TrackInfo constructor. selectTrack only records the index it
 * receives, in a static field that a test reads afterwards, so playback itself is left untouched
 * by a selection.
 */
package com.obvofen.xplayer;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's MediaPlayer reports no tracks: this one has a video track and two audio tracks,
 * English and French, and remembers the track selected last.
 */
@Implements(MediaPlayer.class)
public class Tracks extends ShadowMediaPlayer {

    /**
     * Index into the getTrackInfo array: 2 means the French track. It stays -1 until selectTrack
     * runs, and because it is static it holds the last call from any shadowed player.
     */
    static int selected = -1;

    @Implementation
    protected MediaPlayer.TrackInfo[] getTrackInfo() {
        // The order fixes the indexes: video is 0, so a selection of English or French arrives as
        // 1 or 2.
        return new MediaPlayer.TrackInfo[]{track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fra")};
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = index;
    }

    private static MediaPlayer.TrackInfo track(int type, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        // TrackInfo is built by reflection from the track type and a format that carries only the
        // language.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
    }
}

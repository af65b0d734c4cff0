package com.obvofen.xplayer.player;

/**
 * Names the player of a VideoView, so that a dialog given only this fingerprint can find it.
 */
public class VideoInfo {

    private String fingerprint;

    VideoInfo(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}

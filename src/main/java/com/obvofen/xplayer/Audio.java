/*
 * Holds one audio file's path, name, format, size and duration as strings, all set at once by the
 * five-argument constructor.
 */
package com.obvofen.xplayer;

public class Audio {
    private String audioPath;
    private String audioName;
    private String audioFormat;
    private String audioSize;
    private String audioDuration;

    /**
     * Leaves every field null; there are no setters, so the getters then all return null.
     */
    public Audio() {

    }

    public Audio(String audioPath, String audioName, String audioFormat, String audioSize, String audioDuration) {
        this.audioPath = audioPath;
        this.audioName = audioName;
        this.audioFormat = audioFormat;
        this.audioSize = audioSize;
        this.audioDuration = audioDuration;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

}

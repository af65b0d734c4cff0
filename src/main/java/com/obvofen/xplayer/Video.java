/*
 * Holds five display strings for one listed video: path, name without extension, format, formatted
 * size and formatted duration. They are set only by the constructor and are read through getters.
 */
package com.obvofen.xplayer;

public class Video {

    private String videoPath;
    private String videoName;
    private String videoFormat;
    private String videoSize;
    private String videoDuration;

    /**
     * Leaves every field null.
     */
    public Video() {
    }

    public Video(String videoPath, String videoName, String videoFormat, String videoSize, String videoDuration) {
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.videoFormat = videoFormat;
        this.videoSize = videoSize;
        this.videoDuration = videoDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }
}

package com.obvofen.xplayer.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.obvofen.xplayer.VideoPlayerActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays one file path or URL with android.media.MediaPlayer on the surface of its VideoView. It is
 * prepared on the first start(); a URL prepares without blocking the screen. While it lives, the
 * seek bar follows the playback once a second, and the end of the video hands on to
 * VideoPlayerActivity.upNextVideo().
 */
public class Player {

    private static final Map<String, Player> players = new HashMap<>();
    private static int count = 0;

    final String fingerprint;
    private VideoView videoView;
    private String path;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler = new Handler();
    private boolean isPrepared = false;
    private boolean isPreparing = false;
    private boolean isReleased = false;
    private boolean playWhenPrepared = false;
    private boolean playWhenSurfaceCreated = false;

    private Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (!isReleased) {
                videoView.seekBar.setMax(mediaPlayer.getDuration() / 1000);
                videoView.seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    Player(VideoView view, String videoPath) {
        videoView = view;
        path = videoPath;
        fingerprint = String.valueOf(++count);
        players.put(fingerprint, this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                videoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (playWhenPrepared) {
                    mp.start();
                }
                // selectTrack() prepares again: one seek bar loop only.
                handler.removeCallbacks(updateSeekBar);
                handler.post(updateSeekBar);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoView.setVideoSize(width, height);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (VideoPlayerActivity.getInstance() != null) {
                    VideoPlayerActivity.getInstance().upNextVideo();
                }
            }
        });
    }

    /**
     * The player of that fingerprint, or null once it is released.
     */
    public static Player get(String fingerprint) {
        return players.get(fingerprint);
    }

    public void start() {
        if (isPrepared) {
            mediaPlayer.start();
            return;
        }
        playWhenPrepared = true;
        if (isPreparing || isReleased) {
            return;
        }
        isPreparing = true;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(videoView.surfaceHolder);
            if (path.contains("://")) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPrepared) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (isPrepared) {
            mediaPlayer.stop();
            isPrepared = false;
        }
    }

    public void release() {
        if (!isReleased) {
            isReleased = true;
            isPrepared = false;
            handler.removeCallbacks(updateSeekBar);
            players.remove(fingerprint);
            mediaPlayer.release();
        }
    }

    public void onActivityDestroyed() {
        release();
    }

    public void seekTo(int msec) {
        if (isPrepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    /**
     * One of VideoView's modes, DEFAULT to FIT_TO_HEIGHT.
     */
    public void aspectRatio(int aspectRatio) {
        videoView.setAspectRatio(aspectRatio);
    }

    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return isPrepared ? mediaPlayer.getTrackInfo() : new MediaPlayer.TrackInfo[0];
    }

    /**
     * MediaPlayer takes a new audio track only while prepared and not yet started, so the video is
     * prepared again, switched and sent back to where it was.
     */
    public void selectTrack(int index) {
        int position = mediaPlayer.getCurrentPosition();
        boolean wasPlaying = mediaPlayer.isPlaying();
        try {
            mediaPlayer.stop();
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        mediaPlayer.selectTrack(index);
        mediaPlayer.seekTo(position);
        if (wasPlaying) {
            mediaPlayer.start();
        }
    }

    void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
        if (playWhenSurfaceCreated) {
            playWhenSurfaceCreated = false;
            start();
        }
    }

    /**
     * Without its surface the video pauses, and it plays on when the surface is back.
     */
    void surfaceDestroyed() {
        if (!isReleased) {
            playWhenSurfaceCreated = isPlaying();
            pause();
            mediaPlayer.setDisplay(null);
        }
    }
}

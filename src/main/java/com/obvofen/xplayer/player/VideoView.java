package com.obvofen.xplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obvofen.xplayer.R;
import com.obvofen.xplayer.VideoPlayerActivity;

/**
 * Shows a video on a SurfaceView sized by the aspect ratio mode, and holds the player of the path
 * set last. A tap on the picture shows or hides the player's controls, and the activity's seek
 * bar seeks on a drag.
 */
public class VideoView extends ViewGroup {

    public static final int DEFAULT = 0, CROP = 1, ORIGINAL = 2, FIT_TO_SCREEN = 3, FIT_TO_WIDTH = 4, FIT_TO_HEIGHT = 5;

    private SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    SeekBar seekBar;
    private Player player;
    private VideoInfo videoInfo;
    private int aspectRatio = DEFAULT;
    private int videoWidth, videoHeight;
    private int surfaceWidth, surfaceHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.surfaceDestroyed();
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoPlayerActivity.getInstance() != null) {
                    VideoPlayerActivity.getInstance().screenLayoutConfig();
                }
            }
        });
    }

    /**
     * Gives this view a new, not yet prepared player for a file path or URL, in place of the
     * player it had, which is released if nobody has done so.
     */
    public VideoView setVideoPath(String path) {
        if (player != null) {
            player.release();
        }
        player = new Player(this, path);
        videoInfo = new VideoInfo(player.fingerprint);
        seekBar = ((Activity) getContext()).findViewById(R.id.app_video_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar counts whole seconds, like the audio player's.
                if (fromUser) {
                    player.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return this;
    }

    public Player getPlayer() {
        return player;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (videoWidth > 0 && videoHeight > 0 && aspectRatio != FIT_TO_SCREEN) {
            // Both sides kept to the video's ratio: one from the view, the other from the ratio.
            boolean widerThanView = (long) videoWidth * height > (long) width * videoHeight;
            boolean fromWidth = aspectRatio == FIT_TO_WIDTH
                    || (aspectRatio == DEFAULT && widerThanView)
                    || (aspectRatio == CROP && !widerThanView);
            if (aspectRatio == ORIGINAL) {
                surfaceWidth = videoWidth;
                surfaceHeight = videoHeight;
            } else if (fromWidth) {
                surfaceHeight = (int) ((long) width * videoHeight / videoWidth);
            } else {
                surfaceWidth = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centred; a picture larger than the view is cut at its edges.
        int x = (right - left - surfaceWidth) / 2;
        int y = (bottom - top - surfaceHeight) / 2;
        surfaceView.layout(x, y, x + surfaceWidth, y + surfaceHeight);
    }
}

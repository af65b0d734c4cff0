/*
 * Plays one video full screen under an overlay of controls, and moves through
 * MainActivity.videoList by index. onCreate picks the source from one of three entries: intent
 * extras for a list item, a position that savePosition stored in the default shared preferences,
 * or an ACTION_VIEW Uri from another app that getPath turns into a file path. It then wires every
 * button and starts playback. Whether the controls show is one state machine over shared flags
 * (isOnScreen, isMaskShowing, isScreenLayoutEnabled, isScreenUnlocked, isForwardReverse), driven
 * by showMask, hideMask, autoHideMask and screenLayoutConfig, with delayed Handler posts hiding
 * the controls after a spell without input. The minimize button starts a separate MediaPlayer on
 * the same file so sound goes on at the home screen, and onResume hands its position back to the
 * video player.
 */
package com.obvofen.xplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.xplayer.player.VideoView;
import com.obvofen.xplayer.player.trackselector.TrackSelectorFragment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction. With more than one instance alive, it holds the newest.
     */
    private static VideoPlayerActivity videoPlayerActivity;
    /**
     * A separate player used only for background audio after minimize. The minimize handler
     * creates it, and it is released in onResume, in onDestroy, or when preparing fails.
     * isAudioPlaying tells whether it still needs releasing.
     */
    MediaPlayer mediaPlayer;
    VideoView videoPlayer;
    Handler handler;
    private Toolbar toolbar;
    SeekBar playSeekBar;
    ImageView playPauseImage;
    TextView description;
    TextView textOnScreen;
    ImageView rotateButton;
    ImageView resolutionButton;
    ImageView lockScreenButton;
    ImageView previousButton;
    ImageView reverseButton;
    ImageView playPauseButton;
    ImageView forwardButton;
    ImageView nextButton;
    ImageView backButton;
    ImageView videoMinimizeButton;
    ImageView networkStreamButton;
    ImageView videoOptionButton;
    ImageView audioOptionButton;
    RelativeLayout rotateLayout;
    RelativeLayout resolutionLayout;
    RelativeLayout lockScreenLayout;
    RelativeLayout textOnScreenLayout;
    RelativeLayout playPauseImageLayout;
    RelativeLayout videoViewLayout;
    RelativeLayout imageViewLayout;
    ConstraintLayout topLayout;
    ConstraintLayout bottomLayout;
    ConstraintLayout screenButtonLayout;
    /**
     * The current source: a file path, or a URL once network streaming is chosen. videoName and
     * videoDuration travel with it into savePosition.
     */
    String videoPath;
    String videoName;
    String videoDuration;
    String videoCurrentPosition;
    /**
     * Holding fields for the values read back from shared preferences. They are copied into
     * videoPath, videoName and videoDuration only when all five saved keys are present.
     */
    String vPath;
    String vName;
    String vDuration;
    /**
     * Repeat mode, one of "off", "one" or "all". It is set from the Repeat menu and read by
     * upNextVideo, where any other value behaves like "off".
     */
    String repeat = "off";
    /**
     * Tracks the user's play or pause choice rather than asking the player. The play/pause button,
     * onResume, the auto-hide timer and the list skips read it.
     */
    boolean isVideoPlaying = true;
    /**
     * isOnScreen tells whether the overlay is shown. isScreenLayoutEnabled is false while the
     * screen is locked, so screenLayoutConfig then only brings back the lock button.
     */
    boolean isOnScreen = true;
    boolean isScreenLayoutEnabled = true;
    boolean isScreenUnlocked = true;
    boolean isTextOnScreen = false;
    /**
     * True while the lock button is shown briefly over a locked screen. hideLockScreenButton hides
     * the button only if this is still set.
     */
    boolean isLockScreenShowing = false;
    /**
     * True from the moment an auto-hide timer is posted until that timer hides the controls. The
     * show branch of screenLayoutConfig checks it before posting another timer.
     */
    boolean isMaskShowing = false;
    /**
     * False when onCreate found no playable source and returned early. onDestroy, onBackPressed
     * and the back button then skip every player call.
     */
    boolean isVideoExist = true;
    /**
     * Set by disableButtons. It makes showMask leave the seek bar and the skip buttons disabled,
     * and nothing in this class sets it back to false.
     */
    boolean isNetworkStream = false;
    /**
     * Set in onPause, so onResume restores the play state only after a real pause and not on the
     * first resume after onCreate.
     */
    boolean isActivityPaused = false;
    /**
     * Set by the seek buttons and the list skips. It stops a pending auto-hide so the controls
     * stay up, and the next screenLayoutConfig clears it and posts a fresh timer.
     */
    boolean isForwardReverse = false;
    /**
     * Debounce for previousVideo and nextVideo. A skip clears it and checkIfReady sets it again
     * 500 ms later, so a second tap inside that time is ignored.
     */
    boolean isReady = true;
    boolean isAudioPlaying = false;
    /**
     * The mode value passed to the player's aspectRatio; it holds one of VideoView's constants.
     */
    private int aspectRatio;
    /**
     * Ranges over 1 to 6 and starts at 1, so the first tap of the aspect button selects fit to
     * width.
     */
    int videoDimensions = 1;
    /**
     * Whole seconds. savePosition writes it as a string and the preference entry in onCreate reads
     * it back.
     */
    int vCurrentPositionInSec  = 0;
    /**
     * Upper limit for forward seeks, in whole seconds. It stays 0 until getVideoLength runs, and
     * at 0 no forward seek can pass the check.
     */
    int videoLengthInSec = 0;
    /**
     * Resume target in seconds. It is nonzero only when onCreate restores from shared preferences.
     */
    int videoSeekTo = 0;
    /**
     * Scratch target in whole seconds for the 10 second skip buttons.
     */
    int forwardReverse = 0;
    /**
     * Index of the current video in MainActivity.videoList. Inside the skip methods it passes
     * through -1 or the list size before it wraps.
     */
    int videoPosInList = 0;


    /**
     * Lets other code reach the running activity without holding a reference; returns null when
     * none is alive.
     */
    public static VideoPlayerActivity getInstance() {
        return videoPlayerActivity;
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Full Screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window flags are added before the content view is set, so the layout is built for a
        // full-screen window that keeps the display on while this activity shows.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(icicle);
        setContentView(R.layout.activity_video_player);
        // Published before the source checks below, so it is set even when onCreate returns early.
        videoPlayerActivity = this;

        //Set toolbar
        toolbar = findViewById(R.id.toolbar);
        // Used as the action bar, so onCreateOptionsMenu fills its overflow menu, which the
        // more-options button opens.
        setSupportActionBar(toolbar);

        //Find View
        videoPlayer = findViewById(R.id.videoView);
        playSeekBar = findViewById(R.id.app_video_seekBar);
        playPauseImage = findViewById(R.id.playPauseImage);
        description = findViewById(R.id.description);
        textOnScreen = findViewById(R.id.textOnScreen);
        rotateButton = findViewById(R.id.rotateButton);
        resolutionButton = findViewById(R.id.resolutionButton);
        lockScreenButton = findViewById(R.id.lockScreenButton);
        previousButton = findViewById(R.id.previousButton);
        reverseButton = findViewById(R.id.reverseButton);
        playPauseButton = findViewById(R.id.playPauseButton);
        forwardButton = findViewById(R.id.forwardButton);
        nextButton = findViewById(R.id.nextButton);
        backButton = findViewById(R.id.app_video_finish);
        videoMinimizeButton = findViewById(R.id.videoMinimizeButton);
        networkStreamButton = findViewById(R.id.networkStreamButton);
        videoOptionButton = findViewById(R.id.videoOptionButton);
        audioOptionButton = findViewById(R.id.app_video_clarity);
        rotateLayout = findViewById(R.id.rotateLayout);
        resolutionLayout = findViewById(R.id.resolutionLayout);
        lockScreenLayout = findViewById(R.id.lockScreenLayout);
        textOnScreenLayout = findViewById(R.id.textOnScreenLayout);
        playPauseImageLayout = findViewById(R.id.playPauseImageLayout);
        videoViewLayout = findViewById(R.id.videoViewLayout);
        imageViewLayout = findViewById(R.id.imageViewLayout);
        topLayout = findViewById(R.id.topLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        screenButtonLayout = findViewById(R.id.screenButtonLayout);

        //Set image and text
        playPauseButton.setImageResource(R.drawable.pause_icon);
        lockScreenButton.setImageResource(R.drawable.lock_icon);
        resolutionButton.setImageResource(R.drawable.fit_width_icon);
        // A single-line TextView scrolls a marquee only while selected, so both are set for long
        // names.
        description.setSelected(true);
        description.setSingleLine(true);

        //Set tool tip text
        handler = new Handler();
        // Tooltips give each icon-only button a label on long press or hover.
        TooltipCompat.setTooltipText(backButton, "Back");
        TooltipCompat.setTooltipText(rotateButton, "Rotate");
        TooltipCompat.setTooltipText(videoMinimizeButton, "Minimize");
        TooltipCompat.setTooltipText(networkStreamButton, "Network streaming");
        TooltipCompat.setTooltipText(audioOptionButton, "Audio track");
        TooltipCompat.setTooltipText(videoOptionButton, "More options");
        TooltipCompat.setTooltipText(resolutionButton, "Aspect ratio");
        TooltipCompat.setTooltipText(lockScreenButton, "Lock/Unlock");
        TooltipCompat.setTooltipText(previousButton, "Previous");
        TooltipCompat.setTooltipText(reverseButton, "Reverse");
        TooltipCompat.setTooltipText(playPauseButton, "Play/Pause");
        TooltipCompat.setTooltipText(forwardButton, "Forward");
        TooltipCompat.setTooltipText(nextButton, "Next");

        // Get video path from intent and play the video
        Intent intent = getIntent();
        // First entry: extras from the in-app list. videoPosition must be present as well, as a
        // decimal index, because parseInt throws on null or other text. The extras are removed
        // once read, so a later read of getIntent() falls to the other branches.
        if (intent.hasExtra("videoPath") && (intent.hasExtra("videoName")) && (intent.hasExtra("videoDuration"))) {
            videoPath = intent.getStringExtra("videoPath");
            videoName = intent.getStringExtra("videoName");
            videoDuration = intent.getStringExtra("videoDuration");
            String videoPos = intent.getStringExtra("videoPosition");
            videoPosInList = Integer.parseInt(videoPos);
            getIntent().removeExtra("videoPath");
            getIntent().removeExtra("videoName");
            getIntent().removeExtra("videoDuration");
            getIntent().removeExtra("videoPosition");
            // The large play image fades out over 1.5 s, and fill-after keeps it at zero alpha
            // once the fade ends.
            playPauseImage.setImageResource(R.drawable.play_image);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1500);
            animation.setFillAfter(true);
            playPauseImageLayout.startAnimation(animation);
        } else if (intent.hasExtra("useSharedPref")) {
            // Get current video details from shared preference and play the video
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            vPath = sharedPreferences.getString("videoPath", null);
            vName = sharedPreferences.getString("videoName", null);
            vDuration = sharedPreferences.getString("videoDuration", null);
            videoCurrentPosition = sharedPreferences.getString("videoCurrentPosition", null);
            String videoPos = sharedPreferences.getString("videoPosition", null);
            if ((vPath != null) && (vName != null) && (vDuration != null) && (videoCurrentPosition != null) && (videoPos != null)) {
                videoPath = vPath;
                videoName = vName;
                videoDuration = vDuration;
                // The saved position is in seconds, e.g. "65". It seeds both the resume seek and
                // the value savePosition would write back.
                videoSeekTo = Integer.parseInt(videoCurrentPosition);
                vCurrentPositionInSec = Integer.parseInt(videoCurrentPosition);
                videoPosInList = Integer.parseInt(videoPos);
                // The keys are removed, so a saved resume point is used only once. savePosition
                // writes a fresh one when the user leaves.
                editor.remove("videoPath");
                editor.remove("videoName");
                editor.remove("videoDuration");
                editor.remove("videoCurrentPosition");
                editor.remove("videoPosition");
                editor.apply();
            } else {
                isVideoExist = false;
                Toast.makeText(VideoPlayerActivity.this, "Please choose video to play.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Entry from another app. Only ACTION_VIEW with a data Uri is handled.
            if (getIntent() != null) {
                // No action means neither in-app extras nor a view request, so there is nothing to
                // play.
                if (getIntent().getAction() == null) {
                    isVideoExist = false;
                    Toast.makeText(VideoPlayerActivity.this, "Sorry, video is not accessible.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
                        Uri selectedVideoUri = getIntent().getData();
                        // A content Uri is a media store row, whose DATA column holds the path,
                        // or null when it has none.
                        String selectedVideoPath = getPath(this, selectedVideoUri);
                        // A null path means the media store had no row or no DATA value for this
                        // Uri, and the player is never started.
                        if(selectedVideoPath == null) {
                            isVideoExist = false;
                            Toast.makeText(VideoPlayerActivity.this, "Sorry, video path is not accessible.", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            videoPath = selectedVideoPath;
                            File file = new File(videoPath);
                            videoName = file.getName();
                            // Drops the extension, so "clip.mp4" becomes "clip". A name without
                            // a dot stays whole.
                            if (videoName.contains(".")) {
                                videoName = videoName.substring(0, videoName.lastIndexOf("."));
                            }
                            // The length comes from the file's metadata as formatted text, e.g.
                            // 3725000 ms gives "01:02:05".
                            videoDuration = getDuration(videoPath);
                        }
                    } else {
                        isVideoExist = false;
                        Toast.makeText(VideoPlayerActivity.this, "Sorry, video is not accessible.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        // Every branch above that sets isVideoPlaying's companion flag isVideoExist to false also
        // returns, so the listeners below are wired only while it is still true.
        description.setText(videoName);
        try {
            // videoPath stays null only if no entry set it. In that case the overlay and the
            // player are left alone.
            if (videoPath != null) {
                isMaskShowing = true;
                // isMaskShowing is set first because autoHideMask posts its 5 s hide timer only
                // when that flag is true.
                autoHideMask();
                videoPlayer.setVideoPath(videoPath).getPlayer().start();
                // videoLengthInSec is the upper bound for forward seeks. Read once the video has
                // started, so a file that is gone ends in the toast below.
                getVideoLength();
                // Resume rewinds 5 s: a saved 65 becomes 60 and seeks to 60000 ms. A saved 5
                // becomes 0, so no seek happens and play starts at the beginning.
                if (videoSeekTo != 0) {
                    videoSeekTo = videoSeekTo - 5;
                    if (videoSeekTo >= 1) {
                        // The seek is posted 200 ms later rather than made now, which gives the
                        // player that just started some time before seekTo.
                        videoSeekTo();
                    }
                }
                playPauseButton.setImageResource(R.drawable.pause_icon);
                playPauseImage.setImageResource(R.drawable.play_image);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1500);
                animation.setFillAfter(true);
                playPauseImageLayout.startAnimation(animation);
                isVideoPlaying = true;
            }
        }
        catch (Exception e) {
            // A failure in start, in reading metadata or in setting up the seek lands here, and
            // the listeners below are attached anyway.
            Toast.makeText(VideoPlayerActivity.this, "Sorry, the video could not be played.", Toast.LENGTH_SHORT).show();
        }

        videoOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the overflow menu that onCreateOptionsMenu builds.
                openOptionsMenu();
            }
        });

        audioOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The dialog fragment gets the current stream's fingerprint in its arguments
                    // under "fingerprint". The fragment manager comes from the player's context
                    // cast to AppCompatActivity. Any exception, including a failed cast, is
                    // swallowed and the tap does nothing.
                    TrackSelectorFragment trackSelectorFragment = new TrackSelectorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("fingerprint", videoPlayer.getVideoInfo().getFingerprint());
                    trackSelectorFragment.setArguments(bundle);
                    FragmentManager fm = ((AppCompatActivity) videoPlayer.getContext()).getSupportFragmentManager();
                    trackSelectorFragment.show(fm, "player_track");
                }
                catch (Exception e) {

                }
            }
        });

        // The stream URL dialog replaces the current source in the same player.
        networkStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNetworkStream();
            }
        });

        videoMinimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background audio starts only while the video plays; a paused video goes home in
                // silence. The new MediaPlayer is prepared synchronously on the main thread, then
                // started and moved to the video's current millisecond position, so sound goes on
                // where the picture stopped.
                if (isVideoPlaying) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        isAudioPlaying = true;
                        mediaPlayer.setDataSource(videoPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.seekTo(videoPlayer.getPlayer().getCurrentPosition());
                    }
                    catch (IOException e) {
                        // On an IOException the toast shows the message, and the flag is cleared
                        // so onResume and onDestroy skip this player before it is released here.
                        Toast.makeText(VideoPlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        isAudioPlaying = false;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                    }
                }
                // Launching the home screen instead of finishing leaves this activity alive in the
                // background, so onResume runs when the user comes back.
                Intent i = new Intent();
                i.setAction( Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is saved before the player stops, because savePosition reads the
                // current position from it. With no video, only finish runs.
                if (isVideoExist) {
                    savePosition();
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    ((Activity) videoPlayer.getContext()).finish();
                }
                finish();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests the opposite of the current orientation. Any orientation that is not
                // landscape, square included, switches to landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    VideoPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles through six display modes. videoDimensions names the mode the next tap
                // selects, and the icon set here shows that next mode. Each label goes with the
                // player's mode of that name (100% with ORIGINAL). The "Display" menu in
                // onOptionsItemSelected sets the same pairs, so both places must change together.
                if (videoDimensions == 1) {
                    aspectRatio = VideoView.FIT_TO_WIDTH;
                    textOnScreen.setText("FIT TO WIDTH");
                    resolutionButton.setImageResource(R.drawable.fit_height_icon);
                    videoDimensions = 2;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                } else if (videoDimensions == 2) {
                    aspectRatio = VideoView.FIT_TO_HEIGHT;
                    textOnScreen.setText("FIT TO HEIGHT");
                    resolutionButton.setImageResource(R.drawable.fit_screen_icon);
                    videoDimensions = 3;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                } else if (videoDimensions == 3) {
                    aspectRatio = VideoView.FIT_TO_SCREEN;
                    textOnScreen.setText("FIT TO SCREEN");
                    resolutionButton.setImageResource(R.drawable.crop_icon);
                    videoDimensions = 4;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                } else if (videoDimensions == 4) {
                    aspectRatio = VideoView.CROP;
                    textOnScreen.setText("CROP");
                    resolutionButton.setImageResource(R.drawable.ratio_icon);
                    videoDimensions = 5;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                } else if (videoDimensions == 5) {
                    aspectRatio = VideoView.ORIGINAL;
                    textOnScreen.setText("100%");
                    resolutionButton.setImageResource(R.drawable.original_icon);
                    videoDimensions = 6;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                } else if (videoDimensions == 6) {
                    aspectRatio = VideoView.DEFAULT;
                    textOnScreen.setText("DEFAULT");
                    resolutionButton.setImageResource(R.drawable.fit_width_icon);
                    videoDimensions = 1;
                    isTextOnScreen = true;
                    hideTextOnScreen();
                }
                // Applied once after whichever branch ran. From 4, for example, CROP is applied
                // and the icon already shows the next mode, 100%.
                videoPlayer.getPlayer().aspectRatio(aspectRatio);
            }
        });

        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLockScreen() reports isScreenUnlocked. Locking hides the controls and turns
                // off tap toggling, so taps only bring the lock button back briefly.
                if (isScreenUnlocked) {
                    // Locking makes the lock button unclickable once it fades out over 600 ms.
                    // Unlocking restores the overlay and starts a new 5 s auto-hide.
                    hideMask();
                    isOnScreen = false;
                    isScreenLayoutEnabled = false;
                    isLockScreenShowing = false;
                    lockScreenButton.setImageResource(R.drawable.unlock_icon);
                    isScreenUnlocked = false;
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(600);
                    animation.setFillAfter(true);
                    lockScreenLayout.startAnimation(animation);
                    lockScreenButton.setClickable(false);
                } else {
                    showMask();
                    isOnScreen = true;
                    isScreenLayoutEnabled = true;
                    isLockScreenShowing = false;
                    lockScreenButton.setImageResource(R.drawable.lock_icon);
                    isScreenUnlocked = true;
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    lockScreenLayout.startAnimation(animation);
                    lockScreenButton.setClickable(true);
                    isMaskShowing = true;
                    autoHideMask();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rate limiting of repeated taps happens inside previousVideo.
                previousVideo();
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isForwardReverse keeps the overlay up while seeking. The target is in whole
                // seconds: at 125.7 s it is 125 - 10 = 115, which seeks to 115000 ms. A target
                // below 1, as from 8 s, skips the seek, and the video keeps playing where it was.
                isForwardReverse = true;
                forwardReverse = (videoPlayer.getPlayer().getCurrentPosition() / 1000);
                forwardReverse = forwardReverse - 10;
                if (forwardReverse >= 1) {
                    videoPlayer.getPlayer().seekTo( forwardReverse * 1000);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player call follows isVideoPlaying. Only resuming restarts the 5 s
                // auto-hide, so the overlay of a paused video stays shown.
                if (isVideoPlaying) {
                    videoPlayer.getPlayer().pause();
                    playPauseButton.setImageResource(R.drawable.play_icon);
                    playPauseImage.setImageResource(R.drawable.pause_image);
                    isVideoPlaying = false;
                } else {
                    videoPlayer.getPlayer().start();
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                    playPauseImage.setImageResource(R.drawable.play_image);
                    isVideoPlaying = true;
                    isMaskShowing = true;
                    autoHideMask();
                }
                // The large icon set above fades out over 1 s in both cases.
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                playPauseImageLayout.startAnimation(animation);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward is bounded on both sides. At 125.7 s the target is 135, and it seeks to
                // 135000 ms only if the video is at least 135 s long; within the last 10 s nothing
                // happens.
                isForwardReverse = true;
                forwardReverse = (videoPlayer.getPlayer().getCurrentPosition() / 1000);
                forwardReverse = forwardReverse + 10;
                if ((forwardReverse >= 1) && (forwardReverse <= videoLengthInSec)) {
                    videoPlayer.getPlayer().seekTo( forwardReverse * 1000);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate limiting of repeated taps happens inside nextVideo.
                nextVideo();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static instance is cleared, so getInstance stops returning this activity. The
        // player's destroy hook runs only if a video was set up, and the background MediaPlayer is
        // stopped only while this activity still owns it.
        videoPlayerActivity = null;
        if (isVideoExist) {
            videoPlayer.getPlayer().onActivityDestroyed();
        }
        if (isAudioPlaying) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The hand-off waits 200 ms before it reads the audio position. The video then seeks
        // there, after starting first if it was not playing, and the audio player is stopped and
        // released. isAudioPlaying is cleared inside the post.
        if (isAudioPlaying) {
            // Hand the background audio position back to the video player.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAudioPlaying = false;
                    int position = mediaPlayer.getCurrentPosition();
                    if (videoPlayer.getPlayer().isPlaying()) {
                        videoPlayer.getPlayer().seekTo(position);
                    } else {
                        videoPlayer.getPlayer().start();
                        videoPlayer.getPlayer().seekTo(position);
                    }
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }, 200);
        }

        // Runs only after a real onPause. A video the user was playing keeps its pause icon; a
        // paused one goes through the delayed start-and-pause below.
        if (isActivityPaused) {
            isActivityPaused = false;
            if (!isVideoPlaying) {
                // make sure that the video does not start playing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.getPlayer().start();
                        videoPlayer.getPlayer().pause();
                        playPauseButton.setImageResource(R.drawable.play_icon);
                        isVideoPlaying = false;
                    }
                }, 200);
            } else {
                playPauseButton.setImageResource(R.drawable.pause_icon);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read and cleared in onResume.
        isActivityPaused = true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the position is saved and the player shut down,
        // then finish runs. With no video, only finish runs.
        super.onBackPressed();
        if (isVideoExist) {
            savePosition();
            videoPlayer.getPlayer().stop();
            videoPlayer.getPlayer().release();
            ((Activity) videoPlayer.getContext()).finish();
        }
        finish();
    }

    /**
     * Reads the container's duration in milliseconds and truncates it to whole seconds, e.g.
     * 125999 ms gives 125. setDataSource throws for a path it cannot open, and parseLong throws if
     * the duration key is absent; in onCreate either one ends in the catch and its toast.
     */
    private void getVideoLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The release call sits in a try for IOException and any failure there is ignored; the
            // duration string was already read.
            retriever.release();
        } catch (IOException e) {
        }
        long timeInMillisec = Long.parseLong(time);
        videoLengthInSec = (int)TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
    }

    /**
     * Fades the five control layouts in over 300 ms and enables the buttons again. View animations
     * with fill-after change only what is drawn, so the enabled flags are what stop taps on faded
     * controls.
     */
    private void showMask() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        topLayout.startAnimation(animation);
        bottomLayout.startAnimation(animation);
        rotateLayout.startAnimation(animation);
        resolutionLayout.startAnimation(animation);
        imageViewLayout.startAnimation(animation);
        playPauseButton.setEnabled(true);
        rotateButton.setEnabled(true);
        resolutionButton.setEnabled(true);
        backButton.setEnabled(true);
        videoOptionButton.setEnabled(true);
        videoMinimizeButton.setEnabled(true);
        networkStreamButton.setEnabled(true);
        audioOptionButton.setEnabled(true);
        // During network streaming the seek bar and the list and skip buttons stay disabled.
        if (!isNetworkStream) {
            playSeekBar.setEnabled(true);
            previousButton.setEnabled(true);
            reverseButton.setEnabled(true);
            forwardButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Mirror of showMask with a slower 600 ms fade. It disables every control, the seek bar
     * included, whatever the source. The lock button is left alone here, and callers fade it and
     * make it unclickable themselves.
     */
    private void hideMask() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(600);
        animation.setFillAfter(true);
        topLayout.startAnimation(animation);
        bottomLayout.startAnimation(animation);
        rotateLayout.startAnimation(animation);
        resolutionLayout.startAnimation(animation);
        imageViewLayout.startAnimation(animation);
        previousButton.setEnabled(false);
        reverseButton.setEnabled(false);
        playPauseButton.setEnabled(false);
        forwardButton.setEnabled(false);
        nextButton.setEnabled(false);
        rotateButton.setEnabled(false);
        resolutionButton.setEnabled(false);
        backButton.setEnabled(false);
        videoOptionButton.setEnabled(false);
        videoMinimizeButton.setEnabled(false);
        networkStreamButton.setEnabled(false);
        audioOptionButton.setEnabled(false);
        playSeekBar.setEnabled(false);
    }

    /**
     * Fades the overlay text from full to zero over 2 s, and each new label starts the fade again.
     */
    private void hideTextOnScreen() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        textOnScreen.startAnimation(animation);
        isTextOnScreen = false;
    }

    /**
     * After 2.5 s it hides the lock button again, but only while the screen is still locked and
     * the button is still marked as showing. An unlock in between leaves the button visible.
     */
    private void hideLockScreenButton() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScreenLayoutEnabled && isLockScreenShowing) {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(600);
                    animation.setFillAfter(true);
                    lockScreenLayout.startAnimation(animation);
                    lockScreenButton.setClickable(false);
                    isLockScreenShowing = false;
                }
            }
        }, 2500);
    }

    /**
     * Writes the five keys that the preference entry in onCreate reads back, all as strings, e.g.
     * position "65" and list index "3". apply saves in the background, and any exception is
     * swallowed, so leaving never fails on a save.
     */
    private void savePosition() {
        try {
            if (videoPlayer != null) {
                vCurrentPositionInSec = videoPlayer.getPlayer().getCurrentPosition() / 1000;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("videoPath", videoPath);
                editor.putString("videoName", videoName);
                editor.putString("videoDuration", videoDuration);
                editor.putString("videoCurrentPosition", String.valueOf(vCurrentPositionInSec));
                editor.putString("videoPosition", String.valueOf(videoPosInList));
                editor.apply();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Posts a 5 s timer only while isMaskShowing is true. When it fires, the overlay hides only if
     * it is still shown, playing and not mid-seek. Otherwise nothing changes and isMaskShowing
     * stays true, so the show branch of screenLayoutConfig posts no second timer.
     */
    private void autoHideMask() {
        if (isMaskShowing) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOnScreen && (isVideoPlaying) && (!isForwardReverse)) {
                        hideMask();
                        isOnScreen = false;
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(600);
                        animation.setFillAfter(true);
                        lockScreenLayout.startAnimation(animation);
                        lockScreenButton.setClickable(false);
                        isMaskShowing = false;
                    }
                }
            }, 5000);
        }
    }

    public void screenLayoutConfig() {
        // A pending seek flag is cleared first and a fresh 5 s timer posted, so the overlay can
        // hide again after a seek or skip.
        if (isForwardReverse) {
            isForwardReverse = false;
            autoHideMask();
        }
        // Unlocked, each call flips between hidden and shown and fades the lock button with the
        // overlay. Showing starts a timer only if none is pending.
        if (isScreenLayoutEnabled) {
            if (isOnScreen) {
                hideMask();
                isOnScreen = false;
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(600);
                animation.setFillAfter(true);
                lockScreenLayout.startAnimation(animation);
                lockScreenButton.setClickable(false);
            } else {
                showMask();
                isOnScreen = true;
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                lockScreenLayout.startAnimation(animation);
                lockScreenButton.setClickable(true);
                if (!isMaskShowing) {
                    isMaskShowing = true;
                    autoHideMask();
                }
            }
        } else {
            // Locked, a call only fades the lock button in and schedules hideLockScreenButton, and
            // calls made while it shows do nothing.
            if (!isLockScreenShowing) {
                isLockScreenShowing = true;
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                lockScreenButton.setClickable(true);
                lockScreenLayout.startAnimation(animation);
                hideLockScreenButton();
            }
        }
    }

    /**
     * Seeks to videoSeekTo seconds 200 ms later, reading the field when the post runs and not when
     * it is made.
     */
    private void videoSeekTo() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.getPlayer().seekTo( videoSeekTo * 1000);
            }
        }, 200);
    }

    /**
     * Pauses 200 ms after a new source starts, so a skip made while paused lands on the new video
     * without playing on.
     */
    private void pauseVideo() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.getPlayer().pause();
            }
        }, 200);
    }

    /**
     * Lets previousVideo and nextVideo act again after 500 ms.
     */
    private void checkIfReady() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isReady = true;
            }
        }, 500);
    }

    /**
     * Asks for a URL in a dialog. Any non-blank text is taken as it is and played. Blank text
     * shows a toast and opens the dialog again, so cancel is the only way out without a URL.
     */
    private void setNetworkStream() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter video URL");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("e.g http://www.example.com/video.mp4");
        input.setHintTextColor(Color.parseColor("#999999"));
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String videoURL = input.getText().toString();
                if ((!videoURL.equals("")) && (!videoURL.trim().isEmpty())) {
                    disableButtons();
                    // Minimize and back then play and save the stream.
                    videoPath = videoURL;
                    videoPlayer.setVideoPath(videoURL).getPlayer().start();
                }
                else {
                    Toast.makeText(VideoPlayerActivity.this, "URL is not valid", Toast.LENGTH_SHORT).show();
                    setNetworkStream();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Hides the list and skip controls and empties and disables the seek bar for a stream. It also
     * sets isNetworkStream, so showMask keeps them off.
     */
    private void disableButtons() {
        previousButton.setEnabled(false);
        previousButton.setVisibility(View.INVISIBLE);
        reverseButton.setEnabled(false);
        reverseButton.setVisibility(View.INVISIBLE);
        forwardButton.setEnabled(false);
        forwardButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);
        playSeekBar.setEnabled(false);
        playSeekBar.setProgress(0);
        description.setText("Network Streaming");
        isNetworkStream = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Builds three submenus in code, and the order values 1, 2 and 3 place Repeat, Display and
        // About. Each clear runs on a submenu that was just added, and returning true lets the
        // menu show.
        menu.addSubMenu(Menu.NONE, R.id.repeatGroup, 1, "Repeat");
        SubMenu repeatMenu = menu.findItem(R.id.repeatGroup).getSubMenu();
        repeatMenu.clear();
        repeatMenu.add(R.id.repeatGroup , R.id.repeatAll, 0, "All");
        repeatMenu.add(R.id.repeatGroup , R.id.repeatCurrent, 0, "One");
        repeatMenu.add(R.id.repeatGroup , R.id.repeatOff, 0, "Off");
        menu.addSubMenu(Menu.NONE, R.id.displayGroup, 2, "Display");
        SubMenu displayMenu = menu.findItem(R.id.displayGroup).getSubMenu();
        displayMenu.clear();
        displayMenu.add(R.id.displayGroup, R.id.arDefault, 0, "Default");
        displayMenu.add(R.id.displayGroup, R.id.arFitWidth, 0, "Fit to width");
        displayMenu.add(R.id.displayGroup, R.id.arFitHeight, 0, "Fit to height");
        displayMenu.add(R.id.displayGroup, R.id.arFitScreen, 0, "Fit to screen");
        displayMenu.add(R.id.displayGroup, R.id.arCrop, 0, "Crop");
        displayMenu.add(R.id.displayGroup, R.id.arPercent, 0, "100%");
        menu.addSubMenu(Menu.NONE, R.id.aboutGroup, 3, "About");
        SubMenu about = menu.findItem(R.id.aboutGroup).getSubMenu();
        about.clear();
        about.add(R.id.aboutGroup, R.id.ratting, 0, "Ratting");
        about.add(R.id.aboutGroup, R.id.share, 0, "Share");
        about.add(R.id.aboutGroup, R.id.moreApps, 0, "More Apps");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the items handled here and hands any other id to the superclass.
        boolean jobDone = true;
        int id = item.getItemId();

        if (id == R.id.repeatCurrent) {
            repeat = "one";
            textOnScreen.setText("REPEAT ONE");
            isTextOnScreen = true;
            hideTextOnScreen();
        } else if (id == R.id.repeatAll) {
            repeat = "all";
            textOnScreen.setText("REPEAT ALL");
            isTextOnScreen = true;
            hideTextOnScreen();
        } else if (id == R.id.repeatOff) {
            repeat = "off";
            textOnScreen.setText("REPEAT OFF");
            isTextOnScreen = true;
            hideTextOnScreen();
        }
        else if (id == R.id.arDefault) {
            // The Display entries set the same state as the aspect button. Crop, for example, sets
            // videoDimensions to 5, so a following tap of the button selects 100%.
            aspectRatio = VideoView.DEFAULT;
            textOnScreen.setText("DEFAULT");
            resolutionButton.setImageResource(R.drawable.fit_width_icon);
            videoDimensions = 1;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.arFitWidth) {
            aspectRatio = VideoView.FIT_TO_WIDTH;
            textOnScreen.setText("FIT TO WIDTH");
            resolutionButton.setImageResource(R.drawable.fit_height_icon);
            videoDimensions = 2;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.arFitHeight) {
            aspectRatio = VideoView.FIT_TO_HEIGHT;
            textOnScreen.setText("FIT TO HEIGHT");
            resolutionButton.setImageResource(R.drawable.fit_screen_icon);
            videoDimensions = 3;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.arFitScreen) {
            aspectRatio = VideoView.FIT_TO_SCREEN;
            textOnScreen.setText("FIT TO SCREEN");
            resolutionButton.setImageResource(R.drawable.crop_icon);
            videoDimensions = 4;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.arCrop) {
            aspectRatio = VideoView.CROP;
            textOnScreen.setText("CROP");
            resolutionButton.setImageResource(R.drawable.ratio_icon);
            videoDimensions = 5;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.arPercent) {
            aspectRatio = VideoView.ORIGINAL;
            textOnScreen.setText("100%");
            resolutionButton.setImageResource(R.drawable.original_icon);
            videoDimensions = 6;
            isTextOnScreen = true;
            hideTextOnScreen();
            videoPlayer.getPlayer().aspectRatio(aspectRatio);
        }
        else if (id == R.id.ratting) {
            // A rating prompt; RATE NOW goes to ratting, and either answer closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("X Player")
                    .setMessage("If you enjoy using X Player? Please take a moment to rate it.\nThanks for your support!")

                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
        else if (id == R.id.share) {
            // Offers the store link for this package through the system chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey, download X Player for android: http://play.google.com/store/apps/details?id=" +  getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "X Player");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        else if (id == R.id.moreApps) {
            // The market scheme needs a store app. When no activity handles it, the same search
            // opens as a web page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:SampleStudio")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
            }
        }
        else {
            jobDone = super.onOptionsItemSelected(item);
        }
        return jobDone;

    }

    /**
     * Opens this package's store page in the store app when one handles the market scheme, and in
     * a browser otherwise.
     */
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName())));
        }
    }

    /**
     * Steps back one entry and wraps from index 0 to the last one, e.g. in a list of 4, index 0
     * becomes 3. A paused video stays paused through pauseVideo. Any exception, such as one from
     * an empty list, is swallowed with the index already changed.
     */
    public void previousVideo() {
        isForwardReverse = true;
        if (isReady) {
            isReady = false;
            // The index changes before the bounds check, and a negative result takes the wrap
            // branch.
            videoPosInList = videoPosInList - 1;
            if (videoPosInList >= 0) {
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    // The old player is stopped and released before the new path is set, and every
                    // switch in this class keeps that order.
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                    if (!isVideoPlaying) {
                        pauseVideo();
                    }
                }
                catch (Exception e) {

                }
            } else {
                // Wrap around to the last video in the list
                videoPosInList = MainActivity.videoList.size() - 1;
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                    if (!isVideoPlaying) {
                        pauseVideo();
                    }
                }
                catch (Exception e) {

                }
            }
            checkIfReady();
        }
    }

    /**
     * Steps forward and wraps from the last index to 0, e.g. in a list of 4, index 3 becomes 0.
     * Otherwise it works like previousVideo, with the same debounce and the same pause on a paused
     * video.
     */
    public void nextVideo() {
        isForwardReverse = true;
        if (isReady) {
            isReady = false;
            videoPosInList = videoPosInList + 1;
            int videoListSize = MainActivity.videoList.size();
            if (videoPosInList < videoListSize) {
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                    if (!isVideoPlaying) {
                        pauseVideo();
                    }
                }
                catch (Exception e) {

                }
            } else {
                videoPosInList = 0;
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                    if (!isVideoPlaying) {
                        pauseVideo();
                    }
                }
                catch (Exception e) {

                }
            }
            checkIfReady();
        }
    }

    /**
     * Picks what plays next by repeat mode. "all" advances and wraps to 0, and "one" starts the
     * current player again. Any other value advances but stops at the end: in a list of 3, index 2
     * goes to 3 and back to 2 with nothing started. This method checks neither isReady nor
     * isVideoPlaying.
     */
    public void upNextVideo() {
        if (repeat.equals("all")) {
            videoPosInList = videoPosInList + 1;
            int videoListSize = MainActivity.videoList.size();
            if (videoPosInList < videoListSize) {
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                }
                catch (Exception e) {

                }
            } else {
                videoPosInList = 0;
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                }
                catch (Exception e) {

                }
            }
        } else if (repeat.equals("one")) {
            try {
                videoPlayer.getPlayer().start();
            }
            catch (Exception e) {

            }
        } else {
            videoPosInList = videoPosInList + 1;
            int videoListSize = MainActivity.videoList.size();
            if (videoPosInList < videoListSize) {
                try {
                    Video video = MainActivity.videoList.get(videoPosInList);
                    videoPath = video.getVideoPath();
                    videoName = video.getVideoName();
                    videoDuration = video.getVideoDuration();
                    description.setText(videoName);
                    videoPlayer.getPlayer().stop();
                    videoPlayer.getPlayer().release();
                    videoPlayer.setVideoPath(videoPath).getPlayer().start();
                }
                catch (Exception e) {

                }
            } else {
                // The last video has ended: the index stays on it.
                videoPosInList = videoPosInList - 1;
            }
        }
    }

    /**
     * Reads the MediaStore DATA column for the given content Uri; a file Uri's path is the path
     * itself. Returns null when the query gives no cursor or no rows. The cursor is closed
     * whenever one was returned.
     */
    public static String getPath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String result = null;
        // DATA is the same column name across the MediaStore tables, so the images constant also
        // works for video rows.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            if ( cursor.moveToFirst() ) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider leaves the
                // column out, and that exception escapes this method.
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Formats the file's duration as [hh:]mm:ss. Hours appear only from one hour up and are zero
     * padded below 10; minutes and seconds always have two digits. E.g. 3725000 ms gives 3725 s,
     * which splits into 1 h, 2 min and 5 s for "01:02:05"; 45000 ms gives "00:45" and 600000 ms
     * gives "10:00".
     */
    public String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
        }
        // Any leftover milliseconds are dropped before the split. An absent duration makes
        // parseLong throw.
        long duration = Long.parseLong( time ) / 1000;
        long hrs = duration / 3600;
        long min = (duration - hrs * 3600) / 60;
        long sec = duration - (hrs * 3600 + min * 60);

        String hours, minutes, seconds;

        if (hrs < 1) {
            hours = "";
        } else if (hrs > 9) {
            hours = Long.toString(hrs) + ":";
        } else {
            hours = "0"+ Long.toString(hrs) + ":" ;
        }
        if (min < 1) {
            minutes = "00:";
        } else if (min > 9) {
            minutes = Long.toString(min) + ":";
        } else {
            minutes = "0"+Long.toString(min) + ":";
        }
        if (sec < 1) {
            seconds = "00";
        } else if (sec > 9) {
            seconds = Long.toString(sec);
        } else {
            seconds = "0" + Long.toString(sec);
        }
        String dur = hours + "" + minutes + "" + seconds;
        return dur;
    }

    /**
     * Lets other code ask whether the screen is unlocked. It is true until the lock button is
     * pressed and again after unlocking.
     */
    public boolean checkLockScreen() {
        return isScreenUnlocked ;
    }
}

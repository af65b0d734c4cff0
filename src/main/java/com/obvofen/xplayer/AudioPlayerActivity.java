/*
 * Plays one audio file in a full-screen activity and steps through the track list
 * ActivityAudios.audioList. onCreate takes the track from one of three sources: intent extras,
 * state saved in the default SharedPreferences, or an ACTION_VIEW Uri. It then prepares a
 * MediaPlayer synchronously and starts it, resuming five seconds before a saved point. Whenever a
 * new player is built, updateCurrentDuration restarts the once-a-second ticker for the clock and
 * seek bar and attaches the completion listener that calls upNextAudio, which applies the repeat
 * mode. previousAudio and nextAudio wrap around the list and are gated by isReady, which
 * checkIfReady sets again 75 ms later. savePosition stores path, name, duration, second and list
 * index for a later launch with the useSharedPref extra.
 */
package com.obvofen.xplayer;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Playback state lives in fields shared by the click listeners, the menu handler, the ticker and
 * the completion callback, so a track switch must update path, name, duration, index and player
 * together.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    TextView currentTime;
    TextView endTime;
    ImageView rotateButton;
    ImageView previousButton;
    ImageView reverseButton;
    ImageView playPauseButton;
    ImageView forwardButton;
    ImageView nextButton;
    ImageView backButton;
    private Toolbar toolbar;
    TextView description;
    TextView textOnScreen;
    SeekBar playSeekBar;
    MediaPlayer mediaPlayer;
    Handler handler;
    /**
     * Repeat mode is "off", "one" or "all". It is set from the menu and read only by upNextAudio
     * when a track ends, where any value other than "all" or "one" acts like "off".
     */
    String repeat = "off";
    String audioPath;
    String audioName;
    String audioDuration;
    boolean isAudioExist = true;
    boolean isForwardReverse = false;
    /**
     * Gate for previousAudio and nextAudio. A switch clears it, and checkIfReady sets it again 75
     * ms later, so taps in between are dropped.
     */
    boolean isReady = true;
    boolean isTextOnScreen = false;
    ImageView playPauseImage;
    ImageView audioMinimizeButton;
    ImageView audioOptionButton;
    RelativeLayout textOnScreenLayout;
    RelativeLayout playPauseImageLayout;
    RelativeLayout imageViewLayout;
    RelativeLayout rotateLayout;
    ConstraintLayout topLayout;
    ConstraintLayout bottomLayout;
    ConstraintLayout screenButtonLayout;
    /**
     * Tracks whether the user wants playback. It starts true because onCreate starts the player,
     * and track switches read it to decide whether the new track starts or stays paused.
     */
    boolean isAudioPlaying = true;
    /**
     * Cleared when the user leaves through the back button or the back key. The ticker in
     * updateCurrentDuration checks it and stops reposting once it is false.
     */
    boolean isActivityActive = true;
    /**
     * Last position in whole seconds. It is loaded from preferences in onCreate and refreshed by
     * savePosition just before it is stored.
     */
    int aCurrentPositionInSec = 0;
    /**
     * Length in whole seconds of the track opened in onCreate. It is the upper bound the forward
     * button checks.
     */
    int audioLengthInSec = 0;
    ImageView audioBackgroundImage;
    /**
     * Resume point in seconds read from preferences. Zero means playback starts from the beginning
     * with no seek.
     */
    int audioSeekTo = 0;
    /**
     * Scratch target in seconds, shared by the forward and reverse buttons.
     */
    int forwardReverse = 0;
    /**
     * Index of the current track in ActivityAudios.audioList. It can run one step past either end
     * for a moment before the wrap logic sets it back in range.
     */
    int audioPosInList = 0;
    /**
     * Raw strings read from preferences in onCreate, checked for null before they are copied into
     * the audio fields.
     */
    String aPath, aName, aDuration, audioCurrentPosition;


    @Override
    public void onCreate(Bundle icicle) {
        // The window flags are added before super.onCreate and setContentView, so the window is
        // laid out full screen and the screen stays on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(icicle);
        setContentView(R.layout.activity_audio_player);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        playSeekBar = findViewById(R.id.seekBar);
        playPauseImage = findViewById(R.id.playPauseImage);
        description = findViewById(R.id.description);
        textOnScreen = findViewById(R.id.textOnScreen);
        currentTime = findViewById(R.id.currentTime);
        endTime = findViewById(R.id.endTime);
        rotateButton = findViewById(R.id.rotateButton);
        previousButton = findViewById(R.id.previousButton);
        reverseButton = findViewById(R.id.reverseButton);
        playPauseButton = findViewById(R.id.playPauseButton);
        forwardButton = findViewById(R.id.forwardButton);
        nextButton = findViewById(R.id.nextButton);
        backButton = findViewById(R.id.backButton);
        audioMinimizeButton = findViewById(R.id.minimizeButton);
        audioOptionButton = findViewById(R.id.optionButton);
        audioBackgroundImage = findViewById(R.id.audioBackgroundImage);
        rotateLayout = findViewById(R.id.rotateLayout);
        textOnScreenLayout = findViewById(R.id.textOnScreenLayout);
        playPauseImageLayout = findViewById(R.id.playPauseImageLayout);
        imageViewLayout = findViewById(R.id.imageViewLayout);
        topLayout = findViewById(R.id.topLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        screenButtonLayout = findViewById(R.id.screenButtonLayout);

        playPauseButton.setImageResource(R.drawable.pause_icon);
        // Large padding shrinks the artwork in portrait. The rotate button switches between this
        // value and a smaller one for landscape.
        audioBackgroundImage.setPadding(350,350,350,350);
        description.setSelected(true);
        description.setSingleLine(true);
        // This handler carries only the ticker loop, which is why updateCurrentDuration can clear
        // everything on it before posting.
        handler = new Handler();
        // Created up front so onDestroy finds a player even when onCreate returns early. The
        // playback block below releases it and builds a new one.
        mediaPlayer = new MediaPlayer();

        TooltipCompat.setTooltipText(backButton, "Back");
        TooltipCompat.setTooltipText(rotateButton, "Rotate");
        TooltipCompat.setTooltipText(audioMinimizeButton, "Minimize");
        TooltipCompat.setTooltipText(audioOptionButton, "More options");
        TooltipCompat.setTooltipText(previousButton, "Previous");
        TooltipCompat.setTooltipText(reverseButton, "Reverse");
        TooltipCompat.setTooltipText(playPauseButton, "Play/Pause");
        TooltipCompat.setTooltipText(forwardButton, "Forward");
        TooltipCompat.setTooltipText(nextButton, "Next");

        Intent intent = getIntent();
        // First source: an explicit launch carrying all three extras. It must also carry
        // "audioPosition" as a decimal string, the index into ActivityAudios.audioList.
        if (intent.hasExtra("audioPath") && intent.hasExtra("audioName") && intent.hasExtra("audioDuration"))
        {
            audioPath = intent.getStringExtra("audioPath");
            audioName =intent.getStringExtra("audioName");
            audioDuration = intent.getStringExtra("audioDuration");

            String audioPos = intent.getStringExtra("audioPosition");
            audioPosInList = Integer.parseInt(audioPos);

            // The extras are removed, so a later read of this same intent object does not take
            // this branch again.
            getIntent().removeExtra("audioPath");
            getIntent().removeExtra("audioName");
            getIntent().removeExtra("audioDuration");
            getIntent().removeExtra("audioPosition");

            // Shows the play badge and fades it out over 1.5 s. setFillAfter keeps it at zero
            // opacity once the fade ends.
            playPauseImage.setImageResource(R.drawable.play_image);
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1500);
            animation.setFillAfter(true);
            playPauseImageLayout.startAnimation(animation);
        }
        else if (intent.hasExtra("useSharedPref"))
        {
            // Second source: the state savePosition wrote. All five keys must be present.
            // Otherwise a toast appears and the method returns before any button listener is
            // attached, leaving the screen without controls.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AudioPlayerActivity.this);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            aPath = sharedPreferences.getString("audioPath", null);
            aName = sharedPreferences.getString("audioName", null);
            aDuration = sharedPreferences.getString("audioDuration", null);
            audioCurrentPosition = sharedPreferences.getString("audioCurrentPosition", null);

            String audioPos = sharedPreferences.getString("audioPosition", null);

            if (aPath == null || aName == null || aDuration == null || audioCurrentPosition == null || audioPos == null)
            {
                isAudioExist = false;
                Toast.makeText(AudioPlayerActivity.this, "Please choose audio to play.", Toast.LENGTH_SHORT).show();
                return;
            }

            audioPath = aPath;
            audioName = aName;
            audioDuration = aDuration;
            // The stored position is in whole seconds, as savePosition writes it, and both the
            // seek target and the saved-second field start from it.
            audioSeekTo = Integer.parseInt(audioCurrentPosition);
            aCurrentPositionInSec = Integer.parseInt(audioCurrentPosition);
            audioPosInList = Integer.parseInt(audioPos);

            // The saved state is consumed here. savePosition writes it again on pause or when the
            // user leaves.
            editor.remove("audioPath");
            editor.remove("audioName");
            editor.remove("audioDuration");
            editor.remove("audioCurrentPosition");
            editor.remove("audioPosition");
            editor.apply();
        }
        else if (getIntent() != null)
        {
            // Third source: only an ACTION_VIEW launch with a data Uri is accepted. A missing
            // action, any other action, or a missing Uri ends with a toast and an early return.
            if (getIntent().getAction() == null)
            {
                isAudioExist = false;
                Toast.makeText(AudioPlayerActivity.this, "Sorry, audio is not accessible.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null)
            {
                Uri selectedAudioUri = getIntent().getData();
                // A content Uri is a media store row, whose DATA column holds the path, or null
                // when it has none.
                String selectedAudioPath = VideoPlayerActivity.getPath(this, selectedAudioUri);
                if (selectedAudioPath == null)
                {
                    isAudioExist = false;
                    Toast.makeText(AudioPlayerActivity.this, "Sorry, audio path is not accessible.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Playback depends on the path naming a readable file.
                audioPath = selectedAudioPath;
                File file = new File(audioPath);
                audioName = file.getName();
                // Drops the extension, e.g. "track.mp3" becomes "track". A name without a dot
                // stays whole.
                if (audioName.contains(".")) {
                    audioName = audioName.substring(0, audioName.lastIndexOf("."));
                }
                // getDuration reads the length from the file's metadata and formats it as mm:ss,
                // or hh:mm:ss from one hour up.
                audioDuration = getDuration(audioPath);
            }
            else
            {
                isAudioExist = false;
                Toast.makeText(AudioPlayerActivity.this, "Sorry, audio is not accessible.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        description.setText(audioName);
        try {
            // The null check skips playback when no path was found, leaving the views without a
            // track.
            if (audioPath != null) {
                // Fills audioLengthInSec before playback. That value bounds the forward button. A
                // file that is gone ends in the toast below.
                getAudioLength();
                // The spare player is released before a fresh one is built. setDataSource is
                // accepted only on a player in its idle state.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioPath);
                // prepare() blocks until the player is ready, so start() on the next line is
                // valid, and the wait happens on the main thread.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playSeekBar.setProgress(0);
                // The seek bar counts whole seconds while getDuration() returns milliseconds. A
                // 185,432 ms track gives a max of 185.
                playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                mediaPlayer.seekTo(0);
                currentTime.setText("00:00");
                endTime.setText(audioDuration);

                // Resumes five seconds before the saved point. Saved 42 seeks to 37 s. Saved 5
                // becomes 0 and saved 3 becomes -2, and both fail the >= 1 check, so playback
                // stays at 0.
                if (audioSeekTo != 0) {
                    audioSeekTo = audioSeekTo - 5;
                    if (audioSeekTo >= 1) {
                        mediaPlayer.seekTo(audioSeekTo * 1000);
                    }
                }
                // Must follow the player's creation, because it starts the ticker and binds the
                // completion listener to this player instance.
                updateCurrentDuration();
                playPauseButton.setImageResource(R.drawable.pause_icon);
                playPauseImage.setImageResource(R.drawable.play_image);
                final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1500);
                animation.setFillAfter(true);
                playPauseImageLayout.startAnimation(animation);
            }
        } catch (Exception e) {
            // Any failure above ends here, including an unreadable file or a missing duration tag
            // that makes getAudioLength fail to parse. The listeners below are still attached.
            Toast.makeText(AudioPlayerActivity.this, "Sorry, the audio could not be played.", Toast.LENGTH_SHORT).show();
        }
        audioOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptionsMenu();
            }
        });
        audioMinimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the home screen to the front without finishing. onPause does not touch
                // the player, so playback continues behind it.
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(AudioPlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag stops the ticker from touching views of a finishing activity.
                // savePosition runs first because finish() leads to onDestroy, which releases the
                // player.
                isActivityActive = false;
                savePosition();
                finish();

            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles on the current configuration. Landscape switches to portrait with the
                // larger artwork padding, and anything else switches to landscape with the smaller
                // one.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    AudioPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    audioBackgroundImage.setPadding(350,350,350,350);

                } else {
                    AudioPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    audioBackgroundImage.setPadding(190,190,190,190);
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousAudio();
            }
        });
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works in whole seconds: at 25.7 s the target is 15 s. Targets below 1 s are
                // skipped, so the button does nothing before 11 s.
                forwardReverse = mediaPlayer.getCurrentPosition() / 1000;
                forwardReverse = forwardReverse - 10;
                if (forwardReverse >= 1) {
                    mediaPlayer.seekTo(forwardReverse * 1000);
                    updateCurrentDuration();
                }
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing saves the position first, so a later launch with the useSharedPref extra
                // can resume near here.
                if (isAudioPlaying) {
                    savePosition();
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.play_icon);
                    playPauseImage.setImageResource(R.drawable.pause_image);
                    isAudioPlaying = false;
                } else {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                    playPauseImage.setImageResource(R.drawable.play_image);
                    isAudioPlaying = true;
                }

                // Restarts the ticker. After a pause, its first run sees isPlaying() false and the
                // loop ends at once.
                updateCurrentDuration();
                final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                playPauseImageLayout.startAnimation(animation);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same whole-second arithmetic as reverse, but the target may not pass
                // audioLengthInSec. With a 185 s track and the player at 178 s, the target of 188
                // is rejected and the press is ignored.
                forwardReverse = mediaPlayer.getCurrentPosition() / 1000;
                forwardReverse = forwardReverse + 10;
                if (forwardReverse >= 1 && forwardReverse <= audioLengthInSec) {
                    mediaPlayer.seekTo(forwardReverse * 1000);
                    updateCurrentDuration();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAudio();
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The ticker's own setProgress calls arrive with fromUser
                // false, so they don't feed back into seekTo.
                if (mediaPlayer!=null && fromUser){
                    mediaPlayer.seekTo(progress*1000);
                    // The label is set right away from the dragged value, because the ticker runs
                    // only while playing and may not refresh it.
                    currentTime.setText(getCurrentPosition(progress*1000));
                    updateCurrentDuration();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

}//onCreateMethodEnd

    @Override
    public void onDestroy()
    {
        // Stops the player while it is playing, and releases it. Any exception from the player is
        // ignored.
        super.onDestroy();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * onPause and onResume only forward to the superclass, so the player keeps running when
     * another screen comes to the front. Saving happens on pause taps and on back instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() finishes the activity, but onDestroy comes later, so the player is
        // still alive when savePosition reads it.
        super.onBackPressed();
        isActivityActive = false;
        savePosition();
    }
    /**
     * Reads the duration tag in milliseconds and truncates it to whole seconds, so "185432" gives
     * 185. A missing tag yields null, Long.parseLong throws, and the catch in onCreate handles it.
     */
    private void getAudioLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(audioPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release() declares IOException. The tag is already read, so a failure here is
            // ignored.
            retriever.release();
        } catch (IOException e) {
        }
        long timeInMillisec = Long.parseLong(time);
        audioLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
    }
    /**
     * Writes the current track and second under the keys that onCreate's useSharedPref branch
     * reads. If all five keys already exist, they are removed and applied first, then the new
     * values are put and applied. Any exception is swallowed.
     */
    private void savePosition() {
        try {
            if (mediaPlayer != null) {
                // Truncated to seconds, so 95,800 ms is stored as "95".
                aCurrentPositionInSec = mediaPlayer.getCurrentPosition() / 1000;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AudioPlayerActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String auPath = sharedPreferences.getString("audioPath", null);
                String auName = sharedPreferences.getString("audioName", null);
                String auDuration = sharedPreferences.getString("audioDuration", null);
                String auCurrentPosition = sharedPreferences.getString("audioCurrentPosition", null);
                String auPos = sharedPreferences.getString("audioPosition", null);
                if (auPath != null && auName != null && auDuration != null && auCurrentPosition != null && auPos != null) {

                    editor.remove("audioPath");
                    editor.remove("audioName");
                    editor.remove("audioDuration");
                    editor.remove("audioCurrentPosition");
                    editor.remove("audioPosition");
                    editor.apply();
                }
                editor.putString("audioPath", audioPath);
                editor.putString("audioName", audioName);
                editor.putString("audioDuration", audioDuration);
                editor.putString("audioCurrentPosition", String.valueOf(aCurrentPositionInSec));
                // The list index is stored as a string too, matching the getString call and the
                // parseInt in onCreate that read it back.
                editor.putString("audioPosition", String.valueOf(audioPosInList));
                editor.apply();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets isReady again 75 ms after a switch. It posts to its own Handler rather than the field,
     * so the removeCallbacksAndMessages call in updateCurrentDuration cannot cancel it.
     */
    private void checkIfReady() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // this code will be executed after 75 milliseconds
                isReady = true;
            }
        }, 75);
    }

    /*------------------------Menu Option Code here----------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built in code each time the menu is created. clear() empties each submenu before its
        // three items are added, and orders 1 and 3 place Repeat above About.
        menu.addSubMenu(Menu.NONE, R.id.repeatGroup, 1, "Repeat");
        SubMenu repeatMenu = menu.findItem(R.id.repeatGroup).getSubMenu();
        repeatMenu.clear();

        repeatMenu.add(R.id.repeatGroup, R.id.repeatAll, 0, "All");
        repeatMenu.add(R.id.repeatGroup, R.id.repeatCurrent, 0, "One");
        repeatMenu.add(R.id.repeatGroup, R.id.repeatOff, 0, "Off");

        menu.addSubMenu(Menu.NONE, R.id.aboutGroup, 3, "About");
        SubMenu aboutMenu = menu.findItem(R.id.aboutGroup).getSubMenu();
        aboutMenu.clear();

        aboutMenu.add(R.id.aboutGroup, R.id.ratting, 0, "Ratting");
        aboutMenu.add(R.id.aboutGroup, R.id.share, 0, "Share");
        aboutMenu.add(R.id.aboutGroup, R.id.moreApps, 0, "More Apps");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean threeDotsMenu = true;
        int id = item.getItemId();
        // Repeat items only change the mode that upNextAudio reads at track end. Each one flashes
        // its label on the overlay and fades it out.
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
        } else if (id == R.id.ratting) {

            // Asks first. Only the positive button opens the store through ratting().
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("X Player");
            builder.setMessage("If you enjoy using X Player? "
                    + "Please take a moment to rate it.\nThanks for your support!");
            builder.setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int id) {
                    ratting();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (id == R.id.share) {
            // Offers a plain-text message through the system chooser, built from this app's
            // package name.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey, download X Player for android: http://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "X Player");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.moreApps) {
            try {
                // The market scheme needs a store app. Without one, startActivity throws
                // ActivityNotFoundException and the web page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:ExamplePublisher")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }
        } else {
            // Items not handled above go to the superclass, and its result is returned.
            threeDotsMenu = super.onOptionsItemSelected(item);
        }
        return threeDotsMenu;
    }

    /*---------------------Ratting Code Starts Here---------------------*/
    public void ratting() {
        // Opens this app's store page by package name, and falls back to the web page when nothing
        // handles the market scheme.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName())));
        }
    }

    /**
     * Steps back one track and wraps from the first to the last. The new player is prepared and
     * started only when isAudioPlaying is true, so a paused state carries over. Errors while
     * opening are swallowed after the index and fields have already changed.
     */
    public void previousAudio()
    {
        isForwardReverse = true;
        // Presses while isReady is false are ignored entirely, including the index change.
        if (isReady) {
            isReady = false;
    audioPosInList--;
        // With five tracks, index 2 becomes 1. Index 0 becomes -1, which falls to the wrap branch
        // and becomes 4.
        if (audioPosInList >= 0) {
        try {
            Audio audio=ActivityAudios.audioList.get(audioPosInList);
            audioPath = audio.getAudioPath();
            audioName = audio.getAudioName();
            audioDuration = audio.getAudioDuration();

            description.setText(audioName);
            // The old player is stopped and released before its replacement exists. A new player
            // is needed because setDataSource is accepted only on a player in its idle state.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            playSeekBar.setProgress(0);
            playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
            mediaPlayer.seekTo(0);
            currentTime.setText("00:00");
            endTime.setText(audioDuration);

            if (!isAudioPlaying) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

        } catch (Exception e) {
        }

    } else {
        // wrap around to the last audio in the list
        audioPosInList = ActivityAudios.audioList.size() - 1;
        try {
            Audio audio = ActivityAudios.audioList.get(audioPosInList);
            audioPath = audio.getAudioPath();
            audioName = audio.getAudioName();
            audioDuration = audio.getAudioDuration();

            description.setText(audioName);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            playSeekBar.setProgress(0);
            playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
            mediaPlayer.seekTo(0);
            currentTime.setText("00:00");
            endTime.setText(audioDuration);

            if (!isAudioPlaying) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }
            // Runs after either branch, so the new player gets the ticker and the completion
            // listener. The gate then reopens 75 ms later.
            updateCurrentDuration();
            checkIfReady();
        }
    }

    /**
     * Steps forward one track and wraps from the last to the first. With five tracks, index 4
     * becomes 5, fails the size check and resets to 0. It uses the same gate and pause handling as
     * previousAudio.
     */
    public void nextAudio()
    {
        isForwardReverse = true;
        if (isReady)
        {
            isReady = false;
            audioPosInList++;
            int audioListSize = ActivityAudios.audioList.size();
            if (audioPosInList < audioListSize)
            {
                try {
          Audio audio = ActivityAudios.audioList.get(audioPosInList);

          audioPath = audio.getAudioPath();
          audioName = audio.getAudioName();
          audioDuration = audio.getAudioDuration();
          description.setText(audioName);
          mediaPlayer.stop();
          mediaPlayer.release();
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setDataSource(audioPath);
          mediaPlayer.prepare();
          // Started here, then paused again below if the user had paused, so the play/pause state
          // is kept across the switch.
          mediaPlayer.start();
          playSeekBar.setProgress(0);
          playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
          mediaPlayer.seekTo(0);
          currentTime.setText("00:00");
          endTime.setText(audioDuration);

          if (!isAudioPlaying) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

     } catch (Exception e) {
    }
            }
            else
            {
                // The wrap branch starts the first track only when isAudioPlaying is true.
                audioPosInList = 0;
                try {
                        Audio audio=ActivityAudios.audioList.get(audioPosInList);
                        audioPath = audio.getAudioPath();
                        audioName = audio.getAudioName();
                        audioDuration = audio.getAudioDuration();

                        description.setText(audioName);
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(audioPath);
                        mediaPlayer.prepare();
                        playSeekBar.setProgress(0);
                        playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                        mediaPlayer.seekTo(0);
                        currentTime.setText("00:00");
                        endTime.setText(audioDuration);

                        if (!isAudioPlaying) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                } catch (Exception e) {
                }
            }
            updateCurrentDuration();
            checkIfReady();
        }
    }

    /**
     * Called when a track reaches its end. "all" wraps to the start of the
     * list, "one" replays the current player from 0, and any other value advances without
     * wrapping.
     */
    public void upNextAudio()
    {
        // Same advance and wrap as nextAudio, but with no isReady gate and no isAudioPlaying
        // check, since it runs when a track has just ended.
        if (repeat.equals("all"))
        {

            audioPosInList++;
            int audioListSize = ActivityAudios.audioList.size();
            if (audioPosInList < audioListSize) {
                try {
                    Audio audio=ActivityAudios.audioList.get(audioPosInList);

                    audioPath = audio.getAudioPath();
                    audioName = audio.getAudioName();
                    audioDuration = audio.getAudioDuration();
                    description.setText(audioName);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playSeekBar.setProgress(0);
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.seekTo(0);
                    currentTime.setText("00:00");
                    endTime.setText(audioDuration);
                    updateCurrentDuration();
                } catch (Exception e) {
                }
            } else {

                audioPosInList = 0;
                try {
                    Audio audio = ActivityAudios.audioList.get(audioPosInList);
                    audioPath = audio.getAudioPath();
                    audioName = audio.getAudioName();
                    audioDuration = audio.getAudioDuration();
                    description.setText(audioName);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playSeekBar.setProgress(0);
                    playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                    mediaPlayer.seekTo(0);
                    currentTime.setText("00:00");
                    endTime.setText(audioDuration);
                    updateCurrentDuration();
                } catch (Exception e) {
                }
            }

        }
        else if (repeat.equals("one"))
        {
            // Reuses the finished player: seekTo(0) and start() replay it, and
            // updateCurrentDuration restarts the ticker that stopped when playback ended.
            try {
                playSeekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                currentTime.setText("00:00");
                mediaPlayer.start();
                updateCurrentDuration();
            } catch (Exception e) {
            }
        }
        else
        {
            // Advances like nextAudio but does not wrap. Past the last track nothing new is
            // loaded, and the finished player is left as it is.
            audioPosInList++;
            int audioListSize = ActivityAudios.audioList.size();
            if (audioPosInList < audioListSize)
                 {

                    try {
                      Audio audio=ActivityAudios.audioList.get(audioPosInList);

                      audioPath = audio.getAudioPath();
                      audioName = audio.getAudioName();
                      audioDuration = audio.getAudioDuration();
                      description.setText(audioName);
                          mediaPlayer.stop();
                          mediaPlayer.release();
                          mediaPlayer = new MediaPlayer();
                          mediaPlayer.setDataSource(audioPath);
                          mediaPlayer.prepare();
                          mediaPlayer.start();
                          playSeekBar.setProgress(0);
                          playSeekBar.setMax(mediaPlayer.getDuration() / 1000);
                          mediaPlayer.seekTo(0);
                          currentTime.setText("00:00");
                          endTime.setText(audioDuration);
                          updateCurrentDuration();
                   } catch (Exception e) {
                       }
               }
            else
            {
                // The last track has ended: the index stays on it.
                audioPosInList--;
            }
        }
    }

    /**
     * Runs the clock and seek bar once a second while the activity is active and the player is
     * playing. The loop ends by not reposting, for example on pause or at track end, and the next
     * call restarts it.
     */
    public void updateCurrentDuration()
    {
        final Runnable updateAudioDuration = new Runnable() {
            @Override
            public void run() {
                if (isActivityActive && mediaPlayer.isPlaying()) {
                    // Both values come from the player in milliseconds. At 65,400 ms the label
                    // reads "01:05" and the bar moves to 65.
                    currentTime.setText(getCurrentPosition(mediaPlayer.getCurrentPosition()));
                    playSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);

                    handler.postDelayed(this, 1000);
                }
            }
        };
        // A zero delay runs the first update on the handler's next pass, not inside this call.
        // The loop posted before is removed, so one loop runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(updateAudioDuration, 0);
        // Every new player passes through here, so each one hands on at its end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                upNextAudio();
            }
        });
    }
     /**
      * Reads a file's duration tag, truncates it to seconds and splits it into hours, minutes and
      * seconds. 3,725,432 ms gives 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05". 185,432 ms
      * gives "03:05", since the hour part is dropped under one hour. A missing tag makes
      * Long.parseLong throw to the caller.
      */
     public String getDuration(String path)
     {

     MediaMetadataRetriever retriever = new MediaMetadataRetriever();
     retriever.setDataSource(path);
     String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
     try {
         retriever.release();
     } catch (IOException e) {
     }
     long duration = Long.parseLong(time) / 1000;
     long hrs = duration / 3600;
     long min = (duration - hrs * 3600) / 60;
     long sec = duration - ((hrs * 60 * 60) + (min * 60));

     // Each part is zero-padded below 10, and hours above 9 print as they are, so 36,000 s gives
     // "10:00:00". A zero minute or second part prints as "00".
     String hours = (hrs < 1) ? "" : (hrs > 9) ? Long.toString(hrs) + ":" : "0" + Long.toString(hrs) + ":";
     String minutes = (min < 1) ? "00:" : (min > 9) ? Long.toString(min) + ":" : "0" + Long.toString(min) + ":";
     String seconds = (sec < 1) ? "00" : (sec > 9) ? Long.toString(sec) : "0" + Long.toString(sec);
     String dur = hours+""+minutes+""+seconds;

     return dur;
    }
     /**
      * Same formatting as getDuration, but for a position given in milliseconds and without
      * reading metadata. 65,000 gives "01:05" and 0 gives "00:00".
      */
     public String getCurrentPosition(long timeInMillisecond)
     {
     long duration = timeInMillisecond / 1000;
     long hrs = duration / 3600;
     long min = (duration - hrs * 3600) / 60;
     long sec = duration - ((hrs * 60 * 60) + (min * 60));
     String hours = (hrs < 1) ? "" : (hrs > 9) ? Long.toString(hrs) + ":" : "0" + Long.toString(hrs) + ":";
     String minutes = (min < 1) ? "00:" : (min > 9) ? Long.toString(min) + ":" : "0" + Long.toString(min) + ":";
     String seconds = (sec < 1) ? "00" : (sec > 9) ? Long.toString(sec) : "0" + Long.toString(sec);
     String dur = hours + minutes + seconds;

     return dur;
    }
    /**
     * Fades the overlay label out over two seconds, and setFillAfter keeps it invisible
     * afterwards. The flag is cleared at once, not when the fade ends.
     */
    private void hideTextOnScreen() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        textOnScreen.startAnimation(animation);
        isTextOnScreen = false;

    }



}//classEnd

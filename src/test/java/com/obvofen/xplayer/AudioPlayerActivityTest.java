/*
 * Drives AudioPlayerActivity under Robolectric, with permissions granted and three audio files in
 * the media store. Each test reaches the player through a tapped row of the audios screen or
 * through a built intent. It then steps the main looper with idle and elapse, and checks the
 * activity's MediaPlayer, labels, seek bar and saved preferences. The controller is kept so a test
 * can put the running activity through a configuration change.
 */
package com.obvofen.xplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class AudioPlayerActivityTest {

    /**
     * Set up before each test; the intents it starts are what play() and the resume test hand to
     * the player.
     */
    ActivityAudios audios;
    ActivityController<AudioPlayerActivity> controller;
    AudioPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.grantPermissions();
        Device.storage("Song.mp3", "Talk.mp3", "Rain.mp3");
        audios = Robolectric.setupActivity(ActivityAudios.class);
    }

    void start(Intent intent) {
        // setup() takes the activity through create, start and resume, after which the tests
        // expect it to be playing already.
        controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The player as the audios screen starts it on a tapped row. */
    void play(int row) {
        RecyclerView list = audios.findViewById(R.id.recycler_view);
        tap(list, list.getChildAt(row));
        start(shadowOf(audios).getNextStartedActivity());
    }

    int position() {
        return activity.mediaPlayer.getCurrentPosition();
    }

    void seekTo(int msec) {
        activity.mediaPlayer.seekTo(msec);
        idle();
    }

    String name(int row) {
        return ActivityAudios.audioList.get(row).getAudioName();
    }

    void click(int id) {
        // performClick runs the listener at once, and the idle after it runs what that listener
        // posted.
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void playsTheAudioTappedInTheListAndTheTimeLabelsTick() {
        play(1);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(name(1), activity.description.getText().toString());
        // The test audio's 65 seconds show as mm:ss in the end label and as the seek bar's
        // maximum, so the bar counts whole seconds.
        assertEquals("01:05", activity.endTime.getText().toString());
        assertEquals(65, activity.playSeekBar.getMax());
        elapse(3000);
        // After three seconds, the current-time label must equal the activity's own formatting of
        // the position, and the bar must show its whole seconds.
        assertEquals(activity.getCurrentPosition(position()), activity.currentTime.getText().toString());
        assertEquals(position() / 1000, activity.playSeekBar.getProgress());
    }

    @Test
    public void backSavesThePositionAndResumeStartsFiveSecondsBefore() {
        play(1);
        // A position of 30400 ms is saved as "30": the position is stored in whole seconds,
        // truncated.
        seekTo(30400);
        activity.onBackPressed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(audios);
        assertEquals("30", prefs.getString("audioCurrentPosition", null));
        // audioPosition keeps the row index, here 1, so the floating button resumes the same item.
        assertEquals("1", prefs.getString("audioPosition", null));

        audios.findViewById(R.id.fab).performClick();
        start(shadowOf(audios).getNextStartedActivity());
        assertEquals(name(1), activity.description.getText().toString());
        // Setting up the screen lets its 1.5 s animations run after the seek.
        assertTrue(position() >= 25000 && position() < 27000);
        assertNull(prefs.getString("audioPath", null));
    }

    @Test
    public void playsAnAudioFromAnotherApp() {
        // A plain file URI built from the third audio's path must play as it is.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(ActivityAudios.audioList.get(2).getAudioPath()))));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(name(2), activity.description.getText().toString());
        // Shared the usual way, as its row in the media store.
        start(new Intent(Intent.ACTION_VIEW, Device.row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ActivityAudios.audioList.get(1).getAudioPath())));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(name(1), activity.description.getText().toString());
    }

    @Test
    public void saysWhenThereIsNothingToPlay() {
        // Each start below leaves a toast to check: a resume request with nothing saved, an intent
        // without data, ACTION_VIEW without a URI, and a media store row id that is not in the
        // store.
        start(new Intent().putExtra("useSharedPref", "useSharedPref"));
        assertEquals("Please choose audio to play.", ShadowToast.getTextOfLatestToast());
        start(new Intent());
        assertEquals("Sorry, audio is not accessible.", ShadowToast.getTextOfLatestToast());
        start(new Intent(Intent.ACTION_VIEW));
        assertEquals("Sorry, audio is not accessible.", ShadowToast.getTextOfLatestToast());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/audio/media/99")));
        assertEquals("Sorry, audio path is not accessible.", ShadowToast.getTextOfLatestToast());
        // The saved audio was deleted since.
        saved("audio", "/gone.mp3");
        start(new Intent().putExtra("useSharedPref", "useSharedPref"));
        assertEquals("Sorry, the audio could not be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPauseSavesThePositionForwardAndReverseStepTenSeconds() {
        play(0);
        // Pausing at 20500 ms saves "20", the same truncation to seconds as the back press.
        seekTo(20500);
        click(R.id.playPauseButton);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals("20", PreferenceManager.getDefaultSharedPreferences(activity).getString("audioCurrentPosition", null));
        click(R.id.playPauseButton);
        assertTrue(activity.mediaPlayer.isPlaying());
        // The play image's fade has let time pass.
        seekTo(20500);
        click(R.id.forwardButton);
        // The test expects 30000 rather than 30500: ten seconds added to the whole second, within
        // 100 ms.
        assertEquals(30000, position(), 100);
        click(R.id.reverseButton);
        click(R.id.reverseButton);
        assertEquals(10000, position(), 100);
        click(R.id.reverseButton);
        // A third reverse at 10 s leaves the position at 10000 instead of going to 0.
        assertEquals(10000, position(), 100);
        seekTo(60000);
        click(R.id.forwardButton);
        // Forward at 60 s of a 65 s track would pass the end, so the position stays at 60000.
        assertEquals(60000, position(), 100);
        // One time label loop runs, however often the buttons restarted it.
        int loops = 0;
        // Walks the main looper's pending messages through the private fields mMessages and next,
        // counting those aimed at the activity's handler.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next")) {
            loops += m.getTarget() == activity.handler ? 1 : 0;
        }
        assertEquals(1, loops);
    }

    @Test
    public void previousAndNextWrapAround() {
        play(0);
        click(R.id.previousButton);
        // Previous from row 0 wraps to row 2, the last, and next from there wraps back to row 0,
        // still playing.
        assertEquals(name(2), activity.description.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        elapse(100);
        click(R.id.nextButton);
        assertEquals(name(0), activity.description.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        elapse(1100);
        // 1100 ms after next, the position has passed one second and the label reads 00:01, so the
        // track began again from its start.
        assertTrue(position() >= 1000);
        assertEquals("00:01", activity.currentTime.getText().toString());
        // Once paused, moving between tracks leaves the player paused.
        click(R.id.playPauseButton);
        click(R.id.previousButton);
        elapse(100);
        click(R.id.nextButton);
        assertEquals(name(0), activity.description.getText().toString());
        assertFalse(activity.mediaPlayer.isPlaying());
        elapse(100);
        click(R.id.nextButton);
        assertEquals(name(1), activity.description.getText().toString());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void dragOnTheSeekBarSeeks() {
        play(0);
        SeekBar seekBar = activity.playSeekBar;
        // The listener is called directly with fromUser true, as a drag would call it; 40 on the
        // seconds-based bar means 40000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        idle();
        assertEquals(40000, position(), 100);
        assertEquals("00:40", activity.currentTime.getText().toString());
    }

    @Test
    public void theEndOfATrackPlaysWhatTheRepeatModeSays() {
        play(2);
        // Playback starts on row 2, the last, so with repeat all the end of the track wraps to row
        // 0.
        shadowOf(activity).clickMenuItem(R.id.repeatAll);
        assertEquals("REPEAT ALL", activity.textOnScreen.getText().toString());
        // Elapsing Device.DURATION plays the track through to its end.
        elapse(Device.DURATION);
        assertEquals(name(0), activity.description.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());

        shadowOf(activity).clickMenuItem(R.id.repeatCurrent);
        elapse(Device.DURATION);
        assertEquals(name(0), activity.description.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());

        shadowOf(activity).clickMenuItem(R.id.repeatOff);
        elapse(Device.DURATION);
        // With repeat off, playback moves on through rows 1 and 2, then stops on row 2.
        assertEquals(name(1), activity.description.getText().toString());
        elapse(Device.DURATION);
        assertEquals(name(2), activity.description.getText().toString());
        elapse(Device.DURATION);
        assertEquals(name(2), activity.description.getText().toString());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void minimizeRotateAndAboutMenu() {
        play(0);
        click(R.id.minimizeButton);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.mediaPlayer.isPlaying());
        click(R.id.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // With the landscape qualifier, configurationChange must keep the same instance, so the
        // activity takes the change itself instead of being recreated.
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertTrue(activity.mediaPlayer.isPlaying());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.moreApps);
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
        noStoreApp("https://play.google.com/store/apps/details?id=com.obvofen.xplayer");
        shadowOf(activity).clickMenuItem(R.id.ratting);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.obvofen.xplayer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

/*
 * Drives the video player screen under Robolectric, with the Device and Tracks shadows in place.
 * Each test grants permissions, puts three mp4 files in storage and opens the videos list. The
 * player is then started from a tapped row, from a built intent passed to start, or from the
 * list's resume button. The controller and activity are kept in fields that start overwrites, so
 * player(), click() and the assertions always act on the newest player screen. Assertions read
 * playback position, the description text, toasts and saved preferences.
 */
package com.obvofen.xplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obvofen.xplayer.player.Player;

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

/**
 * Device is also listed as a shadow, and Tracks gives the media player two audio tracks; both hold
 * for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.class, Tracks.class})
public class VideoPlayerActivityTest {

    // The list screen created in setUp. Its recycler view is tapped to start a player, and its
    // resume button reopens one.
    MainActivity videos;
    // start replaces this without destroying the previous controller, so a test destroys it itself
    // where that matters.
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.grantPermissions();
        Device.storage("Sea.mp4", "Hill.mp4", "Lake.mp4");
        videos = Robolectric.setupActivity(MainActivity.class);
    }

    VideoPlayerActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so a player has been
        // started by the time this returns.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The player as the videos screen starts it on a tapped row. */
    VideoPlayerActivity play(int row) {
        RecyclerView list = videos.findViewById(R.id.recycler_view);
        tap(list, list.getChildAt(row));
        // The tapped row's intent is recorded rather than launched, and it is replayed here
        // through start so the test owns the controller.
        return start(shadowOf(videos).getNextStartedActivity());
    }

    Player player() {
        // The Player can be replaced when the video changes, so each call fetches it afresh
        // instead of keeping one.
        return activity.videoPlayer.getPlayer();
    }

    String name(int row) {
        // Indexed like the recycler view's rows, so name(1) is the second row's title.
        return MainActivity.videoList.get(row).getVideoName();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // idle() follows each click so the assertions see the state after any work the click
        // posted.
        idle();
    }

    @Test
    public void playsTheVideoTappedInTheList() {
        play(1);
        assertTrue(player().isPlaying());
        assertEquals(name(1), activity.description.getText().toString());
        int at = player().getCurrentPosition();
        elapse(3000);
        // Expects a one-to-one advance: a position of 1200 must read 4200 after elapse(3000).
        assertEquals(at + 3000, player().getCurrentPosition());
    }

    @Test
    public void backSavesThePositionAndResumeStartsFiveSecondsBefore() {
        play(1);
        player().seekTo(30400);
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(videos);
        // The position is saved in whole seconds: 30400 ms is stored as "30", the 400 ms dropped.
        assertEquals("30", prefs.getString("videoCurrentPosition", null));
        // videoPosition holds the row index, here 1, as a string.
        assertEquals("1", prefs.getString("videoPosition", null));

        // The list's resume button reopens the saved row at the saved position.
        videos.findViewById(R.id.fab).performClick();
        start(shadowOf(videos).getNextStartedActivity());
        // Setting up the screen lets its 1.5 s animations run, after the seek 200 ms in.
        assertEquals(name(1), activity.description.getText().toString());
        // Five seconds before the saved 30 s is 25000 ms. The upper bound leaves room for time
        // that passes after that seek.
        assertTrue(player().getCurrentPosition() >= 25000 && player().getCurrentPosition() < 27000);
        // A local video leaves no videoPath, unlike a network stream, whose URL is kept under that
        // key.
        assertNull(prefs.getString("videoPath", null));
    }

    @Test
    public void playsAVideoFromAnotherApp() {
        File file = new File(MainActivity.videoList.get(2).getVideoPath());
        // A file URI of the third video's path must map back to row 2, whose name becomes the
        // description.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertTrue(player().isPlaying());
        assertEquals(name(2), activity.description.getText().toString());
        // Shared the usual way, as its row in the media store.
        start(new Intent(Intent.ACTION_VIEW, Device.row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MainActivity.videoList.get(1).getVideoPath())));
        assertTrue(player().isPlaying());
        assertEquals(name(1), activity.description.getText().toString());
    }

    @Test
    public void saysWhenThereIsNothingToPlay() {
        // With useSharedPref and nothing saved, the screen asks for a choice. A bare intent with
        // no action or data is not accessible instead.
        start(new Intent().putExtra("useSharedPref", "useSharedPref"));
        assertEquals("Please choose video to play.", ShadowToast.getTextOfLatestToast());
        start(new Intent());
        assertEquals("Sorry, video is not accessible.", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        start(new Intent(Intent.ACTION_VIEW));
        assertEquals("Sorry, video is not accessible.", ShadowToast.getTextOfLatestToast());
        // ACTION_SEND is refused even when it carries a valid file URI.
        start(new Intent(Intent.ACTION_SEND, Uri.fromFile(new File(MainActivity.videoList.get(0).getVideoPath()))));
        assertEquals("Sorry, video is not accessible.", ShadowToast.getTextOfLatestToast());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/99")));
        assertEquals("Sorry, video path is not accessible.", ShadowToast.getTextOfLatestToast());
        // The saved video was deleted since.
        saved("video", "/gone.mp4");
        start(new Intent().putExtra("useSharedPref", "useSharedPref"));
        // A saved path that no longer exists gets as far as playback and fails there, giving the
        // playback error toast.
        assertEquals("Sorry, the video could not be played.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        controller.destroy();
    }

    @Test
    public void playPauseForwardAndReverse() {
        play(0);
        click(R.id.playPauseButton);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play_icon, shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId());
        click(R.id.playPauseButton);
        assertTrue(player().isPlaying());
        player().seekTo(20500);
        idle();
        click(R.id.forwardButton);
        // 20500 plus a 10 s step is 30500, yet 30000 is expected, with the sub-second part
        // dropped.
        assertEquals(30000, player().getCurrentPosition());
        click(R.id.reverseButton);
        click(R.id.reverseButton);
        // Two reverse steps go from 30000 through 20000 to 10000.
        assertEquals(10000, player().getCurrentPosition());
        // Less than 10 s from either end, the buttons do nothing.
        click(R.id.reverseButton);
        assertEquals(10000, player().getCurrentPosition());
        player().seekTo(60000);
        idle();
        click(R.id.forwardButton);
        // The videos last 65 s, so at 60000 only 5 s remain and forward leaves the position
        // unchanged.
        assertEquals(60000, player().getCurrentPosition());
    }

    @Test
    public void previousAndNextWrapAround() {
        play(0);
        click(R.id.previousButton);
        // Previous from row 0 wraps to the last row, 2.
        assertEquals(name(2), activity.description.getText().toString());
        assertTrue(player().isPlaying());
        elapse(500);
        click(R.id.nextButton);
        // Next from row 2 wraps to row 0.
        assertEquals(name(0), activity.description.getText().toString());
        // A paused video stays paused on the next one.
        elapse(500);
        click(R.id.playPauseButton);
        click(R.id.nextButton);
        elapse(200);
        assertEquals(name(1), activity.description.getText().toString());
        assertFalse(player().isPlaying());
    }

    @Test
    public void seekBarFollowsThePlaybackAndSeeksOnADrag() {
        play(0);
        SeekBar seekBar = activity.playSeekBar;
        elapse(5000);
        // The max is the duration in seconds, 65 for these 65 s videos. Progress is the position
        // divided by 1000, within 1 for timing.
        assertEquals(65, seekBar.getMax());
        assertEquals(player().getCurrentPosition() / 1000, seekBar.getProgress(), 1);
        // A call with fromUser true stands for a drag: progress 40 seeks to 40 × 1000 = 40000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        idle();
        assertEquals(40000, player().getCurrentPosition());
    }

    @Test
    public void aspectRatioButtonAndDisplayMenuResizeThePicture() {
        play(0);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player(), "mediaPlayer");
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        // The MediaPlayer's own size listener is called by hand with 640 x 360, giving the layout
        // a video size to work from.
        sizeListener.onVideoSizeChanged(mediaPlayer, 640, 360);
        View videoView = activity.videoPlayer;
        int width = videoView.getWidth(), height = videoView.getHeight();
        View picture = activity.videoPlayer.getChildAt(0);
        // One row for each press of the aspect button, in the order it cycles. For example, a view
        // 1080 wide fitted to width gives 1080 x 1080*360/640, or 1080 x 607 in integer division.
        int[][] sizes = {
                {width, width * 360 / 640},             // FIT TO WIDTH
                {height * 640 / 360, height},           // FIT TO HEIGHT
                {width, height},                        // FIT TO SCREEN
                {height * 640 / 360, height},           // CROP of a portrait screen
                {640, 360},                             // 100%
                {width, width * 360 / 640}};            // DEFAULT
        String[] labels = {"FIT TO WIDTH", "FIT TO HEIGHT", "FIT TO SCREEN", "CROP", "100%", "DEFAULT"};
        // Six presses run through every mode and end on DEFAULT.
        for (int i = 0; i < sizes.length; i++) {
            click(R.id.resolutionButton);
            elapse(100);
            assertEquals(labels[i], activity.textOnScreen.getText().toString());
            assertEquals(labels[i], sizes[i][0], picture.getWidth());
            assertEquals(labels[i], sizes[i][1], picture.getHeight());
        }
        // The menu's percent item goes straight to 100%, showing the picture 640 wide and putting
        // the original icon on the button.
        shadowOf(activity).clickMenuItem(R.id.arPercent);
        elapse(100);
        assertEquals(640, picture.getWidth());
        assertEquals(R.drawable.original_icon, shadowOf(activity.resolutionButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockAndTapsOnThePicture() {
        play(0);
        // A tap hides the controls, another shows them, and they hide by themselves after 5 s.
        activity.videoPlayer.performClick();
        assertFalse(activity.playPauseButton.isEnabled());
        activity.videoPlayer.performClick();
        assertTrue(activity.playPauseButton.isEnabled());
        elapse(5000);
        assertFalse(activity.playPauseButton.isEnabled());
        // Brings the controls back, so the lock button can be clicked.
        activity.videoPlayer.performClick();

        click(R.id.lockScreenButton);
        // Locked, checkLockScreen returns false and a tap on the picture no longer shows the
        // controls, while the lock button stays clickable so it can unlock.
        assertFalse(activity.checkLockScreen());
        assertFalse(activity.playPauseButton.isEnabled());
        activity.videoPlayer.performClick();
        assertFalse(activity.playPauseButton.isEnabled());
        assertTrue(activity.lockScreenButton.isClickable());
        click(R.id.lockScreenButton);
        assertTrue(activity.checkLockScreen());
        assertTrue(activity.playPauseButton.isEnabled());
    }

    @Test
    public void networkStreamAsksAgainForABlankUrlThenPlaysWithoutSeeking() {
        play(0);
        Player local = player();
        String url = "http://127.0.0.1:8080/stream.mp4";
        Device.describe(url);
        click(R.id.networkStreamButton);
        // Two spaces are rejected with a toast. dialog() is looked up again for the second try, so
        // the same entry dialog must still be showing.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("  ");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("URL is not valid", ShadowToast.getTextOfLatestToast());
        find(dialog().getWindow().getDecorView(), EditText.class).setText(url);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(player().isPlaying());
        // The earlier local player must stop once the stream takes over.
        assertFalse(local.isPlaying());
        assertEquals("Network Streaming", activity.description.getText().toString());
        // A stream is not part of the list, so next is hidden.
        assertEquals(View.INVISIBLE, activity.nextButton.getVisibility());
        // Shown again, the controls leave seeking off.
        activity.videoPlayer.performClick();
        activity.videoPlayer.performClick();
        assertTrue(activity.playPauseButton.isEnabled());
        assertFalse(activity.playSeekBar.isEnabled());
        // Back keeps the stream for the resume button.
        activity.onBackPressed();
        assertEquals(url, PreferenceManager.getDefaultSharedPreferences(activity).getString("videoPath", null));
    }

    @Test
    public void audioTrackDialogListsTheTracksAndSwitches() {
        play(0);
        // The clarity button opens the track chooser as a fragment tagged player_track.
        click(R.id.app_video_clarity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("player_track"));
        ListView tracks = find(dialog().getWindow().getDecorView(), ListView.class);
        // Only the audio tracks are listed, numbered from 1, so the video track at index 0 is left
        // out.
        assertEquals("Track 1 (eng)", tracks.getAdapter().getItem(0));
        assertEquals("Track 2 (fra)", tracks.getAdapter().getItem(1));
        int at = player().getCurrentPosition();
        // Item 1, French, is selected as index 2 of the full track list, with the video track
        // counted.
        tracks.performItemClick(null, 1, 1);
        idle();
        assertEquals(2, Tracks.selected);
        assertTrue(player().isPlaying());
        // Switching must keep playback going and the position within 100 ms.
        assertEquals(at, player().getCurrentPosition(), 100);
    }

    @Test
    public void minimizeGoesOnInTheBackgroundAndTheVideoTakesOverOnReturn() {
        play(0);
        elapse(2000);
        click(R.id.videoMinimizeButton);
        // Minimizing sends the user to the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A separate MediaPlayer carries the sound while the screen is away.
        MediaPlayer sound = activity.mediaPlayer;
        assertTrue(sound.isPlaying());
        controller.pause().stop();
        // The picture's surface goes with the screen, and the video pauses with it; Robolectric
        // makes no surface, so the test pauses it.
        player().pause();
        elapse(10000);
        controller.restart().resume();
        int heard = sound.getCurrentPosition();
        elapse(200);
        assertTrue(player().isPlaying());
        // The video must take over from where the sound had got to: if the sound reads 12000 on
        // return, the video reads 12200 after 200 ms.
        assertEquals(heard + 200, player().getCurrentPosition());
        // Once the video is back, the sound player is no longer flagged as playing.
        assertFalse(activity.isAudioPlaying);
    }

    @Test
    public void theEndOfAVideoPlaysWhatTheRepeatModeSays() {
        play(2);
        shadowOf(activity).clickMenuItem(R.id.repeatAll);
        assertEquals("REPEAT ALL", activity.textOnScreen.getText().toString());
        elapse(Device.DURATION);
        // A full Device.DURATION from the start of row 2 reaches its end, and repeat all wraps to
        // row 0.
        assertEquals(name(0), activity.description.getText().toString());
        assertTrue(player().isPlaying());

        shadowOf(activity).clickMenuItem(R.id.repeatCurrent);
        Player same = player();
        elapse(Device.DURATION);
        // Repeat current replays within the same Player instead of building a new one.
        assertSame(same, player());
        assertTrue(player().isPlaying());

        shadowOf(activity).clickMenuItem(R.id.repeatOff);
        elapse(Device.DURATION + 100);
        assertEquals(name(1), activity.description.getText().toString());
        elapse(Device.DURATION + 100);
        assertEquals(name(2), activity.description.getText().toString());
        elapse(Device.DURATION + 100);
        assertEquals(name(2), activity.description.getText().toString());
        // With repeat off, the last row stops at its end rather than wrapping.
        assertFalse(player().isPlaying());
    }

    @Test
    public void rotateAndAboutMenu() {
        play(0);
        click(R.id.rotateButton);
        // The rotate button requests landscape. The configuration change below then applies it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The screen turns without being made anew, so the video plays on.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertTrue(player().isPlaying());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.moreApps);
        assertEquals("market://search?q=pub:SampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
        noStoreApp("https://play.google.com/store/apps/details?id=com.obvofen.xplayer");
        // With no store app, the rating dialog's positive button opens the web page instead of a
        // market link.
        shadowOf(activity).clickMenuItem(R.id.ratting);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.obvofen.xplayer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

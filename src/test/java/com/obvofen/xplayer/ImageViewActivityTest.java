/*
 * Drives the image viewer over three PNG files that Device.storage writes, opened as the images
 * screen or another app would open it. setUp builds the images screen; start() builds the viewer
 * from the intent under test and keeps its controller so the tests can later rotate or destroy it.
 * assertShows checks both the viewer's path field and that a bitmap was really decoded. The tests
 * cover list taps, the resume button through saved preferences, file and content URIs, empty
 * intents, wrap-around navigation, slide show timing, the control toggle and rotation.
 */
package com.obvofen.xplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class ImageViewActivityTest {

    ActivityImages images;
    /**
     * Kept so a test can drive the viewer's lifecycle after setup, as pause, stop, destroy or a
     * configuration change.
     */
    ActivityController<ImageViewActivity> controller;
    ImageViewActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.grantPermissions();
        Device.storage("Sea.png", "Hill.png", "Lake.png");
        images = Robolectric.setupActivity(ActivityImages.class);
    }

    void start(Intent intent) {
        // setup() takes the viewer through create, start and resume before any assertion.
        controller = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The viewer as the images screen opens it on a tapped item. */
    void open(int row) {
        RecyclerView list = images.findViewById(R.id.recycler_view);
        tap(list, list.getChildAt(row));
        // The intent that the tap really started is used, so the viewer gets the extras the screen
        // sends.
        start(shadowOf(images).getNextStartedActivity());
    }

    String path(int row) {
        return ActivityImages.imageList.get(row).getImagePath();
    }

    void assertShows(String path) {
        assertEquals(path, activity.imagePath);
        // The cast fails the test when the view holds no BitmapDrawable, and a null bitmap fails
        // it too.
        assertNotNull(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, so the new image is in place before the next assertion.
        idle();
    }

    @Test
    public void showsTheImageTappedInTheList() {
        open(1);
        assertShows(path(1));
    }

    @Test
    public void backSavesTheImageForTheResumeButton() {
        open(1);
        // From row 1 the next button moves to row 2, so back saves row 2's path and the position
        // as the string "2".
        click(R.id.nextImageButton);
        activity.onBackPressed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(images);
        assertEquals(path(2), prefs.getString("imagePath", null));
        assertEquals("2", prefs.getString("imagePosition", null));

        // The resume button starts the viewer from those saved values.
        images.findViewById(R.id.fab).performClick();
        start(shadowOf(images).getNextStartedActivity());
        assertShows(path(2));
        assertEquals(2, activity.imagePosInList);
        // Once used, the saved path is gone.
        assertNull(prefs.getString("imagePath", null));
    }

    @Test
    public void showsAnImageFromAnotherApp() {
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path(0)))));
        assertShows(path(0));
        // Shared the usual way, as its row in the media store.
        start(new Intent(Intent.ACTION_VIEW, Device.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path(1))));
        assertShows(path(1));
    }

    @Test
    public void saysWhenThereIsNothingToShow() {
        // The resume extra with nothing saved gives the "choose" message; an intent with no data
        // and no extras gives the "not accessible" one.
        start(new Intent().putExtra("useSharedPref", "useSharedPref"));
        assertEquals("Please choose image to open.", ShadowToast.getTextOfLatestToast());
        start(new Intent());
        assertEquals("Sorry, image is not accessible.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previousAndNextWrapAround() {
        open(0);
        // With three images, previous from row 0 wraps to row 2 and next from row 2 wraps back to
        // 0.
        click(R.id.previousImageButton);
        assertShows(path(2));
        click(R.id.nextImageButton);
        assertShows(path(0));
        click(R.id.nextImageButton);
        assertShows(path(1));
    }

    @Test
    public void slideShowMovesOnEveryFiveSecondsUntilSwitchedOff() {
        open(0);
        click(R.id.slideButton);
        assertEquals("Slide show is ON", ShadowToast.getTextOfLatestToast());
        // While the slide show runs, the navigation buttons take no clicks.
        assertFalse(activity.nextImageButton.isClickable());
        elapse(5000);
        assertShows(path(1));
        elapse(5000);
        assertShows(path(2));
        // A tap on the picture brings the controls back to switch it off.
        activity.imageView.performClick();
        assertTrue(activity.slideButton.isClickable());
        click(R.id.slideButton);
        assertEquals("Slide show is OFF", ShadowToast.getTextOfLatestToast());
        elapse(10000);
        assertShows(path(2));
        // Off and on again within 5 s: still one image every 5 s.
        click(R.id.slideButton);
        elapse(2000);
        activity.imageView.performClick();
        click(R.id.slideButton);
        click(R.id.slideButton);
        elapse(4000);
        assertShows(path(2));
        elapse(1000);
        assertShows(path(0));
        // Left while it runs, it stops.
        activity.onBackPressed();
        // After destroy, 10000 ms would be two steps if the show still ran; the position stays at
        // 0.
        controller.pause().stop().destroy();
        elapse(10000);
        assertEquals(0, activity.imagePosInList);
    }

    @Test
    public void tapTogglesTheControlsAndRotateFlips() {
        open(0);
        activity.imageView.performClick();
        assertFalse(activity.backButton.isClickable());
        activity.imageView.performClick();
        assertTrue(activity.backButton.isClickable());
        click(R.id.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // assertSame holds only when the viewer is not rebuilt, so it must take the orientation
        // change itself and keep showing the same image.
        assertSame(activity, controller.get());
        assertShows(path(0));
    }
}

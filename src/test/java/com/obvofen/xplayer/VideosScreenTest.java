/*
 * Runs the shared list-screen tests against the videos screen. The overrides give ListScreenTest
 * the screen class, the file kind and extension, row data from MainActivity.videoList, the player
 * as the viewer, and the screens reached from the menu. Two tests of its own check the contents of
 * each row and the properties dialog.
 */
package com.obvofen.xplayer;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;

public class VideosScreenTest extends ListScreenTest {

    Class<? extends Activity> screen() { return MainActivity.class; }

    String kind() { return "video"; }

    String extension() { return "mp4"; }

    String path(int row) { return MainActivity.videoList.get(row).getVideoPath(); }

    String name(int row) { return MainActivity.videoList.get(row).getVideoName(); }

    int size() { return MainActivity.videoList.size(); }

    Class<? extends Activity> viewer() { return VideoPlayerActivity.class; }

    String publisher() { return "ExamplePublisher"; }

    /**
     * Pairs of a menu item id and the screen class it should open.
     */
    Object[][] otherScreens() {
        return new Object[][]{{R.id.action_audios, ActivityAudios.class}, {R.id.action_images, ActivityImages.class}};
    }

    @Test
    public void listsEachVideoWithItsNameDurationAndSize() throws Exception {
        open("Trip.mp4", "Beach.mp4", "Song.mp3");
        assertEquals(2, list.getChildCount());
        for (int row = 0; row < 2; row++) {
            assertEquals(name(row), text(list.getChildAt(row), R.id.name));
            assertEquals("01:05", text(list.getChildAt(row), R.id.duration));
            assertEquals(MainActivity.getFileSize(new File(path(row)).length()), text(list.getChildAt(row), R.id.size));
        }
        // The ad stand-in never loads, so resuming shows nothing over the list.
        assertNull(started());
        assertNull(dialog());
    }

    @Test
    public void propertiesOfAVideo() throws Exception {
        open("Trip.mp4");
        // Long-pressing a row opens its popup menu, and Properties then shows the dialog whose
        // message is compared.
        longPress(list, list.getChildAt(0));
        popupItem("Properties");
        assertEquals("Name: Trip\nLocation: /Movies/Trip\nMemory: Phone\nType: video\nFormat: mp4\nSize: "
                + MainActivity.videoList.get(0).getVideoSize() + "\nDuration: 01:05\nResolution: 1280 x 720", message(dialog()));
        // Without width and height in its metadata, a video shows 0 x 0.
        ShadowMediaMetadataRetriever.reset();
        longPress(list, list.getChildAt(0));
        popupItem("Properties");
        // Only the end of the message is checked, since the rest is the same as before.
        assertTrue(message(dialog()).endsWith("\nResolution: 0 x 0"));
    }
}

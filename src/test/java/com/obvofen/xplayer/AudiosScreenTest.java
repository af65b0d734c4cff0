/*
 * Runs every shared list-screen test on the audios screen and adds two audio-only checks. The
 * methods above the tests answer ListScreenTest's questions: the screen, its kind "audio", mp3
 * files, rows read from the static ActivityAudios.audioList, the player a row opens and the menu
 * items of the other two screens.
 */
package com.obvofen.xplayer;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;

public class AudiosScreenTest extends ListScreenTest {

    Class<? extends Activity> screen() { return ActivityAudios.class; }

    String kind() { return "audio"; }

    String extension() { return "mp3"; }

    String path(int row) { return ActivityAudios.audioList.get(row).getAudioPath(); }

    String name(int row) { return ActivityAudios.audioList.get(row).getAudioName(); }

    int size() { return ActivityAudios.audioList.size(); }

    Class<? extends Activity> viewer() { return AudioPlayerActivity.class; }

    String publisher() { return "SampleStudio"; }

    Object[][] otherScreens() {
        return new Object[][]{{R.id.action_videos, MainActivity.class}, {R.id.action_images, ActivityImages.class}};
    }

    @Test
    public void listsEachAudioWithItsNameDurationAndSize() throws Exception {
        // Only the two mp3 files are expected as rows; the mp4 belongs to the videos screen.
        open("Song.mp3", "Talk.mp3", "Trip.mp4");
        assertEquals(2, list.getChildCount());
        for (int row = 0; row < 2; row++) {
            assertEquals(name(row), text(list.getChildAt(row), R.id.name));
            // Device gives every file 65500 ms, which shows as 01:05: 65 whole seconds.
            assertEquals("01:05", text(list.getChildAt(row), R.id.duration));
            // The expected size goes through the screen's own getFileSize, so only the byte count
            // fed to it is checked, not its format.
            assertEquals(ActivityAudios.getFileSize(new File(path(row)).length()), text(list.getChildAt(row), R.id.size));
        }
        // Listing alone starts no other activity.
        assertNull(started());
    }

    @Test
    public void propertiesOfAnAudio() throws Exception {
        open("Song.mp3");
        longPress(list, list.getChildAt(0));
        popupItem("Properties");
        // Location is the path under external storage that Device.storage uses, and Device's bit
        // rate of 128000 shows as 128kbps.
        assertEquals("Name: Song\nLocation: /Movies/Trip\nMemory: Phone\nType: audio\nFormat: mp3\nSize: "
                + ActivityAudios.audioList.get(0).getAudioSize() + "\nDuration: 01:05\nBitrate: 128kbps", message(dialog()));
    }
}

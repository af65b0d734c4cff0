/*
 * Holds the tests that the videos, audios and images screens share, and each subclass runs all of
 * them by answering the abstract questions about its screen. open() grants permissions, writes the
 * files and starts the media store, then reopen() builds the screen and keeps its RecyclerView in
 * list. The tests act through the Screens helpers and read rows back through path, name and size.
 * These read the screen's static list, so they describe the screen built last.
 */
package com.obvofen.xplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that the videos, audios and images screens share, each run on every screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public abstract class ListScreenTest {

    /**
     * Both are replaced on every reopen.
     */
    Activity activity;
    RecyclerView list;

    /** The screen, its kind of media ("video") and the file extension of that kind. */
    abstract Class<? extends Activity> screen();

    abstract String kind();

    abstract String extension();

    /**
     * The file path and display name of a row, as the screen's own list holds them.
     */
    abstract String path(int row);

    abstract String name(int row);

    abstract int size();

    /**
     * The activity that a tap on a row starts.
     */
    abstract Class<? extends Activity> viewer();

    /**
     * The store publisher that the more-apps search names.
     */
    abstract String publisher();

    /** The other two screens' menu items and screens. */
    abstract Object[][] otherScreens();

    /**
     * Storage and the media store come before reopen, so the screen finds the files when it first
     * queries.
     */
    void open(String... names) throws Exception {
        Device.grantPermissions();
        Device.storage(names);
        reopen();
    }

    void reopen() {
        activity = Robolectric.setupActivity(screen());
        list = activity.findViewById(R.id.recycler_view);
    }

    void openTwo() throws Exception {
        open("Sea." + extension(), "Hill." + extension());
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so a second call gives the next one
     * or null.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void noMediaShowsTheEmptyStateTexts() throws Exception {
        open();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFilesResult).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFilesDescription).getVisibility());
    }

    @Test
    public void tapOnARowOpensIt() throws Exception {
        openTwo();
        tap(list, list.getChildAt(1));
        Intent intent = started();
        assertEquals(viewer().getName(), intent.getComponent().getClassName());
        assertEquals(path(1), intent.getStringExtra(kind() + "Path"));
        assertEquals("1", intent.getStringExtra(kind() + "Position"));
        // Only the image intents carry no Name extra.
        assertEquals(kind().equals("image") ? null : name(1), intent.getStringExtra(kind() + "Name"));
    }

    @Test
    public void popupOpenAndOpenWith() throws Exception {
        openTwo();
        // The options button only opens the popup; nothing starts until an item is picked.
        tap(list, list.getChildAt(1).findViewById(R.id.optionsButton));
        assertNull(started());
        popupItem("Open");
        assertEquals(path(1), started().getStringExtra(kind() + "Path"));

        longPress(list, list.getChildAt(0));
        popupItem("Open with");
        // Open with starts a chooser, and the view intent sits inside it under EXTRA_INTENT.
        Intent view = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(kind() + "/*", view.getType());
        assertEquals(path(0), view.getData().getPath());
    }

    @Test
    public void deleteRemovesTheFileItsMediaStoreRowAndItsRow() throws Exception {
        openTwo();
        String path = path(0), other = path(1);
        tap(list, list.getChildAt(0).findViewById(R.id.optionsButton));
        popupItem("Delete");
        assertEquals("Are you sure you want to delete this " + kind() + "?", message(dialog()));
        // The scanner answers after the user has opened the other row's popup.
        List<Runnable> held = Device.heldScans = new ArrayList<>();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        longPress(list, list.getChildAt(1));
        // Reset so that later scans answer at once.
        Device.heldScans = null;
        for (Runnable scan : held) {
            scan.run();
        }
        idle();
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertTrue(new File(other).exists());
        assertEquals(1, size());
        // The screen built again queries the store anew and still finds one item, so the store row
        // went too.
        reopen();
        assertEquals(1, size());
    }

    @Test
    public void listsTheNewestFirstAndLeavesOutOnlyAFileThatCantBeRead() throws Exception {
        Device.grantPermissions();
        String[] oldestFirst = {"Oak", "Elm", "Fir", "Ash", "Yew"};
        File folder = Device.storage();
        for (int i = 0; i < oldestFirst.length; i++) {
            File file = new File(folder, oldestFirst[i] + "." + extension());
            // The files are one minute apart: Oak oldest, Yew newest.
            assertTrue(file.createNewFile() && file.setLastModified(1500000000000L + i * 60000L));
        }
        Device.startMediaStore(folder);
        // The newest can't be read: the videos and audios screens read each file's duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(folder + "/Yew." + extension()),
                new IllegalArgumentException());
        reopen();
        List<String> names = new ArrayList<>();
        for (int row = 0; row < size(); row++) {
            names.add(name(row));
        }
        assertEquals(kind().equals("image") ? Arrays.asList("Yew", "Ash", "Fir", "Elm", "Oak")
                : Arrays.asList("Ash", "Fir", "Elm", "Oak"), names);
    }

    @Test
    public void deleteThatFailsKeepsTheRow() throws Exception {
        // A folder named like a media file can't be deleted while it holds a file.
        File folder = Device.storage();
        // Locked is a directory that holds a subdirectory, so deleting it fails.
        assertTrue(new File(folder, "Locked." + extension() + "/inside").mkdirs());
        // With no names, open() only builds the media store again over the folder already there.
        open();
        longPress(list, list.getChildAt(0));
        popupItem("Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Can't delete " + kind() + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(1, size());
    }

    @Test
    public void resumeButtonNeedsTheSavedItem() throws Exception {
        open();
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Please choose " + kind() + (kind().equals("image") ? " to open." : " to play."),
                ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // saved writes the five resume keys for this kind.
        saved(kind(), "/a");
        activity.findViewById(R.id.fab).performClick();
        Intent intent = started();
        assertEquals(viewer().getName(), intent.getComponent().getClassName());
        assertEquals("useSharedPref", intent.getStringExtra("useSharedPref"));
    }

    @Test
    public void menuSwitchesToTheOtherScreens() throws Exception {
        open();
        for (Object[] other : otherScreens()) {
            shadowOf(activity).clickMenuItem((Integer) other[0]);
            assertEquals(((Class<?>) other[1]).getName(), started().getComponent().getClassName());
            // Each switch also finishes the current screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void rateShareAndMoreApps() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.obvofen.xplayer"));
        shadowOf(activity).clickMenuItem(R.id.moreApps);
        assertEquals("market://search?q=pub:" + publisher(), started().getDataString());

        noStoreApp("https://play.google.com/store/apps/details?id=com.obvofen.xplayer");
        shadowOf(activity).clickMenuItem(R.id.ratting);
        assertEquals("If you enjoy using X Player? Please take a moment to rate it.\nThanks for your support!", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.obvofen.xplayer", started().getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        open();
        activity.onBackPressed();
        assertEquals("Touch again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press counts as a first press again,
        // and the third press, at once after it, exits.
        elapse(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

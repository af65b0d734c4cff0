/*
 * Runs the app's first launch under Robolectric against a media store filled from the folder named
 * by the system property media. The launcher hands off to RequestPermissions, and a granted result
 * brings back MainActivity. The rows and any visible empty-state texts of that screen are then
 * printed.
 */
package com.obvofen.xplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=AppStart -Dmedia=<folder>` opens the app from the launcher on the
 * media files of that folder (an empty folder when none is given), grants the permissions at the
 * first start, and prints what the videos screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        // Without the property, a new temporary folder is used, so the store starts with no media.
        Device.startMediaStore(media == null ? Files.createTempDirectory("media").toFile() : new File(media));

        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        RequestPermissions permissions = Robolectric.buildActivity(RequestPermissions.class, ask).setup().get();
        Device.grantPermissions();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so this
        // reports every permission as granted.
        int[] granted = new int[Device.PERMISSIONS.length];
        // The result is delivered by calling the callback directly; RequestPermissions does not
        // check the request code, so 1 only mirrors its REQUEST_CODE.
        permissions.onRequestPermissionsResult(1, Device.PERMISSIONS, granted);
        Intent open = shadowOf(permissions).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity videos = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        RecyclerView list = videos.findViewById(R.id.recycler_view);
        System.out.println("Videos screen:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.duration) + " | " + text(row, R.id.size));
        }
        // The two empty-state texts are printed only when visible, so a folder with videos prints
        // rows alone.
        for (int id : new int[]{R.id.noFilesResult, R.id.noFilesDescription}) {
            if (videos.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(videos.getWindow().getDecorView(), id));
            }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the first start without permissions. The videos screen finishes and hands over to
 * RequestPermissions, which asks for Device's four permissions through the system dialog. Each
 * test then feeds the dialog's result back: all granted opens the videos screen, and one refusal
 * ends the screen with a message.
 */
package com.obvofen.xplayer;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsTest {

    RequestPermissions screen;

    @Before
    public void firstStart() {
        MainActivity videos = Robolectric.setupActivity(MainActivity.class);
        assertTrue(videos.isFinishing());
        Intent intent = shadowOf(videos).getNextStartedActivity();
        assertEquals(RequestPermissions.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(RequestPermissions.class, intent).setup().get();
        assertArrayEquals(Device.PERMISSIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The system's permission dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void grantingAllOpensTheVideosScreen() {
        Device.grantPermissions();
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each of the four.
        screen.onRequestPermissionsResult(1, Device.PERMISSIONS, new int[4]);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // With the permissions now granted, a new videos screen stays open.
        assertFalse(Robolectric.setupActivity(MainActivity.class).isFinishing());
    }

    @Test
    public void refusingOneSaysWhyAndOpensNothing() {
        // A single denial, in third place, is enough to refuse.
        screen.onRequestPermissionsResult(1, Device.PERMISSIONS, new int[]{0, 0, PackageManager.PERMISSION_DENIED, 0});
        assertEquals("X Player needs access to the media on your device.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The screen finishes without starting anything, so the app closes.
        assertTrue(screen.isFinishing());
    }
}

/*
 * Runs every shared list-screen test on the images screen, with png files whose rows come from the
 * static ActivityImages.imageList and open ImageViewActivity. It adds a check of the grid's column
 * count in each orientation and of the image properties dialog.
 */
package com.obvofen.xplayer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.obvofen.xplayer.Screens.*;
import static org.junit.Assert.*;

public class ImagesScreenTest extends ListScreenTest {

    Class<? extends Activity> screen() { return ActivityImages.class; }

    String kind() { return "image"; }

    String extension() { return "png"; }

    String path(int row) { return ActivityImages.imageList.get(row).getImagePath(); }

    String name(int row) { return ActivityImages.imageList.get(row).getImageName(); }

    int size() { return ActivityImages.imageList.size(); }

    Class<? extends Activity> viewer() { return ImageViewActivity.class; }

    String publisher() { return "SampleStudio"; }

    Object[][] otherScreens() {
        return new Object[][]{{R.id.action_videos, MainActivity.class}, {R.id.action_audios, ActivityAudios.class}};
    }

    @Test
    public void gridOfTwoColumnsInPortraitAndFourInLandscape() throws Exception {
        // The mp4 is not listed, so two rows remain.
        open("Sea.png", "Hill.png", "Trip.mp4");
        assertEquals(2, list.getChildCount());
        assertEquals(name(0), text(list.getChildAt(0), R.id.name));
        ImageView picture = list.getChildAt(0).findViewById(R.id.thumbnail);
        // The thumbnail arrives later; this polls up to 250 times 20 ms, about 5 s, and runs the
        // main looper each time so a posted result can land.
        for (int i = 0; i < 250 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        RuntimeEnvironment.setQualifiers("+land");
        // New qualifiers only reach a screen built after them, so the screen is built again.
        reopen();
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void propertiesOfAnImage() throws Exception {
        open("Sea.png");
        longPress(list, list.getChildAt(0));
        popupItem("Properties");
        // The resolution comes from the 40 x 30 PNG that Device.storage writes, not from Device's
        // 1280 x 720 metadata.
        assertEquals("Name: Sea\nLocation: /Movies/Trip\nMemory: Phone\nType: image\nFormat: png\nSize: "
                + ActivityImages.imageList.get(0).getImageSize() + "\nResolution: 40 x 30", message(dialog()));
    }
}

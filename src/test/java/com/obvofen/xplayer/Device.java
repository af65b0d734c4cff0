package com.obvofen.xplayer;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the device that Robolectric lacks: media metadata for each file (Robolectric decodes
 * no media), the media store stand-in on one folder, and the media scanner's callback with the
 * file's row in that store.
 */
@Implements(MediaScannerConnection.class)
public class Device {

    /** One set of values for every media file: 65.5 s, 1280 x 720, 128 kbps. */
    public static final int DURATION = 65500, WIDTH = 1280, HEIGHT = 720, BIT_RATE = 128000;

    /** Files of these names in a folder of the device's storage, then the media store on it. */
    public static File storage(String... names) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/Trip");
        folder.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        startMediaStore(folder);
        return folder;
    }

    public static void startMediaStore(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            describe(file.getAbsolutePath());
        }
        MediaStoreProvider.folder = folder;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /** Registers the one set of media values for a file path or URL. */
    public static void describe(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
    }

    /** The four permissions, as the user grants them. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** While not null, the scanner's answers wait here, as a real scanner answers later. */
    public static List<Runnable> heldScans;

    /** The scanner answers with the file's row in the media store, or null when it has none. */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        for (final String path : paths) {
            Uri found = null;
            for (Uri table : new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI}) {
                found = found != null ? found : row(table, path);
            }
            final Uri answer = found;
            Runnable scan = new Runnable() {
                public void run() {
                    callback.onScanCompleted(path, answer);
                }
            };
            if (heldScans != null) {
                heldScans.add(scan);
            } else {
                scan.run();
            }
        }
    }

    /** The content Uri of a file's row in that table of the media store, or null. */
    public static Uri row(Uri table, String path) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(table, cursor.getLong(0)) : null;
        }
    }
}

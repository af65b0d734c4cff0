// Stand-in for the device's media store (authority "media"), for the start and the tests. It
// lists the files of one folder, each a row of the video, audio or images table by its extension,
// in an in-memory SQLite database that runs the screens' queries as given; delete removes a row.
// It does not watch the folder: the rows are those found when the provider is created.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    /**
     * The folder that stands for the device's storage. Set it before the provider is created.
     */
    public static File folder;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio", "images"}) {
            database.execSQL("CREATE TABLE " + table + " (" + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY, "
                    + MediaStore.Video.Media.ARTIST + " TEXT, " + MediaStore.MediaColumns.TITLE + " TEXT, "
                    + MediaStore.MediaColumns.DATA + " TEXT, " + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                    + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, " + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                    + MediaStore.Video.Media.DURATION + " INTEGER)");
        }
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String table = tableOf(name);
                if (table == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf(".")));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                if (table.equals("images")) {
                    values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                } else {
                    values.put(MediaStore.Video.Media.DURATION, durationOf(file));
                }
                database.insert(table, null, values);
            }
        }
        return true;
    }

    private static String tableOf(String name) {
        String lower = name.toLowerCase();
        if (lower.matches(".*\\.(mp4|3gp|mkv|webm|avi|mov)")) {
            return "video";
        } else if (lower.matches(".*\\.(mp3|m4a|aac|wav|ogg|flac)")) {
            return "audio";
        } else if (lower.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
            return "images";
        }
        return null;
    }

    private static long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/<table>/media, or /media/<id> for one row
        String table = uri.getPathSegments().get(1);
        if (uri.getPathSegments().size() > 3) {
            return database.query(table, projection, MediaStore.MediaColumns._ID + "=?",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(uri.getPathSegments().get(1), MediaStore.MediaColumns._ID + "=?",
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

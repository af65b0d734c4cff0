/*
 * Lists the device's videos from the media store, newest first, and lets the user play, resume,
 * open elsewhere, delete or inspect them, with an interstitial ad and app menus alongside.
 * onCreate checks permissions, builds the RecyclerView and fills the shared videoList through
 * prepareData. prepareData takes paths from getMedia and turns each into a Video using getFileSize
 * and getDuration. Taps and long presses go either to the player or to showPopupMenu, which stores
 * the row in itemPosition for its handlers to read later. Deleting removes the file and then its
 * media store row, and finally removes the list entry and adapter row on the UI thread.
 */
package com.obvofen.xplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VideoAdapter mAdapter;
    /**
     * Public and static, so it can be read without an instance; onCreate replaces it with a new
     * list each time it runs, and the click handlers, popup handlers and delete callback all index
     * into it by adapter position.
     */
    public static List<Video> videoList;
    private TextView noFilesResult;
    private TextView noFilesDescription;
    private InterstitialAd mInterstitialAd;
    /**
     * Row chosen by the latest showPopupMenu call; the popup's handlers read it when a menu item
     * is clicked, not when the menu opened.
     */
    int itemPosition;
    /**
     * Stays true for 2000 ms after a first back press; a second press in that window leaves the
     * activity.
     */
    boolean doubleBackToExit = false;
    ImageView optionsButton;
    /**
     * Details of the last video sent to the player, overwritten on each tap or popup open.
     */
    String videoPath, videoName, videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These window flags are set before the content view is attached, keeping the screen on
        // and the status bar hidden for this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        // The list must exist before the adapter is built from it and before prepareData adds
        // entries to it.
        videoList = new ArrayList<>();
        // When a storage or network permission is missing, this starts the permission screen and
        // finishes the activity; finish does not return early, so the rest of onCreate still runs.
        checkPermissions();
        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);
        recyclerView.setNestedScrollingEnabled(false);

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself on them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        // The Mobile Ads SDK is initialised with the app id, then one interstitial starts loading
        // at once so it may be ready by a later onResume.
        MobileAds.initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad is followed by loading the next one, so a later onResume has
                // another to show once it finishes loading.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        DividerItemDecorator mDividerItemDecoration = new DividerItemDecorator(ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line));

        // Any exception while wiring the adapter or loading the list is swallowed, keeping
        // whatever rows were added before it.
        try {
            mAdapter = new VideoAdapter(MainActivity.this, videoList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // This platform divider is drawn in addition to the decorator above.
            recyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(mDividerItemDecoration);
            recyclerView.setAdapter(mAdapter);
            // Runs on the main thread: it queries the media store and reads metadata for every
            // file before onCreate continues.
            prepareData();
        }catch (Exception e) {

        }

        // The listener reports taps and long presses with the adapter position of the touched row.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap on the row's image button opens the per-row menu instead of playing the
                // video.
                if (view instanceof AppCompatImageButton) {
                    showPopupMenu(view, position);
                } else {

                    try {
                        // The position indexes videoList directly; an out-of-range position
                        // throws, and its message is shown as a toast.
                        Video video = videoList.get(position);
                        videoPath = video.getVideoPath();
                        videoName = video.getVideoName();
                        videoDuration = video.getVideoDuration();

                        Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("videoName", videoName);
                        intent.putExtra("videoDuration", videoDuration);
                        // The position travels as a String, not an int, in the videoPosition
                        // extra.
                        intent.putExtra("videoPosition", String.valueOf(position));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                showPopupMenu(view, position);
            }
        }));

        // Refreshes the adapter after prepareData has filled videoList.
        mAdapter.notifyDataSetChanged();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    String vPath = preferences.getString("videoPath", null);
                    String vName = preferences.getString("videoName", null);
                    String vDuration = preferences.getString("videoDuration", null);
                    String videoCurrentPosition = preferences.getString("videoCurrentPosition", null);
                    String videoPos = preferences.getString("videoPosition", null);

                    // All five saved values must be present; if any is missing, such as when
                    // nothing has been saved yet, the prompt is shown instead.
                    if (vPath == null || vName == null || vDuration == null || videoCurrentPosition == null || videoPos == null) {
                        Toast.makeText(MainActivity.this, "Please choose video to play.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                        // Only the marker extra is sent; the values read above only decide whether
                        // the player starts.
                        intent.putExtra("useSharedPref", "useSharedPref");
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        });

        TooltipCompat.setTooltipText(fab, "Resume");

    }

    @Override
    public void onResume() {
        super.onResume();

        // An ad is shown only when there are videos and one has finished loading; this also runs
        // right after onCreate, when the first ad is usually still loading.
        if (!videoList.isEmpty()) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press sets the flag and warns, and the Handler clears it 2000 ms later, so
        // only a second press before then reaches super.onBackPressed.
        if (doubleBackToExit) {
            super.onBackPressed();
        } else {
            this.doubleBackToExit = true;
            Toast.makeText(MainActivity.this, "Touch again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExit = false;
                }
            }, 2000);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is a restricted support-library call, hence the lint
        // suppression; it makes item icons show in the overflow menu, and other Menu types skip
        // it.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        getMenuInflater().inflate(R.menu.videos_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Switching to audios or images finishes this activity, so it is not kept on the back
        // stack.
        if (id == R.id.action_audios) {
            startActivity(new Intent(MainActivity.this, ActivityAudios.class));
            finish();
        } else if (id == R.id.action_images) {
            startActivity(new Intent(MainActivity.this, ActivityImages.class));
            finish();
        }else if (id == R.id.ratting) {
            // Only the positive button goes on to the store through ratting(); both buttons close
            // the dialog.
            new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                    .setTitle("X Player")
                    .setMessage("If you enjoy using X Player? Please take a moment to rate it.\n" +
                            "Thanks for your support!")
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            ratting();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        } else if (id == R.id.share) {
            // A plain-text share goes through the system chooser, with the store link built from
            // this app's package name.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey, download X Player for android: http://play.google.com/store/apps/details?id="+getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "X Player");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.moreApps) {
            try {
                // The market: scheme needs a store app; when none is installed,
                // ActivityNotFoundException is caught and the web address is opened instead.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher"));
                startActivity(i);
            }
        } else {
            // Unhandled items go to the superclass, whose result is returned; every handled branch
            // falls through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Uses the same store-app-then-web fallback as moreApps, aimed at this app's own listing.
     */
    public void ratting() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(intent);
        }
    }

    public void showPopupMenu(View view, int position) {

        // Stored before the menu shows, because the click listener runs later and reads the field,
        // not this parameter.
        itemPosition = position;
        // Gravity.RIGHT aligns the popup to the right edge of the anchor view.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.list_popup_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    case R.id.open:

                        try {
                            Video video = videoList.get(itemPosition);

                            videoPath = video.getVideoPath();
                            videoName = video.getVideoName();
                            videoDuration = video.getVideoDuration();

                            // Same launch as a plain tap on the row.
                            Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("videoPath", videoPath);
                            intent.putExtra("videoName", videoName);
                            intent.putExtra("videoDuration", videoDuration);
                            intent.putExtra("videoPosition", String.valueOf(itemPosition));
                            startActivity(intent);
                        } catch (Exception e) {

                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.open_with:

                        try {
                            Video video = videoList.get(itemPosition);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File file = new File(video.getVideoPath());
                            intent.setDataAndType(Uri.fromFile(file), "video/*");
                            startActivity(Intent.createChooser(intent, "Choose Player"));
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.delete:

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure you want to delete this video?");
                        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Video video = videoList.get(itemPosition);
                                    // The confirmed row, kept for the scan callback, which may
                                    // come after another popup has changed itemPosition.
                                    final int deletePosition = itemPosition;

                                    // The scan resolves the file's media store content Uri, so the
                                    // store row can be removed once the file is gone.
                                    MediaScannerConnection.scanFile(MainActivity.this, new String[]{video.getVideoPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        // The scan callback does not run on the UI thread, so
                                        // every list, adapter and toast change below is posted
                                        // with runOnUiThread.
                                        public void onScanCompleted(String path, Uri uri) {


                                            Video video = videoList.get(deletePosition);
                                            File file = new File(video.getVideoPath());


                                            // A null Uri means the scan gave no media store entry,
                                            // so nothing is deleted and the failure toast is
                                            // shown.
                                            if (uri != null) {
                                                boolean delete = file.delete();

                                                if (delete) {

                                                    // The store row is removed only after the file
                                                    // delete succeeded, so a failed file delete leaves
                                                    // the store unchanged.
                                                    getApplicationContext().getContentResolver().delete(uri, null, null);

                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // notifyItemRemoved animates the row out;
                                                            // notifyItemRangeChanged then rebinds the rows from
                                                            // deletePosition on, since each of them moved up by
                                                            // one.
                                                            videoList.remove(deletePosition);
                                                            mAdapter.notifyItemRemoved(deletePosition);
                                                            mAdapter.notifyItemRangeChanged(deletePosition, videoList.size());
                                                            Toast.makeText(MainActivity.this, "Deleted.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(MainActivity.this, "Can't delete video.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(MainActivity.this, "Can't delete video.", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;

                    case R.id.properties:


                        Video video = videoList.get(itemPosition);
                        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
                        // A file that can't be read, or has no width or height metadata, shows 0 x 0.
                        int videoHeight = 0;
                        int videoWidth = 0;
                        try {
                            mdr.setDataSource(video.getVideoPath());
                            // Height is parsed before width, so a failure on width keeps the
                            // parsed height with width 0.
                            videoHeight = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            videoWidth = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // release declares IOException, which is ignored here; it runs whether
                            // or not reading the metadata failed.
                            mdr.release();
                        } catch (IOException e) {
                        }

                        String videoLocation = video.getVideoPath();
                        String videoLoc;
                        String videoMem;

                        // Strip the storage root prefix and the file name, keeping the folder path
                        if (videoLocation.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            // A path containing the external storage root is labelled Phone; any
                            // other path is labelled Memory card.
                            videoMem = "Phone";
                            // Example: /storage/emulated/0/Movies/clip.mp4 loses one leading
                            // segment per step, giving storage/emulated/0/Movies/clip.mp4, then
                            // emulated/0/Movies/clip.mp4, then 0/Movies/clip.mp4; the fourth step
                            // keeps the slash, giving /Movies/clip.mp4, and the last step drops
                            // the file name, leaving /Movies.
                            videoLoc = videoLocation.substring(videoLocation.indexOf("/") + 1);
                            videoLoc = videoLoc.substring(videoLoc.indexOf("/") + 1);
                            videoLoc = videoLoc.substring(videoLoc.indexOf("/") + 1);
                            videoLoc = videoLoc.substring(videoLoc.indexOf("/"));
                            videoLoc = videoLoc.substring(0, videoLoc.lastIndexOf("/"));

                        } else {
                            videoMem = "Memory card";
                            // One step fewer, for a two-segment root:
                            // /storage/card/Movies/clip.mp4 becomes storage/card/Movies/clip.mp4,
                            // then card/Movies/clip.mp4, then /Movies/clip.mp4, and finally
                            // /Movies.
                            videoLoc = videoLocation.substring(videoLocation.indexOf("/") + 1);
                            videoLoc = videoLoc.substring(videoLoc.indexOf("/") + 1);
                            videoLoc = videoLoc.substring(videoLoc.indexOf("/"));
                            videoLoc = videoLoc.substring(0, videoLoc.lastIndexOf("/"));
                        }

                        AlertDialog.Builder info_builder = new AlertDialog.Builder(MainActivity.this);
                        info_builder.setTitle("Properties");
                        // Android N added the flags argument to Html.fromHtml; older versions use
                        // the one-argument form, and legacy mode keeps the same parsing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info_builder.setMessage(Html.fromHtml("<b>Name: </b>" + video.getVideoName() +
                                    "<br><b>Location: </b>" + videoLoc + "<br><b>Memory: </b>" + videoMem + "" +
                                    "<br><b>Type: </b>video" +
                                    "<br><b>Format: </b>" + video.getVideoFormat() +
                                    "<br><b>Size: </b>" + video.getVideoSize() +
                                    "<br><b>Duration: </b>" + video.getVideoDuration() +
                                    "<br><b>Resolution: </b>" + videoWidth + " x " + videoHeight, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            info_builder.setMessage(Html.fromHtml("<b>Name: </b>" + video.getVideoName() +
                                    "<br><b>Location: </b>" + videoLoc + "<br><b>Memory: </b>" + videoMem + "" +
                                    "<br><b>Type: </b>video" +
                                    "<br><b>Format: </b>" + video.getVideoFormat() +
                                    "<br><b>Size: </b>" + video.getVideoSize() +
                                    "<br><b>Duration: </b>" + video.getVideoDuration() +
                                    "<br><b>Resolution: </b>" + videoWidth + " x " + videoHeight));
                        }
                        // A null listener makes OK simply close the dialog.
                        info_builder.setPositiveButton("OK", null);
                        AlertDialog info_dialog = info_builder.create();
                        info_dialog.show();
                        break;

                    default:
                        // Items not handled here return false, so the click is not consumed.
                        return false;
                }

                return true;
            }
        });
        popupMenu.show();
    }

    private void prepareData() {

        // A failure for one path leaves only that path out, through the catch below.
        for (String videoPath : getMedia()) {
            try {

                File file = new File(videoPath);
                String videoName = file.getName();
                // Drops the extension, so clip.final.mp4 gives clip.final; a name with no dot
                // makes lastIndexOf return -1, substring throws, and the file is skipped.
                videoName = videoName.substring(0, videoName.lastIndexOf("."));
                // The format is the text after the last dot of the full path, for example mp4.
                String videoFormat = videoPath.substring(videoPath.lastIndexOf(".") + 1);
                String videoSize = getFileSize(file.length());
                // Throws when the file has no duration metadata, which leaves it out as described
                // above.
                String videoDuration = getDuration(videoPath);


                Video video = new Video(videoPath, videoName, videoFormat, videoSize, videoDuration);

                videoList.add(video);
            } catch (Exception e) {

            }
        }
    }

    public ArrayList<String> getMedia() {

        // Only entries with a positive duration are queried, so zero-length records are never
        // listed.
        String selection = MediaStore.Video.Media.DURATION + ">0";

        // The set drops repeated DATA paths and keeps the DATE_ADDED DESC order of the query.
        HashSet<String> videoItemHashSet = new LinkedHashSet<>();
        String[] projection = {MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION};

        // Sorted on DATE_ADDED, with DESC appended in the query, so the newest additions come
        // first.
        String sortOrder = MediaStore.Video.Media.DATE_ADDED;

        String[] selectionArgs = null;

        Cursor videoCursor = this.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder + " DESC");
        try {
            // On an empty result moveToFirst returns false and getString then throws; the catch
            // absorbs it and the set stays empty. A null cursor fails the same way, and the
            // finally block then skips close.
            videoCursor.moveToFirst();
            do {
                videoItemHashSet.add(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            } while (videoCursor.moveToNext());

        } catch (Exception e) {

        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }

        // Copies the set into a list in its iteration order.
        ArrayList<String> downloadedList = new ArrayList<>(videoItemHashSet);

        // An empty result reveals the two no-files texts hidden in onCreate; a non-empty result
        // leaves them as they are.
        if (downloadedList.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
        }

        // Sizing the view cache to the item count keeps each row's view cached once it has been
        // created.
        recyclerView.setItemViewCacheSize(downloadedList.size());

        return downloadedList;
    }

    /**
     * Turns a byte count into a label with one decimal and a unit; being static, it needs no
     * activity.
     */
    public static String getFileSize(long size) {

        double file_size_inBytes = size;
        double file_size_inKB = size / 1024.0;
        double file_size_inMB = size / 1024.0 / 1024.0;
        double file_size_inGB = size / 1024.0 / 1024.0 / 1024.0;
        double file_size_inTB = size / 1024.0 / 1024.0 / 1024.0 / 1024.0;

        // The pattern always prints one decimal and at least one integer digit, so 0 bytes gives
        // 0.0 Bytes.
        DecimalFormat dec = new DecimalFormat("0.0");
        String Size;

        // Units are tried from largest to smallest with a strict > 1 test: 1536 bytes gives 1.5 KB
        // and 5,242,880 gives 5.0 MB, while exactly 1024 bytes is 1.0 KB, not above 1, so it
        // prints 1024.0 Bytes.
        if (file_size_inTB > 1) {

            Size = dec.format(file_size_inTB).concat(" TB");

        } else if (file_size_inGB > 1) {

            Size = dec.format(file_size_inGB).concat(" GB");

        } else if (file_size_inMB > 1) {

            Size = dec.format(file_size_inMB).concat(" MB");

        } else if (file_size_inKB > 1) {

            Size = dec.format(file_size_inKB).concat(" KB");

        } else {
            Size = dec.format(file_size_inBytes).concat(" Bytes");
        }

        return Size;
    }

    /**
     * Reads the duration in milliseconds and formats it as HH:MM:SS, leaving out the hour part
     * under one hour.
     */
    public String getDuration(String path) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // setDataSource throws for an unreadable path; a missing duration leaves time null, and
        // Long.parseLong then throws, so callers must handle failure as prepareData does.
        mediaMetadataRetriever.setDataSource(path);
        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }
        // Milliseconds are cut to whole seconds: 3,725,500 ms gives 3725 s, which is 1 hour, 2
        // minutes and 5 seconds and prints as 01:02:05; 65,000 ms has no hour part and prints as
        // 01:05.
        long duration = Long.parseLong(time) / 1000;
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);
        // Each part is zero-padded to two digits; hours under 1 are omitted, while minutes and
        // seconds under 1 print as 00, and hours above 99 print in full.
        String hours_string = (hours < 1 ? "" : (hours > 9 ? Long.toString(hours) + ":" : "0" + Long.toString(hours) + ":"));
        String minutes_string = (minutes < 1 ? "00:" : (minutes > 9 ? Long.toString(minutes) + ":" : "0" + Long.toString(minutes) + ":"));
        String seconds_string = (seconds < 1 ? "00" : (seconds > 9 ? Long.toString(seconds) : "0" + Long.toString(seconds)));
        String durationString = hours_string + "" + minutes_string + "" + seconds_string;

        return durationString;
    }

    private void checkPermissions() {
        // Runtime permission checks apply only from Android M; earlier versions grant these at
        // install, so nothing is checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                // Starts the permission screen without a transition animation and finishes this
                // activity, so going back from that screen does not return here.
                Intent intent = new Intent(this, RequestPermissions.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        }
    }
}

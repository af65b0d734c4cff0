/*
 * Lists the device's audio files from the media store and opens a chosen one in
 * AudioPlayerActivity, passing its path, name, duration and list index as string extras. onCreate
 * builds the list once: getMedia queries and deduplicates file paths, and prepareData turns each
 * path into an Audio with a name, a format, a size from getFileSize and a duration from
 * getDuration. The same audioList object is given to the adapter and is used by every click
 * handler. A tap on a row opens the player, while the row's button or a long press opens a popup
 * menu with options to play the file, send it to another app, delete it through the media scanner,
 * or show its properties. The floating button resumes playback only when stored preference values
 * exist, and an interstitial ad is shown on resume if one has loaded and the list has entries.
 */
package com.obvofen.xplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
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

public class ActivityAudios extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView noFilesResult, noFilesDescription;
    private AudioAdapter mAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Public and static, so every instance of this activity and other classes see one list. Each
     * onCreate replaces it with a new empty list before the adapter is built over it, so the row
     * positions the handlers receive index straight into it.
     */
    public static List<Audio> audioList;
    ImageView optionsButton;
    /**
     * Row last passed to showPopupMenu. The popup handlers read it when an item is chosen, so it
     * always refers to the most recently opened popup.
     */
    int itemPosition;
    /**
     * Set from the chosen row just before the player is launched. Each value is read only by the
     * putExtra calls that follow.
     */
    String audioPath, audioName, audioDuration;
    /**
     * True for two seconds after a first back press. A second press within that window closes the
     * activity.
     */
    boolean doubleBackToExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Keep screen on and show fullscreen while active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Views must be inflated before the findViewById calls below, and before getMedia can
        // change the visibility of the empty-state texts.
        setContentView(R.layout.activity_audios);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Created before the adapter so that the adapter and prepareData work on the same list
        // object.
        audioList = new ArrayList<>();
        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);
        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Hidden by default. getMedia makes both visible only when the query returns no paths.
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        // Initialize the Mobile Ads SDK, set up AdMob interstitial ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Requests the first ad now. The listener set below requests the next one each time an ad
        // is closed, so a later onResume has an ad ready to show.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener () {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The divider drawable is drawn in addition to the framework's vertical divider that is
        // added after it.
        final RecyclerView.ItemDecoration dividerItemDecoration = new
                DividerItemDecorator(ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line));

        // Any exception while the list is being set up or filled is ignored, so the rows added
        // before the failure stay in place.
        try {
            mAdapter = new AudioAdapter(ActivityAudios.this, audioList);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setAdapter(mAdapter);
            // prepareData runs on the UI thread after setAdapter, and it opens each file to read
            // its duration. The rows are added to the list the adapter already holds, and the
            // notifyDataSetChanged call further down reports them.
            prepareData();
        }catch (Exception ignored){}

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ActivityAudios.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When the clicked view is an AppCompatImageButton, the popup menu opens instead
                // of the player. Every other view starts playback.
                if(view instanceof AppCompatImageButton) {
                    showPopupMenu(view, position);
                } else {
                    try {
                        // The position indexes audioList directly. A bad index is caught, and its
                        // message is shown as a toast.
                        Audio audio = audioList.get(position);
                        audioPath = audio.getAudioPath();
                        audioName = audio.getAudioName();
                        audioDuration = audio.getAudioDuration();
                        Intent in = new Intent(ActivityAudios.this, AudioPlayerActivity.class);
                        in.putExtra("audioPath", audioPath);
                        in.putExtra("audioName", audioName);
                        in.putExtra("audioDuration", audioDuration);
                        // Sent as a String, not an int, like the other extras.
                        in.putExtra("audioPosition", String.valueOf(position));
                        startActivity(in);
                    } catch (Exception e) {
                        Toast.makeText(ActivityAudios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                showPopupMenu(view, position);
            }
        }));

        // Tells the adapter about the rows that prepareData added after it was attached.
        mAdapter.notifyDataSetChanged();

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // All five keys must be present before playback resumes. They are read here
                    // only to check that they exist, because the intent carries just the
                    // useSharedPref marker and not the stored values.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivityAudios.this);
                    final String aPath = settings.getString("audioPath", null);
                    final String aName = settings.getString("audioName", null);
                    final String aDuration = settings.getString("audioDuration", null);
                    final String audioCurrentPosition = settings.getString("audioCurrentPosition", null);
                    final String audioPos = settings.getString("audioPosition", null);

                    if (aPath == null || aName == null || aDuration == null || audioCurrentPosition == null || audioPos == null) {
                        Toast.makeText(ActivityAudios.this, "Please choose audio to play.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent in = new Intent(ActivityAudios.this, AudioPlayerActivity.class);
                        in.putExtra("useSharedPref", "useSharedPref");
                        startActivity(in);
                    }
                } catch (Exception ignored) {}
            }
        });

        TooltipCompat.setTooltipText(fab, "Resume");
    }

    @Override
    public void onResume(){
        super.onResume();

        // onResume also runs right after onCreate, so an ad that has already loaded can show on
        // the first launch. No ad is shown while the list is empty.
        if(!audioList.isEmpty()) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExit) {
            super.onBackPressed();
        } else {
            this.doubleBackToExit = true;
            Toast.makeText(this, "Touch again to exit", Toast.LENGTH_SHORT).show();

            // The Handler posts to this thread's looper and clears the flag after 2000 ms. If the
            // user doesn't press back again within that time, the next press only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExit = false;
                }
            }, 2000);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu){
        // MenuBuilder is the support library's internal menu class. setOptionalIconsVisible makes
        // the item icons appear in the overflow menu, which is why restricted-API use is
        // suppressed.
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.audios_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        final int id = item.getItemId();
        boolean actionResult;

        // finish() removes this screen, so pressing back in the new screen does not return here.
        if(id == R.id.action_videos){
            startActivity(new Intent(this, MainActivity.class));
            finish();
            actionResult = true;
        } else if(id == R.id.action_images){
            startActivity(new Intent(this, ActivityImages.class));
            finish();
            actionResult = true;
        } else if(id == R.id.ratting){
            // The positive button opens the store page through ratting(). Both buttons close the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle("X Player")
                    .setMessage("If you enjoy using X Player? Please take a moment to rate it.\nThanks for your support!")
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
                    })
                    .show();
            actionResult = true;
        } else if(id == R.id.share){
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared text ends with this app's package name, so the store link points to the
            // installed app.
            String shareBody = "Hey, download X Player for android: http://play.google.com/store/apps/details?id=" + this.getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "X Player");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            this.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            actionResult = true;
        } else if(id == R.id.moreApps) {
            // Tries the market: scheme first. When no app handles it, ActivityNotFoundException
            // falls back to a web address.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
            } catch(ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
            }
            actionResult = true;
        } else {
            actionResult = super.onOptionsItemSelected(item);
        }
        return actionResult;
    }

    public void ratting(){
        try {
            // Same fallback as the more-apps item: the market: scheme first, then the store's web
            // page if no app can open it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public void showPopupMenu(View view, int position){
        // Stored in the field because the menu handlers run later, when an item is chosen, and
        // have no other way to get the row.
        itemPosition = position;
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.list_popup_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean itemSelectReturned;
                switch (item.getItemId()) {
                    // Same launch as a plain tap on the row, using the stored itemPosition.
                    case R.id.open:
                        try {
                            Audio audio = audioList.get(itemPosition);
                            audioPath = audio.getAudioPath();
                            audioName = audio.getAudioName();
                            audioDuration = audio.getAudioDuration();
                            Intent in = new Intent(ActivityAudios.this, AudioPlayerActivity.class);
                            in.putExtra("audioPath", audioPath);
                            in.putExtra("audioName", audioName);
                            in.putExtra("audioDuration", audioDuration);
                            in.putExtra("audioPosition", String.valueOf(itemPosition));
                            startActivity(in);
                        } catch (Exception e) {
                            Toast.makeText(ActivityAudios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        itemSelectReturned = true;
                        break;
                    case R.id.open_with:
                        try {
                            Audio audio = audioList.get(itemPosition);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            final File file = new File(audio.getAudioPath());
                            intent.setDataAndType(Uri.fromFile(file), "audio/*");
                            startActivity(Intent.createChooser(intent, "Choose Player"));
                        } catch (Exception e) {
                            Toast.makeText(ActivityAudios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        itemSelectReturned = true;
                        break;
                    // The file is deleted only after the user confirms. The deletion then waits
                    // for the media scanner to return the file's content URI, so that both the
                    // file and its media store row can be removed.
                    case R.id.delete:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityAudios.this);
                        alertDialogBuilder.setTitle("Delete");
                        alertDialogBuilder.setMessage("Are you sure you want to delete this audio?");
                        alertDialogBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Audio audio = audioList.get(itemPosition);
                                    // The confirmed row, kept for the scan callback.
                                    final int deletePosition = itemPosition;
                                    MediaScannerConnection.scanFile(ActivityAudios.this, new String[] {audio.getAudioPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            // This callback runs off the UI thread, maybe after
                                            // another popup has changed itemPosition, so it
                                            // reads the confirmed row.
                                            Audio audio = audioList.get(deletePosition);
                                            File file = new File(audio.getAudioPath());
                                            // A null URI means the scanner has no entry for the
                                            // path. In that case nothing is deleted and a failure
                                            // toast is shown.
                                            if (uri != null) {
                                                if (file.delete()) {
                                                    // The store row is removed only after the file
                                                    // itself is deleted, so a failed file delete leaves
                                                    // the row in place.
                                                    getApplicationContext().getContentResolver().delete(uri, null, null);
                                                    ActivityAudios.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // List and adapter changes must run on the UI
                                                            // thread. notifyItemRangeChanged rebinds the rows
                                                            // from the removed position onward. For example,
                                                            // deleting row 1 of 5 removes it, leaves 4 rows, and
                                                            // notifies the range starting at 1 with a count of
                                                            // 4.
                                                            audioList.remove(deletePosition);
                                                            mAdapter.notifyItemRemoved(deletePosition);
                                                            mAdapter.notifyItemRangeChanged(deletePosition, audioList.size());
                                                            Toast.makeText(ActivityAudios.this, "Deleted.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    ActivityAudios.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ActivityAudios.this, "Can't delete audio.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                ActivityAudios.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ActivityAudios.this, "Can't delete audio.", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Toast.makeText(ActivityAudios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        itemSelectReturned = true;
                        break;
                    case R.id.properties:
                        Audio audio = audioList.get(itemPosition);
                        // Stays 0, and is shown as 0kbps, when the extractor can't open the file
                        // or track 0 has no bit-rate key. In that case the exception is only
                        // printed. A track at 128000 bit/s gives 128.
                        int bitRateKb=0;
                        MediaExtractor mex = new MediaExtractor();
                        try {
                            mex.setDataSource(audio.getAudioPath());
                            MediaFormat mf = mex.getTrackFormat(0);
                            int bitRate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
                            bitRateKb = bitRate/1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Release is outside the try, so the extractor is freed whether or not
                        // reading the format failed.
                        mex.release();
                        String audioLocation = audio.getAudioPath();
                        String audioMemory;
                        // Keeps only the folder path below the storage root. For example, with
                        // external storage at /storage/emulated/0, the path
                        // /storage/emulated/0/Music/a.mp3 loses three leading segments to become
                        // 0/Music/a.mp3, then /Music/a.mp3, then /Music. A file directly in the
                        // root ends up as an empty location.
                        if(audioLocation.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
                            audioMemory = "Phone";
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/")+1);
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/")+1);
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/")+1);
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/"));
                            audioLocation = audioLocation.substring(0, audioLocation.lastIndexOf("/"));
                        } else {
                            // Other paths have one segment fewer cut off. For example,
                            // /storage/sdcard1/Music/a.mp3 becomes sdcard1/Music/a.mp3, then
                            // /Music/a.mp3, then /Music.
                            audioMemory = "Memory card";
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/")+1);
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/")+1);
                            audioLocation = audioLocation.substring(audioLocation.indexOf("/"));
                            audioLocation = audioLocation.substring(0, audioLocation.lastIndexOf("/"));
                        }
                        AlertDialog.Builder propertiesDialogBuilder = new AlertDialog.Builder(ActivityAudios.this);
                        propertiesDialogBuilder.setTitle("Properties");
                        // Android N and later take the FROM_HTML_MODE_LEGACY flag. Older versions
                        // use the one-argument fromHtml, which produces the same bold labels and
                        // line breaks.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            propertiesDialogBuilder.setMessage(Html.fromHtml("<b>Name: </b>" + audio.getAudioName()  + "<br>" +
                                    "<b>Location: </b>" + audioLocation  + "<br>" +
                                    "<b>Memory: </b>" + audioMemory  + "<br>" +
                                    "<b>Type: </b>audio<br>" +
                                    "<b>Format: </b>" + audio.getAudioFormat() + "<br>" +
                                    "<b>Size: </b>" + audio.getAudioSize() + "<br>" +
                                    "<b>Duration: </b>" + audio.getAudioDuration() +"<br>" +
                                    "<b>Bitrate: </b>"+bitRateKb+"kbps", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            propertiesDialogBuilder.setMessage(Html.fromHtml("<b>Name: </b>" + audio.getAudioName()  + "<br>" +
                                    "<b>Location: </b>" + audioLocation  + "<br>" +
                                    "<b>Memory: </b>" + audioMemory  + "<br>" +
                                    "<b>Type: </b>audio<br>" +
                                    "<b>Format: </b>" + audio.getAudioFormat() + "<br>" +
                                    "<b>Size: </b>" + audio.getAudioSize() + "<br>" +
                                    "<b>Duration: </b>" + audio.getAudioDuration() +"<br>" +
                                    "<b>Bitrate: </b>"+bitRateKb+"kbps") );
                        }
                        // A null listener means OK just closes the dialog.
                        propertiesDialogBuilder.setPositiveButton("OK", null);
                        AlertDialog propertiesDialog = propertiesDialogBuilder.create();
                        propertiesDialog.show();
                        itemSelectReturned = true;
                        break;
                    default:
                        // Returning false for unknown items lets other menu handlers process them.
                        itemSelectReturned = false;
                }
                return itemSelectReturned;
            }
        });

        popupMenu.show();
    }

    /**
     * An exception for any one file leaves only that file out. Names without a dot, or files
     * without duration metadata, throw here.
     */
    private void prepareData() {
        // These locals shadow the fields of the same names, so filling the list does not change
        // the values used for launching the player.
        String audioName, audioSize, audioDuration, audioFormat;

        for(String audioPath : getMedia()) {
            try {
                File file = new File(audioPath);
                audioName = file.getName();
                // Cuts the name at its last dot, so "live.set.mp3" gives the name "live.set". The
                // format is taken from the full path, which gives "mp3".
                audioName = audioName.substring(0, audioName.lastIndexOf("."));
                audioFormat = audioPath.substring(audioPath.lastIndexOf(".")+1);
                audioSize = getFileSize(file.length());
                audioDuration = getDuration(audioPath);
                Audio audio = new Audio(audioPath, audioName, audioFormat, audioSize, audioDuration);
                // Rows are added in the order getMedia returns, which is newest first.
                audioList.add(audio);
            } catch (Exception ignored){}
        }
    }

    public ArrayList<String> getMedia() {
        // Leaves out media store entries with a zero or unknown duration.
        String selection = MediaStore.Audio.Media.DURATION + ">0";
        // Collecting the DATA column into a LinkedHashSet drops duplicate paths and keeps the
        // query's order.
        HashSet<String> audioItemHashSet = new LinkedHashSet<>();
        final String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DURATION,
        } ;
        // Sorted by date added in descending order, so the newest files come first.
        final String sortOrder = MediaStore.Audio.Media.DATE_ADDED;
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder + " DESC");

        try {
            // The result of moveToFirst is not checked. On an empty cursor getString throws, and
            // the catch leaves the set empty. A null cursor also lands in the catch, and the
            // finally block then skips close.
            cursor.moveToFirst();
            do {
                audioItemHashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            } while (cursor.moveToNext());
        } catch(Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Copying the LinkedHashSet into a list keeps the sorted order.
        ArrayList<String> downloadedList = new ArrayList<>(audioItemHashSet);
        // This touches views, so getMedia must run on the UI thread after the views have been
        // found in onCreate.
        if(downloadedList.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
        }
        return downloadedList;
    }

    /**
     * Uses 1024-based units and picks the largest unit whose value is strictly above 1. For
     * example, 1572864 bytes is 1.5 MB and gives "1.5 MB", while exactly 1024 bytes is 1.0 KB, not
     * above 1, so it gives "1024.0 Bytes".
     */
    public static String getFileSize(long size) {
        double bytes = size;
        double kilobytes = (size / 1024.0);
        double megabytes = (size / 1024.0 / 1024.0);
        double gigabytes = (size / 1024.0 / 1024.0 / 1024.0);
        double terabytes = (size / 1024.0 / 1024.0 / 1024.0 / 1024.0);
        String fileSize;
        // The "0.0" pattern always shows one decimal place, so 500 bytes gives "500.0 Bytes".
        DecimalFormat dec = new DecimalFormat("0.0");
        if (terabytes > 1) {
            fileSize = dec.format(terabytes).concat(" TB");
        } else if (gigabytes > 1) {
            fileSize = dec.format(gigabytes).concat(" GB");
        } else if (megabytes > 1) {
            fileSize = dec.format(megabytes).concat(" MB");
        } else if (kilobytes > 1) {
            fileSize = dec.format(kilobytes).concat(" KB");
        } else {
            fileSize = dec.format(bytes).concat(" Bytes");
        }
        return fileSize;
    }

    public String getDuration(String path){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // A path the retriever can't open throws here. A missing duration gives null, and
        // parseLong then throws. prepareData catches both and skips that file.
        mmr.setDataSource(path);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release() declares IOException in the SDK this code compiles against, so it must be
            // caught. The failure is ignored because the duration has already been read.
            mmr.release();
        } catch (IOException e) {
        }
        // The retriever reports duration in milliseconds, so dividing by 1000 leaves whole seconds
        // and drops the fraction. For example, "3725000" gives 3725, so hr = 1, min = 2,
        // sec = 5, and the result is "01:02:05".
        long duration = Long.parseLong(durationStr) / 1000;
        long hr = duration/3600;
        long min = (duration-(hr*3600))/60;
        long sec = duration-((hr*3600) + (min*60));
        String hrStr;
        String minStr;
        String secStr;

        // Hours are left out when zero and padded to two digits below ten. For example, 125
        // seconds gives hr 0, min 2 and sec 5, which is "" + "02:" + "05" = "02:05".
        if(hr<1) {
            hrStr = "";
        } else if(hr > 9){
            hrStr = Long.toString(hr)+ ":";
        } else {
            hrStr = "0" + Long.toString(hr)+ ":";
        }

        // Minutes and seconds always appear, padded to two digits, so 7 seconds gives "00:07".
        if(min<1) {
            minStr = "00:";
        } else if(min > 9){
            minStr = Long.toString(min)+"" + ":";
        } else {
            minStr = "0" + Long.toString(min)+"" + ":";
        }

        if(sec<1) {
            secStr = "00";
        } else if(sec > 9){
            secStr = Long.toString(sec);
        } else {
            secStr = "0" + Long.toString(sec);
        }

        String dur = hrStr + "" + minStr + "" +secStr;
        return dur;
    }
}

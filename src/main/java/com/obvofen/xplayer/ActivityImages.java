/*
 * Lists the device's images in a grid. prepareData asks getMedia for image paths from the media
 * store, newest added first, turns each one into an Image with a name, a format and a size from
 * getFileSize, and fills the shared imageList that the adapter shows. A tap opens
 * ImageViewActivity with the path and the position; the row's image button or a long press opens a
 * popup whose actions (open, open with, properties, delete) all act on the row stored in
 * itemPosition. The floating button reopens the viewer from values in default shared preferences,
 * and the toolbar menu switches to the video or audio lists, rates, shares or shows more apps.
 * onResume picks 2 or 4 grid columns by orientation and shows an interstitial ad once there are
 * images; a new ad is requested each time one closes.
 */
package com.obvofen.xplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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
import android.support.v7.widget.GridLayoutManager;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ActivityImages extends AppCompatActivity {

    /**
     * Public and static, so it can be read without an instance of this activity. onCreate replaces
     * it with a new list every time before giving it to the adapter, and click positions and
     * itemPosition are indexes into it.
     */
    public static List<Image> imageList;
    private InterstitialAd mInterstitialAd;
    private TextView noFilesResult;
    private TextView noFilesDescription;
    private ImageAdapter mAdapter;
    private RecyclerView recyclerView;
    String imagePath;
    /**
     * Row the most recent popup was opened for. Every popup action reads it, so opening another
     * popup changes which image a later action applies to.
     */
    int itemPosition;
    ImageView optionsButton;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set leaves
     * the activity.
     */
    boolean doubleBackToExit = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Keeps the screen on and hides the status bar while this list is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Created before the adapter so that the adapter and prepareData work on the same list.
        imageList = new ArrayList<>();

        noFilesResult = findViewById(R.id.noFilesResult);
        noFilesDescription = findViewById(R.id.noFilesDescription);
        recyclerView = findViewById(R.id.recycler_view);
        optionsButton = findViewById(R.id.optionsButton);

        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Hidden at start; only getMedia makes them visible, when it finds no paths, and nothing
        // here hides them again.
        noFilesResult.setVisibility(View.INVISIBLE);
        noFilesDescription.setVisibility(View.INVISIBLE);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each closed ad triggers a request for the next one, so onResume can have one loaded for
        // its next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Three decorations are added below: the default vertical divider, a horizontal divider
        // with a custom drawable, and this decorator with its own drawable.
        final DividerItemDecorator decoration = new DividerItemDecorator(ContextCompat.getDrawable(getBaseContext(), R.drawable.recyclerview_divider_line));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.HORIZONTAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.recyclerview_devider_line_vertical));

        // Any exception during setup or loading is swallowed and the list stays as far as it got.
        // prepareData runs after setAdapter, so the notifyDataSetChanged call further down redraws
        // the filled list.
        try {
            mAdapter = new ImageAdapter(this, imageList);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(itemDecorator);
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(mAdapter);
            prepareData();
        } catch (Exception e) {
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ActivityImages.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener passes the touched child view. A touch on the row's image button
                // opens the same popup as a long press instead of the viewer.
                if (view instanceof AppCompatImageButton) {
                    showPopupMenu(view, position);
                } else {
                    try {
                        Image image = imageList.get(position);
                        ActivityImages.this.imagePath = image.getImagePath();
                        Intent intent = new Intent(ActivityImages.this, ImageViewActivity.class);
                        intent.putExtra("imagePath", ActivityImages.this.imagePath);
                        // The position is sent as a String, not an int.
                        intent.putExtra("imagePosition", String.valueOf(position));
                        ActivityImages.this.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(ActivityImages.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                showPopupMenu(view, position);
            }
        }));

        // Tells the adapter the list was filled after it was attached in the try block above.
        mAdapter.notifyDataSetChanged();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both the "imagePath" and "imagePosition" preference keys must be present; if
                    // either is missing, a toast asks the user to pick an image.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ActivityImages.this);
                    String iPath = sharedPrefs.getString("imagePath", null);
                    String imagePos = sharedPrefs.getString("imagePosition", null);
                    if (iPath != null && imagePos != null) {
                        Intent intent = new Intent(ActivityImages.this, ImageViewActivity.class);
                        // No path goes in this intent, only the marker extra.
                        intent.putExtra("useSharedPref", "useSharedPref");
                        ActivityImages.this.startActivity(intent);
                    } else {
                        Toast.makeText(ActivityImages.this, "Please choose image to open.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        TooltipCompat.setTooltipText(fab, "Resume");
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms sets the flag and shows the toast, a press at 1500 ms exits,
        // but a press at 2500 ms finds the flag cleared and starts the cycle again.
        if (doubleBackToExit) {
            super.onBackPressed();
        } else {
            doubleBackToExit = true;
            Toast.makeText(this, "Touch again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExit = false;
                }
            }, 2000);
        }
    }

    @SuppressLint ("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // MenuBuilder is a restricted support class; making optional icons visible lets the
        // overflow items show their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.images_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Each switch to another list calls finish(), so that list replaces this one instead of
        // being stacked on top of it.
        if (id == R.id.action_videos) {
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (id == R.id.action_audios) {
                final Intent intent = new Intent(this, ActivityAudios.class);
                startActivity(intent);
                finish();
            } else if (id == R.id.ratting) {
                // Both buttons close the dialog; only the positive one first calls ratting().
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle("X Player")
                        .setMessage("If you enjoy using X Player? Please take a moment to rate it." +
                                "\nThanks for your support!")
                        .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(final DialogInterface dialog, final int id) {
                                ratting();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (id == R.id.share) {
                // Shares a plain-text message that holds a store link built from this app's
                // package name.
                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                final String shareBody = "Hey, download X Player for android: http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "X Player");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } else if (id == R.id.moreApps) {
                // The store app's scheme is tried first; when no activity can handle it, the same
                // search opens as a web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
                } catch (android.content.ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Opens this app's store page by package name, with the same fallback from the store app
     * scheme to a web page.
     */
    public void ratting() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public void showPopupMenu(View view, int position) {
        // Stored in a field because the menu listener below runs later, after this call has
        // returned.
        itemPosition = position;
        // Gravity.RIGHT aligns the popup with the right edge of the view it is anchored to.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.list_popup_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.open:
                        try {
                            // Same viewer launch as a plain tap, but it uses the stored
                            // itemPosition.
                            Image image = imageList.get(itemPosition);
                            ActivityImages.this.imagePath = image.getImagePath();
                            Intent intent = new Intent(ActivityImages.this, ImageViewActivity.class);
                            intent.putExtra("imagePath", ActivityImages.this.imagePath);
                            intent.putExtra("imagePosition", String.valueOf(itemPosition));
                            ActivityImages.this.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(ActivityImages.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    case R.id.open_with:
                        try {
                            Image image = imageList.get(itemPosition);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File file = new File(image.getImagePath());
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(Intent.createChooser(intent, "Choose Viewer"));
                        } catch (Exception e) {
                            Toast.makeText(ActivityImages.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    // Only the bounds are decoded, to read the width and height; a file that
                    // can't be decoded gives -1 x -1.
                    case R.id.properties:
                        Image image = imageList.get(itemPosition);
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(image.getImagePath(), bounds);
                        int imageHeight = bounds.outHeight;
                        int imageWidth = bounds.outWidth;

                        String imageLocation;
                        String imageMemory;
                        String mediaFilePath = image.getImagePath();

                        // Strip the storage root and the file name, leaving the folder path
                        if (mediaFilePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            imageMemory = "Phone";
                            // Example: "/storage/emulated/0/DCIM/Camera/a.jpg" becomes
                            // "storage/emulated/0/...", then "emulated/0/...", then
                            // "0/DCIM/Camera/a.jpg", then "/DCIM/Camera/a.jpg", and finally
                            // "/DCIM/Camera". A file directly in the root, such as ".../0/a.jpg",
                            // ends as "/a.jpg" and then an empty string.
                            imageLocation = mediaFilePath.substring(mediaFilePath.indexOf("/") + 1);
                            imageLocation = imageLocation.substring(imageLocation.indexOf("/") + 1);
                            imageLocation = imageLocation.substring(imageLocation.indexOf("/") + 1);
                            imageLocation = imageLocation.substring(imageLocation.indexOf("/"));
                            imageLocation = imageLocation.substring(0, imageLocation.lastIndexOf("/"));
                        } else {
                            imageMemory = "Memory card";
                            // Drops one segment fewer than the phone branch. Example:
                            // "/storage/XXXX-XXXX/Pictures/b.png" becomes "storage/XXXX-XXXX/...",
                            // then "XXXX-XXXX/Pictures/b.png", then "/Pictures/b.png", and finally
                            // "/Pictures".
                            imageLocation = mediaFilePath.substring(mediaFilePath.indexOf("/") + 1);
                            imageLocation = imageLocation.substring(imageLocation.indexOf("/") + 1);
                            imageLocation = imageLocation.substring(imageLocation.indexOf("/"));
                            imageLocation = imageLocation.substring(0, imageLocation.lastIndexOf("/"));
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImages.this);
                        builder.setTitle("Properties");
                        // From API 24 onward, fromHtml needs a mode flag; older versions use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            builder.setMessage(Html.fromHtml("<b>Name: </b>" + image.getImageName() + "" +
                                    "<br><b>Location: </b>" + imageLocation + "<br><b>Memory: </b>" + imageMemory + "" +
                                    "<br><b>Type: </b>image<br><b>Format: </b>" + image.getImageFormat() + "" +
                                    "<br><b>Size: </b>" + image.getImageSize() + "<br><b>Resolution: </b>" + imageWidth + " x " + imageHeight, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            builder.setMessage(Html.fromHtml("<b>Name: </b>" + image.getImageName() + "" +
                                    "<br><b>Location: </b>" + imageLocation + "<br><b>Memory: </b>" + imageMemory + "" +
                                    "<br><b>Type: </b>image<br><b>Format: </b>" + image.getImageFormat() + "" +
                                    "<br><b>Size: </b>" + image.getImageSize() + "<br><b>Resolution: </b>" + imageWidth + " x " + imageHeight));
                        }

                        // A null listener still closes the dialog when OK is pressed.
                        builder.setPositiveButton("OK", null);
                        AlertDialog dialogs = builder.create();
                        dialogs.show();
                        return true;
                    case R.id.delete:
                        AlertDialog.Builder builderDelete = new AlertDialog.Builder(ActivityImages.this);
                        builderDelete.setTitle("Delete");
                        builderDelete.setMessage("Are you sure you want to delete this image?");
                        builderDelete.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Image image = imageList.get(itemPosition);
                                    // The confirmed row, kept for the scan callback, which may
                                    // come after another popup has changed itemPosition.
                                    final int deletePosition = itemPosition;
                                    // The file is scanned first so that the media store gives its
                                    // content Uri, which the callback needs in order to remove the
                                    // database row.
                                    MediaScannerConnection.scanFile(ActivityImages.this, new String[]{image.getImagePath()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Image image = imageList.get(deletePosition);
                                                    File file = new File(image.getImagePath());
                                                    // A null Uri means the scanner gave no entry for the
                                                    // path; then nothing is deleted and a toast reports
                                                    // the failure.
                                                    if (uri != null) {
                                                        // The content row is removed only after the file
                                                        // delete succeeds, so a failed delete leaves both
                                                        // the file and its entry.
                                                        if (file.delete()) {
                                                            getApplicationContext().getContentResolver().delete(uri, null, null);
                                                            // The scan callback may arrive off the main thread,
                                                            // so list changes, adapter notifications and toasts
                                                            // are posted with runOnUiThread.
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    imageList.remove(deletePosition);
                                                                    mAdapter.notifyItemRemoved(deletePosition);
                                                                    // Rows after the removed one shift down by one, so
                                                                    // they are rebound with their new positions.
                                                                    mAdapter.notifyItemRangeChanged(deletePosition, imageList.size());
                                                                    Toast.makeText(ActivityImages.this, "Deleted.", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    Toast.makeText(ActivityImages.this, "Can't delete image.", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }

                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                Toast.makeText(ActivityImages.this, "Can't delete image.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    Toast.makeText(ActivityImages.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builderDelete.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builderDelete.create();
                        alert.show();
                        return true;

                    // Returning false leaves ids this popup does not know to other handlers.
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An ad is only shown when there is at least one image and one has finished loading;
        // otherwise nothing happens and no new request is made here.
        if (!imageList.isEmpty()) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        // The layout manager is set only here, on every resume, so the grid first gets its columns
        // after onCreate: 2 in portrait and 4 in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        }
    }

    /**
     * Builds an Image for each path returned by getMedia. An exception leaves only that image out.
     */
    private void prepareData() {
        for (String imagePath : getMedia()) {
            try {
                File file = new File(imagePath);
                String imageName = file.getName();
                // The file name must contain a dot. Without one, substring(0, -1) throws and the
                // image is skipped.
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
                // Taken after the last dot of the full path. Example: "/a/b.photo.jpg" gives
                // "jpg", and the name line above gives "b.photo".
                String imageFormat = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                // Example: a 2,621,440-byte file gives "2.5 MB".
                String imageSize = getFileSize(file.length());
                Image image = new Image(imagePath, imageName, imageFormat, imageSize);
                imageList.add(image);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the path of each image in the external media store, without duplicates and newest
     * added first. On the way it shows the no-files texts when nothing is found and sizes the view
     * cache to the number of paths.
     */
    public ArrayList<String> getMedia() {
        HashSet<String> imageItemHashSet = new LinkedHashSet<>();
        // Several columns are requested, but only DATA, the file path, is read.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_TAKEN};
        // The bare column name is passed as the WHERE clause, so SQL keeps only rows whose
        // DATE_TAKEN is neither null nor zero.
        String selection = MediaStore.Images.Media.DATE_TAKEN;

        String sortOrder = MediaStore.Images.Media.DATE_ADDED;
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder + " DESC");
        try {
            // With no rows, the first getString throws and the catch ends the loop with an empty
            // set; a null cursor throws at moveToFirst and also gives an empty list.
            cursor.moveToFirst();
            do {
                imageItemHashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            } while (cursor.moveToNext());
        } catch (Exception e) {

        } finally {
            // The cursor is closed whether or not the loop threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The set drops duplicate paths and keeps the DATE_ADDED DESC order.
        ArrayList<String> downloadedList = new ArrayList<>(imageItemHashSet);

        // An empty result shows the no-files texts; callers get an empty list rather than null.
        if (downloadedList.isEmpty()) {
            noFilesResult.setVisibility(View.VISIBLE);
            noFilesDescription.setVisibility(View.VISIBLE);
        }
        // Keeps as many off-screen row views as there are images, so scrolling back does not
        // rebind them.
        recyclerView.setItemViewCacheSize(downloadedList.size());

        return downloadedList;
    }

    /**
     * Formats a byte count with the largest 1024-based unit whose value is strictly above 1, to
     * one decimal place. Example: 1536 gives k = 1.5, so "1.5 KB". Exactly 1024 gives k = 1.0,
     * which is not above 1, so the result is "1024.0 Bytes"; 0 gives "0.0 Bytes".
     */
    public static String getFileSize(long size) {
        double b = size;
        double k = size / 1024.0;
        double m = size / 1024.0 / 1024.0;
        double g = size / 1024.0 / 1024.0 / 1024.0;
        double t = size / 1024.0 / 1024.0 / 1024.0 / 1024.0;
        DecimalFormat dec = new DecimalFormat("0.0");
        String fileSize;
        if (t > 1) {
            fileSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            fileSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            fileSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            fileSize = dec.format(k).concat(" KB");
        } else {
            fileSize = dec.format(b).concat(" Bytes");
        }
        return fileSize;
    }
}

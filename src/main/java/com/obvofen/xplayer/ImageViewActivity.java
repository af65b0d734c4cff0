/*
 * Full-screen image viewer that takes one image path from launch extras, saved preferences or a
 * view intent, and shows it in a PhotoView under a fading control overlay. imagePath and
 * imagePosInList are the shared state: onCreate sets them, previousImage and nextImage step them
 * through ActivityImages.imageList with wraparound and reload the view, and savePosition stores
 * them in default SharedPreferences on leaving. The overlay buttons become clickable or
 * unclickable together with their fade, so taps only reach buttons that can be seen. The slide
 * show is a runnable on handler that reposts itself every 5 seconds while isAutoSlideImage is
 * true.
 */
package com.obvofen.xplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.TooltipCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageViewActivity extends AppCompatActivity {

    PhotoView imageView;
    RelativeLayout imageViewLayout, textOnScreenLayout, backButtonLayout, rotateLayout, slideLayout,
            previousImageLayout, nextImageLayout;

    TextView textOnScreen;
    ImageView backButton, rotateButton, slideButton, previousImageButton, nextImageButton;

    /**
     * iPath only holds the value read from preferences; imagePath is the path that is displayed,
     * advanced and saved.
     */
    String iPath, imagePath;

    boolean isImageExist = true;
    boolean isTextOnScreen = false;
    /**
     * Starts true because the control layouts are visible when the layout first appears; image
     * taps and starting the slide show flip it.
     */
    boolean isMaskShowing = true;

    /**
     * Read by the slide runnable on every tick; the slide button clears it and removes the pending
     * run together.
     */
    boolean isAutoSlideImage = false;

    /**
     * Index into ActivityImages.imageList, kept in step with imagePath by previousImage and
     * nextImage and written out by savePosition.
     */
    int imagePosInList = 0;

    /**
     * Created in onCreate, so it posts to the main thread, where nextImage can touch the views.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before setContentView: the display stays on during viewing and slide
        // shows, and the status bar is hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Layouts
        imageViewLayout = findViewById(R.id.imageViewLayout);
        textOnScreenLayout = findViewById(R.id.textOnScreenLayout);
        backButtonLayout = findViewById(R.id.backButtonLayout);
        rotateLayout = findViewById(R.id.rotateLayout);
        slideLayout = findViewById(R.id.slideLayout);
        previousImageLayout = findViewById(R.id.previousImageLayout);
        nextImageLayout = findViewById(R.id.nextImageLayout);

        // Image View
        imageView = findViewById(R.id.imageView);

        // Buttons and TextView
        backButton = findViewById(R.id.backButton);
        rotateButton = findViewById(R.id.rotateButton);
        slideButton = findViewById(R.id.slideButton);
        previousImageButton = findViewById(R.id.previousImageButton);
        nextImageButton = findViewById(R.id.nextImageButton);

        textOnScreen = findViewById(R.id.textOnScreen);

        handler = new Handler();

        // Set tooltips for buttons
        TooltipCompat.setTooltipText(backButton, "Back");
        TooltipCompat.setTooltipText(rotateButton, "Rotate");
        TooltipCompat.setTooltipText(slideButton, "Slide show");
        TooltipCompat.setTooltipText(previousImageButton, "Previous");
        TooltipCompat.setTooltipText(nextImageButton, "Next");

        Intent intent = getIntent();

        // This route needs both extras; imagePosition must be a decimal integer string, since
        // Integer.parseInt throws NumberFormatException, which is not caught here.
        if (intent.hasExtra("imagePath") && intent.hasExtra("imagePosition")) {
            imagePath = getIntent().getStringExtra("imagePath");
            final String imagePos = getIntent().getStringExtra("imagePosition");
            imagePosInList = Integer.parseInt(imagePos);

            // Removing the extras means a later read of this Intent object no longer takes this
            // route.
            getIntent().removeExtra("imagePath");
            getIntent().removeExtra("imagePosition");
        } else if (intent.hasExtra("useSharedPref")) {
            // These keys are the ones savePosition writes, so this route reopens the last image
            // viewed; they are removed after reading so each saved pair is used once.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            iPath = sharedPreferences.getString("imagePath", null);
            final String imagePos = sharedPreferences.getString("imagePosition", null);

            if (iPath != null && imagePos != null) {
                imagePath = iPath;
                imagePosInList = Integer.parseInt(imagePos);

                editor.remove("imagePath");
                editor.remove("imagePosition");
                editor.apply();
            } else {
                // Returning here skips every listener below, so the image area and all buttons do
                // nothing.
                isImageExist = false;
                Toast.makeText(this, "Please choose image to open.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (getIntent() != null) {
            // An intent with none of the extras above and no action has nothing to show.
            if (getIntent().getAction() == null) {
                isImageExist = false;
                Toast.makeText(this, "Sorry, image is not accessible.", Toast.LENGTH_SHORT).show();
                return;
            } else if (getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
                Uri selectedImageUri = getIntent().getData();

                if (selectedImageUri == null) {
                    isImageExist = false;
                    Toast.makeText(this, "Sorry, image path is not accessible.", Toast.LENGTH_SHORT).show();
                    return;

                } else {
                    // For the ACTION_VIEW route imagePosInList keeps its default 0. Any other
                    // non-null action leaves imagePath null. A content Uri is a media store row,
                    // whose DATA column holds the file's path.
                    imagePath = VideoPlayerActivity.getPath(this, selectedImageUri);
                }
            }
        }

        // A failure to load is swallowed and leaves the view as it was. Glide decodes with its
        // resource disk cache and no animation, while BitmapFactory.decodeFile decodes on the main
        // thread and returns null for a path it cannot read.
        try {
            // Glide
            Glide.with(this).asBitmap().apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate())
                    .load(imagePath).apply(new RequestOptions()
                    .override(imageView.getWidth(), imageView.getHeight())
                    .fitCenter()).into(imageView);

            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } catch (Exception e) {
        }

        // if on view click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMaskShowing) {
                    isMaskShowing = false;

                    hideMask();
                } else {
                    isMaskShowing = true;

                    showMask();
                }
            }
        });

        // if back button was clicked
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before finish lets a later launch with useSharedPref come back to this
                // image.
                savePosition();
                finish();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current orientation; once set, the requested
                // orientation stays locked instead of following the device sensor.
                if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        slideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAutoSlideImage) {
                    isAutoSlideImage = false;
                    // Removes the pending slide run, the only thing ever posted to handler.
                    handler.removeCallbacksAndMessages(null);
                    Toast.makeText(ImageViewActivity.this, "Slide show is OFF",
                            Toast.LENGTH_SHORT).show();
                } else {
                    isAutoSlideImage = true;
                    // The slide button is clickable only while the overlay shows, so setting false
                    // here and hiding keeps the flag in step with the fade; the next image tap
                    // brings the controls back.
                    isMaskShowing = false;
                    Toast.makeText(ImageViewActivity.this, "Slide show is ON",
                            Toast.LENGTH_SHORT).show();
                    hideMask();
                    autoSlideImage();
                }
            }
        });

        // previous image
        previousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from stepping back is dropped so a tap never ends the activity.
                try {
                    previousImage();
                } catch (Exception e) {
                }
            }
        });

        // next image
        nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    nextImage();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending slide runs are dropped so nextImage is not called on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the rest of this call still runs, so the
        // position is still saved.
        super.onBackPressed();
        savePosition();
    }

    /**
     * Writes nothing while imagePath is null, for example after onCreate returned early; any
     * exception during the write is dropped.
     */
    private void savePosition() {
        try {
            if (imagePath != null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImageViewActivity.this);
                final SharedPreferences.Editor editor = sharedPreferences.edit();

                final String imgPath = sharedPreferences.getString("imagePath", null);
                final String imgPos = sharedPreferences.getString("imagePosition", null);

                // An earlier saved pair is removed and applied before the new pair is put.
                if (imgPath != null && imgPos != null) {
                    editor.remove("imagePath");
                    editor.remove("imagePosition");
                    editor.apply();
                }

                editor.putString("imagePath", imagePath);
                // Stored as a string because onCreate reads it back with getString and
                // Integer.parseInt.
                editor.putString("imagePosition", String.valueOf(imagePosInList));
                editor.apply();
            }
        } catch (Exception e) {
        }
    }

    public void previousImage() {
        // Decrement first, then check: at index 2 it moves to 1; at index 0 it becomes -1 and
        // wraps.
        imagePosInList -= 1;

        if (imagePosInList >= 0) {
            try {
                Image image = ActivityImages.imageList.get(imagePosInList);
                imagePath = image.getImagePath();
            } catch (Exception e) {
            }
        } else {
            // wrap around to the last image
            imagePosInList = ActivityImages.imageList.size() - 1;

            // With 5 images the wrap gives index 4. With an empty list the index becomes -1, get
            // throws and is caught, and imagePath keeps the current image.
            try {
                Image image = ActivityImages.imageList.get(imagePosInList);
                imagePath = image.getImagePath();
            } catch (Exception e) {
            }
        }

        // Both calls clear the old image before the new path loads.
        imageView.setImageDrawable(null);
        imageView.setImageResource(0);
        Glide.with(this).asBitmap().apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate())
                .load(imagePath).apply(new RequestOptions()
                .override(imageView.getWidth(), imageView.getHeight())
                .fitCenter()).into(imageView);

        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    public void nextImage() {
        // Increment first, then compare with the list size.
        imagePosInList += 1;

        int imageListSize = ActivityImages.imageList.size();

        // With 5 images, index 3 moves to 4; from 4 the index becomes 5, which fails this test and
        // wraps to 0.
        if (imagePosInList < imageListSize) {
            try {
                Image image = ActivityImages.imageList.get(imagePosInList);
                imagePath = image.getImagePath();
            } catch (Exception e) {
            }
        } else {
            // wrap around to the first image
            imagePosInList = 0;

            // With an empty list get(0) throws and is caught, so imagePath is unchanged and the
            // same image reloads.
            try {
                Image image = ActivityImages.imageList.get(imagePosInList);
                imagePath = image.getImagePath();
            } catch (Exception e) {
            }
        }

        imageView.setImageDrawable(null);
        imageView.setImageResource(0);
        Glide.with(this).asBitmap().apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate())
                .load(imagePath).apply(new RequestOptions()
                .override(imageView.getWidth(), imageView.getHeight())
                .fitCenter()).into(imageView);

        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    // show mask
    private void showMask() {
        // One animation instance drives all five layouts, so they fade in together over 300 ms;
        // setFillAfter keeps them at full opacity afterwards.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);

        backButtonLayout.startAnimation(animation);
        rotateLayout.startAnimation(animation);
        slideLayout.startAnimation(animation);
        previousImageLayout.startAnimation(animation);
        nextImageLayout.startAnimation(animation);

        // Clicks come back together with the fade-in.
        backButton.setClickable(true);
        rotateButton.setClickable(true);
        rotateButton.setClickable(true);
        backButton.setClickable(true);
        slideButton.setClickable(true);
        previousImageButton.setClickable(true);
        nextImageButton.setClickable(true);
    }

    // hide mask
    private void hideMask() {
        // Fades out over 600 ms; setFillAfter holds alpha at 0, so the layouts stay in place but
        // cannot be seen.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(600);
        animation.setFillAfter(true);

        backButtonLayout.startAnimation(animation);
        rotateLayout.startAnimation(animation);
        slideLayout.startAnimation(animation);
        previousImageLayout.startAnimation(animation);
        nextImageLayout.startAnimation(animation);

        // Because the faded layouts still sit on screen, their buttons are made unclickable so
        // hidden buttons do not take taps.
        backButton.setClickable(false);
        rotateButton.setClickable(false);
        rotateButton.setClickable(false);
        backButton.setClickable(false);
        slideButton.setClickable(false);
        previousImageButton.setClickable(false);
        nextImageButton.setClickable(false);
    }

    /**
     * The first advance comes 5 seconds after the call, and each run schedules the next. The slide
     * button calls this only when switching the slide show on, after earlier runs were removed, so
     * only one chain runs at a time.
     */
    public void autoSlideImage() {
        Runnable autoSlideImage = new Runnable() {
            @Override
            public void run() {
                // A run that arrives after the flag was cleared does not repost, so the chain ends
                // there.
                if (isAutoSlideImage) {
                    try {
                        // Reposting before nextImage() keeps the 5-second chain alive even when
                        // nextImage() throws. Switching the slide show off, or leaving, removes
                        // the pending run.
                        handler.postDelayed(this, 5000);
                        nextImage();
                    } catch (Exception e) {
                    }
                }
            }
        };

        // The first post starts the chain; later posts come from the runnable itself.
        handler.postDelayed(autoSlideImage, 5000);
    }
}

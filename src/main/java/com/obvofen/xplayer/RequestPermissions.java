/*
 * Requests storage and network permissions as soon as it is created. It then reads the result:
 * MainActivity opens without animation when every permission was granted, and a long toast appears
 * when any was refused. The screen finishes either way.
 */
package com.obvofen.xplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Started by MainActivity while a permission is missing. Asks for the four permissions; once all
 * are granted the videos screen opens, otherwise a toast says why the app needs them.
 */
public class RequestPermissions extends AppCompatActivity {

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, counts as refused; after that,
        // the first refusal in the loop clears the flag for good.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Toast.makeText(this, "X Player needs access to the media on your device.", Toast.LENGTH_LONG).show();
        }
        // Finishing in both branches keeps this screen out of the back stack.
        finish();
    }
}

/*
 * Runs the camera permission check once, then hands off to the real capture screen and finishes.
 * The target activity class comes from the incoming Intent's "camActivityType" extra. All other
 * extras are copied across, and the grant result and camera availability are added. The decision
 * is made either at once in onCreate or later in onRequestPermissionsResult, and both paths end in
 * forward.
 */
package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

/**
 * Transparent step before a capture screen: asks for the camera permission if needed, then starts
 * the screen named by "camActivityType" with the same extras plus "PermissionGranted" and
 * "AnyCameraAvailable", and finishes.
 */
public class CameraPermissionsActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the camera permission is granted at install, so only newer releases can
        // reach the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            forward(true);
        } else if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            forward(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void forward(boolean granted) {
        // Copying the incoming Intent keeps every extra the caller passed, including the
        // configuration.
        Intent intent = new Intent(getIntent());
        // camActivityType must hold a Class, and it becomes the explicit target of the forwarded
        // Intent.
        intent.setClass(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        intent.putExtra("PermissionGranted", granted);
        // Availability is reported separately from the permission, so the screen can tell a denial
        // apart from a device without cameras.
        intent.putExtra("AnyCameraAvailable", Camera.getNumberOfCameras() > 0);
        startActivity(intent);
        // Finishing here keeps this step off the back stack, so back from the capture screen skips
        // it.
        finish();
    }
}

package com.dornetia.mupscan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.dornetia.mupscan.R;
import com.journeyapps.barcodescanner.ScanOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SmallCaptureActivity2Test {

    private static Activity scanner() {
        ScanOptions options = new ScanOptions();
        options.setCaptureActivity(SmallCaptureActivity2.class);
        options.setDesiredBarcodeFormats(ScanOptions.DATA_MATRIX);
        options.setPrompt("prompt");
        return Robolectric.buildActivity(SmallCaptureActivity2.class,
                options.createScanIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static int background(Activity activity) {
        return shadowOf(activity.findViewById(R.id.switch_flashlight).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsViewfinderAndFlipsTheFlashlight() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Activity activity = scanner();
        assertTrue(activity.findViewById(R.id.zxing_viewfinder_view) instanceof CustomViewFinderView);
        View flash = activity.findViewById(R.id.switch_flashlight);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        assertEquals(R.drawable.flashon, background(activity));
        flash.performClick();
        assertEquals(R.drawable.flashoff, background(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(R.drawable.flashon, background(activity));
    }

    @Test
    public void hidesTheFlashlightWithoutFlash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertEquals(View.GONE, scanner().findViewById(R.id.switch_flashlight).getVisibility());
    }

    @Test
    public void deniedCameraFinishesWithMissingPermission() {
        Activity activity = scanner();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("MISSING_CAMERA_PERMISSION"));
        assertTrue(activity.isFinishing());
    }
}

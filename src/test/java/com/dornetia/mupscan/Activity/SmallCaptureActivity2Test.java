/*
 * Opens SmallCaptureActivity2 through a ScanOptions intent, as a caller of the scanner library
 * would. Checks that it uses the custom viewfinder and toggles the flashlight from the button and
 * the volume-up key. Also checks that it hides the flashlight when the device lacks one, maps
 * result points into its drawn square, and returns a missing-permission result when the camera is
 * denied.
 */
package com.dornetia.mupscan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.dornetia.mupscan.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SmallCaptureActivity2Test {

    /**
     * setCaptureActivity makes the intent target SmallCaptureActivity2. The format and prompt go
     * in as extras, as MainActivity's scan sends them.
     */
    private static Activity scanner() {
        ScanOptions options = new ScanOptions();
        options.setCaptureActivity(SmallCaptureActivity2.class);
        options.setDesiredBarcodeFormats(ScanOptions.DATA_MATRIX);
        options.setPrompt("prompt");
        return Robolectric.buildActivity(SmallCaptureActivity2.class,
                options.createScanIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static int background(Activity activity) {
        // getCreatedFromResId tells which drawable resource is the current background, so flash on
        // and off can be told apart.
        return shadowOf(activity.findViewById(R.id.switch_flashlight).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsViewfinderAndFlipsTheFlashlight() {
        // The flash feature has to be set before the activity is built, because the button's
        // visibility is decided when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Activity activity = scanner();
        assertTrue(activity.findViewById(R.id.zxing_viewfinder_view) instanceof CustomViewFinderView);
        View flash = activity.findViewById(R.id.switch_flashlight);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        assertEquals(R.drawable.flashon, background(activity));
        flash.performClick();
        assertEquals(R.drawable.flashoff, background(activity));
        // Volume-up toggles the flash the same way the button does. The flash was off after the
        // second click, so it goes back on.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(R.drawable.flashon, background(activity));
    }

    @Test
    public void viewfinderScalesResultPointsIntoItsSquare() throws Exception {
        CustomViewFinderView viewfinder = scanner().findViewById(R.id.zxing_viewfinder_view);
        // No camera opens here, so the framing rect the library would take from it is set directly.
        Field framingRect = ViewfinderView.class.getDeclaredField("framingRect");
        framingRect.setAccessible(true);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The framing rect is a full-width square in the top-left corner, and the result point
        // sits at its centre.
        framingRect.set(viewfinder, new Rect(0, 0, width, width));
        viewfinder.addPossibleResultPoint(new ResultPoint(width / 2f, width / 2f));
        // The canvas is twice as tall as it is wide, so the outer square's top of height / 3 falls
        // inside it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, 2 * width, Bitmap.Config.ARGB_8888));
        viewfinder.onDraw(canvas);
        // The outer square is half the screen wide from (width / 4, height / 3): the middle point
        // lands a quarter width inside it.
        ShadowCanvas.CirclePaintHistoryEvent dot = ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnCircle(0);
        // Example with width 320: the square starts at x 80 and is 160 wide. The point at x 160 of
        // a 320 frame scales by 0.5 to 80, so the dot is drawn at 160. The delta of 1 absorbs
        // integer rounding.
        assertEquals(width / 4 + width / 4, dot.centerX, 1);
    }

    @Test
    public void hidesTheFlashlightWithoutFlash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertEquals(View.GONE, scanner().findViewById(R.id.switch_flashlight).getVisibility());
    }

    @Test
    public void deniedCameraFinishesWithMissingPermission() {
        // The camera permission is requested as soon as the activity starts.
        Activity activity = scanner();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent result = shadowOf(activity).getResultIntent();
        // On denial, the activity sets a result carrying MISSING_CAMERA_PERMISSION and finishes.
        // MainActivityTest shows the caller resetting on that result.
        assertTrue(result.hasExtra("MISSING_CAMERA_PERMISSION"));
        assertTrue(activity.isFinishing());
    }
}

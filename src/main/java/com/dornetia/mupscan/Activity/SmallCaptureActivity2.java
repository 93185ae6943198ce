/*
 * Provides the camera screen launched by MainActivity's scan options, with its own small layout, a
 * viewfinder and a flashlight button. initializeContent builds the view, hides the flashlight
 * button on devices without a flash, and starts a CaptureManager that decodes according to the
 * launching intent. The torch callbacks and switchFlashlight share isTorchOn to pick the button
 * icon and the next torch action. Key and permission events are passed on to the scanner view and
 * the capture manager.
 */
package com.dornetia.mupscan.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.dornetia.mupscan.R;

public class SmallCaptureActivity2 extends CaptureActivity implements DecoratedBarcodeView.TorchListener {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    private ViewfinderView viewfinderView;
    private CustomViewFinderView CustomViewFinderView;
    /**
     * Each torch callback flips this flag rather than setting it, so it matches the torch only
     * while on and off callbacks alternate, starting from off.
     */
    boolean isTorchOn=false;
    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.capture_small);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);
        switchFlashlightButton = findViewById(R.id.switch_flashlight);
        viewfinderView = findViewById(R.id.zxing_viewfinder_view);

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        capture = new CaptureManager(this, barcodeScannerView);
        // The launching intent carries the ScanOptions set in MainActivity, such as the format,
        // the prompt and the orientation setting.
        capture.initializeFromIntent(getIntent(), null);
        // hide the missing camera permission dialog
        capture.setShowMissingCameraPermissionDialog(false);
        // With the permission dialog turned off, a denied permission ends the scan with the
        // MISSING_CAMERA_PERMISSION extra that MainActivity's result handler checks. decode()
        // starts decoding a single code, which the capture manager returns to the caller.
        capture.decode();
        return barcodeScannerView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture manager keeps its own state, such as the orientation lock, so it is saved
        // together with the activity's state.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOn() {
        // Example: starting from false, an on callback makes the flag true and shows flashon; the
        // next off callback makes it false and shows flashoff.
        isTorchOn=!isTorchOn;
        switchFlashlightButton.setBackgroundResource(isTorchOn?R.drawable.flashon:R.drawable.flashoff);
    }

    @Override
    public void onTorchOff() {
        isTorchOn=!isTorchOn;
        switchFlashlightButton.setBackgroundResource(isTorchOn?R.drawable.flashon:R.drawable.flashoff);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // pass the key event to the barcode scanner view
        // to enable zoom on physical volume keys
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets the capture manager resume the camera once permission is
        // granted, or report the denial.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Bound from the layout. The torch callbacks, not this method, update isTorchOn after the
     * camera changes state.
     */
    public void switchFlashlight(View view) {
        if (!isTorchOn) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
    }
}

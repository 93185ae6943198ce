/*
 * Runs the app's main screen: it checks that dark mode is off, then lets the user scan a Data
 * Matrix code through a custom capture activity, with English or Arabic text chosen by two radio
 * buttons. A scan result goes from the launcher callback into the result text view, then to
 * CheckCode, which passes it to DetailsActivity and clears the view. Help opens HelpActivity with
 * language and title extras. The views are looked up in Initialize_Views, so the click handlers
 * and the callback rely on onCreate having run first.
 */
package com.dornetia.mupscan.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.dornetia.mupscan.R;

public class MainActivity extends AppCompatActivity {
    TextView tvResult;
    /**
     * Holds the last decoded text, and is reset to empty when a scan is cancelled or camera
     * permission is missing.
     */
    String AcResult="";
    Button btnScan,btnHelp;
    RadioButton rbEnglish,rbArabic;
    // Register the launcher and result handler
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                // Null contents means the scan ended without a code. The view is reset only when
                // there is no original intent or the capture screen reported a missing camera
                // permission; any other cancel leaves the previous state as it is.
                if(result.getContents() == null) {
                    Intent originalIntent = result.getOriginalIntent();
                    if (originalIntent == null) {
                        AcResult = "";
                        tvResult.setText("");
                        btnScan.setVisibility(View.VISIBLE);
                    } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                        AcResult = "";
                        tvResult.setText("");
                        btnScan.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On success the scan button is hidden, and CheckCode shows it again after
                    // starting the details screen. CheckCode reads tvResult, so the text must be
                    // set before it is called.
                    AcResult=result.getContents();
                    tvResult.setText(result.getContents());
                    btnScan.setVisibility(View.INVISIBLE);
                    CheckCode();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Initialize_Views();
    }

    private void Initialize_Views() {
        btnScan=findViewById(R.id.btnScan);
            btnScan.setVisibility(View.VISIBLE);
        tvResult=findViewById(R.id.tvResult);
        rbEnglish=findViewById(R.id.rbEnglish);
        rbArabic=findViewById(R.id.rbArabic);
        btnHelp=findViewById(R.id.btnHelp);
            // A null transformation method shows the label as written instead of in the button's
            // default all-caps style.
            btnHelp.setTransformationMethod(null);

        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits; when they equal
        // UI_MODE_NIGHT_YES the activity shows a toast and finishes.
        int nightModeFlags = rbEnglish.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            Toast.makeText(this, "Please Disable Dark Mode and restart the application .", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // To Start Hardware Camera
    public void Scan(View view){
        ScanOptions options = new ScanOptions();
        // MIXED_SCAN asks the scanner to try both normal and inverted codes, and only the
        // DATA_MATRIX format is decoded; SmallCaptureActivity2 supplies the capture screen.
        options.addExtra("SCAN_TYPE", Intents.Scan.MIXED_SCAN);
        options.setCaptureActivity(SmallCaptureActivity2.class);
        options.setDesiredBarcodeFormats("DATA_MATRIX");
        if(rbEnglish.isChecked())
            options.setPrompt(" Scan the Data Matrix in the center of the screen \n" +
                    "\n"+"You can use camera zoom to make the code fill the scan area  ");
        else
            options.setPrompt(" افحص الكود الثنائى فى منتصف الشاشة "  + "\n"
                    +"\n"+ "يمكنك استخدام تكبير الكاميرا لتوضيح الكود فى مربع الفحص " );
        // Orientation stays free and the beep is off; the result comes back through
        // barcodeLauncher's callback above.
        options.setOrientationLocked(false);
        options.setBeepEnabled(false);
        barcodeLauncher.launch(options);
    }

    public void Help(View view) {
        Intent intent=new Intent(getApplicationContext(),HelpActivity.class);
        // V_Index is "0" in both branches; only the language code and the title change with the
        // radio choice.
        if (rbEnglish.isChecked()){
            intent.putExtra("V_Index","0");
            intent.putExtra("V_Lang","en");
            intent.putExtra("V_Title","About MUP Scan");
        }else{
            intent.putExtra("V_Index","0");
            intent.putExtra("V_Lang","ar");
            intent.putExtra("V_Title","حول MUP Scan");
        }
        startActivity(intent);
    }

    /**
     * Called from the scan callback once tvResult holds the decoded text. The text is read before
     * tvResult is cleared, so reordering the last lines would send an empty string.
     */
    public void CheckCode() {
        btnScan.setVisibility(View.VISIBLE);
                Intent intent=new Intent(getApplicationContext(),DetailsActivity.class);
                intent.putExtra("ResultString",tvResult.getText().toString());
                        // The details screen gets "En" or "Ar", capitalised unlike the "en" and
                        // "ar" codes sent to HelpActivity.
                        if (rbEnglish.isChecked())
                            intent.putExtra("Lang","En");
                        else
                            intent.putExtra("Lang","Ar");
                        startActivity(intent);
                        tvResult.setText("");
    }
}

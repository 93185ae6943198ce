/*
 * Shows the decoded contents of a scanned GS1 Data Matrix and leads the user through checking and
 * reporting a package. onCreate reads the scan text and language from the launching intent.
 * DecryptCode then splits the text into GTIN, batch, serial, production and expiry values held in
 * fields, and ValidateCode decides which panels appear. From there the user can confirm the
 * printed data, query the server through GetDataTask and CheckMUPData, or send a report through
 * ReportFakeTask and ReportFakeDataMatrix. Both tasks call Service off the UI thread and pass
 * results back through the shared error flag and the ALL string. Scanning another package restarts
 * this activity with the current values sent as the "2" extras, so the next instance can detect a
 * repeated code.
 */
package com.dornetia.mupscan.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.dornetia.mupscan.Class.ConnectionDetector;
import com.dornetia.mupscan.Class.DataTable;
import com.dornetia.mupscan.Class.Service;
import com.dornetia.mupscan.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailsActivity extends AppCompatActivity {

    Button btnComparedYes, btnComparedNo, btnReport, btnCheckMupData, btnScanSecondCarton;
    LinearLayout loDecrypted, loVerifyLayout, loVerifyLayout2, loCompared, loReport, loMupData, loComparedYesNo, loNonMatchedItems, loReportReason, loNonMatchedItemsH;
    TextView tvIsCompared, tvEncrypted, tvDecrypted, tvMupData, tvMupDataLabel, tvReporterName, tvReporterMobileNo, tvReportMsg, tvReportReason, tvDataLabel, tvReportReasonLabel, tvNonMatchedItemsLabel, tvScanAnotherNote;

    CheckBox cbSN, cbGTIN, cbEXP, cbBNO;

    /**
     * Shared result flag. CalcNextAI sets it when a slice fails, and every path of CheckMUPData
     * and ReportFakeDataMatrix overwrites it so the matching onPostExecute can branch on it.
     */
    boolean error = false;
    /**
     * Raw reply of the last Service.ServerAccess call. GetDataTask.onPostExecute compares it with
     * "error", and it stays null until a call is made while a connection is reported.
     */
    String ALL;

    DataTable TTData;
    ImageView ivError;

    /**
     * Column names given to the first '#'-separated part of the CheckBatchSerial reply.
     * GetDataTask reads COMPANY_NAME, PROD_NAME, BOM_KIND and SERIAL_STATUS from row 0 by these
     * names.
     */
    String[] TTDataHeader = {"COMPANY_NAME", "PLACE", "MACH", "PROD_NAME", "BOM_KIND", "SERIAL_STATUS"};

    final Context context = this;

    /**
     * Values parsed from this scan by CalcNextAI. MFG and EXP hold the raw six-character value of
     * AI 11 and AI 17, read as two-digit year, month and day by the formatting code.
     */
    String GTINString = "";
    String BatchNoString = "";
    String ProductCodeString = "";
    String SerialNoString = "";
    String MFGString = "";
    String EXPString = "";

    //Data of second package
    String GTINString2 = "";
    String BatchNoString2 = "";
    String ProductCodeString2 = "";
    String SerialNoString2 = "";
    String MFGString2 = "";
    String EXPString2 = "";

    /**
     * Date forms built at the end of DecryptCode. The SQL strings are MM/DD/20YY and go to
     * CheckBatchSerial, while the Formatted strings are DD/MM/20YY and go to ReportFakeDataMatrix.
     */
    String EXPSQLString = "";
    String MFGSQLString;

    int EXPIndex = 0;
    int BatchNoIndex, ProductCodeIndex, SerialNoIndex, MFGIndex, GTINIndex;


    /**
     * True when the GTIN starts with the fixed eight-character prefix tested in ValidateCode. It
     * chooses between the yes/no comparison panel and the plain instruction.
     */
    boolean IsMUPProduct = false;
    /**
     * isSecondPack is true when the launching intent carried non-empty previous-package values.
     * DecryptCode sets isSameMatrix when GTIN, batch, serial and expiry all equal those values.
     */
    boolean isSecondPack, isSameMatrix;

    String MFGFormattedString, EXPFormattedString;

    EditText etReporterName, etReporterMobileNo;
    String WsReporterName = "", WsReporterMobileNo = "", PrefReporterName = "", PrefReporterMobileNo = "";
    String ReporterNameString, ReporterMobileNoString, ReportReasonString, ReportItemSnString, ReportItemGtinString, ReportItemBnoString, ReportItemExpString;
    /**
     * Lowercased and filtered copy of the raw scan, made by CleanString in onCreate before
     * DecryptCode rewrites ResultString; it is the DATA_MATRIX value sent with a report.
     */
    String DataMatrixString;
    String ResultString;
    String Lang;


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. A null result from a cancelled scan or a missing camera permission
     * shows the scan button again; any text result restarts this screen through ScanSecondCarton.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() == null) {
                    Intent originalIntent = result.getOriginalIntent();
                    if (originalIntent == null) {
                        ResultString = "";
                        btnScanSecondCarton.setVisibility(View.VISIBLE);
                    } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                        ResultString = "";
                        btnScanSecondCarton.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnScanSecondCarton.setVisibility(View.GONE);
                    ResultString = result.getContents();
                    ScanSecondCarton();
                }
            });

    /**
     * Starts a fresh DetailsActivity for the new scan and passes this screen's parsed values under
     * the "2" keys, which the new onCreate reads as the previous package.
     */
    private void ScanSecondCarton() {
        btnScanSecondCarton.setVisibility(View.VISIBLE);
        Intent i = new Intent(getApplicationContext(), DetailsActivity.class);
        i.putExtra("ResultString", ResultString);

        i.putExtra("GTINString2", GTINString);
        i.putExtra("BatchNoString2", BatchNoString);
        i.putExtra("ProductCodeString2", ProductCodeString);
        i.putExtra("SerialNoString2", SerialNoString);
        i.putExtra("MFGString2", MFGString);
        i.putExtra("EXPString2", EXPString);

        i.putExtra("Lang", Lang);
        // This instance is finished, so back navigation from the new screen does not return to it.
        this.finish();
        startActivity(i);
    }

    /**
     * Button handler that first asks whether a different package is being scanned, since a
     * repeated scan is treated as a duplicate serial. Yes opens the scanner limited to Data Matrix
     * in SmallCaptureActivity2 with beep and torch off; No closes this screen. The dialog is not
     * cancelable, so one of the two buttons must be pressed.
     */
    public void Scan(View view) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ScanOptions options = new ScanOptions();

                    options.addExtra("SCAN_TYPE", Intents.Scan.MIXED_SCAN);
                    options.setCaptureActivity(SmallCaptureActivity2.class);

                    options.setDesiredBarcodeFormats(ScanOptions.DATA_MATRIX);
                    if (Lang.equals("En"))
                        options.setPrompt(" Scan the Data Matrix in the center of the screen \n\nYou can use camera zoom to make the code fill the scan area  ");
                    else
                        options.setPrompt(" افحص الكود الثنائى فى منتصف الشاشة \n\nيمكنك استخدام تكبير الكاميرا لتوضيح الكود فى مربع الفحص ");

                    options.setOrientationLocked(false);
                    options.setBeepEnabled(false);
                    options.setTorchEnabled(false);

                    barcodeLauncher.launch(options);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    this.finish();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        if (Lang.equals("En")) {
            builder.setTitle("Is this another package ?");
            builder.setPositiveButton("Yes", dialogClickListener);
            builder.setNegativeButton("No", dialogClickListener);
            builder.show();
        } else {
            builder.setTitle("هل هذه عبوة أخرى ؟");
            builder.setPositiveButton("نعم", dialogClickListener);
            builder.setNegativeButton("لا", dialogClickListener);
            builder.show();
        }
    }

    /**
     * Warns that the package may not be original. Its only button is the neutral Ok, whose handler
     * reveals the non-matched item check boxes, sets the report reason and swaps the comparison
     * panel for the report panel.
     */
    public void ComparedNo(View view) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                loNonMatchedItems.setVisibility(View.VISIBLE);

                if (Lang.equals("En"))
                    tvReportReason.setText("The data does not match");
                else
                    tvReportReason.setText("البيانات غير مطابقة");
                loCompared.setVisibility(View.GONE);
                loReport.setVisibility(View.VISIBLE);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        if (Lang.equals("En")) {
            builder.setTitle("This package could be non-original");
            builder.setMessage("Please report to the company \nafter checking the data on the package");
        } else {
            builder.setTitle("قد تكون العبوة غير أصلية");
            builder.setMessage("برجاء ابلاغ الشركة المصنعة \nبعد التأكد من مطابقة البيانات");
        }
        builder.setNeutralButton("Ok", dialogClickListener);
        builder.show();

    }

    /**
     * The user confirmed the printed data. Products with the tested GTIN prefix get the panel that
     * offers the server check. Others get the second verify panel, with the ok image set but kept
     * invisible so it still takes its layout space.
     */
    public void ComparedYes(View view) {
        loCompared.setVisibility(View.GONE);
        loReport.setVisibility(View.GONE);

        if (IsMUPProduct)
            loVerifyLayout.setVisibility(View.VISIBLE);
        else {
            loVerifyLayout.setVisibility(View.GONE);
            ivError.setImageResource(R.drawable.ok);
            ivError.setVisibility(View.INVISIBLE);
            loVerifyLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The views must be bound before DecryptCode, which appends to
     * tvDecrypted. DecryptCode must run before ValidateCode, which reads the parsed fields and
     * isSameMatrix.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Bundle extras = getIntent().getExtras();

        // ResultString is the raw scanner text. DataMatrixString is cleaned from it before
        // DecryptCode replaces a leading "]d2" with a GS character.
        ResultString = extras.getString("ResultString");

        DataMatrixString = CleanString(ResultString);

        Lang = extras.getString("Lang");
        isSameMatrix = false;
        isSecondPack = false;

        // Bundle.getString returns null for a missing key. On a first scan these extras are
        // absent, so the equals call throws and the catch marks this as not a second pack.
        try {
            GTINString2 = extras.getString("GTINString2");
            BatchNoString2 = extras.getString("BatchNoString2");
            ProductCodeString2 = extras.getString("ProductCodeString2");
            SerialNoString2 = extras.getString("SerialNoString2");
            MFGString2 = extras.getString("MFGString2");
            EXPString2 = extras.getString("EXPString2");

            // Production date and product code are not required; a previous pack counts only when
            // GTIN, batch, serial and expiry are all non-empty.
            if (GTINString2.equals("") || BatchNoString2.equals("") || SerialNoString2.equals("") || EXPString2.equals("")) {
                isSecondPack = false;
            } else {
                isSecondPack = true;
            }
        } catch (Exception ex) {
            isSecondPack = false;
        }

        Initialize_Views();
        Initialize_ViewsLang();

        try {
            tvDecrypted.setTextColor(Color.BLACK);
            loMupData.setVisibility(View.GONE);
            loReport.setVisibility(View.GONE);

            // False means the text did not start with GS, opened with an unsupported AI or a
            // zero-length value, or hit a parse failure. The report panel then opens with the
            // unreadable-code reason and without the item check boxes.
            if (!DecryptCode()) {
                tvDecrypted.setTextColor(Color.RED);

                loVerifyLayout.setVisibility(View.GONE);
                loCompared.setVisibility(View.GONE);
                loReport.setVisibility(View.VISIBLE);
                loNonMatchedItems.setVisibility(View.GONE);

                if (Lang.equals("En")) {
                    tvReportReason.setText("Data matrix couldn't be read");
                    tvDecrypted.setText(tvDecrypted.getText().toString() + "\n Data matrix couldn't be read !");
                    tvEncrypted.setText("\n" + ResultString);
                } else {
                    tvReportReason.setText("تعذر قراءة الكود الثنائى بشكل صحيح");
                    tvDecrypted.setText(tvDecrypted.getText().toString() + "\n تعذر قراءة الكود الثنائى بشكل صحيح  !");
                    tvEncrypted.setText("\n" + ResultString);
                }

                ivError.setImageResource(R.drawable.error);
                ivError.setVisibility(View.VISIBLE);
            } else {
                // ValidateCode fails for a non-positive expiry, or for a prefixed product whose
                // data repeats the previous package; its warning lines are already in tvDecrypted.
                if (!ValidateCode()) {
                    tvDecrypted.setTextColor(Color.RED);
                    loReport.setVisibility(View.VISIBLE);

                    if (Lang.equals("En"))
                        tvEncrypted.setText("\n" + ResultString);
                    else
                        tvEncrypted.setText("\n" + ResultString);

                    ivError.setImageResource(R.drawable.error);
                    ivError.setVisibility(View.VISIBLE);
                } else {
                    loCompared.setVisibility(View.VISIBLE);

                    // Prefixed products ask the yes/no question. Others only show the instruction,
                    // and the comparison panel is hidden entirely when the data repeats the
                    // previous package.
                    if (IsMUPProduct) {
                        loComparedYesNo.setVisibility(View.VISIBLE);
                        if (Lang.equals("En"))
                            tvIsCompared.setText(" - Please check [Data Matrix Result] with the data printed on the package (GTIN/BATCH/Expiry/SN) \n  * Does the data match ?");
                        else
                            tvIsCompared.setText(" - برجاء مطابقة بيانات الكود الثنائى مع المطبوع على العبوة \n(GTIN/BATCH/Expiry/SN)\n\n  * هل البيانات مطابقة ؟");
                    } else {
                        loComparedYesNo.setVisibility(View.GONE);

                        if (isSameMatrix && isSecondPack)
                            loCompared.setVisibility(View.GONE);
                        else
                            loCompared.setVisibility(View.VISIBLE);

                        loVerifyLayout2.setVisibility(View.GONE);
                        if (Lang.equals("En"))
                            tvIsCompared.setText(" - Please check [Data Matrix Result] with the data printed on the package (GTIN/BATCH/Expiry/SN) ");
                        else
                            tvIsCompared.setText(" - برجاء مطابقة بيانات الكود الثنائى مع المطبوع على العبوة \n(GTIN/BATCH/Expiry/SN)");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from parsing or validation lands here and shows the same
            // unreadable-code state as a false DecryptCode. Examples are a scan shorter than three
            // characters or a non-numeric expiry reaching ValidateCode's return line.
            tvDecrypted.setTextColor(Color.RED);

            loVerifyLayout.setVisibility(View.GONE);
            loCompared.setVisibility(View.GONE);
            loReport.setVisibility(View.VISIBLE);
            loNonMatchedItems.setVisibility(View.GONE);

            if (Lang.equals("En")) {
                tvReportReason.setText("Data matrix couldn't be read");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n Data matrix couldn't be read !");
                tvEncrypted.setText("\n" + ResultString);
            } else {
                tvReportReason.setText("تعذر قراءة الكود الثنائى بشكل صحيح");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n تعذر قراءة الكود الثنائى بشكل صحيح  !");
                tvEncrypted.setText("\n" + ResultString);
            }
        }
    }

    /**
     * Binds every view, hides the result panels until onCreate picks one, and pre-fills the
     * contact fields from the ReporterFile preferences that ReportFake writes.
     */
    private void Initialize_Views() {
        etReporterName = findViewById(R.id.etReporterName);
        etReporterMobileNo = findViewById(R.id.etReporterMobileNo);

        tvEncrypted = findViewById(R.id.tvEncrypted);

        tvDecrypted = findViewById(R.id.tvDecrypted);
        tvMupDataLabel = findViewById(R.id.tvMupDataLabel);
        tvIsCompared = findViewById(R.id.tvIsCompared);
        tvReportMsg = findViewById(R.id.tvReportMsg);
        tvReporterName = findViewById(R.id.tvReporterName);
        tvReporterMobileNo = findViewById(R.id.tvReporterMobileNo);
        tvReportReason = findViewById(R.id.tvReportReason);
        tvScanAnotherNote = findViewById(R.id.tvScanAnotherNote);
        tvDataLabel = findViewById(R.id.tvDataLabel);
        tvMupData = findViewById(R.id.tvMupData);
        tvReportReasonLabel = findViewById(R.id.tvReportReasonLabel);
        tvNonMatchedItemsLabel = findViewById(R.id.tvNonMatchedItemsLabel);

        btnComparedYes = findViewById(R.id.btnComparedYes);
        btnComparedNo = findViewById(R.id.btnComparedNo);
        btnReport = findViewById(R.id.btnReport);
        btnCheckMupData = findViewById(R.id.btnCheckMupData);
        btnScanSecondCarton = findViewById(R.id.btnScanSecondCarton);

        loDecrypted = findViewById(R.id.loDecrypted);
        loVerifyLayout = findViewById(R.id.loVerifyLayout);
        loCompared = findViewById(R.id.loCompared);
        loReport = findViewById(R.id.loReport);
        loComparedYesNo = findViewById(R.id.loComparedYesNo);
        loVerifyLayout = findViewById(R.id.loVerifyLayout);
        loVerifyLayout2 = findViewById(R.id.loVerifyLayout2);
        loMupData = findViewById(R.id.loMupData);
        loNonMatchedItems = findViewById(R.id.loNonMatchedItems);
        loReportReason = findViewById(R.id.loReportReason);
        loNonMatchedItemsH = findViewById(R.id.loNonMatchedItemsH);

        cbSN = findViewById(R.id.cbSN);
        cbGTIN = findViewById(R.id.cbGTIN);
        cbBNO = findViewById(R.id.cbBNO);
        cbEXP = findViewById(R.id.cbEXP);

        ivError = findViewById(R.id.ivError);
        ivError.setVisibility(View.GONE);

        loVerifyLayout.setVisibility(View.GONE);
        loCompared.setVisibility(View.GONE);
        loReport.setVisibility(View.GONE);

        loVerifyLayout.setVisibility(View.GONE);
        loVerifyLayout2.setVisibility(View.GONE);
        loMupData.setVisibility(View.GONE);

        // A null transformation method stops the buttons from showing labels in all caps, so the
        // mixed-case and multi-line texts set later appear as written.
        btnComparedYes.setTransformationMethod(null);
        btnComparedNo.setTransformationMethod(null);
        btnReport.setTransformationMethod(null);
        btnCheckMupData.setTransformationMethod(null);
        btnScanSecondCarton.setTransformationMethod(null);

        SharedPreferences prefs = getSharedPreferences("ReporterFile", MODE_PRIVATE);
        PrefReporterName = prefs.getString("ReporterName", "");
        PrefReporterMobileNo = prefs.getString("ReporterMobileNo", "");

        // The fields are filled only when both saved values are non-empty; otherwise the hints
        // stay visible.
        if (!PrefReporterName.equals("") && !PrefReporterMobileNo.equals("")) {
            etReporterName.setText(PrefReporterName);
            etReporterMobileNo.setText(PrefReporterMobileNo);
        }
    }

    /**
     * "En" selects English texts and left-to-right panels. Every other Lang value selects the
     * Arabic texts and right-to-left panels.
     */
    private void Initialize_ViewsLang() {
        if (Lang.equals("En")) {
            SpannableString content = new SpannableString(" Data Matrix Result : ");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvDataLabel.setText(content);

            tvMupDataLabel.setText(" Serial No. Data From MUP Server ");
            btnCheckMupData.setText("Verify from \n MUP database server");
            btnScanSecondCarton.setText("Scan Another Package");

            loDecrypted.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            loCompared.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            loReport.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            loMupData.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            loReportReason.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            loNonMatchedItemsH.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            tvIsCompared.setText(" - Please check [Data Matrix Result] with the data printed on the package (GTIN/BATCH/Expiry/SN) \n  * Does the data match ?");

            btnComparedYes.setText("Yes\nThe data matches ");
            btnComparedNo.setText("No\nThe data does not match ");

            btnReport.setText(" Report non-original Pakages ");

            SpannableString content2 = new SpannableString(" Please Enter Contact Data ");
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            tvReportMsg.setText(content2);

            tvReportReason.setText("The data does not match");

            tvReporterName.setText(" Name :");
            etReporterName.setHint("Enter your name...");
            tvReporterMobileNo.setText(" Mobile No. :");
            etReporterMobileNo.setHint("Enter your Mobile No...");

            tvScanAnotherNote.setText(" Warning : Don't scan the same package again .");

            tvReportReasonLabel.setText(" Report Type :");
            tvNonMatchedItemsLabel.setText(" Please choose non-matched items ");
        } else {
            SpannableString content = new SpannableString("بيانات الكود الثنائى : ");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvDataLabel.setText(content);

            tvMupDataLabel.setText(" معلومات العبوة من واقع بيانات الشركة المصنعة ");
            btnCheckMupData.setText("تحقق من قاعدة بيانات MUP");
            btnScanSecondCarton.setText("تحقق من عبوة أخرى");

            loDecrypted.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            loCompared.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            loReport.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            loMupData.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            loReportReason.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            loNonMatchedItemsH.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            tvIsCompared.setText(" - برجاء مطابقة بيانات الكود الثنائى مع المطبوع على العبوة \n(GTIN/BATCH/Expiry/SN)\n\n  * هل البيانات مطابقة ؟");

            btnComparedYes.setText("نعم\nالبيانات مطابقة ");
            btnComparedNo.setText("لا\nالبيانات غير مطابقة ");

            btnReport.setText(" الإبلاغ عن العبوات غير الأصلية ");

            SpannableString content2 = new SpannableString(" برجاء ادخال بيانات التواصل");
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            tvReportMsg.setText(content2);

            tvReportReason.setText("البيانات غير مطابقة");

            tvReporterName.setText(" الإسم :");
            tvReporterMobileNo.setText(" رقم الهاتف المحمول :");
            etReporterName.setHint("أكتب إسمك هنا...");
            etReporterMobileNo.setHint("أكتب رقم الهاتف المحمول...");

            tvScanAnotherNote.setText(" * تحذير لا تقم بفحص نفس العبوة مرة أخرى. ");

            tvReportReasonLabel.setText(" نوع البلاغ :");
            tvNonMatchedItemsLabel.setText(" برجاء اختيار العناصر الغير مطابقة  ");
        }
    }

    /**
     * Parses the scan as GS1 element strings into the fields, appends them to tvDecrypted and
     * builds the date strings. Example: GS + "01" + 14 digits + "17" + 6 digits + "10AB1" + GS +
     * "21XYZ" is 36 characters with GS at 0 and 30. The loop reads the GTIN from 3 to 17 and the
     * expiry from 19 to 25. It reads the batch from 27 to 30, cut at the GS, skips that GS and
     * reads the serial from 33 to 36.
     */
    private boolean DecryptCode() {
        String Code128Variable = "";

        // Scanners that report the symbology identifier prefix "]d2"; it is replaced by a leading
        // GS so both forms reach the same parser.
        String s = ResultString.substring(0, 3);
        if (s.equals("]d2"))
            Code128Variable = "\u001d" + ResultString.substring(3, ResultString.length());
        else
            Code128Variable = ResultString;

        ResultString = Code128Variable;
        int[] intArray;
        try {
            // mark positions of the GS (group separator, 0x1D) characters
            byte[] byteArray = ResultString.getBytes("US-ASCII");
            // One entry per byte: 1 where the byte is GS (29), otherwise 0, so GetNextGSIndex can
            // search separators by position.
            intArray = new int[byteArray.length];
            int j = 0;
            for (byte aByteArray : byteArray) {
                if (aByteArray == 29) {
                    intArray[j] = 1;
                } else {
                    intArray[j] = 0;
                }
                j++;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // The data must open with GS, the FNC1 marker, followed by one of the five AIs handled
            // by CalcNextAI.
            if (intArray[0] != 1)
                return false;

            int NextGSIndex = GetNextGSIndex(1, intArray);
            String AI = Code128Variable.substring(1, 3);

            if (!AI.equals("01") && !AI.equals("10") && !AI.equals("11") && !AI.equals("17") && !AI.equals("21"))
                return false;

            // The first value length is fixed at 14 for 01 and 6 for 11 and 17; for 10 and 21 it
            // runs to the next GS or to the end.
            int AILength = CalcAILength(AI, 3, NextGSIndex, Code128Variable.length());

            if (AILength <= 0)
                return false;

            int start = 3;
            // walk the GS1 element strings: each is a 2-digit AI followed by its value
            for (int i = 3; i < Code128Variable.length(); i++) {
                // The loop's own increment is discarded: i is reset to the end of the current
                // value, so each pass stores exactly one element string.
                i = start + AILength;
                CalcNextAI(AI, start, i, Code128Variable);

                int NextGSIndex2 = GetNextGSIndex(i, intArray);

                // A GS right at the end of a variable-length value is skipped. The search then
                // restarts after it, so the next value's limit is the following GS or the end of
                // the text.
                if (i == NextGSIndex2 && i < Code128Variable.length()) {
                    i += 1;

                    NextGSIndex2 = GetNextGSIndex(i, intArray);
                }

                // When i reaches the length, the last value has been stored and the loop ends.
                // Otherwise the next two characters are taken as the AI. An unknown AI gets length
                // 0, so the next pass stores nothing and reads the two characters after it as
                // another AI.
                if (i < Code128Variable.length()) {
                    start = i + 2;

                    AI = Code128Variable.substring(i, start);

                    AILength = CalcAILength(AI, start, NextGSIndex2, Code128Variable.length());
                }
            }
        } catch (Exception e) {
            return false;
        }

        // Display dates reorder the raw value to DD/MM/20YY. Production date is optional and
        // printed only when present, while an expiry shorter than six characters throws on the
        // expiry line and is caught in onCreate.
        tvDecrypted.setText(tvDecrypted.getText().toString() + "\n");

        if (Lang.equals("En")) {
            tvDecrypted.setText(tvDecrypted.getText().toString() + "Serial No. (S/N) : " + SerialNoString + "\n");
            tvDecrypted.setText(tvDecrypted.getText().toString() + "GTIN : " + GTINString + "\n");
            tvDecrypted.setText(tvDecrypted.getText().toString() + "Batch No. : " + BatchNoString + "\n");

            if (!TextUtils.isEmpty(MFGString) && !MFGString.equals("")) {
                tvDecrypted.setText(tvDecrypted.getText().toString() + "Production Date (MFG): " + MFGString.substring(4, 6) + "/" + MFGString.substring(2, 4) + "/20" + MFGString.substring(0, 2) + "\n");
            }
            tvDecrypted.setText(tvDecrypted.getText().toString() + "Expiry Date (EXP): " + EXPString.substring(4, 6) + "/" + EXPString.substring(2, 4) + "/20" + EXPString.substring(0, 2) + "\n");
        } else {
            tvDecrypted.setText(tvDecrypted.getText().toString() + "الرقم التسلسلي (S/N): " + SerialNoString + "\n");
            tvDecrypted.setText(tvDecrypted.getText().toString() + "الكود العالمى للمستحضر (GTIN): " + GTINString + "\n");
            tvDecrypted.setText(tvDecrypted.getText().toString() + "رقم التشغيلة (BATCH): " + BatchNoString + "\n");

            if (!TextUtils.isEmpty(MFGString) && !MFGString.equals("")) {
                tvDecrypted.setText(tvDecrypted.getText().toString() + "تاريخ الإنتاج (MFG): " + MFGString.substring(4, 6) + "/" + MFGString.substring(2, 4) + "/20" + MFGString.substring(0, 2) + "\n");
            }
            tvDecrypted.setText(tvDecrypted.getText().toString() + "تاريخ انتهاء الصلاحية (EXP): " + EXPString.substring(4, 6) + "/" + EXPString.substring(2, 4) + "/20" + EXPString.substring(0, 2) + "\n");
        }

        // Only the four required values are compared with the previous pack's; production date and
        // product code play no part in the match.
        if (isSecondPack) {
            if (GTINString2.equals(GTINString) && BatchNoString2.equals(BatchNoString) && SerialNoString2.equals(SerialNoString) && EXPString2.equals(EXPString)) {
                isSameMatrix = true;
            } else {
                isSameMatrix = false;
            }
        }

        // The SQL forms swap to MM/DD/20YY and the Formatted forms keep DD/MM/20YY; a missing
        // production date leaves both MFG forms empty.
        try {
            MFGSQLString = MFGString.substring(2, 4) + "/" + MFGString.substring(4, 6) + "/20" + MFGString.substring(0, 2);
            MFGFormattedString = MFGString.substring(4, 6) + "/" + MFGString.substring(2, 4) + "/20" + MFGString.substring(0, 2);
        } catch (Exception e) {
            MFGSQLString = "";
            MFGFormattedString = "";
        }

        try {
            EXPSQLString = EXPString.substring(2, 4) + "/" + EXPString.substring(4, 6) + "/20" + EXPString.substring(0, 2);
            EXPFormattedString = EXPString.substring(4, 6) + "/" + EXPString.substring(2, 4) + "/20" + EXPString.substring(0, 2);
        } catch (Exception e) {
            EXPSQLString = "";
            EXPFormattedString = "";

            return false;
        }

        return true;
    }

    /**
     * Stores the characters from start to end in the field for the given AI; an out-of-range slice
     * sets error and empties that field instead of throwing. For 01 the product code is the nine
     * characters starting four past the value start, for example positions 7 to 16 when the GTIN
     * begins at 3.
     */
    private void CalcNextAI(String AI, int start, int end, String Code128Variable) {

        if (AI.equals("01")) {
            try {
                GTINString = Code128Variable.substring(start, end);
            } catch (Exception e) {
                error = true;
                GTINString = "";
            }

            ProductCodeIndex = start + 4;
            try {
                ProductCodeString = Code128Variable.substring(ProductCodeIndex, ProductCodeIndex + 9);
            } catch (Exception e) {
                error = true;
                ProductCodeString = "";
            }

        } else if (AI.equals("17")) {
            try {
                EXPString = Code128Variable.substring(start, end);
            } catch (Exception e) {
                error = true;
                EXPString = "";
            }
        } else if (AI.equals("11")) {
            try {
                MFGString = Code128Variable.substring(start, end);
            } catch (Exception e) {
                error = true;
                MFGString = "";
            }
        } else if (AI.equals("10")) {
            try {
                BatchNoString = Code128Variable.substring(start, end);
            } catch (Exception e) {
                error = true;
                BatchNoString = "";
            }
        } else if (AI.equals("21")) {
            try {
                SerialNoString = Code128Variable.substring(start, end);
            } catch (Exception e) {
                error = true;
                SerialNoString = "";
            }
        }
    }

    /**
     * Returns 14 for 01 and 6 for 11 and 17. For 10 and 21 it returns the distance from Start to
     * the next GS, or to the end when GSIndex equals the length. Unknown AIs give 0, which
     * DecryptCode rejects for the first element.
     */
    private int CalcAILength(String AI, int Start, int GSIndex, int length) {
        int Len = 0;

        if (AI.equals("01")) {
            Len = 14;
        } else if (AI.equals("17")) {
            Len = 6;
        } else if (AI.equals("11")) {
            Len = 6;
        } else if (AI.equals("10")) {
            if (GSIndex == length)
                Len = length - Start;
            else
                Len = GSIndex - Start;
        } else if (AI.equals("21")) {
            if (GSIndex == length)
                Len = length - Start;
            else
                Len = GSIndex - Start;
        }

        return Len;
    }

    /**
     * Returns the first position at or after index that holds a GS, or the array length when there
     * is none. Starting on a GS returns that same position, which is how DecryptCode notices a
     * separator ending the current value.
     */
    private int GetNextGSIndex(int index, int[] GSArr) {
        int ReturnIndex = 0;
        try {
            while ((index < GSArr.length) && (GSArr[index] != 1)) {
                index += 1;
            }

            if (index >= GSArr.length) {
                index = 0;
            }

            // no further separator: the value runs to the end of the data
            if (index == 0)
                ReturnIndex = GSArr.length;
            else
                ReturnIndex = index;
        } catch (Exception ex) {

        }
        return ReturnIndex;
    }

    /**
     * Sets IsMUPProduct from the GTIN prefix and appends warnings to tvDecrypted. It returns true
     * only for a positive numeric expiry that is not a repeat of the previous pack on a prefixed
     * product. A repeat on an unprefixed product still passes with warnings shown. A non-numeric
     * expiry appends its warning and then throws in the return line.
     */
    private boolean ValidateCode() {
        // An empty or short GTIN throws here, and onCreate catches it.
        if (GTINString.substring(0, 8).equals("06221508"))
            IsMUPProduct = true;
        else
            IsMUPProduct = false;

        try {
            Integer.parseInt(MFGString);
        } catch (Exception ex) {

        }

        try {
            Integer.parseInt(EXPString);
        } catch (Exception ex) {
            if (Lang.equals("En"))
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n* Incorrect Expiry Date !");
            else
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n* تاريخ انتهاء الصلاحية غير صحيح !");
        }

        // A repeat of the previous package ticks the serial check box, hides the item choices and
        // sets the reason, so a report sent from here records a duplicate serial.
        if (isSecondPack && isSameMatrix) {
            cbSN.setChecked(true);
            loNonMatchedItems.setVisibility(View.GONE);

            if (Lang.equals("En")) {
                tvReportReason.setText("Duplicate Serial No.");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n* Warning : Duplicate Serial No. (S/N)!!!");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n- The scanned package could be non-original , Please report to the company ");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n- Make sure that you scanned another package and did not scan the same previous package .");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n- If you scanned the same previous package the result will be misleading .");
            } else {
                tvReportReason.setText("رقم تسلسلي مكرر");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n* تحذير : هذا الرقم التسلسلي (S/N) مكرر!!!");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n-قد تكون العبوة التى تم فحصها غير أصلية من فضلك أبلغ الشركة المصنعة");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n-تأكد أنك قمت بفحص عبوة أخرى ولم تفحص نفس العبوة السابقة");
                tvDecrypted.setText(tvDecrypted.getText().toString() + "\n-فى حالة تكرار فحص نفس العبوة قد يؤدى ذلك إلى خطأ فى نتيجة الفحص");
            }
        }

        return (Integer.parseInt(EXPString) > 0 && !(isSecondPack && isSameMatrix && IsMUPProduct));
    }

    /**
     * Button handler that runs the server check on a background thread; the results arrive in
     * GetDataTask.onPostExecute.
     */
    public void CheckData(View view) {
        new GetDataTask().execute();
    }

    /**
     * ValidateReport fills the Report fields that ReportFakeTask sends, so the check boxes can be
     * cleared right after starting it without changing the report. The contact data is committed
     * to ReporterFile first, so Initialize_Views can pre-fill it next time.
     */
    public void ReportFake(View view) {
        if (ValidateReport()) {
            getSharedPreferences("ReporterFile", MODE_PRIVATE).edit()
                    .putString("ReporterName", etReporterName.getText().toString())
                    .putString("ReporterMobileNo", etReporterMobileNo.getText().toString())
                    .commit();

            new ReportFakeTask().execute();

            cbSN.setChecked(false);
            cbBNO.setChecked(false);
            cbEXP.setChecked(false);
            cbGTIN.setChecked(false);
        }
    }

    /**
     * Lowercases the text, removes apostrophes and each listed word followed by a space, shortens
     * runs of spaces, drops GS characters, then capitalizes letter runs. Example: "set x  y"
     * becomes "x  y", then "x y", then "X Y". Digits pass through unchanged, so phone numbers keep
     * their form.
     */
    private String CleanString(String s) {
        String NewString = "";

        NewString = s.toLowerCase();
        NewString = NewString.replace("'", "");
        NewString = NewString.replace("drop ", "");
        NewString = NewString.replace("create ", "");
        NewString = NewString.replace("alter ", "");
        NewString = NewString.replace("insert ", "");
        NewString = NewString.replace("update ", "");
        NewString = NewString.replace("delete ", "");
        NewString = NewString.replace("set ", "");
        NewString = NewString.replace("exec ", "");
        NewString = NewString.replace("execute ", "");
        NewString = NewString.replace("'", "");
        NewString = NewString.replace("  ", " ");
        NewString = NewString.replace("   ", " ");
        NewString = NewString.replace("\u001d", "");

        NewString = capitalize(NewString);
        return NewString;
    }

    /**
     * Each run of ASCII letters becomes an upper-case first letter plus a lower-case rest, so
     * "aBC1dE" becomes "Abc1De". Other characters, Arabic letters included, do not match the
     * pattern and are copied unchanged.
     */
    private String capitalize(String str) {
        StringBuffer res = new StringBuffer();

        Pattern letterRun = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matc = letterRun.matcher(str);

        while (matc.find()) {
            matc.appendReplacement(res, matc.group(1).toUpperCase() + matc.group(2).toLowerCase());
        }

        return matc.appendTail(res).toString();
    }

    /**
     * Cleans both fields back into the views, then shows a toast and rejects a blank name, a name
     * of fewer than three words, or a mobile number that is not exactly 11 digits starting with
     * 01. The checks run in that order and only the first failure is shown. On success the reason
     * text and the check box states, as "1" or "0", are copied into the fields
     * ReportFakeDataMatrix sends.
     */
    private boolean ValidateReport() {
        etReporterName.setText(CleanString(etReporterName.getText().toString()));
        etReporterMobileNo.setText(CleanString(etReporterMobileNo.getText().toString()));

        if (etReporterName.getText().toString().trim().equals("")) {
            if (Lang.equals("En"))
                Toast.makeText(getBaseContext(), "Please Enter Valid Name !!!", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getBaseContext(), "برجاء كتابة الإسم الصحيح!!!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etReporterName.getText().toString().split("\\s+").length < 3) {
            if (Lang.equals("En"))
                Toast.makeText(getBaseContext(), "Please Enter Full Name !!!", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getBaseContext(), "برجاء كتابة الإسم كاملا !!!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etReporterMobileNo.getText().toString().length() != 11) {
            if (Lang.equals("En"))
                Toast.makeText(getBaseContext(), "Please Enter a Valid (11 digit) Mobile No. ", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getBaseContext(), "برجاء كتابة كتابة رقم الهاتف المكون من 11 رقم !!!", Toast.LENGTH_SHORT).show();

            return false;
        } else if (!etReporterMobileNo.getText().toString().matches("\\d+")) {
            if (Lang.equals("En"))
                Toast.makeText(getBaseContext(), "Please Enter a Valid  Mobile No. ", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getBaseContext(), "برجاء كتابة كتابة رقم الهاتف الصحيح !!!", Toast.LENGTH_SHORT).show();

            return false;
        } else if (!etReporterMobileNo.getText().toString().substring(0, 2).equals("01")) {
            if (Lang.equals("En"))
                Toast.makeText(getBaseContext(), "Please Enter a Valid  Mobile No. ", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getBaseContext(), "برجاء كتابة كتابة رقم الهاتف الصحيح !!!", Toast.LENGTH_SHORT).show();

            return false;
        }

        ReportReasonString = tvReportReason.getText().toString();

        if (cbSN.isChecked())
            ReportItemSnString = "1";
        else
            ReportItemSnString = "0";

        if (cbGTIN.isChecked())
            ReportItemGtinString = "1";
        else
            ReportItemGtinString = "0";

        if (cbEXP.isChecked())
            ReportItemExpString = "1";
        else
            ReportItemExpString = "0";

        if (cbBNO.isChecked())
            ReportItemBnoString = "1";
        else
            ReportItemBnoString = "0";

        ReporterNameString = etReporterName.getText().toString();
        ReporterMobileNoString = etReporterMobileNo.getText().toString();

        return true;
    }

    /**
     * Runs inside doInBackground, so the reason label is changed through runOnUiThread. Sends the
     * MM/DD date forms, then maps the reply. An empty reply gives a retry text, the not-found text
     * gives a report prompt, and "error" gives a retry text with error left false. Any other reply
     * becomes a DataTable built from the part before the first '#'.
     */
    private String CheckMUPData() {
        String ErrorResult = "";
        ConnectionDetector connectionDetector;

        connectionDetector = new ConnectionDetector(getApplicationContext());
        boolean isConnected = connectionDetector.isConnectingToInternet();

        try {
            if (isConnected) {
                ALL = Service.ServerAccess("CheckBatchSerial", "GTIN", GTINString, "BATCH_NO", BatchNoString, "PROD_DATE", MFGSQLString, "EXP_DATE", EXPSQLString, "SERIAL_NO", SerialNoString);

                if (!ALL.equals("")) {
                    if (ALL.equals("Serial No. Not Found")) {
                        error = true;
                        if (Lang.equals("En")) {
                            runOnUiThread(() -> tvReportReason.setText("Serial No. Not Found"));
                            ErrorResult = "Serial No. Not Found !!! , Please report to the company ";
                        } else {
                            runOnUiThread(() -> tvReportReason.setText("الرقم التسلسلي غير موجود"));
                            ErrorResult = "هذا الرقم التسلسلي (S/N) غير موجود فى قاعدة بيانات الشركة\nمن فضلك أبلغ الشركة المصنعة";
                        }
                        return ErrorResult;
                    }

                    // error stays false on this path; GetDataTask tells it apart from success by
                    // comparing ALL with "error".
                    if (ALL.equals("error")) {
                        error = false;
                        if (Lang.equals("En"))
                            return "Error !!! Please Try again Later. ";
                        else
                            return "حدث خطأ أثناء محاولة الإتصال , برجاء المحاولة فى وقت لاحق .";
                    }

                    try {
                        String s[] = ALL.split("#");

                        TTData = new DataTable(s[0]);
                        TTData.SetHeader(TTDataHeader);

                        if (TTData.GetRowCount() > 0) {
                            error = false;
                            return "Data Got";
                        } else {
                            error = true;
                            return "Nothing Got";
                        }
                    } catch (Exception e) {
                        // A reply that cannot be read as a table is returned as the message to
                        // show.
                        error = true;
                        return ALL;
                    }
                } else {
                    error = true;
                    return "Error !!! Please Try again Later. ";
                }
            } else {
                error = true;
                if (Lang.equals("En"))
                    return "No Connection";
                else
                    return "لا يوجد اتصال بالأنترنت";
            }
        } catch (Exception e) {
            error = true;
            return "Error : " + e.getMessage();
        }
    }

    /**
     * Sends the parsed values with DD/MM date forms, the product code, the cleaned scan text, the
     * reason, the item flags and the contact data. Only the reply "Done" counts as success; any
     * other non-empty reply is returned as the message, and an empty one gives a localized failure
     * text.
     */
    private String ReportFakeDataMatrix() {
        ConnectionDetector connectionDetector;

        connectionDetector = new ConnectionDetector(getApplicationContext());
        boolean isConnected = connectionDetector.isConnectingToInternet();

        try {
            if (isConnected) {
                ALL = Service.ServerAccess("ReportFakeDataMatrix", "GTIN", GTINString, "BATCH_NO", BatchNoString, "PROD_DATE", MFGFormattedString, "EXP_DATE", EXPFormattedString, "SERIAL_NO", SerialNoString, "PRODUCT_CODE", ProductCodeString, "DATA_MATRIX", DataMatrixString, "REPORT_REASON", ReportReasonString, "REPORT_ITEM_SN", ReportItemSnString, "REPORT_ITEM_GTIN", ReportItemGtinString, "REPORT_ITEM_BNO", ReportItemBnoString, "REPORT_ITEM_EXP", ReportItemExpString, "REPORTER_NAME", ReporterNameString, "REPORTER_MOBILE_NO", ReporterMobileNoString);

                if (!ALL.equals("")) {
                    if (ALL.equals("Done")) {
                        error = false;
                        return "Done";
                    } else {
                        error = true;
                        return ALL;
                    }
                } else {
                    error = true;

                    if (Lang.equals("En"))
                        return "Report failed !!!";
                    else
                        return "حدث خطأ أثناء ارسال البلاغ , برجاء المحاولة فى وقت لاحق";

                }
            } else {
                error = true;
                if (Lang.equals("En"))
                    return "No Connection";
                else
                    return "لا يوجد اتصال بالأنترنت";
            }
        } catch (Exception e) {
            error = true;
            return "Error : " + e.getMessage();
        }
    }

    /**
     * Shows a blocking progress dialog, calls ReportFakeDataMatrix off the UI thread, then updates
     * the screen from the shared error flag and the message kept in S.
     */
    private class ReportFakeTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;
        String S;

        @Override
        protected Void doInBackground(Void... params) {
            S = ReportFakeDataMatrix();

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (Lang.equals("En"))
                progress = ProgressDialog.show(DetailsActivity.this, null, "Reporting Please Wait ...");
            else
                progress = ProgressDialog.show(DetailsActivity.this, null, "جار إرسال البلاغ ...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both outcomes close the report panel and the verify panels; failure also puts the
            // message in tvMupData and shows the error image.
            loMupData.setVisibility(View.VISIBLE);
            loReport.setVisibility(View.GONE);

            try {
                if (!error) {
                    if (Lang.equals("En"))
                        Toast.makeText(getBaseContext(), "Data Successfully Reported .", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getBaseContext(), "تم إرسال البلاغ ", Toast.LENGTH_SHORT).show();

                    tvMupData.setTextColor(Color.BLACK);
                    loVerifyLayout.setVisibility(View.GONE);
                    loVerifyLayout2.setVisibility(View.GONE);

                    ivError.setImageResource(R.drawable.ok);
                    ivError.setVisibility(View.INVISIBLE);
                    loMupData.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getBaseContext(), S, Toast.LENGTH_SHORT).show();

                    tvMupData.setText("\n" + S);
                    tvMupData.setTextColor(Color.RED);
                    loVerifyLayout.setVisibility(View.GONE);
                    loVerifyLayout2.setVisibility(View.GONE);

                    ivError.setImageResource(R.drawable.error);
                    ivError.setVisibility(View.VISIBLE);
                    loMupData.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Dismissed after the try, so the dialog closes even when updating the views throws.
            progress.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Same structure as ReportFakeTask around CheckMUPData; on success onPostExecute reads row 0
     * of TTData.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;
        String S;

        @Override
        protected Void doInBackground(Void... params) {
            S = CheckMUPData();

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (Lang.equals("En"))
                progress = ProgressDialog.show(DetailsActivity.this, null, "Connecting MUP Servers Please Wait ...");
            else
                progress = ProgressDialog.show(DetailsActivity.this, null, "جار الإتصال بخوادم الشركة للتأكد من البيانات ...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            loMupData.setVisibility(View.VISIBLE);
            // The server check button is hidden after one attempt, whatever the outcome.
            btnCheckMupData.setVisibility(View.GONE);
            loVerifyLayout.setVisibility(View.GONE);

            try {
                // error is tested first, so ALL, still null when no connection was reported, is
                // not dereferenced. The comparison with "error" catches the server error reply,
                // which leaves error false.
                if (!error && !ALL.equals("error")) {
                    if (Lang.equals("En"))
                        tvMupData.setText("\nCompany : " + TTData.GetField("COMPANY_NAME")[0] + "  \nProduct : " + TTData.GetField("PROD_NAME")[0] + "  \nBatch Kind : " + TTData.GetField("BOM_KIND")[0] + "  \nSerial No. Status : " + TTData.GetField("SERIAL_STATUS")[0] + "  \n");
                    else {
                        // In Arabic mode the "Verified" status and one fixed company name are
                        // replaced with Arabic text; other values appear as received.
                        String SerialStatus = "";
                        if (TTData.GetField("SERIAL_STATUS")[0].equals("Verified"))
                            SerialStatus = "سليم";
                        else
                            SerialStatus = TTData.GetField("SERIAL_STATUS")[0];

                        String CompanyName = "";
                        if (TTData.GetField("COMPANY_NAME")[0].equals("Medical Union Pharmaceuticals"))
                            CompanyName = "المهن الطبية للأدوية";
                        else
                            CompanyName = TTData.GetField("COMPANY_NAME")[0];

                        tvMupData.setText("\nاسم الشركة : " + CompanyName + "  \nاسم المستحضر : " + TTData.GetField("PROD_NAME")[0] +
                                "  \nنوع التشغيلة : " + TTData.GetField("BOM_KIND")[0] + "  \nحالة الرقم التسلسلي للعبوة : " + SerialStatus + "  \n");
                    }

                    tvMupData.setTextColor(Color.BLACK);
                    loMupData.setVisibility(View.VISIBLE);
                    loVerifyLayout.setVisibility(View.VISIBLE);
                    loVerifyLayout2.setVisibility(View.VISIBLE);

                    ivError.setImageResource(R.drawable.ok);
                    ivError.setVisibility(View.INVISIBLE);
                } else if ("error".equals(ALL)) {
                    tvMupData.setText("\n" + S);
                    tvMupData.setTextColor(Color.RED);
                    loMupData.setVisibility(View.VISIBLE);
                    loVerifyLayout.setVisibility(View.VISIBLE);

                    ivError.setImageResource(R.drawable.error);
                    ivError.setVisibility(View.VISIBLE);
                } else {
                    // Covers not-found, empty, unreadable and offline results. The report panel
                    // opens only when a connection is available, and it opens without the item
                    // check boxes.
                    tvMupData.setText("\n" + S);
                    tvMupData.setTextColor(Color.RED);
                    loMupData.setVisibility(View.VISIBLE);
                    loVerifyLayout.setVisibility(View.VISIBLE);

                    ivError.setImageResource(R.drawable.error);
                    ivError.setVisibility(View.VISIBLE);

                    // Connectivity is checked again because the failure may have been a missing
                    // connection, in which case a report could not be sent either.
                    ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                    boolean isConnected = connectionDetector.isConnectingToInternet();

                    if (isConnected) {
                        loReport.setVisibility(View.VISIBLE);
                        loNonMatchedItems.setVisibility(View.GONE);
                    } else {
                        loReport.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();

            super.onPostExecute(result);
        }
    }
}

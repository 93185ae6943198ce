/*
 * Runs DetailsActivity under Robolectric on GS1 Data Matrix strings and checks what the screen
 * shows. The strings use GS1 application identifiers: 01 for the GTIN, 17 for expiry, 11 for
 * production date, 10 for batch and 21 for serial. Small helpers start the screen, click dialog
 * buttons and read view visibility. scanAnother chains two screens through the scanner result to
 * test duplicate serials. The decode tests vary the order of identifiers, drop or cut fields, and
 * use bad values to reach the unreadable and invalid branches.
 */
package com.dornetia.mupscan.Activity;

import static com.dornetia.mupscan.Activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornetia.mupscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test builds its own activities from intents, so no screen state carries from one test to
 * the next.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * The ASCII group separator. GS1 uses it to end a variable-length field, and a leading one
     * marks the string as GS1 data.
     */
    static final String GS = "\u001d";
    /** A maker's pack: GTIN 06221508123456, expiry 251231, batch 12AB, serial SER123. */
    static final String MAKERS_PACK = GS + "0106221508123456" + "17251231" + "1012AB" + GS + "21SER123";

    /**
     * Uses the extra keys "ResultString" and "Lang", the same keys MainActivityTest checks on the
     * intent MainActivity sends after a scan.
     */
    static DetailsActivity details(String code, String lang) {
        return details(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("ResultString", code).putExtra("Lang", lang));
    }

    static DetailsActivity details(Intent intent) {
        // setup() runs create, start and resume, so the decode has run and the views are filled
        // before the caller reads them.
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Checks only the view's own visibility. A VISIBLE child inside a GONE parent still counts as
     * shown.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks a button of the dialog on screen and runs what it posts. */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Draining the main looper makes the button's effect visible to the next assertion.
        // Without it, layout changes posted by the handler would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The unreadable path goes straight to a report. The reason text is set, the decoded text ends
     * with " !", and both the mismatch checkboxes and the compare panel stay hidden.
     */
    private static void assertUnreadable(Activity activity) {
        assertEquals("Data matrix couldn't be read", text(activity, R.id.tvReportReason));
        assertTrue(text(activity, R.id.tvDecrypted).contains("Data matrix couldn't be read !"));
        assertTrue(shown(activity, R.id.loReport));
        assertFalse(shown(activity, R.id.loNonMatchedItems));
        assertFalse(shown(activity, R.id.loCompared));
    }

    @Test
    public void showsTheDecodedFieldsInEnglishOrArabic() {
        DetailsActivity activity = details(MAKERS_PACK, "En");
        String shownText = text(activity, R.id.tvDecrypted);
        // The input order is GTIN, expiry, batch, serial, but the screen lists serial, GTIN,
        // batch, expiry. The expiry 251231 (YYMMDD) is shown as 31/12/2025 (day/month/full year).
        assertTrue(shownText.contains("Serial No. (S/N) : SER123\nGTIN : 06221508123456\nBatch No. : 12AB\n"
                + "Expiry Date (EXP): 31/12/2025\n"));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.tvDecrypted)).getCurrentTextColor());
        assertTrue(shown(activity, R.id.loCompared));
        assertTrue(shown(activity, R.id.loComparedYesNo));
        assertFalse(shown(activity, R.id.loReport));
        // "]d2" in place of the leading GS gives the same decoded text, so both prefixes are
        // accepted as GS1 markers.
        assertEquals(shownText, text(details("]d2" + MAKERS_PACK.substring(1), "En"), R.id.tvDecrypted));

        activity = details(MAKERS_PACK, "Ar");
        assertTrue(text(activity, R.id.tvDecrypted).contains("الرقم التسلسلي (S/N): SER123\n"));
        assertTrue(text(activity, R.id.tvDecrypted).contains("تاريخ انتهاء الصلاحية (EXP): 31/12/2025"));
        assertTrue(text(activity, R.id.tvIsCompared).contains("هل البيانات مطابقة"));
    }

    @Test
    public void unreadableAndInvalidCodesShowTheReport() {
        // The same pack without its leading GS is refused as a whole, as is a two-character
        // string.
        assertUnreadable(details(MAKERS_PACK.substring(1), "En"));
        assertUnreadable(details("ab", "En"));

        // An expiry of 000000 still decodes, but it is treated as invalid. The text turns red, the
        // error icon and the report panel appear, and no comparison is offered.
        DetailsActivity invalid = details(GS + "0106221508123456" + "17000000" + "1012AB" + GS + "21SER123", "En");
        assertEquals(Color.RED, ((TextView) invalid.findViewById(R.id.tvDecrypted)).getCurrentTextColor());
        assertTrue(shown(invalid, R.id.loReport));
        assertTrue(shown(invalid, R.id.ivError));
        assertFalse(shown(invalid, R.id.loCompared));
    }

    @Test
    public void anotherMakersPackGetsTheNoteWithoutYesNo() {
        // Differs from MAKERS_PACK only in its GTIN. The compare panel shows its note, but the
        // yes/no question and its buttons stay hidden.
        DetailsActivity activity = details(GS + "0105012345678901" + "17251231" + "1012AB" + GS + "21SER123", "En");
        assertTrue(shown(activity, R.id.loCompared));
        assertFalse(shown(activity, R.id.loComparedYesNo));
        assertFalse(text(activity, R.id.tvIsCompared).contains("Does the data match"));

        // performClick ignores the hidden parent. For this pack "yes" opens the second verify
        // layout, not the first.
        activity.findViewById(R.id.btnComparedYes).performClick();
        assertTrue(shown(activity, R.id.loVerifyLayout2));
        assertFalse(shown(activity, R.id.loVerifyLayout));
    }

    @Test
    public void comparedYesOffersTheServerCheck() {
        DetailsActivity activity = details(MAKERS_PACK, "En");
        // For a matching GTIN, "yes" swaps the compare panel for the verify layout that holds the
        // server-check button.
        activity.findViewById(R.id.btnComparedYes).performClick();
        assertTrue(shown(activity, R.id.loVerifyLayout));
        assertTrue(shown(activity, R.id.btnCheckMupData));
        assertFalse(shown(activity, R.id.loCompared));
    }

    @Test
    public void comparedNoWarnsThenOpensTheReport() {
        DetailsActivity activity = details(MAKERS_PACK, "En");
        activity.findViewById(R.id.btnComparedNo).performClick();
        // "No" only opens a warning dialog. The report panel waits until that dialog's neutral
        // button is pressed.
        assertFalse(shown(activity, R.id.loReport));
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shown(activity, R.id.loReport));
        assertTrue(shown(activity, R.id.loNonMatchedItems));
        assertTrue(shown(activity, R.id.cbGTIN));
        assertFalse(shown(activity, R.id.loCompared));
        assertEquals("The data does not match", text(activity, R.id.tvReportReason));
    }

    /** Scans a second code from the details screen and returns the details screen it opens. */
    static DetailsActivity scanAnother(DetailsActivity activity, String code) {
        // The positive answer launches the scanner. Once its result arrives, the first screen
        // finishes and starts a new DetailsActivity with the scanned code, which is returned here.
        activity.findViewById(R.id.btnScanSecondCarton).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmallCaptureActivity2.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(activity.isFinishing());
        return details(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void samePackScannedAgainIsADuplicateSerial() {
        // Scanning the same serial twice flags the second screen as a duplicate. The serial
        // checkbox is pre-ticked and the report panel opens.
        DetailsActivity again = scanAnother(details(MAKERS_PACK, "En"), MAKERS_PACK);
        assertTrue(text(again, R.id.tvDecrypted).contains("Duplicate Serial No. (S/N)"));
        assertEquals("Duplicate Serial No.", text(again, R.id.tvReportReason));
        assertTrue(((CheckBox) again.findViewById(R.id.cbSN)).isChecked());
        assertTrue(shown(again, R.id.loReport));

        // A different serial from the same GTIN, batch and expiry is not a duplicate and gets the
        // normal yes/no question.
        DetailsActivity other = scanAnother(details(MAKERS_PACK, "En"), MAKERS_PACK.replace("SER123", "SER124"));
        assertTrue(text(other, R.id.tvDecrypted).contains("SER124"));
        assertFalse(text(other, R.id.tvDecrypted).contains("Duplicate"));
        assertTrue(shown(other, R.id.loComparedYesNo));
    }

    @Test
    public void noToAnotherPackageClosesTheScreen() {
        DetailsActivity activity = details(MAKERS_PACK, "Ar");
        activity.findViewById(R.id.btnScanSecondCarton).performClick();
        // The negative answer to scanning another package finishes the screen.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decodeRules() {
        // A GS after a fixed-length value is skipped; a variable-length value ends at the next GS.
        String text = text(details(GS + "1012AB" + GS + "0106221508123456" + GS + "17251231" + "11240115" + "21SER9", "En"), R.id.tvDecrypted);
        // Trace: GS, batch 12AB ended by GS, then a 14-digit GTIN, then a GS that is skipped. Next
        // come six-digit expiry and production dates, and the serial runs to the end. The
        // production date is listed between batch and expiry.
        assertTrue(text.contains("Serial No. (S/N) : SER9\nGTIN : 06221508123456\nBatch No. : 12AB\n"
                + "Production Date (MFG): 15/01/2024\nExpiry Date (EXP): 31/12/2025"));
        // A first AI outside the five read is refused.
        assertUnreadable(details(GS + "99ABC" + GS + "0106221508123456", "En"));
        // A missing expiry, and one cut short at the end, can't be shown.
        assertUnreadable(details(GS + "0106221508123456" + "1012AB" + GS + "21SER123", "En"));
        // Here the expiry is only four digits, so the 17 field runs out before its fixed length.
        assertUnreadable(details(GS + "0106221508123456" + "1012AB" + GS + "21SER123" + GS + "172512", "En"));
        // A non-numeric expiry is flagged before the code is called unreadable.
        DetailsActivity activity = details(GS + "0106221508123456" + "17AB1231" + "1012AB" + GS + "21SER123", "En");
        // The expiry has the right length but letters inside. The warning is added to the text,
        // and the screen then falls through to the unreadable state.
        assertTrue(text(activity, R.id.tvDecrypted).contains("* Incorrect Expiry Date !"));
        assertUnreadable(activity);
    }
}

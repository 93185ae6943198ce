/*
 * Starts the launcher activity the way the home screen would and checks the main screen: default
 * language, dark-mode refusal, scanning and help. Scanning goes from the scan button to the Data
 * Matrix scanner, and the scanned text is passed to DetailsActivity along with the chosen
 * language. A cancelled or refused scan resets the button and the result text instead. The text
 * helper and launch are shared with the other activity tests.
 */
package com.dornetia.mupscan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornetia.mupscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Language choice is held by the radio buttons on the same activity, so tests that switch to
 * Arabic do it on the instance they launched.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's MAIN / LAUNCHER intent resolves to, as the host does. */
    static Activity launch() throws ClassNotFoundException {
        // Resolving through the package manager tests the manifest's launcher entry, not a
        // hard-coded class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dornetia.mupscan");
        // asSubclass throws if the launcher class is not an Activity. The cast is checked before
        // building.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Also reads EditText fields, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views shown, so that the start command can print the screen. */
    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void launcherStartsMainScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbEnglish)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnScan).getVisibility());
        StringBuilder screen = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), screen);
        // Only prints the title and texts; no assertion depends on this output.
        System.out.println(activity.getTitle() + ": " + screen);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeShowsToastAndCloses() throws Exception {
        Activity activity = launch();
        assertEquals("Please Disable Dark Mode and restart the application .", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanOpensDataMatrixScannerAndHandsTheCodeToDetails() throws Exception {
        Activity activity = launch();
        // Both passes use one activity. The Arabic radio is clicked once before the second pass
        // and stays checked.
        for (String lang : new String[]{"En", "Ar"}) {
            if (lang.equals("Ar"))
                activity.findViewById(R.id.rbArabic).performClick();
            activity.findViewById(R.id.btnScan).performClick();
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(SmallCaptureActivity2.class.getName(), scan.getComponent().getClassName());
            // The scanner is limited to DATA_MATRIX, and its prompt follows the selected language.
            assertEquals("DATA_MATRIX", scan.getStringExtra("SCAN_FORMATS"));
            assertTrue(scan.getStringExtra("PROMPT_MESSAGE").contains(lang.equals("En") ? "Scan the Data Matrix" : "افحص الكود"));

            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "\u001d01062215081234561725123110AB"));
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
            // The scanned text is forwarded unchanged, and the language extra matches the radio
            // choice.
            assertEquals("\u001d01062215081234561725123110AB", details.getStringExtra("ResultString"));
            assertEquals(lang, details.getStringExtra("Lang"));
            // After handing off, the main screen clears its own result field.
            assertEquals("", text(activity, R.id.tvResult));
        }
    }

    @Test
    public void cancelOrMissingPermissionResetsTheScreen() throws Exception {
        Activity activity = launch();
        // Covers a plain cancel that returns no data, and one whose data carries the scanner's
        // missing-permission flag.
        for (Intent answer : new Intent[]{null, new Intent().putExtra("MISSING_CAMERA_PERMISSION", true)}) {
            activity.findViewById(R.id.btnScan).performClick();
            Intent scan = shadowOf(activity).getNextStartedActivity();
            // The button and text are altered first so that the reset after the result can be
            // seen.
            activity.findViewById(R.id.btnScan).setVisibility(View.INVISIBLE);
            ((TextView) activity.findViewById(R.id.tvResult)).setText("old");
            shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, answer);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnScan).getVisibility());
            assertEquals("", text(activity, R.id.tvResult));
            // In neither case is any activity started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void helpOpensItsScreenInTheChosenLanguageAndTheVideo() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.btnHelp).performClick();
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("About MUP Scan", text(help, R.id.tvTitle));
        assertTrue(text(help, R.id.tvTxt1).startsWith("This application is designed"));
        assertEquals(" Explanation video :", text(help, R.id.tvTxt2));
        // The action button opens the explanation video through a plain ACTION_VIEW intent on its
        // web address.
        help.findViewById(R.id.btnAction).performClick();
        Intent video = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=fnvS2lt9pAU&t=1s"), video.getData());

        main.findViewById(R.id.rbArabic).performClick();
        main.findViewById(R.id.btnHelp).performClick();
        help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("حول MUP Scan", text(help, R.id.tvTitle));
        assertTrue(text(help, R.id.tvTxt1).startsWith("تم تصميم هذا التطبيق"));
        // In Arabic the help text's container is laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, ((LinearLayout) help.findViewById(R.id.tvTitle).getParent()).getLayoutDirection());
    }
}

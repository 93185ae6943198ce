/*
 * Drives the server-backed verify and report flows of DetailsActivity against a local SoapServer.
 * Before each test, Service's static WIP address is pointed at that server, and it is cleared
 * afterwards. Each flow starts a task that shows a progress dialog, so awaitTask polls until the
 * dialog closes. Then the test reads the screen, toasts and the reports the server received. Some
 * tests stop the server first to reach the client's error paths.
 */
package com.dornetia.mupscan.Activity;

import static com.dornetia.mupscan.Activity.DetailsActivityTest.MAKERS_PACK;
import static com.dornetia.mupscan.Activity.DetailsActivityTest.answerDialog;
import static com.dornetia.mupscan.Activity.DetailsActivityTest.details;
import static com.dornetia.mupscan.Activity.DetailsActivityTest.shown;
import static com.dornetia.mupscan.Activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dornetia.mupscan.Class.Service;
import com.dornetia.mupscan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Map;

import soapserver.SoapServer;

/**
 * Verify and report against the SOAP server stand-in, which Service reaches through its WIP.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * A new server is made for each test, so its report list starts empty every time.
     */
    private SoapServer server;

    @Before
    public void startServer() throws Exception {
        server = new SoapServer(0, Paths.get("stubs/server/packs.csv"));
        // The URL uses server.port(), not the 0 passed in, so the address points at the port the
        // server actually listens on.
        Service.WIP = "http://127.0.0.1:" + server.port() + "/Service.asmx";
    }

    @After
    public void stopServer() {
        server.stop();
        // WIP is static. Resetting it keeps this test's address from reaching later tests.
        Service.WIP = "";
    }

    /** Runs the main looper until the task's progress dialog is dismissed. */
    private static void awaitTask() throws InterruptedException {
        // Caps the wait at 600 rounds of 50 ms, about 30 seconds. Sleeping lets the background
        // work run, and idle() runs its results posted to the main looper.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Yes opens the verify layout, and the check button starts the server task. The MUP data panel
     * appears whether the call succeeds or fails.
     */
    private static DetailsActivity verify(String code, String lang) throws InterruptedException {
        DetailsActivity activity = details(code, lang);
        activity.findViewById(R.id.btnComparedYes).performClick();
        activity.findViewById(R.id.btnCheckMupData).performClick();
        awaitTask();
        assertTrue(shown(activity, R.id.loMupData));
        return activity;
    }

    private static void report(Activity activity, String name, String mobile) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.etReporterName)).setText(name);
        ((EditText) activity.findViewById(R.id.etReporterMobileNo)).setText(mobile);
        activity.findViewById(R.id.btnReport).performClick();
        // Invalid reporter details give only a toast and no progress dialog, so there is nothing
        // to wait for.
        if (ShadowDialog.getLatestDialog() != null)
            awaitTask();
    }

    @Test
    public void verifyShowsTheMakersDataOfAGenuinePack() throws Exception {
        DetailsActivity activity = verify(MAKERS_PACK, "En");
        assertTrue(text(activity, R.id.tvMupData).contains("Company : Medical Union Pharmaceuticals  \nProduct : Example Tablets 500 mg  \n"
                + "Batch Kind : Commercial  \nSerial No. Status : Verified"));
        // The icon is INVISIBLE, not GONE, for a genuine pack, so it still takes up its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivError).getVisibility());
        assertTrue(shown(activity, R.id.loVerifyLayout2));

        // The same server data comes back with Arabic labels and values when the language is Ar.
        activity = verify(MAKERS_PACK, "Ar");
        assertTrue(text(activity, R.id.tvMupData).contains("اسم الشركة : المهن الطبية للأدوية"));
        assertTrue(text(activity, R.id.tvMupData).contains("حالة الرقم التسلسلي للعبوة : سليم"));
    }

    @Test
    public void unknownSerialOffersTheReport() throws Exception {
        // A serial the server answers as not found opens the report panel with that reason. The
        // mismatch checkboxes stay hidden.
        DetailsActivity activity = verify(MAKERS_PACK.replace("SER123", "SER999"), "En");
        assertTrue(text(activity, R.id.tvMupData).contains("Serial No. Not Found !!! , Please report to the company"));
        assertEquals("Serial No. Not Found", text(activity, R.id.tvReportReason));
        assertTrue(shown(activity, R.id.loReport));
        assertFalse(shown(activity, R.id.loNonMatchedItems));
    }

    @Test
    public void noServerAsksToTryAgain() throws Exception {
        // With the server stopped before the call, the failure becomes the try-again text and the
        // error icon. No report is offered.
        server.stop();
        DetailsActivity activity = verify(MAKERS_PACK, "En");
        assertEquals("\nError !!! Please Try again Later. ", text(activity, R.id.tvMupData));
        assertTrue(shown(activity, R.id.ivError));
        assertFalse(shown(activity, R.id.loReport));
    }

    @Test
    public void reportSendsThePackAndRemembersTheReporter() throws Exception {
        DetailsActivity activity = details(MAKERS_PACK, "En");
        activity.findViewById(R.id.btnComparedNo).performClick();
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        // Ticks only the GTIN box. It is sent as the second of the four flags checked below.
        activity.findViewById(R.id.cbGTIN).performClick();
        report(activity, "ahmed ali hassan", "01012345678");

        assertEquals("Data Successfully Reported .", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.loReport));
        assertEquals(1, server.reports().size());
        Map<String, String> sent = server.reports().get(0);
        assertEquals("06221508123456", sent.get("GTIN"));
        assertEquals("SER123", sent.get("SERIAL_NO"));
        assertEquals("31/12/2025", sent.get("EXP_DATE"));
        assertEquals("The data does not match", sent.get("REPORT_REASON"));
        // Flags are sent as "1" or "0" in the order serial, GTIN, batch, expiry.
        assertEquals("0 1 0 0", String.join(" ", sent.get("REPORT_ITEM_SN"), sent.get("REPORT_ITEM_GTIN"),
                sent.get("REPORT_ITEM_BNO"), sent.get("REPORT_ITEM_EXP")));
        // The name is sent in title case whatever case was typed.
        assertEquals("Ahmed Ali Hassan", sent.get("REPORTER_NAME"));
        assertEquals("01012345678", sent.get("REPORTER_MOBILE_NO"));

        DetailsActivity next = details(MAKERS_PACK, "En");
        // A new details screen fills in the last reporter, so the details outlive the activity
        // that sent them.
        assertEquals("Ahmed Ali Hassan", text(next, R.id.etReporterName));
        assertEquals("01012345678", text(next, R.id.etReporterMobileNo));
    }

    @Test
    public void invalidReporterDetailsAreNotSent() throws Exception {
        // "ab" is unreadable, so the report panel is open at once with no comparison needed.
        DetailsActivity activity = details("ab", "En");
        // Name rules: a blank name and a two-word name are refused. Number rules: ten digits, a
        // letter or a dot are refused, and eleven digits starting 02 are refused where 01 passes.
        String[][] cases = {
                {" ", "01012345678", "Please Enter Valid Name !!!"},
                {"ahmed ali", "01012345678", "Please Enter Full Name !!!"},
                {"ahmed ali hassan", "0101234567", "Please Enter a Valid (11 digit) Mobile No. "},
                {"ahmed ali hassan", "0101234567x", "Please Enter a Valid  Mobile No. "},
                {"ahmed ali hassan", "0101234.567", "Please Enter a Valid  Mobile No. "},
                {"ahmed ali hassan", "02012345678", "Please Enter a Valid  Mobile No. "}};
        for (String[] c : cases) {
            report(activity, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Every case stops before the request, so nothing reaches the server and no progress
        // dialog is ever shown.
        assertTrue(server.reports().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportWithoutServerShowsTheReply() throws Exception {
        server.stop();
        DetailsActivity activity = details("ab", "En");
        report(activity, "ahmed ali hassan", "01012345678");
        // With no server, the reply text "error" is shown as the toast, and the error icon
        // appears.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.id.ivError));
    }
}

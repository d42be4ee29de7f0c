/*
 * Tests the home screen that lists the printer's categories, and the Engine that carries commands
 * to the printer. They run against the printer Host serves, or against a device scripted by
 * request prefix: COM20 answers the print state, COM06 the categories, and the rest the serial or
 * OK. Most tests reach the screen through listed, which waits for the category adapter and checks
 * that the main content shows. scan changes the network the phone finds, and with it the model the
 * app takes from the network name. Host.setUp runs before each test and Host.tearDown after it,
 * and a PrinterStandIn made by restartPrinter is closed as well.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;
import com.selsatra.editor.network.CommandPrintOn;
import com.selsatra.editor.network.CommandSerial;
import com.selsatra.editor.network.CommandSetDate;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import printerstub.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileHeaderSelectActivityTest {

    /**
     * The application, used for started-activity checks, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by restartPrinter, and closed in tearDown when it is set.
     */
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
    }

    @After
    public void tearDown() {
        Host.tearDown();
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void printStateIsAskedOnEveryResume() {
        FileHeaderSelectActivity home = listed();
        assertEquals(View.GONE, home.print_ready_on.getVisibility());
        // Printing is turned on behind the screen's back, so only the next resume can notice it
        // and swap main_content for print_ready_on.
        printOn();
        resume(home);
        Host.waitFor(() -> home.print_ready_on.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.main_content.getVisibility());

        // Keeps the old adapter, so the wait ends only when off_btn has loaded a new category
        // list.
        ListAdapter before = home.files_cat.getAdapter();
        home.findViewById(R.id.off_btn).performClick();
        Host.waitFor(() -> home.files_cat.getAdapter() != before);
        assertEquals(View.VISIBLE, home.main_content.getVisibility());
        assertEquals(View.GONE, home.print_ready_on.getVisibility());
        // A further resume with printing off must keep the main content and leave the print banner
        // hidden.
        resume(home);
        Host.waitFor(() -> home.main_content.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.print_ready_on.getVisibility());
    }

    @Test
    public void categoryOpensItsFileBrowser() {
        FileHeaderSelectActivity home = listed();
        String screen = Host.screen(home);
        // The default printer's three categories, in their order.
        assertTrue(screen, screen.contains("LABELS\nPRODUCTS\nARCHIVE\n"));
        // A user taps the tile where it shows, so it must have a size on screen.
        View tile = home.files_cat.getChildAt(1);
        assertTrue(tile.getWidth() + "x" + tile.getHeight(), tile.getWidth() > 0 && tile.getHeight() > 0);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        // A down and an up at the tile's centre, 50 ms apart, make a tap that the grid turns into
        // an item click.
        home.files_cat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        home.files_cat.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.pass(200);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(FileBrowserActivity_.class.getName(), browser.getComponent().getClassName());
        // The tile at index 1, PRODUCTS, opens the browser with key 2.
        assertEquals(2, browser.getIntExtra("key", 0));
    }

    @Test
    public void categoriesAreNumberedByPositionWithoutDollars() throws IOException {
        // The COM06 answer is split at "@#". The entry "BROKEN" has no number and is not shown,
        // and the dollar signs are dropped from the names. ARCHIVE, shown second, still opens key
        // 3, the number from its own "3:" entry.
        device("1:LABELS$$@#BROKEN@#3:ARCH$IVE");
        FileHeaderSelectActivity home = (FileHeaderSelectActivity) Host.home();
        Host.waitFor(() -> home.files_cat.getAdapter() != null);
        Host.pass(200);
        String screen = Host.screen(home);
        assertTrue(screen, screen.contains("LABELS\nARCHIVE\n"));
        shadowOf(home.files_cat).performItemClick(1);
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("key", 0));
    }

    @Test
    public void infoShowsPrinterAndSetsItsClock() {
        FileHeaderSelectActivity home = listed();
        // The printer's clock is wrong to begin with.
        Host.send(new CommandSetDate() {
            @Override
            public List<String> getParameters() {
                return Arrays.asList("T", "20/01/01 00:00:00");
            }
        });
        Dialog info = info(home);
        assertEquals("TEKFHP0001", text(info, R.id.serial));
        assertEquals("FHP", text(info, R.id.model));
        // The counter reads 0, as nothing has been printed.
        assertEquals("0", text(info, R.id.counter));
        // Only the minute's tens digit is checked, so a few minutes passing during the test do not
        // fail it.
        assertTrue(text(info, R.id.d_t).startsWith("20/01/01 00:0"));
        assertEquals("5.1.5 L", text(info, R.id.version));

        ((AlertDialog) info).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button sets the printer's clock from the phone. Once the success banner
        // shows, the info dialog is opened again to read the new date in yy/MM/dd.
        Host.waitFor(() -> Host.screen(home).contains(app.getString(R.string.success)));
        assertTrue(text(info(home), R.id.d_t).startsWith(new SimpleDateFormat("yy/MM/dd").format(new Date())));
    }

    @Test
    public void failedInfoReadsUnlockTheCategories() throws IOException {
        // a printer that answers all but the counter on its one connection, and nothing after
        Host.device(request -> request.startsWith("COM20") ? "PRINT OFF" : request.startsWith("COM06") ? "1:LABELS"
                : request.startsWith("COM04") ? "" : "TEKFHP0001");
        FileHeaderSelectActivity home = (FileHeaderSelectActivity) Host.home();
        Host.waitFor(() -> home.files_cat.getAdapter() != null);
        // the counter goes unanswered, and then the serial
        home.findViewById(R.id.info).performClick();
        // isLoading must go back to false after each failed read, or this wait never ends.
        Host.waitFor(() -> !home.isLoading);
        home.findViewById(R.id.info).performClick();
        Host.waitFor(() -> !home.isLoading);
    }

    @Test
    public void backlightOnAndOff() throws IOException {
        // device returns the list of requests the device receives, so the test can look for the
        // light commands in it.
        List<String> requests = device("1:LABELS");
        Activity home = Host.home();
        // Gives the home screen time to load before the light buttons are tapped.
        Host.pass(500);
        home.findViewById(R.id.on).performClick();
        // COM01 for on and COM02 for off are each sent with a trailing space.
        Host.waitFor(() -> requests.contains("COM01 "));
        Host.pass(100);
        home.findViewById(R.id.off).performClick();
        Host.waitFor(() -> requests.contains("COM02 "));
    }

    @Test
    public void settingsAndExcelButtons() {
        FileHeaderSelectActivity home = listed();
        // A network name in the FHP form shows the excel button.
        assertEquals(View.VISIBLE, home.excel.getVisibility());
        home.tanzimat.performClick();
        assertEquals(SettingActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.excel.performClick();
        assertEquals(ExcelActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laserModelWithoutSpecialsGetsLaserSettingsAndNoExcel() {
        // Must come before listed, so the home screen reads the LD network name.
        scan("TEK-LD 0001");
        FileHeaderSelectActivity home = listed();
        assertEquals(View.GONE, home.excel.getVisibility());
        home.tanzimat.performClick();
        assertEquals(SettingLaserActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkNameWithoutSpaceHasNoModel() {
        // "TEK-FH1" has no space, so no model is read from it: the excel button hides and the info
        // shows "unknown".
        scan("TEK-FH1");
        FileHeaderSelectActivity home = listed();
        assertEquals(View.GONE, home.excel.getVisibility());
        assertEquals("unknown", text(info(home), R.id.model));
    }

    @Test
    public void secondCommandAtOnceIsBusy() {
        // The Engine singleton needs a context before it can send outside any screen.
        Engine.get().setContext(app);
        Result<?>[] out = new Result<?>[2];
        Engine.get().sendCommand(new CommandSerial(), r -> out[0] = r);
        // The second send is made while the first is still running. out[1] is checked with no
        // wait, so its Busy callback must run at once, during sendCommand.
        Engine.get().sendCommand(new CommandSerial(), r -> out[1] = r);
        assertTrue(out[1] != null && out[1].getResult() == Result.EnumResult.Busy);
        // The first command still ends later with Success.
        Host.waitFor(() -> out[0] != null);
        assertEquals(Result.EnumResult.Success, out[0].getResult());
    }

    @Test
    public void countedFrameCutShortTimesOut() throws IOException {
        Host.device(request -> "005ab");
        Engine.get().setContext(app);
        // With the byte counter on, the "005ab" reply is read as a counted frame that the test
        // expects to be cut short, so after the 300 ms timeout the result is Timeout.
        assertEquals(Result.EnumResult.Timeout, Host.send(new CommandSerial() {
            @Override
            public boolean hasByteCounter() {
                return true;
            }

            @Override
            public Integer getTimeout() {
                return 300;
            }
        }).getResult());
    }

    @Test
    public void retryRepeatsTheStepThatFailed() throws IOException {
        // With no printer left, the home screen's first load fails and shows the retry holder with
        // connection_error.
        Host.tearDown();
        FileHeaderSelectActivity home = (FileHeaderSelectActivity) Host.home();
        Host.waitFor(() -> home.retry_holder.getVisibility() == View.VISIBLE);
        assertTrue(Host.screen(home).contains(app.getString(R.string.connection_error)));
        // The light buttons send without a callback: with no printer nothing may happen.
        home.findViewById(R.id.on).performClick();
        // Gives the light command time to fail with no printer, with no effect on the test.
        Host.pass(500);
        restartPrinter();
        printOn();
        // Retrying reruns the step that failed, which now finds printing on and shows
        // print_ready_on.
        home.retry_holder.performClick();
        Host.waitFor(() -> home.print_ready_on.getVisibility() == View.VISIBLE);

        // Closing the printer makes the command behind off_btn fail, which shows the error toast
        // and the retry holder again.
        printer.close();
        home.findViewById(R.id.off_btn).performClick();
        Host.waitFor(() -> home.retry_holder.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        restartPrinter();
        printOn();
        home.retry_holder.performClick();
        Host.waitFor(() -> home.files_cat.getAdapter() != null);
        assertEquals(View.VISIBLE, home.main_content.getVisibility());
        // Each new socket's network request replaced the last: the engine's one and the join's.
        assertEquals(2, shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().size());
    }

    /** The phone's scan finds only the named network. */
    private void scan(String network) {
        // A fixed BSSID with the given SSID. HostWifi's startScan then reports this single result
        // as a fresh scan.
        ScanResult found = new ScanResult();
        found.SSID = network;
        found.BSSID = "02:00:00:00:00:02";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(found));
    }

    /** Reaches the home screen and waits for its category list. */
    private static FileHeaderSelectActivity listed() {
        FileHeaderSelectActivity home = (FileHeaderSelectActivity) Host.home();
        Host.waitFor(() -> home.files_cat.getAdapter() != null);
        // Gives the grid time to lay out its tiles after the adapter is set, since
        // categoryOpensItsFileBrowser measures a tile.
        Host.pass(200);
        assertEquals(View.VISIBLE, home.main_content.getVisibility());
        return home;
    }

    /** Puts the printer into the printing state through the app's engine. */
    private static void printOn() {
        Host.send(new CommandPrintOn(1, 20000));
    }

    /** Taps the info button and returns the dialog that opens. */
    private static Dialog info(Activity home) {
        // Remembers the current dialog, so the wait ends only when the info tap has opened a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.info).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** The screen goes to the back and comes to the front again. */
    private static void resume(Activity activity) {
        // Pause and then resume, with no stop in between, is enough to run the screen's on-resume
        // check of the print state.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private void restartPrinter() throws IOException {
        // Uses the same network name as setUp, on port 9100, so the app reaches it again. Each
        // call makes a new printer and keeps only the latest for tearDown.
        printer = new PrinterStandIn("TEK-FHP 0001", 9100);
        printer.start();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A device that answers the print state as off, COM06 with the given categories and anything else with OK. */
    private static List<String> device(String categories) throws IOException {
        // Any request other than COM20 and COM06, the serial included, is answered with OK.
        return Host.device(request -> request.startsWith("COM20") ? "PRINT OFF" : request.startsWith("COM06") ? categories : "OK");
    }
}

/*
 * Runs SetActivity, the label editor, against the printer that Host sets up, using native graphics
 * so labels and glyphs are really drawn. Tests reach the editor either through the home screen and
 * file browser (browse, card, editor) or directly with handOver, which plants an empty file 1 in
 * FileDataHolder. Items go in through add and are written with save. Saving and printing finish
 * later, so tests wait with Host.waitFor or the longer waitLong. Results are checked on screen, in
 * toasts, with commands sent through Host.send, and by reading the printer's stored file
 * reflectively with field.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Size;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.ControlHolder;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.model.BitmapModel;
import com.selsatra.editor.model.FileDataHolder;
import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.CommandPrintOnCheck;
import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.CommandWriteFile;
import com.selsatra.editor.network.Result;
import com.selsatra.editor.parcels.DSParcel;
import com.selsatra.editor.parcels.SSParcel;
import com.selsatra.editor.parcels.TSParcel;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import printerstub.PrinterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's printer jobs against the printer stand-in: save the label to its printer file,
 * open it again from the browser, print with it, clear it, and the device settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetActivityPrinterTest {

    /**
     * browse sets this field, and card and editor read it. Tests that start with handOver leave it
     * null, so card and editor only work after browse.
     */
    private ActivityController<FileBrowserActivity_> browser;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void savesTheLabelAndOpensItAgainFromTheBrowser() {
        browse();
        // Clicking card 1 starts the editor on that printer file, and editor picks it up from the
        // browser.
        card(1).performClick();
        ActivityController<SetActivity_> set = editor();
        SetActivity e = set.get();
        add(e, "Text", R.id.contentText, null, "HELLO", R.id.createText);
        add(e, "Barcode", R.id.barContentText, null, "12345", R.id.crateBarcode);
        add(e, "Date", R.id.showDateSettings, "dsdata", new DSParcel('S', '-', "DD", "MM", "YY", 1, 2, 3), R.id.createDate);
        add(e, "Counter", R.id.showSerialSettings, "ssdata", new SSParcel(5, 5, 500), R.id.createSerial);
        add(e, "Time", R.id.showTimeSettings, "tsdata", new TSParcel('2', 3), R.id.createTime);
        add(e, "Variable", R.id.contentVariable, null, "NAME", R.id.createVariable);
        // Each item's stored form is kept here to compare with the label after it is reopened from
        // the printer.
        List<String> made = bodies(e);
        assertEquals(6, made.size());

        // The first name is refused with R.string.corret_name on screen; label_1 is then accepted.
        save(e, "bad name");
        assertTrue(Host.screen(e).contains(e.getString(R.string.corret_name)));
        save(e, "label_1");
        waitLong(() -> Host.screen(e).contains(e.getString(R.string.success)));
        e.findViewById(R.id.menu_back).performClick();
        assertTrue(e.isFinishing());
        // The editor is destroyed and the browser restarted so the browser reloads its list from
        // the printer. isLoading turning false marks the end of that reload.
        set.pause().stop().destroy();
        browser.restart().start().resume();
        Host.waitFor(() -> !browser.get().isLoading);
        assertEquals("label_1", FileBrowserActivityTest.text(card(1)));

        card(1).performClick();
        SetActivity again = editor().get();
        assertTrue(Host.screen(again).contains("label_1"));
        // Reopening must give back the same items in the same order with the same bytes.
        assertEquals(made, bodies(again));
        again.findViewById(R.id.menu_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveFailureIsReportedAndTheLabelStaysUnsaved() {
        Host.home();
        SetActivity e = handOver();
        add(e, "Text", R.id.contentText, null, "HELLO", R.id.createText);
        // The printer is removed after the item is added, so the save fails. The editor shows the
        // failure text and still treats the label as unsaved, which is why print refuses.
        Host.tearDown();
        save(e, "label_4");
        Host.waitFor(() -> e.getString(R.string.saveerror).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.screen(e).contains(e.getString(R.string.failure)));
        e.findViewById(R.id.printerBtn).performClick();
        assertEquals(e.getString(R.string.please_save_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printsOnlyASavedLabelAndStops() {
        Host.home();
        SetActivity e = handOver();
        TextView print = e.findViewById(R.id.printerBtn);
        // There are three stages: an empty label gives no_item, an unsaved label gives
        // please_save_first, and a saved label starts printing.
        print.performClick();
        assertEquals(e.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());
        add(e, "Text", R.id.contentText, null, "HELLO", R.id.createText);
        print.performClick();
        assertEquals(e.getString(R.string.please_save_first), ShadowToast.getTextOfLatestToast());
        save(e, "label_2");
        waitLong(() -> Host.screen(e).contains(e.getString(R.string.success)));

        print.performClick();
        Host.waitFor(() -> "PRINT ON 001".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(e.getString(R.string.print_ready_on), print.getText().toString());
        // While printing, the add menu cannot be clicked and back does not leave the editor.
        assertFalse(e.findViewById(R.id.menu_add).isClickable());
        e.findViewById(R.id.menu_back).performClick();
        assertFalse(e.isFinishing());
        // CommandPrintOnCheck asks the printer directly, which confirms that printing is on at the
        // printer and not only on screen.
        assertEquals("PRINT ON 001", Host.send(new CommandPrintOnCheck()).getStringData());

        print.performClick();
        // A second press stops printing. The add menu becoming clickable again marks that the stop
        // has finished.
        Host.waitFor(() -> e.findViewById(R.id.menu_add).isClickable());
        assertEquals(e.getString(R.string.print_ready_off), print.getText().toString());
        assertEquals("PRINT OFF", Host.send(new CommandPrintOnCheck()).getStringData());
    }

    @Test
    public void deletesTheFileOnThePrinter() {
        browse();
        card(1).performClick();
        ActivityController<SetActivity_> set = editor();
        SetActivity e = set.get();
        add(e, "Text", R.id.contentText, null, "HELLO", R.id.createText);
        save(e, "label_3");
        waitLong(() -> Host.screen(e).contains(e.getString(R.string.success)));
        // The printer's listing for slot 1 begins with the slot number and the saved name.
        assertTrue(Host.send(new CommandGetFileNames(1)).getStringData().startsWith("001:label_3V"));

        e.findViewById(R.id.menu_save).performClick();
        Host.menu("Clear printer file");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the clear finishes the editor.
        Host.waitFor(e::isFinishing);
        set.pause().stop().destroy();
        browser.restart().start().resume();
        Host.waitFor(() -> !browser.get().isLoading);
        // After the clear, the browser shows the slot under its empty name, and the printer's
        // listing for slot 1 no longer starts with label_3.
        assertEquals("EMPTY 001", FileBrowserActivityTest.text(card(1)));
        assertTrue(Host.send(new CommandGetFileNames(1)).getStringData().startsWith("001:I"));
    }

    @Test
    public void deviceSettingsOpenForTheModel() throws Exception {
        Host.home();
        handOver().findViewById(R.id.menu_pop).performClick();
        Host.menu("Device settings");
        assertEquals(SettingActivity_.class.getName(), started().getComponent().getClassName());

        // Setting up again with a TEK-LD name switches the model. The same menu entry must then
        // open SettingLaserActivity_ instead of SettingActivity_.
        Host.setUp("TEK-LD 0001");
        Host.home();
        handOver().findViewById(R.id.menu_pop).performClick();
        Host.menu("Device settings");
        assertEquals(SettingLaserActivity_.class.getName(), started().getComponent().getClassName());
    }

    /**
     * The COM20 chain sends every part of each step: the picture in parts 1 to maxPart + 1, each
     * static glyph in 512-byte sub-parts, the design stream, and for a label with a variable item
     * the character sizes and the 95 variable glyphs. The printer ends with exactly the bytes given.
     */
    @Test
    public void writeChainSendsEveryPart() {
        Host.home();
        SetActivity e = handOver();
        // The variable item is placed in the editor, which runs the chain, and not in c.
        add(e, "Variable", R.id.contentVariable, null, "V", R.id.createVariable);
        CommandWriteFile c = new CommandWriteFile(1);
        c.setParcels(new ArrayList<>());
        // 160 x 55 dots are 1100 bytes: maxPart 2
        c.setSize(new Size(55, 160));
        c.setMainPicBytes(bytes(1100));
        // There are 16 static glyphs of 513 bytes each. That is one byte more than a 512-byte
        // sub-part, so each one needs two sub-parts.
        c.setNumberAndSigns(glyphs(16, 513));
        // There are 95 variable glyphs of 3 bytes each, and each fits in a single part.
        c.setNumberAndSignsDynamics(glyphs(95, 3));
        c.setEditorPartBytes(bytes(1024));
        c.setStep(1);
        // The array carries the callback's Result out of the lambda. null means the chain has not
        // finished yet.
        Result[] done = new Result[1];
        e.sendWriteCommand(c, data -> done[0] = data);
        waitLong(() -> done[0] != null);
        assertEquals(Result.EnumResult.Success, done[0].getResult());

        // Host's printer field is static, so it is read with a null target. The printer's files
        // map is then looked up for slot 1.
        Object file = ((Map<?, ?>) field(field(null, Host.class, "printer"), PrinterStandIn.class, "files")).get(1);
        // The Byte[] inputs are unboxed so they can be compared with the stored byte[].
        assertArrayEquals(ArrayUtils.toPrimitive(c.getMainPicBytes()), (byte[]) field(file, "picture"));
        assertArrayEquals(ArrayUtils.toPrimitive(c.getEditorPartBytes()), (byte[]) field(file, "stream"));
        Map<?, ?> glyphs = (Map<?, ?>) field(file, "glyphs");
        // 16 glyphs times 2 sub-parts, plus 95 single parts, gives 127 entries.
        assertEquals(16 * 2 + 95, glyphs.size());
        byte[] last = new byte[512];
        last[0] = 15;
        // The expected value is a 512-byte part holding one byte 15 followed by zeros: what is
        // left of a 513-byte glyph filled with 15 after its first 512 bytes.
        assertArrayEquals(last, (byte[]) glyphs.get("2151"));
        assertEquals(2, ((Map<?, ?>) field(file, "charSizes")).size());
    }

    /** Hands the editor an empty printer file 1, the way the browser opens an empty slot. */
    private static SetActivity handOver() {
        // This stands in for the browser's read of file 1. staticHolder is static and so would
        // outlive a test; it is replaced with a fresh ControlHolder before each start.
        FileDataHolder.get().setCommandReadFile(new CommandReadFile(1, true));
        FileDataHolder.get().setFilename("EMPTY 001");
        SetActivity.staticHolder = new ControlHolder();
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), SetActivity_.class));
    }

    /** Opens category 1 from the home screen. */
    private void browse() {
        Activity home = Host.home();
        GridView grid = home.findViewById(R.id.files_cat);
        // The category grid fills in later, so the test waits for its adapter before clicking item
        // 0, which is category 1.
        Host.waitFor(() -> grid.getAdapter() != null);
        shadowOf(grid).performItemClick(0);
        // The browser is rebuilt from the intent the home screen started, so the test holds its
        // controller and can restart it later.
        browser = Robolectric.buildActivity(FileBrowserActivity_.class, started()).setup();
        Host.waitFor(() -> !browser.get().isLoading);
    }

    private ActivityController<SetActivity_> editor() {
        return FileBrowserActivityTest.editor(browser);
    }

    /**
     * Adds an item from the add menu: types the value into the field, or, with a key, hands back
     * the value as the settings dialog behind the field does; then presses create.
     */
    private static void add(SetActivity e, String item, int field, String key, Object value, int create) {
        e.findViewById(R.id.menu_add).performClick();
        Host.menu(item);
        if (key == null) {
            ((EditText) e.findViewById(field)).setText((String) value);
        } else {
            e.findViewById(field).performClick();
            // The field's click starts a settings screen. Its request is taken from started() and
            // answered with RESULT_OK and the parcel, the way that screen would answer.
            Intent asked = started();
            shadowOf(e).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(key, (Parcelable) value));
        }
        e.findViewById(create).performClick();
    }

    /** Saves to the printer under the name, from the file menu. */
    private static void save(SetActivity e, String name) {
        e.findViewById(R.id.menu_save).performClick();
        Host.menu("Save to printer");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fileName)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is only a short pass. Success shows up later, so callers wait for it themselves.
        Host.pass(40);
    }

    /** Each item's stored form: type, place, text, font and settings. */
    private static List<String> bodies(SetActivity e) {
        List<String> out = new ArrayList<>();
        // The private holder field is read and iterated in order as a list of ControlBase.
        for (ControlBase c : (List<ControlBase>) field(e, SetActivity.class, "holder")) {
            // The class name plus the item's file bytes are recorded, so two lists match only when
            // types, order and bytes all agree.
            out.add(c.getClass().getSimpleName() + Arrays.toString(c.getOpenDocBodyPerControlBytes()));
        }
        return out;
    }

    /** Host.waitFor for the COM20 chain, which may take longer than 20 s on a busy machine. */
    private static void waitLong(BooleanSupplier condition) {
        // The loop checks at most 2500 times with Host.pass(20) between checks, 50 s in all. The
        // assert then fails the test if the condition never held.
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Host.pass(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns. Each call therefore yields the
        // next started activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private CardView card(int f) {
        return FileBrowserActivityTest.card(browser.get(), f);
    }

    private static Byte[] bytes(int n) {
        Byte[] out = new Byte[n];
        for (int i = 0; i < n; i++) {
            // The product wraps to a byte: i = 37 gives 259, which is kept as 3. The varied
            // pattern makes a misplaced part show up in the comparison.
            out[i] = (byte) (i * 7);
        }
        return out;
    }

    /** n glyphs of len bytes, glyph i filled with i. */
    private static List<BitmapModel> glyphs(int n, int len) {
        List<BitmapModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Byte[] b = new Byte[len];
            Arrays.fill(b, (byte) i);
            // Every glyph gets the same 8 x 8 size; len alone sets how many bytes it holds.
            list.add(new BitmapModel(new Size(8, 8), b));
        }
        return list;
    }

    private static Object field(Object o, String name) {
        // getDeclaredField looks only at the runtime class of o. So o must be non-null, and an
        // inherited field is not found.
        return field(o, o.getClass(), name);
    }

    /** A private field's value: the editor's items and the stand-in's stored file, as read back. */
    private static Object field(Object o, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException x) {
            // A missing field or refused access fails the test with the reflective cause attached.
            throw new IllegalStateException(x);
        }
    }

    /** A printer that is not rotated gets each variable glyph drawn: 'A' (glyph 33) has ink and paper. */
    @Test
    public void variableGlyphsAreDrawnForAPrinterThatIsNotRotated() throws Exception {
        // The test switches to a TEK-LDP model before opening the editor, and the variable glyphs
        // are drawn with native graphics.
        Host.setUp("TEK-LDP 0001");
        Host.home();
        SetActivity e = handOver();
        add(e, "Variable", R.id.contentVariable, null, "V", R.id.createVariable);
        save(e, "label_5");
        waitLong(() -> Host.screen(e).contains(e.getString(R.string.success)));
        // The glyph is read from the file stored on the printer after the save.
        byte[] a = (byte[]) ((Map<?, ?>) field(printerFile(), "glyphs")).get("4330");
        int partial = 0;
        for (byte b : a) {
            // A byte other than 0x00 and 0xff has both set and clear bits. One such byte is enough
            // to show the glyph is neither blank nor solid.
            partial += b != 0 && b != (byte) 0xff ? 1 : 0;
        }
        assertTrue(partial > 0);
    }

    /** The glyphs of the automatic items (date, time, counter) do not change with the variable spacing. */
    @Test
    public void autoItemGlyphsKeepTheirShapeWhateverTheVariableSpacing() {
        Host.home();
        SetActivity e = handOver();
        add(e, "Text", R.id.contentText, null, "HELLO", R.id.createText);
        save(e, "label_6");
        waitLong(() -> Host.screen(e).contains(e.getString(R.string.success)));
        // This is the snapshot taken before the spacing change.
        Map<String, String> glyphs = autoGlyphs();
        e.findViewById(R.id.menu_pop).performClick();
        Host.menu("Variable spacing");
        // The spacing screen's answer is delivered with psddata 20, and the holder must then
        // report itself modified.
        shadowOf(e).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("psddata", 20));
        ControlHolder holder = (ControlHolder) field(e, SetActivity.class, "holder");
        assertTrue(holder.isModify());
        save(e, "label_6");
        // The test waits for isModify to clear rather than for the success text, because that text
        // is already on screen from the first save.
        waitLong(() -> !holder.isModify());
        assertEquals(glyphs, autoGlyphs());
    }

    private static Object printerFile() {
        // This is the same reflective path as in writeChainSendsEveryPart: Host's static printer
        // field, then its files map at slot 1.
        return ((Map<?, ?>) field(field(null, Host.class, "printer"), PrinterStandIn.class, "files")).get(1);
    }

    /** The stored glyphs of the automatic items (parts P2...), as text. */
    private static Map<String, String> autoGlyphs() {
        // TreeMap sorts by key, so a failing comparison prints in a stable order. Map equality
        // itself does not depend on order.
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<?, ?> g : ((Map<?, ?>) field(printerFile(), "glyphs")).entrySet()) {
            if (g.getKey().toString().startsWith("2")) {
                // Values are kept as text so Map.equals compares their contents; byte[] values
                // would be compared by identity.
                out.put(g.getKey().toString(), Arrays.toString((byte[]) g.getValue()));
            }
        }
        // An empty selection would make the later equality pass trivially, so it fails the test
        // here.
        assertFalse(out.isEmpty());
        return out;
    }
}

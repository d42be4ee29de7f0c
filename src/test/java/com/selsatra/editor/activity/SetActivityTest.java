/*
 * Robolectric tests that drive the label editor through its own widgets. They open it on an empty
 * file slot, add fields from the add popup menu, move and edit them, and round-trip the settings
 * dialogs. They also save a label to a simulated phone folder and open it again. The private
 * helpers near the top do the taps, typing, held presses, drags and popup picks, and read results
 * back from the activity's private holder, the field list or the pixels of the paper bitmap. Each
 * test relies on setUp having reset the host and the touch pump, and on editor() filling the
 * engine and file singletons before the activity starts.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.selsatra.editor.Host;
import com.selsatra.editor.HostPhone;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.CategorialFileBrowserViewHolder;
import com.selsatra.editor.biz.ControlHolder;
import com.selsatra.editor.biz.Metrics;
import com.selsatra.editor.biz.PaperDrawer;
import com.selsatra.editor.biz.TouchPumper;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.BarcodeControl;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.controls.ImageControl;
import com.selsatra.editor.controls.SerialControl;
import com.selsatra.editor.controls.TimeControl;
import com.selsatra.editor.model.FileDataHolder;
import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.parcels.BCParcel;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives the paper and barcode bitmaps real pixels, which ink() counting and
 * the sameAs comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
        // The app's static touch pump still holds the screens of earlier tests.
        Field pump = TouchPumper.class.getDeclaredField("_instance");
        // The field is private and static, so it is made accessible and written with a null
        // target; writing null drops the instance that earlier tests filled.
        pump.setAccessible(true);
        pump.set(null, null);
        HostPhone.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Opens the editor on an empty slot as the file browser hands it over. */
    private static SetActivity editor(String kind) {
        // The activity reads these singletons while it starts, so they must be set before
        // Host.start; withoutAReadFileTheEditorJustCloses shows that a null read command makes the
        // editor finish at once.
        Engine.get().setContext(RuntimeEnvironment.getApplication());
        Engine.get().setKind(kind);
        FileDataHolder.get().setCommandReadFile(new CommandReadFile(5, true));
        FileDataHolder.get().setFilename("EMPTY 005");
        // A new holder on every call keeps fields made by an earlier editor out of this one.
        SetActivity.staticHolder = new ControlHolder();
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), SetActivity_.class));
    }

    private static SetActivity editor() {
        // Most tests use this kind; fieldRulesHold and aFlingScrollsThePageWithTheRuler pass other
        // kinds to get a different add menu or page.
        return editor("\"TEK-FHP 0001\"");
    }

    /** Taps a button that opens a popup menu, then the item titled so (if any); returns the titles. */
    @SuppressWarnings("unchecked")
    private static List<String> menu(Activity a, int button, String title) throws Exception {
        tap(a, button);
        ShadowLooper.idleMainLooper();
        // The popup is a separate window outside the activity's view tree, so the helper reads
        // WindowManagerGlobal's private list of root views and takes the last one added as the
        // open menu.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> windows = (List<View>) views.get(WindowManagerGlobal.getInstance());
        // The first ListView found depth-first inside that window holds one MenuItem per entry, in
        // display order.
        ListView items = (ListView) find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItemAtPosition(i)).getTitle().toString());
        }
        if (title != null) {
            // The click position is the title's index in the list just read, so the menu's own
            // item handler runs as if the user had tapped it.
            items.performItemClick(null, titles.indexOf(title), 0);
            // Idling lets whatever the menu item posted to the main looper run before the caller
            // looks at the screen.
            ShadowLooper.idleMainLooper();
        }
        return titles;
    }

    private static View find(View v, Predicate<View> wanted) {
        // Pre-order depth-first search; the view itself is tested before its children, and the
        // first match wins.
        if (wanted.test(v)) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a plain View skips the loop and the
        // method returns null when it does not match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    private static String asked() {
        // Dialogs are shown through the main looper, so idling first makes sure the latest dialog
        // is the one just asked for.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        // Idling before the click makes sure the dialog is showing; idling after runs any work the
        // button's listener posts.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the editor's button and starts the dialog activity it asks for. */
    private static Activity dialog(SetActivity a, int button) {
        // Zero means the dialog activity was already requested in another way, for example by a
        // popup menu item in kerningAndFontsOfAutoAndVariableFields.
        if (button != 0) {
            tap(a, button);
        }
        // Peeking leaves the request queued, so close() can consume the same intent later when it
        // sends the result back.
        return Host.start(shadowOf(a).peekNextStartedActivityForResult().intent);
    }

    /** The dialog goes to the background and comes back, as when the user looks at another app. */
    private static void away(Activity d) {
        // Only pause and resume are called, without stop or recreation, so the dialog instance and
        // its views stay as they are.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
    }

    /** Taps the dialog's button and hands its result back to the editor. */
    private static void close(SetActivity a, Activity d, int button) {
        // The tap makes the dialog call setResult; the shadow keeps that code and intent, and they
        // are read back here.
        tap(d, button);
        // Robolectric does not send results back by itself; this consumes the queued request and
        // passes the dialog's result to the editor's result handling.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    /** Answers the picker asked for last with the Uri. */
    private static void pick(Activity a, Uri uri) {
        // Consumes the next queued request for a result and answers it with RESULT_OK and the Uri
        // as data, the way a document picker returns.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    private static ControlHolder holder(SetActivity a) throws Exception {
        // The holder is a private field, so reflection is the only way to check which ControlBase
        // objects the editor holds; tests compare them by identity.
        Field f = SetActivity.class.getDeclaredField("holder");
        f.setAccessible(true);
        return (ControlHolder) f.get(a);
    }

    private static ControlBase selected(SetActivity a) throws Exception {
        return holder(a).getSelectedControl();
    }

    /** The labels of the field list. */
    private static String list(SetActivity a) {
        // Each row's label is followed by a bar, so an empty list gives "" and two fields give
        // "New text|Date|", the form the assertions expect.
        LinearLayout rows = a.findViewById(R.id.controlList);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            s.append(((TextView) rows.getChildAt(i).findViewById(R.id.txt)).getText()).append('|');
        }
        return s.toString();
    }

    /**
     * After setting the text, the done action is sent as the keyboard would, for listeners that
     * act on it rather than on each change.
     */
    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        ((EditText) a.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void tap(Activity a, int button) {
        a.findViewById(button).performClick();
    }

    /**
     * setProgress tells the bar's listener that fromUser is false.
     */
    private static void seek(Activity a, int bar, int progress) {
        ((SeekBar) a.findViewById(bar)).setProgress(progress);
    }

    private static void spin(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    private static String text(Activity a, int field) {
        return ((TextView) a.findViewById(field)).getText().toString();
    }

    /**
     * Checking a button that is already checked fires no change callback, so this only has an
     * effect on unchecked buttons.
     */
    private static void check(Activity a, int button) {
        ((CompoundButton) a.findViewById(button)).setChecked(true);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and position matter
        // to the views under test.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags from x, y on the view by 63 pixels each way. */
    private static void drag(View v, float x, float y) {
        // The move and the up both land 63 pixels right of and below the start point.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 63, y + 63);
        touch(v, MotionEvent.ACTION_UP, x + 63, y + 63);
    }

    private static void hold(Activity a, int button, long millis) {
        // Between down and up the main looper clock moves forward, so repeat steps posted with
        // delays run as during a real long press; in movesSelectedFieldByButtonsFieldsDragAndBars,
        // 650 ms on the plus button takes x from 10 to 14.
        touch(a.findViewById(button), MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(a.findViewById(button), MotionEvent.ACTION_UP, 1, 1);
    }

    private static Bitmap paper(SetActivity a) {
        // The paper is the bitmap inside the ImageView's drawable, the same bitmap whose pixels
        // ink() counts.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.paper)).getDrawable()).getBitmap();
    }

    /** Dark grey pixels of the paper in the box of the field. */
    private static int ink(SetActivity a, ControlBase c) {
        Bitmap b = paper(a);
        Metrics m = new Metrics(a);
        // The field's left and top are shifted by 5 millimetres' worth of pixels, the same offset
        // the drag targets use in movesSelectedFieldByButtonsFieldsDragAndBars.
        int left = (int) c.getLeft() + (int) (m.getPixInMilX() * 5);
        int top = (int) c.getTop() + (int) (m.getPixInMilY() * 5);
        int n = 0;
        // Both loops stop at the edge of the bitmap, so a field that extends past the paper is
        // counted only where it overlaps.
        for (int x = left; x < left + c.getSize().x && x < b.getWidth(); x++) {
            for (int y = top; y < top + c.getSize().y && y < b.getHeight(); y++) {
                // The mask drops alpha and keeps the 24 colour bits.
                int p = b.getPixel(x, y) & 0xffffff;
                // A remainder of zero mod 0x10101 holds only when red, green and blue are equal;
                // 0x404040 is 0x40 × 0x10101 and counts, 0x404041 does not, and 0xb0b0b0 is grey
                // but not below 0xa0a0a0, so it is too light to count.
                n += p % 0x10101 == 0 && p < 0xa0a0a0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Adds a field of the kind from the add menu and puts it at x, y (fifths of a millimetre). */
    private static ControlBase add(SetActivity a, String kind, int create, int x, int y) throws Exception {
        // A null kind skips the menu, for callers that have already opened the right panel, as
        // image() does.
        if (kind != null) {
            menu(a, R.id.menu_add, kind);
        }
        tap(a, create);
        // Typed coordinates go through the done action, which places the field; the helper then
        // returns whatever the editor has selected, taken to be the new field.
        type(a, R.id.locX, String.valueOf(x));
        type(a, R.id.locY, String.valueOf(y));
        return selected(a);
    }

    /** Adds an image: a press before picking one adds nothing, then a black picture of 40 x 20 is picked. */
    private static ControlBase image(SetActivity a) throws Exception {
        menu(a, R.id.menu_add, "Image");
        // The first press comes before any picture has been chosen and must only show the toast.
        tap(a, R.id.createImage);
        assertEquals(a.getString(R.string.please_select_image_first), ShadowToast.getTextOfLatestToast());
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Opaque black so that every pixel of the picture counts as ink.
        b.eraseColor(0xff000000);
        try (FileOutputStream out = new FileOutputStream(new File(HostPhone.dir, "pic.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(a, R.id.selectImage);
        pick(a, HostPhone.uri("pic.png"));
        // Kind is null here because the Image panel is already open from the menu step above.
        return add(a, null, R.id.createImage, 150, 60);
    }

    @Test
    public void editorOpensFromAnEmptySlotOfACategory() throws Exception {
        AdapterView<?> categories = Host.home().findViewById(R.id.files_cat);
        // Categories load asynchronously, so the test waits until the adapter has at least one
        // entry.
        Host.waitFor(() -> categories.getCount() > 0);
        shadowOf(categories).performItemClick(0);
        Activity browser = Host.next();
        Host.waitFor(() -> Host.screen(browser).contains("EMPTY"));
        // The first clickable view whose tag is a file browser view holder is the slot that is
        // tapped; the screen check above makes sure an empty slot is listed.
        find(browser.findViewById(R.id.files_list),
                v -> v.getTag() instanceof CategorialFileBrowserViewHolder && v.hasOnClickListeners()).performClick();
        SetActivity a = Host.next();
        ControlBase text = add(a, "Text", R.id.createText, 0, 0);
        ControlBase date = add(a, "Date", R.id.createDate, 100, 40);
        assertEquals("New text|Date|", list(a));
        // Both fields must have drawn some dark grey into their boxes on the paper.
        assertTrue(ink(a, text) > 0 && ink(a, date) > 0);
    }

    @Test
    public void addsEachKindOfFieldAtItsPlace() throws Exception {
        SetActivity a = editor();
        List<ControlBase> fields = new ArrayList<>();
        fields.add(add(a, "Text", R.id.createText, 0, 0));
        // Each field gets its own cell on a 60 by 30 grid of fifths of a millimetre, so each ink
        // check looks at its own box.
        fields.add(add(a, "Date", R.id.createDate, 60, 0));
        fields.add(add(a, "Time", R.id.createTime, 120, 0));
        fields.add(add(a, "Counter", R.id.createSerial, 180, 0));
        fields.add(add(a, "Variable", R.id.createVariable, 0, 30));
        fields.add(add(a, "Barcode", R.id.crateBarcode, 0, 60));
        fields.add(image(a));
        // The variable field is labelled Unknown and the image Picture in the list.
        assertEquals("New text|Date|Time|Counter|Unknown|Barcode|Picture|", list(a));
        for (ControlBase c : fields) {
            // The class name is the failure message, so a failing assertion names the kind of
            // field that drew nothing.
            assertTrue(c.getClass().getSimpleName(), ink(a, c) > 0);
        }
    }

    @Test
    public void fieldRulesHold() throws Exception {
        // This kind's add menu has no Variable entry, which the next line checks.
        SetActivity a = editor("\"TEK-FH 0001\"");
        assertFalse(menu(a, R.id.menu_add, null).contains("Variable"));
        ControlBase time = add(a, "Time", R.id.createTime, 0, 0);
        menu(a, R.id.menu_add, "Time");
        // A second time field is refused with a toast, and the selection stays on the first one.
        tap(a, R.id.createTime);
        assertEquals(a.getString(R.string.only_one_time), ShadowToast.getTextOfLatestToast());
        assertEquals(time, selected(a));
        ControlBase counter = add(a, "Counter", R.id.createSerial, 0, 40);
        menu(a, R.id.menu_add, "Counter");
        tap(a, R.id.createSerial);
        assertEquals(a.getString(R.string.only_one_counter), ShadowToast.getTextOfLatestToast());
        assertEquals(counter, selected(a));
        menu(a, R.id.menu_add, "Text");
        tap(a, R.id.createText);
        assertEquals(a.getString(R.string.new_text), selected(a).getText());
        // The holder has only the time, the counter and the text; neither refused press added a
        // field.
        assertEquals(3, holder(a).size());
    }

    @Test
    public void movesSelectedFieldByButtonsFieldsDragAndBars() throws Exception {
        SetActivity a = editor();
        ControlBase text = add(a, "Text", R.id.createText, 10, 10);
        // The held steps are checked together below: x goes from 10 to 14 and y from 10 to 9.
        hold(a, R.id.xPlus, 650);
        hold(a, R.id.yMiuns, 150);
        assertEquals(new Point(14, 9), text.getLocInRealInt());
        assertEquals("14", text(a, R.id.locX));
        View paper = a.findViewById(R.id.paper);
        Metrics m = new Metrics(a);
        // The drag starts 2 pixels inside the field's top-left corner on the paper, so it grabs
        // the field; only lower bounds are checked because the result depends on the scale.
        drag(paper, text.getLeft() + (int) (m.getPixInMilX() * 5) + 2, text.getTop() + (int) (m.getPixInMilY() * 5) + 2);
        Point placed = text.getLocInRealInt();
        assertTrue(placed.x > 60 && placed.y > 55);
        assertEquals(String.valueOf(placed.x), text(a, R.id.locX));
        // After the lock, the same drag must leave the field where it is.
        tap(a, R.id.lockDrag);
        assertEquals(a.getString(R.string.items_fixed), ShadowToast.getTextOfLatestToast());
        drag(paper, text.getLeft() + (int) (m.getPixInMilX() * 5) + 2, text.getTop() + (int) (m.getPixInMilY() * 5) + 2);
        assertEquals(placed, text.getLocInRealInt());
        SeekBar bar = a.findViewById(R.id.mvx);
        assertEquals(View.VISIBLE, a.findViewById(R.id.moveObject).getVisibility());
        // A tap at the middle of the bar sets its progress, and the field's left edge in pixels
        // must then equal that progress.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1);
        assertEquals(bar.getProgress(), (int) text.getLeft());
    }

    @Test
    public void editsTextSizesAndListOfFields() throws Exception {
        SetActivity a = editor();
        ControlBase text = add(a, "Text", R.id.createText, 0, 0);
        type(a, R.id.contentText, "ABC");
        // Holding the plus button for 450 ms leaves a font size of 16.
        hold(a, R.id.fontPlus, 450);
        assertEquals("ABC 16", text.getText() + " " + text.getFontParcel().getFontSize());
        ControlBase bar = add(a, "Barcode", R.id.crateBarcode, 0, 40);
        type(a, R.id.barContentText, "777");
        int width = bar.getSizeInReal().x;
        // A zero-length hold gives a single step, so the shown width is exactly one more than
        // before.
        hold(a, R.id.sizePlus, 0);
        // A barcode's name is its content.
        assertEquals("777 " + (width + 1), bar.getName() + " " + text(a, R.id.sizeSize));
        ControlBase variable = add(a, "Variable", R.id.createVariable, 0, 80);
        type(a, R.id.contentVariable, "V1");
        assertEquals("V1", variable.getText());
        type(a, R.id.fontSize, "30");
        assertEquals(30, variable.getFontParcel().getFontSize());
        tap(a, R.id.controlListBtn);
        LinearLayout rows = a.findViewById(R.id.controlList);
        // Rows are in order of creation, so row 0 is the text field and row 1 is the barcode.
        rows.getChildAt(0).findViewById(R.id.txt).performClick();
        assertEquals(text, selected(a));
        rows.getChildAt(1).findViewById(R.id.del).performClick();
        assertEquals(a.getString(R.string.do_u_want_delete_selected), asked());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The text field's row now shows its content, ABC, instead of New text.
        assertEquals("ABC|Unknown|", list(a));
        // After the delete, row 1 is the variable; with it selected, the create button of its
        // panel asks a question whose positive answer removes it, as the list check shows.
        rows.getChildAt(1).findViewById(R.id.txt).performClick();
        tap(a, R.id.createVariable);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ABC|", list(a));
    }

    @Test
    public void fontDialogReturnsChosenAndImportedFonts() throws Exception {
        SetActivity a = editor();
        menu(a, R.id.menu_add, "Text");
        Activity d = dialog(a, R.id.fontbtnText);
        ListView fonts = d.findViewById(R.id.font_list);
        // Two fonts are listed before any import.
        assertEquals(2, fonts.getCount());
        // Typing into the search narrows the list; Tahoma must come first.
        type(d, R.id.search, "t");
        assertEquals("Tahoma", fonts.getItemAtPosition(0));
        fonts.performItemClick(null, 0, 0);
        seek(d, R.id.fontSize, 30);
        for (int style : new int[]{R.id.bold, R.id.italic, R.id.underline, R.id.strikethrough}) {
            check(d, style);
        }
        close(a, d, R.id.select);
        tap(a, R.id.createText);
        // The four checked style boxes show up as four Y characters in the font style.
        assertEquals("tahoma.ttf 30 YYYY", selected(a).getFontParcel().getFontName() + " "
                + selected(a).getFontParcel().getFontSize() + " " + selected(a).getFontParcel().getFontStyle());
        // The phone folder is registered as external storage and the storage permission is granted
        // so the font dialog can import from it; the asset is copied under another name.
        ShadowEnvironment.addExternalDir(HostPhone.dir.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        Files.copy(a.getAssets().open("tahoma.ttf"), new File(HostPhone.dir, "MyFont.ttf").toPath());
        d = dialog(a, R.id.fontbtnText);
        tap(d, R.id.chooseFromMobile);
        pick(d, HostPhone.uri("MyFont.ttf"));
        // The imported font is added as a third entry.
        assertEquals(3, ((ListView) d.findViewById(R.id.font_list)).getCount());
        close(a, d, R.id.select);
        assertEquals("MyFont.ttf", selected(a).getFontParcel().getFontName());
        assertNotNull(selected(a).getFont());
    }

    @Test
    public void dateTimeAndCounterDialogsReturnTheirSettings() throws Exception {
        SetActivity a = editor();
        menu(a, R.id.menu_add, "Date");
        Activity d = dialog(a, R.id.showDateSettings);
        check(d, R.id.shamsi);
        int[] spinners = {R.id.seprator, R.id.firstPlace, R.id.secondPlace, R.id.thirdPlace};
        for (int i = 0; i < 4; i++) {
            // Separator, then first, second and third place spinners, with positions 1, 3, 2 and
            // 1.
            spin(d, spinners[i], new int[]{1, 3, 2, 1}[i]);
        }
        type(d, R.id.yearMod, "1");
        type(d, R.id.monthMod, "2");
        type(d, R.id.dayMod, "3");
        away(d);
        close(a, d, R.id.select);
        tap(a, R.id.createDate);
        PersianCalendar c = new PersianCalendar();
        // The expected text counts the offsets as 365 + 2 × 30 + 3 = 428 days from today in the
        // Persian calendar, printed as day, month (MONTH is zero-based, hence + 1) and a two-digit
        // year.
        c.add(PersianCalendar.JULIAN_DAY, 365 + 2 * 30 + 3);
        assertEquals(String.format("%02d-%02d-%02d", c.get(PersianCalendar.DAY_OF_MONTH), c.get(PersianCalendar.MONTH) + 1,
                c.get(PersianCalendar.YEAR) % 100), selected(a).getText());
        menu(a, R.id.menu_add, "Time");
        d = dialog(a, R.id.showTimeSettings);
        check(d, R.id.h12);
        check(d, R.id.hm);
        away(d);
        close(a, d, R.id.select);
        tap(a, R.id.createTime);
        TimeControl time = (TimeControl) selected(a);
        // The 12-hour and hour-minute choices come back as mode 2 and format 2, and the time shows
        // as four digits.
        assertEquals("2 2", time.getTsParcel().getMode() + " " + time.getTsParcel().getFormat());
        assertTrue(time.getText().matches("\\d{4}"));
        menu(a, R.id.menu_add, "Counter");
        d = dialog(a, R.id.showSerialSettings);
        type(d, R.id.start, "5");
        type(d, R.id.step, "2");
        type(d, R.id.end, "99");
        away(d);
        close(a, d, R.id.select);
        tap(a, R.id.createSerial);
        SerialControl counter = (SerialControl) selected(a);
        // A new counter shows its start value, 5, and keeps step 2 and end 99.
        assertEquals("5 5 2 99", counter.getText() + " " + counter.getSsParcel().getStart() + " "
                + counter.getSsParcel().getStep() + " " + counter.getSsParcel().getEnd());
    }

    @Test
    public void barcodeDialogReturnsTypeTextAndPreview() throws Exception {
        SetActivity a = editor();
        menu(a, R.id.menu_add, "Barcode");
        Activity d = dialog(a, R.id.showBarcodeSettigBtn);
        // The spinner position comes from the enum, so it follows the order of the barcode types.
        spin(d, R.id.barcode_type, BCParcel.BARCODE_TYPE.EAN_13.getPosition());
        type(d, R.id.barContentText, "4006381333931");
        check(d, R.id.show_text_true);
        away(d);
        tap(d, R.id.show_prev);
        Bitmap ban = BitmapFactory.decodeResource(a.getResources(), R.drawable.ban);
        // A valid EAN-13 code must give a preview that differs from the ban drawable.
        assertFalse(ban.sameAs(((BitmapDrawable) ((ImageView) d.findViewById(R.id.preview)).getDrawable()).getBitmap()));
        close(a, d, R.id.select);
        // Closing the dialog copies its content into the editor's barcode field.
        assertEquals("4006381333931", text(a, R.id.barContentText));
        tap(a, R.id.crateBarcode);
        BarcodeControl bar = (BarcodeControl) selected(a);
        assertEquals("EAN_13 true 4006381333931", bar.getBcParcel().getBarcode_type() + " "
                + bar.getBcParcel().isShow_text() + " " + bar.getName());
        assertFalse(ban.sameAs(bar.getBitmap()));
        type(a, R.id.barContentText, "ABC");
        // Content that EAN-13 cannot take, such as ABC, makes the field show the ban drawable.
        assertTrue(ban.sameAs(bar.getBitmap()));
    }

    @Test
    public void kerningAndFontsOfAutoAndVariableFields() throws Exception {
        SetActivity a = editor();
        ControlBase date = add(a, "Date", R.id.createDate, 0, 0);
        ControlBase variable = add(a, "Variable", R.id.createVariable, 0, 40);
        // Each popup item opens its dialog directly, so dialog() is called with zero; items and
        // the seeks and values below share index i.
        String[] items = {"Auto item spacing", "Variable spacing", "Auto item font", "Variable font"};
        int[] seeks = {R.id.kerningSeek, R.id.kerningSeek, R.id.fontSize, R.id.fontSize};
        int[] values = {7, 5, 20, 22};
        for (int i = 0; i < 4; i++) {
            menu(a, R.id.menu_pop, items[i]);
            Activity d = dialog(a, 0);
            seek(d, seeks[i], values[i]);
            close(a, d, R.id.select);
        }
        // Auto item settings reach the date field and variable settings reach the variable field:
        // size 20 and kerning 7 for the date, size 22 and kerning 5 for the variable.
        assertEquals("20 7 22 5", date.getFontParcel().getFontSize() + " " + date.getFontParcel().getKerning() + " "
                + variable.getFontParcel().getFontSize() + " " + variable.getFontParcel().getKerning());
        menu(a, R.id.menu_pop, items[0]);
        Activity d = dialog(a, 0);
        // Reopening the dialog shows the stored kerning; a change followed by cancel must leave
        // the field at 7.
        assertEquals(7, ((SeekBar) d.findViewById(R.id.kerningSeek)).getProgress());
        seek(d, R.id.kerningSeek, 1);
        close(a, d, R.id.cancel);
        assertEquals(7, date.getFontParcel().getKerning());
    }

    @Test
    public void newLabelAsksThenClearsThePaper() throws Exception {
        SetActivity a = editor();
        add(a, "Text", R.id.createText, 0, 0);
        add(a, "Date", R.id.createDate, 60, 20);
        menu(a, R.id.menu_save, "New");
        assertEquals(a.getString(R.string.close_and_new), asked());
        // The negative answer keeps both fields.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("New text|Date|", list(a));
        menu(a, R.id.menu_save, "New");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", list(a));
        // After the positive answer the paper must equal a fully opaque white bitmap of the same
        // size.
        Bitmap white = Bitmap.createBitmap(paper(a).getWidth(), paper(a).getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(0xffffffff);
        assertTrue(white.sameAs(paper(a)));
        // Adding works again after the clear.
        menu(a, R.id.menu_add, "Text");
        tap(a, R.id.createText);
        add(a, "Date", R.id.createDate, 60, 20);
        assertEquals("New text|Date|", list(a));
    }

    /** What the field writes into a label file; a time field's name is the time it showed. */
    private static byte[] bytes(ControlBase c) {
        // The body comes boxed, so it is copied into a primitive array one byte at a time.
        Byte[] body = c.getOpenDocBodyPerControlBytes();
        byte[] out = new byte[body.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = body[i];
        }
        // The time field gives null because its name is the time it showed, which changes between
        // save and open; two nulls compare as equal.
        return c instanceof TimeControl ? null : out;
    }

    @Test
    public void savesLabelToPhoneAndOpensItAgain() throws Exception {
        SetActivity a = editor();
        add(a, "Text", R.id.createText, 10, 10);
        type(a, R.id.contentText, "HELLO");
        add(a, "Date", R.id.createDate, 100, 10);
        add(a, "Counter", R.id.createSerial, 200, 10);
        add(a, "Barcode", R.id.crateBarcode, 10, 40);
        add(a, "Variable", R.id.createVariable, 200, 40);
        // The image is the sixth field and the time the seventh, at index 6, which the last
        // assertion reads.
        image(a);
        menu(a, R.id.menu_add, "Time");
        Activity d = dialog(a, R.id.showTimeSettings);
        check(d, R.id.h12);
        close(a, d, R.id.select);
        tap(a, R.id.createTime);
        String labels = list(a);
        List<byte[]> bodies = new ArrayList<>();
        for (ControlBase c : holder(a)) {
            bodies.add(bytes(c));
        }
        // The empty name and the name with a colon are refused; only the third name leads on to
        // the folder request.
        for (String name : new String[]{"", "a:b", "label"}) {
            menu(a, R.id.menu_save, "Save to phone");
            ShadowLooper.idleMainLooper();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).setText(name);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // The wrong filename toast stays the latest, so the valid name showed none of its own.
        assertEquals(a.getString(R.string.wrong_filename), ShadowToast.getTextOfLatestToast());
        Intent folder = shadowOf(a).getNextStartedActivityForResult().intent;
        // Only one folder request is queued, so neither refused name asked for a folder.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, folder.getAction());
        // The folder answer is a tree Uri with authority phone and document root; the label is
        // then expected as label.aw1 in HostPhone.dir.
        shadowOf(a).receiveResult(folder, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("phone", "root")));
        assertTrue(new File(HostPhone.dir, "label.aw1").length() > 0);
        menu(a, R.id.menu_save, "New");
        answer(DialogInterface.BUTTON_POSITIVE);
        menu(a, R.id.menu_save, "Open");
        pick(a, HostPhone.uri("label.aw1"));
        assertEquals(labels, list(a));
        for (int i = 0; i < bodies.size(); i++) {
            // Reopened fields must be in the same order and write the same bytes as before the
            // save; the field list text is the failure message.
            assertArrayEquals(labels, bodies.get(i), bytes(holder(a).get(i)));
        }
        // The time field's mode is a char, and the 12-hour choice reads back as '2'.
        assertEquals('2', ((TimeControl) holder(a).get(6)).getTsParcel().getMode());
    }

    @Test
    public void openRefusesFilesThatAreNotLabels() throws Exception {
        SetActivity a = editor();
        add(a, "Text", R.id.createText, 0, 0);
        // A header of one text field whose body runs past the end, then the trailer.
        byte[] cut = {(byte) 0x98, (byte) 0xcf, 1, 0, 0, 0, 101, (byte) 200, 0, 0, 0, 1, 2, 3,
                (byte) 0x98, (byte) 0xcf, 1, 2, 0, 0, 0, 1, 0, 7, 8, 120};
        // Three unreadable inputs: a short byte run, plain text, and the cut label described
        // above.
        byte[][] files = {{7, 8, 120}, "not a label, only some words".getBytes(), cut};
        for (int i = 0; i < 3; i++) {
            menu(a, R.id.menu_save, "Open");
            pick(a, HostPhone.file("f" + i, files[i]));
            assertEquals(a.getString(R.string.can_not_open_file), ShadowToast.getTextOfLatestToast());
            // After the first refused file the existing field is still there; after the later ones
            // the list is empty, as asserted.
            assertEquals(i == 0 ? "New text|" : "", list(a));
            // The toast is reset so the next pass cannot pass on a toast left from this one.
            ShadowToast.reset();
        }
        // The editor must still accept new fields after the refused opens.
        add(a, "Text", R.id.createText, 0, 0);
        add(a, "Date", R.id.createDate, 60, 20);
        assertEquals("New text|Date|", list(a));
    }

    @Test
    public void withoutAReadFileTheEditorJustCloses() {
        // With no read command set, the editor finishes during create; destroy then ends the
        // controller's lifecycle.
        FileDataHolder.get().setCommandReadFile(null);
        ActivityController<SetActivity_> c = Robolectric.buildActivity(SetActivity_.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    /** An older editor's end leaves the banner of the newer one, and the dismissal it waits for. */
    @Test
    public void anOlderEditorsEndLeavesTheNewOnesBanner() {
        // Two editors exist; the newer one shows the waiting banner and registers a callback to
        // run when it is hidden.
        SetActivity old = editor();
        SetActivity a = editor();
        a.alertWaiting("Wait", "Saving");
        boolean[] next = {false};
        a.alertHide(new Callback() {
            @Override
            public void act(ControlBase control) {
                next[0] = true;
            }
        });
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);
        // Advancing the main looper by three seconds runs any delayed hide; the newer editor's
        // callback must have run and its banner text must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(next[0]);
        assertFalse(Host.screen(a).contains("Saving"));
    }

    /** A fling moves the page as far as the ruler, down as well as across. */
    @Test
    public void aFlingScrollsThePageWithTheRuler() throws Exception {
        // This kind gives a page large enough to scroll.
        SetActivity a = editor("\"TEK-LDP 0001\"");
        View spoon = a.findViewById(R.id.paper_spoon);
        // A down at 300, 300 and a move of 40 pixels up and left to 260, 260 make the fling; 200
        // ms of looper time let it run.
        touch(spoon, MotionEvent.ACTION_DOWN, 300, 300);
        touch(spoon, MotionEvent.ACTION_MOVE, 260, 260);
        touch(spoon, MotionEvent.ACTION_UP, 260, 260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Field y = SetActivity.class.getDeclaredField("scrollAggY");
        Field drawer = SetActivity.class.getDeclaredField("paperDrawer");
        y.setAccessible(true);
        drawer.setAccessible(true);
        // Both values are read through reflection and must match exactly (delta 0).
        assertEquals(y.getFloat(a), ((PaperDrawer) drawer.get(a)).getScrollY(), 0);
    }

    @Test
    public void leaveAsksOnlyWithUnsavedChanges() throws Exception {
        SetActivity a = editor();
        // With no fields added, back closes without asking.
        tap(a, R.id.menu_back);
        assertTrue(a.isFinishing());
        a = editor();
        add(a, "Text", R.id.createText, 0, 0);
        tap(a, R.id.menu_back);
        assertEquals(a.getString(R.string.not_save_changes), asked());
        // Negative keeps the editor open; after a second back, positive closes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        tap(a, R.id.menu_back);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /** A picture is stored at most 400 pixels each way, in its own proportions, and never enlarged. */
    @Test
    public void savesAWidePictureWithinTheStoredSize() throws Exception {
        SetActivity a = editor();
        // 800 × 100 keeps 8 : 1 when stored within 400 pixels, so the expected size is 400 × 50.
        Bitmap b = Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff000000);
        try (FileOutputStream out = new FileOutputStream(new File(HostPhone.dir, "wide.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(a, R.id.menu_add, "Image");
        // Here the picture is picked before the first press, so no warning toast is expected.
        tap(a, R.id.selectImage);
        pick(a, HostPhone.uri("wide.png"));
        tap(a, R.id.createImage);
        menu(a, R.id.menu_save, "Save to phone");
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).setText("wide");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The folder answer is the same tree Uri as in savesLabelToPhoneAndOpensItAgain, so the
        // file appears as wide.aw1 in HostPhone.dir.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("phone", "root")));
        menu(a, R.id.menu_save, "New");
        answer(DialogInterface.BUTTON_POSITIVE);
        menu(a, R.id.menu_save, "Open");
        pick(a, HostPhone.uri("wide.aw1"));
        // The picture is the only field, at index 0; its bitmap after reopening is the stored
        // size.
        Bitmap stored = ((ImageControl) holder(a).get(0)).getBitmap();
        assertEquals("400x50", stored.getWidth() + "x" + stored.getHeight());
    }
}

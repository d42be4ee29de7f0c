package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.CategorialFileBrowserAdapter;
import com.selsatra.editor.adapters.CategorialFileBrowserViewHolder;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.model.FileDataHolder;
import com.selsatra.editor.model.FileModel;
import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.CommandPrintOn;
import com.selsatra.editor.network.CommandSetFileName;
import com.selsatra.editor.network.CommandWriteFile;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import printerstub.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file browser of category 1, reached from the home screen, with files 2 and 100 stored on the
 * printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private Activity home;
    private ActivityController<FileBrowserActivity_> browser;
    private PrinterStandIn restarted;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
        home = Host.home();
        GridView grid = home.findViewById(R.id.files_cat);
        Host.waitFor(() -> grid.getAdapter() != null);
        // 1300 bytes of design, so COM21 reads it in three parts
        store(2, "LABELA", "HELLO" + " WORLD".repeat(100));
        store(100, "LAST", "BYE");
    }

    @After
    public void tearDown() {
        Host.tearDown();
        if (restarted != null) {
            restarted.close();
        }
    }

    @Test
    public void listsTheCategoryBehindThePrintGate() {
        Host.send(new CommandPrintOn(100, CommandPrintOn.TIMEOUT));
        FileBrowserActivity b = browse(1);
        assertTrue(Host.screen(b).contains("Printing is on"));
        assertEquals(View.GONE, b.main_content.getVisibility());

        b.findViewById(R.id.off_btn).performClick();
        Host.waitFor(() -> b.files_list.getAdapter() != null);
        assertTrue(Host.screen(b), Host.screen(b).contains(Utils.toArabic("Files 1 to 10") + "\nLABELA\nEMPTY 001\n"));
        assertEquals("LAST", text(card(b, 100)));
        assertEquals("EMPTY 099", text(card(b, 99)));
    }

    @Test
    public void opensAStoredFileAndAnEmptySlot() {
        FileBrowserActivity b = browse(1);
        card(b, 2).performClick();
        ActivityController<SetActivity_> set = editor();
        set.get().findViewById(R.id.controlListBtn).performClick();
        Host.pass(100);
        String screen = Host.screen(set.get());
        assertTrue(screen, screen.contains("LABELA") && screen.contains("HELLO WORLD WORLD"));
        leave(set);

        card(b, 1).performClick();
        assertEquals(SetActivity_.class.getName(), editor().getIntent().getComponent().getClassName());
        assertEquals(1, FileDataHolder.get().getCommandReadFile().getFileNo());
        assertTrue(FileDataHolder.get().getCommandReadFile().isEmpty());
    }

    @Test
    public void renamesOnlyWithAcceptableNames() {
        FileBrowserActivity b = browse(1);
        rename(b, 2, "bad name");
        Host.waitFor(() -> Host.screen(b).contains(b.getString(R.string.corret_name)));
        rename(b, 2, " ");
        Host.waitFor(() -> Host.screen(b).contains(b.getString(R.string.name_empty)));
        assertTrue(names(1).contains("002:LABELAV"));

        rename(b, 2, "Good_1");
        Host.waitFor(() -> "Good_1".equals(text(card(b, 2))));
        assertTrue(names(1).contains("002:Good_1V"));
    }

    @Test
    public void deletesTheLastFileOfTheCategory() {
        FileBrowserActivity b = browse(1);
        delete(b, 100);
        Host.waitFor(() -> "EMPTY 100".equals(text(card(b, 100))));
        assertTrue(names(91).endsWith("100:I"));

        // back from another screen, with no file saved there
        browser.pause().stop().restart().start().resume();
        Host.waitFor(() -> !b.isLoading);
        delete(b, 2);
        Host.waitFor(() -> "EMPTY 002".equals(text(card(b, 2))));
    }

    @Test
    public void failedReadsUnlockTheList() throws Exception {
        FileBrowserActivity b = browse(1);
        CardView file2 = card(b, 2);
        // a printer that answers the serial and the header of a 1000-byte design, and nothing else,
        // on its one connection
        Function<String, String> answers = r -> r.startsWith("COM03") ? "TEKFHP0001" : r.endsWith("P1001") ? "\u00e8\u0003\u0000\u0000" : "";
        Host.device(answers);
        // the counter goes unanswered, and then the serial
        b.findViewById(R.id.info).performClick();
        Host.waitFor(() -> !b.isLoading);
        b.findViewById(R.id.info).performClick();
        Host.waitFor(() -> !b.isLoading);

        Host.device(answers);
        file2.performClick();
        Host.waitFor(() -> !b.isLoading);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adapterRowsFollowItsSectionsWhenTheyChange() {
        CategorialFileBrowserAdapter<FileModel> a = new CategorialFileBrowserAdapter<>(home);
        a.setNumberOfCols(2);
        a.setItems(Arrays.asList(section("A", 1, 10), section("B", 11, 10)));
        assertEquals(12, a.getCount());
        // A grows to fourteen files and B goes: B's header row is now a row of A
        a.setItems(Collections.singletonList(section("A", 1, 14)));
        assertEquals(8, a.getCount());
        assertFalse(a.isHeaderPosition(6));
        assertEquals(2, a.getItem(7).get("A").size());
    }

    @Test
    public void buttonsAsOnTheHomeScreen() {
        FileBrowserActivity b = browse(1);
        b.findViewById(R.id.info).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("TEKFHP0001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.serial)).getText().toString());
        b.findViewById(R.id.tanzimat).performClick();
        assertEquals(SettingActivity_.class.getName(), started().getComponent().getClassName());
        b.findViewById(R.id.excel).performClick();
        assertEquals(ExcelActivity_.class.getName(), started().getComponent().getClassName());
        b.findViewById(R.id.back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheNameSavedInTheEditor() {
        FileBrowserActivity b = browse(1);
        card(b, 100).performClick();
        ActivityController<SetActivity_> set = editor();
        set.get().findViewById(R.id.menu_save).performClick();
        Host.menu("Save to printer");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fileName)).setText("NEWNAME");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the editor's "saving" banner is up while the COM20 chain runs
        String saving = set.get().getString(R.string.saving_data);
        Host.waitFor(() -> Host.screen(set.get()).contains(saving));
        Host.waitFor(() -> !Host.screen(set.get()).contains(saving));
        leave(set);
        assertEquals("NEWNAME", text(card(b, 100)));

        // another category is not patched with that file on its next resume
        browser.pause().stop().destroy();
        FileBrowserActivity b2 = browse(2);
        browser.pause().stop().restart().start().resume();
        Host.waitFor(() -> !b2.isLoading);
        assertEquals("EMPTY 200", text(card(b2, 200)));
    }

    @Test
    public void retryReloadsAllTenPages() throws Exception {
        shadowOf((GridView) home.findViewById(R.id.files_cat)).performItemClick(0);
        browser = Robolectric.buildActivity(FileBrowserActivity_.class, started()).setup();
        FileBrowserActivity b = browser.get();
        // the printer goes away after a few pages and comes back
        Host.waitFor(() -> b.counter >= 3);
        Host.tearDown();
        Host.waitFor(() -> b.retry_holder.getVisibility() == View.VISIBLE);
        restarted = new PrinterStandIn("TEK-FHP 0001", 9100);
        restarted.start();

        b.retry_holder.performClick();
        Host.waitFor(() -> b.files_list.getAdapter() != null);
        assertTrue(Host.screen(b).contains(Utils.toArabic("Files 1 to 10") + "\nEMPTY 002\nEMPTY 001\n"));
        assertEquals("EMPTY 100", text(card(b, 100)));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the category on the home screen and starts the browser it asks for. */
    private FileBrowserActivity_ browse(int category) {
        shadowOf((GridView) home.findViewById(R.id.files_cat)).performItemClick(category - 1);
        browser = Robolectric.buildActivity(FileBrowserActivity_.class, started()).setup();
        Host.waitFor(() -> !browser.get().isLoading);
        return browser.get();
    }

    private ActivityController<SetActivity_> editor() {
        return editor(browser);
    }

    /** Starts the editor the browser asked for, the browser going to the background. */
    static ActivityController<SetActivity_> editor(ActivityController<FileBrowserActivity_> browser) {
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = started();
        browser.pause().stop();
        ActivityController<SetActivity_> set = Robolectric.buildActivity(SetActivity_.class, intent).setup();
        Host.pass(300);
        return set;
    }

    /** Leaves the editor by its back button, back to the browser. */
    private void leave(ActivityController<SetActivity_> set) {
        set.get().findViewById(R.id.menu_back).performClick();
        Host.pass(100);
        assertTrue(set.get().isFinishing());
        set.pause().stop().destroy();
        browser.restart().start().resume();
        Host.waitFor(() -> !browser.get().isLoading);
    }

    private static void delete(FileBrowserActivity b, int file) {
        card(b, file).performLongClick();
        Host.menu("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A page of the list: its label and files first..first+count-1. */
    private static Map<String, List<FileModel>> section(String label, int first, int count) {
        List<FileModel> files = new ArrayList<>();
        for (int f = first; f < first + count; f++) {
            files.add(new FileModel(f, String.valueOf(f), "F" + f, true));
        }
        return Collections.singletonMap(label, files);
    }

    private void rename(FileBrowserActivity b, int file, String name) {
        card(b, file).performLongClick();
        Host.menu("Rename");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fileName)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The printer's COM06 page of ten files from first. */
    private String names(int first) {
        return Host.send(new CommandGetFileNames(first)).getStringData();
    }

    /**
     * Stores printer file f with a design of one text item, by the commands the editor's save
     * sends: COM05, the COM20 header, and the design stream as SetActivity lays it out.
     */
    private void store(int f, String name, String text) {
        Host.send(new CommandSetFileName(f, name));
        CommandWriteFile write = new CommandWriteFile(f);
        write.setSize(new Size(400, 152));
        write.setParcels(new ArrayList<>());
        write.setNumberAndSigns(new ArrayList<>());
        write.setStep(1);
        Host.send(write);
        // text item: name, x, y, font family, size, bold/italic/strike/underline, text
        List<Byte> body = new ArrayList<>();
        string(body, text);
        body.addAll(Arrays.asList(ByteUtils.getBytes4(50)));
        body.addAll(Arrays.asList(ByteUtils.getBytes4(20)));
        string(body, "font1");
        body.addAll(Arrays.asList(ByteUtils.getBytes4(20)));
        body.addAll(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0));
        string(body, text);
        // width, height, item count, (type, body size) per item, bodies; the size goes first
        List<Byte> design = new ArrayList<>();
        design.addAll(Arrays.asList(ByteUtils.getBytes4(400)));
        design.addAll(Arrays.asList(ByteUtils.getBytes4(152)));
        design.addAll(Arrays.asList(ByteUtils.getBytes4(1)));
        design.add((byte) 101);
        design.addAll(Arrays.asList(ByteUtils.getBytes4(body.size())));
        design.addAll(body);
        design.addAll(0, Arrays.asList(ByteUtils.getBytes4(design.size())));
        write.setEditorPartBytes(design.toArray(new Byte[0]));
        write.setStep(4);
        for (int part = 1; part <= design.size() / 512 + 1; part++) {
            write.setPartNo(part);
            Host.send(write);
        }
    }

    private static void string(List<Byte> to, String s) {
        to.addAll(Arrays.asList(ByteUtils.getBytes4(s.length())));
        to.addAll(Arrays.asList(ArrayUtils.toObject(s.getBytes())));
    }

    /** Scrolls the list to file f and returns its card. */
    static CardView card(FileBrowserActivity b, int f) {
        int slot = (f - 1) % 100;
        // each page takes a header row and five rows of two cards
        b.files_list.setSelection(slot / 10 * 6 + 1 + slot % 10 / 2);
        Host.pass(40);
        for (View v : Host.views(b.files_list)) {
            if (v instanceof CardView && v.getTag() != null
                    && ((CategorialFileBrowserViewHolder) v.getTag()).getFileModel().getId() == f) {
                return (CardView) v;
            }
        }
        throw new AssertionError("no card for file " + f);
    }

    static String text(CardView card) {
        return ((TextView) card.findViewById(R.id.file_id)).getText().toString();
    }
}

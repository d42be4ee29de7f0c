/*
 * Drives the Excel screen, opened from the home screen's excel button, against the printer that
 * Host serves. Each test picks a file through the phone's content picker and waits for the table
 * to show, then uploads it to the printer, downloads the printer's table or clears it. file turns
 * a string table into CSV, XLSX or XLS bytes, and pick hands those bytes to the screen as the
 * picker's answer. stored reads back the rows the printer object holds. setUp must run before any
 * of this, so that Host, HostPhone and the screen metrics exist when the screen opens.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.editor.Host;
import com.selsatra.editor.HostPhone;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.Metrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcelActivityTest {

    /** A header and two rows; the quantities are numbers in the workbooks. */
    private static final String[][] SMALL = {{"name", "qty"}, {"A", "1"}, {"B", "2"}};

    /**
     * The one Excel screen that setUp opens; every test drives this instance.
     */
    private ExcelActivity_ excel;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
        // Resets BaseActivity's static alert field to null, so no alert held over from an earlier
        // test in the same JVM carries into this one.
        ReflectionHelpers.setStaticField(BaseActivity.class, "alert", null);
        // Must come before the screen opens, since pick later gets its document URIs from
        // HostPhone.file.
        HostPhone.setUp();
        Activity home = Host.home();
        // The splash screen measures the screen; the table's column widths need it.
        new Metrics(home);
        // The tap makes the home screen ask for the Excel activity; Host.next starts that activity
        // and returns it.
        home.findViewById(R.id.excel).performClick();
        excel = Host.next();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void opensEachFormatWithHeaders() throws Exception {
        for (String name : new String[]{"small.csv", "small.xlsx", "small.xls"}) {
            open(name, file(name, SMALL));
            // Everything up to and including the "Clear printer" label is cut off, leaving the
            // table and then the file details. Each data row shows its row number before its
            // cells, so row A reads 1, A, 1. The numeric workbook cells show as 1, not 1.0. Rows
            // counts 2, so the header is not counted.
            assertEquals(name, "name\nqty\n1\nA\n1\n2\nB\n2\nFile name\n" + name + "\nColumns\n2\nRows\n2\n",
                    Host.screen(excel).replaceAll("(?s)^.*?Clear printer\n", ""));
        }
    }

    @Test
    public void openShowsTheErrorOfOtherOrUnreadableFiles() throws IOException {
        // A .txt file is refused by its name alone, while "hello" saved as .xls and as .xlsx is no
        // valid workbook and gives two different messages.
        String[][] cases = {{"notes.txt", excel.getString(R.string.file_not_supported)},
                {"bad.xls", excel.getString(R.string.file_not_found_or_no_access)},
                {"bad.xlsx", excel.getString(R.string.excel_format_not_acceptable)}};
        for (String[] c : cases) {
            // A read error is followed 3 s later by a second banner, and banners stay up 3 s.
            Host.pass(c == cases[0] ? 0 : 6100);
            pick(c[0], "hello".getBytes(StandardCharsets.US_ASCII));
            Host.waitFor(() -> Host.screen(excel).contains(c[1]));
            Host.pass(300);
            // For each case, loading_holder must no longer be clickable 300 ms after the message
            // shows.
            assertFalse(c[0], excel.findViewById(R.id.loading_holder).isClickable());
        }
    }

    @Test
    public void uploadSendsEveryRowInEachFormat() throws Exception {
        String[][] table = table();
        List<String> rows = new ArrayList<>();
        for (String[] row : table) {
            // The expected stored values are the comma-joined rows, header included, in table
            // order.
            rows.add(String.join(",", row));
        }
        for (String name : new String[]{"long.csv", "long.xlsx", "long.xls"}) {
            open(name, file(name, table));
            excel.findViewById(R.id.upload).performClick();
            Host.waitFor(() -> Host.screen(excel).contains(excel.getString(R.string.success)));
            assertEquals(name, rows, new ArrayList<>(stored().values()));
            // Waits for the success banner to go, so the next format's wait sees a new banner and
            // not this one.
            Host.waitFor(() -> !Host.screen(excel).contains(excel.getString(R.string.success)));
        }
    }

    @Test
    public void downloadShowsThePrintersTable() throws Exception {
        excel.findViewById(R.id.download).performClick();
        // Before any upload the printer reports no file, with zero columns, rows and last row.
        Host.waitFor(() -> Host.screen(excel).contains("File name\nNo file\nColumns\n0\nRows\n0\nLast row\n0\n"));
        open("long.xlsx", file("long.xlsx", table()));
        excel.findViewById(R.id.upload).performClick();
        Host.waitFor(() -> Host.screen(excel).contains(excel.getString(R.string.success)));
        excel.findViewById(R.id.download).performClick();
        // All seven lines of table(), header included, are counted as rows by the printer.
        Host.waitFor(() -> Host.screen(excel).contains("File name\nlong.xlsx\nColumns\n3\nRows\n7\nLast row\n7\n"));
    }

    @Test
    public void clearEmptiesThePrintersTable() throws Exception {
        open("small.csv", file("small.csv", SMALL));
        excel.findViewById(R.id.upload).performClick();
        Host.waitFor(() -> Host.screen(excel).contains(excel.getString(R.string.success)));
        // SMALL's header and two rows make three stored entries.
        assertEquals(3, stored().size());
        excel.findViewById(R.id.clear).performClick();
        // Gives the confirmation dialog time to show before its positive button is pressed.
        Host.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Host.screen(excel).contains(excel.getString(R.string.excel_clear)));
        excel.findViewById(R.id.download).performClick();
        Host.waitFor(() -> Host.screen(excel).contains("File name\nNo file\n"));
    }

    /**
     * Seven rows of three columns, 81 characters long in the file: the first packet takes all but
     * the last row.
     */
    private static String[][] table() {
        String[][] table = new String[7][];
        table[0] = new String[]{"name", "text", "qty"};
        // i runs from 1 to 6, so "R" + i and the quantity stay one digit each, and every data row
        // keeps the same length.
        for (int i = 1; i < 7; i++) {
            table[i] = new String[]{"R" + i, "x".repeat(76), String.valueOf(i)};
        }
        return table;
    }

    /** The table as the named kind of file: CSV text, or a workbook with numbers below the header. */
    private static byte[] file(String name, String[][] table) throws Exception {
        // CSV rows end in CRLF and are written as ASCII with no quoting, so cells must not hold
        // commas.
        if (name.endsWith(".csv")) {
            StringBuilder csv = new StringBuilder();
            for (String[] row : table) {
                csv.append(String.join(",", row)).append("\r\n");
            }
            return csv.toString().getBytes(StandardCharsets.US_ASCII);
        }
        // Any name that does not end in .csv or .xlsx gets an HSSF (.xls) workbook.
        Workbook book = name.endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
        Sheet sheet = book.createSheet();
        for (int r = 0; r < table.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < table[r].length; c++) {
                // Below the header, the last column is written as a numeric cell, so "1" is stored
                // as 1.0. A non-numeric value there would throw NumberFormatException.
                if (r > 0 && c == table[r].length - 1) {
                    row.createCell(c).setCellValue(Double.parseDouble(table[r][c]));
                } else {
                    row.createCell(c).setCellValue(table[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    /** Picks the file and waits until the table screen shows it. */
    private void open(String name, byte[] bytes) throws IOException {
        pick(name, bytes);
        // The file counts as read once excel_information_cnst becomes visible.
        Host.waitFor(() -> excel.findViewById(R.id.excel_information_cnst).getVisibility() == View.VISIBLE);
    }

    /** Opens the phone's picker and answers it with a document of this name and content. */
    private void pick(String name, byte[] bytes) throws IOException {
        Uri uri = HostPhone.file(name, bytes);
        excel.findViewById(R.id.open).performClick();
        // The open tap must have started an ACTION_GET_CONTENT activity for result. receiveResult
        // then answers it with RESULT_OK and the document URI, as the phone's picker would.
        Intent picker = shadowOf(excel).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(excel).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The rows the printer stand-in holds, by row number. */
    private static Map<Integer, String> stored() {
        // Reads Host's static printer field and then that object's excelData field by reflection.
        // The field names must match, and the cast to Map<Integer, String> is unchecked.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Host.class, "printer"), "excelData");
    }
}

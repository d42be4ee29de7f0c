package com.selsatra.editor.biz.excel;

import android.app.Application;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IExcelReaderTest {

    /**
     * The CSV, XLSX and XLS readers give the same table: its first row names the columns, and
     * every row, the last one too, is a cell row and a CSV line.
     */
    @Test
    public void eachReaderReadsEveryRow() throws Exception {
        List<List<String>> table = Arrays.asList(Arrays.asList("name", "qty"),
                Arrays.asList("A", "1"), Arrays.asList("B", "20"));
        byte[] csv = "name,qty\r\nA,1\r\nB,20\r\n".getBytes(StandardCharsets.US_ASCII);
        IExcelReader[] readers = {new ExcelCsv(serve("t.csv", csv)),
                new ExcelXml(serve("t.xlsx", book(new XSSFWorkbook()))),
                new ExcelHorrible(serve("t.xls", book(new HSSFWorkbook())))};
        for (IExcelReader reader : readers) {
            reader.load(RuntimeEnvironment.getApplication(), "table");
            String kind = reader.getClass().getSimpleName();
            assertEquals(kind, table.get(0), reader.getColumnsNames());
            assertEquals(kind, 2, reader.getColumnsCount());
            assertEquals(kind, 3, reader.getRowsCount());
            assertEquals(kind, table, reader.getCells());
            assertEquals(kind, 3, reader.getRowCount());
            assertEquals(kind, "B,20", reader.getRowCsv(2));
        }
    }

    /** A table that starts rows below the sheet's top is read from its header down. */
    @Test
    public void workbooksReadATableBelowTheSheetsTop() throws Exception {
        for (Workbook book : new Workbook[]{new XSSFWorkbook(), new HSSFWorkbook()}) {
            fill(book.createSheet(), 2, "name,qty", "A,1", "B,20");
            IExcelReader reader = load(book);
            assertEquals(3, reader.getRowsCount());
            assertEquals("name,qty\r\nA,1\r\nB,20\r\n", reader.getCsv());
        }
    }

    /** Once another sheet is active, the rows, their count and the CSV are that sheet's. */
    @Test
    public void workbooksReadTheActiveSheet() throws Exception {
        for (Workbook book : new Workbook[]{new XSSFWorkbook(), new HSSFWorkbook()}) {
            fill(book.createSheet(), 0, "name", "A");
            fill(book.createSheet(), 0, "code", "X", "Y", "Z");
            IExcelReader reader = load(book);
            assertEquals("name\r\nA\r\n", reader.getCsv());
            assertEquals(2, reader.getRowCount());
            reader.setActiveSheet(1);
            assertEquals(4, reader.getRowsCount());
            assertEquals("code\r\nX\r\nY\r\nZ\r\n", reader.getCsv());
            assertEquals(4, reader.getRowCount());
            assertEquals("Z", reader.getRowCsv(3));
        }
    }

    /** A formula's error keeps its column; a fraction and a date read as the sheet shows them. */
    @Test
    public void workbooksReadEachCellAsShown() throws Exception {
        for (Workbook book : new Workbook[]{new XSSFWorkbook(), new HSSFWorkbook()}) {
            Row row = fill(book.createSheet(), 0, "check,price,day,total").createRow(1);
            row.createCell(0).setCellFormula("1/0");
            row.createCell(1).setCellValue(2.5);
            row.createCell(2).setCellValue(new GregorianCalendar(2024, Calendar.MARCH, 15));
            CellStyle day = book.createCellStyle();
            day.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd"));
            row.getCell(2).setCellStyle(day);
            row.createCell(3).setCellFormula("B2*3");
            assertEquals(Arrays.asList(" ", "2.5", "2024-03-15", "7.5"), load(book).getCells().get(1));
        }
    }

    /** A page holds as many rows as asked: page 1 of size 4 is the table's rows 4 to 7. */
    @Test
    public void eachReaderPagesByThePageSize() throws Exception {
        List<List<String>> table = new ArrayList<>();
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            table.add(Collections.singletonList("r" + i));
            csv.append("r").append(i).append("\r\n");
        }
        IExcelReader[] readers = {new ExcelCsv(serve("p.csv", csv.toString().getBytes(StandardCharsets.US_ASCII))),
                load(fill(new XSSFWorkbook().createSheet(), 0, csv.toString().split("\r\n")).getWorkbook()),
                load(fill(new HSSFWorkbook().createSheet(), 0, csv.toString().split("\r\n")).getWorkbook())};
        readers[0].load(RuntimeEnvironment.getApplication(), "table");
        for (IExcelReader reader : readers) {
            assertEquals(reader.getClass().getSimpleName(), table.subList(4, 8), reader.getRowsPage(1, 4));
        }
    }

    /** A document that cannot be opened fails the load with its I/O error. */
    @Test
    public void loadFailsOnADocumentThatCannotBeOpened() {
        Application app = RuntimeEnvironment.getApplication();
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "gone.csv"));
        for (IExcelReader reader : new IExcelReader[]{new ExcelCsv(gone), new ExcelXml(gone), new ExcelHorrible(gone)}) {
            assertThrows(reader.getClass().getSimpleName(), FileNotFoundException.class, () -> reader.load(app, "table"));
        }
    }

    /** A document on a removable volume maps to its absolute path under /storage. */
    @Test
    public void pathOfADocumentOnARemovableVolumeIsAbsolute() {
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:Download/t.csv");
        assertEquals("/storage/1A2B-3C4D/Download/t.csv", new ExcelCsv().getPath(RuntimeEnvironment.getApplication(), uri));
    }

    /** Writes the rows, each of comma-separated texts, to the sheet from row top down. */
    private static Sheet fill(Sheet sheet, int top, String... rows) {
        for (int r = 0; r < rows.length; r++) {
            String[] cells = rows[r].split(",");
            Row row = sheet.createRow(top + r);
            for (int c = 0; c < cells.length; c++) {
                row.createCell(c).setCellValue(cells[c]);
            }
        }
        return sheet;
    }

    /** The workbook loaded by the reader of its kind. */
    public static IExcelReader load(Workbook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        boolean xml = book instanceof XSSFWorkbook;
        Uri uri = serve(xml ? "b.xlsx" : "b.xls", out.toByteArray());
        IExcelReader reader = xml ? new ExcelXml(uri) : new ExcelHorrible(uri);
        reader.load(RuntimeEnvironment.getApplication(), "table");
        return reader;
    }

    /** A workbook with the table's header, and its quantities as numbers. */
    private static byte[] book(Workbook book) throws Exception {
        Sheet sheet = book.createSheet();
        Row header = sheet.createRow(0);
        header.createCell(0).setCellValue("name");
        header.createCell(1).setCellValue("qty");
        for (int r = 1; r < 3; r++) {
            Row row = sheet.createRow(r);
            row.createCell(0).setCellValue(r == 1 ? "A" : "B");
            row.createCell(1).setCellValue(r == 1 ? 1.0 : 20.0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    public static Uri serve(String name, byte[] bytes) {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://picked/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }
}

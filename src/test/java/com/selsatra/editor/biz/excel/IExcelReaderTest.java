package com.selsatra.editor.biz.excel;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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

    private static Uri serve(String name, byte[] bytes) {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://picked/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }
}

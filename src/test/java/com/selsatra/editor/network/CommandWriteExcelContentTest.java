/*
 * Checks how CommandWriteExcelContent splits a CSV table into packets. Each packet's parameters
 * are a P field giving its row count, an S field giving its first row index, and the rows joined
 * by ",%". assertPackets replays the packets as the printer would and checks the packet heads and
 * the rebuilt rows. Calls go in the order getParameters, hasMore, then increasePart before the
 * next packet.
 */
package com.selsatra.editor.network;

import com.selsatra.editor.biz.excel.ExcelCsv;
import com.selsatra.editor.biz.excel.IExcelReader;
import com.selsatra.editor.biz.excel.IExcelReaderTest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommandWriteExcelContentTest {

    /**
     * The packets carry every row when the first packet stops before the last row or before the
     * last two rows. Each packet holds its P rows and no more; the printer stores row S+k for k < P.
     */
    @Test
    public void packetsCarryEveryRow() throws Exception {
        // The header is 13 characters and six rows are 81 each; the first packet takes rows 0 to 5
        // and the second takes row 6 alone.
        assertPackets(rows(76, 7), "P006 S0000", "P001 S0006");
        // After the header come eight rows of 70 characters; seven rows go first and the last two
        // start at row 7.
        assertPackets(rows(65, 9), "P007 S0000", "P002 S0007");
    }

    /** A sheet with no rows makes one packet and no more. */
    @Test
    public void emptySheetEnds() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        book.createSheet();
        CommandWriteExcelContent command = new CommandWriteExcelContent(IExcelReaderTest.load(book));
        // Building runs on a daemon thread with a 10-second join, so a build that never ends fails
        // the test instead of hanging it.
        Thread build = new Thread(command::getParameters);
        build.setDaemon(true);
        build.start();
        build.join(10000);
        assertFalse("still building", build.isAlive());
        assertFalse(command.hasMore());
    }

    private static void assertPackets(List<String> rows, String... heads) throws Exception {
        CommandWriteExcelContent command = new CommandWriteExcelContent(reader(rows));
        // Keyed by row index, so stored.values() comes out in row order; a row index sent twice
        // keeps only its later text.
        TreeMap<Integer, String> stored = new TreeMap<>();
        List<String> sent = new ArrayList<>();
        while (true) {
            List<String> p = command.getParameters();
            // A packet's row data may not exceed 512 characters.
            assertTrue(p.get(2).length() <= 512);
            sent.add(p.get(0) + " " + p.get(1));
            String[] parts = p.get(2).split(",%");
            // The number after P must equal the number of rows found in the data.
            assertEquals(p.get(0), Integer.parseInt(p.get(0).substring(1)), parts.length);
            for (int k = 0; k < parts.length; k++) {
                // Row k of a packet lands at the packet's S index plus k.
                stored.put(Integer.parseInt(p.get(1).substring(1)) + k, parts[k]);
            }
            if (!command.hasMore()) {
                break;
            }
            // Moves the command to its next packet before getParameters builds it.
            command.increasePart();
        }
        assertEquals(Arrays.asList(heads), sent);
        assertEquals(rows, new ArrayList<>(stored.values()));
    }

    /** A header and rows of three columns, each row width + 5 characters long. */
    static List<String> rows(int width, int count) {
        // The count includes the header, so rows(76, 7) gives one header and six data rows.
        List<String> rows = new ArrayList<>();
        rows.add("name,text,qty");
        for (int i = 1; i < count; i++) {
            rows.add("R" + i + "," + "x".repeat(width) + "," + i);
        }
        return rows;
    }

    static IExcelReader reader(List<String> rows) throws Exception {
        // Rows end with CRLF, the last one too, as in a CSV file served through a registered
        // content URI.
        String text = String.join("\r\n", rows) + "\r\n";
        IExcelReader reader = new ExcelCsv(IExcelReaderTest.serve("table.csv", text.getBytes(StandardCharsets.US_ASCII)));
        reader.load(RuntimeEnvironment.getApplication(), "table.csv");
        return reader;
    }
}

/*
 * Checks the COM80 header that CommandWriteExcel builds from a table name and a loaded CSV reader.
 */
package com.selsatra.editor.network;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selsatra.editor.network.CommandWriteExcelContentTest.reader;
import static com.selsatra.editor.network.CommandWriteExcelContentTest.rows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommandWriteExcelTest {

    @Test
    public void headerNamesTheTableAndItsSizes() throws Exception {
        List<String> rows = rows(3, 4);
        String text = String.join("\r\n", rows) + "\r\n";
        // rows(3, 4) makes a 13-character header and three 8-character rows; with CRLFs the text
        // is 15 + 3 × 10 = 45 characters, giving C3, R0004 and L00045.
        assertEquals("COM80 " + " ".repeat(16) + "table.csv C3 R0004 L000" + text.length(),
                new CommandWriteExcel("table.csv", reader(rows)).getCommandString());
    }
}

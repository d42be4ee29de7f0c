/*
 * Reads a CSV file into memory as a list of records, each a list of field strings, and serves it
 * through the spreadsheet reader interface as one unnamed sheet. load has to succeed before the
 * getters can be used; it parses every record at once into cells. The getters then index into that
 * list and treat the first record as the column names. Text forms are printed back with
 * CSVFormat.DEFAULT, and getRowCsv keeps the split lines in cachedRows for later calls, including
 * getRowCount.
 */
package com.selsatra.editor.biz.excel;

import android.content.Context;
import android.net.Uri;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelCsv extends IExcelReader {
    /**
     * Filled by the first getRowCsv or getRowCount call and reused after that.
     */
    private String[] cachedRows;
    private Workbook workbook;
    /**
     * True only after load has parsed at least one record. The getters check it after isLoaded.
     */
    private boolean workBookReady;
    /**
     * Holds the IOException from load and is reported as the cause of a later
     * ContentNotLoadedException. An empty file leaves it null.
     */
    private Exception cause;
    private int lastSheet = 0, cachedColumnCount = 0;
    private List<String> columns;
    /**
     * One inner list per record in file order, header record first. Records may differ in size
     * because each keeps its own field count.
     */
    private List<List<String>> cells;

    Reader reader;

    public ExcelCsv() {
        super();
    }

    public ExcelCsv(Uri uri) {
        super(uri);
    }

    @Override
    public void load(Context context, String path) throws IOException, MissingUriException, InvalidFormatException {

        // The base load runs first, and the file read below comes from getFile().
        super.load(context, path);
        try {
            reader = new FileReader(getFile());
            CSVParser parser = CSVFormat.DEFAULT.builder().build().parse(reader);

            // A file with no records leaves workBookReady false, so the getters throw
            // ContentNotLoadedException rather than reading an empty list.
            if (parser.iterator().hasNext()) {
                cells = new ArrayList<>();
                for (CSVRecord record : parser) {
                    List<String> cols = new ArrayList<>();
                    for (int i = 0; i < record.size(); i++) {
                        cols.add(record.get(i));
                    }
                    cells.add(cols);
                }
                workBookReady = true;
            } else {
                workBookReady = false;
            }
        } catch (IOException e) {
            // Saved before rethrowing so that getters called later can report it as the cause.
            cause = e;
            throw e;
        }
    }

    @Override
    public int getSheetCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // A CSV file counts as exactly one sheet, and getSheetName gives it an empty name.
        return 1;
    }

    @Override
    public String getSheetName(int sheetIndex) throws IndexOutOfBoundsException, NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        return "";
    }

    @Override
    public List<String> getColumnsNames() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // The first record gives the column names.
        return cells.get(0);
    }

    /**
     * Offset of the first data row, just past the header record. Only getRows uses it.
     */
    private int getFirstRow() {
        return 1;
    }

    /**
     * The column count is ignored, and the stored record is returned with however many fields it
     * has.
     */
    private List<String> readRow(int rownumber, int cols) {
        return cells.get(rownumber);
    }

    @Override
    public int getColumnsCount() throws NoLoadedException, ContentNotLoadedException {
        // Counts the fields of the header record. Unlike the other getters, it makes no load
        // checks first.
        return cells.get(0).size();
    }

    @Override
    public int getRowsCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // Includes the header record, so a header plus 4 data lines gives 5.
        return cells.size();
    }

    @Override
    public List<List<String>> getCells() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // Returns the stored list itself, so a caller's changes alter what later getters see.
        return cells;
    }

    @Override
    public List<String> getRow(int row) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // row indexes all records, so 0 is the header.
        return cells.get(row);
    }

    @Override
    public List<List<String>> getRows(int start, int rows) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        List<List<String>> rs = new ArrayList<>();
        for (int index = getFirstRow() + start; index < getFirstRow() + rows && index < cells.size(); index++) {
            List<String> r = readRow(index, getColumnsCount());
            rs.add(r);
        }
        // The result is a view of records from start up to rows, exclusive, with the header as 0.
        // getRows(2, 5) gives records 2, 3 and 4. subList throws IndexOutOfBoundsException if rows
        // is past the record count or start is past rows.
        return cells.subList(start, rows);
    }

    @Override
    public List<List<String>> getRowsPage(int idx, int pageSize) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // With 10 rows and pageSize 3, 10/3 = 3 but 3.33 differs, so the page count is 4. idx 1
        // then gives getRows(3, 6), which covers rows 3 to 5. A pageSize of 0 throws
        // ArithmeticException from the integer division. A pageSize above the row count is
        // capped at it.
        int pageCount = getRowsCount() / pageSize;
        if ((getRowsCount() / (float) pageSize) != pageCount) pageCount += 1;
        if (pageSize < 0) pageSize = 0;
        if (pageSize > getRowsCount()) pageSize = getRowsCount();
        int lim = (idx + 1) * pageSize;
        // On the last page the end is clipped: 10 rows, pageSize 4 and idx 2 give start 8 and lim
        // 12, which is cut to 10.
        lim = lim > getRowsCount() ? getRowsCount() : lim;
        return getRows(idx * pageSize, lim);
    }

    @Override
    public String getCsv() throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }

        // The whole table, header included, is printed in the default format, which ends each
        // record with CRLF and quotes a field only when it needs it.
        StringWriter writer = new StringWriter();
        CSVFormat csvFormat = CSVFormat.DEFAULT.builder().build();
        try (CSVPrinter printer = new CSVPrinter(writer, csvFormat)) {
            for (List<String> line : getCells()) {
                try {
                    // A record that fails to print is logged and skipped, so the text can hold
                    // fewer records than cells.
                    printer.printRecord(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return writer.toString();
    }

    @Override
    public String getRowCsv(int row) throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // Once the cache is built it answers every call. An index past its end throws
        // ArrayIndexOutOfBoundsException.
        if (cachedRows != null)
            return cachedRows[row];

        StringWriter writer = new StringWriter();
        CSVFormat csvFormat = CSVFormat.DEFAULT.builder().build();
        try (CSVPrinter printer = new CSVPrinter(writer, csvFormat)) {
            for (List<String> line : getCells()) {
                try {
                    printer.printRecord(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Delete quotation marks and splits EOL
        cachedRows = writer.toString().replace("\"", "").split("\r\n");

        // With records [a, b] and [1, 2], the text is a,b CRLF 1,2 CRLF. Splitting gives "a,b" and
        // "1,2" because split drops the trailing empty string, so row 1 returns "1,2".
        return cachedRows[row];
    }

    @Override
    public int getRowCount() throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) {throw new NoLoadedException();}
        if (!workBookReady) {throw new ContentNotLoadedException(cause);}
        if(cachedRows == null) getRowCsv(0); //Loading for cache
        // Counts printed lines, header included. This matches getRowsCount unless a record failed
        // to print or a field held a line break.
        return cachedRows.length;
    }
}

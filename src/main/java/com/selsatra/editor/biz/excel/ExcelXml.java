/*
 * Reads an .xlsx workbook, copied to a temp file by the base class, into lists of cell strings and
 * CSV text for one active sheet at a time. load must succeed before the reader methods work;
 * otherwise most of them throw NoLoadedException, or ContentNotLoadedException carrying the parse
 * failure. readRow is the single path from cells to strings. getCells, getRows and getRowsPage
 * walk rows through it, treat its exception as the end of the data, and lower rowscount at that
 * point. getCsv, getRowCsv and getRowCount print getCells through commons-csv and keep the result
 * until setActiveSheet clears it.
 */
package com.selsatra.editor.biz.excel;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelXml extends IExcelReader {
    /**
     * Prints up to ten fraction digits after a point, so 1234.56 stays "1234.56" and 3.0 is "3".
     * Date cells are written by formatter in their cell's date format.
     */
    private DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private DataFormatter formatter = new DataFormatter();
    private Workbook workbook;

    /**
     * Holds the exception from a failed workbook parse, so later calls can pass it on inside
     * ContentNotLoadedException.
     */
    private Exception cause;

    /**
     * Set only after the workbook parses. isLoaded can be true while this is false, because the
     * file copy in the base class succeeds first.
     */
    private boolean workBookReady;
    /**
     * lastSheet and cachedColumnCount cache the column count for one sheet index. A count of 0 is
     * treated as not cached and is read again.
     */
    private int lastSheet = 0;
    private int cachedColumnCount = 0;
    /**
     * 0 means not yet computed. setActiveSheet resets it, and getCells and getRows lower it when
     * they stop early.
     */
    private int rowscount;

    /**
     * Both caches are built from getCells, so they hold only the rows above the first blank one.
     */
    private String cachedCsv;
    private String[] cachedRows;

    public ExcelXml() {
    }

    public ExcelXml(Uri uri) {
        super(uri);
    }

    public void load(Context context, String tmpFilePrefix) throws IOException, MissingUriException, InvalidFormatException {
        super.load(context, tmpFilePrefix);

        try {
            // getFile returns the temp copy made by super.load, so super.load must run before this
            // line.
            workbook = new XSSFWorkbook(getFile());
        } catch (IOException | InvalidFormatException e) {
            // The failure is recorded before it is rethrown, so the reader is left loaded but
            // without a workbook.
            cause = e;
            throw e;
        }
        workBookReady = true;
    }

    public int getSheetCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        return workbook.getNumberOfSheets();
    }

    public String getSheetName(int sheetIndex) throws IndexOutOfBoundsException, NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        return workbook.getSheetName(sheetIndex);
    }

    private int getFirstRow() {
        return getSheet().getFirstRowNum();
    }

    private Sheet getSheet() {
        // The active index is turned into a sheet name, and the sheet is then looked up by that
        // name.
        return workbook.getSheet(workbook.getSheetName(getActiveSheet()));
    }

    /**
     * The row count and the cached CSV text and rows belong to the sheet they were read from, so
     * they are dropped here.
     */
    @Override
    public void setActiveSheet(int activeSheet) {
        super.setActiveSheet(activeSheet);
        rowscount = 0;
        cachedCsv = null;
        cachedRows = null;
    }

    public List<String> getColumnsNames() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        // The sheet's first defined row is taken as the header.
        int row = getFirstRow();
        int lastCellNum = getColumnsCount();
        try {
            return readRow(row, lastCellNum);
        } catch (Exception e) {
            // A blank or missing header row lands here and gives an empty list rather than an
            // error.
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    /**
     * Builds lastCellNum entries. Booleans become Y/N, numbers are formatted by df and dates by
     * formatter, and missing cells and blank or error cells or formula results become " ". It
     * throws when every entry is blank, and callers read that as the end of the data.
     */
    private List<String> readRow(int row, int lastCellNum) throws Exception {
        // getRow gives null for an undefined row, so the loop below throws NullPointerException.
        // Callers treat that as the end of the data too.
        Row r = getSheet().getRow(row);
        List<String> cells = new ArrayList<String>();

        // A new evaluator is created on every row read.
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        int blankCounter = 0;
        CellValue cellValue;
        for (int i = 0; i < lastCellNum; i++) {
            Cell c = r.getCell(i);
            if (c != null) {
                switch (c.getCellTypeEnum()) {
                    case BOOLEAN:
                        cells.add(c.getBooleanCellValue() ? "Y" : "N");
                        break;
                    case FORMULA:
                        cellValue = evaluator.evaluate(c);
                        switch (cellValue.getCellTypeEnum()) {
                            case BOOLEAN:
                                cells.add(cellValue.getBooleanValue() ? "Y" : "N");
                                break;
                            case NUMERIC:
                                cells.add(df.format(cellValue.getNumberValue()));
                                break;
                            case STRING:
                                cells.add(cellValue.getStringValue());
                                break;
                            case BLANK:
                            case ERROR:
                                cells.add(" ");
                                break;
                        }
                        break;
                    case NUMERIC:
                        cells.add(DateUtil.isCellDateFormatted(c) ? formatter.formatCellValue(c) : df.format(c.getNumericCellValue()));
                        break;
                    case STRING:
                        cells.add(c.getStringCellValue());
                        break;
                    case BLANK:
                    case ERROR:
                        cells.add(" ");
                        break;
                }
            } else {
                cells.add(" ");
            }

            // A cell counts as blank when its text trims to empty, so a string of spaces counts
            // too. For example, with lastCellNum 3 and all three cells blank, the row throws.
            if (cells.get(cells.size() - 1).trim().equals("")) {
                blankCounter++;
            }
        }
        if (blankCounter == lastCellNum)
            throw new Exception("END OF FILE");
        return cells;
    }

    public int getColumnsCount() throws NoLoadedException, ContentNotLoadedException {
        // The active index is compared with the index the count was cached for, so switching
        // sheets reads the count again.
        if (lastSheet != getActiveSheet() || cachedColumnCount == 0) {
            lastSheet = getActiveSheet();
            // getLastCellNum is one past the last cell index of the header row, so cells 0..4 give
            // 5. Every later row is read to this width.
            cachedColumnCount = getSheet().getRow(getFirstRow()).getLastCellNum();
        }
        return cachedColumnCount;
    }

    /**
     * The count is last minus first row number plus one, so rows 0..10 give 11.
     */
    public int getRowsCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        if (rowscount == 0)
            rowscount = getSheet().getLastRowNum() - getSheet().getFirstRowNum() + 1;
        return rowscount;
    }

    public List<List<String>> getCells() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        List<List<String>> cells = new ArrayList<List<String>>();
        // The bound is re-read on each pass. The first all-blank or unreadable row stops the loop,
        // and the count of rows above it becomes the new row count.
        for (int i = getFirstRow(); i < getFirstRow() + getRowsCount(); i++) {
            try {
                cells.add(readRow(i, getColumnsCount()));
            } catch (Exception e) {
                // For example, with rows 0..10 and row 7 all blank, rows 0..6 are returned and
                // rowscount becomes 7.
                rowscount = i - getFirstRow();
                break;
            }
        }
        return cells;
    }

    public List<String> getRow(int rowNum) throws Exception {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        // rowNum is an absolute sheet row number, not an offset from the first row. A blank or
        // missing row throws to the caller instead of being caught.
        return readRow(rowNum, getColumnsCount());
    }

    public List<List<String>> getRows(int startRow, int endRow) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        List<List<String>> cells = new ArrayList<List<String>>();
        // startRow and endRow are offsets from the first row, and endRow is exclusive. With first
        // row 2, getRows(0, 3) reads rows 2, 3 and 4.
        for (int i = getFirstRow() + startRow; i < getFirstRow() + endRow; i++) {
            try {
                cells.add(readRow(i, getColumnsCount()));
            } catch (Exception e) {
                // Stopping here lowers rowscount to the offset reached, and getRowsCount and
                // getRowsPage then return and use that value.
                rowscount = i - getFirstRow();
                break;
            }
        }
        return cells;
    }

    /**
     * total is the page size, capped at the row count; the ceiling of rows/total computed first is
     * the page count. For example, 25 rows with total 3 give 9 pages, and page 2 covers offsets
     * 6..8. A total of 0 throws ArithmeticException in the division.
     */
    public List<List<String>> getRowsPage(int pageNum, int total) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);
        int rowsPerPage = getRowsCount() / total;

        if ((float) getRowsCount() / total != rowsPerPage)
            rowsPerPage++;

        // A negative total gets past the division and becomes 0 here, so the page is empty:
        // getRows(0, 0).
        if (total < 0) total = 0;
        if (total > getRowsCount())
            total = getRowsCount();
        // After clamping, the page size is total, so a total above the row count gives a single
        // page holding every row.
        rowsPerPage = total;

        int limit = rowsPerPage * (pageNum + 1);

        // The last page is cut short. For example, 25 rows, total 3 and page 8 give limit 27,
        // which is capped to 25, so only offset 24 is read.
        if (limit > getRowsCount())
            limit = getRowsCount();

        return getRows(pageNum * rowsPerPage, limit);
    }

    /**
     * Built once and then returned from cache until the active sheet changes. The header row is
     * included.
     */
    public String getCsv() throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);

        if (cachedCsv != null) {
            return cachedCsv;
        }

        StringWriter out = new StringWriter();
        // CSVFormat.DEFAULT separates fields with commas and records with CRLF, and getRowCsv
        // relies on that when it splits.
        CSVFormat format = CSVFormat.DEFAULT.builder().build();
        try (CSVPrinter printer = new CSVPrinter(out, format)) {
            for (List<String> cell : getCells()) {
                try {
                    // A record that fails to print is skipped with a stack trace, and the
                    // remaining records are still written.
                    printer.printRecord(cell);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every double quote is stripped, including the quotes the printer adds around fields that
        // hold commas or quotes.
        cachedCsv = out.toString().replace("\"", "");
        return cachedCsv;
    }

    @Override
    public String getRowCsv(int row) throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);

        if (cachedRows != null) {
            // row indexes the CSV lines, with the header row as 0. An index past the end throws
            // ArrayIndexOutOfBoundsException.
            return cachedRows[row];
        }

        StringWriter out = new StringWriter();
        CSVFormat format = CSVFormat.DEFAULT.builder().build();
        try (CSVPrinter printer = new CSVPrinter(out, format)) {
            for (List<String> cell : getCells()) {
                try {
                    printer.printRecord(cell);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Splitting on CRLF gives one array entry per record. The final separator adds no empty
        // entry, because String.split drops trailing empty strings.
        cachedRows = out.toString().replace("\"", "").split("\r\n");
        return cachedRows[row];
    }

    @Override
    public int getRowCount() throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) throw new NoLoadedException();
        if (!workBookReady) throw new ContentNotLoadedException(cause);

        if (cachedRows == null) {
            // This call only fills cachedRows, and the line it returns is discarded.
            getRowCsv(0);
        }

        // This counts CSV lines, unlike getRowsCount, which counts the sheet's row span.
        return cachedRows.length;
    }
}

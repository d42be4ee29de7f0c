/*
 * Reads a binary Excel workbook through Apache POI's HSSFWorkbook and serves the active sheet as
 * lists of cell strings. load parses the whole workbook once. Each getter then checks isLoaded and
 * workBookReady, finds the sheet by the base class's active index and converts cells with readRow.
 * readRow throws when a row is missing or all blank, and getCells and getRows take that as the end
 * of the data, lowering the cached row count. setActiveSheet clears the row count and the CSV
 * lines, while the column count is recomputed when the sheet index changes.
 */
package com.selsatra.editor.biz.excel;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelHorrible extends IExcelReader {
    private String[] cachedRows;
    /**
     * 0 means not yet computed. getRowsCount fills it from the sheet's row numbers, and getCells
     * or getRows may lower it.
     */
    private int rowscount;
    private Workbook workbook;
    private boolean workBookReady;
    /**
     * The IOException from load, given as the cause of a later ContentNotLoadedException.
     */
    private Exception cause;
    /**
     * Sheet index and column count cached by getColumnsCount. A count of 0 forces a recompute.
     */
    private int lastSheet = 0, cachedColumnCount = 0;
    /**
     * Prints numbers with up to ten decimals and a point, so 2.5 gives "2.5" and 3.0 gives "3".
     * Date cells are written by formatter in their cell's date format.
     */
    private DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Used only for date-formatted numeric cells, so they show as their format renders them rather
     * than as the serial number df would print.
     */
    private DataFormatter formatter = new DataFormatter();

    public ExcelHorrible() {
        super();
    }

    public ExcelHorrible(Uri uri) {
        super(uri);
    }

    @Override
    public void load(Context context, String path) throws IOException, MissingUriException, InvalidFormatException {

        super.load(context, path);
        try {
            // HSSFWorkbook reads the binary .xls format, and the whole workbook is held in memory
            // from here on.
            this.workbook = new HSSFWorkbook(new FileInputStream(getFile()));
        } catch (IOException e) {
            cause = e;
            throw e;
        }
        // Set only once the workbook has been built. A thrown exception leaves it false.
        workBookReady = true;
    }

    @Override
    public int getSheetCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        return this.workbook.getNumberOfSheets();
    }

    @Override
    public String getSheetName(int sheetIndex) throws IndexOutOfBoundsException, NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        return this.workbook.getSheetName(sheetIndex);
    }

    private int getFirstRow() {
        // POI gives the index of the first row present in the sheet, which need not be 0. Every
        // row offset here counts from it.
        return getSheet().getFirstRowNum();
    }

    private Sheet getSheet() {
        // The sheet is looked up again on every call, by the name of the sheet at the active
        // index.
        return this.workbook.getSheet(this.workbook.getSheetName(getActiveSheet()));
    }

    /**
     * The row count and the cached CSV rows belong to the sheet they were read from, so they are
     * dropped here.
     */
    @Override
    public void setActiveSheet(int activeSheet) {
        super.setActiveSheet(activeSheet);
        // cachedColumnCount stays set, because getColumnsCount detects the new index through
        // lastSheet.
        rowscount = 0;
        cachedRows = null;
    }

    @Override
    public List<String> getColumnsNames() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }

        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // The first row present is taken as the header.
        int indexRow = getFirstRow();
        try {
            return readRow(indexRow, getColumnsCount());
        } catch (Exception e) {
            // Any failure, including an all-blank header, is logged and gives an empty list.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Converts cells 0 to columns-1 of sheet row row into strings. If the row is missing, getRow
     * returns null and getCell throws NullPointerException, which callers handle like the end
     * marker.
     */
    private List<String> readRow(int row, int columns) throws Exception {
        Row r = getSheet().getRow(row);

        List<String> data = new ArrayList<>();

        // A new evaluator is made for each row, so formula results are computed afresh on every
        // read.
        FormulaEvaluator evaluator = this.workbook.getCreationHelper().createFormulaEvaluator();
        int nullcol = 0;
        for (int i = 0; i < columns; i++) {
            // A missing cell becomes a single space, which keeps later cells at their column
            // positions.
            Cell c = r.getCell(i);
            if (c != null) {
                switch (c.getCellTypeEnum()) {
                    case STRING:
                        data.add(c.getStringCellValue());
                        break;
                    case NUMERIC:
                        // Date-formatted numbers go through formatter, and all other numbers
                        // through df, so 7.0 becomes "7".
                        data.add(DateUtil.isCellDateFormatted(c) ? formatter.formatCellValue(c) : df.format(c.getNumericCellValue()));
                        break;
                    case BOOLEAN:
                        data.add((c.getBooleanCellValue()) ? "Y" : "N");
                        break;
                    case FORMULA:
                        // Only the evaluated result is kept. Numeric results always use df, even
                        // when the cell has a date format.
                        CellValue val = evaluator.evaluate(c);
                        // Blank and error results become a single space, like blank and error cells.
                        switch (val.getCellTypeEnum()) {
                            case STRING:
                                data.add(val.getStringValue());
                                break;
                            case NUMERIC:
                                data.add(df.format(val.getNumberValue()));
                                break;
                            case BOOLEAN:
                                data.add((val.getBooleanValue()) ? "Y" : "N");
                                break;
                            case BLANK:
                            case ERROR:
                                data.add(" ");
                                break;
                        }
                        break;
                    case BLANK:
                    case ERROR:
                        data.add(" ");
                        break;
                }

            } else {
                data.add(" ");
            }
            // Counts cells whose text is empty after trimming. That covers the spaces added for
            // blank, error or missing cells, and also empty strings.
            if (data.get(data.size() - 1).trim().equals("")) nullcol += 1;
        }
        // With 4 columns all blank, nullcol is 4 and the row is taken as the end of data. One
        // non-blank cell is enough to return the row.
        if (nullcol == columns) {
            throw new Exception("END OF FILE");
        }
        return data;
    }

    @Override
    public int getColumnsCount() throws NoLoadedException, ContentNotLoadedException {
        // Recomputed when the active sheet changed since the last call or nothing is cached yet.
        // No load checks are made here.
        if (lastSheet != getActiveSheet() || cachedColumnCount == 0) {
            this.lastSheet = getActiveSheet();
            // getLastCellNum is one past the header row's last cell index, so cells 0 to 4 give 5.
            // Cells of later rows past this width are not read.
            cachedColumnCount = getSheet().getRow(getFirstRow()).getLastCellNum();
        }
        return cachedColumnCount;
    }

    @Override
    public int getRowsCount() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // With rows 0 to 9 this gives 10. getCells and getRows overwrite it with the count of rows
        // before the one where reading stopped, and setActiveSheet resets it.
        if (rowscount == 0)
            rowscount = getSheet().getLastRowNum() - getSheet().getFirstRowNum() + 1;
        return rowscount;
    }

    @Override
    public List<List<String>> getCells() throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        List<List<String>> rs = new ArrayList<>();
        // index runs from the first row for getRowsCount() rows. With rows 2 to 9 that means
        // indexes 2 to 9. The header row is included.
        for (int index = getFirstRow(); index < getFirstRow() + getRowsCount(); index++) {
            try {
                List<String> r = readRow(index, getColumnsCount());
                rs.add(r);
            } catch (Exception e) {
                // The first all-empty or missing row ends reading, and rowscount becomes the
                // count of rows above it.
                rowscount = index - getFirstRow();
                break;
            }
        }
        return rs;
    }

    @Override
    public List<String> getRow(int row) throws Exception {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        return readRow(row, getColumnsCount());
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
        // start and rows are offsets from the first row, and rows marks an end, not a count. With
        // the first row at 0, getRows(3, 6) reads rows 3, 4 and 5. The loop ignores getRowsCount
        // and stops early only at the end marker.
        for (int index = getFirstRow() + start; index < getFirstRow() + rows; index++) {
            try {
                List<String> r = readRow(index, getColumnsCount());
                rs.add(r);
            } catch (Exception e) {
                // Stopping at offset 7 sets rowscount to 7, even when start was above 0.
                rowscount = index - getFirstRow();
                break;
            }
        }
        return rs;
    }

    @Override
    public List<List<String>> getRowsPage(int idx, int pageSize) throws NoLoadedException, ContentNotLoadedException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        // This uses the same arithmetic as the CSV reader. A pageSize of 0 throws
        // ArithmeticException, and one above the row count is capped at it.
        int pageCount = getRowsCount() / pageSize;
        if ((getRowsCount() / (float) pageSize) != pageCount) pageCount += 1;
        if (pageSize < 0) pageSize = 0;
        if (pageSize > getRowsCount()) pageSize = getRowsCount();
        int lim = (idx + 1) * pageSize;
        lim = lim > getRowsCount() ? getRowsCount() : lim;
        // With 10 rows, pageSize 4 and idx 2, this calls getRows(8, 10) after lim 12 is cut to 10,
        // so offsets 8 and 9 are read.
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

        StringWriter writer = new StringWriter();
        CSVFormat csvFormat = CSVFormat.DEFAULT.builder().build();
        try (CSVPrinter printer = new CSVPrinter(writer, csvFormat)) {
            // getCells stops at the first blank or missing row and updates rowscount, so the text
            // holds the header and the rows above that point.
            for (List<String> line : getCells()) {
                try {
                    // A record that fails to print is logged and left out.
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
        // The cache is kept until the active sheet changes.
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

        // With header [x, y] and one row [1, 2], the cache holds "x,y" and "1,2", so row 1 gives
        // "1,2". Indexes count from the header, and one past the end throws
        // ArrayIndexOutOfBoundsException.
        return cachedRows[row];
    }

    @Override
    public int getRowCount() throws NoLoadedException, ContentNotLoadedException, IOException {
        if (!isLoaded()) {
            throw new NoLoadedException();
        }
        if (!workBookReady) {
            throw new ContentNotLoadedException(cause);
        }
        if (cachedRows == null) getRowCsv(0); //Loading for cache
        // Gives the number of cached lines, header included. This equals the rows getCells read
        // unless a record failed to print or a field held a line break.
        return cachedRows.length;
    }
}

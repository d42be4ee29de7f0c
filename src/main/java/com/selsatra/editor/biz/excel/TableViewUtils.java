/*
 * Turns reader output into the table view's model objects: header strings or counts into
 * ColumnHeader and RowHeader lists, and rows of strings into rows of Cell objects. The count
 * overloads make 1-based labels, so a count of 3 gives "Col 1".."Col 3" for columns and "1".."3"
 * for rows.
 */
package com.selsatra.editor.biz.excel;

import com.selsatra.editor.model.cvsadaptor.Cell;
import com.selsatra.editor.model.cvsadaptor.ColumnHeader;
import com.selsatra.editor.model.cvsadaptor.RowHeader;

import java.util.ArrayList;
import java.util.List;

public class TableViewUtils {
    public static List<ColumnHeader> toColumnHeader(List<String> headerList){
        List<ColumnHeader> finalList = new ArrayList<>();
        for (String h: headerList) {
            finalList.add(new ColumnHeader(h));
        }
        return finalList;
    }

    public static List<ColumnHeader> toColumnHeader(int count){
        List<ColumnHeader> headers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            headers.add(new ColumnHeader("Col " + (i + 1)));
        }
        return headers;
    }

    public static List<RowHeader> toRowHeader(List<String> rowHeaderName){
        List<RowHeader> finalList = new ArrayList<>();
        for (String r: rowHeaderName) {
            finalList.add(new RowHeader(r));
        }
        return finalList;
    }

    public static List<RowHeader> toRowHeader(int count){
        List<RowHeader> rowHeaders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rowHeaders.add(new RowHeader(String.valueOf(i + 1)));
        }
        return rowHeaders;
    }

    /**
     * The first row is skipped, since getCells includes the header row. For example, 4 rows in
     * give 3 lists out, and an empty input gives an empty list.
     */
    public static List<List<Cell>> toCell(List<List<String>> rows){
        List<List<Cell>> finalList = new ArrayList<>();
        int i = 0;
        for (List<String> strings :
                rows) {
            i++;
            // i is incremented before this test, so only the first row has i equal to 1 and is
            // dropped.
            if (i == 1) continue;
            List<Cell> cellList = new ArrayList<>();
            for (String s : strings) {
                cellList.add(new Cell(s));
            }
            finalList.add(cellList);
        }
        return finalList;
    }

}

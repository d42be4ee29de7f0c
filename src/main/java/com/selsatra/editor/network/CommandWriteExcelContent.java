/*
 * Streams spreadsheet rows as command 81 in packets of at most 512 characters. Each getParameters
 * call packs rows from startNo into a row count, a start row and the row text. increasePart then
 * moves startNo to the first row that did not fit, and hasMore tells whether rows remain. The
 * parameters must be read before increasePart or hasMore is called, since both rely on
 * nextStartNo, which only a rebuild sets.
 */
package com.selsatra.editor.network;

import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.biz.excel.ContentNotLoadedException;
import com.selsatra.editor.biz.excel.IExcelReader;
import com.selsatra.editor.biz.excel.NoLoadedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommandWriteExcelContent extends Command {
    private int partNo;
    private int startNo;
    private IExcelReader reader;
    private List<String> parameters = new ArrayList<>();
    private int nextStartNo;

    public CommandWriteExcelContent() {
    }

    public CommandWriteExcelContent(IExcelReader reader) {
        this();
        setReader(reader);
    }

    public IExcelReader getReader() {
        return reader;
    }

    public void setReader(IExcelReader reader) {
        this.reader = reader;
        try {
            // Until a part number is set the reader is only stored; setPartNo triggers the first
            // build.
            if (partNo == 0) return;
            recalcParams(512);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public List<String> getParameters() {
        // Rebuilt on every call so the packet follows the current startNo. Each call also resets
        // nextStartNo.
        try {
            recalcParams(512);
        } catch (ContentNotLoadedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoLoadedException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    @Override
    public byte[] getDummyResult() {
        return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int getCommandNo() {
        return 81;
    }

    public CommandWriteExcelContent increasePart(){
        // The next packet starts at the row that was read but not appended last time. nextStartNo
        // stays -1 until parameters are rebuilt.
        startNo = nextStartNo ;
        nextStartNo = -1;
        return this;
    }

    public int getTotalParts() {
        try {
            // Counts 512-byte parts of the US-ASCII CSV, rounding up: 1025 bytes give parts 2 and
            // v about 2.002, so 3 is returned, while 1024 bytes give exactly 2; any failure
            // returns -1.
            int parts = reader.getCsv().getBytes(StandardCharsets.US_ASCII).length / 512;
            float v = reader.getCsv().getBytes(StandardCharsets.US_ASCII).length / 512F;
            return parts != v ? (parts + 1) : parts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getPartNo() {
        return partNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
        try {
            recalcParams(512);
        } catch (ContentNotLoadedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoLoadedException e) {
            e.printStackTrace();
        }
    }

    public int getStartNo() {
        return startNo;
    }

    public void setStartNo(int startNo) {
        this.startNo = startNo;
    }

    // Packs rows starting at startNo into one ",%"-separated line; retries with a smaller limit if the line exceeds 512 chars
    void recalcParams(int limit) throws ContentNotLoadedException, IOException, NoLoadedException {
        parameters  = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        String line= "";
        int row = startNo;
        while (true) {
            // The separator is skipped while sb is empty, so the first row gets none. With
            // 200-character rows and limit 512, the first pass appends the empty line, the second
            // r0 and the third ",%r1"; reading r2 then gives 602, and the loop stops with P002.
            if (sb.length() != 0) sb.append(",%");
            sb.append( line);
            // Index of the row read next, left out if the loop stops now; past the last row once
            // every row is in sb. increasePart uses it as the next start.
            nextStartNo = row;
            if ( row < reader.getRowCount() ){
                  line   = reader.getRowCsv(row);
                 row++;
            } else break;
            int length = sb.length() + line.length();
            if (   length >= limit ) break;
        }
        String part = "P" + Utils.zeroPad(nextStartNo - startNo, 3  );
        parameters.add(part);
        String start = "S" + Utils.zeroPad(startNo, 4);
        parameters.add(start);
        String csv = sb.toString();
        // The text still ends in ",%" when every remaining row was used or none was read; with
        // startNo past the last row the packet is P000 and ",%".
        if(!csv.endsWith(",%"))
            csv += ",%";
        if(csv.length() > 512) {
            recalcParams(500);
            return;
        }
        parameters.add(csv);
    }

    public int getPercent(){
        try {
            // Percent of rows passed, taking two rows off the total: startNo 49 of 100 rows gives
            // 49/98*100 = 50.
            return (int) Math.ceil(startNo /((reader.getRowsCount()- 2.0F))*100F);
        } catch (NoLoadedException e) {
            e.printStackTrace();
        } catch (ContentNotLoadedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean hasMore() {
        try {
            // Read this after getParameters, because the -1 left by increasePart would report more
            // rows.
            return nextStartNo < reader.getRowsCount();
        } catch (NoLoadedException e) {
            e.printStackTrace();
        } catch (ContentNotLoadedException e) {
            e.printStackTrace();
        }
        return false;
    }
}

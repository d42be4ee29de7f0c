/*
 * Describes command 80, which announces a spreadsheet upload. setReader rebuilds a four-entry
 * parameter list from the file name and the reader's column count, row count and CSV length.
 * getParameters returns that cached list without refreshing it, so setReader must be called again
 * after the reader's content changes.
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

public class CommandWriteExcel extends Command {
    private IExcelReader reader;
    private int partNo;
    private int maxPart;
    private int subMaxPart;
    private List<String> parameters = new ArrayList<>();
    private String filename;

    public CommandWriteExcel() {
    }

    public CommandWriteExcel(String name, IExcelReader reader) {
        this();
        // filename is assigned before setReader because recalcParams reads it as the first
        // parameter.
        filename = name;
        setReader( reader);
    }

    public IExcelReader getReader() {
        return reader;
    }

    public void setReader(IExcelReader reader) {
        this.reader = reader;
        recalcParams();
    }

    void recalcParams(){
        parameters = new ArrayList<>();
        // If the reader throws, the list keeps only the entries added before the failure, and the
        // exception is printed rather than passed on.
        try {
            parameters.add(Utils.padLeft( filename, 25, ' '));
            parameters.add("C" + Utils.zeroPad( reader.getColumnsCount() ,1));
            parameters.add("R" + Utils.zeroPad( reader.getRowsCount(),4));
            parameters.add("L" + Utils.zeroPad( reader.getCsv().length(),5));
        } catch (NoLoadedException e) {
            e.printStackTrace();
        } catch (ContentNotLoadedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public byte[] getDummyResult() {
        return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int getCommandNo() {
        return 80;
    }

    public String getFilename() {
        return filename;
    }
}

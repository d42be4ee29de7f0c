/*
 * Base for the sheet readers: it keeps the source uri, copies that content into a temp file on
 * load, tracks the active sheet index, and declares the reading API that ExcelXml implements. A
 * uri is supplied through the constructor or setUri. load must then run before getFile has a value
 * and isLoaded is true. ExcelXml parses the copied file rather than the uri, and most of its
 * methods check isLoaded first.
 */
package com.selsatra.editor.biz.excel;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public abstract class IExcelReader {
    /**
     * Temp copy of the uri's content. It is null until load's copy succeeds.
     */
    private File file;
    private Uri uri;
    /**
     * Set only through setStream. load reads from the uri, not from this stream.
     */
    private InputStream stream;
    private boolean loaded;
    /**
     * Index of the sheet that reads go to, 0 by default. ExcelXml overrides the setter to drop its
     * per-sheet caches.
     */
    private int activeSheet;

    public IExcelReader() {
    }

    public IExcelReader(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Requires a uri. An I/O failure of the copy is thrown, and the reader stays unloaded.
     */
    public void load(Context context, String tmpFilePrefix) throws IOException, MissingUriException, InvalidFormatException {
        if (uri == null) {
            throw new MissingUriException();
        }

        file = createTmpFileFromUri(context, uri, tmpFilePrefix);

        loaded = true;
    }

    /**
     * The file goes into the app cache dir with an empty suffix. File.createTempFile throws
     * IllegalArgumentException for a prefix shorter than three characters, and that is not caught
     * here. I/O failures are printed and thrown on, and the stream is closed either way.
     */
    private File createTmpFileFromUri(Context context, Uri uri, String tmpFilePrefix) throws IOException {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            // Each call creates a new, uniquely named file that starts with the prefix.
            File file = File.createTempFile(tmpFilePrefix, "", context.getCacheDir());
            FileUtils.copyInputStreamToFile(stream, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public int getActiveSheet() {
        return activeSheet;
    }

    public void setActiveSheet(int activeSheet) {
        this.activeSheet = activeSheet;
    }

    protected InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public File getFile() {
        return file;
    }

    /**
     * Maps only external-storage document uris and returns null for any other authority. For
     * example, "primary:Download" becomes the external storage dir plus "/Download/". Other
     * volumes give "/storage/<volume>/<path>".
     */
    protected String getPath(Context context, Uri uri) {
        // These prints go to standard output and show the raw uri, its authority and its path.
        System.out.println("getPath() uri: " + uri.toString());
        System.out.println("getPath() uri authority: " + uri.getAuthority());
        System.out.println("getPath() uri path: " + uri.getPath());
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id without a colon gives one element, so type is the whole id and
            // split[1] is never read.
            String[] split = docId.split(":");
            String type = split[0];

            System.out.println("getPath() docId: " + docId + ", split: " + split.length + ", type: " + type);

            if ("primary".equalsIgnoreCase(type)) {
                if (split.length > 1)
                    return Environment.getExternalStorageDirectory() + "/" + split[1] + "/";
                return Environment.getExternalStorageDirectory() + "/";
            } else {
                // For example, the id "ABCD-1234:Music" becomes "/storage/ABCD-1234/Music".
                return "/storage/" + docId.replace(":", "/");
            }
        }
        return null;
    }

    public abstract int getSheetCount() throws NoLoadedException, ContentNotLoadedException;

    public abstract String getSheetName(int sheetIndex) throws IndexOutOfBoundsException, NoLoadedException, ContentNotLoadedException;

    public abstract List<String> getColumnsNames() throws NoLoadedException, ContentNotLoadedException;

    public abstract int getColumnsCount() throws NoLoadedException, ContentNotLoadedException;

    /**
     * In ExcelXml this is the sheet's row span, which can shrink after a read stops at a blank
     * row. getRowCount instead counts CSV lines.
     */
    public abstract int getRowsCount() throws NoLoadedException, ContentNotLoadedException;

    public abstract List<List<String>> getCells() throws NoLoadedException, ContentNotLoadedException;

    /**
     * Declared to throw Exception because ExcelXml passes the end-of-data exception from a blank
     * or missing row on to the caller.
     */
    public abstract List<String> getRow(int i) throws Exception;

    /**
     * In ExcelXml both bounds are offsets from the sheet's first row, and endRow is exclusive.
     */
    public abstract List<List<String>> getRows(final int startRow, final int endRow) throws NoLoadedException, ContentNotLoadedException;

    public abstract List<List<String>> getRowsPage(int pageNum, int total) throws NoLoadedException, ContentNotLoadedException;

    public abstract String getCsv() throws NoLoadedException, ContentNotLoadedException, IOException;

    public abstract String getRowCsv(int row) throws NoLoadedException, ContentNotLoadedException, IOException;

    public abstract int getRowCount() throws NoLoadedException, ContentNotLoadedException, IOException;
}

package com.selsatra.editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.function.Uncheck;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's documents for its pickers: the files of a temp folder, as
 * content://phone/document/name, typed by their extension.
 */
public class HostPhone extends ContentProvider {

    /** The phone's folder. */
    public static File dir;

    /** Gives the phone a new, empty folder. */
    public static void setUp() throws IOException {
        dir = Files.createTempDirectory("phone").toFile();
        Robolectric.setupContentProvider(HostPhone.class, "phone");
    }

    /** The document of the folder's file of this name, to read and write. */
    public static Uri uri(String name) {
        File f = new File(dir, name);
        Uri uri = DocumentsContract.buildDocumentUri("phone", name);
        ShadowContentResolver r = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        r.registerInputStreamSupplier(uri, () -> Uncheck.get(() -> new FileInputStream(f)));
        r.registerOutputStreamSupplier(uri, () -> Uncheck.get(() -> new FileOutputStream(f)));
        return uri;
    }

    /** Puts a file of this name and content in the folder and returns its document. */
    public static Uri file(String name, byte[] data) throws IOException {
        Files.write(new File(dir, name).toPath(), data);
        return uri(name);
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
        File f = new File(dir, uri.getLastPathSegment());
        MatrixCursor c = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = columns[i].equals("_size") ? f.length() : columns[i].equals("_data") ? f.getPath() : f.getName();
        }
        if (f.exists()) {
            c.addRow(row);
        }
        return c;
    }

    /** Creates a document in the picked folder. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, uri(extras.getString("_display_name")));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}

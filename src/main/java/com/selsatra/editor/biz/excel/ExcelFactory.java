/*
 * Picks a reader for a content Uri from the file extension that Android's MimeTypeMap gives for
 * the resolver's MIME type. CSV, XLSX and XLS each get their own reader class. Any other type
 * throws a RuntimeException with the localized not-supported message.
 */
package com.selsatra.editor.biz.excel;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selsatra.editor.R;

public class ExcelFactory {
    public IExcelReader getExcelReader(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        // Upper-casing lets the case labels match whatever case the map returns.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri)).toUpperCase();

        switch (ext) {
            case "CSV":
                return new ExcelCsv(uri);
            case "XLSX":
                return new ExcelXml(uri);
            case "XLS":
                return new ExcelHorrible(uri);
            default:
                throw new RuntimeException(context.getString(R.string.file_not_supported));
        }

    }

}

// Stand-in for the file-dialogs library's FileDialog (com.rustamg.filedialogs): not the real
// library; only the members this app calls.
package com.rustamg.filedialogs;

import java.io.File;

/**
 * The app never opens this dialog; it only implements the nested listener.
 */
public class FileDialog {

    public interface OnFileSelectedListener {
        void onFileSelected(FileDialog dialog, File file);
    }
}

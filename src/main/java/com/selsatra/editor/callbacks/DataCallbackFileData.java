/*
 * DataCallback narrowed to CommandReadFile, so act receives the Result of that command.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.Result;

public interface DataCallbackFileData extends DataCallback<CommandReadFile> {
    public abstract void act (Result<CommandReadFile> data);
}

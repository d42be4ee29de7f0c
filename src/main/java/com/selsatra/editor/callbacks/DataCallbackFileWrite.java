/*
 * DataCallback narrowed to CommandWriteFile, which delivers that command's Result through act.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandWriteFile;
import com.selsatra.editor.network.Result;

public interface DataCallbackFileWrite extends DataCallback<CommandWriteFile> {
    public abstract void act (Result<CommandWriteFile> data);
}

/*
 * DataCallback narrowed to CommandGetFileNames, which delivers that command's Result through act.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.Result;

public interface DataCallbackFileNames extends DataCallback<CommandGetFileNames> {
    public abstract void act (Result<CommandGetFileNames> data);
}

/*
 * DataCallback narrowed to CommandWriteExcelContent, so implementers receive that command's Result
 * directly.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandWriteExcelContent;
import com.selsatra.editor.network.Result;

public interface DataCallbackExcelWriteContent extends DataCallback<CommandWriteExcelContent> {
    public abstract void act(Result<CommandWriteExcelContent> data);
}

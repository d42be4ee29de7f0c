/*
 * DataCallback fixed to CommandReadExcelContent, so act takes that command's concrete Result type.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandReadExcelContent;
import com.selsatra.editor.network.Result;

public interface DataCallbackExcelData extends DataCallback<CommandReadExcelContent> {
    public abstract void act(Result<CommandReadExcelContent> data);
}

/*
 * DataCallback narrowed to CommandWriteExcel results, with act redeclared for the concrete type.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.network.CommandWriteExcel;
import com.selsatra.editor.network.Result;

public interface DataCallbackExcelWrite extends DataCallback<CommandWriteExcel> {
    public abstract void act(Result<CommandWriteExcel> data);
}

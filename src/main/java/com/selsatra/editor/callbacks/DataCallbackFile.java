/*
 * Abstract callback handed a FileModel; it is separate from the Command-typed DataCallback family.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.model.FileModel;

public abstract class DataCallbackFile  {
    public abstract void act (FileModel fileModel);
}

/*
 * Callback that receives a control; the variant with extra data does nothing by default.
 */
package com.selsatra.editor.callbacks;

import com.selsatra.editor.controls.ControlBase;

public abstract class Callback {
    public abstract void act(ControlBase control);

    public void act(ControlBase control, Object data) {}
}

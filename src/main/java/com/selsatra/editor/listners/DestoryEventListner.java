/*
 * Callback interface that hands a listener the ControlBase whose destroy event fired.
 */
package com.selsatra.editor.listners;

import com.selsatra.editor.controls.ControlBase;

public interface DestoryEventListner {
	public void onDestroyEvent(ControlBase control);
}

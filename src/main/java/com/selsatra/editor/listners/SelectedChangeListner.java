/*
 * Callback interface receiving the previous and new selected controls and whether the ctrl key was
 * held.
 */
package com.selsatra.editor.listners;

import com.selsatra.editor.controls.ControlBase;

public interface SelectedChangeListner {
	public void onSelectChange(ControlBase oldControl, ControlBase newControl, boolean isCtrlKey);
}

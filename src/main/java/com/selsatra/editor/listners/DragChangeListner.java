/*
 * Callback interface receiving a control, two drag sensitivity values and whether the drag has
 * ended.
 */
package com.selsatra.editor.listners;

import com.selsatra.editor.controls.ControlBase;

public interface DragChangeListner {
	public void onDragChangeListner(ControlBase control, float sensitivityX, float sensitivityY, boolean isDragEnd);
}

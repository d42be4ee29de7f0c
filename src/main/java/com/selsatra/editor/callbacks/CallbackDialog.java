/*
 * Handler for a dialog click that gets the dialog's view and an int identifying the choice.
 */
package com.selsatra.editor.callbacks;

import android.view.View;

public interface CallbackDialog {
    void click(View dialogView, int which);
}

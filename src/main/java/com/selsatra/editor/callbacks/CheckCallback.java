/*
 * Answers whether a proposed new left and top position counts as empty.
 */
package com.selsatra.editor.callbacks;

public interface CheckCallback {
    boolean checkLocationIsEmpty(float newLeft, float newTop);
}

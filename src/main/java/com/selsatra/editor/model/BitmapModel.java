package com.selsatra.editor.model;

import android.util.Size;

/**
 * One glyph bitmap for the printer: its size in pixels and its monochrome bytes.
 */
public class BitmapModel {

    private Size size;
    private Byte[] bytes;

    public BitmapModel(Size size, Byte[] bytes) {
        this.size = size;
        this.bytes = bytes;
    }

    public Size getSize() {
        return size;
    }

    public Byte[] getBytes() {
        return bytes;
    }
}

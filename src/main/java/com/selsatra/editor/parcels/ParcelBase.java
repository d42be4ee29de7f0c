package com.selsatra.editor.parcels;

import android.graphics.Point;

/**
 * Print position of a dynamic item, in real units (mm times 5). Subclasses do not write it to
 * their Parcel; PaperDrawer.getDynamicControls sets it just before the parcels are sent.
 */
public class ParcelBase {
    private int left;
    private int top;

    public void setLocation(Point location) {
        left = location.x;
        top = location.y;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}

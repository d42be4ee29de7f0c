/*
 * Holds page dimensions and display flags for printer kinds, with shared preset instances. A null
 * width or height means unbounded and is stored as INFINIT_LENGTH, so the getters always return a
 * number.
 */
package com.selsatra.editor.biz;

public class PrinterConfig {
    /**
     * Length stored for a side given as null.
     */
    public static final Integer INFINIT_LENGTH = 50000;
    /**
     * Presets are static and changeable through the setters, so a change to one is seen by every
     * user of it. LD is 456 by 456, unrotated, with showMid on; the other three have unbounded
     * width, height 152 and rotate on.
     */
    public static PrinterConfig LD = new PrinterConfig(456, 456, false, true);
    public static PrinterConfig Default = new PrinterConfig(null, 152, true);
    public static PrinterConfig MH = new PrinterConfig(null, 152, true);
    public static PrinterConfig FH = new PrinterConfig(null, 152, true);
    private Integer width;
    private Integer cmW;
    private Integer height;
    private Integer cmH;
    private boolean rotate;
    private boolean showMid;

    public PrinterConfig(Integer width, Integer height, boolean rotate, boolean showMid) {
        this(width, height, rotate);
        this.showMid = showMid;
    }

    /**
     * Leaves showMid false.
     */
    public PrinterConfig(Integer width, Integer height, boolean rotate) {
        this.width = width;
        if (width == null) {
            this.width = INFINIT_LENGTH;
            this.cmW = null;
        } else
            this.cmW = width / 5;
        this.height = height;
        if (height == null) {
            this.height = INFINIT_LENGTH;
            this.cmH = null;
        }
        this.rotate = rotate;
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * Null maps to INFINIT_LENGTH, as in the constructor.
     */
    public void setWidth(Integer width) {
        if (width == null)
            this.width = INFINIT_LENGTH;
        else
            this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        if (height == null)
            this.height = INFINIT_LENGTH;
        else
            this.height = height;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public boolean isShowMid() {
        return showMid;
    }

    public void setShowMid(boolean showMid) {
        this.showMid = showMid;
    }
}

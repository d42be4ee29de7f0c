package com.selsatra.editor.model;

/**
 * A file category on the printer: its 1-based number and its name.
 */
public class FileCatModel {

    private int catNo;
    private String catName;

    public FileCatModel(int catNo, String catName) {
        this.catNo = catNo;
        this.catName = catName;
    }

    public int getCatNo() {
        return catNo;
    }

    public String getCatName() {
        return catName;
    }
}

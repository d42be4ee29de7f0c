/*
 * Wraps one arbitrary data object for a table cell and returns it unchanged.
 */
package com.selsatra.editor.model.cvsadaptor;

public class Cell {
    private Object mData;

    public Cell(Object data){
        this.mData = data;
    }

    public Object getData(){
        return mData;
    }
}

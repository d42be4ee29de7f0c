/*
 * Cell subtype for column header data, adding nothing beyond Cell.
 */
package com.selsatra.editor.model.cvsadaptor;

public class ColumnHeader extends Cell {
    public ColumnHeader(Object data){
        super(data);
    }
}

/*
 * Cell subtype for row header data, adding nothing beyond Cell.
 */
package com.selsatra.editor.model.cvsadaptor;

public class RowHeader extends Cell {
    public RowHeader(Object data){
        super(data);
    }
}

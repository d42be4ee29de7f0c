/*
 * A fixed text on the layout. TextControlBase handles the font fields, and loading then reads an
 * optional length-prefixed UTF-8 text after them.
 */
package com.selsatra.editor.controls;

import android.app.Activity;

import com.selsatra.editor.biz.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextControl extends TextControlBase {

    public TextControl(Activity context) {
        super(context);
        automatic = false;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public Byte getTypeId() {
        return (byte) 101;
    }


    /**
     * Adds no bytes of its own beyond those of TextControlBase.
     */
    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        int offset = super.setOpenDocBody(b);
        // A body that ends right after the font fields carries no text, and the control's name is
        // shown instead.
        if (b.length > offset) {
            int nameLen = ByteUtils.getInt4(b, offset);
            offset += 4;
            // A negative length, or one running past the end of the buffer, is rejected before the
            // string is built.
            if (nameLen < 0 || nameLen > b.length - offset)
                throw new UnsupportedEncodingException("Invalid text length: " + nameLen);
            setText(new String(b, offset, nameLen, "UTF8"));
            offset += nameLen;
        }else{
            setText(getName());
        }

        return offset;
    }
}

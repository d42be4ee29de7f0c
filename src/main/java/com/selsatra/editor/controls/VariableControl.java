/*
 * A text control that also carries a VRParcel describing a variable. Its body handling matches
 * TextControl: the font fields from TextControlBase, then on load an optional length-prefixed
 * UTF-8 text, with the control's name used when no text is present.
 */
package com.selsatra.editor.controls;

import android.app.Activity;

import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.parcels.VRParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VariableControl extends TextControlBase {
    VRParcel vrParcel = new VRParcel();

    public VariableControl(Activity context) {
        super(context);
        automatic = false;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public Byte getTypeId() {
        return (byte) 201;
    }

    /**
     * Adds no bytes beyond those of TextControlBase; the VRParcel is not written.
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
        if (b.length > offset) {
            int nameLen = ByteUtils.getInt4(b, offset);
            offset += 4;
            // A negative length, or one past the end of the buffer, is rejected before the string
            // is built.
            if (nameLen < 0 || nameLen > b.length - offset)
                throw new UnsupportedEncodingException("Invalid text length: " + nameLen);
            setText(new String(b, offset, nameLen, "UTF8"));
            offset += nameLen;
        }else{
            setText(getName());
        }

        return offset;
    }

    public VRParcel getVrParcel() {
        // A parcel with no name takes the current text on access, so the variable's name defaults
        // to what the control shows.
        if (vrParcel.getName() == null || vrParcel.getName().equals("")) {
            vrParcel.setName(getText());
        }
        return vrParcel;
    }

    public void setVrParcel(VRParcel vrParcel) {
        // Replaces the parcel as given; the shown text is not changed.
        this.vrParcel = vrParcel;
    }

}

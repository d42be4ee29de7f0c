/*
 * Shows a serial number whose start, end and step live in an SSParcel. The displayed text is only
 * the start value, refreshed by setSsParcel and setOpenDocBody. The body adds three 4-byte
 * integers after the base fields (start, end, step), which are read back in the same order.
 */
package com.selsatra.editor.controls;

import android.app.Activity;

import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.parcels.SSParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialControl extends AutoControlBase {
    private SSParcel ssParcel = new SSParcel();

    public SerialControl(Activity context) {
        super(context);
    }

    /**
     * Only the start value is shown; end and step are stored and serialized but not used for
     * display.
     */
    private void changeValue() {
        setText(String.valueOf(ssParcel.getStart()));
    }

    public SSParcel getSsParcel() {
        return ssParcel;
    }

    public void setSsParcel(SSParcel ssParcel) {
        this.ssParcel = ssParcel;
        // The text is recomputed before invalidate so the redraw shows the new start value.
        changeValue();
        this.invalidate();
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public Byte getTypeId() {
        return (byte) 2;
    }


    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getSsParcel().getStart())));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getSsParcel().getEnd())));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getSsParcel().getStep())));
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        // Reading advances 12 bytes past the base fields, in the order that
        // getOpenDocBodyPerControlBytes writes them.
        int offset = super.setOpenDocBody(b);
        ssParcel.setStart(ByteUtils.getInt4(b, offset));
        offset += 4;
        ssParcel.setEnd(ByteUtils.getInt4(b, offset));
        offset += 4;
        ssParcel.setStep(ByteUtils.getInt4(b, offset));
        offset += 4;
        changeValue();
        return offset;
    }
}

/*
 * Shows the current time of day and refreshes it once a second. The constructor posts a Runnable
 * on a Handler that calls changeTime and reposts itself until the control reports itself
 * destroyed. changeTime picks a pattern from the TSParcel's format and mode and sets the text.
 * destroy, cleanUp and finalize each remove all pending callbacks on the handler, which ends the
 * loop. The body adds a format byte and a mode flag.
 */
package com.selsatra.editor.controls;

import android.app.Activity;
import android.os.Handler;

import com.ibm.icu.util.Calendar;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.parcels.TSParcel;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeControl extends AutoControlBase {
    TSParcel tsParcel = new TSParcel();
    Handler timeHandler;

    public TimeControl(Activity context) {
        super(context);
        timeHandler = new Handler();
        // The first update comes one second after construction.
        timeHandler.postDelayed(handleChangeTime, 1000);
    }

    private Runnable handleChangeTime = new Runnable() {
        @Override
        public void run() {
            changeTime();
            // Reposts only while the control is alive, so ticks stop after destroy.
            if (!isDestroyed())
                timeHandler.postDelayed(this, 1000);
        }
    };

    private void changeTime() {
        SimpleDateFormat sdf = null;
        // Format 1 shows hours, minutes and seconds, format 2 hours and minutes, and format 3
        // hours only. Mode '1' separates the fields with colons, while other modes join the
        // digits, so 9:05:07 becomes "09:05:07" or "090507". Format 3 gives "HH" in both modes.
        if (tsParcel.getFormat() == 1)
            if (tsParcel.getMode() == '1')
                sdf = new SimpleDateFormat("HH:mm:ss");
            else
                sdf = new SimpleDateFormat("HHmmss");
        else if (tsParcel.getFormat() == 2)
            if (tsParcel.getMode() == '1')
                sdf = new SimpleDateFormat("HH:mm");
            else
                sdf = new SimpleDateFormat("HHmm");
        else if (tsParcel.getFormat() == 3)
            if (tsParcel.getMode() == '1')
                sdf = new SimpleDateFormat("HH");
            else
                sdf = new SimpleDateFormat("HH");
        // The time is read fresh on each call, so every tick shows the moment it runs.
        setText(sdf.format(Calendar.getInstance().getTime()));
    }

    public TSParcel getTsParcel() {
        return tsParcel;
    }

    public void setTsParcel(TSParcel tsParcel) {
        this.tsParcel = tsParcel;
        changeTime();
        this.invalidate();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Passing null clears every pending post on this handler, stopping the refresh loop.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cleanUp() {
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public Byte getTypeId() {
        return (byte) 3;
    }

    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        // The format is stored as a single byte, and the mode as a flag that is true for '1'.
        lst.add((byte) getTsParcel().getFormat());
        lst.add(ByteUtils.getByte(getTsParcel().getMode() == '1'));
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        int offset = super.setOpenDocBody(b);
        byte format = b[offset];
        tsParcel.setFormat(format);
        offset++;
        // A false flag maps to '2', so any mode other than '1' is written and read back as '2'.
        tsParcel.setMode(ByteUtils.toBool(b, offset) ? '1' : '2');
        offset++;
        changeTime();
        return offset;
    }
}

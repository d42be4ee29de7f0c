/*
 * Shows a date as text, built from the settings held in a DSParcel. changeDate picks a Persian or
 * an English Gregorian calendar from the mode, shifts it by the year, month and day offsets,
 * renders up to three format tokens joined by the separator, and hands the result to setText. The
 * constructor, setDsParcel and setOpenDocBody each end by calling changeDate, so the shown text
 * follows every change of settings. The serialized body appends a mode flag and seven 4-byte
 * integers after the base fields, and setOpenDocBody reads them back in that same order.
 */
package com.selsatra.editor.controls;

import android.app.Activity;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.parcels.DSParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class DateControl extends AutoControlBase {
    /**
     * Settings shared by rendering and serialization. setDsParcel replaces the whole object, and
     * setOpenDocBody fills it field by field.
     */
    DSParcel dsParcel = new DSParcel();

    public DateControl(Activity context) {
        super(context);
        changeDate();
    }

    private void changeDate() {
        Calendar calendar = null;
        // Mode 'S' selects the Persian calendar and 'M' the Gregorian one. Both start at the
        // current moment, and the offsets below are added to that moment.
        if (dsParcel.getMode() == 'S')
            calendar = new PersianCalendar();
        else if (dsParcel.getMode() == 'M')
            calendar = GregorianCalendar.getInstance(Locale.ENGLISH);
        // Year and month offsets are approximated as 365 and 30 days
        if(dsParcel.getYearMod()!=0)
            calendar.add(Calendar.JULIAN_DAY,dsParcel.getYearMod() * 365 );
        if(dsParcel.getMonthMod()!=0)
            calendar.add(Calendar.JULIAN_DAY,dsParcel.getMonthMod() * 30 );
        if(dsParcel.getDayMod()!=0)
            calendar.add(Calendar.JULIAN_DAY,dsParcel.getDayMod());

        // A space separator counts as no separator, so the tokens are joined directly; with '/'
        // the tokens "YYYY" and "MM" give the year, a slash and the two-digit month.
        String sep = dsParcel.getSeprator().toString();
        if (sep.equals(" "))
            sep = "";

        String result = format(dsParcel.getFormat1(), calendar);
        // While the text is still empty, the next token is placed without a leading separator, so
        // a blank or unknown format1 never leaves a separator at the start. The same rule applies
        // to format3.
        if (!dsParcel.getFormat2().equals("")) {
            if (result.equals(""))
                result = format(dsParcel.getFormat2(), calendar);
            else
                result += sep + format(dsParcel.getFormat2(), calendar);
        }
        if (!dsParcel.getFormat3().equals("")) {
            if (result.equals(""))
                result = format(dsParcel.getFormat3(), calendar);
            else
                result += sep + format(dsParcel.getFormat3(), calendar);
        }
        setText(result);
    }

    /**
     * Maps one token, ignoring case, to a calendar field: YYYY gives the full year, YY its third
     * and fourth digits, MM the month and DD the day of month, both zero-padded to two digits. Any
     * other token yields "", so it drops out of the joined text.
     */
    private String format(String format, Calendar calendar) {
        if (format.equalsIgnoreCase("YYYY")) {
            return String.valueOf(calendar.get(Calendar.YEAR));
        } else if (format.equalsIgnoreCase("YY")) {
            return String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4);
        } else if (format.equalsIgnoreCase("MM")) {
            // ICU months count from 0, so the first month (0) is printed as "01".
            int m = calendar.get(Calendar.MONTH);
            return String.format(Locale.ENGLISH, "%02d", m + 1);
        } else if (format.equalsIgnoreCase("DD")) {
            return String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        }
        return "";
    }


    public DSParcel getDsParcel() {
        return dsParcel;
    }

    public void setDsParcel(DSParcel dsParcel) {
        this.dsParcel = dsParcel;
        // Recomputes the text before invalidate, so the redraw shows the new settings.
        changeDate();
        this.invalidate();
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public Byte getTypeId() {
        return (byte) 1;
    }


    /**
     * After the base bytes come one mode byte (true for 'S'), then the separator's index in
     * R.array.seprators and the three formats' indexes in R.array.formats, then the year, month
     * and day offsets, each as 4 bytes. A value missing from its array is stored as the -1 that
     * ArrayUtils.indexOf returns.
     */
    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        lst.add(ByteUtils.getByte(getDsParcel().getMode() == 'S'));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(ArrayUtils.indexOf(context.getResources().getStringArray(R.array.seprators), String.valueOf(getDsParcel().getSeprator())))));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(ArrayUtils.indexOf(context.getResources().getStringArray(R.array.formats), getDsParcel().getFormat1()))));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(ArrayUtils.indexOf(context.getResources().getStringArray(R.array.formats), getDsParcel().getFormat2()))));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(ArrayUtils.indexOf(context.getResources().getStringArray(R.array.formats), getDsParcel().getFormat3()))));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getDsParcel().getYearMod())));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getDsParcel().getMonthMod())));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getDsParcel().getDayMod())));
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        // Fields are read in the order they were written: 1 byte for the mode and 4 for each of
        // the seven integers, 29 bytes past the base fields.
        int offset = super.setOpenDocBody(b);
        dsParcel.setMode(ByteUtils.toBool(b, offset) ? 'S' : 'M');
        offset++;
        int sep = ByteUtils.getInt4(b, offset);
        String[] seprators = context.getResources().getStringArray(R.array.seprators);
        // An index outside the separator array, or an empty entry, falls back to a space, which
        // changeDate treats as no separator.
        if (sep > -1 && sep < seprators.length && seprators[sep].length() > 0)
            dsParcel.setSeprator(seprators[sep].toCharArray()[0]);
        else
            dsParcel.setSeprator(' ');
        offset += 4;
        String[] formats = context.getResources().getStringArray(R.array.formats);
        dsParcel.setFormat1(formatAt(formats, ByteUtils.getInt4(b, offset)));
        offset += 4;
        dsParcel.setFormat2(formatAt(formats, ByteUtils.getInt4(b, offset)));
        offset += 4;
        dsParcel.setFormat3(formatAt(formats, ByteUtils.getInt4(b, offset)));
        offset += 4;
        dsParcel.setYearMod(ByteUtils.getInt4(b, offset));
        offset += 4;
        dsParcel.setMonthMod(ByteUtils.getInt4(b, offset));
        offset += 4;
        dsParcel.setDayMod(ByteUtils.getInt4(b, offset));
        offset += 4;
        // Re-renders the text from the restored settings.
        changeDate();
        return offset;
    }

    /**
     * Out-of-range indexes, including the -1 written for an unknown format, decode to "", and
     * format renders "" as nothing.
     */
    private static String formatAt(String[] formats, int index) {
        return index >= 0 && index < formats.length ? formats[index] : "";
    }
}

/*
 * Base for controls that show text, keeping font settings in the document body. After
 * ControlBase's fields it writes a 4-byte length, the UTF-8 font family name, a 4-byte size and
 * four flag bytes; setOpenDocBody reads them back in that order and installs a new FontParcel.
 * Font names pass through FontUtils both ways: to a family name on write and back to a file name
 * on read. The control's size is taken from its bounds.
 */
package com.selsatra.editor.controls;

import android.app.Activity;
import android.graphics.PointF;

import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.FontUtils;
import com.selsatra.editor.parcels.FontParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class TextControlBase extends ControlBase {

    public TextControlBase(Activity context) {
        super(context);
        automatic = false;
    }

    @Override
    public PointF getSize() {
        this.getBounds();
        return new PointF(getBounds().width(), getBounds().height());
    }

    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        String fontName = "";
        byte[]font=new byte[0];
        // If UTF-8 encoding fails, the name is written with length zero, so the length prefix
        // still matches the bytes that follow.
        try {
            fontName = FontUtils.getFontFamily(getFontParcel().getFontName());
            font = fontName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The length prefix tells the reader where the name ends and the size field begins.
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(font.length)));
        lst.addAll(Arrays.asList(ArrayUtils.toObject(font)));
        lst.addAll(Arrays.asList(ByteUtils.getBytes4(getFontParcel().getFontSize())));
        // The flags are written in the order bold, italic, strikethrough, underline, which
        // setOpenDocBody must match.
        lst.addAll(Arrays.asList(new Byte[]{ByteUtils.getByte(getFontParcel().isBold())}));
        lst.addAll(Arrays.asList(new Byte[]{ByteUtils.getByte(getFontParcel().isItalic())}));
        lst.addAll(Arrays.asList(new Byte[]{ByteUtils.getByte(getFontParcel().isStrikethrough())}));
        lst.addAll(Arrays.asList(new Byte[]{ByteUtils.getByte(getFontParcel().isUnderline())}));
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        int offset = super.setOpenDocBody(b);
        int len = ByteUtils.getInt4(b, offset);
        offset += 4;
        // A negative length, or one past the end of the buffer, is rejected before decoding.
        if (len < 0 || len > b.length - offset)
            throw new UnsupportedEncodingException("Invalid font name length: " + len);
        String fontName = new String(b, offset, len, "UTF8");
        offset += len;
        int fontSize = ByteUtils.getInt4(b, offset);
        offset += 4;
        boolean isBold = ByteUtils.toBool(b, offset);
        offset += 1;
        boolean isItalic = ByteUtils.toBool(b, offset);
        offset += 1;
        boolean isStrikethrough = ByteUtils.toBool(b, offset);
        offset += 1;
        boolean isUnderline = ByteUtils.toBool(b, offset);
        offset += 1;
        fontName = FontUtils.getFontFileName(fontName);
        // The FontParcel constructor takes underline before strikethrough, unlike the byte order,
        // so the arguments are swapped here.
        FontParcel fp = new FontParcel(fontName, fontSize, isBold, isItalic, isUnderline, isStrikethrough);
        setFontParcel(fp);
        // Returns the offset after 4 + name length + 4 + 4 bytes, where subclasses continue
        // reading.
        return offset;
    }
}

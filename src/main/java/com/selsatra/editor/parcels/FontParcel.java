/*
 * Describes a text font (file name, size, four style flags and a kerning value) and converts it
 * two ways: to and from an Android Parcel, and to and from a flat byte list through getBytes and
 * setBytes. getFontStyle and setFontStyle exchange the style flags as a four-character Y/N string
 * in the order bold, italic, underline, strikethrough. The Parcel form carries only the name, the
 * size as text and the style. The byte form also carries kerning and stores the name as the font
 * family from FontUtils, which setBytes maps back to a file name.
 */
package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.FontUtils;
import com.selsatra.editor.biz.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class FontParcel implements Parcelable {

    public static final Creator<FontParcel> CREATOR = new Creator<FontParcel>() {
        @Override
        public FontParcel createFromParcel(Parcel in) {
            return new FontParcel(in);
        }

        @Override
        public FontParcel[] newArray(int size) {
            return new FontParcel[size];
        }
    };
    private String fontName;
    private int fontSize;
    private boolean bold;
    private boolean italic;
    private boolean strikethrough;
    private boolean underline;
    /**
     * Only the kerning constructor, setKerning or setBytes give this a value; objects read from a
     * Parcel have it 0.
     */
    private int kerning;

    /**
     * The default font is font1.ttf at size 14 with every style flag off.
     */
    public FontParcel() {
        fontName = "font1.ttf";
        fontSize = 14;
        this.setFontStyle("NNNN");
    }

    public FontParcel(int kerning) {
        fontName = "font1.ttf";
        fontSize = 14;
        this.setFontStyle("NNNN");
        this.setKerning(kerning);
    }

    protected FontParcel(Parcel in) {
        fontName = in.readString();
        // The size travels as a string and is parsed with Integer.valueOf, so non-numeric text
        // throws NumberFormatException.
        fontSize = Integer.valueOf(Utils.isNull(in.readString(), "14"));
        // A style string that is null or not four characters long throws here.
        this.setFontStyle(in.readString());
    }

    /**
     * Kerning stays 0 with this constructor.
     */
    public FontParcel(String fontName, int fontSize, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    public FontParcel(String fontName, int fontSize, String style4NNNN) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        setFontStyle(style4NNNN);
    }

    /**
     * Normalises and stores the name in place: null becomes tahoma.ttf, and a name not ending in
     * ttf in any letter case gets .ttf appended, so arial becomes arial.ttf while Arial.TTF is
     * kept.
     */
    public String getFontName() {
        if (fontName == null)
            fontName = "tahoma.ttf";
        if (!fontName.toLowerCase().endsWith("ttf"))
            fontName += ".ttf";
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontStyle() {
        return (bold ? "Y" : "N") + (italic ? "Y" : "N") + (underline ? "Y" : "N") + (strikethrough ? "Y" : "N");
    }

    /**
     * Any character other than an upper-case Y counts as false, so YNyN sets only bold; null or a
     * length other than 4 throws a RuntimeException wrapping InvalidPropertiesFormatException.
     */
    public void setFontStyle(String style) {
        if (style == null || style.length() != 4) {
            throw new RuntimeException(new InvalidPropertiesFormatException("Format need to be 4 char"));
        }
        char[] chars = style.toCharArray();
        bold = chars[0] == 'Y';
        italic = chars[1] == 'Y';
        underline = chars[2] == 'Y';
        strikethrough = chars[3] == 'Y';


    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw field rather than getFontName, so a null or extension-less name is sent
        // unchanged.
        dest.writeString(fontName);
        dest.writeString(String.valueOf(fontSize));
        dest.writeString(getFontStyle());
    }

    public int getKerning() {
        return kerning;
    }

    public void setKerning(int kerning) {
        this.kerning = kerning;
    }

    /**
     * Layout: a 4-byte name length, the name bytes, a 4-byte size, one byte each for bold, italic,
     * strikethrough and underline, then a 2-byte kerning, so a 5-byte name gives 19 bytes. The
     * flag order here differs from the style string and must stay in step with setBytes.
     */
    public List<Byte> getBytes() {
        List<Byte> bytes = new ArrayList<>();
        byte[] nameBytes = new byte[0];
        try {
            // The name written is what FontUtils.getFontFamily returns, not fontName, so setBytes
            // maps it back to the file name. If encoding fails, length 0 and no name bytes are
            // written.
            nameBytes = FontUtils.getFontFamily(getFontName()).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bytes.addAll(Arrays.asList(ByteUtils.getBytes4(nameBytes.length)));//fontname size
        bytes.addAll(Arrays.asList(ArrayUtils.toObject(nameBytes)));//fontname
        bytes.addAll(Arrays.asList(ByteUtils.getBytes4(getFontSize())));
        bytes.addAll(Arrays.asList(ByteUtils.getByte(isBold())));
        bytes.addAll(Arrays.asList(ByteUtils.getByte(isItalic())));
        bytes.addAll(Arrays.asList(ByteUtils.getByte(isStrikethrough())));
        bytes.addAll(Arrays.asList(ByteUtils.getByte(isUnderline())));
        bytes.addAll(Arrays.asList(ByteUtils.getBytes2(this.kerning)));//kerning

        return bytes;
    }

    /**
     * Reads one record written by getBytes starting at offset i and returns the offset just past
     * it, so records can be read in sequence; i of 10 with a 5-byte name returns 29.
     */
    public int setBytes(int i, byte[] parcelBytes) {

        int nameLength = ByteUtils.getInt4(parcelBytes, i);
        try {
            // i moves past the length field before the name is decoded; if decoding throws,
            // fontName keeps its old value but i still skips the name bytes.
            fontName = FontUtils.getFontFileName(new String(parcelBytes, i += 4, nameLength, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        i += nameLength;
        this.fontSize = ByteUtils.getInt4(parcelBytes, i);
        i += 4;
        this.bold = ByteUtils.toBool(parcelBytes, i++);
        this.italic = ByteUtils.toBool(parcelBytes, i++);
        this.strikethrough = ByteUtils.toBool(parcelBytes, i++);
        this.underline = ByteUtils.toBool(parcelBytes, i++);
        kerning = ByteUtils.getInt2(parcelBytes, i);
        i+=2;
        return i;
    }
}

/*
 * Holds a date setting and carries it across Android Parcels: a mode char, a separator, three
 * format strings, and year, month and day values named Mod. The two chars travel as one-character
 * strings and are read back with charAt(0). The parcel order is mode, separator, format1 to
 * format3, then yearMod, monthMod and dayMod, and the Parcel constructor must read in exactly that
 * order.
 */
package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public class DSParcel extends ParcelBase implements Parcelable {

    public static final Parcelable.Creator<DSParcel> CREATOR
            = new Parcelable.Creator<DSParcel>() {
        @Override
        public DSParcel createFromParcel(
                Parcel in) {
            return new DSParcel(in);
        }

        @Override
        public DSParcel[] newArray(int size) {
            return new DSParcel[size];
        }
    };
    private char mode;
    /**
     * Boxed Character; setSeprator accepts any Character, while both non-default constructors
     * assign a char.
     */
    private Character seprator;//sep
    private String format1;
    private String format2;
    private String format3;
    private int yearMod;
    private int monthMod;
    private int dayMod;

    /**
     * Defaults are mode M, separator /, formats YYYY, MM and DD, and all three Mod values 0.
     */
    public DSParcel() {
        mode = 'M';
        seprator = '/';
        format1 = "YYYY";
        format2 = "MM";
        format3 = "DD";
        yearMod = 0;
        monthMod = 0;
        dayMod = 0;
    }

    protected DSParcel(Parcel in) {
        // Each of the first two reads needs a non-empty string, which writeToParcel provides by
        // writing exactly one character.
        mode = in.readString().charAt(0);
        seprator = in.readString().charAt(0);
        format1 = in.readString();
        format2 = in.readString();
        format3 = in.readString();
        yearMod = in.readInt();
        monthMod = in.readInt();
        dayMod = in.readInt();
    }



    /**
     * Arguments are stored as given; sep is boxed into the Character field.
     */
    public DSParcel(char mode, char sep, String format1, String format2, String format3, int yearMod, int monthMod, int dayMod)
    {
        this.mode = mode;
        this.seprator = sep;
        this.format1 = format1;
        this.format2 = format2;
        this.format3 = format3;
        this.yearMod = yearMod;
        this.monthMod = monthMod;
        this.dayMod = dayMod;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(String.valueOf(mode));
        dest.writeString(String.valueOf(seprator));
        // String.valueOf turns a null format into the text null, so a null field reads back as
        // that four-letter string rather than as null.
        dest.writeString(String.valueOf(format1));
        dest.writeString(String.valueOf(format2));
        dest.writeString(String.valueOf(format3));


        // The three Mod values follow the five strings in this order, matching the reads in the
        // Parcel constructor.
        dest.writeInt(yearMod);
        dest.writeInt(monthMod);
        dest.writeInt(dayMod);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public char getMode() {
        return mode;
    }

    public void setMode(char mode) {
        this.mode = mode;
    }

    public Character getSeprator() {
        return seprator;
    }

    public void setSeprator(Character seprator) {
        this.seprator = seprator;
    }

    public String getFormat1() {
        return format1;
    }

    public void setFormat1(String format1) {
        this.format1 = format1;
    }

    public String getFormat2() {
        return format2;
    }

    public void setFormat2(String format2) {
        this.format2 = format2;
    }

    public String getFormat3() {
        return format3;
    }

    public void setFormat3(String format3) {
        this.format3 = format3;
    }


    public int getYearMod() {
        return yearMod;
    }

    public void setYearMod(int yearMod) {
        this.yearMod = yearMod;
    }

    public int getMonthMod() {
        return monthMod;
    }

    public void setMonthMod(int monthMod) {
        this.monthMod = monthMod;
    }

    public int getDayMod() {
        return dayMod;
    }

    public void setDayMod(int dayMod) {
        this.dayMod = dayMod;
    }


}

/*
 * Holds a mode char and an int format and carries them across Android Parcels, writing the mode as
 * a one-character string and then the format as an int, and reading them back in that order.
 */
package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public class TSParcel extends ParcelBase implements Parcelable {

    public static final Creator<TSParcel> CREATOR = new Creator<TSParcel>() {
        @Override
        public TSParcel createFromParcel(Parcel in) {
            return new TSParcel(in);
        }

        @Override
        public TSParcel[] newArray(int size) {
            return new TSParcel[size];
        }
    };
    private char mode;
    private int format;

    /**
     * Defaults are mode 1 (as a char) and format 1.
     */
    public TSParcel() {
        mode = '1';
        format = 1;
    }

    protected TSParcel(Parcel in) {
        // charAt(0) relies on writeToParcel having written exactly one character for the mode.
        mode = in.readString().charAt(0);
        format = in.readInt();
    }

    public TSParcel(char mode, int format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(String.valueOf(mode));
        dest.writeInt(format);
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

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }


}

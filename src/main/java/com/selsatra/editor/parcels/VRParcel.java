/*
 * Carries one variable name through a Parcel. Only the name is written, so left and top from
 * ParcelBase come back as 0 in an unparcelled copy.
 */
package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the name of the variable (Excel column) that the printer fills in at this item's location.
 */
public class VRParcel extends ParcelBase implements Parcelable {

    public static final Creator<VRParcel> CREATOR = new Creator<VRParcel>() {
        @Override
        public VRParcel createFromParcel(Parcel in) {
            return new VRParcel(in);
        }

        @Override
        public VRParcel[] newArray(int size) {
            return new VRParcel[size];
        }
    };
    private String name;

    /**
     * The name stays null until setName is called; writeString and readString carry a null through
     * unchanged.
     */
    public VRParcel() {
    }

    protected VRParcel(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

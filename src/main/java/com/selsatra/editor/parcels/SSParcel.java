package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counter settings: start, end and step. The printer takes each as at most 10 digits.
 */
public class SSParcel extends ParcelBase implements Parcelable {

    public static final Creator<SSParcel> CREATOR = new Creator<SSParcel>() {
        @Override
        public SSParcel createFromParcel(Parcel in) {
            return new SSParcel(in);
        }

        @Override
        public SSParcel[] newArray(int size) {
            return new SSParcel[size];
        }
    };
    private int start;
    private int end;
    private int step;

    /**
     * Defaults: start 1, end 9999, step 1.
     */
    public SSParcel() {
        start = 1;
        end = 9999;
        step = 1;
    }

    protected SSParcel(Parcel in) {
        // Read order must stay start, end, step, as writeToParcel writes them.
        start = in.readInt();
        end = in.readInt();
        step = in.readInt();
    }

    /**
     * Note the argument order: start, step, end.
     */
    public SSParcel(int start, int step, int end) {
        this.start = start;
        this.step = step;
        this.end = end;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(step);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}

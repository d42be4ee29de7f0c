package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.selsatra.editor.callbacks.CallbackDialog;

/**
 * Title, message and button labels of a BoardDialog, plus its callback. An empty negative label
 * means no negative button.
 */
public class DialogParcel implements Parcelable {

    public static final Creator<DialogParcel> CREATOR = new Creator<DialogParcel>() {
        @Override
        public DialogParcel createFromParcel(Parcel in) {
            return new DialogParcel(in);
        }

        @Override
        public DialogParcel[] newArray(int size) {
            return new DialogParcel[size];
        }
    };
    private String title;
    private String message;
    private String positiveBtn;
    private String negativeBtn;
    // The callback cannot be parcelled and is not written.
    private transient CallbackDialog callback;

    public DialogParcel(String title, String message, String positiveBtn, String negativeBtn, CallbackDialog callback) {
        this.title = title;
        this.message = message;
        this.positiveBtn = positiveBtn;
        this.negativeBtn = negativeBtn;
        this.callback = callback;
    }

    protected DialogParcel(Parcel in) {
        // Read order must stay title, message, positive, negative, as writeToParcel writes them.
        title = in.readString();
        message = in.readString();
        positiveBtn = in.readString();
        negativeBtn = in.readString();
        // A dialog rebuilt from a parcel has lost its callback, so its buttons only close it.
        callback = (dialogView, which) -> {
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positiveBtn);
        dest.writeString(negativeBtn);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveBtn() {
        return positiveBtn;
    }

    /**
     * Never null: a null label is returned as "".
     */
    public String getNegativeBtn() {
        return negativeBtn == null ? "" : negativeBtn;
    }

    public CallbackDialog getCallback() {
        return callback;
    }
}

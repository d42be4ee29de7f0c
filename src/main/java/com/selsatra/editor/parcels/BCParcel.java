/*
 * Holds the settings for one barcode element and carries them across Android Parcels: the
 * symbology, whether text is shown, the encoded text, and two sizes, rw and rh. The symbology is
 * stored as a BARCODE_TYPE and translated to a ZXing BarcodeFormat through the static map method.
 * In a parcel the type travels as its position in values(), not as its numVal. writeToParcel and
 * the Parcel constructor must therefore keep the same field order: position, show-text byte, text,
 * rw, rh.
 */
package com.selsatra.editor.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class BCParcel extends ParcelBase implements Parcelable {

    public static final Creator<BCParcel> CREATOR = new Creator<BCParcel>() {
        @Override
        public BCParcel createFromParcel(Parcel in) {
            return new BCParcel(in);
        }

        @Override
        public BCParcel[] newArray(int size) {
            return new BCParcel[size];
        }
    };
    private BARCODE_TYPE barcode_type;
    private boolean show_text;
    private String text;
    /**
     * Neither writeToParcel nor the Parcel constructor touches this field, so a copy made through
     * a Parcel has it null.
     */
    private BCParcel bcParcel;
    /**
     * Shared by all instances and filled on the first call to map; it stays null until then.
     */
    static HashMap<BARCODE_TYPE, BarcodeFormat> barcodeTypeBarcodeFormatHashMap;

    /**
     * Only the setters or the Parcel constructor give rw and rh a value; the other constructors
     * leave both at 0.
     */
    private int rw;
    private int rh;

    /**
     * Defaults to CODE_128 with show_text false; text stays null and rw, rh stay 0.
     */
    public BCParcel() {
        barcode_type = BARCODE_TYPE.CODE_128;
        show_text = false;//text below
    }

    public BCParcel(BARCODE_TYPE barcode_type, boolean show_text, String text) {

        this.barcode_type = barcode_type;
        this.show_text = show_text;
        this.text = text;
    }

    public BCParcel(BARCODE_TYPE barcode_type, boolean show_text) {

        this.barcode_type = barcode_type;
        this.show_text = show_text;
    }

    // lazily builds the mapping to ZXing formats
    public static BarcodeFormat map(BARCODE_TYPE barcode_type) {
        if (barcodeTypeBarcodeFormatHashMap == null) {
            barcodeTypeBarcodeFormatHashMap = new HashMap<>();
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.CODABAR, BarcodeFormat.CODABAR);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.CODE_39, BarcodeFormat.CODE_39);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.CODE_93, BarcodeFormat.CODE_93);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.CODE_128, BarcodeFormat.CODE_128);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.EAN_13, BarcodeFormat.EAN_13);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.ITF, BarcodeFormat.ITF);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.PDF_417, BarcodeFormat.PDF_417);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.UPC_A, BarcodeFormat.UPC_A);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.UPC_E, BarcodeFormat.UPC_E);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.Aztec, BarcodeFormat.AZTEC);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.DATA_MATRIX, BarcodeFormat.DATA_MATRIX);
            barcodeTypeBarcodeFormatHashMap.put(BARCODE_TYPE.QR_CODE, BarcodeFormat.QR_CODE);
        }
        // Every BARCODE_TYPE constant has an entry, so only a null argument yields null here.
        return barcodeTypeBarcodeFormatHashMap.get(barcode_type);
    }

    public BCParcel(Parcel in) {
        // Reads the index into values() that getPosition wrote; an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        this.barcode_type = BARCODE_TYPE.getBarcodeByPlace(in.readInt());
        this.show_text = in.readByte() != 0;
        this.text = in.readString();
        rw = in.readInt();
        rh = in.readInt();
        // A stored size of 0 is replaced by 100, so a parcel written from new BCParcel() reads
        // back with rw and rh both 100.
        if (rw == 0) rw = 100;
        if (rh == 0) rh = 100;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position, not numVal: CODE_128 is written as 3 while its numVal is 4, so
        // reordering the enum constants changes what already written parcels decode to.
        dest.writeInt(barcode_type.getPosition());
        dest.writeByte((byte) (show_text ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(rw);
        dest.writeInt(rh);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BARCODE_TYPE getBarcode_type() {
        return barcode_type;
    }

    public void setBarcode_type(BARCODE_TYPE barcode_type) {
        this.barcode_type = barcode_type;
    }

    public boolean isShow_text() {
        return show_text;
    }

    public void setShow_text(boolean show_text) {
        this.show_text = show_text;
    }

    public BCParcel getBcParcel() {
        return bcParcel;
    }

    public void setBcParcel(BCParcel bcParcel) {
        this.bcParcel = bcParcel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRw() {
        return rw;
    }

    public void setRw(int rw) {
        this.rw = rw;
    }

    public int getRh() {
        return rh;
    }

    public void setRh(int rh) {
        this.rh = rh;
    }

    /**
     * Each constant has two numbers: the numVal given here, which skips values such as 5 and 11,
     * and its position in values(), which parcelling and names() use.
     */
    public static enum BARCODE_TYPE {
        CODABAR(1),
        CODE_39(2),
        CODE_93(3),
        CODE_128(4),
        EAN_13(6),
        ITF(7),
        PDF_417(8),
        UPC_A(9),
        UPC_E(10),
        Aztec(14),
        DATA_MATRIX(15),
        QR_CODE(51);
        private int numVal;

        BARCODE_TYPE(int numVal) {
            this.numVal = numVal;
        }

        /**
         * Linear search by numVal; a value with no constant, such as 5, throws
         * IllegalArgumentException.
         */
        public static BARCODE_TYPE getBarcodeByVlue(int numVal) {
            for (BARCODE_TYPE bc : BARCODE_TYPE.values()) {
                if (bc.getNumVal() == numVal)
                    return bc;
            }
            throw new IllegalArgumentException("Barcode not found?");
        }

        public static BARCODE_TYPE getBarcodeByPlace(int position) {
            return values()[position];
        }

        /**
         * Entries follow values() order, so index i here matches getPosition of the same constant;
         * underscores are removed, so DATA_MATRIX becomes DATAMATRIX and Aztec is kept as is.
         */
        public static String[] names(){
            String[] res = new String[BARCODE_TYPE.values().length];
            for (int i = 0; i < res.length;i++)
                res[i] = BARCODE_TYPE.values()[i].name().replace("_","");//CODE_128 -> CODE128
            return res;
        }

        public int getNumVal() {
            return numVal;
        }

        /**
         * Equals the constant's ordinal, found by searching a fresh values() array.
         */
        public int getPosition() {
            return ArrayUtils.indexOf(values(), this);
        }

    }

}

/*
 * Holds a picture placed on the layout, together with its on-screen size in pixels. setBitmap
 * takes over a new bitmap, recycling the previous one, and starts from a 30 mm square that it
 * shrinks along one side to keep the picture's aspect ratio. The size setters keep that ratio too,
 * except the "Ind" variants, which change one side alone. A black-and-white copy is built lazily
 * on first request and dropped whenever the bitmap changes. BarcodeControl instances skip the
 * picture bytes in the body and never get a black-and-white copy.
 */
package com.selsatra.editor.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selsatra.editor.biz.AndroidBmpUtil;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.PictureUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ImageControl extends ControlBase {
    private Bitmap bitmap;
    private Bitmap blackWhiteBitmap;
    /**
     * Size in screen pixels, as reported by getSize and getBounds.
     */
    private float width = 100, height = 100;

    public ImageControl(Activity context) {
        super(context);
        automatic = false;
        // The cast applies to pixels-per-millimetre before multiplying: a factor of 6.3 truncates
        // to 6, giving 180 pixels for 30 mm.
        width = (int) metrics.getPixInMilX()*30;
        height = (int) metrics.getPixInMilY()*30;
    }

    @Override
    public PointF getSize() {
        return new PointF(width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        getSizeInReal();
        blackWhiteBitmap = null;
        width = (int) metrics.getPixInMilX()*30;
        height = (int) metrics.getPixInMilY()*30;
        // The old bitmap is recycled, so a caller must not keep drawing a bitmap it passed in
        // earlier.
        if (this.bitmap != null)
            this.bitmap.recycle();
        this.bitmap = bitmap;
        // The ratio is width over height. A picture wider than the box keeps the box width and
        // takes height width/ratio; otherwise the height is kept and width becomes height*ratio.
        // For example, a 400x200 bitmap in a 180-pixel box has ratio 2, keeps width 180 and gets
        // height 90.
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        if (bitmap.getWidth() > width) {
            height = (int) (width / ratio);
        } else {
            width = (int) (height * ratio);
        }
        super.refresh();
    }

    /**
     * Returns null for barcode controls and when no bitmap is set.
     */
    public Bitmap getBlackWhiteBitmap() {
        if(this instanceof  BarcodeControl){
            return null;
        }
        if (blackWhiteBitmap == null)
            fillBlackWhiteBitmap();
        return blackWhiteBitmap;
    }

    private void fillBlackWhiteBitmap(){
        if(this instanceof  BarcodeControl){
            return;
        }
        if(bitmap == null){
            return;
        }
        // Every pixel is drawn one point at a time, so the cost grows with width times height.
        Bitmap blackWhite = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackWhite);
        Paint black = new Paint(), white = new Paint();
        black.setColor(Color.BLACK);
        white.setColor(Color.WHITE);
        int columns = bitmap.getWidth();
        int rows = bitmap.getHeight();
        int[] pixels = new int[columns * rows];
        // getPixels stores rows of `columns` ints, so pixel (x, y) sits at index y*columns+x.
        bitmap.getPixels(pixels, 0, columns, 0, 0, columns, rows);
        // A pixel is painted white when thresholdWhite with THRESHOLDS accepts it, otherwise black.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                canvas.drawPoint(x, y, AndroidBmpUtil.thresholdWhite(pixels[y * columns + x], AndroidBmpUtil.THRESHOLDS) ? white : black);
            }
        }
        blackWhiteBitmap = blackWhite;
    }

    @Override
    public Rect getBounds() {
        return new Rect((int) getLeft(), (int) getTop(), (int) getLeft() + (int) getSize().x, (int) getTop() + (int) getSize().y);
    }

    public float getWidth() {
        return width;
    }

    /**
     * Rounds the derived height to whole pixels. Without a bitmap only the width changes and no
     * refresh happens.
     */
    public void setWidth(float width) {
        this.width = width;
        if (bitmap != null) {
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            this.height = Math.round(width / ratio);
            super.refresh();
        }
    }

    /**
     * The argument is in fifths of a millimetre: 150 means 30 mm, i.e. 30 times the pixels per
     * millimetre. The height follows from the ratio without rounding.
     */
    public void setRealSizeWidth(int currentValue) {
        width = (currentValue / 5f) * metrics.getPixInMilX();
        if (bitmap != null) {
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            height = width / ratio;
            super.refresh();
        }
    }

    public void setRealSizeHeight(int currentValue) {
        height = (currentValue / 5f) * metrics.getPixInMilY();
        if (bitmap != null) {
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            width = height * ratio;
            super.refresh();
        }
    }

    /**
     * Changes the width alone, so the picture may stretch.
     */
    public void setRealSizeWidthInd(int currentValue) {
        width = (currentValue / 5f) * metrics.getPixInMilX();
        super.refresh();

    }

    public void setRealSizeHeightInd(int currentValue) {
        height = (currentValue / 5f) * metrics.getPixInMilY();
        super.refresh();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        if (bitmap != null) {
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            this.width = Math.round(height * ratio);
            super.refresh();
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public Byte getTypeId() {
        return (byte) 100;
    }

    @Override
    public Byte[] getOpenDocBodyPerControlBytes() {
        List<Byte> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));
        // After the base bytes, a non-barcode control writes the real size x and y as 4-byte
        // integers, then the picture resized by getPreferredDimension to fit 400 by 400. No length
        // precedes the picture bytes, so they run to the end of the body.
        if(!(this instanceof  BarcodeControl)) {
            lst.addAll(Arrays.asList(ByteUtils.getBytes4(getSizeInReal().x)));
            lst.addAll(Arrays.asList(ByteUtils.getBytes4(getSizeInReal().y)));
            Point newSize=PictureUtils.getPreferredDimension(getBitmap(),400,400);
            lst.addAll(Arrays.asList(ArrayUtils.toObject(AndroidBmpUtil.getByteOfBitmap(PictureUtils.getResizedBitmap(getBitmap(),newSize.x,newSize.y)))));
        }
        return lst.toArray(new Byte[0]);
    }

    @Override
    public int setOpenDocBody(byte[] b) throws UnsupportedEncodingException {
        int offset = super.setOpenDocBody(b);
        if(!(this instanceof  BarcodeControl)) {
            // the stored width is read but the size is restored from the height alone
            ByteUtils.getInt4(b, offset);
            offset += 4;

            float height = ByteUtils.getInt4(b, offset);
            offset += 4;
            // The picture is decoded from everything between offset and the end of the buffer.
            Bitmap picture=BitmapFactory.decodeByteArray(b, offset, b.length - offset);
            setBitmap(picture);
            // The stored height goes through setRealSizeHeight, which derives the width from the
            // decoded picture's ratio.
            setRealSizeHeight((int) height);
        }
        return offset;
    }
}

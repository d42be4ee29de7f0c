/*
 * Image control whose bitmap is a barcode that BarcodeUtil generates from the control's own state.
 * Its document record extends the base one: barcode type position (2 bytes), real width and height
 * (2 bytes each), show-text and square flags (1 byte each), a length-prefixed UTF-8 font family, a
 * 4-byte font size and four style flags. setOpenDocBody reads the same layout back, rebuilds the
 * bitmap and restores the size. refresh derives the square flag from the barcode type before it
 * regenerates the bitmap.
 */
package com.selsatra.editor.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.selsatra.editor.biz.BarcodeUtil;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.FontUtils;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.parcels.BCParcel;
import com.selsatra.editor.parcels.FontParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BarcodeControl extends ImageControl {

  /**
   * Holds the barcode type, text, show-text flag and raw real sizes; setBcParcel replaces it and
   * invalidates.
   */
  BCParcel bcParcel = new BCParcel();
  /**
   * Kept apart from bcParcel's show-text flag; the document record writes and reads the parcel's
   * flag, not this one.
   */
  private boolean showText;
  /**
   * True for QR, PDF417 and Data Matrix types; decides whether only the width or both dimensions
   * are restored after loading.
   */
  private boolean square;
  private boolean needReCreate;

  public boolean isShowText() {
    return showText;
  }

  public void setShowText(boolean showText) {
    this.showText = showText;
  }

  public BarcodeControl(Activity context) {
    super(context);
  }

  @Override
  public Byte getTypeId() {
    return (byte) -56;
  }


  @Override
  public Byte[] getOpenDocBodyPerControlBytes() {
    List<Byte> result = new ArrayList<Byte>();
    // The base record (name, location) comes first, so setOpenDocBody can let super read it and
    // then continue at the returned offset.
    result.addAll(Arrays.asList(super.getOpenDocBodyPerControlBytes()));

    // The type is stored as its 2-byte position, and getBarcodeByPlace decodes it.
    result.addAll(Arrays.asList(ByteUtils.getBytes2(bcParcel.getBarcode_type().getPosition())));

    // Size in real units (pixels divided by pixels-per-mm, times 5).
    result.addAll(Arrays.asList(ByteUtils.getBytes2(getSizeInReal().x)));
    result.addAll(Arrays.asList(ByteUtils.getBytes2(getSizeInReal().y)));
    result.add(ByteUtils.getByte(bcParcel.isShow_text()));
    result.add(ByteUtils.getByte(square));
    byte[] data;
    try {
       // The font is stored by family name; the reader maps it back to a file name with
       // getFontFileName.
       data = FontUtils.getFontFamily(getFontParcel().getFontName()).getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      data = new byte[]{};
      e.printStackTrace();
    }

    // The 4-byte length prefix tells the reader how many UTF-8 bytes belong to the family name.
    result.addAll(Arrays.asList(ByteUtils.getBytes4(data.length)));
    result.addAll(Arrays.asList(ArrayUtils.toObject(data)));
    result.addAll(Arrays.asList(ByteUtils.getBytes4(getFontParcel().getFontSize())));
    // Style byte order is bold, italic, strikethrough, underline; the reader must consume them in
    // the same order.
    result.addAll(Arrays.asList(ByteUtils.getByte(getFontParcel().isBold())));
    result.addAll(Arrays.asList(ByteUtils.getByte(getFontParcel().isItalic())));
    result.addAll(Arrays.asList(ByteUtils.getByte(getFontParcel().isStrikethrough())));
    result.addAll(Arrays.asList(ByteUtils.getByte(getFontParcel().isUnderline())));

    return result.toArray(new Byte[0]);
  }

  @Override
  public int setOpenDocBody(byte[] data) throws UnsupportedEncodingException {
    // Reading continues at the offset where the base name and location ended.
    int res = super.setOpenDocBody(data);

    bcParcel.setBarcode_type(BCParcel.BARCODE_TYPE.getBarcodeByPlace(ByteUtils.getInt2(data, res)));
    res+=2;
    int rw = ByteUtils.getInt2(data, res);
    bcParcel.setRw(rw);
    res+=2;
    int rh = ByteUtils.getInt2(data, res);
    bcParcel.setRh(rh);
    res+=2;
    bcParcel.setShow_text(ByteUtils.toBool(data, res));

    res++;
    setSquare(ByteUtils.toBool(data, res));
    res++;


    int lenght = ByteUtils.getInt4(data, res);
    res += 4;
    String fontFamily = new String(data, res, lenght, "UTF8");
    res += lenght;
    int fontSize = ByteUtils.getInt4(data, res);
    res += 4;
    boolean bold = ByteUtils.toBool(data, res);
    res += 1;
    boolean italic = ByteUtils.toBool(data, res);
    res += 1;
    boolean strike = ByteUtils.toBool(data, res);
    res += 1;
    boolean underline = ByteUtils.toBool(data, res);
    res += 1;

    // FontParcel takes underline before strike, unlike the byte order. setFontParcel calls
    // refresh, which recomputes square from the barcode type and regenerates the bitmap.
    setFontParcel(new FontParcel(FontUtils.getFontFileName(fontFamily), fontSize, bold, italic, underline, strike));
    // The barcode content comes from the name that the base record just restored.
    bcParcel.setText(getName());
    setBitmap(BarcodeUtil.createBarCode(this));
    needReCreate = false;

    // Square codes restore only the stored width; the others restore both the stored width and the
    // stored height.
    if(square) {
      setRealSizeWidth(rw);
    }else{
      setRealSizeWidthInd(rw);
      setRealSizeHeightInd(rh);
    }

    return res;
  }


  public BCParcel getBcParcel() {
    return bcParcel;
  }

  public void setBcParcel(BCParcel bcParcel) {
    this.bcParcel = bcParcel;
    invalidate();
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    // The real size is captured before the new bitmap can change getSize.
    Point realSizeOld = getSizeInReal();
    boolean empty = true;
    if (super.getBitmap() != null) {
      empty = false;
    }
    super.setBitmap(bitmap);
    // A first bitmap keeps its natural size; later bitmaps keep the previous real size, with the
    // height capped at Engine's configured height.
    if (!empty) {
      if (isSquare()) {
        setRealSizeHeight(Math.min(realSizeOld.y, Engine.get().config().getHeight().intValue()));
      } else {
        setRealSizeWidthInd(realSizeOld.x);
        setRealSizeHeightInd(Math.min(realSizeOld.y, Engine.get().config().getHeight().intValue()));
      }
    }
    // Clears the cached bounds, paint and typeface and sends the two-argument act, for a
    // single-control redraw.
    refreshJustThis();
  }

  @Override
  public void refresh() {
    BCParcel.BARCODE_TYPE barcode_type = bcParcel.getBarcode_type();
    // Same type test as setNeedReCreate; square codes get their width set from the current real
    // height.
    if(barcode_type == BCParcel.BARCODE_TYPE.QR_CODE ||
            barcode_type == BCParcel.BARCODE_TYPE.PDF_417 ||
            barcode_type == BCParcel.BARCODE_TYPE.DATA_MATRIX
            ){
      square = true;
      setRealSizeWidthInd(getSizeInReal().y);
    }else{
      square = false;
    }
    // Regenerates the bitmap before super.refresh clears the caches and sends the full invalidate.
    setBitmap(BarcodeUtil.createBarCode(this));
    super.refresh();
  }

  public boolean isNeedReCreate() {
    return needReCreate;
  }

  /**
   * Besides storing the flag, this recomputes square from the barcode type; it skips that when no
   * parcel is set.
   */
  public void setNeedReCreate(boolean needReCreate) {
    this.needReCreate = needReCreate;
    if(bcParcel != null) {
      BCParcel.BARCODE_TYPE barcode_type = bcParcel.getBarcode_type();
      if (barcode_type == BCParcel.BARCODE_TYPE.QR_CODE ||
              barcode_type == BCParcel.BARCODE_TYPE.PDF_417 ||
              barcode_type == BCParcel.BARCODE_TYPE.DATA_MATRIX
              ) {
        square = true;
      } else {
        square = false;
      }
    }
  }

  public boolean isSquare() {
    return square;
  }

  public void setSquare(boolean square) {
    this.square = square;
  }
}

/*
 * Abstract base for editor controls. It holds the name and text, the font, the pixel position, the
 * selection state and the listeners, and it converts between screen pixels, millimetres and real
 * units (millimetres times 5) through Metrics. Paint, typeface and text bounds are cached lazily;
 * refresh and refreshJustThis drop those caches and call the invalidate callback through its one-
 * or two-argument act. The document record holds a 4-byte name length, the UTF-8 name, and 4-byte
 * real x and y, which subclasses extend. setOpenDocBody returns the offset after this record so
 * subclass reads can continue from there. destroy notifies the listeners and then nulls the
 * references.
 */
package com.selsatra.editor.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.FontUtils;
import com.selsatra.editor.biz.Metrics;
import com.selsatra.editor.biz.PaperDrawerUtil;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.listners.DestoryEventListner;
import com.selsatra.editor.listners.DragChangeListner;
import com.selsatra.editor.listners.SelectedChangeListner;
import com.selsatra.editor.parcels.FontParcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Destroyable;

import org.apache.commons.lang3.ArrayUtils;

public abstract class ControlBase implements Destroyable {


    /**
     * Asset font loaded when FontUtils.getFont throws; its name is also written back into the
     * parcel.
     */
    public static final String TAHOMA_FONT_DEFAULT = "tahoma.ttf";
    /**
     * Set true each time an invalidate notification is sent; nothing in this class sets it back to
     * false.
     */
    public boolean invalid=true;
    /**
     * Cached text bounds, rebuilt by getBounds after refresh or refreshJustThis sets this to null.
     */
    private Rect bounds;
    private String name;
    private String text;
    private FontParcel fontParcel;
    /**
     * left and top are screen pixels; setRealX and setRealY fill them from real units.
     */
    private float left;
    private float top;
    /**
     * Read through isAutomatic; this class has no setter for it.
     */
    protected boolean automatic;
    private boolean selected;
    private boolean isDestroyed = false;
    private SelectedChangeListner selectedChangeListner;
    private DragChangeListner dragChangeListner;
    private DestoryEventListner destroyEvent;
    /**
     * Gets act(this) from invalidate and act(this, null) from invalidateJustThis, which lets the
     * receiver tell a full redraw from a single-control one.
     */
    private Callback onInvalidateListner;

    /**
     * Characters that getBounds measures through per-glyph bitmaps; numbersAndSignsList holds them too.
     */
    private  String numbersAndSigns = "0123456789-/:, .";


    /**
     * May be null, as AutoControlBase returns.
     */
    public abstract Byte getTypeId();

    protected Activity context;
    /**
     * Filled from numbersAndSigns in the constructor and passed to the glyph-bitmap helpers;
     * destroy clears it and sets it to null.
     */
    List<Character> numbersAndSignsList;



    /**
     * Supplies the pixels-per-millimetre factors for each axis that all unit conversions divide or
     * multiply by.
     */
    protected Metrics metrics;

    /**
     * Called by destroy after the listeners are cleared but before context and metrics are nulled,
     * so subclasses can still use those two.
     */
    public abstract void cleanUp();



    public ControlBase(Activity context){

        this.context = context;


        numbersAndSignsList = new ArrayList<Character>();
        numbersAndSignsList.addAll(Arrays.asList(ArrayUtils.toObject(numbersAndSigns.toCharArray())));
        metrics = new Metrics(context);

    }

    public String getText() {
        return text;
    }

    /**
     * Text also becomes the name, which is what the document record stores; setName alone neither
     * changes text nor refreshes.
     */
    public  void setText (String value){
        this.text = value;
        setName(value);
        refreshJustThis();

    }

    public String getName() {
        return this.name;
    }

    public void setName (String value){
        this.name = value;
    }

    /**
     * Creates a default parcel on first use, taking its kerning from the variableKerning resource
     * for VariableControl and from dynamicKerning for all others.
     */
    public FontParcel getFontParcel() {

        if (this.fontParcel == null) {
            if(this instanceof VariableControl) {
                this.fontParcel = new FontParcel(CurrentApplication.getResource().getInteger(R.integer.variableKerning));
            }
            else {
                this.fontParcel = new FontParcel(CurrentApplication.getResource().getInteger(R.integer.dynamicKerning));
            }

        }
        return this.fontParcel;
    }

    /**
     * Calls the full refresh, which subclasses such as BarcodeControl override to rebuild their
     * content.
     */
    public void setFontParcel(FontParcel fontParcel) {
        this.fontParcel = fontParcel;
        refresh();
    }

    public float getLeft() {
        return left;
    }

    /**
     * Chainable setters that do not invalidate; the caller must request a redraw.
     */
    public ControlBase setLeft(float value) {
        this.left = value;
        return this;
    }

    public float getTop() {
        return top;
    }

    public ControlBase setTop(float value) {
        this.top = value;
        return this;
    }

    public boolean isAutomatic(){
        return automatic;
    }


    public boolean isSelected() {
        return selected;
    }

    /**
     * The holder is passed on to the listener; destroy passes null.
     */
    public void setSelected(boolean selected, ControlBase holder) {
        this.selected = selected;
        selectStateChanged(holder);
    }

    private void selectStateChanged(ControlBase holder){
        if(selectedChangeListner != null){
            selectedChangeListner.onSelectChange(this, holder, selected);
        }
    }

    public void setOnSelectChangeListner(SelectedChangeListner listner){
        this.selectedChangeListner = listner;
    }


    public void setOnDragChangeListner(DragChangeListner listner){
        this.dragChangeListner = listner;
    }


    public void setOnDestroyEvent(DestoryEventListner destroyEvent){
        this.destroyEvent = destroyEvent;
    }

   @Override
    public void destroy(){
        if(destroyEvent != null ){
            destroyEvent.onDestroyEvent(this);
        }

        selected = false;
        if(selectedChangeListner != null){
            selectedChangeListner.onSelectChange(this, null, false);
        }
        clearListners();
        cleanUp();
        context = null;
        metrics = null;


        numbersAndSignsList.clear();
        numbersAndSignsList = null;

        destroyEvent = null;
        dragChangeListner = null;
        selectedChangeListner = null;
        onInvalidateListner = null;

        paint_ = null;
        typeface_ = null;
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    public abstract PointF getSize();

    /**
     * Example: a 200 by 100 pixel size at 8 pixels per mm on both axes gives 25 by 12.5 mm.
     */
    public PointF getSizeInMM(){
        PointF pt = getSize();
        float y = pt.y / metrics.getPixInMilY();
        float x = pt.x / metrics.getPixInMilX();

        return new PointF(x, y);
    }

    public PointF getLocInMM(){
        float x = left / metrics.getPixInMilX();
        float y = top / metrics.getPixInMilY();
        return new PointF(x,y);
    }

    /**
     * Real units are millimetres times 5, rounded. Example: left 120 pixels at 8 pixels per mm
     * gives 15 mm, which is 75.
     */
    public Point getLocInRealInt(){

        int x = Math.round(left / metrics.getPixInMilX() * 5);
        int y = Math.round(top / metrics.getPixInMilY() * 5);

        return new Point(x,y);
    }

    public Point getSizeInReal(){

        int x = Math.round(getSize().x / metrics.getPixInMilX() * 5);
        int y = Math.round(getSize().y / metrics.getPixInMilY() * 5);

        return new Point(x,y);
    }

    /**
     * Inverse of getLocInRealInt: 75 gives 75 / 5 * 8 = 120 pixels. Rounding means a pixel
     * position may not survive a round trip exactly.
     */
    public void setRealX(int left){
        this.left = (left / 5f * metrics.getPixInMilX());
    }

    public void setRealY(int top){
        this.top = (top / 5f * metrics.getPixInMilY());

    }



    /**
     * Shows real units (millimetres times 5), not plain millimetres.
     */
    public String getLocInMMStr(){
        PointF pt = getLocInMM();
        return "X:"+Math.round(pt.x*5)+"   Y:"+Math.round(pt.y*5);
    }


    /**
     * A negative inset enlarges the hit area by 3 mm on each side. Example: at 8 pixels per mm, a
     * 100 pixel wide control accepts touches from left - 24 to left + 124.
     */
    public boolean isInSide(PointF pos){
       PointF size = getSize();
        RectF area = new RectF(left, top, left + size.x, top + size.y);
        area.inset(-3 * metrics.getPixInMilX(),-3 * metrics.getPixInMilY());
        return area.contains(pos.x, pos.y);
    }



    private Paint paint_;
    private Typeface typeface_;

    /**
     * Returns null when no parcel exists yet. If FontUtils throws, it falls back to the Tahoma
     * asset and renames the parcel's font, so later saves use the fallback.
     */
    public Typeface getFont(){
      if(typeface_ == null){
          if(fontParcel == null) {
              return null;
          }
          try {
                typeface_ = FontUtils.getFont(context, fontParcel);
          }catch(Exception ex){
              typeface_ = Typeface.createFromAsset(context.getAssets(), TAHOMA_FONT_DEFAULT);
              fontParcel.setFontName(TAHOMA_FONT_DEFAULT);

          }
        }
        return typeface_;

    }

    public Paint getPaint(){
        if(paint_ == null) {
            Paint paint = new Paint();
            // getFont reads the parcel field, so the parcel is made first.
            getFontParcel();
            Typeface typeface = getFont();

            // Bold alone gives BOLD, italic alone gives ITALIC, both give BOLD_ITALIC, and neither
            // gives NORMAL.
            int boldStyle = getFontParcel().isBold() ? Typeface.BOLD : Typeface.NORMAL;
            int italicStyle = getFontParcel().isItalic() ? Typeface.ITALIC : boldStyle;
            int style = (getFontParcel().isBold() && getFontParcel().isItalic()) ? Typeface.BOLD_ITALIC : italicStyle;
            typeface = Typeface.create(typeface, style);

            if (getFontParcel().isUnderline()) {
                paint.setUnderlineText(true);
            }

            if (getFontParcel().isStrikethrough()) {
                paint.setStrikeThruText(true);
            }
            // The font size is treated as dp, scaled by display density and truncated to an int
            // pixel size.
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontParcel.getFontSize(), context.getResources()
                    .getDisplayMetrics());
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint_ = paint;
        }
        return paint_;
    }




    /**
     * The invalidate listener is kept; only destroy clears it.
     */
    public void clearListners(){
        dragChangeListner = null;
        selectedChangeListner = null;
        destroyEvent = null;
    }

    /**
     * Computed once and cached. With null text, an empty Rect is cached and returned until the
     * next refresh.
     */
    public Rect getBounds(){
        if(bounds == null) {
            bounds = new Rect();
            if (getText() == null) {
                return bounds;
            }

            // Auto and variable controls are drawn glyph by glyph, so the width is the sum of the
            // per-character bitmap widths, and each bitmap is recycled after it is measured. The
            // vertical extent comes from getTextBounds, and left is forced to 0.
            if(this instanceof AutoControlBase){
                Paint paint = this.getPaint();
                int totalWidth = 0;
                for(Character ch:getText().toCharArray()){
                    Bitmap bitm =   PaperDrawerUtil.getNumbersAndSignsBitmap(paint, fontParcel.getKerning(),  ch, numbersAndSignsList);
                    // Characters whose bitmap helper returns null add no width.
                    if (bitm != null) {
                        totalWidth += bitm.getWidth();
                        bitm.recycle();
                    }
                }
                paint.getTextBounds(this.getText(), 0, this.getText().length(), bounds);
                bounds.set(0, bounds.top, totalWidth, bounds.bottom);
            }
            else
            if(this instanceof VariableControl){
                Paint paint = this.getPaint();
                int totalWidth = 0;
                for(Character ch:getText().toCharArray()){
                    Bitmap bitm =   PaperDrawerUtil.getNumbersAndSignsFullBitmap(paint, fontParcel.getKerning(),  ch, numbersAndSignsList);
                    if (bitm != null) {
                        totalWidth += bitm.getWidth();
                        bitm.recycle();
                    }
                }
                paint.getTextBounds(this.getText(),  0, this.getText().length(), bounds);
                bounds.set(0, bounds.top, totalWidth, bounds.bottom);
            }
            else {
                // Other controls use plain getTextBounds; setting the style and align here changes
                // the shared cached paint.
                Paint paint = this.getPaint();

                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);

                bounds = new Rect();
                paint.getTextBounds(this.getText(),  0, this.getText().length(), bounds);

            }
        }
        return bounds;

    }

/**
 * Clears the same caches as refreshJustThis but sends the one-argument act, for a full redraw.
 */
public void refresh(){
    bounds = null;
    paint_ = null;
    typeface_ = null;

    invalidate();

}

    public void refreshJustThis(){
        bounds = null;
        paint_ = null;
        typeface_ = null;

        invalidateJustThis();

    }

    public void setOnInvalidateListner(Callback listner){
        this.onInvalidateListner = listner;
    }
    /**
     * The invalid flag is set only when a listener is attached.
     */
    public void invalidate(){
        if(onInvalidateListner != null ){
            invalid = true;
            onInvalidateListner.act(this);
        }
    }

    public void invalidateJustThis(){
        if(onInvalidateListner != null ){
            invalid = true;
            onInvalidateListner.act(this, null);
        }
    }

    public Byte[] getOpenDocBodyPerControlBytes() {

        List<Byte> result = new ArrayList<Byte>();


        byte[] data;
        try {
            // Name bytes are length-prefixed so the reader knows where the coordinates start.
            data = getName().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = new byte[]{};
            e.printStackTrace();
        }

        result.addAll(Arrays.asList(ByteUtils.getBytes4(data.length)));
        result.addAll(Arrays.asList(ArrayUtils.toObject(data)));


        // Location is stored in real units, 4 bytes per axis.
        result.addAll(Arrays.asList(ByteUtils.getBytes4(getLocInRealInt().x)));
        result.addAll(Arrays.asList(ByteUtils.getBytes4(getLocInRealInt().y)));
        return result.toArray(new Byte[]{});
    }

    public int setOpenDocBody( byte[] data)  throws UnsupportedEncodingException {
        int res = 0;
        // The name length is decoded inline as a little-endian 4-byte int: bytes 05 00 00 00 give
        // 5.
        int length = (data[res + 3] & 0xFF) << 24 | (data[res + 2] & 0xFF) << 16 | (data[res + 1] & 0xFF) << 8 | data[res] & 0xFF;
        res += 4;
        // The name field is assigned directly rather than through setText, so text stays unchanged
        // and no refresh is triggered.
        this.name = new String(data, res, length, "UTF8");

        res += length;
        int x = ByteUtils.getInt4(data, res);
        res += 4;
        int y = ByteUtils.getInt4(data,res);
        res += 4;

        // Converts the stored real units back to pixels. With a 2-byte name, the returned offset
        // is 4 + 2 + 4 + 4 = 14.
        setRealX(x);
        setRealY(y);
        return res;
    }
    }

/*
 * Draws the editor's controls onto a shared Canvas behind the paper View, handles touch selection
 * and dragging, and turns the layout into byte streams and parcels for a printer. Touch events
 * flow from paperTouch into touch_start, touch_move and touch_up, which ask ControlHolder to
 * select and drag. ControlHolder calls back through handleDrawing to redraw everything or only
 * invalid controls, and selection changes start or stop a dashed-border animation on a Handler.
 * Export methods rasterise the static controls (plain TextControl and ImageControl) scaled to the
 * configured printer height, while date, serial, time and variable controls are serialised
 * separately. changeFactor, exactX and exactY are shared between export steps, so the glyph
 * exports divide by whatever changeFactor the last getMainPicByte or getDividedBytes call left
 * behind.
 */
package com.selsatra.editor.biz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.selsatra.editor.Paint_enum;
import com.selsatra.editor.R;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.AutoControlBase;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.controls.DateControl;
import com.selsatra.editor.controls.ImageControl;
import com.selsatra.editor.controls.SerialControl;
import com.selsatra.editor.controls.TextControl;
import com.selsatra.editor.controls.TextControlBase;
import com.selsatra.editor.controls.TimeControl;
import com.selsatra.editor.controls.VariableControl;
import com.selsatra.editor.listners.SelectedChangeListner;
import com.selsatra.editor.model.BitmapModel;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.parcels.FontParcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PaperDrawer {

    private final Activity context;
    private Canvas canvas;
    private View paper;
    private final Metrics metrics;
    private ControlHolder controlHolder;
    /**
     * Gate for user interaction: while false, touch_start, touch_move, drawSelect and the
     * selection listener return at once. touch_up and drawAll do not check it.
     */
    boolean enable = true;

    /**
     * marginSize as passed in, before conversion; MARGIN_LEFT and MARGIN_TOP are its pixel
     * equivalents per axis from Metrics.
     */
    private final int PAPER_CORNER_MARGIN;
    private final int MARGIN_LEFT;
    private final int MARGIN_TOP;
    private Handler selectionAnimation;
    /**
     * The dash phase in drawSelect runs 1, 2, ... 20 and then wraps to 0, which spans one full
     * period of the 10 on / 10 off dash pattern, so the border appears to crawl.
     */
    private static final float SELECT_ANIMATION_STEP_COUNT = 10f;
    private byte selectAnimBalancer = 0;

    /**
     * Sets the flag before redrawing; drawAll paints only the controls, and drawSelect refuses to
     * run while disabled, so no selection border comes back until enable is called and a selection
     * event fires.
     */
    public void disable() {

        paper.setBackgroundColor(Color.GRAY);
        paper.setEnabled(false);
        paper.setClickable(false);
        enable = false;
        drawAll();
    }

    /**
     * Restores touch input and the flag only; it does not redraw, so the paper keeps its current
     * pixels until the next drawAll or invalidate callback.
     */
    public void enable() {
        paper.setEnabled(true);
        paper.setClickable(true);
        enable = true;
    }

    public PaperDrawer(Activity context, View paper, Canvas canvas, int marginSize, ControlHolder controlHolder) {

        // Field initializers run before the constructor body, so numberAndSignChars is already set
        // here. numberAndSigns is the character set handed to the glyph bitmap lookups.
        numberAndSigns.addAll(Arrays.asList(ArrayUtils.toObject(numberAndSignChars.toCharArray())));
        this.context = context;
        this.canvas = canvas;
        // This save is the baseline that draw() restores to before each control; without it the
        // first restore in draw() would have no matching save.
        this.canvas.save();
        this.paper = paper;
        this.controlHolder = controlHolder;
        metrics = new Metrics(context);
        PAPER_CORNER_MARGIN = marginSize;
        // The margins are stored in pixels. Example: marginSize 5 with 8 pixels per unit on X
        // gives MARGIN_LEFT 40.
        MARGIN_LEFT = (int) (PAPER_CORNER_MARGIN * metrics.getPixInMilX());
        MARGIN_TOP = (int) (PAPER_CORNER_MARGIN * metrics.getPixInMilY());
        selectionAnimation = new Handler();
        // From here on ControlHolder drives redraws through handleDrawing, and selection changes
        // arrive wrapped by SelectPumper for this paper.
        controlHolder.setInvalidateCallback(handleDrawing);
        controlHolder.setSelectedChangeListner(SelectPumper.getInstance(this.paper, selectedChangeListner));
        paper.setOnTouchListener(TouchPumper.getInstance(this.paper, paperTouch));

    }

    /**
     * Redraws the selection border every 40 ms by reposting itself; the loop ends on its own once
     * nothing is selected, or when the listener clears the Handler.
     */
    Runnable drawSelectAnimation = new Runnable() {
        @Override
        public void run() {
            if (controlHolder.getSelectedControl() != null) {
                drawSelect();
                selectionAnimation.postDelayed(this, 40);
            }
        }
    };

    /**
     * Clears any pending animation first, so that each selection change leaves at most one running
     * loop.
     */
    SelectedChangeListner selectedChangeListner = new SelectedChangeListner() {
        @Override
        public void onSelectChange(ControlBase selected, ControlBase unselected, boolean controlSelected) {
            if (!enable) return;
            selectionAnimation.removeCallbacksAndMessages(null);

            if (!controlSelected) {
                // On deselection the old border area is painted over with the white-bordered paint
                // instead of waiting for a full redraw.
                removeSelection(selected);
            } else {
                selectionAnimation.post(drawSelectAnimation);
            }
        }
    };

    /**
     * Horizontal scroll in pixels; draw() translates the canvas by its negative, and touch_start
     * hands it to selectByLocation so hit tests match what is on screen.
     */
    private float scroll;
    private float scrollAgg;

    public float getScroll() {
        return scroll;
    }

    /**
     * Changing the scroll redraws every control at once with the new translation.
     */
    public void setScroll(float scroll) {
        this.scrollAgg = scroll;
        this.scroll = scroll;
        drawAll();
    }

    private float scrollY;
    private float scrollAggY;

    public float getScrollY() {
        return scrollY;
    }

    public void setScrollY(float scroll) {
        this.scrollAggY = scroll;
        this.scrollY = scroll;
        drawAll();
    }


    /**
     * When true, drag positions are rounded to the grid used by snapTox and snapToy before being
     * passed to dragToLocation.
     */
    private boolean snap = true;
    /**
     * Toggled by changeLock; while set, ACTION_MOVE is ignored, so a control can still be selected
     * but not dragged.
     */
    private boolean lock = false;

    /**
     * Movement in pixels, on both axes, that must be exceeded before a touch counts as a drag.
     */
    private static final float TOUCH_TOLERANCE = 10;
    /**
     * Length in pixels of each dash and each gap of the selection border.
     */
    private static final float SPACE_DOT = 10;

    /**
     * Source pixels per printer unit of height, set by getDividedBytes and getMainPicByte.
     * Example: a 400 px tall bitmap for a configured height of 100 gives 4, and a 1200 px width
     * then becomes 300.
     */
    private float changeFactor = 0;
    /**
     * NaN means the target size is derived from pixels in preparePart; a number means the
     * configured printer size is used instead.
     */
    private float exactX = Float.NaN;
    private float exactY = Float.NaN;

    private String numberAndSignChars = "0123456789-/:, .";
    List<Character> numberAndSigns = new ArrayList<>();
    /**
     * Horizontal pixel offset subtracted from every control while drawing into a page slice; it is
     * non-zero only inside drawStaticsDivided.
     */
    private int startDistance = 0;
    /**
     * Scratch rectangle shared by text measurement, the incremental erase in handleDrawing and the
     * glyph exports, so its contents always come from the most recent measurement.
     */
    private Rect bounds = new Rect();

    /**
     * The one-argument act repaints the whole paper; the two-argument act repaints only controls
     * flagged invalid.
     */
    Callback handleDrawing = new Callback() {
        @Override
        public void act(ControlBase skipDraw) {
            drawAll();
        }

        @Override
        public void act(ControlBase skipDraw, Object over) {
            boolean draw = false;
            for (ControlBase controlBase : controlHolder) {
                if (controlBase.isDestroyed()) {
                    continue;
                }
                if (controlBase.invalid) {

                    // Text is erased with a white rectangle before redrawing, because drawing text
                    // again over old glyphs would leave the previous characters showing;
                    // bounds.left comes from the most recent text measurement.
                    if (controlBase instanceof TextControlBase) {
                        float left = controlBase.getLeft() + MARGIN_LEFT - bounds.left;
                        float top = controlBase.getTop() + MARGIN_TOP;
                        RectF rect = new RectF(left, top, left + controlBase.getBounds().width(),
                                top + controlBase.getBounds().height());
                        canvas.drawRect(rect, Paint_enum.White.value());
                    }

                    PaperDrawer.this.draw(controlBase);
                    // Clearing the flag keeps the next incremental pass from drawing this control
                    // again.
                    controlBase.invalid = false;
                    draw = true;
                }
            }

            // The View is invalidated only when at least one control was repainted.
            if (draw) {
                paper.invalidate();
            }
        }
    };

    // touch tracking
    private float mX, mY;
    /**
     * Offset of the finger from the grabbed control's top-left corner, so that during a drag the
     * control keeps the same point under the finger. It is only updated when touch_start hits a
     * control.
     */
    private float grabX, grabY;
    private boolean dragging = false;

    /**
     * Coordinates are made paper-relative by removing the margins. Returning false lets the View's
     * own touch handling run as well.
     */
    View.OnTouchListener paperTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            float x = e.getX() - MARGIN_LEFT;
            float y = e.getY() - MARGIN_TOP;

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    PaperDrawer.this.dragging = false;
                    // On the paper_spoon view no selection is tried and moves are ignored, so
                    // touches there only record the start point.
                    touch_start(v.getId() != R.id.paper_spoon, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!lock && v.getId() != R.id.paper_spoon) {
                        touch_move(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up(x, y);
                    PaperDrawer.this.dragging = false;
                    break;
            }


            return false;
        }
    };

    /**
     * Remembers the start point for the tolerance check in touch_move. Selection goes through
     * ControlHolder using the scroll offsets, and the grab offset is taken relative to the
     * returned control.
     */
    private void touch_start(boolean trySelect, float x, float y) {
        if (!enable) return;

        mX = x;
        mY = y;
        ControlBase controlBase = null;
        if (trySelect) {
            controlBase = controlHolder.selectByLocation(x, y, scroll, scrollY);
        }
        if (controlBase != null) {
            grabX = x - controlBase.getLeft();
            grabY = y - controlBase.getTop();
        }
    }

    /**
     * Example: a touch starting at x 100 that moves to 105 stays below the tolerance and is
     * dropped; once it reaches 112 dragging begins, and if a control is selected the holder is
     * marked as modified.
     */
    private void touch_move(float x, float y) {
        if (!enable) return;

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (!dragging) {
            // dragging only starts once the finger has moved past the tolerance
            if (dx < TOUCH_TOLERANCE && dy < TOUCH_TOLERANCE) {
                return;
            }
            dragging = true;
            if (controlHolder.getSelectedControl() != null) {
                controlHolder.setModify(true);
            }
        }
        mX = x;
        mY = y;

        // Clamps so the control's new left or top is never negative. Example: with grabX 30 and x
        // 20, x becomes 30, so the left edge lands at 0.
        x = x - grabX < 0 ? grabX : x;
        y = y - grabY < 0 ? grabY : y;

        float dxO = x - grabX;
        float dyO = y - grabY;
        // The first two arguments are the new position, snapped unless snap is off; the last two
        // are always snapped and shifted back by the margins into View pixels.
        controlHolder.dragToLocation(
                !snap ? dxO : snapTox(x - grabX),
                !snap ? dyO : snapToy(y - grabY),
                MARGIN_LEFT + snapTox(x - grabX),
                MARGIN_TOP + snapToy(y - grabY)
        );
    }

    /**
     * Rounds to a grid of one fifth of getPixInMilY. Example: with 10 per unit the grid is 2 px,
     * so 7.3 becomes round(3.65) = 4 cells, which is 8.
     */
    private float snapToy(float i) {
        return Math.round(Math.round(i / (metrics.getPixInMilY() / 5)) * (metrics.getPixInMilY() / 5));
    }

    private float snapTox(float i) {
        return Math.round(Math.round(i / (metrics.getPixInMilX() / 5)) * (metrics.getPixInMilX() / 5));
    }

    /**
     * Ends any drag in the holder; the coordinates are not needed, and there is no enable check,
     * so a drag is always ended.
     */
    private void touch_up(float x, float y) {
        controlHolder.stopDragging();
    }

    /**
     * Paints the control's rectangle with the white-bordered paint, covering the dashed selection
     * border drawn around it.
     */
    private void removeSelection(ControlBase controlBase) {
        int left = (int) (controlBase.getLeft() + MARGIN_LEFT);
        int top = (int) (controlBase.getTop() + MARGIN_TOP);
        Rect rect = new Rect(left, top, left + controlBase.getBounds().width(),
                top + controlBase.getBounds().height());
        canvas.drawRect(rect, Paint_enum.White_Bborder.value());
    }


    /**
     * Each call advances the dash phase by one step, then repaints the rectangle white with its
     * border before laying the dashed border on top. The canvas still carries the scroll
     * translation left by the last draw(), so these unscrolled coordinates line up with the drawn
     * control.
     */
    private void drawSelect() {
        if (!enable) return;
        ControlBase controlBase = controlHolder.getSelectedControl();
        if (controlBase != null) {
            Paint borderPaint = Paint_enum.DottedGreen.value();

            // At 20 the phase restarts from 0, which keeps the byte counter small and bounded.
            if (selectAnimBalancer >= 2 * SELECT_ANIMATION_STEP_COUNT) {
                selectAnimBalancer = 0;
                borderPaint.setPathEffect(new DashPathEffect(new float[]{SPACE_DOT, SPACE_DOT}, selectAnimBalancer));

            } else {
                selectAnimBalancer += 1;
                borderPaint.setPathEffect(new DashPathEffect(new float[]{SPACE_DOT, SPACE_DOT}, selectAnimBalancer));
            }

            int left = (int) (controlBase.getLeft() + MARGIN_LEFT);
            int top = (int) (controlBase.getTop() + MARGIN_TOP);
            Rect rect = new Rect(left, top, left + controlBase.getBounds().width(),
                    top + controlBase.getBounds().height());
            canvas.drawRect(rect, Paint_enum.White_Bborder.value());
            canvas.drawRect(rect, borderPaint);
            paper.invalidate();
        }
    }

    /**
     * Clears to white and repaints every live control, marking each as valid so that a following
     * incremental pass skips it.
     */
    public void drawAll() {
        clear();

        for (ControlBase controlBase : controlHolder) {
            if (controlBase.isDestroyed()) {
                continue;
            }
            PaperDrawer.this.draw(controlBase);
            controlBase.invalid = false;
        }
        paper.invalidate();
    }

    private void clear() {
        canvas.drawColor(Color.WHITE);
    }

    /**
     * The restore and save pair returns the canvas to the constructor's baseline before
     * translating, so scroll offsets do not add up across controls.
     */
    private void draw(ControlBase controlBase) {

        canvas.restore();
        canvas.save();
        canvas.translate(-scroll, -scrollY);

        if (controlBase instanceof TextControlBase) {
            drawTextControl((TextControlBase) controlBase, MARGIN_LEFT, MARGIN_TOP, canvas);
        } else if (controlBase instanceof ImageControl) {
            drawImageControl((ImageControl) controlBase, MARGIN_LEFT, MARGIN_TOP, canvas);
        }
    }

    /**
     * Uses exact class equality for text, so TextControl subclasses and other text controls are
     * left out of static output; images match any ImageControl.
     */
    private void drawStatics(ControlBase control, Canvas canvas) {
        if (control.getClass() == TextControl.class) {
            drawTextControl((TextControl) control, MARGIN_LEFT, MARGIN_TOP, canvas);
        } else if (control instanceof ImageControl) {
            drawImageControl((ImageControl) control, MARGIN_LEFT, MARGIN_TOP, canvas);
        }
    }

    /**
     * Draws with zero margins and shifts left by distanceFromLeft, so the part of the layout
     * starting at that x lands at 0 in the slice. Example: distance 1000 puts a control at left
     * 1200 at 200.
     */
    private void drawStaticsDivided(ControlBase control, Canvas canvas, int distanceFromLeft) {
        startDistance = distanceFromLeft;
        if (control.getClass() == TextControl.class) {
            drawTextControl((TextControl) control, 0, 0, canvas);
        } else if (control instanceof ImageControl) {
            drawImageControl((ImageControl) control, 0, 0, canvas);
        }
        // Reset so that on-screen drawing, which shares drawTextControl and drawImageControl, is
        // not shifted.
        startDistance = 0;
    }

    /**
     * Controls without a bitmap are skipped. The black-and-white bitmap, when present, is drawn
     * instead of the original, stretched to the control's bounds after offsetting them by the
     * margins and the slice offset.
     */
    private void drawImageControl(ImageControl controlBase, int left, int top, Canvas canvas) {
        if (controlBase.getBitmap() == null) {
            return;
        }
        Rect rect = controlBase.getBounds();
        rect.offset(left - startDistance, top);
        if (controlBase.getBlackWhiteBitmap() != null) {
            canvas.drawBitmap(controlBase.getBlackWhiteBitmap(), null, rect, null);
        } else {
            canvas.drawBitmap(controlBase.getBitmap(), null, rect, null);
        }
    }

    /**
     * Measures the text into bounds first, because every branch subtracts bounds.left to line the
     * glyphs up with the control's left edge.
     */
    private void drawTextControl(TextControlBase controlBase, int left, int top, Canvas canvas) {
        if (controlBase != null && controlBase.getText() != null) {
            controlBase.getPaint().getTextBounds(controlBase.getText(), 0, controlBase.getText().length(), this.bounds);
            // Auto controls are drawn one glyph bitmap at a time using dynamicKerning and the
            // numbers-and-signs set; characters for which no bitmap comes back are skipped and do
            // not advance.
            if (controlBase instanceof AutoControlBase) {
                int advance = 0;

                float startX = controlBase.getLeft() + left - this.bounds.left - startDistance;

                for (Character character : controlBase.getText().toCharArray()) {
                    Bitmap charBitmap = PaperDrawerUtil.getNumbersAndSignsBitmap(controlBase.getPaint(), dynamicKerning, character, numberAndSigns);
                    if (charBitmap != null) {

                        canvas.drawBitmap(charBitmap, advance + startX, controlBase.getTop() + top, controlBase.getPaint());

                        advance += charBitmap.getWidth();
                        // Each glyph bitmap is used once and recycled right after drawing.
                        charBitmap.recycle();
                    }
                }
            } else if (controlBase instanceof VariableControl) {
                int advance = 0;

                float startX = controlBase.getLeft() + left - this.bounds.left - startDistance;
                for (Character character : controlBase.getText().toCharArray()) {
                    // Variable controls take their glyphs from the full set and use
                    // variableKerning instead.
                    Bitmap charBitmap = PaperDrawerUtil.getNumbersAndSignsFullBitmap(controlBase.getPaint(), variableKerning, character, numberAndSigns);
                    if (charBitmap != null) {

                        canvas.drawBitmap(charBitmap, advance + startX, controlBase.getTop() + top, controlBase.getPaint());

                        advance += charBitmap.getWidth();
                        charBitmap.recycle();
                    }
                }
            } else {
                // Any other text is drawn as a string, with its baseline at the control's top
                // minus the control's own bounds top, plus the margin.
                canvas.drawText(controlBase.getText(),
                        controlBase.getLeft() + left - startDistance - this.bounds.left,
                        controlBase.getTop() - controlBase.getBounds().top + top,
                        controlBase.getPaint());
            }


        }
    }

    /**
     * Renders only the static controls, with margins, onto a new white bitmap the size of the
     * paper canvas; scroll is not applied, so the layout is drawn from its origin.
     */
    public Bitmap getStaticParts() {

        Bitmap staticParts = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        staticParts.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(staticParts);
        for (ControlBase controlBase : controlHolder) {
            if (controlBase.isDestroyed()) {
                continue;
            }
            drawStatics(controlBase, canvas);

        }
        return staticParts;
    }


    /**
     * Splits the layout into page-wide slices, each scaled and converted to booleans, then packed
     * into bytes. The remainder slice is emitted first, followed by the full pages from right to
     * left. Example: reqWidth 2500 with 1000 px pages gives a 500 px slice at 2000, then pages at
     * 1000 and at 0.
     */
    public Byte[] getDividedBytes(Orientation orientation) throws Exception {
        List<Boolean> partedPictures = new ArrayList<>();


        // Target pixel height. Example: a configured height of 100 at 8 per unit gives 100 * 2 * 8
        // / 10 = 160 px, so changeFactor becomes 1.6.
        int reqHeight = (int) (Engine.get().config().getHeight() * 2 * metrics.getPixInMilY() / 10);
        exactY = Float.NaN;
        exactX = Float.NaN;
        // find out required width
        int reqWidth = (int) (Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH) ? getUsedWidth() - MARGIN_LEFT :
                (Engine.get().config().getWidth() * 2 * metrics.getPixInMilX() / 10));

        if (Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH) == false) {
            exactX = Engine.get().config().getWidth();
        }
        if (Engine.get().config().getHeight().equals(PrinterConfig.INFINIT_LENGTH) == false) {
            exactY = Engine.get().config().getHeight();
        }
        changeFactor = reqHeight / Engine.get().config().getHeight().floatValue();
        // Number of full page-width slices; lastWidth holds what is left over from the width.
        int countOverPage = reqWidth / (int) metrics.getWidth();
        int lastWidth = reqWidth % (int) metrics.getWidth();

        MemoryUtil.forceMemory((int) (reqWidth / changeFactor) * reqHeight);
        if (lastWidth > 0) {
            // create bitmap from the last, partial page
            Bitmap lastPagePicture = Bitmap.createBitmap(lastWidth, reqHeight, Bitmap.Config.ARGB_8888);
            Canvas lastPageCanvas = new Canvas(lastPagePicture);
            lastPageCanvas.drawColor(Color.WHITE);
            int overFlowSize = (int) metrics.getWidth() * countOverPage;
            // draw on bitmap
            for (ControlBase controlBase : controlHolder) {
                if (controlBase.isDestroyed()) {
                    continue;
                }
                float controlWidth = controlBase.getLeft() + controlBase.getSize().x;
                // Only controls whose right edge passes the slice's left edge are drawn; anything
                // further right falls outside the bitmap and is clipped.
                if (controlWidth > overFlowSize) {
                    drawStaticsDivided(controlBase, lastPageCanvas, overFlowSize);
                }
            }

            Boolean[] boolSection;
            if (Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH)) {
                boolSection = preparePart(lastPagePicture, orientation, metrics.getWidth());
            } else {
                // This equals reqWidth in the fixed-width case, so preparePart scales the slice by
                // its share of the full configured width.
                int lastRecommended = (int) (metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 * 2);
                boolSection = preparePart(lastPagePicture, orientation, lastRecommended);

            }
            MemoryUtil.gc();
            for (Boolean b : boolSection) {
                partedPictures.add(b);
            }
        }
        for (int partCount = 0; partCount < countOverPage; partCount++) {
            Bitmap perPage = Bitmap.createBitmap((int) metrics.getWidth(), reqHeight, Bitmap.Config.ARGB_8888);
            Canvas perPageCanvas = new Canvas(perPage);
            perPageCanvas.drawColor(Color.WHITE);
            int overFlowSize = (countOverPage - partCount - 1) * (int) metrics.getWidth();
            // draw on bitmap
            for (ControlBase controlBase : controlHolder) {
                if (controlBase.isDestroyed()) {
                    continue;
                }
                float controlWidth = controlBase.getLeft() + controlBase.getSize().x;
                if (controlWidth > overFlowSize) {
                    drawStaticsDivided(controlBase, perPageCanvas, overFlowSize);
                }
            }
            // Clearing exactX before each full page makes preparePart derive that page's width
            // from its pixels and changeFactor, whatever width is configured; only the remainder
            // slice can use the configured width.
            exactX = Float.NaN;

            Boolean[] boolSection;
            if (Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH)) {
                boolSection = preparePart(perPage, orientation, metrics.getWidth());

            } else {
                int lastRecommended = (int) (metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 * 2);
                boolSection = preparePart(perPage, orientation, lastRecommended);

            }
            MemoryUtil.gc();
            for (Boolean b : boolSection) {
                partedPictures.add(b);
            }
        }
        Boolean[] allBools = partedPictures.toArray(new Boolean[0]);
        return booleanToByteArray(allBools);
    }

    // packs 8 pixels per byte, most significant bit first; a false pixel sets its bit
    private Byte[] booleanToByteArray(Boolean[] booleans) {
        // The length is floored to whole bytes, so up to seven trailing booleans are dropped. A
        // null element stops packing early and leaves the rest of the array null. Example:
        // false,true,true,true,true,true,true,false gives 128 + 1 = 129, stored as byte -127.
        Byte[] bytes = new Byte[booleans.length / 8];
        int power = 0;
        int bitValue = 0;
        int byteIndex = 0;
        for (int i = 0; i < booleans.length; i++) {
            if (booleans[i] == null) {
                return bytes;
            }
            if (booleans[i] == false) {
                bitValue += Math.pow(2, 7 - power);
            }
            power++;
            if (power == 8) {
                bytes[byteIndex] = (byte) (bitValue);
                bitValue = 0;
                byteIndex++;
                power = 0;
            }
        }
        return bytes;
    }

    /**
     * Packs bits in the same order and polarity as booleanToByteArray: most significant bit first,
     * false sets a bit.
     */
    private Byte[] booleanToByteArrayRev(Boolean[] booleans) {
        Byte[] bytes = new Byte[booleans.length / 8];
        int power = 0;
        int bitValue = 0;
        int byteIndex = 0;
        for (int i = 0; i < booleans.length; i++) {
            if (booleans[i] == null) {
                return bytes;
            }
            if (booleans[i] == false) {
                bitValue += Math.pow(2, 7 - power);
            }
            power++;
            if (power == 8) {
                bytes[byteIndex] = (byte) (bitValue);
                bitValue = 0;
                byteIndex++;
                power = 0;
            }
        }
        return bytes;
    }

    /**
     * factor is the slice width divided by widthPerPart and applies only when exactX is fixed. The
     * resized bitmap is rotated 90 degrees for VERTICAL before conversion, and both the source and
     * the intermediate bitmaps are recycled.
     */
    private Boolean[] preparePart(Bitmap sourceImage, Orientation orientation, float widthPerPart) {
        Bitmap sampled = sourceImage;
        float factor = 1;
        if (sourceImage.getWidth() != widthPerPart) {
            factor = sourceImage.getWidth() / widthPerPart;
        }

        float scale = 1;
        // Without a fixed width, the width comes from pixels / changeFactor plus 1. Example: 340
        // px at factor 2 gives 171. With a fixed width, that width is scaled by the slice's share
        // of widthPerPart. Example: 50 * (340 / 1000) gives 17.
        if (Float.isNaN(exactX)) {
            exactX = (int) (sourceImage.getWidth() / changeFactor);
            exactX += 1;
        } else {
            scale = factor;
        }
        sampled = PictureUtils.getResizedBitmap(sampled, (int) (exactX * scale), (int) (exactY));

        sourceImage.recycle();
        Bitmap rotated = PictureUtils.RotateBitmap(sampled, orientation == Orientation.VERTICAL ? 90 : 0);
        sampled.recycle();
        return AndroidBmpUtil.convertBmpTo01(rotated, orientation);

    }

    /**
     * Size in printer units. For an infinite width it repeats preparePart's derivation, used pixel
     * width / changeFactor + 1, so it relies on changeFactor from an earlier export call.
     */
    public Size getDividedCanvasSize() {
        int height = Engine.get().config().getHeight();
        int reqWidth = Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH) ? ((int) ((getUsedWidth() - MARGIN_LEFT) / changeFactor)) + 1 :
                Engine.get().config().getWidth();
        return new Size(reqWidth, Engine.get().config().getHeight());
    }


    /**
     * Crops the margins off the static render, with a width of at least 1 px, then scales to the
     * configured height. Example: a 900 px canvas with a 100 px top margin gives 800 px; for a
     * height of 200 changeFactor is 4, so 1200 px of width becomes 300.
     */
    public Byte[] getMainPicByte(Orientation orientation) {

        Bitmap staticParts = getStaticParts();

        int usedWidth = getUsedWidth();
        Bitmap bitmap = Bitmap.createBitmap(staticParts, MARGIN_LEFT, MARGIN_TOP, Math.max(usedWidth - MARGIN_LEFT, 1), canvas.getHeight() - MARGIN_TOP);
        staticParts.recycle();

        // resize to the configured printer height
        changeFactor = bitmap.getHeight() / (float) Engine.get().config().getHeight();
        bitmap = PictureUtils.getResizedBitmap(bitmap,
                (int) (bitmap.getWidth() / changeFactor),
                Engine.get().config().getHeight());

        if (orientation == Orientation.VERTICAL) {
            bitmap = PictureUtils.RotateBitmap(bitmap, 90);
        }
        byte[] bmpHex = AndroidBmpUtil.convertBmpToHex(bitmap.getWidth(), bitmap.getHeight(), bitmap);
        bitmap.recycle();
        return ArrayUtils.toObject(bmpHex);
    }


    public Byte[] getMainPicByteDivided(Orientation orientation) throws Exception {

        return getDividedBytes(orientation);
    }

    /**
     * Counts every live control whose exact class is neither TextControl nor ImageControl, which
     * is the same split that drawStatics uses.
     */
    public int getCountOfDynamics() {
        int count = 0;
        for (ControlBase controlBase : controlHolder) {

            if (controlBase.isDestroyed()) {
                continue;
            }

            if (controlBase.getClass() != TextControl.class &&
                    controlBase.getClass() != ImageControl.class) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rightmost edge in real units, measured from the left margin, with 100 as the floor.
     */
    private int getRealUsedWidth() {
        int right = 0;
        for (ControlBase controlBase : controlHolder) {

            if (controlBase.isDestroyed()) {
                continue;
            }

            int controlRight = controlBase.getLocInRealInt().x + controlBase.getSizeInReal().x - metrics.toRealX(MARGIN_LEFT);
            if (right < controlRight) {
                right = controlRight;
            }
        }
        return Math.max(right, 10 * 10);
    }

    /**
     * Rightmost pixel edge plus the left margin, at least 1; callers subtract MARGIN_LEFT again.
     * Example: a control at 300 that is 200 wide with a 40 px margin gives 540.
     */
    private int getUsedWidth() {
        int right = 0;
        for (ControlBase controlBase : controlHolder) {

            if (controlBase.isDestroyed()) {
                continue;
            }

            int controlRight = (int) (controlBase.getLeft() + controlBase.getSize().x);
            if (right < controlRight) {
                right = controlRight;
            }
        }
        return Math.max(right + MARGIN_LEFT, 1);
    }

    /**
     * The first pass finds the largest glyph cell; the second renders each character of
     * numberAndSignChars into its own cell, widened by dynamicKerning. Example: a 20 px glyph at
     * kerning 10 gets round(20 * 1.2) = 24 px. The output is the concatenated pixel rows of every
     * glyph, in character order.
     */
    public Byte[] getNumbersAndSigns(FontParcel fontParcel, Orientation orientation) {
        List<Character> list = new ArrayList<>();
        list.addAll(Arrays.asList(ArrayUtils.toObject(numberAndSignChars.toCharArray())));

        Paint paint = FontUtils.createPaint(context, fontParcel);
        int maxHeight = 0;
        int maxWidth = 0;
        for (Character character : list) {
            String text = String.valueOf(character);
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, 1, rect);
            maxWidth = Math.max(maxWidth, rect.width());
            maxHeight = Math.max(maxHeight, rect.height());
        }
        int manualHeight = (int) (maxHeight / changeFactor);
        List<Byte> bases = new ArrayList<>();

        for (Character character : list) {
            String text = String.valueOf(character);
            paint.getTextBounds(text, 0, 1, this.bounds);
            // Characters with an empty measurement, such as the space, take the full maximum cell
            // so that they still produce a bitmap.
            if (this.bounds.width() == 0) {
                this.bounds.set(0, 0, maxWidth, maxHeight);
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.round(this.bounds.width() * (1f + dynamicKerning / 50f)), maxHeight, Bitmap.Config.ARGB_8888);
            if (orientation == Orientation.VERTICAL) {
                Canvas glyphCanvas = new Canvas(bitmap);
                glyphCanvas.drawColor(Color.WHITE);

                PaperDrawerUtil.drawCenter(glyphCanvas, paint, maxHeight, text);
                // After the 90 degree rotation the axes are swapped, so the resize passes the
                // height first and the width second.
                bitmap = PictureUtils.RotateBitmap(bitmap, 90);

                int manualWidth = (int) (Math.round(this.bounds.width() * (1f + dynamicKerning / 50f)) / changeFactor);

                bitmap = PictureUtils.getResizedBitmap(bitmap, manualHeight, manualWidth);
            } else {
                Canvas glyphCanvas = new Canvas(bitmap);
                glyphCanvas.drawColor(Color.WHITE);
                PaperDrawerUtil.drawCenter(glyphCanvas, paint, maxHeight, text);
                int manualWidth = (int) (Math.round(this.bounds.width() * (1f + dynamicKerning / 50f)) / changeFactor);
                bitmap = PictureUtils.getResizedBitmap(bitmap, manualWidth, manualHeight);
            }
            bases.addAll(Arrays.asList(ArrayUtils.toObject(AndroidBmpUtil.getBlackWhitePixelRows(bitmap))));
            bitmap.recycle();
        }
        return bases.toArray(new Byte[0]);
    }


    /**
     * Renders each printable ASCII glyph at its own measured size, widened by variableKerning,
     * then scales it by changeFactor and encodes it as hex with its final size.
     */
    public List<BitmapModel> getNumberAndSignsBmpsFull(FontParcel fontParcel, Orientation orientation) {
        Paint paint = FontUtils.createPaint(context, fontParcel);
        List<BitmapModel> list = new ArrayList<>();

        // printable ASCII characters from space (32) up to '~' (126)
        for (int i = 0; i < 95; i++) {
            String text = String.valueOf((char) ((i) + 32));
            paint.getTextBounds(text, 0, 1, this.bounds);
            // An empty measurement falls back to a 10 by 10 cell.
            if (this.bounds.width() == 0) {
                this.bounds.set(0, 0, 10, 10);
            }

            Bitmap bitmap = Bitmap.createBitmap(Math.round(this.bounds.width() * (1f + variableKerning / 50f)), this.bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas glyphCanvas = new Canvas(bitmap);
            glyphCanvas.drawColor(Color.WHITE);

            PaperDrawerUtil.drawCenter(glyphCanvas, paint, this.bounds.height(), text);
            if (orientation == Orientation.VERTICAL) {
                bitmap = PictureUtils.RotateBitmap(bitmap, 90);
            }

            int width = Utils.isZero((int) (bitmap.getWidth() / changeFactor), 1);
            int height = Utils.isZero(Math.round(bitmap.getHeight() / changeFactor), 1);

            bitmap = PictureUtils.getResizedBitmap(bitmap, width, height);
            byte[] bmpHex = AndroidBmpUtil.convertBmpToHex(bitmap.getWidth(), bitmap.getHeight(), bitmap);

            BitmapModel bitmapModel = new BitmapModel(new Size(bitmap.getWidth(), bitmap.getHeight()), ArrayUtils.toObject(bmpHex));
            list.add(bitmapModel);
            bitmap.recycle();
        }
        return list;
    }

    /**
     * Like getNumbersAndSigns, but every cell uses the widest glyph's width, so all glyphs share
     * one size; each one is returned with its size and hex encoding.
     */
    public List<BitmapModel> getNumbersAndSignsBmps(FontParcel fontParcel, Orientation orientation) {
        List<Character> list = new ArrayList<>();
        list.addAll(Arrays.asList(ArrayUtils.toObject(numberAndSignChars.toCharArray())));

        Paint paint = FontUtils.createPaint(context, fontParcel);
        int maxHeight = 0;
        int maxWidth = 0;
        for (Character character : list) {
            String text = String.valueOf(character);
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, 1, rect);
            maxWidth = Math.max(maxWidth, rect.width());
            maxHeight = Math.max(maxHeight, rect.height());
        }
        int manualHeight = (int) (maxHeight / changeFactor);
        List<BitmapModel> bases = new ArrayList<>();

        for (Character character : list) {
            String text = String.valueOf(character);
            paint.getTextBounds(text, 0, 1, this.bounds);
            if (this.bounds.width() == 0) {
                this.bounds.set(0, 0, maxWidth, maxHeight);
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.round(maxWidth * (1f + dynamicKerning / 50f)), maxHeight, Bitmap.Config.ARGB_8888);
            if (orientation == Orientation.VERTICAL) {
                Canvas glyphCanvas = new Canvas(bitmap);
                glyphCanvas.drawColor(Color.WHITE);

                PaperDrawerUtil.drawCenter(glyphCanvas, paint, maxHeight, text);
                bitmap = PictureUtils.RotateBitmap(bitmap, 90);

                int manualWidth = (int) (Math.round(maxWidth * (1f + dynamicKerning / 50f)) / changeFactor);

                bitmap = PictureUtils.getResizedBitmap(bitmap, manualHeight, manualWidth);
            } else {
                Canvas glyphCanvas = new Canvas(bitmap);
                glyphCanvas.drawColor(Color.WHITE);
                PaperDrawerUtil.drawCenter(glyphCanvas, paint, maxHeight, text);
                int manualWidth = (int) (Math.round(maxWidth * (1f + dynamicKerning / 50f)) / changeFactor);
                bitmap = PictureUtils.getResizedBitmap(bitmap, manualWidth, manualHeight);
            }
            byte[] bmpHex = AndroidBmpUtil.convertBmpToHex(bitmap.getWidth(), bitmap.getHeight(), bitmap);

            BitmapModel bitmapModel = new BitmapModel(new Size(bitmap.getWidth(), bitmap.getHeight()), ArrayUtils.toObject(bmpHex));
            bases.add(bitmapModel);
            bitmap.recycle();
        }
        return bases;
    }

    /**
     * Writes one record per live date, serial or time control: the type id, then 4 location bytes,
     * then the type's fields. A date record is 13 bytes, a serial record 17 and a time record 7.
     * Variable controls are not written here.
     */
    public Byte[] getDynamicControlsBytes() {
        List<Byte> list = new ArrayList<>();
        for (ControlBase controlBase : controlHolder) {

            if (controlBase.isDestroyed()) {
                continue;
            }

            if (controlBase.getClass() == DateControl.class) {
                DateControl control = (DateControl) controlBase;

                list.add(control.getTypeId());
                list.addAll(Arrays.asList(getLocationInfo(controlBase)));


                list.add(getByteDatePart(control.getDsParcel().getFormat1()));
                list.add(getByteDatePart(control.getDsParcel().getFormat2()));
                list.add(getByteDatePart(control.getDsParcel().getFormat3()));

                list.add((byte) control.getDsParcel().getYearMod());
                list.add((byte) control.getDsParcel().getMonthMod());
                list.add((byte) control.getDsParcel().getDayMod());

                list.add(getByteSeprator(control.getDsParcel().getSeprator()));
                // Mode 'M' is encoded as 2 and any other mode as 1.
                list.add((byte) (control.getDsParcel().getMode() == 'M' ? 2 : 1));
            }
            if (controlBase.getClass() == SerialControl.class) {
                SerialControl control = (SerialControl) controlBase;

                list.add(control.getTypeId());
                list.addAll(Arrays.asList(getLocationInfo(controlBase)));


                list.addAll(Arrays.asList(ByteUtils.getBytes4(control.getSsParcel().getStart())));
                list.addAll(Arrays.asList(ByteUtils.getBytes4(control.getSsParcel().getEnd())));
                list.addAll(Arrays.asList(ByteUtils.getBytes4(control.getSsParcel().getStep())));
            }
            if (controlBase.getClass() == TimeControl.class) {
                TimeControl control = (TimeControl) controlBase;

                list.add(control.getTypeId());
                list.addAll(Arrays.asList(getLocationInfo(controlBase)));

                list.add((byte) control.getTsParcel().getFormat());
                // Mode '1' is encoded as 0 and any other mode as 1.
                list.add((byte) (control.getTsParcel().getMode() == '1' ? 0 : 1));

            }
        }

        return list.toArray(new Byte[0]);
    }

    /**
     * Stores each dynamic control's current real location into its parcel in place, then returns
     * the parcels in holder order, including variable controls.
     */
    public Parcelable[] getDynamicControls() {
        List<Parcelable> list = new ArrayList<>();
        for (ControlBase controlBase : controlHolder) {

            if (controlBase.isDestroyed()) {
                continue;
            }

            if (controlBase.getClass() == DateControl.class) {
                DateControl control = (DateControl) controlBase;
                control.getDsParcel().setLocation(getLocation(controlBase));
                list.add(control.getDsParcel());
            }
            if (controlBase.getClass() == SerialControl.class) {
                SerialControl control = (SerialControl) controlBase;
                control.getSsParcel().setLocation(getLocation(controlBase));
                list.add(control.getSsParcel());
            }
            if (controlBase.getClass() == TimeControl.class) {
                TimeControl control = (TimeControl) controlBase;
                control.getTsParcel().setLocation(getLocation(controlBase));
                list.add(control.getTsParcel());
            }
            if (controlBase.getClass() == VariableControl.class) {
                VariableControl control = (VariableControl) controlBase;
                control.getVrParcel().setLocation(getLocation(controlBase));
                list.add(control.getVrParcel());
            }
        }
        return list.toArray(new Parcelable[0]);
    }

    /**
     * Returns the 1-based position of the separator in the seprators resource array; a separator
     * that is not found gives -1 + 1 = 0.
     */
    private Byte getByteSeprator(char seprator) {
        String[] seprators = context.getResources().getStringArray(R.array.seprators);
        return (byte) (ArrayUtils.indexOf(seprators, String.valueOf(seprator)) + 1);
    }

    /**
     * Two bytes for x followed by two bytes for y, taken from the control's real integer location.
     */
    private Byte[] getLocationInfo(ControlBase controlBase) {
        List<Byte> bytes = new ArrayList<>(4);
        bytes.addAll(Arrays.asList(ByteUtils.getBytes2(controlBase.getLocInRealInt().x)));
        bytes.addAll(Arrays.asList(ByteUtils.getBytes2(controlBase.getLocInRealInt().y)));
        return bytes.toArray(new Byte[0]);
    }

    private Point getLocation(ControlBase controlBase) {
        return controlBase.getLocInRealInt();
    }

    /**
     * Matching is exact and case-sensitive, so anything other than the four listed formats maps to
     * 5; a null format throws, since a switch on a null String does.
     */
    private byte getByteDatePart(String format) {
        switch (format) {
            case "YYYY":
                return 1;
            case "YY":
                return 2;
            case "MM":
                return 3;
            case "DD":
                return 4;
            default:
                return 5;
        }
    }


    /**
     * Writes a 4-byte count of live controls, then a type id and a 4-byte body length for each
     * one. The order matches getOpenDocBodyBytes, so a reader can split the body using these
     * lengths.
     */
    public Byte[] getOpenDocHeaderBytes() {
        List<Byte> list = new ArrayList<>();
        int count = 0;
        for (ControlBase controlBase : controlHolder) {
            count += controlBase.isDestroyed() ? 0 : 1;
        }
        list.addAll(Arrays.asList(ByteUtils.getBytes4(count)));

        for (ControlBase controlBase : controlHolder) {
            if (controlBase.isDestroyed()) {
                continue;
            }
            list.add(controlBase.getTypeId());
            list.addAll(Arrays.asList(ByteUtils.getBytes4(controlBase.getOpenDocBodyPerControlBytes().length)));
        }

        return list.toArray(new Byte[0]);
    }

    /**
     * The per-control bodies are concatenated in the same order as the header entries, and
     * destroyed controls are skipped in both.
     */
    public Byte[] getOpenDocBodyBytes() {
        List<Byte> list = new ArrayList<>();
        for (ControlBase controlBase : controlHolder) {
            if (controlBase.isDestroyed()) {
                continue;
            }
            list.addAll(Arrays.asList(controlBase.getOpenDocBodyPerControlBytes()));

        }
        return list.toArray(new Byte[0]);
    }

    public void reApplySelected() {
        controlHolder.reselectSelected();
    }


    /**
     * TouchPumper is released while paper is still set, and pending animation frames are removed
     * before the Handler is dropped. After this, any method that touches the canvas, paper or
     * Handler would fail on null.
     */
    public void dispose() {

        TouchPumper.destroy(paper);
        if (this.canvas != null) {
            canvas.setBitmap(null);
            canvas = null;
        }
        if (this.paper != null) {
            paper = null;
        }


        selectedChangeListner = null;
        selectionAnimation.removeCallbacksAndMessages(null);
        selectionAnimation = null;
        metrics.dispose();

    }

    public void changeLock() {
        lock = !lock;
    }

    public boolean getLock() {
        return lock;
    }

    /**
     * VERTICAL makes the export paths rotate their bitmaps by 90 degrees.
     */
    public enum Orientation {VERTICAL, HORIZONTAL}

    public Canvas getCanvas() {
        return canvas;
    }

    public int getDynamicKerning() {
        return dynamicKerning;
    }

    /**
     * The kerning value widens glyph cells by value / 50; 50 doubles the width, and the default 0
     * adds nothing.
     */
    public void setDynamicKerning(int dynamicKerning) {
        this.dynamicKerning = dynamicKerning;
    }

    public int getVariableKerning() {
        return variableKerning;
    }

    public void setVariableKerning(int variableKerning) {
        this.variableKerning = variableKerning;
    }

    private int dynamicKerning;
    private int variableKerning;

}

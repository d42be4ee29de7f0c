/*
 * Hosts the label editor for one printer file. It turns the bytes held by the read command in
 * FileDataHolder into controls on a ControlHolder, and lets the user add, move, resize and restyle
 * text, variable, date, time, counter, image and barcode controls on a scrollable paper drawn by
 * PaperDrawer, with rulers and guide lines over it. Widget and settings-screen results go either
 * into the selected control or into pending parcels stored as tags on the create buttons, and the
 * holder's change, selection and drag callbacks keep the side panels in step with the paper.
 * Saving writes either a local document through the storage access framework or a multi-step write
 * sequence sent to the printer through Engine, and the print-ready toggle locks the editor while
 * the printer is armed. initialize must run before reinitialize, because the canvases and the
 * drawer need the metrics and page sizes it computes.
 */
package com.selsatra.editor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import com.rustamg.filedialogs.FileDialog;
import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.Paint_enum;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.AnimationUtls;
import com.selsatra.editor.biz.ByteUtils;
import com.selsatra.editor.biz.Constants;
import com.selsatra.editor.biz.ControlHolder;
import com.selsatra.editor.biz.Metrics;
import com.selsatra.editor.biz.PaperDrawer;
import com.selsatra.editor.biz.PrinterConfig;
import com.selsatra.editor.biz.SelectPumper;
import com.selsatra.editor.biz.TouchPumper;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.biz.VerticalSeekBar;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.callbacks.DataCallbackFileWrite;
import com.selsatra.editor.controls.AutoControlBase;
import com.selsatra.editor.controls.BarcodeControl;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.controls.DateControl;
import com.selsatra.editor.controls.ImageControl;
import com.selsatra.editor.controls.SerialControl;
import com.selsatra.editor.controls.TextControl;
import com.selsatra.editor.controls.TextControlBase;
import com.selsatra.editor.controls.TimeControl;
import com.selsatra.editor.controls.VariableControl;
import com.selsatra.editor.listners.DragChangeListner;
import com.selsatra.editor.listners.RepeatListener;
import com.selsatra.editor.listners.SelectedChangeListner;
import com.selsatra.editor.model.FileDataHolder;
import com.selsatra.editor.model.FileModel;
import com.selsatra.editor.network.CommandClear;
import com.selsatra.editor.network.CommandPrintOff;
import com.selsatra.editor.network.CommandPrintOn;
import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.CommandSetFileName;
import com.selsatra.editor.network.CommandWriteFile;
import com.selsatra.editor.network.CommandWriteFileBuilder;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;
import com.selsatra.editor.parcels.BCParcel;
import com.selsatra.editor.parcels.DSParcel;
import com.selsatra.editor.parcels.FontParcel;
import com.selsatra.editor.parcels.SSParcel;
import com.selsatra.editor.parcels.TSParcel;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

@EActivity
public class SetActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, FileDialog.OnFileSelectedListener {

    /**
     * Shows paperBitmap, which PaperDrawer paints into through paperCanvas; a new bitmap is
     * attached each time reinitialize builds the canvases.
     */
    @ViewById
    protected ImageView paper;

    @ViewById LinearLayout fontBundle;
    @ViewById EditText fontSize;
    @ViewById Button fontMinus;
    @ViewById Button fontPlus;
    @ViewById LinearLayout locBundle;
    @ViewById EditText locX;
    @ViewById EditText locY;
    /**
     * Touch surface for panning the paper: reinitialize routes its events through TouchPumper into
     * paperTouch, and disableAll turns it off while the printer is armed.
     */
    @ViewById protected FrameLayout paper_spoon;
    @ViewById protected Button menu_pop;
    @ViewById protected Button menu_add;
    @ViewById protected View controlListBtn;
    @ViewById protected View menu_save;
    @ViewById protected Button menu_back;
    @ViewById protected CardView timeMenu;
    @ViewById protected CardView dateMenu;
    @ViewById protected TextView locationDate;
    @ViewById protected TextView locationTime;
    @ViewById protected EditText contentVariable;
    @ViewById protected EditText imageWidth;
    @ViewById protected EditText imageHeight;
    @ViewById protected Button selectImage;
    @ViewById protected FrameLayout paper_holder;
    @ViewById protected TextView filename;
    /**
     * Both seek bars move the selected control in page pixels; their listeners act only while
     * moveTouch is set, so the setProgress calls made by the selection listener do not move
     * anything.
     */
    @ViewById SeekBar seekX;
    @ViewById VerticalSeekBar seekY;
    @ViewById Button xMiuns;
    @ViewById Button xPlus;
    @ViewById Button yMinus;
    @ViewById Button yPlus;
    @ViewById protected CardView imgMenu;
    @ViewById protected TextView locationImage;
    @ViewById LinearLayout controlList;
    @ViewById protected CardView serialMenu;
    @ViewById protected TextView locationSerial;
    @ViewById LinearLayout barcodeBundle;
    @ViewById EditText sizeSize;
    @ViewById Button sizeMinus;
    @ViewById Button sizePlus;
    @ViewById EditText size2Size;
    @ViewById Button size2Minus;
    @ViewById Button size2Plus;
    @ViewById protected EditText contentText;
    @ViewById protected TextView locationText;
    @ViewById protected CardView barcodeMenu;
    @ViewById protected EditText barContentText;
    @ViewById protected View bar;
    @ViewById Button printerBtn;
    @ViewById protected ImageView ruller;
    @ViewById protected ImageView guideLines;
    @ViewById protected CardView textMenu;
    @ViewById ImageView lockDrag;

    @ViewById ConstraintLayout controlListHolder;
    @ViewById ConstraintLayout moveObject;
    /**
     * The card that showMenu last slid in, or null when no card is showing; showMenu compares
     * against it so that opening the card already shown does not replay the animation.
     */
    private View active_menu;
    /**
     * Views whose tags hideAllMenus resets; it is filled by initializeMenus during initialize.
     */
    private View[] menus;


    /**
     * Page-sized bitmap behind the paper view, kept so the canvas that draws into it and the view
     * that shows it share one bitmap.
     */
    private Bitmap paperBitmap;
    private Canvas paperCanvas;
    /**
     * The guide canvas holds the drag guide lines and the ruler canvas holds the rulers and the
     * middle guides; both sit over the paper in their own image views.
     */
    private Canvas guideCanvas;
    private Canvas rullerCanvas;
    private PaperDrawer paperDrawer;


    /**
     * Screen size and pixel density used for every page-size, margin and ruler calculation; it
     * stays null until calculateMetrics runs, and reinitialize skips all canvas work while it is
     * null.
     */
    private Metrics metrics;
    /**
     * Width of the ruler band, multiplied by metrics.getPixInMilX() in calculateMetrics to give
     * MARGIN_LEFT and MARGIN_TOP in pixels, and used again to size the lock icon in the corner
     * where the two rulers meet.
     */
    public final int PAPER_CORNER_MARGIN = 5;
    private float MARGIN_LEFT;
    private float MARGIN_TOP;
    /**
     * Size in pixels of the three canvas bitmaps, computed once in initialize and capped by the
     * screen size; the scroll clamps compare scrollAgg plus these values with the configured paper
     * size.
     */
    private int PageWidth;
    private int PageHeight;
    private ControlHolder holder;
    /**
     * sx and sy hold the last touch position (-1 after a finger lifts), and dx and dy the last
     * move step in pixels; dx also drives the fling loop started on ACTION_UP.
     */
    private float sx, sy, dx, dy;
    private boolean scrolling;
    private Animation animation;

    private final int PAPAER_HEIGHT = 35;
    /**
     * SPLITTER_BYTES brackets the header and bodies in the local file, and openDocument compares
     * against it. The array holds boxed Byte values so Arrays.asList can append it to a List<Byte>.
     */
    public static final Byte[] SPLITTER_BYTES = new Byte[]{(byte) 152, (byte) '\u00cf'};
    /**
     * Written before the extended section of the editor part sent to the printer;
     * openDocument(byte[]) reads that section only when these four bytes, read as one 4-byte int,
     * follow the last item body.
     */
    public static final Byte[] START_EXTENDED = new Byte[]{(byte) 152, (byte) 152, (byte) 152, (byte) 152};
    /**
     * Last bytes of a local document. The trailer in front of it has a fixed size (1 flag byte, 4
     * offset bytes, 2 version bytes, then these 3), which is why openDocument(DocumentFile) finds
     * the header offset at length - 9 and the version at length - 5.
     */
    public static final Byte[] END_OF_FILE_FOR_VER_3 = new Byte[]{(byte) 7, (byte) 8, (byte) 120};
    /**
     * Origin of the ruler ticks: the first tick sits one ruler band (PAPER_CORNER_MARGIN scaled by
     * density) in from the edge, where the paper itself starts.
     */
    private final PointF START_POINT = new PointF(PAPER_CORNER_MARGIN, PAPER_CORNER_MARGIN);
    private int left_scroll = 0;
    /**
     * Set only while a finger is down on a seek bar, so progress changes made in code do not reach
     * holder.moveSelectionTo.
     */
    private boolean moveTouch = false;
    /**
     * Shared font for date, time and counter controls; changes through the font buttons or the
     * font screen go to the holder with setAutoItemFont so every such control uses one size and
     * face.
     */
    private FontParcel dynamicFont;
    /**
     * Shared font for variable controls, handled the same way through setVaribaleFont; its kerning
     * is set separately from the print settings screen.
     */
    private FontParcel variableFont;

    /**
     * Re-entrancy guard for the image size editors: their handlers call setText on the same
     * fields, and this flag makes a nested call return at once.
     */
    private boolean textChanging = false;

    private Long lastClick = null;
    /**
     * True while the printer is armed for printing; it blocks menu_back and decides whether
     * printerBtn_click sends the on or the off command.
     */
    private boolean ready = false;

    /**
     * Version text read from the extended section of a document loaded from the printer.
     */
    private String fileVersionCreated = "";
    private String lastPath = "";


    /**
     * Runs the runnable once at the next pre-draw pass and then unregisters itself, so later
     * frames do not run it again; returning true lets that frame draw.
     */
    private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                runnable.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // With no read command there is no file to edit, so the activity closes before
        // setContentView; no views, holder or drawer exist on this path.
        if (FileDataHolder.get().getCommandReadFile() == null) {
            finish();
            return;
        }




        setContentView(R.layout.activity_set);

        // The file model copies name, number and validity from the read command; any exception
        // thrown while building the editor is only logged.
        try {
            fileModel = new FileModel();
            fileModel.setName(FileDataHolder.get().getCommandReadFile().getFileName());
            // A file counts as valid when the read command came back with data; deleteFilePrinter
            // and savePrinter change this flag later, and onPause publishes it.
            fileModel.setValid(!FileDataHolder.get().getCommandReadFile().isEmpty());
            fileModel.setId(FileDataHolder.get().getCommandReadFile().getFileNo());

            preStart();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Copies the current controls into the static staticHolder, which preStart re-adds and clears
     * when a new instance of this activity is built.
     */
    @Override
    protected void onStop() {
        super.onStop();
        staticHolder = new ControlHolder();
        staticHolder.addAll(holder);
    }

    /**
     * Publishes the file model so other screens see validity and name changes made here, such as
     * the invalid flag set after a delete.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FileDataHolder.get().setFileModel(this.fileModel);
    }

    /**
     * Each back press undoes one level of the interface: it is ignored while loading, then clears
     * the selection, then hides the open card, then hides the control list, and only after that
     * runs the leave check in menu_back.
     */
    @Override
    public void onBackPressed() {

        if (isLoading)
            return;

        if (holder.getSelectedControl() != null) {
            holder.deSelect();
            return;
        }

        if (active_menu != null) {
            hideAllMenus();
            return;
        }

        if (controlListHolder.getVisibility() == View.VISIBLE) {
            controlListHolder.setVisibility(View.GONE);
            return;
        }


        menu_back();
    }

    /**
     * Static, so it lives beyond one activity instance; onStop fills it and preStart empties it
     * into the new holder.
     */
    public static ControlHolder staticHolder;
    private FileModel fileModel;

    /**
     * Setup order: initialize computes metrics, page sizes and listeners, reinitialize builds the
     * holder, canvases and drawer, then controls saved by onStop are restored. An empty file stops
     * there with loading cleared; otherwise the bytes are parsed, and on failure an error dialog
     * closes the activity, with a memory-specific text when the exception message is "MEMORY".
     */
    private void preStart() throws Exception {
        initialize();
        reinitialize();
        if (staticHolder != null) {
            holder.addAll(staticHolder);
            staticHolder = null;
        }
        // An empty printer file has nothing to parse, so the editor starts blank; the loading flag
        // still has to be cleared because the holder starts out loading.
        if (FileDataHolder.get().getCommandReadFile().isEmpty()) {
            holder.setLoading(false);
            return;
        }
        try {
            filename.setText(FileDataHolder.get().getCommandReadFile().getFileName());
            openDocument(ArrayUtils.toPrimitive(FileDataHolder.get().getCommandReadFile().getData()));
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().equals("MEMORY"))
                alertError(getString(R.string.openerror), getString(R.string.memory),
                        new Callback() {
                            @Override
                            public void act(ControlBase data) {
                                SetActivity.this.finish();
                            }
                        });
            else
                alertError(getString(R.string.openerror), getString(R.string.cannot_open_file),
                        new Callback() {
                            @Override
                            public void act(ControlBase data) {
                                SetActivity.this.finish();
                            }
                        });
        }

    }

    /**
     * Tears down and rebuilds the editing state: clears the list rows, disposes the old holder and
     * selection pump, wires a new holder to the selection, drag and change callbacks, releases the
     * old canvas bitmaps and, when metrics exist, builds new canvases, rulers and a new
     * PaperDrawer. resetAll and newDocument use it to empty the document.
     */
    private void reinitialize() throws Exception {


        this.controlList.removeAllViews();


        if (holder != null) {
            holder.dispose();
            holder = null;
            Runtime.getRuntime().gc();
        }

        // The selection pump is disposed here, before getInstance below is asked for a listener
        // bound to paper_holder and the current selectListener.
        SelectPumper.dispose();

        holder = new ControlHolder();
        holder.setSelectedChangeListner(SelectPumper.getInstance(paper_holder, selectListener));
        holder.setDragChangeListner(handleDragingGuides);
        holder.setChangeCallback(handleChange);

        // Detaching each canvas from its bitmap drops the references to the old page bitmaps
        // before new ones are made. Each ARGB_8888 bitmap takes 4 bytes per pixel, so a 2000 x
        // 1000 page is 8,000,000 bytes per canvas and about 24 MB for all three.
        if (guideCanvas != null) {
            guideCanvas.setBitmap(null);
            guideCanvas = null;
        }
        if (rullerCanvas != null) {
            rullerCanvas.setBitmap(null);
            rullerCanvas = null;
        }
        if (paperCanvas != null) {
            paperCanvas.setBitmap(null);
            paperCanvas = null;
        }

        Runtime.getRuntime().gc();

        // Without metrics the holder exists but no canvases or drawer are built, so anything that
        // draws must wait for initialize.
        if (metrics == null)
            return;

        // The guide canvas is built first, then the rulers, then the paper; drawRuller needs
        // rullerCanvas, and the PaperDrawer below needs paperCanvas and the new holder.
        guideCanvas = createGuideCanvas();
        rullerCanvas = createRullerCanvas();
        paperCanvas = createPaperCanvas();

        drawRuller();

        if (paperDrawer != null) {
            paperDrawer.dispose();
            Runtime.getRuntime().gc();
        }
        paperDrawer = new PaperDrawer(this, paper, paperCanvas, PAPER_CORNER_MARGIN, holder);


        paperDrawer.setDynamicKerning(CurrentApplication.getResource().getInteger(R.integer.dynamicKerning));
        paperDrawer.setVariableKerning(CurrentApplication.getResource().getInteger(R.integer.variableKerning));

        lockDrag.setImageResource(R.drawable.unlock);
        // The lock icon is sized to the corner square where the horizontal and vertical ruler
        // bands cross, PAPER_CORNER_MARGIN scaled by the density on each axis.
        lockDrag.getLayoutParams().width = (int) (metrics.getPixInMilX() * PAPER_CORNER_MARGIN);
        lockDrag.getLayoutParams().height = (int) (metrics.getPixInMilY() * PAPER_CORNER_MARGIN);
        lockDrag.requestLayout();


        paper_spoon.setClickable(true);
        // Paper panning goes through TouchPumper to paperTouch; onDestroy releases the pump
        // registered for paper_spoon.
        paper_spoon.setOnTouchListener(TouchPumper.getInstance(paper_spoon, paperTouch));
    }

    /**
     * Pans the paper. ACTION_DOWN records the start point, ACTION_MOVE turns the finger step into
     * dx and dy, adds them to scrollAgg and scrollAggY within the paper bounds and redraws paper
     * and rulers, and ACTION_UP starts a fling that keeps scrolling while the last horizontal step
     * is large.
     */
    View.OnTouchListener paperTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // While a control is selected, touches from any view other than paper_spoon are
            // consumed and ignored, so they do not pan the paper.
            if (holder.getSelectedControl() != null && v.getId() != R.id.paper_spoon)
                return true;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    scrolling = false;
                    sx = event.getX();
                    sy = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // sx is -1 after a finger lifts; a move arriving without a fresh ACTION_DOWN
                    // first records its position, so the step is not measured from -1.
                    if (sx == -1) {
                        sx = event.getX();
                        return true;
                    }
                    scrolling = true;
                    // The step is the previous position minus the new one, truncated to whole
                    // pixels: with sx 300 and the finger at 280, dx is 20, so scrollAgg grows by
                    // 20 and the paper shows content further right.
                    dx = (int) (sx - event.getX());
                    dy = (int) (sy - event.getY());
                    sx = event.getX();
                    sy = event.getY();

                    scrollAgg += dx;
                    scrollAggY += dy;

                    // Scrolling stops at the origin; zeroing the step also keeps the fling from
                    // pushing past it.
                    if (scrollAgg < 0) {
                        scrollAgg = 0;
                        dx = 0;
                    }

                    if (scrollAggY < 0) {
                        scrollAggY = 0;
                        dy = 0;
                    }

                    // keep the scroll inside the configured paper size
                    if (getDistanceByPixel(scrollAggY + PageHeight) > Engine.get().config().getHeight()) {
                        // Only a forward step is clamped, and it snaps to the far edge. With
                        // getPixInMilX 8 and MARGIN_LEFT 40, a configured width of 500 maps to 840
                        // px; with PageWidth 720 the largest scrollAgg is 840 - 720 = 120.
                        if (dy > 0)
                            scrollAggY = getPixelByDistance(Engine.get().config().getHeight()) - PageHeight;
                    }
                    if (getDistanceByPixel(scrollAgg + PageWidth) > Engine.get().config().getWidth()) {
                        if (dx > 0)
                            scrollAgg = getPixelByDistance(Engine.get().config().getWidth()) - PageWidth;
                    }

                    // paperDrawer is null only when reinitialize returned early without metrics;
                    // then the step is not drawn and only a stack trace is logged.
                    if (paperDrawer != null) {
                        paperDrawer.setScroll(scrollAgg);
                        paperDrawer.setScrollY(scrollAggY);
                        paperDrawer.drawAll();
                        drawRuller(scrollAgg, scrollAggY);
                    } else {
                        try {
                            throw new Exception("ERROR");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Marks the finger as lifted; the next move without ACTION_DOWN reseeds sx
                    // instead of jumping.
                    sx = -1;
                    sy = -1;
                    final Handler handler = new Handler();
                    // Fling loop: every 10 ms, while |dx| is above 10 and the activity is alive,
                    // continueScrolling applies one slowed step. A last step of 30 gives further
                    // steps of 25, 20, 15 and 10, then stops, adding 70 px in all.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (Math.abs(dx) > 10 && !isDestroyed()) {
                                continueScrolling();
                                handler.postDelayed(this, 10);
                            }

                        }
                    }, 10);
                    scrolling = false;

                    break;
            }
            return true;
        }
    };

    /**
     * Total pan of the paper in page pixels, kept at 0 or more by every path; new controls are
     * placed at scrollAgg so they appear at the left edge of the visible area.
     */
    private float scrollAgg = 0, scrollAggY = 0;

    /**
     * One fling step: dx moves 5 pixels toward zero, the step is added to the scroll totals, and
     * the same bound checks as a touch move run before the drawer and rulers are redrawn.
     */
    private void continueScrolling() {

        // slow down the fling a bit on each step
        float thisSign = dx / Math.abs(dx);
        if (thisSign > 0)
            dx -= 5;
        else
            dx += 5;

        // If the slowdown carries dx past zero, the step becomes 0 rather than reversing: dx 3
        // becomes -2, the sign changes, so dx is set to 0.
        if (thisSign != dx / Math.abs(dx))
            dx = 0;

        scrollAgg += dx;
        scrollAggY += dy;


        if (scrollAgg < 0) {
            scrollAgg = 0;
            dx = 0;
        }
        if (scrollAggY < 0) {
            scrollAggY = 0;
            dy = 0;
        }


        // Unlike a touch move, a step that would cross the far edge is taken back, so the scroll
        // stays where it was before the step; dy is not slowed, only dx, and only dx is tested by
        // the fling loop.
        if (getDistanceByPixel(scrollAggY + PageHeight) > Engine.get().config().getHeight()) {
            scrollAggY -= dy;
        }
        if (getDistanceByPixel(scrollAgg + PageWidth) > Engine.get().config().getWidth()) {
            scrollAgg -= dx;
        }


        if (paperDrawer == null)
            return;


        paperDrawer.setScroll(scrollAgg);
        paperDrawer.setScrollY(scrollAggY);
        paperDrawer.drawAll();
        drawRuller(scrollAgg, scrollAggY);
    }

    /**
     * Runs on every holder change and rebuilds the control list from scratch: one row per control,
     * labelled by getBaseType, with the control stored as the tag of both the label and the delete
     * icon.
     */
    private Callback handleChange = new Callback() {
        @Override
        public void act(ControlBase control) {
            // Every old row is dropped first, so the list matches the holder exactly, including
            // controls that were just destroyed.
            controlList.removeAllViews();
            Runtime.getRuntime().gc();
            for (ControlBase c : holder) {
                View v = getLayoutInflater().inflate(R.layout.control_item, null);
                TextView t = v.findViewById(R.id.txt);
                t.setText(getBaseType(c));
                t.setTag(c);
                ImageView del = v.findViewById(R.id.del);
                del.setTag(c);

                // Deselecting first makes the selection listener see a real change from nothing to
                // the tapped control, even when another control was selected.
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.deSelect();
                        holder.setSelectedControl((ControlBase)  v.getTag());
                    }
                });

                // The row's delete icon destroys its own control, taken from the tag, after a
                // yes/no dialog; choosing no does nothing.
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                                getString(R.string.yes), getString(R.string.no), new Runnable() {
                            @Override
                            public void run() {
                                ((ControlBase) view.getTag()).destroy();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });

                controlList.addView(v);
            }
        }

        @Override
        public void act(ControlBase control, Object data) {

        }
    };
    /**
     * Keeps the side panels in step with the selection. Reselecting the same control is ignored.
     * On deselect the create buttons and cards go back to their default state; on select the card
     * for the control's type opens with its fields filled in, and the location fields and seek
     * bars show the control's position.
     */
    private SelectedChangeListner selectListener = new SelectedChangeListner() {
        @Override
        public void onSelectChange(ControlBase lastSelected, ControlBase thisSelected, boolean status) {
            // The guard compares the objects themselves, so a new selection of the same control
            // leaves the panels as they are.
            if (lastSelected != null && lastSelected == thisSelected)
                return;
            // Filling the text fields below fires the @TextChange handlers; this flag makes them
            // skip writing back into the control until the panel is filled.
            loadedByDesigner = true;
            fontBundle.setVisibility(View.GONE);
            barcodeBundle.setVisibility(View.GONE);
            if (!status) {
                // Resets only the buttons and label of the control that was deselected;
                // defaultAllControls covers every control.
                defaultControls(lastSelected);
                moveObject.setVisibility(View.GONE);
                hideAllMenus();
            } else {
                locBundle.setVisibility(View.VISIBLE);
                moveObject.setVisibility(View.VISIBLE);
                if (holder.getSelectedControl() instanceof BarcodeControl) {
                    activateBarcodeBundle(holder.getSelectedControl());
                    // The card's create button turns into a delete button for the selected
                    // control, which is why each create*_click handler first checks for a selected
                    // control of its own type.
                    createBarcode.setText(getString(R.string.delete));
                    createBarcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    barContentText.setText(holder.getSelectedControl().getName());
                    showMenu(barcodeMenu);
                } else if (holder.getSelectedControl() instanceof ImageControl) {
                    createImage.setText(getString(R.string.delete));
                    createImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    imageWidth.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().x));
                    imageHeight.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().y));
                    locationImage.setText(lastSelected.getLocInMMStr());
                    locationImage.setVisibility(View.VISIBLE);
                    showMenu(imgMenu);
                } else if (holder.getSelectedControl() instanceof DateControl) {
                    createDate.setText(getString(R.string.delete));
                    createDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    locationDate.setText(lastSelected.getLocInMMStr());
                    locationDate.setVisibility(View.VISIBLE);
                    activateFontBundle(holder.getSelectedControl());
                    showMenu(dateMenu);
                } else if (holder.getSelectedControl() instanceof SerialControl) {
                    createSerial.setText(getString(R.string.delete));
                    createSerial.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    locationSerial.setText(lastSelected.getLocInMMStr());
                    locationSerial.setVisibility(View.VISIBLE);
                    activateFontBundle(holder.getSelectedControl());
                    showMenu(serialMenu);
                } else if (holder.getSelectedControl() instanceof TimeControl) {
                    createTime.setText(getString(R.string.delete));
                    createTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    locationTime.setText(lastSelected.getLocInMMStr());
                    locationTime.setVisibility(View.VISIBLE);
                    activateFontBundle(holder.getSelectedControl());
                    showMenu(timeMenu);
                } else if (holder.getSelectedControl() instanceof TextControl) {
                    createText.setText(getString(R.string.delete));
                    createText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    contentText.setText(holder.getSelectedControl().getText());
                    locationText.setText(lastSelected.getLocInMMStr());
                    locationText.setVisibility(View.VISIBLE);
                    activateFontBundle(holder.getSelectedControl());
                    showMenu(textMenu);
                } else if (holder.getSelectedControl() instanceof VariableControl) {
                    createVariable.setText(getString(R.string.delete));
                    createVariable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.remove, 0);
                    contentVariable.setText(holder.getSelectedControl().getText());
                    locationVariable.setText(lastSelected.getLocInMMStr());
                    locationVariable.setVisibility(View.VISIBLE);
                    activateFontBundle(holder.getSelectedControl());
                    showMenu(variableMenu);
                }

                // The seek bars get the control's position in pixels while the text fields get it
                // as integers from getLocInRealInt; moveTouch is false here, so setting the
                // progress does not move the control.
                locX.setText(String.valueOf(lastSelected.getLocInRealInt().x));
                locY.setText(String.valueOf(lastSelected.getLocInRealInt().y));
                seekX.setProgress((int) lastSelected.getLeft());
                seekY.setProgress((int) lastSelected.getTop());
            }
            refreshItemList();
            loadedByDesigner = false;
        }

    };
    /**
     * During a drag it updates the location label of the control's card, draws guide lines through
     * the drag point and fills locX and locY; when the drag ends it hides the guides. A lastX or
     * lastY of -1 skips the guide drawing.
     */
    private DragChangeListner handleDragingGuides = new DragChangeListner() {
        @Override
        public void onDragChangeListner(ControlBase base, float lastX, float lastY, boolean dragin) {
            if (dragin) {

                if (base instanceof DateControl) {
                    locationDate.setText(base.getLocInMMStr());
                    locationDate.setVisibility(View.VISIBLE);
                } else if (base instanceof TimeControl) {
                    locationTime.setText(base.getLocInMMStr());
                    locationTime.setVisibility(View.VISIBLE);
                } else if (base instanceof SerialControl) {
                    locationSerial.setText(base.getLocInMMStr());
                    locationSerial.setVisibility(View.VISIBLE);
                } else if (base instanceof TextControl) {
                    locationText.setText(base.getLocInMMStr());
                    locationText.setVisibility(View.VISIBLE);
                } else if (base instanceof ImageControl) {
                    locationImage.setText(base.getLocInMMStr());
                    locationImage.setVisibility(View.VISIBLE);
                } else if (base instanceof VariableControl) {
                    locationVariable.setText(base.getLocInMMStr());
                    locationVariable.setVisibility(View.VISIBLE);
                }

                // A coordinate of -1 means the drag reported no point, so the guides from the last
                // point stay as drawn.
                if (lastX != -1 && lastY != -1) {
                    guideLines.setVisibility(View.VISIBLE);
                    // drawGuidLines adds scrollAgg back, so subtracting the drawer scroll here
                    // cancels out while both values are equal, which the touch paths keep by
                    // calling setScroll with scrollAgg.
                    drawGuidLines(guideCanvas, lastX - paperDrawer.getScroll(), lastY);
                }

                checkIfNeedScrollForwardAndDo(base);

                locX.setText(String.valueOf(base.getLocInRealInt().x));
                locY.setText(String.valueOf(base.getLocInRealInt().y));
            } else {
                guideLines.setVisibility(View.GONE);
            }
        }
    };

    private void checkIfNeedScrollForwardAndDo(ControlBase base) {
    }

    /**
     * Tracks whether a finger is on a seek bar; see moveTouch.
     */
    private View.OnTouchListener moveTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    moveTouch = false;
                    break;
            }
            // Returning false lets the seek bar handle the same touch as usual.
            return false;
        }
    };
    private boolean loadedByDesigner = false;
    @ViewById protected LinearLayout main_menu;
    @ViewById protected CardView variableMenu;
    @ViewById protected TextView locationVariable;
    @ViewById protected Button createText;
    @ViewById protected Button createImage;
    @ViewById protected Button createBarcode;
    @ViewById protected Button createDate;
    @ViewById protected Button createTime;
    @ViewById protected Button createSerial;
    @ViewById protected Button createVariable;


    /**
     * Builds the control list label by exact class match, so a subclass of a listed class does not
     * match it, and a class not listed here gets the unknown string; text controls show their own
     * text.
     */
    private String getBaseType(ControlBase base) {
        if (base.getClass() == DateControl.class) {
            return getString(R.string.date);
        }
        if (base.getClass() == SerialControl.class) {
            return getString(R.string.counter);
        }
        if (base.getClass() == TimeControl.class) {
            return getString(R.string.time);
        }
        if (base.getClass() == TextControl.class) {
            return base.getText();
        }
        if (base.getClass() == ImageControl.class) {
            return getString(R.string.picture);
        }
        if (base.getClass() == BarcodeControl.class) {
            return getString(R.string.barcode);
        }
        return getString(R.string.unknown);
    }

    /**
     * Only rows whose tag is a TextControl are relabelled, because their text can change while the
     * list is shown; the other labels are fixed strings.
     */
    void refreshItemList() {
        for (int i = 0; i < controlList.getChildCount(); i++) {
            TextView textView = controlList.getChildAt(i).findViewById(R.id.txt);
            Object base = textView.getTag();
            if (base instanceof TextControl) {
                textView.setText(((TextControl) base).getText());
            }
        }
    }

    /**
     * Turns the create button of the deselected control's card back into a create button with the
     * plus icon and hides that card's location label; the locator bundle is hidden for any type.
     */
    private void defaultControls(ControlBase lastSelected) {
        locBundle.setVisibility(View.GONE);
        if (lastSelected instanceof BarcodeControl) {
            createBarcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createBarcode.setText(getString(R.string.create));
            locationDate.setVisibility(View.GONE);
        } else if (lastSelected instanceof DateControl) {
            createDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createDate.setText(getString(R.string.create));
            locationDate.setVisibility(View.GONE);
        } else if (lastSelected instanceof TimeControl) {
            createTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createTime.setText(getString(R.string.create));
            locationTime.setVisibility(View.GONE);
        } else if (lastSelected instanceof SerialControl) {
            createSerial.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createSerial.setText(getString(R.string.create));
            locationSerial.setVisibility(View.GONE);
        } else if (lastSelected instanceof TextControl) {
            createText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createText.setText(getString(R.string.create));
            locationText.setVisibility(View.GONE);
        } else if (lastSelected instanceof ImageControl) {
            createImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createImage.setText(getString(R.string.create));
            locationImage.setVisibility(View.GONE);
        } else if (lastSelected instanceof VariableControl) {
            createVariable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            createVariable.setText(getString(R.string.create));
            locationVariable.setVisibility(View.GONE);
        }
    }

    private void defaultAllControls() {
        for (ControlBase c : holder) {
            defaultControls(c);
        }
        moveObject.setVisibility(View.GONE);
        hideAllMenus();
    }

    /**
     * The size shown comes from getCurrentFontSize, which reads the selection from the holder
     * rather than the argument.
     */
    private void activateFontBundle(ControlBase base) {
        fontBundle.setVisibility(View.VISIBLE);
        fontSize.setText(String.valueOf(getCurrentFontSize()));
    }

    private void activateBarcodeBundle(ControlBase base) {
        barcodeBundle.setVisibility(View.VISIBLE);
        sizeSize.setText(String.valueOf(base.getSizeInReal().x));
        size2Size.setText(String.valueOf(base.getSizeInReal().y));
    }

    /**
     * Text controls keep their own font size; other text-based controls read the shared
     * dynamicFont and variable controls the shared variableFont. Any other selection, or none,
     * gives -1.
     */
    private int getCurrentFontSize() {
        ControlBase selected = holder.getSelectedControl();
        if (selected instanceof TextControl) {
            return selected.getFontParcel().getFontSize();
        } else if (selected instanceof TextControlBase && !(selected instanceof VariableControl)) {
            return dynamicFont.getFontSize();
        } else if (selected instanceof VariableControl) {
            return variableFont.getFontSize();
        } else {
            return -1;
        }
    }

    /**
     * Clears the whole guide canvas to transparent, then draws one vertical and one horizontal
     * line across it, shifted by the current scroll totals.
     */
    private void drawGuidLines(Canvas canvas, float x, float y) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.drawLine(x + scrollAgg, 0, x + scrollAgg, canvas.getHeight(), Paint_enum.GuideLine.value());
        canvas.drawLine(0, y + scrollAggY, canvas.getWidth(), y + scrollAggY, Paint_enum.GuideLine.value());
        guideLines.invalidate();
    }

    /**
     * Computes everything the canvases depend on: hardware layer for the paper, default fonts,
     * metrics and page size, then the seek bar and editor listeners and the menu list.
     */
    private void initialize() {


        paper.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        initDefaults();


        calculateMetrics();

        // Page height is the configured height at the ruler scale plus the top band, unless the
        // length is infinite or the result exceeds the screen height minus 50. With getPixInMilY
        // 8, height 300 and MARGIN_TOP 40 this gives 8 x 300 / 10 x 2 + 40 = 520 px; a height of
        // 1000 gives 1640, so a 1200 px screen uses 1150.
        if (!Engine.get().config().getHeight().equals(PrinterConfig.INFINIT_LENGTH) &&
                !((int) ((int) (metrics.getPixInMilY() * Engine.get().config().getHeight() / 10 * 2) + MARGIN_TOP) > metrics.getHeight() - 50))
            PageHeight = (int) ((int) (metrics.getPixInMilY() * Engine.get().config().getHeight() / 10 * 2) + MARGIN_TOP);
        else
            PageHeight = (int) (metrics.getHeight() - 50);


        // Width follows the same rule, capped by the full screen width with no 50 px allowance.
        if (!Engine.get().config().getWidth().equals(PrinterConfig.INFINIT_LENGTH) &&
                !((int) ((int) (metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 * 2) + MARGIN_LEFT) > metrics.getWidth()))
            PageWidth = (int) ((int) (metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 * 2) + MARGIN_LEFT);
        else
            PageWidth = (int) (metrics.getWidth());


        loadAnimations();

        handleOnScreenConfig();

        initializeMenus();
    }

    /**
     * hideAllMenus resets the tag of each view listed here; showMenu sets tag 1 on any card it
     * shows.
     */
    private void initializeMenus() {
        menus = new View[]{
                textMenu,
        };
    }

    /**
     * Flips the drawer's lock and shows the lock icon and a toast for the new state.
     */
    @UiThread
    public void lockClick() {
        paperDrawer.changeLock();
        if (paperDrawer.getLock()) {
            lockDrag.setImageResource(R.drawable.lock);
            Toast.makeText(this, getString(R.string.items_fixed), Toast.LENGTH_SHORT).show();
        } else {
            lockDrag.setImageResource(R.drawable.unlock);
        }
    }


    /**
     * Converts a distance in configured paper units to a page pixel position including the left
     * ruler band: with getPixInMilX 8 and MARGIN_LEFT 40, 500 becomes floor(500 / 10 x 8 x 2) + 40
     * = 840.
     */
    float getPixelByDistance(float x) {
        return (float) (Math.floor(x / 10 * metrics.getPixInMilX() * 2) + Math.floor(MARGIN_LEFT));
    }

    /**
     * Inverse of getPixelByDistance: 840 becomes (840 - 40) x 10 / 16 = 500; because of the
     * floors, the two match exactly only where the pixel values are whole.
     */
    float getDistanceByPixel(float x) {
        return (float) ((x - Math.floor(MARGIN_LEFT)) * 10 / Math.floor(metrics.getPixInMilX() * 2));
    }

    /**
     * Both shared fonts start with the kerning from the integer resources, the same values
     * reinitialize gives to the drawer.
     */
    private void initDefaults() {
        dynamicFont = new FontParcel(getResources().getInteger(R.integer.dynamicKerning));
        variableFont = new FontParcel(getResources().getInteger(R.integer.variableKerning));
    }

    /**
     * Wires the locator, size and font editors. Seek bars move the selection in pixels; the minus
     * and plus buttons step the integer fields and push the value into the selected control; the
     * editor actions parse typed values and apply them within their ranges.
     */
    private void handleOnScreenConfig() {
        seekX.setOnTouchListener(moveTouchListner);
        seekY.setOnTouchListener(moveTouchListner);
        // Seek bar changes are applied only while moveTouch is set, and the other axis keeps the
        // control's current value.
        seekX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (moveTouch)
                    holder.moveSelectionTo(progress, holder.getSelectedControl().getTop());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (moveTouch)
                    holder.moveSelectionTo(holder.getSelectedControl().getLeft(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        yMinus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any parse error or missing selection is swallowed, so a bad field or empty
                    // selection makes the button do nothing.
                    int now = Integer.parseInt(locY.getText().toString());
                    now--;
                    // The field is lowered only while the result stays above 0: at 1 it stays 1,
                    // and the control is still set to 1 below.
                    if (now > 0)
                        locY.setText(String.valueOf(now));
                    holder.getSelectedControl().setRealY(Integer.valueOf(locY.getText().toString()));
                    holder.getSelectedControl().refresh();
                    paperDrawer.reApplySelected();
                    holder.setModify(true);
                } catch (Exception e) {

                }
            }
        }));
        yPlus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus buttons have no upper bound here; any limit is left to setRealY and
                // setRealX.
                try {
                    int now = Integer.parseInt(locY.getText().toString());
                    now++;
                    locY.setText(String.valueOf(now));
                    holder.getSelectedControl().setRealY(Integer.valueOf(locY.getText().toString()));
                    holder.getSelectedControl().refresh();
                    paperDrawer.reApplySelected();
                    holder.setModify(true);
                } catch (Exception e) {

                }
            }
        }));

        xMiuns.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int now = Integer.parseInt(locX.getText().toString());
                    now--;
                    if (now > 0)
                        locX.setText(String.valueOf(now));
                    holder.getSelectedControl().setRealX(Integer.valueOf(locX.getText().toString()));
                    holder.getSelectedControl().refresh();
                    paperDrawer.reApplySelected();
                    holder.setModify(true);
                } catch (Exception e) {

                }
            }
        }));
        xPlus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int now = Integer.parseInt(locX.getText().toString());
                    now++;
                    locX.setText(String.valueOf(now));
                    holder.getSelectedControl().setRealX(Integer.valueOf(locX.getText().toString()));
                    holder.getSelectedControl().refresh();
                    paperDrawer.reApplySelected();
                    holder.setModify(true);
                } catch (Exception e) {

                }
            }
        }));

        // Lowers the font of the selected control by one, down to 10: a size of 10 gives 9, which
        // returns at once. A text control changes only its own parcel; the other types change the
        // shared font and pass it to the holder for every control of that kind.
        fontMinus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = getCurrentFontSize() - 1;

                // With nothing font-bearing selected getCurrentFontSize gives -1, so fs is -2 and
                // this check returns.
                if (fs < 10)
                    return;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof TextControl) {
                        TextControl textControl = (TextControl) holder.getSelectedControl();
                        textControl.getFontParcel().setFontSize(fs);
                        textControl.refreshJustThis();
                    } else if (holder.getSelectedControl() instanceof AutoControlBase) {
                        dynamicFont.setFontSize(fs);
                        holder.setAutoItemFont(dynamicFont);
                        holder.getSelectedControl().refresh();
                    } else if (holder.getSelectedControl().getClass().equals(VariableControl.class)) {
                        variableFont.setFontSize(fs);
                        holder.setVaribaleFont(variableFont);
                        holder.getSelectedControl().refresh();
                    }
                    fontSize.setText(String.valueOf(fs));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));

        // Raises the font by one up to 300, with the same routing as the minus button except the
        // shared-font branch matches any text-based control other than a variable control.
        fontPlus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = getCurrentFontSize() + 1;


                if (fs > 300)
                    return;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof TextControl) {
                        ((TextControl) holder.getSelectedControl()).getFontParcel().setFontSize(fs);
                    } else if (holder.getSelectedControl() instanceof TextControlBase && !(holder.getSelectedControl() instanceof VariableControl)) {
                        dynamicFont.setFontSize(fs);
                        holder.setAutoItemFont(dynamicFont);
                    } else if (holder.getSelectedControl() instanceof VariableControl) {
                        variableFont.setFontSize(fs);
                        holder.setVaribaleFont(variableFont);
                    }
                    fontSize.setText(String.valueOf(fs));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));
        // Shrinks the selected barcode's first size by one, down to 50. Square barcodes use
        // setRealSizeWidth and others setRealSizeWidthInd; afterwards the second field is re-read
        // from the control, so it shows whatever value the setter left there.
        sizeMinus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = holder.getSelectedControl().getSizeInReal().x - 1;

                if (fs < 50)
                    return;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof BarcodeControl) {
                        BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();

                        // isSquare picks between the two setters for the barcode's shape.
                        if (bc.isSquare()) {
                            bc.setRealSizeWidth(fs);
                        } else {
                            bc.setRealSizeWidthInd(fs);
                        }
                        bc.refreshJustThis();
                    }

                    sizeSize.setText(String.valueOf(fs));
                    // Re-reading the second size keeps both fields matched to the control after
                    // the setter ran.
                    size2Size.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().y));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));
        size2Minus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = holder.getSelectedControl().getSizeInReal().y - 1;

                if (fs < 50)
                    return;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof BarcodeControl) {
                        BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();

                        if (bc.isSquare()) {
                            bc.setRealSizeHeight(fs);
                        } else {
                            bc.setRealSizeHeightInd(fs);
                        }
                        bc.refreshJustThis();
                    }
                    size2Size.setText(String.valueOf(fs));
                    sizeSize.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().x));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));
        // The plus buttons have no upper limit; the minus buttons stop below 50.
        sizePlus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = holder.getSelectedControl().getSizeInReal().x + 1;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof BarcodeControl) {
                        BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();

                        if (bc.isSquare()) {
                            bc.setRealSizeWidth(fs);
                        } else {
                            bc.setRealSizeWidthInd(fs);
                        }
                        bc.refreshJustThis();
                    }

                    sizeSize.setText(String.valueOf(fs));
                    size2Size.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().y));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));
        size2Plus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = holder.getSelectedControl().getSizeInReal().y + 1;

                if (holder.getSelectedControl() != null) {
                    if (holder.getSelectedControl() instanceof BarcodeControl) {
                        BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();

                        if (bc.isSquare()) {
                            bc.setRealSizeHeight(fs);
                        } else {
                            bc.setRealSizeHeightInd(fs);
                        }
                        bc.refreshJustThis();
                    }

                    size2Size.setText(String.valueOf(fs));
                    sizeSize.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().x));
                    holder.getSelectedControl().refresh();
                    holder.setModify(true);
                }
            }
        }));

        // Applies a typed barcode width on IME search, done or next, or on an Enter key-down
        // without Shift. Values under 50 or non-numbers show a toast and change nothing; returning
        // false leaves the IME's own handling of the action in place.
        sizeSize.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Shift+Enter is left to the field, so only a plain Enter applies the value.
                    if (event == null || !event.isShiftPressed()) {
                        if (holder.getSelectedControl() != null) {
                            try {
                                int size = Integer.parseInt(v.getText().toString());
                                if (size < 50) {
                                    Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if (holder.getSelectedControl() instanceof BarcodeControl) {
                                    BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();
                                    if (bc.isSquare()) {
                                        bc.setRealSizeWidth(size);
                                    } else {
                                        bc.setRealSizeWidthInd(size);
                                    }
                                }
                                size2Size.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().y));
                                holder.getSelectedControl().refresh();
                            } catch (Exception e) {
                                Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // The value is applied but the modified flag is not set in this handler.
                return false;
            }
        });


        size2Size.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        if (holder.getSelectedControl() != null) {
                            try {
                                int size = Integer.parseInt(v.getText().toString());
                                if (size < 50) {
                                    Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if (holder.getSelectedControl() instanceof BarcodeControl) {
                                    BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();
                                    if (bc.isSquare()) {
                                        bc.setRealSizeHeight(size);
                                    } else {
                                        bc.setRealSizeHeightInd(size);
                                    }
                                }
                                sizeSize.setText(String.valueOf(holder.getSelectedControl().getSizeInReal().x));
                                holder.getSelectedControl().refresh();
                            } catch (Exception e) {
                                Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                return false;
            }
        });


        // Applies a typed font size from 10 to 300, with the same key rules as the size fields.
        // Text controls take it in their own parcel; variable and other text-based controls update
        // the shared font and pass it to the holder.
        fontSize.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        if (holder.getSelectedControl() != null) {
                            try {
                                int fontSize = Integer.parseInt(v.getText().toString());
                                // Values outside 10 to 300 are refused with a toast and the
                                // control keeps its size.
                                if (fontSize < 10 || fontSize > 300) {
                                    Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                                    return false;
                                }


                                if (holder.getSelectedControl() instanceof TextControl)
                                    ((TextControl) holder.getSelectedControl()).getFontParcel().setFontSize(fontSize);
                                else if (holder.getSelectedControl() instanceof VariableControl) {
                                    variableFont.setFontSize(fontSize);
                                    holder.setVaribaleFont(variableFont);
                                } else if (holder.getSelectedControl() instanceof TextControlBase) {
                                    dynamicFont.setFontSize(fontSize);
                                    holder.setAutoItemFont(dynamicFont);
                                }

                                holder.getSelectedControl().refresh();
                            } catch (Exception e) {
                                Toast.makeText(SetActivity.this, getString(R.string.wrong_font_size), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Applies a typed x value; if it does not parse, the field shows "0" while the control
        // keeps its previous x, and the control is still refreshed and marked modified.
        locX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        try {
                            holder.getSelectedControl().setRealX(Integer.valueOf(locX.getText().toString()));
                        } catch (Exception e) {
                            // Needs a selected control: the refresh below runs even when parsing
                            // failed.
                            locX.setText("0");
                        }
                        holder.getSelectedControl().refresh();
                        paperDrawer.reApplySelected();
                        holder.setModify(true);
                    }
                }
                return false;
            }
        });
        locY.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        try {
                            holder.getSelectedControl().setRealY(Integer.valueOf(locY.getText().toString()));
                        } catch (Exception e) {
                            locY.setText("0");
                        }
                        holder.getSelectedControl().refresh();
                        holder.setModify(true);
                    }
                }
                return false;
            }
        });
        // Applies a typed image height. Text that does not parse puts the current height back into
        // the field; a value of 1 or less is ignored; otherwise the whole part is applied, so
        // "120.7" gives 120, and both fields are re-read because the setter may change the width
        // as well.
        imageHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // setText below fires the same editor again; the flag makes that nested call
                // return at once.
                if (textChanging)
                    return false;
                textChanging = true;
                if (holder != null && holder.getSelectedControl() != null && holder.getSelectedControl() instanceof ImageControl) {
                    // NaN marks text that failed to parse, which restores the field instead of
                    // applying a value.
                    Float val = Float.NaN;
                    try {
                        val = Float.parseFloat(imageHeight.getText().toString());
                    } catch (Exception e) {
                    }
                    ImageControl image = (ImageControl) holder.getSelectedControl();
                    if (!val.isNaN()) {
                        // Sizes of 1 or less, including 0 and negatives, leave the image unchanged
                        // and the field as typed.
                        if (val > 1) {
                            image.setRealSizeHeight(val.intValue());
                            imageHeight.setText(String.valueOf(image.getSizeInReal().y));
                            imageWidth.setText(String.valueOf(image.getSizeInReal().x));
                        }
                    } else {
                        imageHeight.setText(String.valueOf(image.getSizeInReal().y));
                    }
                }
                textChanging = false;
                // The modified flag is set on every editor action here, including ones that
                // changed nothing.
                holder.setModify(true);
                return false;
            }
        });

        imageWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (textChanging)
                    return false;
                textChanging = true;
                if (holder != null && holder.getSelectedControl() != null && holder.getSelectedControl() instanceof ImageControl) {

                    Float val = Float.NaN;
                    try {
                        val = Float.parseFloat(imageWidth.getText().toString());
                    } catch (Exception e) {
                    }
                    ImageControl image = (ImageControl) holder.getSelectedControl();
                    if (!val.isNaN()) {
                        if (val > 1) {
                            image.setRealSizeWidth(val.intValue());
                            imageHeight.setText(String.valueOf(image.getSizeInReal().y));
                            imageWidth.setText(String.valueOf(image.getSizeInReal().x));
                        }
                    } else {
                        imageWidth.setText(String.valueOf(image.getSizeInReal().x));
                    }
                }
                textChanging = false;
                holder.setModify(true);
                return false;
            }
        });
    }

    /**
     * Scrolls paper_spoon so the control is in view, keeping Constants.SCROLL_MARGIN from the
     * edges.
     */
    private void bringToScreen(ControlBase control) {

        float rightEdge = control.getLeft() + control.getSize().x - paper_spoon.getScrollX() + Constants.SCROLL_MARGIN;
        // When the right edge plus margin is past the view width, the view scrolls right by that
        // whole distance; when the left edge is before the margin, it scrolls back to 0.
        if (rightEdge > paper_spoon.getWidth()) {
            paper_spoon.scrollBy((int) rightEdge, 0);
        } else if (control.getLeft() - paper_spoon.getScrollX() - Constants.SCROLL_MARGIN < 0) {
            paper_spoon.scrollBy(-paper_spoon.getScrollX(), 0);
        }
    }


    private void loadAnimations() {
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
    }

    private Canvas createGuideCanvas() {
        return prepareGuideCanvas(createBitmap(PageWidth, PageHeight));
    }

    /**
     * The paper bitmap is kept in paperBitmap as well as in the canvas and the view.
     */
    private Canvas createPaperCanvas() {
        metrics.getPixInMilY();
        paperBitmap = createBitmap(PageWidth, PageHeight);

        return preparePaperCanvas(paperBitmap);
    }

    private Canvas createRullerCanvas() {
        metrics.getPixInMilY();
        return prepareRullerCanvas(createBitmap(PageWidth, PageHeight));
    }

    private void drawRuller() {
        drawRuller(0, 0);
    }

    /**
     * Redraws all ruler content for a given scroll: clears the canvas, then draws the horizontal
     * ruler, the vertical ruler and the middle guides in that order.
     */
    private void drawRuller(float scrollX, float scrollY) {
        clearRullers();
        drawHorRuller(rullerCanvas, Paint_enum.Ruller1.value(), Paint_enum.RullerBg.value(), scrollX, scrollY);
        // drawVerRuller takes the scroll along its own axis first, so the arguments are in the
        // opposite order to drawHorRuller.
        drawVerRuller(rullerCanvas, Paint_enum.Ruller1.value(), Paint_enum.RullerBg.value(), scrollY, scrollX);
        drawMidGuide(rullerCanvas, Paint_enum.MidGuide.value(), scrollX, scrollY);
    }

    private void clearRullers() {
        rullerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * The middle guides sit at half the paper extent: the page uses getPixInMil x size / 10 x 2
     * pixels, and these lines use size / 10 without the 2. With getPixInMilY 8 and height 300 the
     * line is 240 px below the top band, the middle of 480.
     */
    private void drawMidGuide(Canvas rullerCanvas, Paint paint, float scrollX, float scrollY) {
        if (Engine.get().config().isShowMid()) {
            // Each line moves with the scroll on its own axis and is drawn across the whole page
            // on the other.
            rullerCanvas.drawLine(0, MARGIN_TOP + metrics.getPixInMilY() * Engine.get().config().getHeight() / 10 - scrollY,
                    (PageWidth), MARGIN_TOP + metrics.getPixInMilY() * Engine.get().config().getHeight() / 10 - scrollY, paint);
            rullerCanvas.drawLine(MARGIN_LEFT + metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 - scrollX,
                    0, MARGIN_LEFT + metrics.getPixInMilX() * Engine.get().config().getWidth() / 10 - scrollX, PageHeight, paint);
        }
    }

    /**
     * Draws the left band, then one tick every getPixInMilY x 2 pixels starting at the ruler
     * origin, which is 10 paper units per tick by the page scale; the tick length comes from
     * compute.
     */
    private void drawVerRuller(Canvas canvas, Paint paint, Paint bgPaint, float scrollY, float scrollX) {
        float curr = START_POINT.y * metrics.getPixInMilY();
        canvas.drawRect(0 - scrollX, 0, MARGIN_LEFT - scrollX, metrics.getHeight(), bgPaint);
        for (int i = 0; i <= metrics.getHeight(); i++) {
            float to = compute(i, canvas, paint, curr, scrollY, false);
            canvas.drawLine(0, -scrollY + curr, to, -scrollY + curr, paint);
            // The loop runs screen-height + 1 times, enough ticks to cover the page at any scroll,
            // with marks outside the bitmap clipped.
            curr += metrics.getPixInMilY() * 2;
        }
    }

    private void drawHorRuller(Canvas canvas, Paint paint, Paint bgPaint, float scrollX, float scrollY) {
        float curr = START_POINT.x * metrics.getPixInMilX();
        canvas.drawRect(0, 0 - scrollY, metrics.getWidth(), MARGIN_TOP - scrollY, bgPaint);
        for (int i = 0; i <= metrics.getWidth(); i++) {
            float to = compute(i, canvas, paint, curr, scrollX, true);
            canvas.drawLine(-scrollX + curr, 0, -scrollX + curr, to, paint);
            curr += metrics.getPixInMilX() * 2;
        }
    }




    /**
     * ARGB_8888 keeps the alpha the overlay canvases need to stay transparent over the paper.
     */
    private Bitmap createBitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Both margins are computed from the X density, so the top band has the same pixel thickness
     * as the left band.
     */
    private void calculateMetrics() {
        metrics = new Metrics(this);

        MARGIN_LEFT = metrics.getPixInMilX() * PAPER_CORNER_MARGIN;
        // MARGIN_TOP uses getPixInMilX, while the page height and the vertical ruler use
        // getPixInMilY.
        MARGIN_TOP = metrics.getPixInMilX() * PAPER_CORNER_MARGIN;
    }

    /**
     * Attaches the bitmap to the paper view and fills it with white before the drawer draws on it.
     */
    private Canvas preparePaperCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        paper.setImageBitmap(bitmap);
        canvas.drawColor(Color.WHITE);
        return canvas;
    }

    private Canvas prepareRullerCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        ruller.setImageBitmap(bitmap);
        return canvas;
    }

    /**
     * Clears the guide bitmap and then fills it with the Black paint from Paint_enum.
     */
    private Canvas prepareGuideCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        guideLines.setImageBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Paint_enum.Black.value());
        return canvas;
    }

    // Draws the label of every tenth mark and returns the tick length for mark i.
    private float compute(int i, Canvas ruller, Paint rullerPaint, float curr, float scrollX, boolean horizontal) {
        // The base tick length is the ruler band thickness of the other axis. Every tenth mark is
        // full length and labelled i x 10 (mark 10 reads 100, the paper units it stands at), every
        // fifth is three quarters long and the rest a quarter; mark 0 has no label.
        float length = (horizontal ? START_POINT.y * metrics.getPixInMilY() : START_POINT.x * metrics.getPixInMilX());
        // The text size set here stays on the shared ruler paint after the call.
        if (i % 10 == 0) {
            rullerPaint.setTextSize(30f);

            // save and restore bracket the label drawing; no transform is applied between them.
            ruller.save();
            if (i != 0) {
                if (horizontal)
                    ruller.drawText(String.valueOf((i * 10)), -scrollX + curr + metrics.getPixInMilX(), length, rullerPaint);
                else
                    ruller.drawText(String.valueOf((i * 10)),
                            length - metrics.getPixInMilX(),
                            -scrollX + curr + metrics.getPixInMilY() * 1.4f,
                            rullerPaint);
            }
            ruller.restore();
            return length;
        } else if (i % 5 == 0) {
            return length * 3 / 4;
        } else {
            return length / 4;
        }
    }

    /**
     * Showing the card already active does nothing; any other card first hides the current one,
     * then slides in and becomes active_menu with tag 1.
     */
    private void showMenu(View v) {
        if (v != active_menu) {
            hideAllMenus();
            AnimationUtls.inFromBottomAnimation(v);
            active_menu = v;
            // The tag marks the card as shown; hideAllMenus resets it for the views in menus.
            v.setTag(1);
        }
    }

    /**
     * Slides out the active card (null when none is shown), resets the tags of the views in menus
     * and forgets the active card.
     */
    private void hideAllMenus() {
        AnimationUtls.outToBottomAnimation(active_menu);
        for (View v : menus) {
            v.setTag(null);
        }
        active_menu = null;
    }

    @UiThread
    public void backMenu_click() {
        holder.deSelect();
        hideAllMenus();
    }

    /**
     * Opens the font screen with the selected control's font, or with the pending font stored on
     * createText, or a default FontParcel; onActivityResult takes the answer under FONT_RESULT.
     */
    @UiThread
    public void font_click() {
        Intent intent = new Intent(this, FontActivity_.class);
        if (holder.getSelectedControl() != null) {
            Bundle extras = new Bundle();
            extras.putParcelable("font", holder.getSelectedControl().getFontParcel());
            intent.putExtras(extras);
        } else {
            FontParcel fonttag = (FontParcel) createText.getTag();
            if (fonttag == null) {
                Bundle extras = new Bundle();
                extras.putParcelable("font", new FontParcel());
                intent.putExtras(extras);
            } else {
                Bundle extras = new Bundle();
                extras.putParcelable("font", fonttag);
                intent.putExtras(extras);
            }
        }
        startActivityForResult(intent, FontActivity.FONT_RESULT);
    }

    /**
     * Same as font_click for barcodes, with the pending font kept under R.id.FONT and the answer
     * taken under FONT_RESULT_BACODE.
     */
    @UiThread
    public void font_barcode_click() {
        Intent intent = new Intent(this, FontActivity_.class);
        if (holder.getSelectedControl() != null) {

            Bundle extras = new Bundle();
            extras.putParcelable("font", holder.getSelectedControl().getFontParcel());
            intent.putExtras(extras);
        } else {
            // createBarcode holds two keyed tags, the pending font under R.id.FONT and the pending
            // barcode parcel under R.id.PARCEL, so neither overwrites the other.
            FontParcel fonttag = (FontParcel) createBarcode.getTag(R.id.FONT);
            if (fonttag == null) {
                Bundle extras = new Bundle();
                extras.putParcelable("font", new FontParcel());
                intent.putExtras(extras);
            } else {
                Bundle extras = new Bundle();
                extras.putParcelable("font", fonttag);
                intent.putExtras(extras);
            }
        }
        startActivityForResult(intent, FontActivity.FONT_RESULT_BACODE);
    }

    /**
     * Dispatches each returned screen by request code with independent checks: save and open
     * results from the document pickers, font results for single controls and the shared fonts,
     * picked images, date, barcode, time and counter settings, and the two kerning screens. Most
     * store the result in the selected control of the right type, or as a pending tag for the next
     * create.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == Constants.FILE_CHOOSER_SAVE) {
            DocumentFile folderUri = DocumentFile.fromTreeUri(this, data.getData());
            // The suffix test has no dot, so "label" becomes "label.aw1" while a name already
            // ending in "aw1" is kept as typed.
            if (!cfilename.endsWith("aw1"))
                cfilename += ".aw1";
            saveDocument(folderUri.createFile("aw1", cfilename));
        }

        if (resultCode == RESULT_OK && requestCode == Constants.FILE_CHOOSER_OPEN) {
            DocumentFile document = DocumentFile.fromSingleUri(this, data.getData());
            // Only a single file can be opened; a directory or any other non-file returns without
            // changes.
            if (document.isDirectory()) {
                return;
            }
            if (!document.isFile()) {
                return;
            }
            try {
                openDocument(document);
                // A document opened from storage is marked modified, so printing requires saving
                // it to the printer first.
                holder.setModify(true);
            } catch (Exception e) {
                e.printStackTrace();
                holder.setLoading(false);
                Toast.makeText(SetActivity.this, getString(R.string.can_not_open_file), Toast.LENGTH_SHORT).show();
            }
        }


        // With a control selected the font goes to it and the font field is refreshed; otherwise
        // it waits on createText as the font for the next text control.
        if (requestCode == FontActivity.FONT_RESULT && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null) {
                holder.getSelectedControl().setFontParcel((FontParcel) data.getExtras().get("font"));
                activateFontBundle(holder.getSelectedControl());
            } else {
                // The unkeyed tag on createText is the pending font read by createText_click and
                // font_click.
                createText.setTag(data.getExtras().get("font"));
            }
            holder.setModify(true);
        }

        if (requestCode == FontActivity.FONT_RESULT_BACODE && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null) {
                BarcodeControl bc = ((BarcodeControl) holder.getSelectedControl());
                holder.getSelectedControl().setFontParcel((FontParcel) data.getExtras().get("font"));
                activateFontBundle(holder.getSelectedControl());
                bc.refresh();
            } else {
                createBarcode.setTag(R.id.FONT, data.getExtras().get("font"));
            }
            holder.setModify(true);
        }

        if (requestCode == FontActivity.AUTOITEM_FONT_RESULT && data != null && data.getExtras() != null) {
            setDynamicFont((FontParcel) data.getExtras().get("font"));
            holder.setModify(true);
        }

        if (requestCode == FontActivity.DYNAMICITEM_FONT_RESULT && data != null && data.getExtras() != null) {
            setVariableFont((FontParcel) data.getExtras().get("font"));
            holder.setModify(true);
        }

        // The decoded bitmap is kept as the tag of selectImage for the next createImage_click and
        // is also applied at once to a selected image control; no resultCode check runs, only the
        // null-data check.
        if (requestCode == Constants.PICK_IMAGE) {
            if (data == null)
                return;

            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(
                        data.getData());


                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(stream));
                // This tag is the pending image that createImage_click requires before it will
                // create a control.
                selectImage.setTag(bitmap);

                if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof ImageControl) {
                    ((ImageControl) holder.getSelectedControl()).setBitmap(bitmap);
                    holder.setModify(true);
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A selected date control takes the settings parcel directly; otherwise the parcel waits
        // on createDate for the next date control.
        if (requestCode == DateSettingActivity.DS_RESULT && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof DateControl) {
                ((DateControl) holder.getSelectedControl()).setDsParcel((DSParcel) data.getExtras().get("dsdata"));
            } else {
                createDate.setTag(data.getExtras().get("dsdata"));
            }
            holder.setModify(true);
        }

        // A selected barcode takes the parcel, its text becomes the control's name and the content
        // field, and setNeedReCreate before refresh has the barcode rebuilt with the new settings.
        if (requestCode == BarcodeSettingActivity.BC_RESULT && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof BarcodeControl) {
                BarcodeControl bc = (BarcodeControl) holder.getSelectedControl();
                bc.setBcParcel((BCParcel) data.getExtras().get("bcdata"));
                // The barcode name and text field follow the parcel's text so the control list and
                // the card show the encoded content.
                bc.setName(((BCParcel) data.getExtras().get("bcdata")).getText());
                barContentText.setText(bc.getName().toString());
                bc.setNeedReCreate(true);
                bc.refresh();
            } else {
                createBarcode.setTag(R.id.PARCEL, data.getExtras().get("bcdata"));
                barContentText.setText(((BCParcel) data.getExtras().get("bcdata")).getText());
            }
            holder.setModify(true);
        }

        if (requestCode == TimeSettingActivity.TS_RESULT && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof TimeControl) {
                ((TimeControl) holder.getSelectedControl()).setTsParcel((TSParcel) data.getExtras().get("tsdata"));
            } else {
                createTime.setTag(data.getExtras().get("tsdata"));
            }
            holder.setModify(true);
        }

        if (requestCode == SerialSettingActivity.SS_RESULT && data != null && data.getExtras() != null) {
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof SerialControl) {
                ((SerialControl) holder.getSelectedControl()).setSsParcel((SSParcel) data.getExtras().get("ssdata"));
            } else {
                createSerial.setTag(data.getExtras().get("ssdata"));
            }
            holder.setModify(true);
        }

        // The kerning goes to the shared font, the drawer and the holder before refreshAllAuto
        // redraws every date, time and counter control with it.
        if (requestCode == PrintSettingActivity.PS_RESULT && data != null && data.getExtras() != null) {
            int dk = (Integer) data.getExtras().get("psdata");
            dynamicFont.setKerning(dk);
            paperDrawer.setDynamicKerning(dk);
            holder.setDynamicKerning(dk);
            holder.refreshAllAuto();
            holder.setModify(true);

        }
        if (requestCode == PrintDynamicSettingActivity.PSD_RESULT && data != null && data.getExtras() != null) {
            int vk = (Integer) data.getExtras().get("psddata");
            variableFont.setKerning(vk);
            paperDrawer.setVariableKerning(vk);
            holder.setVariableKerning(vk);
            holder.refreshAllVariable();
            holder.setModify(true);

        }
    }

    /**
     * The new font keeps the current kerning of the shared font, so choosing a font does not
     * change spacing; kerning changes come through the print settings result.
     */
    private void setDynamicFont(FontParcel fontParcel) {
        // The incoming parcel's own kerning is overwritten before it replaces dynamicFont.
        fontParcel.setKerning(dynamicFont.getKerning());
        dynamicFont = fontParcel;
        holder.setAutoItemFont(dynamicFont);
    }

    private void setVariableFont(FontParcel fontParcel) {
        fontParcel.setKerning(variableFont.getKerning());
        variableFont = fontParcel;
        holder.setVaribaleFont(variableFont);
    }

    /**
     * Acts as create or delete. With a text control selected it asks to delete it; the dialog does
     * not block, so the control is still selected when the next check runs and nothing is created.
     * With nothing selected it adds a new text control at the left of the visible area.
     */
    @UiThread
    public void createText_click() {

        // A selected control of another type matches neither branch, so the button does nothing;
        // menu_add_click clears the selection before a card is opened from the add menu.
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof TextControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }


        if (holder.getSelectedControl() == null) {
            TextControl tc = new TextControl(this);

            tc.setName("TXT1");
            // Empty content falls back to the new_text string.
            tc.setText(Utils.isEmpty(contentText.getText().toString(), getString(R.string.new_text)));

            FontParcel fontParcel = (FontParcel) createText.getTag();
            if (fontParcel == null) {
                tc.setFontParcel(new FontParcel());
            } else {
                tc.setFontParcel(fontParcel);
            }
            // scrollAgg puts the new control at the left edge of the current view and top 0 at the
            // top of the paper.
            tc.setLeft(scrollAgg);
            tc.setTop(0);
            holder.add(tc);
        }
    }

    /**
     * Same create-or-delete pattern for variable controls, using the shared variableFont, or a new
     * FontParcel with the drawer's variable kerning when it is null.
     */
    @UiThread
    public void createVariable_click() {

        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof VariableControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }


        if (holder.getSelectedControl() == null) {
            VariableControl tc = new VariableControl(this);

            tc.setName("VARIABLE");
            tc.setText(Utils.isEmpty(contentVariable.getText().toString(), getString(R.string.variable_txt)));

            if (variableFont == null) {
                tc.setFontParcel(new FontParcel(paperDrawer.getVariableKerning()));
            } else {

                tc.setFontParcel(variableFont);
            }

            tc.setLeft(scrollAgg);
            tc.setTop(0);
            holder.add(tc);
        }
    }

    /**
     * Create-or-delete for images; creation needs the bitmap picked earlier and stored on
     * selectImage, else it shows a toast and stops.
     */
    @UiThread
    public void createImage_click() {
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof ImageControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
            return;
        }


        if (holder.getSelectedControl() == null) {
            Bitmap bitmap = (Bitmap) selectImage.getTag();
            // No image picked yet, so the user is asked to pick one first.
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.please_select_image_first), Toast.LENGTH_SHORT).show();
                return;
            }
            ImageControl ic = new ImageControl(this);

            ic.setName("IMG1");

            ic.setBitmap(bitmap);

            ic.setLeft(scrollAgg);
            ic.setTop(0);
            holder.add(ic);
        }
    }

    /**
     * Create-or-delete for barcodes; creation takes the pending font and barcode parcel from
     * createBarcode's keyed tags and adds the control only when getBarcode succeeds.
     */
    @UiThread
    public void createBarcode_click() {

        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof BarcodeControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
            return;
        }


        if (holder.getSelectedControl() == null) {
            FontParcel fontParcel = (FontParcel) createBarcode.getTag(R.id.FONT);
            BCParcel barcodeParcel = (BCParcel) createBarcode.getTag(R.id.PARCEL);
            BarcodeControl bc = getBarcode(fontParcel, barcodeParcel);
            if (bc != null)
                holder.add(bc);
        }
    }

    /**
     * Builds a barcode from the content field (or the new_text string when empty) and the pending
     * parcels or defaults, placed at the current scroll; the refresh renders it, and an exception
     * there shows an alert and yields null.
     */
    private BarcodeControl getBarcode(FontParcel fontParcel, BCParcel barcodeParcel) {
        BarcodeControl bc = new BarcodeControl(this);

        bc.setName("BAR1");
        String text = Utils.isEmpty(barContentText.getText().toString(), getString(R.string.new_text));

        bc.setText(text);

        if (fontParcel == null) {
            bc.setFontParcel(new FontParcel());
        } else {
            bc.setFontParcel(fontParcel);
        }

        if (barcodeParcel == null) {
            bc.setBcParcel(new BCParcel());
        } else {
            bc.setBcParcel(barcodeParcel);
        }

        bc.setLeft(scrollAgg);
        bc.setTop(0);
        // Rendering fails when the text cannot be encoded with the chosen settings; the caller
        // gets null and adds nothing.
        try {
            bc.refresh();
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.text_not_align_barcode));
            return null;
        }
        return bc;
    }


    @UiThread
    public void createDate_click() {
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof DateControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
            return;
        }
        if (holder.getSelectedControl() == null) {

            DateControl dc = new DateControl(this);
            dc.setName("DAT1");
            DSParcel dsParcel = (DSParcel) createDate.getTag();
            if (dsParcel == null) {
                dc.setDsParcel(new DSParcel());
            } else {
                dc.setDsParcel(dsParcel);
            }

            // Date, time and counter controls all get dynamicFont, the font the shared-font
            // editors change.
            dc.setFontParcel(dynamicFont);
            dc.setLeft(scrollAgg);
            dc.setTop(0);
            holder.add(dc);
        }
    }

    @UiThread
    public void createTime_click() {
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof TimeControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }
        // Create-or-delete for time controls. A document may hold one time control: if one exists,
        // creation selects it with a toast instead of adding another.
        if (holder.getSelectedControl() == null) {

            // holder.getTime returns the existing time control; selecting it opens its card.
            if (holder.getTime() != null) {
                Toast.makeText(this, getString(R.string.only_one_time), Toast.LENGTH_SHORT).show();
                holder.setSelectedControl(holder.getTime());
                return;
            }
            TimeControl tc = new TimeControl(this);
            tc.setName("TIM1");
            TSParcel tsParcel = (TSParcel) createTime.getTag();
            if (tsParcel == null) {
                tc.setTsParcel(new TSParcel());
            } else {
                tc.setTsParcel(tsParcel);
            }

            tc.setFontParcel(dynamicFont);
            tc.setLeft(scrollAgg);
            tc.setTop(0);

            holder.add(tc);
        }
    }

    @UiThread
    public void createSerial_click() {
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof SerialControl) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.do_u_want_delete_selected),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            holder.getSelectedControl().destroy();
                            holder.setModify(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }
        if (holder.getSelectedControl() == null) {

            if (holder.getSerial() != null) {
                Toast.makeText(this, getString(R.string.only_one_counter), Toast.LENGTH_SHORT).show();
                holder.setSelectedControl(holder.getSerial());
                return;
            }
            SerialControl tc = new SerialControl(this);
            tc.setName("SRL1");
            SSParcel ssParcel = (SSParcel) createSerial.getTag();
            if (ssParcel == null) {
                tc.setSsParcel(new SSParcel());
            } else {
                tc.setSsParcel(ssParcel);
            }

            tc.setFontParcel(dynamicFont);
            tc.setLeft(scrollAgg);
            tc.setTop(0);


            holder.add(tc);
        }
    }


    /**
     * Copies the text field into the selected text control as the user types, except while the
     * selection listener is filling the field.
     */
    @TextChange(R.id.contentText)
    public void textchanged() {
        if (holder != null) {
            // loadedByDesigner is true while the selection listener fills the field, so loading a
            // control's text does not count as an edit.
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof TextControl && !loadedByDesigner) {
                ((TextControl) holder.getSelectedControl()).setText(contentText.getText().toString());
                holder.setModify(true);
            }
        }
    }

    @TextChange(R.id.contentVariable)
    public void variableTextchanged() {
        if (holder != null)

            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof VariableControl && !loadedByDesigner) {
                ((VariableControl) holder.getSelectedControl()).setText(contentVariable.getText().toString());
                holder.setModify(true);
            }
    }

    /**
     * With a barcode selected, the typed content becomes its text, name and parcel text, and the
     * barcode is rebuilt; with nothing selected it is stored in the pending parcel on
     * createBarcode for the next barcode.
     */
    @TextChange(R.id.barContentText)
    public void barContentTextchanged() {
        if (holder != null) {
            if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof BarcodeControl && !loadedByDesigner) {
                ((BarcodeControl) holder.getSelectedControl()).setText(barContentText.getText().toString());
                ((BarcodeControl) holder.getSelectedControl()).setName(barContentText.getText().toString());

                BCParcel bcParcel = ((BarcodeControl) holder.getSelectedControl()).getBcParcel();
                bcParcel.setText(barContentText.getText().toString());
                ((BarcodeControl) holder.getSelectedControl()).setBcParcel(bcParcel);

                holder.getSelectedControl().refresh();
                holder.setModify(true);
            } else if (holder != null && holder.getSelectedControl() == null && !loadedByDesigner) {
                BCParcel bcParcel = (BCParcel) createBarcode.getTag(R.id.PARCEL);
                if (bcParcel == null) {
                    bcParcel = new BCParcel();
                }
                bcParcel.setText(barContentText.getText().toString());
                createBarcode.setTag(R.id.PARCEL, bcParcel);
            }
        }
    }

    /**
     * On Android M and later the read permission is checked first; if it is missing,
     * onRequestPermissionsResult calls this method again once it is granted.
     */
    @UiThread
    public void selectImageClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                showImageChooser();
            } else {
                ActivityCompat.requestPermissions(SetActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE);
            }

        } else {
            showImageChooser();
        }
    }

    /**
     * Offers a chooser built on GET_CONTENT for images with the media store PICK intent as an
     * extra option; the answer comes back under PICK_IMAGE.
     */
    private void showImageChooser() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser title is a fixed English string.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, Constants.PICK_IMAGE);
    }

    /**
     * Resumes whichever action asked for storage permission: image picking, the save dialog or the
     * open picker, each keyed by its own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImageClick();
        }

        if (requestCode == Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE_SAVE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveDialogChooser();
        }
        if (requestCode == Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE_OPEN && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDialogShow();
        }
    }

    @UiThread
    public void showBarcodeSettigBtn_click() {
        showBarcodeSettigs();
    }

    @UiThread
    public void showDateSettings_click() {
        showDateSetting();
    }

    @UiThread
    public void showTimeSettings_click() {
        showTimeSetting();
    }

    @UiThread
    public void showSerialSettings_click() {
        showSerialSetting();
    }

    /**
     * Opens date settings with the selected date control's parcel, or the pending parcel on
     * createDate, or a new default one; the answer returns under DS_RESULT.
     */
    private void showDateSetting() {
        DSParcel dsParcel = null;
        Intent intent = new Intent(this, DateSettingActivity_.class);
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof DateControl) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("dsdata", ((DateControl) holder.getSelectedControl()).getDsParcel());
            intent.putExtras(bundle);
        } else {
            // Without a selected date control the settings screen edits the pending parcel that
            // the next created date control will use.
            dsParcel = (DSParcel) createDate.getTag();
            if (dsParcel == null) {
                dsParcel = new DSParcel();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("dsdata", dsParcel);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, DateSettingActivity.DS_RESULT);
    }

    private void showBarcodeSettigs() {
        BCParcel bcParcel = null;
        Intent intent = new Intent(this, BarcodeSettingActivity_.class);
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof BarcodeControl) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bcdata", ((BarcodeControl) holder.getSelectedControl()).getBcParcel());
            intent.putExtras(bundle);
        } else {
            bcParcel = (BCParcel) createBarcode.getTag(R.id.PARCEL);
            if (bcParcel == null) {
                bcParcel = new BCParcel();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("bcdata", bcParcel);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, BarcodeSettingActivity.BC_RESULT);
    }

    /**
     * The print settings screen edits only the kerning of the shared dynamicFont; the answer
     * returns under PS_RESULT.
     */
    private void showPrintSetting() {
        Bundle extras = new Bundle();
        extras.putInt("psdata", dynamicFont.getKerning());
        Intent intent = new Intent(this, PrintSettingActivity_.class);
        intent.putExtras(extras);
        startActivityForResult(intent, PrintSettingActivity.PS_RESULT);

    }

    private void showVariablePrintSetting() {
        Bundle extras = new Bundle();
        extras.putInt("psddata", variableFont.getKerning());
        Intent intent = new Intent(this, PrintDynamicSettingActivity_.class);
        intent.putExtras(extras);
        startActivityForResult(intent, PrintDynamicSettingActivity.PSD_RESULT);

    }

    private void showTimeSetting() {
        TSParcel tsParcel = null;
        Intent intent = new Intent(this, TimeSettingActivity_.class);
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof TimeControl) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("tsdata", ((TimeControl) holder.getSelectedControl()).getTsParcel());
            intent.putExtras(bundle);
        } else {
            tsParcel = (TSParcel) createTime.getTag();
            if (tsParcel == null) {
                tsParcel = new TSParcel();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("tsdata", tsParcel);
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, TimeSettingActivity.TS_RESULT);
    }

    private void showSerialSetting() {
        SSParcel ssParcel = null;
        Intent intent = new Intent(this, SerialSettingActivity_.class);
        if (holder.getSelectedControl() != null && holder.getSelectedControl() instanceof SerialControl) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ssdata", ((SerialControl) holder.getSelectedControl()).getSsParcel());
            intent.putExtras(bundle);
        } else {
            ssParcel = (SSParcel) createSerial.getTag();
            if (ssParcel == null) {
                ssParcel = new SSParcel();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("ssdata", ssParcel);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, SerialSettingActivity.SS_RESULT);
    }


    @UiThread
    public void back_click() {
        controlListHolder.setVisibility(View.GONE);
    }

    /**
     * Builds the settings popup from one of two menu resources depending on whether the engine
     * reports the "P" special, and forces item icons through reflection on the popup's private
     * field.
     */
    @UiThread
    public void menu_pop_click() {
        PopupMenu popupMenu = new PopupMenu(SetActivity.this, menu_pop);

        MenuInflater inflater = popupMenu.getMenuInflater();


        // The two resources differ in which items they offer; onMenuItemClick handles items from
        // either.
        if (Engine.get().hasSpecials("P")) {
            inflater.inflate(R.menu.setting_menu, popupMenu.getMenu());
        } else {
            inflater.inflate(R.menu.setting_menu_nop, popupMenu.getMenu());
        }


        popupMenu.setOnMenuItemClickListener(this);
        try {
            // Reflection on the private mPopup field and its setForceShowIcon method, both outside
            // the public PopupMenu API.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popupMenu);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e) {
            // If the reflection fails the menu is shown without icons.
        }

        popupMenu.show();
    }

    @UiThread
    public void menu_save_click() {


        PopupMenu popupMenu = new PopupMenu(SetActivity.this, menu_pop);


        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        try {
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popupMenu);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e) {
            // If the reflection fails the menu is shown without icons.
        }

        popupMenu.show();

    }

    /**
     * Opens the add-control popup after clearing the selection, so the card opened from it is in
     * create mode.
     */
    @UiThread
    public void menu_add_click() {

        // Without this a selected control would keep its delete button, and the create handlers
        // would do nothing for other types.
        holder.deSelect();

        PopupMenu popupMenu = new PopupMenu(SetActivity.this, menu_add);

        MenuInflater inflater = popupMenu.getMenuInflater();

        if (Engine.get().hasSpecials("P")) {
            inflater.inflate(R.menu.controls_menu, popupMenu.getMenu());
        } else {
            inflater.inflate(R.menu.controls_menu_nop, popupMenu.getMenu());
        }

        popupMenu.setOnMenuItemClickListener(this);
        try {
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popupMenu);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e) {
            // If the reflection fails the menu is shown without icons.
        }

        popupMenu.show();


    }

    @UiThread
    public void controlListBtn_click() {
        if (controlListHolder.getVisibility() == View.VISIBLE) {
            controlListHolder.setVisibility(View.GONE);
            return;
        }
        controlListHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Routes every popup item: the control items clear their card and show it, the others start
     * file, font, device, delete and print settings actions. It returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.text_btn:
                clear(textMenu);
                showMenu(textMenu);
                break;
            case R.id.image_btn:
                clear(imgMenu);
                showMenu(imgMenu);
                break;
            case R.id.barcode_btn:
                clear(barcodeMenu);
                showMenu(barcodeMenu);
                break;
            case R.id.date_btn:
                clear(dateMenu);
                showMenu(dateMenu);
                break;
            case R.id.counter_btn:
                clear(serialMenu);
                showMenu(serialMenu);
                break;
            case R.id.time_btn:
                clear(timeMenu);
                showMenu(timeMenu);
                break;
            case R.id.variable_btn:
                clear(variableMenu);
                showMenu(variableMenu);
                break;

            case R.id.new_a:
                newDocument();
                break;
            case R.id.open_a:
                openDialogChooser();
                break;
            case R.id.save_a:
                saveDialogChooser();
                break;
            case R.id.save_b:
                savePrinter();
                break;
            case R.id.font_a:
                handleDynamicItemFonts();
                break;
            case R.id.font_d:
                handleAutoItemFonts();
                break;
            case R.id.device_s:
                // A model string containing "LD" opens the laser settings screen; any other model,
                // or none, opens the general settings screen.
                if (Engine.get().getModel() != null && Engine.get().getModel().contains("LD")) {
                    startActivity(SettingLaserActivity_.intent(this).get());
                } else {
                    startActivity(SettingActivity_.intent(this).get());
                }
                break;
            case R.id.delete_a:
                deleteFilePrinter();
                break;
            case R.id.print_s:
                showPrintSetting();
                break;
            case R.id.print_a:
                showVariablePrintSetting();
                break;
            // Unknown items fall through here, with the same result as handled ones.
            default:
                return false;
        }
        return false;
    }

    /**
     * Resets a card for a fresh control: empties every EditText and drops the unkeyed tag of every
     * Button among the direct children of the card's first child, which discards pending parcels
     * stored with setTag(Object).
     */
    private void clear(CardView menu) {
        for (int i = 0; i < ((ViewGroup) menu.getChildAt(0)).getChildCount(); i++) {
            View child = ((ViewGroup) menu.getChildAt(0)).getChildAt(i);

            if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
            // Only the unkeyed tag is cleared; createBarcode's keyed R.id.FONT and R.id.PARCEL
            // tags stay.
            if (child instanceof Button) {
                child.setTag(null);
            }
        }
    }

    /**
     * After confirmation sends CommandClear for this file number; on success the file model is
     * marked invalid and the activity closes, otherwise an error toast follows, plus an alert for
     * a lost connection.
     */
    private void deleteFilePrinter() {

        Utils.ifPositive(this, getString(R.string.warning), getString(R.string.do_u_sure_del), getString(R.string.yes), getString(R.string.no), new Runnable() {
            @Override
            public void run() {
                CommandClear commandClear = new CommandClear(FileDataHolder.get().getCommandReadFile().getFileNo());
                Engine.get().sendCommand(commandClear, new DataCallback() {
                    @Override
                    public void act(Result data) {
                        // The invalid flag reaches other screens through onPause, which runs as
                        // the activity finishes.
                        if (data.getResult() == Result.EnumResult.Success) {
                            fileModel.setValid(false);
                            finish();

                        } else {
                            if (data.getResult() == Result.EnumResult.NoConnection){
                                alertError(getString(R.string.error), getString(R.string.connection_error));
                            }


                            Toast.makeText(SetActivity.this, getString(R.string.error_in_deleting_file), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });


    }

    /**
     * After confirmation empties the editor by rebuilding the holder, canvases and drawer through
     * resetAll; the new holder starts loading, so the flag is cleared here.
     */
    private void newDocument() {
        Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.close_and_new), getString(R.string.yes), getString(R.string.no), new Runnable() {
            @Override
            public void run() {
                try {
                    // The panning totals are not reset, so the paper keeps its current scroll
                    // position.
                    resetAll();
                    holder.setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    private void openDialogChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openDialogShow();
            } else {
                ActivityCompat.requestPermissions(SetActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE_OPEN);
            }

        } else {
            openDialogShow();
        }
    }

    private void openDialogShow() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");
        startActivityForResult(intent, Constants.FILE_CHOOSER_OPEN);
    }

    /**
     * Refuses to save an empty document, then checks storage permission on Android M and later
     * before showing the name dialog; a missing permission resumes through
     * onRequestPermissionsResult.
     */
    private void saveDialogChooser() {

        if (holder.size() == 0) {
            alertError(getString(R.string.error), getString(R.string.document_is_empty));
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                saveDialogShow();
            } else {
                ActivityCompat.requestPermissions(SetActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE_SAVE);
            }

        } else {
            saveDialogShow();
        }
    }

    /**
     * Asks for a printer file name, prefilled from FileDataHolder. A name is accepted only when it
     * is not blank and every character appears in the acceptable_wors string in lower or upper
     * case; then savePrinterInner builds and sends the file. Exceptions turn off the loading state
     * and show a memory or generic save error.
     */
    private void savePrinter() {
        if (holder.size() == 0) {
            alertError(getString(R.string.error), getString(R.string.document_is_empty));
            return;
        }

        final View saveAlertView = View.inflate(this, R.layout.partial_save_printer, null);


        AlertDialog.Builder b = new AlertDialog.Builder(this);

        EditText filename = saveAlertView.findViewById(R.id.fileName);


        filename.setText(FileDataHolder.get().getFilename());


        b.setView(saveAlertView);

        b.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String name = ((EditText) saveAlertView.findViewById(R.id.fileName)).getText().toString();

                if (name.trim().equals("")) {
                    alertError(getString(R.string.error), getString(R.string.name_empty));
                    return;
                }

                // Each character is looked up in both the lower-case and upper-case forms of the
                // allowed set, so letter case does not matter.
                String accept = getString(R.string.acceptable_wors).toLowerCase();
                String acceptUp = accept.toUpperCase();
                for (char c : name.toCharArray()) {
                    if (accept.indexOf(c) == -1 && acceptUp.indexOf(c) == -1) {
                        alertError(getString(R.string.error), getString(R.string.corret_name));
                        return;
                    }
                }

                // setLoading(false) and setValid(true) run as soon as savePrinterInner returns;
                // the send outcome is reported separately by the callbacks it registers.
                try {
                    holder.setLoading(true);
                    savePrinterInner(name);
                    holder.setLoading(false);
                    fileModel.setValid(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    loading(false);
                    holder.setLoading(false);
                    enableAllSimple();
                    if (e.getMessage() != null && e.getMessage().equals("MEMORY"))
                        alertError(getString(R.string.saveerror), getString(R.string.memorysave));
                    else
                        alertError(getString(R.string.saveerror), getString(R.string.cannot_save_file));
                }


            }
        });
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        b.show();


    }

    /**
     * Builds a CommandWriteFile from the drawer's dynamic parcels, main picture, number-and-sign
     * bitmaps for both shared fonts, canvas size and a serialized editor part, then renames the
     * printer file and, on success, starts the staged write through sendWriteCommand. The final
     * callback clears the loading state and reports success or failure.
     */
    private void savePrinterInner(final String newFileName) throws Exception {
        loading(true);
        final CommandReadFile readFile = FileDataHolder.get().getCommandReadFile();
        // All bitmaps below are taken for vertical orientation when the engine config says rotate,
        // and horizontal otherwise.
        final CommandWriteFile c = new CommandWriteFile(readFile.getFileNo());

        // Dynamic controls
        c.getParcels().addAll(Arrays.asList(paperDrawer.getDynamicControls()));
        //MainPic
        c.setMainPicBytes(paperDrawer.getMainPicByteDivided(Engine.get().config().isRotate() ?
                PaperDrawer.Orientation.VERTICAL : PaperDrawer.Orientation.HORIZONTAL));
        //NumbersAndSigns
        c.setNumberAndSigns(paperDrawer.getNumbersAndSignsBmps(dynamicFont, Engine.get().config().isRotate() ?
                PaperDrawer.Orientation.VERTICAL : PaperDrawer.Orientation.HORIZONTAL));
        //NumberAndSignsDynamics
        c.setNumberAndSignsDynamics(paperDrawer.getNumberAndSignsBmpsFull(variableFont, Engine.get().config().isRotate() ?
                PaperDrawer.Orientation.VERTICAL : PaperDrawer.Orientation.HORIZONTAL));
        //EditorSize
        c.setSize(paperDrawer.getDividedCanvasSize());
        //Editor Part
        List<Byte> editorPart = new ArrayList<>();


        //Canvas Size
        Size size = paperDrawer.getDividedCanvasSize();
        // Editor part layout: total size, width and height (4 bytes each), the document header (a
        // 4-byte item count, then 5 bytes per item), the item bodies, then the extended section.
        // openDocument(byte[]) reads the item count at offset 12 for this reason: 4 + 4 + 4 bytes
        // come before it.
        editorPart.addAll(Arrays.asList(ByteUtils.getBytes4(size.getWidth())));
        editorPart.addAll(Arrays.asList(ByteUtils.getBytes4(size.getHeight())));
        //Open Doc Header
        editorPart.addAll(Arrays.asList(paperDrawer.getOpenDocHeaderBytes()));
        //Open Doc Body
        editorPart.addAll(Arrays.asList(paperDrawer.getOpenDocBodyBytes()));
        //Extended part marker
        editorPart.addAll(Arrays.asList(START_EXTENDED));
        //Extended Stored Version (4, data)
        byte[] _version = "5.1.5 L".getBytes();
        // The extended section holds the marker, a 4-byte length and the version text, then the
        // bytes of dynamicFont and variableFont; openDocument(byte[]) reads them back in the same
        // order.
        editorPart.addAll(Arrays.asList(ByteUtils.getBytes4(_version.length)));
        editorPart.addAll(Arrays.asList(ArrayUtils.toObject(_version)));
        //Extended Stored Data (dynamicFont)
        editorPart.addAll(dynamicFont.getBytes());
        //Extended Stored Data (variableFont)
        editorPart.addAll(variableFont.getBytes());


        //Total Size
        editorPart.addAll(0, Arrays.asList(ByteUtils.getBytes4(editorPart.size())));


        // The total size was inserted at index 0, so it counts every byte after itself: with 20
        // bytes of body it holds 20 and the array is 24 bytes long.
        c.setEditorPartBytes(editorPart.toArray(new Byte[0]));


        // The name is set on the printer first; the write sequence starts only after that command
        // succeeds, and a failure here reports the error and sends nothing.
        CommandSetFileName commandSetFileName = new CommandSetFileName(readFile.getFileNo(), newFileName);

        c.setStep(1);
        Engine.get().sendCommand(commandSetFileName, new DataCallback() {
            @Override
            public void act(Result data) {
                if (data.getResult() == Result.EnumResult.Success) {
                    filename.setText(newFileName);
                    FileDataHolder.get().setFilename(newFileName);
                    c.setStep(1);
                    sendWriteCommand(c, new DataCallbackFileWrite() {
                        @Override
                        public void act(Result<CommandWriteFile> data) {
                            loading(false);
                            if (data.getResult() == Result.EnumResult.Success) {
                                holder.setModify(false);
                                alertSuccess(getString(R.string.save), getString(R.string.success));
                            } else {
                                if (data.getResult() == Result.EnumResult.NoConnection) {
                                    alertError(getString(R.string.error), getString(R.string.connection_error));
                                }
                                Toast.makeText(SetActivity.this, getString(R.string.file_not_save), Toast.LENGTH_SHORT).show();
                                alertError(getString(R.string.save), getString(R.string.failure));
                            }
                        }
                    });
                } else {
                    if (data.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    } else {
                        alertError(getString(R.string.save), getString(R.string.failure));
                    }

                    Toast.makeText(SetActivity.this, getString(R.string.saveerror), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Drives the staged write as a chain of commands: each successful answer carries the step and
     * part just sent, and this method builds the next command from it until the last step calls
     * the caller's callback. Any failure reports a lost connection if that was the cause and hands
     * the result to the callback; an unknown step ends the chain without a callback.
     */
    void sendWriteCommand(final CommandWriteFile c, final DataCallbackFileWrite callback) {
        Engine.get().sendCommand(c, new DataCallbackFileWrite() {
            @Override
            public void act(Result<CommandWriteFile> data) {
                if (data.getResult() == Result.EnumResult.Success) {


                    // Steps: 1 header, 2 main picture parts, 3 number-and-sign images in 16 parts
                    // with sub-parts, 4 editor part chunks, then 5 and 6 for variable content when
                    // the document has any.
                    switch (data.getCommand().getStep()) {
                        case 1:
                            // The part count for the main picture is width x height / 8 / 512 with
                            // integer division: a 400 x 128 canvas gives 51200 / 8 / 512 = 12
                            // parts.
                            int maxPart = (int) (Math.ceil(data.getCommand().getSize().getHeight() * data.getCommand().getSize().getWidth() / 8 / 512));
                            CommandWriteFileBuilder b1 = new CommandWriteFileBuilder(data.getCommand());


                            sendWriteCommand(b1.setPart(1)
                                    .setStep(2)
                                    .setMaxPart(maxPart)
                                    .build(), callback);
                            break;
                        case 2:
                            CommandWriteFileBuilder b2 = new CommandWriteFileBuilder(data.getCommand());
                            // A part is sent again after each one up to maxPart, so parts 1 to
                            // maxPart + 1 go out: with maxPart 2, parts 1, 2 and 3 are sent before
                            // step 3 starts.
                            if (b2.getPart() <= b2.getMaxPart()) {
                                sendWriteCommand(b2.increasePart().setStep(2).build(), callback);
                                break;
                            }

                            // Step 3 starts at part 1 of 16 with sub-part 1; the command's
                            // maxSubPart gives each part's number of sub-parts.
                            sendWriteCommand(b2.setPart(1)
                                    .setStep(3)
                                    .setMaxPart(16)
                                    .setSubPart(1)
                                    .setSubMaxPart(data.getCommand().maxSubPart(b2.getPart()))
                                    .build(), callback);

                            break;
                        case 3:
                            CommandWriteFileBuilder b3 = new CommandWriteFileBuilder(data.getCommand());
                            // Sub-parts are walked first, then the part number moves on with
                            // sub-parts starting at 1 again; after the last sub-part of part 16
                            // the editor part begins.
                            if (b3.getSubPart() < b3.getSubMaxPart()) {
                                sendWriteCommand(b3.increaseSubPart()
                                        .build(), callback);
                                break;
                            }
                            if (b3.getPart() < b3.getMaxPart()) {
                                sendWriteCommand(b3.setSubPart(1)
                                        .increasePart()
                                        .setSubMaxPart(data.getCommand().maxSubPart(b3.getPart()))
                                        .build(), callback);
                                break;
                            }

                            // Editor chunks are 512 bytes, counted with integer division: a
                            // 1300-byte editor part gives maxPart 2, and the step-4 rule sends
                            // parts 1 to 3.
                            int editorMaxPart = (int) (Math.ceil(data.getCommand().getEditorPartBytes().length / 512));
                            sendWriteCommand(b3.setPart(1)
                                    .setStep(4)
                                    .setMaxPart(editorMaxPart)
                                    .build(), callback);

                            break;
                        case 4:
                            CommandWriteFileBuilder b4 = new CommandWriteFileBuilder(data.getCommand());
                            // Same part rule as step 2; when the parts are done, documents without
                            // variable controls finish here and call the callback.
                            if (b4.getPart() <= b4.getMaxPart()) {
                                sendWriteCommand(b4.increasePart()
                                        .setStep(4)
                                        .build(), callback);
                                break;
                            }


                            //*************DYNAMICS**************
                            if (holder.hasVar()) {
                                // Variable content starts with step 5, parts 1 and 2, then step 6
                                // walks 95 parts with sub-parts counted by maxSubPartDynamic.
                                sendWriteCommand(b4.setPart(1)
                                        .setStep(5)
                                        .setMaxPart(95)
                                        .build(), callback);
                            } else {
                                callback.act(data);
                            }


                            break;
                        case 5:
                            CommandWriteFileBuilder vb1 = new CommandWriteFileBuilder(data.getCommand());
                            // Step 5 has two parts: after part 1 the same step is sent with part
                            // 2, and the answer to part 2 moves on to step 6.
                            if (vb1.getPart() == 1) {
                                sendWriteCommand(vb1.setPart(2)
                                        .setStep(5)
                                        .build(), callback);
                                break;
                            }

                            sendWriteCommand(vb1.setPart(1)
                                    .setStep(6)
                                    .setMaxPart(95)
                                    .setSubPart(1)
                                    .setSubMaxPart(data.getCommand().maxSubPartDynamic(vb1.getPart()))
                                    .build(), callback);
                            break;
                        case 6:
                            CommandWriteFileBuilder b6 = new CommandWriteFileBuilder(data.getCommand());
                            // Same nested walk as step 3; after the last sub-part of the last part
                            // the whole write is complete.
                            if (b6.getSubPart() < b6.getSubMaxPart()) {
                                sendWriteCommand(b6.increaseSubPart()
                                        .build(), callback);
                                break;
                            }

                            if (b6.getPart() < b6.getMaxPart()) {
                                sendWriteCommand(b6.setSubPart(1)
                                        .increasePart()
                                        .setSubMaxPart(data.getCommand().maxSubPartDynamic(b6.getPart())).build(), callback);
                                break;
                            }

                            // End of the chain: the caller's callback gets the last successful
                            // result.
                            callback.act(data);
                            break;
                        // A step outside 1 to 6 stops the chain without calling the callback.
                        default:
                            break;
                    }
                } else {

                    // A failure at any step ends the chain; the caller's callback still runs, so
                    // it can clear the loading state.
                    if (data.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }

                    callback.act(data);
                }
            }
        });
    }

    /**
     * Asks for a local file name, prefilled with the last one; blank names and names containing
     * any of the eight listed characters are rejected with a toast. An accepted name is kept in
     * cfilename and the folder picker opens; onActivityResult writes the file into the chosen
     * folder.
     */
    private void saveDialogShow() {


        final View saveAlertView = View.inflate(this, R.layout.partial_save, null);

        EditText filename = saveAlertView.findViewById(R.id.fileName);

        filename.setText(cfilename);


        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(saveAlertView);

        b.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String name = ((EditText) saveAlertView.findViewById(R.id.fileName)).getText().toString();

                if (name.trim().equals("")) {
                    Toast.makeText(SetActivity.this, getString(R.string.wrong_filename), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each of the eight characters is checked with contains, so "my:label" is rejected
                // because of the colon.
                String forbiden[] = new String[]{"|", "\\", "?", "*", "<", "\"", ":", ">"};
                boolean hasForbiden = false;
                for (int i2 = 0; i2 < 8; i2++) {
                    hasForbiden |= name.contains(forbiden[i2]);
                }

                if (hasForbiden) {
                    Toast.makeText(SetActivity.this, getString(R.string.wrong_filename), Toast.LENGTH_SHORT).show();
                    return;
                }

                // cfilename is static, so the chosen name is also the default the next time either
                // save dialog opens.
                cfilename = name;
                cSaveType = PaperDrawer.Orientation.VERTICAL;
                Intent saveFile = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(saveFile, Constants.FILE_CHOOSER_SAVE);
            }
        });
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        b.show();

    }

    /**
     * Same dialog as saveDialogShow, and it also renames the shared file model in FileDataHolder.
     */
    private void saveDialogShowForPrinter() {
        final View saveAlertView = View.inflate(this, R.layout.partial_save, null);

        EditText filename = saveAlertView.findViewById(R.id.fileName);

        filename.setText(cfilename);


        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(saveAlertView);

        b.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = ((EditText) saveAlertView.findViewById(R.id.fileName)).getText().toString();

                if (name.trim().equals("")) {
                    Toast.makeText(SetActivity.this, getString(R.string.wrong_filename), Toast.LENGTH_SHORT).show();
                    return;
                }

                String forbiden[] = new String[]{"|", "\\", "?", "*", "<", "\"", ":", ">"};
                boolean hasForbiden = false;
                for (int i2 = 0; i2 < 8; i2++) {
                    hasForbiden |= name.contains(forbiden[i2]);
                }

                if (hasForbiden) {
                    Toast.makeText(SetActivity.this, getString(R.string.wrong_filename), Toast.LENGTH_SHORT).show();
                    return;
                }

                cfilename = name;
                // The file model held by FileDataHolder takes the new name.
                FileDataHolder.get().getFileModel().setName(name);

                cSaveType = PaperDrawer.Orientation.VERTICAL;
                Intent saveFile = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(saveFile, Constants.FILE_CHOOSER_SAVE);
            }
        });
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        b.show();
    }

    /**
     * The font_d menu item edits the shared dynamicFont; the answer goes through setDynamicFont,
     * which keeps the current kerning.
     */
    private void handleAutoItemFonts() {
        Intent intent = new Intent(this, FontActivity_.class);
        Bundle extras = new Bundle();
        extras.putParcelable("font", dynamicFont);
        intent.putExtras(extras);
        startActivityForResult(intent, FontActivity.AUTOITEM_FONT_RESULT);
    }

    /**
     * The font_a menu item edits the shared variableFont in the same way through setVariableFont.
     */
    private void handleDynamicItemFonts() {
        Intent intent = new Intent(this, FontActivity_.class);
        Bundle extras = new Bundle();
        extras.putParcelable("font", variableFont);
        intent.putExtras(extras);
        startActivityForResult(intent, FontActivity.DYNAMICITEM_FONT_RESULT);
    }

    /**
     * Writes the local document and turns any exception into a save error alert, with the
     * memory-specific text when the message is "MEMORY".
     */
    private void saveDocument(DocumentFile file) {

        try {
            saveType2(file);
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().equals("MEMORY"))
                alertError(getString(R.string.saveerror), getString(R.string.memorysave));
            else
                alertError(getString(R.string.saveerror), getString(R.string.cannot_save_file));
        }
    }

    /**
     * Static, so it survives activity instances; openDocument, the save dialogs and
     * onActivityResult all read or set it.
     */
    private static String cfilename = "";
    private static PaperDrawer.Orientation cSaveType = PaperDrawer.Orientation.HORIZONTAL;

    /**
     * Written as the 2-byte version in the trailer; openDocument reads it back and version 1 reads
     * the orientation flag.
     */
    private static int fileVersion = 1;

    /**
     * Local document layout: splitter (2 bytes), document header (4-byte count, then 5 bytes per
     * item), item bodies, splitter, then the trailer: orientation flag (1), header offset (4),
     * version (2) and the end marker (3).
     */
    private void saveType2(DocumentFile file) {
        List<Byte> bytes = new ArrayList<>();
        bytes.addAll(Arrays.asList(SPLITTER_BYTES));
        paperDrawer.getCountOfDynamics();
        // The header offset is the list size after the first splitter, 2; openDocument reads it
        // back from length - 9. With one item of 30 bytes, the header is 4 + 5 = 9 bytes, the body
        // sits at 11 to 40, and the second splitter at 41.
        int index = bytes.size();
        bytes.addAll(Arrays.asList(paperDrawer.getOpenDocHeaderBytes()));
        bytes.addAll(Arrays.asList(paperDrawer.getOpenDocBodyBytes()));
        bytes.addAll(Arrays.asList(SPLITTER_BYTES));


        // trailer: orientation flag, header offset, version, end marker
        bytes.add(ByteUtils.getByte(true));
        // Offset and version are written with the same ByteUtils widths that openDocument uses to
        // read them back.
        bytes.addAll(Arrays.asList(ByteUtils.getBytes4(index)));
        bytes.addAll(Arrays.asList(ByteUtils.getBytes2(fileVersion)));
        bytes.addAll(Arrays.asList(END_OF_FILE_FOR_VER_3));


        doSaveAct(file, bytes);
    }

    /**
     * Opens an output stream on the document's URI and writes the whole file in one call; any
     * failure shows a long red toast.
     */
    private void doSaveAct(DocumentFile file, List<Byte> bytes) {
        OutputStream os;
        try {
            os = getContentResolver().openOutputStream(file.getUri());
            // The boxed list is unboxed into a primitive array for the stream.
            os.write(ArrayUtils.toPrimitive(bytes.toArray(new Byte[bytes.size()])));
            os.close();

            Toast.makeText(getBaseContext(), "File saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(getBaseContext(), getString(R.string.file_not_save), Toast.LENGTH_LONG);
            View view = toast.getView();
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(getResources().getColor(R.color.colorWhite));
            text.setShadowLayer(0, 0, 0, 0);
            view.setBackgroundResource(R.color.colorRed);
            toast.show();
        }
    }

    /**
     * Reads the whole document into a buffer sized by file.length(). When the first read returns
     * less, later reads fill the rest in order: a 1000-byte file first read at 600 bytes leaves
     * 400, which the next read copies to offset 600.
     */
    byte[] fullyReadFileToBytes(DocumentFile file) throws IOException {
        int bytesRead;
        int size = (int) file.length();
        byte[] buf = new byte[size];
        byte[] tmpBuf = new byte[size];
        InputStream inputStream = getContentResolver().openInputStream(file.getUri());
        try {
            // The first read goes straight into buf; the loop runs only for the remainder.
            if ((bytesRead = inputStream.read(buf, 0, size)) < size) {
                int readMore = size - bytesRead;
                while (readMore > 0) {
                    bytesRead = inputStream.read(tmpBuf, 0, readMore);
                    // Each later chunk lands right after the bytes already read, at size -
                    // readMore.
                    System.arraycopy(tmpBuf, 0, buf, size - readMore, bytesRead);
                    readMore -= bytesRead;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            inputStream.close();
        }
        return buf;
    }


    /**
     * Loads a local document. The trailer gives the header offset, the header gives the item
     * table, each 5-byte entry gives an item code and body size, and bodies follow the table in
     * order. Each body becomes a control in a fresh holder; when the bodies end in a splitter, the
     * trailer version decides what else is read, and the holder is refreshed with nothing
     * selected.
     */
    private void openDocument(DocumentFile file) throws Exception {
        holder.setLoading(true);
        byte[] bytes;
        int headerSize;
        int currentOffet;
        int currentBodySize;

        // A document that no longer exists returns before anything is read or reset.
        if (!file.exists())
            return;

        cfilename = file.getName();
        if (FileDataHolder.get() != null)
            FileDataHolder.get().setFilename(cfilename);

        bytes = fullyReadFileToBytes(file);

        // For a 98-byte file with two items of 30 and 40 bytes: the header offset is read at 89,
        // the count at 2, the table at 6 to 15, bodies at 16 to 85, the splitter at 86, the flag
        // at 88 and the version at 93.
        int headerOffsetPos = bytes.length - 9;
        checkRange(bytes, headerOffsetPos, 4);

        // The reset comes after the trailer range check, so a file too short for a trailer fails
        // before the current document is discarded.
        resetAll();

        // The header offset comes from the file, so it is range-checked before the count is read
        // from it.
        int mainPointer = ByteUtils.getInt4(bytes, headerOffsetPos);
        checkRange(bytes, mainPointer, 4);
        headerSize = ByteUtils.getInt4(bytes, mainPointer);

        mainPointer += 4;
        // The count must fit the remaining bytes at 5 per table entry before the table is walked.
        checkCount(bytes, mainPointer, headerSize);
        // Bodies start right after the table: the pointer past the count plus 5 bytes per item.
        currentOffet = mainPointer + headerSize * 5;

        for (int i = 0; i < headerSize; i++) {
            byte itemCode = bytes[mainPointer];

            currentBodySize = ByteUtils.getInt4(bytes, mainPointer + 1);
            ControlBase base = deserializeItem(bytes, itemCode, currentOffet, currentBodySize);
            holder.add(base);

            mainPointer += 5;
            currentOffet += currentBodySize;
        }

        // The splitter after the last body marks the trailer section; the flag right after it is
        // read by doVersion1.
        if (ByteUtils.getInt2(bytes, currentOffet) == ByteUtils.getInt2(SPLITTER_BYTES)) {
            currentOffet += 2;

            // The 2-byte version sits 5 bytes from the end, in front of the 3-byte end marker.
            int version = ByteUtils.getInt2(bytes, bytes.length - 5);

            switch (version) {
                case 1:
                    doVersion1(bytes, currentOffet);
            }
            holder.refreshAllAuto();
        }

        holder.deSelect();
        holder.setLoading(false);
        holder.refresh();
    }

    /**
     * Written as offset > length - size rather than offset + size > length, so a huge offset or
     * size cannot overflow int: offset 89 with size 4 in a 98-byte file passes because 89 is not
     * above 94.
     */
    private static void checkRange(byte[] bytes, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset > bytes.length - length)
            throw new IOException("Corrupted document");
    }

    /**
     * Same overflow-free form for a table of 5-byte entries: with 92 bytes left, at most 18
     * entries are allowed.
     */
    private static void checkCount(byte[] bytes, int offset, int count) throws IOException {
        if (offset < 0 || count < 0 || count > (bytes.length - offset) / 5)
            throw new IOException("Corrupted document");
    }

    /**
     * Version 1 holds one flag: true selects vertical orientation for later saves, false
     * horizontal.
     */
    private void doVersion1(byte[] bytes, int currentOffet) {
        cSaveType = ByteUtils.toBool(bytes, currentOffet) ? PaperDrawer.Orientation.VERTICAL : PaperDrawer.Orientation.HORIZONTAL;
    }

    private void resetAll() throws Exception {
        reinitialize();
    }

    /**
     * Builds a control for an item code and hands it a copy of its body. Codes are compared as
     * signed Java bytes, so -56 and -55 match stored byte values 200 and 201. An unknown code
     * leaves the control null, and exceptions during body parsing are only logged.
     */
    private ControlBase deserializeItem(byte[] bytes, byte itemCode, int currentOffet, int currentBodySize) throws Exception {
        ControlBase control = null;

        switch (itemCode) {
            case 1:
                control = new DateControl(this);
                break;
            case 2:
                control = new SerialControl(this);
                break;
            case 3:
                control = new TimeControl(this);
                break;
            // A byte switch matches negative literals only; a stored 200 reads as -56 here.
            case -56:
                control = new BarcodeControl(this);
                break;
            case 100:
                control = new ImageControl(this);
                break;
            case 101:
                control = new TextControl(this);
                break;
            case -55:
                control = new VariableControl(this);
        }
        // The body range comes from the file, so it is checked before the copy.
        checkRange(bytes, currentOffet, currentBodySize);
        byte[] body = new byte[currentBodySize];
        try {
            System.arraycopy(bytes, currentOffet, body, 0, currentBodySize);
            control.setOpenDocBody(body);
            // A date, time or counter body carries the shared font: it replaces dynamicFont, its
            // kerning goes to the drawer, and the holder applies it to every such control, so the
            // last of these items in the file wins.
            if (itemCode == 1 || itemCode == 2 || itemCode == 3) {
                dynamicFont = control.getFontParcel();
                paperDrawer.setDynamicKerning(control.getFontParcel().getKerning());
                dynamicFont.setKerning(paperDrawer.getDynamicKerning());
                holder.setAutoItemFont(dynamicFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return control;
    }


    /**
     * For action bar menus built on the internal MenuBuilder class, turns on item icons through
     * its hidden setOptionalIconsVisible method. A missing method is ignored; any other reflection
     * error becomes a RuntimeException.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // The class is matched by its simple name, so a MenuBuilder from any package passes.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    private boolean isSaveFile = false;

    @Override
    public void onFileSelected(FileDialog dialog, File file) {
        if (isSaveFile && file != null && !file.getName().endsWith(".pm") && !file.getName().endsWith(".PM")) {
            new File(file.getPath() + ".pm");
        }
    }

    String generateRandomWord(int wordLength) {
        Random r = new Random(); // Intialize a Random Number Generator with SysTime as the seed.
        StringBuilder sb = new StringBuilder(wordLength);
        for (int i = 0; i < wordLength; i++) { // For each letter in the word
            char tmp = (char) ('a' + r.nextInt(25)); // Generate a letter between a and y
            sb.append(tmp); // Add it to the String
        }
        return sb.toString();
    }

    /**
     * Loads the editor part fetched from the printer, in the layout built by savePrinterInner.
     * Items are read from the table after the count at offset 12; when the extended marker follows
     * the bodies, the version text and both shared fonts are read back and their kerning goes to
     * the drawer.
     */
    private void openDocument(byte[] bytes) throws Exception {
        holder.setLoading(true);

        // The 12 bytes before the count hold total size, width and height, so the table starts at
        // 16; with two items of 30 and 40 bytes, bodies sit at 26 to 95 and the marker is read at
        // 96.
        int bodyCount = ByteUtils.getInt4(bytes, 12);
        int mainPointer = 16;
        checkCount(bytes, mainPointer, bodyCount);
        int currentOffet = mainPointer + bodyCount * 5;
        for (int i = 0; i < bodyCount; i++) {
            byte itemCode = bytes[mainPointer];
            int currentBodySize = ByteUtils.getInt4(bytes, mainPointer + 1);

            ControlBase base = deserializeItem(bytes, itemCode, currentOffet, currentBodySize);
            holder.add(base);

            mainPointer += 5;
            currentOffet += currentBodySize;
        }

        // A document just read from the printer matches what is stored there, so it starts
        // unmodified.
        holder.setModify(false);


        // The next four bytes are compared with the marker as one 4-byte int.
        if (ByteUtils.getInt4(bytes, currentOffet) == ByteUtils.getInt4(START_EXTENDED)) {
            currentOffet += 4;
            int stringSize = ByteUtils.getInt4(bytes, currentOffet);
            currentOffet += 4;
            checkRange(bytes, currentOffet, stringSize);
            // The version text is read as UTF-8 with its 4-byte length, after a range check on
            // that length.
            fileVersionCreated = new String(bytes, currentOffet, stringSize, "UTF8");
            currentOffet += stringSize;
            // setBytes returns the offset after the bytes it read, so the variable font starts
            // where the dynamic font ends.
            currentOffet = dynamicFont.setBytes(currentOffet, bytes);
            variableFont.setBytes(currentOffet, bytes);
            paperDrawer.setVariableKerning(variableFont.getKerning());
            paperDrawer.setDynamicKerning(dynamicFont.getKerning());
            holder.refreshAllAuto();
        }

        holder.deSelect();
        holder.setLoading(false);
        holder.refresh();
    }

    /**
     * Mirrors the print-ready state changed by printerBtn_click.
     */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * If the read command is gone when the activity returns to the foreground, the user is sent to
     * printer selection and this editor closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (FileDataHolder.get().getCommandReadFile() == null) {
            startActivity(PrinterSelectActivity_.intent(this).get());
            finish();
        }
    }

    /**
     * Leaving is blocked while the printer is armed; with unsaved changes a yes/no dialog asks
     * first, otherwise the activity closes at once.
     */
    @UiThread
    public void menu_back() {
        if (ready)
            return;

        if (holder.isModify()) {
            Utils.ifPositive(SetActivity.this, getString(R.string.warning), getString(R.string.not_save_changes),
                    getString(R.string.yes), getString(R.string.no), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Toggles print-ready. Arming needs a non-empty document saved to the printer, shows a waiting
     * dialog and sends CommandPrintOn for this file; success locks the editor. Disarming sends
     * CommandPrintOff and unlocks it on success. Failures show an error toast, plus an alert for a
     * lost connection.
     */
    @UiThread
    public void printerBtn_click() {
        if (ready == false) {
            if (holder.size() == 0) {
                Toast.makeText(this, getString(R.string.no_item), Toast.LENGTH_SHORT).show();
                return;
            }

            // The printer prints what it stores, so unsaved edits must be saved before arming.
            if (holder.isModify()) {
                Toast.makeText(this, getString(R.string.please_save_first), Toast.LENGTH_SHORT).show();
                return;
            }

            loading(true, R.string.preparing);
            // The file number comes from the read command that opened this editor.
            CommandPrintOn commandPrintOn = new CommandPrintOn(FileDataHolder.get().getCommandReadFile().getFileNo(), CommandPrintOn.TIMEOUT);

            Engine.get().sendCommand(commandPrintOn, new DataCallbackFileWrite() {
                @Override
                public void act(Result<CommandWriteFile> data) {
                    loading(false);
                    if (data.getResult() == Result.EnumResult.Success) {
                        Toast.makeText(SetActivity.this, data.getStringData(), Toast.LENGTH_SHORT).show();
                        // ready is set only after the printer answers, so a failed arm leaves the
                        // editor editable.
                        ready = true;
                        disableAll();
                    } else {
                        if (data.getResult() == Result.EnumResult.NoConnection)
                            alertError(getString(R.string.error), getString(R.string.connection_error));
                        Toast.makeText(SetActivity.this, getText(R.string.error), Toast.LENGTH_SHORT).show();
                        printerBtn.setText(getText(R.string.print_ready_off));
                    }
                }
            });
        } else {
            // The off command carries no file number.
            CommandPrintOff commandPrintOff = new CommandPrintOff();

            Engine.get().sendCommand(commandPrintOff, new DataCallbackFileWrite() {
                @Override
                public void act(Result<CommandWriteFile> data) {
                    if (data.getResult() == Result.EnumResult.Success) {
                        ready = false;
                        enableAll();
                    } else {
                        if (data.getResult() == Result.EnumResult.NoConnection)
                            alertError(getString(R.string.error), getString(R.string.connection_error));
                        Toast.makeText(SetActivity.this, getText(R.string.error), Toast.LENGTH_SHORT).show();
                        printerBtn.setText(getText(R.string.print_ready_on));
                    }
                }
            });
        }
    }

    /**
     * Undoes disableAll by restoring the backgrounds disableAll stored in each view's tag, so it
     * must follow disableAll; it also re-enables the paper, the lock and the drawer.
     */
    private void enableAll() {
        menu_add.setClickable(true);
        menu_add.setBackground((Drawable) menu_add.getTag());

        controlListBtn.setClickable(true);
        controlListBtn.setBackground((Drawable) controlListBtn.getTag());

        menu_pop.setClickable(true);
        menu_pop.setBackground((Drawable) menu_pop.getTag());

        menu_save.setClickable(true);
        menu_save.setBackground((Drawable) menu_save.getTag());

        menu_back.setClickable(true);
        menu_back.setBackground((Drawable) menu_back.getTag());

        printerBtn.setText(getText(R.string.print_ready_off));
        printerBtn.setBackground((Drawable) printerBtn.getTag());

        paper.setEnabled(true);
        paper.setClickable(true);
        paper_spoon.setEnabled(true);
        lockDrag.setClickable(true);
        paper.setBackgroundColor(Color.TRANSPARENT);

        paperDrawer.enable();
        holder.refresh();

        bar.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorPrimary));
    }

    /**
     * Locks editing while the printer is armed: each top bar button saves its background in its
     * tag before turning gray, and the paper, lock and drawer are disabled with the selection
     * cleared.
     */
    private void disableAll() {
        menu_add.setClickable(false);
        menu_add.setTag(menu_add.getBackground());
        menu_add.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));

        controlListBtn.setClickable(false);
        controlListBtn.setTag(controlListBtn.getBackground());
        controlListBtn.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));

        menu_pop.setClickable(false);
        menu_pop.setTag(menu_pop.getBackground());
        menu_pop.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));

        menu_save.setClickable(false);
        menu_save.setTag(menu_save.getBackground());
        menu_save.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));

        menu_back.setClickable(false);
        menu_back.setTag(menu_back.getBackground());
        menu_back.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));

        // printerBtn's tag keeps its previous background for enableAll, while it shows the armed
        // colour and text.
        printerBtn.setTag(printerBtn.getBackground());
        printerBtn.setBackgroundColor(Color.parseColor("#b9ff99"));
        printerBtn.setText(getText(R.string.print_ready_on));
        paper_spoon.setEnabled(false);
        lockDrag.setClickable(false);

        holder.deSelect();
        paperDrawer.disable();

        bar.setTag(bar.getBackground());
        bar.setBackgroundColor(CurrentApplication.getResource().getColor(R.color.colorGray));
    }

    /**
     * Used by the loading state: restores clickability and enables paper and drawer without
     * touching backgrounds, so tags set by disableAll stay unchanged.
     */
    private void enableAllSimple() {
        menu_add.setClickable(true);

        controlListBtn.setClickable(true);

        menu_pop.setClickable(true);

        menu_save.setClickable(true);
        menu_back.setClickable(true);

        paper.setEnabled(true);
        paper.setClickable(true);
        paper_spoon.setEnabled(true);
        lockDrag.setClickable(true);
        paper.setBackgroundColor(Color.TRANSPARENT);

        paperDrawer.enable();
        holder.refresh();
    }

    /**
     * Counterpart for loading(true): stops input and clears the selection, leaving button
     * backgrounds and tags unchanged.
     */
    private void disableAllSimple() {
        menu_add.setClickable(false);

        controlListBtn.setClickable(false);

        menu_pop.setClickable(false);

        menu_save.setClickable(false);

        paper_spoon.setEnabled(false);
        lockDrag.setClickable(false);

        holder.deSelect();
        paperDrawer.disable();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the holder, the drawer and the touch pump registered on paper_spoon. With no
        // read file onCreate finished before a holder was made.
        if (holder != null)
            holder.cleanUp();
        if (this.paperDrawer != null) {
            this.paperDrawer.dispose();
            this.paperDrawer = null;
        }
        TouchPumper.destroy(paper_spoon);
    }


    /**
     * Shows a waiting dialog and blocks input while work runs; loading(false) hides it and
     * re-enables editing.
     */
    @Override
    public void loading(boolean state) {

        if (state) {
            alertWaiting(getString(R.string.please_wait), getString(R.string.saving_data));
            disableAllSimple();
        } else {
            alertHideImid();
            enableAllSimple();
        }
    }

    /**
     * Same as loading(boolean) with a chosen message, shown by a dialog from alertHighImpWaiting.
     */
    public void loading(boolean state, int messageId) {
        if (state) {
            // Both branches of the conditional give please_wait, so the title is fixed and only
            // the message varies.
            alertHighImpWaiting(getString(messageId).length() >= 0 ? getString(R.string.please_wait) : getString(R.string.please_wait), getString(messageId));
            disableAllSimple();
        } else {
            alertHideImid();
            enableAllSimple();
        }
    }
}

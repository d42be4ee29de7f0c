/*
 * Keeps the editor's controls as a list and tracks which one is selected, passing the selected
 * control's destroy, drag, select and invalidate events on to listeners registered on the holder.
 * Selecting a control, through add, selectByLocation or reselectSelected, attaches the holder's
 * handlers to it and then marks it selected, passing along the previous selection. Drag and
 * selection events also fire the invalidate callback. A destroyed control is removed from the list
 * and reported to the change callback. The loading flag starts true, and while it is set selection
 * events are dropped and add leaves the modified flag alone.
 */
package com.selsatra.editor.biz;

import android.graphics.PointF;

import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.controls.ImageControl;
import com.selsatra.editor.controls.SerialControl;
import com.selsatra.editor.controls.TextControl;
import com.selsatra.editor.controls.TimeControl;
import com.selsatra.editor.controls.VariableControl;
import com.selsatra.editor.listners.DestoryEventListner;
import com.selsatra.editor.listners.DragChangeListner;
import com.selsatra.editor.listners.SelectedChangeListner;
import com.selsatra.editor.parcels.FontParcel;

import java.util.ArrayList;

/**
 * Only add is overridden, so the other inherited list methods change the contents without any
 * selection or callback wiring.
 */
public class ControlHolder extends ArrayList<ControlBase>
{
    /**
     * Fired after a control is added and after a destroyed control has been removed.
     */
    private Callback changeCallback;
    private DestoryEventListner destoryEventListner;
    private Callback invalidateCallback;
    private DragChangeListner dragChangeListner;
    private SelectedChangeListner selectedChangeListner;
    /**
     * The control last given the holder's handlers; it is cleared by a deselect event, by its own
     * destruction or by dispose.
     */
    private ControlBase selectedControl = null;
    /**
     * Set to true by add only outside loading; otherwise it changes only through setModify.
     */
    private boolean modify;
    /**
     * While true, handleSelect returns at once, so no selection listener or invalidate call runs.
     */
    private boolean loading = true;

    public ControlBase getSelectedControl()
    {
        return selectedControl;
    }

    /**
     * The field is overwritten before the null check, so passing null only forgets the selection
     * and does not deselect the old control. Each call hands the control new handler objects.
     */
    public void setSelectedControl(final ControlBase selectedControl)
    {
        // Read before the field is overwritten, so the control can be told which one was selected
        // before it.
        ControlBase prevSelect = this.selectedControl;
        this.selectedControl = selectedControl;
        if (selectedControl == null)
        {
            return;
        }
        selectedControl.setOnDestroyEvent(new DestoryEventListner()
        {
            @Override
            public void onDestroyEvent(ControlBase control)
            {
                handleDestroy(control);
            }
        });
        this.selectedControl.setOnDragChangeListner(new DragChangeListner()
        {
            @Override
            public void onDragChangeListner(ControlBase control, float x, float y, boolean state)
            {
                handleDrag(control, x, y, state);
            }
        });
        this.selectedControl.setOnSelectChangeListner(new SelectedChangeListner()
        {
            @Override
            public void onSelectChange(ControlBase control, ControlBase prevSelectedControl, boolean isSelected)
            {
                handleSelect(control, prevSelectedControl, isSelected);
            }
        });
        // The two-argument form forwards null in place of the object it received.
        this.selectedControl.setOnInvalidateListner(new Callback()
        {
            @Override
            public void act(ControlBase control)
            {
                if (invalidateCallback != null)
                {
                    invalidateCallback.act(control);
                }
            }

            @Override
            public void act(ControlBase control, Object con)
            {
                if (invalidateCallback != null)
                {
                    invalidateCallback.act(control, null);
                }
            }
        });

        // Runs after the handlers are attached, so a select event the control raises here goes
        // through handleSelect.
        selectedControl.setSelected(true, prevSelect);
    }

    public DestoryEventListner getDestoryEventListner()
    {
        return destoryEventListner;
    }

    public void setDestoryEventListner(DestoryEventListner destoryEventListner)
    {
        this.destoryEventListner = destoryEventListner;
    }

    public DragChangeListner getDragChangeListner()
    {
        return dragChangeListner;
    }

    public void setDragChangeListner(DragChangeListner dragChangeListner)
    {
        this.dragChangeListner = dragChangeListner;
    }

    public SelectedChangeListner getSelectedChangeListner()
    {
        return selectedChangeListner;
    }

    public void setSelectedChangeListner(SelectedChangeListner selectedChangeListner)
    {
        this.selectedChangeListner = selectedChangeListner;
    }

    /**
     * Deselects the tracked control, then any other control that still reports itself selected, so
     * several selected controls are all cleared. The field itself is only nulled when a deselect
     * event reaches handleSelect outside loading.
     */
    public void deSelect()
    {
        if (selectedControl != null)
        {
            selectedControl.setSelected(false, null);
        }
        for (ControlBase control : this)
        {
            if (control.isSelected())
            {
                control.setSelected(false, null);
            }
        }
    }

    /**
     * Every drag event goes to the listener, but a redraw is requested only while isDrag is true,
     * so the end call from stopDragging notifies without invalidating.
     */
    private void handleDrag(final ControlBase control, final float deltaX, final float deltaY, final boolean isDrag)
    {
        if (dragChangeListner != null)
        {
            dragChangeListner.onDragChangeListner(control, deltaX, deltaY, isDrag);
        }
        if (isDrag && invalidateCallback != null)
            invalidateCallback.act(control);
    }

    /**
     * A deselect clears selectedControl whichever control sent it. The invalidate call runs for
     * both select and deselect.
     */
    private void handleSelect(final ControlBase control, final ControlBase prevSelectedControl, final boolean isSelected)
    {
        if (loading)
            return;
        if (!isSelected)
            selectedControl = null;
        if (selectedChangeListner != null)
        {
            selectedChangeListner.onSelectChange(control, prevSelectedControl, isSelected);
        }
        if (invalidateCallback != null)
        {
            invalidateCallback.act(control);
        }
    }

    /**
     * The destroy listener sees the control while it is still in the list. The invalidate call
     * runs before and after the removal, then the change callback runs.
     */
    private void handleDestroy(final ControlBase control)
    {
        if (destoryEventListner != null)
        {
            destoryEventListner.onDestroyEvent(control);
        }
        if (invalidateCallback != null)
        {
            invalidateCallback.act(control);
        }
        // Cleared before removal so the selection never refers to a control that is no longer
        // held.
        if (selectedControl == control)
            selectedControl = null;
        remove(control);
        if (invalidateCallback != null)
        {
            invalidateCallback.act(control);
        }
        if (changeCallback != null)
            changeCallback.act(control);

    }

    public void setInvalidateCallback(final Callback callback)
    {
        invalidateCallback = callback;
    }

    /**
     * Every added control becomes the selection, so after a batch of adds the last one is
     * selected. The change callback fires even during loading.
     */
    @Override
    public boolean add(ControlBase control)
    {
        boolean added = super.add(control);
        setSelectedControl(control);
        if (changeCallback != null)
            changeCallback.act(control);
        if (!loading)
            setModify(true);
        return added;
    }

    /**
     * Tests the screen point shifted by the offset, so screen (10, 20) with offset (100, 0) checks
     * (110, 20). When no control contains the point, everything is deselected and null is
     * returned.
     */
    public ControlBase selectByLocation(float screenX, float screenY, float offsetX, float offsetY)
    {
        PointF location = new PointF(screenX + offsetX, screenY + offsetY);
        // prefer a control other than the selected one when several overlap the location
        for (ControlBase control : this)
        {
            if (control != selectedControl && control.isInSide(location))
            {
                setSelectedControl(control);
                return control;
            }
        }
        // Reached only when no other control contains the point, so this pass can only find the
        // current selection and re-run its wiring.
        for (ControlBase control : this)
        {
            if (control.isInSide(location))
            {
                setSelectedControl(control);
                return control;
            }
        }
        deSelect();
        return null;
    }
    /**
     * Unlike selectByLocation, it applies no offset and never changes the selection; it returns
     * the first hit in list order.
     */
    public ControlBase getByLocation(float screenX, float screenY, boolean reDeSelect)
    {
        PointF location = new PointF(screenX, screenY);
        for (ControlBase control : this)
        {
            if (control.isInSide(location))
            {
                return control;
            }
        }
        if (reDeSelect)
            deSelect();
        return null;
    }
    /**
     * Re-runs the handler wiring and setSelected for the current control, which is then passed as
     * its own previous selection.
     */
    public void reselectSelected()
    {

        if (selectedControl != null)
        {
            setSelectedControl(selectedControl);
        }

    }

    /**
     * The screen coordinates become the new left and top directly. The deltas are only passed on
     * to the drag listener. Nothing happens without a selection.
     */
    public void dragToLocation(float screenX, float screenY, float deltaX, float deltaY)
    {
        if (selectedControl != null)
        {
            selectedControl.setLeft(screenX).setTop(screenY);
            handleDrag(selectedControl, deltaX, deltaY, true);
        }
    }

    public void stopDragging()
    {
        if (selectedControl != null)
        {
            // The -1 deltas go with isDrag false to mark the end of a drag.
            handleDrag(selectedControl, -1, -1, false);
        }
    }

    /**
     * Returns the first TimeControl in list order, or null.
     */
    public ControlBase getTime()
    {
        for (ControlBase control : this)
        {
            if (control instanceof TimeControl)
                return control;
        }
        return null;
    }

    public ControlBase getSerial()
    {
        for (ControlBase control : this)
        {
            if (control instanceof SerialControl)
                return control;
        }
        return null;
    }

    /**
     * Reuses the drag path with -1 deltas, so listeners get a drag event with isDrag true and the
     * view is invalidated.
     */
    public void moveSelectionTo(float left, float top)
    {
        dragToLocation(left, top, -1, -1);
    }

    /**
     * Applies to each control that is not an instance of TextControl, ImageControl or
     * VariableControl, subclasses included, and redraws each one.
     */
    public void setAutoItemFont(FontParcel parcel)
    {
        for (ControlBase control : this)
        {
            if (control instanceof TextControl || control instanceof ImageControl || control instanceof VariableControl)
                continue;
            control.setFontParcel(parcel);
            control.refresh();
        }

    }

    /**
     * Only VariableControl instances get the parcel and a refresh.
     */
    public void setVaribaleFont(FontParcel parcel)
    {
        for (ControlBase control : this)
        {
            if (control instanceof VariableControl)
            {
                control.setFontParcel(parcel);
                control.refresh();
            }
        }
    }

    /**
     * Uses the same type filter as setAutoItemFont.
     */
    public void refreshAllAuto()
    {
        for (ControlBase control : this)
        {
            if (control instanceof TextControl || control instanceof ImageControl || control instanceof VariableControl)
                continue;
            control.refresh();
        }
    }

    public void refreshAllVariable()
    {
        for (ControlBase control : this)
        {
            if (control instanceof VariableControl)
                control.refresh();
        }
    }

    /**
     * Changes kerning on each control's current parcel without refreshing, so it shows after a
     * later refresh such as refreshAllAuto.
     */
    public void setDynamicKerning(int kerning)
    {
        for (ControlBase control : this)
        {
            if (control instanceof TextControl || control instanceof ImageControl || control instanceof VariableControl)
                continue;
            control.getFontParcel().setKerning(kerning);

        }
    }

    public void setVariableKerning(int kerning)
    {
        for (ControlBase control : this)
        {
            if (control instanceof VariableControl)
                control.getFontParcel().setKerning(kerning);
        }
    }

    public void refresh()
    {
        for (ControlBase control : this)
        {
            control.refresh();
        }
    }

    /**
     * Drops the listeners and empties the list without calling destroy on the controls. The change
     * callback is kept.
     */
    public void dispose()
    {
        if (selectedControl != null)
            selectedControl = null;
        destoryEventListner = null;
        dragChangeListner = null;
        selectedChangeListner = null;
        invalidateCallback = null;
        this.clear();
    }

    public Callback getChangeCallback()
    {
        return changeCallback;
    }

    public void setChangeCallback(Callback changeCallback)
    {
        this.changeCallback = changeCallback;
    }

    public boolean isModify()
    {
        return modify;
    }

    public void setModify(boolean modify)
    {
        this.modify = modify;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * Calls destroy on each control, catching exceptions one by one so a failing control does not
     * stop the rest, then empties the list. The loop bound is re-read from the list each pass.
     */
    public void cleanUp()
    {
        for (int i = 0; i < this.toArray().length; i++)
        {
            try
            {
                this.get(i).destroy();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        this.clear();
    }

    /**
     * True as soon as one VariableControl is found.
     */
    public boolean hasVar()
    {
        for (ControlBase item : this)
        {
            if (item instanceof VariableControl)
                return true;
        }
        return false;
    }
}

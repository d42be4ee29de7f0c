/*
 * A stepper control built from a seek bar, plus and minus buttons and a value label inflated from
 * a layout. Every change from the buttons, the seek bar or XML attributes goes through
 * setProgress, which snaps the value to a whole number of steps, drops it if out of range, and
 * calls update to mirror the stored step count into the seek bar and label.
 */
package com.selsatra.editor.uc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsatra.editor.R;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.listners.RepeatListener;

import java.util.Locale;

public class Csl extends LinearLayout {

    // Held in step units; the real value is progress * step.
    private float progress;
    private TextView valueText;
    private TextView unitText;
    private SeekBar seekBar;
    private ImageButton plusButton;
    private ImageButton minusButton;

    /**
     * Set only while update() pushes values into the seek bar, so its change listener can tell
     * programmatic moves from user drags.
     */
    private boolean updating;
    private float step = 1;
    private float min = 0;
    private float max = 100;

    /**
     * Kept so init can resolve XML attributes against the same default style the superclass
     * received.
     */
    private final int defStyleAttr;

    public Csl(Context context) {
        super(context);
        this.defStyleAttr = 0;
        init(context, null);
    }

    public Csl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defStyleAttr = 0;
        init(context, attrs);
    }

    public Csl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defStyleAttr = defStyleAttr;
        init(context, attrs);
    }

    public Csl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.defStyleAttr = defStyleAttr;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.csd, this);
        plusButton = findViewById(R.id.rb);
        minusButton = findViewById(R.id.lb);
        seekBar = findViewById(R.id.sb);
        valueText = findViewById(R.id.tv);
        unitText = findViewById(R.id.unit);

        plusButton.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getProgress is in step units, so multiplying by step gives the real value;
                // adding one step moves up one notch, and setProgress ignores the result once it
                // passes max.
                setProgress((getProgress() * step + step));
            }
        }));

        minusButton.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the plus button but one step down; results below min are ignored.
                setProgress((getProgress() * step - step));
            }
        }));

        // Step is applied first because max and progress are both converted into step counts, and
        // progress comes last so the bounds already hold; a progress attribute outside them is
        // ignored and progress stays at 0.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.Csl, defStyleAttr, 0);
        setStep(attributeArray.getFloat(R.styleable.Csl_csl_step, 1));
        setMin(attributeArray.getFloat(R.styleable.Csl_csl_min, 0));
        setMax(attributeArray.getFloat(R.styleable.Csl_csl_max, 100));
        setProgress(attributeArray.getFloat(R.styleable.Csl_csl_progress, 0));
        CharSequence text = attributeArray.getText(R.styleable.Csl_csl_text);
        setText(text != null ? text.toString() : null);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Skips the callback that update() itself triggers through seekBar.setProgress, which
                // would otherwise feed the value back into setProgress.
                if (!updating) {
                    // The seek bar position is a step count, converted back to a real value here.
                    setProgress(position * step);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Takes a real value: with step 0.5, 2.3 becomes round(4.6) = 5 steps, shown as 2.5.
     * Out-of-range values return without changing anything.
     */
    public void setProgress(float progress) {
        progress = Math.round(progress / step);
        if (progress > Math.round(max / step)) {
            return;
        }

        // The lower bound is checked on the value rounded to one decimal, the precision the label
        // shows.
        String value = String.format(Locale.US, "%.1f", progress * step);
        if (Float.parseFloat(value) < min) {
            return;
        }

        this.progress = progress;
        update();
    }

    public float getProgressReal() {
        return progress * step;
    }

    public float getStep() {
        return step;
    }

    /**
     * Re-applies max so the seek bar range is recomputed in the new step units; the stored step
     * count is not rescaled, so the real value changes with the step.
     */
    public void setStep(float step) {
        this.step = step;
        setMax(max);
        update();
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        // The seek bar range is max expressed in steps, e.g. max 100 with step 0.5 gives 200
        // positions.
        seekBar.setMax(Math.round(max / step));
        update();
    }

    private void update() {
        updating = true;
        seekBar.setMax(Math.round(max / step));
        // progress holds a whole number from Math.round in setProgress, so the cast drops nothing.
        seekBar.setProgress((int) progress);
        valueText.setText(Utils.toArabic(String.format("%.1f", progress * step)));
        updating = false;
    }

    public String getText() {
        // Returns the step count as an integer string, not the unit label that setText sets.
        return String.valueOf((int) getProgress());
    }

    public void setText(String text) {
        unitText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a LinearLayout does not disable its children, so the interactive ones are
        // switched explicitly.
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
    }

}

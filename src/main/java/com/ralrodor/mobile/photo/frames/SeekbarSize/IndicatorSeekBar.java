/*
 * Every value change, from touch or from the setters, goes through moveTo, which clamps to
 * min..max, skips an unchanged value, redraws and notifies the listener. valueAt maps a touch x to
 * a value and onDraw maps progress back to x, both over the same track ends inset by the thumb
 * radius. progress stays a float; the int shown and reported is its rounding. setMin and setMax
 * re-clamp the current value at once, so narrowing the range can notify the listener.
 */
package com.ralrodor.mobile.photo.frames.SeekbarSize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar that prints its value above the thumb, so the number follows the finger.
 * The range runs from min to max (0 to 100 until set). The listener hears every change of value,
 * from a drag or from setProgress, with the value rounded to an int and as the float itself.
 */
public class IndicatorSeekBar extends View {

    /**
     * setMin and setMax don't check each other; with min above max, the clamp in moveTo always
     * yields min.
     */
    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private OnSeekChangeListener listener;

    private final float thumbRadius;
    private final float textGap;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        textGap = 4 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.parseColor("#3F51B5"));
        progressPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.DKGRAY);
        // scaledDensity makes the text follow the user's font-size setting, unlike the dp sizes
        // above.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMin(float min) {
        this.min = min;
        moveTo(progress, false);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        moveTo(progress, false);
        invalidate();
    }

    /**
     * The value is kept within min..max. A change is reported with fromUserTouch false.
     */
    public void setProgress(float progress) {
        moveTo(progress, false);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The thumb's whole-number value, which is also the number shown.
     */
    private int thumbPosition() {
        // Math.round rounds halves up, so 2.5 shows 3 and -2.5 shows -2.
        return Math.round(progress);
    }

    private void moveTo(float value, boolean fromUserTouch) {
        float clamped = Math.max(min, Math.min(max, value));
        // Exact float compare: a touch on the same value, or a setter passing the current one,
        // reports nothing.
        if (clamped == progress) {
            return;
        }
        // Read before progress changes so the section check below compares old and new rounding.
        // Example: 2.4 to 2.6 turns 2 into 3 and fires both callbacks; 2.6 to 2.9 fires only
        // onProgressChanged.
        int oldPosition = thumbPosition();
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, thumbPosition(), progress, fromUserTouch);
            if (thumbPosition() != oldPosition) {
                listener.onSectionChanged(this, thumbPosition(), String.valueOf(thumbPosition()), fromUserTouch);
            }
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * The value under a touch at x. A touch beyond either end gives that end's value.
     */
    private float valueAt(float x) {
        float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
        fraction = Math.max(0f, Math.min(1f, fraction));
        // Example: range 10..20 and a touch a quarter along gives 12.5, which shows as 13.
        return min + fraction * (max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Start is reported with the old position, before the thumb jumps to the finger.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this, thumbPosition());
                }
                moveTo(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting at a new point moves the thumb there, and that change is reported before
                // onStopTrackingTouch.
                moveTo(valueAt(event.getX()), true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // One line of text (ascent is negative, so descent minus ascent is its height), the gap,
        // and the thumb's diameter, plus padding.
        int height = (int) (getPaddingTop() + metrics.descent - metrics.ascent + textGap
                + 2 * thumbRadius + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Thumb row sits at the bottom and the text above it, in the order onMeasure stacks them.
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        // With max at or below min the thumb is drawn at the left end, avoiding a division by zero
        // or a flipped fraction.
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float thumbX = trackLeft() + fraction * (trackRight() - trackLeft());
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, trackPaint);
        canvas.drawLine(trackLeft(), centerY, thumbX, centerY, progressPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, progressPaint);
        // Baseline set so the text's descent ends textGap above the top of the thumb.
        canvas.drawText(String.valueOf(thumbPosition()), thumbX,
                centerY - thumbRadius - textGap - textPaint.getFontMetrics().descent, textPaint);
    }

    public interface OnSeekChangeListener {
        /**
         * progress is progressFloat rounded to the nearest int.
         */
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        /**
         * Called when a finger goes down on the bar, before the thumb jumps under it.
         */
        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);

        /**
         * The bar has no tick marks, so each whole number is a section: this is called when the
         * rounded value changes, with that value as its text.
         */
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch);
    }
}

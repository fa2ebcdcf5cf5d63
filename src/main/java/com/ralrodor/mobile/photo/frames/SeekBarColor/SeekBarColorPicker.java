/*
 * Touch sets the value through valueAt, and that one value drives both the listener's colour, from
 * colorAt, and the thumb's place and fill in onDraw. The strip is a LinearGradient built in
 * onSizeChanged from the same colour list, spaced evenly as colorAt assumes, so the thumb's fill
 * matches the strip under it. The value changes only by touch, and every callback is skipped while
 * no listener is set.
 */
package com.ralrodor.mobile.photo.frames.SeekBarColor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of colours, black through the hues to white, with a thumb the user slides along it.
 * The colour under the thumb is reported with the thumb's place on the strip as a value from 0
 * (left end) to 100 (right end). The thumb starts at the left, on black.
 */
public class SeekBarColorPicker extends View {

    /**
     * Eight colours make seven equal segments; the gradient gets no positions array, so it spaces
     * them evenly, matching colorAt.
     */
    private static final int[] STRIP_COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private int value = 0;
    private OnSeekBarColorChangedListener listener;

    private final float thumbRadius;
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF stripRect = new RectF();

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 10dp in pixels; it also sets the strip's thickness (one radius) and the inset at each
        // end.
        thumbRadius = 10 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.DKGRAY);
    }

    public void setOnSeekBarColorChangedListener(OnSeekBarColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The strip's colour at a value 0..100, blended between its two nearest colours.
     * For example 50 lies halfway between green and cyan.
     */
    private int colorAt(int value) {
        // Maps 0..100 onto 0..7 segment units. Example: 20 gives 1.4, so index 1 (red) to yellow
        // with t = 0.4; green becomes round(255 × 0.4) = 102, giving rgb(255, 102, 0).
        float scaled = value / 100f * (STRIP_COLORS.length - 1);
        // At 100, scaled is 7, which would pick a pair past the end; capping the index at 6 leaves
        // t = 1 and returns white.
        int index = Math.min((int) scaled, STRIP_COLORS.length - 2);
        float t = scaled - index;
        int from = STRIP_COLORS[index];
        int to = STRIP_COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    private float stripLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float stripRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private int valueAt(float x) {
        // Clamped before scaling, so a touch past either end gives 0 or 100. Example: strip from
        // 20 to 220, x = 120 gives 0.5 and value 50.
        float fraction = (x - stripLeft()) / (stripRight() - stripLeft());
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on down is what lets the view get the move and up events of the
            // gesture; start is reported before the first change.
            case MotionEvent.ACTION_DOWN:
                value = valueAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onStartTrackingTouch(colorAt(value), value);
                    listener.onColorChanged(colorAt(value), value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                value = valueAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colorAt(value), value);
                }
                return true;
            // Up and cancel leave the thumb where it is and report the value from the last down or
            // move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(colorAt(value), value);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is the thumb's diameter plus padding; resolveSize lets the parent's spec
        // overrule it, while the width takes whatever the parent offers.
        int height = (int) (getPaddingTop() + 2 * thumbRadius + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerY = getPaddingTop() + thumbRadius;
        // Strip and gradient depend on the width, so they are rebuilt here on each size change
        // rather than in every draw.
        stripRect.set(stripLeft(), centerY - thumbRadius / 2, stripRight(), centerY + thumbRadius / 2);
        stripPaint.setShader(new LinearGradient(stripRect.left, 0, stripRect.right, 0,
                STRIP_COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(stripRect, thumbRadius / 2, thumbRadius / 2, stripPaint);
        float thumbX = stripLeft() + value / 100f * (stripRight() - stripLeft());
        float centerY = getPaddingTop() + thumbRadius;
        thumbPaint.setColor(colorAt(value));
        // Radius is cut by the ring's stroke width so the ring, drawn centred on the circle's
        // edge, stays inside the thumb radius.
        canvas.drawCircle(thumbX, centerY, thumbRadius - ringPaint.getStrokeWidth(), thumbPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius - ringPaint.getStrokeWidth(), ringPaint);
    }

    public interface OnSeekBarColorChangedListener {
        /**
         * Called as the finger goes down and on every move, with the colour under the thumb.
         */
        void onColorChanged(int color, int valueOnChangedListener);

        void onStartTrackingTouch(int color, int valueOnChangedListener);

        void onStopTrackingTouch(int color, int valueOnChangedListener);
    }
}

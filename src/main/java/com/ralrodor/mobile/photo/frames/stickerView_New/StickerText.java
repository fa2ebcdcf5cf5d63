/*
 * Holds a text, a paint and the StaticLayout built from them. Width and height are read from that
 * layout, so they change only when refreshLayout runs. Callers set the text and style, then call
 * refreshLayout before the sticker is added, measured or drawn. StickerView reads getWidth and
 * getHeight to centre, hit-test and outline the sticker, and calls draw under its matrix.
 */
package com.ralrodor.mobile.photo.frames.stickerView_New;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker. The setters only change the paint; refreshLayout lays the text out again with
 * them. StickerView places, moves, scales and rotates it through its matrix.
 */
public class StickerText {

    /**
     * The text screen's preview starts at 35 sp and its size is not handed over, so stickers use
     * that size.
     */
    private static final float TEXT_SIZE_SP = 35;

    /**
     * The paint is anti-aliased, and every layout is built on this one paint.
     */
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * It starts empty, so the constructor's first layout measures nothing and has zero width.
     */
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Never null after construction; only refreshLayout replaces it.
     */
    private StaticLayout layout;
    /**
     * Maps the sticker's own coordinates, (0, 0) to (getWidth(), getHeight()), onto the view.
     */
    final Matrix matrix = new Matrix();

    public StickerText(Context context) {
        // applyDimension turns 35 sp into pixels with the display's scaled density; at a scale of
        // 2 that is 70 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.getResources().getDisplayMetrics()));
        refreshLayout();
    }

    /**
     * The spans of the text (one colour per character from the editor) are kept.
     */
    public void setText(Spannable text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * A radius of 0 removes the shadow, as in TextView.
     */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * A shader paints over the colour spans; null leaves them showing.
     */
    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Lays the text out as wide as its longest line, one line per line break of the text.
     */
    public void refreshLayout() {
        // The widest line is measured with the paint's current size and typeface, so setTypeface
        // must come before this call. Rounding up keeps that line from wrapping: 120.3 px gives a
        // width of 121.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // A spacing multiplier of 1 and an extra of 0 keep the font's own line height; includePad
        // false leaves out the extra top and bottom padding.
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
    }

    int getWidth() {
        return layout.getWidth();
    }

    int getHeight() {
        return layout.getHeight();
    }

    /**
     * Draws in the sticker's own coordinates; the caller applies the matrix.
     */
    void draw(Canvas canvas) {
        layout.draw(canvas);
    }
}

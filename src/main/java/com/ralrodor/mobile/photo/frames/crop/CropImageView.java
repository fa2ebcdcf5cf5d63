/*
 * setImage stores the bitmap and sets the starting box; after that, every draw and every touch
 * first calls fit to work out the bitmap-to-view mapping from the current size. Touches are turned
 * into bitmap pixels, so the box state stays in bitmap pixels and getCropRect can be used directly
 * for a bitmap crop. A down picks the mode and records the starting box or the anchor, moves apply
 * it and redraw, and up or cancel ends it. setImage has to come before the view draws or is
 * touched, since both read the bitmap.
 */
package com.ralrodor.mobile.photo.frames.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted and centred, with a crop box of aspectX:aspectY over it. Dragging inside
 * the box moves it; dragging a corner resizes it about the opposite corner. The box is kept in
 * bitmap pixels as a whole number of aspect units (units*aspectX by units*aspectY), so its sides
 * always keep the exact ratio, and it is clamped so that it never leaves the image.
 */
public class CropImageView extends View {
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

    private Bitmap bitmap;
    private int aspectX, aspectY;
    /**
     * Example: at 4:3 with units 100 the box is 400 by 300 bitmap pixels.
     */
    private int boxLeft, boxTop, units;

    // Bitmap to view mapping, worked out from the view size before drawing and on each touch.
    private float scale, offsetX, offsetY;
    private final Matrix matrix = new Matrix();
    private final Paint shadePaint = new Paint();
    private final Paint boxPaint = new Paint();
    // Half the side of the square around each corner that grabs it, in view pixels.
    private final float handleSize;

    private int mode = MODE_NONE;
    private float downX, downY;
    private int downLeft, downTop;
    // For a resize: the fixed corner and the side (+1 or -1) the dragged corner lies on.
    private int anchorX, anchorY, dirX, dirY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handleSize = 24 * getResources().getDisplayMetrics().density;
    }

    /**
     * Starts with the largest box of the given aspect that fits the image, centred.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // Integer division: a 1000×700 image at 4:3 gives min(250, 233) = 233 units, a 932×699 box
        // at left 34, top 0.
        units = Math.min(bitmap.getWidth() / aspectX, bitmap.getHeight() / aspectY);
        boxLeft = (bitmap.getWidth() - units * aspectX) / 2;
        boxTop = (bitmap.getHeight() - units * aspectY) / 2;
        invalidate();
    }

    /**
     * The box in bitmap pixels.
     */
    public Rect getCropRect() {
        return new Rect(boxLeft, boxTop, boxLeft + units * aspectX, boxTop + units * aspectY);
    }

    private void fit() {
        // Example: a 1000×500 bitmap in a 500×500 view gives scale 0.5, offsetX 0 and offsetY 125.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, null);

        Rect box = getCropRect();
        float left = offsetX + box.left * scale, top = offsetY + box.top * scale;
        float right = offsetX + box.right * scale, bottom = offsetY + box.bottom * scale;
        float imageRight = offsetX + bitmap.getWidth() * scale, imageBottom = offsetY + bitmap.getHeight() * scale;
        // The image outside the box is darkened: bands above and below, then left and right.
        canvas.drawRect(offsetX, offsetY, imageRight, top, shadePaint);
        canvas.drawRect(offsetX, bottom, imageRight, imageBottom, shadePaint);
        // Side bands run only from the box's top to its bottom, so they don't overlap the
        // full-width bands and darken those parts twice.
        canvas.drawRect(offsetX, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, imageRight, bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, boxPaint);
        // Short thick marks show the corners that resize the box.
        float mark = handleSize / 2;
        canvas.drawRect(left, top, left + mark, top + mark, boxPaint);
        canvas.drawRect(right - mark, top, right, top + mark, boxPaint);
        canvas.drawRect(left, bottom - mark, left + mark, bottom, boxPaint);
        canvas.drawRect(right - mark, bottom - mark, right, bottom, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recomputed here too, so a touch never uses a mapping from before a size change.
        fit();
        // The touch point in bitmap pixels.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        Rect box = getCropRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: a 48-pixel handle at scale 0.5 grabs within 96 bitmap pixels of an
                // edge.
                float grab = handleSize / scale;
                boolean nearLeft = Math.abs(x - box.left) <= grab, nearRight = Math.abs(x - box.right) <= grab;
                boolean nearTop = Math.abs(y - box.top) <= grab, nearBottom = Math.abs(y - box.bottom) <= grab;
                // Corners are tried first, so even a small box can still be grown.
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    mode = MODE_RESIZE;
                    // If both sides are in reach, as on a box narrower than twice the grab, right
                    // and bottom win.
                    dirX = nearRight ? 1 : -1;
                    dirY = nearBottom ? 1 : -1;
                    anchorX = dirX > 0 ? box.left : box.right;
                    anchorY = dirY > 0 ? box.top : box.bottom;
                } else if (box.contains((int) x, (int) y)) {
                    mode = MODE_MOVE;
                    downX = x;
                    downY = y;
                    downLeft = boxLeft;
                    downTop = boxTop;
                } else
                    return false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Offsets are taken from the down point and starting box each time, so
                    // rounding never builds up; the clamp keeps the whole box on the image.
                    boxLeft = clamp(Math.round(downLeft + x - downX), 0, bitmap.getWidth() - box.width());
                    boxTop = clamp(Math.round(downTop + y - downY), 0, bitmap.getHeight() - box.height());
                } else if (mode == MODE_RESIZE) {
                    // The side the finger pulls furthest decides the size; the room between the
                    // anchor and the image edges caps it.
                    float wantedX = (x - anchorX) * dirX / aspectX;
                    // Example at 4:3: anchor (100, 100), finger at (500, 400) gives wantedX and
                    // wantedY 100; on a 1000×700 image room is min(900/4, 600/3) = 200, so units
                    // is 100.
                    float wantedY = (y - anchorY) * dirY / aspectY;
                    int roomX = dirX > 0 ? bitmap.getWidth() - anchorX : anchorX;
                    int roomY = dirY > 0 ? bitmap.getHeight() - anchorY : anchorY;
                    // The floor of 1 keeps the box from shrinking to nothing or crossing the
                    // anchor.
                    units = clamp(Math.round(Math.max(wantedX, wantedY)), 1, Math.min(roomX / aspectX, roomY / aspectY));
                    // For a left or top drag the anchor is the right or bottom edge, so the origin
                    // is worked back from it.
                    boxLeft = dirX > 0 ? anchorX : anchorX - units * aspectX;
                    boxTop = dirY > 0 ? anchorY : anchorY - units * aspectY;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so moves of a later gesture do nothing until its down picks a mode.
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

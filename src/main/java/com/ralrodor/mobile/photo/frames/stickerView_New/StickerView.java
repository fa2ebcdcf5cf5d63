/*
 * Keeps its stickers in a list in drawing order, with the last one on top, plus one current
 * sticker that owns the border, the icon and all gestures. onTouchEvent runs a state machine in
 * mode. A down on the icon arms MODE_DELETE and a down on a sticker starts MODE_DRAG. A second
 * finger switches to MODE_ZOOM from a snapshot of the matrix, and lifting it returns to dragging.
 * onDraw and the hit tests share the corners array, which mapCorners refills from the current
 * matrix each time.
 */
package com.ralrodor.mobile.photo.frames.stickerView_New;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrodor.mobile.photo.frames.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of text stickers over the frame. The sticker last touched or added is the current
 * one: it is drawn on top, with a border round it and, when icons are on, a delete icon on its
 * top-left corner. One finger drags a sticker; two fingers scale and rotate it about their
 * midpoint. A touch that misses every sticker and the icon is not taken, so it reaches the views
 * below.
 */
public class StickerView extends View {

    /**
     * mode carries over between the events of one gesture and goes back to MODE_NONE on up, cancel
     * and any unhandled action.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2, MODE_DELETE = 3;

    private final List<StickerText> stickers = new ArrayList<StickerText>();
    /**
     * Null after a delete until another sticker is touched or added. It can stay set while
     * borderShown is false.
     */
    private StickerText current;
    private boolean borderShown = true;
    private boolean iconsShown;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    /**
     * 12 dp is both the icon's half-size and the touch radius, so the tap area is the circle
     * inscribed in the drawn square.
     */
    private final float iconRadius;
    /** The current sticker's corners in view coordinates, clockwise from its top-left. */
    private final float[] corners = new float[8];

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * The current matrix, copied when the second finger comes down. Each zoom move rebuilds from
     * it, so errors do not add up over the gesture.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * Finger distance, angle in degrees and midpoint, all taken at that same moment.
     */
    private float startDistance, startAngle, startMidX, startMidY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.sticker_delete_icon);
        iconRadius = 12 * density;
    }

    /**
     * Centres the sticker in this view and makes it the current one, with its border shown.
     */
    public void addSticker(StickerText sticker) {
        // The sticker's size must be final (refreshLayout called) and this view already measured.
        // Example: a 1000x1500 view and a 300x100 sticker give a translate of (350, 700). On an
        // unmeasured view the same sticker is centred on (0, 0).
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        borderShown = true;
        invalidate();
    }

    public void showBorder(boolean show) {
        borderShown = show;
    }

    /**
     * Icons are drawn only with the border, so hiding the border before a capture hides them too.
     */
    public void showIcons(boolean show) {
        iconsShown = show;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerText sticker : stickers) {
            canvas.save();
            // concat keeps whatever transform the canvas already has. save and restore stop one
            // sticker's matrix carrying into the next.
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        // Drawn after all the stickers, so the border and icon are never covered.
        if (current != null && borderShown) {
            mapCorners();
            for (int i = 0; i < 8; i += 2) {
                // i and (i + 2) % 8 pair each corner with the next; at i = 6 the end wraps to
                // corners[0] and closes the outline. Drawing lines instead of a rect lets the box
                // follow rotation.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            if (iconsShown) {
                // Centred on the mapped top-left corner, so the icon follows the sticker's
                // position and turn but keeps its own size.
                deleteIcon.setBounds((int) (corners[0] - iconRadius), (int) (corners[1] - iconRadius),
                        (int) (corners[0] + iconRadius), (int) (corners[1] + iconRadius));
                deleteIcon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The icon is tested first because it sits on the corner and can lie outside every
                // sticker.
                if (onDeleteIcon(x, y)) {
                    mode = MODE_DELETE;
                    return true;
                }
                StickerText touched = stickerAt(x, y);
                if (touched == null) {
                    mode = MODE_NONE;
                    // Returning false from DOWN means this view gets no more events of the
                    // gesture, so they go to the views beneath.
                    return false;
                }
                // The touched sticker moves to the end of the list, so it is drawn on top.
                stickers.remove(touched);
                stickers.add(touched);
                current = touched;
                borderShown = true;
                // The border comes back here even if it was hidden for a capture.
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only from a drag. A second finger during a delete tap is ignored.
                if (mode == MODE_DRAG) {
                    mode = MODE_ZOOM;
                    startMatrix.set(current.matrix);
                    // distance and angle read pointer indices 0 and 1.
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Deltas are post-applied, so the sticker moves in screen pixels whatever its
                    // scale or turn. x and y are pointer index 0.
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_ZOOM) {
                    // From the matrix at the second finger's touch: scale by the change in finger
                    // distance and turn by the change in their angle, both about the first
                    // midpoint, then follow the midpoint.
                    float scale = distance(event) / startDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    current.matrix.set(startMatrix);
                    // Example: fingers 100 px apart moving to 150 give a scale of 1.5. An angle
                    // going from 0 to 30 degrees turns the sticker 30 degrees clockwise on screen.
                    current.matrix.postScale(scale, scale, startMidX, startMidY);
                    current.matrix.postRotate(angle(event) - startAngle, startMidX, startMidY);
                    current.matrix.postTranslate(midX - startMidX, midY - startMidY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging.
                if (mode == MODE_ZOOM) {
                    // getActionIndex is the finger going up. The other of indices 0 and 1 becomes
                    // the drag anchor, so the next delta starts where it is now and the sticker
                    // does not jump.
                    int kept = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(kept);
                    lastY = event.getY(kept);
                    mode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap that starts and ends on the delete icon removes the current sticker.
                if (mode == MODE_DELETE && onDeleteIcon(x, y)) {
                    // This removes the sticker from the draw list too, so nothing is current until
                    // a new touch or add.
                    stickers.remove(current);
                    current = null;
                    invalidate();
                }
                mode = MODE_NONE;
                return true;
            default:
                // Covers ACTION_CANCEL among others. The gesture stops where it is and the moves
                // already made stay.
                mode = MODE_NONE;
                return true;
        }
    }

    private boolean onDeleteIcon(float x, float y) {
        // No icon is drawn in these states, so none can be hit.
        if (current == null || !borderShown || !iconsShown) {
            return false;
        }
        mapCorners();
        // Measured from the mapped corner, so a tap up to 12 dp away in any direction counts.
        return Math.hypot(x - corners[0], y - corners[1]) <= iconRadius;
    }

    /**
     * The topmost sticker whose box, turned and scaled with it, holds the point, or null.
     */
    private StickerText stickerAt(float x, float y) {
        // Inverting each matrix lets the touch be tested against the plain box from 0 to width and
        // 0 to height, at any turn or scale.
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        // The search runs from the end of the list, so where stickers overlap the one drawn on top
        // wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerText sticker = stickers.get(i);
            sticker.matrix.invert(inverse);
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= sticker.getWidth() && point[1] >= 0 && point[1] <= sticker.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    private void mapCorners() {
        // current must not be null; every caller checks it first.
        float w = current.getWidth(), h = current.getHeight();
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = w;
        corners[3] = 0;
        corners[4] = w;
        corners[5] = h;
        corners[6] = 0;
        corners[7] = h;
        current.matrix.mapPoints(corners);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // atan2 of the vector from pointer 0 to pointer 1, in degrees from -180 to 180. A jump
        // across ±180 between events is a 360-degree change, which lands in the same place.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

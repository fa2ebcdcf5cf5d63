/*
 * Keeps its own Matrix and sets it as the image matrix after every change. fitPicture resets the
 * matrix whenever a new bitmap or a new size arrives, which throws away the user's pan and zoom.
 * After that, touch events post translations for drags and scale-detector factors on top of it.
 * lastX and lastY carry the finger centre from one event to the next.
 */
package com.ralrodor.mobile.photo.frames.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo under the frame. The picture first fills the view's box, centred, and the user then
 * drags it with one finger and pinch-zooms it with two. The view clips what falls outside.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so posting it each time
                // compounds: 1.1 and then 1.1 give 1.21.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The fit runs after the drawable is set, so getDrawable sees the new picture.
        fitPicture();
    }

    /**
     * The editor moves this view into each frame's opening, so every new size fits the picture
     * again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    /**
     * Scales the picture so it covers the whole box, keeping its proportions, and centres it.
     * Example: a 200x300 picture in a 400x400 box is scaled by 2 to 400x600 and moved up 100.
     */
    private void fitPicture() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0; onSizeChanged fits the picture once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pictureWidth = drawable.getIntrinsicWidth();
        float pictureHeight = drawable.getIntrinsicHeight();
        // max, not min, makes the picture cover the whole box and crop the overflow instead of
        // leaving bars.
        float scale = Math.max(getWidth() / pictureWidth, getHeight() / pictureHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - pictureWidth * scale) / 2, (getHeight() - pictureHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * The picture follows the mean point of the fingers that stay down, so lifting or adding a
     * finger does not make it jump. The scale detector zooms around the same point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a scale and a pan can happen in the same move.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out of the
        // mean.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // The mean of the remaining fingers: fingers at (100, 0) and (300, 0) give (200, 0).
        x /= count;
        y /= count;

        // Only moves translate the picture. Down, pointer-down and pointer-up just reset the
        // reference point, which is what keeps the picture from jumping.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        // Always taking the event keeps the rest of the gesture coming to this view.
        return true;
    }
}

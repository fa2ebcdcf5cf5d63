/*
 * Checks that a picture first fills its box, cropped and centred, and then moves with a one-finger
 * drag and grows about the midpoint of a two-finger spread. Expected positions come from mapping
 * picture points through the view's image matrix. touch() builds multi-pointer events from x, y
 * pairs and is public, so StickerViewTest can use it too.
 */
package com.ralrodor.mobile.photo.frames.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    @Test
    public void pictureCoversTheBoxThenFollowsDragAndPinch() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        // The 400x400 layout sets the box that the picture is fitted into.
        view.layout(0, 0, 400, 400);
        // Scaled by 2 to 400x600 and centred: 100 px cut off above and below.
        assertMaps(view, new float[]{0, 0, 200, 300}, new float[]{0, -100, 400, 500});

        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 130, 190);
        touch(view, MotionEvent.ACTION_UP, 130, 190);
        // The drag moves the picture by (30, -10), so its origin goes from (0, -100) to (30,
        // -110).
        assertMaps(view, new float[]{0, 0}, new float[]{30, -110});

        // Fingers spread about (200, 200): the picture grows and its point there stays put.
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        // Two picture points 1 screen pixel apart, found through the inverse matrix, so the scale
        // can be read from how far apart they map later.
        float[] under = {200, 200, 201, 200};
        inverse.mapPoints(under);
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200);
        touch(view, MotionEvent.ACTION_MOVE, 80, 200, 320, 200);
        // The fingers stay centred on x = 200 while their distance grows from 200 px to 240 px and
        // then to 300 px.
        touch(view, MotionEvent.ACTION_MOVE, 50, 200, 350, 200);
        view.getImageMatrix().mapPoints(under);
        assertArrayEquals(new float[]{200, 200}, new float[]{under[0], under[1]}, 0.01f);
        // A gap above 1.1 px between the two points shows the picture grew by more than 10%.
        assertTrue(under[2] - under[0] > 1.1f);
    }

    private static void assertMaps(TouchImageView view, float[] picture, float[] expected) {
        // mapPoints writes the mapped points back into the array, so picture holds screen
        // positions when it is compared.
        view.getImageMatrix().mapPoints(picture);
        assertArrayEquals(expected, picture, 0.01f);
    }

    /** Dispatches one event with a pointer at each x, y pair; StickerViewTest uses it too. */
    public static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored, because the pointer count rounds down.
        int count = xy.length / 2;
        int[] ids = new int[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            // Pointer ids follow the order of the pairs, so the first pair is always pointer 0.
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, there are no meta or button states, and the precision
        // is 1; only the action and the pointer coordinates vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 1, 1, 0, 0, 0, 0));
    }
}

/*
 * Checks that sticker gestures keep the sticker's own points under the fingers: a one-finger drag
 * moves it, and a second finger scales and turns it about the first. local() turns a screen point
 * into sticker coordinates through the inverse of the sticker's matrix. assertMapsTo() sends such
 * a point forward through the current matrix and compares it with the finger's position. Events
 * come from the touch() helper in TouchImageViewTest.
 */
package com.ralrodor.mobile.photo.frames.stickerView_New;

import android.content.Context;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ralrodor.mobile.photo.frames.views.TouchImageViewTest.touch;
import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /** The sticker points under the fingers at the start of a gesture stay under them. */
    @Test
    public void oneFingerDragsAndTwoFingersScaleAndTurnTheSticker() {
        Context context = RuntimeEnvironment.getApplication();
        StickerView view = new StickerView(context, null);
        // Gives the 400x400 view the size that centres a new sticker at (200, 200).
        view.layout(0, 0, 400, 400);
        StickerText sticker = new StickerText(context);
        sticker.setText(new SpannableString("Hello"));
        // Lays out the text, so the sticker has a size before it is added and centred.
        sticker.refreshLayout();
        view.addSticker(sticker);
        // The sticker's centre, half its width and height in its own coordinates, starts at the
        // view's centre.
        assertMapsTo(sticker, new float[]{sticker.getWidth() / 2f, sticker.getHeight() / 2f}, 200, 200);

        // Taken before the gesture, so the later checks compare against where the finger first
        // pressed.
        float[] held = local(sticker, 200, 200);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250, 230);
        assertMapsTo(sticker, held, 250, 230);

        float[] second = local(sticker, 270, 230);
        // The action is combined with pointer index 1, which marks the second finger as the one
        // that went down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 230, 270, 230);
        // The second finger goes from 20 px right of the first to 40 px below it: twice as far,
        // turned a quarter.
        touch(view, MotionEvent.ACTION_MOVE, 250, 230, 250, 270);
        // The first finger stayed at (250, 230), so its sticker point must stay there too while
        // the sticker scales and turns.
        assertMapsTo(sticker, held, 250, 230);
        assertMapsTo(sticker, second, 250, 270);
    }

    private static float[] local(StickerText sticker, float x, float y) {
        Matrix inverse = new Matrix();
        // Reads the sticker's matrix field directly; the inverse turns view pixels into sticker
        // coordinates.
        sticker.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private static void assertMapsTo(StickerText sticker, float[] local, float x, float y) {
        // Cloned because mapPoints writes over its array, and the caller keeps using the point it
        // passed.
        float[] point = local.clone();
        sticker.matrix.mapPoints(point);
        assertArrayEquals(new float[]{x, y}, point, 0.01f);
    }
}

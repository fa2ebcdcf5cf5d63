/*
 * Opens the crop screen on a 600x400 PNG with a fixed 2:3 aspect, then drags the crop box and
 * checks that it keeps that aspect, stays inside the image, and is what gets saved. The view is
 * laid out at the image's own size, so touch coordinates and bitmap pixels are the same. That
 * makes every expected Rect a plain pixel value. drag() checks the aspect and bounds after every
 * gesture and returns the box for the exact comparisons.
 */
package com.ralrodor.mobile.photo.frames.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralrodor.mobile.photo.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    private File file;
    private CropImage cropImage;
    private CropImageView view;

    @Before
    public void setUp() throws Exception {
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 600x400 picture; only the sizes of the box and the saved result matter.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", file.getPath()).putExtra("scale", true)
                .putExtra("aspectX", 2).putExtra("aspectY", 3);
        cropImage = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        view = (CropImageView) cropImage.findViewById(R.id.crop_image_view);
        // At the image's own size, view and bitmap pixels are the same.
        view.layout(0, 0, 600, 400);
    }

    private Rect drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up all share one timestamp, so the gesture is a single jump from the
        // start point to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        Rect box = view.getCropRect();
        // The 2:3 rule without division: for the first box, 266*3 = 798 and 399*2 = 798.
        assertEquals(box.width() * 3, box.height() * 2);
        // The whole box must lie inside the 600x400 bitmap.
        assertTrue(box.left >= 0 && box.top >= 0 && box.right <= 600 && box.bottom <= 400);
        return box;
    }

    @Test
    public void boxKeepsItsAspectAndStaysInsideTheImage() {
        // Starts as the largest 2:3 box, centred: 266x399 at (167, 0).
        assertEquals(new Rect(167, 0, 433, 399), view.getCropRect());
        // Moved far past the corner, it stops at the image edges with its size.
        assertEquals(new Rect(334, 1, 600, 400), drag(300, 200, 900, 600));
        // The top-left corner shrinks it about the bottom-right one.
        assertEquals(new Rect(466, 199, 600, 400), drag(334, 1, 470, 200));
        // Pulled far out, it grows only as far as the image allows.
        assertEquals(new Rect(334, 1, 600, 400), drag(466, 199, -500, -500));
    }

    @Test
    public void saveWritesTheBox() {
        // Starts at the bottom-right corner of the first box, (433, 399), and pulls it inward to
        // shrink the box.
        Rect box = drag(433, 399, 350, 300);
        cropImage.findViewById(R.id.crop_save).performClick();
        // The result is read back from the same path the screen was given, so the test expects the
        // save to overwrite the source file.
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(box.width(), saved.getWidth());
        assertEquals(box.height(), saved.getHeight());
    }
}

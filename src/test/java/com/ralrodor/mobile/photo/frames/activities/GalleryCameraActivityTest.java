/*
 * Drives the photo source screen, which is launched as if frame 7 had been tapped, through each
 * way of getting a photo. A gallery pick is answered with a content URI that PickedImages resolves
 * to a real PNG; this must lead to a crop request at 2:3. The crop's result must then open
 * MySelectedFrameActivity with the cropped file and position 7. Other tests return the crop result
 * after the activity is recreated, rotate a camera capture by its EXIF tag, and cancel the crop.
 * The tap and pickImage helpers chain so that each test starts from the crop request.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCameraActivityTest {

    /** Answers the MediaStore DATA query with the path of the picked file. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. A test sets the path
         * before the query arrives, and MySelectedFrameActivityTest sets it too.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same one-row cursor whatever the URI, projection or selection. A
         * null path yields a row holding null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Kept so a test can recreate the activity as a rotation would.
     */
    private ActivityController<GalleryCameraActivity> controller;
    private GalleryCameraActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryCameraActivity.class);
        // Index 7 is carried through to the editor, where the tests read it back as "position".
        intent.putExtra("clickItemId", 7);
        controller = Robolectric.buildActivity(GalleryCameraActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Taps a source card, lets its bounce end and returns the request it started. */
    private Intent tap(int cardId) {
        activity.findViewById(cardId).performClick();
        // One second of main-looper time covers the card's bounce before the started request is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a 600x400 image from the gallery and returns the crop request that follows. */
    private Intent pickImage() throws Exception {
        // A real PNG on disk is needed because the activity decodes the file at the path the
        // provider returns.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PickedImages.path = picked.getPath();
        // The authority "test.images" matches the content URI the pick result carries below.
        Robolectric.setupContentProvider(PickedImages.class, "test.images");

        Intent pick = tap(R.id.gallery_card_view);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result is delivered as the system would deliver it, pointing at row 1 of the
        // provider registered above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // aspectX 2 and aspectY 3 ask the crop for a 2:3 width-to-height box.
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        assertEquals(3, crop.getIntExtra("aspectY", 0));
        return crop;
    }

    @Test
    public void galleryPickIsCroppedAndOpensTheEditor() throws Exception {
        Intent crop = pickImage();
        // CropImage is built from the very intent the activity started, so it writes to the
        // "image-path" that intent names.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        cropImage.findViewById(R.id.crop_save).performClick();
        ShadowActivity cropShadow = shadowOf(cropImage);
        assertTrue(cropImage.isFinishing());
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());

        // The crop's own result code and intent are handed back to the waiting activity.
        shadowOf(activity).receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySelectedFrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(7, editor.getIntExtra("position", -1));
        String path = editor.getStringExtra("final_crop_image");
        // The editor must get the same file the crop was told to write, compared as absolute
        // paths.
        assertEquals(new File(crop.getStringExtra("image-path")).getAbsolutePath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // Cross-multiplying checks 2:3 without integer division; for example, 400x600 gives 1200
        // on both sides.
        assertEquals(cropped.getWidth() * 3, cropped.getHeight() * 2);
    }

    @Test
    public void aCropThatReturnsAfterARotationStillOpensTheEditor() throws Exception {
        Intent crop = pickImage();
        // recreate stands in for a rotation while the crop is open, so the result lands on a new
        // instance.
        activity = controller.recreate().get();

        // The result intent is empty, so the editor's file path cannot come from the result
        // itself.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(crop.getStringExtra("image-path")).getAbsolutePath(), editor.getStringExtra("final_crop_image"));
        assertEquals(7, editor.getIntExtra("position", -1));
    }

    @Test
    public void cameraCaptureIsTurnedByExif() throws Exception {
        // 300x200, red on top and blue below; EXIF says to turn it 90 degrees clockwise.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Fill the whole image blue, then paint rows 0 to 99 red.
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 300, 100, red);
        // The activity is expected to read the capture back from this fixed file in the app's
        // folder.
        File temp = new File(Environment.getExternalStorageDirectory(), "Mobile Photo Frames/temp.png");
        FileOutputStream out = new FileOutputStream(temp);
        // JPEG is used because it is a format ExifInterface can write attributes into.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(temp.getPath());
        // ORIENTATION_ROTATE_90 means the picture must be turned 90 degrees clockwise to display
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent camera = tap(R.id.camera_card_view);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A capture that writes to a file returns no data, hence the null intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        Bitmap turned = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
        // Turning 300x200 by 90 degrees swaps the sides to 200x300.
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        // The top of the capture is now on the right.
        int right = turned.getPixel(180, 150), left = turned.getPixel(20, 150);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
    }

    @Test
    public void cropCancelLeavesThePhotoAndThisScreen() throws Exception {
        Intent crop = pickImage();
        File file = new File(crop.getStringExtra("image-path"));
        // The bytes are taken before the crop screen opens, to prove that cancelling leaves the
        // file unwritten.
        byte[] before = Files.readAllBytes(file.toPath());
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        cropImage.findViewById(R.id.crop_cancel).performClick();
        assertTrue(cropImage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));

        // A cancelled crop must neither finish this screen nor start another.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

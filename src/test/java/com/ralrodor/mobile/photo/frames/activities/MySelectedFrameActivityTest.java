/*
 * Tests the frame editor, which setUp opens with frame 0 and a 40x60 blue crop written to a
 * TemporaryFolder. The tests open the frame list and switch frames, add a text sticker and delete
 * it with its icon, and return longer typed text as a sticker. They also replace the photo through
 * a gallery pick and crop, and save the result to check the share request and the written PNG. The
 * helpers keep each step in order: tap clicks and idles, touch sends a press and release, and
 * findDeleteIcon renders the sticker layer and locates the delete icon by its colour.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.crop.CropImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySelectedFrameActivityTest {

    /**
     * The temporary folder and its files are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MySelectedFrameActivity activity;

    @Before
    public void setUp() throws Exception {
        // 40x60 is already 2:3, the crop shape used elsewhere.
        File photo = solidPng("crop.png", 40, 60, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySelectedFrameActivity.class)
                .putExtra("final_crop_image", photo.getAbsolutePath())
                .putExtra("position", 0);
        activity = Robolectric.buildActivity(MySelectedFrameActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void thumbnailSwitchesFrameAndButtonOrBackClosesTheList() {
        tap(R.id.img_btn_bgs);
        View list = activity.findViewById(R.id.bgs_recycle_rel_layout);
        View icons = activity.findViewById(R.id.icons_lin_layout);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, icons.getVisibility());

        RecyclerView frames = activity.findViewById(R.id.bgs_change_recycle);
        // Position 3 is the fourth thumbnail, so it must switch to mobile_frame_4.
        frames.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_view_mobile_frame_bgs).performClick();
        ImageView frame = activity.findViewById(R.id.img_view_my_frame);
        // getDrawable returns a new Drawable each call, so identity is checked through the shared
        // constant state of the same resource.
        assertSame(activity.getResources().getDrawable(R.drawable.mobile_frame_4).getConstantState(),
                frame.getDrawable().getConstantState());
        // Frame 4's opening starts a third of the screen width from the left.
        ViewGroup.MarginLayoutParams photo = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.imgs_rel_layout).getLayoutParams();
        // The margin uses integer division; a 320-pixel-wide screen, for example, would give 106.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, photo.leftMargin);

        // A second tap on the same button closes the list and brings the icons back.
        tap(R.id.img_btn_bgs);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, icons.getVisibility());

        tap(R.id.img_btn_bgs);
        // Back with the list open closes the list instead of finishing the editor.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textResultAddsStickerThatItsDeleteIconRemoves() {
        tap(R.id.img_btn_text);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTextActivity.class.getName(), request.getComponent().getClassName());
        // MyTextActivity is set up from the request before its result is returned; the result
        // intent is empty, so the sticker cannot take its text from the result.
        Robolectric.buildActivity(MyTextActivity.class, request).setup();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        idle();

        View stickers = activity.findViewById(R.id.sticker_view);
        // The delete icon is drawn only around a selected sticker, so finding it shows that a
        // sticker was added.
        int[] icon = findDeleteIcon(stickers);
        assertNotNull(icon);
        // A press at the centre must land on the sticker.
        assertTrue(touch(stickers, stickers.getWidth() / 2, stickers.getHeight() / 2));

        // Pressing the icon's centre removes the sticker, after which the icon is gone and a press
        // at the centre is no longer taken.
        touch(stickers, icon[0], icon[1]);
        assertNull(findDeleteIcon(stickers));
        assertFalse(touch(stickers, stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void textSetInOneGoLongerThanThePlaceholderComesBackAsASticker() {
        tap(R.id.img_btn_text);
        Intent request = shadowOf(activity).getNextStartedActivity();
        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class, request).setup().get();
        ((EditText) text.findViewById(R.id.et_text)).setText("Happy birthday to my best friend");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        idle();

        View stickers = activity.findViewById(R.id.sticker_view);
        assertTrue(touch(stickers, stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void replacedPhotoIsPickedCroppedAndShown() throws Exception {
        File picked = solidPng("picked.png", 30, 30, Color.RED);
        // The static path is shared with the other test's provider; it must be set before the pick
        // is answered.
        GalleryCameraActivityTest.PickedImages.path = picked.getPath();
        Robolectric.setupContentProvider(GalleryCameraActivityTest.PickedImages.class, "test.images");

        tap(R.id.img_btn_image);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // Saving writes the crop into the file named by the request.
        Robolectric.buildActivity(CropImage.class, crop).setup().get().findViewById(R.id.crop_save).performClick();
        // No data comes back with the result, so the editor must read the file it named.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_view_gal_image)).getDrawable()).getBitmap();
        // The red pixel shows the new photo is displayed, and the cross-multiplication checks the
        // 2:3 shape; a 30x30 pick must be cropped to that shape.
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 2);
    }

    @Test
    public void saveWritesImageAndOpensShareScreenWithItsPath() {
        // Running AsyncTask work inline on the calling thread makes the save finish within the
        // tap, so the share request exists when it is read.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        tap(R.id.img_btn_done);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals("Mobile Photo Frames", saved.getParentFile().getName());
        // Names such as M_P_F_12image.png start with M_P_F_ and end in .png, which is what the
        // creations list picks up.
        assertTrue(saved.getName().matches("M_P_F_\\d+image\\.png"));
        assertTrue(saved.length() > 0);
        // A non-null decode shows that the file holds a readable image, not just bytes.
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    private File solidPng(String name, int width, int height, int colour) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * One second of main-looper time covers posted and briefly delayed work after each step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Returns whether the view took the press. */
    private static boolean touch(View view, float x, float y) {
        // The return of ACTION_DOWN tells whether the view took the press. The matching ACTION_UP
        // ends the gesture so that the next touch starts fresh.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    /** The centre of the pixels drawn in the delete icon's colour, or null when there are none. */
    private static int[] findDeleteIcon(View view) {
        // The pixel at (24, 24) of the icon bitmap gives the colour to look for; the icon must be
        // at least 25 pixels on each side.
        int colour = BitmapFactory.decodeResource(view.getResources(), R.drawable.sticker_delete_icon).getPixel(24, 24);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn into an offscreen bitmap of its own size, so only what it draws is
        // scanned.
        view.draw(new Canvas(screen));
        // Sums are long so a large view cannot overflow them. The average of matching pixels gives
        // their centre; for example, pixels at (10, 4) and (12, 6) give (11, 5).
        long x = 0, y = 0, count = 0;
        for (int j = 0; j < screen.getHeight(); j++) {
            for (int i = 0; i < screen.getWidth(); i++) {
                if (screen.getPixel(i, j) == colour) {
                    x += i;
                    y += j;
                    count++;
                }
            }
        }
        // null means no pixel had the icon's colour, so no sticker is selected.
        return count == 0 ? null : new int[]{(int) (x / count), (int) (y / count)};
    }
}

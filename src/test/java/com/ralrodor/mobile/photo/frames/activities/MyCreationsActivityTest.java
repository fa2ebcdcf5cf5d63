/*
 * Tests the saved-creations gallery against files written into the app's storage folder. The list
 * shows only files whose names start with M_P_F_ and end in lowercase .png. A tap opens
 * ShareActivity for a result. There, a confirmed delete removes the file and asks the media
 * provider to drop its row. When that result returns, the list shrinks, even when the list screen
 * was recreated in between. A folder with no matching files shows the empty state instead of the
 * grid.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.ralrodor.mobile.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsActivityTest {

    /**
     * The same folder the editor saves into, as MySelectedFrameActivityTest checks.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Mobile Photo Frames");

    private void save(String name) throws Exception {
        // The folder may not exist yet in a fresh test storage.
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        // The picture is a small blank bitmap, since the listing goes by file name.
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The media provider as a device has it: a delete that matches no row removes nothing. */
    private static class MediaRows extends ContentProvider {
        /**
         * Keeps the first selection argument of each delete call, so a test can see which path was
         * asked for.
         */
        final List<String> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Assumes every delete passes at least one selection argument; with none this throws.
            deleted.add(args[0]);
            // Returning 0 means no row matched, so the file on disk must still be removed by the
            // screen itself.
            return 0;
        }
    }

    private MyCreationsActivity launch() {
        MyCreationsActivity activity = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the first tile and returns the share screen request it made. */
    private IntentForResult tapFirstTile(MyCreationsActivity activity) {
        GridView grid = activity.findViewById(R.id.creation_grid_view);
        // The tile's view is taken straight from the adapter, so the click does not depend on the
        // grid having laid out its children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The list expects an answer from the share screen, which it uses to refresh.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answerDelete(ShareActivity share, int button) {
        share.findViewById(R.id.delete).performClick();
        // The first idle lets the dialog show; the second lets the chosen button's work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsSavedCreationsAndDropsOneDeletedOnTheShareScreen() throws Exception {
        save("M_P_F_1.png");
        save("M_P_F_2.png");
        save("other.png");
        save("M_P_F_3.PNG");
        MyCreationsActivity activity = launch();
        GridView grid = activity.findViewById(R.id.creation_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noImage).getVisibility());
        // Of the four files, only M_P_F_1.png and M_P_F_2.png count: other.png lacks the prefix
        // and M_P_F_3.PNG has an uppercase extension.
        assertEquals(2, grid.getAdapter().getCount());

        IntentForResult opened = tapFirstTile(activity);
        assertEquals(ShareActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertTrue(opened.intent.getBooleanExtra("isFrom", false));
        String path = opened.intent.getStringExtra("share_path");

        // On the share screen, cancel keeps it; a confirmed delete removes it and its media row.
        MediaRows media = new MediaRows();
        // Registering under the MediaStore authority routes the screen's media delete to
        // MediaRows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened.intent).setup().get();
        answerDelete(share, cn.pedant.SweetAlert.R.id.cancel_button);
        assertTrue(new File(path).exists());
        assertFalse(share.isFinishing());
        answerDelete(share, cn.pedant.SweetAlert.R.id.confirm_button);
        assertFalse(new File(path).exists());
        // The media row is addressed by the file's canonical path.
        assertTrue(media.deleted.contains(new File(path).getCanonicalPath()));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // The share screen's result is returned to the list, which then drops the deleted file.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        // After the refresh, the first tile points at a different file from the one deleted.
        assertNotEquals(path, tapFirstTile(activity).intent.getStringExtra("share_path"));
    }

    @Test
    public void aDeleteReportedToTheListMadeAgainAfterARotationKeepsTheOthers() throws Exception {
        save("M_P_F_1.png");
        save("M_P_F_2.png");
        ActivityController<MyCreationsActivity> controller = Robolectric.buildActivity(MyCreationsActivity.class).setup();
        IntentForResult opened = tapFirstTile(controller.get());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened.intent).setup().get();
        answerDelete(share, cn.pedant.SweetAlert.R.id.confirm_button);

        // Turned while the share screen was on top, the list is made again when it comes back.
        MyCreationsActivity activity = controller.recreate().get();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(1, ((GridView) activity.findViewById(R.id.creation_grid_view)).getAdapter().getCount());
    }

    @Test
    public void showsTheEmptyStateWithoutCreations() throws Exception {
        save("other.png");
        MyCreationsActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage).getVisibility());
        // The grid is made INVISIBLE, not GONE, when there are no creations.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.creation_grid_view).getVisibility());
    }
}

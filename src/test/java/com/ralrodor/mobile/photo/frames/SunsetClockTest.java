/*
 * Robolectric tests for the SunsetClock wallpaper engine and BitmapLoader, run with native
 * graphics so drawing produces real pixels. Each engine test saves an image where bgImagePref
 * points, starts an engine whose holder draws into the screen bitmap, and reads pixels back. The
 * image is red above blue, so a correct scale shows a red top half and a blue bottom half. One
 * test swaps the screen bitmap between frames. Another counts the process's open file descriptors
 * around repeated decodes.
 */
package com.ralrodor.mobile.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunsetClockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen the engine draws on. */
    private Bitmap screen = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
    /** True while the next lock of the surface fails. */
    private boolean lockFails;

    /**
     * Hands the engine a canvas over whichever screen bitmap is current at each lock, so replacing
     * screen changes where the next frame is drawn.
     */
    private final BaseSurfaceHolder holder = new BaseSurfaceHolder() {
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() {
            // A failing lock returns null just once, then lockFails resets so the next lock
            // succeeds.
            Canvas canvas = lockFails ? null : new Canvas(screen);
            lockFails = false;
            return canvas;
        }
        // Nothing to post: the pixels are already in screen.
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
    };

    /** Saves the image as bgImagePref, as ShareActivity does, and returns its path. */
    private String saveWallpaper(Bitmap image) throws Exception {
        // The same file name in the external cache, overwritten by each test.
        File file = new File(app.getExternalCacheDir(), "wallpaper.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // commit, unlike apply, writes the preference before returning, so it is in place when the
        // engine starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("bgImagePref", file.getAbsolutePath()).commit();
        return file.getAbsolutePath();
    }

    /** A new engine on the holder, its surface created and made visible. */
    private WallpaperService.Engine startEngine() throws Exception {
        // setupService runs the service's onCreate before the engine is made.
        WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
        // The system attaches an engine to its window and wallpaper connection; these two fields
        // stand in for that attach: the surface, and a non-preview connection.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
        // theUnsafe is read by reflection. allocateInstance builds the wrapper without running any
        // constructor.
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", unsafe.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        // The calls follow the engine lifecycle: create, surface created, then visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // Runs the drawing the engine posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** 1x2, red over blue: scaled to the screen height it fills the screen. */
    private static Bitmap redOverBlue() {
        // Pixels are given row by row: row 0 is red and row 1 is blue.
        return Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 1, 2, Bitmap.Config.ARGB_8888);
    }

    private void assertRedOverBlue(int width, int height) {
        // Points are sampled 10 px either side of the middle row, clear of the blended seam, and
        // at opposite corners so both ends of the rows are checked.
        assertEquals(Color.RED, screen.getPixel(0, 0));
        assertEquals(Color.RED, screen.getPixel(width - 1, height / 2 - 10));
        assertEquals(Color.BLUE, screen.getPixel(0, height / 2 + 10));
        assertEquals(Color.BLUE, screen.getPixel(width - 1, height - 1));
    }

    @Test
    public void drawsTheImageOfBgImagePrefScaledToTheScreen() throws Exception {
        saveWallpaper(redOverBlue());
        // Hidden after it first became visible, so the checks read the frame drawn while it was
        // shown.
        startEngine().onVisibilityChanged(false);

        assertRedOverBlue(200, 400);
    }

    @Test
    public void aSurfaceNotYetLockedWaitsForTheFirstFrameAndATurnedScreenIsFilledAcross() throws Exception {
        saveWallpaper(redOverBlue());
        // The stored size is zeroed and the first lock fails, so a full frame must still appear
        // once a lock succeeds.
        ReflectionHelpers.setStaticField(SunsetClock.class, "screenWidth", 0);
        ReflectionHelpers.setStaticField(SunsetClock.class, "screenHeight", 0);
        lockFails = true;
        WallpaperService.Engine engine = startEngine();
        assertRedOverBlue(200, 400);

        // A 400x200 screen, wider than it is high, which the same image must now fill across.
        screen = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Advances the main looper by 50 ms so that posted frames due by then run on the new
        // bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        engine.onVisibilityChanged(false);
        assertRedOverBlue(400, 200);
    }

    @Test
    public void aLargeImageIsDecodedHalvedUntilItNearsTheScreenAndItsFileIsLetGo() throws Exception {
        // 800 px wide and a 100 px screen: three halvings, one pixel in 8.
        String path = saveWallpaper(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        // The entries of /proc/self/fd are this process's open file descriptors; they are counted
        // before the decodes.
        int open = new File("/proc/self/fd").list().length;
        // If each of the 20 decodes kept its file open, the count would rise by about 20, past the
        // allowed 10.
        for (int i = 0; i < 20; i++) {
            // Three halvings of 800 give 800 / 8 = 100, which matches the requested width.
            assertEquals(100, BitmapLoader.decodeSampledBitmap(app, path, 100).getWidth());
        }
        // The margin of 10 allows for descriptors opened elsewhere in the meantime.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}

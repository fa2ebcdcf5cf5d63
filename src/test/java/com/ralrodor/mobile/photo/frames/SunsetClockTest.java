package com.ralrodor.mobile.photo.frames;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunsetClockTest {

    /** A 200x400 screen the engine draws on. */
    private final Bitmap screen = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);

    private final BaseSurfaceHolder holder = new BaseSurfaceHolder() {
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
    };

    @Test
    public void drawsTheImageOfBgImagePrefScaledToTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 1x2, red over blue: scaled to the screen height it fills 200x400.
        Bitmap image = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 1, 2, Bitmap.Config.ARGB_8888);
        File file = new File(app.getExternalCacheDir(), "wallpaper.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("bgImagePref", file.getAbsolutePath()).commit();

        WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
        // The system attaches an engine to its window and wallpaper connection; these two fields
        // stand in for that attach: the surface, and a non-preview connection.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", unsafe.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        engine.onVisibilityChanged(false);

        assertEquals(Color.RED, screen.getPixel(0, 0));
        assertEquals(Color.RED, screen.getPixel(199, 190));
        assertEquals(Color.BLUE, screen.getPixel(0, 210));
        assertEquals(Color.BLUE, screen.getPixel(199, 399));
    }
}

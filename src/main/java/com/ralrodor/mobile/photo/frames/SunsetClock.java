/*
 * Runs a live wallpaper that draws an image path read from default preferences under
 * "bgImagePref", panned by the launcher's scroll offsets. The service creates a ClockEngine, and
 * Handler message 0 drives drawFrame. drawFrame locks the canvas, stores the screen size in the
 * shared static fields, draws, and reposts itself after redrawDelayMs. loadBackground waits until
 * screenHeight is nonzero, decodes through BitmapLoader, and scaleToFit sizes the result to the
 * screen. Becoming visible reloads the image and restarts the loop; hiding removes pending
 * messages.
 */
package com.ralrodor.mobile.photo.frames;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class SunsetClock extends WallpaperService {

    private ClockEngine engine;
    /**
     * Written by each locked canvas in onSurfaceCreated and drawFrame; it stays 0 until then,
     * which keeps loadBackground from decoding.
     */
    static int screenWidth;
    static int screenHeight;
    static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call makes a new engine, and the field keeps only the latest one.
        engine = new ClockEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        engine = null;
        super.onDestroy();
    }

    class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{

        /**
         * Delay between frames: 50 ms allows at most about 20 redraws per second.
         */
        private int redrawDelayMs = 50;
        /**
         * Set after drawContent loads the preferred image outside preview mode and never cleared,
         * so that load runs once per engine.
         */
        private boolean loaded;
        /**
         * Starts true so the frame posted from onSurfaceCreated can draw before any visibility
         * callback arrives.
         */
        private boolean visible = true;
        /**
         * Launcher scroll fractions from 0 to 1, kept so loadBackground can position a bitmap that
         * is loaded later.
         */
        private float xOffset;
        private float yOffset;
        private Bitmap background;
        private String prefImagePath;
        /**
         * Top-left draw position, negative when the bitmap is larger than the screen.
         */
        private int bgX;
        private int bgY;
        Paint paint;

        private Handler drawHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 is used; a NullPointerException escaping drawFrame is printed
                // instead of propagating out of the handler.
                if (msg.what == 0)
                {
                    try
                    {
                        drawFrame();
                    }
                    catch(NullPointerException npe)
                    {
                        npe.printStackTrace();
                    }
                }
            }
        };

        ClockEngine() {
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this);
            // Paired with the unregister call in onDestroy.
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Read once here; onVisibilityChanged and drawContent reuse this stored value.
            prefImagePath = prefs.getString("bgImagePref", null);
            // A 32-bit surface keeps full color and alpha for the drawn bitmap.
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

       @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            if (visible) {
                // Reapplies the stored path and loads the bitmap, then posts message 0 to restart
                // the draw loop that hiding stopped.
                setImagePath(prefImagePath);
                loadBackground();
                drawHandler.sendEmptyMessage(0);
            }
            else {
                // Removing pending message 0 breaks the repost chain; drawFrame would also return
                // early because visible is now false.
                drawHandler.removeMessages(0);
                System.gc();
            }
        }

        @Override
        public void onDestroy() {
            // Stops the draw loop before unregistering, so no queued frame runs on a destroyed
            // engine.
            drawHandler.removeMessages(0);
             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            System.gc();
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            System.gc();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            super.onSurfaceCreated(holder);
            System.gc();
            Canvas canvas = null;
            // Locks once only to learn the surface size and draws nothing; the message posted
            // after unlocking starts the regular loop.
            try {
                canvas = holder.lockCanvas();
                screenWidth = canvas.getWidth();
                screenHeight = canvas.getHeight();
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                        drawHandler.sendEmptyMessage(0);
                    } catch(IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                }
            }
        }

        @Override
       public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

       }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            System.gc();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
             // The fractions are stored even with no bitmap, so loadBackground can place one
             // later.
             this.xOffset = xOffset;
            this.yOffset = yOffset;
            if (background != null) {
                // Example: screen 1080 wide, bitmap 2160 wide, xOffset 0.5 gives bgX = (1080 -
                // 2160) * 0.5 = -540, which shows the middle of the image.
                bgX = (int)((screenWidth - background.getWidth()) * xOffset);
                bgY = (int)((this.yOffset * (screenHeight - background.getHeight())));
            }
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        void drawFrame() {
            // Returning without reposting ends the loop until onVisibilityChanged restarts it.
            if (!visible) {
                return;
            }
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null while the surface is unavailable; nothing is drawn
                // then, and because the repost sits in the null-checked finally, the loop stops.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The size is refreshed on every frame, so a rotation is picked up on the next
                    // draw.
                    screenWidth = canvas.getWidth();
                    screenHeight = canvas.getHeight();
                    drawContent(canvas);
                }
            }
            catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                        // Each successful frame schedules the next, giving one redraw every
                        // redrawDelayMs.
                        drawHandler.sendEmptyMessageDelayed(0, redrawDelayMs);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The path in use, null until setImagePath runs; prefImagePath keeps the stored preference
         * separately.
         */
        String imagePath = null;
        private void drawContent(Canvas c) {

            // With no path, the screen is cleared to black; with a path but no bitmap (because the
            // screen size was unknown earlier), the image is loaded now.
            if (imagePath != null) {
                if (background == null) {
                    loadBackground();
                }
            } else{
                c.drawColor(Color.BLACK);
            }
            // The first frame outside preview loads the preferred image, now that this frame's
            // canvas has supplied the screen size.
            if (!loaded && !isPreview())
            {
                setImagePath(prefImagePath);
                loadBackground();
                loaded = true;
            }
            if (background != null) {
                // Rescaling on each frame makes a bitmap loaded before a size change fit the
                // current screen.
                background = scaleToFit(background);
                c.drawBitmap(background, bgX, bgY, paint);
            }
        }

        private void setImagePath(String path) {
            imagePath = path;
            System.gc();
            loadBackground();
        }

        private void loadBackground() {
            // Nothing is loaded until a locked canvas has given the screen size; drawContent then
            // loads it on the first frame.
            if(imagePath != null && screenHeight > 0) {
                // The request size is the larger screen side: on a 1080x1920 screen, BitmapLoader
                // halves the image only while both halves stay at least 1920.
                background = BitmapLoader.decodeSampledBitmap(getApplicationContext(), imagePath, Math.max(screenWidth, screenHeight));
                // BitmapLoader returns null when the file cannot be read, so the null checks keep
                // scaleToFit from running on nothing.
                if (background != null)
                    background = scaleToFit(background);
                if (background != null) {
                    bgX = (int) (xOffset * (screenWidth - background.getWidth()));
                    bgY = (int) (yOffset * (screenHeight - background.getHeight()));
                }
            }
            else
                background = null;
        }

        /**
         * Scales to exactly the screen height, keeping the aspect ratio unless the width would
         * fall below the screen width, in which case it is stretched to that width. Example on a
         * 1080x1920 screen: a 3000x2000 image gives factor 0.96 and becomes 2880x1920, while a
         * 1000x2000 image gives 960, raised to 1080. Filtering is off in the scale call.
         */
        private Bitmap scaleToFit(Bitmap bg) {
            int bW = bg.getWidth();
            int bH = bg.getHeight();
            double newScreenFactor = (double)screenHeight / bH;
            int scaledWidth = (int)(bW * newScreenFactor);
            int minScaledWidth = screenWidth;
            int vWidth = scaledWidth < minScaledWidth ? minScaledWidth : scaledWidth;
            bg = Bitmap.createScaledBitmap(bg, vWidth, screenHeight, false);
            return bg;
        }
    }
}

/*
 * Opens the share screen on a PNG saved where the app keeps its creations, then checks the intent
 * each button starts, the toasts shown for missing apps, the wallpaper copy it makes, and how it
 * handles a file that is gone. launch() passes the image path in the "share_path" extra. Each
 * share intent is checked through assertSharesTheImage, with a chooser first unwrapped by shareOf.
 * Robolectric records started activities instead of opening them; getNextStartedActivity pops them
 * one at a time, and that order is what the Twitter case relies on.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.SunsetClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The Robolectric application; it supplies the package manager, preferences and string
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The saved creation that every test shares or deletes; it is rewritten before each test.
     */
    private File image;

    @Before
    public void saveACreation() throws Exception {
        // FileProvider keeps the roots it read in a static cache: drop the last test's temp folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // External storage points to a fresh temporary folder for each test, so the parent folder
        // has to be created again.
        image = new File(Environment.getExternalStorageDirectory(), "Mobile Photo Frames/M_P_F_1.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        // A blank 20x30 PNG; the tests check only intents and file sizes, never pixels.
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private ShareActivity launch() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_path", image.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs work posted during startup, so the screen is fully set up when a test starts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks a button and lets its bounce end. */
    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The share intent itself, out of its chooser if it has one. */
    private static Intent shareOf(Intent started) {
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    private void assertSharesTheImage(Intent share, String appPackage) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Pass null when no target package is expected, as for the plain chooser from the More
        // button.
        assertEquals(appPackage, share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must come from the app's FileProvider authority, so the receiving app can
        // read the file through the provider.
        assertEquals(app.getString(R.string.provider), stream.getAuthority());
    }

    @Test
    public void sharesGoToTheirAppsOrAChooserAndHomeGoesBack() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Installing these packages lets the screen treat Facebook, WhatsApp and Twitter as
        // present.
        for (String name : new String[]{"com.facebook.katana", "com.whatsapp", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            packages.installPackage(info);
        }
        ComponentName twitterMain = new ComponentName("com.twitter.android", "com.twitter.android.Main");
        // Twitter also gets a launcher activity, because its button starts that app's main screen
        // as well as the share.
        packages.addActivityIfNotPresent(twitterMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(twitterMain, launcher);
        ShareActivity activity = launch();
        // Delete is offered only to creations opened from My Creations.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.del_lay).getVisibility());

        tap(activity, R.id.facebook);
        // Facebook is started through a chooser, so the share is unwrapped first.
        assertSharesTheImage(shareOf(shadowOf(activity).getNextStartedActivity()), "com.facebook.katana");
        tap(activity, R.id.whatsapp);
        // WhatsApp gets the share intent directly, with no chooser.
        assertSharesTheImage(shadowOf(activity).getNextStartedActivity(), "com.whatsapp");
        tap(activity, R.id.twitter);
        // Twitter opens first, then the share over it (the last started comes out first).
        assertSharesTheImage(shareOf(shadowOf(activity).getNextStartedActivity()), "com.twitter.android");
        assertEquals(twitterMain, shadowOf(activity).getNextStartedActivity().getComponent());
        tap(activity, R.id.mail);
        // Mail targets the Gmail package even though it is not installed here; with activity
        // checks off, Robolectric records the start anyway.
        assertSharesTheImage(shadowOf(activity).getNextStartedActivity(), "com.google.android.gm");
        tap(activity, R.id.more);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSharesTheImage(shareOf(chooser), null);

        tap(activity, R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Only the two flags are masked out, so other flags on the intent do not affect the check.
        assertEquals(flags, home.getFlags() & flags);
    }

    @Test
    public void eachMissingAppGivesAToast() {
        ShareActivity activity = launch();
        // From here on, starting an intent that no installed activity resolves throws, as on a
        // device, and the screen shows its toast instead.
        shadowOf(app).checkActivities(true);
        int[] buttons = {R.id.facebook, R.id.whatsapp, R.id.twitter, R.id.mail};
        String[] toasts = {"Facebook is not currently installed on your phone",
                "WhatsApp is not currently installed on your phone",
                "Twitter is not currently installed on your phone",
                "mail have not been installed."};
        for (int i = 0; i < buttons.length; i++) {
            tap(activity, buttons[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No intent got through for any of the four buttons.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setWallpaperCopiesTheImageAndAsksForSunsetClock() throws Exception {
        ShareActivity activity = launch();

        // No idle is needed: the copy, the preference write and the start are all checked right
        // after the click.
        activity.findViewById(R.id.setwall).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "Mobile Photo Frames/.wallpaper/wallpaper.png");
        // Equal lengths show the file was copied whole into the hidden .wallpaper folder.
        assertEquals(image.length(), copy.length());
        assertEquals(copy.getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("bgImagePref", null));
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        // The change request must name SunsetClock as the live wallpaper to set.
        assertEquals(new ComponentName(app, SunsetClock.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCreationGoneBeforeTheScreenOpensLeavesItOpen() {
        // Only the native decoder gives null for a missing file, as a device does.
        image.delete();
        // The screen stays open instead of finishing when its image cannot be decoded.
        assertFalse(launch().isFinishing());
    }
}

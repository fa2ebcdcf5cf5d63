/*
 * Starts the exit ad's preload through the shared NativeAdManager and records that it did, so a
 * later check of loaded can skip another request.
 */
package com.ralrodor.mobile.photo.frames.exitpage;

import android.app.Activity;

import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;

/**
 * Prepares the exit page's native ad (slot 4) ahead of time, so that ExitActivity finds it in
 * NativeAdManager.nativeAds. Callers read loaded to load it only once.
 */
public class ExitPageLoader {
    public static boolean loaded;

    public static void load(Activity activity) {
        NativeAdManager.getInstance().preloadAd(activity.getApplicationContext(), 4);
        // This is set right after preloadAd returns, whatever became of the request, so it means
        // requested, not arrived.
        loaded = true;
    }
}

/*
 * Keeps one interstitial, and the callback of the screen waiting on it, in static fields.
 * initialize must run before showAd can show anything. showAd either shows a loaded ad and parks
 * the callback, or calls the callback at once. onAdClosed passes the parked callback on and starts
 * loading the next ad. release clears both fields, after which showAd always calls back directly.
 */
package com.ralrodor.mobile.photo.frames.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrodor.mobile.photo.frames.R;

/**
 * The interstitial shown before a screen opens. showAd always ends in one onAdFinished call: at
 * once when no ad is loaded, otherwise when the ad is closed.
 */
public class AdHelper {

    public interface AdCallback {
        void onAdFinished();
    }

    private static InterstitialAd interstitialAd;
    /**
     * Only one show is waited on at a time; a later showAd made while an ad is showing replaces
     * it.
     */
    private static AdCallback pendingCallback;

    /**
     * Loads the first ad, and the next one each time an ad is closed.
     */
    public static void initialize(Activity activity) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The callback is taken and cleared before the reload and the call. That way a
                // showAd made inside the callback parks its own callback without it being wiped.
                AdCallback callback = pendingCallback;
                pendingCallback = null;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                callback.onAdFinished();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showAd(Activity activity, AdCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pendingCallback = callback;
            interstitialAd.show();
        } else {
            callback.onAdFinished();
        }
    }

    public static void release() {
        interstitialAd = null;
        pendingCallback = null;
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code calls. A load is filled at once, on the main thread; show() reports the ad closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Even with nothing loaded this reports the ad closed, unlike the SDK, which then shows
     * nothing.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}

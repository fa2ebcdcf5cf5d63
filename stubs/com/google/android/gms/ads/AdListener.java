// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code calls. Told when an interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

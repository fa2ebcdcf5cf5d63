// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code calls. An ad reads its assets from the mediation/l.java mapper it was made from; the
// stand-in's loader hands out empty mappers, so every asset is null and there is no icon.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.mediation.l;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final l assets;

    public UnifiedNativeAd(l assets) {
        this.assets = assets;
    }

    public String getHeadline() {
        return assets.a();
    }

    public String getBody() {
        return assets.c();
    }

    public String getCallToAction() {
        return assets.e();
    }

    public b.b_2 getIcon() {
        return assets.d();
    }
}

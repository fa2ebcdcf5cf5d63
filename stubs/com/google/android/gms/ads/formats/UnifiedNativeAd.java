// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code calls. An ad reads its assets from the mediation/UnifiedNativeAdMapper.java it was made
// from; the stand-in's loader hands out empty mappers, so every asset is null and there is no icon.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final UnifiedNativeAdMapper assets;

    public UnifiedNativeAd(UnifiedNativeAdMapper assets) {
        this.assets = assets;
    }

    public String getHeadline() {
        return assets.getHeadline();
    }

    public String getBody() {
        return assets.getBody();
    }

    public String getCallToAction() {
        return assets.getCallToAction();
    }

    public NativeAd.Image getIcon() {
        return assets.getIcon();
    }
}

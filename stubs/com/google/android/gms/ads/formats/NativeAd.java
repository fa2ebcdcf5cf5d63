// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code names. NativeAd is the native ad type, Image one of its images, as
// mediation/UnifiedNativeAdMapper.java names them.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        /**
         * The image as a Drawable.
         */
        public abstract Drawable getDrawable();
    }
}

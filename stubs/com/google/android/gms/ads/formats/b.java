// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code names. b is the native ad type, b_2 one of its images, as mediation/l.java names them.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class b {

    public abstract static class b_2 {
        /**
         * The image as a Drawable.
         */
        public abstract Drawable a();
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code names. qp is the marker annotation that mediation/UnifiedNativeAdMapper.java carries.
package com.google.android.gms.internal.ads;

public @interface qp {
}

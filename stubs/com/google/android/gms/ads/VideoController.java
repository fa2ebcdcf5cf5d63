// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only what this app's
// code names. The video controller type that mediation/UnifiedNativeAdMapper.java stores; the
// stand-in's ads carry no video, so it has no members.
package com.google.android.gms.ads;

public class VideoController {
}

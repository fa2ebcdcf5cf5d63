/*
 * Plain holder for one native ad's assets: each field has a final setter that stores the value and
 * a final getter that returns it, and the field is the only link between the two. No call order is
 * enforced, so a getter read before its setter gives the field's default, null for objects and
 * false for the flags. Because the setters and most getters are final, a subclass can change
 * behaviour only through the non-final getters and the empty hook methods at the end.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.qp;

import java.util.List;
import java.util.Map;

/**
 * Holds the assets of one native ad. Setters only store what they are given and getters return it
 * unchanged, with no checks, so any field may be null.
 */
@qp

public class UnifiedNativeAdMapper {
    private String headline;
    /**
     * The list is kept by reference, not copied, so later changes to the caller's list show
     * through getImages, and edits to the returned list change what this mapper holds.
     */
    private List<com.google.android.gms.ads.formats.NativeAd.Image> images;
    private String body;
    private com.google.android.gms.ads.formats.NativeAd.Image icon;
    private String callToAction;
    private String price;
    /**
     * Boxed, so a missing rating stays null and is not read as 0.0.
     */
    private Double starRating;
    private String store;
    private String advertiser;
    private com.google.android.gms.ads.VideoController videoController;
    private boolean k;
    /**
     * Created with the object, so getExtras() never returns null. Callers get this same bundle,
     * and extras they add land here.
     */
    private Bundle extras = new Bundle();
    private View l;
    private View m;
    /**
     * Typed Object, so it can hold anything; a reader has to cast it back to the type that was
     * stored.
     */
    private Object nativeAdObject;
    /**
     * Both override flags default to false until set.
     */
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;


    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setImages(List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
        this.images = images;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setIcon(com.google.android.gms.ads.formats.NativeAd.Image icon) {
        this.icon = icon;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * Accepts null, which clears any rating set earlier.
     */
    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setVideoController(com.google.android.gms.ads.VideoController videoController) {
        this.videoController = videoController;
    }

    public final void setNativeAdObject(Object nativeAdObject) {
        this.nativeAdObject = nativeAdObject;
    }

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public final void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public final String getHeadline() {
        return headline;
    }

    public final List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
        return images;
    }

    public final String getBody() {
        return body;
    }

    public final com.google.android.gms.ads.formats.NativeAd.Image getIcon() {
        return icon;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final String getPrice() {
        return price;
    }

    /**
     * Returned boxed: assigning it to a double unboxes it and throws NullPointerException when no
     * rating was set.
     */
    public final Double getStarRating() {
        return starRating;
    }

    public final String getStore() {
        return store;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final com.google.android.gms.ads.VideoController getVideoController() {
        return videoController;
    }

    /**
     * Not final, and no setter here assigns k or l, so they stay false and null unless a subclass
     * overrides these getters.
     */
    public boolean k() {
        return k;
    }

    public View l() {
        return l;
    }

    public final View m() {
        return m;
    }

    public final Object getNativeAdObject() {
        return nativeAdObject;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    public final boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }


    /**
     * These hooks do nothing by default. A subclass overrides the ones it needs.
     */
    public void a(View view) {
    }

    /**
     * Empty here like the other hooks; this class reads neither map nor the container view.
     */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void b(View view) {
    }

    public void r() {
    }
}

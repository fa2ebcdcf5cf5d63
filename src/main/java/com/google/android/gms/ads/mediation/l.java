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

public class l {
    private String a;
    private List<com.google.android.gms.ads.formats.b.b_2> b;
    private String c;
    private com.google.android.gms.ads.formats.b.b_2 d;
    private String e_3;
    private String f;
    /**
     * Boxed, so a missing rating stays null and is not read as 0.0.
     */
    private Double g;
    private String h;
    private String i;
    private com.google.android.gms.ads.j j;
    private boolean k;
    /**
     * Created with the object, so o() never returns null. Callers get this same bundle, and extras
     * they add land here.
     */
    private Bundle o = new Bundle();
    private View l;
    private View m;
    private Object n;
    /**
     * Both override flags default to false until set.
     */
    private boolean p;
    private boolean q;


    public final void a(String headline) {
        this.a = headline;
    }

    public final void a(List<com.google.android.gms.ads.formats.b.b_2> images) {
        this.b = images;
    }

    public final void b(String body) {
        this.c = body;
    }

    public final void a(com.google.android.gms.ads.formats.b.b_2 icon) {
        this.d = icon;
    }

    public final void c(String callToAction) {
        this.e_3 = callToAction;
    }

    public final void d(String price) {
        this.f = price;
    }

    public final void a(Double starRating) {
        this.g = starRating;
    }

    public final void e(String store) {
        this.h = store;
    }

    public final void f(String advertiser) {
        this.i = advertiser;
    }

    public final void a(com.google.android.gms.ads.j videoController) {
        this.j = videoController;
    }

    public final void a(Object nativeAdObject) {
        this.n = nativeAdObject;
    }

    public final void a(boolean overrideImpressionRecording) {
        this.p = overrideImpressionRecording;
    }

    public final void b(boolean overrideClickHandling) {
        this.q = overrideClickHandling;
    }

    public final String a() {
        return a;
    }

    public final List<com.google.android.gms.ads.formats.b.b_2> b() {
        return b;
    }

    public final String c() {
        return c;
    }

    public final com.google.android.gms.ads.formats.b.b_2 d() {
        return d;
    }

    public final String e() {
        return e_3;
    }

    public final String f() {
        return f;
    }

    public final Double g() {
        return g;
    }

    public final String h() {
        return h;
    }

    public final String i() {
        return i;
    }

    public final com.google.android.gms.ads.j j() {
        return j;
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

    public final Object n() {
        return n;
    }

    public final Bundle o() {
        return o;
    }

    public final boolean p() {
        return p;
    }

    public final boolean q() {
        return q;
    }


    /**
     * These hooks do nothing by default. A subclass overrides the ones it needs.
     */
    public void a(View view) {
    }

    public void a(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void b(View view) {
    }

    public void r() {
    }
}

/*
 * getInstance hands out one shared manager that loads ads with AdLoader and binds them to layouts
 * through populateAdView, which both show paths use. preloadAd only fills the static nativeAds
 * list for later screens, while loadNativeAd shows its ad as soon as it arrives. initialize must
 * run before any preloaded ad arrives, because the load callback appends to nativeAds. Both show
 * methods replace whatever the placeholder held.
 */
package com.ralrodor.mobile.photo.frames.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralrodor.mobile.photo.frames.R;

import java.util.ArrayList;

/**
 * Loads native ads and shows them inside placeholders. Preloaded ads collect in nativeAds, newest
 * last, for the screens that show one at once.
 */
public class NativeAdManager {

    /**
     * Implemented by the activity that opens the popup ad; its close control calls resetPopup.
     */
    public interface AdCloseListener {
        void resetPopup();
    }

    /**
     * Null until initialize runs.
     */
    public static ArrayList<UnifiedNativeAd> nativeAds;
    private static NativeAdManager instance;

    public static void initialize() {
        if (nativeAds == null)
            nativeAds = new ArrayList<>();
    }

    public static NativeAdManager getInstance() {
        if (instance == null)
            instance = new NativeAdManager();
        return instance;
    }

    /**
     * Requests one ad with the unit of the given slot (1 to 3 home, 4 exit page) and appends it to
     * nativeAds when it arrives.
     */
    public void preloadAd(Context context, int slot) {
        // slot is 1-based, so slot 1 reads entry 0 of the array; a slot outside the array throws
        // ArrayIndexOutOfBoundsException.
        String unitId = context.getResources().getStringArray(R.array.preload_native_ids)[slot - 1];
        new AdLoader.Builder(context, unitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Ads are appended as they arrive, which need not be the order they were
                        // requested in when several preloads overlap.
                        nativeAds.add(ad);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills the placeholder with the ad and a close control that hands back to the activity.
     */
    public void showPopupAd(final Activity activity, FrameLayout placeholder, UnifiedNativeAd ad) {
        // Inflated with the placeholder as parent for its layout params but not attached; it is
        // added below once the old content is cleared.
        View popup = LayoutInflater.from(activity).inflate(R.layout.popup_native_ad, placeholder, false);
        populateAdView(ad, popup.findViewById(R.id.ad));
        // The activity must implement AdCloseListener; the cast runs only on tap, so a wrong
        // activity fails then, with ClassCastException.
        popup.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdCloseListener) activity).resetPopup();
            }
        });
        placeholder.removeAllViews();
        placeholder.addView(popup);
    }

    /**
     * Fills each asset view from the ad and hides the ones whose asset is missing.
     */
    public void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        // Each asset view is registered with the ad view before the ad itself is attached at the
        // end.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        showText(headline, ad.getHeadline());
        showText(body, ad.getBody());
        showText(callToAction, ad.getCallToAction());
        if (ad.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(ad.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }
        // Set last, after the asset views are registered and filled.
        adView.setNativeAd(ad);
    }

    private void showText(TextView view, String text) {
        view.setText(text);
        // Only null hides the view; an empty string still shows it.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the ad in the placeholder in place of the loading text.
     */
    public void showNativeAd(Context context, FrameLayout placeholder, TextView loadingText, UnifiedNativeAd ad) {
        View container = LayoutInflater.from(context).inflate(R.layout.unified_native_recylerview_layout, placeholder, false);
        populateAdView(ad, container.findViewById(R.id.ad));
        placeholder.removeAllViews();
        placeholder.addView(container);
        // Hidden only once the ad is in place, so the loading text stays if no ad ever arrives.
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Requests an ad that is shown when it arrives. Returns it if it came before this returns,
     * otherwise null.
     */
    public UnifiedNativeAd loadNativeAd(final Context context, final FrameLayout placeholder, final TextView loadingText) {
        // A one-element array lets the anonymous listener store the ad, since captured locals must
        // be effectively final.
        final UnifiedNativeAd[] loaded = new UnifiedNativeAd[1];
        new AdLoader.Builder(context, context.getString(R.string.native_ad_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        loaded[0] = ad;
                        showNativeAd(context, placeholder, loadingText, ad);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        return loaded[0];
    }
}

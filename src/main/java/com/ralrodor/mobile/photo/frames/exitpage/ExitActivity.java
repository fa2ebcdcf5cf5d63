/*
 * Shows the exit question with a native ad and returns the answer to the screen that started it.
 * onCreate first fills the ad area in one of three ways: it takes a ready ad from
 * NativeAdManager's shared list, asks the manager to load one, or hides the area when offline. It
 * then wires the two buttons so each ends the screen with the result the caller reads. The ad
 * choice runs on every creation, so a recreated screen picks again from the list as it is then.
 */
package com.ralrodor.mobile.photo.frames.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;
import com.ralrodor.mobile.photo.frames.utils.NetworkUtils;

/**
 * Asks whether to leave the app. Exit finishes with RESULT_OK, which makes MainActivity finish;
 * Stay and back finish with RESULT_CANCELED. Shows a native ad below the question.
 */
public class ExitActivity extends Activity {
    /**
     * Holds the ad on screen, taken from the shared list or returned by loadNativeAd. It stays
     * null when the area is hidden.
     */
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        FrameLayout frameLayout = findViewById(R.id.popup_adplaceholder);
        RelativeLayout relativeLayoutAd = findViewById(R.id.ad_lay);
        TextView loadingTextView = findViewById(R.id.loading);
        NativeAdManager adManager = NativeAdManager.getInstance();

        // Like the photo source screen: the newest preloaded ad (ExitPageLoader's) is shown when
        // there is one, otherwise one is loaded if a network is available, else the area is hidden.
        if (NativeAdManager.nativeAds != null && NativeAdManager.nativeAds.size() > 0) {
            nativeAd = NativeAdManager.nativeAds.get(NativeAdManager.nativeAds.size() - 1);
        }
        // This is checked apart from the list test, so a null entry at the end of the list falls
        // through to loading or hiding.
        if (nativeAd != null) {
            adManager.showNativeAd(getApplicationContext(), frameLayout, loadingTextView, nativeAd);
        } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The returned ad is kept in nativeAd. The loading text is handed over along with the
            // placeholder the ad goes into.
            nativeAd = adManager.loadNativeAd(getApplicationContext(), frameLayout, loadingTextView);
        } else {
            // When offline with nothing ready, the whole ad row leaves the layout instead of
            // staying empty.
            relativeLayoutAd.setVisibility(View.GONE);
        }

        findViewById(R.id.exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish so that it reaches the caller's
                // onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
        // The result is RESULT_CANCELED unless set, so Stay, like back, only finishes.
        findViewById(R.id.exit_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

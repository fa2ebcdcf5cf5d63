/*
 * Home screen of the app: buttons to start a new frame, open saved creations, rate the app, see
 * more apps and follow two promoted links, plus a pulsing popup ad button. Each tap starts a
 * bounce animation, and the action runs when that animation ends. The start and creations buttons
 * first pass a storage check through PermissionHelper, and selectedOption remembers which button
 * asked so its action can resume after a grant. Ads come from three places: AdPreloadTask fills
 * NativeAdManager's cache on each resume with a network, loadPopupAd fetches the ad behind the
 * popup button, and AdHelper shows an ad before the creations screen opens. The popup state lives
 * in popupShown and in the visibility of popupContainer and totalLayout, which the popup click,
 * the back key and resetPopup switch between.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;
import com.ralrodor.mobile.photo.frames.exitpage.ExitActivity;
import com.ralrodor.mobile.photo.frames.permission.PermissionHelper;
import com.ralrodor.mobile.photo.frames.utils.AdHelper;
import com.ralrodor.mobile.photo.frames.utils.NetworkUtils;

public class MainActivity extends AppCompatActivity implements NativeAdManager.AdCloseListener {
    private RelativeLayout startLayout;
    private RelativeLayout creationLayout;
    private Animation startLayoutAnimation;
    private Animation creationLayoutAnimation;
    private Animation moreLayoutAnimation;
    private Animation rateLayoutAnimation;
    private Animation addOneAnimation;
    private Animation addTwoAnimation;
    /**
     * 1 means the start button and 2 the creations button; any other value makes a granted
     * permission do nothing.
     */
    private int selectedOption;
    /**
     * Main menu layout, hidden while the popup ad fills the screen and shown again when the popup
     * closes.
     */
    private LinearLayout totalLayout;
    /**
     * Latest popup ad, set by loadPopupAd and passed to showPopupAd on the next popup click.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * True while the popup is open; the popup click handler does nothing while it is set.
     */
    private boolean popupShown = false;
    private LinearLayout popupButton;
    Animation adScaleAnimation;
    FrameLayout popupAdPlaceholder;
    RelativeLayout popupContainer;
    ImageView popupImageView;
    private TextView adHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The helpers are set up before the layout and listeners, so any later click can use them.
        PermissionHelper.initialize(this, "Mobile Photo Frames");
        AdHelper.initialize(this);
        NativeAdManager.initialize();
        setContentView(R.layout.activity_main);
        totalLayout = findViewById(R.id.total_layout);
        startLayout = findViewById(R.id.start_rel_layout);
        creationLayout = findViewById(R.id.creation_rel_layout);
        LinearLayout rateLayout = findViewById(R.id.rate_lin_layout);
        LinearLayout moreLayout = findViewById(R.id.more_lin_layout);
        ImageView addOne = findViewById(R.id.img_view_add1);
        ImageView addTwo = findViewById(R.id.img_view_add2);
        // Each button gets its own Animation instance, so each listener runs only for the button
        // it belongs to.
        startLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        creationLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        moreLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        rateLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        addOneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        addTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the check so that onRequestPermissionsResult can replay the same
                // action if permission has to be requested.
                selectedOption = 1;
                PermissionHelper.checkStoragePermission(MainActivity.this, new PermissionHelper.PermissionAction() {
                    @Override
                    public void execute() {
                        animateStartLayout();
                    }
                });
            }
        });
        creationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                PermissionHelper.checkStoragePermission(MainActivity.this, new PermissionHelper.PermissionAction() {
                    @Override
                    public void execute() {
                        animateCreationLayout();
                    }
                });
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateLayout.startAnimation(rateLayoutAnimation);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreLayout.startAnimation(moreLayoutAnimation);
            }
        });
        addOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOne.startAnimation(addOneAnimation);
            }
        });
        addTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTwo.startAnimation(addTwoAnimation);
            }
        });
        startLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The start flow opens frame selection directly, with no ad in between.
                Intent intent = new Intent(MainActivity.this, FrameSelectionActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        creationLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The creations screen opens only from onAdFinished, so it waits until AdHelper
                // reports the ad is over.
                AdHelper.showAd(MainActivity.this, new AdHelper.AdCallback() {
                    @Override
                    public void onAdFinished() {
                        Intent intent = new Intent(MainActivity.this, MyCreationsActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        moreLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Opens the address in the more_apps string with whatever app handles ACTION_VIEW
                // for it; rate, add1 and add2 below work the same with their own strings.
                final Uri uri = Uri.parse(getString(R.string.more_apps));
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rateLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final Uri uri = Uri.parse(getString(R.string.app_url));
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.add1_url)));
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.add2_url)));
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Popup setup runs last, after totalLayout has been found, because initPopupViews changes
        // its visibility.
        initPopupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preloading runs on every resume with a network, not just on first create, so the cache
        // is filled again after returning from other screens.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new AdPreloadTask().execute();
        }
    }

    private void animateStartLayout() {
        startLayout.startAnimation(startLayoutAnimation);
    }

    private void animateCreationLayout() {
        creationLayout.startAnimation(creationLayoutAnimation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the grant arrives, the button recorded in selectedOption is animated again, which
        // leads to the same action as the original tap.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                switch (selectedOption) {
                    case 1:
                        animateStartLayout();
                        break;
                    case 2:
                        animateCreationLayout();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled; auto-repeated events fall to the
        // final return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
                // Closing the popup requests a fresh popup ad at once, so the button shows a new
                // one next time.
                loadPopupAd();
                popupAdPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                popupShown = false;
                // Returning false without calling super leaves the back key untracked, so its
                // release does not reach onBackPressed and the exit screen is not opened while the
                // popup is dismissed.
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        }
        // Any other key is reported as not handled.
        return false;
    }

    /**
     * Finds the popup views, hides the popup, wires the popup button and starts the first popup ad
     * load. The scale animation repeats forever, so the button keeps pulsing until it is clicked
     * or cleared.
     */
    private void initPopupViews() {
        popupButton = findViewById(R.id.popupButton);
        popupAdPlaceholder = findViewById(R.id.popup_adplaceholder);
        popupContainer = findViewById(R.id.layoutContainer);
        adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
        popupImageView = findViewById(R.id.popUpImageView);
        adHintView = findViewById(R.id.ad_hint);
        final NativeAdManager adManager = NativeAdManager.getInstance();
        // INVISIBLE keeps the container's space in the layout, unlike the GONE used when the popup
        // is closed later.
        popupContainer.setVisibility(View.INVISIBLE);
        totalLayout.setVisibility(View.VISIBLE);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShown) {
                    adScaleAnimation.cancel();
                    adScaleAnimation.reset();
                    popupButton.clearAnimation();
                    // Hiding and disabling the button along with popupShown stops a second tap
                    // from reopening the popup before it is closed.
                    popupButton.setVisibility(View.INVISIBLE);
                    popupButton.setEnabled(false);
                    popupContainer.setVisibility(View.VISIBLE);
                    totalLayout.setVisibility(View.GONE);
                    popupShown = true;
                    if (popupContainer.getVisibility() != View.VISIBLE) {
                        MainActivity.this.totalLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Shows the ad last stored by loadPopupAd inside the placeholder of the now
                    // visible container.
                    adManager.showPopupAd(MainActivity.this, popupAdPlaceholder, nativeAd);
                }
            }
        });
        adScaleAnimation.setRepeatCount(Animation.INFINITE);
        loadPopupAd();
    }

    /**
     * Returns the ad's icon as a Bitmap, or null when the ad has no icon or the icon has no
     * drawable. The drawable must be a BitmapDrawable, since any other type fails the cast.
     */
    private Bitmap getAdBitmap(UnifiedNativeAd nativeAd) {
        NativeAd.Image imageResource = nativeAd.getIcon();
        if (imageResource == null) {
            return null;
        }
        Drawable bitmapDrawable = imageResource.getDrawable();
        if (bitmapDrawable == null) {
            return null;
        }
        return ((BitmapDrawable) bitmapDrawable).getBitmap();
    }

    private void loadPopupAd() {
        // Every call builds a new loader for the native_thumb_id unit, so setup, the back key and
        // resetPopup each send one new request.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_thumb_id));
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                Bitmap bmp = getAdBitmap(nativeAd);
                // With an icon, the icon becomes the button image, and the hint and the pulse
                // animation are shown.
                if (bmp != null) {
                    popupImageView.setImageBitmap(bmp);
                    adHintView.setVisibility(View.VISIBLE);
                    popupButton.startAnimation(adScaleAnimation);
                } else {
                    // Without an icon, the bundled ad drawable is shown and started as a frame
                    // animation, so that resource must be an animation list; the pulse stops and
                    // the hint is hidden.
                    popupImageView.setImageResource(R.drawable.ad);
                    popupButton.clearAnimation();
                    adHintView.setVisibility(View.GONE);
                    ((AnimationDrawable) popupImageView.getDrawable()).start();
                }
                // Stored for the next popup click; the button is made visible and enabled only
                // once an ad has loaded.
                MainActivity.this.nativeAd = nativeAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void resetPopup() {
        popupAdPlaceholder.removeAllViews();
        popupContainer.setVisibility(View.GONE);
        totalLayout.setVisibility(View.VISIBLE);
        popupShown = false;
        loadPopupAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AdHelper.initialize in onCreate and runs as this screen is destroyed.
        AdHelper.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 40 is the request code that onBackPressed uses for ExitActivity; an OK answer closes
        // this screen, and any other answer keeps it open.
        if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent exitIntent = new Intent(this, ExitActivity.class);
        startActivityForResult(exitIntent, 40);
    }

    private class AdPreloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            NativeAdManager adManager = NativeAdManager.getInstance();
            adManager.preloadAd(getApplicationContext(), 1);
            adManager.preloadAd(getApplicationContext(), 2);
            adManager.preloadAd(getApplicationContext(), 3);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPreloadFinished is empty, so nothing runs on the main thread after preloading.
            onPreloadFinished(s);
        }

        protected void onPreloadFinished(String result) {
        }
    }
}

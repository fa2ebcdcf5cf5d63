/*
 * Shows the frame images from FrameAssets.frameResIds in a two-column grid and mixes in full-width
 * native ad slots at list positions 8, 17, 26 and 35. onCreate fills the shared items list with
 * frame resource ids, inserts ad slots when a cached ad exists or the network is up, and starts
 * one ad load per slot. Each finished load writes its ad into its slot and tells FrameAdapter to
 * rebind it. FrameAdapter reads items for both view types, and a frame tap plays a bounce,
 * converts the adapter position back to a frame index, and opens GalleryCameraActivity once
 * AdHelper calls back.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;
import com.ralrodor.mobile.photo.frames.utils.AdHelper;
import com.ralrodor.mobile.photo.frames.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FrameSelectionActivity extends AppCompatActivity {

    private FrameAdapter adapter;
    /**
     * Holds frame resource ids and, at the ad positions, a -1 placeholder, null or a
     * UnifiedNativeAd; every adapter method indexes this one list, so its size is what
     * getItemCount reports.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private NativeAdManager adManager = NativeAdManager.getInstance();
    /**
     * The last ad in NativeAdManager.nativeAds when onCreate ran, or null; whether it is null
     * decides how getItemViewType treats ad positions.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * One params object shared by every ad container, giving full width and 250 dp of height.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    private Animation bounceAnimation;

    /**
     * Slot indexes in the final list, counted after earlier slots are inserted, so each gap holds
     * eight frames: positions 9 to 16 hold frames 8 to 15. Inserting all four needs at least 32
     * frames, or the last add throws IndexOutOfBoundsException.
     */
    private int firstAdPosition = 8;
    private int secondAdPosition = 17;
    private int thirdAdPosition = 26;
    private int fourthAdPosition = 35;

    /**
     * Size of one frame cell in pixels: half the screen width by a third of its height, e.g. 540
     * by 640 on a 1080 by 1920 display.
     */
    private int itemWidth, itemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frame_selection);


        // The newest cached ad lets slots show something before the fresh loads complete.
        if (NativeAdManager.nativeAds != null && NativeAdManager.nativeAds.size()>0) {
            int size = NativeAdManager.nativeAds.size();
            nativeAd = NativeAdManager.nativeAds.get(size - 1);
        }

        adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(250, getApplicationContext()));
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        itemWidth = dm.widthPixels / 2;
        itemHeight = dm.heightPixels / 3;

        RecyclerView frameRecyclerView = findViewById(R.id.frames_recycle_view);
        adapter = new FrameAdapter(this);
        // Frames go in first; ad slots are inserted afterwards, shifting every later frame down by
        // one per slot before it.
        Collections.addAll(items, FrameAssets.frameResIds);

        // Tells RecyclerView that adapter changes do not alter its own size, so it need not
        // relayout itself for them.
        frameRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Ad slots span both columns, frames take one
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }

        });
        frameRecyclerView.setLayoutManager(gridLayoutManager);
        // With a cached ad, slots show it at once, then each gets its own new request whose result
        // replaces it. The showNativeAdAt calls run before setAdapter, so the adapter has no
        // observers yet and picks up the filled list when it is attached.
        if(nativeAd != null){
            items.add(firstAdPosition, -1);
            items.add(secondAdPosition, -1);
            items.add(thirdAdPosition, -1);
            items.add(fourthAdPosition, -1);
            showNativeAdAt(firstAdPosition);
            showNativeAdAt(secondAdPosition);
            showNativeAdAt(thirdAdPosition);
            showNativeAdAt(fourthAdPosition);
            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            loadNativeAd(thirdAdPosition);
            loadNativeAd(fourthAdPosition);
        }else if (NetworkUtils.isNetworkAvailable(FrameSelectionActivity.this)) {
            items.add(firstAdPosition, -1);
            items.add(secondAdPosition, -1);
            items.add(thirdAdPosition, -1);
            items.add(fourthAdPosition, -1);
            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            loadNativeAd(thirdAdPosition);
            loadNativeAd(fourthAdPosition);
        }
        frameRecyclerView.setAdapter(adapter);
    }

    /**
     * Puts the cached ad into one slot and rebinds it; does nothing when no ad is cached.
     */
    private void showNativeAdAt(int position) {
        if(null != nativeAd){
            items.set(position, nativeAd);
            adapter.notifyItemChanged(position);
        }
    }
    /**
     * Starts one asynchronous request with the ad unit id from resources. The listener captures
     * position, so the loaded ad lands at that fixed index; slot indexes do not move once
     * inserted. No failure listener is set, so a failed load leaves the slot's placeholder as it
     * was.
     */
    private void loadNativeAd(final int position) {
        new AdLoader.Builder(getApplicationContext(), getString(R.string.frames_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        items.set(position, nativeAd);
                        adapter.notifyItemChanged(position);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder()
                        .a(true)
                        .build());
    }

    /**
     * Binds the items list as two view types, 1 for ad slots and 0 for frames, with
     * getItemViewType deciding which positions are slots.
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        FrameAdapter(Context context){
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View v = LayoutInflater.from(FrameSelectionActivity.this).inflate(R.layout.grid_ad_view, null);
                viewHolder = new AdViewHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.mobile_frames_recycle_item, parent, false);
                viewHolder = new FrameViewHolder(v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                try {
                    final AdViewHolder adViewHolder = (AdViewHolder) holder;
                    // A fresh ad layout is inflated on every bind and swapped into the holder's
                    // container, so a recycled holder does not keep the previous ad view. A null
                    // slot skips all of this and leaves whatever the container held.
                    View adContainer = getLayoutInflater().inflate(R.layout.unified_native_recylerview_layout, null);
                    UnifiedNativeAdView adView = adContainer.findViewById(R.id.ad);
                    if (items.get(position) != null) {
                        UnifiedNativeAd ad = (UnifiedNativeAd) items.get(position);
                        if (ad != null) {
                            adManager.populateAdView(ad, adView);
                            adViewHolder.adContainer.removeAllViews();
                            adViewHolder.adContainer.addView(adContainer);
                            adViewHolder.adContainer.setLayoutParams(adLayoutParams);
                            adViewHolder.adContainer.invalidate();
                        }
                    }


                } catch (Exception e) {
                    // Any failure while binding an ad, such as an entry that is not a
                    // UnifiedNativeAd, is printed and the slot stays as it was.
                    e.printStackTrace();
                }
            } else {
                final FrameViewHolder frameHolder = (FrameViewHolder) holder;
                try {
                    // Each cell gets a fresh params object sized itemWidth by itemHeight.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                    frameHolder.frameCard.setLayoutParams(params);
                    // Glide loads the resource id held in items, showing a tenth-size thumbnail
                    // first. Both listener methods return false so Glide still places the result
                    // itself; the progress bar hides only on success and stays visible after a
                    // failed load.
                    Glide.with(context).load(items.get(position)).thumbnail(0.1f)
                            .listener(new RequestListener<Object, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    frameHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            }).dontAnimate().into(frameHolder.frameImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // bounceAnimation is one shared instance: each click replaces its listener, so the
                // listener from the latest click is the one run when the animation ends. The
                // position used below is the one captured at bind time.
                frameHolder.frameImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameHolder.frameImage.startAnimation(bounceAnimation);
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Map the adapter position back to the frame index by skipping ad slots
                                int itemCount = getItemCount();
                                final int index;
                                // Example with all four slots present: position 20 lies between
                                // the slots at 17 and 26, so index = 20 - 2 = 18. A list the same
                                // size as frameResIds has no slots, so position is already the
                                // frame index.
                                if (itemCount == FrameAssets.frameResIds.length)
                                    index = position;
                                else if (position < firstAdPosition)
                                    index = position;
                                else if (position < secondAdPosition)
                                    index = position - 1;
                                else if (position < thirdAdPosition)
                                    index = position - 2;
                                else if (position < fourthAdPosition)
                                    index = position - 3;
                                else
                                    index = position - 4;

                                // The next screen opens only when AdHelper calls onAdFinished,
                                // carrying the frame index rather than the adapter position.
                                AdHelper.showAd(FrameSelectionActivity.this, new AdHelper.AdCallback() {
                                    @Override
                                    public void onAdFinished() {
                                        Intent intent = new Intent(getApplicationContext(), GalleryCameraActivity.class);
                                        intent.putExtra("clickItemId", index);
                                        startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With no cached ad but a live network and no slots yet, the first call here inserts
            // null slots and starts their loads. This shifts every later item; as the call comes
            // within a layout pass, the adapter is told of it once that pass is over. Slots once
            // inserted stay ad slots when the network drops.
            if (nativeAd != null) {
                // With a cached ad, only these four fixed positions are ad slots, whatever the
                // list holds.
                if(position == firstAdPosition || position == secondAdPosition || position == thirdAdPosition || position == fourthAdPosition) {
                    return 1;
                }
            }else if(getItemCount() != FrameAssets.frameResIds.length || NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if (getItemCount() == FrameAssets.frameResIds.length) {
                    items.add(firstAdPosition, null);
                    items.add(secondAdPosition, null);
                    items.add(thirdAdPosition, null);
                    items.add(fourthAdPosition, null);
                    loadNativeAd(firstAdPosition);
                    loadNativeAd(secondAdPosition);
                    loadNativeAd(thirdAdPosition);
                    loadNativeAd(fourthAdPosition);
                    // A Handler made here uses the current thread's looper, so
                    // notifyDataSetChanged runs after the current layout pass returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
                if(position == firstAdPosition || position == secondAdPosition || position == thirdAdPosition || position == fourthAdPosition)
                    return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds a frame cell's card, whose size is set on each bind, its image and its loading
         * spinner.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder{
            private ImageView frameImage;
            private CardView frameCard;
            private ProgressBar progressBar;
            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.img_view_mobile_frame);
                frameCard = itemView.findViewById(R.id.mobile_frame_card_view);
                progressBar = itemView.findViewById(R.id.progress);
            }

        }
    }

    /**
     * Holds the FrameLayout into which each bind places a freshly inflated native ad view.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.popup_adplaceholder);
        }
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates to whole pixels; 250 dp at
     * 480 dpi gives 250 * 3 = 750 px.
     */
    public int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }
}

package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionActivityTest {

    @Before
    public void preloadAnAd() {
        NativeAdManager.initialize();
        NativeAdManager.getInstance().preloadAd(RuntimeEnvironment.getApplication(), 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridHoldsFortyFramesWithAdSlotsAndATapOpensThePhotoSourceWithTheFrameIndex() {
        FrameSelectionActivity activity = Robolectric.buildActivity(FrameSelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.frames_recycle_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        assertEquals(44, adapter.getItemCount());
        for (int position = 0; position < 44; position++) {
            boolean adSlot = position == 8 || position == 17 || position == 26 || position == 35;
            assertEquals("position " + position, adSlot ? 1 : 0, adapter.getItemViewType(position));
        }

        grid.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.img_view_mobile_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryCameraActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("clickItemId", -1));
    }
}
